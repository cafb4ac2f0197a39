/*
 * Full-screen view of one tutorial step's text, filled from the "stepNum" and "description"
 * extras. Of the hook methods overridden from BaseActivity, only mySetContentView, initView and
 * setListener do work. Tapping either the back icon or the text itself closes the screen with a
 * slide-down animation.
 */
package com.selbemex.view;

import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.TextClikView;
import com.wowsai.crafter4Android.qz.R;

public class ActivityStepDescription extends BaseActivity {

	private TextClikView tv_stepDes;
	private TextView tv_stepNum;
	private String stepNum;
	private String dec;
	private ImageView goBack;
	@Override
	protected void mySetContentView() {
		setContentView(R.layout.common_step_description);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initTitleView() {
	}

	@Override
	protected void initView() {
		tv_stepNum=(TextView) findViewById(R.id.tv_step_num);
		tv_stepDes=(TextClikView) findViewById(R.id.tv_step_description);
		//设置滚动setMovementMethod()
		tv_stepDes.setMovementMethod(ScrollingMovementMethod.getInstance());
		goBack=(ImageView)findViewById(R.id.iv_common_step_des_back);
		Intent intent=this.getIntent();
		if(intent!=null){
			stepNum=intent.getStringExtra("stepNum");
			dec=intent.getStringExtra("description");
			// Step number "0" marks the tutorial introduction; any other value follows the step
			// label, so "3" becomes "步骤3".
			if("0".equals(stepNum)){
				tv_stepNum.setText("教程简介");
			}else{
				tv_stepNum.setText("步骤"+stepNum);
			}
			tv_stepDes.setText(dec);
		}
	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {
		goBack.setOnClickListener(this);
		tv_stepDes.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_step_des_back:
			finish();
			// Called right after finish, so this animation rather than the default one plays as
			// the screen closes.
			overridePendingTransition(R.anim.slide_in_transparent_open, R.anim.slide_out_bottom_close);
			break;
		case R.id.tv_step_description:
			finish();
			overridePendingTransition(R.anim.slide_in_transparent_open, R.anim.slide_out_bottom_close);
			break;
		default:
			break;
		}
	}

	@Override
	public void stopTask() {
		
	}

}
