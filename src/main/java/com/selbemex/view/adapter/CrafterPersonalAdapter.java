/*
 * A list adapter for a personal profile screen that shows ten kinds of row bean in one ListView,
 * choosing each row's layout from the bean's runtime class. The caller owns the bean list, and
 * getView binds each bean to a recycled or newly inflated row. Draft, course and opus rows sit
 * inside SlideView wrappers, and onSlide keeps at most one of them open. Follow toggles start an
 * AsyncTask through AsynFillData, whose result finds the button again by its user-id tag on
 * mListView. Delete buttons go through showDeleteDialog to the hosting activity. The context is
 * cast to Activity, BaseActivity and ActivityPersonal on various paths, so it must be an instance
 * of each.
 */
package com.selbemex.view.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selbemex.GloableParams;
import com.selbemex.app.CrafterApp;
import com.selbemex.engine.GuideContentEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.Opus;
import com.selbemex.pbean.OpusCollect;
import com.selbemex.pbean.PersonalCollectInfo;
import com.selbemex.pbean.PersonalCourseInfo;
import com.selbemex.pbean.PersonalCourseTitle;
import com.selbemex.pbean.PersonalDraftCourseInfo;
import com.selbemex.pbean.PersonalFansFollowInfo;
import com.selbemex.pbean.PersonalHeadList;
import com.selbemex.pbean.PersonalListEmptyIfon;
import com.selbemex.pbean.PersonalListHeadInfo;
import com.selbemex.pbean.PersonalLoadMoreInfo;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.ActivityCollectGuidesList;
import com.selbemex.view.ActivityCourseRankingDetail;
import com.selbemex.view.ActivityCreateGuide;
import com.selbemex.view.ActivityOpusChannel;
import com.selbemex.view.ActivityOpusClassify;
import com.selbemex.view.ActivityOpusUpload;
import com.selbemex.view.ActivityPersonal;
import com.selbemex.view.ActivityPersonalViewMoreList;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.base.BaseBean;
import com.selbemex.view.ui.MenuMeRelativeLayout;
import com.selbemex.view.ui.MenuMeRelativeLayoutNavi;
import com.selbemex.view.ui.SlideView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements SlideView.OnSlideListener so every swipeable row reports its slide state back here;
 * that lets the adapter collapse the previously opened row.
 */
public class CrafterPersonalAdapter extends BaseAdapter implements SlideView.OnSlideListener {
	/**
	 * Operation code passed to AsynFillData; onPostExecute handles a result only when the code
	 * equals this value.
	 */
	private final int OPERATION_GUIDE_INTERACTION = 0;
	/**
	 * The caller's list is stored by reference, so the caller must call notifyDataSetChanged after
	 * changing it.
	 */
	private ArrayList<BaseBean> mList;
	/**
	 * Used after a follow request finishes to find the toggle again by its tag, because the row
	 * may have been recycled in the meantime.
	 */
	private ListView mListView;
	private Context mContext;
	/**
	 * The SlideView most recently reported as opened (status 2); opening a different one shrinks
	 * this one first.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	/**
	 * The type codes must stay within 0..9, because getViewTypeCount returns 10 and ListView
	 * requires every type to be below that count.
	 */
	private static final int TYPE_ITEM_COURSE_TITLE = 0;// 标题
	private static final int TYPE_ITEM_NAVIGATION = 1;// 导航
	private static final int TYPE_ITEM_DRAFT = 2;// 草稿
	private static final int TYPE_ITEM_COURSE = 3;// 教程
	private static final int TYPE_ITEM_COLLECT = 4;// 我的收藏
	private static final int TYPE_ITEM_FAN_FOLLOW = 5;// 粉丝跟随
	private static final int TYPE_ITEM_LOAD_MORE = 6;// 加载更多
	private static final int TYPE_ITEM_EMPTY = 7;// 空数据
	private static final int TYPE_ITEM_OPUS = 8;// 我的作品
	private static final int TYPE_ITEM_OPUS_COLLECT = 9;// 我的作品收藏
	/**
	 * Index of the selected tab on the navigation row; changed through notifyDataSetChanged(int)
	 * and applied each time that row is bound.
	 */
	private int currentContentType = 0;
	/**
	 * Reused for every follow request and cleared before each. The running task also reads user_id
	 * from it in onPostExecute, so its contents must outlive the task.
	 */
	private HashMap<String, String> paramMap;
	/**
	 * Created lazily on the first successful follow, then cleared and refilled for each later
	 * analytics event.
	 */
	private HashMap<String, String> statisicsMap;
	/**
	 * The toggle's checked state when the result arrives, which is the state the user asked for;
	 * used to pick the toast text and to revert on failure.
	 */
	private boolean isAttentChecked;
	private ToggleButton tb_currentOperate;
	private CommonResp attentResp;
	/**
	 * Set by AsynFillData just before the progress dialog receives it, so the dialog always gets
	 * the task that was just started.
	 */
	private AsyncTask<String, Void, Boolean> runningTaskOne = null;// 执行异步操作
	/**
	 * Bean of the last clicked follow button; on success its relation is updated so later rebinds
	 * show the new state.
	 */
	private PersonalFansFollowInfo currentOtherP;

