/*
 * Lets the user view and edit a profile: initView binds the widgets, initData chooses the user
 * from Application (or, after registration, from the intent), and showUser fills the form. Each
 * onResume reloads details from "/user/detail" unless an image was just picked. A picked avatar or
 * ID image is saved locally and uploaded, and its view is tagged with a RemoteImage.
 * saveUserProfile treats a tag with no name as still uploading, validates the fields in order and
 * sends them to "/user/update". The ID number is shown masked, and idPasswordMode records whether
 * the field holds the masked form.
 */
package cn.com.selvedex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.RemoteImage;
import cn.com.selvedex.app.model.User;
import cn.com.selvedex.app.net.UserResponse;
import cn.com.selvedex.app.util.CommentUtils;
import cn.com.selvedex.app.util.ImageUploader;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.regex.Pattern;

import org.apache.http.Header;

import totem.android.Device;
import totem.app.PhotoPickerActivity;
import totem.net.HttpClient;
import totem.util.ImageUtils;
import totem.util.JSONParser;
import totem.util.StringUtils;
import totem.widget.HighlightImageButton;

public class ProfileActivity extends PhotoPickerActivity implements View.OnClickListener {

	private static final String TAG = ProfileActivity.class.getSimpleName();

	User user;
	EditText qqField;
	EditText sfz;
	EditText emailField;
	EditText heightField;
	EditText weixinField;
	EditText nameField;
	EditText ageField;
	EditText realNameEdit;
	CircleImageView avatarView;
	int gender;
	Spinner genderSpinner;
	ImageView idImageView;
	TextView phone;
	/**
	 * When false, the logout entry and back arrow are hidden, and both saving and the back key
	 * lead to MainActivity.
	 */
	boolean fromUserHome; // 用户从我得首页传过来
	/**
	 * Cleared once an image is picked, so the onResume after the picker returns does not reload
	 * the user and repaint the picked image and its pending tag.
	 */
	private boolean refreshable = true;

	/**
	 * Set by maskIdNumber when it masks. Cleared when a touch swaps in the full number, or when
	 * save finds the text was edited.
	 */
	private boolean idPasswordMode = false;  

	/**
	 * Rounded-corner display (radius 8) with memory caching, used only for the ID image.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(8))
			.cacheInMemory(true).build();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_info);
		initView();
		initData();
	}

	public void onBackClick(View v) {
		hiddenKeyboard();
		finish();
	}

	private void initView() {

		HighlightImageButton view = (HighlightImageButton) findViewById(R.id.navi_right);
		view.setVisibility(View.GONE);
		// 头部 
		HighlightImageButton saveBt = (HighlightImageButton) findViewById(R.id.navi_right_save_edit);
		
		
		saveBt.setVisibility(View.VISIBLE);
		saveBt.setOnClickListener(this);

		
		
		TextView naviTitle = (TextView) findView(R.id.navi_title); 
		naviTitle.setText("用户信息");
		// 昵称 
		nameField = (EditText) findView(R.id.name);
		// 头像
		avatarView = (CircleImageView) findView(R.id.avatar);
		// 年龄
		ageField = (EditText) findView(R.id.age);
		// 身高
		heightField = (EditText) findView(R.id.height);
		// 手机号
		phone = (TextView) findView(R.id.phone);
		// 身份证号 
		sfz = (EditText) findView(R.id.user_sfz);
		realNameEdit = (EditText) findViewById(R.id.user_real_name);
		// QQ
		qqField = (EditText) findView(R.id.qq);
		// Leaving the QQ field may prefill the email from the QQ number.
		qqField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					fillEmail();
				}
			}
		});
		weixinField = (EditText) findView(R.id.weixin);
		emailField = (EditText) findView(R.id.email);
		genderSpinner = (Spinner) findView(R.id.gender_spinner);
		idImageView = (ImageView) findView(R.id.id_image);
	}

	public void changeAvatar(View v) {
		// The view id doubles as the picker request code, which is how onActivityResult finds this
		// view again.
		pickImage(avatarView.getId());
	}

	private void initData() {
		user = Application.getInstance().getUser(User.class);
		fromUserHome = getIntent().getBooleanExtra("fromUserHome", false);
		if (!fromUserHome) {
			findViewById(R.id.logout).setVisibility(View.GONE);
			findViewById(R.id.navi_back).setVisibility(View.GONE);
			if(getIntent().getBooleanExtra("fromRegister", false)){
				// After registration the user comes from the intent and is stored in Application,
				// so later getUser calls and refreshUserInfo see it.
				user=getIntent().getParcelableExtra("user");
				Application.getInstance().setUser(user);
				Log.i("Selvedex_log","on profile register user:"+user.toString());
			}
		}
		showUser();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (refreshable) {
			refreshUserInfo();  
		}
	}
	
	  /**
	   * Returns "" for null or empty input, and returns shorter strings unchanged. Input longer
	   * than 14 chars has indices 8 to 13 replaced with '*', e.g. "123456789012345678" becomes
	   * "12345678******5678". Only the masking path sets idPasswordMode.
	   */
	  public  String maskIdNumber(String idNo){ 
		    String masked="";    
	    	  char []chars="".toCharArray();
	          if(!(idNo==null||idNo.equals(""))) {
				   chars=idNo.toCharArray();
			       if(idNo.length()>14){ 
				      chars[8]='*';
				      chars[9]='*';
				      chars[10]='*';
				      chars[11]='*';
				      chars[12]='*';
				      chars[13]='*';
				      idPasswordMode=true;
				     }
	              masked=new String(chars);
	           }
	            return masked;
	   }
		 
