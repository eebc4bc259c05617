/*
 * Task tab of the main screen: a tab strip over a view pager holding five task list pages, one for
 * each index from 0 to 4, and a toolbar button that opens the add-task screen. initView sets up
 * the toolbar, initData builds the pager, and loadData does nothing.
 */
package app.message;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talravia.jtchat.R;
import com.talravia.jtchat.activity.MainActivity;
import com.talravia.jtchat.activity.TaskAddActivity;
import com.talravia.jtchat.base.BaseActivity;
import com.google.android.material.tabs.TabLayout;

import inject.ViewInject;
import inject.OnClick;

import com.talravia.jtchat.base.BaseFragment;
import app.chat.client.base.MainPagerAdapter;

import app.call2.MqttCallManager;

import java.util.Arrays;

/**
 * 描述 : 任务模块
 */
public class TaskFragment extends BaseFragment<MainActivity> {

    @ViewInject(R.id.viewpager)
    public ViewPager viewPager;
    @ViewInject(R.id.tb_type)
    public TabLayout tbType;

    @ViewInject(R.id.tv_title)
    public TextView mTitle;
    @ViewInject(R.id.left_back)
    public ImageView mLeft;
    @ViewInject(R.id.right_more)
    public ImageView mRight;

    public MainPagerAdapter<TaskListFragment> pagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task;
    }


    @Override
    public void initView() {
        mTitle.setText(R.string.task);
        mLeft.setVisibility(View.INVISIBLE);
        mRight.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initData() {
        pagerAdapter = new MainPagerAdapter<>(getChildFragmentManager());
        // With five pages, an offscreen limit of 5 keeps every page alive once it has been
        // created, so switching tabs does not rebuild the lists.
        viewPager.setOffscreenPageLimit(5);
        for (int i = 0; i < 5; i++) {
            pagerAdapter.fragments.add(TaskListFragment.newInstance(i));
        }
        // 设置标题
        pagerAdapter.titles = Arrays.asList(getResources().getStringArray(R.array.task_item));
        pagerAdapter.notifyDataSetChanged();
        // The adapter is filled before it is attached, and the tab layout is linked afterwards, so
        // the tabs are built from the full page list.
        viewPager.setAdapter(pagerAdapter);
        tbType.setupWithViewPager(viewPager);
        // All three listener callbacks are empty, so tab changes are handled only through the view
        // pager link.
        tbType.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        new MqttCallManager(null);
    }

    @OnClick({R.id.right_more})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.right_more) {
            // The result callback ignores the returned code and data.
            TaskAddActivity.start(TaskFragment.this, new BaseActivity.ActivityResultCallback() {
                @Override
                public void onResult(int resultCode, Intent data) {
                }
            });
        }
    }
}
