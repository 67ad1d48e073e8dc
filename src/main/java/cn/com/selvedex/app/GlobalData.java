/*
 * Keeps one lazily created instance whose lists start empty and are replaced whole, never appended
 * to, when a request succeeds with data. Each loader sends a GET through HttpClient and swaps the
 * list reference inside its callback, so a getter called before the response still sees the old
 * list; callers needing fresh data wait for the listener. Failures and unsuccessful responses are
 * ignored and leave the previous list in place. The areas list is different: it is read from a
 * JSON file on every call and is never kept.
 */
package cn.com.selvedex.app;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.selvedex.app.model.Area;
import cn.com.selvedex.app.model.Bank;
import cn.com.selvedex.app.model.BikeType;
import cn.com.selvedex.app.model.Brand;
import cn.com.selvedex.app.model.Store;
import cn.com.selvedex.app.net.BankListResponse;
import cn.com.selvedex.app.net.BikeTypeResponse;
import cn.com.selvedex.app.net.BrandListResponse;
import cn.com.selvedex.app.net.StoreListResponse;
import totem.net.HttpClient;
import totem.util.FileUtils;
import totem.util.JSONParser;

/**
 * Lists shared by several screens: brands, bike types and banks (all loaded together by
 * loadBrandList, which the splash calls), the signed-in manager's shops, and the areas saved in
 * areas.json. The lists are never null; until a load succeeds they are empty.
 */
public class GlobalData {

	/**
	 * Created on the first getInstance call.
	 */
	private static GlobalData instance;

	/**
	 * Getters return these references directly. A later load replaces the reference, not the
	 * contents, so a list already handed out keeps its old items.
	 */
	private List<Brand> brandList = new ArrayList<Brand>();
	private List<Store> storeList = new ArrayList<Store>();
	private List<BikeType> bikeTypeList = new ArrayList<BikeType>();
	private List<Bank> bankList = new ArrayList<Bank>();

	public interface OnLoadCompleteListener {
		void onLoadComplete();
	}

	public static GlobalData getInstance() {
		if (instance == null) {
			instance = new GlobalData();
		}
		return instance;
	}

	public List<Brand> getBrandList() {
		return brandList;
	}

	public List<Store> getStoreList() {
		return storeList;
	}

	public List<BikeType> getBikeTypeList() {
		return bikeTypeList;
	}

	public List<Bank> getBankList() {
		return bankList;
	}

	/**
	 * Loads the brands, and with them the bike types and banks.
	 * 
	 * @param listener
	 *            told when the brands have arrived; may be null
	 */
	public void loadBrandList(final OnLoadCompleteListener listener) {
		// The three requests start together with no ordering between them. The listener waits only
		// for the brands, so the types and banks may still be empty when it fires.
		HttpClient.get("/bike/brand_list", new RequestParams(), new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				BrandListResponse response = JSONParser.fromJson(responseString, BrandListResponse.class);
				// The listener runs only when the response succeeds with data; after a failure or
				// an unsuccessful response it is never called, so a caller waiting on it gets no
				// signal.
				if (response != null && response.isSuccess() && response.getData() != null) {
					brandList = response.getData();
					if (listener != null) {
						listener.onLoadComplete();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
		// Sent straight after the brand request rather than after its response, so all three
		// requests run in parallel.
		loadBikeTypeList();
		loadBankList();
	}

	/**
	 * Loads the shops of the signed-in manager.
	 * 
	 * @param listener
	 *            told when the shops have arrived; may be null
	 */
	public void loadStoreList(final OnLoadCompleteListener listener) {
		HttpClient.get("/merchant/store/list", new RequestParams(), new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				StoreListResponse response = JSONParser.fromJson(responseString, StoreListResponse.class);
				// The shops arrive under getStoreList, not getData as for brands and banks.
				if (response != null && response.isSuccess() && response.getStoreList() != null) {
					storeList = response.getStoreList();
					if (listener != null) {
						listener.onLoadComplete();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
	}

	private void loadBikeTypeList() {
		HttpClient.get("/bike/type_list", new RequestParams(), new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				BikeTypeResponse response = JSONParser.fromJson(responseString, BikeTypeResponse.class);
				if (response != null && response.isSuccess() && response.getBikeTypeList() != null) {
					// There is no listener here, so nothing signals when the types arrive.
					bikeTypeList = response.getBikeTypeList();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
	}

	private void loadBankList() {
		HttpClient.get("/bank/list", new RequestParams(), new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				BankListResponse response = JSONParser.fromJson(responseString, BankListResponse.class);
				if (response != null && response.isSuccess() && response.getData() != null) {
					bankList = response.getData();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
	}

	/**
	 * The provinces saved in areas.json by the province and city pickers.
	 * 
	 * @return the provinces, or null when the file is missing or unreadable
	 */
	public List<Area> getAreaList(Context context) {
		// Read from the file on every call; nothing is cached between calls.
		Area[] areas = FileUtils.readObjectFromJsonFile(context, "areas.json", Area[].class);
		if (areas == null) {
			return null;
		}
		// Copied into an ArrayList because Arrays.asList has a fixed size, so callers may add or
		// remove items.
		return new ArrayList<Area>(Arrays.asList(areas));
	}
}
