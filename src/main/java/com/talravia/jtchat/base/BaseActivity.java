package com.talravia.jtchat.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.GestureLockActivity;
import com.talravia.jtchat.base.util.ActivityStack;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.User;

import app.dialog.LoadingDialog;
import common.util.ApiClient;
import inject.Injector;

/**
 * Base of the app's screens: sets the layout, binds the annotated views and clicks and the title
 * bar (left_back, tv_title, right_more, tv_right), then calls initView and initData. Also gives
 * toasts, the two waiting dialogs, screen starts with a result callback, and applies the chosen
 * font size.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Gets the result of a screen started with {@link #startActivityWithCallback}.
     */
    public interface ActivityResultCallback {
        void onResult(int resultCode, Intent data);
    }

    public TextView mTitle;
    public ImageView mLeft;
    public ImageView mRight;
    public TextView mRightTv;

    public LoadingDialog hintsDialog;
    public LoadingDialog loadingDialog;
    public SparseArray<ActivityResultCallback> resultCallbacks = new SparseArray<>();
    /**
     * Starts high so generated codes never meet the fixed codes subclasses use, such as 11 and 21.
     */
    public int nextRequestCode = 0x7000;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
        setContentView(getLayoutId());
        mTitle = findViewById(R.id.tv_title);
        // Any of these views is null when the layout lacks that id. Only the back button is wired
        // here.
        mLeft = findViewById(R.id.left_back);
        mRight = findViewById(R.id.right_more);
        mRightTv = findViewById(R.id.tv_right);
        if (mLeft != null) {
            mLeft.setOnClickListener(v -> back());
        }
        // Must come after setContentView, since it binds from the decor view. It also runs before
        // initView, so subclasses find their fields bound.
        Injector.inject(this, getWindow().getDecorView());
        // initView always runs before initData.
        initView();
        initData();
    }

    /**
     * The title bar's back button; subclasses change what leaving means.
     */
    public void back() {
        finish();
    }

    public BaseActivity castSelf() {
        return this;
    }

    /**
     * The font scale chosen on the font size screen ("share_data"), over the system's.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // 0 means no scale was chosen, and then the system scale stays.
        float scale = ApiClient.get(this, "字体大小调整", 0F);
        // Values of 0.5 or less are ignored. The config is only updated when the scale differs,
        // because getResources is called very often. For example, a stored 1.2 over a system 1.0
        // sets fontScale to 1.2.
        if (scale > 0.5 && res.getConfiguration().fontScale != scale) {
            Configuration config = res.getConfiguration();
            config.fontScale = scale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    public void showToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastText(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * The waiting dialog shown while a request runs; dismissAllDialogs closes it.
     */
    public void showDialogHints() {
        // Created on first use and reused afterwards; the same holds for loadingDialog.
        if (hintsDialog == null) {
            hintsDialog = new LoadingDialog(this);
        }
        hintsDialog.showInActivity(this);
    }

    /**
     * The waiting dialog of a longer step; dismissDialog closes it.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showInActivity(this);
    }

    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

    public void dismissAllDialogs() {
        dismissDialog();
        if (hintsDialog != null) {
            hintsDialog.dismissDialog();
        }
    }

    public void startActivityByClass(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startActivityAndFinish(Class<?> cls) {
        startActivityByClass(cls);
        finish();
    }

    public void openActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * Starts the screen; its result goes to the callback.
     */
    public void startActivityWithCallback(Intent intent, ActivityResultCallback callback) {
        // Each call takes a fresh code, e.g. 0x7000, then 0x7001.
        int requestCode = nextRequestCode++;
        resultCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultCallback callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            // Removed before the callback runs, so each code delivers once. Codes without an
            // entry, such as 11 and 21, are left to subclasses.
            resultCallbacks.remove(requestCode);
            callback.onResult(resultCode, data);
        }
    }

    /**
     * With the user's gesture lock on, asks for the gesture first (request 21; showBack lets the
     * user back out, which the caller sees as result -2).
     */
    public void checkGestureLock(boolean showBack) {
        User user = UserSession.getCurrentUser();
        if (user.getIsopensspwd() == 1 && !user.getSspwd().equals("")) {
            // The result comes back to onActivityResult as request 21, not through
            // resultCallbacks.
            startActivityForResult(new Intent(this, GestureLockActivity.class)
                    .putExtra("USERNAME", "" + user.getId())
                    .putExtra("isShowBack", showBack), 21);
        }
    }
}
