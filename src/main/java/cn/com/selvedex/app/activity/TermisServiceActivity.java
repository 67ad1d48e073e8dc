/*
 * Shows the service terms with an agreement checkbox. The next button closes the screen only when
 * the box is checked and otherwise shows a toast. The back button also closes the screen.
 */
package cn.com.selvedex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.selvedex.app.R;

import totem.app.BaseActivity;

public class TermisServiceActivity extends BaseActivity implements
		View.OnClickListener {
	String name;
	String idnum;
	
	private TextView tv_title;//标题
	private TextView tv_termservice; // 查看服务条款
	private CheckBox cb_termservice; // 同意服务条款

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_termisservice);
		initView();
	}

	private void initView() {
		tv_title = (TextView) findView(R.id.navi_title);
		tv_title.setText("服务条款");
		findView(R.id.bike_list_navi_right).setVisibility(View.GONE);
		findViewById(R.id.navi_back).setOnClickListener(this);//返回
		// 下一步
		findViewById(R.id.btn_termservice).setOnClickListener(this); 
		cb_termservice = (CheckBox) findViewById(R.id.cb_termservice);
		// The checkbox and its label text both send their clicks to onClick.
		cb_termservice.setOnClickListener(this);
		tv_termservice = (TextView) findViewById(R.id.tv_termservice);
		tv_termservice.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_termservice:
			cb_termservice.setChecked(cb_termservice.isChecked());
			break;
		case R.id.tv_termservice: // 条款
			cb_termservice.setChecked(cb_termservice.isChecked());
			break;
		case R.id.btn_termservice:
			// The checkbox state is the only condition here: nothing is recorded, and the screen
			// just finishes.
			if (cb_termservice.isChecked()) {
				finish();
			} else {
				showToast("您还没有同意服务条款");
			}
			break;
		case R.id.navi_back:
			finish();
		default:
			break;
		}
	}
}
