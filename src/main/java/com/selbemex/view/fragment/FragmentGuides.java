/*
 * Shows a paged list of guide entries in a pull-to-refresh list, fetching each page over HTTP.
 * initData schedules the first load, pull-down reloads page 1, and pull-up asks for the next page
 * while pages remain. Each request runs in a background task whose parsed result is posted to the
 * handler as a refresh or load-more message. The handler keeps the pages in pagesInfo and updates
 * the counters that the adapter reads to map a flat row position to a page and an index within it;
 * a refresh replaces all pages with the new first page, a load-more appends one.
 */
package com.selbemex.view.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.engine.SearchEngine;
import com.selbemex.pbean.GuideListGuide;
import com.selbemex.pbean.GuideListGuideInfo;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.util.NetUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;

/** 手工列表 Fragment
 *
 */
public class FragmentGuides extends BaseFragment {
	/**
	 * Request kinds passed to AsynFillData; they decide which message code the finished task sends
	 * to the handler.
	 */
	private final int ACCESS_REFRESH = 99;	// 刷新
	private final int ACCESS_LOADMORE = 98; // 加载更多

	/**
	 * Message codes handled by the handler: the first replaces all pages, the second appends one.
	 */
	private final int REFRESH__SUCCESS = 0;
	private final int LOADMORE_SUCCESS = 1;

	private final int angleSize = 15;

	/**
	 * 当前已加载的总手工数量
	 * */
	private int currentTotalItem, totalCount = 0;
	/**
	 * 手工总页数
	 * */
	private int totalPage = 0;
	/**
	 * 当前可见手工页
	 * */
	private int currentVisPage = 1;
	/**
	 * 每一页手工数量
	 * */
	private int singlePageItemCount = 0;

	/**
	 * Pull-to-refresh list; its mode is switched to allow pull-up only when more than one page
	 * exists.
	 */
	private RefreshListView slv;
	// 以当前屏幕宽度按比例 2:3 计算图片高度
	private int marginSide, itemHeight;

	/**
	 * Most recently started request; each AsynFillData call overwrites it, so stopTask can cancel
	 * only the latest one.
	 */
	private MyHttpTask<String, Boolean> myTask = null;


	private GuidesAdapter mAdapter;

	/**
	 * 手工数据源
	 */
	protected ArrayList<GuideListGuide> guidesInfo;
	/**
	 * 按页保存的数据源
	 */
	private ArrayList<ArrayList<GuideListGuide>> pagesInfo;

	/**
	 * Last parsed response handed over by a message; cleared in onDetach.
	 */
	private GuideListGuideInfo guideListGuideInfo;

