/*
 * Runs a two-tab file picker whose selection lives in the static FilePickResult.Config.result
 * rather than in intents. start writes the limit, size cap and select-all flag there and clears
 * old picks before launching, so onCreate can read them. The two fragments report picks back
 * through the SelectionListener method updateSize, which refreshes the size and count labels.
 * Confirm finishes with RESULT_OK and keeps the shared picks, while a double back press clears
 * them.
 */
package com.bravinex.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppUtils;
import app.view.misc.utils.ActivityUtils;
import app.filepicker.core.AllFragment;
import app.filepicker.core.CommonFragment;
import app.filepicker.core.FilePickResult;
import app.filepicker.core.ForwardListener;
import app.filepicker.core.SelectionListener;
import app.R;

public class FilePickerActivity extends AppCompatActivity implements View.OnClickListener, SelectionListener{
    public Button commonTab, allTab;
    public CommonFragment commonFragment;
    public AllFragment allFragment;
    public TextView sizeText, confirmText;
    public long selectedSize;
    public boolean confirmed = false;
    public boolean showNoForward = false;
    private static final String IS_SHOW_NO_FORWARD = "isShowNoForward";
    public ImageView backView;
    public LinearLayout forwardLayout;
    public ImageView chooseView;

    /**
     * Resets the shared result before launch so picks from an earlier session never leak in; the
     * caller reads the picks from FilePickResult once its onActivityResult gets requestCode. Only
     * isShowNoForward travels in the intent.
     */
    public static void start(FragmentActivity context, int limit, long maxSize, int requestCode, boolean isShowNoForward, boolean selectAllSize){
        Intent intent = new Intent(context, FilePickerActivity.class);
        FilePickResult.Config.result.selectedFiles.clear();
        FilePickResult.Config.result.limit = limit;
        FilePickResult.Config.result.maxSize = maxSize;
        FilePickResult.Config.result.selectAll = selectAllSize;
        intent.putExtra(IS_SHOW_NO_FORWARD, isShowNoForward);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动文件选择界面
     * @param context 上下文对象
     */
    public static void start(FragmentActivity context, int limit, long maxSize, int requestCode){
        // Same launch with the forward row hidden and select-all off.
        start(context, limit, maxSize, requestCode, false, false);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices keep the
        // default bar.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            View decorView = getWindow().getDecorView();
            // Light status bar, keeping the existing flags
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.filepicker_activity_file_picker);
        // Defaults to false, which hides the forward row when the extra is absent.
        showNoForward = getIntent().getBooleanExtra(IS_SHOW_NO_FORWARD, false);
        commonTab = findViewById(R.id.btn_common);
        allTab = findViewById(R.id.btn_all);
        sizeText = findViewById(R.id.tv_size);
        confirmText = findViewById(R.id.tv_confirm);
        backView = findViewById(R.id.iv_back);
        forwardLayout = findViewById(R.id.ll_forward);
        chooseView = findViewById(R.id.iv_choose);
        forwardLayout.setVisibility(showNoForward ? View.VISIBLE : View.GONE);
        boolean selectAll = FilePickResult.Config.result.selectAll;
        // The tag keeps the select-all flag as a Boolean next to its matching icon.
        chooseView.setTag(selectAll);
        chooseView.setImageResource(selectAll ? R.drawable.file_choice : R.drawable.file_no_selection);
        forwardLayout.setOnClickListener(new ForwardListener(this));
        commonTab.setOnClickListener(this);
        allTab.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        backView.setOnClickListener(this);
        // After recreation the fragment manager restores the fragments itself; picking them up
        // here stops switchTab from adding second copies, and their selectListener field must be
        // set again.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof CommonFragment) {
                commonFragment = (CommonFragment) f;
                commonFragment.selectListener = this;
            } else if (f instanceof AllFragment) {
                allFragment = (AllFragment) f;
                allFragment.selectListener = this;
            }
        }
        // On a fresh start this adds the common fragment; after recreation it just shows the
        // restored one.
        switchTab(TAB_COMMON);
        // Seeds the labels from whatever is already in the shared selection.
        updateSize(FilePickResult.Config.result.selectedFiles.size());
    }



    //切换Tab
    public int tabIndex = TAB_COMMON;
    private static final int TAB_COMMON = 1;
    private static final int TAB_ALL = 2;
    /**
     * Hides each existing fragment first, so only the chosen tab's fragment is visible after the
     * commit. A fragment is created and added to fl_content only the first time its tab is chosen
     * and is then merely shown, so its state survives tab changes. An index other than the two
     * constants hides both and shows nothing.
     */
    public final void switchTab(int index) {
        this.tabIndex = index;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (commonFragment != null){
            ft.hide(commonFragment);
        }

        if (allFragment != null){
            ft.hide(allFragment);
        }
        switch (index) {
            case TAB_COMMON:
                // With the common tab chosen, the common button gets white text and the all button
                // blue; the TAB_ALL branch swaps them.
                commonTab.setBackgroundResource(R.drawable.shape_tab_fillet20_left_unchecked);
                commonTab.setTextColor(ContextCompat.getColor(FilePickerActivity.this, R.color.white));
                allTab.setBackgroundResource(R.drawable.shape_tab_fillet20_right_checked);
                allTab.setTextColor(ContextCompat.getColor(FilePickerActivity.this, R.color.blue));
                if (commonFragment == null) {
                    commonFragment = CommonFragment.newInstance();
                    commonFragment.selectListener = this;
                    ft.add(R.id.fl_content, commonFragment);
                } else {
                    ft.show(commonFragment);
                }
                break;
            case TAB_ALL:
                commonTab.setBackgroundResource(R.drawable.shape_tab_fillet20_left_checked);
                commonTab.setTextColor(ContextCompat.getColor(FilePickerActivity.this, R.color.blue));
                allTab.setBackgroundResource(R.drawable.shape_tab_fillet20_right_unchecked);
                allTab.setTextColor(ContextCompat.getColor(FilePickerActivity.this, R.color.white));
                if (allFragment == null) {
                    allFragment = new AllFragment();
                    allFragment.selectListener = this;
                    ft.add(R.id.fl_content, allFragment);
                } else {
                    ft.show(allFragment);
                }
                break;
        }
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_common) {
            switchTab(TAB_COMMON);
        } else if (id == R.id.btn_all) {
            switchTab(TAB_ALL);
        } else if (id == R.id.tv_confirm) {
            // Marks the exit as confirmed and finishes without a data intent, so the caller takes
            // the picks from FilePickResult.
            confirmed = true;
            setResult(Activity.RESULT_OK);
            finish();
        } else if (id == R.id.iv_back){
            // Calls the framework back handler directly, skipping this class's double-press check,
            // its folder-up step and the clearing of picks.
            super.onBackPressed();
        }
    }

    @Override
    public void updateSize(long size) {
        selectedSize += size;
        sizeText.setText(getString(R.string.already_select, ActivityUtils.formatSize(selectedSize)));
        String appendIntAndString = AppUtils.appendIntAndString(new StringBuilder().append("(").append(FilePickResult.Config.result.selectedFiles.size()).append("/"), FilePickResult.Config.result.limit, ")");
        confirmText.setText(getString(R.string.file_select_res, appendIntAndString));
    }

    /**
     * Time of the last back press in milliseconds; starting at 0 makes the first press always show
     * the toast.
     */
    public long lastBackTime = 0;
    @Override
    public void onBackPressed() {
        // On TAB_ALL below the root folder, back goes up one folder. allFragment is non-null on
        // that tab because switchTab created it.
        if (tabIndex == TAB_COMMON || (tabIndex == TAB_ALL && allFragment.isRoot())) {
            long currentBackTime = System.currentTimeMillis();
            // Leaves only when two presses fall within 1500 ms: a press at 10000 stores that time,
            // and one at 11000 gives 1000 < 1500 and exits, while one at 12000 gives 2000, shows
            // the toast again and restarts the wait.
            if (currentBackTime - lastBackTime < 1500) {
                super.onBackPressed();
                // An unconfirmed exit discards the shared picks so the caller sees none.
                if (!confirmed){
                    FilePickResult.Config.result.selectedFiles.clear();
                }
            } else {
                Toast.makeText(this, "再次点击返回", Toast.LENGTH_SHORT).show();
                lastBackTime = currentBackTime;
            }
        } else {
            // Shows the parent of the folder currently listed.
            allFragment.onFolderClick(allFragment.currentDir.getParentFile());
        }
    }
}
