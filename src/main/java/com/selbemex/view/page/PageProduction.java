/*
 * Shows one work's detail page from an OpusDetailInfo: a scaled picture, the author, follow and
 * vote buttons, a link to the related course, the first few comments and a comment box. setData
 * stores the info, and onLoadView binds the widgets. onSetListenner wires the clicks and then
 * calls onSetData2View, which fills the views and creates the comment adapter. onClick routes each
 * click to a handler that either opens another activity or runs an AsyncTask against the site. The
 * vote and follow handlers change their buttons before the reply arrives and undo the change on
 * failure, and successful replies update mData in place.
 */
package com.selbemex.view.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selbemex.GloableParams;
import com.selbemex.engine.CommentEngine;
import com.selbemex.engine.GuideContentEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.Comment;
import com.selbemex.pbean.Comments;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.OpusDetailInfo;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.Login;
import com.selbemex.util.Utils;
import com.selbemex.view.ActivityComment;
import com.selbemex.view.ActivityGuideContent;
import com.selbemex.view.ui.BareNessListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.HashMap;
import java.util.List;

public class PageProduction extends BasePage {
	
	/**
	 * Detail being shown; null until setData. The vote, follow and comment handlers read it
	 * without a null check, so they assume it has been set.
	 */
	private OpusDetailInfo mData = null;
	/**
	 * Upper bound on the rows the comment adapter reports; longer lists show only their first
	 * three comments.
	 */
	private final  int MAX_COMMENT  = 3;
	
	/*图片*/
	private SmartImageView mOpusImg = null;
	/* 用户头像 */
	private SmartImageView mUserPic = null;
	/*投票按钮*/
	private Button mVote = null;
	/*展示课程*/
	private ImageView mShowCourse = null;
	/*课程标题*/
	private TextView mTitle = null;
	/*课程题目*/
	private TextView mSubject = null;
	/*用户昵称*/
	private TextView mUserName = null;
	/*关注按钮*/
	private Button mAttention = null;
	/*输入框*/
	private EditText mEditText = null;
	/*发送按钮*/
	private Button mSend = null;
	/*评论列表*/
	private BareNessListView mListView = null;
	/*评论为空*/
	private TextView mEmpty = null;
	/*评论列表适配器*/
	private CommentListAdapter mAdapter = null;
	/*评论列表父布局*/
	private LinearLayout mListParent = null;
	/*中间布局*/
	private View mCenterView = null;
	/*标识网络同步的状态，若点击关注操作过于频繁，则不论，网络返回成败状态*/
	private boolean mIsNetWork = false;
	
	/**
	 * Follow state as painted on the button. It is flipped before the request is sent and flipped
	 * back on the busy path and in attentionFailed, so it matches the server only after a request
	 * succeeds.
	 */
	private boolean mHasAttention = false;

	public PageProduction(Context context, int layout) {
		super(context, layout);
	}

	/**
	 * Only stores the reference; the views change only when onSetData2View runs afterwards.
	 */
	public void setData(OpusDetailInfo data) {
		mData  = data;
	}

	@Override
	protected void onLoadView() {
		mOpusImg = (SmartImageView) findViewByID(R.id.img_page_production_pic);
		mUserPic = (SmartImageView) findViewByID(R.id.img_page_production_user_pic);
		mVote = (Button) findViewById(R.id.btn_page_production_vote);
		mShowCourse = (ImageView) findViewById(R.id.img_page_production_show_course);
		mTitle = (TextView) findViewById(R.id.text_page_production_title);
		mSubject = (TextView) findViewById(R.id.text_page_production_subject);
		mUserName = (TextView) findViewById(R.id.text_page_production_username);
		mAttention = (Button) findViewById(R.id.btn_page_production_attention);
		mEditText = (EditText) findViewById(R.id.edit_page_production);
		mSend = (Button) findViewById(R.id.btn_page_production_send);
		mListView = (BareNessListView) findViewById(R.id.list_page_production_comment);
		mEmpty = (TextView) findViewById(R.id.text_page_production_empty);
		mListParent = (LinearLayout) findViewById(R.id.ll_page_production_bottom);
		mCenterView = findViewById(R.id.rl_page_production_center);
	}

