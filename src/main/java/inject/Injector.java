package inject;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Sets the @ViewInject fields and @OnClick listeners of a screen from its view tree, for the
 * screen's class and its superclasses.
 */
public class Injector {

    public static void inject(final Object target, View root) {
        // Walks from the screen's own class up through its superclasses, stopping before Object. A
        // superclass's @OnClick for the same id is bound later and so replaces the subclass's
        // listener.
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // An id missing from the view tree leaves the field null rather than failing.
                    field.set(target, root.findViewById(viewInject.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (final Method method : type.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = root.findViewById(id);
                    if (view == null) {
                        continue;
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // A method with any parameters is passed the view alone; any other
                                // signature fails here.
                                if (method.getParameterTypes().length == 0) {
                                    method.invoke(target);
                                } else {
                                    method.invoke(target, v);
                                }
                            } catch (Exception e) {
                                // Errors thrown by the method arrive wrapped and are rethrown
                                // unchecked at click time.
                                throw new IllegalStateException(e);
                            }
                        }
                    });
                }
            }
        }
    }
}
