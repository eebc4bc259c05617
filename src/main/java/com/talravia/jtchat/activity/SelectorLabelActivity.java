/*
 * Lets the user move task labels between an available list and a selected list, then sends the
 * selected ones back. The caller's labels arrive under INTENT_DATABEAN and seed
 * selectedLabelAdapter, and loadLabels posts to the label-list endpoint with LabelLoadCallback
 * handling the reply. A tap moves a label from one adapter to the other. In the available list,
 * position 0 opens an add dialog, and a long press on any later row opens an edit dialog. The
 * check button returns the selected items under the same extra key.
 */
package com.talravia.jtchat.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.bean.TaskLabelInfo;
import com.google.android.flexbox.FlexboxLayoutManager;

import common.util.ApiClient;

import inject.ViewInject;

import app.callback.LabelAddCallback;
import app.callback.LabelLoadCallback;
import app.callback.SelectorLabelCallback;
import app.callback.SelectorLabelEmptyCallback;
import app.callback2.ItemEventListener;
import app.chat.helper.ParamsTreeMap;
import app.chat.list.TaskLabelAdapter;
import app.view.misc.AddLabelDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

public class SelectorLabelActivity extends BaseActivity {

    @ViewInject(R.id.recycler_select)
    public RecyclerView recyclerSelect;
    @ViewInject(R.id.recycler)
    public RecyclerView recycler;

    public TaskLabelAdapter labelAdapter;
    public TaskLabelAdapter selectedLabelAdapter;

    public static void start(Activity activity, int requestCode,List<TaskLabelInfo> labels) {
        Intent intent = new Intent(activity,SelectorLabelActivity.class);
        // A null list becomes an empty ArrayList, so initView can cast the extra without a null
        // check.
        intent.putExtra("INTENT_DATABEAN", labels == null ? new ArrayList<TaskLabelInfo>() : (Serializable) labels);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_label;
    }

    @Override
    public void initView() {
        mTitle.setText(R.string.select_label);
        mRight.setImageResource(R.mipmap.ic_check);
        mRight.setVisibility(View.VISIBLE);
        selectedLabelAdapter = new TaskLabelAdapter(R.layout.item_task_label);
        // The selected adapter is seeded here; both adapters are attached to their RecyclerViews
        // in initData, after their listeners are set.
        selectedLabelAdapter.setData((List<TaskLabelInfo>) getIntent().getSerializableExtra("INTENT_DATABEAN"));
        labelAdapter = new TaskLabelAdapter(R.layout.item_task_label);
        recycler.setLayoutManager(new FlexboxLayoutManager(this));
        recyclerSelect.setLayoutManager(new FlexboxLayoutManager(this));
    }

    @Override
    public void initData() {
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Uses the same key the activity is started with, so a caller can pass the
                // returned list straight back into start.
                intent.putExtra("INTENT_DATABEAN", (Serializable) selectedLabelAdapter.items);
                SelectorLabelActivity.this.setResult(RESULT_OK, intent);
                SelectorLabelActivity.this.finish();
                SelectorLabelActivity.this.back();
            }
        });

        labelAdapter.eventListener = new AddLabelListener() {
            @Override
            public boolean onItemLongClick(Object item, RecyclerView.ViewHolder holder, int position) {
                // Position 0 is the add entry and offers no edit, so the long press is not
                // consumed.
                if(position == 0){
                    return false;
                } else {
                    AddLabelDialog dialog = new AddLabelDialog(SelectorLabelActivity.this);

                    dialog.setConfirmText("修改");
                    // Pre-fills the dialog with the tapped label's title and colour, adding the
                    // colour to the dialog's palette when it is missing.
                    String s = labelAdapter.items.get(position).getLabel_title();
                    dialog.inputEdit.setText(s);
                    String color = labelAdapter.items.get(position).getLabel_color();
                    if (!dialog.colorAdapter.items.contains(color)) {
                        dialog.colorAdapter.addItem(color);
                    }
                    dialog.colorAdapter.addItem(color);
                    dialog.windowAnimations = R.style.ScaleAnimStyle;
                    // Passes this listener, whose activity field gives the callback a path back to
                    // the screen.
                    dialog.setDialogCallback(new SelectorLabelEmptyCallback(this));
                    dialog.show(getSupportFragmentManager());
                }
                return true;
            }

            @Override
            public void onItemClick(Object item, RecyclerView.ViewHolder holder, int position) {
                // Position 0 opens the add dialog; any other tap moves the label to the end of the
                // selected list.
                if(position == 0){
                    AddLabelDialog dialog = new AddLabelDialog(SelectorLabelActivity.this);
                    dialog.setConfirmText("添加");
                    dialog.windowAnimations = R.style.ScaleAnimStyle;
                    dialog.setDialogCallback(new SelectorLabelCallback(this));
                    dialog.show(getSupportFragmentManager());
                } else {
                    TaskLabelInfo selected = SelectorLabelActivity.this.labelAdapter.items.get(position);
                    labelAdapter.removeItem(position);
                    selectedLabelAdapter.addItem(selected);
                }
            }
        };
        selectedLabelAdapter.eventListener = new ItemEventListener() {
            @Override
            public boolean onItemLongClick(Object item, RecyclerView.ViewHolder holder, int position) {
                return false;
            }

            @Override
            public void onItemClick(Object item, RecyclerView.ViewHolder holder, int position) {
                // Moves a label back; it is appended to the end of the available list, so its old
                // place is not kept.
                TaskLabelInfo selected = SelectorLabelActivity.this.selectedLabelAdapter.items.get(position);
                selectedLabelAdapter.removeItem(position);
                labelAdapter.addItem(selected);
            }
        };
        recyclerSelect.setAdapter(selectedLabelAdapter);
        recycler.setAdapter(labelAdapter);
        loadLabels(this);
    }

    /**
     * Shows the hint dialog and posts the title and colour as form fields to the add endpoint.
     * LabelAddCallback handles the reply.
     */
    public static void addLabel(SelectorLabelActivity activity,
                                String title,
                                String color) {
        activity.showDialogHints();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("label_color", color);
        builder.add("label_title", title);
        ApiClient.post("/TaskApi/AddLabel", builder.build(), new LabelAddCallback(activity).callback);
    }

    /**
     * Posts with an empty parameter map; the hint dialog stays up until LabelLoadCallback handles
     * the reply.
     */
    public static void loadLabels(SelectorLabelActivity activity) {
        activity.showDialogHints();
        ApiClient.post("/TaskApi/GetLabelList", new ParamsTreeMap(), new LabelLoadCallback(activity).callback);
    }

    /**
     * Taps on the available labels: the first entry adds a label, a long press edits one.
     */
    public abstract class AddLabelListener implements ItemEventListener {
        /**
         * Inside an anonymous subclass, this is the listener, so callbacks built from it reach the
         * screen through this field.
         */
        public final SelectorLabelActivity activity = SelectorLabelActivity.this;
    }
}
