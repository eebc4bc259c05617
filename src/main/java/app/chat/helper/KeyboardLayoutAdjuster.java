package app.chat.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardLayoutAdjuster {

    public int originalHeight; // Stores the original height of the content view
    public int heightOffset = 0; // Defines an offset if needed (default is no offset)
    public View contentView; // The root view of the activity
    public FrameLayout.LayoutParams contentParams; // Layout parameters for the content view
    public int lastVisibleBottom; // The bottom position of the visible display area last time
    public boolean firstLayout = true; // Indicates if this is the first layout pass

    /**
     * Expects the activity's content FrameLayout to already hold its root child view.
     */
    public KeyboardLayoutAdjuster(Activity activity) {
        // Retrieve the root view of the activity
        FrameLayout root = activity.findViewById(android.R.id.content);
        contentView = root.getChildAt(0);

        // Add a global layout listener to adjust content when the keyboard shows/hides
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The first height seen becomes the height to restore when the keyboard is hidden.
                if (firstLayout) {
                    // On the first layout pass, store the original height of the content view
                    originalHeight = contentView.getHeight();
                    firstLayout = false;
                }
                // This runs on a later layout pass, after the constructor has set contentParams.
                adjustLayoutForKeyboard(); // Adjust the layout based on keyboard visibility
            }
        });

        // Retrieve and store the layout parameters of the content view
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    // Adjust the layout based on whether the keyboard is visible or hidden
    public final void adjustLayoutForKeyboard() {
        Rect frame = new Rect();
        contentView.getWindowVisibleDisplayFrame(frame);
        int visibleBottom = frame.bottom;

        // Exit if there is no change in visible area (to avoid redundant adjustments)
        if (visibleBottom == lastVisibleBottom) {
            return;
        }

        int screenHeight = contentView.getRootView().getHeight();
        int keyboardHeight = screenHeight - visibleBottom;

        // Check if the keyboard is visible by comparing its height to a threshold (1/4 of the screen)
        if (keyboardHeight > screenHeight / 4) {
            // Keyboard is visible; adjust content height to account for the keyboard
            contentParams.height = screenHeight - keyboardHeight + heightOffset;
        } else {
            // Keyboard is hidden; restore original height
            contentParams.height = originalHeight;
        }

        // Request layout update to apply changes
        contentView.requestLayout();

        // Update the last known visible bottom position
        lastVisibleBottom = visibleBottom;
    }
}
