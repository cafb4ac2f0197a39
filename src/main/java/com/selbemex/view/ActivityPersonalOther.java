/*
 * Shows another user's home page: a header with profile data, message and follow controls sits
 * above a list that can show one of six contents (course publications, course collections, work
 * publications, work collections, fans, follows). initData requests the profile through
 * AsynFillData, whose result fills personalHome, the header views and, through getNavigationDate
 * and one showMy… builder, the shared mList that CrafterPersonalOtherAdapter renders. Paging
 * appends to mList through AsynGetLoadMoreData, started either by scrolling to the end or by
 * tapping the trailing PersonalLoadMoreInfo row. The isLoading and isLoadingMore flags keep
 * profile loads and page loads from being started twice. The follow toggle posts through
 * AsynUserInteraction and flips itself back when that request fails or the reply reports a failed
 * status.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selbemex.GloableParams;
import com.selbemex.engine.GuideContentEngine;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.Opus;
import com.selbemex.pbean.OpusCollect;
import com.selbemex.pbean.PersonalCollectFrame;
import com.selbemex.pbean.PersonalCollectInfo;
import com.selbemex.pbean.PersonalCourseFrame;
import com.selbemex.pbean.PersonalCourseInfo;
import com.selbemex.pbean.PersonalDoubleCollectInfo;
import com.selbemex.pbean.PersonalDoubleCourseInfo;
import com.selbemex.pbean.PersonalFansFollowFrame;
import com.selbemex.pbean.PersonalFansFollowInfo;
import com.selbemex.pbean.PersonalHeadList;
import com.selbemex.pbean.PersonalHomeBean;
import com.selbemex.pbean.PersonalListEmptyIfon;
import com.selbemex.pbean.PersonalListHeadInfo;
import com.selbemex.pbean.PersonalLoadMoreInfo;
import com.selbemex.pbean.PersonalRecordCollectFrame;
import com.selbemex.pbean.PersonalRecordFrame;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DelayTask;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.adapter.CrafterPersonalOtherAdapter;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.base.BaseBean;
import com.selbemex.view.ui.MenuMeRelativeLayoutNavi;
import com.selbemex.view.ui.PersonalCustomizedListView;
import com.selbemex.view.ui.PersonalCustomizedListView.OnRefreshListener;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：他人主页
 * 
 */
