/*
 * Shows the current user's QR business card: avatar, nickname, masked account name, and a QR code
 * built from the download link plus the user's code, with the launcher icon passed in as its logo.
 * The top-right button opens a bottom sheet to save that bitmap as a JPEG, scan a code, or cancel.
 * A scan comes back through onActivityResult with request code 11 and goes to openScanResult. That
 * method either looks up the user named by a card link or opens any other text in WebActivity.
 */
package com.talravia.jtchat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;
import com.talravia.jtchat.base.util.MediaUtils;
import com.talravia.jtchat.base.util.UserSession;
import com.talravia.jtchat.bean.FriendDetail;
import app.chat.helper.ApiCallback;
import app.view.misc.ActionSheetDialog;
import app.view.misc.utils.ActivityUtils;
import com.talravia.http.error.HttpError;
import com.talravia.qrcode.encode.QrCodeEncoder;
import app.callback2.DialogItemCallback;
import app.ui.ConfigurableDialogFragment;

import common.util.ApiClient;

import inject.ViewInject;
import inject.OnClick;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.TreeMap;

public class UserQrCodeActivity extends BaseActivity {
    @ViewInject(R.id.img_qrcode)
    public ImageView mQrcode;
    @ViewInject(R.id.user_nicker)
    public TextView tvNickName;
    @ViewInject(R.id.jl)
    public TextView tvJl;
    @ViewInject(R.id.user_avatar)
    public ImageView mAvatar;
    private static String[] sexes = new String[]{"男", "女"};
    /**
     * Bitmap built in initData; the save option writes this same object.
     */
    public Bitmap qrBitmap;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_qrcode;
    }

    @Override
    public void initView() {
        mTitle.setText("二维码名片");

        mRight.setVisibility(View.VISIBLE);
        mRight.setImageResource(R.mipmap.ic_more);

    }

    @Override
    public void initData() {
        ApiClient.loadImage(this, mAvatar, UserSession.getCurrentUser().getAvatar());
        tvNickName.setText(UserSession.getCurrentUser().getNick_name());
        tvJl.setText(MediaUtils.maskPhone(UserSession.getCurrentUser().getName()));
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher, null);
        // The size is 400 dp converted to pixels. The payload is the fixed download link with the
        // user's code appended, which is the form openScanResult recognises.
        qrBitmap = QrCodeEncoder.createQrCode("http://portal.example:9011/app/download.html?code=" + UserSession.getCurrentUser().getCode(), ActivityUtils.dp2px(this, 400.0F), Color.BLACK, bmp);
        mQrcode.setImageBitmap(qrBitmap);
    }

    @OnClick(R.id.iv_right)
    public void onRightClick() {
        // Items sit at positions 0, 1 and 2 in the order their labels are added, and onItemAction
        // switches on that position.
        ActionSheetDialog moreDialog = new ActionSheetDialog(castSelf());
        ActionSheetDialog.ActionSheetBuilder config = new ActionSheetDialog.ActionSheetBuilder();
        config.itemTextColor = R.color.colorAccent;
        moreDialog.configure(config, false);
        moreDialog.adapter.addItems(Arrays.asList("保存二维码"));
        moreDialog.adapter.addItems(Arrays.asList("扫描二维码"));
        moreDialog.adapter.addItems(Arrays.asList("取消"));
        moreDialog.width = -1;
        moreDialog.height = -2;
        moreDialog.gravity = Gravity.BOTTOM;
        moreDialog.windowAnimations = R.style.BottomAnimStyle;
        moreDialog.listener = new DialogItemCallback() {
            @Override
            public void onItemAction(ConfigurableDialogFragment dialog, int which, Object o) {
                String option = (String) o;
                switch (which) {
                    case 0:
                        // Writes the bitmap to the external storage root as a JPEG at quality 100,
                        // named by the current millisecond, so a save at 1234567 writes
                        // 1234567.jpg. After the stream closes, the media scanner is given the
                        // path and a success toast is shown.
                        Bitmap bmFinal = qrBitmap;

                        String getStoreDir = Environment.getExternalStorageDirectory().getPath();
                        File dir = new File(getStoreDir);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        String storeFileName = System.currentTimeMillis() + ".jpg";
                        File file = new File(dir, storeFileName);

                        FileOutputStream out;
                        try {
                            out = new FileOutputStream(file);
                            bmFinal.compress(Bitmap.CompressFormat.JPEG, 100, out);

                            out.flush();
                            out.close();
                            MediaScannerConnection.scanFile(UserQrCodeActivity.this, new String[]{file.getPath()}, null, null);
                            Toast.makeText(UserQrCodeActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // Request code 11 is the one onActivityResult matches to handle the scan.
                        ScanActivity.launchScanWithPermission(castSelf(), 11);
                        break;
                    case 2:

                        break;
                }
            }
        };
        moreDialog.showInActivity(castSelf());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan with request code 11 is handled, and the scanned text is read
        // from the qrcode_result extra.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            openScanResult(this, data.getStringExtra("qrcode_result"));
        }
    }

    /**
     * Opens what a scanned code names: a user's card opens their profile (or the friend page, or
     * my own profile), any other text opens as a web page. The main screen's tabs scan too.
     */
    public static void openScanResult(final BaseActivity activity, String result) {
        // Null or empty results do nothing. A card link has its prefix removed to leave the code,
        // so the prefix followed by abc123 yields abc123, which is posted to GetFriendByCode.
        if (result != null && !result.equals("")) {
            if(result.startsWith("http://portal.example:9011/app/download.html?code=")){
                // The loading dialog shown here is dismissed in onFinish.
                activity.showLoadingDialog();
                String code = result.replace("http://portal.example:9011/app/download.html?code=", "");
                ApiCallback<FriendDetail> apiCallback = new ApiCallback<FriendDetail>() {
                    @Override
                    public void onSuccess(FriendDetail detail) {
                        // A code of no known user is answered without data.
                        if (detail.getData() == null) {
                            activity.showToastText("加载用户信息失败！");
                            return;
                        }
                        // A friend opens the friend page with the contact. Otherwise the returned
                        // user's id decides between the user's own profile and a stranger's
                        // profile, which is opened with 1 and both friend flags.
                        if (detail.getData().isIs_friend()) {
                            FriendDetailActivity.launch(activity.castSelf(), detail.getData().getContact());
                        } else {
                            if (detail.getData().getData().getId() == UserSession.getCurrentUser().getId()) {
                                UserDetailActivity.startMine((FragmentActivity) activity.castSelf());
                            } else {
                                UserDetailActivity.startWithUser(activity.castSelf(), detail.getData().getData(), 1,
                                        detail.getData().isIs_friend(), detail.getData().isIs_verify_friend());
                            }
                        }
                    }

                    @Override
                    public void onError(HttpError error) {
                        activity.showToastText("加载用户信息失败！");
                    }

                    @Override
                    public void onFinish() {
                        activity.dismissDialog();
                    }
                };
                TreeMap<String, String> params = new TreeMap<>();
                params.put("code", code);
                // The reply is delivered to the callback's own handler.
                ApiClient.post("/FriendApi/GetFriendByCode", params, apiCallback.handler);
            } else {
                activity.startActivity(new Intent(activity, WebActivity.class).putExtra("url", result));
            }
        }
    }
}
