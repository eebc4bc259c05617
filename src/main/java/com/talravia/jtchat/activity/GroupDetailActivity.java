/*
 * Shows one chat group's details and member grid, and sends the user's edits, exits and option
 * changes to the server. initView reads the group id, builds a five-column member grid and wires
 * the switches; initData then asks for the group info and the first page of members. Edits to
 * name, introduction and avatar all go through saveGroupInfo, whose reply handler replaces
 * groupInfo, refreshes the labels and notifies ChatHelper, a broadcast receiver and EventBus.
 * Shared state is groupInfo (admin checks need it non-null), avatarPath (set by the picker,
 * cleared after each save reply) and memberIds (rebuilt before each add request). The static
 * helpers take the activity as a parameter and hand it to task and callback classes that finish
 * the work.
 */
package com.talravia.jtchat.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.http.model.HttpHeaders;
import com.talravia.jtchat.MyApplication;
import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.base.widget.SwitchButton;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.BaseResultTotalListInfo;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.bean.GroupInfo;
import com.talravia.jtchat.bean.GroupMember;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import common.util.ApiClient;

import inject.OnClick;
import inject.ViewInject;

import com.talravia.http.callback.HttpCallback;
import com.talravia.http.error.HttpError;
import app.chat.http.request.HttpRequest;
import app.callback.GroupMuteSettingCallback;
import app.callback.GroupNickNameCallback;
import app.callback.GroupMemberRemoveTask;
import app.callback.GroupBatchAddTask;
import app.callback.GroupQuitTask;
import app.callback.GroupExitHandler;
import app.callback.GroupInfoHandler;
import app.chat.list.GroupMemberAdapter;
import app.chat.helper.ApiCallback;
import app.chat.helper.ChatHelper;
import com.talravia.jtchat.base.util.UserSession;
import app.dialog.InputDialog;
import app.dialog.MessageDialog;
import app.callback2.DialogCallback;
import app.callback2.ViewEventListener;
import app.callback2.ItemEventListener;
import app.ui.ConfigurableDialogFragment;
import app.ui.ItemViewHolder;
import org.greenrobot.eventbus.EventBus;
import okhttp3.FormBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.litepal.LitePal;

