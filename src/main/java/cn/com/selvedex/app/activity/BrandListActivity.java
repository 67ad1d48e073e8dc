/*
 * Lets the user mark several brands from the list held by GlobalData and returns the marked names
 * joined by commas. Each onResume, initData re-reads the main_brand extra, clears every brand's
 * selected flag, re-marks the brands named in the extra and rebinds the adapter. Taps flip a
 * brand's flag through the Brand stored as the row icon's tag. The save button then joins the
 * selected names, in list order, into the main_brand result.
 */
package cn.com.selvedex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.selvedex.app.GlobalData;
import cn.com.selvedex.app.R;
import cn.com.selvedex.app.model.Brand;

import java.util.List;

import totem.app.BaseActivity;
import totem.widget.HighlightImageButton;
import totem.widget.SimpleBaseAdapter;

/**
 * 品牌列表 选择品牌
 */
public class BrandListActivity extends BaseActivity {

	ListView listView;
	List<Brand> brandList;
	/**
	 * Comma-separated names passed in by the caller, or null when the extra was absent.
	 */
	String main_brand;// 品牌列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_list);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		initData();
	}


	public void initView() {
		findView(R.id.navi_right).setVisibility(View.GONE);
		final HighlightImageButton navi_right_save_edit = (HighlightImageButton) findView(R.id.navi_right_save_edit);
		navi_right_save_edit.setVisibility(View.VISIBLE);
		navi_right_save_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving returns a result when the screen was opened with a main_brand extra or a
				// brand is selected. Otherwise only the toast appears.
				StringBuffer sb = new StringBuffer("");
				int selectedCount = 0;
				for (Brand brand : brandList) {
					if (brand.isSelected() == true) {
						selectedCount++;
						// The separator goes before every name but the first, so selected brands A
						// and B give "A,B".
						if (selectedCount > 1)
							sb.append(",");
						sb.append(brand.getName());
					}
				}
				// Opened with a main_brand extra and with nothing selected, the screen returns an
				// empty string.
				if (main_brand != null || selectedCount > 0) {
					Intent intent = new Intent();
					intent.putExtra("main_brand", sb.toString());
					setResult(RESULT_OK, intent);
					finish();
				}else {
					showToast("您还未选择任何品牌");
				}
			}
		});
		TextView tv_title =(TextView)findView(R.id.navi_title);
		tv_title.setText("选择品牌");
		listView = (ListView) findView(R.id.listView);

	}

	public void initData() {
		
		main_brand = getIntent().getStringExtra("main_brand");
		String[] selectedBrands = null;
		
		if (main_brand != null) {
			// Split on commas without trimming, so names must match exactly: "A, B" would look for
			// " B".
			selectedBrands = main_brand.split(",");
		}
		
		brandList = GlobalData.getInstance().getBrandList();
		
		//是否已经选中
		for(Brand brand : brandList){
			
			// Cleared first so that flags left from an earlier visit or caller do not carry over.
			brand.setSelected(false);
			
			if(selectedBrands != null){
				for (String bname : selectedBrands) {
					if(brand.getName().equals(bname)){
						brand.setSelected(true);
						break;
					}
				}
			}			
		}
		
		//listview 数据
		BrandListViewAdapter adapter = new BrandListViewAdapter(
				context, brandList);
		listView.setAdapter(adapter);
		
		GlobalData.getInstance().loadBrandList(null);
	}

	public void onBackClick(View view) {
		
		finish();
	}

	/**
	 * Flips the selection of the row containing v. v must hold the icon whose tag reuseItemView
	 * set to that row's Brand.
	 */
	public void toggleChecked(View v) {

		ImageView icon = (ImageView) v.findViewById(R.id.icon);
		Brand brand = (Brand) icon.getTag();

		brand.setSelected(!brand.isSelected());
		if (brand.isSelected()) {
			icon.setSelected(true);
		} else {
			icon.setSelected(false);
		}
	}

	/**
	 * Same toggle as toggleChecked, starting from the clicked row view.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		Brand brand = (Brand) icon.getTag();

		brand.setSelected(!brand.isSelected());
		if (brand.isSelected()) {
			icon.setSelected(true);
		} else {
			icon.setSelected(false);
		}

	}


	class BrandListViewAdapter extends SimpleBaseAdapter<Brand> {

		public BrandListViewAdapter(Context context, List<Brand> data) {
			super(context, data, R.layout.item_brand_list);
		}

		@Override
		public void reuseItemView(int position, View view, ViewHolder holder) {
			Brand brand = getItem(position);
			TextView text = (TextView) holder.getView(R.id.text);
			text.setText(brand.getName());
			ImageView icon = (ImageView) holder.getView(R.id.icon);
			icon.setSelected(brand.isSelected());
			// The tag is rewritten on every reuse, so a recycled row's icon always points at the
			// brand it now shows.
			icon.setTag(brand);
		}

	}
}
