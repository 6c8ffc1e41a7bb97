/*
 * Shows a URL from the intent in an in-app WebView, with an optional toolbar and a close button,
 * and reports the last URL to a Unity GameObject on close. onCreate finds the layout and views by
 * resource name and keeps link navigation inside the WebView. It then calls loadUrl, which shows a
 * progress dialog that onPageFinished dismisses. onDestroy sends onWebViewActivityDestroyed with
 * the WebView's current URL before destroying it.
 */
package com.torvilia.unityplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class MyWebViewActivity extends Activity {

    private WebView _webView = null;
    String _gameObjectCallback = "";
    /**
     * Dialog shown by loadUrl; onPageFinished or onDestroy dismisses it.
     */
    ProgressDialog _pgDialog = null;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        String url = this.getIntent().getStringExtra("url");
        // The toolbar is hidden unless tbVisible is true; a layout without a toolBar view skips
        // this step.
        boolean bTbVisible = this.getIntent().getBooleanExtra("tbVisible", false);
        _gameObjectCallback = this.getIntent().getStringExtra("goName");

        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getApplicationContext(), "Error 101: URL错误", Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }

        int layoutid = SystemUtilsOperation.getResId("wd_buildin_webview",  "layout");
        if ( layoutid == 0){
            Toast.makeText(getApplicationContext(), "Error 102: 加载浏览器窗口错误", Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }
        setContentView(layoutid);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        int toolbarid = SystemUtilsOperation.getResId("toolBar",  "id");
        LinearLayout toolBar = this.findViewById(toolbarid);
        if ( toolBar != null ){
            if( !bTbVisible ){
                toolBar.setVisibility( View.GONE );
            }
        }

        int webviewid = SystemUtilsOperation.getResId("webView",  "id");
        _webView =  this.findViewById(webviewid);
        if (_webView == null) {
            Toast.makeText(getApplicationContext(), "Error 102: 浏览器加载异常", Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }

        _webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,String url){
                view.loadUrl(url);
                //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                return true;
            }

            @Override
            public void onPageFinished(WebView view,String url){
                //WebView加载页面结束
                if (_pgDialog != null)
                    _pgDialog.dismiss();
            }
        });
        WebSettings webSettings=_webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE fetches each resource from the network, ignoring anything cached.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //关闭按钮
        int backid = SystemUtilsOperation.getResId("webViewback",  "id");
        Button btnclose = this.findViewById(backid);
        // btnclose is not null-checked, so the layout must contain a webViewback button.
        btnclose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                MyWebViewActivity.this.finish();
            }
        });

        loadUrl(url);
    }

    /**
     * Public so a new URL can be shown later: it starts the load, shows a dialog owned by this
     * activity, then reloads the page.
     */
    public void loadUrl(String url){
        if (_webView != null) {
            _webView.loadUrl(url);
            _pgDialog = ProgressDialog.show(this,null,"页面加载中，请稍后..");
            _webView.reload();
        }
    }

    @Override
    protected void onDestroy() {
        if (_webView != null) {
            // getUrl is read before destroy, while the WebView can still be used.
            UnityPlayer.UnitySendMessage(_gameObjectCallback, "onWebViewActivityDestroyed", _webView.getUrl());
            _webView.destroy();
        }
        if (_pgDialog != null)
            _pgDialog.dismiss();
        _webView = null;
        _pgDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Returning false without calling super keeps the Back key from closing the page; only the
        // close button finishes it.
        return false;
    }
}
