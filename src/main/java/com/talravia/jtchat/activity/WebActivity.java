/*
 * Shows a page, or plain text, passed in the "url" extra, with the heading taken from the "title"
 * extra and then from the page's own title. Text that does not look like a web or local HTML
 * address goes into a text panel with a copy button instead of the WebView. PageWebViewClient uses
 * pageLoadedOk across the start, error and finish callbacks to choose between the WebView and the
 * error panel, and ProgressChromeClient drives the progress bar. Back actions walk the WebView
 * history before closing, and the lifecycle overrides pause, resume and finally tear down the
 * WebView.
 */
package com.talravia.jtchat.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talravia.jtchat.R;
import com.talravia.jtchat.base.BaseActivity;

import inject.OnClick;
import inject.ViewInject;

public final class WebActivity extends BaseActivity {

	@ViewInject(R.id.wv_web_view)
	public WebView mWebView;

	@ViewInject(R.id.ll_txt)
	public View mContentView;

	@ViewInject(R.id.tv_content)
	public TextView mTxtView;

	@ViewInject(R.id.btn_copy)
	public Button mBtn;

	@ViewInject(R.id.sync_in_progress)
	public ProgressBar mProgressBar;

	@ViewInject(R.id.ll_error)
	public View mError;

	@ViewInject(R.id.tv_error)
	public TextView mErrorView;

	public String titleText = "";
	/**
	 * Set to true by onPageStarted and to false by onReceivedError, then read by onPageFinished
	 * for the same load.
	 */
	public boolean pageLoadedOk = true;// 加载好了，为true，加载失败为false

	@Override
	public int getLayoutId() {
		return R.layout.activity_web;
	}
	@Override
	@OnClick(R.id.left)
	public void back() {
		// The title-bar back button goes through the page history first and closes the screen only
		// when no history is left.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void initData() {
		// The clients are attached before any loadUrl so that the first load's callbacks update
		// the views.
		this.mWebView.setWebViewClient(new PageWebViewClient());
		this.mWebView.setWebChromeClient(new ProgressChromeClient());
		this.titleText = getIntent().getStringExtra("title");

		// An absent or empty title leaves the heading as it was.
		if ((this.titleText != null) && (!this.titleText.equals(""))) {
			this.mTitle.setText(this.titleText);
		}
		String url = getIntent().getStringExtra("url");

		if ((url == null) || (url.equals(""))) {
			url = "http://www.vendor.example/";
		}

		try {
			if (Patterns.WEB_URL.matcher(url).matches()) {
				this.mWebView.loadUrl(url);
			} else if ((url.startsWith("file://")) && (url.contains("html"))) {
				this.mWebView.loadUrl(url);
			} else if ((url.startsWith("http://") || (url.startsWith("https://")) || (url.startsWith("www.")))) {
				this.mWebView.loadUrl(url);
			} else {
				mWebView.setVisibility(View.GONE);
				mContentView.setVisibility(View.VISIBLE);
				mTxtView.setText(url);
			}
		} catch (Exception e) {
			// If any of the checks or the load throws, the text panel is shown instead.
			mWebView.setVisibility(View.GONE);
			mContentView.setVisibility(View.VISIBLE);
			mTxtView.setText(url);
			System.out.println("出错了：" + e.toString());
		}

	}
	@OnClick(R.id.btn_copy)
	public void onCopyClick() {
		//获取剪贴板管理器：
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// 创建普通字符型ClipData
		ClipData mClipData = ClipData.newPlainText("Label", mTxtView.getText().toString());
		// 将ClipData内容放到系统剪贴板里。
		cm.setPrimaryClip(mClipData);
		showToastMessage("复制成功");
	}

	/**
	 * WebView页面
	 */
	private class PageWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView webView, String url) {
			mProgressBar.setVisibility(View.GONE);
			// The progress bar is hidden whether the load succeeded or failed.
			if (pageLoadedOk) {
				mError.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
			}else{
				mError.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
			}
			dismissAllDialogs();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The flag is reset on each load so that an error on an earlier page does not hide a
			// later one.
			pageLoadedOk = true;
			mProgressBar.setVisibility(View.VISIBLE);
		}

		/**
		 * 页面加载失败时回调
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			pageLoadedOk = false;
		}

		/**
		 * 证书错误时取消加载
		 */
		@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only http and https links are loaded in this WebView. Returning true on every path
			// means links with any other scheme, or with none, are dropped rather than passed on.
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			if (scheme != null) {
				scheme = scheme.toLowerCase();
			}

			if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
				mWebView.loadUrl(url);
			}
			return true;
		}
	}

	/**
	 * progressBar
	 */
	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			mProgressBar.setProgress(newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Empty titles and the failed-page title are ignored, so the heading keeps its
			// previous text.
			if ((title != null) && !title.equals("") && !title.equals("打开网页失败")) {
				mTitle.setText(title);
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView() {
		// The default heading is replaced in initData or by onReceivedTitle.
		mTitle.setText("扫描结果");
		mRight.setVisibility(View.INVISIBLE);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= 16) {
			webSetting.setAllowFileAccessFromFileURLs(false);
			webSetting.setAllowUniversalAccessFromFileURLs(false);
		}
		webSetting.setJavaScriptEnabled(true);
		webSetting.setGeolocationEnabled(true);
		webSetting.setSavePassword(true);
		// A wide viewport with overview mode fits the page to the screen width.
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setDomStorageEnabled(true);
		mWebView.requestFocus();

		if (Build.VERSION.SDK_INT >= 21) {
			webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		if (Build.VERSION.SDK_INT < 19) {
			webSetting.setLoadsImagesAutomatically(true);
		} else {
			webSetting.setLoadsImagesAutomatically(true);
		}
	}

	/**
	 * 按键响应，在WebView中查看网页时，按返回键的时候按浏览历史退回,如果不做此项处理则整个WebView返回退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key steps through the WebView history; otherwise the activity's normal
		// key handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && this.mWebView.canGoBack()) {
			this.mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * WebView生命周期
	 */
	@Override
	public void onPause() {
		// pauseTimers affects every WebView in the process, so it is paired with resumeTimers in
		// onResume.
		this.mWebView.onPause();
		this.mWebView.pauseTimers();
		super.onPause();
	}

	@Override
	public void onResume() {
		this.mWebView.onResume();
		this.mWebView.resumeTimers();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The WebView is removed from its parent before destroy(). Loading stops, a blank page is
		// loaded, and the clients are cleared so that no later callback reaches this activity's
		// views.
		ViewGroup viewGroup = (ViewGroup) mWebView.getParent();
		viewGroup.removeView(mWebView);
		mWebView.clearHistory();
		mWebView.stopLoading();
		mWebView.loadUrl("about:blank");
		mWebView.setWebChromeClient(null);
		mWebView.setWebViewClient(null);
		mWebView.removeAllViews();
		mWebView.destroy();

		super.onDestroy();
	}
}
