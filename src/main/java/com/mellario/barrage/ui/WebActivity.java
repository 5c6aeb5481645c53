/*
 * Shows a web page in a WebView with a title bar, a load progress bar and a back button, and turns
 * specially marked links into a share action. The start URL comes from the intent or saved state,
 * and the share text comes from the intent's detail extra. shouldOverrideUrlLoading sends any link
 * containing KEY_WORD_SPRING_2015 to doShareSpring2015, which strips a $$-delimited part, builds a
 * title and text, and opens the OnekeyShare panel. The result listener reports back to the page by
 * running a JavaScript function chosen by platform ID, and logs the outcome. nowUrl tracks the
 * last followed link so it survives recreation.
 */
package com.mellario.barrage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mellario.barrage.log.LogReporter;
import com.mellario.barrage.service.MopoService;
import com.mellario.opensky.barrage.R;

public class WebActivity extends Activity {

    TextView txtTitle;
    WebView webView;
    /**
     * Last URL handed to the WebView; it is saved in onSaveInstanceState and reused when the
     * activity is recreated.
     */
    String nowUrl = "";
    ProgressBar progressBar;
    public static final String KEY_URL = "_url";
    public static final String KEY_DETAILD = "_detail";

    /**
     * Any link containing this string is treated as a share request and is not loaded.
     */
    public static final String KEY_WORD_SPRING_2015 =
            "2mopoDanmuSpringAndroidShare";

    private OnekeyShare oks;
    String activityTitle = "冒泡弹幕活动";
    /**
     * Share text. When it holds a |, the part before it becomes the title and the part after it
     * becomes the text.
     */
    String activityInfo = "快来参加冒泡弹幕节日活动啦";
    private OnekeyShare.ShareResultListener listener2015Spring =
            new OnekeyShare.ShareResultListener() {
        @Override
        public void onCancel(int platID) {
            // Cancel, success and failure are logged with the status codes 3, 1 and 2.
            LogReporter.logShared("弹幕活动", platID, 3);
        }

        @Override
        public void onShared(boolean successful, int platID) {
            if (successful) {
                String url = "javascript:doshared()";
                // IDs 4 and 5 share one page function, 2 and 3 share another, and 1 has its own;
                // any other ID keeps the generic doshared() call.
                switch (platID) {
                    case 5:
                    case 4:
                        url = "javascript:doshared_kongjian()";
                        break;
                    case 3:
                    case 2:
                        url = "javascript:doshared_weixin()";
                        break;
                    case 1:
                        url = "javascript:doshared_weibo()";
                        break;
                }
                if (null != webView) {
                    Log.i("WebActivity","url:" + url);
                    webView.loadUrl(url);
                }
                LogReporter.logShared("弹幕活动", platID, 1);
            } else {
                LogReporter.logShared("弹幕活动", platID, 2);
                Toast.makeText(WebActivity.this,
                        R.string.share_failed, Toast.LENGTH_LONG).show();
            }
        }
    };

    public boolean doShareSpring2015(String url) {
        // Removes the span from the first $$ to the end of the last $$. For share?x=1$$abc$$&y=2
        // the indexes are 9 and 14, substring(9, 16) is $$abc$$, and the URL becomes
        // share?x=1&y=2.
        String noEncode = url.substring(
                url.indexOf("$$"),
                url.lastIndexOf("$$") + 2);
        url = url.replace(noEncode, "");
        String[] as = null;
        if (activityInfo.contains("|")) {
            as = activityInfo.split("\\|");
        }

        // With no |, or when the split yields fewer than two parts, the default title and the full
        // activityInfo are used. In both cases the link is appended to the text.
        if (as == null || as.length < 2) {
            shareDialog(url, activityTitle, activityInfo + " " + url);
        } else {
            shareDialog(url, as[0], as[1] + " " + url);
        }

        // Returning true tells the WebView the link was handled, so it does not navigate.
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity_layout);
        Intent it = getIntent();
        if (it != null) {
            nowUrl = it.getStringExtra(KEY_URL);
            if (it.getStringExtra(KEY_DETAILD) != null) {
                activityInfo = it.getStringExtra(KEY_DETAILD);
            }
        }
        // A saved URL takes precedence over the one in the intent.
        if (savedInstanceState != null) {
            nowUrl = savedInstanceState.getString(KEY_URL);
        }
        if (TextUtils.isEmpty(nowUrl)) {
            nowUrl = "http://www.gamesite.example/gamecenter/erweima.html";
        }
        txtTitle = (TextView) findViewById(R.id.txt_title);
        webView = (WebView) findViewById(R.id.web);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is hidden once loading completes; shouldOverrideUrlLoading shows it
                // again for the next link.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                WebActivity.this.txtTitle.setText(title);
            }
        });

        webView.loadUrl(nowUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Log.e("WebActivity", url);
                if (url.contains(KEY_WORD_SPRING_2015)) {
                    return doShareSpring2015(url);
                } else {
                    // Recorded before returning false, which lets the WebView load the link
                    // itself.
                    nowUrl = url;
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    return false;
                }
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        reMoveDanmuFloat();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first and leaves the activity only when there is no page to
        // go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            txtTitle.setText("。。。");
            webView.goBack();
            // A placeholder shows first, and the title is read again after 1000 ms, giving the
            // previous page time to report its title.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    txtTitle.setText(webView.getTitle());
                }
            }, 1000);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * The two-argument Bundle.getString needs API level 12, hence the lint suppression.
     */
    @SuppressLint("NewApi")
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        nowUrl = savedInstanceState.getString(KEY_URL, "http://www.gamesite.example/gamecenter/erweima.html");
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_URL, nowUrl);
    }

    /**
     * Starts MopoService with the extra service_id set to 5003; onCreate calls this at its end, so
     * it runs every time the activity is created.
     */
    public void reMoveDanmuFloat() {
        Intent it = new Intent(this, MopoService.class);
        it.putExtra("service_id", 5003);
        startService(it);
    }

    public void shareDialog(String titleUrl, String title, String text) {
        // The share panel is created once and reused, so the listener and notification are set
        // only on the first share.
        if (oks == null) {
            oks = new OnekeyShare();
            oks.setOnShareResultListener(listener2015Spring);
            // 分享时Notification的图标和文字
            oks.setNotification(R.drawable.icon_mini, getString(R.string.share));
        }
        // Every share carries its own link and text.
        oks.setTitleUrl(titleUrl);
        oks.setTitle(title);
        oks.setText(text);
        oks.setImageUrl("http://pp.myapp.com/ma_icon/0/icon_11704922_20317503_1422004571/96");
        oks.setUrl(titleUrl);
        // 启动分享GUI
        oks.show(WebActivity.this);
    }
}
