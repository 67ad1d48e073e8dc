/*
 * Activity that only defers to the base activity's creation and adds nothing.
 */
package totem.activity;

import android.os.Bundle;

import totem.app.BaseActivity;

public class WebBrowserActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