	/**
	 * Only stores the references and creates the shared request map; no rows are built until the
	 * ListView asks for them.
	 */
	public CrafterPersonalAdapter(ListView mlistView, Context context, ArrayList<BaseBean> list) {
		this.mList = list;
		this.mContext = context;
		this.mListView = mlistView;
		paramMap = new HashMap<String, String>();
	}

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
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The instanceof checks run in order, so if one bean class extended another, the first
		// matching branch would decide the type. A bean of any other class keeps the default 0,
		// the title type.
		BaseBean bb = mList.get(position);
        int type = 0; // 标题
        if(bb instanceof PersonalCourseTitle){
            type = TYPE_ITEM_COURSE_TITLE; // 标题
        }else if (bb instanceof PersonalHeadList){
            type = TYPE_ITEM_NAVIGATION;  // 导航
        }else if(bb instanceof PersonalDraftCourseInfo){
            type = TYPE_ITEM_DRAFT; // 草稿
        }else if(bb instanceof PersonalCourseInfo){
            type = TYPE_ITEM_COURSE; // 课程
        }else if (bb instanceof PersonalCollectInfo){
            type = TYPE_ITEM_COLLECT; // 我的收藏
        }else if (bb instanceof PersonalFansFollowInfo){
            type = TYPE_ITEM_FAN_FOLLOW;// 粉丝跟随
        }else if (bb instanceof PersonalLoadMoreInfo){
            type = TYPE_ITEM_LOAD_MORE ; // 加载更多
        }else if (bb instanceof PersonalListEmptyIfon){
        	type = TYPE_ITEM_EMPTY;
        }else if(bb instanceof Opus){
        	type = TYPE_ITEM_OPUS;
        }else if(bb instanceof OpusCollect){
        	type = TYPE_ITEM_OPUS_COLLECT;
        }
        return type;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of TYPE_ITEM constants (0 to 9) so each type gets its own recycle
		// pool.
		return 10;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		// Each branch inflates its layout only when convertView is null. Otherwise it reuses the
		// view, which ListView hands back only for the same view type, so the casts on recycled
		// views match.
		final BaseBean bb = mList.get(pos);
		int item_type = getItemViewType(pos);
		// The load-more row returns straight away, and its state comes only from the bean's
		// status.
		if(item_type ==TYPE_ITEM_LOAD_MORE){
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.crafter_personal_item_loadmore, null);
		     }
			final PersonalLoadMoreInfo plmi = (PersonalLoadMoreInfo) bb;
			MenuMeRelativeLayout mItem = (MenuMeRelativeLayout) convertView;
			// initView runs on every bind, including recycled views, before the load state is
			// applied.
			mItem.initView();
			mItem.setLoadState(plmi.getStatus());
			return  mItem;
		}
		if (item_type == TYPE_ITEM_COURSE_TITLE) {
			//标题
			if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.crafter_personal_item_course_title, null);
            }
			TextView title = (TextView) convertView.findViewById(R.id.tv_personal_title_name);
			TextView lookMore = (TextView) convertView.findViewById(R.id.tv_personal_title_more);
			final PersonalCourseTitle pct = (PersonalCourseTitle) bb;
			title.setText(pct.getTitle());
			// The listener is replaced on each bind so it captures the bean currently shown in
			// this recycled row.
			lookMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 Intent intent = new Intent(mContext, ActivityPersonalViewMoreList.class);
					 // Title type 0 opens the more-list with type 6, type 2 (collected guides) the
					 // collected list; every other title type opens it with type 0.
					 if(pct.getTitleType()==0){
						 intent.putExtra("personal_more_type", 6);
					 }else if(pct.getTitleType()==2){
						 intent.setClass(mContext, ActivityCollectGuidesList.class);
					 }else{
					     intent.putExtra("personal_more_type", 0);
					 }
					 ActivityHandover.startActivity((Activity) mContext, intent);
					
				}
			});
		} else if (item_type == TYPE_ITEM_NAVIGATION) {
			//导航
			if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.crafter_personal_item_navigation, null);
            }
			MenuMeRelativeLayoutNavi funcItem = (MenuMeRelativeLayoutNavi)convertView;
	    	funcItem.initView();
	    	PersonalHeadList phl = (PersonalHeadList) bb;
	    	
	    	// Each count starts at "0" and stays there unless a head item of the matching type
	    	// carries a non-empty value.
	    	String minCourse = "0";
	    	String minLike = "0";
	    	String minfans = "0";
	    	String minattents = "0";
	    	// Types 2 and 4 both write the fans count, and types 3 and 5 both write the attention
	    	// count, so the later item in the list wins. For example, type 2 with "5" followed by
	    	// type 4 with "7" shows 7 fans.
	    	for (PersonalListHeadInfo item : phl.getPersonHeadList()) {
				switch (item.getType()) {
				case 0: 
					// A null count passes the empty-string test, so the second test is what keeps
					// null out.
					if(!"".equals(item.getCount()) && item.getCount()!=null){
						minCourse = item.getCount();
					}
					break;
				case 1: 
					if(!"".equals(item.getCount()) && item.getCount()!=null){
						minLike = item.getCount();
					}
					break;
				case 2: 
					if(!"".equals(item.getCount()) && item.getCount()!=null){
						minfans = item.getCount();
					}
					break;
				case 3: 
					if(!"".equals(item.getCount()) && item.getCount()!=null){
						minattents = item.getCount();
					}
					break;
				case 4: 
					if(!"".equals(item.getCount()) && item.getCount()!=null){
						minfans = item.getCount();
					}
					break;
				case 5: 
					if(!"".equals(item.getCount()) && item.getCount()!=null){
						minattents = item.getCount();
					}
					break;

				default:
					break;
				}
			}
	    	funcItem.upDateNaviData(minCourse, minLike , minfans , minattents);
	    	// 导航定位
	    	funcItem.setSelectPosition(currentContentType);
	    	// Menu clicks on the navigation row go straight to the hosting ActivityPersonal.
	    	funcItem.setOnMenusClickListener((ActivityPersonal)mContext);
	    	return funcItem;
		}else if (item_type == TYPE_ITEM_EMPTY) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.crafter_personal_list_empty, null);
			}
			ImageView emptyImg = (ImageView) convertView.findViewById(R.id.img_personal_empty);
			TextView emptyText = (TextView) convertView.findViewById(R.id.tv_personal_empty);
			Button emptyBtn = (Button) convertView.findViewById(R.id.btn_personal_empty);
			final PersonalListEmptyIfon plei = (PersonalListEmptyIfon) bb;
			// A resource id of 0 means the part is absent; INVISIBLE rather than GONE keeps the
			// layout's spacing the same in every empty state.
			if(plei.getImgResId() == 0){
				emptyImg.setVisibility(View.INVISIBLE);
			}else{
				emptyImg.setVisibility(View.VISIBLE);
				emptyImg.setImageResource(plei.getImgResId());
			}
			if(plei.getEmptyPromptTextResId() == 0){
				emptyText.setVisibility(View.INVISIBLE);
			}else{
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText(plei.getEmptyPromptTextResId());
			}
			if(plei.getEmptyBtnTextResId() == 0){
				emptyBtn.setVisibility(View.INVISIBLE);
			}else{
				emptyBtn.setVisibility(View.VISIBLE);
				emptyBtn.setText(plei.getEmptyBtnTextResId());
				emptyBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only empty types 0, 1, 4 and 5 have an action; the button does nothing
						// for any other type.
						if(plei.getEmptyType() == 0){
							Intent intent = new Intent(mContext, ActivityCreateGuide.class);
							ActivityHandover.startActivity((Activity) mContext, intent);
						}else if(1 == plei.getEmptyType()){
							Intent intent = new Intent(mContext, ActivityCourseRankingDetail.class);
							// Opens the ranking detail screen with a fixed URL and a title taken
							// from string resources.
							intent.putExtra("com.selbemex.IntentAction.ACTION_CURSOR_URL", "http://www.handcraft.example/index.php?m=Mobq_data&a=tophot&id=m");
							intent.putExtra("com.selbemex.IntentAction.ACTION_TITLE", mContext.getString(R.string.ranking_hot_course_month));
							ActivityHandover.startActivity((Activity) mContext, intent);
						}else if(4 == plei.getEmptyType()){
							// Uploading a work requires an online session; otherwise the user is
							// sent to login.
							if (GloableParams.isOnLine()) {
								Intent intentUpOpus = new Intent(mContext, ActivityOpusClassify.class);
								intentUpOpus.putExtra("is_from_guide", false);
								ActivityHandover.startActivity((Activity) mContext, intentUpOpus);
							} else {
								Login.gotoLogin((Activity) mContext);
							}
						}else if(5 == plei.getEmptyType()){
							Intent   intentOpus = new Intent(mContext, ActivityOpusChannel.class);
							intentOpus.putExtra("is_from_guide", false);
							ActivityHandover.startActivity((Activity) mContext, intentOpus);
						}
					}
				});
			}
			return convertView;
		}else if (item_type == TYPE_ITEM_DRAFT) {
			//草稿
			SlideView view = (SlideView) convertView;
            if(view == null){
            	View mView = LayoutInflater.from(mContext).inflate(R.layout.crafter_personal_item_mydraft, null);
            	view = new SlideView(mContext, 70);
            	view.setBg("#FFFFFF");
            	// The "holder" view is looked up on the SlideView before any content is set, so it
            	// belongs to SlideView's own layout; its width is set to 70dp here.
            	LinearLayout mHolder =  (LinearLayout) view.findViewById(R.id.holder);
            	ViewGroup.LayoutParams l = mHolder.getLayoutParams();
            	l.width = DensityUtil.dip2px(mContext, 70);
    			view.setContentView(mView);
                view.setOnSlideListener(this);
                convertView = view;
            }
			final PersonalDraftCourseInfo pdci = (PersonalDraftCourseInfo) bb;
			// The row's current SlideView is stored on the bean and collapsed, so a recycled view
			// that was left open is shown closed for the new bean.
			bb.slideView = view;
			bb.slideView.shrink();
			SmartImageView siv_personal_draft = (SmartImageView) view.findViewById(R.id.siv_personal_draft);
			TextView tv_personal_draft_title = (TextView) view.findViewById(R.id.tv_personal_draft_title);
			TextView tv_personal_draft_date = (TextView) view.findViewById(R.id.tv_personal_draft_date);
			TextView tv_delDraft = (TextView) view.findViewById(R.id.delete);
			TextView tv_editDraft = (TextView)view.findViewById(R.id.modify);
			siv_personal_draft.setImageUrl(pdci.getHost_pic());
			tv_personal_draft_title.setText(pdci.getSubject());
			tv_personal_draft_date.setText(pdci.getAdd_time());
			tv_delDraft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Type 0 tells the delete dialog and ActivityPersonal.deleteCourse that this
					// is a draft.
					showDeleteDialog(mContext, pos, pdci.getHand_id(), 0, ((BaseActivity)mContext).winWidth);
				}
			});
			
			
			// Drafts have no edit action, so the modify button is hidden on every bind.
			tv_editDraft.setVisibility(View.GONE);
		} else if (item_type ==TYPE_ITEM_COURSE ) {
			//教程
			SlideView slideView = (SlideView) convertView; 
            // The ViewHolder is stored as the SlideView's tag, because the SlideView is what comes
            // back as convertView.
            if (slideView == null) {
            	View itemView = LayoutInflater.from(mContext).inflate(R.layout.crafter_personal_item_mycourse, null);
            	slideView = new SlideView(mContext, 130);
            	slideView.setContentView(itemView);
            	slideView.setBg("#FFFFFF");
            	final ViewHolder mHolder = new ViewHolder();
            	mHolder.course_icon = (SmartImageView) itemView.findViewById(R.id.siv_personal_course);
            	mHolder.course_title = (TextView) itemView.findViewById(R.id.tv_personal_course_title);
            	mHolder.course_date_content = (TextView) itemView.findViewById(R.id.tv_personal_course_date);
            	mHolder.tv_deletCourse = (TextView) slideView.findViewById(R.id.delete);
            	mHolder.tv_editCourse = (TextView) slideView.findViewById(R.id.modify);
                slideView.setOnSlideListener(this);
                slideView.setTag(mHolder);
                convertView = slideView;
            } else { 
            	slideView = (SlideView) convertView; 
            } 
			final PersonalCourseInfo pci = (PersonalCourseInfo) bb;
			bb.slideView = slideView;
			bb.slideView.shrink();
			final ViewHolder mHolder = (ViewHolder) slideView.getTag();
			mHolder.course_icon.setImageUrl(pci.getHost_pic());
			mHolder.course_title.setText(pci.getSubject());
			// Stats line: for example, view 120, laud 5, collect 3 and comment 1 give
			// "120人气/5赞/3收藏/1评论".
			String courseInt =  pci.getView()+"人气/"+pci.getLaud()+"赞/"+pci.getCollect()+"收藏/"+pci.getComment()+"评论";
			mHolder.course_date_content.setText(courseInt);
			mHolder.tv_deletCourse.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDeleteDialog(mContext, pos, pci.getHand_id(), 1, ((BaseActivity)mContext).winWidth);
				}
			});
			mHolder.tv_editCourse.setVisibility(View.VISIBLE);
			mHolder.tv_editCourse.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The row is collapsed before the activity opens the editor, so it isn't still
					// open when the list is shown again.
					bb.slideView.shrink();
					ActivityPersonal activityPersonal = (ActivityPersonal) mContext;
					activityPersonal.entreEditCourse(pci.getHand_id());
				}
			});
		} else if (item_type == TYPE_ITEM_COLLECT) {
			//我的收藏
			ViewHolder mHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.crafter_personal_item_mylikes, null);
				mHolder = new ViewHolder();
				mHolder.course_icon = (SmartImageView) convertView.findViewById(R.id.siv_personal_like);
				mHolder.imgVip = (ImageView) convertView.findViewById(R.id.img_vip);
				mHolder.course_title = (TextView) convertView.findViewById(R.id.tv_personal_like_title);
				mHolder.course_author = (TextView) convertView.findViewById(R.id.tv_like_author);
				mHolder.course_date_content = (TextView) convertView.findViewById(R.id.tv_personal_like_interact);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			PersonalCollectInfo pci = (PersonalCollectInfo) bb;
			mHolder.course_icon.setImageUrl(pci.getHost_pic());
			mHolder.course_title.setText(pci.getSubject());
			// The VIP badge appears only when hand_daren is exactly "1". Here it uses GONE, while
			// the opus-collect and user rows use INVISIBLE and keep its space.
			mHolder.imgVip.setVisibility("1".equals(pci.getHand_daren()) ? View.VISIBLE : View.GONE);
			if (TextUtils.isEmpty(pci.getUser_name())) {
				mHolder.course_author.setText("");
			} else {
				mHolder.course_author.setText(pci.getUser_name());
			}
			String courseInt = pci.getView() + "人气/" + pci.getLaud() + "赞/" + pci.getCollect() + "收藏/" + pci.getComment() + "评论";
			mHolder.course_date_content.setText(courseInt);
		} else if (item_type ==TYPE_ITEM_OPUS_COLLECT ) {
			//作品收藏
			ViewHolder mHolder;
			if (convertView != null) {
				mHolder = (ViewHolder) convertView.getTag();
			} else {
				mHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.crafter_record_list_item, null);
				mHolder.siv_guide = (SmartImageView) convertView.findViewById(R.id.siv_guide_cover);
				mHolder.siv_creater = (SmartImageView) convertView.findViewById(R.id.siv_creater_header);
				mHolder.imgVip = (ImageView) convertView.findViewById(R.id.img_vip);
				mHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_guide_title);
				mHolder.tv_author = (TextView) convertView.findViewById(R.id.tv_guide_creater);
				mHolder.tv_activity = (TextView) convertView.findViewById(R.id.tv_guide_interact);
				mHolder.ll_guide_bottom_frame = (LinearLayout) convertView.findViewById(R.id.ll_guide_bottom_frame);
				mHolder.ll_guide_material_frame = (LinearLayout) convertView.findViewById(R.id.ll_guide_material_frame);
				mHolder.ll_guide_goods_frame = (LinearLayout) convertView.findViewById(R.id.ll_guide_goods_frame);
				mHolder.tv_guide_material = (TextView) convertView.findViewById(R.id.tv_guide_material);
				mHolder.tv_guide_goods = (TextView) convertView.findViewById(R.id.tv_guide_goods);
				convertView.setTag(mHolder);
			}
			final OpusCollect opus = (OpusCollect) bb;
			if (opus != null) {
				// Cover height is two thirds of the screen width minus an 11dp margin on each
				// side. For example, a 1080px screen with a 33px margin gives a width of 1014 and,
				// by integer division, a height of 676.
				int margin = DensityUtil.dip2px(mContext, 11);
				int imgWidth = CrafterApp.app.getDeviceWidth() - 2 * margin;
				// 图片高度为宽度的 2/3
				int imgHeight = imgWidth * 2 / 3;
				LinearLayout.LayoutParams sivParams = new LinearLayout.LayoutParams
						(LinearLayout.LayoutParams.MATCH_PARENT, imgHeight);
				mHolder.siv_guide.setLayoutParams(sivParams);
				mHolder.siv_guide.setImageUrl(opus.getHost_pic(), ImageLoaderUtil.getEconomyOption());
				mHolder.tv_activity.setText(opus.getView() + "人气/" +
						opus.getLaud() + "赞/" + opus.getCollect() + "收藏/" + opus.getComment() + "评论");
				mHolder.tv_title.setText(opus.getContent());
				mHolder.tv_author.setText(opus.getUser_name());
				mHolder.siv_creater.setImageUrl(opus.getFace_pic(), ImageLoaderUtil.getCircleHeaderOption(90));
				// The uid is copied into a final local so the avatar click opens the home page of
				// the user bound now.
				final String userId = opus.getUid();
				mHolder.siv_creater.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GoToOtherHome.goToUserHome((Activity) mContext, userId);
					}
				});
				mHolder.imgVip.setVisibility("1".equals(opus.getHand_daren()) ? View.VISIBLE : View.INVISIBLE);
			}
        }else if(item_type == TYPE_ITEM_OPUS) {

			// Opus rows reuse the course layout inside a SlideView but get their own background
			// colour and type code.
			SlideView slideView = (SlideView) convertView;
			if (slideView == null) {
				View itemView = LayoutInflater.from(mContext).inflate(R.layout.crafter_personal_item_mycourse, null);
				// The item background is made fully transparent so the SlideView's background
				// colour shows through.
				itemView.setBackgroundColor(Color.parseColor("#00000000"));
				slideView = new SlideView(mContext, 130);
				slideView.setContentView(itemView);
				slideView.setBg("#F7EFEF");
				final ViewHolder mHolder = new ViewHolder();
				mHolder.course_icon = (SmartImageView) itemView.findViewById(R.id.siv_personal_course);
				mHolder.course_title = (TextView) itemView.findViewById(R.id.tv_personal_course_title);
				mHolder.course_date_content = (TextView) itemView.findViewById(R.id.tv_personal_course_date);
				mHolder.tv_deletCourse = (TextView) slideView.findViewById(R.id.delete);
				mHolder.tv_editCourse = (TextView) slideView.findViewById(R.id.modify);
				slideView.setOnSlideListener(this);
				slideView.setTag(mHolder);
				convertView = slideView;
			} else {
				slideView = (SlideView) convertView;
			}
			final Opus opus = (Opus) bb;
			bb.slideView = slideView;
			bb.slideView.shrink();
			final ViewHolder mHolder = (ViewHolder) slideView.getTag();
			mHolder.course_icon.setImageUrl(opus.getHost_pic());
			mHolder.course_title.setText(opus.getContent());
			String courseInt = opus.getView() + "人气/" + opus.getLaud() + "赞/" + opus.getCollect() + "收藏/" + opus.getComment() + "评论";
			mHolder.course_date_content.setText(courseInt);
			mHolder.tv_deletCourse.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Type 2 marks the row as an opus; it passes the opus id, not a hand id.
					showDeleteDialog(mContext, pos, opus.getOpus_id(), 2, ((BaseActivity) mContext).winWidth);
				}
			});
			mHolder.tv_editCourse.setVisibility(View.VISIBLE);
			mHolder.tv_editCourse.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bb.slideView.shrink();
					// The upload screen is opened in edit mode, with the existing id, classify,
					// image, subject and content passed as extras.
					Intent intent = new Intent(mContext, ActivityOpusUpload.class);
					intent.putExtra("opus_id", opus.getOpus_id());
					intent.putExtra("classify_id", opus.getTechnics_id());
					intent.putExtra("opus_image", opus.getHost_pic());
					intent.putExtra("opus_subject", opus.getSubject());
					intent.putExtra("opus_content", opus.getContent());
					intent.putExtra("opus_is_edit", true);
					mContext.startActivity(intent);
				}
			});
		} else if (item_type == TYPE_ITEM_FAN_FOLLOW ) {
			//粉丝跟随
			ViewHolder mHolder;
			if (convertView == null) {
            	convertView = LayoutInflater.from(mContext).inflate(R.layout.crafter_personal_item_user, null);
            	mHolder = new ViewHolder();
            	mHolder.course_icon = (SmartImageView) convertView.findViewById(R.id.siv_personal_user);
            	mHolder.imgVip = (ImageView) convertView.findViewById(R.id.img_vip);
            	mHolder.course_author = (TextView) convertView.findViewById(R.id.tv_personal_user_info);
            	mHolder.tb_attent = (ToggleButton) convertView.findViewById(R.id.tb_personal_user_attent);
				convertView.setTag(mHolder);
            }else{
            	mHolder = (ViewHolder)convertView.getTag();
            	// On a recycled row the old listeners and tag are cleared first, so the setChecked
            	// call further down cannot fire the previous user's listener, and a tag lookup
            	// cannot match the previous user.
            	mHolder.tb_attent.setOnClickListener(null);
            	mHolder.tb_attent.setOnCheckedChangeListener(null);
            	mHolder.tb_attent.setTag(null);
            }
			final PersonalFansFollowInfo personalOther = (PersonalFansFollowInfo) bb;
			mHolder.course_icon.setImageUrl(personalOther.getFace_pic());
			mHolder.imgVip.setVisibility("1".equals(personalOther.getHand_daren()) ? View.VISIBLE : View.INVISIBLE);
			if (TextUtils.isEmpty(personalOther.getUname())) {
				mHolder.course_author.setText("");
			} else {
				mHolder.course_author.setText(personalOther.getUname());
			}
			final ToggleButton currentTB = mHolder.tb_attent;
			// Tagging the button with the uid lets onPostExecute find it with findViewWithTag. If
			// the row has since been rebound to another user, the lookup returns null and no
			// revert happens.
			mHolder.tb_attent.setTag(personalOther.getUid());
			mHolder.tb_attent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// By the time onClick runs, CompoundButton has already toggled the state, so
					// checked means the user asked to follow (act 1) and unchecked means unfollow
					// (act -1). Without a network connection the click only flips the button.
					if(NetUtil.cheackNet(mContext)){
						currentOtherP = personalOther;
						paramMap.clear();
						if(currentTB.isChecked()){
							paramMap.put("user_id", personalOther.getUid());
							paramMap.put("act", "1");
							AsynFillData(OPERATION_GUIDE_INTERACTION, "http://www.handcraft.example/index.php?m=Mobq_course&a=add_guan", paramMap);
							// The dialog receives runningTaskOne, which AsynFillData has just
							// replaced with the new task.
							PromptManager.showProgressDialog(mContext, "关注\"" + personalOther.getUname() + "\"", runningTaskOne);
						}else{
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
					// Swaps the background to match the checked state; it runs only when the state
					// actually changes.
					currentTB.setChecked(isChecked);
					currentTB.setBackgroundResource(isChecked ? R.drawable.attention_yes_list : R.drawable.attention_no_list);
				}
			});
			// The initial state comes from the bean's relation; only "follow" counts as followed.
			// The listener is attached first, so a change in state also updates the background.
			mHolder.tb_attent.setChecked("follow".equals(personalOther.getRelation()));
        } 
		
		return convertView;
	}

	@Override
	public void onSlide(View view, int status) {
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }
		
		// 2: 滑开状态
		if (status == 2){
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
	}

	/**
	 * Shared by several row types; each type fills and uses only the fields its layout contains.
	 */
	class ViewHolder {
		SmartImageView course_icon,siv_guide;
		SmartImageView siv_creater;
		//VIP Logo
		ImageView imgVip;
		TextView course_title;
		TextView course_author,tv_title,tv_author,tv_activity;
		TextView course_date_content;
		TextView tv_deletCourse;
		TextView tv_editCourse;
		ToggleButton tb_attent;
		LinearLayout ll_guide_bottom_frame,ll_guide_material_frame,ll_guide_goods_frame;
		TextView tv_guide_material,tv_guide_goods;
    }
	
	public int getContentType(){
		return currentContentType;
	}
	
	/**
	 * 设置内容类型并刷新列表
	 * 
	 * @param contentType
	 */
	public void notifyDataSetChanged(int contentType) {
		// Stores the tab before refreshing, so the rebind of the navigation row picks up the new
		// selection.
		currentContentType = contentType;
		notifyDataSetChanged();
	}

	/**
	 * 设置异步获取数据
	 * 
	 * @param operateType
	 *            -0-关注or取关
	 * @param url
	 * @param paramMap
	 */
	private void AsynFillData(final int operateType, final String url, final HashMap<String, String> paramMap) {
		// doInBackground sends the request off the UI thread; onPostExecute reads the parsed
		// response and updates the toggle on the UI thread.
		runningTaskOne = new AsyncTask<String, Void, Boolean>() {
			private GuideContentEngine guideContentEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				// The engine is kept in a field so onPostExecute can read the parsed response from
				// the same instance that made the request.
				guideContentEngine = BeanFactory.getImpl(GuideContentEngine.class);
				return guideContentEngine.interactGuide(url, paramMap);
			}

			@Override
			protected void onPostExecute(Boolean result) {	
				if (operateType == OPERATION_GUIDE_INTERACTION) {
					// A true result means the request went through; attentGuide then supplies the
					// response, and a null response is treated like a network failure.
					if (result) {
						attentResp = guideContentEngine.attentGuide();
						// The button is looked up by the user_id still in the shared map, which is
						// why that map must not be refilled before this runs.
						tb_currentOperate = (ToggleButton)mListView.findViewWithTag(paramMap.get("user_id"));
						if(tb_currentOperate!=null){
							// The button already shows the requested state, so a failure reverts
							// it to the opposite value.
							isAttentChecked = tb_currentOperate.isChecked();
							if (attentResp == null) {
								Utils.showToastReal(mContext, mContext.getString(R.string.net_not_good), Toast.LENGTH_SHORT);
								tb_currentOperate.setChecked(!isAttentChecked);
							} else {
								if (attentResp.isStatus()) {
									String toastStr = "成功";
									if(isAttentChecked){
										toastStr = "关注"+toastStr;
									}else{
										toastStr = "取消"+toastStr;
									}
									Utils.showToastReal(mContext, toastStr, Toast.LENGTH_SHORT);
									// The relation is written to the bean so later rebinds through
									// setChecked keep the new state.
									currentOtherP.setRelation(isAttentChecked?"follow":"no");
									if (statisicsMap == null) {
										statisicsMap = new HashMap<String, String>();
									} else {
										statisicsMap.clear();
									}
									statisicsMap.put("attent_user_id", currentOtherP.getUid());
									// 统计：关注TA
									MobclickAgent.onEvent(mContext, "FollowMemberClickCount",
											statisicsMap);
								} else {
									// A "未登录" message sends the user to login, and the toggle is
									// still reverted below.
									if ("未登录".equals(attentResp.getMsg())) {
										Login.gotoLogin((Activity) mContext, true);
									}
									tb_currentOperate.setChecked(isAttentChecked?false:true);
									Utils.showToastReal(mContext, attentResp.getMsg(), Toast.LENGTH_SHORT);
								}
							}
						}
					} else {
						// 网络请求失败
						tb_currentOperate = (ToggleButton)mListView.findViewWithTag(paramMap.get("user_id"));
						if(tb_currentOperate!=null){
							isAttentChecked = tb_currentOperate.isChecked();
							tb_currentOperate.setChecked(isAttentChecked?false:true);
						}
						Utils.showToastReal(mContext, mContext.getString(R.string.net_not_good), Toast.LENGTH_SHORT);
					}
				}
				// The progress dialog is closed on every outcome, including an unknown operation
				// type.
				PromptManager.closeProgressDialog();
				super.onPostExecute(result);
			}

		};
		// The URL is also passed as a task parameter, but doInBackground uses the captured url
		// instead.
		runningTaskOne.execute(new String[] { url });
	}
	
	/**
	 * The prompt text is chosen by type: 0 for a draft, 1 for a course, 2 for an opus. OK forwards
	 * position, id and type to ActivityPersonal.deleteCourse. The mContext parameter hides the
	 * field of the same name.
	 */
	private void showDeleteDialog(Context mContext , final int position , final String courseId, final int type, int winWidth){
		View view = LayoutInflater.from(mContext).inflate(R.layout.crafter_dialog_alternative, null);
		final Dialog progressDialog = new Dialog(mContext, R.style.promptDialog);
	    progressDialog.setContentView(view);
	    TextView tv_ok = (TextView) view.findViewById(R.id.tv_warning_ok);
	    TextView tv_cancle = (TextView) view.findViewById(R.id.tv_warning_cancle);
	    TextView tv_proptContent = (TextView)view.findViewById(R.id.tv_warning_content);
	    if(type==0){
	    	tv_proptContent.setText("确认删除该教程草稿吗？");
	    }else if(type==1){
	    	tv_proptContent.setText("确认删除该教程吗？");
	    }else if(type == 2){
			tv_proptContent.setText("确认删除该记录吗？");
		}
	    tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityPersonal activityPersonal = (ActivityPersonal) mContext;
				activityPersonal.deleteCourse(position, courseId, type);
				progressDialog.cancel();
			}
		});
	    tv_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressDialog.cancel();
			}
		});
        // The window attributes are changed only after show(), and the dialog is made modal so
        // neither an outside touch nor back can close it. For example, winWidth 1080 gives a width
        // of 720.
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
	    int dialogWidth = winWidth * 2/3;
	    lp.width = dialogWidth;
	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    lp.alpha = 1.0f;
	    progressDialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Deletion contract for the host; its type codes match the values that showDeleteDialog passes
	 * to deleteCourse.
	 */
	public interface IDeleteCourse{
		/**
		 * 删除教程或草稿
		 * @param position 列表索引
		 * @param courseId 草稿或教程ID
		 * @param type 0 - 草稿  1-教程  2-作品
		 */
		void deleteCourse(int position, String courseId, int type);
		/**
		 * 删除作品
		 * @param position
		 * @param opusId
         */
		void deleteOpus(int position, String opusId);
	}
	
}
