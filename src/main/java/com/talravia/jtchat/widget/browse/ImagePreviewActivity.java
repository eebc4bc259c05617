/*
 * Full-screen pager over a list of image URLs, opened through start with a start position, a save
 * flag and the URL list. onCreate sets the window flags and the layout, then calls setupViews.
 * setupViews reads the extras, fills the title counter, wires the back and download buttons, sets
 * up the pager and calls setupListeners, which onCreate also calls after it. When no URLs arrive,
 * the activity pages the resource ids from a RESOURCES extra instead; currentIndex tracks the
 * visible page so the save button knows which image to save.
 */
package com.talravia.jtchat.widget.browse;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talravia.jtchat.R;

import com.talravia.jtchat.view.preview.ImageSaver;
import com.talravia.jtchat.view.preview.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewActivity extends AppCompatActivity {

    public TextView titleView;
    public View downloadView;
    public View backView;
    public CustomViewPager pager;
    /**
     * Start page taken from SELECTITEM; 0 when the extra is missing.
     */
    public int position = 0;
    public List<String> urlList = new ArrayList<>();
    public ArrayList<Integer> resIdList = new ArrayList<>();
    /**
     * Index of the visible page; the download click saves the URL at this index.
     */
    public int currentIndex = 0;

    /**
     * The position is used as given for both the pager and the title, so it should be a valid
     * index into imgList.
     */
    public static void start(Context context, int position, ArrayList<String> imgList, boolean canSave) {
        context.startActivity(new Intent(context, ImagePreviewActivity.class).putExtra("SELECTITEM", position).putExtra("CANSAVE", canSave).putExtra("IMGLIST", imgList));

    }

    public void setupViews() {
        position = getIntent().getIntExtra("SELECTITEM", 0);

        LinearLayout bar_layout = (LinearLayout) findViewById(R.id.bar_layout);
        titleView = (TextView) findViewById(R.id.tv_title);

        Window window = getWindow();
        window.addFlags(LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Because of the no-limits flag, content can reach under the navigation bar, so the
        // content view gets bottom padding equal to that bar's height, or 0 when
        // getNavigationBarHeight finds no bar.
        window.getDecorView().findViewById(android.R.id.content).setPadding(0, 0, 0, getNavigationBarHeight(this));

        // May be null when the extra is missing; each later use checks for null or empty first.
        urlList = getIntent().getStringArrayListExtra("IMGLIST");
        if (urlList == null || urlList.size() == 0) {
            resIdList = getIntent().getIntegerArrayListExtra("RESOURCES");
            if (resIdList == null) {
                resIdList = new ArrayList<>();
            }
            // Logs the number of resource ids; a missing RESOURCES extra falls back to an empty list.
            System.out.println("图片id:" + resIdList.size());
            // Example: position 2 with four resource ids shows "3/4".
            titleView.setText(position + 1 + "/" + resIdList.size());
        } else {
            titleView.setText(position + 1 + "/" + urlList.size());
        }

        backView = findViewById(R.id.back);
        backView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImagePreviewActivity.this.finish();
                    }
                }
        );
        downloadView = findViewById(R.id.vDownload);
        // Saving is allowed unless CANSAVE is explicitly false.
        if (!getIntent().getBooleanExtra("CANSAVE", true)) {
            downloadView.setVisibility(View.GONE);
        }

        downloadView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only URL images are saved; when the pager shows resource ids, the click
                        // does nothing.
                        if (urlList != null && urlList.size() != 0) {
                            ImageSaver.saveImage(ImagePreviewActivity.this, urlList.get(currentIndex));
                        }
                    }
                }
        );

        pager = (CustomViewPager) findViewById(R.id.preview_pager);

        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // The adapter is set first, because ViewPager ignores setCurrentItem without one;
        // currentIndex is seeded here since the listener only updates it when the page changes.
        pager.setCurrentItem(position);
        currentIndex = position;
        pager.setIsPagingEnabled(true);
        setupListeners();
    }

    public class ImagePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds the fragment from the latest getItem call, which can be a preloaded neighbour
         * rather than the visible page.
         */
        public NotificationHelper currentFragment;

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            if (urlList == null || urlList.size() == 0) {
                return resIdList.size();
            } else {
                return urlList.size();
            }
        }


        @Override
        public Fragment getItem(int position) {
            if (urlList == null || urlList.size() == 0) {
                currentFragment = NotificationHelper.newInstance(resIdList.get(position).intValue());
            } else {
                currentFragment = NotificationHelper.newInstance(urlList.get(position));
            }
            return currentFragment;
        }

    }

    public void setupListeners() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (urlList == null || urlList.size() == 0) {
                    titleView.setText(position + 1 + "/" + resIdList.size());
                } else {
                    titleView.setText(position + 1 + "/" + urlList.size());
                }
                // Keeps the save target in step with the visible page.
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_preview);
        setupViews();
        setupListeners();
    }


    /**
     * Looks up the system dimension navigation_bar_height by name in the android package; any
     * device that reports a permanent menu key or a back key gets 0.
     */
    public int getNavigationBarHeight(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (!hasMenuKey && !hasBackKey) {
            // 没有实体菜单键和返回键时，设备有导航栏
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            //获取NavigationBar的高度
            int height = resources.getDimensionPixelSize(resourceId);
            return height;
        }
        return 0;
    }

}
