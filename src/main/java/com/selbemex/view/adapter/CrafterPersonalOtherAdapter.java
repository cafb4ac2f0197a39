/*
 * Feeds a ListView that shows another user's personal page, built from one mixed list of beans.
 * Each bean becomes one of ten row layouts, chosen by its runtime class. getItemViewType maps the
 * bean class to a type constant, and getView inflates or reuses a row for that type, fills it, and
 * wires its taps to open guides, user homes or other screens. Draft rows are wrapped in SlideView,
 * and onSlide shrinks the previously opened draft when another one slides. Tapping a follow toggle
 * starts a background request through AsynFillData; its result, back on the UI thread, finds the
 * toggle again by its user-id tag and keeps or reverts its checked state.
 */
package com.selbemex.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selbemex.app.CrafterApp;
import com.selbemex.engine.GuideContentEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.Opus;
import com.selbemex.pbean.OpusCollect;
import com.selbemex.pbean.PersonalCollectInfo;
import com.selbemex.pbean.PersonalCourseInfo;
import com.selbemex.pbean.PersonalCourseTitle;
import com.selbemex.pbean.PersonalDoubleCollectInfo;
import com.selbemex.pbean.PersonalDoubleCourseInfo;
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
import com.selbemex.util.OpenGuideTools;
import com.selbemex.util.Utils;
import com.selbemex.view.ActivityCourseRankingDetail;
import com.selbemex.view.ActivityCreateGuide;
import com.selbemex.view.ActivityPersonalOther;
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
 * Implements OnSlideListener so that every draft SlideView created in getView reports its slide
 * state back to this adapter.
 */
public class CrafterPersonalOtherAdapter extends BaseAdapter implements SlideView.OnSlideListener {
    /**
     * Used both to inflate layouts and, by cast, as the Activity that launches screens; navigation
     * rows cast it to ActivityPersonalOther, so the host must be that activity.
     */
    private Context mContext;
    // 存储数据
    private ArrayList<BaseBean> mList;
    // 列表控件
    private ListView mListView;
    // 用于存储传给后台的参数的Map
    private HashMap<String, String> paramMap;

    /**
     * Row type constants returned by getItemViewType; they must stay within 0 to 9 because
     * getViewTypeCount returns 10 and the ListView recycles rows by type index.
     */
    private final int TYPE_ITEM_COURSE_TITLE = 0;
    private final int TYPE_ITEM_NAVIGATION = 1;
    private final int TYPE_ITEM_DRAFT = 2;
    private final int TYPE_ITEM_COURSE = 3;
    private final int TYPE_ITEM_COLLECT = 4;
    private final int TYPE_ITEM_FAN_FOLLOW = 5;
    private final int TYPE_ITEM_LOAD_MORE = 6;
    private final int TYPE_ITEM_EMPTY = 7;
    private final int TYPE_ITEM_OPUS = 8;
    private final int TYPE_ITEM_OPUS_COLLECT = 9;

    /**
     * Index of the selected tab in the navigation row; set through notifyDataSetChanged(int) and
     * applied to the row on every bind.
     */
    private int currentContentType = 0;// 当前显示的内容的类型

    /**
     * The draft row last reported as slid open (status 2); it is shrunk when a different draft row
     * starts sliding.
     */
    private SlideView mLastSlideViewWithStatusOn;

    // 联网操作类型指令
    private final int OPERATION_GUIDE_INTERACTION = 0x00;

    /**
     * Toggle found by its user-id tag when a follow request finishes; reassigned in each
     * onPostExecute.
     */
    private ToggleButton tb_currentOperate;// 当前点击关注按钮
    /**
     * Bean of the user whose follow toggle was tapped last; its relation is updated when the
     * server reports success.
     */
    private PersonalFansFollowInfo currentOtherP;// 当前关注的人员信息
    /**
     * Checked state read from the toggle when the result arrives; true means the request was a
     * follow, false an unfollow.
     */
    private boolean isAttentChecked;// 是否为关注（true为关注状态，false为未关注状态）
    /**
     * Response read from the engine after a successful interaction call; null leads to the network
     * toast and a reverted toggle.
     */
    private CommonResp attentResp;// 关注接口返回结果
    /**
     * Latest follow task, handed to the progress dialog shown right after the task starts.
     */
    private AsyncTask<String, Void, Boolean> runningTaskOne = null;

