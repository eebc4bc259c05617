/*
 * Lists the contacts or groups marked hidden (is_hide = 1) in the local LitePal tables, sorted and
 * split into letter sections, and lets the user add or remove entries. The static mode chooses
 * between contacts (2) and groups; start sets it before launching, and every other method reads
 * it. Adding goes through a selector activity whose result feeds submitHiddenList. Removing goes
 * through a confirmation dialog whose callback is HideListCallback. A successful server update
 * rewrites the local rows, reloads the list and sets dirty, which makes onDestroy post two
 * EventBus messages.
 */
package com.talravia.jtchat.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.bean.GroupInfo;
import com.talravia.jtchat.bean.User;
import com.google.gson.Gson;

import common.util.ApiClient;

import com.talravia.http.error.HttpError;
import app.callback.HideListCallback;
import app.chat.helper.ApiCallback;
import app.chat.sort.UserComparator;
import app.chat.client.view.contact.sort.LetterIndex;
import app.dialog.MessageDialog;
import app.callback2.ItemEventListener;
import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class HideListActivity extends BaseActivity implements View.OnClickListener {
    public ImageView backButton;
    public TextView titleView;
    public ImageView moreButton;

    public RecyclerView listView;

    /**
     * Static, so every instance shares it and it keeps the value from the last start call. 2 means
     * contacts. onClick and submitHiddenList treat any other value as groups, while loadHiddenList
     * reads groups only for 3.
     */
    public static int mode = 2;
    public UserHeaderAdapter adapter;
    public LetterIndex pinyinHelper;

    /**
     * Set only after a successful submitHiddenList. onDestroy checks it, so the two refresh events
     * are posted only when something was saved.
     */
    public boolean dirty = false;
    @Override
    public int getLayoutId() {
        return R.layout.activity_hide_list;
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.left_back);
        titleView = findViewById(R.id.tv_title);
        moreButton = findViewById(R.id.right_more);

        listView = findViewById(R.id.rv_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserHeaderAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            // Both request codes pass the returned MEMBERS ids to submitHiddenList with hide set
            // to true. Code 32 comes from the member selector and 33 from the group selector, both
            // launched in onClick.
            List<Long> members = (List<Long>) data.getSerializableExtra("MEMBERS");
            if (requestCode == 32){
                submitHiddenList(members,true);
                List<Contact> selectedContacts = (List<Contact>) data.getSerializableExtra("FRIENDS");
            }else if (requestCode == 33){
                submitHiddenList(members,true);
                List<GroupInfo> selectedGroups = (List<GroupInfo>) data.getSerializableExtra("GROUPS");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_back:
                onBackPressed();
                break;
            case R.id.right_more:
                // The ids of the rows already listed are handed to the selector as its selection
                // list. The request code sent with them, 32 or 33, is the one onActivityResult
                // matches.
                List<Long> selecting = new ArrayList<>();
                int size = adapter.getDataCount();
                for (int i = 0; i < size; i++) {
                    User m = (User)adapter.getItem(i);
                    selecting.add(m.getId());
                }
                if (mode == 2){
                    SelectorMemberActivity.startSelectWithBlack(castSelf(),
                            32,null,selecting);
                }else {
                    SelectorGroupsActivity.startWithSelection(castSelf(),Integer.MAX_VALUE,
                            null,selecting,33);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted after super.onDestroy and only when a change was saved. 1288 and 770 are the same
        // pair HideSpaceActivity posts after switching privacy mode.
        if (dirty) {
            EventBus.getDefault().post(new EventMessage<>(1288));
            EventBus.getDefault().post(new EventMessage<>(770));
        }
    }

    @Override
    public void initData() {
        pinyinHelper = LetterIndex.INSTANCE;
        moreButton.setImageResource(R.mipmap.ic_add_black);
        moreButton.setOnClickListener(this);
        moreButton.setVisibility(View.VISIBLE);
        titleView.setText(mode == 2 ? "隐私联系人" : "隐私群聊");
        backButton.setOnClickListener(this);
        adapter.eventListener = new ItemEventListener() {
            @Override
            public boolean onItemLongClick(Object data, RecyclerView.ViewHolder vh, final int position) {
                final User user = (User) data;
                ItemViewHolder holder = (ItemViewHolder) vh;
                return false;
            }

            @Override
            public void onItemClick(Object data, RecyclerView.ViewHolder vh, final int position) {
                final User user = (User) data;
                ItemViewHolder holder = (ItemViewHolder) vh;
                // The prompt names the user by nick_name, falling back to name when nick_name is
                // empty. HideListCallback gets this activity and the user; the public static
                // reloadHiddenList and updateHiddenList let such callbacks call back in.
                MessageDialog dialog = new MessageDialog(castSelf());
                dialog.setText(R.id.tv_title,"提示");
                dialog.setText(R.id.tv_content,
                        String.format("是否移除 %s ?",TextUtils.isEmpty(user.getNick_name()) ? user.getName() : user.getNick_name()));
                dialog.callback = new HideListCallback(HideListActivity.this, user);
                dialog.showInActivity(castSelf());
            }
        };
        // Runs at the end of initData, after mode was read for the title, so the first list
        // belongs to the same mode.
        loadHiddenList();
    }

    public final void loadHiddenList() {
        List<User> users = new ArrayList<>();
        // Groups are converted to User so both modes feed the same adapter. The sort letter comes
        // from getName for groups and from getShowName for contacts.
        if (mode == 3){
            List<GroupInfo> groups = LitePal.where("is_hide = 1").find(GroupInfo.class);
            for (GroupInfo g : groups){
                User u = g.convertToUser();
                // The first letter of the index string, in upper case, is the section key; an
                // empty string from toPinyin would make substring throw.
                u.setSortLetters(pinyinHelper.toPinyin(u.getName())
                        .substring(0,1)
                        .toUpperCase());
                users.add(u);
            }
        }else {
            List<Contact> contacts = LitePal.where(" is_hide = 1").find(Contact.class);
            for (Contact c : contacts){
                User u = c.convertToUser();
                u.setSortLetters(pinyinHelper.toPinyin(u.getShowName())
                        .substring(0,1)
                        .toUpperCase());
                users.add(u);
            }
        }
        // 根据a-z排序
        Collections.sort(users, new UserComparator());
        // Sorting must come before setData, because the adapter draws section headers by comparing
        // each row only with its neighbours.
        adapter.setData(users);
        findViewById(R.id.tv_empty).setVisibility(adapter.getDataCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Static forwarder to loadHiddenList, public so code outside this class can trigger a reload.
     */
    public static void reloadHiddenList(HideListActivity listActivity) {
        listActivity.loadHiddenList();
    }

    /**
     * Static forwarder to submitHiddenList; the list is passed through as the id list sent to the
     * server.
     */
    public static void updateHiddenList(HideListActivity listActivity, List list, boolean hide) {
        listActivity.submitHiddenList(list, hide);
    }

    /**
     * Each row uses item_member_header, with a letter header and a divider whose visibility
     * depends on the neighbouring rows.
     */
    public class UserHeaderAdapter extends BaseRecyclerAdapter {

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_member_header;
        }

        @Override
        public void bindItem(Object data, ItemViewHolder holder, int position, int viewType) {
            User user = (User) data;
            holder.loadImage(R.id.cir_conv_avatar,user.getAvatar());
            // The header shows on the first row and on any row whose letter differs from the
            // previous row's. For letters A, A, B the headers are visible, gone, visible.
            holder.setVisibility2(R.id.header,
                    position == 0 || !(((User)getItem(position -1))
                            .getSortLetters().equals(user.getSortLetters())) ? View.VISIBLE : View.GONE);
            // lastLetter is true when this is not the final row. The divider is hidden on the
            // final row and before a row with a different letter, so for A, A, B it is visible,
            // gone, gone. The short-circuit on !lastLetter also keeps getItem(position + 1) from
            // reading past the end.
            boolean lastLetter = !(position == getDataCount() -1);
            holder.setVisibility2(R.id.v_line,
                    !lastLetter || !(((User)getItem(position + 1))
                            .getSortLetters().equals(user.getSortLetters())) ? View.GONE : View.VISIBLE);
            holder.setText2(R.id.header,user.getSortLetters());
            holder.setText2(R.id.item_contact_title,TextUtils.isEmpty(user.getNick_name()) ?
                    user.getName() : user.getNick_name());
        }
    }
    public static void start(Activity activity, int mode) {
        Intent intent = new Intent(activity,HideListActivity.class);
        // Written to the static field before the activity starts, because the new instance reads
        // mode in initData rather than from the intent.
        HideListActivity.mode = mode;
        activity.startActivityForResult(intent,0);
    }

    /**
     * Always sends type 2, with val 1 to hide or 0 to unhide. The ids go as a JSON array into
     * list_user for contacts or list_group for groups, and the other field is an empty array. For
     * ids [5, 9], hide true and mode 2, the form is type=2, val=1, list_user=[5,9], list_group=[].
     */
    public final void submitHiddenList(final List<Long> ids, final boolean hide) {
        showLoadingDialog();
        FormBody.Builder params = new FormBody.Builder();
        params.add("type","2");
        params.add("val",hide ? "1" : "0");
        if (mode == 2){
            params.add("list_user",new Gson().toJson(ids));
            params.add("list_group","[]");
        }else {
            params.add("list_user","[]");
            params.add("list_group",new Gson().toJson(ids));
        }
        ApiClient.post("/UserApi/SetPrivacyModel", params.build(), new ApiCallback() {
            @Override
            public void onSuccess(Object baseResult) {
                BaseResult result = (BaseResult) baseResult;
                // Local tables change only after the server reports success, so a failed request
                // leaves the cached is_hide values untouched.
                if (result.isSuccess()) {
                    // 操作成功.后续处理
                    for (Long id : ids) {
                        ContentValues values = new ContentValues();
                        // Each id updates the matching Contact row (by user_id) or GroupInfo row
                        // (by group_id). It also updates any Conversation whose message_type
                        // equals the current mode and whose target is the id, so those rows carry
                        // the same is_hide value.
                        values.put("is_hide",(hide ? 1 : 0));
                        if (mode == 2){
                            LitePal.updateAll(Contact.class,values,"user_id = ?",
                                    String.valueOf(id)+"");
                        }else{
                            LitePal.updateAll(GroupInfo.class,values,"group_id = ?",
                                    String.valueOf(id)+"");
                        }
                        // 更新会话
                        LitePal.updateAll(Conversation.class,values,
                                "message_type = ? and target = ?",
                                mode+"",String.valueOf(id)+"");
                    }
                    // 刷新数据
                    reloadHiddenList(HideListActivity.this);
                    dirty = true;
                }else {
                    showToastText(result.getMsg());
                }
            }

            @Override
            public void onError(HttpError error) {
                showToast(R.string.hint_layout_error_request);
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }
}
