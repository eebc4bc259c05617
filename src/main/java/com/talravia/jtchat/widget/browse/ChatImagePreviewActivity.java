/*
 * Full-screen pager over the images attached to chat messages, opened through start with the
 * message list, the GUID of the chosen message and a screenshot flag. onCreate reads those extras.
 * initView keeps only the messages that have a remote URL or a local path, builds urlList and
 * messageList index-aligned, and finds where the chosen message landed. setupListeners then wires
 * an adapter that makes one fragment per URL, and keeps currentPosition, the title counter and the
 * download button in step with the visible page.
 */
package com.talravia.jtchat.widget.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talravia.jtchat.R;
import com.talravia.jtchat.bean.FileMsgBody;
import com.talravia.jtchat.bean.Message;
import com.talravia.jtchat.base.util.UserSession;

import com.talravia.jtchat.view.preview.ImageSaver;
import com.talravia.jtchat.view.preview.NotificationHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatImagePreviewActivity extends AppCompatActivity {

    public TextView titleView;
    public View backView;
    public CustomViewPager pager;
    public View downloadView;
    /**
     * Holds the SELECTURL extra; initView matches it against each message's GUID.
     */
    public String selectedUrl;
    public int currentIndex = 0;
    public List<Message> messages;
    /**
     * messageList and urlList share indices: entry i of urlList is the image of message i, which
     * updateDownloadButton and the download click rely on.
     */
    public List<Message> messageList = new ArrayList<>();
    public List<String> urlList = new ArrayList<>();
    public ArrayList<Integer> resIdList = new ArrayList<>();

    /**
     * The page last reported by onPageSelected; it starts at 0.
     */
    public int currentPosition = 0;

    public boolean allowScreenshot = true;

    /**
     * The list is cast to Serializable for the intent extra, so a list type that isn't
     * Serializable fails here with ClassCastException.
     */
    public static void start(Context context, List<Message> messages, String selectedUrl, boolean canShotscreen) {
        context.startActivity(new Intent(context, ChatImagePreviewActivity.class)
                .putExtra("IMGLIST", (Serializable) messages).putExtra("SELECTURL", selectedUrl)
                .putExtra("canShotscreen", canShotscreen));

    }

    public void initView() {
        LinearLayout bar_layout = (LinearLayout) findViewById(R.id.bar_layout);
        titleView = (TextView) findViewById(R.id.tv_title);

        // Example: messages [A with neither URL nor path, B, C] with C selected give urlList
        // [urlB, urlC] and currentIndex 1, so the title reads "2/2"; skipped messages are not
        // counted.
        for (Message message : messages) {
            FileMsgBody fileBody = message.getFileMsgBody();
            if (!fileBody.getFile_url().equals("") || !fileBody.getPath().equals("")) {
                String url = "";
                // The remote file URL wins; the local path is used only when the URL is empty.
                if (fileBody.getFile_url().equals("")) {
                    url = fileBody.getPath();
                } else {
                    url = fileBody.getFile_url();
                }
                urlList.add(url);
                messageList.add(message);
                // 显示选中的那一张
                if (selectedUrl.equals(message.getGuid())) {
                    currentIndex = urlList.size() - 1;
                }
            }
        }
        // finish() only schedules the close, so the lookups below and setupListeners still run;
        // the bounds check in updateDownloadButton covers this empty case.
        if (urlList == null || urlList.size() == 0) {
            Toast.makeText(this, "没有加载到图片信息！", Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            // Concatenation runs left to right, so currentIndex + 1 is added as ints first: index
            // 0 of 3 shows "1/3".
            titleView.setText(currentIndex + 1 + "/" + urlList.size());
        }

        backView = findViewById(R.id.back);
        pager = (CustomViewPager) findViewById(R.id.preview_pager);
        downloadView = findViewById(R.id.vDownload);
    }

    public class MessagePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds the fragment from the latest getItem call, which can be a neighbouring page the
         * pager preloads rather than the visible one.
         */
        public NotificationHelper currentFragment;

        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Counts resIdList only when urlList is empty.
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

    /**
     * The download button is hidden for forwarded files and for images the current user sent, and
     * shown only for other users' non-forwarded images.
     */
    public final void updateDownloadButton() {
        // 没有图片时页面已关闭，不再刷新下载按钮
        if (currentPosition >= messageList.size()) {
            return;
        }
        if (messageList.get(currentPosition).isIsfilemsgforward()) {
            downloadView.setVisibility(View.GONE);
        } else if (messageList.get(currentPosition).getSenderId() == UserSession.getCurrentUser().getId()) {
            downloadView.setVisibility(View.GONE);
        } else {
            downloadView.setVisibility(View.VISIBLE);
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

                // Stored before updateDownloadButton runs, because that method reads it.
                currentPosition = position;
                updateDownloadButton();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        backView.setOnClickListener((View v) -> {
                    ChatImagePreviewActivity.this.finish();
                }
        );

        // The bounds check matches the guard in updateDownloadButton; a forwarded image gets a
        // refusal toast instead of being saved.
        downloadView.setOnClickListener((View v) -> {
            if (currentPosition < messageList.size()) {
                if (!messageList.get(currentPosition).isIsfilemsgforward()) {
                    ImageSaver.saveImage(ChatImagePreviewActivity.this, urlList.get(currentPosition));

                } else {
                    Toast.makeText(ChatImagePreviewActivity.this, "保存失败，本图片禁止保存！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        MessagePagerAdapter adapter = new MessagePagerAdapter(getSupportFragmentManager());
        // The adapter must be set before setCurrentItem, which ViewPager ignores when it has no
        // adapter.
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentIndex);
        pager.setIsPagingEnabled(true);
        // Called once here so the button matches the starting page before any page change.
        updateDownloadButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen and no-limits flags let the pager cover the whole screen, including the
        // area under the system bars.
        getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_preview);
        // Screenshots are allowed when the extra is missing.
        allowScreenshot = getIntent().getBooleanExtra("canShotscreen", true);
        messages = (List<Message>) getIntent().getSerializableExtra("IMGLIST");
        selectedUrl = getIntent().getStringExtra("SELECTURL");
        if (!allowScreenshot) {
            // FLAG_SECURE blocks screenshots and screen recording of this window; it is added
            // before initView and setupListeners run.
            getWindow().addFlags(LayoutParams.FLAG_SECURE);
        }
        initView();
        setupListeners();
    }

}
