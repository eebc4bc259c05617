/*
 * Shows the signed-in user's friends as a letter-indexed RecyclerView with fixed header rows, and
 * lets the user open chats, invitations or groups, delete friends, move them out of privacy space,
 * or start group chats. initData counts local friend rows for the current privacy mode and either
 * asks the server through ContactListHandler or calls refreshContacts. refreshContacts filters a
 * given list or loads one from LitePal, then hands it to showContacts, which adds a file-transfer
 * assistant entry, assigns sort letters, sorts, and rebinds the adapter on the UI thread. EventBus
 * codes and two broadcast actions trigger reloads or a redraw of row 0. The static helpers let
 * other classes that hold the fragment reach its adapter, dialogs and refreshes.
 */
package com.talravia.jtchat.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talravia.jtchat.MyApplication;
import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.ChatActivity;
import com.talravia.jtchat.activity.GroupsListActivity;
import com.talravia.jtchat.activity.InvitationListActivity;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.activity.ScanActivity;
import com.talravia.jtchat.activity.SearchFriendActivity;
import com.talravia.jtchat.activity.SearchUserActivity;
import com.talravia.jtchat.activity.SelectorMemberActivity;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.widget.contact.widget.SideBar;

import app.chat.list.ContactAdapter;
import com.talravia.jtchat.base.BaseFragment;
import com.talravia.jtchat.base.util.UserSession;
import app.message.ContactListHandler;
import app.message.ContactOptionClickListener;
import app.message.DeleteFriendCallback;
import app.message.GroupCreateTask;
import app.message.HeaderContactList;
import app.message.SetContactHiddenCallback;
import app.chat.helper.ChatHelper;
import app.dialog.MessageDialog;
import app.chat.core.widget.index.header.decoration.StickyHeaderDecoration;
import app.chat.client.view.contact.sort.LetterIndex;
import app.chat.sort.ContactComparator;
import app.view.misc.menu.MenuItem2;
import app.view.misc.menu.MenuPopup;
import app.view.misc.utils.ActivityUtils;
import app.ui.ItemViewHolder;
import app.callback2.ItemEventListener;

import inject.OnClick;
import inject.ViewInject;

import common.util.ApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

/**
 * 通讯录
 */
public final class ContactFragment extends BaseFragment<MainActivity> {


    @ViewInject(R.id.tv_title)
    public TextView mTitle;

    @ViewInject(R.id.left_back)
    public ImageView mLeft;

    @ViewInject(R.id.right_more)
    public ImageView mRight;

    @ViewInject(R.id.contact_sidebar)
    public SideBar mSideBar;


    /**
     * Injected here, and bound again by findViewById in initView.
     */
    @ViewInject(R.id.contact_member)
    public RecyclerView mRecyclerView;

    /**
     * Shown by showContacts when the adapter holds nothing beyond the header rows.
     */
    public TextView emptyView;

    /**
     * Rebuilt by each showContacts call and sorted on the UI thread before being appended to the
     * adapter.
     */
    public List<Contact> contactList=new ArrayList<>();

    public ContactAdapter adapter;

    public LinearLayoutManager layoutManager;

    /**
     * Registered through MyApplication.appHelper in initView and unregistered in onDestroy.
     */
    public LocalReceiver localReceiver;

    public ImageView rightQueryButton;
    /**
     * Created anew on each tap of the right_more button.
     */
    public MenuPopup popupMenu;

    /**
     * Turns a friend's nick into text whose first character picks the contact's index letter.
     */
    public LetterIndex characterParser;

