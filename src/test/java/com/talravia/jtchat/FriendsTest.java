package com.talravia.jtchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.activity.ChatActivity;
import com.talravia.jtchat.activity.FriendDetailActivity;
import com.talravia.jtchat.activity.InvitationListActivity;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.activity.SearchFriendActivity;
import com.talravia.jtchat.activity.SearchUserActivity;
import com.talravia.jtchat.activity.UserDetailActivity;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.GroupInfo;
import com.talravia.jtchat.bean.Invitation;
import com.talravia.jtchat.bean.Message;
import com.talravia.jtchat.bean.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import common.util.ApiClient;
import okhttp3.FormBody;

/**
 * Contacts and friends: the contact list, searching, friend requests sent, answered and
 * received, a friend's page with its remark and chat settings, and deleting a friend.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends AppTestSupport {

    /**
     * The phone's tables outlive a test (the database stays open for the whole run), so each test
     * starts from empty ones, as a new install would.
     */
    @Before
    public void clearLocalData() {
        clearTables();
    }

    static void clearTables() {
        for (Class<?> table : new Class<?>[]{Contact.class, GroupInfo.class, Invitation.class, Message.class, Conversation.class}) {
            LitePal.deleteAll(table);
        }
    }

    /** Another user, on their own phone: logged in through the API. */
    static final class Other {
        long id;
        String token;
        String code;
        String mobile;
        String nick;
    }

    /** A request as another client sends it; the reply as JSON. */
    static JSONObject post(String path, String token, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        return JSON.parseObject(MainScreenTest.call(path, form.build(), token));
    }

    static Other other(String mobile, String nick) throws Exception {
        JSONObject user = post("/UserApi/OneClickLogin", "", "mobile", mobile, "platform", "0",
                "device_client_id", "phone-" + mobile).getJSONObject("data");
        Other other = new Other();
        other.id = user.getLongValue("id");
        other.token = user.getString("token");
        other.code = user.getString("code");
        other.mobile = mobile;
        other.nick = nick;
        setNick(other.id, nick, other.token);
        return other;
    }

    static void setNick(long id, String nick, String token) throws Exception {
        post("/UserHandler.ashx", token, "action", "updateuser", "data", "{\"ID\":\"" + id + "\",\"NAME\":\"" + nick + "\"}");
    }

    /** Logs the app in as a new user who has set a nickname. */
    static void me(String mobile, String nick) throws Exception {
        login(mobile);
        User me = UserSession.getCurrentUser();
        setNick(me.getId(), nick, me.getToken());
        me.setNick_name(nick);
    }

    /** Logs the app in by SMS, after registering for push as the launcher does first. */
    static void login(String mobile) {
        ApiClient.initPush(RuntimeEnvironment.getApplication());
        LoginTest.smsLogin(mobile);
    }

    /** The main screen of a new log-in, once its MQTT link is up. */
    static MainActivity linkedMainScreen(String mobile) throws Exception {
        ApiClient.initPush(RuntimeEnvironment.getApplication());
        MainActivity main = MainScreenTest.loggedInMainScreen(mobile);
        waitForMqttLink();
        return main;
    }

    static String myToken() {
        return UserSession.getCurrentUser().getToken();
    }

    /** The other user asks and the app's user accepts on the server. */
    static void befriend(Other other) throws Exception {
        post("/FriendApi/AddFriend", other.token, "to_user_id", "" + UserSession.getCurrentUser().getId(),
                "verify_content", "我是" + other.nick, "friend_nick", "");
        post("/FriendApi/DealWithFriendRequest", myToken(), "to_user_id", "" + other.id, "is_agree", "1", "deal_remark", "同意");
    }

    /** Keeps the server's friend list on the phone, as the contact sync does. */
    static void saveFriendsLocally() throws Exception {
        List<Contact> contacts = ApiClient.parseList(post("/FriendApi/GetFriendList", myToken()).getString("data"), Contact.class);
        for (Contact contact : contacts) {
            contact.setIs_friend(true);
        }
        LitePal.saveAll(contacts);
    }

    /** The friend list the server holds for the token's user, by user id. */
    static JSONObject friendOnServer(String token, long id) throws Exception {
        for (Object o : post("/FriendApi/GetFriendList", token).getJSONArray("data")) {
            if (((JSONObject) o).getLongValue("user_id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static JSONArray requestsOnServer(String token) throws Exception {
        return post("/FriendApi/MyFriendRequestList", token).getJSONArray("data");
    }

    static Contact localContact(long userId) {
        return LitePal.where("user_id = ?", "" + userId).findFirst(Contact.class);
    }

    /** Lets delayed work, layout and list refreshes run. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits until the screen shows the texts. */
    static void showing(View root, String... texts) {
        waitFor(() -> {
            settle();
            return visibleTexts(root).containsAll(List.of(texts));
        });
    }

    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row (or button) that shows the text: the nearest clickable view around it. */
    static View row(View root, String text) {
        showing(root, text);
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    static void tap(View root, String text) {
        row(root, text).performClick();
    }

    /** The list row at the adapter position. */
    static View rowAt(RecyclerView list, int position) {
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        waitFor(() -> {
            settle();
            return (holder[0] = list.findViewHolderForAdapterPosition(position)) != null;
        });
        return holder[0].itemView;
    }

    /** The newest dialog on the screen that shows the text. */
    static View dialog(FragmentActivity activity, String text) {
        View[] found = new View[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && f.getView() != null && visibleTexts(f.getView()).contains(text)) {
                    found[0] = f.getView();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static boolean dialogShown(FragmentActivity activity, String text) {
        settle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null && visibleTexts(f.getView()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Types into the dialog's input and confirms it. */
    static void answer(View dialog, String text) {
        ((EditText) dialog.findViewById(R.id.tv_content)).setText(text);
        dialog.findViewById(R.id.bt_sure).performClick();
    }

    static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen a search for the mobile leads to. */
    static Intent searchUser(String mobile) {
        SearchUserActivity search = start(SearchUserActivity.class, new Intent());
        search.query.setText(mobile);
        search.findViewById(R.id.ll_content).performClick();
        return nextStarted(search);
    }

    static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    static MainActivity contactTab() {
        MainActivity main = start(MainActivity.class, new Intent().putExtra("IsLoginIn", true));
        main.mBottomNavigationView.setSelectedItemId(R.id.menu_contact);
        settle();
        return main;
    }

    @Test
    public void contactListShowsTheServersFriendsAndOpensAChat() throws Exception {
        Other friend = other("13810000001", "李雷");
        me("13810000002", "韩梅梅");
        befriend(friend);
        MainActivity main = contactTab();
        View list = main.fragments[1].getView();
        showing(list, "新的朋友", "群聊", "李雷", "文件传输助手");
        tap(list, "李雷");
        Intent chat = nextStarted(main);
        assertEquals(ChatActivity.class.getName(), className(chat));
        assertEquals(friend.id, chat.getLongExtra("userId", 0));
    }

    @Test
    public void searchFindsLocalFriendsAndGroupsAndOpensTheChat() throws Exception {
        me("13810000003", "小明");
        Contact contact = new Contact();
        contact.setUser_id(501);
        contact.setUser_name("王小二");
        contact.setFriend_nick("王小二");
        contact.setIs_friend(true);
        contact.save();
        GroupInfo group = new GroupInfo();
        group.setGroup_id(601);
        group.setName("王者小队");
        group.setIs_join(true);
        group.save();

        SearchFriendActivity search = start(SearchFriendActivity.class, new Intent());
        search.searchInput.setText("王");
        View screen = search.getWindow().getDecorView();
        showing(screen, "联系人", "王小二", "群聊", "王者小队");
        tap(screen, "王者小队");
        Intent chat = nextStarted(search);
        assertEquals(601, chat.getLongExtra("userId", 0));
        assertEquals(3, chat.getIntExtra("chatType", 0));
    }

    @Test
    public void searchingAStrangersNumberOpensTheirProfileToAdd() throws Exception {
        Other stranger = other("13810000004", "李雷");
        me("13810000005", "韩梅梅");
        Intent profile = searchUser(stranger.mobile);
        assertEquals(UserDetailActivity.class.getName(), className(profile));
        assertEquals(1, profile.getIntExtra("mode", 0));
        assertEquals(stranger.id, ((User) profile.getSerializableExtra("user")).getId());
        UserDetailActivity detail = start(UserDetailActivity.class, profile);
        assertEquals("添加朋友", detail.mTitle.getText().toString());
        assertEquals("李雷", detail.tvNickName.getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_addfriend).getVisibility());
    }

    @Test
    public void searchingAFriendMyselfOrNobody() throws Exception {
        Other friend = other("13810000006", "李雷");
        Other hidden = other("13810000007", "隐身人");
        post("/UserApi/UserSetting", hidden.token, "issheachshow", "0");
        me("13810000008", "韩梅梅");
        befriend(friend);

        Intent friendPage = searchUser(friend.mobile);
        assertEquals(FriendDetailActivity.class.getName(), className(friendPage));
        assertEquals(friend.id, friendPage.getLongExtra("userId", 0));

        Intent mine = searchUser("13810000008");
        assertEquals(UserDetailActivity.class.getName(), className(mine));
        assertEquals(3, mine.getIntExtra("mode", 0));

        for (String nobody : new String[]{"13819999999", hidden.mobile}) {
            SearchUserActivity search = start(SearchUserActivity.class, new Intent());
            search.query.setText(nobody);
            search.findViewById(R.id.ll_content).performClick();
            waitFor(() -> search.mNoData.getVisibility() == View.VISIBLE);
            assertNull(shadowOf(search).getNextStartedActivity());
        }
    }

    @Test
    public void friendRequestWithVerificationWaitsForTheOtherSide() throws Exception {
        Other stranger = other("13810000009", "李雷");
        me("13810000010", "韩梅梅");
        UserDetailActivity detail = start(UserDetailActivity.class, searchUser(stranger.mobile));
        detail.findViewById(R.id.bt_addfriend).performClick();
        View dialog = dialog(detail, "申请添加朋友");
        assertEquals("我是韩梅梅", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_remark)).setText("雷哥");
        dialog.findViewById(R.id.bt_sure).performClick();

        toast("好友邀请已发送，等待对方验证！");
        assertTrue(detail.isFinishing());
        JSONObject request = requestsOnServer(stranger.token).getJSONObject(0);
        assertEquals(UserSession.getCurrentUser().getId(), request.getLongValue("user_id"));
        assertEquals("我是韩梅梅", request.getString("verify_content"));
        assertNull(friendOnServer(myToken(), stranger.id));
    }

    @Test
    public void friendRequestWithoutVerificationMakesFriendsAtOnce() throws Exception {
        Other open = other("13810000011", "李雷");
        post("/UserApi/SetUserVerifyFriend", open.token, "is_verify_friend", "false");
        me("13810000012", "韩梅梅");
        UserDetailActivity detail = start(UserDetailActivity.class, searchUser(open.mobile));
        detail.findViewById(R.id.bt_addfriend).performClick();

        waitFor(detail::isFinishing);
        assertFalse(dialogShown(detail, "申请添加朋友"));
        assertTrue(localContact(open.id).isIs_friend());
        assertEquals(open.id, friendOnServer(myToken(), open.id).getLongValue("user_id"));
        assertEquals(0, requestsOnServer(open.token).size());
    }

    @Test
    public void aStrangersPageOffersOnlyAddingAndSendsARequest() throws Exception {
        Other stranger = other("13810000013", "李雷");
        me("13810000014", "韩梅梅");
        FriendDetailActivity page = start(FriendDetailActivity.class, new Intent().putExtra("userId", stranger.id));
        waitFor(() -> page.contact != null);
        assertEquals("李雷", page.mName.getText().toString());
        assertEquals(View.VISIBLE, page.mAddFriend.getVisibility());
        assertEquals(View.GONE, page.mSendMsg.getVisibility());
        assertEquals(View.GONE, page.mDel.getVisibility());

        page.mAddFriend.performClick();
        dialog(page, "申请添加朋友").findViewById(R.id.bt_sure).performClick();
        toast("好友邀请已发送，等待对方验证！");
        assertEquals("我是韩梅梅", requestsOnServer(stranger.token).getJSONObject(0).getString("verify_content"));
    }

    @Test
    public void aPageOfNoKnownUserClosesWithANotice() throws Exception {
        me("13810000033", "韩梅梅");
        FriendDetailActivity page = start(FriendDetailActivity.class, new Intent().putExtra("userId", 424242L));
        toast("加载用户信息失败！");
        assertTrue(page.isFinishing());
        assertNull(localContact(424242));
    }

    @Test
    public void friendsPageLoadsFromTheServerAndSavesARemark() throws Exception {
        Other friend = other("13810000015", "李雷");
        me("13810000016", "韩梅梅");
        befriend(friend);
        FriendDetailActivity page = start(FriendDetailActivity.class, new Intent().putExtra("userId", friend.id));
        waitFor(() -> "李雷".equals(page.mNick.getText().toString()));
        assertEquals("138****0015", page.mCode.getText().toString());
        assertEquals(View.VISIBLE, page.mSendMsg.getVisibility());
        assertTrue(localContact(friend.id).isIs_friend());

        page.mNickName.performClick();
        answer(dialog(page, "设置备注"), "老李");
        waitFor(() -> "老李".equals(page.mNick.getText().toString()));
        assertEquals("老李", localContact(friend.id).getFriend_nick());
        assertEquals("老李", friendOnServer(myToken(), friend.id).getString("friend_nick"));
    }

    @Test
    public void friendsChatSettingsAreSavedOnTheServer() throws Exception {
        Other friend = other("13810000017", "李雷");
        me("13810000018", "韩梅梅");
        befriend(friend);
        saveFriendsLocally();
        FriendDetailActivity page = start(FriendDetailActivity.class, new Intent().putExtra("userId", friend.id));

        page.mMsgTop.performClick();
        waitFor(() -> localContact(friend.id).getTopmsg() == 1);
        assertEquals(1, friendOnServer(myToken(), friend.id).getIntValue("topmsg"));

        page.mSbDelOther.performClick();
        waitFor(() -> localContact(friend.id).getIs_del());
        assertEquals(1, friendOnServer(myToken(), friend.id).getIntValue("is_del"));
        assertTrue(page.mSbDelOther.isChecked());
        // The pin kept locally too.
        assertEquals(1, localContact(friend.id).getTopmsg());
    }

    @Test
    public void fingerprintLockIsTurnedOffOnAPhoneWithoutFingerprints() throws Exception {
        Other friend = other("13810000215", "李雷");
        me("13810000216", "韩梅梅");
        befriend(friend);
        post("/FriendApi/SetFriendSetting", myToken(), "iszwsb", "1", "list_user", "[" + friend.id + "]");
        saveFriendsLocally();
        FriendDetailActivity page = start(FriendDetailActivity.class, new Intent().putExtra("userId", friend.id));
        assertTrue(page.mFinger.isChecked());

        page.mFinger.performClick();
        waitFor(() -> localContact(friend.id).getIszwsb() == 0);
        assertEquals(0, friendOnServer(myToken(), friend.id).getIntValue("iszwsb"));
    }

    @Test
    public void deletingAFriendFromTheirPageEndsTheFriendship() throws Exception {
        Other friend = other("13810000019", "李雷");
        me("13810000020", "韩梅梅");
        befriend(friend);
        saveFriendsLocally();
        FriendDetailActivity page = start(FriendDetailActivity.class, new Intent().putExtra("userId", friend.id));
        page.mDel.performClick();
        dialog(page, "您确定要将【李雷】从好友列表中删除吗？").findViewById(R.id.bt_sure).performClick();

        toast("删除成功");
        assertTrue(page.isFinishing());
        waitFor(() -> localContact(friend.id) == null);
        assertNull(friendOnServer(myToken(), friend.id));
        assertNull(friendOnServer(friend.token, UserSession.getCurrentUser().getId()));
    }

    @Test
    public void longPressInTheContactListDeletesAFriend() throws Exception {
        Other friend = other("13810000021", "李雷");
        me("13810000022", "韩梅梅");
        befriend(friend);
        MainActivity main = contactTab();
        View list = main.fragments[1].getView();
        row(list, "李雷").performLongClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(0);
        dialog(main, "您确定要删除好友吗？").findViewById(R.id.bt_sure).performClick();

        toast("删除成功");
        waitFor(() -> localContact(friend.id) == null);
        assertNull(friendOnServer(myToken(), friend.id));
    }

    @Test
    public void acceptingARequestFromTheListMakesFriendsUnderTheRemark() throws Exception {
        Other asker = other("13810000023", "李雷");
        me("13810000024", "韩梅梅");
        post("/FriendApi/AddFriend", asker.token, "to_user_id", "" + UserSession.getCurrentUser().getId(),
                "verify_content", "我是李雷", "friend_nick", "");
        InvitationListActivity requests = start(InvitationListActivity.class, new Intent());
        View screen = requests.getWindow().getDecorView();
        showing(screen, "我是李雷");
        row(screen, "李雷").findViewById(R.id.btn_yes).performClick();
        View dialog = dialog(requests, "通过朋友验证");
        assertTrue(visibleTexts(dialog).contains("对方发来的验证消息：“我是李雷”"));
        answer(dialog, "老李");

        toast("已添加好友");
        showing(screen, "已同意");
        assertEquals("老李", localContact(asker.id).getFriend_nick());
        assertEquals(1, LitePal.where("user_id = ?", "" + asker.id).findFirst(Invitation.class).getState());
        assertEquals("老李", friendOnServer(myToken(), asker.id).getString("friend_nick"));
    }

    @Test
    public void refusingAndDeletingRequestsFromTheList() throws Exception {
        Other refused = other("13810000025", "李雷");
        Other deleted = other("13810000026", "王芳");
        me("13810000027", "韩梅梅");
        for (Other asker : new Other[]{refused, deleted}) {
            post("/FriendApi/AddFriend", asker.token, "to_user_id", "" + UserSession.getCurrentUser().getId(),
                    "verify_content", "我是" + asker.nick, "friend_nick", "");
        }
        InvitationListActivity requests = start(InvitationListActivity.class, new Intent());
        View screen = requests.getWindow().getDecorView();

        row(screen, "李雷").findViewById(R.id.btn_no).performClick();
        showing(screen, "已拒绝");
        assertNull(friendOnServer(myToken(), refused.id));

        assertTrue(row(screen, "王芳").performLongClick());
        dialog(requests, "是否删除邀请？").findViewById(R.id.bt_sure).performClick();
        waitFor(() -> {
            settle();
            return !visibleTexts(screen).contains("王芳");
        });
        assertNull(LitePal.where("user_id = ?", "" + deleted.id).findFirst(Invitation.class));
        assertEquals(0, requestsOnServer(myToken()).size());
    }

    /** The request the asker sent me, opened from the request list on its own page. */
    static UserDetailActivity requestPage(Other asker) throws Exception {
        post("/FriendApi/AddFriend", asker.token, "to_user_id", "" + UserSession.getCurrentUser().getId(),
                "verify_content", "我是" + asker.nick, "friend_nick", "");
        InvitationListActivity requests = start(InvitationListActivity.class, new Intent());
        tap(requests.getWindow().getDecorView(), "我是" + asker.nick);
        Intent page = nextStarted(requests);
        assertEquals(2, page.getIntExtra("mode", 0));
        return start(UserDetailActivity.class, page);
    }

    @Test
    public void acceptingARequestFromItsDetailPage() throws Exception {
        Other asker = other("13810000028", "李雷");
        me("13810000029", "韩梅梅");
        UserDetailActivity detail = requestPage(asker);
        assertEquals("我是李雷", detail.tvVerifyContent.getText().toString());
        detail.btnAgree.performClick();
        toast("已添加好友");
        assertTrue(detail.isFinishing());
        assertTrue(localContact(asker.id).isIs_friend());
        assertEquals(1, LitePal.where("user_id = ?", "" + asker.id).findFirst(Invitation.class).getState());
        assertEquals(asker.id, friendOnServer(myToken(), asker.id).getLongValue("user_id"));
    }

    @Test
    public void refusingARequestFromItsDetailPage() throws Exception {
        Other asker = other("13810000040", "李雷");
        me("13810000041", "韩梅梅");
        UserDetailActivity detail = requestPage(asker);
        assertEquals(View.VISIBLE, detail.btnRefuse.getVisibility());
        detail.btnRefuse.performClick();
        toast("已拒绝");
        assertTrue(detail.isFinishing());
        assertEquals(2, LitePal.where("user_id = ?", "" + asker.id).findFirst(Invitation.class).getState());
        assertEquals(0, requestsOnServer(myToken()).size());
        assertNull(friendOnServer(myToken(), asker.id));
    }

    @Test
    public void friendEventsArriveOverMqtt() throws Exception {
        Other asker = other("13810000030", "李雷");
        Other friend = other("13810000031", "王芳");
        MainActivity main = linkedMainScreen("13810000032");
        long me = UserSession.getCurrentUser().getId();

        // 20: a request arrives
        post("/FriendApi/AddFriend", asker.token, "to_user_id", "" + me, "verify_content", "我是李雷", "friend_nick", "");
        waitFor(() -> UserSession.getCurrentUser().getUnReadNotify() == 1);
        waitFor(() -> "通讯录(1)".equals(main.mBottomNavigationView.getMenu().findItem(R.id.menu_contact).getTitle().toString()));

        // 21: my request is accepted
        post("/FriendApi/AddFriend", myToken(), "to_user_id", "" + friend.id, "verify_content", "hi", "friend_nick", "");
        post("/FriendApi/DealWithFriendRequest", friend.token, "to_user_id", "" + me, "is_agree", "1", "deal_remark", "同意");
        waitFor(() -> localContact(friend.id) != null && localContact(friend.id).isIs_friend());

        // 23: the friend deletes me
        post("/FriendApi/Delete", friend.token, "to_user_id", "" + me);
        waitFor(() -> !localContact(friend.id).isIs_friend());
    }
}
