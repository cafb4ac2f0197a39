/*
 * Two-level category picker used when publishing a tutorial. Level-one categories come from the
 * guideClassifyInfo extra or, when that is missing or empty, from the server with pid=0. Tapping a
 * level-one item loads its children once, caches them in childClassify by cate_id, and shows them;
 * if it has none, that item is returned at once. classifyOne holds the state: null means the list
 * shows level one, non-null means it shows that item's children. Each exit passes
 * guideClassifyInfo back when it exists, so the caller can hand it in again and skip the level-one
 * request.
 */
package com.selbemex.view;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.engine.OpusEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CGuideClassifyInfo;
import com.selbemex.pbean.CGuideClassifyOne;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发布教程时选择分类：先选一级分类，有二级分类时再选二级分类。
 * 返回isSelect、classifyOneId/Name、classifyTwoId/Name(无二级时为null)，并带回一级分类列表guideClassifyInfo供下次使用
 */
public class ActivityClassify extends BaseActivity {
	private TextView tv_title;
	private TextView tv_onlyOne;// 只选一级分类
	private ListView lv_classify;
	private ClassifyAdapter mAdapter;
	/**
	 * Backs the adapter. showLevelOne and showLevelTwo clear and refill it, so click positions
	 * index into whichever level is on screen.
	 */
	private ArrayList<CGuideClassifyOne> mList = new ArrayList<CGuideClassifyOne>();
	private CGuideClassifyInfo cGuideClassifyInfo;// 一级分类
	private HashMap<String, List<CGuideClassifyOne>> childClassify = new HashMap<String, List<CGuideClassifyOne>>();// 一级id->二级分类
	private CGuideClassifyOne classifyOne;// 已选的一级分类,为null时显示一级
	private BaseActivity.MyHttpTask<String, Boolean> runningTask;

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_classify);
	}

	@Override
	protected void initTitleView() {
		findViewById(R.id.top_image_left).setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_top_common_title);
		tv_title.setText(R.string.cguide_classify_select);
	}

	@Override
	protected void initView() {
		tv_onlyOne = (TextView) findViewById(R.id.tv_classify_only_one);
		lv_classify = (ListView) findViewById(R.id.lv_classify);
		mAdapter = new ClassifyAdapter();
		lv_classify.setAdapter(mAdapter);
	}

	@Override
	protected void initData() {
		cGuideClassifyInfo = (CGuideClassifyInfo) getIntent().getSerializableExtra("guideClassifyInfo");
		if (cGuideClassifyInfo != null && cGuideClassifyInfo.getList() != null && cGuideClassifyInfo.getList().size() > 0) {
			showLevelOne();
		} else {
			loadClassify(null);
		}
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_image_left).setOnClickListener(this);
		tv_onlyOne.setOnClickListener(this);
		lv_classify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CGuideClassifyOne item = mList.get(position);
				// In level one, a cached child list is shown directly and an uncached one is
				// fetched first. In level two, the tapped item is the child and the selection
				// finishes.
				if (classifyOne == null) {
					List<CGuideClassifyOne> children = childClassify.get(item.getCate_id());
					if (children == null) {
						loadClassify(item);
					} else {
						// Set before showLevelTwo, which reads its name for the title and the
						// level-one-only label.
						classifyOne = item;
						showLevelTwo(children);
					}
				} else {
					finishWithSelect(classifyOne, item);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image_left:
			goBack();
			break;
		case R.id.tv_classify_only_one:
			// Returns just the level-one category, using classifyOne, the item whose children are
			// on screen.
			finishWithSelect(classifyOne, null);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so in level two it returns to level one instead of closing the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 二级分类时返回一级分类，一级分类时不选择直接返回
	 */
	private void goBack() {
		if (classifyOne != null) {
			showLevelOne();
		} else {
			Intent data = new Intent();
			data.putExtra("isSelect", false);
			// Passed back even on cancel, so a list loaded here is not lost.
			if (cGuideClassifyInfo != null) {
				data.putExtra("guideClassifyInfo", cGuideClassifyInfo);
			}
			setResult(RESULT_CANCELED, data);
			finish();
		}
	}

	private void showLevelOne() {
		classifyOne = null;
		tv_title.setText(R.string.cguide_classify_select);
		tv_onlyOne.setVisibility(View.GONE);
		mList.clear();
		// Needs cGuideClassifyInfo and its list to be non-null. initData checks the list before
		// calling, and loadClassify replaces a null list with an empty one.
		mList.addAll(cGuideClassifyInfo.getList());
		mAdapter.notifyDataSetChanged();
	}

	private void showLevelTwo(List<CGuideClassifyOne> children) {
		tv_title.setText(classifyOne.getCate_name());
		tv_onlyOne.setText("不选二级分类，只用“" + classifyOne.getCate_name() + "”");
		tv_onlyOne.setVisibility(View.VISIBLE);
		mList.clear();
		mList.addAll(children);
		mAdapter.notifyDataSetChanged();
	}

	private void finishWithSelect(CGuideClassifyOne one, CGuideClassifyOne two) {
		Intent data = new Intent();
		data.putExtra("isSelect", true);
		// one must be non-null. two is null when no second level is chosen, and the classifyTwo
		// extras are then absent.
		data.putExtra("classifyOneId", one.getCate_id());
		data.putExtra("classifyOneName", one.getCate_name());
		if (two != null) {
			data.putExtra("classifyTwoId", two.getCate_id());
			data.putExtra("classifyTwoName", two.getCate_name());
		}
		data.putExtra("guideClassifyInfo", cGuideClassifyInfo);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 加载分类，one为null时加载一级分类，否则加载该一级分类下的二级分类
	 */
	private void loadClassify(final CGuideClassifyOne one) {
		// Tapping an item with cate_id "12" requests pid=12 and caches the result under "12". A
		// null argument requests pid=0 for level one.
		final String pid = one == null ? null : one.getCate_id();
		// pid=0：一级分类，否则为该一级分类下的二级分类
		String url = "http://api.example/index.php?m=Mobq_data&a=getgcate&versions=" + Utils.getAppVersionName(context)
				+ "&pid=" + (pid == null ? "0" : pid);
		runningTask = new BaseActivity.MyHttpTask<String, Boolean>() {
			private OpusEngine opusEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				opusEngine = BeanFactory.getImpl(OpusEngine.class);
				return opusEngine.connectUrl(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				PromptManager.closeProgressDialog();
				// A failed request and a null parse result are handled the same way.
				CGuideClassifyInfo info = result ? opusEngine.getOpusClassify() : null;
				if (info == null) {
					Utils.showToastReal(context, R.string.load_fail, Toast.LENGTH_SHORT);
					// Without level-one categories there is nothing to show, so the screen closes.
					// A failed child load leaves the level-one list in place.
					if (pid == null) {
						finish();
					}
				} else if (!info.isStatus()) {
					Utils.showToastReal(context, info.getMsg(), Toast.LENGTH_SHORT);
				} else if (pid == null) {
					cGuideClassifyInfo = info;
					// Gives showLevelOne a non-null list even when the server sent none.
					if (info.getList() == null) {
						info.setList(new ArrayList<CGuideClassifyOne>());
					}
					showLevelOne();
				} else {
					List<CGuideClassifyOne> children = info.getList() == null ? new ArrayList<CGuideClassifyOne>() : info.getList();
					childClassify.put(pid, children);
					// Set only after a successful child load, so a failed load keeps the screen in
					// level one.
					classifyOne = one;
					// 没有二级分类时直接选定一级分类
					if (children.size() == 0) {
						finishWithSelect(one, null);
					} else {
						showLevelTwo(children);
					}
				}
				super.onPostExecute(result);
			}
		};
		PromptManager.showProgressDialog(context, "正在加载分类列表", runningTask);
		runningTask.executeProxy(url);
	}

	@Override
	protected void stopTask() {
		if (runningTask != null) {
			runningTask.cancel(true);
			runningTask = null;
		}
	}

	private class ClassifyAdapter extends BaseAdapter {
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
			// Rows are recycled, and the inflated row root itself is used as the TextView.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.crafter_classify_item, null);
			}
			((TextView) convertView).setText(mList.get(position).getCate_name());
			return convertView;
		}
	}
}
