/*
 * Shows the signed-in user's draft guides as a paged pull-to-refresh list and opens a chosen draft
 * for editing. Pull-down and the first load, which runs 200 ms after start when the network is up,
 * fetch page one and reset the list. Pull-up appends the next page. Each fetch runs in a
 * MyHttpTask whose result is posted to the shared Handler, and the Handler updates the page state
 * that DraftAdapter reads. Tapping a row fetches that draft's full details, flattens them with
 * initSource into maps keyed by integer section, and passes those to ActivityCreateGuide in an
 * Intent.
 */
package com.selbemex.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.engine.CreateGuideEngine;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CGuideEditInfo;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.GuideContentCates;
import com.selbemex.pbean.GuideContentStep;
import com.selbemex.pbean.GuideContentTools;
import com.selbemex.pbean.GuideListGuide;
import com.selbemex.pbean.UserCollects;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.mainmodule.FragmentsController;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityDraftGuidesList extends BaseActivity {

	// 下拉刷新成功
	private final int REFRESH_SUCCESS = 0;

	// 加载更多成功
	private final int LOADMORE_SUCCESS = 1;

	// 刷新时访问网络
	private final int ACCESS_REFRESH = 99;

	// 加载更多时访问网络
	private final int ACCESS_LOADMORE = 98;

	// 加载草稿详细信息成功
	private final int LOAD_DETAILS_SUCCESS = 2;

	// 加载草稿详细信息失败
	private final int LOAD_DETAILS_FALI = 3;

	private ImageButton iv_back;
	private RefreshListView slv;
	private Button bt_edit;
	private Intent intent;

	/**
	 * Row height in dp; getView converts it to pixels with DensityUtil.dip2px for each real draft
	 * row.
	 */
	private final int collectsItemHeight = 81;
	private boolean isUserDelete = true;

	private long lastRefreshTime;
	private UserCollects userCollects;
	private DraftAdapter mAdapter;
	private ArrayList<GuideListGuide> guidesInfo;

	// 加载数据完成
	private final int DATA_LOAD_SUCCESS = 0;

	private int totalCount = 0;
	private int totalPage = 0;
	private int currentVisPage = 1;
	/**
	 * Size of the first page from the last non-empty refresh, used as the divisor that maps a flat
	 * list position to a page and an index in that page. It stays 0 until such a refresh, so the
	 * adapter and click listener depend on isNull or currentTotalItem keeping them from dividing
	 * before then.
	 */
	private int singlePageItemCount = 0;
	/**
	 * Set only when a successful refresh returns no drafts; the adapter then shows one full-height
	 * placeholder row instead of the pages.
	 */
	private boolean isNull = false;
	/**
	 * Row count reported by the adapter: page one's size after a refresh, the sum of all page
	 * sizes after a load-more, and 0 when the server reports failure.
	 */
	private int currentTotalItem;
	/**
	 * Task for the detail request of a tapped draft; it is also handed to the progress dialog and
	 * cancelled in stopTask.
	 */
	private MyHttpTask<String, Boolean> runningTask = null;
	/**
	 * Task for list requests, both refresh and load-more; the newest one replaces the reference.
	 */
	private MyHttpTask<String, Boolean> runningTaskOne = null;
	private CGuideEditInfo guideInfo;
	private CommonResp collectResp;
	/**
	 * Loaded pages in request order; index 0 is page one. A refresh clears it and load-more
	 * appends to it.
	 */
	private ArrayList<ArrayList<GuideListGuide>> pagesInfo;
	/**
	 * Draft contents keyed by section number (2000 to 2005), each section a string map; initSource
	 * rebuilds it before every hand-off to the editor.
	 */
	HashMap<Integer, HashMap<String, String>> draftGuideInfo;
	ArrayList<String> stepPicUrls;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void mySetContentView() {
		this.setContentView(R.layout.crafter_me_draft);
	}

	@Override
	protected void initData() {
		draftGuideInfo = new HashMap<Integer, HashMap<String, String>>();
		pagesInfo = new ArrayList<ArrayList<GuideListGuide>>();
		if (NetUtil.cheackNet(this.context)) {
			// Waits 200 ms before showing the refreshing state and starting the request; with no
			// network no request is made and the list stays empty.
			handler.postDelayed(new Runnable() {
				public void run() {
					// 设置正在刷新状态
					slv.setRefreshingState();
					AsynFillData("http://www.handmade-site.example"
							+ "/index.php?m=Mobq_User&a=draft",
							ACCESS_REFRESH);
				}
			}, 200);
		}
	}

	/**
	 * Fetches one page of drafts and, on success, stores the parsed UserCollects in the field
	 * before posting REFRESH_SUCCESS or LOADMORE_SUCCESS according to accessType. On failure it
	 * only shows the network toast. Either way it stops the list's refresh and load-more
	 * indicators.
	 */
	private void AsynFillData(String url, final int accessType) {
		runningTaskOne = new MyHttpTask<String, Boolean>() {
			private UserEngine userEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				userEngine = BeanFactory.getImpl(UserEngine.class);
				// requestUser runs on the background thread; the parsed result is read back from
				// the same engine instance in onPostExecute, which is why the engine is kept in a
				// field of the task.
				return userEngine.requestUser(params[0]) ? true : false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					userCollects = userEngine.getUserCollects();
					if (accessType == ACCESS_REFRESH) {
						handler.sendEmptyMessage(REFRESH_SUCCESS);
					} else if (accessType == ACCESS_LOADMORE) {
						handler.sendEmptyMessage(LOADMORE_SUCCESS);
					}
				} else {
					Utils.showToast(context, getString(R.string.net_not_good),
							0);
				}
				onLoadCompleted();
				super.onPostExecute(result);
			}
		};
		runningTaskOne.executeProxy(new String[] { url });
	}

	/**
	 * Fetches the full contents of one draft. Success stores guideInfo and posts
	 * LOAD_DETAILS_SUCCESS; failure posts LOAD_DETAILS_FALI, and both Handler branches close the
	 * progress dialog opened by the click listener.
	 */
	private void AsynFillData(String url) {
		runningTask = new MyHttpTask<String, Boolean>() {
			private CreateGuideEngine createGuideEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				createGuideEngine = BeanFactory
						.getImpl(CreateGuideEngine.class);
				return createGuideEngine.upRecentInfo(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					guideInfo = createGuideEngine.getGuideInfo();
					handler.sendEmptyMessage(LOAD_DETAILS_SUCCESS);
				} else {
					//获取创建的教程信息失败
					handler.sendEmptyMessage(LOAD_DETAILS_FALI);
				}

				super.onPostExecute(result);
			}
		};
		runningTask.executeProxy(new String[] { url });
	}

	/**
	 * Runs on the main thread and is the only place that changes the page state the adapter reads,
	 * so every notifyDataSetChanged call follows its own updates.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_SUCCESS:
				if (userCollects != null) {
					if (userCollects.isStatus()) {
						guidesInfo = (ArrayList<GuideListGuide>) userCollects
								.getList();
						if (guidesInfo.size() > 0) {
							isNull = false;
							singlePageItemCount = guidesInfo.size();
							totalCount = userCollects.getCount();
							// Ceiling division of the total by the page size: 25 drafts with 10
							// per page give 25 % 10 = 5, so 25 / 10 + 1 = 3 pages, while 20 drafts
							// give exactly 2.
							totalPage = totalCount % singlePageItemCount == 0 ? totalCount
									/ singlePageItemCount
									: ((totalCount / singlePageItemCount) + 1);
							// Pull-up loading is only enabled when more than one page exists.
							if (totalPage > 1) {
								slv.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								slv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							// A refresh discards every loaded page and restarts from page one with
							// just the new list.
							currentVisPage = 1;
							pagesInfo.clear();
							pagesInfo.add(guidesInfo);
							lastRefreshTime = System.currentTimeMillis();
							currentTotalItem = singlePageItemCount;
							mAdapter.notifyDataSetChanged();
							Utils.showToast(context,
									getString(R.string.refresh_success), 0);
						} else {
							// currentTotalItem is set to 1 so the single placeholder row is
							// counted.
							isNull = true;
							currentTotalItem = 1;
							mAdapter.notifyDataSetChanged();
							Utils.showToast(context, getString(R.string.is_null),
									0);
						}
					} else {
						// The server answered but reported failure, so the list is emptied and its
						// message shown. A message equal to the not-logged-in text also opens the
						// login screen.
						currentTotalItem = 0;
						mAdapter.notifyDataSetChanged();
						Utils.showToastReal(context, userCollects.getMsg(), 0);

						//未登录
						if ("未登录".equals(userCollects.getMsg())) {
							Login.gotoLogin(ActivityDraftGuidesList.this, true);
						}
					}
				}
				onLoadCompleted();
				break;
			case LOADMORE_SUCCESS:
				if (userCollects != null) {
					if (userCollects.isStatus()) {
						guidesInfo = (ArrayList<GuideListGuide>) userCollects
								.getList();
						if (guidesInfo.size() > 0) {
							// The new page is appended and the row count recomputed as the sum of
							// every page, e.g. pages of 10, 10 and 4 give 24. An empty page leaves
							// the count and currentVisPage unchanged.
							pagesInfo.add(guidesInfo);
							currentVisPage++;
							currentTotalItem = 0;
							for (ArrayList<GuideListGuide> pageInfo : pagesInfo) {
								currentTotalItem = currentTotalItem
										+ pageInfo.size();
							}
							mAdapter.notifyDataSetChanged();
							Utils.showToast(context,
									getString(R.string.load_success), 0);
						} else {
							Utils.showToast(context, getString(R.string.is_all),
									0);
						}
					} else {
						Utils.showToastReal(context, userCollects.getMsg(), 0);

						//未登录
						if ("未登录".equals(userCollects.getMsg())) {
							Login.gotoLogin(ActivityDraftGuidesList.this, true);
						}
					}
				}
				onLoadCompleted();
				break;
			case LOAD_DETAILS_SUCCESS:
				if (guideInfo != null) {
					if (guideInfo.isStatus()) {
						// initSource fills draftGuideInfo and stepPicUrls before they are put into
						// the extras. The intent itself was created in the click listener before
						// this request started.
						int creatingStep = initSource(guideInfo);
						intent.putExtra("creatingGuideInfo", draftGuideInfo);
						intent.putExtra("stepPicUrls", stepPicUrls);
						intent.putExtra("creatingStep", creatingStep);
						intent.putExtra("guideId", guideInfo.getHand_id());
						intent.putExtra("business", guideInfo.getBusiness());
						ActivityHandover.startActivity(ActivityDraftGuidesList.this, intent);
					} else {
						Utils.showToastReal(context, guideInfo.getMsg(), 0);
						if ("未登录".equals(guideInfo.getMsg())) {
							Login.gotoLogin(ActivityDraftGuidesList.this, true);
						}
					}
				}
				PromptManager.closeProgressDialog();
				break;
			case LOAD_DETAILS_FALI:
				PromptManager.closeProgressDialog();
				Utils.showToast(context, getString(R.string.net_not_good), 0);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initTitleView() {
		iv_back = (ImageButton) findViewById(R.id.ib_me_draft_back);
	}

	@Override
	protected void initView() {
		slv = (RefreshListView) findViewById(R.id.lv_me_draft);
		slv.setPullRefreshEnable(true);
		mAdapter = new DraftAdapter();
		slv.setAdapter(mAdapter);
	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		slv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			int currentPosAtPag;// 所在页
			int mPosition;// 页中位置

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are shifted down by one before splitting into page and index:
				// with 10 drafts per page, position 13 becomes 12, giving page 1, index 2. getView
				// uses the position unshifted.
				currentPosAtPag = (position - 1) / singlePageItemCount;// 所在页
				mPosition = (position - 1) % singlePageItemCount;// 页中位置

				GuideListGuide simpleGuideInfo = pagesInfo.get(currentPosAtPag)
						.get(mPosition);
				intent = new Intent(context, ActivityCreateGuide.class);
				if (!NetUtil.cheackNet(context)) {
					Utils.showToast(context, getString(R.string.net_out), 0);
				} else {
					AsynFillData("http://www.handmade-site.example"
							+ "/index.php?m=Mobq_handmade&a=edit&id="
							+ simpleGuideInfo.getHand_id());
					// The running detail task is passed to the progress dialog together with its
					// message.
					PromptManager.showProgressDialog(context,
							"正在获取教程信息", runningTask);
				}
			}
		});
		slv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				AsynFillData("http://www.handmade-site.example"
						+ "/index.php?m=Mobq_User&a=draft", ACCESS_REFRESH);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Requests only while a further page exists; otherwise it stops the indicator and
				// switches to pull-down only so no more pull-ups start.
				if (currentVisPage + 1 <= totalPage) {
					int requestPage = currentVisPage + 1;
					AsynFillData("http://www.handmade-site.example"
							+ "/index.php?m=Mobq_User&a=draft&page="
							+ requestPage, ACCESS_LOADMORE);
				} else {
					Utils.showToast(context, getString(R.string.is_all), 0);
					onLoadCompleted();
					slv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_me_draft_back:
			finish();
			break;
		}
	}

	/**
	 * Stops both the pull-down and the pull-up indicator, whichever one is active.
	 */
	private void onLoadCompleted() {
		slv.stopRefresh();
		slv.stopLoadMore();
	}

	/**
	 * Flattens a draft into draftGuideInfo sections and returns how far it got. The result starts
	 * at 0 and is overwritten by each later non-empty section: 1 for materials, 2 for tools, 3 for
	 * steps, and 4 when any publish field is set. A draft with materials and steps but no tools or
	 * publish fields gives 3. Section 2000, with the title and brief, and section 2005 are always
	 * stored.
	 */
	private int initSource(CGuideEditInfo cGuideEditInfo) {
		int draftCreatingStep = 0;
		draftGuideInfo.clear();
		if (cGuideEditInfo != null) {
			HashMap<String, String> homeInfo = new HashMap<String, String>();
			homeInfo.put("guideTitle", cGuideEditInfo.getSubject());
			homeInfo.put("guideBrief", cGuideEditInfo.getSummary());
			draftGuideInfo.put(2000,
					homeInfo);
			if (0 != cGuideEditInfo.getMaterial().size()) {
				HashMap<String, String> materialInfo = new HashMap<String, String>();
				// Materials map name to amount, so two entries with the same name keep only the
				// later amount.
				for (GuideContentTools contentMaterial : cGuideEditInfo
						.getMaterial()) {
					materialInfo.put(contentMaterial.getName(),
							contentMaterial.getNum());
				}
				draftGuideInfo.put(2001,
						materialInfo);
				draftCreatingStep = 1;
			}
			if (0 != cGuideEditInfo.getTools().size()) {
				HashMap<String, String> toolsInfo = new HashMap<String, String>();
				for (GuideContentTools contentTools : cGuideEditInfo.getTools()) {
					toolsInfo.put(contentTools.getName(), contentTools.getNum());
				}
				draftGuideInfo.put(2002,
						toolsInfo);
				draftCreatingStep = 2;
			}
			// stepPicUrls is reset here and replaced only when the draft has steps.
			stepPicUrls = null;
			if (0 != cGuideEditInfo.getStep().size()) {
				ArrayList<String> smallStepsPics = new ArrayList<String>();
				// 键值均是服务器返回图片地址
				HashMap<String, String> stepPicsSmaToBig = new HashMap<String, String>();
				HashMap<String, String> stepDesSmaToDes = new HashMap<String, String>();
				// Each step's picture URL is both key and value in section 2003 and keys the step
				// text in section 2004. stepPicUrls keeps the order and any repeats that the maps
				// cannot.
				for (GuideContentStep contentStep : cGuideEditInfo.getStep()) {
					String stepUrl = contentStep.getPic();
					smallStepsPics.add(stepUrl);
					stepPicsSmaToBig.put(stepUrl,stepUrl);
					stepDesSmaToDes.put(stepUrl, contentStep.getContent());
				}
				draftGuideInfo.put(2003,
						stepPicsSmaToBig);
				draftGuideInfo.put(
						2004,
						stepDesSmaToDes);
				stepPicUrls = smallStepsPics;
				draftCreatingStep = 3;
			}
			HashMap<String, String> publishedMap = new HashMap<String, String>();
			if (!"".equals(cGuideEditInfo.getHost_pic())) {
				publishedMap.put("cover", cGuideEditInfo.getHost_pic());
			}
			if (!"".equals(cGuideEditInfo.getDifficulty())) {
				publishedMap.put("difficulty", cGuideEditInfo.getDifficulty());
			}
			// Takes the first two category entries; the second is stored only when its id is not
			// empty.
			if (0 != cGuideEditInfo.getGcate_2().size()) {
				GuideContentCates guideContentCate1 = cGuideEditInfo.getGcate_2().get(0);
				publishedMap.put("classify1ID", guideContentCate1.getCate_id());
				publishedMap.put("classify1Name", guideContentCate1.getCate_name());
				GuideContentCates guideContentCates2 = cGuideEditInfo.getGcate_2().get(1);
				if (!"".equals(guideContentCates2.getCate_id())) {
					publishedMap.put("classify2ID", guideContentCates2.getCate_id());
					publishedMap.put("classify2Name", guideContentCates2.getCate_name());
				}
			}
			if (!"".equals(cGuideEditInfo.getMade_time())) {
				publishedMap.put("made_time", cGuideEditInfo.getMade_time());
			}
			if (!"".equals(cGuideEditInfo.getTips())) {
				publishedMap.put("tips", cGuideEditInfo.getTips());
			}
			// Decided before the sale and price fields are added, so those fields alone never
			// raise the step to 4.
			if (0 != publishedMap.size()) {
				draftCreatingStep = 4;
			}
			if (!TextUtils.isEmpty(cGuideEditInfo.getIs_sale_material())) {
				publishedMap.put("is_sale_material", cGuideEditInfo.getIs_sale_material());
			}
			if (!TextUtils.isEmpty(cGuideEditInfo.getIs_sale_pro())) {
				publishedMap.put("is_sale_pro", cGuideEditInfo.getIs_sale_pro());
			}
			if (!TextUtils.isEmpty(cGuideEditInfo.getPrice_material())) {
				publishedMap.put("price_material", cGuideEditInfo.getPrice_material());
			}
			if (!TextUtils.isEmpty(cGuideEditInfo.getPrice_pro())) {
				publishedMap.put("price_pro", cGuideEditInfo.getPrice_pro());
			}
			draftGuideInfo.put(
					2005,
					publishedMap);
		}
		return draftCreatingStep;
	}

	@Override
	public void stopTask() {
		if (runningTask != null) {
			runningTask.cancel(true);
			runningTask = null;
		}
		if (runningTaskOne != null) {
			runningTaskOne.cancel(true);
			runningTaskOne = null;
		}
	}

	static class ViewHolder {
		SmartImageView siv_guide;
		TextView tv_title;
		TextView tv_author;
		TextView tv_activity;
	}

	/**
	 * Maps flat list positions onto pagesInfo. Draft rows assume every page before the last has
	 * singlePageItemCount entries.
	 */
	private class DraftAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// The placeholder fills the window height minus 100 dp, and its button opens the guide
			// creator when the network is up.
			if (isNull) {
				// 实例化内容布局所需要layoutparams
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, windHeight
								- DensityUtil.dip2px(context, 100));
				view = View.inflate(context,
						R.layout.crafter_me_no_draft_guide, null);
				Button bt_createGuide = (Button) view
						.findViewById(R.id.bt_create_guide);
				bt_createGuide.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!NetUtil.cheackNet(context)) {
							Utils.showToast(context, getString(R.string.net_out), 0);
						} else {
							 Intent intent = new Intent(context, FragmentsController.class);
				             intent.putExtra("CREATE", true);
				             intent.putExtra("isPublished", false);
							ActivityHandover.startActivity(ActivityDraftGuidesList.this, intent);
						}
					}
				});
				view.setLayoutParams(params);
			} else {
				int currentPosAtPag = position / singlePageItemCount;// 所在页
				int mPosition = position % singlePageItemCount;// 页中位置
				// 实例化内容布局所需要layoutparams
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						DensityUtil.dip2px(context, collectsItemHeight));
				// A recycled view is reused only if it has the draft image view; a recycled
				// placeholder row lacks it, so a new row is inflated instead.
				if (convertView != null
						&& convertView.findViewById(R.id.siv_me_draft_guide) != null) {
					view = convertView;
				} else {
					view = View.inflate(context,
							R.layout.crafter_me_draft_guides_item, null);
				}
				// 初始化内容布局所需控件
				SmartImageView siv_draftGuide = (SmartImageView) view
						.findViewById(R.id.siv_me_draft_guide);
				TextView tv_draftGuideName = (TextView) view
						.findViewById(R.id.tv_me_draft_guide_name);
				TextView tv_draftCreateTime = (TextView) view
						.findViewById(R.id.tv_me_draft_create_time);
				GuideListGuide guideInfo = pagesInfo.get(currentPosAtPag).get(
						mPosition);
				// Only the cover image and title are bound; the create-time view is looked up but
				// left unchanged.
				siv_draftGuide.setImageUrl(guideInfo.getHost_pic());
				tv_draftGuideName.setText(guideInfo.getSubject());
				view.setLayoutParams(params);
			}
			return view;
		}
	}
}
