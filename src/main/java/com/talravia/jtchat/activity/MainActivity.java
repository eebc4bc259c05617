package com.talravia.jtchat.activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talravia.jtchat.MyApplication;
import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.Conversation;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.bean.ImInfo;
import com.talravia.jtchat.fragment.ContactFragment;
import com.talravia.jtchat.service.RecordCheckServer;
import com.talravia.jtchat.service.StateServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

import java.util.TreeMap;

import app.call.contract.CallCallback;
import app.call2.CallManager;
import app.callback.ContactSyncHandler;
import app.callback.VersionTimeHandler;
import app.chat.helper.ChatHelper;
import app.chat.helper.PermissionChecker;
import app.chat.helper.PermissionDialogListener;
import app.dialog.MessageDialog;
import app.message.MessageFragment;
import app.message.MineFragment;
import app.message.TaskFragment;
import common.util.ApiClient;

/**
 * The main screen: messages, contacts, tasks and me under a bottom navigation. On start it checks
 * for an update (and syncs the server time), re-syncs the friends, then fetches the MQTT log-in
 * info and opens the MQTT link; the online-status and microphone services run while it lives.
 */
public class MainActivity extends BaseActivity implements CallCallback {
    public BottomNavigationView mBottomNavigationView;
    public Fragment[] fragments;
    public Fragment currentFragment;

    public BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mBottomNavigationView.setSelectedItemId(R.id.menu_contact);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        fragments = new Fragment[]{new MessageFragment(), new ContactFragment(), new TaskFragment(), new MineFragment()};
        // Tabs restored with the activity are taken up again, so no new ones are added over them.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            for (int i = 0; i < fragments.length; i++) {
                if (fragments[i].getClass() == f.getClass()) {
                    fragments[i] = f;
                    if (!f.isHidden()) currentFragment = f;
                }
            }
        }
        final int[] tabs = {R.id.menu_home, R.id.menu_contact, R.id.menu_task, R.id.menu_mine};
        mBottomNavigationView = findViewById(R.id.bottom_navigation);
        mBottomNavigationView.setOnItemSelectedListener(item -> {
            for (int i = 0; i < tabs.length; i++) {
                if (tabs[i] == item.getItemId()) {
                    showFragment(fragments[i]);
                }
            }
            return true;
        });
        if (currentFragment == null) showFragment(fragments[0]);
    }

    public void showFragment(Fragment fragment) {
        if (fragment == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fl_content, fragment);
        }
        transaction.commit();
        currentFragment = fragment;
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        MyApplication.appHelper.registerReceiver(tabReceiver, new IntentFilter("CHANGE_TAB_TO_CONTACT"));
        CallManager.InstanceHolder.instance.sessionCallback.listener = this;
        startService(new Intent(this, StateServer.class));
        startService(new Intent(this, RecordCheckServer.class));
        TreeMap<String, String> update = new TreeMap<>();
        update.put("os_type", "0");
        ApiClient.post("/AppApi/GetUpdateInfo", update, new VersionTimeHandler(this));
        ApiClient.post("/FriendApi/GetFriendList", new TreeMap<String, String>(), new ContactSyncHandler(this));
        onCallEvent();
    }

    /**
     * Fetches the MQTT log-in info, keeps it, and opens the MQTT link with it.
     */
    public static void fetchMqttInfo(MainActivity activity) {
        final Context context = activity.getApplicationContext();
        ApiClient.post("/UserApi/GetImInfo", new TreeMap<String, String>(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1 && msg.obj != null) {
                    JSONObject o = JSON.parseObject(msg.obj.toString());
                    if (o.getIntValue("code") == 200) {
                        UserSession.setImInfo(ApiClient.fromJson(o.getString("data"), ImInfo.class));
                        CallManager.InstanceHolder.instance.context = context;
                        CallManager.InstanceHolder.instance.initMqtt();
                    }
                }
            }
        });
    }

    /**
     * Where the system keeps the app from opening screens from the background (incoming calls),
     * asks the user once to allow it in the app's permission settings.
     */
    public static void postPermissionGuideFromClick(MainActivity activity) {
        if (ChatHelper.debugMode || PermissionChecker.isBackgroundStartAllowed(activity)) {
            return;
        }
        ChatHelper.debugMode = true;
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setText(R.id.tv_title, "权限提示");
        dialog.setText(R.id.tv_content, "为了及时显示音视频通话的接听界面，请在权限设置中允许后台弹出界面。");
        dialog.setText(R.id.bt_sure, "去设置");
        dialog.callback = new PermissionDialogListener(activity);
        dialog.show(activity.getSupportFragmentManager());
    }

    /**
     * Brings the main screen to the front from a service.
     */
    public static void startForBackground2(Service service) {
        service.startActivity(new Intent(service, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Shows the unread messages and the new friend requests on their tabs. MQTT messages call it
     * from their own thread, so the tabs change on the main thread.
     */
    @Override
    public void onCallEvent() {
        runOnUiThread(() -> {
            int unread = 0;
            for (Conversation conversation : LitePal.findAll(Conversation.class)) {
                if (conversation.getIs_hide() == UserSession.getCurrentUser().getPrivacy_model_isopen()) {
                    unread += conversation.getUnread();
                }
            }
            int requests = UserSession.getCurrentUser().getUnReadNotify();
            mBottomNavigationView.getMenu().findItem(R.id.menu_home).setTitle(unread > 0 ? "消息(" + unread + ")" : "消息");
            mBottomNavigationView.getMenu().findItem(R.id.menu_contact).setTitle(requests > 0 ? "通讯录(" + requests + ")" : "通讯录");
        });
    }

    /**
     * The tabs' scanner (request 11) reports here: the scanned code opens what it names.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11 && resultCode == RESULT_OK) {
            UserQrCodeActivity.openScanResult(this, data.getStringExtra("qrcode_result"));
        }
    }

    /**
     * 1536 (unread counts changed) refreshes the tabs; 1537 selects the tab whose id it carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage<Integer> eventMessage) {
        if (eventMessage.getCode() == 1536) {
            onCallEvent();
        } else if (eventMessage.getCode() == 1537) {
            mBottomNavigationView.setSelectedItemId(eventMessage.getData());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        MyApplication.appHelper.unregisterReceiver(tabReceiver);
    }
}
