/*
 * Collects feedback text and an optional contact from two fields, passes them to FeedbackBusiness
 * for upload, and waits for a FeedbackEvent delivered on the main thread through EventBus.
 * onCreate registers for that event and onDestroy unregisters, so the result is handled only while
 * this screen exists. Submitting shows a progress dialog, and the event handler dismisses it. On
 * success the screen closes; on failure a toast is chosen from the current network state.
 */
package com.mellario.barrage.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mellario.barrage.config.AppConfig;
import com.mellario.barrage.event.FeedbackEvent;
import com.mellario.barrage.load.biz.FeedbackBusiness;
import com.mellario.barrage.network.NetworkMonitor;
import com.mellario.barrage.util.ProgressDialogFactory;
import com.mellario.opensky.barrage.R;

import de.greenrobot.event.EventBus;

/**
 * 意见反馈
 * 
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {

    /**
     * Created anew on each valid submit; it stays null until the first one, which is why the event
     * handler checks it before dismissing.
     */
    private ProgressDialog progressDialog;

    private EditText edit_back;

    private EditText edit_back_cont;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.btn_submit:
            FeedbackBusiness feedbackBusiness = new FeedbackBusiness();
            String backContent = edit_back.getText().toString();
            String backContact = edit_back_cont.getText().toString();
            // Only an exactly empty string is rejected, so whitespace-only feedback is still sent;
            // the contact field may be empty.
            if (!"".equals(backContent)) {
                // 显示正在反馈的进度条
                progressDialog = ProgressDialogFactory.createProgressDialog(getString(R.string.feedbacking),
                        FeedbackActivity.this, false);
                progressDialog.show();
                // The dialog stays up until onEventMainThread receives a FeedbackEvent; this
                // method itself does not wait for or read any result.
                feedbackBusiness.uploadFeedBack(backContent, backContact);
            } else {
                // The toasts use the application context, so they can still show after this
                // activity has finished.
                Toast.makeText(AppConfig.appContext, R.string.feedback_error, Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        findViewById(R.id.btn_back).setOnClickListener(this);
        Button button = (Button) findViewById(R.id.btn_submit);
        button.setOnClickListener(this);
        edit_back = (EditText) findViewById(R.id.edit_back);
        edit_back_cont = (EditText) findViewById(R.id.edit_back_cont);

        // 把当前界面注册到EventBus中
        EventBus.getDefault().register(this, FeedbackEvent.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 在当前界面退出时候注销
        EventBus.getDefault().unregister(this, FeedbackEvent.class);
    }

    /**
     * 主线程接收反馈结果事件
     * @param event 反馈结果
     */
    public void onEventMainThread(FeedbackEvent event) {
        // Guards both the case where no dialog was ever created and the case where it was already
        // dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (event.success) {
            Toast.makeText(AppConfig.appContext, R.string.feedback_sucess, Toast.LENGTH_SHORT).show();
            // The success toast is shown before finish(), and it stays visible because it is tied
            // to the application context.
            finish();
        } else {
            // 根据网络的状态进行提示信息的展示，-1 表示网络不可用
            int netStatus = NetworkMonitor.getInstance().getNetworkType();
            if (netStatus == -1) {
                Toast.makeText(AppConfig.appContext, R.string.net_error_warming, Toast.LENGTH_SHORT).show();
            } else {
                // For any other network state, the failure text carried in event.content is
                // appended to the commit_failed string.
                Toast.makeText(AppConfig.appContext,
                        getResources().getString(R.string.commit_failed) + event.content,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
