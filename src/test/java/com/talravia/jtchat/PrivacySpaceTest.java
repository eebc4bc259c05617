package com.talravia.jtchat;

import static com.talravia.jtchat.AccountTest.answer;
import static com.talravia.jtchat.AccountTest.befriend;
import static com.talravia.jtchat.AccountTest.draw;
import static com.talravia.jtchat.AccountTest.loginWith;
import static com.talravia.jtchat.AccountTest.row;
import static com.talravia.jtchat.AccountTest.rowOrNull;
import static com.talravia.jtchat.AccountTest.serverAccount;
import static com.talravia.jtchat.AccountTest.serverFriend;
import static com.talravia.jtchat.AccountTest.setPattern;
import static com.talravia.jtchat.AccountTest.shownDialog;
import static com.talravia.jtchat.AccountTest.syncContacts;
import static com.talravia.jtchat.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.talravia.jtchat.activity.ChatActivity;
import com.talravia.jtchat.activity.FriendDetailActivity;
import com.talravia.jtchat.activity.GestureLockActivity;
import com.talravia.jtchat.activity.GestureLockSetActivity;
import com.talravia.jtchat.activity.HideListActivity;
import com.talravia.jtchat.activity.HideSpaceActivity;
import com.talravia.jtchat.activity.HideTipActivity;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.activity.SelectorMemberActivity;
import com.talravia.jtchat.activity.UserLoginActivity;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.fragment.ContactFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.dialog.MessageDialog;
import app.message.MineFragment;
import app.view.misc.InputPasswordDialog;
import common.util.ApiClient;
import okhttp3.FormBody;

