/*
 * Builds the rows of a personal "view more" list from one shared bean list and picks one of three
 * layouts by bean class: drafts, courses and fan or follow users. Draft and course rows sit in
 * SlideView wrappers whose delete and edit buttons call back into the hosting
 * ActivityPersonalViewMoreList. onSlide keeps at most one of these rows tracked as open. A user
 * row's follow toggle starts an AsyncTask, and its onPostExecute finds the toggle again by its uid
 * tag. It then confirms the new state, or flips the toggle back when the request fails.
 */
package com.selbemex.view.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selbemex.engine.GuideContentEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.PersonalCourseInfo;
import com.selbemex.pbean.PersonalDraftCourseInfo;
import com.selbemex.pbean.PersonalFansFollowInfo;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.ActivityPersonalViewMoreList;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.base.BaseBean;
import com.selbemex.view.ui.SlideView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CrafterPersonalGetMoreAdapter extends BaseAdapter implements SlideView.OnSlideListener {

	/**
	 * The caller's list itself is held, not a copy, so the caller must call notifyDataSetChanged
	 * after changing it.
	 */
	private ArrayList<BaseBean> mList;
	private Context mContext;
	private ListView mListView;
	private ToggleButton tb_currentOperate;
	/**
	 * This field and tb_currentOperate are only written in onPostExecute, while it works out which
	 * way to confirm or revert the toggle.
	 */
	private boolean isAttentChecked;
	private CommonResp attentResp;
	private HashMap<String, String> statisicsMap;
	/**
	 * Shared by every follow click and cleared at the start of each one, so a finishing task reads
	 * the user_id of the latest click.
	 */
	private HashMap<String, String> paramMap;
	// 内容类型标识
	private int currentContentType = 0;
	// 草稿条目类型
	private static final int TYPE_ITEM_DRAFT = 0;
	// 课程条目类型
	private static final int TYPE_ITEM_COURSE = 1;
	// 粉丝关注\偶像条目类型
	private static final int TYPE_ITEM_FAN_FOLLOW = 2;
	private final int OPERATION_GUIDE_INTERACTION = 0;// 发现引导条目的互动

	/**
	 * Bean of the user most recently clicked; onPostExecute writes the confirmed relation back
	 * into it.
	 */
	private PersonalFansFollowInfo currentOtherP;

	public CrafterPersonalGetMoreAdapter(ListView mlistView, Context context, ArrayList<BaseBean> list) {
		mList = list;
		mContext = context;
		mListView = mlistView;
		paramMap = new HashMap<String, String>();
	}

	/**
	 * The slide row most recently reported as opened, used to collapse it when another row starts
	 * sliding.
	 */
	private SlideView mLastSlideViewWithStatusOn;

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change when items are inserted or removed.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Beans of any other class fall back to the draft type.
		int type = TYPE_ITEM_DRAFT;
		BaseBean bb = mList.get(position);
		if (bb instanceof PersonalDraftCourseInfo) {
			type = TYPE_ITEM_DRAFT;
		} else if (bb instanceof PersonalCourseInfo) {
			type = TYPE_ITEM_COURSE;
		} else if (bb instanceof PersonalFansFollowInfo) {
			type = TYPE_ITEM_FAN_FOLLOW;
		}
		return type;
	}

	/** 条目类型总数 */
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct TYPE_ITEM_* values so ListView hands back a
		// convertView of the same kind. That lets each branch in getView cast or reuse it without
		// checking.
		return 3;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		View currentItem = null;
		final BaseBean bb = mList.get(pos);
		SlideView slideView = null;
		ViewHolder mHolder;
		int item_type = getItemViewType(pos);
		// item为草稿
		if (item_type == TYPE_ITEM_DRAFT) {
			// The view-type contract makes a non-null convertView here a SlideView built by this
			// branch.
			currentItem = slideView = (SlideView) convertView;
			if (currentItem == null) {
				View itemView = LayoutInflater.from(mContext).inflate(R.layout.crafter_personal_item_mydraft, null);
				// The draft row has only a delete button. The value 70 passed to SlideView is also
				// used below as the holder width in dp.
				slideView = new SlideView(mContext, 70);
				currentItem = slideView;
				itemView.setBackgroundColor(Color.parseColor("#F7EFEF"));
				slideView.setBg("#F7EFEF");
				LinearLayout mHolder2 = (LinearLayout) slideView.findViewById(R.id.holder);
				mHolder2.getLayoutParams().width = DensityUtil.dip2px(mContext, 70);
				slideView.setContentView(itemView);
				slideView.setOnSlideListener(this);
			}
			final PersonalDraftCourseInfo pdci = (PersonalDraftCourseInfo) bb;
			// Each bean keeps the SlideView that shows it. Calling shrink on rebind makes a
			// recycled row that was left open for another item appear closed.
			bb.slideView = slideView;
			bb.slideView.shrink();

			// Draft rows keep no ViewHolder, so every bind looks up the children again.
			final SmartImageView siv_personal_draft = (SmartImageView) slideView.findViewById(R.id.siv_personal_draft);
			final TextView tv_personal_draft_title = (TextView) slideView.findViewById(R.id.tv_personal_draft_title);
			final TextView tv_personal_draft_date = (TextView) slideView.findViewById(R.id.tv_personal_draft_date);
			final TextView tv_delDraft = (TextView) slideView.findViewById(R.id.delete);
			final TextView tv_editDraft = (TextView) slideView.findViewById(R.id.modify);

			siv_personal_draft.setImageUrl(pdci.getHost_pic());
			tv_personal_draft_title.setText(pdci.getSubject());
			tv_personal_draft_date.setText(pdci.getAdd_time());
			tv_delDraft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position and draft id are captured at bind time; the context must be a
					// BaseActivity for winWidth.
					showDeleteDialog(mContext, pos, pdci.getHand_id(), TYPE_ITEM_DRAFT, ((BaseActivity) mContext).winWidth);
				}
			});
			// The shared slide layout also has a modify button, which drafts hide.
			tv_editDraft.setVisibility(View.GONE);
			// item为课程
		} else if (item_type == TYPE_ITEM_COURSE) {
			currentItem = slideView = (SlideView) convertView;
			if (currentItem == null) {
				View itemView = LayoutInflater.from(mContext).inflate(R.layout.crafter_personal_item_mycourse, null);
				// Course rows pass 130 instead of 70 and leave both delete and modify visible.
				slideView = new SlideView(mContext, 130);
				currentItem = slideView;
				slideView.setContentView(itemView);
				itemView.setBackgroundColor(Color.parseColor("#F7EFEF"));
				slideView.setBg("#F7EFEF");
				mHolder = new ViewHolder();
				mHolder.course_icon = (SmartImageView) itemView.findViewById(R.id.siv_personal_course);
				mHolder.course_title = (TextView) itemView.findViewById(R.id.tv_personal_course_title);
				mHolder.course_date_content = (TextView) itemView.findViewById(R.id.tv_personal_course_date);
				mHolder.tv_deletCourse = (TextView) slideView.findViewById(R.id.delete);
				mHolder.tv_editCourse = (TextView) slideView.findViewById(R.id.modify);
				slideView.setOnSlideListener(this);
				slideView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) slideView.getTag();
			}
			final PersonalCourseInfo pci = (PersonalCourseInfo) bb;
			bb.slideView = slideView;
			bb.slideView.shrink();
			mHolder.course_icon.setImageUrl(pci.getHost_pic());
			mHolder.course_title.setText(pci.getSubject());
			// Joins the four counters, e.g. 12 views, 3 likes, 5 saves, 1 comment gives
			// "12人气/3赞/5收藏/1评论".
			String content = pci.getView() + "人气/" + pci.getLaud() + "赞/" + pci.getCollect() + "收藏/" + pci.getComment() + "评论";
			mHolder.course_date_content.setText(content);
			mHolder.tv_deletCourse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteDialog(mContext, pos, pci.getHand_id(), TYPE_ITEM_COURSE, ((BaseActivity) mContext).winWidth);
				}
			});
			// Set explicitly because the button's visibility is not preserved per item when views
			// are recycled.
			mHolder.tv_editCourse.setVisibility(View.VISIBLE);
			mHolder.tv_editCourse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the row before the activity opens the editor for this course id.
					bb.slideView.shrink();
					((ActivityPersonalViewMoreList) mContext).entreEditCourse(pci.getHand_id());
				}
			});
			// item为粉丝、关注、发现大神
		} else if (item_type == TYPE_ITEM_FAN_FOLLOW) {
			if (convertView == null) {
				currentItem = LayoutInflater.from(mContext).inflate(R.layout.crafter_personal_item_user, null);
				mHolder = new ViewHolder();
				mHolder.course_icon = (SmartImageView) currentItem.findViewById(R.id.siv_personal_user);
				mHolder.imgVip= (ImageView) currentItem.findViewById(R.id.img_vip);
				mHolder.course_author = (TextView) currentItem.findViewById(R.id.tv_personal_user_info);
				mHolder.tb_attent = (ToggleButton) currentItem.findViewById(R.id.tb_personal_user_attent);
				currentItem.setTag(mHolder);
			} else {
				currentItem = convertView;
				mHolder = (ViewHolder) currentItem.getTag();
				// 先取消监听
				mHolder.tb_attent.setOnClickListener(null);
				mHolder.tb_attent.setOnCheckedChangeListener(null);
				mHolder.tb_attent.setTag(null);
			}
			final PersonalFansFollowInfo personalOther = (PersonalFansFollowInfo) bb;
			mHolder.course_icon.setImageUrl(personalOther.getFace_pic());
			// Only the exact string "1" shows the badge. INVISIBLE keeps its space so names stay
			// aligned.
			if("1".equals(personalOther.getHand_daren())){
				mHolder.imgVip.setVisibility(View.VISIBLE);
			}else{
				mHolder.imgVip.setVisibility(View.INVISIBLE);
			}
			if (TextUtils.isEmpty(personalOther.getUname())) {
				mHolder.course_author.setText("");
			} else {
				mHolder.course_author.setText(personalOther.getUname());
			}
			final ToggleButton currentTB = mHolder.tb_attent;
			// The uid tag is how onPostExecute finds this toggle again, because by then the row
			// may have been rebound.
			mHolder.tb_attent.setTag(personalOther.getUid());
			mHolder.tb_attent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A ToggleButton flips its checked state before onClick runs. isChecked
					// therefore gives the new state: checked sends act "1" (follow) and unchecked
					// sends act "-1" (unfollow).
					if (NetUtil.cheackNet(mContext)) {
						currentOtherP = personalOther;
						paramMap.clear();
						if (currentTB.isChecked()) {
							paramMap.put("user_id", personalOther.getUid());
							paramMap.put("act", "1");
							// AsynFillData assigns runningTaskOne before showProgressDialog reads
							// it, so the dialog receives the task just started.
							AsynFillData(OPERATION_GUIDE_INTERACTION, "http://www.handcraft.example/index.php?m=Mobq_course&a=add_guan", paramMap);
							PromptManager.showProgressDialog(mContext, "关注\"" + personalOther.getUname() + "\"", runningTaskOne);
						} else {
							paramMap.put("user_id", personalOther.getUid());
							paramMap.put("act", "-1");
							AsynFillData(OPERATION_GUIDE_INTERACTION, "http://www.handcraft.example/index.php?m=Mobq_course&a=add_guan", paramMap);
							PromptManager.showProgressDialog(mContext, "取消关注\"" + personalOther.getUname() + "\"", runningTaskOne);
						}
					}
				}
			});
			mHolder.tb_attent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Setting the same state again changes nothing. The real work is swapping the
					// background drawable to match.
					currentTB.setChecked(isChecked);
					currentTB.setBackgroundResource(isChecked ? R.drawable.attention_yes_list : R.drawable.attention_no_list);
				}
			});
			// Only the relation "follow" shows as checked. This runs after the listeners are
			// attached, so the background is updated for the bound state.
			mHolder.tb_attent.setChecked("follow".equals(personalOther.getRelation()) ? true : false);
		}
		return currentItem;
	}

	@Override
	public void onSlide(View view, int status) {
		// Any movement of a different row collapses the previously opened one, so only one row
		// stays open.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}
		// 2: 滑动展开状态
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	class ViewHolder {
		SmartImageView course_icon;
		ImageView imgVip;
		TextView course_title;
		TextView course_date_content;
		TextView course_author;
		TextView tv_deletCourse;
		TextView tv_editCourse;
		ToggleButton tb_attent;
	}

	public int getContentType() {
		return currentContentType;
	}

	/**
	 * Stores the content type that getContentType reports, then rebinds all visible rows.
	 */
	public void notifyDataSetChanged(int contentType) {
		currentContentType = contentType;
		notifyDataSetChanged();
	}

	/** 条目操作的接口 */
	public interface IDeleteCourse {
		void deleteCourse(int position, String courseID, int contentType);

		void deleteOpus(int position, String courseID);
	}

	/** 请求互动发现数据 */
	private AsyncTask<String, Void, Boolean> runningTaskOne = null;

	private void AsynFillData(final int operateType, final String url, final HashMap<String, String> paramMap) {
		runningTaskOne = new AsyncTask<String, Void, Boolean>() {
			private GuideContentEngine guideContentEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				// Runs off the UI thread. The boolean tells whether the interaction request got a
				// result.
				guideContentEngine = (GuideContentEngine) BeanFactory.getImpl(GuideContentEngine.class);
				return guideContentEngine.interactGuide(url, paramMap);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (operateType == OPERATION_GUIDE_INTERACTION) {
					if (result) {
						// On success the parsed response is fetched from the same engine instance
						// that made the request.
						attentResp = guideContentEngine.attentGuide();
						// If the row has scrolled away and no view carries the uid tag, nothing
						// below is reverted or recorded in the bean.
						tb_currentOperate = (ToggleButton) mListView.findViewWithTag(paramMap.get("user_id"));
						if (tb_currentOperate != null) {
							isAttentChecked = tb_currentOperate.isChecked();
							if (attentResp == null) {
								Utils.showToastReal(mContext, mContext.getString(R.string.net_not_good), Toast.LENGTH_SHORT);
								// A null response counts as a network failure: the toggle is
								// flipped back to its state before the click.
								tb_currentOperate.setChecked(!isAttentChecked);
							} else if (attentResp.isStatus()) {
								String toastStr = "成功";
								if (isAttentChecked) {
									toastStr = "关注" + toastStr;
								} else {
									toastStr = "取消" + toastStr;
								}
								Utils.showToastReal(mContext, toastStr, Toast.LENGTH_SHORT);
								// Updates the bean so later rebinds at the checked-state line show
								// the confirmed relation.
								currentOtherP.setRelation(isAttentChecked ? "follow" : "no");
								// 统计
								if (statisicsMap == null) {
									statisicsMap = new HashMap<String, String>();
								} else {
									statisicsMap.clear();
								}
								statisicsMap.put("attent_user_id", currentOtherP.getUid());
								MobclickAgent.onEvent(mContext, "FollowMemberClickCount", statisicsMap);
							} else {
								// A "not logged in" message also opens the login screen. Every
								// other failure just reverts the toggle and shows the server
								// message.
								if ("未登录".equals(attentResp.getMsg())) {
									Login.gotoLogin((Activity) mContext, true);
								}
								tb_currentOperate.setChecked(isAttentChecked ? false : true);
								Utils.showToastReal(mContext, attentResp.getMsg(), Toast.LENGTH_SHORT);
							}
						}

					} else {
						// The request failed outright: the toggle is reverted if it is still
						// visible, and a network toast is always shown.
						tb_currentOperate = (ToggleButton) mListView.findViewWithTag(paramMap.get("user_id"));
						if (tb_currentOperate != null) {
							isAttentChecked = tb_currentOperate.isChecked();
							tb_currentOperate.setChecked(isAttentChecked ? false : true);
						}
						Utils.showToastReal(mContext, mContext.getString(R.string.net_not_good), Toast.LENGTH_SHORT);
					}
				}
				// Runs on every path, so the progress dialog opened by the click is always
				// dismissed.
				PromptManager.closeProgressDialog();
				super.onPostExecute(result);
			}
		};
		runningTaskOne.execute(url);
	}

	//弹出删除方案或者课程的对话框
	private void showDeleteDialog(final Context mContext, final int position, final String courseId, final int type, final int winWidth) {
		// Builds a confirm dialog; OK asks the activity to delete the item with its position, id
		// and type, and both buttons close the dialog.
		View view = LayoutInflater.from(mContext).inflate(R.layout.crafter_dialog_alternative, null);
		final Dialog progressDialog = new Dialog(mContext, R.style.promptDialog);
		progressDialog.setContentView(view);
		TextView tv_ok = (TextView) view.findViewById(R.id.tv_warning_ok);
		TextView tv_cancle = (TextView) view.findViewById(R.id.tv_warning_cancle);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_warning_content);
		tv_content.setText("请确认删除");
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActivityPersonalViewMoreList) mContext).deleteCourse(position, courseId, type);
				progressDialog.cancel();
			}
		});
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.cancel();
			}
		});
		progressDialog.show();
		progressDialog.setCanceledOnTouchOutside(false);
		// With cancel-on-outside and back disabled, the two buttons are the only way to close the
		// dialog.
		progressDialog.setCancelable(false);
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		// The dialog is two thirds of the window width, e.g. a winWidth of 1080 gives 720 px, with
		// height fitted to content.
		int dialogWidth = winWidth * 2 / 3;
		lp.width = dialogWidth;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1f;
		progressDialog.getWindow().setAttributes(lp);
	}

}
