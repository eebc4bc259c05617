/*
 * Lists locally stored messages of one type, given by the "TYPE" extra, reading them from LitePal
 * twelve rows at a time ordered by create_time descending. The first page replaces the adapter's
 * contents, and each pull-to-refresh fetches the next page and inserts it at the front. Any
 * EventMessage received on EventBus resets paging and reloads from page one. Leaving through
 * finish or back marks that type's conversations as read and posts the updated conversation on
 * EventBus.
 */
package com.talravia.jtchat.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.bean.Message;

import inject.ViewInject;

import app.callback.NoopResultListener;
import app.chat.list.TaskLogAdapter2;
import app.ui.ItemViewHolder;
import app.callback2.ViewEventListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class SysMessageActivity extends BaseActivity {
    @ViewInject(R.id.recycler)
    public RecyclerView recycler;
    @ViewInject(R.id.refresh)
    public SwipeRefreshLayout refresh;

    /**
     * Rows per query. loadMessages compares each result's size with this value to detect the last
     * page.
     */
    public int mPageSize = 12;

    /**
     * Page numbers start at 1, and the query offset is (mPage - 1) * mPageSize. Page 1 starts at
     * row 0 and page 3 at row 24.
     */
    public int mPage = 1;
    public int mType;

    public TaskLogAdapter2 mAdapter;
    /**
     * Set once a short page arrives. loadMessages then skips querying until refreshDataOnNewData
     * clears it.
     */
    public boolean mLoadedAll = false;

    public static void startSysMessageActivity(FragmentActivity activity, int type) {
        Intent intent = new Intent(activity, SysMessageActivity.class);
        intent.putExtra("TYPE", type);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_tasklog;
    }

    @Override
    public void initView() {
        // Registered here; onDestroy unregisters only if the activity is still registered.
        EventBus.getDefault().register(this);
        mType = getIntent().getIntExtra("TYPE", 0);
        // A missing or zero TYPE extra ends the activity.
        if (mType == 0) {
            finish();
        }
        mTitle.setText("系统消息");
        mRight.setVisibility(View.INVISIBLE);
        mAdapter = new TaskLogAdapter2();
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(mAdapter);
    }

    //更改 此会话 回话未读消息数据为0 告诉 会话列表
    @Override
    public void finish() {
        // Both exit paths mark the conversations read so the conversation list is told before this
        // screen goes away.
        markConversationsRead();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        markConversationsRead();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void initData() {
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages();
            }
        });
        mAdapter.addViewListener(R.id.tv_content, new ItemClickListener() {
            @Override
            public void onViewClick(View view, Message done, ItemViewHolder holder, int position) {
                // Only messages of type 4 react to a tap, opening TaskDetailActivity for the
                // message's group id.
                if (mType == 4) {
                    TaskDetailActivity.start3(SysMessageActivity.this, done.getGroup_id(), new NoopResultListener(this));
                }
            }

            @Override
            public boolean onViewLongClick(View view, Message done, ItemViewHolder holder, int position) {
                return false;
            }
        });
        loadMessages();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshDataOnNewData(EventMessage eventMessage) {
        // Any EventMessage triggers this, including the one markConversationsRead posts while this
        // activity is still registered.
        mAdapter.clearItems();
        mPage = 1;
        mLoadedAll = false;
        loadMessages();
    }

    public final void markConversationsRead() {
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        // Clears the unread count of every conversation with target 0 and this message type. It
        // then reads back the first such row, which is null when none exists, and posts it with
        // event code 1280.
        LitePal.updateAll(Conversation.class, values, "target =0 and message_type = ?", mType + "");
        Conversation unreadConversation = LitePal.where("target = 0 and message_type = ?", mType + "").findFirst(Conversation.class);
        EventBus.getDefault().post(new EventMessage(1280, unreadConversation));
    }

    public final void loadMessages() {
        if (mLoadedAll) {
            refresh.setRefreshing(false);
            return;
        }
        LitePal.where("message_type = ?", mType + "")
                .order("create_time desc")
                .limit(mPageSize)
                .offset((mPage - 1) * mPageSize)
                .findAsync(Message.class).listen(messages -> {
            // An empty result changes neither mPage nor mLoadedAll, so the next pull repeats the
            // same offset.
            if (messages.size() > 0) {
                Message.parse(messages);
                if (mPage == 1) {
                    mAdapter.setData(messages);
                    // The first page replaces all items and scrolls to the last one. Later pages
                    // go in at position 0, and the view scrolls to the last row of the inserted
                    // block.
                    recycler.scrollToPosition(mAdapter.getItemCount() - 1);
                } else {
                    mAdapter.insertItems(0, messages);
                    recycler.scrollToPosition(messages.size() - 1);
                }
                // A full page of 12 rows means more may follow. A short page marks the end, and
                // after that no further queries run until the list is reloaded.
                if (messages.size() == mPageSize) {
                    mPage++;
                } else {
                    mLoadedAll = true;
                }
            }
            // The spinner is stopped here after every query, and by the early return above once
            // all pages are loaded.
            refresh.setRefreshing(false);
        });
    }

    /**
     * Taps on a message's text; in the task notices they open the task.
     */
    public interface ItemClickListener extends ViewEventListener<Message, ItemViewHolder> {
    }
}