	  public void selectIdImage(View v){ 
		// Status 20 blocks picking a new ID image and shows the info_certificated toast instead.
		if(user.getId_status()==20){
			showToast(getResources().getString(R.string.info_certificated));
		}else{
			pickImage(v.getId());
		}
		 
			
		}

	private void showUser() {
		if (user != null) {
			Log.i("Selvedex_log","user："+user.toString());
			RemoteImage avatar = user.getAvatar();
			if (avatar != null && avatar.getThumb() != null) {
				imageLoader.displayImage(avatar.getThumb(), avatarView);
				avatarView.setTag(avatar);
			} else {
				avatarView.setImageResource(R.drawable.avatar_def);
			}

			RemoteImage idImage = user.getId_image();
			if (idImage != null && idImage.getThumb() != null) {
				imageLoader.displayImage(idImage.getThumb(), idImageView, options);

				idImageView.setTag(idImage);
			} else {
				idImageView.setImageResource(R.drawable.sfz);
			}
			// Zero age or height is treated as unset and shown as 18 and 170.
			int age = user.getAge();
			if (age == 0) {
				age = 18;
			}
			int height = user.getHeight();
			if (height == 0) {
				height = 170;
			}
			phone.setText(user.getMobile());
			// Editable unless the id status is 20 or credit authorization is 1. Touching the
			// masked field swaps in the full number, and returning false lets the touch still
			// focus the EditText.
			if (user.getId_status() != 20 && user.getIscreditauthorization() != 1) {
				sfz.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						if (!sfz.getText().toString().trim().isEmpty() && user.getId_no() != null && idPasswordMode) {
							sfz.setText(user.getId_no());
							idPasswordMode = false;
						}
						return false;
					}
				});
			} else {
				findViewById(R.id.pass_certify_image).setVisibility(View.VISIBLE);
				// Returning true consumes every touch, so the ID number and real name cannot be
				// focused or edited.
				sfz.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						showToast(getResources().getString(R.string.info_certificated));
						hiddenKeyboard();
						return true;
					}
				});
				realNameEdit.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						showToast(getResources().getString(R.string.info_certificated));
						hiddenKeyboard();
						return true;
					}
				});
			}
			if(user.getId_no()!=null){
			   sfz.setText(""+maskIdNumber(user.getId_no()));
			}
			nameField.setText(user.getNick_name());
			ageField.setText("" + age);
			heightField.setText("" + height);
			qqField.setText(user.getQq());
			weixinField.setText(user.getWeixin());
			emailField.setText(user.getEmail());
		
			realNameEdit.setText(user.getReal_name());
		}
		// Without a user the spinner starts from gender 0.
		initGenderSpinner(user != null ? user.getGender() : 0);
	}

	private void initGenderSpinner(int userGender) {

		// Gender 0 maps to 1, and the spinner position is gender minus 1, e.g. gender 2 selects
		// position 1. The listener stores position plus 1, so the gender field holds 1 or 2.
		int genderIndex = (userGender == 0) ? 1 : userGender;

		String[] genderArray = new String[] { "男", "女" };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_sex, genderArray);
		adapter.setDropDownViewResource(R.layout.spinner_sex_item);
		genderSpinner.setAdapter(adapter);
		genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				gender = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		genderSpinner.setSelection(genderIndex - 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.user_sfz:
			if (user.getId_status() != 20) {

			}
			break;
		case R.id.navi_right_save_edit:
			saveUserProfile();
			break;
		}
	}

	private void fillEmail() {
		String email = emailField.getText().toString();
		if (!StringUtils.isEmpty(email)) {
			return;
		}
		String qq = qqField.getText().toString().trim();
		long number = validNumber(qq, 99999999999L, 10000L, "无效的QQ号码");
		if (number == 0L) {
			return;
		}
		email = number + "@qq.com";
		emailField.setText(email);
	}

	/**
	 * Returns the parsed number if it lies within min and max. Otherwise it toasts the message and
	 * returns 0. Every caller passes a min of at least 12, so 0 safely signals failure.
	 */
	private long validNumber(String text, long max, long min, String message) {
		try {
			long number = Long.parseLong(text);
			if (number > max || number < min) {
				showToast(message);
			} else {
				return number;
			}

		} catch (Exception e) {
			e.printStackTrace();
			showToast(message);
		}
		return 0L;
	}

	// 保存用户信息
	public void saveUserProfile() {

		// 保存 用户基本信息

		String name = nameField.getText().toString();

		// The checks run in order, and the first failure shows a toast and stops the save.
		if (StringUtils.isEmpty(name)) {
			showToast("昵称不能为空");
			return;
		}
		// 头像
		String avatar = "";
		RemoteImage tag = (RemoteImage) avatarView.getTag();
		// onActivityResult tags a freshly picked image with a RemoteImage that has no name yet,
		// which means its upload is pending.
		if (tag != null) {
			if (tag.getName() == null) {
				showToast("头像正在上传中，请稍候保存");
				return;
			}
			avatar = tag.getName();
		}
		// 身份证
		String idImageName = "";
		RemoteImage idImage = (RemoteImage) idImageView.getTag();
		if (idImage != null) {
			if (idImage.getName() == null) {
				showToast("身份证图片正在上传中，请稍候保存");
				return;
			}
			idImageName = idImage.getName();
		}

		// 身高 
		long height;
		String heightString = heightField.getText().toString().trim();
		if (StringUtils.isEmpty(heightString)) {
			showToast("请输入身高");
			return;
		} else {
			// Height must be 100 to 260, and age (below) 12 to 99.
			height = validNumber(heightString, 260L, 100L, "身高无效");
			if (height == 0L) {
				return;
			}
		}

		// 年龄
		long age;
		String ageString = ageField.getText().toString().trim();
		if (StringUtils.isEmpty(ageString)) {
			showToast("请输入年龄");
			return;
		} else {
			age = validNumber(ageString, 99L, 12L, "年龄无效");
			if (age == 0L) {
				return;
			}
		}

		String qqString = qqField.getText().toString().trim();
		// QQ is optional. Here the upper bound is 999999999999, ten times the bound used in
		// fillEmail.
		if (StringUtils.isEmpty(qqString)) {
		} else {
			long qq = validNumber(qqString, 999999999999L, 10000L, "无效的QQ号码");
			if (qq == 0L) {
				return;
			}
		}
		// 微信
		String weixin = weixinField.getText().toString();
		// WeChat is optional, but if given it needs at least 5 characters.
		if (!StringUtils.isEmpty(weixin) && weixin.length() < 5) {
			showToast("无效的微信账号");
			return;
		}
		// 电子邮箱
		String email = emailField.getText().toString();
		if (!StringUtils.isEmpty(email)) {
			if (!StringUtils.isValidEmail(email)) {
				showToast("无效的电子邮箱地址");
				return;
			}
		}
		// 证件号码
		Pattern idPattern = Pattern.compile("\\d{17}[0-9a-zA-Z]");
		String id_no = sfz.getText().toString().trim();

		if (!id_no.equals("")) {

			// If the field still equals the masked stored number, the stored full number is sent
			// in place of the asterisks. Any other text is validated as typed.
			if (id_no.equals(maskIdNumber(user.getId_no()))) {
				id_no = user.getId_no();
				Log.i("Selvedex_log","ID match");
			} else {
				Log.i("Selvedex_log","ID don't match");
				idPasswordMode = false;
				id_no = sfz.getText().toString().trim();
			}
			if (!idPattern.matcher(id_no).matches()) {
				Log.i("Selvedex_log", "invalidate ID ");
				showToast("无效的身份证号");
				return;
			}

		}

		String realName = realNameEdit.getText().toString().trim();

		RequestParams params = new RequestParams();
		params.put("user_id", user.getUser_id());
		params.put("real_name", realName);
		params.put("nick_name", name);
		params.put("weixin", "" + weixin);
		// The special-character check runs while params holds only these four values; the rest are
		// added afterwards.
		if (cn.com.selvedex.app.util.StringUtils.hasSpecialChar(params)) {
			showToast(R.string.special_char);
			return;
		}
		params.put("avatar", avatar);
		Log.i("Selvedex_log","avatar:"+avatar);
		params.put("gender", "" + gender);
		params.put("height", "" + height);
		params.put("age", "" + age);
		params.put("qq", qqString);
		params.put("email", email);

		params.put("id_image", idImageName);
		params.put("id_no", id_no);

		// Disabled until a response arrives; both callbacks re-enable it.
		findViewById(R.id.navi_right_save_edit).setEnabled(false);

		Log.i("Selvedex_log","profile params:" + params.toString() + ";" + "user id:" + user.getUser_id());

		HttpClient.get("/user/update", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				hiddenLoadingView();
				showToast(getString(R.string.network_or_server_error));

				findViewById(R.id.navi_right_save_edit).setEnabled(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				hiddenLoadingView();
				UserResponse userResponse = JSONParser.fromJson(responseString, UserResponse.class);
				// On success the stored user is replaced. Coming from the user home just closes
				// this screen, otherwise the flow continues to MainActivity.
				if (userResponse.isSuccess(context)) {
					showToast("保存成功");
					Application.getInstance().setUser(userResponse.getUser());
					Intent intent = new Intent();
					if (fromUserHome) {
						finish();
					} else {
						// 注册完后 会进入到此页面
						intent.setClass(context, MainActivity.class);
						intent.addFlags(0);
						startActivity(intent);
						finish();
					}
				}
				// Also re-enabled when the response is not a success, so the user can retry.
				findViewById(R.id.navi_right_save_edit).setEnabled(true);

			}
		});
	}

	private void refreshUserInfo() {
		// Re-reads the stored user each time. It skips the request when there is no user or the
		// user is not logged in, and failures are ignored.
		user = Application.getInstance().getUser(User.class);
		if (user == null || !user.isLogin()) {
			return;
		}
		long userId = user.getUser_id();
		RequestParams params = new RequestParams();
		params.put("user_id", userId);
		HttpClient.post("/user/detail", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				UserResponse userResponse = JSONParser.fromJson(responseString, UserResponse.class);
				if (userResponse.isSuccess(context)) {
					user = userResponse.getUser();
					if (user != null) {
						Application.getInstance().setUser(user);
						// Repaints the whole form from the server copy, replacing any unsaved
						// edits.
						showUser();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The request code is the id of the view that started the pick. That view gets an unnamed
		// RemoteImage tag, and the bitmap is saved as "<id>.jpg" and uploaded under the same id.
		if (resultCode == Activity.RESULT_OK) {
			refreshable = false;
			Bitmap bmp = super.imagePickerResult(requestCode, resultCode, intent, 1024);
			int id = requestCode;
			ImageView view = (ImageView) findView(id);
			if (view != null) {
				view.setTag(new RemoteImage());
				view.setImageBitmap(bmp);
				String fileName = id + ".jpg";
				ImageUtils.saveBitmap(context, bmp, fileName);
				ImageUploader.uploadImage(this, fileName, id);
			}
		}
	}

	/**
	 * 登出客户端
	 */
	private void logout() {
		// The logout request is sent without waiting for its reply. The stored user is then
		// cleared and each file in the app's files directory deleted before returning to
		// MainActivity.
		userLogout();
		Application.getInstance().setUser(null);
		File dir = this.getFilesDir();
		String[] pathNames = dir.list();
		for (String file : pathNames) {
			context.deleteFile(file);
		}
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(0);
		startActivity(intent);
		finish();
	}
	
	public void changerPwdClick(View view) {
		Intent intent = new Intent(this, EditPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * 退出登录确认
	 * 
	 * @param v
	 */
	public void logoutConfirm(View v) {
		// Logout runs only from the dialog's confirm button; cancel does nothing.
		CommentUtils util = new CommentUtils() {

			@Override
			public void confirmListener() {
				logout();
			}

			@Override
			public void cancelListener() {

			}
		};
		util.commenDialog(context, getString(R.string.logout_message), getString(R.string.logout_confirm),
				getString(R.string.logout_cancel));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 如果返回键按下
			// The extra is re-read here, and the key event is consumed after finishing.
			fromUserHome = getIntent().getBooleanExtra("fromUserHome", false);
			if (!fromUserHome) {
				Intent intent = new Intent(context, MainActivity.class);
				intent.addFlags(0);
				startActivity(intent);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	void userLogout() {
		RequestParams params = new RequestParams();
		// The device identifier is the only parameter, and the server's reply is ignored.
		params.put("device_id", Device.getUniqueIdentifier(context));
		Log.i("Selvedex_log",params.toString());

		HttpClient.post("/user/logout", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
			}
		});
	}
}
