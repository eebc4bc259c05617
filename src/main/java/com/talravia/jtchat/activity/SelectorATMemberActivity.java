/*
 * Lets the user pick one member of a group, with a nickname filter, and returns the pick through a
 * static listener. start stores the group id and listener in static fields before launching, and
 * the instance reads them in initView and loadMembers. loadMembers fetches the members in one
 * page, leaves out the current user and fills allMembers. The text watcher rebuilds
 * filteredMembers by substring match and swaps the adapter data. Tapping a row calls the listener
 * and closes the screen.
 */
package com.talravia.jtchat.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.BaseResultTotalListInfo;
import com.talravia.jtchat.bean.GroupMember;

import com.talravia.http.error.HttpError;
import com.talravia.jtchat.base.util.UserSession;
import app.chat.helper.ApiCallback;
import app.callback2.ItemEventListener;
import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;

import common.util.ApiClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/**
 * The list shows either allMembers or filteredMembers, and the filtering flag records which one.
 */
public class SelectorATMemberActivity extends BaseActivity {
    public EditText searchInput;
    public ImageButton clearButton; // 清空搜索框按钮
    public RecyclerView recyclerView;
    public TextView emptyView;

    public MemberAdapter memberAdapter; // 联系人列表适配器

    /**
     * The unfiltered member list, refilled on each load and used again whenever the search box is
     * emptied.
     */
    public List<GroupMember> allMembers = new ArrayList<>();

    public List<GroupMember> filteredMembers = new ArrayList<>();
    /**
     * True while the search box has text; the list touch handler uses it to decide between
     * resetting the search and hiding the keyboard.
     */
    public boolean filtering = false; // 是否正在筛选中
    /**
     * Static so start can set it before the activity exists; each call to start replaces it.
     */
    public static MemberSelectListener memberSelectListener; // 联系人选择监听

    /**
     * The static fields are assigned before startActivity, so the new instance sees them.
     */
    public static void start(Context context, long groupId, MemberSelectListener listener) {
        Intent starter = new Intent(context, SelectorATMemberActivity.class);
        memberSelectListener = listener;
        SelectorATMemberActivity.groupId = groupId;
        context.startActivity(starter);
    }

    /**
     * Set by start and read by initView and loadMembers.
     */
    public static long groupId;


    @Override
    public void initView() {
        // A non-positive group id closes the screen.
        if (groupId <= 0L) {
            finish();
        }
     LinearLayout titleLayout=   findViewById(R.id.ll_serach);

        searchInput = (EditText) findViewById(R.id.et_content);  // 输入框
        clearButton = (ImageButton) findViewById(R.id.iv_clear); // 清空搜索框按钮
        recyclerView = findViewById(R.id.list);  // 联系人列表
        emptyView = findViewById(R.id.tv_empty); // 空数据提示
    }

    public interface MemberSelectListener {
        void onMemberSelected(GroupMember item);
    }

