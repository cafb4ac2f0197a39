/*
 * Shared base for work-upload screens. It shows a bottom popup to pick a picture from the in-app
 * album or take one with the camera, keeps the chosen file in uploadPicPath, and posts the work
 * data with that picture to the add or edit endpoint on an AsyncTask. onActivityResult stores the
 * path and calls the subclass's showImage. The uploader's callbacks only post OPUS_UPLOAD_SUCCESS
 * or OPUS_UPLOAD_FIAL to myHandler, which closes the progress dialog, shows toasts and, on
 * success, broadcasts and finishes. tempPicName is kept in the saved instance state, so the camera
 * file can still be found if the activity is recreated while the camera is open.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.UploadOpusBean;
import com.selbemex.photoaibum.PhotoAlbumActivity;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.ImageTools;
import com.selbemex.util.ImageUploader;
import com.selbemex.util.LogUtil;
import com.selbemex.util.Login;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.wowsai.crafter4Android.qz.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 作品上传
 */
public abstract class ActivityOpusUploadBase extends BaseActivity {

	private static String TAG = ActivityOpusUploadBase.class.getSimpleName();

	/**
	 * Request codes that onActivityResult uses to tell album results from camera results.
	 */
	private static final int IMAGE_CAMERA = 1001;
	private static final int IMAGE_ALBUM = 1002;
	/*
	 * ------------------------ 作品上传相关 --------------------------
	 */
	private static final int OPUS_UPLOAD_SUCCESS = 1004;
	/**
	 * Message codes handled by myHandler.
	 */
	private static final int OPUS_UPLOAD_FIAL = 1005;
	/**
	 * Public so the subclass can check that a picture was chosen before uploading.
	 */
	public String uploadPicPath;
	private PopupWindow mPopupWindow;
	/**
	 * Timestamp file name under the external storage root, shared between the camera launch and
	 * onActivityResult.
	 */
	private String tempPicName;

