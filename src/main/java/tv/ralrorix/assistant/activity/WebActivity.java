/*
 * Shows a web page in a WebView inside an activity whose toolbar back button closes it. The page
 * address and the title can come from the intent extras "url" and "name"; otherwise the default
 * url field and the layout's title text are kept. The attached client keeps http and https links
 * inside the view and hands any other scheme to the system as an ACTION_VIEW intent.
 */
package tv.ralrorix.assistant.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import tv.ralrorix.assistant.R;
import tv.ralrorix.assistant.base.BaseActivity;
import tv.ralrorix.assistant.widget.CustomToolBar;

public class WebActivity extends BaseActivity {

    private CustomToolBar toolbar;
    private TextView tvTitle;

    @Override
    protected int setLayoutResource() {
        return R.layout.activity_web;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setLeftButtonOnClickLinster(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = findViewById(R.id.tv_title);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String urls = extras.getString("url");
            // A missing "url" extra keeps the default address, so loadUrl always receives a
            // non-null string.
            if (urls != null) url = urls;
            String names = extras.getString("name");
            if (names != null) {
                tvTitle.setText(names);
            }
        }
        webview = findViewById(R.id.wv_service);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setBuiltInZoomControls(true);
        webview.loadUrl(url);
        webview.setWebViewClient(new webViewClient());
    }

    /**
     * Field initializers run when the activity is constructed, before init, so this default is
     * already set when the extras are read.
     */
    String url = "http://home.example";

    WebView webview;

    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
