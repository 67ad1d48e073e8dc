/*
 * Lets the user add a bank card, or view and delete an existing one. initView reads the optional
 * "accountBank" extra. Without it the screen is an add form whose bank spinner is filled from
 * GlobalData's bank list. With it every field is read-only and the bottom button becomes delete.
 * onOverClick branches on addMode to either validate and post the form to the add endpoint or post
 * the card's id to the delete endpoint. A successful add or delete goes back to the caller as the
 * "account" extra and is persisted under "bankAccount" through writeParcelable.
 */
package cn.com.selvedex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.selvedex.app.GlobalData;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.Account;
import cn.com.selvedex.app.model.Bank;
import cn.com.selvedex.app.net.AddAccountResponse;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.BaseResponse;
import totem.net.HttpClient;
import totem.util.JSONParser;
import totem.util.StringUtils;
import totem.widget.HighlightButton;
import totem.widget.SpinnerAdapter;

public class EditBankCardActivity extends BaseActivity {
    Spinner spinner;
    EditText realName;
    EditText branch;
    EditText accountNo;
    EditText againAccountNo;
    private Account account;
    /**
     * Set only when no account extra was given; otherwise it stays false, so onOverClick deletes.
     */
    private boolean addMode;
    private List<Bank> bankList;
    /**
     * Starts in add mode as a fresh Bank and is replaced by the spinner listener whenever an entry
     * is selected. addBankDetail reads its id and name.
     */
    private Bank selectedBank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bank_card);
        initView();
    }

    /**
     * Leaves without changing the stored card; the caller gets RESULT_CANCELED.
     */
    public void onBackClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onOverClick(View view) {
        if (addMode) {
            addBankDetail();
        } else {
            deleteBankDetail();
        }
    }

    public void initView() {
        HighlightButton rightButton = (HighlightButton) findViewById(R.id.navi_right);
        rightButton.setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.navi_title);
        title.setText("编辑银行卡");
        realName = (EditText) findViewById(R.id.real_name);
        branch = (EditText) findViewById(R.id.branch);
        accountNo = (EditText) findViewById(R.id.account_no);
        againAccountNo = (EditText) findViewById(R.id.again_account_no);
        spinner = (Spinner) findViewById(R.id.bank_name);
        account = getIntent().getParcelableExtra("accountBank");
        if (account == null) {
            addMode = true;
            selectedBank = new Bank();
            // The fresh Bank's id is passed as the preferred entry, so the spinner preselects a
            // bank only if one in the list carries that same id.
            initBankSpinner(selectedBank.getBank_id());
        } else {
            title.setText("银行卡详情");
            HighlightButton overButton = (HighlightButton) findViewById(R.id.over_button);
            overButton.setText("删除");
            showData();
        }
    }

    /**
     * Copies the account's values into the fields and makes them non-focusable. It swaps the
     * spinner and its arrow image for a plain label holding the bank name, and hides the
     * confirmation row, since nothing can be retyped here.
     */
    public void showData() {
        TextView bankNameText = (TextView) findViewById(R.id.bank_name_text);
        ImageView bankNameImage = (ImageView) findViewById(R.id.bank_name_image);
        TextView againText = (TextView) findViewById(R.id.again_account_no_text);
        realName.setText(account.getReal_name());
        realName.setFocusable(false);
        realName.setFocusableInTouchMode(false);
        spinner.setVisibility(View.GONE);
        bankNameImage.setVisibility(View.GONE);
        bankNameText.setVisibility(View.VISIBLE);
        bankNameText.setText(account.getBank_name());
        bankNameText.setFocusable(false);
        bankNameText.setFocusableInTouchMode(false);
        branch.setText(account.getBranch());
        branch.setFocusable(false);
        branch.setFocusableInTouchMode(false);
        accountNo.setText(account.getAccount_no());
        accountNo.setFocusable(false);
        accountNo.setFocusableInTouchMode(false);
        againAccountNo.setVisibility(View.GONE);
        againText.setVisibility(View.GONE);
    }

    /**
     * Hides the soft keyboard, then opens the spinner's drop-down as if the spinner itself had
     * been tapped.
     */
    public void PullDown(View view) {
        hideKeyboard(view);
        spinner.performClick();
    }

    //收起键盘
    public void hideKeyboard(View v) {
        // The window token comes from whichever view currently has focus, not from v; when no view
        // has focus nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //保存详情
    public void addBankDetail() {
        String realNameStr = realName.getText().toString().trim();
        String branchStr = branch.getText().toString().trim();
        String accountNoStr = accountNo.getText().toString().trim();
        String againAccountNoStr = againAccountNo.getText().toString().trim();

        // The concatenation turns the numeric id into the string sent as bank_id.
        String bankId = "" + selectedBank.getBank_id();
        String bankName = selectedBank.getBank_name();

        // The checks stop at the first failure. The length test admits 12 to 19 characters, and an
        // empty number also fails it, so the inner branch tells the two apart: "" asks for the
        // number, while "12345" (5 characters) is called invalid. Only after that come the
        // digits-only check and the confirmation checks.
        if(realNameStr.length()==0){
            showToast("持卡人姓名不能为空！");
        }else if(branchStr.length()==0){
            showToast("开户网点不能为空！");
        }else if(!(accountNoStr.length() >= 12 && accountNoStr.length() <= 19)){
            if(accountNoStr.length()==0){
                showToast("请输入卡号！");
            }else{
                showToast("你输入的卡号不合法！");
            }
        }else if(!StringUtils.isNumber(accountNoStr)){
            showToast("卡号只能是数字！");
        }else if(againAccountNoStr.length()==0){
            showToast("请再次输入卡号！");
        }else if(!accountNoStr.equals(againAccountNoStr)){
            showToast("卡号两次输入不一致！");
        }else{
            showLoading();
            RequestParams params = new RequestParams();
            params.put("real_name",realNameStr);
            params.put("branch",branchStr);
            params.put("account_no",accountNoStr);
            // Type code 30 sets this request apart from the Alipay screen's 10 on the same
            // endpoint.
            params.put("type",30);
            params.put("bank_id",bankId);
            params.put("bank_name",bankName);

            HttpClient.get("/merchant/account/add", params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    showToast("网络连接错误！");
                    hiddenLoadingView();
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    AddAccountResponse addAccountResponse = JSONParser.fromJson(responseString, AddAccountResponse.class);
                    if (addAccountResponse.isSuccess(EditBankCardActivity.this)) {
                        Account account = addAccountResponse.getData();
                        Intent intent = new Intent();
                        intent.putExtra("account", account);
                        setResult(RESULT_OK, intent);
                        writeParcelable("bankAccount", account);
                        showToast("添加成功！");
                        // Here finish runs only on a successful response, so a rejected add leaves
                        // the form open for correction; the loading view is hidden either way.
                        finish();
                    }
                    hiddenLoadingView();
                }
            });
        }
    }

    //删除详情
    public void deleteBankDetail() {
        showLoading();
        RequestParams params = new RequestParams();
        // The id is sent as a string built by concatenation.
        params.put("account_id",""+account.getAccount_id());
        HttpClient.get("/merchant/account/delete", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("网络连接错误！");
                hiddenLoadingView();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                BaseResponse deleteAccountResponse = JSONParser.fromJson(responseString, BaseResponse.class);
                if (deleteAccountResponse.isSuccess(EditBankCardActivity.this)) {
                    Account noAccount = null;
                    Intent intent = new Intent();
                    intent.putExtra("account", noAccount);
                    setResult(RESULT_OK, intent);
                    writeParcelable("bankAccount", noAccount);
                    showToast("删除成功！");
                }
                // Unlike a rejected add, the screen closes after any delete response that reaches
                // onSuccess; on a network failure it stays open.
                finish();
                hiddenLoadingView();
            }
        });
    }

    private void initBankSpinner(long bankId) {
        // With a null or empty list no adapter is bound, and selectedBank keeps the fresh Bank
        // from initView, whose id and name are then what addBankDetail sends.
        bankList = GlobalData.getInstance().getBankList();
        if (bankList != null && bankList.size() > 0) {
            SpinnerAdapter adapter = new SpinnerAdapter(context, R.layout.spinner_item, bankList);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {

                    // The adapter was built from bankList, so the position is used directly as an
                    // index into it.
                    selectedBank = bankList.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Finds the position of the first bank whose id equals bankId. With ids [5, 7, 9] and
            // bankId 7 the loop breaks at index 1. With bankId 4 it runs on to 3, which equals the
            // size, so no selection is set.
            int index = 0;
            for (Bank bank : bankList) {
                if (bank.getBank_id() == bankId) {
                    break;
                }
                index++;
            }
            if (index < bankList.size()) {
                spinner.setSelection(index);
            }
        }
    }
}