	@Override
	protected void onSetListenner() {
		mOpusImg.setOnClickListener(this);
		mVote.setOnClickListener(this);
		mShowCourse.setOnClickListener(this);
		mUserPic.setOnClickListener(this);
		mAttention.setOnClickListener(this);
		mSend.setOnClickListener(this);
		findViewById(R.id.text_page_production_to_comment)
				.setOnClickListener(this);
		// Filling the views here means mData must be set before this runs; with null mData every
		// view keeps its layout defaults and mAdapter stays null.
		onSetData2View();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_page_production_pic : //点击图片
			clickOpusImg();
			break;
		case R.id.img_page_production_show_course://点击课程
			clickShowCourse();
			break;
		case R.id.btn_page_production_vote://投票
			clickVote();
			break;
		case R.id.img_page_production_user_pic://点击用户头像，跳转到主页
			clickUserPic();
			break;
		case R.id.btn_page_production_attention://关注或取消关注
			clickAttention();
			break;
		case R.id.btn_page_production_send://评论
			clickSend();
			break;
			case R.id.text_page_production_to_comment://跳转到评论页
				toComment();
				break;
		default:
			break;
		}
	}

	
	/**
	 * Opens the full comment list, passing the work id, the owner's uid and an is_from_opus flag;
	 * request code 5 identifies the result in the hosting Activity's onActivityResult. The context
	 * must be an Activity for the cast to succeed.
	 */
	private void toComment() {
		if (mData != null) {
			Intent toComment = new Intent(context, ActivityComment.class);
			toComment.putExtra("guideId", mData.getOpus_id());
			toComment.putExtra("userId", mData.getUid());
			toComment.putExtra("is_from_opus", true);
			ActivityHandover.startActivityForResult((Activity) context, toComment, 5);
		}
	}

	private void clickOpusImg() {
		//目前不做处理
	}
	
	/**
	 * Offline users are sent to login. Otherwise, only while getIs_votes is true, the shown count
	 * is raised at once and the vote request is sent; the stored count changes only after the
	 * server confirms. Example: votes "12" shows "13票" straight away; a failed reply calls
	 * resetVote and shows "12票" again, and a good one stores "13".
	 */
	private void clickVote() {
		if (!GloableParams.isOnLine()) {
			Login.gotoLogin((Activity)context, false);
			return;
		}
		
		if (mData.getIs_votes()) {
			int vote = 0; 
			try {
				// A count that is not a number is read as 0, so the button then shows "1票".
				vote = Integer.parseInt(mData.getVotes());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			mVote.setText(vote+1+"票");
			AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {
					return HttpClientAdapter.getInstanceClient().sendRequestByGet(params[0]);
				}

				@Override
				protected void onPostExecute(String result) {
					if (TextUtils.isEmpty(result)) {
						Utils.showToastReal(context, "投票操作失败,请稍后重试", 0);
						resetVote();
					} else {
						JSONObject json = JSON.parseObject(result);
						if (json != null) {
							// The reply needs a true status field; otherwise the server's msg is
							// shown and the optimistic count is undone.
							if (json.getBoolean("status")) {
								int vote = 0;
								try {
									vote = Integer.parseInt(mData.getVotes());
								} catch (NumberFormatException e) {
									e.printStackTrace();
									// Leaves the already raised text in place without storing a
									// new count.
									return;
								}
								mData.setVotes(""+(vote+1));
								// Clearing is_votes and showing the voted background mark the vote
								// as cast; onSetData2View disables the button from the same flag.
								mData.setIs_votes(false);
								mVote.setBackgroundResource(R.drawable.voted);
							} else {
								Utils.showToastReal(context,  json.getString("msg"), 0);
								resetVote();
							}
						} else {
							Utils.showToastReal(context, "服务器繁忙,请稍后重试", 0);
							resetVote();
						}
					}
				}
				
			};
			task.execute(new String[] {"http://www.craftsite.example/index.php?m=Mobq_opus&a=votes&opus_id="+mData.getOpus_id()});
		}
	}
	
	/**
	 * Restores the text from the stored count, which still holds the value from before the
	 * optimistic increase because it is only raised on success.
	 */
	private void resetVote (){
		int vote = 0;
		try {
			vote = Integer.parseInt(mData.getVotes());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		mVote.setText(vote+"票");
	}
	
	/**
	 * Opens the course named by hand_id; onSetData2View hides this button when that id is empty or
	 * "0".
	 */
	private void clickShowCourse() {
		if (mData != null) {
			Intent intent = new Intent();
			intent.setClass(context, ActivityGuideContent.class);
			intent.putExtra("guideId", mData.getHand_id());
			ActivityHandover.startActivity((Activity) context, intent);
		}
	}

	private void clickUserPic() {
		if (mData != null) {
			GoToOtherHome.goToUserHome((Activity) context, mData.getUid());
		}
	}
	
	/**
	 * Flips and repaints the follow state before the request for instant feedback;
	 * sendAttentionRequest undoes both if a request is still running.
	 */
	private void clickAttention() {
		if (!GloableParams.isOnLine()) {
			Login.gotoLogin((Activity) context, false);
			return;
		}
		mHasAttention = !mHasAttention;
		initAttention(mHasAttention);
		sendAttentionRequest(mHasAttention);
	}

	/**
	 * Only repaints the button; it does not change mHasAttention.
	 */
	private void initAttention(boolean hasAttention) {
		if (hasAttention) { //绑定操作
			mAttention.setText("已关注");
			mAttention.setBackgroundResource(R.drawable.opus_detail_focused);
		} else {//解除绑定
			mAttention.setText(" +关注");
			mAttention.setBackgroundResource(R.drawable.opus_detail_focus);
		}
	}

	/**
	 * Sends act 1 to follow and -1 to unfollow the work's owner (user_id). The outcome comes from
	 * the engine's collectGuide response, not from the Boolean that interactGuide returns, and
	 * mIsNetWork is cleared on success and in attentionFailed.
	 */
	private void sendAttentionRequest(boolean hasAttention) {
		// A click while the flag is set is undone here instead of sending a second request.
		if (mIsNetWork) {
			mHasAttention = !mHasAttention;
			initAttention(mHasAttention);
			Utils.showToastReal(context, "操作中，请稍候再点击", 0);
			return;
		} 
		
		final HashMap<String, String> param = new HashMap<String, String>();
		param.put("user_id", mData.getUid());
		if (hasAttention) {
			param.put("act", "1");
		} else {
			param.put("act", "-1");
		}
		AsyncTask<String, Boolean, Boolean> task = new AsyncTask<String, Boolean, Boolean>() {
			private GuideContentEngine guideContentEngine;
			@Override
			protected Boolean doInBackground(String... params) {
				// The flag is raised only when the background work starts, not when execute is
				// called.
				mIsNetWork = true;
				guideContentEngine = BeanFactory
						.getImpl(GuideContentEngine.class);
				return guideContentEngine.interactGuide(params[0], param);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				CommonResp collectResp = guideContentEngine.collectGuide();
				if (collectResp == null) {
					attentionFailed("关注失败");
					return;
				}
				if (!collectResp.isStatus()) {
					attentionFailed(collectResp.getMsg());
					return;
				}
				// Stores "follow" or "no" so a later onSetData2View paints the same state.
				mData.setRelation(mHasAttention ? "follow" : "no");
				mIsNetWork = false;
				Utils.showToastReal(context, collectResp.getMsg(), 0);
			}
		};
		task.execute(new String[] { "http://www.craftsite.example/index.php?m=Mobq_course&a=add_guan" });
	}
	
	/**
	 * Reverts the optimistic toggle, clears the busy flag and shows msg, which may be the server's
	 * own text.
	 */
	private void attentionFailed(String msg) {
		mHasAttention = !mHasAttention;
		initAttention(mHasAttention);
		mIsNetWork = false;
		Utils.showToastReal(context, msg, 0);
	}
	
	private void clickSend() {
		if (!GloableParams.isOnLine()) {
			Login.gotoLogin((Activity) context, false);
			return;
		}
		//隐藏输入法
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		//发送评论
		addComment(mEditText.getText().toString());
	}

	/**
	 * Empty text is refused before any request. Send stays disabled until the reply arrives, so
	 * repeated taps do not post twice. Success needs both a true result and a true status from
	 * commentGuide, after which the list is reloaded and the box cleared.
	 */
	private void addComment(String comment) {
		if (TextUtils.isEmpty(comment)) {
			Utils.showToastReal(context, "评论不能为空!", 0);
			return;
		} 
		
		mSend.setEnabled(false);
		final HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("opus_id", mData.getOpus_id());
		paramMap.put("comment", comment);
		AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
			private GuideContentEngine guideContentEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				guideContentEngine = BeanFactory
						.getImpl(GuideContentEngine.class);
				return guideContentEngine.interactGuide(params[0], paramMap);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				mSend.setEnabled(true);
				if (result) {
					CommonResp commentResp = guideContentEngine.commentGuide();
					if (commentResp != null && commentResp.isStatus()) {
						refreshCommentList();
						mEditText.setText("");
						Utils.showToastReal(context, "评论成功", 0);
					} else {
						Utils.showToastReal(context, "发送评论失败", 0);
					}
				} else {
					Utils.showToastReal(context, "发送评论失败", 0);
				}
				super.onPostExecute(result);
			}

		};
		task.execute(new String[] { "http://www.craftsite.example/index.php?m=Mobq_opus&a=add_comment" });
	}
	
	/**
	 * Reloads the comments and puts the new list into both mData and the adapter, so it relies on
	 * onSetData2View having created mAdapter. A false result from getCommentsStr is ignored
	 * silently; only a null or false-status Comments shows a toast.
	 */
	public void refreshCommentList() {
		String  url = "http://www.craftsite.example/index.php?m=Mobq_opus&a=comment_list&id="+mData.getOpus_id();
		AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
			private CommentEngine commentEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				commentEngine = BeanFactory.getImpl(CommentEngine.class);
				return commentEngine.getCommentsStr(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					Comments comments = commentEngine.getComments();
					if (comments != null && comments.isStatus()) {//此值为true时，无数据长度都有可能
						List<Comment> old = mData.getComment_list();
						// If the page was showing the empty notice, switch to the list before the
						// new comments are bound.
						if (old == null || old.size() < 1) {
							mListParent.setVisibility(View.VISIBLE);
							mEmpty.setVisibility(View.GONE);
						}
						old = comments.getComment_list();
						mData.setComment_list(old);
						mAdapter.update(old);
					} else {
						Utils.showToastReal(context, "评论更新失败", 0);
					}
				}
			}
		};

		task.execute(new String[] { url });
	}
	
	@Override
	public void onLoadData() {
		 
	}
	
	@Override
	protected void onSetData2View() {
		if (mData != null) {
			// Scales the stored height by winWidth / 593.0. Example: height 800 on a
			// 1080-pixel-wide window gives a rate of about 1.82 and a view height of 1456. A
			// height of 0 or less leaves the layout params unchanged.
			int picHeight = mData.getHeight();
			if (picHeight > 0) {
				double rate = winWidth / 593.0;
				picHeight = (int) (picHeight * rate);
				mOpusImg.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, picHeight));
			}
			// Pictures taller than the window after scaling load with the long-image options from
			// ImageLoaderUtil.
			if (picHeight > windHeight) {
				mOpusImg.setImageUrl(mData.getHost_pic(),
						ImageLoaderUtil.getTooLongImgOption());
			} else {
				mOpusImg.setImageUrl(mData.getHost_pic());
			}

			mSubject.setText(mData.getContent());
			if (TextUtils.isEmpty(mData.getSubject())) {
				mTitle.setVisibility(View.GONE);
			} else {
				mTitle.setVisibility(View.VISIBLE);
				mTitle.setText(mData.getSubject());
			}
			mUserPic.setImageUrl(mData.getFace_pic());
			mUserName.setText(mData.getUser_name());
			// Only the exact relation "follow" counts as followed; any other value, null included,
			// shows the follow prompt.
			mHasAttention = "follow".equals(mData.getRelation());
			initAttention(mHasAttention);
			List<Comment> list = mData.getComment_list();
			if (list == null || list.size() < 1) {
				mEmpty.setVisibility(View.VISIBLE);
				mListParent.setVisibility(View.GONE);
			} else {
				mEmpty.setVisibility(View.GONE);
				mListParent.setVisibility(View.VISIBLE);
			}
			mAdapter = new CommentListAdapter(mData.getComment_list());
			mListView.setAdapter(mAdapter);

			// Visibility depends on c_id alone, while the enabled state and background below come
			// from is_votes separately.
			if (TextUtils.isEmpty(mData.getC_id())) {
				mVote.setVisibility(View.INVISIBLE);
			} else {
				mVote.setVisibility(View.VISIBLE);
				mVote.setText(mData.getVotes() + "票");
			}
			if (mData.getIs_votes()) {
				mVote.setBackgroundResource(R.drawable.vote);
				mVote.setEnabled(true);
			} else {
				mVote.setBackgroundResource(R.drawable.voted);
				mVote.setEnabled(false);
			}

			String courseId = mData.getHand_id();
			// A course id that is empty or "0" means there is no linked course, so the button is
			// hidden (shown again when a pooled page gets a work with a course).
			mShowCourse.setVisibility(TextUtils.isEmpty(courseId) || "0".equals(courseId) ? View.GONE : View.VISIBLE);
			// 中间部分
			if (mVote.getVisibility() == View.VISIBLE
					|| mShowCourse.getVisibility() == View.VISIBLE) {
				// The middle strip collapses only when neither the vote nor the course button is
				// VISIBLE; an INVISIBLE vote button counts as not visible.
				mCenterView.setVisibility(View.VISIBLE);
			} else {
				mCenterView.setVisibility(View.GONE);
			}
			// INVISIBLE rather than GONE keeps the badge's space in the layout.
			findViewById(R.id.img_vip).setVisibility("1".equals(mData.getHand_daren())?View.VISIBLE:View.INVISIBLE);
		}
	}
	/**
	 * Shows at most MAX_COMMENT comments. It holds the same List reference as mData, and update
	 * swaps in the new one.
	 */
	class CommentListAdapter extends BaseAdapter {
		private List<Comment> list  = null;
		private DisplayImageOptions opts = null;
		public CommentListAdapter(List<Comment> dataList) {
			 this.list = dataList;
			 opts = ImageLoaderUtil.getCircleHeaderOption(90);
		}
		@Override
		public int getCount() {
			// Example: null gives 0, two comments give 2, five give 3.
			int count = 0;
			if (list == null) {
				count = 0;
			} else if (list.size() <= MAX_COMMENT) {
				count = list.size();
			} else {
				count = MAX_COMMENT;
			}
			return count;
		}
		
		public void update(List<Comment> dataList) {
			this.list = dataList;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, but their child views are looked up again on every call because
			// no holder is kept.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_page_opus_comment_list, null);
			}
			final Comment data = list.get(position);
			SmartImageView pic = (SmartImageView) convertView.findViewById(R.id.img_item_guide_content_list);
			pic.setImageUrl(data.getFace_pic(), opts);
			// A new listener per bind captures this row's Comment, so a recycled row opens the
			// right commenter's home.
			pic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GoToOtherHome.goToUserHome((Activity)context, data.getUser_id());
				}
			});
			TextView title = (TextView) convertView.findViewById(R.id.text_item_guide_content_title);
			title.setText(data.getUser_name()+":"+data.getComment());
			TextView time = (TextView) convertView.findViewById(R.id.text_item_guide_content_time);
			time.setText(data.getAdd_time());
			//大神标识
			convertView.findViewById(R.id.img_vip).setVisibility("1".equals(data.getHand_daren())?View.VISIBLE:View.INVISIBLE);
			return convertView;
		}
		
	}
}