public class GroupDetailActivity extends BaseActivity {
    /**
     * Stays null until a server reply is assigned to it; every admin check below tests for null
     * first, so admin-only edits stay blocked until it is loaded.
     */
    public GroupInfo groupInfo;
    @ViewInject(R.id.tv_group_nick)
    public TextView mGroupName;
    @ViewInject(R.id.tv_group_description_value)
    public TextView mGroupDesc;
    public GroupMemberAdapter memberAdapter;
    @ViewInject(R.id.recyclerView)
    public RecyclerView mRecycler;
    /**
     * Taken from the intent extra "userId"; -1 marks a missing extra and makes initView finish the
     * activity.
     */
    public long groupId;
    /**
     * Cleared and refilled from the adapter's items each time an admin taps the last grid cell,
     * then passed to the member selector.
     */
    public ArrayList<Long> memberIds = new ArrayList<>();
    @ViewInject(R.id.btn_exit_grp)
    public Button mExit;
    @ViewInject(R.id.btn_exitdel_grp)
    public Button mExitDel;
    public SwitchButton msgTopSwitch;
    public SwitchButton msgNotDisturbSwitch;
    @ViewInject(R.id.tv_my_nick)
    public TextView tvMyNickname;
    @ViewInject(R.id.group_avatar)
    public ImageView mGroupAvatar;
    /**
     * Holds the chosen image path between onActivityResult and saveGroupInfo; a non-null value
     * makes saveGroupInfo send a multipart upload, and the reply handler resets it so later name
     * or introduction edits do not resend the image.
     */
    public String avatarPath = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_detail;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // avatar picked with the picture selector
                case 3:
                // Request code 3 shares this branch with 188, the code onClick passes to the
                // picture selector; only the first selected item is used.
                case 188:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList.size() > 0) {
                        // A cropped image's path is taken first, falling back to the original path;
                        // the branch below replaces it with the compressed path when one exists.
                        avatarPath = (selectList.get(0).isCut()) ? selectList.get(0).getCutPath() : selectList.get(0).getRealPath();
                        if (selectList.get(0).isCompressed()) {
                            avatarPath = selectList.get(0).getCompressPath();
                        }
                        ApiClient.loadImage(this, mGroupAvatar, avatarPath);
                        // Resends the current name and introduction unchanged so this save only
                        // replaces the avatar; groupInfo is read here, and the avatar click only
                        // opens the picker once it is set and marks the user as admin.
                        saveGroupInfo(groupInfo.getName(), groupInfo.getIntrol());
                    }
                    break;
                // Matches the request code 4 passed to SelectorMemberActivity from the member
                // grid; an empty selection does nothing, otherwise the loading dialog is shown and
                // GroupBatchAddTask runs on ChatHelper's executor, off the main thread.
                case 4:
                    List members = (List) data.getSerializableExtra("MEMBERS");
                    List friends = (List) data.getSerializableExtra("FRIENDS");
                    if(members.size() > 0) {
                        showDialogHints();
                        ChatHelper.getInstance().executor.submit(new GroupBatchAddTask(this, members, friends));
                    }
                    break;
            }
        }
    }

    /**
     * Static entry point that reloads the member list of the given activity through loadMembers.
     */
    public static void refreshMembers(GroupDetailActivity activity) {
        activity.loadMembers();
    }

    @Override
    public void initView() {
        mTitle.setText("群聊信息");
        mRight.setVisibility(View.INVISIBLE);
        groupId = getIntent().getLongExtra("userId", -1);
        if (groupId == -1) {
            finish();
            return;
        }
        // GridLayoutManager extends LinearLayoutManager, so the grid has five columns laid out
        // vertically.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 5);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setHasFixedSize(true);
        memberAdapter = new GroupMemberAdapter();
        memberAdapter.editMode = false;
        memberAdapter.setEditMode(false);
        memberAdapter.eventListener = new ItemEventListener<GroupMember, ItemViewHolder>() {
            @Override
            public boolean onItemLongClick(GroupMember item, ItemViewHolder holder, int position) {
                return false;
            }

            @Override
            public void onItemClick(GroupMember item, ItemViewHolder holder, int position) {
                // For an admin with loaded group info, the last adapter position starts the
                // add-member flow instead of opening a profile; for anyone else that position
                // behaves like every other cell.
                if (groupInfo != null && groupInfo.isIs_admin() && position == memberAdapter.getItemCount() - 1) {
                    memberIds.clear();
                    // The list is cleared first so repeated taps do not pile up duplicate ids from
                    // earlier requests.
                    for (GroupMember member : memberAdapter.items) {
                        memberIds.add(member.getUser_id());
                        System.out.println("现有人员：" + member.getUser_id());
                    }
                    SelectorMemberActivity.startSelectWithBlack(castSelf(), 4, null, memberIds);
                    return;
                }
                //查看详情
                if (item.getUser_id() == UserSession.getCurrentUser().getId()) {
                    UserDetailActivity.startMine(castSelf());
                } else {
                    startActivity(new Intent(GroupDetailActivity.this, FriendDetailActivity.class).putExtra("userId", item.getUser_id()));
                }
            }
        };
        // Tapping a member's close icon only asks for confirmation; removeMember runs only when
        // the positive button is pressed.
        memberAdapter.addViewListener(R.id.iv_close, new ViewEventListener<GroupMember, ItemViewHolder>() {
            @Override
            public boolean onViewLongClick(View view, GroupMember item, ItemViewHolder holder, int position) {
                return false;
            }

            @Override
            public void onViewClick(View view, GroupMember item, ItemViewHolder holder, int position) {
                new AlertDialog.Builder(castSelf())
                        .setTitle("系统提示")
                        .setMessage("您确定要将[" + item.getUser_nick_name() + "]从群组中移除嘛？")
                        .setPositiveButton("确定", (dialog, which) -> removeMember(GroupDetailActivity.this, item))
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
        mRecycler.setAdapter(memberAdapter);
        msgTopSwitch = (SwitchButton) this.findViewById(R.id.sb_msgtop);
        msgNotDisturbSwitch = (SwitchButton) this.findViewById(R.id.sb_msgnotdisturb);
        // Each toggle posts at once: the pin switch sends option key 1 and the do-not-disturb
        // switch sends key 2, with the checked state as the value.
        msgTopSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton v, boolean isChecked) {
                setGroupOption(GroupDetailActivity.this, 1, isChecked);
            }
        });
        msgNotDisturbSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton v, boolean isChecked) {
                setGroupOption(GroupDetailActivity.this, 2, isChecked);
            }
        });
    }

    /**
     * Handles the views listed in the annotation; the name, introduction and avatar cases return
     * early unless groupInfo is loaded and marks the user as admin.
     */
    @OnClick({R.id.btn_exit_grp, R.id.btn_exitdel_grp, R.id.tv_group_nick, R.id.rl_group_description, R.id.ll_report, R.id.group_avatar, R.id.clear_all_history, R.id.tv_my_nick})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_report:
                startActivityByClass(ReportActivity.class);
                break;
            case R.id.group_avatar:
                // An admin picks a new avatar, which onActivityResult saves.
                if (groupInfo != null && groupInfo.isIs_admin()) {
                    // The request code 188 passed here is the one onActivityResult checks to read
                    // the picked image.
                    ApiClient.openPictureSelector(this, 188);
                }
                return;
            // Quitting runs only from the dialog's data callback, that is after the user confirms.
            case R.id.btn_exit_grp: {
                MessageDialog messageDialog = new MessageDialog(this);
                messageDialog.setText(R.id.tv_title, "系统提示");
                messageDialog.setText(R.id.tv_content, "您确定要退出群聊吗？");
                messageDialog.callback = new DialogCallback() {
                    @Override
                    public void onDialogData(ConfigurableDialogFragment dialog, Object object) {
                        quitGroup(GroupDetailActivity.this);
                    }

                    @Override
                    public void onDialogEvent(ConfigurableDialogFragment dialog) {
                    }
                };
                messageDialog.showInActivity(castSelf());
                break;
            }
            // Dissolving likewise runs only after confirmation and then posts the delete request.
            case R.id.btn_exitdel_grp: {
                MessageDialog messageDialog = new MessageDialog(this);
                messageDialog.setText(R.id.tv_title, "系统提示");
                messageDialog.setText(R.id.tv_content, "您确定要解散群聊吗？");
                messageDialog.callback = new DialogCallback() {
                    @Override
                    public void onDialogData(ConfigurableDialogFragment dialog, Object object) {
                        dissolveGroup(GroupDetailActivity.this);
                    }

                    @Override
                    public void onDialogEvent(ConfigurableDialogFragment dialog) {

                    }
                };
                messageDialog.showInActivity(castSelf());
                break;
            }
            case R.id.clear_all_history: {
                MessageDialog messageDialog = new MessageDialog(this);
                messageDialog.setText(R.id.tv_title, "系统提示");
                messageDialog.setText(R.id.tv_content, "您确定要清空聊天记录吗？");
                messageDialog.callback = new DialogCallback() {
                    @Override
                    public void onDialogData(ConfigurableDialogFragment dialog, Object object) {
                        // Clears this group's stored messages through ChatHelper, using type 3 and
                        // the group id; the toast appears right after the call without checking a
                        // result.
                        ChatHelper.getInstance().clearMessages(3, groupId);
                        showToastMessage("已清除");
                    }

                    @Override
                    public void onDialogEvent(ConfigurableDialogFragment dialog) {
                    }
                };
                messageDialog.showInActivity(castSelf());
                break;
            }
            // Name edits are limited to 8 characters and resend the current introduction so only
            // the name changes.
            case R.id.tv_group_nick: {
                if (groupInfo == null || groupInfo.isIs_admin() == false) {
                    return;
                }
                InputDialog inputDialog = new InputDialog(this);
                inputDialog.setText(R.id.tv_title, "修改群聊名称");
                inputDialog.setText(R.id.tv_hint, "编辑群聊名称");
                inputDialog.setText(R.id.tv_content, groupInfo.getName());
                inputDialog.callback = new DialogCallback() {
                    @Override
                    public void onDialogData(ConfigurableDialogFragment dialog, Object object) {
                        String content = (String) object;
                        saveGroupInfo(content, groupInfo.getIntrol());
                    }

                    @Override
                    public void onDialogEvent(ConfigurableDialogFragment dialog) {

                    }
                };
                inputDialog.setText(R.id.bt_sure, "保存");
                inputDialog.setMaxLength(8);
                inputDialog.showInActivity(castSelf());
                break;
            }
            // Open to any member, with no admin check; the box is prefilled from the loaded member
            // list, and empty input is rejected with a toast instead of being sent.
            case R.id.tv_my_nick: {
                InputDialog inputDialog = new InputDialog(this);
                inputDialog.setText(R.id.tv_title, "我在本群的昵称");
                inputDialog.setText(R.id.tv_hint, "编辑我的昵称");
                inputDialog.setText(R.id.tv_content, getMyNickname());
                inputDialog.callback = new DialogCallback() {
                    @Override
                    public void onDialogData(ConfigurableDialogFragment dialog, Object object) {
                        String content = (String) object;
                        if(TextUtils.isEmpty(content)) {
                            showToastText("昵称不能为空");
                        }else {
                            setMyNickname(GroupDetailActivity.this, content);
                        }
                    }

                    @Override
                    public void onDialogEvent(ConfigurableDialogFragment dialog) {

                    }
                };
                inputDialog.setMaxLength(8);
                inputDialog.setText(R.id.bt_sure, "保存");
                inputDialog.showInActivity(castSelf());
                break;
            }
            // Introduction edits allow up to 50 characters and resend the current name unchanged.
            case R.id.rl_group_description: {
                if (groupInfo == null || groupInfo.isIs_admin() == false) {
                    return;
                }
                InputDialog inputDialog = new InputDialog(this);
                inputDialog.setText(R.id.tv_title, "修改群简介");
                inputDialog.setText(R.id.tv_hint, "编辑群简介");
                inputDialog.setText(R.id.tv_content, groupInfo.getIntrol());
                inputDialog.callback = new DialogCallback() {
                    @Override
                    public void onDialogData(ConfigurableDialogFragment dialog, Object object) {
                        String content = (String) object;
                        saveGroupInfo(groupInfo.getName(), content);
                    }

                    @Override
                    public void onDialogEvent(ConfigurableDialogFragment dialog) {

                    }
                };
                inputDialog.setText(R.id.bt_sure, "保存");
                inputDialog.setMaxLength(50);
                inputDialog.showInActivity(castSelf());
                break;
            }
        }
    }

    /**
     * Shows the loading dialog, then hands the quit to GroupQuitTask on ChatHelper's executor;
     * closing the dialog is left to that task.
     */
    public static void quitGroup(GroupDetailActivity activity) {
        activity.showDialogHints();
        ChatHelper.getInstance().executor.submit(new GroupQuitTask(activity));
    }

    /**
     * Posts only the group id to /GroupApi/Delete; GroupExitHandler receives the activity and
     * handles the reply.
     */
    public static void dissolveGroup(GroupDetailActivity activity) {
        activity.showDialogHints();
        TreeMap<String, String> map = new TreeMap<>();
        map.put("id", String.valueOf(activity.groupId));
        ApiClient.post("/GroupApi/Delete", map, new GroupExitHandler(activity));
    }

    @Override
    public void initData() {
        showDialogHints();
        TreeMap<String, String> map = new TreeMap<>();
        map.put("id", String.valueOf(groupId));
        ApiClient.post("/GroupApi/GetGroupInfo", map, new GroupInfoHandler(this));
        loadMembers();
    }

    /**
     * Walks the loaded data items (getDataCount, not getItemCount) and returns the nickname of the
     * entry whose user id matches the logged-in user; returns "" before the list loads or when the
     * user is not in it.
     */
    public final String getMyNickname() {
        for (int i = 0; i < memberAdapter.getDataCount(); i++) {
            if (memberAdapter.getItem(i).getUser_id() == UserSession.getCurrentUser().getId()) {
                return memberAdapter.getItem(i).getUser_nick_name();
            }
        }
        return "";
    }

    /**
     * Requests only page 1 with 30 members per page; on success it replaces the adapter data and
     * then refreshes the nickname label, which reads from that data.
     */
    public final void loadMembers() {
        showDialogHints();
        FormBody.Builder params = new FormBody.Builder();
        params.add("group_id", String.valueOf(groupId));
        params.add("page", String.valueOf(1));
        params.add("size", String.valueOf(30));
        ApiClient.post("/GroupApi/GetGroupUserList", params.build(), new ApiCallback<BaseResult<BaseResultTotalListInfo<GroupMember>>>() {
            @Override
            public void onFinish() {
                dismissAllDialogs();
            }

            @Override
            public void onError(HttpError error) {
                showToastMessage("加载群员信息失败");
            }

            @Override
            public void onSuccess(BaseResult<BaseResultTotalListInfo<GroupMember>> info) {
                if (info.isSuccess()) {
                    memberAdapter.setData(info.getData().getList());
                    if(info.getData().getTotal() != 0) {
                        // The title shows the server's total, not the count listed: a total of 42
                        // gives "群聊信息(42)" while at most 30 cells come from this request; a total
                        // of 0 leaves the title unchanged.
                        mTitle.setText(String.format("群聊信息(%d)", info.getData().getTotal()));
                    }
                    tvMyNickname.setText(getMyNickname());
                }
            }
        });
    }

    /**
     * Static wrapper that passes the name and introduction straight to saveGroupInfo.
     */
    public static void updateGroupInfo(GroupDetailActivity activity, String name, String intro) {
        activity.saveGroupInfo(name, intro);
    }

    /**
     * Posts the option as form fields: for example, switching pin on sends id=<group id>, type=1,
     * content=1, and switching it off sends content=0; GroupMuteSettingCallback gets the key and
     * value to handle the reply.
     */
    public static void setGroupOption(GroupDetailActivity activity, int key, boolean value) {
        activity.showLoadingDialog();
        TreeMap<String, String> map = new TreeMap<>();
        FormBody.Builder params = new FormBody.Builder();
        params.add("id", activity.groupId + "");
        params.add("type", key + "");
        params.add("content", (value ? 1 : 0) + "");
        ApiClient.post("/GroupApi/SetGroupInfo", params.build(), new GroupMuteSettingCallback(activity, key, value));
    }

    /**
     * Posts the group id and new nickname to /GroupApi/SetMineNick; the reply goes to the callback
     * held by a GroupNickNameCallback built with the nickname.
     */
    public static void setMyNickname(GroupDetailActivity activity, String nickName) {
        activity.showDialogHints();
        TreeMap<String, String> map = new TreeMap<>();
        map.put("id", String.valueOf(activity.groupId));
        map.put("name", nickName);
        FormBody.Builder params = new FormBody.Builder();
        params.add("id", String.valueOf(activity.groupId));
        params.add("name", nickName);
        ApiClient.post("/GroupApi/SetMineNick", params.build(), new GroupNickNameCallback(activity, nickName).callback);
    }

    /**
     * Shows the loading dialog, then runs GroupMemberRemoveTask for the chosen member on
     * ChatHelper's executor.
     */
    public static void removeMember(GroupDetailActivity activity, GroupMember member) {
        activity.showDialogHints();
        ChatHelper.getInstance().executor.submit(new GroupMemberRemoveTask(activity, member));
    }

    /**
     * Saves name, introduction and, when avatarPath is set, the avatar in one request; the nested
     * Handler takes every reply and does all UI updates, so the upload path sends its results
     * through it as messages.
     */
    public final void saveGroupInfo(String groupName, String groupIntro) {
        showDialogHints();
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dismissAllDialogs();
                // Only a message with what 1 and a body is parsed; a JSON "code" of 200 counts as
                // success and its "data" replaces groupInfo, any other code shows the server's
                // "msg", and a parse exception shows a generic retry toast.
                if (msg.what == 1 && !(msg.obj == null)) {
                    try {
                        JSONObject result = JSON.parseObject(msg.obj.toString());
                        if (result.getIntValue("code") == 200) {
                            groupInfo = ApiClient.fromJson(result.getString("data"), GroupInfo.class);
                            showToastMessage(result.getString("msg"));
                            // The labels are set from the values that were sent, not from the
                            // returned data.
                            mGroupName.setText(groupName);
                            mGroupDesc.setText(groupIntro);
                            // Spreads the change: ChatHelper stores the new info, the friend-info
                            // refresh broadcast goes out, and EventBus gets event 1280 plus event
                            // 1281 carrying the LitePal conversation whose target is this group id
                            // with message_type 3, or null if none is stored.
                            ChatHelper.getInstance().updateGroupInfo(groupInfo);
                            MyApplication.appHelper.sendBroadcast(new Intent("RECEIVER_REFRESH_FRIEND_INFO"));
                            EventBus.getDefault().post(new EventMessage(1280));
                            EventBus.getDefault().post(new EventMessage(1281, LitePal.where("target = ? and message_type = 3", groupInfo.getGroup_id() + "").findFirst(Conversation.class)));
                        } else {
                            showToastMessage(result.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToastMessage("操作失败，请稍候重试！");
                    }
                } else {
                    showToastMessage("操作失败，请稍后重试！");
                }
                // Cleared after every reply, failures included, so a failed avatar upload needs a
                // fresh pick before it is sent again.
                avatarPath = null;
            }
        };
        // With an avatar, sends a multipart request to /Group/Edit with the user's token in the
        // query string and ApiClient's headers.
        if (avatarPath != null) {
            File file = new File(avatarPath);
            String url = "/Group/Edit?token=" + UserSession.getCurrentUser().getToken();
            HttpRequest request = new HttpRequest(url);
            HttpHeaders headers = ApiClient.getHeaders();
            request.headers.put(headers);
            request.params.put("avatar", file, file.getName(), null);
            request.params.put("id", String.valueOf(groupId));
            // A null name falls back to "群聊" and a null introduction to an empty string; the form
            // path below uses the same defaults.
            String name = groupName == null ? "群聊" : groupName;
            request.params.put("name", name);
            String intro = groupIntro == null ? "" : groupIntro;
            request.params.put("introl", intro);
            request.execute(new HttpCallback<String>() {
                @Override
                public void onFailure(HttpError error) {
                    Message msg = new Message();
                    // Failures send what -1 with no body, which the handler treats as a generic
                    // failure.
                    msg.what = -1;
                    msg.obj = null;
                    handler.sendMessage(msg);
                }

                @Override
                public void onSuccess(String response) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = response;
                    handler.sendMessage(msg);
                }
            });
            // Returns so the plain form post below is not also sent.
            return;
        }
        // Without an avatar, the same endpoint gets a plain form post, and the reply goes to the
        // same handler.
        FormBody.Builder params = new FormBody.Builder();
        params.add("id", String.valueOf(groupId));
        params.add("name", groupName == null ? "群聊" : groupName);
        params.add("introl", groupIntro == null ? "" : groupIntro);
        ApiClient.post("/Group/Edit", params.build(), handler);
    }
}
