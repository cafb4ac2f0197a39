/*
 * Edits the text of one tutorial step: initData reads currentStep, totalStep and currentStepDes
 * from the launching intent and fills the title and editor. The right title button returns the
 * trimmed text and echoes the same currentStep back, and the back button finishes without setting
 * a result.
 */
package com.selbemex.view;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selbemex.view.base.BaseActivity;
import com.wowsai.crafter4Android.qz.R;

/**
 * 创建教程：编辑某一步的文字描述，保存后返回currentStepDes和currentStep
 */
public class ActivityCGStepDesc extends BaseActivity {
	private EditText et_stepDes;
	private int currentStep;

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_cguide_step_desc);
	}

	@Override
	protected void initTitleView() {
		findViewById(R.id.top_image_left).setVisibility(View.VISIBLE);
		TextView save = (TextView) findViewById(R.id.top_text_right);
		save.setText("保存");
		save.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initView() {
		et_stepDes = (EditText) findViewById(R.id.et_cguide_step_desc);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// currentStep is zero-based: the title adds one, so currentStep 1 with totalStep 5 reads
		// as step 2 of 5.
		currentStep = intent.getIntExtra("currentStep", 0);
		int totalStep = intent.getIntExtra("totalStep", 0);
		String des = intent.getStringExtra("currentStepDes");
		// 标题形如 "第2步/共5步"
		((TextView) findViewById(R.id.tv_top_common_title)).setText("第" + (currentStep + 1) + "步/共" + totalStep + "步");
		if (des != null) {
			et_stepDes.setText(des);
			// Puts the cursor after the loaded text.
			et_stepDes.setSelection(des.length());
		}
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_image_left).setOnClickListener(this);
		findViewById(R.id.top_text_right).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image_left:
			// Finishing without setResult gives the caller RESULT_CANCELED.
			finish();
			break;
		case R.id.top_text_right:
			Intent data = new Intent();
			// Trimmed, so whitespace-only input comes back as an empty string.
			data.putExtra("currentStepDes", et_stepDes.getText().toString().trim());
			data.putExtra("currentStep", currentStep);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void stopTask() {
	}
}