    @ViewInject(R.id.contact_dialog)
    public TextView mUserDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact;
    }

    /**
     * Wires the title bar, side index, list, adapter, sticky headers and refresh broadcasts. The
     * adapter starts with only the header rows; contacts arrive later through showContacts.
     */
    @Override
    public void initView() {
        // Registered here and unregistered in onDestroyView, so EventBus delivery follows the
        // view's lifetime, and a pending sticky code-770 event reaches onEnventSticky once
        // registered.
        EventBus.getDefault().register(this);
        mTitle.setText("联系人");
        mLeft.setVisibility(View.INVISIBLE);
        mRight.setVisibility(View.VISIBLE);
        emptyView=(TextView) findViewById(R.id.tv_empty);
        characterParser = LetterIndex.INSTANCE;
        mSideBar=findViewById(R.id.contact_sidebar);
        mUserDialog=findViewById(R.id.contact_dialog);
        mRecyclerView=findViewById(R.id.contact_member);
        rightQueryButton=findViewById(R.id.right_query);
        rightQueryButton.setVisibility(View.VISIBLE);
        mSideBar.setTextView(mUserDialog);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // positionOfLetter returns -1 when no row carries that letter, and then the list
                // does not move. Otherwise the offset of 0 puts that section's first row at the
                // top.
                int position = adapter.positionOfLetter(s.charAt(0));
                if (position != -1) {
                    layoutManager.scrollToPositionWithOffset(position,0);
                }
            }
        });
        adapter = new ContactAdapter();
        // Built from the fragment; showContacts later compares the adapter count with the size of
        // a new one to decide whether any contacts are shown.
        HeaderContactList data = new HeaderContactList(this);
        adapter.setData(data);
        adapter.eventListener = new ContactHolder() {
            @Override
            public void onItemClick(Contact item, ItemViewHolder holder, int position) {

                // Rows 0 and 1 are fixed entries that open the invitation and group lists. Any
                // other row opens a chat with that contact's user id.
                if(position==0)
                {
                    startActivity(new Intent(getContext(), InvitationListActivity.class));
                }else if (position==1)
                {
                    startActivity(new Intent(getContext(), GroupsListActivity.class));
                }else
                {
                    ChatHelper.openChat(getActivity(), item.getUser_id());
                }
            }
            @Override
            public boolean onItemLongClick(Contact item, ItemViewHolder holder, int position) {
                DialogInterface.OnClickListener event = null;
                String[] items;
                // In privacy mode a second option, moving the friend out of privacy space, is
                // offered. Both branches hand the same listener this holder, the item and its
                // position, so it can reach the fragment through the holder's field.
                if(UserSession.getCurrentUser().getPrivacy_model_isopen())
                {
                    items = new String[]{"删除好友", "移出隐私空间"};
                    event = new ContactOptionClickListener(this, item, position);
                }else
                {
                    items = new String[]{"删除好友"};
                    event = new ContactOptionClickListener(this, item, position);
                }
                new AlertDialog.Builder(getContext()).setItems(items, event).create().show();
                return true;
            }
        };
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL,false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        StickyHeaderDecoration decoration = new StickyHeaderDecoration(adapter);
        mRecyclerView.addItemDecoration(decoration);
        // Only onChanged is overridden, so full data resets clear the cached sticky header views
        // and rects. Range notifications such as notifyItemChanged(0) or setItem keep the cached
        // headers.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // 数据变化后清空缓存的分组头
                decoration.headerProvider.headerViews.clear();
                decoration.headerRects.clear();
            }
        });

        // RECEIVER_REFRESH_CONTACT reloads the whole list, and RECEIVER_REFRESH_CONTACT_NOTIFY
        // only redraws row 0; see LocalReceiver.
        localReceiver = new LocalReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("RECEIVER_REFRESH_CONTACT");
        filter.addAction("RECEIVER_REFRESH_CONTACT_NOTIFY");
        MyApplication.appHelper.registerReceiver(localReceiver,filter);
    }
    /** The row listener; the long-press options reach the fragment through it. */
    public abstract class ContactHolder implements ItemEventListener<Contact, ItemViewHolder> {
        /**
         * Gives listeners built from the holder, such as ContactOptionClickListener, a route back
         * to the fragment.
         */
        public final ContactFragment fragment = ContactFragment.this;
    }

    /**
     * Rebinds only row 0. Any exception from the call is printed and then ignored.
     */
    public final void refreshFirstItem()
    {
        try {
            adapter.notifyItemChanged(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 10 comes from the "发起群聊" menu entry. MEMBERS carries the chosen user ids and
        // FRIENDS the matching contacts. For example, one id opens a direct chat with it (mode 2),
        // three ids show the loading view and submit a GroupCreateTask to ChatHelper's executor,
        // and an empty list shows the "not enough members" toast.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            List<Long> memberList = (List<Long>) intent.getSerializableExtra("MEMBERS");
            List<Contact> contacts=(List<Contact>) intent.getSerializableExtra("FRIENDS");
            if (memberList.size() == 1)
                ChatActivity.start2(getActivity(),memberList.get(0),2);
            else {
                if (memberList.size() > 1) {
                    showLoading();
                    ChatHelper helper = ChatHelper.getInstance();
                    GroupCreateTask task = new GroupCreateTask(this, contacts, memberList);
                    helper.executor.submit(task);
                } else
                    showToast("创建群聊失败，数量不足");
            }
        }
    }

    /**
     * Handles the title bar's search and more buttons; the search button opens friend search with
     * mode 0.
     */
    @OnClick({R.id.right_more, R.id.right_query})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_query: {
                SearchFriendActivity.start(getContext(), 0);
                break;
            }
            case R.id.right_more: {
                popupMenu = new MenuPopup(getActivity());
                // "添加朋友" is always added. The group-chat and scan entries are added only when
                // privacy mode is off, so in privacy mode only index 0 can be chosen.
                List<MenuItem2> items=new ArrayList<MenuItem2>();
                    items.add(new MenuItem2(R.mipmap.addmember, "添加朋友"));
                if(!UserSession.getCurrentUser().getPrivacy_model_isopen())
                {
                    items.add(new MenuItem2(R.mipmap.multichat, "发起群聊"));
                }
                if(!UserSession.getCurrentUser().getPrivacy_model_isopen())
                {
                    items.add(new MenuItem2(R.mipmap.qr_scan, "扫一扫"));
                }

                popupMenu.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                popupMenu.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                popupMenu.dimBackground = true;
                popupMenu.outsideDismiss = true;
                popupMenu.animationEnabled = true;
                popupMenu.animationStyle = R.style.TRM_ANIM_STYLE;
                popupMenu.menuItems.addAll(items);
                // The index is the item's place in the menu list: 0 add friend, 1 start a group
                // chat (result arrives in onActivityResult with request 10), 2 scan with request
                // 11.
                MenuPopup.MenuItemListener listener = index -> {
                            switch (index)
                            {
                                case 0:
                                {
                                    // In privacy mode, adding a friend opens the member selector
                                    // with request 32. The user ids of friends that are already
                                    // hidden are passed as the black list.
                                    if(UserSession.getCurrentUser().getPrivacy_model_isopen())
                                    {
                                        String sql=String.format("is_friend = 1 and is_hide in (1)");
                                        List<Contact> contacts=LitePal.where(sql).select("user_id").find(Contact.class);
                                        List<Long> blckList=new ArrayList<Long>();
                                        for (Contact contact:contacts) {
                                            blckList.add(contact.getUser_id());
                                        }
                                        SelectorMemberActivity.startSelectWithBlack(getActivity(),32,null,blckList);
                                    }else {
                                        startActivity(new Intent(getContext(), SearchUserActivity.class));
                                    }
                                    break;
                                }
                                case 1:
                                {
                                    Intent intent = new Intent(getContext(), SelectorMemberActivity.class);
                                    startActivityForResult(intent, 10);
                                    break;
                                }
                                case 2:
                                {
                                    ScanActivity.launchScanWithPermission(getActivity(), 11);
                                    break;
                                }
                            }
                        };
                popupMenu.menuAdapter.itemListener = listener;
                // Anchored to the more button and shifted 10 dp to the left.
                popupMenu.showAt(mRight, -ActivityUtils.dp2px(getContext(), 10.0F), 0);
                break;
            }
        }
    }

    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A full refresh passes null, so refreshContacts takes its database path.
            if (action.equals("RECEIVER_REFRESH_CONTACT")) {
                System.out.println("收到刷新通讯录广播");
                refreshContacts(null);
            }else if (action.equals("RECEIVER_REFRESH_CONTACT_NOTIFY"))
            {
                refreshContactHeader(ContactFragment.this);
            }
        }
    }

    /**
     * The receiver is kept until the fragment itself is destroyed, while EventBus registration
     * ends with the view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != localReceiver) {
            MyApplication.appHelper.unregisterReceiver(localReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Code 770 delivered as a sticky event runs the full initData path, which may call the server.
     * The event is then removed so a later registration does not run it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEnventSticky(EventMessage eventMessage) {
        if (eventMessage.getCode() == 770) {
            initData();
            EventBus.getDefault().removeStickyEvent(eventMessage);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnvent(EventMessage eventMessage) {
        // 1536 redraws row 0, 770 reloads from the local database only, and 768 runs initData. For
        // 769 the payload is a user id: that contact is read again from LitePal and replaces the
        // first adapter row with the same id. If no database row or no matching adapter row
        // exists, nothing changes.
        if (eventMessage.getCode() == 1536) {
            refreshFirstItem();
        }else  if (eventMessage.getCode() == 770) {
            refreshContacts(null);
        }else if (eventMessage.getCode() == 768) {
                initData();
        }else if (eventMessage.getCode() == 769) {
            long id = (long) eventMessage.getData();
            Contact contact = LitePal.where("user_id = ?",id+"").findFirst(Contact.class);
            if (contact!=null){
                for (int i=0;i<adapter.getDataCount();i++)
                {
                    if (adapter.getItem(i).getUser_id()==id)
                    {
                        adapter.setItem(i,contact);
                        return;
                    }
                }
            }
        }
    }
    /**
     * Appends an assistant entry to the caller's list, so the list must be modifiable and is
     * changed in place. The assistant carries the current user's own id, so tapping it opens a
     * chat with that id.
     */
    public final void showContacts(final  List<Contact> contacts) {
        contactList.clear();
        Contact assistant=new Contact();
        assistant.setUser_name("文件传输助手");
        assistant.setIs_friend(true);
        assistant.setFriend_nick("文件传输助手");
        assistant.setUser_avatar("http://files.example:9011/Images/icon_document_assistant.png");
        assistant.setUser_id(UserSession.getCurrentUser().getId());
        contacts.add(assistant);
        for (Contact c : contacts) {
            // In privacy mode only hidden contacts are kept, and this applies to the assistant
            // too.
            if(UserSession.getCurrentUser().getPrivacy_model_isopen()&&!c.getIs_hide())
                continue;
            // The index letter is the upper-cased first character of the converted nick if it is
            // A–Z, else "#". For example, "zhang…" gives "Z", while "9abc" or an empty result
            // gives "#".
            String pinyin = characterParser.toPinyin(c.getFriend_nick());
            if (pinyin.length() == 0)
                c.setSortLetters("#");
            else {
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]"))
                    c.setSortLetters(sortString.toUpperCase());
                else
                    c.setSortLetters("#");
            }
            contactList.add(c);
        }

        // The loop above runs on the calling thread, which can be a LitePal callback thread. If
        // the fragment has been detached, the result is dropped.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The adapter is reset to fresh header rows before the sorted contacts are appended, so
        // repeated calls do not stack entries. The empty view shows when the count equals the
        // header size alone. For example, with 2 header rows and no contacts the count stays 2.
        activity.runOnUiThread(() -> {
            Collections.sort(contactList, new ContactComparator());
            adapter.setData(new HeaderContactList(ContactFragment.this));
            adapter.addItems(contactList);
            emptyView.setVisibility((adapter.getDataCount() == new HeaderContactList(ContactFragment.this).size()) ? View.VISIBLE : View.GONE);
        });

    }

    /**
     * 刷新通讯录
     */
    public final void refreshContacts(List<Contact> contactlist) {
        // A non-empty list is filtered in memory to contacts whose hide flag matches the privacy
        // mode and shown right away. For example, with privacy mode on and flags true, false,
        // true, two contacts are shown. Null or empty triggers an async query of friend rows with
        // the matching is_hide value instead.
        if (contactlist != null&&contactlist.size()!=0) {
            System.out.println("加载本地通讯录2："+contactlist.size());
            boolean currentIsHide = UserSession.getCurrentUser().getPrivacy_model_isopen();
                List<Contact> list = new ArrayList<>();

                int length = contactlist.size();
                for (int i=0;i<length;i++) {
                    if (contactlist.get(i).getIs_hide() == currentIsHide) {
                        list.add(contactlist.get(i));
                    }
                }
                showContacts(list);
        } else {
            LitePal.where(String.format("is_friend = 1 and is_hide in (%s)", (UserSession.getCurrentUser().getPrivacy_model_isopen()?"1":"0")))
                    .findAsync(Contact.class).listen(list -> {
                System.out.println("加载本地通讯录："+list.size());
                showContacts(list);
            });
        }
    }

        /**
         * 同步好友列表
         */
    @Override
    public void initData() {
        // Counts local friend rows for the current privacy mode. With none, the list is fetched
        // from the server and ContactListHandler takes the reply; otherwise an empty list is
        // passed to force the database path of refreshContacts.
        int count=LitePal.where(String.format("is_friend = 1 and is_hide in (%s)",(UserSession.getCurrentUser().getPrivacy_model_isopen()?"1":"0"))).count(Contact.class);
        if (count == 0) {
            ApiClient.post("/FriendApi/GetFriendList", new TreeMap<String, String>(), new ContactListHandler(ContactFragment.this));
        } else {
            refreshContacts(new ArrayList<Contact>());
        }

    }

    @Override
    public void onFragmentResume() {
        // Redraws row 0 each time the fragment comes back into view.
        refreshFirstItem();
    }

    /**
     * 删除好友
     */
    public static void showDeleteFriendDialog(final ContactFragment self, final long user_id) {
        MessageDialog messageDialog = new MessageDialog(self.getContext());
        messageDialog.setText(R.id.tv_title, "系统提示");
        messageDialog.setText(R.id.tv_content, "您确定要删除好友吗？");
        messageDialog.setText(R.id.bt_sure, "确定");
        messageDialog.callback = new DeleteFriendCallback(self, user_id);
        messageDialog.showInActivity(self.getActivity());
    }
    /**
     * 移除隐私空间
     */
    public static void showRemovePrivacyDialog(final ContactFragment self, final long user_id, int position) {
        MessageDialog messageDialog = new MessageDialog(self.getContext());
        messageDialog.setText(R.id.tv_title, "系统提示");
        messageDialog.setText(R.id.tv_content, "您确定要将好友从隐私空间中移除吗？");
        messageDialog.setText(R.id.bt_sure, "确定");
        messageDialog.callback = new SetContactHiddenCallback(self, user_id,position);
        messageDialog.showInActivity(self.getActivity());
    }

    /**
     * Static accessors letting listener and callback classes reach the adapter and refresh methods
     * from a fragment reference.
     */
    public static ContactAdapter getAdapter(ContactFragment self)
    {
        return self.adapter;
    }
    public static void refreshContacts(ContactFragment self, List<Contact> contacts)
    {
        self.refreshContacts(contacts);
    }
    public static void refreshContactHeader(ContactFragment self)
    {
        self.refreshFirstItem();
    }
}