	private String type;
	/**
	 * Base request URL from the arguments; after the first delayed load it also carries the type
	 * parameter, which later page requests reuse.
	 */
	private String url;
	/**
	 * Built without an explicit Looper, so messages run on the thread that created the fragment,
	 * where touching the list and adapter is allowed.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH__SUCCESS:
					// An empty list or a false status leaves the current pages and counters
					// untouched, so the old content stays on screen.
					guideListGuideInfo = (GuideListGuideInfo) msg.obj;
					// 初始加载
					if (guideListGuideInfo != null && guideListGuideInfo.isStatus()) {
						guidesInfo = (ArrayList<GuideListGuide>) guideListGuideInfo.getList();
						if (guidesInfo.size() > 0) {
							pagesInfo.clear();
							pagesInfo.add(guidesInfo);
							// The first page's size is taken as the page size for all later pages;
							// the adapter's position arithmetic depends on it.
							singlePageItemCount = guidesInfo.size();
							currentTotalItem = singlePageItemCount;
							// 刷新视图
							mAdapter.notifyDataSetChanged();

							// Total page count rounds up: totalCount 20 with 7 per page gives 20 /
							// 7 = 2, remainder 6, so 3 pages.
							totalCount = guideListGuideInfo.getCount();
							// 计算总页数,假设总数量是20,个数是3,则页数为7;总数量是20,个数是7,则页数为3
							totalPage = totalCount % singlePageItemCount == 0 ? totalCount
									/ singlePageItemCount : totalCount / singlePageItemCount + 1;
							// With only one page, pull-up is turned off so load-more cannot be
							// triggered.
							if (totalPage > 1) {
								slv.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								slv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							// A refresh always resets to page 1, so the next pull-up requests page
							// 2.
							currentVisPage = 1;
						}
					}
					break;
				case LOADMORE_SUCCESS:
					guideListGuideInfo = (GuideListGuideInfo) msg.obj;
					if (guideListGuideInfo != null && guideListGuideInfo.isStatus()) {
						guidesInfo = (ArrayList<GuideListGuide>) guideListGuideInfo.getList();
						if (guidesInfo.size() > 0) {
							// The new page is appended after the last loaded one; this order must
							// match the page numbers, since the adapter finds rows by page index.
							pagesInfo.add(guidesInfo);
							currentVisPage++;
							// 更新已加载手工视图
							currentTotalItem = 0;
							// The total is summed over all pages rather than adding pages times
							// page size, because the last page may be shorter.
							for (ArrayList<GuideListGuide> pageInfo : pagesInfo) {
								currentTotalItem += pageInfo.size();
							}
							// 新增新页后刷新视图
							mAdapter.notifyDataSetChanged();
						}
					}
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 接收传入的参数
		type = getArguments().getString("type");
		// Requires arguments holding "type" and "url"; without an arguments bundle these calls
		// fail.
		url = getArguments().getString("url");
	}

	@Override
	public View getfragView(LayoutInflater inflater) {
		// Kept in the view field, which initView reads to find the list.
		view = inflater.inflate(R.layout.crafter_guides_list, null);
		return view;
	}

	@Override
	protected void initTitleView() {
	}

	@Override
	protected void initData() {
		marginSide = DensityUtil.dip2px(context, 11);
		// Image height is two thirds of the width left after both side margins: if winWidth is
		// 1080 and the margin converts to 33 px, (1080 - 66) * 2 / 3 = 676.
		itemHeight = ((winWidth - marginSide * 2) * 2) / 3;

		pagesInfo = new ArrayList<ArrayList<GuideListGuide>>();
		// Without a network at start, no first load is scheduled and the list stays empty until
		// the user pulls down.
		if (NetUtil.cheackNet(context)) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Runs 200 ms later on the handler's thread, puts the list into its refreshing
					// state, and appends the type to url once so that later page requests include
					// it.
					slv.setRefreshingState();
					url = url + "&type=" + type;
					AsynFillData(url, ACCESS_REFRESH);
				}
			}, 200);
		}

	}

	@Override
	protected void initView() {
		slv = (RefreshListView) view.findViewById(R.id.sl_theme);
		slv.setPullRefreshEnable(true);

		mAdapter = new GuidesAdapter();
		slv.setAdapter(mAdapter);
		// A fully transparent selector removes the row press highlight.
		slv.getRefreshableView().setSelector(new ColorDrawable(0));
		initSmartListView(inflater);
	}

	private void initSmartListView(LayoutInflater inflater) {
		slv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no network, the pull gesture is ended at once so the indicator does not
				// keep spinning.
				if (!NetUtil.cheackNet(context)) {
					onLoadCompleted();
				} else {
					// 刷新操作
					AsynFillData(url + "&page=1", ACCESS_REFRESH);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!NetUtil.cheackNet(context)) {
					onLoadCompleted();
				} else {
					// 加载更多操作
					if ((currentVisPage + 1) <= totalPage) {
						// 请求下一页
						int requestPage = currentVisPage + 1;
						AsynFillData(url + "&page=" + requestPage, ACCESS_LOADMORE);
					} else {
						onLoadCompleted();
					}
				}
			}
		});
	}

	/**
	 * The url parameter shadows the field, so each task fetches exactly the address built by its
	 * caller.
	 */
	private void AsynFillData(final String url, final int accessType) {
		myTask = new MyHttpTask<String, Boolean>() {
			private SearchEngine searchEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				searchEngine = BeanFactory.getImpl(SearchEngine.class);
				// The background step reports success only as a non-null return; the parsed data
				// is read from the same engine instance in onPostExecute.
				return searchEngine.guideGuidesInfo(params[0]) != null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// The parsed result is handed to the handler inside the message, so each
					// message carries the response of the request that sent it.
					GuideListGuideInfo info = searchEngine.getGuideListInfo();

					// A null parse result sends no message, so the list keeps its current data.
					if (info != null) {
						if (accessType == ACCESS_REFRESH) {
							handler.obtainMessage(REFRESH__SUCCESS, info).sendToTarget();
						} else if (accessType == ACCESS_LOADMORE) {
							handler.obtainMessage(LOADMORE_SUCCESS, info).sendToTarget();
						}
					}
				}
				// 关闭PullToRefreshView
				onLoadCompleted();
				super.onPostExecute(result);
			}
		};
		myTask.execute(url);
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onfragResume() {
	}

	@Override
	public void onfragPause() {
	}

	private class GuidesAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count is the number of loaded items, not the server total, so rows appear
			// only for pages already fetched.
			return currentTotalItem;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one row: the recycled view's holder supplies the widgets, then the row's guide is
		 * found by page and index.
		 */
		@Override
		public View getView(int position, final View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder = null;
//		当前手工数据所在页索引
			int currentPosAtPag = position / singlePageItemCount;
//		当前手工数据在所在页内的索引
			int mPosition = position % singlePageItemCount;

			SmartImageView siv_guide = null;
			SmartImageView siv_creater = null;
			TextView tv_activity = null;
			ImageView imgVip = null;
			TextView tv_title = null;
			TextView tv_author = null;
			LinearLayout ll_guide_bottom_frame = null;
			LinearLayout ll_guide_material_frame = null;
			LinearLayout ll_guide_goods_frame = null;
			TextView tv_guide_material = null;
			TextView tv_guide_goods = null;

			if (convertView == null) {
				view = View.inflate(context, R.layout.crafter_guide_list_item, null);
				siv_guide = (SmartImageView) view.findViewById(R.id.siv_guide_cover);

				siv_creater = (SmartImageView) view.findViewById(R.id.siv_creater_header);
				imgVip = (ImageView) view.findViewById(R.id.img_vip);
				tv_title = (TextView) view.findViewById(R.id.tv_guide_title);
				tv_author = (TextView) view.findViewById(R.id.tv_guide_creater);
				tv_activity = (TextView) view.findViewById(R.id.tv_guide_interact);
				ll_guide_bottom_frame = (LinearLayout) view.findViewById(R.id.ll_guide_bottom_frame);
				ll_guide_material_frame = (LinearLayout) view.findViewById(R.id.ll_guide_material_frame);
				ll_guide_goods_frame = (LinearLayout) view.findViewById(R.id.ll_guide_goods_frame);
				tv_guide_material = (TextView) view.findViewById(R.id.tv_guide_material);
				tv_guide_goods = (TextView) view.findViewById(R.id.tv_guide_goods);

				viewHolder = new ViewHolder();
				viewHolder.tv_activity = tv_activity;
				viewHolder.siv_guide = siv_guide;
				viewHolder.imgVip = imgVip;
				viewHolder.tv_author = tv_author;
				viewHolder.tv_title = tv_title;
				viewHolder.siv_creater = siv_creater;
                viewHolder.ll_guide_bottom_frame = ll_guide_bottom_frame;
                viewHolder.ll_guide_material_frame = ll_guide_material_frame;
                viewHolder.ll_guide_goods_frame = ll_guide_goods_frame;
                viewHolder.tv_guide_material = tv_guide_material;
                viewHolder.tv_guide_goods = tv_guide_goods;
				view.setTag(viewHolder);
			} else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
				siv_guide = viewHolder.siv_guide;
				siv_creater = viewHolder.siv_creater;
				tv_activity = viewHolder.tv_activity;
				imgVip = viewHolder.imgVip;
				tv_title = viewHolder.tv_title;
				tv_author = viewHolder.tv_author;
                ll_guide_bottom_frame = viewHolder.ll_guide_bottom_frame;
                ll_guide_material_frame = viewHolder.ll_guide_material_frame;
                ll_guide_goods_frame = viewHolder.ll_guide_goods_frame;
                tv_guide_material = viewHolder.tv_guide_material;
                tv_guide_goods = viewHolder.tv_guide_goods;
				// A recycled row may still carry a previous guide's click listener; it is cleared
				// before a new one is set.
				view.setOnClickListener(null);
				LogUtil.i(TAG, "复用.........");
			}

			GuideListGuide guideInfo = null;
			// Guards a short last page; if no guide is found the recycled row keeps whatever it
			// showed before.
			if (mPosition < (pagesInfo.get(currentPosAtPag).size())) {
				guideInfo = pagesInfo.get(currentPosAtPag).get(mPosition);
			}
			if (guideInfo != null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
				siv_guide.setLayoutParams(params);
				siv_guide.setImageUrl(guideInfo.getHost_pic(),
                        ImageLoaderUtil.getEconomyOption());
                tv_activity.setText(guideInfo.getView() + "人气/" + guideInfo.getLaud() + "赞/"
                        + guideInfo.getCollect() + "收藏/" + guideInfo.getComment() + "评论");
				tv_title.setText(guideInfo.getSubject());
				tv_author.setText(guideInfo.getUser_name());
				siv_creater.setImageUrl(guideInfo.getFace_pic(),
						ImageLoaderUtil.getCircleHeaderOption(90));
                final String userId = guideInfo.getUser_id();
                siv_creater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                         GoToOtherHome.goToUserHome(getActivity(), userId);
                    }
                });
				// The VIP badge uses INVISIBLE rather than GONE, so the row layout keeps the same
				// space either way.
				imgVip.setVisibility("1".equals(guideInfo.getHand_daren()) ? View.VISIBLE : View.INVISIBLE);
                final String guideId = guideInfo.getHand_id();
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 打开手工详情
                        OpenGuideTools.openGuide(getActivity(), guideId);
                    }
                });
