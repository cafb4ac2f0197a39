/*
 * Shows one topic: its title from the intent goes in the top bar, and below it a FragmentGuides in
 * fl_topic_detail_content lists the topic's guides. The topic id from the intent is appended to
 * the course-list request URL, which is handed to the fragment as its "url" argument together with
 * "type" set to "new".
 */
package com.selbemex.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selbemex.view.base.BaseFragmentActivity;
import com.selbemex.view.fragment.FragmentGuides;
import com.wowsai.crafter4Android.qz.R;

/**
 * 专题详情：显示专题标题和专题下的教程列表
 */
public class ActivityTopicDetail extends BaseFragmentActivity {
	private String topicId;
	private String topicTitle;

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_topic_detail);
	}

	@Override
	protected void initTitleView() {
		findViewById(R.id.top_image_left).setVisibility(View.VISIBLE);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
		topicId = getIntent().getStringExtra("com.selbemex.IntentAction.ACTION_TOPIC_ID");
		topicTitle = getIntent().getStringExtra("com.selbemex.IntentAction.ACTION_TOPIC_TITLE");
		((TextView) findViewById(R.id.tv_top_common_title)).setText(topicTitle == null ? "" : topicTitle);
		// 专题下的教程与分类主题同一接口,pid=topic
		FragmentGuides fragment = new FragmentGuides();
		Bundle bundle = new Bundle();
		bundle.putString("url", "http://www.crafts.example/index.php?m=Mobq_data&a=course_list&pid=topic&id=" + topicId);
		bundle.putString("type", "new");
		fragment.setArguments(bundle);
		// replace, rather than add, leaves only one guides fragment in the container even if this
		// runs again.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_topic_detail_content, fragment).commit();
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_image_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_image_left) {
			judgeFinish();
		}
	}

	@Override
	protected void stopTask() {
	}
}
