package com.talravia.jtchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.talravia.jtchat.activity.LauncherActivity;
import com.talravia.jtchat.activity.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: the stand-in server and the launcher; the user answers the permission prompt with
 * "下次再说", and the screen reached is printed with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void start() {
        LauncherActivity launcher = start(LauncherActivity.class, new Intent());
        // Moves the main looper's clock 600 ms on, so work the launcher posts with a delay has run
        // before fragments are looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Every fragment is treated as the permission dialog and cancelled. A fragment without a
        // view would throw here.
        for (Fragment dialog : launcher.getSupportFragmentManager().getFragments()) {
            print("Dialog on " + launcher.getClass().getSimpleName(), dialog.getView());
            dialog.getView().findViewById(R.id.bt_cancel).performClick();
        }
        Intent next = nextStarted(launcher);
        // Builds the login screen from the captured intent only so its texts can be printed.
        Activity screen = Robolectric.buildActivity(UserLoginActivity.class, next).setup().get();
        print("Screen " + screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    static void print(String title, android.view.View root) {
        System.out.println("== " + title);
        for (String text : visibleTexts(root)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
