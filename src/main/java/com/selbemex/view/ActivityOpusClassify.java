/*
 * Lists work categories for picking before an upload. The list comes from a global cache when that
 * cache is non-empty; otherwise it comes from a network load whose result fills the cache. The
 * opus_classify_only extra decides which cache is read and written: the categories that have
 * works, or all categories. Tapping a category with a non-empty id forwards the launch intent,
 * plus classify_id, to ActivityOpusUpload. An OK result for request code 100 closes this screen,
 * and runningTask is kept so stopTask can cancel the load.
 */
package com.selbemex.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.GloableParams;
import com.selbemex.engine.OpusEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CGuideClassifyInfo;
import com.selbemex.pbean.CGuideClassifyOne;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;

/**
 * 作品分类
 */
public class ActivityOpusClassify extends BaseActivity {

	private ImageView img_back;// 返回
	private TextView tv_title;// 标题

	private MyAdapter mAdapter;// 适配器
	/**
	 * Backing list read directly by MyAdapter, so any change to it must be followed by
	 * notifyDataSetChanged.
	 */
	public ArrayList<CGuideClassifyOne> mList = new ArrayList<CGuideClassifyOne>();

	/**
	 * The launch intent is kept so it can be retargeted and forwarded with its original extras.
	 */
	private Intent intent;
	private boolean onlyOpusClassify;// 判断是否仅仅获取有作品的分类
	private ListView mListView;
	/**
	 * Created in AsynFillData before the progress dialog receives it; stopTask cancels it and sets
	 * it to null.
	 */
	private MyHttpTask<String, Boolean> runningTask;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_image_left:// 退出
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_opus_classify);
	}

	@Override
	protected void initView() {
		mListView = (ListView) findViewById(android.R.id.list);
	}

	@Override
	protected void initData() {
		intent = getIntent();
		onlyOpusClassify = intent.getBooleanExtra("opus_classify_only",
				false);
		mAdapter = new MyAdapter(context);
		mListView.setAdapter(mAdapter);
		// A null or empty cache triggers a load; a non-empty one is copied into mList with no
		// network call.
		if (onlyOpusClassify) {
			if (GloableParams.opusClassifyWithOpus != null
					&& GloableParams.opusClassifyWithOpus.size() > 0) {
				mList.addAll(GloableParams.opusClassifyWithOpus);
				mAdapter.notifyDataSetChanged();
			} else {
				// 加载分类内容
				// Both branches fetch the same URL. onPostExecute decides which global cache
				// receives the result, based on onlyOpusClassify.
				AsynFillData("http://api.example/index.php?m=Mobq_data&a=getgcate&versions="
						+ Utils.getAppVersionName(context));
				// The dialog is shown after AsynFillData because it needs the runningTask created
				// there.
				PromptManager.showProgressDialog(context, "正在加载分类列表",
						runningTask);
			}
		} else {
			if (GloableParams.opusClassifyWithAll != null
					&& GloableParams.opusClassifyWithAll.size() > 0) {
				mList.addAll(GloableParams.opusClassifyWithAll);
				mAdapter.notifyDataSetChanged();
			} else {
				// 加载分类内容
				AsynFillData("http://api.example/index.php?m=Mobq_data&a=getgcate&versions="
						+ Utils.getAppVersionName(context));
				PromptManager.showProgressDialog(context, "正在加载分类列表",
						runningTask);
			}
		}
	}

	@Override
	protected void initTitleView() {
		// 初始化标题栏
		img_back = (ImageView) findViewById(R.id.top_image_left);
		img_back.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_top_common_title);
		tv_title.setText(R.string.cguide_classify_select);

	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		img_back.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The id is taken from mList by the clicked position; a null or empty id makes the
				// tap do nothing.
				String classfy_id = mList.get(position).getCate_id();
				if (!TextUtils.isEmpty(classfy_id)) {
					intent.setClass(ActivityOpusClassify.this,
							ActivityOpusUpload.class);
					intent.putExtra("classify_id", classfy_id);
					// Request code 100 is the one onActivityResult checks.
					ActivityHandover.startActivityForResult(
							ActivityOpusClassify.this, intent, 100);
				}
			}
		});
	}

	/**
	 * 填充布局数据
	 */
	private void AsynFillData(final String url) {
		runningTask = new MyHttpTask<String, Boolean>() {
			private OpusEngine opusEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				// The engine is kept on the task so onPostExecute reads the parsed result from the
				// same instance that made the request.
				opusEngine = BeanFactory.getImpl(OpusEngine.class);
				boolean isSuccess = opusEngine.connectUrl(url);
				return isSuccess;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On success with status true, the list is cached and shown. With status false,
				// the server message is toasted and the screen stays. With a null result or a
				// failed connection, load_fail is shown and the activity finishes.
				if (result) {
					// 界面内容加载
					CGuideClassifyInfo opusClassify = opusEngine
							.getOpusClassify();
					if (opusClassify != null) {
						if (opusClassify.isStatus()) {
							if (onlyOpusClassify) {
								// The cast requires getList to return an ArrayList; any other List
								// type fails here with ClassCastException.
								GloableParams.opusClassifyWithOpus = (ArrayList<CGuideClassifyOne>) opusClassify
										.getList();
							} else {
								GloableParams.opusClassifyWithAll = (ArrayList<CGuideClassifyOne>) opusClassify
										.getList();
							}
							// 更新数据源
							mList.addAll(opusClassify.getList());
							mAdapter.notifyDataSetChanged();
						} else {
							Utils.showToastReal(ActivityOpusClassify.this,
									opusClassify.getMsg(), Toast.LENGTH_LONG);
						}
					} else {
						Utils.showToastReal(ActivityOpusClassify.this,
								R.string.load_fail, Toast.LENGTH_LONG);
						ActivityOpusClassify.this.finish();
					}
				} else {
					Utils.showToastReal(ActivityOpusClassify.this,
							R.string.load_fail, Toast.LENGTH_LONG);
					ActivityOpusClassify.this.finish();
				}

				// 关闭dialog
				PromptManager.closeProgressDialog();
				super.onPostExecute(result);
			}
		};
		runningTask.executeProxy(url);

	}

	@Override
	protected void stopTask() {
		if (runningTask != null) {
			// cancel(true) may interrupt the background request; clearing the field stops a second
			// cancel.
			runningTask.cancel(true);
			runningTask = null;
		}
	}

	class ViewHolder {
		SmartImageView img_classify;
		TextView tv_classify;
	}

	/**
	 * 适配器
	 *
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Treats a null list as empty so the ListView shows no rows.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View content, ViewGroup parent) {
			// Rows read mList by position, in the same order the click handler uses.
			CGuideClassifyOne classify = mList.get(position);
			ViewHolder holder = null;
			if (content == null) {
				holder = new ViewHolder();
				content = LayoutInflater.from(context).inflate(
						R.layout.opus_upload_classify_item, null);
				holder.tv_classify = (TextView) content
						.findViewById(R.id.tv_opus_classify_name);// 名称
				holder.img_classify = (SmartImageView) content
						.findViewById(R.id.img_opus_classify);// 图标
				content.setTag(holder);
			} else {
				holder = (ViewHolder) content.getTag();
			}

			// Icon and name are set when non-empty and cleared otherwise.
			if (!TextUtils.isEmpty(classify.getIco())) {
				holder.img_classify.setImageUrl(classify.getIco(),
						ImageLoaderUtil.getCircleOpusClassifyOption(100));
			} else {
				holder.img_classify.setImageDrawable(null);
			}

			if (!TextUtils.isEmpty(classify.getCate_name())) {
				holder.tv_classify.setText(classify.getCate_name());
			} else {
				holder.tv_classify.setText("");
			}

			return content;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than OK are ignored, so a cancelled upload returns to this list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				// 作品上传 成功
				ActivityOpusClassify.this.finish();
				break;
			default:
				break;
			}
		}
	}

}
