/*
 * Shows a web page in a full-screen activity with a custom top bar. The static startAct methods
 * pack the URL and optional title, bar colour, title colour and back icon into Intent extras.
 * onCreate builds the bar from those extras in initView, then configures and loads the WebView in
 * initWebView. Both the bar's back icon and the hardware back key step through the WebView history
 * before finishing. Non-http links and downloads go to other apps through ACTION_VIEW intents, and
 * onDestroy takes the WebView apart.
 */
package com.draravio.ad.adsdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draravio.ad.adsdk.utils.AppUtils;
import com.draravio.ad.adsdk.utils.RsUtils;

public class RsWebviewActivity extends Activity {

	/**
	 * These are the extra keys shared by the starters and by initView/initWebView. BARCOLOR and
	 * TITLECOLOR carry colour resource ids and BACKRES a drawable id, where 0 keeps the layout
	 * default. TITLELAYOUT is read in initView, but none of these starters sets it.
	 */
	public static final String URL = "url";
	public static final String BARCOLOR = "barcolor";
	public static final String TITLECOLOR = "titlecolor";
	public static final String BACKRES = "backRes";
	public static final String TITLE = "title";
	public static final String TITLELAYOUT = "titlelayout";
	private ImageView ivReturn;

	String mUri;
	WebView mWebview;
	private RelativeLayout rl_bar;
	private LinearLayout ll_blank_view;
	private TextView tvTitle;
	private ProgressBar pb_webview;
	private String mTitle = "";

	/**
	 * This is the only starter that sets TITLE, so the bar shows this text until the page reports
	 * its own title.
	 */
	public static void startAct(Activity activity,String uri,String title,int barcolor,int titleColor,int backRes){

		Intent intent = new Intent(activity,RsWebviewActivity.class);
		intent.putExtra(URL,uri);
		intent.putExtra(BARCOLOR,barcolor);
		intent.putExtra(TITLECOLOR,titleColor);
		intent.putExtra(BACKRES,backRes);
		intent.putExtra(TITLE,title);
		activity.startActivity(intent);
	}

	/**
	 * TITLE is left unset, so initView passes null from getStringExtra to the title view.
	 */
	public static void startAct(Activity activity,String uri,int barcolor,int titleColor,int backRes){

		Intent intent = new Intent(activity,RsWebviewActivity.class);
		intent.putExtra(URL,uri);
		intent.putExtra(BARCOLOR,barcolor);
		intent.putExtra(TITLECOLOR,titleColor);
		intent.putExtra(BACKRES,backRes);
		activity.startActivity(intent);
	}

	/**
	 * A backRes of 0 keeps the back icon that initView loads from assets.
	 */
	public static void startAct(Activity activity,String uri,int barcolor,int titleColor){
		startAct(activity,uri,barcolor ,titleColor,0);
	}

	/**
	 * All zeros keep the bar colour, title colour and back icon at their defaults.
	 */
	public static void startAct(Activity activity,String uri){
		startAct(activity,uri,0 ,0,0);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is looked up by name at runtime through RsUtils instead of a compiled R
		// constant.
		setContentView(RsUtils.getRrsourceId(this, "layout", "rs_webviewlayout"));
		// initView creates mWebview and initWebView then configures it, so swapping these two
		// calls would dereference null.
		initView();
		initWebView();

	}

