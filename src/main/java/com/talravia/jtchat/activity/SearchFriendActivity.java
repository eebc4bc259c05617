/*
 * Searches the local LitePal database for friends, joined groups or both, and shows the matches as
 * a list with sections. The mode extra passed through start sets the scope: 0 searches both, 1
 * contacts only, 2 groups only; any other value queries nothing. Each change that leaves the input
 * non-empty reruns searchContacts. That method builds a LIKE pattern, converts the rows to User
 * items and puts a header item before each non-empty section. Tapping an item with a positive
 * chat_type opens that chat.
 */
package com.talravia.jtchat.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talravia.jtchat.base.util.UserSession;
import app.chat.list.ContactAdapter2;
import app.util.AppUtils;
import app.callback2.ItemEventListener;
import app.notify.WindowHelper;
import app.ui.ItemViewHolder;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.bean.Contact;
import com.talravia.jtchat.bean.GroupInfo;
import com.talravia.jtchat.bean.User;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public final class SearchFriendActivity extends BaseActivity {

    public static void start(Context context, int mode) {
        context.startActivity(new Intent(context, SearchFriendActivity.class).putExtra("mode", mode));
    }

    public int mode;
    public EditText searchInput;
    public ImageButton clearButton;
    public TextView emptyView, cancelView;
    public RecyclerView recyclerView;

    public ContactAdapter2 adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_chat;
    }

    @Override
    public void initView() {
        // A missing extra gives 0, which searches both contacts and groups.
        mode = this.getIntent().getIntExtra("mode", 0);
        WindowHelper.setLightStatusBar(getWindow(), true);
        searchInput = findViewById(R.id.et_content);
        clearButton = findViewById(R.id.iv_clear);
        recyclerView = findViewById(R.id.recycler);
        emptyView = findViewById(R.id.tv_empty);
        cancelView = findViewById(R.id.tv_cancel);
        // The base title bar and its divider are hidden; this screen uses its own input and cancel
        // controls.
        findViewById(R.id.rl_titlebar).setVisibility(View.GONE);
        findViewById(R.id.titlebar_line).setVisibility(View.GONE);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
    }

    @Override
    public void initData() {

        if (mode == 1) {
            searchInput.setHint("联系人");
        } else if (mode == 2) {
            searchInput.setHint("群聊名称");
        }
        adapter = new ContactAdapter2();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.eventListener = new ItemEventListener() {
            @Override
            public boolean onItemLongClick(Object data, RecyclerView.ViewHolder viewHolder, int position) {
                User item = (User) data;
                ItemViewHolder holder = (ItemViewHolder) viewHolder;
                // Returning false leaves the long press unconsumed; nothing else happens.
                return false;
            }

            @Override
            public void onItemClick(Object data, RecyclerView.ViewHolder viewHolder, int position) {
                User item = (User) data;
                ItemViewHolder holder = (ItemViewHolder) viewHolder;
                // Header rows carry negative chat_type and are skipped. The id and type are read
                // from adapter.items at position, which must be the same item as data.
                if (item.getChat_type() > 0) {
                    ChatActivity.startChat(castSelf(), adapter.items.get(position).getId(), adapter.items.get(position).getChat_type());
                }
            }
        };
        recyclerView.setAdapter(adapter);

        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change runs both database queries synchronously on the UI thread.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    searchContacts();
                } else {
                    // Empty input clears the results but leaves emptyView as it was.
                    adapter.clearItems();
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        clearButton.setOnClickListener(arg0 -> {
            // Clearing the text already fires the watcher's empty branch. The explicit clearItems
            // and the hidden emptyView cover the empty hint, which the watcher leaves alone.
            searchInput.getText().clear();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            if (adapter != null) adapter.clearItems();
            emptyView.setVisibility(View.GONE);
        });
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

    public final void searchContacts() {
        // Wraps the raw input for a contains match, so "li" gives "%li%". A % or _ typed by the
        // user keeps its LIKE meaning.
        String searchClause = AppUtils.newBuilderFrom("%").append(searchInput.getText().toString()).append("%").toString();
        List<Contact> contacts = null;
        if (mode == 1 || mode == 0) {
            // With privacy mode on, only contacts with is_hide 1 match; with it off, only those
            // with is_hide 0.
            String condClause = UserSession.getCurrentUser().getPrivacy_model_isopen() ? "1" : "0";
            // String.format inserts only the fixed is_hide list. The user text goes in through the
            // three ? placeholders.
            contacts = LitePal.where(String.format("(user_name like ? or user_mobile like ? or friend_nick like ?) and is_hide in (%s) and is_friend = 1", condClause),
                    searchClause, searchClause, searchClause).find(Contact.class);
        }


        List<GroupInfo> groups = null;
        if (mode == 2 || mode == 0) {
            // Groups differ from contacts: privacy mode on allows is_hide 1 only, while off allows
            // both 1 and 0.
            String condClause = UserSession.getCurrentUser().getPrivacy_model_isopen() ? "1" : "1,0";
            groups = LitePal.where(String.format("(name like ? or introl like ?) and is_hide in (%s) and is_join = 1", condClause),
                    searchClause, searchClause).find(GroupInfo.class);
        }
        List<User> items = new ArrayList<>();
        if (contacts != null) {
            // addFlag inserts one header before the first contact only, so an empty result adds no
            // header. For example, two contacts and one group give [header -1, c1, c2, header -2,
            // g1].
            boolean addFlag = true;
            for (Contact c : contacts) {
                if (addFlag) {
                    User tag = new User();
                    tag.setChat_type(-1);
                    items.add(tag);
                    addFlag = false;
                }
                items.add(c.convertToUser());
            }
        }

        if (groups != null) {
            boolean addFlag = true;
            for (GroupInfo g : groups) {
                if (addFlag) {
                    User tag = new User();
                    tag.setChat_type(-2);
                    items.add(tag);
                    addFlag = false;
                }
                items.add(g.convertToUser());
            }
        }
        adapter.setData(items);
        // The empty view shows only when both sections found nothing, since headers are added only
        // alongside real rows.
        emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
