/*
 * Drives the account screen inside the main tabbed activity: it builds either a signed-in layout
 * or a guest layout, loads the user's details and rent-order count from the server, and sends taps
 * to other screens or to a share dialog. onCreateView and onResume each check login state and
 * network before any request; the signed-in path binds its views in initView, then refreshUser and
 * refreshUserInfo fill them from asynchronous HTTP callbacks. The current user is held in the
 * Application singleton and re-read by showUser. The profile summary is cached in userInfo.json,
 * so onResume can show the last known count before the reply arrives. Sharing first writes the
 * launcher icon to storage, then passes that file's path to the one-key share dialog.
 */
package cn.com.selvedex.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.activity.BikeListActivity;
import cn.com.selvedex.app.activity.CreditLimitActivity;
import cn.com.selvedex.app.activity.FeedBackActivity;
import cn.com.selvedex.app.activity.LoginActivity;
import cn.com.selvedex.app.activity.MainActivity;
import cn.com.selvedex.app.activity.MyFinanceListActivity;
import cn.com.selvedex.app.activity.MyOrderListActivity;
import cn.com.selvedex.app.activity.ProfileActivity;
import cn.com.selvedex.app.activity.ScanActivity;
import cn.com.selvedex.app.activity.StoreListActivity;
import cn.com.selvedex.app.model.RemoteImage;
import cn.com.selvedex.app.model.User;
import cn.com.selvedex.app.model.UserInfo;
import cn.com.selvedex.app.net.UserInfoResponse;
import cn.com.selvedex.app.net.UserResponse;
import cn.com.selvedex.app.util.CommentUtils;
import cn.com.selvedex.app.util.ImageUtils;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.apache.http.Header;

import totem.net.HttpClient;
import totem.util.FileUtils;
import totem.util.JSONParser;
import totem.widget.HighlightImageButton;

/**
 * Acts as the single click listener for every view it registers in either layout, and dispatches
 * on the view id in onClick.
 */
public class UserHomeFragment extends totem.app.BaseFragment implements View.OnClickListener {
	Button openShop;
	Button rentBike;
	TextView nameView;
	TextView fromView;
	CircleImageView avatarImage;
	ImageView myOrderView;
	TextView storeCountView;
	TextView bikeCountView;
	TextView orderCountView;
	ImageView scanView;
	HighlightImageButton shareImageBt;

	/**
	 * Last user read from the Application singleton or returned by /user/detail; initData and
	 * showUser read its credit-authorization flag.
	 */
	private User user;
	/**
	 * Avatar loading falls back to avatar_def when the URL is empty or loading fails, and keeps
	 * decoded images in memory.
	 */
	DisplayImageOptions options;
	Boolean isManager = false;
	int currentUserType = 1;
	boolean canShowAll=false;
	/**
	 * Profile summary from /user/profile or the userInfo.json cache; while it is null,
	 * showUserInfo shows zero orders.
	 */
	private UserInfo userInfo;
	private LinearLayout liner_my_order,linear_order,linear_rent,liner_creditlimit;
	private ImageView iv_userhome_identification;
	private String shareImagePath = "/selvedex/";
	private String shareImageName = "ic_launcher.png";
	/**
	 * Set only by initShareImagePath, so it stays null until the first share attempt; it always
	 * ends in "/" so shareImageName can be appended directly.
	 */
	private String shareImageAbsolutePath ;
	/**
	 * Hidden in both the signed-in and the guest layout.
	 */
	LinearLayout manager_auth;