    /**
     * Reused map of analytics event parameters, created on first use and cleared before each
     * event.
     */
    private HashMap<String, String> statisicsMap;// 统计Map集合

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to it appear
     * after notifyDataSetChanged; the ListView is kept so that follow toggles can be found by tag.
     */
    public CrafterPersonalOtherAdapter(ListView mlistView, Context context, ArrayList<BaseBean> list) {
        super();
        mList = list;
        mContext = context;
        mListView = mlistView;
        // 用于存储传给后台的参数的Map
        paramMap = new HashMap<>();
    }

    @Override
    public int getCount() {
        return this.mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return this.mList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids follow positions and change when the list
        // changes.
        return arg0;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts at 0, the course title type, which is returned when no instanceof branch matches.
        int type = 0;
        BaseBean bb = mList.get(position);
        // The first matching instanceof branch decides the type, so a bean never gets two types.
        if (bb instanceof PersonalCourseTitle) {// 教程标题
            type = TYPE_ITEM_COURSE_TITLE;
        } else if (bb instanceof PersonalHeadList) {// 导航列表
            type = TYPE_ITEM_NAVIGATION;
        } else if (bb instanceof PersonalDraftCourseInfo) {// 草稿
            type = TYPE_ITEM_DRAFT;
        } else if (bb instanceof PersonalDoubleCourseInfo) {// 教程
            type = TYPE_ITEM_COURSE;
        } else if (bb instanceof PersonalDoubleCollectInfo) {// 收藏
            type = TYPE_ITEM_COLLECT;
        } else if (bb instanceof PersonalFansFollowInfo) {// 成员
            type = TYPE_ITEM_FAN_FOLLOW;
        } else if (bb instanceof PersonalLoadMoreInfo) {// 加载更多状态
            type = TYPE_ITEM_LOAD_MORE;
        } else if (bb instanceof PersonalListEmptyIfon) {// 空界面
            type = TYPE_ITEM_EMPTY;
        }else if (bb instanceof Opus){//发表
            type = TYPE_ITEM_OPUS;
        }else if (bb instanceof OpusCollect){//收藏
            type = TYPE_ITEM_OPUS_COLLECT;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of type constants, 0 through 9; getItemViewType must never return
        // a value at or above this count.
        return 10;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup arg2) {

        // Each branch inflates its layout only when convertView is null; otherwise the ListView
        // passes back a view of the same type, which is why the casts of convertView and its tag
        // hold.
        final BaseBean bb = mList.get(pos);
        int item_type = getItemViewType(pos);
        // Load-more row: the inflated root is itself a MenuMeRelativeLayout, and initView runs on
        // every bind before the bean's status is applied.
        if (item_type == TYPE_ITEM_LOAD_MORE) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.crafter_personal_item_loadmore, null);
            }
            PersonalLoadMoreInfo plmi = (PersonalLoadMoreInfo) bb;
            MenuMeRelativeLayout loadmoreItem = (MenuMeRelativeLayout) convertView;
            loadmoreItem.initView();
            loadmoreItem.setLoadState(plmi.getStatus());
        } else if (item_type == TYPE_ITEM_COURSE_TITLE) {// 教程导航条
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.crafter_personal_item_course_title, null);
            }
            // The title row has no holder and looks its TextView up on every bind.
            TextView title = (TextView) convertView.findViewById(R.id.tv_personal_title_name);
            PersonalCourseTitle pct = (PersonalCourseTitle) bb;
            title.setText(pct.getTitle());
        } else if (item_type == TYPE_ITEM_NAVIGATION) {// 导航条
            if (convertView == null)
                convertView = LayoutInflater.from(mContext).inflate(R.layout.crafter_personal_item_navigation, null);
            // The root of the navigation layout is a MenuMeRelativeLayoutNavi; initView runs again
            // on each bind.
            MenuMeRelativeLayoutNavi funcItem = (MenuMeRelativeLayoutNavi) convertView;
            funcItem.initView();
            PersonalHeadList phl = (PersonalHeadList) bb;
            // All four counts default to "0". Each PersonalListHeadInfo fills one slot by its
            // type: 0 minCourse, 1 minLike, 2 minfans, 3 minattents. Other types are ignored, and
            // a repeated type keeps the last value.
            String minCourse = "0";
            String minLike = "0";
            String minfans = "0";
            String minattents = "0";
            for (PersonalListHeadInfo item : phl.getPersonHeadList()) {
                switch (item.getType()) {
                    case 0:
                        minCourse = item.getCount();
                        break;
                    case 1:
                        minLike = item.getCount();
                        break;
                    case 2:
                        minfans = item.getCount();
                        break;
                    case 3:
                        minattents = item.getCount();
                        break;
                    default:
                        break;

                }
            }
            funcItem.upDateNaviData(minCourse, minLike, minfans, minattents);
            // Highlights the tab matching currentContentType, so a rebound row shows the selection
            // set through notifyDataSetChanged(int).
            funcItem.setSelectPosition(currentContentType);
            // Menu clicks go straight to the host activity, cast here to ActivityPersonalOther.
            funcItem.setOnMenusClickListener((ActivityPersonalOther) mContext);

        } else if (item_type == TYPE_ITEM_DRAFT) {// 草稿
            // Draft rows reuse the whole SlideView; a new one wraps the inflated draft layout and
            // registers this adapter as its slide listener.
            SlideView slideView = (SlideView) convertView;
            if (slideView == null) {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.crafter_personal_item_mydraft, null);
                slideView = new SlideView(mContext);
                slideView.setContentView(itemView);

                slideView.setOnSlideListener(this);
            }

            PersonalDraftCourseInfo pdci = (PersonalDraftCourseInfo) bb;
            // The bean keeps the view it is bound to, and the row is shrunk on every bind so a
            // recycled row never shows another draft's slid-open state.
            bb.slideView = slideView;
            bb.slideView.shrink();// 默认不显示底层

            SmartImageView siv_personal_draft = (SmartImageView) slideView.findViewById(R.id.siv_personal_draft);
            TextView tv_personal_draft_title = (TextView) slideView.findViewById(R.id.tv_personal_draft_title);
            TextView tv_personal_draft_date = (TextView) slideView.findViewById(R.id.tv_personal_draft_date);

            siv_personal_draft.setImageUrl(pdci.getHost_pic());
            tv_personal_draft_title.setText(pdci.getSubject());
            tv_personal_draft_date.setText(pdci.getAdd_time());
            // Returns early with the SlideView itself, not the inner draft layout.
            return slideView;
        } else if (item_type == TYPE_ITEM_EMPTY) {// 空界面
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.crafter_personal_list_empty, null);
            }
            ImageView img_personal_empty = (ImageView) convertView.findViewById(R.id.img_personal_empty);
            TextView tv_personal_empty = (TextView) convertView.findViewById(R.id.tv_personal_empty);
            Button btn_personal_empty = (Button) convertView.findViewById(R.id.btn_personal_empty);
            final PersonalListEmptyIfon plei = (PersonalListEmptyIfon) bb;
            // A resource id of 0 hides the image, prompt or button with INVISIBLE, which keeps
            // their space so the layout does not shift.
            if (plei.getImgResId() == 0) {
                img_personal_empty.setVisibility(View.INVISIBLE);
            } else {
                img_personal_empty.setVisibility(View.VISIBLE);
                img_personal_empty.setImageResource(plei.getImgResId());
            }
            if (plei.getEmptyPromptTextResId() == 0) {
                tv_personal_empty.setVisibility(View.INVISIBLE);
            } else {
                tv_personal_empty.setVisibility(View.VISIBLE);
                tv_personal_empty.setText(plei.getEmptyPromptTextResId());
            }
            if (plei.getEmptyBtnTextResId() == 0) {
                btn_personal_empty.setVisibility(View.INVISIBLE);
            } else {
                btn_personal_empty.setVisibility(View.VISIBLE);
                btn_personal_empty.setText(plei.getEmptyBtnTextResId());
                // The listener is set only when the button is shown; an invisible button receives
                // no clicks.
                btn_personal_empty.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Empty type 0 opens guide creation, and 1 opens the ranking detail screen
                        // with a fixed list URL and the monthly hot title; any other value does
                        // nothing.
                        if (0 == plei.getEmptyType()) {
                            Intent intent = new Intent(mContext, ActivityCreateGuide.class);
                            ActivityHandover.startActivity((Activity) mContext, intent);
                        } else if (1 == plei.getEmptyType()) {
                            Intent intent = new Intent(mContext, ActivityCourseRankingDetail.class);
                            intent.putExtra("com.selbemex.IntentAction.ACTION_CURSOR_URL", "http://www.handmade.example/index.php?m=Mobq_data&a=tophot&id=m");
                            intent.putExtra("com.selbemex.IntentAction.ACTION_TITLE", mContext.getString(R.string.ranking_hot_course_month));
                            ActivityHandover.startActivity((Activity) mContext, intent);
                        }
                    }
                });
            }

            return convertView;

        } else if (item_type == TYPE_ITEM_COLLECT || item_type == TYPE_ITEM_COURSE) {
            // Course and collect rows share one two-cell layout and one holder; each row bean
            // carries up to two items, a left one and a right one.
            ViewHolder mHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.crafter_personal_item_otherlike, null);
                // Cell side is the device width minus 34dp, halved. For example, if 34dp converts
                // to 102px on a 1080px screen, w = (1080 - 102) / 2 = 489, giving square cells.
                int w = (CrafterApp.app.getDeviceWidth() - DensityUtil.dip2px(mContext, 34)) / 2;
                mHolder = new ViewHolder();
                mHolder.rl_personal_otherlike_left = (RelativeLayout) convertView.findViewById(R.id.rl_personal_otherlike_left);
                // The square size is set only on inflation; recycled rows keep it.
                mHolder.rl_personal_otherlike_left.setLayoutParams(new android.widget.LinearLayout.LayoutParams(w, w));
                mHolder.course_icon = (SmartImageView) convertView.findViewById(R.id.siv_personal_otherlike_left);
                mHolder.course_title = (TextView) convertView.findViewById(R.id.tv_personal_otherlike_coursetitle_left);
                mHolder.course_author = (TextView) convertView.findViewById(R.id.tv_personal_otherlike_courseauthor_left);
                mHolder.imgVipLeft = (ImageView) convertView.findViewById(R.id.img_vip_left);
                mHolder.imgVipRight = (ImageView) convertView.findViewById(R.id.img_vip_right);

                mHolder.rl_personal_otherlike_right = (RelativeLayout) convertView.findViewById(R.id.rl_personal_otherlike_right);
                mHolder.rl_personal_otherlike_right.setLayoutParams(new android.widget.LinearLayout.LayoutParams(w, w));
                mHolder.course_icon1 = (SmartImageView) convertView.findViewById(R.id.siv_personal_otherlike_right);
                mHolder.course_title1 = (TextView) convertView.findViewById(R.id.tv_personal_otherlike_coursetitle_right);
                mHolder.course_author1 = (TextView) convertView.findViewById(R.id.tv_personal_otherlike_courseauthor_right);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            // The left item pci is used without a null check, so every course row bean must carry
            // a first item.
            if (item_type == TYPE_ITEM_COURSE) {
                final PersonalCourseInfo pci = ((PersonalDoubleCourseInfo) bb).getPersonalCourseInfo1();
                final PersonalCourseInfo pci1 = ((PersonalDoubleCourseInfo) bb).getPersonalCourseInfo2();

                mHolder.course_icon.setImageUrl(pci.getHost_pic());
                mHolder.course_title.setText(pci.getSubject());
                // 过滤user_name为空字符串情况
                if (TextUtils.isEmpty(pci.getUser_name())) {
                    mHolder.course_author.setText("");
                } else {
                    mHolder.course_author.setText(pci.getUser_name());
                }
                // The badge shows only when hand_daren is the string "1"; GONE frees its space.
                mHolder.imgVipLeft.setVisibility("1".equals(pci.getHand_daren()) ? View.VISIBLE : View.GONE);
                // The click listener is replaced on every bind, so a recycled row opens the guide
                // of its current item.
                mHolder.course_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenGuideTools.openGuide((Activity) mContext, pci.getHand_id());
                    }
                });
                // A missing second item hides the right cell with INVISIBLE, which keeps the left
                // cell at half width instead of stretching it.
                if (pci1 != null) {
                    mHolder.rl_personal_otherlike_right.setVisibility(View.VISIBLE);
                    mHolder.course_icon1.setImageUrl(pci1.getHost_pic());
                    mHolder.course_title1.setText(pci1.getSubject());
                    // 过滤user_name为空字符串情况
                    if (TextUtils.isEmpty(pci1.getUser_name())) {
                        mHolder.course_author1.setText("");
                    } else {
                        mHolder.course_author1.setText(pci1.getUser_name());
                    }
                    mHolder.imgVipRight.setVisibility("1".equals(pci1.getHand_daren()) ? View.VISIBLE : View.GONE);
                    mHolder.course_icon1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OpenGuideTools.openGuide((Activity) mContext, pci1.getHand_id());
                        }
                    });
                } else
                    mHolder.rl_personal_otherlike_right.setVisibility(View.INVISIBLE);
            }
            // Collect rows bind exactly like course rows, from PersonalCollectInfo items, and the
            // first item must be present here too.
            if (item_type == TYPE_ITEM_COLLECT) {
                final PersonalCollectInfo pci = ((PersonalDoubleCollectInfo) bb).getPersonalCollectInfo1();
                final PersonalCollectInfo pci1 = ((PersonalDoubleCollectInfo) bb).getPersonalCollectInfo2();
                mHolder.course_icon.setImageUrl(pci.getHost_pic());
                mHolder.course_title.setText(pci.getSubject());
                // 过滤user_name为空字符串情况
                if (TextUtils.isEmpty(pci.getUser_name())) {
                    mHolder.course_author.setText("");
                } else {
                    mHolder.course_author.setText(pci.getUser_name());
                }
                mHolder.imgVipLeft.setVisibility("1".equals(pci.getHand_daren()) ? View.VISIBLE : View.GONE);
                mHolder.course_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenGuideTools.openGuide((Activity) mContext, pci.getHand_id());
                    }
                });
                if (pci1 != null) {
                    mHolder.rl_personal_otherlike_right.setVisibility(View.VISIBLE);
                    mHolder.course_icon1.setImageUrl(pci1.getHost_pic());
                    mHolder.course_title1.setText(pci1.getSubject());
                    // 过滤user_name为空字符串情况
                    if (TextUtils.isEmpty(pci1.getUser_name())) {
                        mHolder.course_author1.setText("");
                    } else {
                        mHolder.course_author1.setText(pci1.getUser_name());
                    }
                    mHolder.imgVipRight.setVisibility("1".equals(pci1.getHand_daren()) ? View.VISIBLE : View.GONE);
                    mHolder.course_icon1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OpenGuideTools.openGuide((Activity) mContext, pci1.getHand_id());
                        }
                    });
                } else
                    mHolder.rl_personal_otherlike_right.setVisibility(View.INVISIBLE);
            }
        } else if (item_type == TYPE_ITEM_FAN_FOLLOW) {
            // Member rows reuse the same holder class with only the avatar, badge, name and follow
            // toggle fields filled.
            final ViewHolder mHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.crafter_personal_item_user, null);
                mHolder = new ViewHolder();
                mHolder.course_icon = (SmartImageView) convertView.findViewById(R.id.siv_personal_user);
                mHolder.imgVip = (ImageView) convertView.findViewById(R.id.img_vip);
                mHolder.course_author = (TextView) convertView.findViewById(R.id.tv_personal_user_info);
                mHolder.tb_attent = (ToggleButton) convertView.findViewById(R.id.tb_personal_user_attent);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
                // 先把原有数据还原重置为默认情况值，避免因复用的情况下衍生出的一些问题
                mHolder.tb_attent.setOnClickListener(null);
                mHolder.tb_attent.setOnCheckedChangeListener(null);
                mHolder.tb_attent.setTag(null);
            }
            final PersonalFansFollowInfo personalOther = (PersonalFansFollowInfo) bb;

            mHolder.course_icon.setImageUrl(personalOther.getFace_pic());
            // The badge uses INVISIBLE here, so the name keeps its place whether or not the badge
            // shows.
            mHolder.imgVip.setVisibility("1".equals(personalOther.getHand_daren()) ? View.VISIBLE : View.INVISIBLE);
            if (TextUtils.isEmpty(personalOther.getUname()))
                mHolder.course_author.setText("");
            else
                mHolder.course_author.setText(personalOther.getUname());
            // Captured so both listeners act on this row's toggle.
            final ToggleButton currentTB = mHolder.tb_attent;
            // The tag holds the user id; onPostExecute calls findViewWithTag with this id to find
            // the toggle again, so it must match the bound bean.
            mHolder.tb_attent.setTag(personalOther.getUid());
            // A ToggleButton flips its state before onClick runs, so isChecked gives the state the
            // user asked for: checked sends act 1, unchecked sends act -1.
            mHolder.tb_attent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (NetUtil.cheackNet(mContext)) {
                        currentOtherP = personalOther;
                        // The adapter's shared map is cleared and refilled on each tap, and that
                        // same instance is handed to the task, which reads user_id from it again
                        // on completion.
                        paramMap.clear();
                        if (currentTB.isChecked()) {
                            paramMap.put("user_id", personalOther.getUid());
                            paramMap.put("act", "1");
                            String url = "http://www.handmade.example/index.php?m=Mobq_course&a=add_guan";
                            AsynFillData(OPERATION_GUIDE_INTERACTION, url, paramMap);
                            // runningTaskOne has just been assigned by AsynFillData, so the dialog
                            // receives this tap's task.
                            PromptManager.showProgressDialog(mContext, "关注\"" + personalOther.getUname() + "\"", runningTaskOne);
                        } else {
                            paramMap.put("user_id", personalOther.getUid());
                            paramMap.put("act", "-1");
                            String url = "http://www.handmade.example/index.php?m=Mobq_course&a=add_guan";
                            AsynFillData(OPERATION_GUIDE_INTERACTION, url, paramMap);
                            PromptManager.showProgressDialog(mContext, "取消关注\"" + personalOther.getUname() + "\"", runningTaskOne);
                        }
                    }
                }
            });
            // Keeps the background drawable in step with the checked state, both for taps and for
            // the programmatic setChecked calls below and in onPostExecute.
            mHolder.tb_attent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                    currentTB.setChecked(isChecked);
                    currentTB.setBackgroundResource(isChecked ? R.drawable.attention_yes_list
                            : R.drawable.attention_no_list);
                }
            });
            // The initial state comes from the bean: checked only when relation equals "follow".
            // Setting it fires the listener above, which sets the matching background.
            mHolder.tb_attent.setChecked("follow".equals(personalOther.getRelation()));
        } else if (item_type == TYPE_ITEM_OPUS) {
            // Published-work rows use the record list layout and fill their own holder fields; the
            // bottom, material and goods frames are looked up but not changed here.
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.crafter_record_list_item, null);
                viewHolder.siv_guide = (SmartImageView) convertView.findViewById(R.id.siv_guide_cover);
                viewHolder.siv_creater = (SmartImageView) convertView.findViewById(R.id.siv_creater_header);
                viewHolder.imgVip = (ImageView) convertView.findViewById(R.id.img_vip);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_guide_title);
                viewHolder.tv_author = (TextView) convertView.findViewById(R.id.tv_guide_creater);
                viewHolder.tv_activity = (TextView) convertView.findViewById(R.id.tv_guide_interact);
                viewHolder.ll_guide_bottom_frame = (LinearLayout) convertView.findViewById(R.id.ll_guide_bottom_frame);
                viewHolder.ll_guide_material_frame = (LinearLayout) convertView.findViewById(R.id
                        .ll_guide_material_frame);
                viewHolder.ll_guide_goods_frame = (LinearLayout) convertView.findViewById(R.id.ll_guide_goods_frame);
                viewHolder.tv_guide_material = (TextView) convertView.findViewById(R.id.tv_guide_material);
                viewHolder.tv_guide_goods = (TextView) convertView.findViewById(R.id.tv_guide_goods);
                convertView.setTag(viewHolder);
            }
            final Opus opus = (Opus) bb;
            if (opus != null) {
                int marginSide = DensityUtil.dip2px(mContext, 11);
                // Cover height is two thirds of the width left after 11dp side margins. For
                // example, with 11dp as 33px on a 1080px screen, (1080 - 66) * 2 / 3 = 676.
                int itemHeight = (CrafterApp.app.getDeviceWidth() - marginSide * 2) * 2 / 3;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
                viewHolder.siv_guide.setLayoutParams(params);
                // The cover loads with the economy option and the avatar with a circular header
                // option, both from ImageLoaderUtil.
                viewHolder.siv_guide.setImageUrl(opus.getHost_pic(), ImageLoaderUtil.getEconomyOption());
                // The counter line joins getView, getLaud, getCollect and getComment with slashes,
                // each after its label, for example 人气12/赞3/收藏1/评论0.
                viewHolder.tv_activity.setText("人气" + opus.getView() + "/赞" + opus.getLaud() + "/收藏" + opus
                        .getCollect() + "/评论" + opus.getComment());
                viewHolder.tv_title.setText(opus.getContent());
                viewHolder.tv_author.setText(opus.getUser_name());
                viewHolder.siv_creater.setImageUrl(opus.getFace_pic(), ImageLoaderUtil
                        .getCircleHeaderOption(90));
                // Captured per bind, so tapping the avatar opens the home page of this row's
                // publisher.
                final String userId = opus.getUid();//发布者uid
                viewHolder.siv_creater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        GoToOtherHome.goToUserHome((Activity) mContext, userId);
                    }
                });
                viewHolder.imgVip.setVisibility("1".equals(opus.getHand_daren()) ? View.VISIBLE : View.INVISIBLE);
            }
        }else if (item_type == TYPE_ITEM_OPUS_COLLECT) {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.crafter_record_list_item, null);
                viewHolder.siv_guide = (SmartImageView) convertView.findViewById(R.id.siv_guide_cover);
                viewHolder.siv_creater = (SmartImageView) convertView.findViewById(R.id.siv_creater_header);
                viewHolder.imgVip = (ImageView) convertView.findViewById(R.id.img_vip);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_guide_title);
                viewHolder.tv_author = (TextView) convertView.findViewById(R.id.tv_guide_creater);
                viewHolder.tv_activity = (TextView) convertView.findViewById(R.id.tv_guide_interact);
                viewHolder.ll_guide_bottom_frame = (LinearLayout) convertView.findViewById(R.id.ll_guide_bottom_frame);
                viewHolder.ll_guide_material_frame = (LinearLayout) convertView.findViewById(R.id
                        .ll_guide_material_frame);
                viewHolder.ll_guide_goods_frame = (LinearLayout) convertView.findViewById(R.id.ll_guide_goods_frame);
                viewHolder.tv_guide_material = (TextView) convertView.findViewById(R.id.tv_guide_material);
                viewHolder.tv_guide_goods = (TextView) convertView.findViewById(R.id.tv_guide_goods);
                convertView.setTag(viewHolder);
            }
            final OpusCollect opus = (OpusCollect) bb;
            if (opus != null) {
                int marginSide = DensityUtil.dip2px(mContext, 11);
                int itemHeight = (CrafterApp.app.getDeviceWidth() - marginSide * 2) * 2 / 3;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
                viewHolder.siv_guide.setLayoutParams(params);
                viewHolder.siv_guide.setImageUrl(opus.getHost_pic(), ImageLoaderUtil.getEconomyOption());
                viewHolder.tv_activity.setText("人气" + opus.getView() + "/赞" + opus.getLaud() + "/收藏" + opus
                        .getCollect() + "/评论" + opus.getComment());
                viewHolder.tv_title.setText(opus.getContent());
                viewHolder.tv_author.setText(opus.getUser_name());
                viewHolder.siv_creater.setImageUrl(opus.getFace_pic(), ImageLoaderUtil
                        .getCircleHeaderOption(90));
                final String userId = opus.getUid();//发布者uid
                viewHolder.siv_creater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        GoToOtherHome.goToUserHome((Activity) mContext, userId);
                    }
                });
                viewHolder.imgVip.setVisibility("1".equals(opus.getHand_daren()) ? View.VISIBLE : View.INVISIBLE);
            }
        }
        // Load-more, title, navigation, two-cell, member and work rows all return from here; draft
        // and empty rows returned earlier.
        return convertView;
    }

    /**
     * One holder class serves three layouts; each branch fills only the fields its layout has, and
     * the others stay null.
     */
    class ViewHolder {
        SmartImageView course_icon;
        RelativeLayout rl_personal_otherlike_left;
        TextView course_title;
        TextView course_author;
        TextView course_date_content;
        ToggleButton tb_attent;

        SmartImageView course_icon1;
        RelativeLayout rl_personal_otherlike_right;
        TextView course_title1;
        TextView course_author1;
        ImageView imgVip, imgVipLeft, imgVipRight;
        private LinearLayout ll_guide_bottom_frame, ll_guide_material_frame, ll_guide_goods_frame;
        private TextView tv_guide_material, tv_guide_goods;
        private TextView tv_activity;
        private TextView tv_title, tv_author;
        private SmartImageView siv_guide, siv_creater;
    }

    @Override
    public void onSlide(View view, int status) {
        // A different row starting to slide closes the row recorded as open; the same row sliding
        // again is left alone.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }
        // 2 表示滑开状态
        if (status == 2) {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }

    /**
     * 获取当前内容的操作
     */
    public int getContentType() {
        return currentContentType;
    }

    /**
     * Sets the tab index before the refresh, so the navigation row rebinds with the new selection.
     */
    public void notifyDataSetChanged(int contentType) {
        currentContentType = contentType;
        notifyDataSetChanged();
    }

    /**
     * 异步后台数据填充实现[有进度对话框]
     */
    private void AsynFillData(final int operateType, final String url,
                      final HashMap<String, String> paramMap) {

        // Only the latest task is kept in runningTaskOne; each follow tap replaces it.
        runningTaskOne = new AsyncTask<String, Void, Boolean>() {
            private GuideContentEngine guideContentEngine;

            @Override
            protected Boolean doInBackground(String... arg0) {
                // The engine is fetched in the background and kept in a field of the task, so
                // onPostExecute can read the parsed response from it.
                guideContentEngine = BeanFactory.getImpl(GuideContentEngine.class);
                // The boolean from interactGuide decides the path: true reads the response, false
                // reverts the toggle and shows the network toast.
                return guideContentEngine.interactGuide(url, paramMap);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (operateType == OPERATION_GUIDE_INTERACTION) {
                    if (result) {
                        // Read on the UI thread from the same engine instance that made the
                        // request.
                        attentResp = guideContentEngine.attentGuide();
                        // The toggle is looked up again by its user-id tag because the row may
                        // have been recycled or scrolled away since the tap; if none matches, this
                        // path shows no toast and changes nothing.
                        tb_currentOperate = (ToggleButton) mListView.findViewWithTag(paramMap.get("user_id"));
                        if (tb_currentOperate != null) {
                            // Because the tap flipped the toggle before the request, this is the
                            // state the user asked for.
                            isAttentChecked = tb_currentOperate.isChecked();
                            if (attentResp == null) {
                                Utils.showToastReal(mContext, mContext.getString(R.string.net_not_good), 0);
                                // 修改关注按钮状态
                                tb_currentOperate.setChecked(!isAttentChecked);
                            } else if (attentResp.isStatus()) {
                                // Builds 关注成功 for a follow and 取消成功 for an unfollow.
                                String toastStr = "成功";
                                if (isAttentChecked) {
                                    toastStr = "关注" + toastStr;
                                } else {
                                    toastStr = "取消" + toastStr;
                                }
                                Utils.showToastReal(mContext, toastStr, 0);
                                // Updating the bean's relation makes a later rebind show the new
                                // state instead of the old one.
                                currentOtherP.setRelation(isAttentChecked ? "follow" : "no");

                                if (statisicsMap == null)
                                    statisicsMap = new HashMap<>();
                                else
                                    statisicsMap.clear();
                                // Records the followed user's id with the follow click event in
                                // the analytics agent.
                                statisicsMap.put("attent_user_id", currentOtherP.getUid());
                                MobclickAgent.onEvent(mContext, "FollowMemberClickCount", statisicsMap);

                            } else {
                                // A failure message equal to 未登录 also opens the login screen; in
                                // every failure the toggle is reverted and the server message is
                                // shown.
                                if ("未登录".equals(attentResp.getMsg())) {
                                    Login.gotoLogin((Activity) mContext, true);
                                }
                                // 修改关注按钮状态
                                tb_currentOperate.setChecked(isAttentChecked ? false : true);
                                Utils.showToastReal(mContext, attentResp.getMsg(), 0);
                            }
                        }
                    } else {
                        // The request itself failed: the toggle, if it is still found by tag, goes
                        // back to its state before the tap.
                        tb_currentOperate = (ToggleButton) mListView.findViewWithTag(paramMap.get("user_id"));
                        if (tb_currentOperate != null) {
                            isAttentChecked = tb_currentOperate.isChecked();
                            // 修改关注按钮状态
                            tb_currentOperate.setChecked(isAttentChecked ? false : true);
                        }
                        // This network toast shows even when no toggle matches the tag.
                        Utils.showToastReal(mContext, mContext.getString(R.string.net_not_good), 0);
                    }
                }

                // The progress dialog is closed for every operation type and every outcome.
                PromptManager.closeProgressDialog();
                super.onPostExecute(result);
            }
        };
        // The URL is passed as the task parameter, although doInBackground uses the captured url
        // and paramMap.
        runningTaskOne.execute(url);
    }
}
