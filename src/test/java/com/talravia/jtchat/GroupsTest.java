package com.talravia.jtchat;

import static com.talravia.jtchat.FriendsTest.befriend;
import static com.talravia.jtchat.FriendsTest.dialog;
import static com.talravia.jtchat.FriendsTest.dialogShown;
import static com.talravia.jtchat.FriendsTest.me;
import static com.talravia.jtchat.FriendsTest.myToken;
import static com.talravia.jtchat.FriendsTest.other;
import static com.talravia.jtchat.FriendsTest.post;
import static com.talravia.jtchat.FriendsTest.row;
import static com.talravia.jtchat.FriendsTest.rowAt;
import static com.talravia.jtchat.FriendsTest.showing;
import static com.talravia.jtchat.FriendsTest.tap;
import static com.talravia.jtchat.FriendsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.FriendsTest.Other;
import com.talravia.jtchat.activity.ChatActivity;
import com.talravia.jtchat.activity.GroupDetailActivity;
import com.talravia.jtchat.activity.GroupsListActivity;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.activity.SelectorATMemberActivity;
import com.talravia.jtchat.activity.SelectorMemberActivity;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.GroupInfo;
import com.talravia.jtchat.bean.GroupMember;
import com.talravia.jtchat.fragment.ContactFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups: the group list, creating a group, the group's page with its admin-only
 * actions, @-mentions, and the group events that arrive over MQTT.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends AppTestSupport {

    @Before
    public void clearLocalData() {
        FriendsTest.clearTables();
    }

    /** A group made on the server by the token's user (its admin) with these members; its id. */
    static long group(String token, String name, long... members) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (long id : members) {
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        return post("/GroupApi/BatchAdd", token, "list_user", "[" + ids + "]", "name", name, "avatar", "")
                .getJSONObject("data").getLongValue("id");
    }

    static long myId() {
        return UserSession.getCurrentUser().getId();
    }

    static JSONObject groupOnServer(long groupId, String token) throws Exception {
        return post("/GroupApi/GetGroupInfo", token, "id", "" + groupId);
    }

    static List<String> memberNicksOnServer(long groupId, String token) throws Exception {
        List<String> nicks = new ArrayList<>();
        for (Object m : post("/GroupApi/GetGroupUserList", token, "group_id", "" + groupId, "page", "1", "size", "30")
                .getJSONObject("data").getJSONArray("list")) {
            nicks.add(((JSONObject) m).getString("user_nick_name"));
        }
        return nicks;
    }

    static GroupInfo localGroup(long groupId) {
        return LitePal.where("group_id = ?", "" + groupId).findFirst(GroupInfo.class);
    }

    /** The group's page once its info and members are shown. */
    static GroupDetailActivity groupPage(long groupId, String... shown) {
        GroupDetailActivity page = start(GroupDetailActivity.class, new Intent().putExtra("userId", groupId));
        waitFor(() -> page.groupInfo != null);
        showing(page.mRecycler, shown);
        return page;
    }

    @Test
    public void groupListShowsMyGroupsAndOpensTheChat() throws Exception {
        Other owner = other("13810000101", "李雷");
        me("13810000102", "韩梅梅");
        long hike = group(owner.token, "周末爬山", myId());
        GroupInfo left = new GroupInfo();
        left.setGroup_id(99999);
        left.setName("早就退出的群");
        left.setIs_join(true);
        left.save();

        GroupsListActivity list = start(GroupsListActivity.class, new Intent());
        View screen = list.mRecycler;
        showing(screen, "周末爬山");
        assertFalse(visibleTexts(screen).contains("早就退出的群"));
        assertTrue(localGroup(hike).isIs_join());
        tap(screen, "周末爬山");
        Intent chat = nextStarted(list);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(hike, chat.getLongExtra("userId", 0));
        assertEquals(3, chat.getIntExtra("chatType", 0));
    }

    @Test
    public void friendsPickedFromTheContactMenuBecomeAGroup() throws Exception {
        Other lilei = other("13810000103", "李雷");
        Other wangfang = other("13810000104", "王芳");
        me("13810000105", "韩梅梅");
        befriend(lilei);
        befriend(wangfang);
        MainActivity main = FriendsTest.contactTab();
        ContactFragment contacts = (ContactFragment) main.fragments[1];
        showing(contacts.getView(), "李雷", "王芳");
        contacts.mRight.performClick();
        tap(contacts.popupMenu.popupWindow.getContentView(), "发起群聊");
        Intent pick = nextStarted(main);

        SelectorMemberActivity selector = start(SelectorMemberActivity.class, pick);
        tap(selector.recyclerView, "李雷");
        tap(selector.recyclerView, "王芳");
        tap(selector.getWindow().getDecorView(), "确定");
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());

        Intent chat = nextStarted(main);
        assertEquals(3, chat.getIntExtra("chatType", 0));
        GroupInfo created = (GroupInfo) chat.getSerializableExtra("GroupInfo");
        assertEquals("韩梅梅、李雷、王芳", created.getName());
        assertTrue(localGroup(created.getGroup_id()).isIs_admin());
        JSONObject onServer = groupOnServer(created.getGroup_id(), myToken()).getJSONObject("data");
        assertEquals(3, onServer.getIntValue("user_count"));
        assertTrue(onServer.getBooleanValue("is_admin"));
    }

    @Test
    public void oneFriendPickedOpensAPrivateChatAndNoneIsRefused() throws Exception {
        me("13810000106", "韩梅梅");
        MainActivity main = FriendsTest.contactTab();
        ContactFragment contacts = (ContactFragment) main.fragments[1];

        contacts.onActivityResult(10, Activity.RESULT_OK, new Intent()
                .putExtra("MEMBERS", new ArrayList<>(List.of(777L))).putExtra("FRIENDS", new ArrayList<>()));
        Intent chat = nextStarted(main);
        assertEquals(777, chat.getLongExtra("userId", 0));
        assertEquals(2, chat.getIntExtra("chatType", 0));

        contacts.onActivityResult(10, Activity.RESULT_OK, new Intent()
                .putExtra("MEMBERS", new ArrayList<Long>()).putExtra("FRIENDS", new ArrayList<>()));
        assertEquals("创建群聊失败，数量不足", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pickerWithoutFriendsSaysSoAndCloses() throws Exception {
        me("13810000135", "韩梅梅");
        SelectorMemberActivity selector = start(SelectorMemberActivity.class, new Intent());
        dialog(selector, "好友列表为空!").findViewById(R.id.bt_sure).performClick();
        assertTrue(selector.isFinishing());
    }

    @Test
    public void groupPageShowsItsInfoAndMembers() throws Exception {
        Other owner = other("13810000107", "李雷");
        Other member = other("13810000108", "王芳");
        me("13810000109", "韩梅梅");
        long hike = group(owner.token, "周末爬山", member.id, myId());
        post("/Group/Edit", owner.token, "id", "" + hike, "name", "周末爬山", "introl", "每周六早八点");

        GroupDetailActivity page = groupPage(hike, "李雷", "王芳", "韩梅梅");
        assertEquals("周末爬山", page.mGroupName.getText().toString());
        assertEquals("每周六早八点", page.mGroupDesc.getText().toString());
        assertEquals("群聊信息(3)", page.mTitle.getText().toString());
        assertEquals("韩梅梅", page.tvMyNickname.getText().toString());
        assertEquals(View.VISIBLE, page.mExit.getVisibility());
        assertEquals(View.GONE, page.mExitDel.getVisibility());
        assertEquals("周末爬山", localGroup(hike).getName());
    }

    @Test
    public void adminRenamesTheGroupAndChangesItsAvatar() throws Exception {
        Other member = other("13810000110", "李雷");
        me("13810000111", "韩梅梅");
        long hike = group(myToken(), "周末爬山", member.id);
        GroupDetailActivity page = groupPage(hike, "李雷");

        page.mGroupName.performClick();
        FriendsTest.answer(dialog(page, "修改群聊名称"), "秋游小分队");
        toast("修改成功");
        assertEquals("秋游小分队", page.mGroupName.getText().toString());
        assertEquals("秋游小分队", groupOnServer(hike, member.token).getJSONObject("data").getString("name"));

        ProfileTest.openPicker(page.mGroupAvatar);
        shadowOf(page).receiveResult(nextStarted(page), Activity.RESULT_OK, ProfileTest.picked(ProfileTest.picture("group.jpg")));
        waitFor(() -> page.groupInfo.getAvatar().startsWith("data:image/"));
        assertEquals(page.groupInfo.getAvatar(), groupOnServer(hike, member.token).getJSONObject("data").getString("avatar"));
        assertEquals("秋游小分队", groupOnServer(hike, member.token).getJSONObject("data").getString("name"));
    }

    @Test
    public void myNicknameInTheGroupIsSaved() throws Exception {
        Other owner = other("13810000112", "李雷");
        me("13810000113", "韩梅梅");
        long hike = group(owner.token, "周末爬山", myId());
        GroupDetailActivity page = groupPage(hike, "韩梅梅");

        page.tvMyNickname.performClick();
        FriendsTest.answer(dialog(page, "我在本群的昵称"), "爬山达人");
        waitFor(() -> "爬山达人".equals(page.tvMyNickname.getText().toString()));
        assertTrue(memberNicksOnServer(hike, owner.token).contains("爬山达人"));
    }

    @Test
    public void pinAndMuteTheGroup() throws Exception {
        Other owner = other("13810000114", "李雷");
        me("13810000115", "韩梅梅");
        long hike = group(owner.token, "周末爬山", myId());
        GroupDetailActivity page = groupPage(hike, "韩梅梅");

        page.msgTopSwitch.performClick();
        waitFor(() -> localGroup(hike).getIs_top());
        page.msgNotDisturbSwitch.performClick();
        waitFor(() -> localGroup(hike).getIs_not_disturb());
        JSONObject onServer = groupOnServer(hike, myToken()).getJSONObject("data");
        assertEquals(1, onServer.getIntValue("is_top"));
        assertEquals(1, onServer.getIntValue("is_not_disturb"));
        assertTrue(page.msgTopSwitch.isChecked());
        assertTrue(page.msgNotDisturbSwitch.isChecked());
    }

    @Test
    public void adminAddsAFriendWhoIsNotYetInTheGroup() throws Exception {
        Other lilei = other("13810000116", "李雷");
        Other wangfang = other("13810000117", "王芳");
        me("13810000118", "韩梅梅");
        befriend(lilei);
        befriend(wangfang);
        FriendsTest.saveFriendsLocally();
        long hike = group(myToken(), "周末爬山", lilei.id);
        GroupDetailActivity page = groupPage(hike, "李雷", "韩梅梅");

        rowAt(page.mRecycler, page.memberAdapter.getItemCount() - 1).performClick();
        Intent pick = nextStarted(page);
        SelectorMemberActivity selector = start(SelectorMemberActivity.class, pick);
        showing(selector.recyclerView, "王芳");
        assertFalse(visibleTexts(selector.recyclerView).contains("李雷"));
        tap(selector.recyclerView, "王芳");
        tap(selector.getWindow().getDecorView(), "确定");
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());

        toast("添加成功");
        showing(page.mRecycler, "王芳");
        assertTrue(memberNicksOnServer(hike, myToken()).contains("王芳"));
    }

    @Test
    public void adminRemovesAMember() throws Exception {
        Other lilei = other("13810000119", "李雷");
        Other wangfang = other("13810000120", "王芳");
        me("13810000121", "韩梅梅");
        long hike = group(myToken(), "周末爬山", lilei.id, wangfang.id);
        GroupDetailActivity page = groupPage(hike, "李雷", "王芳");

        View remove = row(page.mRecycler, "李雷").findViewById(R.id.iv_close);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        toast("移除成功");
        waitFor(() -> {
            FriendsTest.settle();
            return !visibleTexts(page.mRecycler).contains("李雷");
        });
        assertFalse(memberNicksOnServer(hike, myToken()).contains("李雷"));
        assertTrue(memberNicksOnServer(hike, myToken()).contains("王芳"));
    }

    @Test
    public void memberLeavesTheGroup() throws Exception {
        Other owner = other("13810000122", "李雷");
        me("13810000123", "韩梅梅");
        long hike = group(owner.token, "周末爬山", myId());
        GroupDetailActivity page = groupPage(hike, "韩梅梅");
        assertTrue(localGroup(hike) != null);

        page.mExit.performClick();
        dialog(page, "您确定要退出群聊吗？").findViewById(R.id.bt_sure).performClick();
        toast("已退出群聊");
        assertTrue(page.isFinishing());
        waitFor(() -> localGroup(hike) == null);
        assertEquals(List.of("李雷"), memberNicksOnServer(hike, owner.token));
    }

    @Test
    public void adminDissolvesTheGroup() throws Exception {
        Other member = other("13810000124", "李雷");
        me("13810000125", "韩梅梅");
        long hike = group(myToken(), "周末爬山", member.id);
        GroupDetailActivity page = groupPage(hike, "李雷");
        assertEquals(View.VISIBLE, page.mExitDel.getVisibility());
        assertEquals(View.GONE, page.mExit.getVisibility());

        page.mExitDel.performClick();
        dialog(page, "您确定要解散群聊吗？").findViewById(R.id.bt_sure).performClick();
        toast("群聊已解散");
        assertTrue(page.isFinishing());
        waitFor(() -> localGroup(hike) == null);
        assertEquals(400, groupOnServer(hike, member.token).getIntValue("code"));
    }

    @Test
    public void aDissolvedGroupAnswers400AndCanBeDeletedFromItsPage() throws Exception {
        Other owner = other("13810000126", "李雷");
        me("13810000127", "韩梅梅");
        long hike = group(owner.token, "周末爬山", myId());
        groupPage(hike, "韩梅梅").finish();
        assertTrue(localGroup(hike) != null);
        post("/GroupApi/Delete", owner.token, "id", "" + hike);

        GroupDetailActivity page = start(GroupDetailActivity.class, new Intent().putExtra("userId", hike));
        View notice = dialog(page, "此群聊已被群主解散！");
        assertNull(page.groupInfo);
        notice.findViewById(R.id.bt_cancel).performClick();
        waitFor(() -> localGroup(hike) == null);
    }

    @Test
    public void aMemberGetsNoAdminActionsAndAnEmptyNicknameIsRefused() throws Exception {
        Other owner = other("13810000128", "李雷");
        me("13810000129", "韩梅梅");
        long hike = group(owner.token, "周末爬山", myId());
        GroupDetailActivity page = groupPage(hike, "李雷", "韩梅梅");

        page.mGroupName.performClick();
        page.findViewById(R.id.rl_group_description).performClick();
        page.mGroupAvatar.performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(dialogShown(page, "修改群聊名称"));
        assertFalse(dialogShown(page, "修改群简介"));
        assertEquals(page.memberAdapter.getDataCount(), page.memberAdapter.getItemCount());
        assertEquals(View.GONE, row(page.mRecycler, "李雷").findViewById(R.id.iv_close).getVisibility());
        assertEquals(View.GONE, page.mExitDel.getVisibility());

        page.tvMyNickname.performClick();
        FriendsTest.answer(dialog(page, "我在本群的昵称"), "");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(memberNicksOnServer(hike, owner.token).contains("韩梅梅"));
    }

    @Test
    public void atMentionOffersTheOtherMembersAndHandsBackTheOnePicked() throws Exception {
        Other owner = other("13810000130", "李雷");
        Other member = other("13810000131", "王芳");
        me("13810000132", "韩梅梅");
        long hike = group(owner.token, "周末爬山", member.id, myId());
        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GroupMember[] picked = new GroupMember[1];
        SelectorATMemberActivity.start(chat, hike, member1 -> picked[0] = member1);

        SelectorATMemberActivity selector = start(SelectorATMemberActivity.class, nextStarted(chat));
        showing(selector.recyclerView, "李雷", "王芳");
        assertFalse(visibleTexts(selector.recyclerView).contains("韩梅梅"));
        selector.searchInput.setText("王");
        waitFor(() -> {
            FriendsTest.settle();
            return !visibleTexts(selector.recyclerView).contains("李雷");
        });
        tap(selector.recyclerView, "王芳");
        assertEquals(member.id, picked[0].getUser_id());
        assertTrue(selector.isFinishing());
    }

    @Test
    public void groupEventsArriveOverMqtt() throws Exception {
        Other owner = other("13810000133", "李雷");
        FriendsTest.linkedMainScreen("13810000134");

        // 24: added to a group, 25: removed from it
        long hike = group(owner.token, "周末爬山", myId());
        waitFor(() -> localGroup(hike) != null && localGroup(hike).isIs_join());
        assertEquals("周末爬山", localGroup(hike).getName());
        post("/GroupApi/RemoveGroupInfo", owner.token, "group_id", "" + hike, "group_user_id", "" + myId(), "avatar", "");
        waitFor(() -> !localGroup(hike).isIs_join());

        // 26: a group dissolved
        long picnic = group(owner.token, "野餐", myId());
        waitFor(() -> localGroup(picnic) != null && localGroup(picnic).isIs_join());
        post("/GroupApi/Delete", owner.token, "id", "" + picnic);
        waitFor(() -> !localGroup(picnic).isIs_join());
    }
}
