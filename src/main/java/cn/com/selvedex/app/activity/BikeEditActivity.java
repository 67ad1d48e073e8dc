/*
 * Android screen for creating a new bike record or editing an existing one, then saving it to the
 * merchant server. onCreate binds the views and their listeners first, then reads an optional
 * "bike" extra. With no extra, a blank bike with stock 1 is shown and the delete view is hidden.
 * With an extra, the passed bike is shown at once and shown again when /merchant/bike/info
 * answers. The spinner listeners fill the selected* fields, sizeUnit and selectStock, which
 * saveBike reads. Photo cells hold up to three images; each cell's view id doubles as the picker
 * request code and the upload file name.
 */
package cn.com.selvedex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.selvedex.app.GlobalData;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.Bike;
import cn.com.selvedex.app.model.BikeType;
import cn.com.selvedex.app.model.Brand;
import cn.com.selvedex.app.model.RemoteImage;
import cn.com.selvedex.app.model.Store;
import cn.com.selvedex.app.net.BikeDetailResponse;
import cn.com.selvedex.app.util.CommentUtils;
import cn.com.selvedex.app.util.ImageUploader;
import cn.com.selvedex.app.util.NumberUtils;
import cn.com.selvedex.app.util.PriceFormatter;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

import totem.app.PhotoPickerActivity;
import totem.net.BaseResponse;
import totem.net.HttpClient;
import totem.util.CurrencyUtils;
import totem.util.ImageUtils;
import totem.util.JSONParser;
import totem.util.StringUtils;
import totem.util.ViewUtils;
import totem.widget.HighlightImageButton;
import totem.widget.SpinnerAdapter;

