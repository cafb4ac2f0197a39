/*
 * Shows paged guide results for the keyword passed in by the previous screen, inside a
 * pull-to-refresh list. Each request goes through AsynFillData, whose task stores the parsed
 * response in searchGuidesInfo and then messages the handler. The handler either resets paging on
 * a refresh or appends a page on a load-more, then updates the adapter. The adapter and the item
 * click handler both map a flat row position onto pagesInfo by dividing by singlePageItemCount. An
 * empty first result switches the adapter to a single placeholder row.
 */
package com.selbemex.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selbemex.engine.SearchEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.GuideListGuide;
import com.selbemex.pbean.SearchGuidesInfo;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.NetUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivitySearchGuideList extends BaseActivity{

	private String TAG = "ActivityGuidesList";
	private RefreshListView slv;
	private TextView tv_subject;
	private ImageButton bt_back;
	private Intent intent;
	/**
	 * Side margin in pixels; initData derives the cover height from it.
	 */
	private int marginSide;
	private int itemHeight;
	private GuidesAdapter mAdapter;
	private final int REFRESH_SUCCESS = 0;
	private final int LOADMORE_SUCCESS = 1;
	private final int ACCESS_REFRESH = 99;
	private final int ACCESS_LOADMORE = 98;
	/**
	 * Corner value passed along with each cover URL to SmartImageView.setImageUrl.
	 */
	private final int angleSize = 15;
	private int totalCount = 0;
	private int totalPage = 0;
	/**
	 * Row count the adapter reports: the sum of all loaded page sizes, or 1 while the empty
	 * placeholder is shown.
	 */
	private int currentTotalItem;
	/**
	 * 1-based number of the last page appended; the next pull-up asks for currentVisPage + 1.
	 */
	private int currentVisPage = 1;
	/**
	 * Size of the first page of the latest refresh; all row-to-page index math divides by it, so
	 * it assumes every later page has the same size.
	 */
	private int singlePageItemCount = 0;
	/**
	 * Set after a refresh that returned no items; it switches the adapter to one full-height
	 * placeholder row and disables item clicks.
	 */
	private boolean isNull = false;
	private MyHttpTask<String, Boolean> runningTask;
	private HashMap<String, String> paramsMap;
	private ArrayList<GuideListGuide> guidesListInfo;
	protected long lastRefreshTime;
	/**
	 * Loaded pages in request order; a refresh resets it to just the first page, and each
	 * load-more appends one.
	 */
	private ArrayList<ArrayList<GuideListGuide>> pagesInfo;
	private String type;
	private String value;
	private String url;
	private String searchConent;
	/**
	 * Latest parsed response, written when a request succeeds and read by the handler when the
	 * matching message arrives.
	 */
	private SearchGuidesInfo searchGuidesInfo;


	@Override
	protected void mySetContentView() {
		setContentView(R.layout.guides_list);

	}

	@Override
	protected void initData() {
		marginSide = DensityUtil.dip2px(context, 11);
		// Two thirds of the width inside the margins; for example, a winWidth of 1080 and a
		// marginSide of 33 give (1080 - 66) * 2 / 3 = 676.
		itemHeight = (winWidth - marginSide * 2) * 2 / 3;
		paramsMap = new HashMap<String, String>();
		pagesInfo = new ArrayList<ArrayList<GuideListGuide>>();
		intent=getIntent();
		searchConent=intent.getStringExtra("keyword");
		url= "http://www.handicraft.example/index.php?m=Mobq_course&a=search";
		paramsMap.put("keyword",searchConent);
		if (NetUtil.cheackNet(context)) {
			// Pull-to-refresh reuses this URL and keyword. The first load is posted 200 ms later
			// so the list can show its refreshing state before the request starts.
			handler.postDelayed(new Runnable() {
				public void run() {
					slv.setRefreshingState();
					AsynFillData(url, ACCESS_REFRESH, paramsMap);
				}
			}, 200);
		} else {
			Utils.showToast(context, getString(R.string.net_out), 0);
		}

	}

	/**
	 * Created on the main thread, so its messages run there; both cases read searchGuidesInfo,
	 * which onPostExecute sets just before sending the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_SUCCESS:
				guidesListInfo = (ArrayList<GuideListGuide>) searchGuidesInfo.getList();
				if (guidesListInfo != null && guidesListInfo.size() >= 1) {
					isNull = false;
					singlePageItemCount = guidesListInfo.size();
					totalCount = searchGuidesInfo.getCount();
					// Ceiling division; for example, 23 results at 10 per page give 23 % 10 = 3,
					// so 23 / 10 + 1 = 3 pages, while 20 results give exactly 2.
					totalPage = totalCount % singlePageItemCount == 0 ? totalCount/ singlePageItemCount: totalCount / singlePageItemCount+ 1;
					// Pull-up loading is turned on only when more than one page exists; with a
					// single page the setting is left as it was.
					if (totalPage > 1) {
						slv.setPullLoadEnable(true);
					}
					currentVisPage = 1;
					pagesInfo.clear();
					pagesInfo.add(guidesListInfo);
					lastRefreshTime  = System.currentTimeMillis();
					currentTotalItem = singlePageItemCount;
					mAdapter.notifyDataSetChanged();
					Utils.showToast(ActivitySearchGuideList.this, getString(R.string.refresh_success), 0);
				} else {
					isNull = true;
					// The placeholder counts as one row; getCount returns 1 anyway while isNull is
					// set.
					currentTotalItem = 1;
					mAdapter.notifyDataSetChanged();
					Utils.showToast(ActivitySearchGuideList.this, getString(R.string.is_null), 0);
				}
				PromptManager.closeProgressDialog();
				onLoadCompleted();
				break;

			case LOADMORE_SUCCESS:
				guidesListInfo = (ArrayList<GuideListGuide>) searchGuidesInfo.getList();
				if (guidesListInfo != null && guidesListInfo.size() >= 1) {
					pagesInfo.add(guidesListInfo);
					currentVisPage++;
					// Recounting over every stored page keeps the total exact even when the new
					// page is shorter, for example 10 + 10 + 3 = 23.
					currentTotalItem = 0;
					for (ArrayList<GuideListGuide> pageInfo : pagesInfo) {
						currentTotalItem += pageInfo.size();
					}
					mAdapter.notifyDataSetChanged();
					Utils.showToast(ActivitySearchGuideList.this,getString(R.string.load_success), 0);
				} else {
					Utils.showToast(ActivitySearchGuideList.this,getString(R.string.is_all), 0);
				}
				PromptManager.closeProgressDialog();
				onLoadCompleted();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Runs one search request: the background step reports success when the engine returns
	 * non-null, and onPostExecute routes the result to the handler by accessType or shows a toast.
	 * For both access types used here, every outcome closes the progress dialog and stops the list
	 * indicators, either directly or through the handler.
	 */
	private void AsynFillData(final String url , final int accessType,
			final HashMap<String, String> paramsMap) {
			runningTask = new MyHttpTask<String, Boolean>() {
			private SearchEngine searchEngine;
					@Override
			protected Boolean doInBackground(String... params) {
						searchEngine = BeanFactory.getImpl(SearchEngine.class);
				// onPostExecute reads the result back through getSearchGuidesInfo on this same
				// searchEngine instance.
				return searchEngine.guideGuidesInfo(params[0], paramsMap)!= null ? true : false;
	}

			@Override
			protected void onPostExecute(Boolean result) {
			if (result) {
				searchGuidesInfo = searchEngine.getSearchGuidesInfo();
				if (accessType == ACCESS_REFRESH) {
					if (searchGuidesInfo.isStatus()) {
						handler.sendEmptyMessage(REFRESH_SUCCESS);
					} else {
						PromptManager.closeProgressDialog();
						onLoadCompleted();
						Utils.showToastReal(ActivitySearchGuideList.this, searchGuidesInfo.getMsg(), 0);
					}
				} else if (accessType == ACCESS_LOADMORE) {
					if (searchGuidesInfo.isStatus()) {
						handler.sendEmptyMessage(LOADMORE_SUCCESS);
					} else {
						PromptManager.closeProgressDialog();
						onLoadCompleted();
						Utils.showToastReal(ActivitySearchGuideList.this, searchGuidesInfo.getMsg(), 0);
					}
				}
			} else {
				if (accessType == ACCESS_REFRESH) {
					Utils.showToast(ActivitySearchGuideList.this, getString(R.string.refresh_fail), 0);
				} else {
					Utils.showToast(ActivitySearchGuideList.this, getString(R.string.load_fail), 0);
				}
				PromptManager.closeProgressDialog();
				onLoadCompleted();
			}
			super.onPostExecute(result);
			}
		};
		// runningTask holds the most recent request so stopTask can cancel it.
		runningTask.executeProxy(url);

	}

	@Override
	protected void initTitleView() {
		bt_back = (ImageButton) findViewById(R.id.bt_guides_list_back);
		tv_subject = (TextView) findViewById(R.id.tv_guides_subject);
	}

	@Override
	protected void initView() {
		slv = (RefreshListView) findViewById(R.id.sl_guides_list);
		slv.setPullRefreshEnable(true);
		mAdapter = new GuidesAdapter();
		slv.setAdapter(mAdapter);
	}

	private void onLoadCompleted() {
		slv.stopRefresh();
		slv.stopLoadMore();
	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {
		bt_back.setOnClickListener(this);
		slv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (!isNull) {
					// Position 0 is skipped and the other positions are shifted by one before
					// being split into page and index; with 10 per page, position 11 maps to page
					// 1, item 0.
					if (position != 0) {
						int currentPosAtPag = (position - 1)/ singlePageItemCount;
						int mPosition = (position - 1) % singlePageItemCount;
						GuideListGuide guideInfo = pagesInfo.get(currentPosAtPag).get(mPosition);
						OpenGuideTools.openGuide(ActivitySearchGuideList.this,guideInfo.getHand_id());
					}
				}
			}
		});
		slv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!NetUtil.cheackNet(context)) {
					onLoadCompleted();
				} else {
					// The map is rebuilt without page, so a pull-down always fetches the first
					// page and the handler then resets paging.
					paramsMap.clear();
					paramsMap.put("keyword", searchConent);
					url="http://www.handicraft.example/index.php?m=Mobq_course&a=search";
					AsynFillData(url, ACCESS_REFRESH, paramsMap);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!NetUtil.cheackNet(context)) {
					Utils.showToast(ActivitySearchGuideList.this,
							getString(R.string.net_out), 0);
					onLoadCompleted();
				} else {
					// With currentVisPage 2 and totalPage 3, this requests page 3; once page 3 is
					// loaded, a further pull shows the end toast and switches the list to
					// pull-from-start, so pulling up stops.
					if (currentVisPage + 1 <= totalPage) {
						int requestPage = currentVisPage + 1;
						paramsMap.clear();
						paramsMap.put("keyword", searchConent);
						paramsMap.put("page", requestPage + "");
						url="http://www.handicraft.example/index.php?m=Mobq_course&a=search";
						AsynFillData(url, ACCESS_LOADMORE, paramsMap);
					} else {
						Utils.showToast(ActivitySearchGuideList.this,getString(R.string.is_all), 0);
						onLoadCompleted();
						slv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_guides_list_back:
			finish();
			break;

		default:
			break;
		}
	}

	private class GuidesAdapter extends BaseAdapter {
		private DisplayImageOptions opts = null;

		private DisplayImageOptions getOptions() {
			if (opts == null) {
				opts = ImageLoaderUtil.getCircleHeaderOption(90);
			}
			return opts;
		}

		@Override
		public int getCount() {
			return isNull ? 1 : currentTotalItem;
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
		public View getView(final int position, View convertView,ViewGroup parent) {
			View view = null;
			SmartImageView siv_guide = null;
			TextView tv_activity = null;
			TextView tv_title = null;
			TextView tv_author = null;
			SmartImageView siv_creater = null;
			ImageView imgVip = null;
			if (isNull) {
				// The placeholder fills the window height minus 100 dp.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,windHeight-DensityUtil.dip2px(ActivitySearchGuideList.this.context,100));
				view = View.inflate(context,R.layout.crafter_search_guide_fail, null);
				view.setLayoutParams(params);
			} else {
				// Same page split as the click handler but without the shift; with 10 per page,
				// position 25 reads page 2, item 5.
				int currentPosAtPag = position / singlePageItemCount;
				int mPosition = position % singlePageItemCount;
				// Only recycled rows that carry a ViewHolder are reused, so the placeholder view
				// is never rebound as a guide row.
				if (convertView != null && convertView.getTag() instanceof ViewHolder) {
					view = convertView;
					ViewHolder viewHolder = (ViewHolder) view.getTag();
					siv_guide = viewHolder.siv_guide;
					tv_activity = viewHolder.tv_activity;
					tv_title = viewHolder.tv_title;
					tv_author = viewHolder.tv_author;
					siv_creater = viewHolder.siv_creater;
					imgVip = viewHolder.imgVip;
				} else {
					view = View.inflate(ActivitySearchGuideList.this,R.layout.crafter_guide_list_item, null);
					siv_guide = (SmartImageView) view.findViewById(R.id.siv_guide_cover);
					siv_creater = (SmartImageView) view.findViewById(R.id.siv_creater_header);
					imgVip = (ImageView) view.findViewById(R.id.img_vip);
					tv_title = (TextView) view.findViewById(R.id.tv_guide_title);
					tv_author = (TextView) view.findViewById(R.id.tv_guide_creater);
					tv_activity = (TextView) view.findViewById(R.id.tv_guide_interact);
					ViewHolder viewHolder = new ViewHolder();
					viewHolder.tv_activity = tv_activity;
					viewHolder.siv_guide = siv_guide;
					viewHolder.imgVip = imgVip;
					viewHolder.tv_author = tv_author;
					viewHolder.siv_creater = siv_creater;
					viewHolder.tv_title = tv_title;
					view.setTag(viewHolder);
				}
				GuideListGuide guideInfo = pagesInfo.get(currentPosAtPag).get(mPosition);
				if (guideInfo != null) {
					siv_guide.setImageUrl(guideInfo.getHost_pic(),angleSize);
					tv_activity.setText("人气" + guideInfo.getView()+ "/收藏" + guideInfo.getCollect() + "/评论"+ guideInfo.getComment());
					tv_title.setText(guideInfo.getSubject());
					tv_author.setText(guideInfo.getUser_name());
					siv_creater.setImageUrl(guideInfo.getFace_pic(),getOptions());
					// The badge shows only when hand_daren is exactly "1"; INVISIBLE keeps its
					// space in the layout.
					imgVip.setVisibility("1".equals(guideInfo.getHand_daren())? View.VISIBLE: View.INVISIBLE);
				}
				// The cover height is reapplied on every bind, including reused rows.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
				siv_guide.setLayoutParams(params);
			}
			return view;
		}

	}

	static class ViewHolder {
		SmartImageView siv_guide;
		TextView tv_activity;
		TextView tv_title;
		TextView tv_author;
		SmartImageView siv_creater;
		ImageView imgVip;
	}

	@Override
	public void stopTask() {
		// Cancels the last started request, which is the only one tracked, and drops the reference
		// to it.
		if (runningTask != null) {
			runningTask.cancel(true);
			runningTask = null;
		}
	}

}