/**
 * The privacy ("hidden") space and the locks: its password, entering and leaving it,
 * the hidden friends, and the app and chat gesture locks, through the screens and the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacySpaceTest extends AppTestSupport {

    static final String[] PASSWORD = {"/UserApi/SetPrivacyModel", "type", "3", "val", "246810"};
    static final String[] PASSWORD_AND_MODE_ON = {"/UserApi/SetPrivacyModel", "type", "3", "val", "246810",
            "/UserApi/SetPrivacyModel", "type", "1", "val", "1"};

    @Before
    public void registerPush() {
        ApiClient.initPush(RuntimeEnvironment.getApplication());
    }

    /** The main screen of the logged-in user, on its "me" tab. */
    static MineFragment mineTab() {
        MainActivity main = start(MainActivity.class, new Intent().putExtra("IsLoginIn", true));
        main.mBottomNavigationView.setSelectedItemId(R.id.menu_mine);
        MineFragment mine = (MineFragment) main.fragments[3];
        waitFor(() -> mine.getView() != null);
        return mine;
    }

    /** Types the six digits into the password dialog's boxes. */
    static void typeCode(InputPasswordDialog dialog, String code) {
        ((EditText) dialog.findView(R.id.et_code)).setText(code);
    }

    static void confirm(MessageDialog dialog) {
        dialog.findView(R.id.bt_sure).performClick();
    }

    /** Hides the friend on the server for the logged-in user, as another of its devices would. */
    static void hideOnServer(long friendId) throws Exception {
        MainScreenTest.call("/UserApi/SetPrivacyModel", new FormBody.Builder().add("type", "2").add("val", "1")
                .add("list_user", "[" + friendId + "]").add("list_group", "[]").build(), UserSession.getCurrentUser().getToken());
    }

    static Contact localContact(long userId) {
        return LitePal.where("user_id = ?", String.valueOf(userId)).findFirst(Contact.class);
    }

    @Test
    public void firstPrivacyPasswordIsSetFromTheMeTabThenThePrivacyContactsChosen() throws Exception {
        LoginTest.smsLogin("13860000020");
        long friend = befriend("13860000031").getLongValue("id");
        syncContacts();
        MineFragment mine = mineTab();
        mine.getView().findViewById(R.id.ll_hidespace).performClick();
        HideTipActivity tip = start(HideTipActivity.class, nextStarted(mine.getActivity()));
        tip.findViewById(R.id.bt_enter).performClick();
        typeCode(shownDialog(tip, InputPasswordDialog.class, "设置密码"), "135790");
        InputPasswordDialog again = shownDialog(tip, InputPasswordDialog.class, "确认密码");
        typeCode(again, "135791");
        assertEquals("请确定两次密码输入一致", ShadowToast.getTextOfLatestToast());
        typeCode(again, "135790");
        SelectorMemberActivity selector = start(SelectorMemberActivity.class, nextStarted(tip));
        assertTrue(tip.isFinishing());
        assertEquals("135790", UserSession.getCurrentUser().getPrivacy_model_pwd());
        assertEquals("135790", serverAccount("13860000020").get("privacy_model_pwd").getAsString());

        assertEquals("请选择隐私联系人", selector.mTitle.getText().toString());
        row(selector.recyclerView, "13860000031").performClick();
        selector.findViewById(R.id.tv_setting_right).performClick();
        waitFor(selector::isFinishing);
        assertEquals("已进入隐私空间！", ShadowToast.getTextOfLatestToast());
        assertTrue(localContact(friend).getIs_hide());
        assertTrue(UserSession.getCurrentUser().getPrivacy_model_isopen());
        assertEquals(1, serverFriend(friend).getIntValue("is_hide"));
        assertEquals(1, serverAccount("13860000020").get("privacy_model_isopen").getAsInt());
    }

    @Test
    public void privacyModeEntersWithThePassword() throws Exception {
        loginWith("13860000021", PASSWORD);
        MineFragment mine = mineTab();
        mine.getView().findViewById(R.id.ll_hidespace).performClick();
        typeCode(shownDialog(mine.getActivity(), InputPasswordDialog.class, "输入密码"), "246810");
        waitFor(() -> "已进入隐私空间！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UserSession.getCurrentUser().getPrivacy_model_isopen());
        assertEquals(1, serverAccount("13860000021").get("privacy_model_isopen").getAsInt());
        assertEquals(View.GONE, mine.settingLayout.getVisibility());
    }

    @Test
    public void threeWrongPrivacyPasswordsForceALogout() throws Exception {
        loginWith("13860000022", PASSWORD);
        MineFragment mine = mineTab();
        MainActivity main = (MainActivity) mine.getActivity();
        // A right entry is no try: after entering and leaving the privacy mode, three wrong ones are allowed.
        mine.getView().findViewById(R.id.ll_hidespace).performClick();
        typeCode(shownDialog(main, InputPasswordDialog.class, "输入密码"), "246810");
        waitFor(() -> UserSession.getCurrentUser().getPrivacy_model_isopen());
        mine.getView().findViewById(R.id.ll_hidespace).performClick();
        HideSpaceActivity space = start(HideSpaceActivity.class, nextStarted(main));
        space.findViewById(R.id.tv_exit).performClick();
        confirm(shownDialog(space, MessageDialog.class, "提示"));
        waitFor(() -> !UserSession.getCurrentUser().getPrivacy_model_isopen());

        mine.getView().findViewById(R.id.ll_hidespace).performClick();
        InputPasswordDialog entry = shownDialog(main, InputPasswordDialog.class, "输入密码");
        typeCode(entry, "111111");
        assertEquals("密码错误，您还可以输入2次！", ShadowToast.getTextOfLatestToast());
        typeCode(entry, "111111");
        typeCode(entry, "111111");
        confirm(shownDialog(main, MessageDialog.class, "多次密码验证失败，请重新登录？"));
        assertEquals(UserLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertNull(UserSession.currentUser);
        assertFalse(serverAccount("13860000022").has("token"));
        assertEquals(0, serverAccount("13860000022").get("privacy_model_isopen").getAsInt());
    }

    @Test
    public void enterAndLeavePrivacyModeFromTheHiddenSpace() throws Exception {
        loginWith("13860000023", PASSWORD);
        HideSpaceActivity space = start(HideSpaceActivity.class, new Intent());
        assertEquals("进入隐私空间", text(space, R.id.tv_exit));
        space.findViewById(R.id.tv_exit).performClick();
        waitFor(space::isFinishing);
        assertTrue(UserSession.getCurrentUser().getPrivacy_model_isopen());
        assertEquals(1, serverAccount("13860000023").get("privacy_model_isopen").getAsInt());

        space = start(HideSpaceActivity.class, new Intent());
        assertEquals("退出隐私空间", text(space, R.id.tv_exit));
        space.findViewById(R.id.tv_exit).performClick();
        confirm(shownDialog(space, MessageDialog.class, "提示"));
        waitFor(space::isFinishing);
        assertFalse(UserSession.getCurrentUser().getPrivacy_model_isopen());
        assertEquals(0, serverAccount("13860000023").get("privacy_model_isopen").getAsInt());
    }

    @Test
    public void changeThePrivacyPassword() throws Exception {
        loginWith("13860000024", PASSWORD);
        HideSpaceActivity space = start(HideSpaceActivity.class, new Intent());
        space.findViewById(R.id.tv_password).performClick();
        typeCode(shownDialog(space, InputPasswordDialog.class, "输入原密码"), "246810");
        typeCode(shownDialog(space, InputPasswordDialog.class, "设置新密码"), "975310");
        typeCode(shownDialog(space, InputPasswordDialog.class, "确认新密码"), "975310");
        waitFor(() -> "隐私密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("975310", UserSession.getCurrentUser().getPrivacy_model_pwd());
        assertEquals("975310", serverAccount("13860000024").get("privacy_model_pwd").getAsString());
    }

    @Test
    public void threeWrongOldPrivacyPasswordsAskToLogInAgain() throws Exception {
        loginWith("13860000025", PASSWORD);
        HideSpaceActivity space = start(HideSpaceActivity.class, new Intent());
        space.findViewById(R.id.tv_password).performClick();
        InputPasswordDialog old = shownDialog(space, InputPasswordDialog.class, "输入原密码");
        for (int i = 0; i < 3; i++) {
            typeCode(old, "111111");
        }
        confirm(shownDialog(space, MessageDialog.class, "多次密码验证失败，请重新登录？"));
        assertEquals(UserLoginActivity.class.getName(), nextStarted(space).getComponent().getClassName());
        assertNull(UserSession.currentUser);
        assertEquals("246810", serverAccount("13860000025").get("privacy_model_pwd").getAsString());
    }

    @Test
    public void clearingThePrivacySpaceShowsEveryoneAgain() throws Exception {
        loginWith("13860000026", PASSWORD_AND_MODE_ON);
        long friend = befriend("13860000027").getLongValue("id");
        hideOnServer(friend);
        syncContacts();
        HideSpaceActivity space = start(HideSpaceActivity.class, new Intent());
        space.findViewById(R.id.tv_delete).performClick();
        confirm(shownDialog(space, MessageDialog.class, "提示"));
        waitFor(space::isFinishing);
        assertFalse(localContact(friend).getIs_hide());
        assertFalse(UserSession.getCurrentUser().getPrivacy_model_isopen());
        assertEquals("", UserSession.getCurrentUser().getPrivacy_model_pwd());
        assertEquals(0, serverFriend(friend).getIntValue("is_hide"));
        JsonObject held = serverAccount("13860000026");
        assertEquals(0, held.get("privacy_model_isopen").getAsInt());
        assertEquals("", held.get("privacy_model_pwd").getAsString());
    }

    @Test
    public void hiddenContactsListAddsOneThenShowsItAgain() throws Exception {
        loginWith("13860000028", PASSWORD);
        long friend = befriend("13860000029").getLongValue("id");
        syncContacts();
        HideSpaceActivity space = start(HideSpaceActivity.class, new Intent());
        space.findViewById(R.id.ll_hide_contact).performClick();
        HideListActivity list = start(HideListActivity.class, nextStarted(space));
        assertNull(rowOrNull(list.listView, "13860000029"));

        list.findViewById(R.id.right_more).performClick();
        answer(list, SelectorMemberActivity.class, selector -> {
            row(selector.recyclerView, "13860000029").performClick();
            selector.findViewById(R.id.tv_setting_right).performClick();
        });
        row(list.listView, "13860000029").performClick();
        assertTrue(localContact(friend).getIs_hide());
        assertEquals(1, serverFriend(friend).getIntValue("is_hide"));

        confirm(shownDialog(list, MessageDialog.class, "提示"));
        waitFor(() -> rowOrNull(list.listView, "13860000029") == null);
        assertFalse(localContact(friend).getIs_hide());
        assertEquals(0, serverFriend(friend).getIntValue("is_hide"));
    }

    @Test
    public void friendMovedOutOfThePrivacySpaceFromTheContacts() throws Exception {
        loginWith("13860000032", PASSWORD);
        long friend = befriend("13860000033").getLongValue("id");
        hideOnServer(friend);
        MineFragment mine = mineTab();
        MainActivity main = (MainActivity) mine.getActivity();
        mine.getView().findViewById(R.id.ll_hidespace).performClick();
        typeCode(shownDialog(main, InputPasswordDialog.class, "输入密码"), "246810");
        waitFor(() -> UserSession.getCurrentUser().getPrivacy_model_isopen());

        main.mBottomNavigationView.setSelectedItemId(R.id.menu_contact);
        ContactFragment contacts = (ContactFragment) main.fragments[1];
        waitFor(() -> contacts.mRecyclerView != null);
        row(contacts.mRecyclerView, "13860000033").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        confirm(shownDialog(main, MessageDialog.class, "您确定要将好友从隐私空间中移除吗？"));
        waitFor(() -> rowOrNull(contacts.mRecyclerView, "13860000033") == null);
        assertFalse(localContact(friend).getIs_hide());
        assertEquals(0, serverFriend(friend).getIntValue("is_hide"));
    }

    @Test
    public void gestureLockOpensTheMainScreenOnTheRightPattern() throws Exception {
        loginWith("13860000034", "/UserApi/UserSetting", "isopensspwd", "1", "sspwd", "01258");
        GestureLockActivity lock = AccountTest.appLock();
        draw(lock.gestureLockView, "0125");
        assertEquals("手势密码错误，还可以输入3次", text(lock, R.id.tv_state));
        draw(lock.gestureLockView, "01258");
        assertEquals(Arrays.asList("MainActivity"), classNames(allStarted(lock)));
    }

    @Test
    public void chatLockSetOnAFriendThenOpensTheChatWithThePattern() throws Exception {
        LoginTest.smsLogin("13860000035");
        long friend = befriend("13860000036").getLongValue("id");
        syncContacts();
        FriendDetailActivity detail = start(FriendDetailActivity.class, new Intent().putExtra("Contact", localContact(friend)));
        detail.findViewById(R.id.sb_gestureUnlock).performClick();
        answer(detail, GestureLockSetActivity.class, set -> setPattern(set, "1357"));
        waitFor(() -> "1357".equals(localContact(friend).getSspwd()));
        JSONObject held = serverFriend(friend);
        assertEquals("1357", held.getString("sspwd"));
        assertEquals(1, held.getIntValue("isopensspwd"));

        MainActivity main = FriendsTest.contactTab();
        FriendsTest.tap(main.fragments[1].getView(), "13860000036");
        GestureLockActivity lock = start(GestureLockActivity.class, nextStarted(main));
        draw(lock.gestureLockView, "1357");
        Intent chat = nextStarted(lock);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(friend, ((Contact) chat.getSerializableExtra("Contact")).getUser_id());
    }
}