public class BikeEditActivity extends PhotoPickerActivity implements
		OnClickListener, OnLongClickListener {

	/**
	 * The bike being edited. showBike replaces null with a new Bike, and loadBike swaps in the
	 * server copy. saveBike picks update over add when its store id is above 0.
	 */
	Bike bike;

	EditText seriesField;
	EditText colorField;
	LinearLayout imagesLayout;
	Spinner brandSpinner;// 车品牌
	Spinner bikeTypeSpinner;// 车型
	EditText sizeField;// 尺寸
	Spinner sizeUnitSpinner;// 尺寸单位（Size）
	EditText priceField; // 买断价
	EditText dayPriceField;// 日单价（rent_per_day）
	EditText hourPriceField;
	EditText depositField;// 保证金
	private Spinner stockSpinner;// 库存数量
	/**
	 * Text of the chosen stock entry, "0" or "1". Only the stock spinner's listener writes it, and
	 * saveBike refuses to save while it is empty.
	 */
	String selectStock;
	EditText stockField; // 库存（stock）
	EditText descField; // 描述
	Spinner storeSpinner;
	List<Store> storeList;
	Store selectedStore;
	List<Brand> brandList;
	Brand selectedBrand;
	List<BikeType> bikeTypeList;
	BikeType selectedbikeType;
	/**
	 * Label of the chosen unit, copied from the unit spinner's array. saveBike sends it unchanged
	 * as frame_size_unit.
	 */
	String sizeUnit;

	/**
	 * Thumbnails get rounded corners of 8 and are cached in memory and on disc. The bike drawable
	 * stands in when loading fails or the URI is empty.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(8))
			.showImageOnFail(R.drawable.bike_image)
			.showImageForEmptyUri(R.drawable.bike_image).cacheInMemory(true)
			.cacheOnDisc(true).build();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bike_edit);
		// initView must run before initData, because showBike writes into the fields that initView
		// looks up.
		initView();
		initData();

	}

	private void initView() {
		HighlightImageButton saveBikeInfoBt = (HighlightImageButton) findViewById(R.id.navi_right);
		saveBikeInfoBt.setImageResource(R.drawable.ic_save_bike_edit);
		saveBikeInfoBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveBike();
			}
		});
		((TextView) findView(R.id.navi_title)).setText("车辆详情");
		seriesField = (EditText) findView(R.id.series);
		colorField = (EditText) findView(R.id.color);
		imagesLayout = (LinearLayout) findView(R.id.images);
		sizeField = (EditText) findViewById(R.id.frame_size);
		// Keeps the frame size to one decimal digit and fills in a missing leading zero. For
		// example, "26.55" gives indexOf(".") = 2 and 5 - 1 - 2 = 2 digits after the dot, so the
		// text is cut to "26.5". Calling setText fires this watcher again, but the shorter text
		// passes unchanged.
		sizeField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int cout) {
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 1) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 2);
						sizeField.setText(s);
						sizeField.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor put after the dot at position 2.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					sizeField.setText(s);
					sizeField.setSelection(2);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		priceField = (EditText) findView(R.id.price);
		// Leaving the price field recalculates the day rent and the deposit, which overwrites
		// anything typed in those two fields.
		priceField.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					Log.i("Selvedex_log", "on focus changed");
					caculateRentPrice();

				}
			}
		});
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recalculates on every edit that leaves the price non-empty. A partial entry that
				// does not parse, such as ".", makes caculateRentPrice show its error toast.
				if (!priceField.getText().toString().trim().equals("")) {
					caculateRentPrice();
					Log.i("Selvedex_log", "text is not empty!");
				}
			}
		};
		priceField.addTextChangedListener(textWatcher);
		dayPriceField = (EditText) findView(R.id.rent_price_per_day);
		depositField = (EditText) findView(R.id.deposit);
		stockSpinner = (Spinner) findView(R.id.stock_amount);
		descField = (EditText) findView(R.id.desc);
		storeSpinner = (Spinner) findView(R.id.store_spinner);
		brandSpinner = (Spinner) findView(R.id.brand_spinner);
		bikeTypeSpinner = (Spinner) findView(R.id.bike_type_spinner);
		sizeUnitSpinner = (Spinner) findView(R.id.frame_size_spinner);
		imagesLayout = (LinearLayout) findView(R.id.images);
	}

	/**
	 * 初始化车辆库存数量
	 */
	private void initStockAmountSpinner(int stock) {
		String[] amountArray = new String[] { "0", "1" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.spinner_item, amountArray);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		stockSpinner.setAdapter(adapter);
		// The stock value is used directly as the position, so only 0 and 1 map to an entry.
		stockSpinner.setSelection(stock);
		stockSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the entry's text rather than its position, so saveBike parses it back
				// into a number.
				selectStock = stockSpinner.getSelectedItem().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	/**
	 * 初始化车辆所属车店选择列表
	 * 
	 * @param storeId
	 *            所属车店id
	 */
	private void initStoreSpinner(long storeId) {
		storeList = GlobalData.getInstance().getStoreList();
		// With a null or empty store list, the spinner gets no adapter and selectedStore stays
		// null, so saveBike stops at its first check.
		if (storeList != null && storeList.size() > 0) {
			SpinnerAdapter adapter = new SpinnerAdapter(context,
					R.layout.spinner_item, storeList);
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			storeSpinner.setAdapter(adapter);
			storeSpinner
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							selectedStore = storeList.get(position);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

			// Linear scan for the store with the matching id. If none matches, index ends equal to
			// the size and the spinner keeps its default position.
			int index = 0;
			for (Store store : storeList) {
				if (store.getStore_id() == storeId) {
					break;
				}
				index++;
			}
			if (index < storeList.size()) {
				storeSpinner.setSelection(index);
			}
		}
	}

	/**
	 * 初始化自行车品牌
	 */
	private void initBrandSpinner(long brand_id) {
		brandList = GlobalData.getInstance().getBrandList();
		// Same pattern as the store spinner. An empty list leaves selectedBrand null, and an
		// unmatched id leaves the default position.
		if (brandList != null && brandList.size() > 0) {
			SpinnerAdapter adapter = new SpinnerAdapter(context,
					R.layout.spinner_item, brandList);
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			brandSpinner.setAdapter(adapter);
			brandSpinner
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							selectedBrand = brandList.get(position);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
			int index = 0;
			for (Brand brand : brandList) {
				if (brand.getBrand_id() == brand_id) {
					break;
				}
				index++;
			}
			if (index < brandList.size()) {
				brandSpinner.setSelection(index);
			}
		}
	}

	/**
	 * 初始化车辆分类
	 */
	private void initBikeTypeSpinner(long bikeTypeId) {
		bikeTypeList = GlobalData.getInstance().getBikeTypeList();
		// Same pattern as the store spinner, matching on the type id. An empty list leaves
		// selectedbikeType null, which blocks saving.
		if (bikeTypeList != null && bikeTypeList.size() > 0) {
			SpinnerAdapter adapter = new SpinnerAdapter(context,
					R.layout.spinner_item, bikeTypeList);
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			bikeTypeSpinner.setAdapter(adapter);
			bikeTypeSpinner
					.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View v, int position, long id) {
							selectedbikeType = bikeTypeList.get(position);

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
			int index = 0;
			for (BikeType type : bikeTypeList) {
				if (type.getType_id() == bikeTypeId) {
					break;
				}
				index++;
			}
			if (index < bikeTypeList.size()) {
				bikeTypeSpinner.setSelection(index);
			}
		}
	}

	/**
	 * 初始化尺寸单位
	 */
	private void initSizeUnitSpinner(String unit) {
		final String[] unitArray = new String[] { "英寸", "厘米" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.spinner_item, unitArray);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		sizeUnitSpinner.setAdapter(adapter);
		sizeUnitSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						sizeUnit = unitArray[position];
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		// The unit is matched by its label text. A null or unknown unit leaves the spinner on its
		// default entry.
		int index = 0;
		for (String s : unitArray) {
			if (s.equals(unit)) {
				break;
			}
			index++;
		}
		if (index < unitArray.length) {
			sizeUnitSpinner.setSelection(index);
		}

	}

	/**
	 * Takes a View so it can act as a click handler. Each arrow view's id opens its matching
	 * spinner's list, and other ids do nothing.
	 */
	public void spinnerPopup(View v) {
		switch (v.getId()) {
		case R.id.store_arrow:
			storeSpinner.performClick();
			break;
		case R.id.brand_arrow:
			brandSpinner.performClick();
			break;
		case R.id.bike_type_arrow:
			bikeTypeSpinner.performClick();
			break;
		case R.id.frame_size_unit_arrow:
			sizeUnitSpinner.performClick();
			break;
		default:
			break;
		}
	}

	private void initData() {
		// When editing, showBike renders the passed copy right away. loadBike then re-renders once
		// the server answers, so the screen is drawn twice.
		bike = getIntent().getParcelableExtra("bike");
		if (bike == null) {
			// The delete view is hidden for a new bike, so deleteBike only runs when a bike was
			// passed in.
			findViewById(R.id.delete).setVisibility(View.GONE);
		} else {
			loadBike(bike.getBike_id());
		}
		showBike();
	}

	private void showBike() {
		if (bike == null) {
			bike = new Bike();
			// A new bike starts with stock 1, so the stock spinner opens on "1".
			bike.setStock(1);
		}

		seriesField.setText(bike.getSeries());
		colorField.setText(bike.getColor());
		priceField.setText(PriceFormatter.formatPrice(bike.getPrice()));
		dayPriceField.setText(PriceFormatter.formatPrice(bike.getRent_per_day()));
		depositField.setText(PriceFormatter.formatPrice(bike.getDeposit()));
		descField.setText(bike.getDesc());
		sizeField.setText(NumberUtils.formatFrameSize(bike.getFrame_size()));

		initStoreSpinner(bike.getStore_id());
		initBrandSpinner(bike.getBrand_id());
		initBikeTypeSpinner(bike.getType());
		initSizeUnitSpinner(bike.getFrame_size_unit());
		initStockAmountSpinner(bike.getStock());

		List<RemoteImage> imageList = bike.getImages();
		// Clears old cells first, because showBike runs again after loadBike and would otherwise
		// duplicate the photos.
		imagesLayout.removeAllViews();
		if (imageList != null && imageList.size() > 0) {
			for (RemoteImage image : imageList) {
				ImageView imageView = addImageView(R.drawable.store_image_default);
				// addImageView returns null once three cells exist, so any images past the third
				// are not shown.
				if (imageView != null) {
					imageLoader.displayImage(image.getThumb(), imageView,
							options);
					// The RemoteImage tag marks a cell as holding a real photo. removeImageView
					// and saveBike tell photos from the empty add cell this way.
					imageView.setTag(image);
					imageView.setOnLongClickListener(this);
				}

			}
		}

		// Adds an empty "add" cell only while there is room, so at most three cells exist in
		// total.
		if (imageList == null || imageList.size() < 3) {
			addImageView(R.drawable.image_add);

		}
		hiddenKeyboard();
	}

	private void caculateRentPrice() {
		Log.i("Selvedex_log", "Calculating price");
		String price = priceField.getText().toString().trim();
		try {
			double iPrice = Double.parseDouble(price);
			// Day rent is 1/50 of the price and the deposit is half of it, each truncated to an
			// integer with a floor of 1. For example, price 1200 gives 24 and 600, and price 30
			// gives 0 raised to 1 and 15.
			int dayPrice = (int) (iPrice / 50.00);
			int hourPrice = (int) (dayPrice / 4.00 + 0.5);
			int depositPrice = (int) (iPrice / 2.00);
			if (dayPrice == 0) {
				dayPrice = 1;
			}
			if (depositPrice == 0) {
				depositPrice = 1;
			}
			// The digits serve as their own format string, so the field just receives the integer.
			dayPriceField
					.setText(String.format(dayPrice + "", dayPrice + ""));
			depositField.setText(String.format(depositPrice + "", depositPrice
					+ ""));
		} catch (Exception e) {
			showToast("错误的价格");
		}
	}

	/**
	 * 添加车辆照片
	 */
	private ImageView addImageView(int defaultResourceId) {
		ImageView imageView = null;
		// Caps the row at three cells. Each inflated cell must keep its ImageView as its first
		// child, because the other methods reach it through getChildAt(0).
		if (imagesLayout.getChildCount() < 3) {
			LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflate.inflate(R.layout.grid_image, null);
			imageView = (ImageView) view.findViewById(R.id.image);
			imageView.setOnClickListener(this);
			// The generated id becomes the picker request code and the uploaded file's name, which
			// ties a picked photo back to its cell.
			imageView.setId(ViewUtils.generateViewId());
			imageView.setImageResource(defaultResourceId);
			// Only the first cell gets the caption.
			if (imagesLayout.getChildCount() == 0) {
				((TextView) view.findViewById(R.id.photo_text))
						.setText("车辆照片");
			}

			imagesLayout.addView(view);
		}
		return imageView;
	}

	private ImageView findImageView(int viewId) {
		for (int i = 0; i < imagesLayout.getChildCount(); i++) {
			// Looks at the first child of each cell and returns the ImageView with that id, or
			// null if none matches.
			View child = ((ViewGroup) imagesLayout.getChildAt(i)).getChildAt(0);
			if (viewId == child.getId()) {
				return (ImageView) child;
			}
		}
		return null;
	}

	private void removeImageView(int viewId) {
		ImageView imageView = (ImageView) findView(viewId);
		if (imageView != null) {
			// Removes the whole inflated cell, not just the image inside it.
			imagesLayout.removeView((View) imageView.getParent());
			// 检查最后一张图片是否使用了，如果已经使用，则显示一张新的空图片
			int childCount = imagesLayout.getChildCount();
			if (childCount == 0) {
				addImageView(R.drawable.image_add);
			} else {
				// Adds a new empty cell only when the last remaining cell holds a photo. For
				// example, with three photos and one removed, the two left are both tagged, so an
				// add cell appears.
				View lastImageView = ((ViewGroup) imagesLayout
						.getChildAt(childCount - 1)).getChildAt(0);
				if (lastImageView.getTag() != null) {
					addImageView(R.drawable.image_add);
				}
			}
		}
	}

	private void loadBike(long bikeId) {
		RequestParams params = new RequestParams();
		// Requests the bike's details by id. The response only replaces the bike and re-renders
		// when isSuccess accepts it, and network failures show a toast.
		params.put("bike_id", bikeId + "");
		HttpClient.get("/merchant/bike/info", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						hiddenLoadingView();
						BikeDetailResponse response = JSONParser.fromJson(
								responseString, BikeDetailResponse.class);
						if (response.isSuccess(context)) {
							bike = response.getBike();
							showBike();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						hiddenLoadingView();
						showToast(R.string.network_or_server_error);
					}
				});
	}

	public void deleteConfirm(View v) {

		// The dialog's confirm action runs deleteBike, and cancel does nothing.
		new CommentUtils() {

			@Override
			public void confirmListener() {
				deleteBike();
			}

			@Override
			public void cancelListener() {
			}

		}.commenDialog(context, "亲，确定要删除车辆吗？", "是", "按错了");

	}

	private void deleteBike() {
		RequestParams params = new RequestParams();
		params.put("bike_id", bike.getBike_id());
		HttpClient.get("/merchant/bike/delete", params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						hiddenLoadingView();
						BaseResponse response = JSONParser.fromJson(
								responseString, BaseResponse.class);
						// The screen closes only on a successful response. Otherwise it stays open
						// and nothing is removed locally.
						if (response.isSuccess(context)) {
							finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						hiddenLoadingView();
						showToast(R.string.network_or_server_error);
					}
				});
	}

	/**
	 * Checks run in this order and stop at the first failure: store, brand, bike type, series,
	 * frame size, color, deposit, price, day rent, stock, and then any upload still in progress.
	 */
	public void saveBike() {
		if(selectedStore == null){
			showToast("请选择所属车店");
			return;
		}
		if(selectedBrand == null){
			showToast("请选择自行车品牌");
			return;
		}
		if(selectedbikeType == null){
			showToast("请选择自行车类型");
			return;
		}
		String store_id = selectedStore.getStore_id() + "";
		String brand_id = selectedBrand.getBrand_id() + "";
		String brand_name = selectedBrand.getName();
		String series = seriesField.getText().toString().trim();

		// trim never returns null, so the empty-string test is the check that matters here.
		if (series == null || series.equals("")) {
			showToast("车辆型号不能为空");
			return;
		}

		String type = selectedbikeType.getType_id() + "";
		String frame_size = sizeField.getText().toString().trim();
		String frame_size_unit = sizeUnit;
		String color = colorField.getText().toString().trim();
		String priceString = priceField.getText().toString().trim();
		String rentPerDayString = dayPriceField.getText().toString().trim();
		// The hourly rent is not taken from the screen; it is always sent as "1".
		String rentPerHourString = "1";
		String deposit = depositField.getText().toString().trim();
		String desc = descField.getText().toString().trim();

		if (StringUtils.isEmpty(frame_size)) {
			showToast("请输入车架尺寸");
			return;
		} else {
			try {
				double size = Double.parseDouble(frame_size);
				// The size must parse and be nonzero. The trimmed text is sent as typed, not a
				// reformatted value.
				if (size == 0) {
					showToast("请输入车架尺寸");
					return;
				} else {
					DecimalFormat decimalFormat = new DecimalFormat("#.0",
							new DecimalFormatSymbols(Locale.US));
					double dSize = Double.parseDouble(decimalFormat
							.format(size));
				}
			} catch (NumberFormatException e) {
				showToast("请输入正确的车架尺寸");
				return;
			}
		}

		if (StringUtils.isEmpty(color)) {
			showToast("请输入车辆颜色");
			return;
		}

		// Zero from integerPrice counts as missing. The deposit is then sent as its raw text,
		// while price and day rent are sent as the converted integers.
		if (CurrencyUtils.integerPrice(deposit) == 0) {
			showToast("请输车辆押金");
			return;
		}
		int price = CurrencyUtils.integerPrice(priceString);
		if (price == 0) {
			showToast("无效的价格");
			return;
		}
		int rentPerDay = CurrencyUtils.integerPrice(rentPerDayString);
		if (rentPerDay == 0) {
			showToast("无效的日租价格");
			return;
		}
		int rentPerHour = CurrencyUtils.integerPrice(rentPerHourString);
		if (rentPerHour == 0) {
			showToast("无效的小时租价");
			return;
		}
		String stock = "";
		if (StringUtils.isEmpty(selectStock)) {
			showToast("请输入库存数量");
			return;
		} else {
			// Stock above 1 is rejected before the format check, so only "0" or "1" gets through.
			if(Integer.parseInt(selectStock)>1){
				showToast("只能添加1辆库存");
				return;
			}
			try {
				double stockValue = Integer.parseInt(selectStock);
				stock = selectStock;
			} catch (NumberFormatException e) {
				showToast("请输入正确的库存数量");
				return;
			}
		}

		String images = "";
		// Joins the names of tagged photos with commas, for example "a.jpg,b.jpg", and skips the
		// untagged add cell. A tagged photo with no name yet is still uploading, so saving waits.
		for (int i = 0; i < imagesLayout.getChildCount(); i++) {
			View imageView = ((ViewGroup) imagesLayout.getChildAt(i))
					.getChildAt(0);
			RemoteImage image = (RemoteImage) imageView.getTag();
			if (image != null) {
				if (image.getName() == null) {
					showToast("正在上传照片");
					return;
				}
				if ("".equals(images)) {
					images = images + image.getName();
				} else {
					images = images + ("," + image.getName());
				}
			}
		}

		RequestParams params = new RequestParams();
		params.put("series", series);
		params.put("color", color);
		params.put("desc", desc);
		// Only series, color and desc are in params at this point, so only these free-text fields
		// are checked for special characters.
		if (cn.com.selvedex.app.util.StringUtils.hasSpecialChar(params)) {
			showToast(R.string.special_char);
			return;
		}
		params.put("store_id", store_id);
		params.put("brand_id", brand_id);
		params.put("brand_name", brand_name);
		params.put("type", type);
		params.put("frame_size", frame_size);
		params.put("frame_size_unit", frame_size_unit);
		params.put("price", price + "");
		params.put("rent_per_day", rentPerDay + "");
		params.put("rent_per_hour", rentPerHour + "");
		params.put("deposit", deposit);
		params.put("stock",stock);
		params.put("images", images);
		String path = "/merchant/bike/add";
		// A bike with a store id above 0 came from the server, so it is updated by bike_id. A new
		// Bike is added instead.
		if (bike.getStore_id() > 0) {
			params.put("bike_id", bike.getBike_id() + "");
			path = "/merchant/bike/update";
		}
		// Disables the save button so a second tap cannot send another request. Both callbacks
		// turn it back on.
		findViewById(R.id.navi_right).setEnabled(false);
		showToast(R.string.saving);
		Log.i("Selvedex_log", " bike edit params: "+ params.toString());
		Log.i("Selvedex_log", "bike edit save success enable:" + findViewById(R.id.navi_right).isEnabled() + "；click"+findViewById(R.id.navi_right).isClickable() );
		HttpClient.get(path, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				hiddenLoadingView();
				BikeDetailResponse response = JSONParser.fromJson(
						responseString, BikeDetailResponse.class);
				// Stays on the screen when the server rejects the save, and the button is enabled
				// again for a retry.
				if (response.isSuccess(context)) {
					hiddenKeyboard();
					showToast(R.string.save_success);
					finish();
				}
				findViewById(R.id.navi_right).setEnabled(true);
				Log.i("Selvedex_log", "bike edit save success enable:" + findViewById(R.id.navi_right).isEnabled() + "；click"+findViewById(R.id.navi_right).isClickable());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				hiddenLoadingView();
				findViewById(R.id.navi_right).setEnabled(true);
				Log.i("Selvedex_log", "bike edit save success enable:" + findViewById(R.id.navi_right).isEnabled() + "；click"+findViewById(R.id.navi_right).isClickable());
				showToast(R.string.network_or_server_error);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only image cells register this activity as their click listener. The cell's id is passed
		// as the request code that onActivityResult reads back.
		pickImage(v.getId());
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long press, so the cell's click does not also open the
		// picker.
		deletePhotoPrompts(v.getId(), R.drawable.image_add);

		return true;
	}

	@Override
	protected void deletePhoto(int viewId, int defaultResourceId) {
		super.deletePhoto(viewId, defaultResourceId);
		// After the base class handles the deletion, the cell itself is removed and an add cell is
		// restored if needed.
		removeImageView(viewId);
	}

	public void onBackClick(View v) {
		hideSoftKeyboard();
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Bitmap bitmap = super.imagePickerResult(requestCode, resultCode,
					data, 1024);
			// The request code is the id of the cell that was tapped in onClick.
			int viewId = requestCode;
			ImageView imageView = (ImageView) findView(viewId);

			if (imageView != null) {
				// A missing previous tag means the add cell was filled, so another add cell is
				// appended while there is room.
				RemoteImage image = (RemoteImage) imageView.getTag();

				// The fresh RemoteImage has no name yet. saveBike treats it as still uploading
				// until a name is set on it.
				imageView.setTag(new RemoteImage());
				imageView.setImageBitmap(bitmap);
				imageView.setOnLongClickListener(this);

				if (image == null) {
					addImageView(R.drawable.image_add);
				}

				// The file is named after the cell id, for example "12.jpg", and the upload is
				// given the same id.
				String fileName = viewId + ".jpg";
				ImageUtils.saveBitmap(context, bitmap, fileName);
				ImageUploader.uploadImage(BikeEditActivity.this, fileName,
						viewId);
			}
		}
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		// Hides the keyboard only when the input method is active and some view holds focus,
		// because the window token comes from that view.
		if (isOpen && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	InputFilter lengthFilter = new InputFilter() {
		private static final int DECIMAL_DIGITS = 1;

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			CharSequence sequence = null;
			if (!"".equals(source.toString())) {
				// 验证删除等按键
				String[] splitArray = dest.toString().split("//.");
				if (splitArray.length > 1) {
					String dotValue = splitArray[1];
					int diff = dotValue.length() + 1 - DECIMAL_DIGITS;
					if (diff > 0) {

						sequence = source.subSequence(start, end - diff);
					}
				}

			}

			// Returning null keeps the typed text as it is, while a non-null result replaces it.
			return sequence;
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("Selvedex_log", "on Destroy shutdown softkeyboard");
		// Hides the keyboard as the screen is torn down.
		hideSoftKeyboard();
	}

}
