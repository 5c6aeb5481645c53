/*
 * Settings screen that combines a SettingFragment, added as a child view of the ScrollView, with a
 * DanmakuSurfaceView preview fed by a parser that yields no items. The switch button turns the
 * overlay on at once, but turning it off goes through a confirmation dialog. The preview follows
 * AppConfig's open state and the activity lifecycle: it is hidden on pause and shown on resume
 * only when the overlay is on. Speed, font size and transparency are captured at creation and
 * compared in onDestroy, so a settings report is sent only if any of them changed.
 */
package com.mellario.barrage.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.log.LogReporter;
import com.mellario.opensky.barrage.R;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

/**
 * 
 * 这是弹幕设置页
 * 
 */
public class SettingActivity extends FragmentActivity implements View.OnClickListener {

    private ScrollView scrollView;

    /**
     * Used as a View here: its switch button is looked up, and it is added to the scroll view.
     */
    SettingFragment mSettingFragment;

    DanmakuSurfaceView sv_demo;

    /**
     * Values captured in onCreate and compared against current settings in onDestroy.
     */
    private int mSpeed;
    private int mFontSize;
    private int mTransparent;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_switch:
            // Only closing needs confirmation; opening updates AppConfig, the switch state and the
            // preview directly.
            if (AppConfig.isOpenDanmu()) {
                // 关闭弹幕时显示提示框
                showCloseDialog();
            } else {
                // 开启弹幕
                AppConfig.setOpenDanmu(true);
                mSettingFragment.updateSwitchButtonState();
                if (sv_demo != null) {
                    sv_demo.show();
                }
            }
            break;
        case R.id.btn_back:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_window_layout);
        sv_demo = (DanmakuSurfaceView) findViewById(R.id.sv_demo);
        BaseDanmakuParser parser = new BaseDanmakuParser() {

            @Override
            protected IDanmakus parse() {
                // Returns an empty collection, so the preview surface starts with no items of its
                // own.
                return new Danmakus();
            }
        };

        AndroidDisplayer disp = new AndroidDisplayer();
        DanmakuTimer timer = new DanmakuTimer();
        timer.currMillisecond = System.currentTimeMillis() + 5000;
        parser.setDisplayer(disp);
        parser.setTimer(timer);

        sv_demo.setCallback(new DrawHandler.Callback() {

            @Override
            public void updateTimer(DanmakuTimer timer) {
            }

            @Override
            public void prepared() {
                // Playback starts only once preparation reports ready, not right after prepare()
                // is called.
                sv_demo.start();
            }
        });
        sv_demo.prepare(parser);
        sv_demo.showFPS(false);
        sv_demo.enableDanmakuDrawingCache(true);

        // The preview is hidden from the start when the overlay is off, matching the switch state.
        if (!AppConfig.isOpenDanmu()) {
            sv_demo.hide();
        }

        scrollView = (ScrollView) findViewById(R.id.scrollview);
        mSettingFragment = new SettingFragment(this);
        // 添加弹幕开关的click事件监听
        mSettingFragment.findViewById(R.id.btn_switch).setOnClickListener(this);
        scrollView.addView(mSettingFragment);
        mSpeed = AppConfig.getSpeed();
        mFontSize = AppConfig.getFontSize();
        mTransparent = AppConfig.getTransparency();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sv_demo != null) {
            sv_demo.release();
        }

        // For example, changing the speed logs one report when the screen closes, while flipping
        // only the switch does not, because that is reported from the dialog.
        if (mSpeed != AppConfig.getSpeed() || mFontSize != AppConfig.getFontSize()
                || mTransparent != AppConfig.getTransparency()) {
            // 日志上报-设置页面
            LogReporter.logSettingsAction("弹幕:设置");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sv_demo != null) {
            sv_demo.hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview comes back only if the overlay is still on, since it may have been turned
        // off while shown.
        if (AppConfig.isOpenDanmu() && sv_demo != null) {
            sv_demo.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 关闭弹幕时提示框
     */
    public void showCloseDialog() {
        // The dialog is built on the application context and given the TYPE_SYSTEM_ALERT window
        // type, not the activity's window.
        LayoutInflater inflater = (LayoutInflater) AppConfig.appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final AlertDialog dialog = new AlertDialog.Builder(AppConfig.appContext).create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        View dialogContentView = inflater.inflate(R.layout.close_dialog, null);
        dialogContentView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 日志上报-关闭弹幕
                LogReporter.logSwitch("弹幕:弹幕开关", 0, "BARRAGE_SWITCHER");
                // Confirming logs the switch, turns the setting off, refreshes the switch button,
                // then hides the preview; cancelling only dismisses and leaves the setting on.
                AppConfig.setOpenDanmu(false);
                mSettingFragment.updateSwitchButtonState();
                dialog.dismiss();
                if (sv_demo != null) {
                    sv_demo.hide();
                }
            }
        });
        dialogContentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The custom content is set after show(), replacing the content AlertDialog installs when
        // it is first shown. The width is four fifths of the smaller screen side; for example, a
        // 1080x1920 screen gives 864 px.
        dialog.getWindow().setContentView(dialogContentView);
        dialog.getWindow().setLayout((Math.min(AppConfig.screenWidth, AppConfig.screenHeight) * 4) / 5,
                LayoutParams.WRAP_CONTENT);
    }
}
