/*
 * Shows a paged list of comments on a guide or opus and lets the user post a comment or reply to
 * one. initData builds the list request from the intent extras and starts a refresh. The first
 * AsynFillData overload fetches a page and hands the result to the handler through the commentsObj
 * and commentsInfo fields; the handler stores pages in pagesInfo, which the adapter reads. The
 * send button and the reply buttons share paramMap: a reply click fills the target fields and the
 * send click adds the text, then calls the second overload, whose success reloads the list.
 * initData uses commonLv, so initView must already have run.
 */
package com.selbemex.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selbemex.GloableParams;
import com.selbemex.engine.CommentEngine;
import com.selbemex.engine.GuideContentEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.Comment;
import com.selbemex.pbean.Comments;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.SonComment;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.TimeUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.RefreshListView1;
import com.selbemex.view.ui.RefreshListView1.IXListViewListener;
import com.selbemex.view.ui.RefreshListView1.TimeSetListener;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Field state here is read and written only on the main thread: background work stays inside
 * doInBackground, and results pass through fields before the handler reads them.
 */
public class ActivityComment extends BaseActivity {
	private ImageView backButton;
	private Button bt_sendComment;
	private EditText et_comment;
	private InputMethodManager imm;
	private RefreshListView1 commonLv;
	private CommonListAdapter commonsAdapter;
	/**
	 * Holds the post-comment task, so stopTask can cancel it and the progress dialog can be bound
	 * to it.
	 */
	private MyHttpTask<String, Boolean> runningTask = null;
	/**
	 * Holds the most recent list-loading task, whether it is a refresh or a load-more.
	 */
	private MyHttpTask<String, Boolean> runningTaskOne = null;
	private Comments commentsObj;
	// 默认的请求链接
	private String url;