    @Override
    public void initData() {
        mTitle.setText("选择提醒的人");
        mRight.setVisibility(View.GONE);
        mRightTv.setVisibility(View.GONE);
        // 列表适配器
        memberAdapter = new MemberAdapter();

        // 列表初始化
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(memberAdapter);

        // 搜索输入框变化监听
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence chars, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence chars, int start, int before, int count) {
                // The filter keeps members whose nickname contains the typed text, case-sensitive.
                // With Anna, Ann and Bob, typing Ann keeps Anna and Ann.
                if (chars.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    filtering = true;
                    final String searchKey = searchInput.getText().toString();
                    // filteredMembers is cleared first, so each edit rebuilds it from allMembers.
                    filteredMembers.clear();
                    // 顺序遍历联系人列表，根据用户输入更新列表筛选
                    for (int i = 0, len = allMembers.size(); i < len; i++) {
                        GroupMember contact = allMembers.get(i);
                        if (contact.getUser_nick_name().contains(searchKey)) {
                            filteredMembers.add(contact);
                        }
                    }
                    memberAdapter.setData(filteredMembers);
                } else {
                    // An empty box switches the adapter back to the full list.
                    filtering = false;
                    memberAdapter.setData(allMembers);
                    clearButton.setVisibility(View.INVISIBLE);
                }
                // The empty hint shows only when there is text and the filtered list has no rows.
                emptyView.setVisibility(chars.length() > 0
                        && memberAdapter.getDataCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        memberAdapter.eventListener = new ItemEventListener<GroupMember, ItemViewHolder>() {
            @Override
            public boolean onItemLongClick(GroupMember item, ItemViewHolder rawHolder, int position) {
                ItemViewHolder holder = rawHolder;
                // Returning false leaves long presses unconsumed.
                return false;
            }

            @Override
            public void onItemClick(GroupMember item, ItemViewHolder rawHolder, int position) {
                ItemViewHolder holder = rawHolder;

                // The listener may be null, and the screen closes either way.
                if (memberSelectListener != null) {
                    memberSelectListener.onMemberSelected(item);
                }
                finish();
            }
        };

        // 清空搜索框按钮
        clearButton.setOnClickListener(view -> {
            // Clearing the text fires the watcher, which restores the full list and hides the
            // clear button.
            searchInput.getText().clear();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            emptyView.setVisibility(View.GONE);
        });

        // 列表触摸监听
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // While filtering with no results, touching the list clears the input, and the
                // watcher then restores every member. When not filtering, a touch only hides the
                // keyboard. Returning false lets the list still scroll and take clicks.
                if (filtering) {
                    if (memberAdapter.getDataCount() == 0) {
                        // 筛选无结果时清空输入框，重置UI
                        searchInput.setText("");
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // 收起虚拟键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
                return false;
            }
        });
        // Loading starts only after the adapter and listeners are wired, so the reply has
        // somewhere to go.
        loadMembers();
    }


    public void loadMembers() {
        showDialogHints();
        FormBody.Builder params = new FormBody.Builder();
        // One request asks for page 1 with a page size of 999, so a single page of up to 999
        // members is shown.
        params.add("group_id", groupId + "");
        params.add("page", 1 + "");
        params.add("pageSize", "999");
        ApiClient.post("/GroupApi/GetGroupUserList", params.build(), new ApiCallback<BaseResult<BaseResultTotalListInfo<GroupMember>>>() {
            @Override
            public void onSuccess(BaseResult<BaseResultTotalListInfo<GroupMember>> response) {
                BaseResult<BaseResultTotalListInfo<GroupMember>> result = response;
                if (result.isSuccess()) {
                    // The list is cleared before refilling, so a second load does not duplicate
                    // members.
                    allMembers.clear();
                    for (int j = 0; j < result.getData().getList().size(); j++) {
                        // The current user's own entry is skipped, so it never appears as a
                        // choice.
                        if (result.getData().getList().get(j).getUser_id() != UserSession.getCurrentUser().getId()) {
                            allMembers.add(result.getData().getList().get(j));
                        }
                    }
                    memberAdapter.setData(allMembers);
                }
            }

            @Override
            public void onError(HttpError error) {
            }

            @Override
            public void onFinish() {
                // Dismisses the progress dialog opened at the start of loadMembers.
                dismissAllDialogs();
            }
        });
    }

    /**
     * 联系人列表适配器
     */
    public class MemberAdapter extends BaseRecyclerAdapter<GroupMember> {
        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_contact;
        }

        @Override
        public void bindItem(GroupMember item, ItemViewHolder holder, int position, int viewType) {
            GroupMember contact = item;
            holder.setText2(R.id.item_contact_title, contact.getUser_nick_name());
            // Only the last row hides its divider; with 5 rows, position 4 has no line.
            holder.setVisibility2(R.id.v_line, position != getDataCount() - 1 ? View.VISIBLE : View.GONE);
            // The shared contact row layout has an unread badge, which is always hidden here.
            holder.setVisibility2(R.id.tv_rednum, View.GONE);
            ApiClient.loadImage(context, holder.<ImageView>findView(R.id.cir_conv_avatar), contact.getUser_avatar());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selector_at_member;
    }
}
