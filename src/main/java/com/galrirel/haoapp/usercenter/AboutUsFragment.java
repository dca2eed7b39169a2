/*
 * Shows an About screen with a title bar, the installed app's version name, a row that starts a
 * server version check and a row that opens the phone dialer. getVersion reads the version name
 * from the package manager, and onCreate displays it. The version row and the phone row are both
 * routed through this activity's single onClick.
 */
package com.galrirel.haoapp.usercenter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrirel.haoapp.BaseActivity;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.version.VersionCheck;

public class AboutUsFragment extends BaseActivity implements View.OnClickListener {
	private LinearLayout titlebar_linear_left;
	private RelativeLayout bn_version,rl_callme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_about);


		TextView version = (TextView) findViewById(R.id.version);
		// If the package lookup fails, getVersion returns an empty string and the label reads just
		// "Android V".
		version.setText("Android V" + getVersion());

		TextView titlie = (TextView) findViewById(R.id.titlebar_mid_text);
		titlie.setText(getString(R.string.title_about));

		titlebar_linear_left = (LinearLayout) findViewById(R.id.titlebar_linear_left);
		titlebar_linear_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutUsFragment.this.finish();
			}
		});

		bn_version = (RelativeLayout) findViewById(R.id.bn_version);
		bn_version.setOnClickListener(this);

		rl_callme = (RelativeLayout) findViewById(R.id.rl_callme);
		rl_callme.setOnClickListener(this);
	}


	/**
	 * Returns the versionName of this app's own package, or "" when PackageManager cannot find it.
	 */
	public String getVersion() {
		PackageManager pm = getPackageManager();
		PackageInfo packageInfo = null;
		String versionName="";
		try {
			packageInfo = pm.getPackageInfo(getPackageName(), 0);

			// 得到版本信息
			 versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bn_version:
			String urlServer = getString(R.string.urlServer);
			// The server address is the fixed host followed by the urlServer string resource; the
			// third argument is passed as true.
			VersionCheck versionCheck = new VersionCheck(this
					,"https://app.shop.example"+ urlServer, true);
			versionCheck.checkVersiion();
			break;

		case R.id.rl_callme:
			final Uri uri = Uri.parse("tel:"+"400-000-0000");// 设置数据;
			// ACTION_DIAL opens the dialer with the number filled in but leaves placing the call
			// to the user.
			Intent intent_call = new Intent(Intent.ACTION_DIAL, uri);// 设置Action和数据
			startActivity(intent_call);// 启动Activity
			break;
		}

	}
}
