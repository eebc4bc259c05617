/*
 * Dialog fragment whose content view and window settings come from a DialogBuilder passed to its
 * constructor and held in config. A builder inflates a layout and fills in texts and click
 * listeners. Its create() builds the fragment and keeps a back reference in dialog. show() then
 * adds the fragment under a tag with a random suffix and records showTimeMillis. onCreateView
 * returns the builder's view, onStart applies size, gravity, dim, animations and cancelable to the
 * window, and onResume starts the optional auto-dismiss and keyboard focus. A fragment created
 * without a builder marks itself dismissed and closes on its first resume.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.math.MathUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.R;
import app.notify.WindowHelper;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class ConfigurableDialogFragment<T extends ConfigurableDialogFragment.DialogBuilder> extends DialogFragment {
    /**
     * Set once dismiss() has closed the dialog, or in onCreate when no builder exists; onResume
     * then closes the dialog instead of setting it up.
     */
    public boolean dismissed = false;
    /**
     * Wall-clock time of the last show() whose commit did not throw; dismiss() compares against
     * it.
     */
    public long showTimeMillis = 0L;
    public boolean paused = false;
    public boolean showPending = false;
    public T config;

    /**
     * Leaves config null, so onCreate marks the fragment dismissed.
     */
    public ConfigurableDialogFragment() {
    }

    public ConfigurableDialogFragment(T config) {
        this.config = config;
    }

    /**
     * Closes the dialog directly, skipping the dismissed check and the 500 ms rule in dismiss().
     */
    public static void dismissNow(ConfigurableDialogFragment fragment) {
        fragment.dismissDialog();
    }

    public final void dismissDialog() {
        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    @Override
    public void dismiss() {
        if (dismissed) return;

        // A dismiss shortly after showing is postponed
        if (System.currentTimeMillis() - showTimeMillis < 500) {
            // Example: a call 200 ms after show posts dismissNow to run 500 ms later, about 700 ms
            // after show. The dismissed flag is not set on this path.
            config.view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissNow(ConfigurableDialogFragment.this);
                }
            }, 500);
            return;
        }
        dismissDialog();
        dismissed = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated by the framework has no builder, so it closes on resume.
        if (config == null) {
            dismissed = true;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (config == null) return null;
        View view = config.view;
        // A View can have only one parent, so the builder's view is detached from any earlier
        // container before it is returned again.
        if (view.getParent() != null) {
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                p.removeView(view);
            }
        }
        // Before Lollipop, the dialog title divider is looked up by its framework id and made
        // transparent when found.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int divierId = getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = getDialog().findViewById(divierId);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        paused = false;
        if (showPending) {
            showPending = false;
            if (paused) {
                showPending = true;
            } else {
                show(getFragmentManager(), "BaseDialogFragment");
            }
        }
        super.onResume();
        // A dismissed fragment, including one recreated without a builder, closes here before
        // config is read.
        if (dismissed) {
            dismissDialog();
        } else {
            // The status bar style is reapplied from the builder's fullScreen flag on every
            // resume.
            WindowHelper.setLightStatusBar(getDialog().getWindow(), config.fullScreen);

            // A nonzero autoDismissMillis schedules one dismiss() call on a java.util.Timer
            // thread, counted from this resume.
            if (config.autoDismissMillis != 0) {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ConfigurableDialogFragment.this.dismiss();
                    }
                }, config.autoDismissMillis);
            }
            if (config.focusInputId != 0) {
                // After 200 ms the view with focusInputId is made focusable and focused, and the
                // soft keyboard is requested. The view must be an EditText for the cast to
                // succeed.
                config.view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EditText editText = (EditText) config.findView(config.focusInputId);
                        if (editText != null) {
                            editText.setFocusable(true);
                            editText.setFocusableInTouchMode(true);
                            editText.requestFocus();
                            ContextCompat.getSystemService(editText.getContext(), InputMethodManager.class).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }, 200);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a builder there is no window setup; onResume closes the fragment instead.
        if (config == null) return;
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // dimAmount defaults to 0.1 and is clamped to 0..1 only when set through setDimAmount.
        layoutParams.dimAmount = config.dimAmount;

        // Width and height default to WRAP_CONTENT, and gravity defaults to CENTER.
        layoutParams.width = config.width;
        layoutParams.height = config.height;
        layoutParams.gravity = config.gravity;
        layoutParams.windowAnimations = config.windowAnimations;
        window.setAttributes(layoutParams);
        // Replaces the default dialog background with the app's transparent color.
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
        WindowHelper.setLightStatusBar(window, config.fullScreen);

        setCancelable(config.cancelable);
        // With dismissOnTouchOutside set, a touch down outside a focused EditText hides the
        // keyboard and clears that field's focus. The listener returns false, so the touch is not
        // consumed.
        if(config.dismissOnTouchOutside){
            window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        View view = getDialog().getWindow().getCurrentFocus();
                        if (view != null && view instanceof EditText) {
                            if (!isTouchInView(view, event)) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getDialog().getWindow().getCurrentFocus().getWindowToken(), 0);
                                view.clearFocus();
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Whether the touch lies inside the view's bounds on screen.
     */
    private static boolean isTouchInView(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        // Right and bottom edges are exclusive: a view at x 100 with width 50 covers x from 100 up
        // to, but not including, 150.
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        String message = "show() called with: manager = [" + manager + "], tag = [" + tag + "]";
        try {
            // The tag gets a random three-digit suffix
            config.tag = tag + (100 + new Random().nextInt(899));
            // nextInt(899) yields 0 to 898, so the suffix runs from 100 to 998; for example, tag
            // Dialog becomes Dialog523. The result is kept in config.tag.
            FragmentTransaction tran = manager.beginTransaction();
            tran.add(this, config.tag);
            tran.commit();
            // Reached only if commit did not throw; an IllegalStateException from the transaction
            // is caught and ignored.
            showTimeMillis = System.currentTimeMillis();
        } catch (IllegalStateException ise) {
        }
    }

    public void showInActivity(FragmentActivity activity) {
        // Uses this class's simple name as the tag base.
        show(activity.getSupportFragmentManager(), ConfigurableDialogFragment.class.getSimpleName());
    }

    /**
     * Holds the content view and window settings for one dialog; setters return this cast to B so
     * subclass builders can chain their own methods.
     */
    public static class DialogBuilder<B extends DialogBuilder> {
        public View view;
        public final Context context;
        /**
         * The default is the runtime builder class name; show() overwrites it with the suffixed
         * tag.
         */
        public String tag = getClass().getSimpleName();
        public int windowAnimations = 0;
        public int gravity = Gravity.CENTER;
        public int width = WRAP_CONTENT;
        public int height = WRAP_CONTENT;
        public float dimAmount = 0.1f;
        public boolean cancelable = true;
        public boolean fullScreen = true;
        public long autoDismissMillis = 0;
        public boolean dismissOnTouchOutside = false;

        public int focusInputId = 0;

        /**
         * Set by create(). dismissDialog() reads it, so create() or a show method must run first.
         */
        public ConfigurableDialogFragment dialog;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Requires setLayout to have run first, since view is null until then.
         */
        public <V extends View> V findView(int id) {
            return view.findViewById(id);
        }

        public B setLayout(@LayoutRes int layout) {
            // Inflated without a parent, so the layout root's layout_ attributes are not resolved
            // here.
            view = LayoutInflater.from(context).inflate(layout, null, false);
            return (B) this;
        }

        /**
         * setHint, setText and setVisibility expect the id to exist in the view.
         * setOnClickListener skips a missing view or a null listener.
         */
        public B setHint(int id, CharSequence str) {
            TextView tv = view.findViewById(id);
            tv.setHint(str);
            return (B) this;
        }

        public B setText(int id, CharSequence str) {
            TextView tv = view.findViewById(id);
            tv.setText(str);
            return (B) this;
        }

        public B setOnClickListener(@IdRes int id, View.OnClickListener listener) {
            View view2 = view.findViewById(id);
            if (view2 != null && listener != null) {
                view2.setOnClickListener(listener);
            }
            return (B) this;
        }

        public void dismissDialog() {
            // Returns if already dismissed; otherwise goes through dismiss(), including its 500 ms
            // delay rule.
            if (dialog.dismissed) return;
            dialog.dismiss();
        }

        public B setVisibility(@IdRes int id, int visibility) {
            view.findViewById(id).setVisibility(visibility);
            return (B) this;
        }

        public ConfigurableDialogFragment create() {
            // Each call builds a new fragment and replaces the dialog back reference.
            dialog = new ConfigurableDialogFragment(this);
            return dialog;
        }

        public void showInActivity(FragmentActivity activity) {
            final ConfigurableDialogFragment dialog = create();
            dialog.show(activity.getSupportFragmentManager(), getClass().getSimpleName());
        }

        public void show(FragmentManager manager) {
            final ConfigurableDialogFragment dialog = create();
            dialog.show(manager, getClass().getSimpleName());
        }

        public B setDimAmount(float amount) {
            // Example: 1.5 becomes 1.0, and -0.2 becomes 0.0.
            this.dimAmount = MathUtils.clamp(amount, 0.0F, 1.0F);
            return (B) this;
        }
    }
}
