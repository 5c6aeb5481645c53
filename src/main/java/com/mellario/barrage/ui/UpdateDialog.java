/*
 * Shows the prompt for an available app update described by a DownloadTask. showUpdateDialog
 * checks whether that task's APK already sits in the mopoDanmu folder of external storage. If it
 * does, the method relabels the button, points the task at the file and sets isUpdatApkReady. The
 * update button then either launches the installer for that file or hands the task to
 * DownloadManager, and closes the dialog either way. Cancel closes the dialog and, when AppConfig
 * asks for it, clears the pending-update flag and logs the dismissal.
 */
package com.mellario.barrage.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.log.LogReporter;
import com.mellario.barrage.entity.DownloadTask;
import com.mellario.barrage.util.AppUtils;
import com.mellario.barrage.load.DownloadManager;
import com.mellario.opensky.barrage.R;

import java.io.File;

public class UpdateDialog {

    private String updateContext;
    private DownloadTask node;

    public UpdateDialog(DownloadTask node, String updateContext) {
        this.node = node;
        this.updateContext = updateContext;
    }

    AlertDialog alerDialog;
    /**
     * Written by showUpdateDialog and read by doOkButton, so the button acts on the file check
     * made when the dialog was last shown.
     */
    boolean isUpdatApkReady = false;

    final void doOkButton() {
        if (isUpdatApkReady) {
            AppConfig.appContext.startActivity(
                    AppUtils.getInstallApkIntent(node.getFilePath()));
        } else {
            startUpdate();
        }
    }

    private void startUpdate() {
        DownloadManager.getInstance().startDownload(node);
    }

    public void disMiss() {
        if (null != alerDialog)
            alerDialog.dismiss();
    }

    public void showUpdateDialog() {
        LayoutInflater mInflater = (LayoutInflater) AppConfig.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alerDialog = new AlertDialog.Builder(AppConfig.appContext).create();
        // A system-alert window type lets a dialog built on the application context, rather than
        // an Activity, be displayed.
        alerDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        View updateView = mInflater.inflate(R.layout.update_dialog, null);
        File apkFilePath = null;// 软件安装路径
        apkFilePath = AppUtils.getExternalStorageDir();
        Button btnUpdate = (Button) updateView.findViewById(R.id.btn_update);
        // Reset on each showing, so a dialog shown again after the file is gone goes back to
        // downloading.
        isUpdatApkReady = false;
        if (apkFilePath != null) {
            String fName = apkFilePath.getPath() + "/mopoDanmu" + File.separator +
                    AppUtils.getApkFileName(node);
            File f = new File(fName);
            if (f.exists()) {
                btnUpdate.setText(R.string.install_update);
                node.setFilePath(fName);// 当安装包存在时,点击直接安装
                isUpdatApkReady = true;
            }
        }

        btnUpdate.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doOkButton();
                disMiss();
            }
        });
        updateView.findViewById(R.id.btn_cancel).setOnClickListener(
                new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        alerDialog.dismiss();
                        // Only when isNeedUpdateLog is true does this clear the pending-update
                        // flag and send the self-update log with the fixed values 0, 0 and 2.
                        if (AppConfig.isNeedUpdateLog()) {
                            AppConfig.setNeedUpdateVersion(false);
                            LogReporter.
                                    logSelfUpdate(AppConfig.getUpdatePath(),
                                            AppConfig.getUpdateType(), 0,
                                            0, 2);
                        }
                    }
                });
        TextView tc = (TextView) updateView.findViewById(R.id.content);
        tc.setText(updateContext);
        ((TextView) updateView.findViewById(R.id.tv_version))
                .setText(AppConfig.appContext.getString(R.string.app_version)
                        + node.getVersionName());
        ((TextView) updateView.findViewById(R.id.tv_app_size))
                .setText(AppConfig.appContext.getString(R.string.app_size)
                        + node.getSizeText());
        ((TextView) updateView.findViewById(R.id.txt_appName)).setText(node
                .getTitle());

        // Content and size are applied after show(), because the AlertDialog sets up its window
        // content when it is first shown.
        alerDialog.show();
        alerDialog.getWindow().setContentView(updateView);// 设置显示内容
        // The width is four fifths of the shorter screen side in either orientation, and the
        // height wraps the content. For a 1080 by 1920 screen the width is 1080 * 4 / 5 = 864
        // pixels.
        int width = AppConfig.screenWidth, height = AppConfig.screenHeight;
        alerDialog.getWindow()
                .setLayout(height < width ? height * 4 / 5 : width * 4 / 5,
                        ViewGroup.LayoutParams.WRAP_CONTENT);// 让dialog宽度高度属性生效
    }
}
