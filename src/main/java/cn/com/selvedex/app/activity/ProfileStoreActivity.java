/*
 * Shows and edits the signed-in user's profile. On create it lays out the form and fills it from
 * the user held by Application. On each resume, while refreshable is true, it fetches /user/detail
 * and fills the form again. A picked avatar or ID image is tagged with an empty RemoteImage, saved
 * locally and uploaded, and saveUserProfile refuses to send while either tag still lacks a name.
 * Saving checks the fields in a fixed order, stops at the first failure with a toast, sends
 * /user/update and stores the returned user.
 */
package cn.com.selvedex.app.activity;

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
import android.widget.Toast;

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

public class ProfileStoreActivity extends PhotoPickerActivity implements View.OnClickListener {
	private static final String TAG = ProfileStoreActivity.class.getSimpleName();
		
	/**
	 * Set only by the spinner listener as position + 1, so 1 for the first item and 2 for the
	 * second; sent unchanged as "gender".
	 */
	int gender;

	EditText nameField;
	CircleImageView avatarView;
	EditText ageField;
	EditText heightField;


	TextView phone;
	EditText sfz;
	EditText zfb;
	EditText realNameEdit;
	Spinner genderSpinner;

	EditText qqField;
	EditText weixinField;
	EditText emailField;

	/**
	 * Replaced in initData, again by each successful /user/detail response, and read by every
	 * save.
	 */
	User user;

	/**
	 * Decides whether leaving this screen just finishes it or starts MainActivity first; when
	 * false the logout and back views are also hidden.
	 */
	boolean fromUserHome;

    /**
     * Its tag holds the RemoteImage whose name is sent as id_image on save.
     */
    ImageView idImageView;

	/**
	 * Cleared on the first successful image pick and never set again here, so later resumes no
	 * longer reload the server user over the picked image and its tag.
	 */
	private boolean refreshable = true;
	/**
	 * True while the ID field shows the masked form produced by maskIdNumber.
	 */
	private boolean idPasswordMode = false; //for show ID in password mode;

	/**
	 * Rounded corners of radius 8 with memory caching; used only when showing the ID image.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(8)).cacheInMemory(true).build();

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_info_store);

		// Must run before initData, because showUser writes into the views that initView looks up.
		initView();

		initData();
	}

    public void onBackClick(View v) {
        hiddenKeyboard();
        finish();
    }

	private void initView() {
		// Swaps the navigation bar's right button: the create button is hidden and the save button
		// is shown and wired to onClick.
		HighlightImageButton createButton = (HighlightImageButton) findViewById(R.id.navi_right);
		createButton.setVisibility(View.GONE);

		HighlightImageButton saveBt = (HighlightImageButton) findViewById(R.id.navi_right_save_edit);
		saveBt.setVisibility(View.VISIBLE);
		saveBt.setOnClickListener(this);

		TextView titleView = (TextView) findView(R.id.navi_title);
		titleView.setText("用户信息");

		nameField = (EditText)findView(R.id.name);
		avatarView = (CircleImageView)findView(R.id.avatar);
		genderSpinner = (Spinner)findView(R.id.gender_spinner);
		ageField = (EditText)findView(R.id.age);
		heightField = (EditText)findView(R.id.height);

		phone = (TextView)findView(R.id.phone);

		sfz = (EditText)findView(R.id.user_sfz);
		zfb = (EditText)findView(R.id.store_zfb);
		realNameEdit =(EditText) findViewById(R.id.user_real_name);

		qqField = (EditText)findView(R.id.qq);
		weixinField = (EditText)findView(R.id.weixin);
		emailField = (EditText)findView(R.id.email);
        idImageView =(ImageView) findView(R.id.id_image);
	}

	public void changeAvatar(View v) {
		// The view id doubles as the picker request code; onActivityResult turns the code back
		// into this view.
		pickImage(avatarView.getId());
	}

    //change ID number to star;
    public String maskIdNumber(String idNo)
{
    // Masks positions 8 to 13 only when the input is longer than 14 characters, so
    // "123456789012345678" becomes "12345678******5678". Shorter input comes back unchanged, and
    // null or empty input gives "". It sets idPasswordMode when it masks and never clears it.
    char[] chars = "".toCharArray();
    if (idNo != null && !idNo.equals("")) {
        chars = idNo.toCharArray();
        if (idNo.length() > 14) {
            chars[8] = '*';
            chars[9] = '*';
            chars[10] = '*';
            chars[11] = '*';
            chars[12] = '*';
            chars[13] = '*';
            idPasswordMode = true;
        }
        idNo = new String(chars);
    } else {
        idNo = "";
    }
    return idNo;
}
    public void selectIdImage(View v){
        // Status 20 blocks picking a new ID image. Otherwise the request code is the tapped view's
        // id.
        if (user.getId_status() == 20) {//id_status =20 the image and id number is disabled;
            showToast(getResources().getString(R.string.info_certificated));
            return;
        }
        else
        {
            pickImage(v.getId());
        }
    }
	/**
	 * Starts from the stored user. When not opened from the user home, logout and back are hidden.
	 * After registration the user in the intent replaces the stored one, so the later refresh and
	 * save use it.
	 */
	private void initData() {
		user = Application.getInstance().getUser(User.class);
		fromUserHome = getIntent().getBooleanExtra("fromUserHome", false);

        if (!fromUserHome) {
            findViewById(R.id.logout).setVisibility(View.GONE);
            findViewById(R.id.navi_back).setVisibility(View.GONE);

            if(getIntent().getBooleanExtra("fromRegister",false)) {
                user = getIntent().getParcelableExtra("user");

                Application.getInstance().setUser(user);

                Log.i("Selvedex_log", "on profile register user:"+user.toString());
            }
        }
        showUser();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so the form is filled first from the stored user and
		// then again from the server.
		if (refreshable)
			refreshUserInfo();
	}