	@Override
	protected void stopTask() {
		// cancel(true) may interrupt the running upload; clearing the field prevents a second
		// cancel.
		if (uploadHeaderTask != null) {
			uploadHeaderTask.cancel(true);
			uploadHeaderTask = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tempPicName", tempPicName);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the camera file name so a camera result that arrives after recreation rebuilds
		// the same path.
		tempPicName = savedInstanceState.getString("tempPicName");
	}

	private AsyncTask<Void, Void, Void> uploadHeaderTask = null;
	/**
	 * 上传图片
	 * @param imgPath
	 * @param url
	 */
	public void AsynUpSingle(final String imgPath,final String url,final Boolean isFromGuide,final Boolean isEdit,final String classify_id,final String handID,final String opus_name,final String opus_content) {
		// The upload runs in doInBackground; results reach the UI only through myHandler messages,
		// not through onPostExecute.
		uploadHeaderTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				ImageUploader imageUploader = ImageUploader.getInstance();
				imageUploader.uploadOpus(imgPath, url,isFromGuide,isEdit,classify_id,handID,opus_name,opus_content, new ImageUploader.UploadListener() {
					@Override
					public void onUploadError(String content, int method) {
						myHandler.sendEmptyMessage(OPUS_UPLOAD_FIAL);
					}

					@Override
					public void onUpadteProgress(double progress) {

					}

					@Override
					public int onUploadResult(String content, int method) {
						LogUtil.i(TAG, "上传图片得到服务器响应"+content);
						// A null body, or one that parses to null, counts as failure.
						if (content != null) {
							UploadOpusBean uob = JSON.parseObject(content,UploadOpusBean.class);
							if(uob != null){
								Message message = myHandler.obtainMessage();
								message.what = OPUS_UPLOAD_SUCCESS;
								message.obj = uob;
								myHandler.sendMessage(message);
								LogUtil.i(TAG, "上传图片得到服务器响应发送handler消息"+content);
							} else {
								myHandler.sendEmptyMessage(OPUS_UPLOAD_FIAL);
							}
						} else {
							myHandler.sendEmptyMessage(OPUS_UPLOAD_FIAL);
						}
						return 0;
					}

					@Override
					public void onCompleted(int results) {
					}
				});
				return null;
			}
		};
		uploadHeaderTask.execute();
	}
 
	/**
	 * A Handler built with the no-argument constructor uses the looper of the thread that creates
	 * the activity, so handleMessage runs on the UI thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case OPUS_UPLOAD_SUCCESS:
				PromptManager.closeProgressDialog();
				UploadOpusBean uob = (UploadOpusBean) msg.obj;
				Utils.showToastReal(context,uob.getMsg(),Toast.LENGTH_SHORT);
				// The server's not-logged-in message sends the user to login. Otherwise the screen
				// closes only when status is true and code is "200"; any other reply shows its
				// message and leaves the screen open.
				if("未登录".equals(uob.getMsg())){
					Login.gotoLogin(ActivityOpusUploadBase.this,true);
				}else{
					if (uob.getStatus()&& "200".equals(uob.getCode())) {
						Intent opusUploadSuccessIntent = new Intent();
						// This broadcast action announces the successful upload, and RESULT_OK
						// tells the calling activity.
						opusUploadSuccessIntent.setAction("com.selbemex.BroadCastAction.OPUS_UPLOAD_SUCCESS");
						context.sendBroadcast(opusUploadSuccessIntent);//广播上传作品成功
						setResult(Activity.RESULT_OK);
						finish();
					}
				}
				break;
			case OPUS_UPLOAD_FIAL:
				PromptManager.closeProgressDialog();
				Utils.showToastReal(context, "出错了亲~",Toast.LENGTH_SHORT);
				LogUtil.i(TAG, "发生了错误");
				break;
			}
		};
	};

	/**
	 * 显示选择图片弹窗
	 * @param view
	 */
	public void showPopWindow(View view) {
		// The popup is built on first use and reused on later calls.
		if (mPopupWindow == null) {
			final View popupView = LayoutInflater.from(context).inflate(R.layout.crafter_cguide_steps_selectdialog, null);
			// Full window width and half that height, so a winWidth of 1080 gives a popup 540
			// high.
			mPopupWindow = new PopupWindow(popupView,winWidth, (winWidth*1/2) , true);
			// 代码要求一定要设置这个属性,否则点击外面不会dismiss PopupWindow
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
			mPopupWindow.setAnimationStyle(R.style.crafter_cguide_pop);
			// 设置此参数获得焦点,否则无法点击
			popupView.setFocusableInTouchMode(true);

			Button bt_gallery = (Button) popupView.findViewById(R.id.bt_cguide_gallery);
			Button bt_camera = (Button) popupView.findViewById(R.id.bt_cguide_camera);
			Button bt_cancle = (Button) popupView.findViewById(R.id.bt_cguide_cancle);
			bt_gallery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,PhotoAlbumActivity.class);
					// 是否仅选择单张照片,不传会以复选框方式
					intent.putExtra("isSingle", true);
					ActivityHandover.startActivityForResult(ActivityOpusUploadBase.this, intent,IMAGE_ALBUM);
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
			});
			bt_camera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					if (ImageTools.checkSDCardAvailable()) {
						// The name is stored in a field because onActivityResult rebuilds the same
						// File from it.
						tempPicName = System.currentTimeMillis() + "";
						File originalFile = new File(Environment.getExternalStorageDirectory(), tempPicName);
						Intent openCameraIntent = new Intent();
						openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						openCameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The camera writes the full-size image to this file instead of returning
						// a thumbnail.
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(originalFile));
						ActivityHandover.startActivityForResult(ActivityOpusUploadBase.this, openCameraIntent,IMAGE_CAMERA);
					} else {
						Utils.showToastReal(context, "请检查SD卡",Toast.LENGTH_SHORT);
					}
				}
			});
			bt_cancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
				}
			});
			mPopupWindow.update();
		}
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 展示图片
	 * @param path
	 */
	protected abstract void showImage(String path);
	
	/**
	 * 上传作品图片
	 * @param classify_id 应用导购中分类id，122：qa，121：好心情，123：生活分享
	 * @param handID 流程指导中id
	 */
	public void uploadOpusImage(Boolean isFromGuide,String classify_id,String handID,String opus_name,String opus_content){
		 // Without a picture, no dialog is shown and no upload starts.
		 if(!TextUtils.isEmpty(uploadPicPath)){
			 PromptManager.showProgressDialog(context,"正在上传...",null);
			 AsynUpSingle(uploadPicPath,"https://www.craftapp.example/index.php?m=Mobq_opus&a=add",isFromGuide,false, classify_id, handID,opus_name,opus_content);
		 }else{
			 Utils.showToastReal(context, "请选择图片。",Toast.LENGTH_SHORT);
		 }
	}
	   
	/**
	 * 编辑作品图片
	 */
	public void editOpusImage(Boolean isEdit,String handID,String opus_name,String opus_content){
		PromptManager.showProgressDialog(context,"正在修改...",null);
		 // handID carries the work id. Guide and classification are not sent, and uploadPicPath
		 // may be empty when the user kept the existing image.
		 AsynUpSingle(uploadPicPath,"https://www.craftapp.example/index.php?m=Mobq_opus&a=edit",false,true,null,handID,opus_name,opus_content);
	}
	   
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, but super still receives every result.
		if (resultCode == Activity.RESULT_OK) {
			if (IMAGE_ALBUM == requestCode) {
				if (data != null) {
					ArrayList<String> returnImagePathes = data.getStringArrayListExtra("imagePathes");
					// Only the first returned path is used, and the album is opened with isSingle
					// set.
					if (returnImagePathes != null && returnImagePathes.size() > 0) {
						uploadPicPath = returnImagePathes.get(0);
					}
				}
			} else if (IMAGE_CAMERA == requestCode) {
				// 显示原图的临时文件对象
				File originalFile = new File(Environment.getExternalStorageDirectory(), tempPicName);
				// A missing or zero-length file, for example when capture fails, leaves
				// uploadPicPath unchanged.
				if (originalFile.exists() && originalFile.length() != 0) {
					uploadPicPath = originalFile.getAbsolutePath();
				} else {
					Utils.showToastReal(context, "出错了亲^_^",Toast.LENGTH_SHORT);
				}
			}
			// If this result gave no new path, an earlier choice still in uploadPicPath is shown
			// again.
			if (!TextUtils.isEmpty(uploadPicPath)) {
				showImage(uploadPicPath);
			}else {
				Utils.showToastReal(context, "出错了亲^_^",Toast.LENGTH_SHORT);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
