/*
 * Adjusts a window's status bar. One method switches the status-bar icons between dark and light
 * on Android M and up. The other lets content draw under a transparent status bar. Both read the
 * decor view's current system UI flags and OR in or mask out single bits, so flags set elsewhere
 * are kept.
 */
package app.notify;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.concurrent.CopyOnWriteArrayList;

public class WindowHelper {
    static {
        new CopyOnWriteArrayList<>();
    }

    /**
     * Passing dark as true selects dark icons, meant for a light background. Below Android M the
     * call changes nothing.
     */
    public static void setLightStatusBar(Window window, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int vis = window.getDecorView().getSystemUiVisibility();
            vis |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (dark)
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // dark icons and words
            else vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(vis);
        }
    }

    /**
     * On Lollipop and up, the layout flags extend content under the status bar and its color is
     * cleared. Older versions fall back to the translucent-status window flag. The method returns
     * true in every branch.
     */
    public static boolean setTransparentStatusBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            int vis = window.getDecorView().getSystemUiVisibility();
            vis |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE //ui的内容摆布按状态栏布局处理
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN; //整个视图按状态栏全屏处理
            window.getDecorView().setSystemUiVisibility(vis);
            window.setStatusBarColor(Color.TRANSPARENT);

        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        return true;
    }
}
