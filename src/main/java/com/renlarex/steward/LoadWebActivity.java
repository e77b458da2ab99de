package com.renlarex.steward;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 网页: "url" 是地址, "strUrl" 为 true 时 "url" 是网页内容本身
 */
public class LoadWebActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_web);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(R.id.wv_content);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面里的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());

		String url = getIntent().getStringExtra("url");
		if (url != null) {
			if (getIntent().getBooleanExtra("strUrl", false)) {
				webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
			} else {
				webView.loadUrl(url);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页里后退, 退到头再关闭
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
