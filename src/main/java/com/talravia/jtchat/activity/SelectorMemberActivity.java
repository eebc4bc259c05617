/*
 * Lets the user pick friends from the local contact table and hands their ids back to the caller,
 * or, when the title is the privacy-contact prompt, sends them to the server as privacy contacts.
 * Static helpers pack the size limit, self entry, group row, hide filter, preselected ids and
 * excluded ids into intent extras, and initData reads them back. The list is loaded
 * asynchronously, given an A–Z or "#" letter per contact and sorted. Typing a query swaps in a
 * filtered database query. Taps update a shared set of selected ids that both the list checkboxes
 * and the horizontal avatar strip reflect.
 */
package com.talravia.jtchat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.User;
import com.talravia.jtchat.widget.contact.widget.SideBar;
import com.google.gson.Gson;

import common.util.ApiClient;

import inject.OnClick;

import app.image.ImageLoader;
import app.callback.MemberSelectListener;
import app.callback.HideContactCallback;
import app.callback.PrivacyModeCallback;
import app.chat.list.SelectedAvatarAdapter;
import com.talravia.jtchat.base.util.UserSession;
import app.dialog.MessageDialog;
import app.chat.client.view.contact.sort.LetterIndex;
import app.chat.sort.ContactComparator;
import app.callback2.DialogCallback;
import app.callback2.ItemEventListener;
import app.ui.BaseRecyclerAdapter;
import app.ui.ConfigurableDialogFragment;
import app.ui.ItemViewHolder;
import app.util.AppUtils;
import okhttp3.FormBody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.LitePal;

public class SelectorMemberActivity extends BaseActivity {

   /**
    * Compared with selectedIds.size() in toggleSelect. A value of 1 also turns a tap on another
    * contact into a replacement of the current choice.
    */
   public int maxSize;//最大数量
   public boolean selectGroup;//显示群列表
   public boolean selectMe;//添加自己

   /**
    * Passes no extras, so initData falls back to no size limit, no self entry, no group row, no
    * excluded ids and the hide filter on.
    */
   public static void startFromFragment(Fragment fragment, int requestCode) {
      Intent intent = new Intent(fragment.getContext(), SelectorMemberActivity.class);
      fragment.startActivityForResult(intent, requestCode);
   }

   @Override
   public int getLayoutId() {
      return R.layout.activity_selector_member;
   }

   @Override
   public void initView() {
      // initData replaces this title when a TITLE extra is present, and that title decides whether
      // confirming posts privacy contacts.
      mTitle.setText("选择联系人");
      mRight.setVisibility(View.GONE);
      mRightTv.setVisibility(View.VISIBLE);
      mRightTv.setText("确定");

      groupsLayout = findViewById(R.id.ll_groups);
      recyclerView = findViewById(R.id.list);
      searchInput = findViewById(R.id.et_content);

      clearButton = findViewById(R.id.iv_clear);
      emptyView = findViewById(R.id.tv_empty);
      sideBar = findViewById(R.id.contact_sidebar);
      dialogText = findViewById(R.id.contact_dialog);

      pinyinHelper = LetterIndex.INSTANCE;

      selectedRecycler = findViewById(R.id.recycler_selected);
      selectedAdapter = new SelectedAvatarAdapter<>();
      selectedLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
      selectedRecycler.setLayoutManager(selectedLayoutManager);
      selectedRecycler.setAdapter(selectedAdapter);
   }