public class ActivityPersonalOther extends BaseActivity implements MenuMeRelativeLayoutNavi.OnMenusClickListener, OnItemClickListener {
	private PersonalCustomizedListView mListView;
	/**
	 * Inflated once in initView and registered as a ListView header, so every list position is one
	 * greater than the matching mList index.
	 */
	private View header;
	/**
	 * Copy of the navigation bar that onScroll shows only once the header has scrolled out of
	 * view.
	 */
	private MenuMeRelativeLayoutNavi funSpace;
	private ImageView mBack = null;
	private ImageView mSetting = null;
	private TextView mTopTitle = null;
	/**
	 * Task handles are kept so stopTask, onRefresh and onSpecificContentSelect can cancel the
	 * running requests.
	 */
	private MyHttpTask<String, Boolean> runningTaskOne;
	private MyHttpTask<String, Boolean> runningGetMoreTaskOne;
	private MyHttpTask<String, Boolean> runningTaskAttent;
	/**
	 * Rows shared with the adapter. After a showMy… builder runs, index 0 is always
	 * personalHeadList, followed by content rows that end with a PersonalLoadMoreInfo paging row,
	 * or by a single PersonalListEmptyIfon placeholder.
	 */
	private ArrayList<BaseBean> mList = new ArrayList<BaseBean>();
	private CrafterPersonalOtherAdapter mAdapter;
	/**
	 * Last profile reply. Its per-content frames also receive every loaded page, so switching back
	 * to a content rebuilds it with all pages fetched so far.
	 */
	private PersonalHomeBean personalHome;
	/**
	 * Row at mList index 0 that carries the four counts built by getNavigationDate.
	 */
	private PersonalHeadList personalHeadList;
	// 标记导航条点击（0：课程发布，1：课程收藏，2：作品发布，3：作品收藏，4：粉丝，5：关注）
	private int showIndex = 0;
	// 通过头部导航时是否处于loading状态
	private Boolean isLoading = false;
	// 通过脚部footer加载更多时的loading状态
	private Boolean isLoadingMore = false;
	private SmartImageView siv_headBg;
	private SmartImageView siv_userHeader;
	private TextView tv_fans;
	private TextView tv_folow;
	private TextView tv_signature;
	private TextView userName;
	private TextView userRegion;
	/**
	 * Checked means the shown user is followed; its background follows the checked state through
	 * the listener in setListener.
	 */
	private ToggleButton tb_attent;
	private ImageView iv_userGender;
	private ImageView img_personal_vip;
	private ImageView tb_user_lv;
	private ImageView iv_letter;
	private CommonResp attentResp;
	/**
	 * Read from the "userId" intent extra in initData; used in paging queries and passed on to the
	 * fans and follows lists.
	 */
	private String userId;
	/**
	 * Reused for each follow request and cleared before it is filled again.
	 */
	private HashMap<String, String> paramMap;
	/**
	 * Reused for the analytics event parameters on each successful follow change.
	 */
	private HashMap<String, String> statisicsMap;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image_left:
			judgeFinish();
			break;
		// Settings icon, hidden in initView. The icon spins endlessly around its centre, and after
		// 500 ms the DelayTask opens the settings screen and clears the animation, which ends the
		// endless loop.
		case R.id.top_image_right:
			// 点击后的动画效果
			RotateAnimation ra = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			ra.setFillAfter(true);// 设置动画结束后保持动画状态（默认恢复）
			ra.setDuration(500);// 设置动画时间
			ra.setRepeatCount(Animation.INFINITE);// 设置动画循环次数
			// 设置动画插入器,这里设置为线性，旋转默认的是减速旋转。可以多尝试集中效果看看
			LinearInterpolator lin = new LinearInterpolator();
			ra.setInterpolator(lin);
			mSetting.startAnimation(ra);
			// Repeat mode and interpolator are changed on the animation that is already running;
			// from then on each 500 ms cycle turns back the other way.
			ra.setRepeatMode(Animation.REVERSE);// 转完后反方向再转回去
			AccelerateInterpolator acc = new AccelerateInterpolator();
			ra.setInterpolator(acc);
			new DelayTask() {
				@Override
				protected void runOnUiThread() {
					Intent settingIntent = new Intent(context, ActivityCrafterSetting.class);
					ActivityHandover.startActivity((Activity)context, settingIntent);
					mSetting.clearAnimation();
				}
			}.execute(500L);
			break;
		// Type 5 matches the follows number used by showIndex and the paging types; the fans case
		// below uses 4.
		case R.id.tv_folow:
			Intent intentFollow = new Intent(context, ActivityPersonalViewMoreList.class);
			intentFollow.putExtra("personal_more_type", 5);
			intentFollow.putExtra("user_Id", userId);
			ActivityHandover.startActivity((Activity)context, intentFollow);
			break;
		case R.id.tv_fans:
			Intent intentFans = new Intent(context, ActivityPersonalViewMoreList.class);
			intentFans.putExtra("personal_more_type", 4);
			intentFans.putExtra("user_Id", userId);
			ActivityHandover.startActivity((Activity)context, intentFans);
			break;
		// is_vip is true only when getHand_daren() equals "1"; level, score and face picture are
		// read from personalHome, so a profile must already be loaded.
		case R.id.tb_user_lv:
			Intent intentLevel = new Intent(context, ActivityAboutUserLevel.class);
			if (!TextUtils.isEmpty(personalHome.getHand_daren()) && "1".equals(personalHome.getHand_daren())) {
				intentLevel.putExtra("is_vip", true);
			}else {
				intentLevel.putExtra("is_vip", false);
			}
			intentLevel.putExtra("user_level", personalHome.getLevel());
			intentLevel.putExtra("user_score", personalHome.getScores());
			intentLevel.putExtra("user_pic", personalHome.getFace_pic());
			ActivityHandover.startActivity((Activity)context, intentLevel);
			break;
		// Needs a loaded profile with a non-empty uid. An offline user is sent to login, and
		// without network only a toast is shown. This local userId is the profile's uid and
		// shadows the field.
		case R.id.img_personal_msg: {
			if (personalHome != null) {
				String userId = personalHome.getUid();
				if (userId != null && !"".equals(userId)) {
					if (!GloableParams.isOnLine()) {
						Login.gotoLogin(this, true);
					}else {
						if (NetUtil.cheackNet(context)) {
							Intent intent = new Intent(context,ActivityDialog.class);
							intent.putExtra("userId", userId);
							ActivityHandover.startActivity((Activity)context, intent);
						}else {
							Utils.showToastReal(context, getString(R.string.net_out), 0);
						}
					}
				}else {
					Utils.showToastReal(context, "无用户信息，请刷新~", 0);
				}
			}else {
				Utils.showToastReal(context, "无用户信息，请刷新~", 0);
			}
			break;
		}
		// A ToggleButton flips its checked state before its click listener runs, so isChecked here
		// is the state the user wants: checked sends act "1", unchecked sends "-1".
		case R.id.tb_personal_attent: {
			if (personalHome != null) {
				String userId = personalHome.getUid();
				if (userId != null && !"".equals(userId)) {
					if (GloableParams.isOnLine()) {
						if (NetUtil.cheackNet(context)) {
							if (paramMap == null) {
								paramMap = new HashMap<String, String>();
							}
							paramMap.clear();
							if (tb_attent.isChecked()) {
								paramMap.put("user_id", userId);
								paramMap.put("act", "1");
								// AsynUserInteraction must run before showProgressDialog, because
								// it assigns runningTaskAttent and the dialog is handed that new
								// task.
								AsynUserInteraction("http://www.app-host.example/index.php?m=Mobq_course&a=add_guan", paramMap);
								PromptManager.showProgressDialog(this, "关注\""+personalHome.getUname()+"\"", runningTaskAttent);
							}else {
								paramMap.put("user_id", userId);
								paramMap.put("act", "-1");
								AsynUserInteraction("http://www.app-host.example/index.php?m=Mobq_course&a=add_guan", paramMap);
								PromptManager.showProgressDialog(this, "取消关注\""+personalHome.getUname()+"\"", runningTaskAttent);
							}
						}else {
							// With no network, or when not logged in, the toggle is flipped back
							// so it still shows the current relation. When the uid is missing,
							// only a toast is shown.
							tb_attent.setChecked(!tb_attent.isChecked());
						}
					}else {
						tb_attent.setChecked(!tb_attent.isChecked());
						Login.gotoLogin((Activity) context, false);
					}
				}else {
					Utils.showToastReal(context, "无用户信息，请刷新重试", 0);
				}
			}else {
				Utils.showToastReal(context, "无用户信息，请刷新重试", 0);
			}
			break;
		}

