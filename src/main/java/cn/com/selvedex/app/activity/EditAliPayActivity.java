/*
 * Lets the user add an Alipay account, or view, re-edit and delete an existing one, by switching
 * one screen between a read-only view and an editable form. initView reads the optional
 * "accountAlipay" extra and sets EditStatus, and the two click handlers check that flag to choose
 * between saving, unlocking the form, leaving or deleting. Saving validates the two entries and
 * posts them to the add endpoint, while deleting posts the shown account's id to the delete
 * endpoint. A successful add or delete goes back to the caller as the "account" result extra and
 * is persisted under "aliPayAccount" through writeParcelable.
 */
package cn.com.selvedex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.Account;
import cn.com.selvedex.app.net.AddAccountResponse;
import cn.com.selvedex.app.util.CommentUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.BaseResponse;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.util.PhoneUtils;
import totem.util.StringUtils;
import totem.widget.HighlightButton;
import totem.widget.HighlightImageButton;

public class EditAliPayActivity extends BaseActivity {
    private HighlightButton alipayAccountSaveBt;
    private HighlightButton alipayAccountBackBt;
    private EditText accountEditAgain;
    private TextView againInputLabel;
    private TextView alipayAcountLabel;
    private EditText accountEdit;
    private Account account;
    /**
     * Nothing in this class sets it to false, so initView always reads the account from the
     * launching intent.
     */
    private boolean accountFromIntent = true;
    /**
     * True while the form is editable (adding, or after backEdit) and false while an existing
     * account is only shown; both button handlers branch on it.
     */
    private boolean EditStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_alipay);
        initView();
    }

    /**
     * Leaves without touching the stored account, so the caller gets RESULT_CANCELED and no data.
     */
    public void onBackClick(View view){
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * In view mode the first press only unlocks the form through backEdit, and a second press then
     * saves.
     */
    public void onAlipayEditClick(View view){
        if(EditStatus){
            saveDetail();
        }else{
           backEdit();
        }
    }

    /**
     * In edit mode this button closes the screen without setting a result. In view mode it asks
     * for confirmation and deletes only when the user confirms; the cancel callback does nothing.
     */
    public void onAlipayBackClick(View view){
        if(EditStatus){
            finish();
        }else{
            new CommentUtils(){
                @Override
                public void confirmListener(){
                    EditAliPayActivity.this.deleteDetail();
                }
                @Override
                public void cancelListener(){
                }
            }.commenDialog(context, getString(R.string.delete_id_message), getString(R.string.delete_id_confirm), getString(R.string.logout_cancel));
        }
    }

    public void initView() {
        HighlightImageButton rightButton = (HighlightImageButton) findViewById(R.id.navi_right);
        rightButton.setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.navi_title);
        title.setText("编辑支付宝");
        accountEdit = (EditText) findViewById(R.id.account_edit_text);
        accountEditAgain = (EditText) findViewById(R.id.again_edit_text);
        againInputLabel = (TextView) findViewById(R.id.again_input_label);
        alipayAcountLabel = (TextView) findViewById(R.id.alipay_acount_label);
        alipayAccountSaveBt = (HighlightButton) findViewById(R.id.edit_alipay_save_bt);
        alipayAccountBackBt = (HighlightButton) findViewById(R.id.edit_alipay_back_bt);
        //account为空时为添加；否则为查看已有账号
        if (accountFromIntent) {
            account = getIntent().getParcelableExtra("accountAlipay");
        }
        // A missing account extra means a new account is being added, so the form starts editable
        // with both entry fields visible.
        if (account == null) {
            EditStatus =  true;
            Log.i("Selvedex_log", "Edit:" + EditStatus);
        } else {
            // For an existing account the confirmation field is hidden and the main field is made
            // non-focusable, so its number cannot be typed over until backEdit restores focus.
            EditStatus =  false;
            Log.i("Selvedex_log", "Edit:" + EditStatus);
            againInputLabel.setVisibility(View.GONE);
            accountEditAgain.setVisibility(View.GONE);
            alipayAccountSaveBt.setText("修   改");
            alipayAccountBackBt.setText("删   除");
            alipayAcountLabel.setText("支付宝账号");
            title.setText("支付宝信息");
            accountEdit.setText(account.getAccount_no());
            accountEdit.setFocusable(false);
            accountEdit.setFocusableInTouchMode(false);
        }

    }

    /**
     * Reverses the read-only setup from initView. The main field keeps its current text, so the
     * user must retype it in the now visible second field to pass saveDetail's equality check.
     */
    private void backEdit(){
        EditStatus =  true;
        againInputLabel.setVisibility(View.VISIBLE);
        accountEditAgain.setVisibility(View.VISIBLE);
        alipayAccountSaveBt.setText("保   存");
        alipayAccountBackBt.setText("取   消");
        alipayAcountLabel.setText("请输入支付宝账号");
        TextView title = (TextView) findViewById(R.id.navi_title);
        title.setText("编辑支付宝");
        accountEdit.setFocusable(true);
        accountEdit.setFocusableInTouchMode(true);
    }

    //保存详情
    public void saveDetail() {

        // The checks run in order and stop at the first failure: empty first field, empty second
        // field, mismatch, then a value that is neither an email nor a mobile number. For example,
        // "abc" typed twice passes the first three checks and fails the last.
        String account_no = accountEdit.getText().toString().trim();
        String account_no_again = accountEditAgain.getText().toString().trim();
        if(account_no.length()==0){
            showToast("请输入支付宝账号");
        }else if(account_no_again.length()==0){
            showToast("请再次输入支付宝账号");
        }else if(!account_no.equals(account_no_again)) {
            showToast("两次输入不同");
        }else if(!(StringUtils.isValidEmail(account_no) || new PhoneUtils(account_no).isMobile())){
            showToast("你输入的支付宝账号不合法！");
        }else {
            showLoading();
            RequestParams params = new RequestParams();
            params.put("account_no",accountEdit.getText().toString().trim());
            // Type code 10 goes with the account number; the bank card screen sends 30 to the same
            // endpoint.
            params.put("type", 10);
            HttpClient.get("/merchant/account/add", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    showToast("网络连接错误！");
                    hiddenLoadingView();
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    AddAccountResponse addAccountResponse = JSONParser.fromJson(responseString, AddAccountResponse.class);
                    // The account is returned to the caller and cached only when the response
                    // helper reports success.
                    if (addAccountResponse.isSuccess(EditAliPayActivity.this)) {
                        Account addedAccount = addAccountResponse.getData();
                        Intent intent = new Intent();
                        intent.putExtra("account", addedAccount);
                        setResult(RESULT_OK, intent);
                        writeParcelable("aliPayAccount", addedAccount);
                        showToast("添加成功！");
                    }
                    // The screen closes after any response that reaches onSuccess, whether or not
                    // it succeeded; a network failure instead keeps it open with the loading view
                    // hidden.
                    finish();
                    hiddenLoadingView();
                }
            });
        }
    }

    //删除详情
    public void deleteDetail() {
        // Called only from the confirmation shown in view mode, which exists only when initView
        // found an account, so account is set here.
        showLoading();
        RequestParams params = new RequestParams();
        params.put("account_id",account.getAccount_id());
        HttpClient.get("/merchant/account/delete", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("网络连接错误！");
                hiddenLoadingView();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseResponse deleteAccountResponse = JSONParser.fromJson(responseString, BaseResponse.class);
                if (deleteAccountResponse.isSuccess(EditAliPayActivity.this)) {
                    // A null result extra and a null stored parcelable tell the caller and later
                    // readers that no Alipay account remains.
                    Account noAccount = null;
                    Intent intent = new Intent();
                    intent.putExtra("account", noAccount);
                    setResult(RESULT_OK, intent);
                    showToast("删除成功！");
                    writeParcelable("aliPayAccount", noAccount);
                }
                finish();
                hiddenLoadingView();
            }
        });

    }
}
