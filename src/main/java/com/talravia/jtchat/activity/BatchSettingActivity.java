package com.talravia.jtchat.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.base.widget.SettingBar;
import com.talravia.jtchat.base.widget.SwitchButton;
import com.talravia.jtchat.bean.Contact;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

import common.util.ApiClient;
import inject.OnClick;
import inject.ViewInject;
import okhttp3.FormBody;

/**
 * 批量设置: the same chat security switches for several friends at once.
 */
public class BatchSettingActivity extends BaseActivity {
    @ViewInject(R.id.ll_select)
    public SettingBar mSelectView;
    @ViewInject(R.id.sb_del)
    public SwitchButton mDelReadMsg;
    @ViewInject(R.id.sb_screenshots)
    public SwitchButton mScreenshots;
    @ViewInject(R.id.sb_exitdelmsg)
    public SwitchButton mExitDelMsg;
    @ViewInject(R.id.sb_filemsgforward)
    public SwitchButton mFilemsgForward;

    /**
     * Ids of the chosen friends. The selector's result replaces this list whole.
     */
    public List<Long> members = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_batch_setting;
    }

    @Override
    public void initView() {
        mTitle.setText("批量设置");
        mRight.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // Nothing is chosen when the screen opens.
        mSelectView.setRightText("未选择");
    }

    @OnClick({R.id.ll_select, R.id.bt_commit})
    public void onClick(View v) {
        if (v.getId() == R.id.ll_select) {
            // Integer.MAX_VALUE sets no limit on the count. The current choice is passed in so the
            // selector starts from it.
            startActivityWithCallback(SelectorMemberActivity.buildIntent(this, false, Integer.MAX_VALUE, false, false, members, null), (resultCode, data) -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The selector returns the full new list under MEMBERS.
                    members = (List<Long>) data.getSerializableExtra("MEMBERS");
                    mSelectView.setRightText("已选择" + members.size() + "人");
                }
            });
        } else if (members.isEmpty()) {
            // With no friend chosen, commit sends nothing.
            showToastMessage("请选择好友");
        } else {
            saveSettings();
        }
    }

    /**
     * Sends the switches for every chosen friend; the friends' local rows change once the server
     * accepts.
     */
    public final void saveSettings() {
        showDialogHints();
        // One set of values feeds both the request and the local update, so the stored rows match
        // what was sent.
        final ContentValues values = new ContentValues();
        // Each switch goes as the text "1" or "0".
        values.put("isreaddel", mDelReadMsg.isChecked() ? "1" : "0");
        values.put("isenablescreen", mScreenshots.isChecked() ? "1" : "0");
        values.put("isexitdelmsg", mExitDelMsg.isChecked() ? "1" : "0");
        values.put("isfilemsgforward", mFilemsgForward.isChecked() ? "1" : "0");
        FormBody.Builder params = new FormBody.Builder();
        for (String key : values.keySet()) {
            params.add(key, values.getAsString(key));
        }
        // The ids go as a JSON array, e.g. [12,34].
        params.add("list_user", JSON.toJSONString(members));
        ApiClient.post("/FriendApi/SetFriendSetting", params.build(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dismissAllDialogs();
                // Only what 1 with a body counts as an answer; anything else is shown as a network
                // failure.
                if (msg.what != 1 || msg.obj == null) {
                    showToastMessage("网络开小差了，请稍候重试！");
                    return;
                }
                JSONObject object = JSON.parseObject(msg.obj.toString());
                // Only code 200 updates the local rows and closes the screen. Any other code shows
                // the server's msg and keeps the choice.
                if (object.getIntValue("code") == 200) {
                    for (Long id : members) {
                        // Each friend's row is matched by user_id.
                        LitePal.updateAll(Contact.class, values, "user_id = ?", String.valueOf(id));
                    }
                    showToastMessage("设置成功");
                    finish();
                } else {
                    showToastMessage(object.getString("msg"));
                }
            }
        });
    }
}