	/**
	 * Builds the avatar display options once per fragment instance, so every avatar load reuses
	 * them.
	 */
	public UserHomeFragment() {
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.avatar_def)
				.showImageOnFail(R.drawable.avatar_def).cacheInMemory(true)
				.build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_home, container,
				false);
			// The grid is shown and the layout split by login state only when the network is
			// reachable; offline, the inflated view is returned with no listeners or bound fields,
			// and onResume later detects this through a null orderCountView.
			if(CommentUtils.isNetworkAvailable(context)){
				view.findViewById(R.id.grid_content)
				.setVisibility(View.VISIBLE);
			
			if (isLogin()) {
				// The request is asynchronous; its callback runs initData, which needs
				// iv_userhome_identification, a field that initView binds in the next step.
				refreshUser();
				initView(view);
			}else{
				unLoginInitView(view);
			}
			Log.i(" userHome onCreateView", "onCreateView");
			}else{
				CommentUtils.isNetworkAvailable(context);
			}
		return view;
	}
	/**
	 * 用户的初始化
	 */
	private void initView(View contentView) {
		user = Application.getInstance().getUser(User.class);
		contentView.findViewById(R.id.profile).setOnClickListener(this);
		contentView.findViewById(R.id.store).setOnClickListener(this);
		contentView.findViewById(R.id.bike).setOnClickListener(this);
		contentView.findViewById(R.id.account).setOnClickListener(this);
		contentView.findViewById(R.id.feedback).setOnClickListener(this);
		contentView.findViewById(R.id.rentBikeClick)
				.setOnClickListener(this);
		
		contentView.findViewById(R.id.iv_homefragent_creditlimit)
		.setOnClickListener(this);
		
		contentView.findViewById(R.id.rent_order_list).setOnClickListener(this);
		
		shareImageBt=(HighlightImageButton)contentView.findViewById(R.id.bt_share_to);
		shareImageBt.setOnClickListener(this);

		liner_my_order=(LinearLayout)contentView.findViewById(R.id.liner_my_order);
		linear_order=(LinearLayout)contentView.findViewById(R.id.linear_order);
		linear_rent=(LinearLayout)contentView.findViewById(R.id.linear_rent);
		liner_creditlimit=(LinearLayout)contentView.findViewById(R.id.liner_creditlimit); 
		iv_userhome_identification=(ImageView)contentView.findViewById(R.id.iv_userhome_identification);
		  
		nameView = (TextView) contentView.findViewById(R.id.name);
		avatarImage = (CircleImageView) contentView
				.findViewById(R.id.avatar);

		bikeCountView = (TextView) contentView
				.findViewById(R.id.bike_count);
		storeCountView = (TextView) contentView
				.findViewById(R.id.store_count);
		orderCountView = (TextView) contentView
				.findViewById(R.id.order_count);
		scanView = (ImageView) contentView
				.findViewById(R.id.home_quick_mark);
		scanView.setOnClickListener(this);

		myOrderView = (ImageView) contentView
				.findViewById(R.id.home_my_order);
		myOrderView.setOnClickListener(this);

		manager_auth = (LinearLayout) contentView.findViewById(R.id.shop_manager_auth);

		// The signed-in layout shows the rent and credit-limit rows and starts with the scan icon
		// hidden, although its click listener stays attached.
		manager_auth.setVisibility(View.GONE);

			linear_rent.setVisibility(View.VISIBLE);
			liner_creditlimit.setVisibility(View.VISIBLE); 
			scanView.setVisibility(View.GONE);
			orderCountView.setTextColor(getResources().getColor(R.color.text_line_orange));
	}
	/**
	 * 显示用户的认证状态。
	 */
	private void initData()
	{
		// A flag of 1 shows the verified badge; any other value, such as 0, shows the unverified
		// one. The badge view must already be bound by initView.
		if(user.getIscreditauthorization()==1)
		 {
			iv_userhome_identification.setImageResource(R.drawable.identification);//已认证
		}else
		{
			iv_userhome_identification.setImageResource(R.drawable.unidentitication);//未认证
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.i("userHome onResume", "onResume");
		// A refresh needs both a logged-in user and a reachable network; otherwise the screen
		// keeps whatever it last showed.
		if (isLogin()&&CommentUtils.isNetworkAvailable(context)) {
			 Log.i("userHome onResume", "onResume longin!");
			// A view built while logged out or offline lacks the user's fields: build it again.
			if (orderCountView == null) {
				getFragmentManager().beginTransaction().detach(this).attach(this).commit();
				return;
			}
			// The cached summary is loaded and shown at once; the two requests sent before the
			// show calls reply later and overwrite the user and the order count with server data.
			userInfo = readUserInfo(); 
			refreshUserInfo();
			refreshUser();
			showUserInfo();
			showUser();
		}else{
			CommentUtils.isNetworkAvailable(context);
		}
	}
	/**
	 * 显示user的用户详情；
	 */
	public void showUser() {
		// Re-reads the user from the Application instead of using the field, so it reflects a user
		// stored by refreshUser's callback or by another screen; callers must ensure a user
		// exists, as onResume does through isLogin.
		user = Application.getInstance().getUser(User.class);
		if(user.getIscreditauthorization()==1)
		{
			iv_userhome_identification.setImageResource(R.drawable.identification);//已认证
		}else
		{
			iv_userhome_identification.setImageResource(R.drawable.unidentitication);//未认证
		}
		// A null avatar leaves the current image in place, while an empty thumb URL shows
		// avatar_def through options.
		RemoteImage avatar = user.getAvatar();
		if (avatar != null) {
			imageLoader.displayImage(avatar.getThumb(),
					avatarImage, options);
		}
		nameView.setText(user.getNick_name());
	}
	/**
	 *  显示userinfo的详情；
	 */
	public void showUserInfo() {
		
		// Only order_rent is displayed: a value of 3 renders "3单", and a null userInfo renders
		// "0单".
		int orderCount = 0;
		
		if (userInfo != null) {
			userInfo.getBike();
			userInfo.getStore();
			orderCount = userInfo.getOrder_rent();
		}
		orderCountView.setText(orderCount + "单");
	}

	private UserInfo readUserInfo() {
		// Reads the same userInfo.json that saveUserInfo writes; showUserInfo accepts a null
		// result.
		return FileUtils
				.readObjectFromJsonFile(Application
						.getInstance().getApplicationContext(),
						"userInfo.json", UserInfo.class);
	}

	private void refreshUser(){

		// Sent with no parameters; failures are ignored, so the previously stored user stays in
		// effect.
		RequestParams params = new RequestParams();
		HttpClient.get("/user/detail", params,
				new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {

				UserResponse userResponse = JSONParser.fromJson(responseString,
						UserResponse.class);

				if (userResponse.isSuccess(context)) {
					user = userResponse.getUser();
					if (user != null) {
						// Storing the user in the Application is what later calls to isLogin and
						// showUser read.
						Application.getInstance().setUser(user);
						initData();

					} 
				}
			}
		});
	}
	
	private void refreshUserInfo() {
		RequestParams params = new RequestParams();
		// The same user_type value 0 is passed to the order list opened from home_my_order.
		params.put("user_type", 0);
		HttpClient.get("/user/profile", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// The loading view is hidden on both success and failure.
						hiddenLoadingView();
						UserInfoResponse response = JSONParser.fromJson(
								responseString, UserInfoResponse.class);
						if (response.isSuccess(context)) {
							UserInfo userInfo = response.getUserInfo();
							Log.i("userHome read user info",
									userInfo.toString());
							// Qualified with the outer class because the local variable of the
							// same name shadows the field.
							UserHomeFragment.this.userInfo = userInfo;
							// Saved first so that the next onResume shows this summary even before
							// its own request returns.
							saveUserInfo(userInfo);
							showUserInfo();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						hiddenLoadingView();
						// Only this request reports failure to the user; refreshUser fails
						// silently.
						CommentUtils.showToast(getString(R.string.network_or_server_error),Toast.LENGTH_LONG);
					}

				});
	}

	private void saveUserInfo(UserInfo info) {
		// Writes to the file name that readUserInfo reads, under the application context.
		FileUtils.writeObjectToJsonFile(Application
				.getInstance().getApplicationContext(),
				"userInfo.json", userInfo);
	} 

	public void openProfile() {
		Intent intent = new Intent(getActivity(), ProfileActivity.class);
		// The extra tells ProfileActivity that it was opened from this screen.
		intent.putExtra("fromUserHome", true);
		startActivity(intent);
	}

	public void openStoreList() {
		Intent intent = new Intent(getActivity(), StoreListActivity.class);
		startActivity(intent);
	}

	public void openBikeList() {
		Intent intent = new Intent(getActivity(), BikeListActivity.class);
		startActivity(intent);
	}
	public void openAccount() {
		Intent intent = new Intent(getActivity(), MyFinanceListActivity.class);
		startActivity(intent);
	}
	
	public void openFeedback(){
		Intent intent = new Intent(getActivity(), FeedBackActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The cast to MainActivity is needed only by the rentBikeClick case, which calls
		// changeTab.
		MainActivity mainActivity = (MainActivity)this.getActivity();
		Intent intent =new Intent();
		SharedPreferences preferences = getActivity().getSharedPreferences("booleanCanShowAll",
				getActivity().MODE_PRIVATE);
		preferences.edit(); 
		// Ids come from both layouts; R.id.login exists only in the guest layout, and ids that
		// match no case are ignored.
		switch (v.getId()) {
			case R.id.feedback:
				openFeedback();
				break;
			case R.id.bt_share_to:
				showShare();
				break;
			case R.id.profile:
				// The profile row is wired in both layouts, so a guest tap leads to the login
				// screen.
				if (isLogin()) {
					openProfile();
				} else {
					loginConfirm();
				}
				break;
			case R.id.login:
				loginConfirm();
				break;
			case R.id.store:
				openStoreList();
				break;
			case R.id.bike:
				openBikeList();
				break;
			case R.id.account:
				openAccount();
				break;
			case R.id.home_quick_mark:
				Intent scanIntent = new Intent(getActivity(), ScanActivity.class);
				// NO_HISTORY keeps the scanner out of the back stack once it is left.
				scanIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(scanIntent);
				break;
			case R.id.rentBikeClick:

				// Switches the host activity to another tab instead of starting a new screen.
				mainActivity.changeTab();

				break;
			case R.id.home_my_order:
				Intent myOrderIntent = new Intent(getActivity(), MyOrderListActivity.class);
				// user_type 0 and 1 (below) make the same activity show two different order lists.
				myOrderIntent.putExtra("user_type", 0);
				startActivity(myOrderIntent);
				break;
			case R.id.rent_order_list:
				Intent rentOrderIntent = new Intent(getActivity(), MyOrderListActivity.class);
				rentOrderIntent.putExtra("user_type", 1);
	
				startActivity(rentOrderIntent);
				break;
			case R.id.iv_homefragent_creditlimit:
					// Reuses the empty intent created at the top of onClick.
					intent.setClass(getActivity(), CreditLimitActivity.class);
					startActivity(intent);
				break;
		}	
		
	}
	
	/**
	 * Loads a URL into any ImageView with 30-pixel rounded corners and the home_avatar_default
	 * fallback, caching both in memory and on disc through the global ImageLoader, independent of
	 * the options field.
	 */
	public void RoundCornerView(String url,ImageView imageView)
	{
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(30))
		.showImageForEmptyUri(R.drawable.home_avatar_default)
		.showImageOnFail(R.drawable.home_avatar_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		ImageLoader.getInstance().displayImage(url,imageView,options);
	} 
	private boolean isLogin() {
		User user = Application.getInstance().getUser(
				User.class);
		// Both a stored user and its own login flag are required; a user object kept after logout
		// reads as logged out.
		return  user!= null && user.isLogin();
	} 
	
	/**
	 * Binds only the avatar, share button and name, leaving the count views null; after a later
	 * login, onResume sees that null and rebuilds the view through the signed-in path.
	 */
	private void unLoginInitView(View contentView){
		avatarImage = (CircleImageView) contentView
				.findViewById(R.id.avatar);
		shareImageBt=(HighlightImageButton)contentView.findViewById(R.id.bt_share_to);
		shareImageBt.setOnClickListener(this);
		
		contentView.findViewById(R.id.shop_manager_auth).setVisibility(View.GONE);

		 contentView.findViewById(R.id.user_auth).setVisibility(View.GONE);
		 contentView.findViewById(R.id.user_auth_one).setVisibility(View.GONE);
		 contentView.findViewById(R.id.iv_userhome_identification).setVisibility(View.GONE);
		 

		LinearLayout gridContent = (LinearLayout) contentView
				.findViewById(R.id.grid_content);
		gridContent.setGravity(Gravity.CENTER_VERTICAL);
		final LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the XML root's layout params are not applied; explicit
		// wrap-content params are set before adding it to the grid.
		View view = layoutInflater.inflate(R.layout.feedback_container, null);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openFeedback();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(lp);
		gridContent.addView(view);

		contentView.findViewById(R.id.profile).setOnClickListener(this);
		// The guest profile row shows a login button, and INVISIBLE hides the arrow while keeping
		// its space.
		contentView.findViewById(R.id.profile).findViewById(R.id.login)
				.setVisibility(View.VISIBLE);
		contentView.findViewById(R.id.profile).findViewById(R.id.login)
				.setOnClickListener(this);
		contentView.findViewById(R.id.profile).findViewById(R.id.arrow)
				.setVisibility(View.INVISIBLE);
		nameView = (TextView) contentView.findViewById(R.id.name);
		nameView.setText("未登录");

	}
	
	public void loginConfirm() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// CLEAR_TOP brings an existing login screen in the stack to the front instead of stacking
		// a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private   void showShare() {
		// The SDK is initialised on each share, before the share dialog object is built.
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		
		// Must run before setImagePath, which concatenates shareImageAbsolutePath and
		// shareImageName, so the icon file is written and the path is non-null first.
		initShareImagePath();
		ImageUtils.readBitmap(shareImageAbsolutePath,shareImageName);
		
		//初始化一个BitmapDrawable
		
		new BitmapDrawable(ImageUtils.readBitmap(shareImageAbsolutePath,shareImageName));
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

 		// title标题
		oks.setTitle(getString(R.string.user_home_share_title));
		// titleUrl跳转链接
		oks.setTitleUrl("https://m.share-download.example:8443/html5/app/download/index.html");
		// text是分享文本
		oks.setText(getString(R.string.user_home_share_sub_title)+"\nhttps://m.share-download.example:8443/html5/app/download/index.html\n");
		// imagePath是本地图片路径
		 oks.setImagePath(shareImageAbsolutePath+shareImageName);
		// url是分享链接
		oks.setUrl("https://m.share-download.example:8443/html5/app/download/index.html");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl当前内容的网站地址
		oks.setSiteUrl("https://m.share-download.example:8443/html5/app/download/index.html");

		// 启动分享GUI
		oks.show(getActivity());
	}
 
	//初始化图片在card的绝对路径以及文件的存在性
	private void initShareImagePath() {
		try{
			// Uses the external storage root only when it is mounted for read and write.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// With a mounted card rooted at "/storage/emulated/0", the image path becomes
				// "/storage/emulated/0/selvedex/ic_launcher.png"; without a card it goes to the
				// app's private files directory.
				shareImageAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath()+shareImagePath;
	
				// The folder is created only when missing; an existing folder is reused.
				File file =new File(shareImageAbsolutePath);
				// 如果目录不存在
				if (!file.exists()) {
					// 创建文件夹
					if (file.mkdirs()) {
						Log.i("ShareApp_log", "success to create dirs:"+file.getPath());
					} 
				}
			}else{
				// Without mounted storage, the icon goes into the app's private files directory,
				// with a trailing slash matching the external form.
				shareImageAbsolutePath = getActivity().getFilesDir().getAbsolutePath()+"/";
			}
	
			Log.i("ShareApp_log", "shareImageAbsolutePath:"+shareImageAbsolutePath);
	
			// The icon is written only when no file exists, so an earlier copy is kept even if the
			// launcher icon changes.
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),R.mipmap.ic_launcher);
			File file =new File(shareImageAbsolutePath+shareImageName);
			if (!file.exists()) {
				ImageUtils.saveBitmap(shareImageAbsolutePath,shareImageName, bitmap);
			}else{
				Log.i("ShareApp_log", file.getPath()+",has existed");
			}
		}catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
}