		default:
			break;
		}
	}

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_personal_home);

	}

	@Override
	protected void initView() {
		// Looks up the list, the sticky navigation and the header views that setListener later
		// needs. This method must run before setListener, or the listeners are attached to null.
		mListView = (PersonalCustomizedListView) findViewById(R.id.lv_personal);
		funSpace = (MenuMeRelativeLayoutNavi) findViewById(R.id.rl_menu_navi);
		funSpace.initView();
		//header
		header = LayoutInflater.from(context).inflate(R.layout.crafter_personal_home_lv_header, null);
		RelativeLayout rl_title = (RelativeLayout) header.findViewById(R.id.crafter_personla_title);
		mBack = (ImageView) rl_title.findViewById(R.id.top_image_left);
		mSetting = (ImageView) rl_title.findViewById(R.id.top_image_right);
		mSetting.setVisibility(View.INVISIBLE);
		mTopTitle = (TextView) rl_title.findViewById(R.id.tv_top_common_title);
		mTopTitle.setText(R.string.other_personal_home);
		//用户信息背景布局
		tv_signature = (TextView) header.findViewById(R.id.tv_personal_signature);
		tv_folow = (TextView) header.findViewById(R.id.tv_folow);
		tv_fans = (TextView) header.findViewById(R.id.tv_fans);
		siv_headBg = (SmartImageView) header.findViewById(R.id.path_headimage);
		siv_userHeader = (SmartImageView) header.findViewById(R.id.img_personal_icon);
		userName = (TextView) header.findViewById(R.id.tv_personalhome_name);
		userRegion = (TextView) header.findViewById(R.id.tv_personalhome_region);
		iv_userGender = (ImageView) header.findViewById(R.id.tb_user_gender);
		img_personal_vip = (ImageView) header.findViewById(R.id.img_personal_vip);
		tb_user_lv = (ImageView) header.findViewById(R.id.tb_user_lv);
		
		// These two labels are found in the activity layout, not in the header.
		TextView tv_published_name = (TextView) findViewById(R.id.tv_published_name);
		tv_published_name.setText("TA的教程");
		TextView tv_like_name = (TextView) findViewById(R.id.tv_like_name);
		tv_like_name.setText("TA的喜欢");
		iv_letter = (ImageView) header.findViewById(R.id.img_personal_msg);
		tb_attent = (ToggleButton) header.findViewById(R.id.tb_personal_attent);
		// The message and follow controls are made visible here, since this page shows someone
		// else's profile.
		iv_letter.setVisibility(View.VISIBLE);
		tb_attent.setVisibility(View.VISIBLE);
		
		//listview content view
		mAdapter = new CrafterPersonalOtherAdapter(mListView,context, mList);
		mListView.setHeadView(header);
		// The header is added before setAdapter; older Android versions only accept addHeaderView
		// before an adapter is set.
		mListView.addHeaderView(header);
		mListView.setAdapter(mAdapter);

	}

	/**
	 * 描述：设置性别图片
	 * 
	 * @param genderType
	 */
	private void setGenderView(String genderType) {
		// "0" and "1" choose the two gender drawables; any other value, including null, hides the
		// icon.
		if ("0".equals(genderType)) {
			iv_userGender.setImageResource(R.drawable.crafter_personal_gender_gril);
		} else if ("1".equals(genderType)) {
			iv_userGender.setImageResource(R.drawable.crafter_personal_gender_boy);
		} else {
			iv_userGender.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 描述：设置粉丝与关注数
	 * 
	 * @param fans
	 * @param follow
	 */
	private void setFansFollowView(String fans, String follow) {
		// An empty or null count is shown as 0. For example, fans "12" becomes "12粉丝".
		if (TextUtils.isEmpty(fans)) {
			tv_fans.setText("0粉丝");
		} else {
			tv_fans.setText(fans + "粉丝");
		}
		if (TextUtils.isEmpty(follow)) {
			tv_folow.setText("0关注");
		} else {
			tv_folow.setText(follow + "关注");
		}
	}

	/**
	 * 描述：设置地区
	 * 
	 * @param regionInfo
	 */
	private void setRegionView(String regionInfo) {
		userRegion.setText(regionInfo);
	}

	/**
	 * 描述：设置个性签名
	 * 
	 * @param des
	 */
	private void setSignatureView(String des) {
		// An empty or null signature falls back to the default signature string.
		if (TextUtils.isEmpty(des)) {
			tv_signature.setText(getString(R.string.personal_signature_default));
		} else {
			tv_signature.setText(des);
		}
	}

	@Override
	protected void initData() {
		// While a profile load is running, refresh calls are ignored; onPostExecute clears
		// isLoading in every outcome. The URL carries the app version name and the user id.
		if (!isLoading) {
			userId = getIntent().getStringExtra("userId");
			AsynFillData("http://www.app-host.example/index.php?m=Mobq_User&versions=" + Utils.getAppVersionName(context)
					+ "&id=" + userId);
			isLoading = true;
		}
	}

	@Override
	protected void initTitleView() {
		
	}

	@Override
	protected void layout() {

	}

	@Override
	protected void setListener() {
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Position 0 is the header, so once the first visible item is 1 or more the header
				// has scrolled off and the sticky bar takes over, selected on the adapter's
				// current content type.
				if (firstVisibleItem >= 1) {
					funSpace.setVisibility(View.VISIBLE);
					funSpace.setSelectPosition(mAdapter.getContentType());
				} else {
					funSpace.setVisibility(View.INVISIBLE);
				}

				// firstVisibleItem + visibleItemCount - 1 is the last visible position, and
				// position p holds mList index p - 1, so this checks that the last visible row
				// lies inside mList.
				if (mList.size() != 0 && (firstVisibleItem + visibleItemCount - 1) <= mList.size()) {
					if (!isLoadingMore) {
						// Paging starts only at the very bottom and only when the last row is a
						// paging row. Status 1 is set while a page loads and 3 after an empty
						// page, so neither of them sends another request.
						if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
							BaseBean bb = mList.get(mList.size() - 1);
							if (bb instanceof PersonalLoadMoreInfo) {
								isLoadingMore = true;
								PersonalLoadMoreInfo plmi = ((PersonalLoadMoreInfo) bb);
								if (plmi.getStatus() != 3 && plmi.getStatus() != 1) {
									plmi.setStatus(1);
									mAdapter.notifyDataSetChanged();
									// The query appends type, id and lid. On the course content,
									// for example, it ends with
									// "&type=course&id=<userId>&lid=<lastid>".
									AsynGetLoadMoreData(plmi.getLoadingUrl() + "&type=" + plmi.getLoadDateTypeName() + "&id=" + userId
											+ "&lid=" + plmi.getLid(), plmi.getLoadDateType());
								}
								
							}
						}
					}
				}
			}
		});
		funSpace.setOnMenusClickListener(this);
		mListView.setRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Any page load is cancelled so that a stale page cannot be appended to the list
				// that the refresh rebuilds.
				if (runningGetMoreTaskOne != null) {
					runningGetMoreTaskOne.cancel(true);
					runningGetMoreTaskOne = null;
				}
				initData();
			}
		});
		siv_headBg.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mBack.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		iv_letter.setOnClickListener(this);
		img_personal_vip.setOnClickListener(this);
		tb_user_lv.setOnClickListener(this);
		tb_attent.setOnClickListener(this);
		tb_attent.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This also runs for setChecked calls made in code, so any flip back also updates
				// the background.
				tb_attent.setBackgroundResource(isChecked?R.drawable.crafter_personal_attent_yes:
					R.drawable.crafter_personal_attent_no);
			}
		});
		tv_fans.setOnClickListener(this);
		tv_folow.setOnClickListener(this);
	}

	@Override
	protected void stopTask() {
		// Each handle is cancelled and nulled, so a later cancel does not act on a finished task.
		if (runningTaskOne != null) {
			runningTaskOne.cancel(true);
			runningTaskOne = null;
		}
		if (runningTaskAttent != null) {
			runningTaskAttent.cancel(true);
			runningTaskAttent = null;
		}
		if (runningGetMoreTaskOne != null) {
			runningGetMoreTaskOne.cancel(true);
			runningGetMoreTaskOne = null;
		}
	}

	/**
	 * The profile request runs in doInBackground through UserEngine.requestUser, which returns a
	 * success flag. onPostExecute then reads the parsed bean from the same engine instance.
	 */
	private void AsynFillData(final String url) {
		runningTaskOne = new MyHttpTask<String, Boolean>() {
			private UserEngine personalHomeInfo;

			@Override
			protected Boolean doInBackground(String... params) {
				personalHomeInfo = BeanFactory.getImpl(UserEngine.class);
				return personalHomeInfo.requestUser(url);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					if (personalHome != null) {
						personalHome = null;
					}
					personalHome = personalHomeInfo.getPersonalUserHome();
					if (personalHome != null) {
						// ImageLoaderUtil.deleteImage is called for the face URL before
						// siv_userHeader loads that URL again below.
						ImageLoaderUtil.deleteImage(personalHome.getFace_pic(),context);
						// 上啦加载置空
						isLoadingMore = false;
						// 导航条头数据显示
						img_personal_vip.setVisibility("1".equals(personalHome.getHand_daren())?View.VISIBLE:View.INVISIBLE);
						// The level badge is hidden when the level is empty or
						// Utils.getUserLevelRes returns -1; otherwise it shows the returned
						// drawable.
						if (!TextUtils.isEmpty(personalHome.getLevel())) {
							int level = Utils.getUserLevelRes(personalHome.getLevel());
							if (level == -1) {
								tb_user_lv.setVisibility(View.GONE);
							}else {
								tb_user_lv.setVisibility(View.VISIBLE);
								tb_user_lv.setImageResource(level);
							}
						}else {
							tb_user_lv.setVisibility(View.GONE);
						}
						userName.setText(personalHome.getUname());
						siv_userHeader.setImageUrl(personalHome.getFace_pic(), ImageLoaderUtil.getCircleHeaderOption(120));
						funSpace.upDateNaviData(personalHome.getCourse(), personalHome.getCollect(), personalHome.getOpus(),
								personalHome.getOcollect());
						setRegionView(personalHome.getRegion_name());
						setGenderView(personalHome.getGender());
						setFansFollowView(personalHome.getFans(), personalHome.getFollow());
						setSignatureView(personalHome.getDes());
						// Only the relation "follow" checks the toggle; any other value leaves it
						// unchecked.
						tb_attent.setChecked("follow".equals(personalHome.getRelation()));
						siv_headBg.setImageUrl(personalHome.getBg_pic(), ImageLoaderUtil.getPersonalBgOption());
				
						// The head row is rebuilt first because every showMy… builder puts
						// personalHeadList at index 0. showIndex keeps whichever content was
						// chosen before the refresh.
						getNavigationDate();
						switch (showIndex) {
						case 0:
							showMyCourse();
							break;
						case 1:
							showMyCollect();
							break;
						case 2:
							showMyOpus();
							break;
						case 3:
							showMyCollectOpus();
							break;
						case 4:
							showMyFans();
							break;
						case 5:
							showMyFollow();
							break;
						}
						mAdapter.notifyDataSetChanged();
					}else {
						Utils.showToastReal(context, "数据刷新失败，请重试", Toast.LENGTH_SHORT);
					}
				} else {
					Utils.showToastReal(context, "数据刷新失败，请重试", 0);
				}
				isLoading = false;
				super.onPostExecute(result);
			}
		};
		runningTaskOne.execute(url);
	}

	/**
	 * dataType uses the same numbers as showIndex, and the reply is cast to the frame type for
	 * that number.
	 */
	private void AsynGetLoadMoreData(final String url, final int dataType) {
		runningGetMoreTaskOne = new MyHttpTask<String, Boolean>() {
			private UserEngine personalUserHomeMore;

			@Override
			protected Boolean doInBackground(String... params) {
				personalUserHomeMore = BeanFactory.getImpl(UserEngine.class);
				return personalUserHomeMore.requestUser(url);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The paging row is expected as the last mList entry; it is taken out, the new
				// rows are appended, and then it is put back at the end so it stays last.
				PersonalLoadMoreInfo plmi = null;
				if (mList.get(mList.size()-1) instanceof PersonalLoadMoreInfo) {
					plmi = ((PersonalLoadMoreInfo) mList.get(mList.size() - 1));
				}
				if (result) {
					String lid = null;
					Boolean hasMore = true;
					if (plmi != null) {
						mList.remove(mList.size() - 1);
					}

					BaseBean bb = personalUserHomeMore.getPersonalUserHomeMore(dataType);
					switch (dataType) {
					// Each non-empty page is added to the matching personalHome frame and to
					// mList, and its lastid becomes the lid of the next request. Course and
					// collection pages are paired two to a row first.
					case 0:
						PersonalCourseFrame pcf = ((PersonalCourseFrame) bb);
						if (pcf != null && pcf.getList()!=null && pcf.getList().size()!=0) {
							personalHome.getCourseData().getList().addAll(pcf.getList());
							personalHome.getCourseData().setLastid(pcf.getLastid());
							mList.addAll(changeToDoubleBean(pcf.getList()));
							lid = ((PersonalCourseFrame) bb).getLastid();
						} else {
							hasMore = false;
						}
						break;
					case 1:
						PersonalCollectFrame pc = ((PersonalCollectFrame) bb);
						if (pc != null && pc.getList()!=null && pc.getList().size()!=0) {
							personalHome.getCollectData().getList().addAll(pc.getList());
							personalHome.getCollectData().setLastid(pc.getLastid());
							mList.addAll(changeToDoubleCollectBean(pc.getList()));
							lid = ((PersonalCollectFrame) bb).getLastid();
						} else {
							hasMore = false;
						}
						break;
					case 2:
						PersonalRecordFrame prf = ((PersonalRecordFrame) bb);
						if (prf != null && prf.getList()!=null && prf.getList().size()!=0) {
							personalHome.getOpusData().getList().addAll(prf.getList());
							personalHome.getOpusData().setLastid(prf.getLastid());
							mList.addAll(prf.getList());
							lid = prf.getLastid();
						} else {
							hasMore = false;
						}
						break;
					case 3:
						PersonalRecordCollectFrame prf1 = ((PersonalRecordCollectFrame) bb);
						if (prf1 != null && prf1.getList()!=null && prf1.getList().size()!=0) {
							personalHome.getOcollectData().getList().addAll(prf1.getList());
							personalHome.getOcollectData().setLastid(prf1.getLastid());
							mList.addAll(prf1.getList());
							lid = prf1.getLastid();
						} else {
							hasMore = false;
						}
						break;
					case 4:
						PersonalFansFollowFrame pfff = ((PersonalFansFollowFrame) bb);
						if (pfff != null && pfff.getList()!=null && pfff.getList().size()!=0) {
							personalHome.getFanData().getList().addAll(pfff.getList());
							personalHome.getFanData().setLastid(pfff.getLastid());
							mList.addAll(pfff.getList());
							lid = ((PersonalFansFollowFrame) bb).getLastid();
						} else {
							hasMore = false;
						}
						break;
					case 5:
						PersonalFansFollowFrame pfff1 = ((PersonalFansFollowFrame) bb);
						if (pfff1 != null && pfff1.getList()!=null && pfff1.getList().size()!=0) {
							personalHome.getFollowData().getList().addAll(pfff1.getList());
							personalHome.getFollowData().setLastid(pfff1.getLastid());
							mList.addAll(pfff1.getList());
							lid = ((PersonalFansFollowFrame) bb).getLastid();
						} else {
							hasMore = false;
						}
						break;
					}
					// More pages mean status 0 with the new lid. An empty page sets status 3,
					// which stops all further requests for this content until the list is rebuilt.
					if (hasMore) {
						plmi.setStatus(0);
						plmi.setLid(lid);
						mList.add(plmi);
					} else {
						plmi.setStatus(3);
						mList.add(plmi);
					}
				} else {
					// A failed request sets status 2 and leaves the row in place. Only 1 and 3
					// block requests, so scrolling or tapping can retry it.
					plmi.setStatus(2);
				}
				isLoadingMore = false;
				mAdapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		};
		runningGetMoreTaskOne.execute(url);
	}
	/**
	 * Posts paramMap to the given URL through GuideContentEngine.interactGuide and starts the task
	 * with executeProxy instead of execute.
	 */
	private void AsynUserInteraction(final String url, final HashMap<String, String> paramMap) {
		runningTaskAttent = new MyHttpTask<String, Boolean>() {
			private GuideContentEngine guideContentEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				guideContentEngine = BeanFactory.getImpl(GuideContentEngine.class);
				return guideContentEngine.interactGuide(url, paramMap);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The toggle still shows the state that was requested, so this tells whether the
				// request followed or unfollowed.
				boolean isAttentChecked = tb_attent.isChecked();
				if (result) {
					attentResp = guideContentEngine.attentGuide();
					if (attentResp == null) {
						Utils.showToastReal(context, "出错了~亲", 0);
					} else {
						if (attentResp.isStatus()) {
							String toastStr = "成功";
							if (isAttentChecked) {
								toastStr = "关注" + toastStr;
							}else {
								toastStr = "取消" + toastStr;
							}
							Utils.showToastReal(context, toastStr, 0);
							// On success the relation stored in personalHome is updated to match,
							// and a FollowMemberClickCount event is sent with the followed uid.
							personalHome.setRelation(isAttentChecked?"follow":"no");
							//关注或取消 友盟
							if (statisicsMap == null) {
								statisicsMap = new HashMap<String, String>();
							}else {
								statisicsMap.clear();
							}
							statisicsMap.put("attent_user_id", personalHome.getUid());
							MobclickAgent.onEvent(context, "FollowMemberClickCount", statisicsMap);
						} else {
							// When the reply reports a failed status, a "未登录" message also sends
							// the user to login. Every such reply flips the toggle back and shows
							// the server message.
							if ("未登录".equals(attentResp.getMsg())) {
								Login.gotoLogin((Activity) context, true);
							}
							tb_attent.setChecked(!isAttentChecked);
							Utils.showToastReal(context, attentResp.getMsg(), 0);
						}
					}

				} else {
					// When the request itself fails, the toggle is flipped back and a network
					// toast is shown. The progress dialog is closed in every outcome.
					isAttentChecked = tb_attent.isChecked();
					tb_attent.setChecked(isAttentChecked?false:true);
					Utils.showToastReal(context, context.getString(R.string.net_not_good), 0);
				}
				PromptManager.closeProgressDialog();
				super.onPostExecute(result);
			}

		};
		runningTaskAttent.executeProxy(url);
	}

	// 导航条头部数据（0：课程发布，1：课程收藏，2：作品发布，3：作品收藏）
	private void getNavigationDate() {
		if (personalHeadList == null) {
			personalHeadList = new PersonalHeadList();
		} else {
			personalHeadList.setPersonHeadList(null);
		}
		ArrayList<PersonalListHeadInfo> headList = new ArrayList<PersonalListHeadInfo>();
		headList.add(new PersonalListHeadInfo(personalHome.getCourse(), 0));
		headList.add(new PersonalListHeadInfo(personalHome.getCollect(), 1));
		headList.add(new PersonalListHeadInfo(personalHome.getOpus(), 2));
		headList.add(new PersonalListHeadInfo(personalHome.getOcollect(), 3));
		personalHeadList.setPersonHeadList(headList);
	}

	/**
	 * 描述：获取教程的数据源
	 */
	private void showMyCourse() {
		// Rebuilds mList from the head row plus paired course rows, or from an empty placeholder.
		// A paging row is added only when at least 6 courses are loaded. For example, 5 courses
		// give 3 rows and no paging row, while 6 give 3 rows plus a paging row of type 0 "course"
		// whose lid is the lastid.
		mList.clear();
		mList.add(personalHeadList);
		PersonalCourseFrame courseData = personalHome.getCourseData();
		if (courseData != null && courseData.getList().size()!=0) {
			mList.addAll(changeToDoubleBean(personalHome.getCourseData().getList()));
			if (personalHome.getCourseData().getList().size() >= 6) {
				mList.add(new PersonalLoadMoreInfo("http://www.app-host.example/index.php?m=Mobq_User&a=getmore", 0, 0, null,
						"course", personalHome.getCourseData().getLastid(), null));
			}
		} else {
			PersonalListEmptyIfon plei = new PersonalListEmptyIfon(0,R.string.personal_other_course_empty_text,0,0);
			mList.add(plei);
		}
	}

	/**
	 * 描述：获取收藏的数据源
	 */
	private void showMyCollect() {
		// Same pattern for course collections, paired two to a row, with paging type 1 "collect".
		mList.clear();
		mList.add(personalHeadList);
		if (personalHome.getCollectData() != null && personalHome.getCollectData().getList().size()!=0) {
			mList.addAll(changeToDoubleCollectBean(personalHome.getCollectData().getList()));
			if (personalHome.getCollectData().getList().size() >= 6) {
				mList.add(new PersonalLoadMoreInfo("http://www.app-host.example/index.php?m=Mobq_User&a=getmore", 1, 0, null,
						"collect", personalHome.getCollectData().getLastid(), null));
			}
		}else {
			PersonalListEmptyIfon plei = new PersonalListEmptyIfon(0,R.string.personal_other_collect_empty_text,0,1);
			mList.add(plei);
		}
	}
	/**
	 * 描述：获取粉丝的数据源
	 */
	private void showMyFans() {
		// Same pattern for fans, one per row, with paging type 4 "fan".
		mList.clear();
		mList.add(personalHeadList);
		PersonalFansFollowFrame pfff = personalHome.getFanData();
		if (pfff!= null && pfff.getList().size()!=0) {
			mList.addAll(personalHome.getFanData().getList());
			if (personalHome.getFanData().getList().size() >= 6) {
				mList.add(new PersonalLoadMoreInfo("http://www.app-host.example/index.php?m=Mobq_User&a=getmore", 4, 0, null,
						"fan", personalHome.getFanData().getLastid(), null));
			}
		}else {
			PersonalListEmptyIfon plei = new PersonalListEmptyIfon(0,R.string.personal_other_fans_empty_text,0,2);
			mList.add(plei);
		}
	}
	/**
	 * 描述：获取关注的数据源
	 */
	private void showMyFollow() {
		// Same pattern for follows, one per row, with paging type 5 "follow".
		mList.clear();
		mList.add(personalHeadList);
		PersonalFansFollowFrame pfff = personalHome.getFollowData();
		if (pfff!= null && pfff.getList().size()!=0) {
			mList.addAll(personalHome.getFollowData().getList());
			if (personalHome.getFollowData().getList().size() >= 6) {
				mList.add(new PersonalLoadMoreInfo("http://www.app-host.example/index.php?m=Mobq_User&a=getmore", 5, 0, null,
						"follow", personalHome.getFollowData().getLastid(), null));
			}
		}else {
			PersonalListEmptyIfon plei = new PersonalListEmptyIfon(0,R.string.personal_other_follow_empty_text,0,3);
			mList.add(plei);
		}
	}
	/**
	 * 描述：获取作品的数据源
	 */
	private void showMyOpus() {
		// Same pattern for published works, one per row, with paging type 2 "opus".
		mList.clear();
		mList.add(personalHeadList);
		PersonalRecordFrame prf = personalHome.getOpusData();
		if (prf != null && prf.getList().size()!=0) {
			mList.addAll(personalHome.getOpusData().getList());
			if (personalHome.getOpusData().getList().size() >= 6) {
				mList.add(new PersonalLoadMoreInfo("http://www.app-host.example/index.php?m=Mobq_User&a=getmore", 2, 0, null,
						"opus",  personalHome.getOpusData().getLastid(), null));
			}
		}else {
			PersonalListEmptyIfon plei = new PersonalListEmptyIfon(0,R.string.personal_other_opus_empty_text,0,3);
			mList.add(plei);
		}
	}
	/**
	 * 描述：获取作品收藏数据源
	 */
	private void showMyCollectOpus() {
		// Same pattern for work collections, one per row, with paging type 3 "ocollect".
		mList.clear();
		mList.add(personalHeadList);
		PersonalRecordCollectFrame prf = personalHome.getOcollectData();
		if (prf != null && prf.getList().size()!=0) {
			mList.addAll(personalHome.getOcollectData().getList());
			if (personalHome.getOcollectData().getList().size() >= 6) {
				mList.add(new PersonalLoadMoreInfo("http://www.app-host.example/index.php?m=Mobq_User&a=getmore",
						3, 0, null, "ocollect", personalHome.getOcollectData().getLastid(), null));
			}
		}else {
			PersonalListEmptyIfon plei = new PersonalListEmptyIfon(0,R.string.personal_other_collect_opus_empty_text,0,3);
			mList.add(plei);
		}
	}
	@Override
	public void onSpecificContentSelect(int position) {
		LogUtil.e(position+"");
		// Storing the position in showIndex lets a later profile refresh rebuild the same content.
		showIndex = position;
		switch (position) {
		case 0:
			showMyCourse();
			break;
		case 1:
			showMyCollect();
			break;
		case 4:
			showMyFans();
			break;
		case 5:
			showMyFollow();
			break;
		case 2:
			showMyOpus();
			break;
		case 3:
			showMyCollectOpus();
			break;
		}
		// The page load is cancelled so that a page from the previous content cannot land in the
		// new list. isLoadingMore is then cleared so the new content can page.
		if (runningGetMoreTaskOne != null) {
			runningGetMoreTaskOne.cancel(true);
		}
		isLoadingMore = false;
		mAdapter.notifyDataSetChanged(position);
		funSpace.setVisibility(View.VISIBLE);
		funSpace.setSelectPosition(mAdapter.getContentType());

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header view, and row p holds mList index p - 1. Tapping position 3,
		// for example, reads mList.get(2).
		if(position == 0 ){
			return ;
		}
		BaseBean baseBean = mList.get(position - 1);
		if (baseBean instanceof PersonalLoadMoreInfo) {
			// Tapping the paging row follows the same rules as scrolling to the end: no request
			// while one is running, or when the status is 1 or 3.
			if (!isLoadingMore) {
				PersonalLoadMoreInfo plmi = ((PersonalLoadMoreInfo) mList.get(position - 1));
				if((plmi.getStatus() != 3) && (plmi.getStatus() != 1)){
					plmi.setStatus(1);
					mAdapter.notifyDataSetChanged();
					isLoadingMore = true;
					AsynGetLoadMoreData(plmi.getLoadingUrl()+"&lid="+plmi.getLid()+"&id="+userId+"&type="+plmi.getLoadDateTypeName(), plmi.getLoadDateType());
				}
			}
		}else if (baseBean instanceof PersonalFansFollowInfo) {
			// A fan or follow row opens that user's home page.
			PersonalFansFollowInfo plfi = (PersonalFansFollowInfo)baseBean;
			GoToOtherHome.goToUserHome((Activity)context, plfi.getUid());
		}else if (baseBean instanceof Opus) {
			// A published work opens its detail page with the profile owner's uid and relation
			// "publish"; collected works below use "collect".
			Opus opus = (Opus) baseBean;
			if (opus!=null && !TextUtils.isEmpty(opus.getOpus_id())) {
				Intent intent = new Intent(context, ActivityOpusDetail.class);
				intent.putExtra("opus_id", opus.getOpus_id());
				intent.putExtra("opus_uid", personalHome.getUid());
				intent.putExtra("opus_releation", "publish");
				ActivityHandover.startActivity(this, intent);
			}else {
				Utils.showToastReal(context, "出错了~亲", 0);
			}
			
		}else if (baseBean instanceof OpusCollect) {
			OpusCollect opus = (OpusCollect) baseBean;
			if (opus!=null && !TextUtils.isEmpty(opus.getOpus_id())) {
				Intent intent = new Intent(context, ActivityOpusDetail.class);
				intent.putExtra("opus_id", opus.getOpus_id());
				intent.putExtra("opus_uid", personalHome.getUid());
				intent.putExtra("opus_releation", "collect");
				ActivityHandover.startActivity(this, intent);
			}else {
				Utils.showToastReal(context, "出错了~亲", 0);
			}
		}
	}
	/**
	 * 描述：课程列表转换两条一行
	 * @param bb
	 * @return
	 */
	private ArrayList<BaseBean> changeToDoubleBean(ArrayList<PersonalCourseInfo> bb) {
		// Pairs courses two per row. For example, 5 items visit i = 0, 2 and 4, which gives 3
		// rows, and the last row's second slot is null. An empty input gives an empty list.
		ArrayList<BaseBean> doubleCourseList = new ArrayList<BaseBean>();
		for(int i=0;i<bb.size();i+=2){
			PersonalDoubleCourseInfo pdci = new PersonalDoubleCourseInfo();
			pdci.setPersonalCourseInfo1(bb.get(i));
			if(i + 1 <bb.size()){
				pdci.setPersonalCourseInfo2(bb.get(i+1));
			}else {
				pdci.setPersonalCourseInfo2(null);
			}
			doubleCourseList.add(pdci);
		}
		return doubleCourseList;
	}
	/**
	 * 描述：收藏列表转换两条一行
	 * @param bb
	 * @return
	 */
	private ArrayList<BaseBean> changeToDoubleCollectBean(ArrayList<PersonalCollectInfo> bb) {
		// Pairs collections two per row in the same way as changeToDoubleBean.
		ArrayList<BaseBean> doubleCollectList = new ArrayList<BaseBean>();
		for(int i=0;i<bb.size();i+=2){
			PersonalDoubleCollectInfo pdci = new PersonalDoubleCollectInfo();
			pdci.setPersonalCollectInfo1(bb.get(i));
			if(i + 1 <bb.size()){
				pdci.setPersonalCollectInfo2(bb.get(i+1));
			}else {
				pdci.setPersonalCollectInfo2(null);
			}
			doubleCollectList.add(pdci);
		}
		return doubleCollectList;
	}
}
