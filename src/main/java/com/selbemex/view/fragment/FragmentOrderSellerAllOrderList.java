/*
 * Shows the seller's orders in a pull-to-refresh list, filtered by one of six status tabs, and
 * pages through them with a last-id cursor. The url field holds the current filter and lastId
 * holds the cursor. Tab taps, pull-down and the update broadcast reset lastId and reload, while
 * pull-up adds last_id to url. AsyncGetOrderList is called with the request URL, and
 * handlerMessage takes each reply: it either replaces mDataList and refreshes the tab badges
 * through initTop, or appends to the list. MyAdapter then redraws rows from that same list, and
 * each row offers status-dependent actions that open the delivery or order-detail screens.
 */
package com.selbemex.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selbemex.pbean.OrderInfo;
import com.selbemex.pbean.OrderInfoBean;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.ListViewEmptyUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.ActivityOrderDelivery;
import com.selbemex.view.ActivityOrderViewOrder;
import com.selbemex.view.base.BaseFragmentPay;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 卖家-所有订单列表
 */
public class FragmentOrderSellerAllOrderList extends BaseFragmentPay {

	/**
	 * Runs in Mode.BOTH while more pages may exist, and in PULL_FROM_START once a reply brings no
	 * orders, so pull-up is then turned off.
	 */
	private PullToRefreshListView mListView = null;
	private MyAdapter mAdapter = null;
	/**
	 * Shared with MyAdapter by reference through update, so clear and addAll on this list change
	 * what the adapter draws once notifyDataSetChanged runs.
	 */
	private List<OrderInfo> mDataList = null;
	private final int LOAD_NUM = 4;
	/**
	 * Paging cursor: an empty string means the next reply is treated as a first page and replaces
	 * the list; otherwise the reply is appended.
	 */
	private String lastId = "";
	private LinearLayout ll_all_order;
	private LinearLayout ll_pending_payment_order;
	private LinearLayout ll_paid_order;
	private LinearLayout ll_shipped_order;
	private LinearLayout ll_closed_order;
	private LinearLayout ll_finished_order;
	private ImageView iv_all_order;
	private TextView tv_all_order;
	private TextView tv_all_order_tip;
	private ImageView iv_closed_order;
	private TextView tv_closed_order;
	private TextView tv_closed_order_tip;
	private ImageView iv_finished_order;
	private TextView tv_finished_order;
	private TextView tv_finished_order_tip;
	private ImageView iv_paid_order;
	private TextView tv_paid_order;
	private TextView tv_paid_order_tip;
	private ImageView iv_pending_payment_order;
	private TextView tv_pending_payment_order;
	private TextView tv_pending_payment_order_tip;
	private ImageView iv_shipped_order;
	private TextView tv_shipped_order;
	private TextView tv_shipped_order_tip;
	/**
	 * Created and registered once in onActivityCreated and unregistered in onDestroy; it stays
	 * null until then.
	 */
	private OrderListBroadCastReceiver refreshReceiver;
	/**
	 * Base request for the selected tab; the tab clicks and the receiver overwrite it, and both
	 * pull directions reuse it, so a refresh stays on the current filter.
	 */
	private String url = "http://www.crafts.example/index.php?m=Mob_order&a=order_seller";

