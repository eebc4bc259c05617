/*
 * Lets the user pick chat groups from the local database and sends the chosen ones back to the
 * caller. initData reads the launch extras (selection cap, hide filter, excluded ids, preselected
 * ids) and wires the sidebar, search box and both lists. It then calls loadGroups, which fills
 * allGroups asynchronously. Typing swaps the main list for filterGroups results, and clearing the
 * box restores allGroups. The live selection is GroupAdapter.selectedIds, with the horizontal
 * avatar list mirroring it; toggleSelect and the avatar click handler keep the two in step, and
 * the confirm click builds the result from allGroups and that set.
 */
package com.talravia.jtchat.activity;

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
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.bean.GroupInfo;
import com.talravia.jtchat.widget.contact.widget.SideBar;

import inject.OnClick;

import app.chat.list.SelectedAvatarAdapter;
import app.callback.SelectorGroupsFinishCallback;
import app.callback2.ItemEventListener;
import com.talravia.jtchat.base.util.UserSession;
import app.image.ImageLoader;
import app.ui.BaseRecyclerAdapter;
import app.ui.ItemViewHolder;
import app.util.AppUtils;
import app.dialog.MessageDialog;
import app.chat.sort.GroupInfoComparator;
import app.chat.client.view.contact.sort.LetterIndex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.LitePal;

public class SelectorGroupsActivity extends BaseActivity{

    /**
     * Besides showing rows, this adapter owns the live selection set that the confirm click reads.
     */
    public GroupAdapter groupAdapter;
    public RecyclerView recyclerView;
    public RecyclerView selectedRecycler;
    public SelectedAvatarAdapter<GroupInfo> selectedAdapter;
    public LinearLayoutManager selectedLayoutManager;
    public LinearLayoutManager layoutManager;
    public EditText searchEdit;
    public SideBar sideBar;
    public TextView dialogText;
    public TextView emptyView;
    /**
     * Turns group names into pinyin so each group gets a one-letter sort key.
     */
    public LetterIndex characterParser;

    /**
     * True while the search box is non-empty; a row pick during a search clears the box, which
     * brings back the full list.
     */
    public boolean isSearching = false;
    public ImageButton clearButton;
    /**
     * Full sorted result of the last loadGroups; search results go straight to the adapter and
     * never replace this list.
     */
    public List<GroupInfo> allGroups = new ArrayList<>();
    /**
     * Ids preselected by the caller; copied once into GroupAdapter's set when it is built, and
     * later picks only change that set.
     */
    public List<Long> selectedIds;
    /**
     * Group ids left out of both the initial load and every search.
     */
    public List<Long> blackList;

    /**
     * Upper bound on how many groups may be picked; defaults to 1.
     */
    public int selectSize;
    /**
     * When true, both queries add an is_hide condition.
     */
    public boolean isCheckHide;

    @Override
    public int getLayoutId() {
        return R.layout.activity_selecter_group;
    }

    @Override
    public void initView() {
        mTitle.setText("选择群聊");
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText("确定");

        characterParser = LetterIndex.INSTANCE;

        recyclerView = findViewById(R.id.list);
        emptyView = findViewById(R.id.tv_empty);

        searchEdit = findViewById(R.id.et_content);
        clearButton = findViewById(R.id.iv_clear);
        sideBar = findViewById(R.id.contact_sidebar);
        dialogText = findViewById(R.id.contact_dialog);
    }