	private void initWebView() {
		mWebview.getSettings().setJavaScriptEnabled(true);

		mWebview.getSettings().setSupportZoom(true);  //支持捏合放大缩小
		mWebview.getSettings().setBuiltInZoomControls(true);
		// A wide viewport together with overview mode fits the page width to the screen.
		mWebview.getSettings().setUseWideViewPort(true);
		mWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //排版适应屏幕
		mWebview.getSettings().setLoadWithOverviewMode(true);
		mUri = getIntent().getStringExtra("url");
		Log.i("draravio", "webview url is " + mUri);
		mWebview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Empty URLs and anything not starting with "http" (which also covers "https") go
				// to openApp. Returning false lets the WebView load http(s) pages itself; for
				// example "tel:123" is routed to openApp.
				if(TextUtils.isEmpty(url) || (!url.startsWith("http")&&!url.startsWith("https"))){
					return openApp(url);
				}
				return false;
			}
		});


		mWebview.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onReceivedTitle(WebView view, String title) {

				super.onReceivedTitle(view, title);
				if (title != null){
					tvTitle.setText(title) ;

				}
			}

		});

		mWebview.loadUrl(mUri);

		// On each progress tick the page title is copied into the bar and the progress bar is
		// hidden at 100. Nothing here shows the progress bar again, so later navigations run
		// without it.
		mWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (pb_webview != null) {
					tvTitle.setText(view.getTitle());
					if (newProgress == 100) {
						pb_webview.setVisibility(View.GONE);
					}
					if (pb_webview != null) {
						pb_webview.setProgress(newProgress);
					}
				}
			}
		});

		// Downloads are not handled inside the WebView: the URL is passed to whichever app handles
		// ACTION_VIEW for it, such as a browser.
		mWebview.setDownloadListener(new DownloadListener(){

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}

		});
	}

	private void initView(){
		ll_blank_view = (LinearLayout) this.findViewById(RsUtils.getRrsourceId(this, "id", "ll_blank_view"));
		rl_bar = (RelativeLayout) this.findViewById(RsUtils.getRrsourceId(this, "id", "rl_bar"));

		ivReturn = (ImageView) findViewById(RsUtils.getRrsourceId(this, "id", "ivReturn"));
		// This asset image is the default back icon, which backRes may replace further down.
		ivReturn.setImageBitmap(AppUtils.getImageFromAssetsFile(this, "rs_return_back_black.png"));
		ivReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This mirrors onKeyDown: it goes back while history exists and otherwise closes
				// the activity.
				if (mWebview.canGoBack()) { //表示按返回键时的操作
					mWebview.goBack();   //后退
				}else{
					finish();
				}
			}

		});
		tvTitle = (TextView) this.findViewById(RsUtils.getRrsourceId(this, "id", "tvTitle"));
		pb_webview = (ProgressBar) this.findViewById(RsUtils.getRrsourceId(this, "id", "pb_webview"));
		// The WebView is built on the application context and placed in ll_blank_view, so
		// onDestroy can detach it from that container.
		mWebview = new WebView(getApplicationContext());
		mWebview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ll_blank_view.addView(mWebview);

		mTitle = getIntent().getStringExtra(TITLE);
		tvTitle.setText(mTitle);

		// The value is resolved with ContextCompat.getColor, so it must be a colour resource id,
		// not an ARGB value; 0 skips the change.
		int barcolor = getIntent().getIntExtra(BARCOLOR,0);
		if(barcolor != 0){
			rl_bar.setBackgroundColor(ContextCompat.getColor(RsWebviewActivity.this,barcolor));
		}
		int titlecolor = getIntent().getIntExtra(TITLECOLOR,0);
		if(titlecolor!= 0){
			tvTitle.setTextColor(ContextCompat.getColor(RsWebviewActivity.this,titlecolor));
		}

		int backRes = getIntent().getIntExtra(BACKRES,0);
		if(backRes!=0){
			ivReturn.setImageResource(backRes);
		}

		int titlelayout = getIntent().getIntExtra(TITLELAYOUT,0);

		// A non-zero layout id replaces every child of rl_bar, the back icon and title view
		// included, with the inflated layout.
		if(titlelayout!=0){
			View includeview=LayoutInflater.from(this).inflate(titlelayout, null);
			rl_bar.removeAllViews();
			rl_bar.addView(includeview);//把要包含的添加
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown order: load a blank page, stop, disable JavaScript, clear, detach from the
		// container, and only then destroy.
		if (ll_blank_view != null && mWebview != null) {

			//先加载一个空白页
			mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			mWebview.stopLoading();    //停止加载
			mWebview.getSettings().setJavaScriptEnabled(false);
			mWebview.clearHistory();
			mWebview.clearView();
			mWebview.removeAllViews();
			ll_blank_view.removeView(mWebview);
			mWebview.destroy();
		}
		mWebview = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The key is consumed only when there is history to go back to; otherwise the default
		// handling finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebview.canGoBack()) {
			mWebview.goBack();
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Passes the uri to an external app through ACTION_VIEW with CATEGORY_BROWSABLE. It returns
	 * true once startActivity succeeds, which stops the WebView from loading it. It returns false
	 * for an empty uri or when starting the activity throws, for example when no app handles the
	 * scheme.
	 */
	private boolean openApp(String uri){
		boolean result = true;
		if(!TextUtils.isEmpty(uri)){

			try{
				if(!uri.startsWith("http")||(!uri.startsWith("https"))||(!uri.startsWith("ftp"))){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					startActivity(intent);
					return result;
				}


			}catch (Exception ex){

			}

		}
		return false;
	}

	/**
	 * Treats the argument as a package name and returns true only when PackageManager finds it;
	 * NameNotFoundException leads to false.
	 */
	private boolean isAppInstalled(String uri) {
		PackageInfo packageInfo = null;
		try
		{
			packageInfo = getPackageManager().getPackageInfo(uri, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}

}
