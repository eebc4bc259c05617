package com.talravia.jtchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talravia.jtchat.activity.FontSizeActivity;
import com.talravia.jtchat.activity.LauncherActivity;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import app.message.MineFragment;
import app.ui.ConfigurableDialogFragment;

/**
 * From the "mine" tab and settings: sharing the app's image and the chat font size.
 */
@RunWith(RobolectricTestRunner.class)
public class MineScreenTest extends AppTestSupport {

    @Before
    public void freshFileProvider() throws ReflectiveOperationException {
        ViewerTest.forgetFileProviderRoots();
    }

    @Test
    public void shareCopiesTheAppImageToDownloadsAndOffersItToOtherApps() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric keeps the public folders apart from the storage root; a phone has them in it.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        LoginTest.smsLogin("13850000201");
        MainActivity main = start(MainActivity.class, new Intent());
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_mine);
        Fragment[] mine = new Fragment[1];
        waitFor(() -> (mine[0] = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineFragment).findFirst().orElse(null)) != null && mine[0].getView() != null);
        mine[0].getView().findViewById(R.id.ll_share).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享给", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "aj_share.png");
        assertEquals(Uri.parse("content://com.talravia.jtchat.provider/external/Download/aj_share.png"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        try (InputStream asset = main.getAssets().open("share.png")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
    }

    /** The user lets go of the slider on the given step. */
    static void slideTo(FontSizeActivity screen, int step) {
        View slider = screen.fsvFontSize;
        if (screen.fsvFontSize.points.isEmpty()) {
            slider.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            slider.layout(0, 0, 1080, 300);
        }
        float x = screen.fsvFontSize.points.get(step).x;
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 150, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 150, 0));
    }

    static float previewSp(FontSizeActivity screen) {
        return screen.tv_font_size1.getTextSize() / screen.getResources().getDisplayMetrics().density;
    }

    static View shownDialogView(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfigurableDialogFragment) {
                return ((ConfigurableDialogFragment) f).config.view;
            }
        }
        return null;
    }

    @Test
    public void aLargerFontIsPreviewedSavedAndTheAppRestartsWithIt() {
        FontSizeActivity screen = start(FontSizeActivity.class, new Intent());
        assertEquals(16, previewSp(screen), 0.01);
        slideTo(screen, 3);
        assertEquals(20, previewSp(screen), 0.01);

        screen.mLeft.performClick();
        waitFor(() -> shownDialogView(screen) != null);
        View dialog = shownDialogView(screen);
        assertEquals("新的字体大小需要重启安净才能生效？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.bt_sure).performClick();

        assertEquals(1.25f, screen.getSharedPreferences("share_data", Context.MODE_PRIVATE).getFloat("字体大小调整", 0), 0);
        assertEquals(LauncherActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        SettingActivity next = start(SettingActivity.class, new Intent());
        assertEquals(1.25f, next.getResources().getConfiguration().fontScale, 0);
    }

    @Test
    public void theSavedSizeIsWhereTheSliderStartsAndComingBackToItAsksNothing() {
        RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE).edit()
                .putFloat("字体大小调整", 1.125f).commit();
        FontSizeActivity screen = start(FontSizeActivity.class, new Intent());
        assertEquals(2, screen.defalutPos);
        assertEquals(18, previewSp(screen), 0.01);
        slideTo(screen, 0);
        assertEquals(14, previewSp(screen), 0.01);
        slideTo(screen, 2);
        screen.mLeft.performClick();
        assertTrue(screen.isFinishing());
    }
}
