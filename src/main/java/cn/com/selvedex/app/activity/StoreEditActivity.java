/*
 * Fills nine text fields from the parcelled Store when one is passed, and sets the title and
 * status label from the extras. onSaveClick takes the clicked view, reads the fields back trimmed,
 * and posts them. The button is disabled while the request runs and re-enabled on either outcome.
 * Success shows a toast and closes the screen; failure keeps the form filled so the user can save
 * again.
 */
package cn.com.selvedex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.Store;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import totem.app.BaseActivity;
import totem.net.BaseResponse;
import totem.net.HttpClient;
import totem.util.JSONParser;

/**
 * Shows a shop's fields for editing (extras "status" and "store"), or an empty form for a new shop
 * (no "store"). Saving sends the form to /merchant/store/save, with store_id only for an existing
 * shop. StoreListActivity refetches its list on return.
 */
public class StoreEditActivity extends BaseActivity {

	/**
	 * Null for a new shop; whether it is set decides the title and whether store_id is sent.
	 */
	Store store;
	EditText nameField;
	EditText telephoneField;
	EditText provinceField;
	EditText cityField;
	EditText districtField;
	EditText streetField;
	EditText mainBusinessField;
	EditText latitudeField;
	EditText longitudeField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_store_edit);
		store = getIntent().getParcelableExtra("store");
		findView(R.id.navi_right).setVisibility(View.GONE);
		((TextView) findView(R.id.navi_title)).setText(store == null ? R.string.manager_store_new
				: R.string.manager_store_info);
		nameField = (EditText) findView(R.id.manager_store_name);
		telephoneField = (EditText) findView(R.id.manager_telephone);
		provinceField = (EditText) findView(R.id.manager_province);
		cityField = (EditText) findView(R.id.manager_city);
		districtField = (EditText) findView(R.id.manager_district);
		streetField = (EditText) findView(R.id.manager_street);
		mainBusinessField = (EditText) findView(R.id.manager_main_business);
		latitudeField = (EditText) findView(R.id.manager_latitude);
		longitudeField = (EditText) findView(R.id.manager_longitude);

		// 0=未审核,1=已关闭,2=审核中,3=已审核
		int status = getIntent().getIntExtra("status", 0);
		String[] statusNames = getResources().getStringArray(R.array.manager_store_status_names);
		if (status >= 0 && status < statusNames.length) {
			((TextView) findView(R.id.manager_store_status)).setText(statusNames[status]);
		}
		if (store != null) {
			nameField.setText(store.getName());
			telephoneField.setText(store.getTelephone());
			provinceField.setText(store.getProvince());
			cityField.setText(store.getCity());
			districtField.setText(store.getDistrict());
			streetField.setText(store.getStreet());
			mainBusinessField.setText(store.getMain_business());
			// Coordinates are shown in their String.valueOf form, so saving without editing sends
			// that same text back.
			latitudeField.setText(String.valueOf(store.getLatitude()));
			longitudeField.setText(String.valueOf(store.getLongitude()));
		}
	}

	/**
	 * 保存车店信息. An empty latitude or longitude is not sent, so the server places the shop at its
	 * city's centre.
	 */
	public void onSaveClick(View view) {
		RequestParams params = new RequestParams();
		if (store != null) {
			params.put("store_id", store.getStore_id());
		}
		params.put("name", nameField.getText().toString().trim());
		params.put("telephone", telephoneField.getText().toString().trim());
		params.put("province", provinceField.getText().toString().trim());
		params.put("city", cityField.getText().toString().trim());
		params.put("district", districtField.getText().toString().trim());
		params.put("street", streetField.getText().toString().trim());
		params.put("main_business", mainBusinessField.getText().toString().trim());
		String latitude = latitudeField.getText().toString().trim();
		String longitude = longitudeField.getText().toString().trim();
		// Both coordinates must be filled; if only one is, neither is sent.
		if (latitude.length() > 0 && longitude.length() > 0) {
			params.put("latitude", latitude);
			params.put("longitude", longitude);
		}
		// Disabled before the request so that a second tap cannot post twice; both callbacks
		// enable it again.
		view.setEnabled(false);
		showLoading();
		// A final copy so the anonymous handler can reach the button.
		final View saveButton = view;
		HttpClient.post("/merchant/store/save", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				hiddenLoadingView();
				saveButton.setEnabled(true);
				BaseResponse response = JSONParser.fromJson(responseString, BaseResponse.class);
				// On an unsuccessful response the screen stays open with the form filled and the
				// button enabled.
				if (response.isSuccess(context)) {
					showToast(R.string.save_success);
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				hiddenLoadingView();
				saveButton.setEnabled(true);
				showToast(R.string.network_or_server_error);
			}
		});
	}
}
