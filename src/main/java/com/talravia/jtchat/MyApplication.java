package com.talravia.jtchat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.talravia.jtchat.base.util.UserSession;

import java.io.InputStream;

import app.chat.emoji.EmojiUtils;
import app.call.p2p.P2PManager;
import app.chat.helper.ChatHelper;
import common.util.ApiClient;
import telescope.base.callback.IDataInterface;
import telescope.init.TelescopeInit;

/**
 * The application: restores the saved session at start (Glide loads through the app's HTTP client),
 * keeps the foreground activity, gives the in-app broadcast manager, and binds the logged-in
 * account to this device's push service.
 */
public class MyApplication extends Application {
    public static MyApplication instance;
    public static Context appContext;
    /** The in-app broadcasts (contact refresh, tab changes, new messages...). */
    public static LocalBroadcastManager appHelper;
    public static LocalBroadcastManager broadcastManager;

    public Activity currentActivity;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, before anything below can reach for it.
        instance = this;
        appContext = getApplicationContext();
        appHelper = LocalBroadcastManager.getInstance(this);
        // Both names point at the same manager, so a receiver registered through one gets
        // broadcasts sent through the other.
        broadcastManager = appHelper;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The last resumed activity. It stays set while that activity is paused or
                // stopped.
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is still the current one, so a newer
                // resume is not undone.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
        // Glide's network loads for GlideUrl go through ApiClient.client instead of Glide's
        // default loader.
        Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(ApiClient.client));
        // The pull-to-refresh lists' header and footer; without a footer a load-more never ends.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
        ChatHelper.getInstance().init(this);
        EmojiUtils.loadEmojis(this);
        // The APM plugins (memory samples, reports); their packets go to the data callback.
        TelescopeInit.InitParams.appBuild = String.valueOf(ApiClient.getVersionCode(this));
        TelescopeInit.InitParams telescopeParams = new TelescopeInit.InitParams();
        telescopeParams.context = this;
        telescopeParams.appId = getPackageName();
        telescopeParams.deviceTag = Build.MODEL;
        // The user id is taken as text from the saved session.
        telescopeParams.userId = String.valueOf(UserSession.getCurrentUser().getId());
        telescopeParams.callback = IDataInterface.DEFAULT;
        TelescopeInit.init(telescopeParams);
        P2PManager.init(this);
    }

    /**
     * A first log-in: the new account is bound to this device's push service.
     */
    public void reportUserRegister() {
        updateUserAccount2();
    }

    /**
     * Binds the logged-in account to this device's push service, so pushes for it reach here.
     */
    public void updateUserAccount2() {
        // The account name is the user id as text. The bind's result is ignored either way.
        PushServiceFactory.getCloudPushService().bindAccount(String.valueOf(UserSession.getCurrentUser().getId()), new CommonCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });
    }

    /**
     * After log-out: the account is no longer bound to this device's push service.
     */
    public void clearUserAccount() {
        // Unbinds whatever account this device holds. Success and failure are both ignored.
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });
    }
}
