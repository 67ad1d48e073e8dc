/*
 * Shows the installed versionName, formatted through the account_version string, on the about
 * screen.
 */
package cn.com.selvedex.app.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.selvedex.app.R;

import totem.app.BaseActivity;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findView(R.id.account_about_version)).setText(getString(R.string.account_version, version));
		} catch (PackageManager.NameNotFoundException e) {
			// When the package can't be found, the version label keeps its layout text.
			e.printStackTrace();
		}
	}
}
