/*
 * Shows the current user's friend requests, lets the user accept, reject or delete each one, and
 * keeps them in the local LitePal database. A refresh fetches /FriendApi/MyFriendRequestList, and
 * updateInvitations writes the returned requests into the database as pending. The list is then
 * rebuilt from every stored Invitation sorted newest first, so what the adapter shows is the
 * database, not the raw response. Row and button listeners open dialogs whose callback classes
 * call the static helpers, which post to the friend APIs. The loading flag is set by onRefresh and
 * cleared when a reply is handled, and it blocks touches on the list in between.
 */
package com.talravia.jtchat.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.bean.Invitation;

import app.chat.list.InvitationAdapter;
import app.callback.AgreeInvitationCallback;
import app.callback.DeleteInvitationCallback;
import app.callback.InvitationCallback;
import app.callback.InvitationResultHandler;
import app.callback.ReplaceTextClickListener;
import com.talravia.jtchat.base.util.UserSession;
import app.dialog.InputDialog;
import app.dialog.MessageDialog;
import app.chat.helper.DateUtils;
import app.callback2.ItemEventListener;
import app.callback2.ViewEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.litepal.LitePal;

import common.util.ApiClient;

import inject.ViewInject;

public final class InvitationListActivity
        extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.nodata)
    public View mNoData;

    @ViewInject(R.id.refreshLayout)
    public SwipeRefreshLayout mRefreshLayout;

    @ViewInject(R.id.recycler)
    public RecyclerView recycler;

    public InvitationAdapter adapter;
    /**
     * True while a refresh load is in flight; the recycler's touch listener consumes every touch
     * while it is set.
     */
    public boolean loading = false;

    /**
     * These static helpers forward to the instance methods so the callback classes created by this
     * screen can reach them with only the activity reference.
     */
    public static void setInvitationList(InvitationListActivity activity, List list) {
        activity.updateInvitations(list);
    }

    /**
     * Shows the no-data view when the adapter holds zero items and hides it otherwise.
     */
    public static void updateEmptyView(InvitationListActivity activity) {
        activity.mNoData.setVisibility(activity.adapter.getDataCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public static void showPrivacyTip(InvitationListActivity activity) {
        activity.showPrivacyHint();
    }

    public static void reloadInvitations(InvitationListActivity activity) {
        activity.loadInvitations();
    }

    public static void clearUnreadNotify(InvitationListActivity activity) {
        activity.markNotificationsRead();
    }

    /**
     * Shows the hint dialog, then posts the decision for one request. is_agree is passed as a
     * string, for example "0" from the reject button. nick_name is added only when it is
     * non-empty, so a call with "" sends just to_user_id, is_agree and deal_remark.
     * InvitationResultHandler gets the invitation, the decision and the nickname to act on the
     * reply.
     */
    public static void dealWithRequest(InvitationListActivity l, String isAgree, final Invitation invitation, String dealRemark, String nickName) {
        l.showDialogHints();
        FormBody.Builder params = new FormBody.Builder();
        params.add("to_user_id", String.valueOf(invitation.getUser_id()));
        params.add("is_agree", isAgree);
        params.add("deal_remark", dealRemark);
        if (!TextUtils.isEmpty(nickName)) {
            params.add("nick_name", nickName);
        }
        ApiClient.post("/FriendApi/DealWithFriendRequest", params.build(), new InvitationResultHandler(l, invitation, isAgree, nickName));
    }

    public static void deleteInvitation(InvitationListActivity l, Invitation invitation, int pos) {
        l.showDialogHints();

        // The body is built from parallel key and value lists, so index 0 of each list forms the
        // single to_user_id pair.
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        String str = "" + invitation.getUser_id();
        // Both the name and the value go through HttpUrl's canonicalize with this escape set
        // before reaching the FormBody, so the pair is already encoded when the body is built.
        keys.add(HttpUrl.Companion.canonicalize$okhttp("to_user_id", 0, "to_user_id".length(), " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, false, null));
        values.add(HttpUrl.Companion.canonicalize$okhttp(str, 0, str.length(), " \"':;<=>@[]^`{}|/\\?#&!$(),~", false, false, true, false, null));

        FormBody body = new FormBody(keys, values);
        ApiClient.post("/FriendApi/DeleteRequest", body, new DeleteInvitationCallback(l, invitation, pos));
    }

    /** The row listener; the delete dialog's callback reaches the screen through it. */
    public abstract class DeleteListener implements ItemEventListener<Invitation, RecyclerView.ViewHolder> {
        public final InvitationListActivity activity = InvitationListActivity.this;
    }

    /** The accept button's listener; the accept dialog's callbacks reach the screen through it. */
    public abstract class AgreeListener implements ViewEventListener<Invitation, RecyclerView.ViewHolder> {
        public final InvitationListActivity activity = InvitationListActivity.this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_invitation_list;
    }

    @Override
    public void initView() {
        // Registered here and unregistered in onDestroy. Because the subscriber is sticky, a code
        // 1024 event posted before this screen opened is delivered on registration.
        EventBus.getDefault().register(this);
        mTitle.setText("新的朋友");
        mRight.setVisibility(View.VISIBLE);
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchUserActivity.start(castSelf());
            }
        });
        mRefreshLayout.setColorSchemeResources(R.color.colorAccent, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        mRefreshLayout.setOnRefreshListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(linearLayoutManager);
        recycler.setHasFixedSize(true);
        recycler.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An EventMessage with code 1536 is posted on every destroy, before this screen stops
        // listening.
        EventBus.getDefault().post(new EventMessage(1536));
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true)
    public void onEvent(EventMessage message) {
        // Code 1024 triggers a reload. Removing the sticky event afterwards stops it from being
        // redelivered the next time this screen registers.
        if (message.getCode() == 1024) {
            loadInvitations();
            EventBus.getDefault().removeStickyEvent(message);
        }
    }

    @Override
    public void initData() {
        // Without both the aes and code values the user is treated as logged out. The screen
        // closes before the adapter exists, so nothing below runs.
        if (TextUtils.isEmpty(UserSession.getCurrentUser().getAes())
                || TextUtils.isEmpty(UserSession.getCurrentUser().getCode())) {
            showToastMessage("请先登录");
            finish();
            return;
        }
        // Clears the unread-notification count as soon as the list opens.
        markNotificationsRead();
        adapter = new InvitationAdapter();
        adapter.eventListener = new DeleteListener() {
            @Override
            public void onItemClick(Invitation data, RecyclerView.ViewHolder itemHolder, int position) {
                //如果是未确认的好友请求，点击进入详情界面
                if (data.getState() == 0) {
                    UserDetailActivity.startFromInvitation(InvitationListActivity.this, data);
                } else {
                    // Handled requests open the friend's details only when no hidden Contact with
                    // this user_id exists locally. If the user is in the hidden set, the expired
                    // toast is shown instead.
                    if (LitePal.where("user_id = ? and is_hide = 1", "" + data.getUser_id()).findFirst(Contact.class) == null) {
                        startActivity(new Intent(InvitationListActivity.this, FriendDetailActivity.class).putExtra("userId", data.getUser_id()));
                    } else {
                        showToastText("消息已过期");
                    }
                }
            }

            @Override
            public boolean onItemLongClick(Invitation data, RecyclerView.ViewHolder itemHolder, int position) {
                MessageDialog dialog = new MessageDialog(castSelf());
                dialog.setText(R.id.tv_title, "提示");
                dialog.setText(R.id.tv_content, "是否删除邀请？");
                dialog.callback = new InvitationCallback(this,data,position);
                dialog.showInActivity(castSelf());
                // The long press is consumed, so the row's click does not also open the request.
                return true;
            }
        };
        adapter.addViewListener(R.id.btn_yes, new AgreeListener() {
            @Override
            public void onViewClick(View v, Invitation data, RecyclerView.ViewHolder itemHolder, int position) {
                final Invitation invitation = data;
                // The verification message is read from the adapter at the clicked position and
                // shown as the bottom hint. For example, a request whose verify_content is "hello"
                // shows 对方发来的验证消息：“hello”.
                String remark = ((Invitation) adapter.items.get(position)).getVerify_content();
                InputDialog dialog = new InputDialog(castSelf());
                dialog.setText(R.id.tv_title, "通过朋友验证");
                dialog.setText(R.id.bt_sure, "完成");
                dialog.setText(R.id.tv_hint, "设置备注");
                dialog.setText(R.id.tv_hint_bottom1, String.format("对方发来的验证消息：“%s”", remark));
                dialog.callback = new AgreeInvitationCallback(this,invitation);
                dialog.setText(R.id.bt_sure, "保存");
                dialog.setText(R.id.tv_hint_bottom2, "填入");
                // The second bottom hint becomes clickable and gets the dialog and the
                // verification message through ReplaceTextClickListener.
                dialog.setOnClickListener(R.id.tv_hint_bottom2, new ReplaceTextClickListener(this,dialog,remark));
                dialog.showInActivity(castSelf());

            }

            @Override
            public boolean onViewLongClick(View v, Invitation data, RecyclerView.ViewHolder itemHolder, int position) {
                // Returning false leaves long presses on the accept button unconsumed.
                return false;
            }
        });
        adapter.addViewListener(R.id.btn_no, new ViewEventListener<Invitation, RecyclerView.ViewHolder>() {
            @Override
            public void onViewClick(View v, Invitation data, RecyclerView.ViewHolder itemHolder, int position) {
                final Invitation invitation = data;
                // Reject sends is_agree "0" with the remark 拒绝 and an empty nickname, so no
                // nick_name field is sent.
                dealWithRequest(InvitationListActivity.this, "0", invitation, "拒绝", "");
            }

            @Override
            public boolean onViewLongClick(View v, Invitation data, RecyclerView.ViewHolder itemHolder, int position) {
                return false;
            }
        });
        recycler.setAdapter(adapter);
        // While loading is true every touch is consumed, so rows and buttons cannot be used until
        // the reply is handled.
        recycler.setOnTouchListener((v, event) -> {
            if (loading) {
                return true;
            } else {
                return false;
            }
        });
        // Posting defers the first load until the current message has run. Going through onRefresh
        // sets loading before the request starts.
        mRefreshLayout.post(() -> onRefresh());
    }

    public final void markNotificationsRead() {
        // The zeroed count is persisted straight away through UserSession.
        UserSession.getCurrentUser().setUnReadNotify(0);
        UserSession.persistCurrentUser(this);
    }

    public final void loadInvitations() {
        // Shows the hint dialog; dismissAllDialogs at the end of the handler closes it whether or
        // not the request succeeded.
        showDialogHints();
        ApiClient.get("/FriendApi/MyFriendRequestList", new TreeMap<String, String>(), new Handler() {
            @Override
            public void handleMessage(Message message) {
                new ArrayList<>();
                // The database is updated only when what == 1, the body is non-null and the code
                // is 200. A parse error shows the failure toast, and any other outcome falls
                // through to rebuilding the list from what is already stored.
                if (message.what == 1) {
                    Object result = message.obj;
                    if (result != null) {
                        try {
                            JSONObject json = JSON.parseObject(result.toString());
                            if (json.getIntValue("code") == 200) {
                                InvitationListActivity.this.setInvitationList(InvitationListActivity.this,ApiClient.parseList(json.getString("data"), Invitation.class));
                            }
                        } catch (Exception e) {
                            InvitationListActivity.this.showToastMessage("获取数据失败，请稍后重试！");
                        }
                    }
                }
                // The steps from here on run for every reply: the unread count is cleared, loading
                // and the spinner are turned off, and the adapter is emptied before it is reloaded
                // from the database.
                InvitationListActivity.this.clearUnreadNotify(InvitationListActivity.this);
                InvitationListActivity.this.loading = false;
                InvitationListActivity.this.mRefreshLayout.setRefreshing(false);
                InvitationListActivity.this.adapter.clearItems();
                List finAll = LitePal.findAll(Invitation.class);
                // Sorts newest first by create_time. For create times 10:00:00 and 11:30:00 on the
                // same day, compare returns a negative value for the 11:30:00 one, so it comes
                // first.
                Collections.sort(finAll, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        Invitation first = (Invitation) arg0;
                        Invitation second = (Invitation) arg1;
                        Date dt1 = DateUtils.parseDate(first.getCreate_time(),"yyyy-MM-dd HH:mm:ss");
                        Date dt2 = DateUtils.parseDate(second.getCreate_time(),"yyyy-MM-dd HH:mm:ss");
                        return Long.compare(dt2.getTime(), dt1.getTime());
                    }
                });
                if (finAll != null && finAll.size() > 0) {
                    // Items are appended at the adapter's current size, which is 0 after
                    // clearItems, so the sorted order is kept.
                    InvitationListActivity.this.adapter.insertItems(InvitationListActivity.this.adapter.items.size(), finAll);
                }
                InvitationListActivity.this.mNoData.setVisibility(InvitationListActivity.this.adapter.getDataCount() == 0 ? View.VISIBLE : View.GONE);
                InvitationListActivity.this.dismissAllDialogs();
            }
        });

    }

    public final void showPrivacyHint() {
        // The hint appears only while the current user's privacy model is open; otherwise nothing
        // is shown.
        if (!UserSession.getCurrentUser().getPrivacy_model_isopen())
            return;
        MessageDialog dialog = new MessageDialog(this);
        dialog.setText(R.id.tv_content, "当前处于隐私空间，新添加的好友不会出现在好友列表");
        dialog.setText(R.id.tv_title, "提示");
        dialog.setConfirmText("知道了");
        dialog.showInActivity(this);
    }

    @Override
    public void onRefresh() {
        // Only this path sets loading. Reloads from the 1024 event or the static helper do not set
        // it, though the handler clears it either way.
        this.loading = true;
        this.loadInvitations();
    }

    public final void updateInvitations(List<Invitation> list) {
        // Every stored pending request (state 0) is first demoted to -1 and saved, so only the
        // requests in this response end up pending.
        List<Invitation> findAll = LitePal.where("state = 0").find(Invitation.class);
        for (int i = 0; i < findAll.size(); i++) {
            if (findAll.get(i).getState() == 0) {
                findAll.get(i).setState(-1);
            }
        }
        LitePal.saveAll(findAll);
        // A null list leaves only the demotion applied.
        if (list == null)
            return;
        Iterator iterator2 = list.iterator();
        while (iterator2.hasNext()) {
            Invitation invitation = (Invitation) iterator2.next();
            invitation.setState(0);
            String user_id = String.valueOf(invitation.getUser_id());
            // Matching on user_id keeps one stored row per sender. An existing row, including one
            // just demoted to -1, is updated back to state 0.
            invitation.saveOrUpdate("user_id = ?", user_id);
        }
    }
}
