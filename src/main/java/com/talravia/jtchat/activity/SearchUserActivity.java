/*
 * Looks up another account from the text in the search box and opens the matching profile screen.
 * Typing shows a clear button and a tappable search row that echoes the text. Tapping that row or
 * pressing the keyboard search action hides the keyboard and calls searchUser. searchUser posts
 * the query with spaces removed. Its Handler callback parses the reply into friendDetail and
 * searchedUser, then opens a friend or user detail screen or shows the no-data view. Every path
 * through the callback dismisses the progress dialog that searchUser opened.
 */
package com.talravia.jtchat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.bean.FriendDetail;
import com.talravia.jtchat.bean.User;

import com.talravia.jtchat.base.util.UserSession;

import common.util.ApiClient;

import inject.ViewInject;

import java.util.TreeMap;

/**
 * The injected views are the search box, the no-data view and an info card with a name, state,
 * phone line and avatar; initView binds the remaining views by hand.
 */
public final class SearchUserActivity extends BaseActivity {
    @ViewInject(R.id.query)
    public EditText query;
    @ViewInject(R.id.search_clear)
    public ImageButton clearSearch;
    @ViewInject(R.id.nodata)
    public View mNoData;
    @ViewInject(R.id.ll_info)
    public View mInfo;
    @ViewInject(R.id.ll_menu)
    public View mMenu;
    @ViewInject(R.id.btn_no)
    public TextView mNo;
    @ViewInject(R.id.btn_yes)
    public TextView mYes;

    @ViewInject(R.id.item_user_nick)
    public TextView mNick;
    @ViewInject(R.id.item_state)
    public TextView mState;
    @ViewInject(R.id.item_user_mobile)
    public TextView mMoblie;

    @ViewInject(R.id.item_user_auto_complete_avatar)
    public ImageView mAvatar;

    public LinearLayout contentLayout;
    public TextView contentText, cancelButton;

    /**
     * No extras are passed, because the screen needs no input to start.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, SearchUserActivity.class);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_user;
    }

    @Override
    public void initView() {
        // The base title bar and its divider are hidden; the cancel text bound below leaves the
        // screen through onBackPressed instead.
        mTitle.setText("添加朋友");
        mRight.setVisibility(View.INVISIBLE);
        findViewById(R.id.rl_titlebar).setVisibility(View.GONE);
        findViewById(R.id.titlebar_line).setVisibility(View.GONE);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        contentText = (TextView) findViewById(R.id.tv_content);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        contentLayout.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button follows the text length after every edit, and INVISIBLE keeps
                // its space in the layout.
                if (charSequence.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The search row is hidden while the box is empty and otherwise echoes the current
                // text, so typing "138" shows the prefix followed by 138.
                contentLayout.setVisibility(TextUtils.isEmpty(editable.toString()) ? View.GONE : View.VISIBLE);
                contentText.setText("搜索：" + editable);
            }
        });
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is hidden and the keyboard closed before the request, so the prompt does
                // not stay over the result screen.
                contentLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
                searchUser();
            }
        });
        // Returning true only for the search action consumes it; other editor actions return false
        // and get default handling.
        query.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Input that is blank after trimming shows a toast and sends no request; the row
                // path has no such check, and the row appears for any non-empty text, including
                // spaces only.
                if (v.getText().toString().trim().equals("")) {
                    showToastMessage("请输入安净号！");
                } else {
                    contentLayout.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
                    searchUser();
                }
                return true;
            }
            return false;
        });
        // Clearing the text fires the watcher above, which hides the row and the clear button;
        // this handler also hides a leftover no-data view.
        clearSearch.setOnClickListener(v -> {
            query.getText().clear();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
            mNoData.setVisibility(View.GONE);
        });
        // The action menu shows only the yes button, relabelled as the add action.
        mMenu.setVisibility(View.VISIBLE);
        mNo.setVisibility(View.GONE);
        mYes.setText("添加");
        mYes.setOnClickListener(view -> {
        });
    }

    /**
     * Holds the user from the latest successful response; each new search overwrites it.
     */
    public User searchedUser;

    /**
     * Holds the whole parsed response of the latest search, which the callback reads for the
     * friend, hidden and verify flags.
     */
    public FriendDetail friendDetail;

    public final void searchUser() {
        showDialogHints();
        TreeMap<String, String> param = new TreeMap<>();
        // Spaces are stripped, so "138 0000 1111" is sent as "13800001111".
        param.put("mobile", query.getText().toString().replaceAll(" ", ""));
        ApiClient.post("/FriendApi/GetFriendByMobile", param, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A message with what equal to 1 and a non-null body counts as a reply; anything
                // else falls to the no-data view.
                if (msg.what == 1 && msg.obj != null) {
                    try {


                        friendDetail = ApiClient.fromJson(msg.obj.toString(), FriendDetail.class);
                        // Only code 200 is read further, and the user sits in the nested data
                        // object.
                        if (friendDetail.getCode() == 200) {
                            searchedUser = friendDetail.getData().getData();
                            if (searchedUser != null) {
                                if (friendDetail.getData().isIs_friend()) {
                                    // When the current user's privacy mode is on and the found
                                    // friend is marked hidden, the toast reports no such account
                                    // and no screen opens.
                                    if (UserSession.getCurrentUser().getPrivacy_model_isopen() && friendDetail.getData().getIs_hide()) {
                                        showToastText("账号不存在");
                                        dismissAllDialogs();
                                        return;
                                    }
                                    FriendDetailActivity.launchById(castSelf(), searchedUser.getId());

                                } else {
                                    // For a non-friend, a contact user id equal to the current
                                    // user's id opens the user's own profile; otherwise the user
                                    // detail screen gets the found user plus the friend and verify
                                    // flags.
                                    if (friendDetail.getContact().getUser_id() == UserSession.getCurrentUser().getId()) {
                                        UserDetailActivity.startMine(castSelf());
                                    } else {
                                        UserDetailActivity.startWithUser(SearchUserActivity.this, searchedUser, 1, friendDetail.getData().isIs_friend(), friendDetail.getData().isIs_verify_friend());
                                    }
                                }
                                // The early return skips the shared dismiss at the end, so the
                                // dialog is dismissed here.
                                dismissAllDialogs();
                                mNoData.setVisibility(View.GONE);
                                return;
                            } else {
                                mNoData.setVisibility(View.VISIBLE);
                                mInfo.setVisibility(View.GONE);
                            }
                        } else {
                            mNoData.setVisibility(View.VISIBLE);
                            mInfo.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToastMessage("获取数据失败，请稍后重试！");
                        mNoData.setVisibility(View.VISIBLE);
                        mInfo.setVisibility(View.GONE);
                    }
                } else {
                    mNoData.setVisibility(View.VISIBLE);
                    mInfo.setVisibility(View.GONE);
                }
                dismissAllDialogs();
            }
        });
    }

    /**
     * Nothing is preloaded; data only comes from a search.
     */
    @Override
    public void initData() {

    }
}