	/**
	 * Tagging the views with the server images means an unchanged save sends their existing names
	 * back.
	 */
	private void showUser() {
		if (user != null) {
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

			// Zero is treated as unset, so the form shows defaults of 18 years and 170 cm instead.
			int age = user.getAge();
			if (age == 0) age = 18;

			int height = user.getHeight();
			if (height == 0) height = 170;

			phone.setText(user.getMobile());
            // For status 20 or a credit authorization flag of 1, the listeners return true and
            // consume every touch. The ID, real name and account fields then cannot take focus;
            // each touch shows a toast and hides the keyboard.
            if(user.getId_status() == 20 || user.getIscreditauthorization() ==1)  //if id_status = 20 or vip is credit authorization , the name,ID,zfb will set useless;
            {
                findViewById(R.id.pass_certify_image).setVisibility(View.VISIBLE);

                sfz.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        showToast(getResources().getString(R.string.info_certificated));
                        hiddenKeyboard();
                        return true;
                    }
                });
                realNameEdit.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        showToast(getResources().getString(R.string.info_certificated));
                        hiddenKeyboard();
                        return true;
                    }
                });
                zfb.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        showToast(getResources().getString(R.string.info_certificated));
                        hiddenKeyboard();
                        return true;
                    }
                });

            }
            else {

                sfz.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // On a touch while the field is masked, the full stored number replaces it
                        // so the user edits the real value. Returning false lets normal focus and
                        // editing continue.
                        if(!sfz.getText().toString().trim().isEmpty()&&user.getId_no()!=null&&idPasswordMode)
                        {
                            sfz.setText(user.getId_no());
                            idPasswordMode = false;
                        }
                        return false;
                    }
                });
            }
            // Masking happens after the listeners are set, and it is what turns idPasswordMode on.
            if (user.getId_no()!=null) {
                sfz.setText("" + maskIdNumber(user.getId_no()));
            }
            Log.i("user_debug","user_debug "+user.toString());


            // Only the first account's number is shown.
            if(user.getAccounts().size()!=0) {
                if(user.getAccounts().get(0).getAccount_no()!=null) {
                   zfb.setText(user.getAccounts().get(0).getAccount_no());
                }
            }


			nameField.setText(user.getNick_name());
			ageField.setText(age + "");

			heightField.setText(height + "");
			qqField.setText(user.getQq());
			weixinField.setText(user.getWeixin());
			emailField.setText(user.getEmail());
            realNameEdit.setText(user.getReal_name());
		}
		initGenderSpinner(user.getGender());
	}

	private void initGenderSpinner(int userGender) {
		// Gender 0 counts as unset and selects the first item; gender 2 selects index 1.
		int selected = userGender == 0 ? 1 : userGender;
		String[] genderArray = {"男", "女"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_sex, genderArray);
		adapter.setDropDownViewResource(R.layout.spinner_sex_item);
		genderSpinner.setAdapter(adapter);
		genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				gender = position + 1;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The listener is registered first, so this selection is what sets the gender field for a
		// user who never touches the spinner.
		genderSpinner.setSelection(selected - 1);
	}

	public void onClick(View v) {
		// Only the save button does work; the ID field case does nothing.
		switch (v.getId()) {
            case R.id.user_sfz: {
                if (user.getId_status() != 20) {
                }
                break;
            }
			case R.id.navi_right_save_edit: {
				hiddenKeyboard();
				saveUserProfile();
			}
			break;
		}
	}

	private void fillEmail() {
		String email = emailField.getText().toString();
		if (StringUtils.isEmpty(email)) {

			String qq = qqField.getText().toString().trim();
			long qqValue = validNumber(qq, 99999999999L, 10000, "无效的QQ号码");
			if (qqValue != 0L) {
				String newEmail = qqValue + "@qq.com";
				emailField.setText(newEmail);
			}
		}
	}

	/**
	 * Returns the parsed value when it lies in [min, max]. Otherwise, including on a parse error,
	 * it shows the message and returns 0. Callers treat 0 as failure, which works because every
	 * min used here is positive. For example, "300" with max 260 returns 0.
	 */
	private long validNumber(String string, long max, long min, String message) {
		try {
			long value = Long.parseLong(string);
			if (value > max || value < min) {
				showToast(message);
				return 0;
			}
			return value;
		} catch (Exception e) {
			e.printStackTrace();
			showToast(message);
			return 0;
		}
	}

	public void saveUserProfile() {

        // Checks run in this order: nickname, pending uploads, height, age, QQ, WeChat, email, ID
        // number, special characters. The first failure shows a toast and returns without sending.
        String name = nameField.getText().toString();

        if (StringUtils.isEmpty(name)) {
            showToast("昵称不能为空");
            return;
        }
		//avatar

        String avatarid = "";
		// A tag with no name is the empty RemoteImage that onActivityResult sets when an upload
		// starts, so saving waits for it.
		RemoteImage avatar = (RemoteImage) avatarView.getTag();
		if (avatar != null) {
			if (avatar.getName() == null) {
				showToast("头像正在上传中，请稍候保存");
				return;
			}
			avatarid = avatar.getName();
		}

        String idImageID = "";  //idimage
        RemoteImage idImage = (RemoteImage) idImageView.getTag();
        if (idImage != null) {
            if (idImage.getName() == null) {
                showToast("身份证图片正在上传中，请稍候保存");
                return;
            }
            idImageID = idImage.getName();
        }


		String height = heightField.getText().toString().trim();

		long heightValue;
		if (!StringUtils.isEmpty(height)) {
			// Height must be 100 to 260 and age 12 to 99, both required; QQ is optional but must
			// be 10000 to 999999999999 when given.
			heightValue = validNumber(height, 260L, 100L, "身高无效");
			if (heightValue == 0L) {
				return;
			}
		} else {
			showToast("请输入身高");
			return;
		}

		String age = ageField.getText().toString().trim();

		long ageValue;
		if (!StringUtils.isEmpty(age)) {
			ageValue = validNumber(age, 99L, 12, "年龄无效");
			if (ageValue == 0L) {
				return;
			}
		} else {
			showToast("请输入年龄");
			return;
		}

		String qq = qqField.getText().toString().trim();

		if (!StringUtils.isEmpty(qq)) {
			long qqValue = validNumber(qq, 999999999999L, 10000, "无效的QQ号码");
			if (qqValue == 0L) {
				return;
			}
		}
        //weixin
        String weixin = weixinField.getText().toString();
        if(!StringUtils.isEmpty(weixin)) {
            // A non-empty WeChat account must have at least 5 characters; empty is sent as "".
            if (weixin.length() < 5) {
                showToast("无效的微信账号");
                return;
            }
        }
        else
        {
            weixin = "";
        }
        //email
        String email = emailField.getText().toString();
        if(!StringUtils.isEmpty(email)) {
            if (!StringUtils.isValidEmail(email)) {
                showToast("无效的电子邮箱地址");
                return;
            }
        }else
        {
            email = "";
        }

        //ID

        Pattern id = Pattern.compile("\\d{17}[0-9a-zA-Z]");
        // An ID number needs 17 digits followed by one digit or letter, 18 characters in all; an
        // empty field skips the check and sends "".
        String id_no = sfz.getText().toString().trim();
        if (!id_no.equals("")) {
            // The field still holds the masked form, so the full stored number is sent instead. If
            // the stored number is null, maskIdNumber gives "" and a non-empty field can never match.
            if(id_no.equals(maskIdNumber(user.getId_no()))) //password mode ID value
            {

                id_no = user.getId_no();
                Log.i("Selvedex_log","ID match");
            }
            else
            {
                Log.i("Selvedex_log","ID don't match");
                // The user typed a different number, so the field no longer holds the masked form
                // and its own text is validated and sent.
                idPasswordMode = false;
                id_no = sfz.getText().toString().trim();
            }

            if (!id.matcher(id_no).matches()) {
                Log.i("Selvedex_log","invalidate ID ");
                showToast("无效的身份证号");
                return;
            }
        }





		String account_no_a = zfb.getText().toString().trim();
        String realName = realNameEdit.getText().toString().trim();

		RequestParams params = new RequestParams();

        params.put("account_no_a", account_no_a);
        params.put("user_id", user.getUser_id());
        params.put("real_name", realName);
        params.put("nick_name", name);
        params.put("weixin", "" + weixin);

        // Only the five values put so far are checked for special characters; avatar, gender,
        // numbers, email and the ID fields are added afterwards and are not checked.
        if (cn.com.selvedex.app.util.StringUtils.hasSpecialChar(params)) {

            showToast(R.string.special_char);
            return;
        }


        params.put("avatar", avatarid);
        Log.i("Selvedex_log","avatar:"+avatarid);
        params.put("gender", gender+"");
        params.put("height", heightValue + "");
		params.put("age", ageValue + "");


        params.put("qq", qq+"");
		params.put("email", email);
        params.put("id_image", idImageID);
        params.put("id_no", id_no);
		// Disabled so a second tap cannot send a duplicate update; both callbacks enable it again.
		findViewById(R.id.navi_right_save_edit).setEnabled(false);


        Log.i("Selvedex_log", "profile params:" + params.toString() + ";user id:" + user.getUser_id());
		// The update is sent as a GET with all fields as query parameters.
		HttpClient.get("/user/update", params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hiddenLoadingView();
                // The stored user becomes the one from the response.
                UserResponse userResponse = JSONParser.fromJson(responseString, UserResponse.class);
                if (userResponse.isSuccess(context)) {
                    showToast("保存成功");
                    Application.getInstance().setUser(userResponse.getUser());
                    Intent intent = new Intent();

                    // Opened from the user home, it just closes; otherwise, as after registration,
                    // it opens MainActivity and then closes.
                    if (fromUserHome) {
                        finish();
                    } else {
                        intent.setClass(context, MainActivity.class);
                        intent.addFlags(0);
                        startActivity(intent);
                        finish();
                    }
                }
                findViewById(R.id.navi_right_save_edit).setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hiddenLoadingView();
                showToast(getString(R.string.network_or_server_error));
                findViewById(R.id.navi_right_save_edit).setEnabled(true);
            }
        });
	}

	/**
	 * Only a logged-in user is fetched. A successful response with a user replaces both the stored
	 * user and the form contents; a failure only shows a toast.
	 */
	private void refreshUserInfo() {
		user = Application.getInstance().getUser(User.class);
		if (user != null && user.isLogin()) {
			long userId = user.getUser_id();
			RequestParams params = new RequestParams();
			params.put("user_id", userId);

			HttpClient.post("/user/detail", params, new TextHttpResponseHandler() {

				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					CommentUtils.showToast(getString(R.string.network_or_server_error), Toast.LENGTH_SHORT);
				}

				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					UserResponse userResponse = JSONParser.fromJson(responseString, UserResponse.class);

					if (userResponse.isSuccess(context)) {
						user = userResponse.getUser();
						if (user != null) {

							Application.getInstance().setUser(user);
							showUser();
						}
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is the id of the view that started the pick, so the same code finds the
		// view to update.
		if (resultCode == RESULT_OK) {
			refreshable = false;
			Bitmap img = super.imagePickerResult(requestCode, resultCode, data, 1024);

			int id = requestCode;

			ImageView imageView = (ImageView) findView(id);

			if (imageView != null) {
				// An empty RemoteImage marks the upload as pending until its name is filled, which
				// saveUserProfile checks for.
				imageView.setTag(new RemoteImage());
				imageView.setImageBitmap(img);

				// The file name comes from the view id, so picking again for the same view reuses
				// the same file name.
				String filename = id + ".jpg";
				ImageUtils.saveBitmap(context, img, filename);

				ImageUploader.uploadImage(this, filename, id);
			}
		}
	}

	private void logout() {
        // The server logout runs without waiting; local state is cleared at once whatever its
        // outcome.
        userLogout();

		Application.getInstance().setUser(null);
		File dir = getFilesDir();
		// Every file in the app's internal files directory is deleted, including the images saved
		// for upload.
		for (String child : dir.list()) {
			context.deleteFile(child);
		}
		Intent intent = new Intent(context, MainActivity.class);
		startActivity(intent);
		finish();
	}

	public void changerPwdClick(View v) {
		Intent intent = new Intent(this, EditPasswordActivity.class);
		startActivity(intent);
	}

	public void logoutConfirm(View view) {
		// Confirming logs out; cancelling does nothing and leaves the dialog's caller on this
		// screen.
		CommentUtils commentUtils = new CommentUtils() {
			@Override
			public void confirmListener() {
				logout();
			}

			@Override
			public void cancelListener() {

			}
		};
		commentUtils.commenDialog(context, getString(R.string.logout_message), getString(R.string.logout_confirm), getString(R.string.logout_cancel));
	}



	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyEventFinished = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// The extra is read again from the intent, so back behaves the same as after a
				// save: MainActivity is opened first unless the screen came from the user home.
				fromUserHome = getIntent().getBooleanExtra("fromUserHome", false);

				if (!fromUserHome) {
					Intent intent = new Intent(context, MainActivity.class);
					intent.addFlags(0);
					startActivity(intent);
				}
				finish();
			}
			break;
			default: {
				// Any other key goes to the default handling and its result is returned; the back
				// case returns true to consume the key.
				isKeyEventFinished = super.onKeyDown(keyCode, event);
			}
			break;
		}
		return isKeyEventFinished;
	}

    void userLogout() {
        RequestParams postParams = new RequestParams();
        // The server is told which device is logging out; both callbacks ignore the response.
        postParams.put("device_id", Device.getUniqueIdentifier(context));

        Log.i("Selvedex_log", postParams.toString());

        HttpClient.post("/user/logout", postParams, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });

    }
}
