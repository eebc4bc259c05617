package com.talravia.jtchat;

import static com.talravia.jtchat.FriendsTest.answer;
import static com.talravia.jtchat.FriendsTest.dialog;
import static com.talravia.jtchat.FriendsTest.login;
import static com.talravia.jtchat.FriendsTest.me;
import static com.talravia.jtchat.FriendsTest.other;
import static com.talravia.jtchat.FriendsTest.post;
import static com.talravia.jtchat.FriendsTest.rowAt;
import static com.talravia.jtchat.FriendsTest.tap;
import static com.talravia.jtchat.FriendsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.talravia.jtchat.FriendsTest.Other;
import com.talravia.jtchat.activity.FeedBackActivity;
import com.talravia.jtchat.activity.ReportActivity;
import com.talravia.jtchat.activity.ScanActivity;
import com.talravia.jtchat.activity.UserDetailActivity;
import com.talravia.jtchat.activity.UserQrCodeActivity;
import com.talravia.jtchat.activity.WebActivity;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.User;
import com.talravia.jtchat.widget.browse.ImagePreviewActivity;
import com.talravia.qrcode.encode.QrCodeEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Profile and service screens: my profile with its avatar and nickname, the QR
 * card and scanning one, feedback, reports, and the web pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestSupport {

    static final String PORTAL = "http://portal.example:9011/app/download.html?code=";

    @Before
    public void clearLocalData() {
        FriendsTest.clearTables();
    }

    static File save(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static File picture(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        return save(bitmap, name);
    }

    /** What the picture picker hands back for these files. */
    static Intent picked(File... files) {
        List<LocalMedia> media = new ArrayList<>();
        for (File file : files) {
            LocalMedia m = new LocalMedia();
            m.setPath(file.getPath());
            m.setRealPath(file.getPath());
            m.setMimeType("image/jpeg");
            media.add(m);
        }
        return PictureSelector.putIntentResult(media);
    }

    static String decode(File picture) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** The feedback the server got last: its sender, text and pictures (the server keeps no endpoint to read it). */
    static Object lastFeedback() throws Exception {
        Field feedback = Class.forName("server.UserSettings").getDeclaredField("feedback");
        feedback.setAccessible(true);
        List<?> all = (List<?>) feedback.get(null);
        return all.get(all.size() - 1);
    }

    static Object field(Object of, String name) throws Exception {
        Field field = of.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    /** Taps a button that opens the picture picker, once the picker's guard against double taps (800 ms) has passed. */
    static void openPicker(View button) throws InterruptedException {
        Thread.sleep(800);
        button.performClick();
    }

    static UserDetailActivity myProfile() {
        return start(UserDetailActivity.class, new Intent().putExtra("mode", 3));
    }

    /** My public profile as another user finds it by my number. */
    static JSONObject seenBy(Other viewer, String mobile) throws Exception {
        return post("/FriendApi/GetFriendByMobile", viewer.token, "mobile", mobile).getJSONObject("data").getJSONObject("data");
    }

    @Test
    public void myProfileShowsMeAndUploadsANewAvatar() throws Exception {
        Other viewer = other("13810000201", "李雷");
        me("13810000202", "韩梅梅");
        UserDetailActivity mine = myProfile();
        assertEquals("个人信息", mine.mTitle.getText().toString());
        assertEquals("韩梅梅", mine.tvNickName.getText().toString());
        assertEquals("138****0202", mine.tvUserNumber.getText().toString());

        openPicker(mine.findViewById(R.id.ll_userhead));
        shadowOf(mine).receiveResult(nextStarted(mine), Activity.RESULT_OK, picked(picture("head.jpg")));
        toast("保存成功！");
        String avatar = UserSession.getCurrentUser().getAvatar();
        assertTrue(avatar, avatar.startsWith("data:image/jpeg;base64,"));
        assertEquals(avatar, seenBy(viewer, "13810000202").getString("avatar"));
    }

    @Test
    public void nicknameIsSavedOnTheServer() throws Exception {
        Other viewer = other("13810000203", "李雷");
        login("13810000204");
        UserDetailActivity mine = myProfile();
        mine.llNickname.performClick();
        answer(dialog(mine, "修改昵称"), "小红");

        toast("保存成功！");
        assertEquals("小红", mine.tvNickName.getText().toString());
        assertEquals("小红", UserSession.getCurrentUser().getNick_name());
        assertEquals("小红", seenBy(viewer, "13810000204").getString("nick_name"));
    }

    @Test
    public void sexAndBirthdayAreSavedOnTheServer() throws Exception {
        me("13810000214", "韩梅梅");
        UserDetailActivity mine = myProfile();
        mine.txt_sex.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        mine.txt_age.performClick();
        dialog(mine, "请选择生日").findViewById(R.id.bt_sure).performClick();
        assertEquals(View.VISIBLE, mine.mRight.getVisibility());
        mine.mRight.performClick();

        toast("信息已更新！");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(mine.hintsDialog.dialog.getDialog() != null && mine.hintsDialog.dialog.getDialog().isShowing());
        assertEquals(1, AccountTest.serverAccount("13810000214").get("sex").getAsInt());
        Field profiles = Class.forName("server.UserSettings").getDeclaredField("profiles");
        profiles.setAccessible(true);
        Object held = ((Map<?, ?>) profiles.get(null)).get(UserSession.getCurrentUser().getId());
        assertEquals(mine.txt_age.getText().toString(), new Gson().toJsonTree(held).getAsJsonObject().get("BIRTHDAY").getAsString());
    }

    @Test
    public void withoutANicknameTheProfileCannotBeLeftNorSaveAnEmptyOne() throws Exception {
        login("13810000205");
        UserDetailActivity mine = myProfile();
        mine.onBackPressed();
        assertEquals("请先设置您的昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(mine.isFinishing());

        mine.llNickname.performClick();
        answer(dialog(mine, "修改昵称"), "  ");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("", UserSession.getCurrentUser().getNick_name());
    }

    @Test
    public void qrCardShowsMyCodeAndSavesItAsAPicture() throws Exception {
        me("13810000206", "韩梅梅");
        UserQrCodeActivity card = start(UserQrCodeActivity.class, new Intent());
        assertEquals("韩梅梅", card.tvNickName.getText().toString());
        assertEquals("138****0206", card.tvJl.getText().toString());

        card.findViewById(R.id.iv_right).performClick();
        tap(dialog(card, "保存二维码"), "保存二维码");
        toast("保存成功");
        File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertEquals(PORTAL + UserSession.getCurrentUser().getCode(), decode(saved[0]));
    }

    @Test
    public void scanningSomeonesCardOpensTheirProfile() throws Exception {
        Other lilei = other("13810000207", "李雷");
        me("13810000208", "韩梅梅");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        UserQrCodeActivity card = start(UserQrCodeActivity.class, new Intent());
        card.findViewById(R.id.iv_right).performClick();
        tap(dialog(card, "扫描二维码"), "扫描二维码");
        Intent scan = nextStarted(card);

        ScanActivity scanner = start(ScanActivity.class, scan);
        openPicker(scanner.findViewById(R.id.camera_iv_picture));
        File code = save(QrCodeEncoder.createQrCode(PORTAL + lilei.code, 400, Color.BLACK, null), "card.jpg");
        shadowOf(scanner).receiveResult(nextStarted(scanner), Activity.RESULT_OK, picked(code));
        waitFor(scanner::isFinishing);
        shadowOf(card).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        Intent profile = nextStarted(card);
        assertEquals(UserDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(1, profile.getIntExtra("mode", 0));
        assertEquals(lilei.id, ((User) profile.getSerializableExtra("user")).getId());
    }

    @Test
    public void scanningMyOwnCardOpensMyProfileAndOtherTextAPage() throws Exception {
        me("13810000209", "韩梅梅");
        UserQrCodeActivity card = start(UserQrCodeActivity.class, new Intent());
        card.onActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("qrcode_result", PORTAL + UserSession.getCurrentUser().getCode()));
        assertEquals(3, nextStarted(card).getIntExtra("mode", 0));

        card.onActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("qrcode_result", "会议室WiFi密码：12345678"));
        Intent page = nextStarted(card);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("会议室WiFi密码：12345678", page.getStringExtra("url"));
    }

    @Test
    public void scanningACardOfNoKnownUserShowsANotice() throws Exception {
        me("13810000213", "韩梅梅");
        UserQrCodeActivity card = start(UserQrCodeActivity.class, new Intent());
        card.onActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("qrcode_result", PORTAL + "nosuchcode"));
        toast("加载用户信息失败！");
        assertEquals(null, shadowOf(card).getNextStartedActivity());
    }

    @Test
    public void feedbackSendsTheTextAndPictures() throws Exception {
        me("13810000210", "韩梅梅");
        FeedBackActivity form = start(FeedBackActivity.class, new Intent());
        assertFalse(form.commitButton.isEnabled());
        form.mContentView.setText("聊天记录有时加载很慢");
        assertTrue(form.commitButton.isEnabled());
        openPicker(rowAt(form.imageGridView, 0).findViewById(R.id.iv_img));
        shadowOf(form).receiveResult(nextStarted(form), Activity.RESULT_OK, picked(picture("a.jpg"), picture("b.jpg")));
        assertEquals(2, form.imageGridView.getData().size());
        form.commitButton.performClick();

        toast("感谢你的反馈，我们会尽快处理！");
        Object feedback = lastFeedback();
        assertEquals(UserSession.getCurrentUser().getId(), field(feedback, "userId"));
        assertEquals("聊天记录有时加载很慢", field(feedback, "content"));
        assertEquals(2, ((List<?>) field(feedback, "images")).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(form.isFinishing());
    }

    @Test
    public void feedbackWithNinePicturesOpensTheTappedOneInThePreview() throws Exception {
        me("13810000215", "韩梅梅");
        FeedBackActivity form = start(FeedBackActivity.class, new Intent());
        openPicker(rowAt(form.imageGridView, 0).findViewById(R.id.iv_img));
        File[] nine = Collections.nCopies(9, picture("c.jpg")).toArray(new File[0]);
        shadowOf(form).receiveResult(nextStarted(form), Activity.RESULT_OK, picked(nine));
        assertEquals(9, form.imageGridView.getData().size());
        rowAt(form.imageGridView, 4).findViewById(R.id.iv_img).performClick();

        Intent preview = nextStarted(form);
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(4, preview.getIntExtra("SELECTITEM", 0));
    }

    @Test
    public void reportSendsTheTextAndAPicture() throws Exception {
        me("13810000211", "韩梅梅");
        ReportActivity form = start(ReportActivity.class, new Intent());
        openPicker(form.mAdviseView);
        shadowOf(form).receiveResult(nextStarted(form), Activity.RESULT_OK, picked(picture("shot.jpg")));
        form.mContentView.setText("对方发送诈骗信息");
        form.commitButton.performClick();

        toast("感谢你的反馈，我们会尽快处理！");
        Object report = lastFeedback();
        assertEquals("对方发送诈骗信息", field(report, "content"));
        assertEquals(1, ((List<?>) field(report, "images")).size());
    }

    @Test
    public void reportWithoutAPictureSendsTheText() throws Exception {
        me("13810000212", "韩梅梅");
        ReportActivity form = start(ReportActivity.class, new Intent());
        form.mContentView.setText("群里有广告");
        form.commitButton.performClick();

        toast("感谢你的反馈，我们会尽快处理！");
        Object report = lastFeedback();
        assertEquals("群里有广告", field(report, "content"));
        assertEquals(0, ((List<?>) field(report, "images")).size());
    }

    @Test
    public void webPageOpensTheUrlUnderItsTitle() {
        String url = "http://help.example:9011/help/index.html";
        WebActivity page = start(WebActivity.class, new Intent().putExtra("title", "帮助中心").putExtra("url", url));
        assertEquals("帮助中心", page.mTitle.getText().toString());
        assertEquals(url, shadowOf(page.mWebView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.mWebView.getVisibility());
    }

    @Test
    public void textThatIsNoAddressIsShownAndCanBeCopied() {
        String text = "会议室WiFi密码：12345678";
        WebActivity page = start(WebActivity.class, new Intent().putExtra("url", text));
        assertEquals("扫描结果", page.mTitle.getText().toString());
        assertEquals(View.GONE, page.mWebView.getVisibility());
        assertEquals(text, page.mTxtView.getText().toString());
        page.mBtn.performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }
}