   /**
    * Request code 1 is the group picker started from the group row. Its result is forwarded to
    * this screen's caller unchanged, so contacts ticked here are not merged into it.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      if (resultCode == RESULT_OK) {
         if (requestCode == 1) {
            List<Long> members = (List<Long>) data.getSerializableExtra("MEMBERS");
            List<Long> groups = (List<Long>) data.getSerializableExtra("GROUPS");
            // Forwards and closes only when at least one group came back. Otherwise a toast is
            // shown and the picker stays open.
            if (groups.size() > 0) {
               Intent intent = new Intent();
               intent.putExtra("MEMBERS", (Serializable) members);
               intent.putExtra("GROUPS", (Serializable) groups);
               setResult(RESULT_OK, intent);
               finish();
            } else {
               showToastMessage("请选好友或群聊！");
            }
         }
      }
   }

   @Override
   public void onBackPressed() {
      // Outside privacy-contact mode, back simply closes without a result. In that mode a
      // confirmation dialog is shown first.
      if (!mTitle.getText().toString().equals("请选择隐私联系人")) {
         finish();
      } else {

         MessageDialog messageDialog = new MessageDialog(this);
         messageDialog.setText(R.id.tv_title, "系统提示");
         messageDialog.setText(R.id.tv_content, "还没有隐私联系人，您确定要退出吗？");
         messageDialog.setText(R.id.bt_sure, "确定");

         messageDialog.callback = new DialogCallback() {

            @Override
            public void onDialogData(ConfigurableDialogFragment fragment, Object data) {
               // Confirming the dialog posts privacy mode value 1 through setPrivacyModel rather
               // than closing directly.
               setPrivacyModel(SelectorMemberActivity.this, 1);
            }

            @Override
            public void onDialogEvent(ConfigurableDialogFragment fragment
            ) {
            }
         };

         messageDialog.showInActivity(castSelf());

      }
   }


   /**
    * Contacts selected through the members extra but absent from allContacts are dropped here. For
    * example, members [5, 9] with only 9 loaded gives MEMBERS [9] and one FRIENDS entry.
    */
   @OnClick(R.id.tv_setting_right)
   public void onRightClick() {
      List<Long> ids = new ArrayList<>();
      List<Contact> selectedFriends = new ArrayList<>();

      Set<Long> selectedIds = adapter.selectedIds;
      int count = allContacts.size();
      for (int i = 0; i < count; i++) {
         // Ids are collected from the full contact list in its display order, so a search that
         // is showing does not drop selected contacts outside the filtered list.
         if (selectedIds.contains(allContacts.get(i).getUser_id())) {
            ids.add(allContacts.get(i).getUser_id());
            selectedFriends.add(allContacts.get(i));
         }
      }
      // In privacy-contact mode the ids are sent to the server with type 2, val 1, a JSON id array
      // such as "[3,8]" and an empty group list. HideContactCallback receives the same ids and
      // handles the response.
      if (mTitle.getText().toString().equals("请选择隐私联系人")) {

         showLoadingDialog();
         FormBody.Builder builder = new FormBody.Builder();

         builder.add("type", "2");
         builder.add("val", "1");
         builder.add("list_user", new Gson().toJson(ids));
         builder.add("list_group", "[]");
         ApiClient.post("/UserApi/SetPrivacyModel", builder.build(), new HideContactCallback(this, ids, true));
      } else {
         // MEMBERS and FRIENDS are parallel lists in the same sorted order, so index i of each
         // refers to the same contact.
         Intent intent = new Intent();
         intent.putExtra("MEMBERS", (ArrayList<Long>) ids);
         intent.putExtra("FRIENDS", (ArrayList<Contact>) selectedFriends);
         setResult(RESULT_OK, intent);
         finish();
      }
   }


   /**
    * Single mode maps to a limit of 1, otherwise Integer.MAX_VALUE, always with the self entry,
    * without the group row and with the hide filter on.
    */
   public static void startSelect(Activity context, int requestCode, boolean single, List<Long> memberList) {
      startSelectWithLimit(context, requestCode, single ? 1 : Integer.MAX_VALUE, true, false, memberList);
   }

   public static void startSelectWithLimit(Activity context, int requestCode, int size, boolean selectMe, boolean selectGroup, List<Long> memberList) {
      Intent intent = buildIntent(context, true, size, selectMe, selectGroup, memberList, null);
      context.startActivityForResult(intent, requestCode);
   }