	@Override
	public View getfragView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.order_seller_all_order_list, null);
	}

	@Override
	protected void initData() {
		// Reuses the existing list if present so the adapter keeps pointing at the same object;
		// relies on mAdapter already being built in initView.
		if (mDataList == null) {
			mDataList = new ArrayList<OrderInfo>();
		} else {
			mDataList.clear();
		}
		mAdapter.update(mDataList);
		// First load uses the bare url with lastId as set, so the reply is handled as a first page
		// while lastId is empty.
		AsyncGetOrderList(url);
	}

	@Override
	protected void initTitleView() {
	}

	@Override
	protected void initView() {
		ll_all_order = (LinearLayout) findViewById(R.id.ll_all_order);
		ll_closed_order = (LinearLayout) findViewById(R.id.ll_closed_order);
		ll_finished_order = (LinearLayout) findViewById(R.id.ll_finished_order);
		ll_paid_order = (LinearLayout) findViewById(R.id.ll_paid_order);
		ll_pending_payment_order = (LinearLayout) findViewById(R.id.ll_pending_payment_order);
		ll_shipped_order = (LinearLayout) findViewById(R.id.ll_shipped_order);
		iv_all_order = (ImageView) findViewById(R.id.iv_all_order);
		tv_all_order = (TextView) findViewById(R.id.tv_all_order);
		tv_all_order_tip = (TextView) findViewById(R.id.tv_all_order_tip);
		iv_closed_order = (ImageView) findViewById(R.id.iv_closed_order);
		tv_closed_order = (TextView) findViewById(R.id.tv_closed_order);
		tv_closed_order_tip = (TextView) findViewById(R.id.tv_closed_order_tip);
		iv_finished_order = (ImageView) findViewById(R.id.iv_finished_order);
		tv_finished_order = (TextView) findViewById(R.id.tv_finished_order);
		tv_finished_order_tip = (TextView) findViewById(R.id.tv_finished_order_tip);
		iv_paid_order = (ImageView) findViewById(R.id.iv_paid_order);
		tv_paid_order = (TextView) findViewById(R.id.tv_paid_order);
		tv_paid_order_tip = (TextView) findViewById(R.id.tv_paid_order_tip);
		iv_pending_payment_order = (ImageView) findViewById(R.id.iv_pending_payment_order);
		tv_pending_payment_order = (TextView) findViewById(R.id.tv_pending_payment_order);
		tv_pending_payment_order_tip = (TextView) findViewById(R.id.tv_pending_payment_order_tip);
		iv_shipped_order = (ImageView) findViewById(R.id.iv_shipped_order);
		tv_shipped_order = (TextView) findViewById(R.id.tv_shipped_order);
		tv_shipped_order_tip = (TextView) findViewById(R.id.tv_shipped_order_tip);
		mListView = (PullToRefreshListView) findViewById(R.id.list_fragment_single_list);
		// Sets the empty-state layout with the seller's empty-order text, shown whenever the
		// adapter reports zero rows.
		ListViewEmptyUtil.setPullToRefreshListViewEmptyLayout(context, mListView, R.string.order_empty_text_seller, true);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		// OnRefreshListener2 splits the two gestures: pull-down restarts from the first page and
		// pull-up continues from the cursor.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing the cursor before the request makes handlerMessage replace the list
				// instead of appending the first page again.
				lastId = "";
				AsyncGetOrderList(url);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: with url for all orders and lastId "55", the request is url +
				// "&last_id=55", and the reply is appended because lastId is non-empty.
				AsyncGetOrderList(url + "&last_id=" + lastId);
			}

		});
		// The fragment itself is the click listener; onClick tells the six tabs apart by view id.
		ll_all_order.setOnClickListener(this);
		ll_closed_order.setOnClickListener(this);
		ll_finished_order.setOnClickListener(this);
		ll_paid_order.setOnClickListener(this);
		ll_pending_payment_order.setOnClickListener(this);
		ll_shipped_order.setOnClickListener(this);
		
	}

	@Override
	public void onfragResume() {

	}

	@Override
	public void onfragPause() {

	}

	@Override
	protected void stopTask() {
	}

	@Override
	public void onClick(View v) {
		// Every tab case follows the same four steps: set the filtered url, reset the cursor,
		// empty the list so old rows vanish before the reply arrives, then request the first page.
		switch (v.getId()) {
			case R.id.ll_all_order:
				url = "http://www.crafts.example/index.php?m=Mob_order&a=order_seller";
				lastId = "";
				mDataList.clear();
				mAdapter.update(mDataList);
				AsyncGetOrderList(url);
				break;
			case R.id.ll_pending_payment_order:
				url = "http://www.crafts.example/index.php?m=Mob_order&a=order_seller&order_status=daifukuan";
				lastId = "";
				mDataList.clear();
				mAdapter.update(mDataList);
				AsyncGetOrderList(url);
				break;
			case R.id.ll_paid_order:
				url = "http://www.crafts.example/index.php?m=Mob_order&a=order_seller&order_status=daifahuo";
				lastId = "";
				mDataList.clear();
				mAdapter.update(mDataList);
				AsyncGetOrderList(url);
				break;
			case R.id.ll_shipped_order:
				url = "http://www.crafts.example/index.php?m=Mob_order&a=order_seller&order_status=yifahuo";
				lastId = "";
				mDataList.clear();
				mAdapter.update(mDataList);
				AsyncGetOrderList(url);
				break;
			case R.id.ll_closed_order:
				url = "http://www.crafts.example/index.php?m=Mob_order&a=order_seller&order_status=yiquxiao";
				lastId = "";
				mDataList.clear();
				mAdapter.update(mDataList);
				AsyncGetOrderList(url);
				break;
			case R.id.ll_finished_order:
				url = "http://www.crafts.example/index.php?m=Mob_order&a=order_seller&order_status=yiwancheng";
				lastId = "";
				mDataList.clear();
				mAdapter.update(mDataList);
				AsyncGetOrderList(url);
				break;
			default:
				break;
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		// Called before the switch so the refresh spinner stops on every reply, including failures
		// and unhandled codes.
		mListView.onRefreshComplete();

		switch (msg.what) {
			case 2:
				// arg1: 300 = order list loaded, 301/302 = request failed
				switch (msg.arg1) {
					case 300:
						OrderInfoBean oib = (OrderInfoBean) msg.obj;
						// When status is false only the server message is shown; the list, cursor
						// and pull mode stay as they were.
						if (oib.isStatus()) {
							if (oib.getList() != null && oib.getList().size() > 0) {
								// A non-empty cursor means this reply answers a pull-up, so its
								// orders go after the existing rows and the tab badges are left
								// alone.
								if (!TextUtils.isEmpty(lastId)) {
									mDataList.addAll(oib.getList());
									mAdapter.update(mDataList);
								} else {
									// First-page replies refresh the counts and highlighted tab
									// before the list is replaced.
									initTop(oib);
									mDataList.clear();
									mDataList.addAll(oib.getList());
									mAdapter.update(mDataList);
								}
								// Re-enables pull-up in case an earlier empty reply had limited
								// the list to pull-down only.
								mListView.setMode(PullToRefreshBase.Mode.BOTH);
								// The cursor only advances when the reply carries a last_id; an
								// empty one keeps the previous value, so the next pull-up sends
								// the same last_id.
								if (!TextUtils.isEmpty(oib.getLast_id())) {
									lastId = oib.getLast_id();
								}
							} else {
								// An empty page still updates badges and the highlight, and
								// pull-up is turned off so no request follows a page with no
								// orders; pull-down turns it back on through a later non-empty
								// reply.
								initTop(oib);
								mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							// The server's message is toasted on every successful reply, whether
							// or not it had orders.
							Utils.showToastReal(context, oib.getMsg(), 0);
						} else {
							Utils.showToastReal(context, oib.getMsg(), 0);
						}
						break;
					case 301:
						Utils.showToastReal(context, R.string.is_wrong, 0);
						break;
					case 302:
						Utils.showToastReal(context, R.string.is_wrong, 0);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Updates the six count badges and the selected-tab styling from one reply. Each count is a
	 * string shown as-is; a badge is hidden when its count is empty or exactly "0". Example:
	 * all_count "12" shows "12", while "0" or "" hides the badge.
	 */
	private void initTop(OrderInfoBean orderInfoBean) {
		if (TextUtils.isEmpty(orderInfoBean.getAll_count()) || "0".equals(orderInfoBean.getAll_count())) {
			tv_all_order_tip.setVisibility(View.GONE);
		} else {
			tv_all_order_tip.setVisibility(View.VISIBLE);
			tv_all_order_tip.setText(orderInfoBean.getAll_count());
		}

		if (TextUtils.isEmpty(orderInfoBean.getYiquxiao_count()) || "0".equals(orderInfoBean.getYiquxiao_count())) {
			tv_closed_order_tip.setVisibility(View.GONE);
		} else {
			tv_closed_order_tip.setVisibility(View.VISIBLE);
			tv_closed_order_tip.setText(orderInfoBean.getYiquxiao_count());
		}

		if (TextUtils.isEmpty(orderInfoBean.getYiwancheng_count()) || "0".equals(orderInfoBean.getYiwancheng_count())) {
			tv_finished_order_tip.setVisibility(View.GONE);
		} else {
			tv_finished_order_tip.setVisibility(View.VISIBLE);
			tv_finished_order_tip.setText(orderInfoBean.getYiwancheng_count());
		}

		if (TextUtils.isEmpty(orderInfoBean.getDaifahuo_count()) || "0".equals(orderInfoBean.getDaifahuo_count())) {
			tv_paid_order_tip.setVisibility(View.GONE);
		} else {
			tv_paid_order_tip.setVisibility(View.VISIBLE);
			tv_paid_order_tip.setText(orderInfoBean.getDaifahuo_count());
		}

		if (TextUtils.isEmpty(orderInfoBean.getDaifukuan_count()) || "0".equals(orderInfoBean.getDaifukuan_count())) {
			tv_pending_payment_order_tip.setVisibility(View.GONE);
		} else {
			tv_pending_payment_order_tip.setVisibility(View.VISIBLE);
			tv_pending_payment_order_tip.setText(orderInfoBean.getDaifukuan_count());
		}

		if (TextUtils.isEmpty(orderInfoBean.getYifahuo_count()) || "0".equals(orderInfoBean.getYifahuo_count())) {
			tv_shipped_order_tip.setVisibility(View.GONE);
		} else {
			tv_shipped_order_tip.setVisibility(View.VISIBLE);
			tv_shipped_order_tip.setText(orderInfoBean.getYifahuo_count());
		}
		// Resets every tab to its plain icon and grey text first, so only the branch below can
		// leave one tab highlighted.
		iv_all_order.setImageResource(R.drawable.img_all_order);
		tv_all_order.setTextColor(getResources().getColor(R.color.order_all_order_list_top_tv_grey));
		iv_closed_order.setImageResource(R.drawable.img_closed_order);
		tv_closed_order.setTextColor(getResources().getColor(R.color.order_all_order_list_top_tv_grey));
		iv_finished_order.setImageResource(R.drawable.img_finished_order);
		tv_finished_order.setTextColor(getResources().getColor(R.color.order_all_order_list_top_tv_grey));
		iv_paid_order.setImageResource(R.drawable.img_paid_order);
		tv_paid_order.setTextColor(getResources().getColor(R.color.order_all_order_list_top_tv_grey));
		iv_pending_payment_order.setImageResource(R.drawable.img_pending_payment_order);
		tv_pending_payment_order.setTextColor(getResources().getColor(R.color.order_all_order_list_top_tv_grey));
		iv_shipped_order.setImageResource(R.drawable.img_shipped_order);
		tv_shipped_order.setTextColor(getResources().getColor(R.color.order_all_order_list_top_tv_grey));

		// The highlight follows the order_status echoed in the reply, not the tab that was tapped:
		// empty marks the all-orders tab, a known status marks its tab, and any other value leaves
		// all six grey.
		if (TextUtils.isEmpty(orderInfoBean.getOrder_status())) {
			iv_all_order.setImageResource(R.drawable.img_all_order_selected);
			tv_all_order.setTextColor(getResources().getColor(R.color.order_tv_red));
		} else if ("yiquxiao".equals(orderInfoBean.getOrder_status())) {
			iv_closed_order.setImageResource(R.drawable.img_closed_order_selected);
			tv_closed_order.setTextColor(getResources().getColor(R.color.order_tv_red));
		} else if ("yiwancheng".equals(orderInfoBean.getOrder_status())) {
			iv_finished_order.setImageResource(R.drawable.img_finished_order_selected);
			tv_finished_order.setTextColor(getResources().getColor(R.color.order_tv_red));
		} else if ("daifahuo".equals(orderInfoBean.getOrder_status())) {
			iv_paid_order.setImageResource(R.drawable.img_paid_order_selected);
			tv_paid_order.setTextColor(getResources().getColor(R.color.order_tv_red));
		} else if ("daifukuan".equals(orderInfoBean.getOrder_status())) {
			iv_pending_payment_order.setImageResource(R.drawable.img_pending_payment_order_selected);
			tv_pending_payment_order.setTextColor(getResources().getColor(R.color.order_tv_red));
		} else if ("yifahuo".equals(orderInfoBean.getOrder_status())) {
			iv_shipped_order.setImageResource(R.drawable.img_shipped_order_selected);
			tv_shipped_order.setTextColor(getResources().getColor(R.color.order_tv_red));
		}
	}

	/**
	 * Binds OrderInfo rows to the order list item layout; it holds no copy of the data, only the
	 * list passed to update.
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * Starts as an empty list so getCount returns 0 before the first update; the null check in
		 * getCount covers update(null).
		 */
		private List<OrderInfo> dataList = new ArrayList<OrderInfo>();

		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		/**
		 * Stores the given list reference and calls notifyDataSetChanged, which the ListView needs
		 * before it redraws.
		 */
		public void update(List<OrderInfo> lis) {
			dataList = lis;
			notifyDataSetChanged();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Uses the view-holder pattern: a new row inflates the layout and caches its child views
		 * in a Holder tag, and a recycled row reuses them. The fields are then refilled for the
		 * order at position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(R.layout.order_my_orders_list_item, null);
				holder.view_order_goods_info = (LinearLayout) convertView.findViewById(R.id.view_order_goods_info);
				holder.ll_order_sn = (LinearLayout) convertView.findViewById(R.id.ll_order_sn);
				holder.ll_goto_order_detail = (LinearLayout) convertView.findViewById(R.id.ll_goto_order_detail);
				holder.tv_order_sn = (TextView) convertView.findViewById(R.id.tv_order_sn);
				holder.tv_order_create_time = (TextView) convertView.findViewById(R.id.tv_order_create_time);
				holder.order_goods_pic = (SmartImageView) convertView.findViewById(R.id.order_goods_pic);
				holder.order_goods_name = (TextView) convertView.findViewById(R.id.order_goods_name);
				holder.order_goods_type = (TextView) convertView.findViewById(R.id.order_goods_type);
				holder.order_goods_price = (TextView) convertView.findViewById(R.id.order_goods_price);
				holder.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
				holder.btn_order_list_left = (Button) convertView.findViewById(R.id.btn_order_list_left);
				holder.btn_order_list_right = (Button) convertView.findViewById(R.id.btn_order_list_right);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// position comes from the ListView and stays below getCount, which is dataList.size().
			final OrderInfo orderInfo = dataList.get(position);
			holder.ll_order_sn.setVisibility(View.VISIBLE);
			holder.tv_order_sn.setText(orderInfo.getOrder_sn());
			holder.tv_order_create_time.setText(orderInfo.getAdd_time());
			holder.order_goods_pic.setImageUrl(orderInfo.getHost_pic());
			holder.order_goods_name.setText(orderInfo.getSubject());
			holder.order_goods_price.setText("￥" + orderInfo.getPrice());
			holder.order_goods_type.setText(orderInfo.getGtype());
			holder.order_goods_type.setText(orderInfo.getGtype());
			holder.ll_goto_order_detail.setVisibility(View.VISIBLE);
			// Status selects the label, colour and right-hand button. daifahuo opens the delivery
			// screen in edit mode, yifahuo and yiwancheng open it in view mode, and daifukuan and
			// yiquxiao hide both buttons.
			if ("daifahuo".equals(orderInfo.getOrder_status())) {
				holder.btn_order_list_left.setVisibility(View.GONE);
				holder.btn_order_list_right.setVisibility(View.VISIBLE);
				holder.btn_order_list_right.setText(R.string.order_operation_ship);
				holder.tv_order_state.setText(R.string.order_status_seller_paid);
				holder.tv_order_state.setTextColor(getResources().getColor(R.color.order_tv_red));
				// A new listener is set on each bind, so a recycled button opens the order of the
				// row it now shows rather than an earlier one.
				holder.btn_order_list_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intentDelivery = new Intent(context, ActivityOrderDelivery.class);
						// is_view_delivery false opens the delivery screen for entering shipment
						// details; buyer_or_seller false marks the caller as the seller side.
						intentDelivery.putExtra("is_view_delivery", false);
						intentDelivery.putExtra("buyer_or_seller", false);
						intentDelivery.putExtra("order_id", orderInfo.getOrder_id());
						ActivityHandover.startActivity(getActivity(), intentDelivery);
					}
				});
			} else if ("daifukuan".equals(orderInfo.getOrder_status())) {
				holder.btn_order_list_left.setVisibility(View.GONE);
				holder.btn_order_list_right.setVisibility(View.GONE);
				holder.tv_order_state.setText(R.string.order_status_seller_pending_payment);
				holder.tv_order_state.setTextColor(getResources().getColor(R.color.order_tv_red));
			} else if ("yifahuo".equals(orderInfo.getOrder_status())) {
				holder.btn_order_list_left.setVisibility(View.GONE);
				holder.btn_order_list_right.setVisibility(View.VISIBLE);
				holder.btn_order_list_right.setText(R.string.order_operation_shipping);
				holder.tv_order_state.setText(R.string.order_status_seller_shipped);
				holder.tv_order_state.setTextColor(getResources().getColor(R.color.order_tv_red));
				holder.btn_order_list_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intentDelivery = new Intent(context, ActivityOrderDelivery.class);
						// Here is_view_delivery is true, so the same screen opens to view the
						// existing delivery of a shipped order.
						intentDelivery.putExtra("is_view_delivery", true);
						intentDelivery.putExtra("buyer_or_seller", false);
						intentDelivery.putExtra("order_id", orderInfo.getOrder_id());
						ActivityHandover.startActivity(getActivity(), intentDelivery);
					}
				});
			} else if ("yiquxiao".equals(orderInfo.getOrder_status())) {
				holder.btn_order_list_left.setVisibility(View.GONE);
				holder.btn_order_list_right.setVisibility(View.GONE);
				holder.tv_order_state.setText(R.string.order_status_closed);
				holder.tv_order_state.setTextColor(Color.parseColor("#707070"));
			} else if ("yiwancheng".equals(orderInfo.getOrder_status())) {
				holder.btn_order_list_left.setVisibility(View.GONE);
				holder.btn_order_list_right.setVisibility(View.VISIBLE);
				holder.btn_order_list_right.setText(R.string.order_operation_shipping);
				holder.tv_order_state.setText(R.string.order_status_success);
				holder.tv_order_state.setTextColor(Color.parseColor("#008c23"));
				holder.btn_order_list_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intentDelivery = new Intent(context, ActivityOrderDelivery.class);
						intentDelivery.putExtra("is_view_delivery", true);
						intentDelivery.putExtra("buyer_or_seller", false);
						intentDelivery.putExtra("order_id", orderInfo.getOrder_id());
						ActivityHandover.startActivity(getActivity(), intentDelivery);
					}
				});
			}
			// Tapping the goods area opens the order detail, passing a detail request for this
			// order_id from the seller side and the row position as pos.
			holder.view_order_goods_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ActivityOrderViewOrder.class);
					intent.putExtra("extra_request_url", "http://www.crafts.example/index.php?m=Mob_order&a=order_detail&from=seller&order_id="
							+ orderInfo.getOrder_id());
					intent.putExtra("buyer_or_seller", false);
					intent.putExtra("pos", position);
					startActivity(intent);
				}
			});
			return convertView;
		}

		class Holder {
			View view_order_goods_info;
			LinearLayout ll_order_sn;
			LinearLayout ll_goto_order_detail;
			TextView tv_order_sn;
			TextView tv_order_create_time;
			SmartImageView order_goods_pic;
			TextView order_goods_name;
			TextView order_goods_type;
			TextView order_goods_price;
			TextView tv_order_state;
			Button btn_order_list_left;
			Button btn_order_list_right;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The null guard keeps one receiver registered even if onActivityCreated runs again for
		// the same instance.
		if (refreshReceiver == null) {
			refreshReceiver = new OrderListBroadCastReceiver();
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction("com.selbemex.BroadCastAction.ORDER_SELLER_ALL_ORDER_LIST_UPDATE");
			getActivity().registerReceiver(refreshReceiver, mFilter);
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Only unregisters what onActivityCreated registered; the null check covers a fragment
		// destroyed before that call.
		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}

	private class OrderListBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Matches the same action string used in the IntentFilter, so only this fragment's
			// update broadcast is acted on.
			if ("com.selbemex.BroadCastAction.ORDER_SELLER_ALL_ORDER_LIST_UPDATE".equals(intent.getAction())) {
				String orderRefreshIndex = intent.getStringExtra("order_refresh_index");
				// Only the "yifahuo" index is handled: the list switches to the shipped filter and
				// reloads from the first page, the same steps as tapping that tab. Any other value
				// is ignored.
				if ("yifahuo".equals(orderRefreshIndex)) {
					url = "http://www.crafts.example/index.php?m=Mob_order&a=order_seller&order_status=yifahuo";
					lastId = "";
					mDataList.clear();
					mAdapter.update(mDataList);
					AsyncGetOrderList(url);
				}
			}
		}
	}

}
