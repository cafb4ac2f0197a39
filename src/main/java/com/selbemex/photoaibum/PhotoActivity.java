/*
 * Shows one photo album as a selectable image grid and returns the chosen file paths to the
 * caller. initData reads the album and the isSingle flag from the launching Intent, counts items
 * already marked selected, and binds a PhotoAdappter to the grid. The item click listener then
 * toggles each PhotoItem's select flag while keeping paths, chooseNum and the counter badge in
 * step. The confirm button sends paths back under imagePathes with RESULT_OK; the back button
 * finishes with no result set. In single mode currentPosition remembers the last pick so that a
 * new pick can clear it.
 */
package com.selbemex.photoaibum;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.selbemex.photoaibum.adapter.PhotoAdappter;
import com.selbemex.photoaibum.entities.PhotoAibum;
import com.selbemex.photoaibum.entities.PhotoItem;
import com.selbemex.util.Utils;
import com.selbemex.view.base.AbsListViewBaseActivity;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;

public class PhotoActivity extends AbsListViewBaseActivity{

	private PhotoAibum aibum;
	private Button btn_sure;
	private RelativeLayout rl_totalSelect;
	private LayoutInflater inflater;
	private PhotoAdappter adapter;
	private TextView tv_albumName;
	private TextView tv_selectNum;
	private Button bt_back;
	private int chooseNum = 0;	//选中图片数量
	private int currentPosition = -1;	//当前点击的条目索引
	/**
	 * Paths in click order; this is the list handed back on confirm, and a path is removed by
	 * value when its item is deselected.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private boolean isSingle;
	private ScaleAnimation scaleAnimation;
	private ImageView iv_tvTotalBg;

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_photoalbum_grideview);
	}

	@Override
	protected void initData() {
		// The extras bundle must be present and carry a PhotoAibum under aibum, otherwise this
		// line fails before the grid is built.
		aibum = (PhotoAibum) getIntent().getExtras().get("aibum");
		isSingle = getIntent().getBooleanExtra("isSingle", false);
		String albumName = getIntent().getExtras().getString("aibumName");
		scaleAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(this,
				R.anim.crafter_album_select);
		//判断是否已经有选中的图片
		for(int i=0;i<aibum.getBitList().size();i++){
			// Items already flagged on entry raise chooseNum, so the nine-image cap in the click
			// listener counts them too.
			if(((PhotoItem) aibum.getBitList().get(i)).isSelect()){
				chooseNum++;
			}
		}
		adapter = new PhotoAdappter(this, aibum, null);
		// tv_albumName and listView are assigned in initView, so this method relies on initView
		// having run first.
		tv_albumName.setText(albumName == null ? "" : albumName);
		((GridView)listView).setAdapter(adapter);
	}

	@Override
	protected void initTitleView() {
	}

	@Override
	protected void initView() {
		btn_sure = (Button) findViewById(R.id.btn_sure);
		rl_totalSelect = (RelativeLayout) findViewById(R.id.rl_total_select);
		tv_albumName = (TextView) findViewById(R.id.tv_album_name);
		bt_back = (Button) findViewById(R.id.bt_photo_list_back);
		tv_selectNum = (TextView) findViewById(R.id.tv_album_total_select);
		iv_tvTotalBg = (ImageView) findViewById(R.id.iv_album_total_bg);
		// listView is inherited from the base class; setListener and applyScrollListener both use
		// it, so it must be assigned here.
		listView = (GridView) findViewById(R.id.photo_gridview);
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		listView.setOnItemClickListener(gvItemClickListener);
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putStringArrayListExtra("imagePathes", paths);
				setResult(Activity.RESULT_OK, data);
				finish();	
			}
		});
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void applyScrollListener() {
		// Passing false for both flags keeps images loading during both scrolling and flinging.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				false, false));
	}
	
	
	private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Finds the cell view whose tag equals the clicked position; the selection state
			// itself lives in the PhotoItem, and the view only mirrors it.
			PhotoGridItem item = (PhotoGridItem) listView.findViewWithTag(position);
			// 当前点击的图片已经选中才执行取消选中操作
			if (((PhotoItem) aibum.getBitList().get(position))
					.isSelect()) {
				((PhotoItem) aibum.getBitList().get(position))
						.setSelect(false);
				paths.remove(((PhotoItem) aibum.getBitList().get(position))
						.getPath());
				chooseNum--;
				// At zero the badge is hidden instead of showing 0.
				if (chooseNum == 0){
					rl_totalSelect.setVisibility(View.INVISIBLE);
				}
				else{
					tv_selectNum.setText(chooseNum + "");
				}
				item.setChecked(false);
				//如果是单选则清空图片路径集合，索引置为初始状态
				if(isSingle){
					paths.clear();
					chooseNum = 0;
					currentPosition = -1;	//防止连续点一个图片的时候判断为单选
				}		
			} else {
				// chooseNum above 8 means nine images are already picked, so a tenth click only
				// shows the limit toast; for example, with 9 selected, 9 > 8 blocks the new pick.
				if(chooseNum>8)
				{
					Utils.showToastReal(context, "一次最多上传9张图片", Toast.LENGTH_SHORT);
				}
				else
				{
				//如果是单选则先将当前已选中的item置为未选中状态并清空图片路径集合
				if(isSingle){
					paths.clear();
					if(currentPosition >= 0){	//大于等于0说明有选中的
						// The previous cell may be scrolled off and not found, so only a visible
						// one is unchecked, while its PhotoItem flag is cleared either way.
						PhotoGridItem previousItem = (PhotoGridItem) listView.findViewWithTag(currentPosition);
						if(previousItem != null)
							previousItem.setChecked(false);
						((PhotoItem) aibum.getBitList().get(currentPosition))
						.setSelect(false);
						// With the old pick cleared the count restarts, so the increment below
						// leaves it at 1.
						chooseNum = 0;
					}
				}		
				((PhotoItem) aibum.getBitList().get(position))
							.setSelect(true);
					paths.add(((PhotoItem) aibum.getBitList().get(position))
							.getPath());
					chooseNum++;
					if (chooseNum == 1){
						rl_totalSelect.setVisibility(View.VISIBLE);
						iv_tvTotalBg.startAnimation(scaleAnimation);
					}
					else{
						rl_totalSelect.setVisibility(View.VISIBLE);
						iv_tvTotalBg.startAnimation(scaleAnimation);
					}
					tv_selectNum.setText(chooseNum + "");
					item.setChecked(true);
					item.mSelect.startAnimation(AnimationUtils.loadAnimation(PhotoActivity.this, R.anim.crafter_album_select));
					// Recorded in both modes, but read only in single mode, to clear this pick on
					// the next selection.
					currentPosition = position;
				}
			}
		}
	};
}
