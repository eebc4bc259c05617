package inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method, taking the clicked View or nothing, as the click listener of the views with
 * these ids; set by {@link Injector}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    /**
     * Ids missing from the view tree are skipped; one method may serve several views.
     */
    int[] value();
}
