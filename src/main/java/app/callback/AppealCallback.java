/*
 * Reports the result of an appeal request on AppealActivity. A successful response shows the
 * server's message as a toast whatever its success flag, an HTTP error shows a fixed error string,
 * and onFinish dismisses the activity's dialog.
 */
package app.callback;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.AppealActivity;
import com.talravia.jtchat.bean.BaseResult;

import com.talravia.http.error.HttpError;

import app.chat.helper.ApiCallback;

/**
 * 申诉页面API回调
 */
public class AppealCallback extends ApiCallback {
    public final AppealActivity appealActivity;

    public AppealCallback(AppealActivity activity) {
        appealActivity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast without a check, so anything other than a BaseResult throws
        // ClassCastException here.
        BaseResult baseResult = (BaseResult) result;
        appealActivity.showToastText(baseResult.getMsg());
    }

    @Override
    public void onError(HttpError e) {
        appealActivity.showToast(R.string.hint_layout_error_request);
    }

    @Override
    public void onFinish() {
        appealActivity.dismissDialog();
    }
}
