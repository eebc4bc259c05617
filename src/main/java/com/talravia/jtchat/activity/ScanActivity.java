/*
 * Scans a QR code or barcode with the camera, or decodes one from a picked image, and returns the
 * text to the caller. launchScanWithPermission asks for the camera permission and starts this
 * activity for a result. If the permission is refused, it shows a toast or a dialog that leads to
 * settings. The ZXingView is bound in initView, started in onStart, stopped in onStop and
 * destroyed in onDestroy. A successful scan vibrates, puts the text in the "qrcode_result" extra
 * with RESULT_OK and finishes. Two controls share flashOn to switch the flashlight, and brightness
 * changes add or remove a darkness tip under the scan box.
 */
package com.talravia.jtchat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talravia.jtchat.base.util.ActivityStack;
import app.dialog.MessageDialog;
import app.util.AppUtils;
import app.callback2.DialogCallback;
import app.ui.ConfigurableDialogFragment;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.qrcode.core.QRCodeView;
import com.talravia.qrcode.zxing.ZXingView;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import common.util.ApiClient;

import java.util.List;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {
    public static final String TAG = ScanActivity.class.getSimpleName();
    public ZXingView zxingView;

    public boolean flashOn = false;

    public static void launchScanWithPermission(final FragmentActivity host, final int requestCode) {
        XXPermissions.with(host).permission("android.permission.CAMERA").request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean all) {
                // The activity starts only when every requested permission was granted; a partial
                // grant shows the toast instead.
                if (all) {
                    host.startActivityForResult(new Intent(host, ScanActivity.class), requestCode);
                } else {
                    Toast.makeText(host, "获取系统相机权限被拒绝！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean never) {
                // The dialog's data callback opens this app's permission settings; its event
                // callback does nothing.
                MessageDialog dialog = new MessageDialog(host);
                dialog.setText(R.id.tv_title, "系统提示");
                dialog.setText(R.id.tv_content, "获取系统相机权限被拒绝！");
                dialog.setText(R.id.bt_sure, "去设置");
                dialog.callback = new DialogCallback() {
                    @Override
                    public void onDialogEvent(ConfigurableDialogFragment dialog) {
                    }
                    @Override
                    public void onDialogData(ConfigurableDialogFragment dialog, Object data) {
                        XXPermissions.gotoPermissionSettings(host, true);
                    }
                };
                dialog.showInActivity(host);
            }
        });
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getLayoutId() {
        // These calls sit in getLayoutId, so full-screen content, the translucent status bar and
        // the push onto ActivityStack happen whenever the base class asks for the layout.
        ApiClient.setFullScreenContent(this, false);
        ApiClient.setTranslucentStatusBar(this);
        ActivityStack.getInstance().push(this);
        return R.layout.activity_scan;
    }

    @Override
    public void initView() {
        mTitle.setText("扫描二维码/条码");//设置标题
        // The title-bar icon is hidden, but its image and click listener are still set and kept in
        // step with flashOn.
        mRight.setVisibility(View.INVISIBLE);
        mRight.setImageResource(R.drawable.ic_flash_on);

        mRight.setOnClickListener(v -> {
            if (flashOn) {
                zxingView.closeFlashlight();
                flashOn = false;
                mRight.setImageResource(R.drawable.ic_flash_on);
            } else {
                zxingView.openFlashlight();
                flashOn = true;
                mRight.setImageResource(R.drawable.ic_flash_off);
            }
        });
        zxingView = (ZXingView) findViewById(R.id.zxingview);
        zxingView.setDelegate(this);

        findViewById(R.id.ic_back).setOnClickListener(v -> finish());

        // This control switches the light through the same flashOn flag but does not change
        // mRight's icon.
        findViewById(R.id.ll_light).setOnClickListener(v -> {
            if (flashOn) {
                zxingView.closeFlashlight();
                flashOn = false;
            } else {
                zxingView.openFlashlight();
                flashOn = true;
            }


        });
        findViewById(R.id.ll_ercode).setOnClickListener(v -> startActivity(new Intent(this, UserQrCodeActivity.class)));
        // Request code 666 is matched in onActivityResult.
        findViewById(R.id.camera_iv_picture).setOnClickListener(v -> ApiClient.openPictureSelector(this, 666));
    }

    @Override
    public void initData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // showScanRect runs on every result, including cancelled ones, so the scan box returns
        // after the picker closes.
        zxingView.showScanRect();
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 666:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Only the first chosen image is decoded.
                    LocalMedia media = selectList.get(0);
                    String path = media.getPath();
                    zxingView.decodeQRCode(path);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        zxingView.destroy();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The camera starts in onStart and stops in onStop, so scanning resumes after returning
        // from the picker or from settings.
        zxingView.startCamera();
        zxingView.startScan();
    }

    @Override
    public void onStop() {
        zxingView.stopCamera();
        super.onStop();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        AppUtils.discardConcat("result:", result);
        try {
            // Any failure to vibrate is swallowed, so it cannot stop the result from being
            // returned.
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        } catch (Exception e) {
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("qrcode_result", result);
        this.setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        String tipText = zxingView.getScanBoxView().getTipText();
        if (isDark) {
            // The tip is added only once, guarded by contains. When light returns, everything from
            // the first occurrence onward is cut. For example, "T" becomes "T" plus the tip when
            // dark, and goes back to "T" when bright.
            if (!tipText.contains("\n环境过暗，请打开闪光灯")) {
                zxingView.getScanBoxView().setTipText(tipText + "\n环境过暗，请打开闪光灯");
            }
        } else {
            if (tipText.contains("\n环境过暗，请打开闪光灯")) {
                tipText = tipText.substring(0, tipText.indexOf("\n环境过暗，请打开闪光灯"));
                zxingView.getScanBoxView().setTipText(tipText);
            }
        }
    }
}