   /**
    * Turns the hide filter off and omits the self entry. Ids in blackList are left out of both the
    * full list and search results.
    */
   public static void startSelectWithBlack(Activity context, int requestCode, List<Long> memberList, List<Long> blackList) {
      Intent intent = buildIntent(context, false, Integer.MAX_VALUE, false, false, memberList, blackList);
      context.startActivityForResult(intent, requestCode);
   }

   /**
    * Extra keys must match those read in initData. Note that preselected ids go under "Members",
    * while results come back under "MEMBERS".
    */
   public static Intent buildIntent(Context context, boolean checkHide,int size, boolean selectMe, boolean showGroup, List<Long> memberList, List<Long> blackList) {
      Intent intent = new Intent(context, SelectorMemberActivity.class);
      intent.putExtra("INTENT_SIZE", size);
      intent.putExtra("INTENT_SELECTME", selectMe);
      intent.putExtra("selectGroup", showGroup);
      intent.putExtra("blackList", (Serializable) blackList);
      intent.putExtra("isCheckHide", checkHide);
      intent.putExtra("Members", (Serializable) memberList);

      return intent;
   }

   //------------------------------------------------------------------------------------------

   public RecyclerView recyclerView;
   public TextView dialogText;
   public SideBar sideBar;
   public LinearLayoutManager listLayoutManager;
   public ImageButton clearButton;
   public EditText searchInput;

   public LinearLayout groupsLayout;
   public SelectedAvatarAdapter<Contact> selectedAdapter;

   /**
    * Created in initData after members is set, because its constructor copies members into
    * selectedIds.
    */
   public ContactAdapter adapter;
   public LetterIndex pinyinHelper;
   public RecyclerView selectedRecycler;
   public LinearLayoutManager selectedLayoutManager;
   public TextView emptyView;
   /**
    * The full filtered and sorted list. It is refilled in place on each load and is the source for
    * restoring the list when the search box empties, and for collecting results on confirm.
    */
   public List<Contact> allContacts = new ArrayList<>();
   /**
    * True while the search box holds text. It makes a row tap clear the query, and makes a touch
    * on an empty result list reset the search.
    */
   public boolean searching = false;

   public List<Long> members;
   public List<Long> blackList;
   /**
    * Static, so the value read by the most recently initialised instance applies to every
    * instance. Both queries append the is_hide condition only when it is true.
    */
   public static boolean checkHide = false;