    @Override
    public void initData() {
        // Defaults apply when the extras are absent: at most one pick and the hide filter on;
        // startWithSelection sends isCheckHide as false.
        selectSize = getIntent().getIntExtra("selectSize",1);
        isCheckHide = getIntent().getBooleanExtra("isCheckHide",true);
        selectedIds = new ArrayList<>();
        blackList = (List<Long>) getIntent().getSerializableExtra("blackList");
        // A missing blacklist becomes an empty list so the filtering loops need no null check.
        if (blackList == null) {
            blackList = new ArrayList<>();
        }
        List<Long> selectedIdList = (List<Long>)getIntent().getSerializableExtra("selectedIdList");
        if (selectedIdList != null) {
            selectedIds.addAll(selectedIdList);
        }
        sideBar.setTextView(dialogText);
        // Scans the shown rows for the first whose sort letter, upper-cased, starts with the
        // touched letter, and scrolls it to the top. With rows sorted A, A, C, touching "C" gives
        // position 2. No match leaves the list where it is.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                BaseRecyclerAdapter adapter = groupAdapter;
                char letter = s.charAt(0);
                // 该字母首次出现的位置
                int position = -1;
                if (adapter.getDataCount() != 0) {
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        if (((GroupInfo) adapter.items.get(i)).getSortLetters().toUpperCase().charAt(0) == letter) {
                            position = i;
                            break;
                        }
                    }
                }
                if (position != -1) {
                    layoutManager.scrollToPositionWithOffset(position,0);
                }
            }
        });

        // Must be built after selectedIds is filled above, because the constructor copies those
        // ids into its own set.
        groupAdapter = new GroupAdapter();
        recyclerView.setAdapter(groupAdapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        groupAdapter.eventListener = new ItemEventListener() {
            @Override
            public boolean onItemLongClick(Object object, RecyclerView.ViewHolder holder, int position) {
                return false;
            }

            @Override
            public void onItemClick(Object object, RecyclerView.ViewHolder holder, int position) {
                GroupInfo item = (GroupInfo) object;
                groupAdapter.toggleSelect(item,(ItemViewHolder) holder);
                // Clearing the text goes through the text watcher, which puts allGroups back in
                // the list.
                if (isSearching) {
                    getSearchEdit(SelectorGroupsActivity.this).getText().clear();
                }
            }
        };
        searchEdit.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            // Each non-empty change runs a database query on the calling thread through
            // filterGroups. An empty box restores allGroups and hides the clear button.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    isSearching = true;
                    filterGroups();
                } else {
                    isSearching = false;
                    groupAdapter.setData(allGroups);
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Clearing the text restores the full list through the watcher. The empty view is hidden
        // here because only filterGroups ever shows it.
        clearButton.setOnClickListener((v)->{
            searchEdit.getText().clear();
            InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            emptyView.setVisibility(View.GONE);
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching a list that shows no search hits resets the search. Returning false
                // lets the touch still reach the list.
                if (isSearching && groupAdapter.getDataCount() == 0) {
                    searchEdit.setText("");
                }
                return false;
            }
        });
        selectedRecycler = (RecyclerView) findViewById(R.id.recycler_selected);
        selectedAdapter = new SelectedAvatarAdapter<>();
        selectedLayoutManager = new LinearLayoutManager(this);
        selectedLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        selectedRecycler.setLayoutManager(selectedLayoutManager);
        selectedRecycler.setAdapter(selectedAdapter);
        selectedAdapter.eventListener = new ItemEventListener() {
            @Override
            public boolean onItemLongClick(Object object, RecyclerView.ViewHolder holder, int position) {
                return false;
            }

            @Override
            public void onItemClick(Object object, RecyclerView.ViewHolder holder, int position) {
                // Drops the avatar and the id, then refreshes only the row with the same id among
                // the rows shown now. If that group is filtered out, no row is refreshed here, and
                // its checkbox is read from the set when it is next bound.
                GroupInfo item = (GroupInfo) object;
                selectedAdapter.removeItem(position);
                GroupAdapter adapter = groupAdapter;
                // The list row refreshed is the one whose GroupInfo has the same group id.
                adapter.selectedIds.remove(item.getGroup_id());
                int size = adapter.getDataCount();
                for(int i = 0; i < size; i++){
                    GroupInfo groupInfo = (GroupInfo) adapter.getItem(i);
                    if(Long.valueOf(groupInfo.getGroup_id()).equals(item.getGroup_id())){
                        adapter.notifyItemChanged(i);
                        break;
                    }

                }
            }
        };
        // Runs last, once both adapters and the layout manager exist for the load callback to use.
        loadGroups();
    }

    public static EditText getSearchEdit(SelectorGroupsActivity activity) {
        return activity.searchEdit;
    }

    /**
     * Shows the hint dialog, then queries joined groups asynchronously. When isCheckHide is set,
     * the condition becomes "is_hide in (1)" if the current user's privacy model is open, and "in
     * (1,0)" otherwise. The callback removes blacklisted ids, gives each group a sort letter,
     * sorts the list, and replaces allGroups and the adapter data.
     */
    public void loadGroups()
    {
        showDialogHints();
        LitePal.where(AppUtils.newBuilderFrom("is_join = 1").append(
                isCheckHide ? String.format(" and is_hide in (%s)", UserSession.getCurrentUser().getPrivacy_model_isopen() ? "1":"1,0")
                        : ""
        ).toString()).findAsync(GroupInfo.class).listen(list -> {
            dismissAllDialogs();
            List<GroupInfo> groups = new ArrayList<>();
            for (GroupInfo val : list) {
                boolean isBlack = false;
                for (Long id : blackList) {
                    if (id == val.getGroup_id()) {
                        isBlack = true;
                    }
                }
                if (isBlack) continue;
                // 汉字转换成拼音
                String pinyin = characterParser.toPinyin(val.getName());
                // Takes the first pinyin character, so the pinyin must be non-empty. A pinyin
                // starting "zhang" gives "Z", while one starting with a digit fails the [A-Z] test
                // and gets "#".
                String sortString = pinyin.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    val.setSortLetters(sortString);
                } else {
                    val.setSortLetters("#");
                }
                groups.add(val);
            }
            // bindItem shows a header only where a row's letter differs from the previous row's.
            // The order this comparator produces therefore decides how many headers each letter
            // gets.
            Collections.sort(groups, new GroupInfoComparator());
            // Refilled in place, so the field keeps referring to the one list that the watcher
            // restores and the confirm click reads.
            allGroups.clear();
            allGroups.addAll(groups);
            groupAdapter.setData(allGroups);
            if (groups.size() == 0)
            {
                // With nothing to choose from, a notice is shown, and its callback is a
                // SelectorGroupsFinishCallback built on this activity.
                MessageDialog messageDialog = new MessageDialog(this);
                messageDialog.setText(R.id.tv_title, "系统提示");
                messageDialog.setConfirmText("知道了");
                messageDialog.setText(R.id.tv_content, "您还没有群组!");
                messageDialog.callback = new SelectorGroupsFinishCallback(this);
                messageDialog.show(getSupportFragmentManager());
            }
        });
    }

    /**
     * Runs on the calling thread (find, not findAsync). It matches the typed text against name or
     * introl, under the same join, hide and blacklist rules and the same lettering and sort as
     * loadGroups. The adapter gets a fresh list, so allGroups is untouched, and the empty view
     * shows when nothing matches.
     */
    public final void filterGroups()
    {
        // Typing "abc" gives "%abc%", which is bound to both placeholders, so it matches anywhere
        // in either column.
        String key = AppUtils.newBuilderFrom("%").append(searchEdit.getText().toString()).append("%").toString();
        List<GroupInfo> list = LitePal.where(
                " is_join = 1 and ( name like ? or introl like ? )" + (
                        isCheckHide ? String.format(" and is_hide in (%s)", UserSession.getCurrentUser().getPrivacy_model_isopen() ? "1":"1,0")
            : ""), key, key).find(GroupInfo.class);
        List<GroupInfo> groups = new ArrayList<>();
        for (GroupInfo val : list) {
            boolean isBlack = false;
            for (Long id : blackList) {
                if (id == val.getGroup_id()) {
                    isBlack = true;
                }
            }
            if (isBlack) continue;
            String pinyin = characterParser.toPinyin(val.getName());
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                val.setSortLetters(sortString);
            } else {
                val.setSortLetters("#");
            }
            groups.add(val);
        }
        Collections.sort(groups, new GroupInfoComparator());
        groupAdapter.setData(groups);
        emptyView.setVisibility(groups.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Walks allGroups instead of the id set, so results come back in list order, not pick order.
     * Ids in the set with no matching loaded group, such as a preselected id that is blacklisted,
     * are not returned. The extras are MEMBERS (ids) and GROUPS (the GroupInfo objects).
     */
    @OnClick(R.id.tv_right)
    public void onClick(View view) {
        if ((view.getId() == R.id.tv_right))
        {
            List<Long> selectedIds = new ArrayList<>();
            List<GroupInfo> gs = new ArrayList<>();
            final GroupAdapter adapter = groupAdapter;
            Set<Long> ids = adapter.selectedIds;
            // Groups are collected from the full list, so an active search filter drops none of
            // the selected ones.
            int size = allGroups.size();
            for (int i = 0; i < size; i++) {
                if (ids.contains(allGroups.get(i).getGroup_id())) {
                    selectedIds.add(allGroups.get(i).getGroup_id());
                    gs.add(allGroups.get(i));
                }
            }

            Intent intent = new Intent();
            intent.putExtra("MEMBERS",(Serializable) selectedIds);
            intent.putExtra("GROUPS",(Serializable) gs);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    public class GroupAdapter extends BaseRecyclerAdapter
    {

        /**
         * The live selection; being a HashSet, a repeated id is kept once.
         */
        public Set<Long> selectedIds;

        public GroupAdapter() {
            this.selectedIds = new HashSet<>();
            for (Long id : SelectorGroupsActivity.this.selectedIds) {
                this.selectedIds.add(id);
            }
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_select_member;
        }

        @Override
        public void bindItem(Object object, ItemViewHolder holder, int position, int viewType) {
            GroupInfo item = (GroupInfo) object;
            final CheckBox checkBox = (CheckBox) holder.findView(R.id.checkbox);
            // The checkbox does not take clicks itself; row clicks go through toggleSelect, and
            // the box only shows set membership.
            checkBox.setClickable(false);
            checkBox.setChecked(selectedIds.contains(item.getGroup_id()));
            boolean visibility;
            // Headers and dividers depend on the neighbouring rows. With letters A, A, B, headers
            // show on rows 0 and 2, and only row 0 keeps its divider, since row 1 ends a section
            // and row 2 is last.
            visibility = position == 0 || !(item.getSortLetters().equals(((GroupInfo) getItem(position - 1)).getSortLetters()));
            holder.setVisible(R.id.header, visibility);
            int vl = View.VISIBLE;
            if (position == getDataCount() - 1 || !item.getSortLetters().equals(((GroupInfo) getItem(position + 1)).getSortLetters())) {
                vl = View.GONE;
            }
            holder.setVisibility2(R.id.v_line, vl);
            holder.setText2(R.id.header, item.getSortLetters());
            holder.setText2(R.id.name, item.getName());
            ImageLoader.with(context)
                    .load(item.getAvatar())
                    .placeholder(R.mipmap.icon_user_male)
                    .error(R.mipmap.icon_user_male)
                    .into((ImageView) holder.findView(R.id.iv_avatar));
        }
        /**
         * Handles three cases. Tapping a picked group removes it from the set and from the avatar
         * list. At the cap with selectSize 1, the tap replaces the single pick and redraws every
         * row so the old box clears. At a cap above 1, nothing changes; with 3 of 3 picked, a
         * fourth tap leaves its box unchecked. Otherwise the group is added and the avatars scroll
         * to the end.
         */
        public void toggleSelect(GroupInfo item, ItemViewHolder holder) {
            CheckBox checkBox = null;
            if (holder != null) {
                checkBox = (CheckBox) holder.findView(R.id.checkbox);
            }
            if (selectedIds.contains(item.getGroup_id())) {
                selectedIds.remove(item.getGroup_id());
                int size = selectedAdapter.getDataCount();
                for (int i = 0; i < size; i++) {
                    if (selectedAdapter.getItem(i).getGroup_id() == item.getGroup_id()) {
                        selectedAdapter.removeItem(i);
                        break;
                    }
                }
            }
            else if (this.selectedIds.size() >= selectSize) {
                if(selectSize == 1){
                    selectedIds.clear();
                    selectedIds.add(item.getGroup_id());
                    selectedAdapter.clearItems();
                    selectedAdapter.addItem(item);
                    selectedLayoutManager.scrollToPositionWithOffset(selectedAdapter.getDataCount() - 1, 0);
                    // A full redraw is needed because the row that was checked before may be
                    // anywhere in the list.
                    notifyDataSetChanged();
                    return;
                }
            } else {
                this.selectedIds.add(item.getGroup_id());
                selectedAdapter.addItem(item);
                selectedLayoutManager.scrollToPositionWithOffset(selectedAdapter.getDataCount() - 1, 0);
            }
            // Updates the tapped row's box directly when a holder is given, and redraws every row
            // when it is null.
            if (checkBox != null) {
                checkBox.setChecked(this.selectedIds.contains(item.getGroup_id()));
            } else {
                notifyDataSetChanged();
            }
        }
    }
    /**
     * Single pick with the hide filter on by default and nothing preselected or excluded.
     */
    public static void start(FragmentActivity activity, int requestCode)
    {
        Intent intent = new Intent(activity, SelectorGroupsActivity.class);
        intent.putExtra("selectSize", 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The lists travel as Serializable extras. isCheckHide is false, so groups are listed whatever
     * their is_hide value.
     */
    public static void startWithSelection(FragmentActivity activity, int selectSize, List<Long> selectedIds,List<Long> blackList, int requestCode) {
        Intent intent = new Intent(activity, SelectorGroupsActivity.class);
        intent.putExtra("selectSize",selectSize);
        intent.putExtra("selectedIdList", (Serializable) selectedIds);
        intent.putExtra("blackList",(Serializable)blackList);
        intent.putExtra("isCheckHide",false);
        activity.startActivityForResult(intent, requestCode);
    }
}
