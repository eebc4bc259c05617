/*
 * Shows a paged list of tasks for one state, which newInstance stores and initView reads back.
 * Pull-to-refresh calls reloadTasks, which goes back to page 1 and calls loadTaskList; load-more
 * calls loadTaskList for the next page. Lists of different states keep each other current through
 * EventBus events with code 256, whose data is the state that should refresh. Tapping an item
 * opens the edit or detail screen, and the completion control opens an input dialog whose callback
 * sends handleTask; TaskHandleCallback handles the answer.
 */
package app.message;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.activity.TaskAddActivity;
import com.talravia.jtchat.activity.TaskDetailActivity;
import com.talravia.jtchat.base.widget.EmptyView;
import com.talravia.jtchat.bean.BaseResult;
import com.talravia.jtchat.bean.EventMessage;
import com.talravia.jtchat.bean.TaskInfo;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import common.util.ApiClient;

import com.talravia.http.error.HttpError;
import com.talravia.jtchat.base.BaseFragment;
import com.talravia.jtchat.base.util.UserSession;
import app.task.contract.Refreshable;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import app.chat.helper.ApiCallback;
import app.chat.list.TaskAdapter;
import app.callback2.ItemEventListener;
import app.callback2.ViewEventListener;
import app.ui.ItemViewHolder;
import support.list.decor.DividerDecoration;
import app.dialog.InputDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskListFragment extends BaseFragment<MainActivity> implements Refreshable {
    public SmartRefreshLayout refreshLayout;
    public EmptyView emptyView;
    public TaskAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * The task state this list shows. State 0 opens items for editing, 1 and 3 allow submitting, 4
     * allows a restart, and 2 has no completion action.
     */
    public int selectState=0;
    /**
     * Sent with each request; a reply holding exactly this many items means another page may
     * follow.
     */
    public int pageSize=20;
    /**
     * The next page to request, counted from 1. reloadTasks resets it, and only a full page moves
     * it on.
     */
    public int pageIndex=1;

    /**
     * The state travels in the fragment arguments, and initView reads it back from there, so this
     * factory is the way to build the fragment.
     */
    public static TaskListFragment newInstance(int selectState) {
        Bundle args = new Bundle();
        args.putInt("SELECTSTATE",selectState);
        TaskListFragment fragment = new TaskListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView() {
        // Guarded so that a second call does not register twice; onDestroyView does the matching
        // unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        selectState=getArguments().getInt("SELECTSTATE");
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyView = (EmptyView) findViewById(R.id.emptyview);
        emptyView.setEmptyViewBackground(R.color.view_bg);
        emptyView.setEmptyImageView(R.mipmap.ic_empty_task);
        emptyView.setEmptyTvContent("暂无任务信息");
    }

    /**
     * A list loads the first time it shows.
     */
    @Override
    public void onFirstShow() {
        autoRefresh();
    }

    /**
     * Does nothing until initView has found the layout. Otherwise it starts the refresh animation,
     * whose listener then calls reloadTasks.
     */
    public void autoRefresh(){
        if(refreshLayout==null){
            return;
        }
        refreshLayout.autoRefresh();
    }
    /**
     * Asks for page pageIndex of size pageSize for this state and adds the results to the adapter
     * after what it already holds.
     */
    public void loadTaskList(){
        okhttp3.FormBody.Builder params = new okhttp3.FormBody.Builder();
        // addEncoded is enough here because these values are plain numbers.
        params.addEncoded("state",selectState+"");
        params.addEncoded("page",pageIndex+"");
        params.addEncoded("size",pageSize+"");

        ApiClient.post("/TaskApi/GetTaskList", params.build(), new ApiCallback<BaseResult<List<TaskInfo>>>() {
            @Override
            public void onSuccess(BaseResult<List<TaskInfo>> data) {
                BaseResult<List<TaskInfo>> response= data;

                // Both animations are stopped, whether a refresh or a load-more started this
                // request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // An unsuccessful result stops the animations but adds nothing and shows no
                // message.
                if(response.isSuccess()){

                    adapter.addItems(response.getData());
                    // With pageSize 20, a page of 20 moves pageIndex from 1 to 2 for the next
                    // load-more. A page of 7 leaves pageIndex as it is and marks that no more data
                    // follows.
                    if(response.getData().size()== pageSize){
                        pageIndex++;
                    }else{
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }

            }

            @Override
            public void onError(HttpError error) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                showToast(error.message);
            }

            @Override
            public void onFinish() {
                // Runs after both success and error, and shows the empty view whenever the adapter
                // still has no items.
                List<TaskInfo> items = adapter.items;
                if(items==null||items.size()==0){
                    emptyView.showEmpty();
                }
            }
        }.callback);
    }
    /**
     * Returns early until initListener has created the adapter. For states 1 and 3 it first asks
     * the state-2 list to refresh; then this list starts again at page 1 with an empty adapter.
     */
    public void reloadTasks(){
        if(adapter==null){
            return;
        }
        if(selectState==1||selectState==3){
            EventBus.getDefault().post(new EventMessage(256,2));
        }
        pageIndex=1;
        adapter.clearItems();
        loadTaskList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    /**
     * Code 256 carries the state that should refresh. Only the list showing that state starts a
     * refresh; the other lists ignore the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage<Integer> event) {
        switch (event.getCode()) {
            case 256:
                if(selectState==event.getData()){
                    autoRefresh();
                }
                break;
            default:

                break;
        }
    }
    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        // Load-more continues from the current pageIndex; refresh starts over from page 1.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                loadTaskList();
            }
            @Override
            public void onRefresh(RefreshLayout layout) {
               reloadTasks();
            }
        });

        recyclerView.addItemDecoration(new DividerDecoration(getContext()));
        // The adapter is created here, after initView; until then reloadTasks returns without
        // loading.
        adapter = new TaskAdapter();
        adapter.taskType = selectState;

        adapter.eventListener = new ItemEventListener() {
            @Override
            public boolean onItemLongClick(Object data, RecyclerView.ViewHolder vh, int position) {
                final TaskInfo info = (TaskInfo) data;
                final ItemViewHolder holder = (ItemViewHolder) vh;
                return false;
            }

            @Override
            public void onItemClick(Object data, RecyclerView.ViewHolder vh, int position) {
                final TaskInfo info = (TaskInfo) data;
                final ItemViewHolder holder= (ItemViewHolder) vh;
                // State 0 tasks open for editing and reload the list on RESULT_OK. Tasks in every
                // other state open the detail screen and start the refresh animation on RESULT_OK.
                if(selectState==0){
                    TaskAddActivity.startForEdit(TaskListFragment.this,info.getId(),new ReloadOnResultCallback(TaskListFragment.this));
                }
                else{
                    TaskDetailActivity.startFromFragment(TaskListFragment.this,info.getId(),new RefreshStopCallback(TaskListFragment.this));
                }
            }

        };
        adapter.addViewListener(R.id.cb_complete, new ViewEventListener() {
            @Override
            public void onViewClick(View view, Object data, RecyclerView.ViewHolder vh, final int position) {
                final TaskInfo info = (TaskInfo) data;
                final ItemViewHolder holder= (ItemViewHolder) vh;
                InputDialog dialog;
                // States 1 and 3 ask the user to confirm completion and submit it for review,
                // which is handleTask type 0. State 4 asks to confirm a restart, which is type 3.
                // State 2 and any other state do nothing.
                switch (selectState){
                    case 1:
                    case 3:
                         dialog = new InputDialog(getActivity());
                        dialog.setText(R.id.tv_title,"完成任务");
                        dialog.setText(R.id.tv_hint,"是否确定已完成任务，并提交审核申请？");
                        dialog.setHint(R.id.tv_content,"备注");
                        dialog.callback = new SubmitTaskCallback(TaskListFragment.this,position);
                        dialog.show(getActivity().getSupportFragmentManager());
                        break;
                    case 4:
                        dialog = new InputDialog(getActivity());
                        dialog.setText(R.id.tv_title,"重启任务");
                        dialog.setText(R.id.tv_hint,"是否确定重启任务？");
                        dialog.setHint(R.id.tv_content,"备注");
                        dialog.callback = new ConfirmRestartCallback(TaskListFragment.this,position);
                        dialog.show(getActivity().getSupportFragmentManager());
                        break;
                    case 2:
                        break;
                    default:

                        break;
                }
            }

            @Override
            public boolean onViewLongClick(View view, Object data, RecyclerView.ViewHolder vh, int position) {
                final TaskInfo info = (TaskInfo) data;
                final ItemViewHolder holder= (ItemViewHolder) vh;
                return false;
            }
        });


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        emptyView.setAdapter(adapter);
        emptyView.setOnEmptyViewClickListener(new EmptyView.OnEmptyViewClickListener() {
            public void onClick(View view) {


            }
        });
    }

    /**
     * Shows loading, which TaskHandleCallback hides in onFinish, then sends a task action for
     * taskId with remark as its content. task_child_id repeats taskId when isChild is true and is
     * "0" otherwise; both callers here pass false.
     */
    public static void handleTask(TaskListFragment fragment,int type,boolean isChild,long taskId, String remark){
        fragment.showLoading();
        okhttp3.FormBody.Builder params = new okhttp3.FormBody.Builder();
        // add percent-encodes the nickname and the remark, while the numeric fields go through
        // addEncoded unchanged.
        params.add("user_name", UserSession.getCurrentUser().getNick_name());
        params.addEncoded("type",type+"");
        params.addEncoded("task_id",taskId+"");
        params.addEncoded("task_child_id",isChild?taskId+"":"0");
        params.add("content",remark);

        ApiClient.post("/TaskApi/TaskHandle", params.build(), new TaskHandleCallback(fragment).callback);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_refresh_recycler;
    }
}
