/*
 * Shows one row of square user avatars for a course's interactions, plus a praise count and a
 * comment-count label, and opens a user's home when an avatar is tapped. initData must run first,
 * because it looks up the child views and stores the list that the other methods edit. childs and
 * the avatar views in viewHeaders are matched by index, newest first. praiseCourse pushes a new
 * entry to the front and rebinds the views to show the shift, and praiseCourseCancle pops the
 * front entry the same way. When the row is full, childs holds one more entry than there are
 * views, and that oldest entry is kept but not shown.
 */
package com.selbemex.view.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbemex.pbean.CourseInteraction;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.LinkedList;

/**
 *
 * 课程-互动-部件ui
 */
public class CourseInteractionRelativeLayout extends LinearLayout {

	private Context context;
	private LinearLayout viewHeaders;
	private TextView viewMore;
	private TextView viewCommentNum;
	/**
	 * Entries in display order; index i is drawn by child i of viewHeaders.
	 */
	private LinkedList<CourseInteraction> childs;
	/** 互动头像宽度 */
	private int childWidth;
	/**
	 * Keeps its previous value when praiseNum is not a valid integer.
	 */
	private int thePraiseNum = 0;

	public CourseInteractionRelativeLayout(Context context) {
		super(context);
	}

	public CourseInteractionRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@SuppressLint("NewApi")
	public CourseInteractionRelativeLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
	}

	public void initData(Context context, LinkedList<CourseInteraction> courseComments, int childWidth,String commentNum,String praiseNum){
		this.context = context;
		try {
			thePraiseNum = Integer.parseInt(praiseNum);
		} catch (Exception e) {
		}
		viewHeaders = (LinearLayout) findViewById(R.id.ll_interaction_headers);
		viewMore = (TextView) findViewById(R.id.tv_interaction_more);
		viewCommentNum = (TextView) findViewById(R.id.tv_interaction_num);
		if(courseComments == null || courseComments.size() == 0){
			// Keeps an empty list rather than null so that praiseCourse can add to it; the whole
			// widget stays hidden until then.
			this.childs = courseComments == null ? new LinkedList<CourseInteraction>() : courseComments;
			this.childWidth = childWidth;
			this.setVisibility(View.GONE);
		}else{
			this.childs = courseComments;
			this.childWidth = childWidth;
			LayoutInflater inflater = LayoutInflater.from(getContext());
			for(CourseInteraction interaction : childs){
				FrameLayout view = (FrameLayout) inflater.inflate(R.layout.crafter_module_course_interaction_child,null);

				SmartImageView userHeader = (SmartImageView) view.findViewById(R.id.siv_uheader);
				//增加显示达人的处理
				view.findViewById(R.id.img_vip).setVisibility("1".equals(interaction.getHand_daren())?View.VISIBLE:View.INVISIBLE);
				userHeader.setImageUrl(interaction.getCommentUrl());
				
				viewHeaders.addView(view);
				// Each avatar is a childWidth by childWidth square with 5 px padding on every
				// side.
				LinearLayout.LayoutParams childLayoutParam = new LinearLayout.LayoutParams(childWidth, childWidth);
				view.setLayoutParams(childLayoutParam);
				view.setPadding(5, 5, 5, 5);
			}
			// The praise count is written only when there are avatars.
			viewMore.setText(thePraiseNum+"");
		}
		
		// A comment count of "0" shows an invitation to comment; any other value shows a "view all
		// N comments" label with N as given.
		viewCommentNum.setText(("0".equals(commentNum))?"还没有评论，快去抢沙发！":"查看全部"+commentNum+"条评论");
		
		setListener();
	}

	private void setListener() {
		// The comment label's listener does nothing.
		viewCommentNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		if(viewHeaders.getChildCount() == 0)return;

		for(int j = 0;j < viewHeaders.getChildCount();j++){
			// A tap resolves its entry by the view's current index, so the view order must match the list order.
			viewHeaders.getChildAt(j).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 进入用户个人中心
					GoToOtherHome.goToUserHome((Activity)context, childs.get(viewHeaders.indexOfChild(v)).getCommentUid());
				}
			});
		}
	}

	/** 点赞功能 */
	public void praiseCourse(CourseInteraction courseInteraction) {

		/* 放不下新的头像时，已有头像整体后移，最老的不再显示 */
		if(childs.size() > 0 && viewHeaders.getWidth() - childWidth * childs.size() < childWidth){
			// Example of the full check: a 500 px row with 100 px avatars and 5 entries leaves 500
			// - 500 = 0, which is under 100. The new entry goes first, and the existing views are
			// rebound to entries 0 to size-2, so the last entry stays in childs but drops out of
			// sight.
			childs.addFirst(courseInteraction);
			for (int i = 0; i < childs.size() - 1; i++) {
				View view = viewHeaders.getChildAt(i);
				SmartImageView userHeader = (SmartImageView) view.findViewById(R.id.siv_uheader);
				
				userHeader.setImageUrl(childs.get(i).getCommentUrl());
				//增加显示达人的处理
				view.findViewById(R.id.img_vip).setVisibility("1".equals(childs.get(i).getHand_daren())?View.VISIBLE:View.INVISIBLE);
			}
		}else{//还有空间时，在末尾新增一个头像
			childs.addFirst(courseInteraction);
			// The first entry added to an empty list makes the hidden widget visible again.
			if(1 == childs.size()){
				this.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < childs.size(); i++) {//新加的最前，老的顺次朝后移
				if(i == childs.size() - 1){//最后一个需要新建视图
					// The new view at the end shows the oldest entry, while earlier views are
					// rebound one step back; e.g. shown [A, B] plus new C gives [C, A, B], with a
					// fresh view for B.
					FrameLayout view = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.crafter_module_course_interaction_child,null);
					SmartImageView userHeader = (SmartImageView) view.findViewById(R.id.siv_uheader);
					//增加显示达人的处理
					view.findViewById(R.id.img_vip).setVisibility("1".equals(childs.getLast().getHand_daren())?View.VISIBLE:View.INVISIBLE);
					userHeader.setImageUrl(childs.getLast().getCommentUrl());
					
					viewHeaders.addView(view);
					LinearLayout.LayoutParams childLayoutParam = new LinearLayout.LayoutParams(childWidth, childWidth);
					view.setLayoutParams(childLayoutParam);
					view.setPadding(5, 5, 5, 5);
					// Registers tap listeners on all avatars again so that the new view gets one
					// too.
					setListener();
				}else{//新的添加到第一个位置，余下的顺次朝后移
					View view = viewHeaders.getChildAt(i);
					SmartImageView userHeader = (SmartImageView) view.findViewById(R.id.siv_uheader);
					userHeader.setImageUrl(childs.get(i).getCommentUrl());
					//增加显示达人的处理
					view.findViewById(R.id.img_vip).setVisibility("1".equals(childs.get(i).getHand_daren())?View.VISIBLE:View.INVISIBLE);
				}
			}
		}
	}

	/** 取消点赞功能 */
	public void praiseCourseCancle(CourseInteraction courseInteraction) {
		// This is the full-row case with one entry hidden: removing the front lets every view be
		// rebound one step forward, so the hidden entry comes back into view and no view is
		// removed. If the counts match neither case, nothing changes.
		if(viewHeaders.getChildCount() + 1 == childs.size()){
			childs.removeFirst();
			for (int i = 0; i < childs.size(); i++) {
				View view = viewHeaders.getChildAt(i);
				SmartImageView userHeader = (SmartImageView) view.findViewById(R.id.siv_uheader);
				userHeader.setImageUrl(childs.get(i).getCommentUrl());
				//增加显示达人的处理
				view.findViewById(R.id.img_vip).setVisibility("1".equals(childs.get(i).getHand_daren())?View.VISIBLE:View.INVISIBLE);
			}
		}else if(viewHeaders.getChildCount() == childs.size()){
			childs.removeFirst();
			if(childs.size() == 0){
				// Removing the only entry also removes its view and hides the widget.
				viewHeaders.removeViewAt(0);
				this.setVisibility(View.GONE);
			}else{
				for (int i = 0; i < childs.size()+1; i++) {
					// The trailing view is removed at the last step, after the rebinding, so the
					// earlier indexes still match; e.g. [C, A, B] over three views becomes [A, B]
					// and the third view is removed.
					if(i == childs.size()){
						viewHeaders.removeViewAt(i);
					}else{
						View view = viewHeaders.getChildAt(i);
						SmartImageView userHeader = (SmartImageView) view.findViewById(R.id.siv_uheader);
						userHeader.setImageUrl(childs.get(i).getCommentUrl());
						//增加显示达人的处理
						view.findViewById(R.id.img_vip).setVisibility("1".equals(childs.get(i).getHand_daren())?View.VISIBLE:View.INVISIBLE);
					}
				}
			}
		}
		
	}

}
