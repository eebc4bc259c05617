/*
 * Shows the user's conversation list, loaded from the LitePal Conversation table and kept current
 * by EventBus events that insert, replace, reorder or remove rows in the adapter. Pinned
 * conversations sit in a block at the top, and each block is ordered newest create_time first.
 * loadConversations, updateConversation and moveToTop all rely on that layout and match rows by
 * target plus message_type. The toolbar menu starts friend search, member selection or scanning. A
 * selection result either opens a one-to-one chat or hands group creation to GroupCreateTask2 on
 * ChatHelper's executor. Pin and do-not-disturb changes go through the server for chats and groups
 * and are applied only locally for system lists.
 */
package app.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.ChatActivity;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.activity.ScanActivity;
import com.talravia.jtchat.activity.SearchFriendActivity;
import com.talravia.jtchat.activity.SearchUserActivity;
import com.talravia.jtchat.activity.SelectorMemberActivity;
import com.talravia.jtchat.activity.SysMessageActivity;
import com.talravia.jtchat.base.BaseFragment;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.EventMessage;
import com.hjq.permissions.XXPermissions;

import common.util.ApiClient;
import okhttp3.FormBody;

import inject.OnClick;
import inject.ViewInject;

import com.talravia.http.error.HttpError;
import app.chat.helper.PermissionChecker;

import app.callback2.DialogCallback;
import app.callback2.ItemEventListener;
import app.chat.helper.ApiCallback;
import app.chat.helper.ChatHelper;
import app.chat.helper.DateUtils;
import app.chat.list.ConversationAdapter;
import app.ui.ConfigurableDialogFragment;
import app.ui.ItemViewHolder;
import app.util.AppUtils;
import app.dialog.MessageDialog;
import app.view.misc.menu.MenuItem2;
import app.view.misc.menu.MenuPopup;
import app.view.misc.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 消息
 */
