/*
 * Lets the user pick a text size on a stepped slider, previews it on three sample labels, and
 * saves the chosen scale only after the user confirms. The slider callback turns a step into a
 * scale factor, keeps it in a field and records whether it differs from the starting step.
 * initData reads the saved scale to choose that starting step. The title-bar back control and the
 * back key both go through confirmAndExit, which either finishes at once or asks, saves the scale
 * and restarts from the launcher.
 */
package com.talravia.jtchat.activity;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.base.util.ActivityStack;
import com.talravia.jtchat.base.util.EditorCompat;
import com.talravia.jtchat.base.widget.FontSizeView;
import app.dialog.MessageDialog;

import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment;

import common.util.ApiClient;

import inject.ViewInject;

public class FontSizeActivity extends BaseActivity {
    @ViewInject(R.id.tv_font_size1)
    public TextView tv_font_size1;
    @ViewInject(R.id.tv_font_size2)
    public TextView tv_font_size2;
    @ViewInject(R.id.tv_font_size3)
    public TextView tv_font_size3;
    @ViewInject(R.id.fsv_font_size)
    public FontSizeView fsvFontSize;
    /**
     * Slider step shown on entry; a later step counts as a change only if it differs from this
     * one.
     */
    public int defalutPos = 0;
    /**
     * Scale from the latest slider move; it stays 0 until the callback first runs.
     */
    public float fontSize;

    public boolean fontSizeChanged;
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        // Forcing fontScale to 1 keeps the system font setting out of this screen, so the preview
        // sizes are not scaled a second time.
        config.fontScale=1;
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_font_size;
    }

    @Override
    public void initView() {
        mTitle.setText("字体大小");
        mRight.setVisibility(View.INVISIBLE);
        mLeft.setOnClickListener(v-> confirmAndExit());// asks before leaving if the size was changed
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is handled on key-up and consumed, so the screen does not close before the
        // confirmation check.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            confirmAndExit();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void initData() {
        fsvFontSize.setChangeCallbackListener((int pos) -> {
            int fontS = getResources().getDimensionPixelSize(R.dimen.sp_stander);
            float density = getResources().getDisplayMetrics().scaledDensity;
            // each step adds 0.125 to the scale, starting at 0.875
            double clipScale=(double)pos*0.125;
            double scale2 = 0.875 + clipScale;
            fontSize=(float)scale2;
            // Converts the pixel dimension back to sp, truncates it, scales it and truncates
            // again, because setTextSize takes sp: a 16 sp base at step 2 gives 16 × 1.125 = 18.
            fontS = (int) ((double) ((int) (fontS / density))* scale2);
            tv_font_size1.setTextSize(fontS);
            tv_font_size2.setTextSize(fontS);
            tv_font_size3.setTextSize(fontS);
            fontSizeChanged=pos!=defalutPos;
        });
        float fontSizes = ApiClient.get(this,"字体大小调整", 0F);
        if(fontSizes>0.5) {
            // Inverts the slider formula, so a saved 1.125 gives (1.125 − 0.875) / 0.125 = 2. Any
            // value of 0.5 or less, including the default 0 when nothing is saved, falls to step
            // 1, which is scale 1.0.
            int position = (int) ((fontSizes - 0.875) / 0.125);
            defalutPos=position;
        }else{//默认情况 调到中间1
            defalutPos=1;
        }
        fsvFontSize.setDefaultPosition(defalutPos);
    }

    public final void confirmAndExit() {
        if(fontSizeChanged){
            MessageDialog dialog = new MessageDialog(castSelf());
            dialog.setText(R.id.tv_title, "系统提示");
            dialog.setText(R.id.tv_content, "新的字体大小需要重启安净才能生效？");
            dialog.callback = new DialogCallback() {
                @Override
                public void onDialogData(ConfigurableDialogFragment fragment, Object object) {
                    // save the new scale, then restart from the launcher
                    Object value=fontSize;
                    SharedPreferences preferences = getSharedPreferences("share_data", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // The value is always a boxed float, so only the putFloat branch runs.
                    if (value instanceof String)
                        editor.putString("字体大小调整", (String) value);
                    else if (value instanceof Integer)
                        editor.putInt("字体大小调整", (Integer) value);
                    else if (value instanceof Boolean)
                        editor.putBoolean("字体大小调整", (Boolean) value);
                    else if (value instanceof Float)
                        editor.putFloat("字体大小调整", (Float) value);
                    else if (value instanceof Long)
                        editor.putLong("字体大小调整", (Long) value);
                    else
                        editor.putString("字体大小调整", value.toString());
                    EditorCompat.applyEditor(editor);
                    startActivityByClass(LauncherActivity.class);
                    // Starts the launcher and then finishes every other activity on the stack,
                    // which is the restart the dialog asks for.
                    ActivityStack.getInstance().finishAllExcept(LauncherActivity.class);
                }

                @Override
                public void onDialogEvent(ConfigurableDialogFragment fragment) {

                }
            };
            dialog.show(getSupportFragmentManager());
        }else finish();
    }

}
