/*
 * Overview grid of one tutorial: cell 0 shows the cover and each later cell shows one step
 * picture. Tapping a cell returns its position as guideStep with RESULT_OK. Leaving by tap, back
 * icon or judgeFinish all go through close, which plays the slide-down exit animation.
 */
package com.selbemex.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.selbemex.pbean.GuideContent;
import com.selbemex.pbean.GuideContentStep;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 教程总览：封面和全部步骤，点击后返回要跳转的页(guideStep，封面为0，第n步为n)
 */
public class ActivityGuideTabloid extends BaseActivity {
	private GuideContent guideInfo;
	private List<GuideContentStep> steps;
	private GridView gv_tabloid;

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_guide_tabloid);
	}

	@Override
	protected void initTitleView() {
		findViewById(R.id.top_image_left).setVisibility(View.VISIBLE);
	}

	@Override
	protected void initView() {
		gv_tabloid = (GridView) findViewById(R.id.gv_guide_tabloid);
	}

	@Override
	protected void initData() {
		guideInfo = (GuideContent) getIntent().getSerializableExtra("guideInfo");
		// A missing guide or step list becomes an empty list, so the grid then holds only the
		// cover cell.
		steps = guideInfo == null || guideInfo.getStep() == null ? new ArrayList<GuideContentStep>() : guideInfo.getStep();
		((TextView) findViewById(R.id.tv_top_common_title)).setText(guideInfo == null ? "" : guideInfo.getSubject());
		gv_tabloid.setAdapter(new TabloidAdapter());
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_image_left).setOnClickListener(this);
		gv_tabloid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The position doubles as the page to open: 0 is the cover and n is step n.
				data.putExtra("guideStep", position);
				setResult(RESULT_OK, data);
				close();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_image_left) {
			close();
		}
	}

	private void close() {
		finish();
		// Runs right after finish so that the exit uses these animations instead of the default
		// ones.
		overridePendingTransition(R.anim.slide_in_transparent_open, R.anim.slide_out_bottom_close);
	}

	@Override
	public void judgeFinish() {
		close();
	}

	@Override
	protected void stopTask() {
	}

	private class TabloidAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra cell for the cover, so 4 steps give 5 cells.
			return steps.size() + 1;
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
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.crafter_guide_tabloid_item, null);
			}
			SmartImageView pic = (SmartImageView) convertView.findViewById(R.id.siv_guide_tabloid_item);
			TextView name = (TextView) convertView.findViewById(R.id.tv_guide_tabloid_item);
			if (position == 0) {
				pic.setImageUrl(guideInfo == null ? null : guideInfo.getHost_pic(), ImageLoaderUtil.getGrideViewOption());
				name.setText("封面");
			} else {
				// Positions are one ahead of step indices: position 3 shows steps.get(2), labelled
				// step 3.
				pic.setImageUrl(steps.get(position - 1).getPic(), ImageLoaderUtil.getGrideViewOption());
				name.setText("第" + position + "步");
			}
			return convertView;
		}
	}
}
