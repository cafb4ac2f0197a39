/*
 * Builds a list of name and amount pairs for one guide-creation step. The list is stored in the
 * host's creatingGuideInfo under getInfoKey, so the entries outlive this page's view. initData
 * finds or creates that map and copies its keys into names, which sets the row order the adapter
 * shows. Adding through the button and deleting from a row both change names and the map together,
 * then refresh the list and ask the host to recompute the next-button state. Subclasses change
 * only the key and the title.
 */
package com.selbemex.view.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.util.Utils;
import com.selbemex.view.ActivityCreateGuide;
import com.selbemex.view.base.CGBaseFragment;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 创建教程第二页：材料，名称->用量存入creatingGuideInfo的2001
 */
public class FragmentCGMaterial extends CGBaseFragment {
	private EditText et_name;
	private EditText et_num;
	private ItemsAdapter mAdapter;
	/**
	 * 名称->用量，属于Activity，页面重建后仍在
	 */
	private HashMap<String, String> itemsMap;
	/**
	 * Row order for the adapter. It holds exactly the map's keys, kept in step by initData, add
	 * and delete.
	 */
	private ArrayList<String> names = new ArrayList<String>();

	/** 在creatingGuideInfo中的键 */
	protected int getInfoKey() {
		return 2001;
	}

	protected String getItemsTitle() {
		return "需要的材料";
	}

	@Override
	public View getfragView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.crafter_cguide_material, null);
	}

	@Override
	protected void initData() {
		HashMap<Integer, HashMap<String, String>> creatingGuideInfo = ((ActivityCreateGuide) getActivity()).creatingGuideInfo;
		// The same map object stays in creatingGuideInfo, so the edits below change the host's
		// data directly, with no separate save step.
		itemsMap = creatingGuideInfo.get(getInfoKey());
		if (itemsMap == null) {
			itemsMap = new HashMap<String, String>();
			creatingGuideInfo.put(getInfoKey(), itemsMap);
		}
		// The fragment instance and this list survive a view rebuild, and initData runs on every
		// onCreateView, so clearing first keeps keys from appearing twice.
		names.clear();
		// HashMap key order is not insertion order, so after a rebuild the rows may appear in a
		// different order from the one they were added in.
		names.addAll(itemsMap.keySet());
	}

	@Override
	protected void initTitleView() {
		((TextView) findViewById(R.id.tv_cguide_items_title)).setText(getItemsTitle());
	}

	@Override
	protected void initView() {
		et_name = (EditText) findViewById(R.id.et_cguide_item_name);
		et_num = (EditText) findViewById(R.id.et_cguide_item_num);
		mAdapter = new ItemsAdapter();
		((ListView) findViewById(R.id.lv_cguide_items)).setAdapter(mAdapter);
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		findViewById(R.id.bt_cguide_item_add).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_cguide_item_add) {
			String name = et_name.getText().toString().trim();
			String num = et_num.getText().toString().trim();
			// Both fields are trimmed first, so input made only of spaces counts as empty.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(num)) {
				Utils.showToastReal(context, "请填写名称和用量", Toast.LENGTH_SHORT);
				return;
			}
			// 同名的只保留最后一次的用量
			if (!itemsMap.containsKey(name)) {
				names.add(name);
			}
			itemsMap.put(name, num);
			// Fields are cleared only after a successful add; a rejected add keeps what was typed.
			et_name.setText("");
			et_num.setText("");
			mAdapter.notifyDataSetChanged();
			changeNextBtState();
		}
	}

	@Override
	public void doResult(Message msg) {
	}

	@Override
	public void onfragResume() {
	}

	@Override
	public void onfragPause() {
	}

	@Override
	public void changeNextBtState() {
		// getActivity is null once the fragment is detached, so the host call is skipped instead
		// of failing.
		if (getActivity() != null) {
			((ActivityCreateGuide) getActivity()).changeNextBtState();
		}
	}

	private class ItemsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.crafter_cguide_material_item, null);
			}
			// Captured at each bind, so the delete listener acts on the name this row currently
			// shows.
			final String name = names.get(position);
			((TextView) convertView.findViewById(R.id.tv_cguide_item_name)).setText(name);
			((TextView) convertView.findViewById(R.id.tv_cguide_item_num)).setText(itemsMap.get(name));
			// Each bind of a reused row sets a new listener that replaces the old one, so delete
			// never acts on a name the row showed before.
			convertView.findViewById(R.id.tv_cguide_item_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by value, not by position; names never holds a name twice, so
					// exactly one row disappears.
					names.remove(name);
					itemsMap.remove(name);
					notifyDataSetChanged();
					changeNextBtState();
				}
			});
			return convertView;
		}
	}
}