   /**
    * Uses views found in initView, so it depends on that having run first.
    */
   @Override
   public void initData() {

      String title = getIntent().getStringExtra("TITLE");
      if (title != null) {
         mTitle.setText(title);
      }

      // Defaults apply when extras are absent: no size limit, no self entry, no group row and the
      // hide filter on.
      maxSize = getIntent().getIntExtra("INTENT_SIZE", Integer.MAX_VALUE);
      selectMe = getIntent().getBooleanExtra("INTENT_SELECTME", false);
      selectGroup = getIntent().getBooleanExtra("selectGroup", false);
      members = (List<Long>) getIntent().getSerializableExtra("Members");
      checkHide = getIntent().getBooleanExtra("isCheckHide", true);
      if (members == null) members = new ArrayList<>();

      blackList = (List<Long>) getIntent().getSerializableExtra("blackList");

      if (blackList == null) {
         blackList = new ArrayList<>();
      }
      sideBar.setTextView(dialogText);

      // Scrolls the list so the first row whose sort letter matches the touched letter sits at the
      // top. If no row matches, for example touching "Q" with no Q contacts, the list does not
      // move.
      sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

         @Override
         public void onTouchingLetterChanged(String s) {
            char letter = s.charAt(0);
            // 查找首字母对应的第一个位置
            int position = -1;
            if (adapter.getDataCount() != 0) {
               for (int i = 0; i < adapter.getItemCount(); i++) {
                  if (adapter.items.get(i).getSortLetters().toUpperCase().charAt(0) == letter) {
                     position = i;
                     break;
                  }
               }
            }
            if (position != -1) {
               SelectorMemberActivity.this.listLayoutManager.scrollToPositionWithOffset(position, 0);
            }
         }
      });

      groupsLayout.setVisibility(selectGroup ? View.VISIBLE : View.GONE);

      adapter = new ContactAdapter();
      recyclerView.setAdapter(adapter);

      listLayoutManager = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(listLayoutManager);

      // Opens the group picker with request code 1, which onActivityResult expects.
      groupsLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            SelectorGroupsActivity.start(castSelf(), 1);
         }
      });

      searchInput.addTextChangedListener(new TextWatcher() {

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each keystroke with text runs a new synchronous database query. Clearing the text
            // restores the full list and the group row according to selectGroup.
            if (s.length() > 0) {
               clearButton.setVisibility(View.VISIBLE);
               groupsLayout.setVisibility(View.GONE);

               searching = true;
               searchContacts();

            } else {
               searching = false;
               groupsLayout.setVisibility(selectGroup ? View.VISIBLE : View.GONE);
               adapter.setData(allContacts);
               clearButton.setVisibility(View.INVISIBLE);
            }
         }

         @Override
         public void afterTextChanged(Editable s) {
         }

      });

      selectedAdapter.eventListener = new ItemEventListener<Contact, ItemViewHolder>() {

         @Override
         public boolean onItemLongClick(Contact data, ItemViewHolder vh, int position) {
            return false;
         }

         // A tap on an avatar deselects that contact. Only the matching row of the currently shown
         // data is refreshed, so it also works during a search.
         @Override
         public void onItemClick(Contact data, ItemViewHolder vh, int position) {
            selectedAdapter.removeItem(position);
            adapter.selectedIds.remove(data.getUser_id());
            int count = adapter.getDataCount();
            for (int i = 0; i < count; i++) {
               if (adapter.getItem(i).getUser_id() == data.getUser_id()) {
                  adapter.notifyItemChanged(i);
                  break;
               }
            }
         }
      };

      adapter.eventListener = new ItemEventListener<Contact, ItemViewHolder>() {

         @Override
         public boolean onItemLongClick(Contact data, ItemViewHolder vh, int position) {
            return false;
         }

         @Override
         public void onItemClick(Contact data, ItemViewHolder vh, int position) {

            ItemViewHolder holder = vh;
            // toggleSelect gets the holder, so the checkbox is updated in place instead of
            // rebinding the list.
            adapter.toggleSelect(data, holder);

            // Clearing the query fires the text watcher, which puts back the full list after each
            // pick made from search results.
            if (searching) {
               searchInput.getText().clear();
            }
         }
      };

      // Clearing the text also restores the full list through the watcher. The keyboard and the
      // no-results view are then hidden.
      clearButton.setOnClickListener(view -> {
         searchInput.getText().clear();
         InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
         inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
         emptyView.setVisibility(View.GONE);
      });

      recyclerView.setOnTouchListener(new android.view.View.OnTouchListener() {
         public boolean onTouch(View v, MotionEvent event) {
            // Touching an empty result list resets the search. With results showing, nothing
            // happens, and outside search the touch only hides the keyboard.
            if (searching) {
               if (adapter.getDataCount() == 0) {
                  searchInput.setText("");
                  emptyView.setVisibility(View.GONE);
               }
            } else {
               InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
               inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
            // Returning false leaves the touch to the RecyclerView, so scrolling and row clicks
            // still work.
            return false;
         }
      });

      loadContacts();
   }

   public void loadContacts() {

      showDialogHints();

      // The friend query binds "1" to is_friend. With the hide filter on, " and is_hide in (1)" or
      // "(0)" is appended depending on whether the current user's privacy mode is open. The result
      // arrives asynchronously in the callback.
      LitePal.where(AppUtils.newBuilderFrom("is_friend = ?").append(checkHide ? String.format(" and is_hide in (%s)", UserSession.getCurrentUser().getPrivacy_model_isopen() ? "1" : "0") : "").toString(), "1").findAsync(Contact.class).listen((contactss) -> {
         dismissAllDialogs();

         List<Contact> contacts = contactss;

         // The self entry is built from the session user and exists only in this list, so
         // searchContacts, which reads only the database, never returns it.
         if (selectMe) {
            Contact c = new Contact();
            User me = UserSession.getCurrentUser();
            c.setUser_id(me.getId());
            c.setUser_avatar(me.getAvatar());
            c.setUser_name(me.getNick_name());
            c.setUser_mobile(me.getMobile());

            contacts.add(0, c);
         }

         // 首先根据汉语拼音的ABCDEFG...来排序
         List<Contact> validList = new ArrayList<>();
         for (Contact contact : contacts) {

            boolean fixed = false;
            // Excluded ids are skipped before any sort letter is assigned.
            for (Long id : blackList) {
               if (id == contact.getUser_id()) {
                  fixed = true;
               }
            }
            if (fixed) continue;

            String pinyin = pinyinHelper.toPinyin(contact.getFriend_nick());
            // Only the first character of the pinyin is kept and uppercased. For example "zhang"
            // gives "Z", while a first character outside A–Z, such as "3", gives "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
               contact.setSortLetters(sortString);
            } else {
               contact.setSortLetters("#");
            }
            validList.add(contact);
         }

         Collections.sort(validList, new ContactComparator());

         // The same list object is cleared and refilled so that the search watcher and
         // onRightClick see the new contacts.
         allContacts.clear();
         allContacts.addAll(validList);
         adapter.setData(allContacts);

         // An empty result, for example when every friend is excluded, shows a notice whose
         // callback is a MemberSelectListener for this screen.
         if (validList.size() == 0) {

            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setText(R.id.tv_title, "系统提示");
            messageDialog.setConfirmText("知道了");
            messageDialog.setText(R.id.tv_content, "好友列表为空!");
            messageDialog.callback = new MemberSelectListener(SelectorMemberActivity.this);
            messageDialog.show(getSupportFragmentManager());
         }
      });
   }

   public final void searchContacts() {
      // The query is wrapped for a substring match, so typing "li" searches "%li%" in user name,
      // mobile and friend nickname.
      String key = "%" + searchInput.getText().toString() + "%";
      // Uses the same friend and is_hide conditions as loadContacts, but runs a blocking find on
      // the calling thread.
      List<Contact> contacts = LitePal.where(AppUtils.newBuilderFrom("is_friend = 1 and ( user_name like ? or user_mobile like ? or friend_nick like ? ) ").append(checkHide ? String.format(" and is_hide in (%s)", UserSession.getCurrentUser().getPrivacy_model_isopen() ? "1" : "0") : "").toString(), key, key, key).find(Contact.class);

      List<Contact> validList = new ArrayList<>();
      for (Contact contact : contacts) {

         boolean exists = false;
         for (Long id : blackList) {
            if (id == contact.getUser_id()) {
               exists = true;
            }
         }
         if (exists) continue;

         String pinyin = pinyinHelper.toPinyin(contact.getFriend_nick());
         String sortString = pinyin.substring(0, 1).toUpperCase();

         if (sortString.matches("[A-Z]")) {
            contact.setSortLetters(sortString);
         } else {
            contact.setSortLetters("#");
         }
         validList.add(contact);
      }
      Collections.sort(validList, new ContactComparator());

      // Only the shown data changes. allContacts keeps the full list, and the no-results view is
      // shown when nothing matched.
      adapter.setData(validList);
      emptyView.setVisibility(validList.size() == 0 ? View.VISIBLE : View.GONE);
   }

   /**
    * Selection state lives in selectedIds, keyed by user id, so it survives switching between full
    * and filtered data.
    */
   public class ContactAdapter extends BaseRecyclerAdapter<Contact> {

      public Set<Long> selectedIds = new HashSet<>();

      /**
       * Seeds only the ids, so preselected contacts appear as ticked rows while the avatar strip
       * starts empty.
       */
      public ContactAdapter() {
         for (Long id : members) {
            selectedIds.add(id);
         }
      }

      @Override
      public int getLayoutId(int type) {
         return R.layout.item_select_member;
      }

      @Override
      public void bindItem(Contact item, ItemViewHolder holder, int position, int type) {
         CheckBox checkBox = (CheckBox) holder.findView(R.id.checkbox);
         // The checkbox ignores taps, so every change goes through the row click and toggleSelect.
         checkBox.setClickable(false);
         checkBox.setChecked(selectedIds.contains(item.getUser_id()));

         // The letter header is shown on the first row and wherever the letter differs from the
         // row before. For letters A, A, B, rows 0 and 2 get headers.
         holder.setVisible(R.id.header, position == 0 || !item.getSortLetters().equals(getItem(position - 1).getSortLetters()));

         // The divider is hidden on the last row and before a letter change. For A, A, B, only row
         // 0 shows it.
         holder.setVisibility2(R.id.v_line, position == getDataCount() - 1 || !item.getSortLetters().equals(getItem(position + 1).getSortLetters()) ? View.GONE : View.VISIBLE);
         holder.setText2(R.id.header, item.getSortLetters());
         holder.setText2(R.id.name, item.getFriend_nick());
         ImageLoader.with(context)
                 .load(item.getUser_avatar())
                 .placeholder(R.mipmap.ic_groups)
                 .error(R.mipmap.ic_groups).into((ImageView) holder.findView(R.id.iv_avatar));
      }


      /**
       * A holder may be null, in which case the whole list is rebound instead of one checkbox.
       */
      public void toggleSelect(Contact item, ItemViewHolder holder) {
         CheckBox checkBox = holder != null ? (CheckBox) holder.findView(R.id.checkbox) : null;

         if (selectedIds.contains(item.getUser_id())) {
            selectedIds.remove(item.getUser_id());

            int count = selectedAdapter.getDataCount();
            for (int i = 0; i < count; i++) {
               if (selectedAdapter.getItem(i).getUser_id() == item.getUser_id()) {
                  selectedAdapter.removeItem(i);
                  break;
               }
            }
         } else {
            // Below the limit a pick is added to the set and to the avatar strip, which then
            // scrolls to its end. At the limit with a limit above 1, nothing changes; for example,
            // a fourth tap with a limit of 3 leaves the row unticked.
            if (selectedIds.size() < maxSize) {
               selectedIds.add(item.getUser_id());

               selectedAdapter.addItem(item);
               // 滚到最后
               selectedLayoutManager.scrollToPositionWithOffset(selectedAdapter.getDataCount() - 1, 0);
            } else {
               // 单选
               if (maxSize == 1) {
                  // With a limit of 1, tapping contact 9 while 7 is selected leaves only {9}, and
                  // the avatar strip holds only 9.
                  selectedIds.clear();
                  selectedIds.add(item.getUser_id());

                  selectedAdapter.clearItems();
                  selectedAdapter.addItem(item);
                  // 滚到最后
                  selectedLayoutManager.scrollToPositionWithOffset(selectedAdapter.getDataCount() - 1, 0);
                  // A full rebind is needed here because the previously ticked row must be
                  // unticked too, so the single-row update below is skipped.
                  notifyDataSetChanged();
                  return;
               }
            }
         }

         // Resyncs the tapped checkbox with the set, which also covers the at-limit case where the
         // tap was refused.
         if (checkBox != null) {
            checkBox.setChecked(selectedIds.contains(item.getUser_id()));
         } else {
            notifyDataSetChanged();
         }
      }


   }


   //设置隐私模式
   public static void setPrivacyModel(SelectorMemberActivity activity, int value) {

      // Posts type 1 with the given value, for example val "1", and leaves handling of the
      // response and the loading dialog to PrivacyModeCallback.
      activity.showLoadingDialog();
      FormBody.Builder builder = new FormBody.Builder();

      builder.add("type", "1");
      builder.add("val", value + "");

      ApiClient.post("/UserApi/SetPrivacyModel", builder.build(), new PrivacyModeCallback(activity, value));


   }

}