public final class MessageFragment
        extends BaseFragment<MainActivity> {
    @ViewInject(R.id.left_back)
    public ImageView mLeft;
    @ViewInject(R.id.right_more)
    public ImageView mRight;
    @ViewInject(R.id.recyclerView)
    public RecyclerView mRecycler;
    @ViewInject(R.id.ll_notify)
    public View mNotifyView;
    @ViewInject(R.id.tv_title)
    public TextView mTitle;
    @ViewInject(R.id.tv_empty)
    public TextView tvEmpty;
    /**
     * Holds the long-press options dialog so the click handler can show it through getDialog.
     */
    public AlertDialog dialog;

    public ConversationAdapter conversationAdapter;
    public LinearLayoutManager layoutManager;

    /**
     * Set only while loadConversations runs, so a nested call during a load returns at once.
     */
    public boolean loading = false;
    public MenuPopup popupMenu;

    public LinearLayout recordStateLayout;
    public TextView recordStateText;

    public ImageView rightQueryButton;

    @Override
    public void initView() {
        ChatHelper.getInstance().chatListView = this;
        rightQueryButton = findViewById(R.id.right_query);
        rightQueryButton.setVisibility(View.VISIBLE);
        mTitle.setText("消息");
        mLeft.setVisibility(View.INVISIBLE);
        mRight.setVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);

        //设置Item增加、移除动画
        mRecycler.setHasFixedSize(true);
        mRecycler.setItemAnimator(new DefaultItemAnimator());

        conversationAdapter = new ConversationAdapter();
        conversationAdapter.setAnimateEnabled(false);
        conversationAdapter.eventListener = new ItemEventListener() {
            @Override
            public boolean onItemLongClick(Object model, RecyclerView.ViewHolder holder, int pos) {
                Conversation item = (Conversation) model;
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // The last two labels name the action that flips the item's current pin and
                // do-not-disturb state.
                String[] itemStrs = {"标为已读", "删除该聊天", item.isMsgTop() ? "取消置顶" : "置顶聊天", item.isMsgNotDisturb() ? "取消免打扰" : "消息免打扰"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setItems(itemStrs, new ConversationOptionClickListener(MessageFragment.this, item, pos));
                dialog = builder.create();
                getDialog(MessageFragment.this).show();
                return true;
            }

            @Override
            public void onItemClick(Object model, RecyclerView.ViewHolder holder, int pos) {
                Conversation item = (Conversation) model;
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                // Message type 2 opens a one-to-one chat, 3 a group chat, and 4 and 1 the system
                // message screen for that type. Any other type does nothing on tap.
                if (item.getMessage_type() == 2) {
                    ChatHelper.openChat(getActivity(), item.getTarget());
                } else if (item.getMessage_type() == 3) {
                    ChatHelper.openGroupChat(getContext(), item.getTarget());
                } else if (item.getMessage_type() == 4) {
                    SysMessageActivity.startSysMessageActivity(getActivity(), 4);
                } else if (item.getMessage_type() == 1) {
                    SysMessageActivity.startSysMessageActivity(getActivity(), 1);
                }
            }
        };
        mRecycler.setAdapter(conversationAdapter);

        recordStateLayout = findViewById(R.id.ll_record_state);
        recordStateText = findViewById(R.id.tv_record_state);
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void refresh() {
        loadConversations();
    }

    public static AlertDialog getDialog(MessageFragment messageFragment) {
        return messageFragment.dialog;
    }


    @Override
    public void onFirstShow() {
        loadConversations();
        // The first-launch prompts run once: the preference written at the end marks the launch as
        // done, so later calls only load the list.
        if (UserSession.isFirstLaunch(getActivity())) {
            if (!ApiClient.isNotificationEnabled(getActivity())) {
                mNotifyView.setVisibility(View.VISIBLE);
            } else {
                mNotifyView.setVisibility(View.GONE);
            }
            if (!ApiClient.isBackgroundRunEnabled(getActivity())) {
                MessageDialog dialog = new MessageDialog(getActivity());
                dialog.setText(R.id.tv_title, "系统提示");
                dialog.setText(R.id.tv_content, "当前没有开启【允许App保持后台连接】的开关，接收IM消息可能不及时，现在去开启？");
                dialog.setText(R.id.bt_sure, "去设置");
                dialog.callback = new DialogCallback() {
                    @Override
                    public void onDialogData(ConfigurableDialogFragment fragment, Object data) {
                        ApiClient.openBackgroundSettings(getActivity());
                    }

                    @Override
                    public void onDialogEvent(ConfigurableDialogFragment fragment) {
                    }
                };
                dialog.showInActivity(getActivity());
            }
            // Delayed by 1000 ms through ChatHelper's main handler, so it runs after the
            // first-launch flag below has been written.
            ChatHelper.getInstance().mainHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            //检查是否开启了后台启动权限
                            if (!PermissionChecker.isBackgroundStartAllowed(getContext())) {
                                MessageDialog dialog = new MessageDialog(getContext());
                                dialog.setText(R.id.tv_title, "系统提示");
                                dialog.setText(R.id.tv_content, "当前没有开启【后台弹出界面】权限，接收音视频通话邀请时不能及时弹出，现在去开启？");
                                dialog.setText(R.id.bt_sure, "去设置");
                                dialog.callback = new DialogCallback() {
                                    @Override
                                    public void onDialogData(ConfigurableDialogFragment fragment, Object data) {
                                        XXPermissions.gotoPermissionSettings(getContext());
                                    }

                                    @Override
                                    public void onDialogEvent(ConfigurableDialogFragment fragment) {
                                    }
                                };
                                dialog.showInActivity(getActivity());
                            }
                        }
                    },
                    1000);
            UserSession.putPref(getActivity(), "SET_ISFIREST_ID", "SET_ISFIREST_KEY_ID", "1");
        }
    }

    @Override
    public void onHide() {
        ChatHelper.getInstance().getChatService().release();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message;
    }

    public void loadConversations() {
        // Returns early while a load is running or before initView has created the adapter.
        if (loading || conversationAdapter == null) return;
        loading = true;

        //读取会话列表
        List<Conversation> convs;
        // In privacy mode only rows with is_hide 1 are read; otherwise rows with 1 and 0 are read.
        // The ordering puts pinned rows first and the newest create_time first within each group,
        // the layout that updateConversation and moveToTop keep.
        if (UserSession.getCurrentUser().getPrivacy_model_isopen()) { //模糊模式
            convs = LitePal.where(String.format("is_hide in (%s)", "1")).order("isMsgTop desc, create_time desc").find(Conversation.class);
        } else {
            convs = LitePal.where(String.format("is_hide in (%s)", "1,0")).order("isMsgTop desc, create_time desc").find(Conversation.class);
        }
        // An empty adapter takes the whole result. Otherwise each row goes through
        // updateConversation with code 1287, which replaces a matching row in place or inserts a
        // new one.
        if (conversationAdapter.items.size() == 0) {
            conversationAdapter.setData(convs);
        } else {
            int size = convs.size();
            for (int i = 0; i < size; ++i) {
                updateConversation(convs.get(i), 1287);
            }
        }

        if (conversationAdapter.getDataCount() > 0) {
            tvEmpty.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.VISIBLE);
        }

        loading = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 10 is the member selection started from the group chat menu entry.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            List<Long> memberIds = (List<Long>) data.getSerializableExtra("MEMBERS");
            List<Contact> contacts = (List<Contact>) data.getSerializableExtra("FRIENDS");
            // One member opens a one-to-one chat (type 2). Two or more create a group on
            // ChatHelper's executor, and that task hides the loading shown here once the server
            // replies. Zero members shows a failure toast.
            if (memberIds.size() == 1) {
                //启动聊天
                ChatActivity.start2(getActivity(), memberIds.get(0), 2);
            } else if (memberIds.size() > 1) {
                showLoading();
                ChatHelper.getInstance().executor.submit(
                        new GroupCreateTask2(this, contacts, memberIds)
                    );
            } else {
                showToast("创建群聊失败，数量不足");
            }
        }
    }

    @OnClick({R.id.right_more, R.id.right_query, R.id.iv_cancel, R.id.btn_open})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                mNotifyView.setVisibility(View.GONE);
                break;
            case R.id.btn_open:
                //打开通知设置
                mNotifyView.setVisibility(View.GONE);
                ApiClient.openNotificationSettings(getActivity());
                break;
            case R.id.right_more:
                popupMenu = new MenuPopup(getActivity());
                List<MenuItem2> menuList = new ArrayList<>();
                menuList.add(new MenuItem2(R.mipmap.addmember, "添加朋友"));
                // The group chat and scan entries are added only outside privacy mode, so in that
                // mode the menu holds the add-friend entry alone and only position 0 can be
                // chosen.
                if (!UserSession.getCurrentUser().getPrivacy_model_isopen()) {
                    menuList.add(new MenuItem2(R.mipmap.multichat, "发起群聊"));
                }
                if (!UserSession.getCurrentUser().getPrivacy_model_isopen()) {
                    menuList.add(new MenuItem2(R.mipmap.qr_scan, "扫一扫"));
                }
                // -2 is WRAP_CONTENT for both dimensions.
                popupMenu.setWidth(-2);
                popupMenu.setHeight(-2);
                popupMenu.iconEnabled = true;
                popupMenu.dimBackground = true;
                popupMenu.animationEnabled = true;
                popupMenu.animationStyle = R.style.TRM_ANIM_STYLE;
                popupMenu.menuItems.addAll(menuList);
                popupMenu.menuAdapter.itemListener = new MenuPopup.MenuItemListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Positions follow the order the entries were added: 0 add friend, 1 group
                        // chat, 2 scan.
                        switch (position) {
                            case 0: //添加朋友
                                if (UserSession.getCurrentUser().getPrivacy_model_isopen()) { //模糊模式
                                    // In privacy mode, add friend opens member selection with
                                    // request 32 and the user ids of friends whose is_hide is 1,
                                    // instead of the user search.
                                    List<Contact> contactList = LitePal.where(String.format("is_friend = 1 and is_hide in (1)")).select("user_id").find(Contact.class);
                                    List<Long> memberIds = new ArrayList<>();
                                    for (Contact item: contactList) memberIds.add(Long.valueOf(item.getUser_id()));
                                    SelectorMemberActivity.startSelectWithBlack(getActivity(), 32, null, memberIds);
                                } else {
                                    startActivityByClass(SearchUserActivity.class);
                                }
                                break;
                            case 1: //发起群聊
                                SelectorMemberActivity.startFromFragment(MessageFragment.this, 10);
                                break;
                            case 2: //扫码
                                ScanActivity.launchScanWithPermission(getActivity(), 11);
                                break;
                            default:
                                break;
                        }
                    }
                };
                // Anchored to the more button and shifted 10 dp to the left.
                popupMenu.showAt(mRight, -ActivityUtils.dp2px(getContext(), 10.0F), 0);
                break;
            case R.id.right_query:
                SearchFriendActivity.start(getContext(), 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage eventMessage) {
        // Events without data are ignored, including record state events.
        if (eventMessage.getData() == null) return;
        int eventCode;
        int size, state;

        AppUtils.newBuilderFrom("onEvent() called with: eventMessage = [").append(eventMessage.getCode()).append("]").toString();
        eventCode = eventMessage.getCode();
        if (eventCode == 1289) {
            state = (Integer)eventMessage.getData();
            // State 0 hides the recording banner, 1 shows a warning text and 2 shows an all-clear
            // text.
            switch (state) {
                case 0:
                    recordStateLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    recordStateLayout.setVisibility(View.VISIBLE);
                    recordStateText.setText("当前有应用正在使用录音，请注意！！！");
                    break;
                case 2:
                    recordStateLayout.setVisibility(View.VISIBLE);
                    recordStateText.setText("当前无录音应用运行，请放心使用");
                default:
                    break;
            }
        } else if (eventMessage.getCode() == 1280) {
            // The codes 1280, 1281, 1282, 1283, 1286 and 1287 are passed to updateConversation
            // unchanged, and the code picks the kind of update.
            updateConversation((Conversation)eventMessage.getData(), 1280); //刷新会话列表
        } else if (eventMessage.getCode() == 1281) {
            updateConversation((Conversation)eventMessage.getData(), 1281);
        } else if (eventMessage.getCode() == 1283) {
            updateConversation((Conversation)eventMessage.getData(), 1283);
        } else if (eventMessage.getCode() == 1282) {
            updateConversation((Conversation)eventMessage.getData(), 1282);
        } else if (eventMessage.getCode() == 1286) {
            updateConversation((Conversation)eventMessage.getData(), 1286);
        } else if (eventMessage.getCode() == 1287) {
            updateConversation((Conversation)eventMessage.getData(), 1287);
        } else if (eventMessage.getCode() == 1284) { //删除会话
            // Removes the first row with the same target and message_type; nothing happens if no
            // row matches.
            size = conversationAdapter.getDataCount();
            for (int i = 0; i < size; ++i) {
                if (((Conversation)conversationAdapter.getItem(i)).getTarget() == ((Conversation)eventMessage.getData()).getTarget()
                        &&
                        ((Conversation)conversationAdapter.getItem(i)).getMessage_type() == ((Conversation)eventMessage.getData()).getMessage_type()) {
                    conversationAdapter.removeItem(i);
                    break;
                }
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventSticky(EventMessage<Conversation> eventMessage) {
        // Code 1288 marks a privacy mode change. The list is cleared so loadConversations rebuilds
        // it with the new is_hide filter. The sticky event is then removed so it is not delivered
        // again on the next registration.
        if (eventMessage.getCode() == 1288) { //隐私模式发生变化
            conversationAdapter.clearItems();
            loadConversations();
            EventBus.getDefault().removeStickyEvent(eventMessage);
        }
    }

    /**
     * 刷新会话
     * @param conversation 会话
     * @param type 刷新类型
     */
    public final void updateConversation(Conversation conversation, int type) {
        // An empty list takes the conversation as its only row, whatever the code.
        if (conversationAdapter.getDataCount() == 0) {
            conversationAdapter.insertItem(0, conversation);
            return;
        }
        int size = conversationAdapter.items.size();
        int topIndex;
        // Scans for the row with the same target and message_type. Reaching the last row without a
        // match inserts the conversation instead, for every code.
        for (int i = 0; i < size; ++i) {
            int topedNum;
            Conversation item = (Conversation)conversationAdapter.getItem(i);
            if (item.getTarget() != conversation.getTarget() || item.getMessage_type() != conversation.getMessage_type()) { //目标不匹配
                // A pinned conversation is inserted at index 0; an unpinned one goes before the
                // first unpinned row. With [pinned P, A, B], unpinned C lands at index 1, giving
                // [P, C, A, B].
                if (i == size - 1) {
                    topedNum = 0;
                    if (conversation.isMsgTop() == false) {
                        int tmpSize = conversationAdapter.items.size();
                        int j = 0;
                        for (; j < tmpSize; ++j) {
                            if (!((Conversation)conversationAdapter.getItem(j)).isMsgTop()) {
                                topedNum = j;
                                break;
                            }
                        }
                    }
                    conversationAdapter.insertItem(topedNum, conversation);
                }
                continue;
            }
            // Codes 1281 and 1287 replace the row in place without moving it.
            if (type == 1281 || type == 1287) {
                conversationAdapter.setItem(i, conversation);
                break;
            }
            // Code 1283 acts only when the pin flag differs from the stored row. The flag is
            // flipped back so the conversation holds the old state while moveToTop receives the
            // new one. For example, a row stored unpinned with an incoming true calls
            // moveToTop(conversation, true).
            if (type == 1283) { //本次修改是置顶
                if (item.isMsgTop() != conversation.isMsgTop()) {
                    conversation.setMsgTop(!conversation.isMsgTop());
                    moveToTop(conversation, !conversation.isMsgTop()); //移动到置顶
                }
                break;
            }
            // Code 1282 replaces the row, then searches only its own group for the first row not
            // newer than the new time: rows 0 to countTopped() if pinned, otherwise countTopped()
            // to the end. The row itself lies in that range with an equal time, so it can only
            // move up. With two pinned rows and unpinned times 10:10, 10:00, 9:50 at indexes 2 to
            // 4, a row at 4 updated to 10:05 moves to 3.
            if (type == 1282) { //修改的是时间
                conversationAdapter.items.set(i, conversation);
                conversationAdapter.notifyItemChanged(i);
                long oldTime = DateUtils.parseDate(conversation.getCreate_time(), "yyyy-MM-dd HH:mm:ss").getTime();
                int size2;
                topIndex = -1;
                topedNum = !conversation.isMsgTop() ? conversationAdapter.countTopped() : 0;
                size2 = conversation.isMsgTop() ? conversationAdapter.countTopped() : conversationAdapter.getDataCount();
                for (int j = topedNum; j < size2; ++j) {
                    long tmpTime = DateUtils.parseDate(
                                        ((Conversation)conversationAdapter.getItem(j)).getCreate_time(), "yyyy-MM-dd HH:mm:ss"
                                    ).getTime();
                    if (oldTime >= tmpTime) {
                        topIndex = j;
                        break;
                    }
                }
                if (topIndex >= 0) {
                    if (i != topIndex) {
                        conversationAdapter.moveItem(i, topIndex);
                    }
                }
                break;
            }
            // Codes 1280 and 1286 act only when create_time, unread count or title changed. The
            // row is then replaced and moved to the head of its group: index 0 if pinned,
            // countTopped() if not.
            if (type == 1280 || type == 1286) {
                if (item.getCreate_time().equals(conversation.getCreate_time()) == false
                    ||
                    item.getUnread() != conversation.getUnread()
                    ||
                    item.getTitle().equals(conversation.getTitle()) == false
                ) {
                    conversationAdapter.items.set(i, conversation);
                    conversationAdapter.notifyItemChanged(i);
                    topedNum = !conversation.isMsgTop() ? conversationAdapter.countTopped() : 0;
                    conversationAdapter.moveItem(i, topedNum);
                }
            }
            break;
        }
    }

    /**
     * Static form of moveToTop for callers holding a fragment reference.
     */
    public static void refreshTop(MessageFragment fragment, Conversation param1, boolean isTop) {
        fragment.moveToTop(param1, isTop);
    }

    /**
     * 刷新会话设置
     * @param type 1: 置顶, 否则: 免打扰
     */
    public void updateSetting(int message_type, int type, final boolean enabled, final Conversation conversation) {
        // Message types 1 and 4, the system lists, change only locally. A setting type of 1 pins
        // and scrolls the list to the top; any other type sets do-not-disturb.
        if (message_type == 1 || message_type == 4) {
            if (type == 1) {
                moveToTop(conversation, enabled); //移动到置顶
                layoutManager.scrollToPositionWithOffset(0, 0);
            } else {
                conversation.setMsgNotDisturb(enabled);
            }
            // Upsert keyed on message_type and target, after which the row is redrawn and event
            // 1536 is posted.
            conversation.saveOrUpdate("message_type = ? and target = ?", "" + conversation.getMessage_type(), "" + conversation.getTarget());
            int index = conversationAdapter.items.indexOf(conversation);
            conversationAdapter.notifyItemChanged(index);
            AppUtils.postEventMessage(1536, EventBus.getDefault());
        } else {
            final FormBody.Builder params = new FormBody.Builder();
            String url;

            // Chats (type 2) use the friend settings endpoint with type 6 for pin and 7 for
            // do-not-disturb. Every other type goes to the group endpoint with the conversation
            // target as id and the setting type passed through.
            if (message_type == 2) { //单聊
                if (type == 1) {
                    params.add("type", "6");
                } else {
                    params.add("type", "7");
                }
                params.add("val", "" + (enabled ? 1 : 0));
                params.add("list_user", "[" + conversation.getTarget() + "]");
                url = "/FriendApi/SetFriendListSetting";
            } else {
                params.add("id", "" + conversation.getTarget());
                params.add("type", "" + type);
                params.add("content", "" + (enabled ? 1 : 0));
                url = "/GroupApi/SetGroupInfo";
            }
            // The local change runs only when the server reports success. On failure or an HTTP
            // error nothing changes and no message is shown.
            ApiClient.post(
                    url,
                    params.build(),
                    new ApiCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            if (((BaseResult) data).isSuccess()) {
                                if (type == 1) { //移动到置顶
                                    moveToTop(conversation, enabled);
                                } else {
                                    conversation.setMsgNotDisturb(enabled);
                                }
                                conversation.saveOrUpdate("message_type = ? and target = ?", "" + conversation.getMessage_type(), "" + conversation.getTarget());
                                int index = conversationAdapter.items.indexOf(conversation);
                                conversationAdapter.notifyItemChanged(index);
                                AppUtils.postEventMessage(1536, EventBus.getDefault());
                            }
                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onError(HttpError error) {
                        }
                    }
            );
        }
    }

    /**
     * 移动到置顶
     */
    public final void moveToTop(Conversation conversation, boolean isTop) {
        // One pass finds senderPos, the row with the same target and message_type. When unpinning,
        // it also finds latestPos, the first row past the pinned block that is older than the
        // conversation's create_time. The loop stops once the positions it needs are found.
        int topSize = conversationAdapter.countTopped();
        int latestPos = -1;
        int senderPos = -1;
        int index;
        Date oldTime = DateUtils.parseDate(conversation.getCreate_time(), "yyyy-MM-dd HH:mm:ss");

        int size = conversationAdapter.getDataCount();
        for (index = 0; index < size; ++index) {
            if (!isTop && latestPos < 0 && topSize <= index) {
                Date time = DateUtils.parseDate(((Conversation)conversationAdapter.getItem(index)).getCreate_time(), "yyyy-MM-dd HH:mm:ss");
                if (oldTime.getTime() > time.getTime()) {
                    latestPos = index;
                }
            }
            if (((Conversation)conversationAdapter.getItem(index)).getTarget() == conversation.getTarget()
                &&
                ((Conversation)conversationAdapter.getItem(index)).getMessage_type() == conversation.getMessage_type()
            ) {
                senderPos = index;
            }
            if (senderPos > -1) {
                if (isTop) break;
                if (latestPos > -1) break;
            }
        }
        // Nothing happens when the conversation is not in the list. The pin flag is set on the
        // stored row, not on the argument.
        if (senderPos < 0) return;
        ((Conversation)conversationAdapter.getItem(senderPos)).setMsgTop(isTop);
        // Pinning moves the row to index 0, or only redraws it when it is already there.
        if (isTop) {
            if (senderPos == 0) conversationAdapter.notifyItemChanged(senderPos);
            else conversationAdapter.moveItem(senderPos, 0); //移动到置顶
        } else {
            // Unpinning moves the row to just before latestPos; the minus one covers the slot the
            // row frees when it sits above that position. With [S pinned 10:00, P pinned, A 11:00,
            // B 9:00], latestPos is 3 and S moves to 2, giving [P, A, S, B]. With no older row,
            // the row goes to the end.
            if (latestPos > -1) {
                if (senderPos == latestPos) conversationAdapter.notifyItemChanged(senderPos);
                else conversationAdapter.moveItem(senderPos, Math.max(latestPos - 1, 0)); //移动到合适的位置
            } else if (senderPos == size - 1) conversationAdapter.notifyItemChanged(senderPos);
            else conversationAdapter.moveItem(senderPos, size - 1); //移动到末尾
        }
    }
}