	/**
	 * Handler message codes; the ACCESS_ values are never sent as messages and only tell the list
	 * callback which success code to post.
	 */
	private final int REFRESH_SUCCESS = 0;
	private final int LOADMORE_SUCCESS = 1;
	private final int ACCESS_REFRESH = 99;
	private final int ACCESS_LOADMORE = 98;
	private final int COMMONT_SUCCESS = 2;
	private final int COMMONT_FAIL = 3;
	private ArrayList<Comment> commentsInfo;
	/**
	 * Loaded pages in request order; the adapter finds a row by page index and offset within the
	 * page.
	 */
	private ArrayList<ArrayList<Comment>> pagesInfo;
	protected long lastRefreshTime;
	private CommonResp commentResp;
	protected String TAG = ActivityComment.class.getSimpleName();
	private int totalCount = 0;
	private int totalPage = 0;
	/**
	 * One-based number of the last page appended, so the next load-more asks for this value plus
	 * one.
	 */
	private int currentVisPage = 1;
	/**
	 * Taken from the size of the first page of each refresh and used both to compute totalPage and
	 * to split adapter positions into page and offset.
	 */
	private int singlePageItemCount = 0;// 一页所包含的条数
	/**
	 * Row count reported by the adapter; it is the sum of all page sizes in pagesInfo.
	 */
	private int currentTotalItem;
	private String guideId;
	private String userId;
	// 当前绑定的评论id
	private String commentId;
	/**
	 * True when the pending reply targets a son comment; the send click uses it to decide how to
	 * rewrite the typed reply prefix.
	 */
	private boolean isRReplay = false;// 回复
	/**
	 * Request parameters for the next post; reply clicks put touid, note and comment_id here, and
	 * the send click adds the target id and the text.
	 */
	private HashMap<String, String> paramMap;
	private HashMap<String, String> statisicsMap;
	private String creater;// 作者Id
	private boolean isFromOpus;

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.common_comment_lv);
	}

	@Override
	protected void initTitleView() {

	}

	@Override
	protected void initData() {
		// The extras decide the list target: guideId is the item id, userId marks the author's
		// comments and creater is only sent to analytics.
		Intent intent = getIntent();
		guideId = intent.getStringExtra("guideId");
		userId = intent.getStringExtra("userId");
		creater = intent.getStringExtra("creater");
		isFromOpus = intent.getBooleanExtra("is_from_opus", false);

		// The opus flag picks between two list endpoints; the send click applies the same choice
		// to the post endpoint and the id key.
		if (isFromOpus) {
			// 拼接请求链接(作品的)
			url = "http://www.handcraft.example/index.php?m=Mobq_opus&a=comment_list&id=" + guideId;
		} else {
			// 拼接请求链接
			url = "http://www.handcraft.example/index.php?m=Mobq_course&a=comment_list&id=" + guideId;
		}

		pagesInfo = new ArrayList<ArrayList<Comment>>();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		paramMap = new HashMap<String, String>();
		// With no network nothing is requested, and the list stays empty until the user pulls to
		// refresh.
		if (NetUtil.cheackNet(context)) {
			commonLv.setRefreshingState();
			AsynFillData(url, ACCESS_REFRESH);
		}
	}

	/**
	 *
	 * @param url地址
	 * @param type刷新
	 *            or 加载
	 */
	private void AsynFillData(String url, final int accessType) {
		// Replacing runningTaskOne keeps only the newest request cancellable; an older task that
		// is still running will still deliver its result.
		runningTaskOne = new MyHttpTask<String, Boolean>() {

			private CommentEngine commentEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				commentEngine = BeanFactory.getImpl(CommentEngine.class);
				boolean isSuccess = commentEngine.getCommentsStr(params[0]);
				return isSuccess;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On success the handler gets a message only when the response object exists and
				// its status is true; a false status shows the server message instead.
				if (result) {
					commentsObj = commentEngine.getComments();
					if (null != commentsObj) {
						if (commentsObj.isStatus()) {
							if (accessType == ACCESS_REFRESH) {
								commentsInfo = (ArrayList<Comment>) commentsObj
										.getComment_list();
								handler.sendEmptyMessage(REFRESH_SUCCESS);
							} else if (accessType == ACCESS_LOADMORE) {
								commentsInfo = (ArrayList<Comment>) commentsObj
										.getComment_list();
								handler.sendEmptyMessage(LOADMORE_SUCCESS);
							}
						} else {
							Utils.showToastReal(ActivityComment.this,
									commentsObj.getMsg(), Toast.LENGTH_SHORT);
						}

					}
				} else {
					if (accessType == ACCESS_REFRESH) {
						Utils.showToast(ActivityComment.this,
								getString(R.string.refresh_fail),
								Toast.LENGTH_SHORT);
					} else {
						Utils.showToast(ActivityComment.this,
								getString(R.string.load_fail),
								Toast.LENGTH_SHORT);
					}
				}
				// Runs on every outcome so the pull-to-refresh and load-more indicators always
				// stop, even when the handler gets no message.
				onLoadCompleted();
				super.onPostExecute(result);
			}
		};
		runningTaskOne.executeProxy(url);
	}

	/**
	 *
	 * @param url地址
	 * @param paramMap 请求参数
	 */
	private void AsynFillData(String url,
			final HashMap<String, String> paramMap) {
		// Posts paramMap as it is when this runs, so the caller must fill it completely before
		// calling.
		runningTask = new MyHttpTask<String, Boolean>() {

			private GuideContentEngine guideContentEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				guideContentEngine = BeanFactory
						.getImpl(GuideContentEngine.class);
				boolean isSuccess = guideContentEngine.interactGuide(params[0],
						paramMap);
				return isSuccess;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// A network-level success still needs commentResp's own status checked, which the
				// handler does under COMMONT_SUCCESS.
				if (result) {
					commentResp = guideContentEngine.commentGuide();
					handler.sendEmptyMessage(COMMONT_SUCCESS);
				} else {
					handler.sendEmptyMessage(COMMONT_FAIL);
				}
				// Closes the dialog opened by the send click right after this task was created.
				PromptManager.closeProgressDialog();
				super.onPostExecute(result);
			}
		};
		runningTask.executeProxy(url);
	}

	/**
	 * Reads its inputs from fields set just before the message is sent, not from the Message
	 * itself.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_SUCCESS:// 刷新
				if (commentsInfo != null && commentsInfo.size() > 0) {
					singlePageItemCount = commentsInfo.size();
					totalCount = commentsObj.getCount();
					// Rounds up: 23 comments with 10 on the first page gives 23 % 10 = 3, not
					// zero, so 23 / 10 + 1 = 3 pages.
					totalPage = totalCount % singlePageItemCount == 0 ? totalCount
							/ singlePageItemCount
							: (totalCount / singlePageItemCount + 1);
					if (totalPage > 1) {
						commonLv.setPullLoadEnable(true);
					} else {
						commonLv.setPullLoadEnable(false);
					}
					// A refresh drops all loaded pages and starts over with the first page alone.
					currentVisPage = 1;
					pagesInfo.clear();
					pagesInfo.add(commentsInfo);
					lastRefreshTime = System.currentTimeMillis();
					currentTotalItem = singlePageItemCount;
					commonsAdapter.notifyDataSetChanged();
					Utils.showToast(ActivityComment.this,
							getString(R.string.refresh_success),
							Toast.LENGTH_SHORT);
				} else {
					Utils.showToast(ActivityComment.this,
							getString(R.string.is_null), Toast.LENGTH_SHORT);
				}
				break;
			case LOADMORE_SUCCESS:// 加载
				// An empty page means the server has nothing more, so only a toast is shown and
				// the page counters stay unchanged.
				if (commentsInfo != null && commentsInfo.size() > 0) {
					pagesInfo.add(commentsInfo);
					currentVisPage++;
					// Recomputed over every page instead of adding the new size, so the count
					// always matches pagesInfo.
					currentTotalItem = 0;
					for (ArrayList<Comment> array : pagesInfo) {
						currentTotalItem += array.size();
					}
					commonsAdapter.notifyDataSetChanged();
					Utils.showToast(ActivityComment.this,
							getString(R.string.load_success),
							Toast.LENGTH_SHORT);
				} else {
					Utils.showToast(ActivityComment.this,
							getString(R.string.is_comments_all),
							Toast.LENGTH_SHORT);
				}
				break;
			case COMMONT_SUCCESS:
				if (commentResp != null) {
					if (commentResp.isStatus()) {
						et_comment.setText("");
						// Reloads the first page so the new comment appears; with the opus flag a
						// broadcast also asks other screens to reload that opus.
						AsynFillData(url, ACCESS_REFRESH);
						if (statisicsMap == null) {
							statisicsMap = new HashMap<String, String>();
						} else {
							statisicsMap.clear();
						}
						// 友盟统计评论
						statisicsMap.put("guide_id", guideId);
						statisicsMap.put("creater", creater);
						statisicsMap.put("attent_user_id",
								GloableParams.userSimpleInfo.getUid());
						MobclickAgent.onEvent(context, "CommentClickCount",
								statisicsMap);
						if (isFromOpus) {
							sendOpusRefreshCast();
						}

					} else {
						Utils.showToast(context, commentResp.getMsg(),
								Toast.LENGTH_SHORT);
						// A failed post whose message equals this exact text opens the login
						// screen after the toast.
						if ("未登录".equals(commentResp.getMsg())) {
							Login.gotoLogin(ActivityComment.this, true);
						}
					}
				}
				break;
			case COMMONT_FAIL:
				Utils.showToast(context, getString(R.string.net_not_good),
						Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		};
	};

	private void sendOpusRefreshCast() {
		// Receivers pick the opus to reload from the opus_id extra.
		Intent intent = new Intent("com.selbemex.BroadCastAction.NEED_REFRSH_PAGE_OPUS");
		intent.putExtra("opus_id", guideId);
		context.sendBroadcast(intent);
	}

	@Override
	protected void initView() {
		commonLv = (RefreshListView1) findViewById(R.id.lv_common);

		backButton = (ImageView) findViewById(R.id.iv_common_back);
		et_comment = (EditText) findViewById(R.id.et_common_editletter);
		bt_sendComment = (Button) findViewById(R.id.bt_common_send);

		// Only pull-to-refresh is enabled here; load-more is enabled later by the refresh handler
		// when there is more than one page.
		commonLv.setPullRefreshEnable(true);
		commonsAdapter = new CommonListAdapter();
		commonLv.setAdapter(commonsAdapter);
	}

	@Override
	protected void layout() {

	}

	private class CommonListAdapter extends BaseAdapter {

		private DisplayImageOptions opts = null;

		/**
		 * Builds the circular-header display options once and reuses them for every header and son
		 * header image.
		 */
		private DisplayImageOptions getOptions() {
			if (null != opts) {
				return opts;
			}
			opts = ImageLoaderUtil.getCircleHeaderOption(90);
			return opts;
		}

		@Override
		public int getCount() {
			// Stays zero until the first successful refresh, so getView is not called before
			// singlePageItemCount is set.
			return currentTotalItem;
		}

		@Override
		public Object getItem(int position) {
			// Rows read their data straight from pagesInfo, so no item object is exposed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout view;
			SmartImageView siv_header;
			TextView tv_commentContent;
			TextView tv_time;
			ImageButton ib_reply;
			ImageView iv_mark;
			ImageView imgVip;
			LinearLayout ll_sonComContainer;
			// Position 13 with 10 rows per page maps to page 1, offset 3; this assumes every
			// earlier page held singlePageItemCount rows.
			int currentPosAtPag = position / singlePageItemCount;
			int mPosition = position % singlePageItemCount;
			if (convertView != null) {
				view = (RelativeLayout) convertView;
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				siv_header = viewHolder.siv_header;
				tv_commentContent = viewHolder.tv_commentContent;
				tv_time = viewHolder.tv_time;
				ib_reply = viewHolder.ib_reply;
				iv_mark = viewHolder.iv_mark;
				imgVip = viewHolder.imgVip;
				ll_sonComContainer = viewHolder.ll_sonComContainer;
				// A recycled row still holds the son views of its previous comment, so they are
				// removed before new ones are added.
				ll_sonComContainer.removeAllViews();
				LogUtil.i(TAG, "服用了一个..............");
			} else {
				view = (RelativeLayout) View.inflate(ActivityComment.this,
						R.layout.common_comment_lv_item, null);
				ll_sonComContainer = (LinearLayout) view
						.findViewById(R.id.ll_son_comments_container);
				siv_header = (SmartImageView) view
						.findViewById(R.id.iv_common_header_pic);
				imgVip = (ImageView) view.findViewById(R.id.img_vip);
				iv_mark = (ImageView) view
						.findViewById(R.id.iv_guide_common_authormark);
				tv_commentContent = (TextView) view
						.findViewById(R.id.tv_guide_common);
				tv_time = (TextView) view
						.findViewById(R.id.tv_guide_common_updatetime);
				ib_reply = (ImageButton) view
						.findViewById(R.id.ib_guide_publish_common);
				// 利用viewHolder提高listview
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.siv_header = siv_header;
				viewHolder.tv_commentContent = tv_commentContent;
				viewHolder.tv_time = tv_time;
				viewHolder.ib_reply = ib_reply;
				viewHolder.iv_mark = iv_mark;
				viewHolder.imgVip = imgVip;
				viewHolder.ll_sonComContainer = ll_sonComContainer;
				view.setTag(viewHolder);
			}
			// Any exception while binding is logged, and the row is cleared so it keeps no text,
			// son rows or reply target from a previous comment.
			try {
				final Comment commentInfo = pagesInfo.get(currentPosAtPag)
						.get(mPosition);
				// Each bind overwrites this shared field; the click listeners below copy it when
				// they are created so that each keeps its own row's id.
				commentId = commentInfo.get_id();
				// 父评论Name
				String fatherName = commentInfo.getUser_name();
				ArrayList<SonComment> sonComments = (ArrayList<SonComment>) commentInfo
						.getSon();
				if (sonComments != null && sonComments.size() > 0) {
					// Son rows are inflated fresh on every bind and are not recycled, which is why
					// their author marks only ever need to be set visible.
					for (final SonComment sonComment : sonComments) {
						RelativeLayout rl_son = (RelativeLayout) View
								.inflate(
										ActivityComment.this,
										R.layout.common_comment_lv_item_son,
										null);
						SmartImageView siv_headerSon = (SmartImageView) rl_son
								.findViewById(R.id.iv_common_header_pic);
						ImageView imgVipSon = (ImageView) rl_son
								.findViewById(R.id.img_vip);
						ImageView iv_markSon = (ImageView) rl_son
								.findViewById(R.id.iv_guide_common_authormark);
						TextView tv_commentContentSon = (TextView) rl_son
								.findViewById(R.id.tv_guide_common);
						TextView tv_timeSon = (TextView) rl_son
								.findViewById(R.id.tv_guide_common_updatetime);
						ImageButton ib_replySon = (ImageButton) rl_son
								.findViewById(R.id.ib_guide_publish_common);
						siv_headerSon.setImageUrl(sonComment.getFace_pic(),
								getOptions());
						// 评论的内容
						String content = sonComment.getComment() == null ? ""
								: sonComment.getComment();
						// 修改回复的字眼
						if (content.startsWith("@")) {
							content = content.replace("@", "回复");
						} else {
							content = "回复" + fatherName + ":" + content;
						}
						// Both branches make the content begin with the two-character reply word,
						// so the gray span after the name prefix colors exactly that word.
						String prefixStr = sonComment.getUser_name() + ":";
						int prefixLength = prefixStr.length();
						String finalContent = prefixStr + content;
						SpannableStringBuilder style = new SpannableStringBuilder(
								finalContent);
						// For a son author named ab the prefix is "ab:" of length 3, so characters
						// 3 to 5, the reply word, turn gray.
						style.setSpan(new ForegroundColorSpan(Color.GRAY),
								prefixLength, prefixLength + 2,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						tv_commentContentSon.setText(style);
						tv_timeSon.setText(sonComment.getAdd_time());
						ib_replySon.setOnClickListener(new OnClickListener() {
							// A son reply still sends the parent comment's id, which is the value
							// commentId holds for this row.
							private final String theCommentId = commentId;

							@Override
							public void onClick(View v) {
								// Marks a son reply, so at send time the leading reply word is
								// replaced by @ and the name after it is kept.
								isRReplay = true;
								// 直接显示软键盘
								imm.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
								et_comment.setText("");
								paramMap.clear();
								// touid and note name the son comment's author and text;
								// comment_id names the parent thread.
								paramMap.put("touid", sonComment.getUser_id());
								paramMap.put("note", sonComment.getComment());
								paramMap.put("comment_id", theCommentId);
								// 设置文本----start
								et_comment.setText("回复"
										+ sonComment.getUser_name() + ":");
								et_comment.requestFocus();
								et_comment.setSelection(et_comment.getText()
										.toString().trim().length());
							}
						});
						siv_headerSon.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								GoToOtherHome.goToUserHome(
										ActivityComment.this,
										sonComment.getUser_id());
							}
						});
						// 如果是作者
						if (userId != null && userId.equals(sonComment.getUser_id())) {
							iv_markSon.setVisibility(View.VISIBLE);
						}
						if ("1".equals(sonComment.getHand_daren())) {
							imgVipSon.setVisibility(View.VISIBLE);
						} else {
							imgVipSon.setVisibility(View.INVISIBLE);
						}
						// Son rows are added in the order the server returned them.
						ll_sonComContainer.addView(rl_son);
					}
				}
				siv_header.setImageUrl(commentInfo.getFace_pic(), getOptions());
				tv_commentContent.setText(fatherName + ":"
						+ commentInfo.getComment());
				tv_time.setText(commentInfo.getAdd_time());
				ib_reply.setOnClickListener(new OnClickListener() {
					// Copies the row's comment id when the listener is created, because commentId
					// changes as other rows bind.
					private final String theCommentId = commentId;

					@Override
					public void onClick(View v) {
						// Marks a direct reply, so at send time everything up to the first colon
						// is stripped and only the typed text is posted.
						isRReplay = false;
						// 直接显示软键盘
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
						et_comment.setText("");
						paramMap.clear();
						paramMap.put("touid", commentInfo.getUser_id());
						paramMap.put("note", commentInfo.getComment());
						paramMap.put("comment_id", theCommentId);
						// 设置文本----start
						et_comment.setText("回复" + commentInfo.getUser_name()
								+ ":");
						et_comment.requestFocus();
						et_comment.setSelection(et_comment.getText().toString()
								.trim().length());
					}
				});

				// Opens the comment author's home page by user id.
				siv_header.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						GoToOtherHome.goToUserHome(ActivityComment.this,
								commentInfo.getUser_id());
					}
				});
				// 如果是作者
				if (userId != null && userId.equals(commentInfo.getUser_id())) {
					iv_mark.setVisibility(View.VISIBLE);
				} else {
					iv_mark.setVisibility(View.INVISIBLE);
				}
				if ("1".equals(commentInfo.getHand_daren())) {
					imgVip.setVisibility(View.VISIBLE);
				} else {
					imgVip.setVisibility(View.INVISIBLE);
				}

			} catch (Exception e) {
				LogUtil.i(TAG, "bind comment row failed: " + e);
				ll_sonComContainer.removeAllViews();
				tv_commentContent.setText("");
				tv_time.setText("");
				ib_reply.setOnClickListener(null);
			}
			return view;
		}

	}

	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		SmartImageView siv_header;
		TextView tv_commentContent;
		TextView tv_time;
		ImageButton ib_reply;
		ImageView iv_mark;
		ImageView imgVip;
		LinearLayout ll_sonComContainer;
	}

	/**
	 * Stops both list indicators; it is called after every list request and when load-more finds
	 * no further page.
	 */
	public void onLoadCompleted() {
		commonLv.stopRefresh();
		commonLv.stopLoadMore();
	}

	@Override
	protected void setListener() {
		backButton.setOnClickListener(this);
		commonLv.setmTimeSetListener(new TimeSetListener() {
			@Override
			public void onPullToShowHead() {
				// Formats the time of the last successful refresh for the pull header; before any
				// refresh it is built from zero.
				String showTime = TimeUtil.getLasttime(lastRefreshTime);
				commonLv.setRefreshTime(showTime);
			}
		});
		commonLv.setXListViewListener(new IXListViewListener() {
			public void onRefresh() {
				final String theUrl = url;
				// A refresh requests the first page without a page parameter, and the handler then
				// resets the page counters.
				AsynFillData(theUrl, ACCESS_REFRESH);
			}

			public void onLoadMore() {
				// With currentVisPage 1 and totalPage 3, page 2 is requested; once the last page
				// is loaded, load-more is switched off.
				if ((currentVisPage + 1) <= totalPage) {
					int requestPage = currentVisPage + 1;
					String theUrl = url + "&page=" + requestPage;
					AsynFillData(theUrl, ACCESS_LOADMORE);
				} else {
					Utils.showToast(ActivityComment.this,
							getString(R.string.is_comments_all),
							Toast.LENGTH_SHORT);
					onLoadCompleted();
					commonLv.setPullLoadEnable(false);
				}
			}
		});

		bt_sendComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Offline users are sent to login and nothing is posted.
				if (!GloableParams.isOnLine()) {
					Login.gotoLogin(ActivityComment.this, false);
				} else {

					if (NetUtil.cheackNet(context)) {

						String comment = et_comment.getText().toString().trim();
						// Blank input after trimming posts nothing, though the keyboard is still
						// hidden below.
						if (null != comment && comment.length() > 0) {
							// 判断是不是评论的回复
							if (comment.startsWith("回复")) {
								// Only text that still begins with the reply word counts as a
								// reply; if the user removed it, comment_id is cleared and the
								// post is a top-level comment.
								if (isRReplay) {
									// Replaces every occurrence of the reply word with @, not only
									// the leading one.
									comment = comment.replace("回复", "@");
								} else {
									// "回复ab:thanks" becomes "thanks"; text with no colon stays
									// whole, since indexOf returns -1 and substring starts at 0.
									comment = comment.substring(comment
											.indexOf(':') + 1);
								}
							} else {
								// Clears a reply target left by an earlier reply click, while
								// touid and note keep their earlier values.
								paramMap.put("comment_id", "");
							}
							// The opus flag picks the post endpoint and whether the item id is
							// sent as opus_id or hand_id.
							if (isFromOpus) {
								paramMap.put("opus_id", guideId);
								paramMap.put("comment", comment);
								AsynFillData("http://www.handcraft.example/index.php?m=Mobq_opus&a=add_comment",
										paramMap);
							} else {
								paramMap.put("hand_id", guideId);
								paramMap.put("comment", comment);
								AsynFillData("http://www.handcraft.example/index.php?m=Mobq_course&a=add_comment",
										paramMap);
							}
							// Must follow AsynFillData, which has just assigned the runningTask
							// this dialog is bound to.
							PromptManager.showProgressDialog(context,
									"发表评论...", runningTask);
						}
					}
					// 隐藏软键盘
					if (imm.isActive()) {
						// Runs after any path through the online branch, whether or not a post was
						// made.
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void stopTask() {
		// Cancels both tasks and drops them, so no result from a cancelled request is expected to
		// reach the handler.
		if (runningTask != null) {
			runningTask.cancel(true);
			runningTask = null;
		}
		if (runningTaskOne != null) {
			runningTaskOne.cancel(true);
			runningTaskOne = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
