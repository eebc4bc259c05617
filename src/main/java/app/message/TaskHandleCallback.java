/*
 * Receives the reply to handleTask's request. Every successful reply toasts the server's message.
 * On success the list also reloads, and an EventBus code-256 event tells another list to refresh:
 * the state-2 list from states 1 and 3, the state-1 list from state 4. Errors toast the error
 * text, and onFinish hides the loading that handleTask showed.
 */
package app.message;

import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.EventMessage;

import com.talravia.http.error.HttpError;

import app.chat.helper.ApiCallback;

import org.greenrobot.eventbus.EventBus;

public class TaskHandleCallback extends ApiCallback {
    public final TaskListFragment fragment;
    public TaskHandleCallback(TaskListFragment fragment) {
        this.fragment=fragment;
    }
    @Override
    public void onSuccess(Object data) {
        BaseResult<String> result = (BaseResult<String>) data;
        fragment.showToast(result.getMsg());
        if (result.isSuccess()){
            fragment.reloadTasks();
            if(fragment.selectState==1||fragment.selectState==3){
                //通知状态为2的列表刷新
                EventBus.getDefault().post(new EventMessage(256,2));
            }else if(fragment.selectState==4){
                //通知状态为1的列表刷新
                EventBus.getDefault().post(new EventMessage(256,1));
            }
        }
    }

    @Override
    public void onError(HttpError error) {
        fragment.showToast(error.message);
    }

    @Override
    public void onFinish() {
        fragment.hideLoading();
    }
}
