/*
 * Shows one manager's profile, fetched from the server, with the ID-card section chosen by
 * verification status. onCreate binds the views first, then initDatas posts "/user/detail". On a
 * successful reply the callback stores the User and calls loadDatas, which fills the fields and
 * uses maskIdNumber to hide part of the ID number. The screen can also open password editing, and
 * log out after a confirmation dialog: logout clears the application user, deletes every file in
 * internal storage and returns to LoginActivity.
 */
package cn.com.selvedex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.User;
import cn.com.selvedex.app.net.UserResponse;
import cn.com.selvedex.app.util.CommentUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.JSONParser;

//管家资料管理
public class ManagerInfoActivity extends BaseActivity {

	private TextView phone; // 手机号
	private TextView sfz_number; // 身份证号
	private EditText name; // 姓名
	private EditText sex; // 性别
	private EditText age; // 年龄
	private EditText qq; // QQ
	private EditText weixin; // 微信
	private EditText emaile; // 邮箱
	private CircleImageView avatar;

	private ImageView sfz; // 身份证图片
	private ImageView sfz_ing; // 审核中图片
	private ImageView auth_success; // 已认证
	private ImageView auth_faile; // 审核失败

	/**
	 * Stays null until the detail request succeeds, and loadDatas runs only after it is set.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_info);
		initViews();
		initDatas();
	}

	// 资料控件：与 ProfileActivity 共用布局，性别只读显示，头像和身份证图片不可更换
	private void initViews() {
		phone = (TextView) findViewById(R.id.phone);
		sfz_number = (TextView) findViewById(R.id.user_sfz);
		name = (EditText) findViewById(R.id.user_real_name);
		sex = (EditText) findViewById(R.id.account_sex);
		// The gender is shown as plain text in this EditText, and the layout's spinner is hidden,
		// so it cannot be picked here.
		sex.setVisibility(View.VISIBLE);
		findViewById(R.id.gender_spinner).setVisibility(View.GONE);
		age = (EditText) findViewById(R.id.age);
		qq = (EditText) findViewById(R.id.qq);
		weixin = (EditText) findViewById(R.id.weixin);
		emaile = (EditText) findViewById(R.id.email);
		avatar = (CircleImageView) findViewById(R.id.avatar);
		avatar.setOnClickListener(null);
		sfz = (ImageView) findViewById(R.id.id_image);
		sfz.setOnClickListener(null);
		sfz_ing = (ImageView) findViewById(R.id.account_sfz_ing);
		auth_success = (ImageView) findViewById(R.id.pass_certify_image);
		auth_faile = (ImageView) findViewById(R.id.account_auth_faile);
	}

	// 获取管家资料
	private void initDatas() {
		// If the caller passes no "user_id" extra, the id defaults to 0 and the request is still
		// sent with that value.
		long id = getIntent().getLongExtra("user_id", 0);
		RequestParams params = new RequestParams();
		params.put("user_id", id);
		HttpClient.post("/user/detail", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				UserResponse userResponse = JSONParser.fromJson(responseString,
						UserResponse.class);
				// A failed parse result or an HTTP failure leaves every field as the layout drew
				// it, since onFailure does nothing.
				if (userResponse.isSuccess()) {
					user = userResponse.getUser();
					loadDatas();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

			}
		});

	}

	// 加载资料其他
	private void loadDatas() {
		imageLoader.displayImage(user.getAvatar().getThumb(), avatar);

		name.setText(user.getReal_name());
		phone.setText(user.getMobile());
		// Only gender 1 maps to "男"; any other value, including 0, is shown as "女".
		sex.setText(user.getGender() == 1 ? "男" : "女");
		// Appending "" turns the int into text, so an age of 0 is shown as "0" rather than left
		// blank.
		age.setText(user.getAge() + "");
		// Null or empty QQ, WeChat and e-mail values are skipped, so those fields keep whatever
		// the layout set.
		if (user.getQq() != null && !user.getQq().equals(""))
			qq.setText(user.getQq());
		if (user.getWeixin() != null && !user.getWeixin().equals(""))
			weixin.setText(user.getWeixin());
		if (user.getEmail() != null && !user.getEmail().equals(""))
			emaile.setText(user.getEmail());
		// 根据认证状态，显示不同的界面
		int idStatus = user.getId_status();
		// Status 0, or any value other than 10, 20 or 30, changes no badge. Only status 20 fills
		// the ID image and the masked ID number.
		if (idStatus != 0) {
			if (idStatus == 10) { // 审核中
				sfz_ing.setVisibility(View.VISIBLE);
				sfz.setVisibility(View.GONE);
			} else if (idStatus == 20) { // 认证成功
				imageLoader.displayImage(user.getId_image().getThumb(), sfz);
				sfz_number.setText(maskIdNumber(user.getId_no()));
				auth_success.setVisibility(View.VISIBLE);
			} else if (idStatus == 30) { // 审核失败
				auth_faile.setVisibility(View.VISIBLE);
			}
		}

	}

	// 用*号显示身份证号码
	public String maskIdNumber(String idNumber) {
		if (idNumber != null && !idNumber.equals("")) {
			char[] chars = idNumber.toCharArray();
			// Replaces indices 8 to 15 and stops early on shorter input: "ABCDEFGHIJKLMNOPQR"
			// becomes "ABCDEFGH********QR", and "0123456789" becomes "01234567**".
			for (int i = 8; i < 16 && i < chars.length; i++) {
				chars[i] = '*';
			}
			idNumber = new String(chars);
		} else {
			// Null and empty input both come back as an empty string, so the caller always gets a
			// non-null value.
			idNumber = "";
		}
		return idNumber;
	}

	/**
	 * 修改密码
	 * 
	 * @param view
	 */
	public void changerPwdClick(View view) {
		startActivity(new Intent(this, EditPasswordActivity.class));
	}

	private void logout() {
		// The stored user is cleared first, and then every file under getFilesDir is deleted by
		// name through the context.
		Application.getInstance().setUser(null);
		File dir = getFilesDir();
		for (String name : dir.list()) {
			context.deleteFile(name);
		}
		Intent intent = new Intent(context, LoginActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing LoginActivity forward and removes the
		// activities above it, instead of stacking a new login screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	public void logoutConfirm(View v) {
		Log.e("tester", "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
		// Only the confirm button leads to logout; cancel just dismisses the dialog.
		final CommentUtils utils = new CommentUtils() {
			@Override
			public void confirmListener() {
				logout();
			}
			@Override
			public void cancelListener() {

			}
		};
		utils.commenDialog(context, getString(R.string.logout_message),
				getString(R.string.logout_confirm),
				getString(R.string.logout_cancel));
	}

}
