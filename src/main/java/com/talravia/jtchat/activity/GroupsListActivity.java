/*
 * Shows the user's group chats. loadGroups fetches the list from the server and rewrites the local
 * LitePal cache of GroupInfo rows, then redraws from that cache whatever the request returned. The
 * activity registers with EventBus in initView and unregisters in onDestroy, and a main-thread
 * event triggers a reload. Tapping a row opens that group's chat, and the title-bar icon opens
 * SearchFriendActivity. A member selection returned with request code 10 either opens a one-to-one
 * chat or starts group creation on ChatHelper's executor.
 */
package com.talravia.jtchat.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.bean.GroupInfo;

import common.util.ApiClient;

import inject.OnClick;
import inject.ViewInject;

import app.callback.GroupCreateTask;
import app.chat.list.GroupInfoAdapter;
import com.talravia.jtchat.base.util.UserSession;
import app.chat.helper.ChatHelper;
import app.callback2.ItemEventListener;
import app.ui.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class GroupsListActivity extends BaseActivity {

    /**
     * Bound by the ViewInject annotation before initView uses it, where it gets a vertical
     * LinearLayoutManager, a default animator and the adapter.
     */
    @ViewInject(R.id.recyclerView)
    public RecyclerView mRecycler;

    /**
     * Created in initView. onItemClick reads its items list by position, and loadGroups replaces
     * its data.
     */
    public GroupInfoAdapter adapter;

    /**
     * Static entry point that only forwards to loadGroups, for code that holds a reference to this
     * activity.
     */
    public static void refreshGroups(GroupsListActivity activity) {
        activity.loadGroups();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_groups;
    }

    @Override
    public void initView() {
        // Paired with the unregister in onDestroy; without that pairing the bus would keep calling
        // onEvent on a destroyed activity.
        EventBus.getDefault().register(this);
        mTitle.setText("群聊");
        mRight.setVisibility(View.VISIBLE);
        mRight.setImageResource(R.mipmap.ic_query);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecycler.setLayoutManager(manager);
        mRecycler.setHasFixedSize(true);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        adapter = new GroupInfoAdapter();
        adapter.eventListener = new ItemEventListener() {
            @Override
            public boolean onItemLongClick(Object data, RecyclerView.ViewHolder vh, int position) {
                GroupInfo g = (GroupInfo) data;
                ItemViewHolder holder = (ItemViewHolder) vh;
                return false;
            }

            @Override
            public void onItemClick(Object data, RecyclerView.ViewHolder vh, int position) {
                GroupInfo g = (GroupInfo) data;
                ItemViewHolder holder = (ItemViewHolder) vh;
                GroupsListActivity activity = GroupsListActivity.this;
                // The group id comes from adapter.items at the clicked position rather than from
                // the data argument, so the position must match the adapter's current list.
                ChatHelper.openGroupChat((Context) activity, activity.adapter.items.get(position).getGroup_id());
            }
        };
        mRecycler.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                List<Long> memberList = (List<Long>) data.getSerializableExtra("MEMBERS");
                List selectContacts = (List) data.getSerializableExtra("FRIENDS");
                // One selected member opens a chat with that id through ChatActivity.start2. Two
                // or more start group creation. An empty list only shows a failure toast.
                if (memberList.size() == 1){
                    long id = memberList.get(0);
                    ChatActivity.start2(castSelf(), id, 2);
                }else if (memberList.size() > 1){
                    // The loading dialog opened here is not closed in this method; GroupCreateTask
                    // receives this activity and both selection lists.
                    showLoadingDialog();
                    // 已选成员数量大于1人,可以创建群聊
                    ChatHelper.getInstance().executor.submit(
                            new GroupCreateTask(this,selectContacts,memberList)
                    );
                }else {
                    showToastText("创建群聊失败，数量不足");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so loadGroups can touch the dialog and adapter directly. Only
     * code 1793 is handled; other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage<Conversation> message) {
        switch (message.getCode()) {
            case 1793:
                // 刷新群聊信息
                loadGroups();
                break;
        }
    }

    @OnClick(R.id.right_icon)
    public void onRightClick() {
        SearchFriendActivity.start(this, 2);
    }

    @Override
    public void initData() {
        loadGroups();
    }

    public final void loadGroups(){
        showLoadingDialog();
        TreeMap<String, String> params = new TreeMap<>();
        ApiClient.post("/GroupApi/GetMyGroupList", params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Starts empty, so on any failure (a message other than 1, a null body, a code
                // other than 200, or a parse error) nothing is written and the cache stays as it
                // was.
                List<GroupInfo> myGroups = new ArrayList<>();
                switch (msg.what) {
                    case 1:
                        if (msg.obj != null) {
                            try {
                                JSONObject res = JSON.parseObject(msg.obj.toString());
                                if (res.getIntValue("code") == 200) {
                                    myGroups = ApiClient.parseList(res.getString("data"), GroupInfo.class);
                                    // 数据缓存
                                    ContentValues values = new ContentValues();
                                    values.put("is_join","0");
                                    // Clears is_join on every cached group before saving the fresh
                                    // list. Groups the server no longer returns are not saved
                                    // again, so they keep is_join 0 and drop out of the query
                                    // below.
                                    LitePal.updateAll(GroupInfo.class, values);
                                    for (GroupInfo g : myGroups){
                                        // group_id is copied from id so the saveOrUpdate condition
                                        // and the stored column use the same value. A row with
                                        // that group_id is updated; otherwise a new row is
                                        // inserted.
                                        g.setGroup_id(g.getId());
                                        g.saveOrUpdate("group_id = ?",String.valueOf(g.getId()));
                                    }
                                } else {
                                    showToastMessage(res.getString("msg"));
                                }
                            } catch (Exception e) {
                                showToastMessage("获取数据失败，请稍后重试！");
                            }
                        }
                        break;
                }
                String where = "is_join = 1 and is_hide in (%s)";
                where = String.format(where,UserSession.getCurrentUser().getPrivacy_model_isopen() ? "1" : "1,0");
                // This cache query runs after every response, failures included, so the screen
                // shows the last cached groups even when the request fails.
                myGroups = LitePal.where(where).find(GroupInfo.class);
                // 刷新界面
                adapter.setData(myGroups);
                // The empty-state view is shown only when the filtered list has no rows.
                findViewById(R.id.tv_empty).setVisibility(adapter.getDataCount() > 0 ? View.GONE : View.VISIBLE);
                dismissDialog();
            }
        });
    }

}
