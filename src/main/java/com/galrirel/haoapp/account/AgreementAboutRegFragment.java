/*
 * Shows the bundled service agreement page from the app assets in a WebView. The back button
 * closes the screen, and the right-hand "刷新" text loads the page again. A WebChromeClient subclass
 * moves the progress bar, and the WebViewClient keeps followed links inside the same WebView.
 */
package com.galrirel.haoapp.account;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrirel.haoapp.BaseActivity;
import com.galrirel.haoapp.R;

/**
 * 服务协议界面
 */
public class AgreementAboutRegFragment extends BaseActivity {
	private ImageButton image;
	private LinearLayout titlebar_linear_left;
	private LinearLayout titlebar_linear_right;
	
	private WebView webview;
	private ProgressBar pb ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		
		//隐藏搜索按钮
		image = (ImageButton) findViewById(R.id.titlebar_right_image);
		// The title bar's right image is hidden, and its right text is reused as the refresh
		// button below.
		image.setVisibility(View.GONE);
		
		//返回按钮
		titlebar_linear_left = (LinearLayout) findViewById(R.id.titlebar_linear_left);
		titlebar_linear_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		//再点击按钮：重新刷新网页
		titlebar_linear_right = (LinearLayout) findViewById(R.id.titlebar_linear_right);
		titlebar_linear_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Refreshing loads the asset address again from scratch, the same way onCreate
				// does.
				webview.loadUrl("file:///android_asset/serviceAgreement.html");
			}
		});
		
		
		TextView register = (TextView) findViewById(R.id.titlebar_right_text);
		register.setText("刷新");
		register.setVisibility(View.VISIBLE);
		
		
		//设置标题
		TextView titlie = (TextView) findViewById(R.id.titlebar_mid_text);
		titlie.setText("服务协议");
		
		
		webview = (WebView) findViewById(R.id.web_view);
		pb = (ProgressBar) findViewById(R.id.pb);
		
		//加载网页地址
		webview.loadUrl("file:///android_asset/serviceAgreement.html");
		// The progress bar is updated only through this client. Without it the bar would never
		// advance or hide.
		webview.setWebChromeClient(new WebViewChromeClient());				//不要丢
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webview.getSettings().setJavaScriptEnabled(true);
		
	}
	
	private class WebViewChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// newProgress runs from 0 to 100. At 100 the bar is removed from the layout with GONE.
			pb.setProgress(newProgress);
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
}
