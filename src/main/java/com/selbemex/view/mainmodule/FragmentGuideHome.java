/*
 * Shows the tutorial home page as one expandable category list: top-level categories, the
 * second-level ones under the single open top-level, and one grid row holding the third-level
 * items of the open second-level category. Category data comes from a global cache or from an
 * asynchronous request. The request's result reaches the handler, which rebuilds the flat list
 * currentCateInfo and a per-category summary text. Row clicks call notifyTheCateList, which edits
 * that list in place and records the open category at each level. Cate1Adapter then renders each
 * row by its type (1, 2 or 3), and Cate3Adapter fills the grid from the open third-level holder.
 */
package com.selbemex.view.mainmodule;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selbemex.GloableParams;
import com.selbemex.engine.GuideCateEngine;
import com.selbemex.pbean.GuideCate;
import com.selbemex.pbean.GuideCatesInfo;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.GoToSearch;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.NetUtil;
import com.selbemex.view.ActivityTheme;
import com.selbemex.view.base.BaseFragment;
import com.selbemex.view.ui.ExpandableGrideView;
import com.selbemex.view.ui.RefreshListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;
import com.wowsai.crafter4Android.qz.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 首页->教程home页
 * @ClassName FragmentGuideHome 
 */
@SuppressLint("ValidFragment")
public class FragmentGuideHome extends BaseFragment{
	/**
	 * Flat list backing the main ListView, in display order; each entry's type (1, 2 or 3) picks
	 * its row layout.
	 */
	private LinkedList<GuideCate> currentCateInfo;
	private GuideCatesInfo guideCatesInfo;
	/**
	 * Side length in pixels of each square grid cell, set in initData.
	 */
	private int cateThreeSize;
	/**
	 * Top-level category id mapped to its children's names joined by commas, shown as the row
	 * subtitle.
	 */
	private HashMap<String, String> cateOneToDes;
	/**
	 * The top-level, second-level and third-level entries that are open; null when nothing is open
	 * at that level.
	 */
	private GuideCate currentOpenOneCate;
	private GuideCate currentOpenTwoCate;
	private GuideCate currentOpenThreeCate;
	private MyHttpTask<String,Boolean> myTask;
	private Cate1Adapter cate1Adapter;
	private Cate3Adapter cate3Adapter;
	private final int SUCCESS_LOAD_CATE = 0;
	private final int FAIL_LOAD_CATE = 1;
	private ImageView actionBar;
	private View searchBar;
	private RefreshListView lv;
	private Intent intent;
	private HashMap<String, String> statisicsMap;
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		// Only SUCCESS_LOAD_CATE is acted on; FAIL_LOAD_CATE falls to the default branch and
		// changes nothing.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_LOAD_CATE:
				if(guideCatesInfo != null && guideCatesInfo.isStatus()){
					// Stores the result globally so a later initData can skip the request.
					GloableParams.guideCatesInfo = guideCatesInfo;
					// Rebuilding from scratch collapses any expanded rows, because only top-level
					// entries are added back.
					currentCateInfo.clear();
					cateOneToDes.clear();
					for (GuideCate cateOne : guideCatesInfo.getList()) {
						cateOne.setType(1);
						currentCateInfo.add(cateOne);
						String desc = "";
						for (GuideCate guideCate : cateOne.getChild()) {
							desc += guideCate.getName() + ",";
						}
						// Drops the trailing comma, e.g. children "A","B" give "A,B," then "A,B";
						// with no children desc stays empty.
						if(desc.length() > 0){
							desc = desc.substring(0, desc.lastIndexOf(","));
						}
						cateOneToDes.put(cateOne.getId(), desc);
					}
					cate1Adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		};
	};
	private boolean needShowTitle = false;
	
	/**
	 * With no argument the top navigation bar is shown; the other constructor lets the host hide
	 * it in initTitleView.
	 */
	public FragmentGuideHome(){
		needShowTitle = true;
	}
	
	public FragmentGuideHome(boolean needShowTitle){
		this.needShowTitle = needShowTitle;
	}
	
	@Override
	public View getfragView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.crafter_guide_cate, null);
		return view;
	}

	@Override
	protected void initData() {
		currentCateInfo = new LinkedList<GuideCate>();
		cateOneToDes = new HashMap<String, String>();
		// Five cells per grid row less a small margin, e.g. a 720px window gives 720/5 - 4 =
		// 140px.
		cateThreeSize = app.winWidth/5 - 4;
		
		// After a 550 ms delay, uses the cached categories if there are any; otherwise it starts a
		// request only when the network is available, showing the refresh header first.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (GloableParams.guideCatesInfo != null) {
					guideCatesInfo = GloableParams.guideCatesInfo;
					handler.sendEmptyMessage(SUCCESS_LOAD_CATE);
				} else {
					if (NetUtil.cheackNet(context)) {
						lv.setRefreshingState();
						AsynFillData("http://www.handcraft.example/index.php?m=Mobq_data&a=cate");
					}
				}
			}
		}, 550);
	}

	/**
	 * Runs the request off the main thread and reports the outcome to the handler.
	 */
	private void AsynFillData(String url) {
		myTask = new MyHttpTask<String, Boolean>(){
			private GuideCateEngine guideCateEngine;
			@Override
			protected Boolean doInBackground(String... params) {
				guideCateEngine = BeanFactory.getImpl(GuideCateEngine.class);
				return guideCateEngine.getGuideCateInfo(params[0]);
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if(result){
					guideCatesInfo = guideCateEngine.getGuideCateCateInfo();
					handler.sendEmptyMessage(SUCCESS_LOAD_CATE);
				} else {
					handler.sendEmptyMessage(FAIL_LOAD_CATE);
				}
				// Stops the refresh header whether the request succeeded or failed.
				onLoadCompleted();
				super.onPostExecute(result);
			}
		};
		myTask.executeProxy(url);
	}
	
	@Override
	protected void initTitleView() {
		actionBar = (ImageView)view.findViewById(R.id.iv_common_slidingmenu);
		searchBar = view.findViewById(R.id.bt_common_search);
		searchBar.setVisibility(View.VISIBLE);
		view.findViewById(R.id.ib_logout).setVisibility(View.GONE);
		((TextView)view.findViewById(R.id.tv_common_module_title)).setText("教程");
		
		// Hides the whole top navigation bar when the second constructor was given false.
		if(!needShowTitle){
			view.findViewById(R.id.ll_guide_home_top_navigation).setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void initView() {
		lv = (RefreshListView)view.findViewById(R.id.lv_cate);
		lv.setPullRefreshEnable(true);
		cate1Adapter = new Cate1Adapter();
		lv.setAdapter(cate1Adapter);
		// Created here but attached to each grid row when Cate1Adapter builds it.
		cate3Adapter = new Cate3Adapter();
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		actionBar.setOnClickListener(this);
		searchBar.setOnClickListener(this);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are offset by one from the adapter, so position 0 is ignored and
				// position - 1 indexes currentCateInfo.
				if(position == 0){
					return;
				}
				GuideCate guideCate = currentCateInfo.get(position - 1);
				
				//没有子分类，打开该分类的教程列表
				if(guideCate.getChild() == null || guideCate.getChild().size() == 0){
					// A leaf opens a course list only when it is a second-level row under an open
					// top-level; a childless top-level does nothing.
					if(currentOpenOneCate != null && guideCate.getType() == 2){
						if(NetUtil.cheackNet(context)){
							String pid = currentOpenOneCate.getId();
							String theme = guideCate.getName();
							String theId = guideCate.getId();
							String url = "http://www.handcraft.example/index.php?m=Mobq_data&a=course_list&" +
									"pid="+ pid +"&id="+theId;
							Intent intent = new Intent(context,ActivityTheme.class);
							intent.putExtra("url", url);
							intent.putExtra("theme", theme);
							ActivityHandover.startActivity(getActivity(), intent);
							// The map is reused and cleared so each event carries just this
							// cate_id.
							if(statisicsMap == null){
								statisicsMap = new HashMap<String, String>();
							} else {
								statisicsMap.clear();
							}
							statisicsMap.put("cate_id", theId);
							MobclickAgent.onEvent(context, "GuideCatalogClickCount", statisicsMap);
						}
					}
					return;
				} else {
					// The list is changed first and redrawn, then scrolling is posted so it runs
					// after the new rows are laid out; -1 means no scroll.
					final int smoothPosition = notifyTheCateList(guideCate, position);
					cate1Adapter.notifyDataSetChanged();
					if(-1 != smoothPosition){
						handler.post(new Runnable() {
							@Override
							public void run() {
								((ListView)lv.getRefreshableView()).smoothScrollToPosition(smoothPosition);
							}
						});
					}
				}
			}
		});
		
		// Pull-down reloads the categories, or just closes the header when offline; pull-up does
		// nothing.
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if(NetUtil.cheackNet(context)){
					AsynFillData("http://www.handcraft.example/index.php?m=Mobq_data&a=cate");
				} else {
					onLoadCompleted();
				}
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});
		
	}
	
	private void onLoadCompleted(){
		lv.stopRefresh();
		lv.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_slidingmenu:
			FragmentsController activity = (FragmentsController) getActivity();
			activity.showMenu();
			break;
		case R.id.bt_common_search:
			GoToSearch.gotoSearch(getActivity());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Applies one click to currentCateInfo and the open-level fields, returning the list position
	 * to scroll to or -1. Four cases: nothing open, inserting the children below the clicked row;
	 * the open top-level clicked again, collapsing to top-level rows; a second-level under the
	 * open top-level, toggling its grid row; another top-level, rebuilding with only that one
	 * expanded.
	 */
	private int notifyTheCateList(GuideCate guideCate, int position){
		int smoothPosition = -1;
		//之前已经展开
		if(currentOpenOneCate != null){
			//若本次展开非之前的其中一项
			if(currentOpenOneCate != guideCate){
				//判断本次展开的是否是二级的其中一项
				boolean isClickOne = false;
				// Identity comparison: the clicked row counts as second-level only if it is the
				// same object as one of the open top-level's children.
				for (GuideCate cateTwo : currentOpenOneCate.getChild()) {
					if(cateTwo == guideCate){
						isClickOne = true;
						break;
					}
				}
				//是二级目录的其中一项
				if(isClickOne){
					if(guideCate.isOpen()){
						//若三级分类是展开的，关闭
						if(currentOpenThreeCate != null){
							currentCateInfo.remove(currentOpenThreeCate);
						}
						currentOpenTwoCate = null;
						currentOpenThreeCate = null;
						guideCate.setOpen(false);
					} else {
						//若有之前展开的三级分类，关闭
						if(currentOpenThreeCate != null){
							// The previous grid row directly follows its second-level row, so the
							// entry at removePosi - 1 is that row and is marked closed.
							int removePosi = currentCateInfo.indexOf(currentOpenThreeCate);
							currentCateInfo.get(removePosi-1).setOpen(false);
							currentCateInfo.remove(currentOpenThreeCate);
						}
						// A synthetic holder of type 3 shares the clicked row's child list, so one
						// list row can render the whole third level as a grid.
						GuideCate cateThree = new GuideCate();
						cateThree.setChild(guideCate.getChild());
						cateThree.setType(3);
						currentOpenThreeCate = cateThree;
						int addPosition = currentCateInfo.indexOf(guideCate);
						// Inserted right after the clicked row; no scroll is requested for this
						// case.
						currentCateInfo.add(addPosition+1, currentOpenThreeCate);
						currentOpenTwoCate = guideCate;
						guideCate.setOpen(true);
					} 
				//是一级目录的其中一项
				} else {
					currentOpenOneCate = guideCate;
					currentOpenTwoCate = null;
					currentOpenThreeCate = null;
					List<GuideCate> catesList = guideCatesInfo.getList();
					currentCateInfo.clear();
					for (GuideCate cate : catesList) {
						cate.setType(1);
						cate.setOpen(false);
						currentCateInfo.add(cate);
						// Matches by id rather than identity because this rebuild walks the
						// category list afresh.
						if(cate.getId().equals(guideCate.getId())){
							// Size right after adding the top-level equals its adapter index + 1,
							// which is its list position; e.g. the third category gives 3.
							smoothPosition = currentCateInfo.size();
							for (int i = 0; i < cate.getChild().size(); i++) {
								GuideCate cateTwo = cate.getChild().get(i);
								cateTwo.setType(2);
								cateTwo.setOpen(false);
								currentCateInfo.add(cateTwo);
							}
						}
					}
				}
			} else {
				currentOpenOneCate = null;
				currentOpenTwoCate = null;
				currentOpenThreeCate = null;
				List<GuideCate> catesList = guideCatesInfo.getList();
				currentCateInfo.clear();
				for (GuideCate cateOne : catesList) {
					cateOne.setType(1);
					cateOne.setOpen(false);
					currentCateInfo.add(cateOne);
				}
				// Scrolls back to the first category row.
				smoothPosition = 1;
			}
		} else {
			currentOpenOneCate = guideCate;
			currentOpenTwoCate = null;
			currentOpenThreeCate = null;
			smoothPosition = position;
			// Inserts the children right after the clicked row: with position 3 (adapter index 2)
			// and two children, they land at indices 3 and 4.
			for (int i = 1; i <= guideCate.getChild().size() ; i++) {
				GuideCate cateTwo = guideCate.getChild().get(i - 1);
				cateTwo.setType(2);
				cateTwo.setOpen(false);
				currentCateInfo.add(position - 1 + i, cateTwo);
			}
		}
		return smoothPosition;
	}

	@Override
	public void onfragResume() {
	}

	@Override
	public void onfragPause() { 
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Cancels any running request and drops the reference.
	 */
	@Override
	public void stopTask() {
		if(myTask != null){
			myTask.cancel(true);
			myTask = null;
		}
	}

	private class Cate1Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return currentCateInfo != null ? currentCateInfo.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Only type-1 rows are recycled through a ViewHolder; type-2 and type-3 rows are inflated
		 * anew each time.
		 */
		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			View view = null;
			AbsListView.LayoutParams layoutParams = null; 
			GuideCate cate = currentCateInfo.get(position);
			if(1 == cate.getType()){
				ViewHolder viewHolder;
				// A recycled view with no tag came from a type-2 or type-3 row, so a new type-1
				// view is inflated instead.
				if(contentView == null || contentView.getTag() == null){
					view = inflater.inflate(R.layout.crafter_cate_one_item, null);
					TextView tv_cateOne = (TextView)view.findViewById(R.id.tv_cateone_name);
					TextView tv_desc = (TextView)view.findViewById(R.id.tv_cateone_desc);
					SmartImageView img = (SmartImageView) view.findViewById(R.id.guide_cate_icon);
					viewHolder = new ViewHolder();
					viewHolder.tv_cateOne = tv_cateOne;
					viewHolder.tv_desc = tv_desc;
					viewHolder.img = img;
					view.setTag(viewHolder);
				} else {
					view = contentView;
					viewHolder = (ViewHolder) contentView.getTag();
				}
			
				viewHolder.tv_cateOne.setText(cate.getName());
				viewHolder.tv_desc.setText(cateOneToDes.get(cate.getId()));
				viewHolder.img.setImageUrl(cate.getIco(), ImageLoaderUtil.getCateOption());
				layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 63));
			} else if(2 == cate.getType()){
				layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 50));
				view = inflater.inflate(R.layout.crafter_cate_two_item, null);
				TextView tv_cateTwo = (TextView)view.findViewById(R.id.tv_guide_catetwo);
				tv_cateTwo.setText(cate.getName());
			} else if(3 == cate.getType()){
				layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				// Each call builds a new grid bound to the shared cate3Adapter, which reads
				// currentOpenThreeCate.
				ExpandableGrideView grideView = (ExpandableGrideView) inflater.inflate(R.layout.crafter_cate_three_grid,null);
				grideView.setAdapter(cate3Adapter);
				grideView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The course URL combines the open top-level id with the tapped
						// third-level id; cate is this row's holder, whose children are the grid
						// items.
						String pid = currentOpenOneCate.getId();
						GuideCate cate3 = cate.getChild().get(position);
						String theId = cate3.getId();
						String url = "http://www.handcraft.example/index.php?m=Mobq_data&a=course_list&" +
								"pid="+ pid +"&id="+theId;
						Intent intent = new Intent(context,ActivityTheme.class);
						intent.putExtra("url", url);
						intent.putExtra("theme", cate3.getName());
						ActivityHandover.startActivity(getActivity(),intent);
					}
				});
				cate3Adapter.notifyDataSetChanged();
				view = grideView;
			}
			view.setLayoutParams(layoutParams);
			return view;
		}
		
	}
	
	static class ViewHolder{
		TextView tv_cateOne; 
		TextView tv_desc;
		SmartImageView img;
	}
	
	/**
	 * Supplies the cells of the open grid row from currentOpenThreeCate; the count is 0 while no
	 * grid is open.
	 */
	private class Cate3Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return currentOpenThreeCate != null ? currentOpenThreeCate.getChild().size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			// Each cell is a square of cateThreeSize pixels and is inflated anew rather than
			// recycled.
			android.widget.AbsListView.LayoutParams layoutParams = new android.widget.AbsListView.LayoutParams(cateThreeSize, cateThreeSize); 
			GuideCate cateThree = currentOpenThreeCate.getChild().get(position);
			View view = inflater.inflate(R.layout.crafter_cate_three_item, null);
			TextView tv_cateThree = (TextView)view.findViewById(R.id.tv_guide_catethree);
			tv_cateThree.setText(cateThree.getName());
			view.setLayoutParams(layoutParams);
			return view;
		}
		
	}
	
}
