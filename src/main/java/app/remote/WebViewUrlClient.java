package app.remote;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class WebViewUrlClient extends WebViewClient {
    private Context context;
    public WebViewUrlClient(Context context) {
        this.context = context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Once a page has finished loading, lifts any block on network images so that they are
        // fetched.
        view.getSettings().setBlockNetworkImage(false);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load web URLs itself; true below means the URL was
        // handled by the intent.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            // The three branches start the same intent and differ only in the toast shown when
            // starting it throws.
            if (url.startsWith("weixin://wap/pay?")) {
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "请安装微信客户端", Toast.LENGTH_SHORT).show();
                }
            } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "请安装支付宝客户端", Toast.LENGTH_SHORT).show();
                }
            } else {
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // True even when no app could open the URL, so the WebView never tries to load a
            // non-web scheme itself.
            return true;
        }
    }
}
