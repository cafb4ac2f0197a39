/*
 * Lists the materials and the tools of a guide as name and amount rows, built from four string
 * arrays passed in the launching intent. initView finds the two lists, and initData wraps each
 * pair of arrays in a CustomAdapter. onResume scrolls the page back to its top, and the back
 * button finishes the activity.
 */
package com.selbemex.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.BareNessListView;
import com.wowsai.crafter4Android.qz.R;

public class ActivityGuideMaterial extends BaseActivity {
	private BareNessListView mMaterialsList = null;
	private BareNessListView mToolsList = null;

	private CustomAdapter mMaterialListAdapter = null;
	private CustomAdapter mToolsListAdapter = null;
	private String[] mToolsName;
	private String[] mToolsNum;
	private String[] mMaterialNames;
	private String[] mMaterialNums;

	private ScrollView mScrollView = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_activity_guide_content2_top_left:
			finish();
			break;
		}
	}

	/**
	 * Pairs names[i] with nums[i] for each row; the row count comes from the names array only, so
	 * nums needs at least as many entries.
	 */
	class CustomAdapter extends BaseAdapter {
		String[] namess = null;
		String[] numss = null;

		public CustomAdapter() {
		};

		public CustomAdapter(String[] names, String[] nums) {
			numss = nums;
			namess = names;
		}

		@Override
		public int getCount() {
			// A missing extra leaves names null, which gives an empty list instead of an error.
			return namess == null ? 0 : namess.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated once and given a holder; recycled rows reuse the holder stored
			// in their tag.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_activity_guide_material_list, null);
				ViewHolder holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.text_activity_guide_material_name);
				holder.unit = (TextView) convertView
						.findViewById(R.id.text_activity_guide_material_unit);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.name.setText(namess[position]);
			holder.unit.setText(numss[position]);
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView unit;
		}
	}

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_activity_guide_material);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mToolsName = intent
					.getStringArrayExtra("com.selbemex.view.ActivityGuideContent2.ACTION_TOOLS_NAME");
			mToolsNum = intent
					.getStringArrayExtra("com.selbemex.view.ActivityGuideContent2.ACTION_TOOLS_NUM");
			mMaterialNames = intent
					.getStringArrayExtra("com.selbemex.view.ActivityGuideContent2.ACTION_MATERIAL_NAME");
			mMaterialNums = intent
					.getStringArrayExtra("com.selbemex.view.ActivityGuideContent2.ACTION_MATERIAL_NUM");
		}
		// The list views come from initView, so that lookup must already have run when this
		// executes.
		mMaterialListAdapter = new CustomAdapter(mMaterialNames, mMaterialNums);
		mMaterialsList.setAdapter(mMaterialListAdapter);
		mToolsListAdapter = new CustomAdapter(mToolsName,mToolsNum);
		mToolsList.setAdapter(mToolsListAdapter);
	}

	@Override
	protected void initTitleView() {

	}

	@SuppressWarnings("ResourceType")
	@Override
	protected void initView() {
		mScrollView = (ScrollView) findViewById(R.id.sc_guide_material);
		mMaterialsList = (BareNessListView) findViewById(R.id.list_activity_guide_material_material_list);
		mToolsList = (BareNessListView) findViewById(R.id.list_activity_guide_material_tools_ist);
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		findViewById(R.id.img_activity_guide_content2_top_left)
				.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Posting defers the scroll until the pending layout is done, so the scroll view shows its
		// top each time the activity resumes.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}

	@Override
	public void stopTask() {

	}
}
