/*
 * Collects a real name and a Chinese resident ID number, validates them and passes them to
 * ZmxyActivity. initView fills both fields from the stored User and sends the clicks to onClick,
 * which also toggles the agreement checkbox and opens the terms screen. A submit needs the
 * agreement checked, reads the fields through initData, then checks the ID by its length. A
 * 15-character ID gets a pattern and date check, and an 18-character ID also gets a checksum
 * through isId; any failure shows a toast and returns without leaving.
 */
package cn.com.selvedex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.selvedex.app.Application;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import totem.app.BaseActivity;

/**
 * 身份认证Activity
 */
public class IdentificationActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_indentification_agree;
    private EditText et_identification_idnum, et_identification_name;
    private CheckBox cb_inderntification;
    /**
     * Set by initData on each submit and read by the validation in onClick.
     */
    String idnum, name;
    /**
     * The 18-character form is a 6-digit area code, a 4-digit year, month, day, then 3 more
     * digits and a check digit or X. The 15-character form below uses a 2-digit year.
     */
    String idCard18Pattern = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])" +
            "\\d{3}[0-9Xx]$";
    String idCard15Pattern = "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identification);
        initView();
    }

    /**
     * The name is stored untrimmed; a trimmed copy is used only for the check, and the raw text
     * is what goes into the intent. The ID number is stored trimmed.
     */
    private void initData() {
        name = et_identification_name.getText().toString();
        idnum = et_identification_idnum.getText().toString().trim();
    }

    private void initView() {
        ((TextView) findView(R.id.navi_title)).setText("提交认证");
        findView(R.id.bike_list_navi_right).setVisibility(View.GONE);
        findViewById(R.id.navi_back).setOnClickListener(this);
        findViewById(R.id.btn_identification).setOnClickListener(this);
        findViewById(R.id.tv_indentification_deposit).setOnClickListener(this);

        tv_indentification_agree = (TextView) findViewById(R.id.tv_indentification_agree);
        tv_indentification_agree.setOnClickListener(this);
        cb_inderntification = (CheckBox) findViewById(R.id.cb_inderntification);
        et_identification_idnum = (EditText) findViewById(R.id.et_identification_idnum);
        et_identification_name = (EditText) findViewById(R.id.et_identification_name);
        // When the stored user already has a name and ID number, they fill the form so the user
        // can resubmit.
        String real_name = Application.getInstance().getUser(User.class).getReal_name();
        String id_num = Application.getInstance().getUser(User.class).getId_no();
        if(!TextUtils.isEmpty(real_name)){
            et_identification_name.setText(real_name);
        }
        if(!TextUtils.isEmpty(id_num)){
            et_identification_idnum.setText(id_num);
        }

    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.cb_inderntification:
                cb_inderntification.setChecked(cb_inderntification.isChecked() ? false : true);
                break;
            // Tapping the agreement text toggles the checkbox just as tapping the box does.
            case R.id.tv_indentification_agree:
                cb_inderntification.setChecked(cb_inderntification.isChecked() ? false : true);
                break;
            case R.id.tv_indentification_deposit:
                intent.setClass(this,TermisServiceActivity.class);
                startActivity(intent);
                break;
                case R.id.btn_identification:

                    // The agreement must be accepted before any field is read.
                    if (!cb_inderntification.isChecked()) {
                        showToast("您还没有同意免押服务协议!!!");
                        return;
                    }
                    initData();
                    intent.setClass(this, ZmxyActivity.class);

                    // Both values must be non-blank; a name made only of spaces counts as empty
                    // here.
                    if (!TextUtils.isEmpty(idnum.trim()) && !TextUtils.isEmpty(name.trim())) {

                        if (idnum.trim().length() == 15) {
                            if (!idnum.matches(idCard15Pattern)) {
                                showToast("亲,身份证号码有误．．．");
                                return;
                            }
                            // The 15-character form holds a 2-digit year at positions 6 and 7. The
                            // deprecated Date constructor counts years from 1900 and rolls invalid
                            // days over, so reading the fields back rejects impossible dates. For
                            // example, "98", "02", "30" becomes 2 March 1998, getMonth returns 2
                            // instead of 1, and the ID is refused.
                            String year = idnum.substring(6, 8);
                            String month = idnum.substring(8, 10);
                            String day = idnum.substring(10, 12);
                            Date birthDate = new Date(Integer.parseInt(year),Integer.parseInt(month)-1,Integer.parseInt(day));
                            if(birthDate.getYear() != Integer.parseInt(year) ||
                                    birthDate.getMonth() != Integer.parseInt(month) -1 ||
                                    birthDate.getDate() != Integer.parseInt(day)){
                                showToast("亲,身份证号码有误．．．");
                                return;
                            }

                        } else if (idnum.trim().length() == 18) {

                            if (!idnum.matches(idCard18Pattern)) {
                                showToast("亲,身份证号码有误．．．");
                                return;
                            }
                            String year = idnum.substring(6, 10);
                            String month = idnum.substring(10, 12);
                            String day = idnum.substring(12, 14);
                            String birthday = idnum.substring(6, 14);
                            Date birthDate = null;
                            try {
                                // SimpleDateFormat is lenient by default, so "19990230" parses to
                                // 2 March 1999 instead of failing; the Calendar comparison below
                                // catches such rollovers.
                                birthDate = new SimpleDateFormat("yyyyMMdd").parse(birthday);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                showToast("亲,身份证号码有误．．．");
                                return;
                            }
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(birthDate);

                            if(cal.get(Calendar.YEAR) != Integer.parseInt(year) ||
                                    cal.get(Calendar.MONTH) != Integer.parseInt(month) -1 ||
                                    cal.get(Calendar.DATE) != Integer.parseInt(day)){
                                showToast("亲,身份证号码有误．．．");
                                return;
                            }

                            // Only 18-character IDs carry a check digit, so the checksum runs only
                            // in this branch.
                            if(!isId(idnum)){
                                showToast("身份证号码有误．．．");
                                return;
                            }
                        }else {
                            showToast("亲,身份证位数不对呦~");
                            return;
                        }
                        // The raw name and the trimmed ID go to ZmxyActivity, and this screen
                        // closes so Back does not return to it.
                        intent.putExtra("name", name);
                        intent.putExtra("idnum", idnum);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast("身份证或姓名不能为空!!!");
                        Log.e("yw", "kong");
                    }
                    break;
                case R.id.navi_back:
                    finish();
                    break;
                default:
                    break;
            }

        }

    /**
     * Expects 18 characters: 17 digits, then a digit or X, as idCard18Pattern ensures in onClick.
     * Other input throws. The parameter shadows the field, so consuming it in the loop leaves the
     * field unchanged.
     */
    public boolean isId(String idnum) {
        boolean result = true;
        String[] idnumArrs = new String[18];
        int[] idnumArr = new int[18];
        // Splits the string into single characters by taking the first one and dropping it each
        // time; the last character is taken without dropping.
        for (int i = 0; i < idnumArrs.length; i++) {
            idnumArrs[i] = idnum.substring(0, 1);
            if (i != 17)
                idnum = idnum.substring(1);
        }
        int sum = 0;
        int[] Wi = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1};
        int[] ValideCode = {1, 0, 10, 9, 8, 7, 6, 5, 4, 3, 2};
        //判断最后一位是否是X
        if (idnumArrs[17].toLowerCase().equals("x")) {
            // X stands for check value 10, which matches the 10 in ValideCode.
            idnumArrs[17] = "10";
        }
        for (int i = 0; i < idnumArrs.length; i++) {
            idnumArr[i] = Integer.parseInt(idnumArrs[i]);
        }
        for (int i = 0; i < 17; i++) {
            sum = sum + Wi[i] * idnumArr[i];
        }
        // The weighted sum of the first 17 digits, modulo 11, picks the expected check value from
        // ValideCode. For example, a remainder of 2 expects 10, so the last character must be X.
        int valCodePosition = sum % 11;

        if (idnumArr[17] != ValideCode[valCodePosition]) {
            result = false;
        }
        return result;
    }
}
