/*
 * Lets the user replace the picture of one tutorial step. It shows the current picture, opens the
 * photo album in single-pick mode, and uploads the chosen file in a background task. When the
 * upload succeeds, it returns the step index with the server's small_url and filepath as
 * RESULT_OK. The task is kept in upTask so that stopTask can cancel it, and the progress dialog
 * receives the same task.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selbemex.GloableParams;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.photoaibum.PhotoAlbumActivity;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.ImageUploader;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;

/**
 * 创建教程：更换某一步的图片。新图上传成功后返回currentStep、small_url和filepath
 */
public class ActivityCGStepPic extends BaseActivity {
	/**
	 * Request code for the photo album; onActivityResult acts only on results carrying this code.
	 */
	private final int REQUEST_CODE_GALLERY = 0;
	private SmartImageView siv_stepPic;
	/**
	 * Zero-based step index from the caller, 0 when the extra is missing. The title shows it
	 * one-based, so index 2 reads as step 3.
	 */
	private int currentStep;
	private String guideId;
	private AsyncTask<String, Void, CommonResp> upTask;

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_cguide_step_pic);
	}

	@Override
	protected void initTitleView() {
		findViewById(R.id.top_image_left).setVisibility(View.VISIBLE);
	}

	@Override
	protected void initView() {
		siv_stepPic = (SmartImageView) findViewById(R.id.siv_cguide_step_pic);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		currentStep = intent.getIntExtra("currentStep", 0);
		guideId = intent.getStringExtra("guideId");
		((TextView) findViewById(R.id.tv_top_common_title)).setText("第" + (currentStep + 1) + "步图片");
		siv_stepPic.setImageUrl(intent.getStringExtra("currentStepPic"), ImageLoaderUtil.getGrideViewOption());
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		findViewById(R.id.top_image_left).setOnClickListener(this);
		findViewById(R.id.bt_cguide_step_pic_change).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image_left:
			finish();
			break;
		case R.id.bt_cguide_step_pic_change:
			Intent intent = new Intent(context, PhotoAlbumActivity.class);
			// Asks the album for a single image, but the result still arrives as a list;
			// onActivityResult uses only its first entry.
			intent.putExtra("isSingle", true);
			ActivityHandover.startActivityForResult(this, intent, REQUEST_CODE_GALLERY);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request code or a null intent is ignored, leaving the old
		// picture and this screen unchanged.
		if (REQUEST_CODE_GALLERY == requestCode && resultCode == RESULT_OK && data != null) {
			ArrayList<String> imagePathes = data.getStringArrayListExtra("imagePathes");
			if (imagePathes != null && imagePathes.size() > 0) {
				upStepPic(imagePathes.get(0));
			}
		}
	}

	/**
	 * 上传新的步骤图片(带step字段)
	 */
	private void upStepPic(final String imagePath) {
		// Without a login the picked image is dropped and the login screen opens instead; nothing
		// is uploaded.
		if (!GloableParams.isOnLine()) {
			Login.gotoLogin(this, false);
			return;
		}
		if (!NetUtil.cheackNet(context)) {
			Utils.showToastReal(context, getString(R.string.net_out), Toast.LENGTH_SHORT);
			return;
		}
		// Read on the UI thread before the task starts, so the upload uses the uid of the user who
		// picked the image.
		final String uid = GloableParams.userSimpleInfo.getUid();
		upTask = new AsyncTask<String, Void, CommonResp>() {
			private CommonResp commonResp;

			@Override
			protected CommonResp doInBackground(String... params) {
				// The URL passed to execute arrives as params[0]. The listener writes commonResp,
				// which is returned once uploadSingleImage returns. A parse failure or upload
				// error leaves it null, and onPostExecute reports that as an upload error.
				ImageUploader.getInstance().uploadSingleImage(currentStep, imagePath, params[0], guideId, uid,
						new ImageUploader.UploadListener() {
							@Override
							public void onUpadteProgress(double progress) {
							}

							@Override
							public int onUploadResult(String result, int index) {
								try {
									commonResp = JSON.parseObject(result, CommonResp.class);
								} catch (Exception e) {
									commonResp = null;
								}
								return 0;
							}

							@Override
							public void onUploadError(String errMsg, int index) {
								commonResp = null;
							}

							@Override
							public void onCompleted(int completedNum) {
							}
						});
				return commonResp;
			}

			@Override
			protected void onPostExecute(CommonResp result) {
				// Closed first on every outcome, because showProgressDialog opened it just before
				// execute.
				PromptManager.closeProgressDialog();
				if (result == null) {
					Utils.showToastReal(context, "上传发生错误，请重试", Toast.LENGTH_SHORT);
				} else if (result.isStatus()) {
					Intent data = new Intent();
					data.putExtra("currentStep", currentStep);
					data.putExtra("small_url", result.getSmall_url());
					data.putExtra("filepath", result.getFilepath());
					setResult(Activity.RESULT_OK, data);
					finish();
				} else if ("未登录".equals(result.getMsg())) {
					Login.gotoLogin(ActivityCGStepPic.this, true);
				} else {
					Utils.showToastReal(context, result.getMsg(), Toast.LENGTH_SHORT);
				}
			}
		};
		PromptManager.showProgressDialog(context, "正在上传图片...", upTask);
		upTask.execute("http://www.crafts-app.example/index.php?m=Mobq_handmade&a=batch");
	}

	@Override
	protected void stopTask() {
		// Cancels with interruption, then clears the field so that later calls do nothing.
		if (upTask != null) {
			upTask.cancel(true);
			upTask = null;
		}
	}
}
