/*
 * Collects the last details of a guide before it is published: cover image, one or two category
 * levels, a difficulty of 1 to 5, time spent, tips and, when the sell panel is turned on, sale
 * flags and prices. All values live as strings in publishedMap, which is the same map the host
 * ActivityCreateGuide keeps under key 2005, so nothing has to be copied back at publish time.
 * initData has to run before initView and setListener, because both read publishedMap. A cover
 * goes through showPopWindow, then the gallery or camera, then onActivityResult, upCover and
 * AsynUpSingle, whose callbacks post messages that doResult handles. The publish button checks
 * changePublishBtState and then calls the activity's upData(4).
 */
package com.selbemex.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selbemex.GloableParams;
import com.selbemex.pbean.CGuideClassifyInfo;
import com.selbemex.pbean.CommonResp;
import com.selbemex.photoaibum.PhotoAlbumActivity;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.ImageTools;
import com.selbemex.util.ImageUploader;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.ActivityClassify;
import com.selbemex.view.ActivityCreateGuide;
import com.selbemex.view.base.CGBaseFragment;
import com.selbemex.view.ui.CircleProgressBar;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FragmentCGPublish extends CGBaseFragment {
	private PopupWindow mPopupWindow;
	/**
	 * Pixel offset (41 dp) above the screen bottom at which the cover source popup is shown.
	 */
	private int bt_coverHeight;
	private Button bt_upCover;
	private Button bt_publish;
	private TextView tv_classify;
	private TextView tv_coverTip;
	private RelativeLayout rl_classifySelect;
	private SmartImageView siv_cover;
	private RelativeLayout rl_coverContainer;
	private EditText et_coastime;
	private EditText et_guideTip; // 注意事项
	private EditText et_materialPrice;
	private EditText et_productPrice;
	private CheckBox cb_productUp;
	private CheckBox cb_materialUp;

	private ImageView iv_diff1;
	private ImageView iv_diff2;
	private ImageView iv_diff3;
	private ImageView iv_diff4;
	private ImageView iv_diff5;
	/**
	 * The five difficulty icons in order; setDifficut indexes them 0 to 4, so the list must hold
	 * exactly five.
	 */
	private ArrayList<ImageView> diffSigns;
	private final int REQUEST_CODE_GALLERY = 0;
	private final int REQUEST_CODE_CAMERA = 1;
	private final int REQUEST_CODE_CLASSIFY = 2;
	/**
	 * Set just before the camera starts and saved in instance state, so onActivityResult can still
	 * find the photo if the fragment was recreated in the meantime.
	 */
	private String tempPicName;// 临时拍照文件名
	private boolean sellQualification = false; // 销售权限，从外界传入
	private LinearLayout ll_sellSpace;

	/**
	 * What codes the upload callbacks send to myHandler; doResult switches on them.
	 */
	private final int COVER_UP_COMPLETE = 42;
	private final int COVER_UP_COUNT = 43;
	private final int COVER_UP_UPDATE = 41;
	private final int COVER_UP_ERROR = 44;

	private String filePath;
	/**
	 * Overwritten by every upload result callback.
	 */
	private CommonResp commonResp;
	private Dialog progressDialog;
	private CircleProgressBar progressBar;

	// 编辑的时候是否已经有过这些信息
	private final String PUBLISH_INFO_COVER = "cover";
	private final String PUBLISH_INFO_CLASSIFY_FIRST = "classify1ID";
	/**
	 * Category names are kept next to their ids so initView can rebuild the label without the
	 * category list.
	 */
	private static final String PUBLISH_INFO_CLASSIFY_FIRSTN = "classify1Name";
	private final String PUBLISH_INFO_CLASSIFY_SECOND = "classify2ID";
	private static final String PUBLISH_INFO_CLASSIFY_SECONDN = "classify2Name";
	private final String PUBLISH_INFO_DIFFICUT = "difficulty";
	private final String PUBLISH_INFO_COASTTIME = "made_time";
	private final String PUBLISH_INFO_TIP = "tips";
	// 选择的difficuty
	String difficultSelected = "0";

	private CGuideClassifyInfo cGuideClassifyInfo; // 分类信息列表
	private String classifyOneId;
	private String classifyOneName;
	private String classifyTwoId;
	private String classifyTwoName;

	/**
	 * 缓存修改发布信息Map
	 */
	private HashMap<Integer, HashMap<String, String>> tempCreateGuide;
	/**
	 * 存储发布信息key-value,并作为数据源提供
	 */
	private HashMap<String, String> publishedMap;

	@Override
	public void doResult(Message msg) {
		switch (msg.what) {
		case COVER_UP_UPDATE:
			// Arrives boxed as an Integer already clamped to 0–100 by onUpadteProgress.
			int progress = (int) msg.obj;
			break;
		case COVER_UP_COMPLETE:
			closeUpingDialog();
			break;
		case COVER_UP_COUNT:// 单张上传完毕
			CommonResp result = (CommonResp) msg.obj;
			if (result != null) {
				if (result.isStatus()) {
					try {
						tv_coverTip.setVisibility(View.INVISIBLE);
						// The preview loads the local file, but the map stores the server path
						// from the response, and initView later loads the cover from that stored
						// value.
						siv_cover.setImageUrl("file://" + filePath);
						publishedMap.put(PUBLISH_INFO_COVER,
								result.getFilepath());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A not-logged-in response opens the login screen; any other failure message
					// is shown as a toast.
					if ("未登录".equals(result.getMsg()))
						Login.gotoLogin((Activity) context, true);
					else
						Utils.showToastReal(context, result.getMsg(), 0);
				}
			} else {
				// A null result means the response JSON parsed to nothing.
				Utils.showToastReal(context, "上传发生错误，请重试", 0);
			}
			break;
		case COVER_UP_ERROR:// 上传错误通知
			// On error the dialog is cancelled directly, so the completion toast from
			// closeUpingDialog is not shown.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			Utils.showToastReal(context, "上传发生错误，请重试", 0);
			break;
		}
	}

	@Override
	public View getfragView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.crafter_cguide_publish, null);
	}

	@Override
	protected void initData() {
		this.bt_coverHeight = DensityUtil.dip2px(context, 41);
		// Requires the host to be an ActivityCreateGuide; any other activity would throw
		// ClassCastException here.
		this.cGuideClassifyInfo = ((ActivityCreateGuide) getActivity()).cGuideClassifyInfo;
		this.tempCreateGuide = ((ActivityCreateGuide) getActivity()).creatingGuideInfo;
		this.publishedMap = tempCreateGuide.get(2005);
		// First visit: create the map and register it under 2005 so later visits and the activity
		// see the same entries.
		if (publishedMap == null) {
			this.publishedMap = new HashMap<String, String>();
			tempCreateGuide.put(2005, publishedMap);
		}
	}

	@Override
	protected void initTitleView() {

	}

	@Override
	protected void initView() {
		siv_cover = (SmartImageView) findViewById(R.id.siv_cguide_cover);
		bt_upCover = (Button) findViewById(R.id.bt_cguide_upcover);
		bt_publish = (Button) findViewById(R.id.bt_cguide_publish);
		rl_classifySelect = (RelativeLayout) findViewById(R.id.rl_cguide_publish_classify);
		et_coastime = (EditText) findViewById(R.id.et_cguide_publish_coastime);
		et_guideTip = (EditText) findViewById(R.id.et_cguide_tips);
		tv_classify = (TextView) findViewById(R.id.tv_cguide_classify_content);
		tv_coverTip = (TextView) findViewById(R.id.tv_cguide_upcover_tip);
		rl_coverContainer = (RelativeLayout) findViewById(R.id.rl_cguide_cover);
		diffSigns = new ArrayList<ImageView>();
		iv_diff1 = (ImageView) findViewById(R.id.iv_cguide_classify_diffcut_sign1);
		iv_diff2 = (ImageView) findViewById(R.id.iv_cguide_classify_diffcut_sign2);
		iv_diff3 = (ImageView) findViewById(R.id.iv_cguide_classify_diffcut_sign3);
		iv_diff4 = (ImageView) findViewById(R.id.iv_cguide_classify_diffcut_sign4);
		iv_diff5 = (ImageView) findViewById(R.id.iv_cguide_classify_diffcut_sign5);
		diffSigns.add(iv_diff1);
		diffSigns.add(iv_diff2);
		diffSigns.add(iv_diff3);
		diffSigns.add(iv_diff4);
		diffSigns.add(iv_diff5);
		// When editing a draft, rebuild the widgets from the values already in the map.
		if (publishedMap.size() != 0) {
			if (publishedMap.containsKey(PUBLISH_INFO_COVER)) {
				siv_cover.setImageUrl(publishedMap.get(PUBLISH_INFO_COVER));
				tv_coverTip.setVisibility(View.INVISIBLE);
			} else {
				tv_coverTip.setVisibility(View.VISIBLE);
			}
			String classifyFinalShow="";
			// The label is the first name, plus "-->" and the second name if a second id exists;
			// for example "Paper" and "Origami" give "Paper-->Origami".
			if (publishedMap.containsKey(PUBLISH_INFO_CLASSIFY_FIRST)) {
				classifyFinalShow =  publishedMap.get(PUBLISH_INFO_CLASSIFY_FIRSTN);
			}
			if (publishedMap.containsKey(PUBLISH_INFO_CLASSIFY_SECOND)) {
				classifyFinalShow +="-->"+publishedMap.get(PUBLISH_INFO_CLASSIFY_SECONDN);
			}
			tv_classify.setText(classifyFinalShow);
			if (publishedMap.containsKey(PUBLISH_INFO_COASTTIME)) {
				et_coastime.setText(publishedMap.get(PUBLISH_INFO_COASTTIME));
			}
			// Stored 1-based but setDifficut is 0-based, so "3" becomes setDifficut(2) and marks
			// the first three icons; a non-numeric value would throw NumberFormatException.
			if (publishedMap.containsKey(PUBLISH_INFO_DIFFICUT)) {
				int difficut = Integer.parseInt(publishedMap
						.get(PUBLISH_INFO_DIFFICUT));
				setDifficut(difficut - 1);
			}
			if (publishedMap.containsKey(PUBLISH_INFO_TIP)) {
				et_guideTip.setText(publishedMap.get(PUBLISH_INFO_TIP));
			}
		}
		// ----------------------------------出售部分初始化
		initSellSpace(false); // 是否加入出售功能区域
	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {
		bt_upCover.setOnClickListener(this);
		rl_classifySelect.setOnClickListener(this);
		iv_diff1.setOnClickListener(this);
		iv_diff2.setOnClickListener(this);
		iv_diff3.setOnClickListener(this);
		iv_diff4.setOnClickListener(this);
		iv_diff5.setOnClickListener(this);
		bt_publish.setOnClickListener(this);
		et_coastime.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty, trimmed value removes the key, which makes changePublishBtState fail
				// until a time is entered again.
				String coastTime = s.toString().trim();
				if (coastTime.length() == 0) {
					publishedMap.remove(PUBLISH_INFO_COASTTIME);
				} else {
					publishedMap.put(PUBLISH_INFO_COASTTIME, coastTime);
				}
			}
		});
		et_guideTip.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Tips are stored even when empty, because they are not among the required keys.
				publishedMap.put(PUBLISH_INFO_TIP, s.toString().trim());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 设置难度
		case R.id.iv_cguide_classify_diffcut_sign1:
			setDifficut(0);
			break;
		case R.id.iv_cguide_classify_diffcut_sign2:
			setDifficut(1);
			break;
		case R.id.iv_cguide_classify_diffcut_sign3:
			setDifficut(2);
			break;
		case R.id.iv_cguide_classify_diffcut_sign4:
			setDifficut(3);
			break;
		case R.id.iv_cguide_classify_diffcut_sign5:
			setDifficut(4);
			break;
		// 上传封面
		case R.id.bt_cguide_upcover:
			showPopWindow(bt_upCover);
			break;
		// 选择分类
		case R.id.rl_cguide_publish_classify:
			Intent intent = new Intent(context, ActivityClassify.class);
			intent.putExtra("guideId", getGuideId());
			if (cGuideClassifyInfo != null) {
				intent.putExtra("guideClassifyInfo", cGuideClassifyInfo);
			}
			// Request code 2 equals REQUEST_CODE_CLASSIFY, so the picker's answer reaches the
			// category branch of onActivityResult.
			ActivityHandover.startActivityForResult(getActivity(), intent, 2);
			break;
		case R.id.bt_cguide_publish:// 上传数据
			// Only hands off to the activity once the time, difficulty, first category and cover
			// keys all exist.
			if (changePublishBtState()) {
				((ActivityCreateGuide) getActivity()).upData(4);
			} else {
				Utils.showToastReal(context, "信息还不完整~亲", 0);
			}

			break;
		default:
			break;
		}
	}

	// 单张上传图片
	private void AsynUpSingle(final String imagePath, final String url,
			final String handID, final String UID) {
		// Runs the uploader off the main thread; its callbacks do not touch views and only post
		// messages, so all UI work happens in doResult.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				final ImageUploader imageUploader = ImageUploader.getInstance();
				imageUploader.uploadSingleImage(imagePath, url, handID, UID,
						new ImageUploader.UploadListener() {
							@Override
							public int onUploadResult(String result, int index) {
								// Parses the server JSON with fastjson; the parsed value is also
								// kept in commonResp.
								commonResp = JSON.parseObject(result,
										CommonResp.class);
								final Message message = myHandler
										.obtainMessage();
								message.what = COVER_UP_COUNT;
								message.obj = commonResp;
								myHandler.sendMessage(message);
								return 0;
							}

							@Override
							public void onUploadError(String imgPath, int index) {
								myHandler.sendEmptyMessage(COVER_UP_ERROR);
							}

							@Override
							public void onUpadteProgress(double progress) {
								final Message message = myHandler
										.obtainMessage();
								message.what = COVER_UP_UPDATE;
								// Clamps to 100 before truncating to an int, so 100.7 becomes 100
								// and 42.9 becomes 42.
								message.obj = (int) (progress > 100 ? 100
										: progress);
								myHandler.sendMessage(message);
							}

							@Override
							public void onCompleted(int num) {
								myHandler.sendEmptyMessage(COVER_UP_COMPLETE);
							}
						});
				return null;
			}
		}.execute();
	}

	/**
	 * 初始化出售面板,如果有当前有此权限
	 * 
	 * @param flag 是否有出售权限
	 */
	public void initSellSpace(boolean flag) {
		this.sellQualification = flag;
		ll_sellSpace = (LinearLayout) findViewById(R.id.ll_guide_sell_space);
		if (flag) { // 有出售权限才填加
			ll_sellSpace.setVisibility(View.GONE);
			et_materialPrice = (EditText) ll_sellSpace
					.findViewById(R.id.et_material_price);
			et_productPrice = (EditText) ll_sellSpace
					.findViewById(R.id.et_product_price);
			cb_productUp = (CheckBox) ll_sellSpace
					.findViewById(R.id.cb_product_up);
			cb_materialUp = (CheckBox) ll_sellSpace
					.findViewById(R.id.cb_material_up);
			cb_productUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Stores "1" or "0" (SALE_YES or SALE_NO) under the product sale key.
					publishedMap.put("is_sale_pro", isChecked ? SALE_YES
							: SALE_NO);
				}
			});
			cb_materialUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					publishedMap.put("is_sale_material", isChecked ? SALE_YES
							: SALE_NO);
				}
			});
			et_materialPrice.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Keeps at most two decimals. For example "12.345" has its dot at 2 and three
					// digits after it, so the character at index 5 is deleted, giving "12.34".
					// Deleting from the Editable calls this method again with the shorter text,
					// and that call stores the value. With no dot, or a dot at position 0, the
					// text is stored as it is.
					String temp = s.toString().trim();
					int posDot = temp.indexOf(".");
					if (posDot <= 0) {
						publishedMap.put("price_material", s.toString().trim());
					} else {
						if (temp.length() - posDot - 1 > 2) {
							s.delete(posDot + 3, posDot + 4);
						}
						publishedMap.put("price_material", s.toString().trim());
					}
				}
			});
			et_productPrice.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Same two-decimal limit as the material price, stored under the product price
					// key.
					String temp = s.toString().trim();
					int posDot = temp.indexOf(".");
					if (posDot <= 0) {
						publishedMap.put("price_pro", s.toString().trim());
					} else {
						if (temp.length() - posDot - 1 > 2) {
							s.delete(posDot + 3, posDot + 4);
						}
						publishedMap.put("price_pro", s.toString().trim());
					}

				}
			});
			// 回填
			cb_materialUp.setChecked(SALE_YES.equals(publishedMap
					.get("is_sale_material")));
			cb_productUp.setChecked(SALE_YES.equals(publishedMap
					.get("is_sale_pro")));
			if (!TextUtils.isEmpty(publishedMap.get("price_material"))) {
				et_materialPrice.setText(publishedMap.get("price_material"));
			}
			if (!TextUtils.isEmpty(publishedMap.get("price_pro"))) {
				et_productPrice.setText(publishedMap.get("price_pro"));
			}
		} else {
			ll_sellSpace.setVisibility(View.GONE);
		}
	}

	/**
	 * Restores the camera file name so that a camera result delivered after recreation still finds
	 * its file.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			tempPicName = savedInstanceState.getString("tempPicName");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tempPicName", tempPicName);
	}

	@Override
	public void onfragResume() {

	}

	@Override
	public void onfragPause() {

	}

	@Override
	public void changeNextBtState() {

	}

	/**
	 * 发布所需信息是否已填写完整
	 */
	public boolean changePublishBtState() {
		if (publishedMap.containsKey(PUBLISH_INFO_COASTTIME)
				&& publishedMap.containsKey(PUBLISH_INFO_DIFFICUT)
				&& publishedMap.containsKey(PUBLISH_INFO_CLASSIFY_FIRST)
				&& publishedMap.containsKey(PUBLISH_INFO_COVER)) {
			return true;
		} else {
			return false;
		}
	}

	private void setDifficut(int difficult) {
		// Any value outside 0–4 is ignored and leaves the icons and the map unchanged.
		if (difficult >= 5 || difficult < 0) {
			return;
		}
		// Icons 0 to difficult get the sign2 drawable and the rest get the plain one; for 2, icons
		// 0–2 change and icons 3–4 reset.
		for (int i = 0; i <= difficult; i++) {
			diffSigns.get(i).setBackgroundResource(
					R.drawable.create_guide_classify_nandu_sign2);
		}
		for (int i = difficult + 1; i < 5; i++) {
			diffSigns.get(i).setBackgroundResource(
					R.drawable.create_guide_classify_nandu_sign);
		}
		// Stored 1-based, so index 2 becomes "3".
		difficultSelected = "" + (difficult + 1);
		publishedMap.put(PUBLISH_INFO_DIFFICUT, "" + (difficult + 1));
	}

	/**
	 * 升起提交图片去向选择框
	 */
	public void showPopWindow(View v) {
		// The popup and its button listeners are built once; later calls only show it again.
		if (mPopupWindow == null) {
			final View popupView = inflater.inflate(
					R.layout.crafter_cguide_steps_selectdialog, null);
			// Popup width is the window width and its height is half of that.
			mPopupWindow = new PopupWindow(popupView, winWithd, winWithd * 1
					/ 2, true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(
					getResources(), (Bitmap) null));
			mPopupWindow.setAnimationStyle(R.style.crafter_cguide_pop);
			final Button bt_gallery = (Button) popupView
					.findViewById(R.id.bt_cguide_gallery);
			final Button bt_camera = (Button) popupView
					.findViewById(R.id.bt_cguide_camera);
			final Button bt_cancle = (Button) popupView
					.findViewById(R.id.bt_cguide_cancle);
			bt_gallery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(context,
							PhotoAlbumActivity.class);
					intent.putExtra("isSingle", true);
					ActivityHandover.startActivityForResult(getActivity(),
							intent, REQUEST_CODE_GALLERY);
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
						// A millisecond timestamp gives each shot a new file name at the external
						// storage root; EXTRA_OUTPUT tells the camera to write the image there.
						tempPicName = String.valueOf(System.currentTimeMillis());
						File originalFile = new File(Environment
								.getExternalStorageDirectory(), tempPicName);
						Intent openCameraIntent = new Intent();
						// 指定开启系统相机的Action
						openCameraIntent
								.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						openCameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// 指定拍照输出文件
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(originalFile));
						ActivityHandover.startActivityForResult(getActivity(),
								openCameraIntent, REQUEST_CODE_CAMERA);
					} else {
						Utils.showToastReal(context, "请检查SD卡", 0);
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
		// Shown at the bottom of the screen, lifted by bt_coverHeight.
		mPopupWindow.showAtLocation(this.findViewById(R.id.bt_cguide_upcover),
				Gravity.BOTTOM, 0, bt_coverHeight);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only checks that data is non-null; in single-pick mode the album returns a list whose
		// first path is used.
		if (REQUEST_CODE_GALLERY == requestCode) {
			if (data != null) {
				final ArrayList<String> imagePathes = data
						.getStringArrayListExtra("imagePathes");
				filePath = imagePathes.get(0);
				upCover();
			}
		} else if (REQUEST_CODE_CAMERA == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// Uploads only if the photo file exists and is non-empty; a null name or a missing
				// or empty file shows an error toast.
				File f = tempPicName == null ? null : new File(
						Environment.getExternalStorageDirectory(), tempPicName);
				if (f != null && f.exists() && f.length() != 0) {
					filePath = f.getAbsolutePath();
					upCover();
				} else {
					Utils.showToastReal(context, "出错了~", 0);
				}
			}
		} else if (REQUEST_CODE_CLASSIFY == requestCode) {
			if (data != null) {
				final boolean isSelect = data.getBooleanExtra("isSelect", false);
				// Category keys change only when the picker reports a selection.
				if (isSelect) {
					classifyOneId = data.getStringExtra("classifyOneId");
					classifyOneName = data.getStringExtra("classifyOneName");
					publishedMap.put(PUBLISH_INFO_CLASSIFY_FIRST,
							classifyOneId);
					publishedMap.put(PUBLISH_INFO_CLASSIFY_FIRSTN,
							classifyOneName);
					classifyTwoId = data.getStringExtra("classifyTwoId");
					// With no second id, both second-level keys are removed so an earlier
					// sub-category does not remain.
					if (classifyTwoId != null) {
						classifyTwoName = data.getStringExtra("classifyTwoName");
						publishedMap.put(PUBLISH_INFO_CLASSIFY_SECOND,
								classifyTwoId);
						publishedMap.put(PUBLISH_INFO_CLASSIFY_SECONDN,
								classifyTwoName);
						tv_classify.setText(classifyOneName+"-->"+classifyTwoName);
					}else{
						publishedMap.remove(PUBLISH_INFO_CLASSIFY_SECOND);
						publishedMap.remove(PUBLISH_INFO_CLASSIFY_SECONDN);
						tv_classify.setText(classifyOneName);
					}
				}
				// The category list sent back is cached here and in the activity even when no
				// selection was made.
				cGuideClassifyInfo = (CGuideClassifyInfo) data
						.getSerializableExtra("guideClassifyInfo");
				if (cGuideClassifyInfo != null) {
					((ActivityCreateGuide) getActivity()).cGuideClassifyInfo = cGuideClassifyInfo;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Decodes in two passes: the first reads only the width, the second decodes with inSampleSize
	 * = width / 593 (at least 1). For example, 2000 px gives 3 and 500 px gives 1; the decoder may
	 * round the value down to a power of two.
	 */
	public Bitmap zoomOriginalPic(String path) throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int imageWidth = opts.outWidth;
		int inSampleSize = imageWidth / 593;
		if (inSampleSize < 1) {
			inSampleSize = 1;
		}
		opts.inSampleSize = inSampleSize;
		opts.inJustDecodeBounds = false;
		Bitmap b = BitmapFactory.decodeFile(path, opts);
		return b;
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees; any other value, or an IOException
	 * while reading, gives 0.
	 */
	public int readPictureDegree(String path) {
		int degree = 0;
		try {
			final ExifInterface exifInterface = new ExifInterface(path);
			final int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Needs a selected file and a network connection. It shows the progress dialog first, then
	 * starts the upload with the guide id and the current user's uid; exceptions are only printed.
	 */
	public void upCover() {
		if (filePath != null) {
			try {
				if (filePath != null) {
					if (NetUtil.cheackNet(context)) {
						showUpingPicsDialog();
						AsynUpSingle(
								filePath,
								"http://www.handcraft.example/index.php?m=Mobq_handmade&a=upload",
								getGuideId(),
								GloableParams.userSimpleInfo.getUid());

					} else {
						Utils.showToastReal(context,
								getString(R.string.net_out), 0);
					}
				} else {
					Utils.showToastReal(context, "读取失败，请重试", 0);
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a new dialog on each call. It can't be cancelled, so it stays open until the complete
	 * or error message closes it. The window is made a square of half the screen width at 0.8
	 * alpha, with attributes set after show.
	 */
	public void showUpingPicsDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.crafter_cguide_uppics_dialog, null);
		progressDialog = new Dialog(context, R.style.selectorDialog);
		progressDialog.setContentView(view);
		progressBar = (CircleProgressBar) view
				.findViewById(R.id.cpg_cguide_steps);
		progressDialog.show();
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		WindowManager.LayoutParams lp = progressDialog.getWindow()
				.getAttributes();
		int dialogWidth = (int) (winWithd * 0.5);
		lp.width = dialogWidth;
		lp.height = dialogWidth;
		lp.alpha = 0.8f;
		progressDialog.getWindow().setAttributes(lp);
	}

	/**
	 * The success toast appears only if the dialog was still showing.
	 */
	public void closeUpingDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
				Utils.showToastReal(context, "封面上传完成", 0);
			}
		}
	}

	public boolean isSellQualification() {
		return sellQualification;
	}

	public void setSellQualification(boolean sellQualification) {
		this.sellQualification = sellQualification;
	}

	// 销售信息字段
	public final String SALE_YES = "1";
	public final String SALE_NO = "0";
}
