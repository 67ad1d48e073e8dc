/*
 * Shows a static description page for the no-deposit service, titled from a string resource, with
 * the right-hand navigation button hidden; the back and confirm buttons both just close the
 * activity.
 */
package cn.com.selvedex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.selvedex.app.R;

import totem.app.BaseActivity;

public class NoDepositActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private Button btn_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nodeposit);

        initView();
    }

    private void initView() {
        tv_title = (TextView) findView(R.id.navi_title);
        tv_title.setText(getString(R.string.no_deposit_service_description));

        findView(R.id.bike_list_navi_right).setVisibility(View.GONE);
        findViewById(R.id.navi_back).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Shared by back and confirm, so either click returns to the previous screen.
        finish();
    }
}
