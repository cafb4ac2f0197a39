/*
 * Shows a list of regions and turns a tap into a result for the caller. Rows come from mList
 * through RegionAdapter, and a tap hands the item to onRegionClick. Before city level, a region
 * with children replaces the list in place with those children and switches region to 3. A region
 * without children, or any tap at level 3, ends the screen through finishWithRegion. Subclasses
 * fill mList and may override getChildren and onRegionClick, and the region field decides both the
 * title text and which branch a tap takes.
 */
package com.selbemex.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selbemex.pbean.RegionCountry;
import com.selbemex.pbean.RegionItem;
import com.selbemex.view.base.BaseActivity;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区的基类：显示mList，点选省份时有下级则在本页列出城市，
 * 选定后以country、province、city(RegionItem)返回
 */
public abstract class ActivitySettingRegionBase extends BaseActivity {
	protected Intent mIntent;
	/** 当前显示的级别：1国家 2省 3市 */
	protected int region = 1;
	/** 列表和适配器在onCreate之前就建好，页面视图重建后仍用同一份数据 */
	protected ArrayList<RegionItem> mList = new ArrayList<RegionItem>();
	protected BaseAdapter mAdapter = new RegionAdapter();
	private RegionItem selProvince;// 已选的省
	private TextView tv_title;

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_setting_region);
	}

	@Override
	protected void initTitleView() {
		findViewById(R.id.top_image_left).setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_top_common_title);
		// The title follows the current level, so a screen that starts at region 3 shows the city
		// title.
		tv_title.setText(region == 3 ? "选择城市" : "选择地区");
	}

	@Override
	protected void initView() {
		((ListView) findViewById(R.id.lv_setting_region)).setAdapter(mAdapter);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_image_left).setOnClickListener(this);
		((ListView) findViewById(R.id.lv_setting_region)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mList directly, which matches because the adapter draws its
				// rows from the same list.
				onRegionClick(mList.get(position));
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_image_left) {
			finish();
		}
	}

	/**
	 * 下级地区，没有时为null
	 */
	protected List<? extends RegionItem> getChildren(RegionItem item) {
		// Only RegionCountry items can have children here; any other RegionItem is treated as a
		// leaf and gives null.
		return item instanceof RegionCountry ? ((RegionCountry) item).getChild() : null;
	}

	/**
	 * 省级：有城市则列出城市，否则返回该省；市级：返回省和市
	 */
	protected void onRegionClick(RegionItem item) {
		List<? extends RegionItem> children = getChildren(item);
		// Checked before the children, so at city level every tap finishes, even if that item has
		// children of its own.
		if (region == 3) {
			finishWithRegion(null, selProvince, item);
		} else if (children != null && children.size() > 0) {
			// The tapped province is remembered because a later city tap returns it with the city.
			// For example, province P then city C finishes with province=P, city=C and no country.
			selProvince = item;
			region = 3;
			tv_title.setText("选择城市");
			// The same list object is cleared and refilled so the adapter stays bound to it;
			// notifyDataSetChanged then redraws the rows.
			mList.clear();
			mList.addAll(children);
			mAdapter.notifyDataSetChanged();
		} else {
			// A province whose child list is null or empty is returned by itself as province.
			finishWithRegion(null, item, null);
		}
	}

	/**
	 * Only non-null arguments become extras, so a missing country, province or city key in the
	 * result means that level was not chosen.
	 */
	protected void finishWithRegion(RegionItem country, RegionItem province, RegionItem city) {
		Intent data = new Intent();
		if (country != null) {
			data.putExtra("country", country);
		}
		if (province != null) {
			data.putExtra("province", province);
		}
		if (city != null) {
			data.putExtra("city", city);
		}
		setResult(RESULT_OK, data);
		finish();
	}

	private class RegionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused when possible. The inflated row is cast straight to TextView, so
				// that layout's root view must be a TextView.
				convertView = View.inflate(ActivitySettingRegionBase.this, R.layout.crafter_setting_region_item, null);
			}
			((TextView) convertView).setText(mList.get(position).getRegion_name());
			return convertView;
		}
	}
}
