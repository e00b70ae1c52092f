/*
 * Shows a titled web page loaded with token, certnum and Referer headers and intercepts every
 * navigation. WeChat pay and Alipay links go to the external apps; any other link is reloaded in
 * the same view with a Referer header. The page reports a payment result through the "uhome"
 * JavaScript bridge, which posts PaySuccessEvent and closes the screen.
 */
package com.welvaza.agent.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvaza.agent.R;
import com.welvaza.agent.base.BaseActivity;
import com.welvaza.agent.event.PaySuccessEvent;
import com.welvaza.agent.http.HttpUrls;
import com.welvaza.agent.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTItle;
    private ImageView mLeft;
    private WebView mWebView;
    /**
     * Start address from the intent, loaded once at the end of main.
     */
    private String url;

    /**
     * Passes the title and address as intent extras that main reads back.
     */
    public static void launch(Activity activity, String title, String url) {
        activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("title", title).putExtra("url", url));
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void main() {
        super.main();
        mTItle = findViewById(R.id.tv_title);
        mLeft = findViewById(R.id.iv_left);
        mLeft.setOnClickListener(this);
        mTItle.setText(getIntent().getStringExtra("title"));
        url = getIntent().getStringExtra("url");
        mWebView = findViewById(R.id.wb_view);
        // Returning true means the WebView never loads a link by itself: each link is either
        // handed to another app or reloaded here. Reloaded links carry only the Referer header,
        // not the token and certnum sent with the first load.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("url----",url);
                // WeChat pay links are handed to the system, which opens the app registered for
                // that scheme.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }else if (url.startsWith("alipays:")) {
                    // startActivity throws when no app handles the Alipay link; the dialog then
                    // offers the Alipay download page.
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Exception e) {
// 处理支付宝显示
                        new AlertDialog.Builder(WebViewActivity.this)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                                startActivity(new Intent(
                                                        "android.intent.action.VIEW",
                                                        alipayUrl));
                                            }
                                        }).setNegativeButton("取消", null).show();
                    }
                } else {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", HttpUrls.HOST1);
                    view.loadUrl( url, extraHeaders);
                }
                return true;
            }

            // Passes the loaded page's title to setTitle each time a page finishes.
            @Override
            public void onPageFinished(WebView view, String url) {
                setTitle(view.getTitle());
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on for the "uhome" bridge to be callable; file URLs are blocked from
        // reaching other files and origins.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // The first load is the only one that sends the stored token and certificate number.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("token", SharedPreferencesUtil.getInstance().getToken());
        extraHeaders.put("certnum", SharedPreferencesUtil.getInstance().getCerNum());
        extraHeaders.put("Referer", HttpUrls.HOST1);
        // Registered before loadUrl so the first page can already call the bridge.
        mWebView.addJavascriptInterface(new JsOperation(this), "uhome");
        mWebView.loadUrl(url, extraHeaders);


    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_left) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    public class JsOperation {
        Activity mActivity;

        public JsOperation(Activity context) {
            this.mActivity = context;
        }

        /**
         * Runs on a WebView background thread; "SUCCESS" and "PENDING" both post PaySuccessEvent
         * and close the screen, and any other code is ignored.
         */
        @JavascriptInterface
        public void paySuccess(String payCode) {
            if (payCode.equals("SUCCESS")) {
                EventBus.getDefault().post(new PaySuccessEvent());
                finish();
            }else if (payCode.equals("PENDING")){
                EventBus.getDefault().post(new PaySuccessEvent());
                finish();
            }
        }
    }
}
