/*
 * Opens links that are not http(s) through other apps with ACTION_VIEW, and shows an error view
 * when a page fails to load while offline. loading is set when a page starts and cleared only when
 * the error view is shown. So onPageFinished hides that view only for pages that did not fail
 * offline. Errors while connected leave the view as it is.
 */
package com.teltenex.flashlight.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import common.NetworkUtils;

public class WebViewErrorClient extends WebViewClient {

    private Context context;
    private View errorView;
    private View.OnClickListener retryListener;
    private boolean loading;

    public WebViewErrorClient(Context context,View errorView,View.OnClickListener retryListener){
        this.context = context;
        this.errorView = errorView;
        this.retryListener = retryListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the link itself; http(s) links return
        // false and load in place.
        if(!(url.startsWith("http://")||url.startsWith("https://"))){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            // When no app handles this payment link, startActivity throws and a toast asks the
            // user to install the matching client.
            if(url.startsWith("weixin://wap/pay?")){
                try {
                    context.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(context,"请安装微信客户端",Toast.LENGTH_SHORT).show();
                }
            }else if(url.startsWith("alipays:")||url.startsWith("alipay")){
                try {
                    context.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(context,"请安装支付宝客户端",Toast.LENGTH_SHORT).show();
                }
            }else{
                try {
                    context.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Network images are allowed again every time a page finishes.
        view.getSettings().setBlockNetworkImage(false);
        super.onPageFinished(view, url);
        if(loading){
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        loading = true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        showLoadError();
    }

    /**
     * The request-based overload goes to the same handler as the older one, so both error paths
     * act alike.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        showLoadError();
    }

    /**
     * Acts only when offline. It shows the error view, makes a tap on it run retryListener, and
     * clears loading so onPageFinished keeps the view visible.
     */
    private void showLoadError(){
        if(!NetworkUtils.isConnected(context)){
            Toast.makeText(context,"加载失败",Toast.LENGTH_SHORT).show();
            errorView.setVisibility(View.VISIBLE);
            errorView.setOnClickListener(retryListener);
            loading = false;
        }
    }

}
