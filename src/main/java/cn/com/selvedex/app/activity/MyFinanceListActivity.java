/*
 * Shows the merchant's Alipay and bank accounts, and opens editors for them. onCreate binds the
 * views and requests "/merchant/account/list". setFinanceInfo picks accounts by type, shows them
 * and caches each one with writeParcelable. If the request fails, those cached copies are read
 * back instead. The edit screens are started with the PAY_TYPE request codes, and onActivityResult
 * uses the returned "account" to refresh the row text. alipayAcountStatus is set from the server
 * list and read in onClick to decide whether the Alipay account may still be edited.
 */
package cn.com.selvedex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.Account;
import cn.com.selvedex.app.model.User;
import cn.com.selvedex.app.net.AccountResponse;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.widget.HighlightImageButton;

public class MyFinanceListActivity extends BaseActivity implements View.OnClickListener{
   /**
    * Kept in fields so the latest server, cache or edit-result value can be passed to the edit
    * screens as an extra.
    */
   Account accountAlipay ; //用户的支付宝账号
   Account accountBank ; //用户的银行账号
   List<Account> accountList;
   TextView alipayInfo;
   TextView bankInfo;
   
   /**
    * These are the request codes given to startActivityForResult, and onActivityResult matches on
    * them, so the two values must stay distinct.
    */
   private final int PAY_TYPE_ALIPAY = 0 ;    //支付宝账号的类型
   private final int PAY_TYPE_BANK = 1;    //银行账号的类型
   /**
    * Stays 0 unless a successful server list contains a type-10 account; the cache fallback on
    * failure does not restore it.
    */
   int alipayAcountStatus = 0; 		//1:已认证
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_finance_list);
		initView();
		getFinaceInfo();
	}
	public void onBackClick(View view){
		finish();
	}
	
	/**
	 * 支付宝
	 */
	public void aliPay(){
			// Without an active network the editor is not opened, and only a toast is shown.
			if(!isNetworkConnected(this)){
				showToast("请先连接网络！");
			}else{
				// Reads the cached copy written by setFinanceInfo, which is null if nothing was
				// ever cached. The editor then receives a null extra.
				accountAlipay  = readParcelable("aliPayAccount", Account.class);
				Intent intent = new Intent();
				intent.putExtra("accountAlipay", accountAlipay);
				intent.setClass(this, EditAliPayActivity.class);
				startActivityForResult(intent, PAY_TYPE_ALIPAY);
			}

	}
	
	/**
	 * 银行卡
	 * @param view
	 */
	public void bankCard(View view){
		if(!isNetworkConnected(this)){
			showToast("请先连接网络！");
		}else{
			accountBank = readParcelable("bankAccount", Account.class);
			Intent intent = new Intent();
			intent.setClass(this, EditBankCardActivity.class);
			intent.putExtra("accountBank", accountBank);
			startActivityForResult(intent , PAY_TYPE_BANK);
			}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
		if(resultCode != RESULT_CANCELED){
			if(requestCode == PAY_TYPE_ALIPAY && resultCode == RESULT_OK){
				// The edit screen returns the account under "account"; a null result clears the
				// displayed text.
				accountAlipay = data.getParcelableExtra("account");
				  if(accountAlipay == null){
					  alipayInfo.setText("");
				  }else{
					  alipayInfo.setText(accountAlipay.getAccount_no());
				  }
			
			} 
			if(requestCode == PAY_TYPE_BANK && resultCode == RESULT_OK){
				accountBank = data.getParcelableExtra("account");
				   if(accountBank == null){
					   bankInfo.setText("");
					  }else{
					   String accountNo = accountBank.getAccount_no();
					   // Shows the bank name and the last four characters of the account number,
					   // so an account number "1234567890" ends the text with "尾号 7890".
					   bankInfo.setText(accountBank.getBank_name()+"  尾号 "+accountNo.substring(accountNo.length()-4, accountNo.length()));
					  }
				}
		}
		
	}
	
	/*
	 * 初始化布局
	 */
	public void initView(){
		HighlightImageButton rightBtn = (HighlightImageButton) findViewById(R.id.navi_right);
		rightBtn.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.navi_title);
		title.setText("我的财务");
		
		findViewById(R.id.alipay_container).setOnClickListener(this);
		alipayInfo = (TextView) findViewById(R.id.ali_pay_finance_info);
		bankInfo = (TextView) findViewById(R.id.bank_finance_info);
		
	}
	
	
	/**
	 * 获取财务信息
	 */
	public void getFinaceInfo(){
		// The loading view is shown only while no account list has been loaded yet.
		if(accountList == null || accountList.size() == 0){
			showLoading();
		}

		
		RequestParams params = new RequestParams();
		HttpClient.get("/merchant/account/list" ,  params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				AccountResponse accountResponse = JSONParser.fromJson(responseString, AccountResponse.class);
				
				if(accountResponse.isSuccess(MyFinanceListActivity.this)){
					 accountList = accountResponse.getData();
					  if(accountList != null && accountList.size() > 0){
						  setFinanceInfo(accountList);
					  }
				}
				// The loading view is hidden whether or not the response reports success.
				hiddenLoadingView();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// On network failure, the accounts cached by the last successful load are shown
				// instead, with an error toast.
				accountAlipay  = readParcelable("aliPayAccount", Account.class);
				accountBank  = readParcelable("bankAccount", Account.class);
				if(accountAlipay != null){
					alipayInfo.setText(accountAlipay.getAccount_no());
				}
				if(accountBank != null){
					String accountNo = accountBank.getAccount_no();
					bankInfo.setText(accountBank.getBank_name()+"  尾号 "+accountNo.substring(accountNo.length()-4, accountNo.length()));
				}
				showToast("网络连接错误！");
				hiddenLoadingView();
			}
		});
	}
	
	
	/**
	 * 设置页面的数据。
	 * @param accountList
	 */
	
	public void setFinanceInfo(List<Account> accountList){
		// Each account is checked against both types. If several share a type, the last one wins
		// on screen and in the cache.
		for(int i = 0 ; i < accountList.size() ;i++){
			// Type 10 fills the Alipay row and its status, and type 30 fills the bank row. Other
			// types are ignored.
			if(accountList.get(i).getType() == 10){
				  accountAlipay = accountList.get(i);
				  String accountNo = accountAlipay.getAccount_no();
				   alipayAcountStatus = accountAlipay.getStatus();
				  alipayInfo.setText(accountNo);
				  writeParcelable("aliPayAccount", accountAlipay);
			}
			if(accountList.get(i).getType() == 30){
				accountBank = accountList.get(i);
				String accountNo = accountBank.getAccount_no();
			    bankInfo.setText(accountBank.getBank_name()+"  尾号 "+accountNo.substring(accountNo.length()-4, accountNo.length()));
			    writeParcelable("bankAccount", accountBank);
			
			}

		}
		
	}
	
	// 判断网络是否连接
		public static boolean isNetworkConnected(Context context) {
			// A null context, or no active network, gives false; otherwise the active network's
			// isAvailable decides.
			if (context != null) {
				// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
				ConnectivityManager mConnectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// 获取网络连接管理的对象
				NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
				if (mNetworkInfo != null) {
					// 判断当前网络是否已经连接
					return mNetworkInfo.isAvailable();
				}
			}
			return false;
		}
	@Override
	public void onClick(View v) {
		User user = Application.getInstance().getUser(User.class);
		switch (v.getId()) {
		case R.id.alipay_container:
			// An Alipay account with status 1 is reported as certified, and its editor is not
			// opened.
			if(alipayAcountStatus == 1){
				showToast(getResources().getString(R.string.info_certificated));
			}else{
			aliPay();
			}
			break;

		default:
			break;
		}
		
	}

}
