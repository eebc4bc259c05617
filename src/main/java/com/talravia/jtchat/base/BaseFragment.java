package com.talravia.jtchat.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.dialog.LoadingDialog;
import inject.Injector;

/**
 * Base of the main screen's pages (A is the host activity): inflates the layout, binds the
 * annotated views and clicks, then calls initView, initListener and initData. Each time the page
 * shows it calls onFirstShow (once), onFragmentResume and loadData; onHide when it hides.
 */
public abstract class BaseFragment<A extends Activity> extends Fragment {
    public View rootView;
    public boolean shown;
    public LoadingDialog loadingDialog;
    public SparseArray<BaseActivity.ActivityResultCallback> resultCallbacks = new SparseArray<>();
    public int nextRequestCode = 0x7000;

    public abstract int getLayoutId();

    public abstract void initView();

    public void initListener() {
    }

    public void initData() {
    }

    public void onFirstShow() {
    }

    public void onFragmentResume() {
    }

    public void loadData() {
    }

    public void onHide() {
    }

    /**
     * Reloads the page's content.
     */
    public void refresh() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here because the fragment manager adds the returned view itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Runs before returning, so fields are bound by the time initView runs in onViewCreated.
        Injector.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initListener();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resumed page that is hidden behind another tab does not count as shown. Hidden pages
        // get onShow only from onHiddenChanged.
        if (!isHidden()) {
            onShow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: a page hidden by a tab switch already had onHide.
        if (!isHidden()) {
            onHide();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fired by the host's hide and show, so a tab switch is a hide plus a show, not a pause
        // and resume.
        if (hidden) {
            onHide();
        } else {
            onShow();
        }
    }

    public void onShow() {
        // shown is never reset, so onFirstShow runs once per instance, before the first
        // onFragmentResume.
        if (!shown) {
            shown = true;
            onFirstShow();
        }
        onFragmentResume();
        // Runs on every show, meaning each tab switch to this page and each resume while visible.
        loadData();
    }

    public <V extends View> V findViewById(int id) {
        // Only valid after onCreateView has set rootView.
        return rootView.findViewById(id);
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        loadingDialog.showInActivity(getActivity());
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

    public void startActivityByClass(Class<?> cls) {
        startActivity(new Intent(getContext(), cls));
    }

    /**
     * Starts the screen; its result goes to the callback.
     */
    public void startActivityWithCallback(Intent intent, BaseActivity.ActivityResultCallback callback) {
        // These codes are the fragment's own, counted from 0x7000 apart from the activity's.
        int requestCode = nextRequestCode++;
        resultCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseActivity.ActivityResultCallback callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            resultCallbacks.remove(requestCode);
            callback.onResult(resultCode, data);
        }
    }
}