//			销售情况
                ll_guide_bottom_frame = viewHolder.ll_guide_bottom_frame;
                ll_guide_material_frame = viewHolder.ll_guide_material_frame;
                ll_guide_goods_frame = viewHolder.ll_guide_goods_frame;
                tv_guide_material = viewHolder.tv_guide_material;
                tv_guide_goods = viewHolder.tv_guide_goods;
                // The purchase bar shows only when at least one sale flag is "1" and at least one
                // price is non-empty; each part then shows only if its own flag is "1" and its own
                // price is non-empty.
                if (!"1".equals(guideInfo.getIs_sale_material()) && !"1".equals(guideInfo.getIs_sale_pro())) {
                    ll_guide_bottom_frame.setVisibility(View.GONE);
                } else {
//				价格不存在，不显示选购条
                    if (TextUtils.isEmpty(guideInfo.getPrice_material()) && TextUtils.isEmpty(guideInfo.getPrice_pro())) {
                        ll_guide_bottom_frame.setVisibility(View.GONE);
                    } else {
                        ll_guide_bottom_frame.setVisibility(View.VISIBLE);
                        if ("1".equals(guideInfo.getIs_sale_material())) {
                            if (!TextUtils.isEmpty(guideInfo.getPrice_material())) {
                                ll_guide_material_frame.setVisibility(View.VISIBLE);
                                tv_guide_material.setText("￥" + guideInfo.getPrice_material());
                            } else {
                                ll_guide_material_frame.setVisibility(View.GONE);
                            }
                        } else {
                            ll_guide_material_frame.setVisibility(View.GONE);
                        }

                        if ("1".equals(guideInfo.getIs_sale_pro())) {
                            if (!TextUtils.isEmpty(guideInfo.getPrice_pro())) {
                                ll_guide_goods_frame.setVisibility(View.VISIBLE);
                                tv_guide_goods.setText("￥" + guideInfo.getPrice_pro());
                            } else {
                                ll_guide_goods_frame.setVisibility(View.GONE);
                            }
                        } else {
                            ll_guide_goods_frame.setVisibility(View.GONE);
                        }
                    }
                }

            }
			return view;

		}

	}

	/**
	 * PullToRefreshVIew加载完毕
	 */
	private void onLoadCompleted() {
		// Ends both the pull-down and the pull-up state, since the caller does not track which
		// gesture started the request.
		slv.stopRefresh();
		slv.stopLoadMore();
	}

	@Override
	public void stopTask() {
		if (myTask != null) {
			// Cancels only the latest task and drops the reference so it is not cancelled again.
			myTask.cancel(true);
			myTask = null;
		}
	}
	
	@Override
	public void onDetach() {
		if (pagesInfo != null) {
			// guidesInfo is also the last page inside pagesInfo, so both are cleared together with
			// the cached response when the fragment detaches.
			pagesInfo.clear();
		}
		if (guidesInfo != null) {
			guidesInfo.clear();
		}
		guideListGuideInfo = null;
		super.onDetach();
	}

	/**
	 * Caches a row's widgets in the view's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		SmartImageView siv_creater;
		LinearLayout ll_guide_material_frame;
		LinearLayout ll_guide_goods_frame;
		LinearLayout ll_guide_bottom_frame;

		SmartImageView siv_guide;
		ImageView imgVip;
		TextView tv_guide_material;
		TextView tv_guide_goods;
		TextView tv_title;
		TextView tv_author;
		TextView tv_activity;
	}
}
