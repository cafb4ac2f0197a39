/*
 * Manages the step-editing screen of a guide-creation flow: a drag-sortable list of step pictures,
 * each with a description, that the user fills by picking gallery images or taking a camera photo.
 * Chosen images are uploaded on a background AsyncTask, and every upload callback is turned into a
 * message on myHandler, so all list and dialog changes happen in doResult. Step state is held in
 * one ordered list of picture keys plus two maps keyed by those same keys, one to the server file
 * path and one to the description. The list and maps live on the host ActivityCreateGuide, so they
 * outlast this fragment. Results from the description, picture-change, gallery and camera screens
 * come back through onActivityResult and update these shared collections.
 */
package com.selbemex.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selbemex.GloableParams;
import com.selbemex.pbean.CommonResp;
import com.selbemex.photoaibum.PhotoAlbumActivity;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.ImageTools;
import com.selbemex.util.ImageUploader;
import com.selbemex.util.LogUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.ActivityCGStepDesc;
import com.selbemex.view.ActivityCGStepPic;
import com.selbemex.view.ActivityCreateGuide;
import com.selbemex.view.base.CGBaseFragment;
import com.selbemex.view.ui.CircleProgressBar;
import com.selbemex.view.ui.dslv.DragSortController;
import com.selbemex.view.ui.dslv.DragSortListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FragmentCGStep extends CGBaseFragment {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the four returning
	 * screens apart by them.
	 */
	private final int REQUEST_CODE_DES = 0;
	private final int REQUEST_CODE_GALLERY = 1;
	private final int REQUEST_CODE_CAMERA = 2;
	private final int REQUEST_CODE_CHANGE_STEPPIC = 3;

	/**
	 * Message.what codes that upload callbacks post to myHandler and doResult dispatches on.
	 */
	private final int STEP_UP_ERROR = 36;
	private final int STEP_UP_COMPLETE = 37;
	private final int STEP_UP_UPDATE = 38;
	private final int STEP_UP_UPDATE_COUNT = 39;

	protected static final String TAG = "FragmentCGStep";

	/**
	 * Runs on the handler's thread, so it is where upload results safely touch views and the
	 * shared step collections. Error only toasts; complete closes the progress dialog; update
	 * moves the progress ring; the count message records one uploaded picture as a new step.
	 */
	@Override
	public void doResult(Message msg) {
		switch (msg.what) {
			case STEP_UP_ERROR:
				Utils.showToastReal(context, "出错了亲~", Toast.LENGTH_SHORT);
				LogUtil.i(TAG, "发生了错误");
				break;
			case STEP_UP_COMPLETE:
				closeUpingDialog();
				break;
			case STEP_UP_UPDATE:
				// The sender has already clamped this value and cast it to an int, so the unboxing
				// here matches.
				int progress = (Integer) msg.obj;
				progressBar.setProgress(progress);
				break;
			case STEP_UP_UPDATE_COUNT:
				CommonResp result = (CommonResp) msg.obj;
				if (result != null) {
					if (result.isStatus()) {
						// arg1 carries the upload index, which is used as a position in
						// LocalStepsPics. That list must therefore still hold the same paths, in
						// the same order, that were handed to the uploader.
						String localPath = "file://" + LocalStepsPics.get(msg.arg1);

						smallStepsPics.add(localPath);
						stepsAdapter.notifyDataSetChanged();

						// The new step's key is the local file URI, not the server URL. The
						// big-picture map stores the server file path, and the description starts
						// empty so that getView never finds a missing entry for this step.
						stepPicsSmaToBig.put(localPath, result.getFilepath());
						stepDesSmaToDes.put(localPath, "");

						LogUtil.i(TAG, "上传成功一张" + result.getSmall_url());
						if (onEnableUpListener != null) {
							onEnableUpListener.onCurrentStepDataEnable();
						}
					} else {
						// When the server's message is the not-logged-in text, the login screen
						// opens instead of a toast.
						if ("未登录".equals(result.getMsg())) {
							Login.gotoLogin((Activity) context, true);
						} else {
							Utils.showToastReal(context, result.getMsg(), Toast.LENGTH_SHORT);
						}
					}
				}
				break;
		}
	}
	
	@Override
	public View getfragView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.crafter_cguide_steps, null);
	}

	private Button bt_addstep;
	private Button bt_addstepbottom;
	private Button bt_editStep;
	private TextView tv_addStepTip;
	private LinearLayout rl_funcSpace;
	private int itemHeight;
	private int itemFunWidth;
	private int itemFunMarginTop;
	private DragSortController mController;
	private DragSortListView mDslv;

	private PopupWindow mPopupWindow;
	private String tempPicName;
	/**
	 * Ordered step keys: list order is step order. Each key is also looked up in stepPicsSmaToBig
	 * and stepDesSmaToDes.
	 */
	private ArrayList<String> smallStepsPics;
	private HashMap<String, String> stepPicsSmaToBig;
	private HashMap<String, String> stepDesSmaToDes;
	private HashMap<Integer, HashMap<String, String>> tempCreateGuide;
	private Dialog progressDialog;
	private CircleProgressBar progressBar;
	private StepsAdapter stepsAdapter;
	private ArrayList<String> LocalStepsPics; // 本地选中待上传的图片
	private TranslateAnimation editSpaceAnimation; // 编辑时的移动动画

	@Override
	protected void initTitleView() {
	}

	@Override
	protected void initView() {
		bt_addstep = (Button) findViewById(R.id.bt_cguide_addstep);
		bt_addstepbottom = (Button) findViewById(R.id.bt_cguide_addstep_bottom);
		bt_editStep = (Button) findViewById(R.id.bt_cguide_editstep);
		tv_addStepTip = (TextView) findViewById(R.id.tv_cguide_addstep_prompt);
		rl_funcSpace = (LinearLayout) findViewById(R.id.rl_cguide_func_space);

		mDslv = (DragSortListView) findViewById(R.id.dslv_cguide_steps);

		// The controller acts both as float-view manager and as touch listener, so drag handles
		// and click-remove buttons inside rows work.
		mController = buildController(mDslv);
		mDslv.setFloatViewManager(mController);
		mDslv.setOnTouchListener(mController);

		// The public flags are read only at this point and in buildController, so changing them
		// later has no effect on the built list.
		mDslv.setDragEnabled(dragEnabled);
		mDslv.setDropListener(onDrop);
		mDslv.setRemoveListener(onRemove);

		stepsAdapter = new StepsAdapter();
		mDslv.setAdapter(stepsAdapter);
	}

	/**
	 * Uploads several images in one background task. Every listener callback only builds a message
	 * for myHandler and never touches views, because it may run off the UI thread.
	 */
	private void AsynUpMultiple(final ArrayList<String> imgePathes, final String url,
			final String handID, final String UID) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				ImageUploader imageUploader = ImageUploader.getInstance();
				imageUploader.uploadMultiImage(imgePathes, url, handID, UID,
						new ImageUploader.UploadListener() {

							@Override
							public int onUploadResult(String result, int index) {
								LogUtil.i(TAG, "上传图片得到服务器响应" + result);
								if (result != null) {
									CommonResp commonResp = JSON.parseObject(result,
											CommonResp.class);
									if (commonResp != null) {

										// Each parsed response is posted with its index in arg1,
										// so doResult can pair it with the local path.
										Message message = myHandler.obtainMessage();
										message.what = STEP_UP_UPDATE_COUNT;
										message.obj = commonResp;
										message.arg1 = index;
										myHandler.sendMessage(message);
										LogUtil.i(TAG, "上传图片得到服务器响应发送handler消息" + result);
									}
								}
								return 0;
							}

							@Override
							public void onUploadError(String imgPath, int uploadedCount) {
								myHandler.sendEmptyMessage(STEP_UP_ERROR);
							}

							@Override
							public void onUpadteProgress(double progress) {
								Message message = myHandler.obtainMessage();
								message.what = STEP_UP_UPDATE;
								// Clamps and truncates the progress, for example 103.7 becomes 100
								// and 57.9 becomes 57.
								message.obj = (int) (progress > 100 ? 100 : progress);
								myHandler.sendMessage(message);
							}

							@Override
							public void onCompleted(int myCurrentCount) {
								myHandler.sendEmptyMessage(STEP_UP_COMPLETE);
							}
						});
				return null;
			}
		}.execute();
	}

	/**
	 * Same message protocol as AsynUpMultiple, for a single image path.
	 */
	private void AsynUpSingle(final String imagePath, final String url, final String handID,
			final String UID) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				ImageUploader imageUploader = ImageUploader.getInstance();
				imageUploader.uploadSingleImage(imagePath, url, handID, UID,
						new ImageUploader.UploadListener() {

							@Override
							public int onUploadResult(String result, int index) {
								LogUtil.i(TAG, "上传图片得到服务器响应" + result);
								if (result != null) {
									CommonResp commonResp = JSON.parseObject(result,
											CommonResp.class);
									if (commonResp != null) {
										Message message = myHandler.obtainMessage();
										message.what = STEP_UP_UPDATE_COUNT;
										message.obj = commonResp;
										message.arg1 = index;
										myHandler.sendMessage(message);
										LogUtil.i(TAG, "上传图片得到服务器响应发送handler消息" + result);
									}
								}
								return 0;
							}

							@Override
							public void onUploadError(String imgPath, int uploadedCount) {
								myHandler.sendEmptyMessage(STEP_UP_ERROR);
							}

							@Override
							public void onUpadteProgress(double progress) {
								Message message = myHandler.obtainMessage();
								message.what = STEP_UP_UPDATE;
								message.obj = (int) (progress > 100 ? 100 : progress);
								myHandler.sendMessage(message);
							}

							@Override
							public void onCompleted(int myCurrentCount) {
								myHandler.sendEmptyMessage(STEP_UP_COMPLETE);
							}
						});
				return null;
			}
		}.execute();
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		bt_addstep.setOnClickListener(this);
		bt_editStep.setOnClickListener(this);
		bt_addstepbottom.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Derives item sizes from the window width and binds to the host activity's shared step
		// state. It must run before any adapter call, because getCount reads smallStepsPics.
		isEditSteping = false;
		// For a window width of 1000 px, rows are 390 px tall and the edit panel is 500 px wide.
		itemHeight = (int) (winWithd * 0.39);
		itemFunWidth = winWithd / 2;
		itemFunMarginTop = DensityUtil.dip2px(context, 10);
		LocalStepsPics = new ArrayList<String>();

		// These references point at the host activity's objects, so edits made here are visible to
		// the activity and survive this fragment being rebuilt.
		tempCreateGuide = ((ActivityCreateGuide) getActivity()).creatingGuideInfo;
		smallStepsPics = ((ActivityCreateGuide) getActivity()).localStepPaths;
		stepPicsSmaToBig = tempCreateGuide.get(2003);
		stepDesSmaToDes = tempCreateGuide.get(2004);

		// If any one of the three is missing, all three are replaced with new empty collections
		// and written back to the activity. This keeps the list and both maps consistent with each
		// other.
		if (smallStepsPics == null || stepPicsSmaToBig == null || stepDesSmaToDes == null) {
			smallStepsPics = new ArrayList<String>();
			stepPicsSmaToBig = new HashMap<String, String>();
			stepDesSmaToDes = new HashMap<String, String>();

			tempCreateGuide.put(2003, stepPicsSmaToBig);
			tempCreateGuide.put(2004, stepDesSmaToDes);
			((ActivityCreateGuide) getActivity()).localStepPaths = smallStepsPics;
		}

		// Resets the count of edit-panel animations still running, used by the edit toggle.
		animTotalRunning = 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_cguide_addstep:

				// The add button's current box and the bottom button's box define a move-and-scale
				// animation from one to the other.
				float startX = bt_addstep.getLeft();
				float startY = bt_addstep.getTop();
				float endX = bt_addstepbottom.getLeft();
				float endY = bt_addstepbottom.getTop();
				// The translation's Y target is pushed down by the fragment height minus the
				// function panel height. For example, with a 1600 px view and a 200 px panel, 1400
				// px is added to endY.
				float correctDistance = view.getHeight() - rl_funcSpace.getHeight();
				float startWidth = bt_addstep.getWidth();
				float startHeight = bt_addstep.getHeight();
				float endWidth = bt_addstepbottom.getWidth();
				float endHeight = bt_addstepbottom.getHeight();
				float scaleX = endWidth / startWidth;
				float scaleY = endHeight / startHeight;

				AnimationSet animationSet = new AnimationSet(true);

				TranslateAnimation translateAnimation = new TranslateAnimation(0, endX - startX, 0,
						endY + correctDistance - startY);
				translateAnimation.setInterpolator(new DecelerateInterpolator());

				// This constructor takes absolute pixel pivots, so 0.5 puts the scale pivot at the
				// view's top-left corner.
				ScaleAnimation scaleAnimation = new ScaleAnimation(1f, scaleX, 1f, scaleY, 0.5f, 0.5f);

				animationSet.addAnimation(scaleAnimation);
				animationSet.addAnimation(translateAnimation);
				animationSet.setDuration(650);

				animationSet.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						tv_addStepTip.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					// Only after the animation ends does the screen switch to list mode and open
					// the picture-source popup.
					@Override
					public void onAnimationEnd(Animation animation) {
						bt_addstep.setVisibility(View.GONE);
						rl_funcSpace.setVisibility(View.VISIBLE);
						mDslv.setVisibility(View.VISIBLE);
						showPopWindow();
					}
				});
				bt_addstep.startAnimation(animationSet);
				break;
			case R.id.bt_cguide_addstep_bottom:
				// Adding steps is refused while edit mode is on, so the list cannot grow while
				// rows are being edited or removed.
				if (isEditSteping) {
					Utils.showToastReal(context, R.string.complete_editingstep, Toast.LENGTH_SHORT);
				} else {
					showPopWindow();
				}
				break;
			case R.id.bt_cguide_editstep:

				// Toggles edit mode by animating the edit panel of each visible row. getView tags
				// each panel with its Integer position, so findViewWithTag can locate the panel
				// for each visible position.
				int firstPosition = mDslv.getFirstVisiblePosition();
				int endPosition = mDslv.getLastVisiblePosition();

				for (int i = firstPosition; i <= endPosition; i++) {
					final View editFunc = mDslv.findViewWithTag(i);
					// Each row gets its own animation, so each row's listener runs. When leaving
					// edit mode the panel slides out to the right. When entering, it slides in
					// from the right.
					if (isEditSteping) {
						editSpaceAnimation = new TranslateAnimation(0, itemFunWidth, 0, 0);
					} else {
						editSpaceAnimation = new TranslateAnimation(itemFunWidth, 0, 0, 0);
					}

					editFunc.startAnimation(editSpaceAnimation);
					editSpaceAnimation.setDuration(300);
					editSpaceAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							bt_editStep.setEnabled(false);
							editFunc.setVisibility(View.VISIBLE);
							// Counts animations in flight and disables the button, so a second tap
							// cannot start a toggle halfway through.
							animTotalRunning++;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							bt_editStep.setEnabled(true);
							animTotalRunning--;
							// The mode flips only when the last row's animation ends. Rebinding
							// then applies the new visibility to every row, including off-screen
							// ones.
							if (animTotalRunning == 0) {
								setIsEditing(!isEditSteping);
								stepsAdapter.notifyDataSetChanged();
							}
						}
					});
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Configuration that buildController reads. It only takes effect if set before initView runs.
	 */
	public int dragStartMode = 0;
	public boolean removeEnabled = true;
	public int removeMode = 0;
	public boolean sortEnabled = true;
	/**
	 * Return the <code>DragSortController</code> for our list, attaching it to
	 * the currentlyUsed <code>DragSortListView</code>.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setClickRemoveId(R.id.click_remove);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}

	public boolean dragEnabled = true;
	/**
	 * Edit-mode flag. It blocks taps on pictures and descriptions and the bottom add button, and
	 * getView reads it to show or hide edit panels.
	 */
	private boolean isEditSteping = false;
	/**
	 * Number of edit-panel animations started but not yet ended.
	 */
	private int animTotalRunning = 0;

	/**
	 * Binds smallStepsPics to the list. Each row shows the step number, the picture and the
	 * description found in stepDesSmaToDes for that key. Positions double as item IDs.
	 */
	private class StepsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return smallStepsPics.size();
		}

		@Override
		public Object getItem(int position) {
			return smallStepsPics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup parents) {
			final View view;

			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, itemHeight);

			final TextView tv_stepsDes;
			TextView tv_item;
			SmartImageView siv_step;
			final View editFunc;

			// Recycled rows reuse the views cached in their ViewHolder tag. New rows are inflated
			// and get their edit panel sized once.
			if (contentView != null) {
				view = contentView;

				ViewHolder viewHolder = (ViewHolder) view.getTag();
				tv_stepsDes = viewHolder.tv_stepDes;
				tv_item = viewHolder.tv_item;
				siv_step = viewHolder.siv_step;
				editFunc = viewHolder.editFunc;

				// Old listeners captured the previous position and description, so they are
				// dropped before new ones are bound.
				tv_stepsDes.setOnClickListener(null);
				siv_step.setOnClickListener(null);
			} else {

				view = inflater.inflate(R.layout.crafter_cguide_step_item, null);

				// The edit panel is half the window wide, pinned to the right edge and offset down
				// by 10 dp.
				RelativeLayout.LayoutParams eidtFunLayoutParam = new RelativeLayout.LayoutParams(
						itemFunWidth, RelativeLayout.LayoutParams.MATCH_PARENT);

				editFunc = view.findViewById(R.id.ll_edit_func);
				eidtFunLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				eidtFunLayoutParam.topMargin = itemFunMarginTop;
				editFunc.setLayoutParams(eidtFunLayoutParam);

				tv_stepsDes = (TextView) view.findViewById(R.id.tv_cguide_step_des);
				tv_item = (TextView) view.findViewById(R.id.tv_cguide_step_tip);
				siv_step = (SmartImageView) view.findViewById(R.id.siv_cguide_step_pic);

				ViewHolder viewHolder = new ViewHolder();

				viewHolder.tv_item = tv_item;
				viewHolder.editFunc = editFunc;
				viewHolder.siv_step = siv_step;
				viewHolder.tv_stepDes = tv_stepsDes;

				view.setTag(viewHolder);
			}
			// Numbers are one-based and evaluated left to right: position 0 gives 0 + 1 = 1, then
			// "1".
			tv_item.setText(position + 1 + "");

			//setTag 为了编辑模式时的动画
			editFunc.setTag(Integer.valueOf(position));

			// Read once per bind and captured by the description click listener, so the editor
			// opens with the text shown in this row.
			final String stepDes = stepDesSmaToDes.get(smallStepsPics.get(position));

			siv_step.setImageUrl(smallStepsPics.get(position), ImageLoaderUtil.getGrideViewOption());

			siv_step.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isEditSteping) {
						// Changing a picture needs the guide ID. Without it only an error toast is
						// shown.
						if (!TextUtils.isEmpty(getGuideId())) {

							Intent intent = new Intent(context, ActivityCGStepPic.class);
							intent.putExtra("currentStep", position);
							intent.putExtra("guideId", getGuideId());
							intent.putExtra("currentStepPic", smallStepsPics.get(position));
							ActivityHandover.startActivityForResult(getActivity(), intent,
									REQUEST_CODE_CHANGE_STEPPIC);
						} else {
							Utils.showToastReal(context, "出错了亲~请退出重试", Toast.LENGTH_SHORT);
						}

					} else {
						Utils.showToastReal(context, R.string.complete_editingstep,
								Toast.LENGTH_SHORT);
					}
				}
			});
			tv_stepsDes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isEditSteping) {

						Intent intent = new Intent(context, ActivityCGStepDesc.class);

						intent.putExtra("currentStep", position);
						intent.putExtra("totalStep", getCount());
						// The description editor returns currentStep and the new text, which
						// onActivityResult uses as an index into smallStepsPics.
						intent.putExtra("currentStepDes", stepDes);

						ActivityHandover.startActivityForResult(getActivity(), intent,
								REQUEST_CODE_DES);
					} else {
						Utils.showToastReal(context, R.string.complete_editingstep,
								Toast.LENGTH_SHORT);
					}
				}
			});
			// Non-empty text is top-left aligned. An empty description clears the text and centers
			// the view.
			if (stepDes.length() != 0) {
				tv_stepsDes.setGravity(Gravity.TOP | Gravity.LEFT);
				tv_stepsDes.setText(stepDes);
			} else {
				tv_stepsDes.setText(null);
				tv_stepsDes.setGravity(Gravity.CENTER);
			}
			// Edit mode shows the panel and disables description taps. Outside edit mode the panel
			// stays invisible but still takes up its layout space.
			if (isEditSteping) {
				editFunc.setVisibility(View.VISIBLE);
				tv_stepsDes.setClickable(false);
			} else {
				tv_stepsDes.setClickable(true);
				editFunc.setVisibility(View.INVISIBLE);
			}
			// Every row gets the same fixed height, itemHeight.
			view.setLayoutParams(layoutParams);
			return view;
		}
	}

	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv_stepDes;
		TextView tv_item;
		SmartImageView siv_step;
		View editFunc;
	}

	// 拖动排序
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			if (from != to) {
				String item = (String) stepsAdapter.getItem(from);
				smallStepsPics.remove(item);
				smallStepsPics.add(to, item);
				stepsAdapter.notifyDataSetChanged();
			}
		}
	};

	// 删除步骤,至少保留一个
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {

		@Override
		public void remove(int which) {

			// The last remaining step is never removed; a toast is shown instead. The list is
			// refreshed in either case, which also restores a row the user swiped away.
			if (1 != stepsAdapter.getCount()) {
				smallStepsPics.remove(which);
			} else {
				Utils.showToastReal(context, "教程至少有一个步骤~亲", Toast.LENGTH_SHORT);
			}
			stepsAdapter.notifyDataSetChanged();

			// Tells the listener to disable moving on if no steps remain.
			if (smallStepsPics.size() == 0) {
				if (onEnableUpListener != null) {
					onEnableUpListener.onCurrentStepDataUnEnable();
				}
			}
		}
	};

	/**
	 * On resume, if steps already exist, the intro prompt and big add button are skipped and the
	 * list state is shown directly.
	 */
	@Override
	public void onfragResume() {
		// 已有步骤时显示步骤列表
		if (smallStepsPics.size() != 0) {
			tv_addStepTip.setVisibility(View.GONE);
			bt_addstep.setVisibility(View.GONE);
			rl_funcSpace.setVisibility(View.VISIBLE);
			mDslv.setVisibility(View.VISIBLE);

			stepsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onfragPause() {
	}

	/**
	 * Sets the flag and restyles the edit button. In edit mode it shows the finish text with no
	 * icon; otherwise it shows the edit text with a left icon.
	 */
	public void setIsEditing(boolean isEditing) {
		isEditSteping = isEditing;
		if (isEditing) {
			bt_editStep.setBackgroundResource(R.drawable.crafter_cguide_editingstep_bg);
			bt_editStep.setText("完成");
			bt_editStep.setTextColor(Color.WHITE);
			bt_editStep.setCompoundDrawables(null, null, null, null);
		} else {
			bt_editStep.setBackgroundResource(R.drawable.crafter_cguide_editstep_bg);
			bt_editStep.setText("编辑步骤");
			bt_editStep.setTextColor(Color.WHITE);

			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its minimum size.
			Drawable drawable = getResources().getDrawable(R.drawable.crafter_cguide_editstep_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			bt_editStep.setCompoundDrawables(drawable, null, null, null);
		}
	}

	/**
	 * Enables the next-step action only when at least one step exists.
	 */
	@Override
	public void changeNextBtState() {
		if (onEnableUpListener != null) {
			if (smallStepsPics.size() == 0) {
				onEnableUpListener.onCurrentStepDataUnEnable();
			} else {
				onEnableUpListener.onCurrentStepDataEnable();
			}
		}
	}

	/**
	 * Dispatches on request code. Gallery and camera results start uploads, the description result
	 * stores text, and the picture-change result swaps a step's key while keeping its position and
	 * description.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (REQUEST_CODE_GALLERY == requestCode) {
			if (data != null) {
				// LocalStepsPics is replaced each time, because doResult indexes it by upload
				// index.
				LocalStepsPics.clear();
				ArrayList<String> returnImagePathes = data.getStringArrayListExtra("imagePathes");

				LocalStepsPics.addAll(returnImagePathes);

				if (NetUtil.cheackNet(context)) {
					if (!TextUtils.isEmpty(getGuideId())) {
						showUpingPicsDialog();
						// One picture goes through the single uploader. Any other count goes
						// through the multi uploader.
						if (1 == LocalStepsPics.size()) {
							AsynUpSingle(LocalStepsPics.get(0),
									"http://www.crafts-app.example/index.php?m=Mobq_handmade&a=batch",
									getGuideId(), GloableParams.userSimpleInfo.getUid());
						} else {
							AsynUpMultiple(LocalStepsPics,
									"http://www.crafts-app.example/index.php?m=Mobq_handmade&a=batch",
									getGuideId(), GloableParams.userSimpleInfo.getUid());
						}
					} else {
						Utils.showToastReal(context, "出错了亲~请退出重试", Toast.LENGTH_SHORT);
					}
				} else {
					Utils.showToastReal(context, getResources().getString(R.string.net_out),
							Toast.LENGTH_SHORT);
				}
			}
		} else if (requestCode == REQUEST_CODE_DES) {
			if (data != null) {
				String des = data.getStringExtra("currentStepDes");
				// If the extra is missing, this falls back to index 1.
				int currentStep = data.getIntExtra("currentStep", 1);
				if (des != null) {
					stepDesSmaToDes.put(smallStepsPics.get(currentStep), des);
					stepsAdapter.notifyDataSetChanged();
				}
			}
		} else if (REQUEST_CODE_CAMERA == requestCode) {
			getActivity();
			switch (resultCode) {
				// Only a successful capture is handled. Other result codes leave everything
				// unchanged.
				case Activity.RESULT_OK:
					if (!NetUtil.cheackNet(context)) {
						Utils.showToastReal(context, "修改失败,请检查网络", Toast.LENGTH_SHORT);
						return;
					}

					// The photo is read from the file the camera was told to write, named by
					// tempPicName. An empty or missing file counts as a failure.
					File file = new File(Environment.getExternalStorageDirectory(), tempPicName);

					if (file.exists() && file.length() != 0) {
						LocalStepsPics.clear();
						LocalStepsPics.add(file.getAbsolutePath());

						showUpingPicsDialog();

						AsynUpSingle(file.getAbsolutePath(),
								"http://www.crafts-app.example/index.php?m=Mobq_handmade&a=batch",
								getGuideId(), GloableParams.userSimpleInfo.getUid());
					} else {
						Utils.showToastReal(context, "出错了亲^_^", Toast.LENGTH_SHORT);
					}
					break;
			}
		} else if (REQUEST_CODE_CHANGE_STEPPIC == requestCode) {
			if (data != null) {
				// -1 marks a missing index, and nothing changes in that case.
				int index = data.getIntExtra("currentStep", -1);
				if (-1 != index) {
					String beforeSmalPic = smallStepsPics.remove(index);
					String nowSmalPic = data.getStringExtra("small_url");

					smallStepsPics.add(index, nowSmalPic);

					// The description moves from the old key to the new key, and the big-picture
					// map does the same, so all three collections stay keyed alike.
					String theStepDes = stepDesSmaToDes.remove(beforeSmalPic);
					stepDesSmaToDes.put(nowSmalPic, theStepDes);

					stepsAdapter.notifyDataSetChanged();

					stepPicsSmaToBig.remove(beforeSmalPic);
					stepPicsSmaToBig.put(nowSmalPic, data.getStringExtra("filepath"));
				}
			}
		}
		// Also passes every result to the base class, including the ones handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * popwindows中显示的控件
	 */
	public void showPopWindow() {
		// The popup and its button listeners are built on first use and then reused.
		if (mPopupWindow == null) {
			View window = inflater.inflate(R.layout.crafter_cguide_steps_selectdialog, null);

			// Full window width and half as tall. For example, a 1000 px wide window gives a 1000
			// × 500 popup.
			mPopupWindow = new PopupWindow(window, winWithd, winWithd * 1 / 2, true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);

			// PopupWindow needs a background drawable for outside touches to dismiss it.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
			mPopupWindow.setAnimationStyle(R.style.crafter_cguide_pop);

			window.setFocusableInTouchMode(true);

			Button bt_gallery = (Button) window.findViewById(R.id.bt_cguide_gallery);
			Button bt_camera = (Button) window.findViewById(R.id.bt_cguide_camera);
			Button bt_cancle = (Button) window.findViewById(R.id.bt_cguide_cancle);

			bt_gallery.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PhotoAlbumActivity.class);
					ActivityHandover.startActivityForResult(getActivity(), intent,
							REQUEST_CODE_GALLERY);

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
						// The file name is the current time in milliseconds. It is kept in a field
						// so onActivityResult can find the photo after the camera returns.
						tempPicName = System.currentTimeMillis() + "";

						File originalFile = new File(Environment.getExternalStorageDirectory(),
								tempPicName);

						Intent openCameraIntent = new Intent();
						openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						openCameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(originalFile));
						ActivityHandover.startActivityForResult(getActivity(), openCameraIntent,
								REQUEST_CODE_CAMERA);
						return;
					} else {
						Utils.showToastReal(context, "请检查SD卡", Toast.LENGTH_SHORT);
						return;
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

		// Shown at the bottom of the window, using the list only as the token view.
		mPopupWindow.showAtLocation(mDslv, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Builds and shows a new progress dialog on each call. It can't be cancelled by touch or back,
	 * so only closeUpingDialog, driven by the complete message, dismisses it.
	 */
	public void showUpingPicsDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.crafter_cguide_uppics_dialog,
				null);

		progressDialog = new Dialog(context, R.style.selectorDialog);
		progressDialog.setContentView(view);

		progressBar = (CircleProgressBar) view.findViewById(R.id.cpg_cguide_steps);

		progressDialog.show();
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);

		// The size and alpha are applied after show(). For a window width of 1000 px, the dialog
		// is 500 × 500 at 80% opacity.
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		int dialogWidth = (int) (winWithd * 0.5);

		lp.width = dialogWidth;
		lp.height = dialogWidth;
		lp.alpha = 0.8f;
		progressDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Does nothing if no dialog was created or it is already gone.
	 */
	public void closeUpingDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	/**
	 * Lets the host activity check whether edit mode is on.
	 */
	public boolean isEditSteping() {
		return isEditSteping;
	}
}
