/*
 * Shows the signed-in user's own home page: a list whose header view holds the profile and whose
 * body switches among six sections, indexed 0 to 5 as courses with drafts, collected courses,
 * opus, collected opus, fans and follows. Data comes from GloableParams.userDetailedInfo or a
 * UserEngine request; fillHomeData builds personalHeadList and calls the show method for
 * showIndex, which rebuilds mList for the adapter. A trailing PersonalLoadMoreInfo drives paging
 * through AsynGetLoadMoreData, which merges pages into mList and personalHome. Background changes
 * go through camera or album, crop, blur and upload, reporting through myHandler; drafts reopen in
 * ActivityCreateGuide, and adapter delete callbacks rebuild the section.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selbemex.GloableParams;
import com.selbemex.app.CrafterApp;
import com.selbemex.engine.CreateGuideEngine;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CGuideEditInfo;
import com.selbemex.pbean.GuideContentCates;
import com.selbemex.pbean.GuideContentStep;
import com.selbemex.pbean.GuideContentTools;
import com.selbemex.pbean.Opus;
import com.selbemex.pbean.OpusCollect;
import com.selbemex.pbean.PersonalCollectFrame;
import com.selbemex.pbean.PersonalCollectInfo;
import com.selbemex.pbean.PersonalCourseFrame;
import com.selbemex.pbean.PersonalCourseInfo;
import com.selbemex.pbean.PersonalCourseTitle;
import com.selbemex.pbean.PersonalDraftCourseFrame;
import com.selbemex.pbean.PersonalDraftCourseInfo;
import com.selbemex.pbean.PersonalFansFollowFrame;
import com.selbemex.pbean.PersonalFansFollowInfo;
import com.selbemex.pbean.PersonalHeadList;
import com.selbemex.pbean.PersonalHomeBean;
import com.selbemex.pbean.PersonalListEmptyIfon;
import com.selbemex.pbean.PersonalListHeadInfo;
import com.selbemex.pbean.PersonalLoadMoreInfo;
import com.selbemex.pbean.PersonalRecordCollectFrame;
import com.selbemex.pbean.PersonalRecordFrame;
import com.selbemex.pbean.UpPersonalHomeBgResp;
import com.selbemex.pbean.User;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.BroadcastUtils;
import com.selbemex.util.DelayTask;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.ImageTools;
import com.selbemex.util.ImageUploader;
import com.selbemex.util.LogUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.util.StorageUtils;
import com.selbemex.util.Utils;
import com.selbemex.view.adapter.CrafterPersonalAdapter;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.base.BaseBean;
import com.selbemex.view.ui.MenuMeRelativeLayoutNavi;
import com.selbemex.view.ui.PersonalCustomizedListView;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Takes three kinds of callbacks on itself: section taps from the floating menu funSpace, taps on
 * list rows, and delete requests raised by CrafterPersonalAdapter rows.
 */
public class ActivityPersonal extends BaseActivity implements MenuMeRelativeLayoutNavi.OnMenusClickListener,
        AdapterView.OnItemClickListener, CrafterPersonalAdapter.IDeleteCourse {

    /**
     * Inflated once in initView and added as the list's header view, so ListView position 0 is
     * this header and every row position is one more than its index in mList.
     */
    private View header;
    private PersonalCustomizedListView mListView;
    /**
     * Floating copy of the section menu; onScroll makes it visible only once the header has
     * scrolled off the top, and keeps its highlighted entry in step with the adapter's content
     * type.
     */
    private MenuMeRelativeLayoutNavi funSpace;
    private CrafterPersonalAdapter mAdapter;
    private ImageView mBack = null;
    private ImageView mSetting = null;
    private TextView mTopTitle = null;
    /**
     * The same list object is handed to mAdapter in initView, so rows change only by mutating this
     * list and then notifying the adapter. Each show method clears it and puts personalHeadList at
     * index 0 before adding rows, and paging keeps a PersonalLoadMoreInfo as the last element.
     */
    private ArrayList<BaseBean> mList = new ArrayList<BaseBean>();

    /**
     * Full home data for all six sections. Load-more pages and delete results are merged into its
     * frames as well as into mList, so switching away from a section and back keeps the extra
     * rows.
     */
    private PersonalHomeBean personalHome;
    /**
     * One instance is reused across refreshes; getNavigationDate only swaps its inner list, so the
     * object at mList index 0 stays the same.
     */
    private PersonalHeadList personalHeadList;

    // 头部控件
    private SmartImageView siv_headBg;
    private SmartImageView siv_userHeader;
    private ImageView img_personal_vip;
    private ImageView tb_user_lv;
    private TextView userName;
    private TextView tv_signature;
    private TextView userRegion;
    private ImageView iv_userGender;
    private TextView tv_folow;
    private TextView tv_fans;
    /**
     * Selected section, 0 to 5, with the same meaning as the cases in onSpecificContentSelect and
     * fillHomeData. It is read from the launching intent and kept so a refresh redraws the section
     * the user was viewing.
     */
    private int showIndex = 0;

    /**
     * Each of these task fields is kept so stopTask can cancel whatever is still running.
     */
    private BaseActivity.MyHttpTask<String, Boolean> runningTaskGetUserHome;
    private AsyncTask<Void, Void, Void> uploadHeaderTask;
    private BaseActivity.MyHttpTask<String, Boolean> runningTaskGetCourseForEidit;
    private BaseActivity.MyHttpTask<String, Boolean> runningGetMoreTaskOne;
    /**
     * Guards pull-to-refresh so a second refresh cannot start while one is in flight; AsynFillData
     * clears it when its request returns, whatever the result.
     */
    private Boolean isLoading = false;
    /**
     * Last id of the draft list, sent as lid when a draft is deleted so the server can return a
     * row to fill the gap.
     */
    private String draftLastId = null;

    /**
     * Last id of the published-course list; it is updated by course paging and by course deletion,
     * and used as lid in course delete requests.
     */
    private String courseLastId = null;
    /**
     * Allows only one load-more request at a time. Scrolling to the end or tapping the load-more
     * row sets it; it is cleared when that request finishes, when a section is selected, and when
     * a full refresh returns data.
     */
    private Boolean isLoadingMore = false;
    /**
     * Status given to the course section's load-more row when showMyCourse rebuilds it.
     * AsynFillData resets it to 0, and a course or opus deletion copies the current row's status
     * into it so the rebuilt row keeps that state.
     */
    private int loadStatus = 0;
    /**
     * Opened lazily in onItemClick under the name "collectGuides"; it maps a collected guide's
     * hand_id to stored guide JSON.
     */
    private SharedPreferences sp;
    private BaseActivity.MyHttpTask<String, Boolean> runningDeleteSourseTask;// 正在运行的删除课程异步线程

    // 为发布教程获取数据用所需要的字段
    HashMap<Integer, HashMap<String, String>> draftGuideInfo;
    /**
     * Together with draftGuideInfo above, filled by prepareForEditCourse and passed as intent
     * extras to ActivityCreateGuide; both are created lazily in entreEditCourse before the first
     * edit request.
     */
    ArrayList<String> stepPicUrls;
    /**
     * Last edit response, kept after AsynGetCourseDataForEdit parses it so its hand_id and
     * business can go into the edit intent.
     */
    private CGuideEditInfo guideInfo;

    private final String TAG = "ActivityPersonal";
    // 相机获取的包标记
    private final int IMAGE_CAMERA = 1001;
    // 相册获取的包标记
    private final int IMAGE_ALBUM = 1002;
    // 结果裁剪返回的包标记
    private final int IMAGE_CROP = 1003;
    // 上传成功的标识
    private final int HEADER_UPLOAD_SUCCESS = 1004;
    // 上传失败的标识
    private final int HEADER_UPLOAD_FIAL = 1005;
    // 上传获取服务器响应完成的标识
    private final int HEADER_UPLOAD_COMPLETE = 1006;
    // 用于选择本地图片作为背景时暂存选择的图片的本地文件
    public File sdcardTempFile = null;

    /**
     * Created on the main thread with the field initializers, so messages posted from the upload
     * listener run here on the UI thread. The what codes come from the constants above, and obj is
     * set only for the success message.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HEADER_UPLOAD_SUCCESS:
                // The success message is sent only after the response parsed with status true, so
                // obj is never null here.
                UpPersonalHomeBgResp commonResp = (UpPersonalHomeBgResp) msg.obj;
                String theBgUrl = commonResp.getBg_pic();
                // 先根据旧的url删除缓存数据
                if (personalHome != null) {
                    String oldBgpic = personalHome.getBg_pic();
                    ImageLoaderUtil.deleteImage(oldBgpic, context);
                }
                // An empty or null URL in the response leaves the current background and the
                // global user untouched.
                if (theBgUrl != null && !"".equals(theBgUrl)) {
                    siv_headBg.setImageUrl(theBgUrl, ImageLoaderUtil.getPersonalBgOption());
                    // 更新全局用户信息和广播用户信息更新
                    if (GloableParams.userSimpleInfo != null) {
                        GloableParams.userSimpleInfo.setBg_pic(theBgUrl);
                        // Other screens learn of the new background through the shared user
                        // object, which has already been updated on the line above.
                        BroadcastUtils.sendUpdateUserInfoBroad(context, GloableParams.userSimpleInfo, false);
                    }
                }
                break;
            // Only the upload listener's error callback sends this; the progress dialog stays open
            // until the complete message arrives.
            case HEADER_UPLOAD_FIAL:// 请求失败
                Utils.showToastReal(context, "保存失败...", Toast.LENGTH_SHORT);
                LogUtil.i(TAG, "保存失败...");
                break;
            // Closes the dialog opened in onActivityResult; success and failure do not close it
            // themselves, so this is the one place it goes away.
            case HEADER_UPLOAD_COMPLETE:
                PromptManager.closeProgressDialog();
                break;
            default:
                break;
            }
        }
    };
    // 更新用户属性信息的广播接收器对象
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.selbemex.BroadCastAction.USERINFO_UPDATE".equals(intent.getAction())) {
                // 做自己账户信息更新操作
                User userSimpleInfo = GloableParams.userSimpleInfo;
                if (userSimpleInfo != null) {
                    updateUserHomeView(userSimpleInfo);
                }
            } else if ("com.selbemex.BroadCastAction.LOGIN_ACTION".equals(intent.getAction())) {
                // 做自己账户信息更新操作
                User userSimpleInfo = GloableParams.userSimpleInfo;
                if (userSimpleInfo != null) {
                    updateUserHomeView(userSimpleInfo);
                }
            } else if ("com.selbemex.BroadCastAction.LOGOUT_ACTION".equals(intent.getAction())) {
                //关闭此页面
                finish();
            }
        }

        // Redraws only the header, never the list. It matches fillHomeSimpleData except that the
        // expert badge is hidden with INVISIBLE, which keeps its space in the layout, rather than
        // GONE.
        private void updateUserHomeView(User userSimpleInfo) {
            // 1.更新达人标识
            img_personal_vip.setVisibility("1".equals(userSimpleInfo.getHand_daren()) ? View.VISIBLE : View.INVISIBLE);
            // 用户等级
            if (!TextUtils.isEmpty(userSimpleInfo.getLevel())) {
                // A result of -1 means no icon exists for this level, so the level view is hidden
                // rather than shown empty.
                int level = Utils.getUserLevelRes(userSimpleInfo.getLevel());
                if (level == -1) {
                    tb_user_lv.setVisibility(View.GONE);
                } else {
                    tb_user_lv.setVisibility(View.VISIBLE);
                    tb_user_lv.setImageResource(level);
                }
            } else {
                tb_user_lv.setVisibility(View.GONE);
            }
            // 2.更新用户名
            userName.setText(userSimpleInfo.getUsername());
            // 3.更新头像
            siv_userHeader.setImageUrl(userSimpleInfo.getFace_pic(), ImageLoaderUtil.getCircleHeaderOption(120));
            // 4.更新头部背景图
            siv_headBg.setImageUrl(userSimpleInfo.getBg_pic(), ImageLoaderUtil.getPersonalBgOption());
            // 5.更新个人信息
            setSignatureView(userSimpleInfo.getDes());
            // 6.更新地区信息
            setRegionView(userSimpleInfo.getRegion_name());
            // 7.更新用户性别
            setGenderView(userSimpleInfo.getGender());
            // 8.更新粉丝和关注列表
            setFansFollowView(userSimpleInfo.getFans(), userSimpleInfo.getFollow());
        }
    };
    /**
     * Handles clicks for the header views and title buttons, dispatching on view id; several
     * profile fields open the same edit screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_image_left:
            finish();
            break;
        case R.id.top_image_right:
            // The settings icon spins around its own centre, one 500 ms turn repeating without
            // end, until the delayed task below opens the settings page and clears the animation.
            RotateAnimation ra = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            ra.setFillAfter(true);
            ra.setDuration(500);
            ra.setRepeatCount(RotateAnimation.INFINITE);
            LinearInterpolator lin = new LinearInterpolator();
            ra.setInterpolator(lin);
            mSetting.startAnimation(ra);
            ra.setRepeatMode(RotateAnimation.REVERSE);
            AccelerateInterpolator acc = new AccelerateInterpolator();
            ra.setInterpolator(acc);

            // 执行延时任务，跳转到设置页面
            new DelayTask() {
                @Override
                protected void runOnUiThread() {
                    Intent settingIntent = new Intent(context, ActivityCrafterSetting.class);
                    ActivityHandover.startActivity((Activity) context, settingIntent);
                    mSetting.clearAnimation();
                }
            }.execute(500L);
            break;
        case R.id.path_headimage: // 头部背景
            // 主要是完成照片的拍摄
            // 指定目录生成sdcard文件名
            this.sdcardTempFile = new File(StorageUtils.getCacheDirectory(this), "temp");

            // PopWindow
            showPopWindow();
            break;
        case R.id.tv_folow:// 关注的数量
            // 点击关注的数量前往我关注的人
            Intent intentFollow = new Intent(context, ActivityPersonalViewMoreList.class);
            // 5 is the same index the follow section uses in onSpecificContentSelect; the fans
            // case below passes 4, the fans section's index.
            intentFollow.putExtra("personal_more_type", 5);
            ActivityHandover.startActivity((Activity) context, intentFollow);
            break;

        case R.id.tv_fans:// 粉丝
            // 点击粉丝的数量前往我的粉丝列表
            Intent intentFans = new Intent(context, ActivityPersonalViewMoreList.class);
            intentFans.putExtra("personal_more_type", 4);
            ActivityHandover.startActivity((Activity) context, intentFans);
            break;
        case R.id.tv_personal_signature: // 个性签名
            // 启动用户信息修改页面
            ActivityHandover.startActivity((Activity) context, new Intent(context, ActivityEditUserInfo.class));
            break;
        case R.id.tv_personalhome_region:// 地区
            // 启动用户信息修改页面
            ActivityHandover.startActivity((Activity) context, new Intent(context, ActivityEditUserInfo.class));
            break;
        case R.id.tv_personalhome_name:// 用户名
            // 启动用户信息修改页面
            ActivityHandover.startActivity((Activity) context, new Intent(context, ActivityEditUserInfo.class));
            break;
        case R.id.tb_user_lv: // 等级
            Intent intent1 = new Intent(context, ActivityAboutUserLevel.class);
            // Tells the level page that the profile being viewed is the user's own.
            intent1.putExtra("is_myself", true);
            ActivityHandover.startActivity((Activity) context, intent1);
            break;
        // This case has no break and falls into default, which only breaks, so nothing more
        // happens.
        case R.id.img_personal_icon: // 头像
            // 启动用户信息修改页面
            ActivityHandover.startActivity((Activity) context, new Intent(context, ActivityEditUserInfo.class));
        default:
            break;
        }
    }

    /**
     * Built once, on first use in showPopWindow, and reused for every later background change.
     */
    private PopupWindow mPopupWindow;

    @Override
    protected void mySetContentView() {
        setContentView(R.layout.crafter_personal_home);
    }

    @Override
    protected void initTitleView() {

    }

    @Override
    protected void initView() {
        // The title bar lives inside the list header rather than above the list, so it scrolls
        // away with the profile.
        mListView = (PersonalCustomizedListView) findViewById(R.id.lv_personal);
        funSpace = (MenuMeRelativeLayoutNavi) findViewById(R.id.rl_menu_navi);
        // The floating menu is set up before setListener attaches its click listener.
        funSpace.initView();
        // Inflated with no parent; the list owns it once it is added as a header view.
        header = LayoutInflater.from(context).inflate(R.layout.crafter_personal_home_lv_header, null);
        RelativeLayout rl_title = (RelativeLayout) header.findViewById(R.id.crafter_personla_title);

        mBack = (ImageView) rl_title.findViewById(R.id.top_image_left);
        mSetting = (ImageView) rl_title.findViewById(R.id.top_image_right);
        mTopTitle = (TextView) rl_title.findViewById(R.id.tv_top_common_title);
        mTopTitle.setText(R.string.personal_home);

        // 初始化展示的头部控件
        // 个性签名
        tv_signature = (TextView) header.findViewById(R.id.tv_personal_signature);
        // 关注
        tv_folow = (TextView) header.findViewById(R.id.tv_folow);
        // 粉丝
        tv_fans = (TextView) header.findViewById(R.id.tv_fans);
        // 头部背景
        siv_headBg = (SmartImageView) header.findViewById(R.id.path_headimage);
        // 用户头像
        siv_userHeader = (SmartImageView) header.findViewById(R.id.img_personal_icon);
        // 达人图标
        img_personal_vip = (ImageView) header.findViewById(R.id.img_personal_vip);
        // 用户等级
        tb_user_lv = (ImageView) header.findViewById(R.id.tb_user_lv);
        // 用户名
        userName = (TextView) header.findViewById(R.id.tv_personalhome_name);
        // 地区信息
        userRegion = (TextView) header.findViewById(R.id.tv_personalhome_region);
        // 用户性别
        iv_userGender = (ImageView) header.findViewById(R.id.tb_user_gender);

        // The adapter gets the list view and the shared mList. On older Android versions
        // addHeaderView must come before setAdapter, which is why the header is added first;
        // setHeadView hands the same view to the custom list as well.
        mAdapter = new CrafterPersonalAdapter(mListView, context, mList);
        mListView.setHeadView(header);
        mListView.addHeaderView(header);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 显示用户性别
     * 
     * @param genderType
     *            用户性别类型男或者女
     */
    private void setGenderView(String genderType) {
        // Server codes: "0" shows the girl icon, "1" the boy icon; anything else, null included,
        // hides the icon but keeps its space.
        if ("0".equals(genderType)) {
            iv_userGender.setImageResource(R.drawable.crafter_personal_gender_gril);
            iv_userGender.setVisibility(View.VISIBLE);
        } else if ("1".equals(genderType)) {
            iv_userGender.setImageResource(R.drawable.crafter_personal_gender_boy);
            iv_userGender.setVisibility(View.VISIBLE);
        } else {
            iv_userGender.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示用户的粉丝和关注列表
     * 
     * @param fans
     *            用户的粉丝数
     * @param follow
     *            用户的关注数
     */
    private void setFansFollowView(String fans, String follow) {
        // Counts arrive as strings and are shown with a suffix; for example fans "12" reads
        // "12粉丝", and null or "" reads "0粉丝". The follow count works the same way.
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
     * 显示用户地区信息
     * 
     * @param regionInfo
     *            用户所在地址信息
     */
    private void setRegionView(String regionInfo) {
        // The region is shown as received, with no placeholder when it is absent.
        userRegion.setText(regionInfo);
    }

    /**
     * 这是用户的个人描述
     * 
     * @param des
     *            用户的个人描述
     */
    private void setSignatureView(String des) {
        // An empty or null description falls back to the default signature string resource.
        if (TextUtils.isEmpty(des)) {
            tv_signature.setText(getString(R.string.personal_signature_default));
        } else {
            tv_signature.setText(des);
        }
    }

    @Override
    protected void initData() {
        // 获取到相关的跳转参数
        showIndex = getIntent().getIntExtra("type", 0);/* 0,1,2,3,4,5 */
        // 获取数据
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // With detailed data already cached no request is made; the list is drawn 150 ms later,
        // and fresh data then comes only from pull-to-refresh.
        if (GloableParams.userDetailedInfo != null) {
            personalHome = GloableParams.userDetailedInfo;
            new DelayTask() {

                @Override
                protected void runOnUiThread() {
                    fillHomeData(personalHome);
                }
            }.execute(150L);

        } else {
            // 先去内存
            if (GloableParams.userSimpleInfo != null) {
                // Without detailed data, the header is filled from the simpler global user at once
                // so it is not blank while the request runs.
                fillHomeSimpleData(GloableParams.userSimpleInfo);
            }

            // With no network nothing is requested and the list stays empty until a
            // pull-to-refresh. The app version name goes into the request URL as the versions
            // parameter.
            if (NetUtil.cheackNet(context)) {
                paramMap.put("versions", Utils.getAppVersionName(context));
                AsynFillData("http://www.handcraft.example/index.php?m=Mobq_User&versions="
                        + Utils.getAppVersionName(getApplicationContext()));
            }
        }
        // 注册广播，用来接收账户信息改变的广播
        IntentFilter mFilter = new IntentFilter();
        // These three actions are the ones mReceiver handles; the registration is paired with the
        // unregister in onDestroy.
        mFilter.addAction("com.selbemex.BroadCastAction.USERINFO_UPDATE");
        mFilter.addAction("com.selbemex.BroadCastAction.LOGIN_ACTION");
        mFilter.addAction("com.selbemex.BroadCastAction.LOGOUT_ACTION");
        registerReceiver(mReceiver, mFilter);
    }

    @Override
    protected void layout() {

    }

    // 为控件添加事件的方法
    @Override
    protected void setListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem is 0 only while the header row is on screen, so the floating
                // menu appears once the header has scrolled off.
                if (firstVisibleItem >= 1) {
                    funSpace.setVisibility(View.VISIBLE);
                    funSpace.setSelectPosition(mAdapter.getContentType());
                } else {
                    funSpace.setVisibility(View.INVISIBLE);
                }
                // 监听滚动条滑动，控制加载更多
                // 再次确认这个item为加载更多Item
                if (mList.size() != 0) {
                    if (firstVisibleItem + visibleItemCount - 1 <= mList.size()) {
                        if (isLoadingMore)
                            return;
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                            // 判断为加载更多Item
                            BaseBean bb = mList.get(mList.size() - 1);
                            if (bb instanceof PersonalLoadMoreInfo) {
                                PersonalLoadMoreInfo plmi = (PersonalLoadMoreInfo) bb;
                                // Status values as this class uses them: 0 ready, 1 loading, 2
                                // failed, 3 everything loaded. Ready and failed both allow a
                                // request, so a failed page is retried by scrolling back to the
                                // end.
                                if (plmi.getStatus() != 3
                                        && plmi.getStatus() != 1) { // 该加载更多Item不为：显示已加载一切
                                    // The flag and the loading status are set before the request
                                    // starts, so the stream of scroll events that follows does not
                                    // start a second one.
                                    isLoadingMore = true;
                                    // 改变该分页信息状态
                                    plmi.setStatus(1);
                                    mAdapter.notifyDataSetChanged();
                                    // 加载更多数据
                                    AsynGetLoadMoreData(plmi.getLoadingUrl() + "&type=" + plmi.getLoadDateTypeName()
                                            + "&lid=" + plmi.getLid(), plmi.getLoadDateType());
                                }
                            }
                        }
                    }
                }
            }
        });
        funSpace.setOnMenusClickListener(this);
        mListView.setRefreshListener(new PersonalCustomizedListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh is ignored while a refresh is still outstanding.
                if (!isLoading) {
                    isLoading = true;
                    // A page still loading would be merged into data about to be replaced, so it
                    // is cancelled. isLoadingMore is not reset here; AsynFillData clears it only
                    // when the refresh returns data.
                    if (runningGetMoreTaskOne != null) {
                        runningGetMoreTaskOne.cancel(true);
                        runningGetMoreTaskOne = null;
                    }

                    // Drops the cached avatar stored under the current URL so the refreshed header
                    // loads it again.
                    if (personalHome != null) {
                        // 将已经缓存的头像图删除
                        ImageLoaderUtil.deleteImage(personalHome.getFace_pic(), context);
                    }
                    AsynFillData("http://www.handcraft.example/index.php?m=Mobq_User&versions="
                            + Utils.getAppVersionName(getApplicationContext()));
                }
            }
        });
        img_personal_vip.setOnClickListener(this);
        tb_user_lv.setOnClickListener(this);
        siv_headBg.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mBack.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        siv_userHeader.setOnClickListener(this);
        userName.setOnClickListener(this);
        userRegion.setOnClickListener(this);
        tv_signature.setOnClickListener(this);
        tv_fans.setOnClickListener(this);
        tv_folow.setOnClickListener(this);
    }

    @Override
    protected void stopTask() {
        // Cancels and clears each of the five task fields.
        if (runningTaskGetUserHome != null) {
            runningTaskGetUserHome.cancel(true);
            runningTaskGetUserHome = null;
        }
        if (uploadHeaderTask != null) {
            uploadHeaderTask.cancel(true);
            uploadHeaderTask = null;
        }
        if (runningTaskGetCourseForEidit != null) {
            runningTaskGetCourseForEidit.cancel(true);
            runningTaskGetCourseForEidit = null;
        }
        if (runningGetMoreTaskOne != null) {
            runningGetMoreTaskOne.cancel(true);
            runningGetMoreTaskOne = null;
        }
        if (runningDeleteSourseTask != null) {
            runningDeleteSourseTask.cancel(true);
            runningDeleteSourseTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver field is set at construction, so this unregisters what initData registered.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    // 异步获取数据
    private void AsynFillData(final String url) {
        // 将状态归0
        loadStatus = 0;
        runningTaskGetUserHome = new BaseActivity.MyHttpTask<String, Boolean>() {
            // The engine is fetched in the background and read again in onPostExecute, so it is
            // kept as a field of the task.
            private UserEngine personalHomeInfo;

            @Override
            protected Boolean doInBackground(String... params) {
                // 获取全局单例对象
                personalHomeInfo = BeanFactory.getImpl(UserEngine.class);
                // 调引擎内部的具体请求方法
                return personalHomeInfo.requestUser(url);
            }

            @Override
            protected void onPostExecute(Boolean result) {

                if (result) {

                    if (personalHome != null) {
                        personalHome = null;
                    }

                    // 获取解析之后的(个人中心的所有数据的total).
                    personalHome = personalHomeInfo.getPersonalUserHome();

                    if (personalHome != null) {
                        // fillHomeData rebuilds the whole current section, so any earlier paging
                        // state is dropped and the flag is cleared with it.
                        fillHomeData(personalHome);
                        isLoadingMore = false;
                    }
                } else {
                    Utils.showToastReal(context, "数据刷新失败，请重试", Toast.LENGTH_SHORT);
                }
                // Cleared on success and failure alike, so pull-to-refresh works again.
                isLoading = false;
                super.onPostExecute(result);
            }

        };
        runningTaskGetUserHome.execute(url);
    }

    private void AsynGetLoadMoreData(final String url, final int dataType) {
        runningGetMoreTaskOne = new BaseActivity.MyHttpTask<String, Boolean>() {
            private UserEngine personalUserHomeMore;

            @Override
            protected Boolean doInBackground(String... params) {
                // 获取全局单例对象
                personalUserHomeMore = BeanFactory.getImpl(UserEngine.class);
                return personalUserHomeMore.requestUser(url);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The trailing row, if any, is kept so it can be put back at the end after the new
                // page, or marked failed.
                PersonalLoadMoreInfo plmi = null;
                if (mList.get(mList.size() - 1) instanceof PersonalLoadMoreInfo) {
                    plmi = (PersonalLoadMoreInfo) mList.get(mList.size() - 1);
                }
                if (result) {
                    String lid = null;
                    Boolean hasMore = true;
                    if (plmi != null) {
                        // The load-more row is taken off first so the new page is appended before
                        // it; it is added back below.
                        mList.remove(mList.size() - 1);
                    }
                    // The engine parses the page according to dataType; the cases below cast it to
                    // the matching frame type.
                    BaseBean bb = personalUserHomeMore.getPersonalUserHomeMore(dataType);
                    // Case 0 course pages, 1 collected courses, 2 opus, 3 collected opus, 4 fans,
                    // 5 follows, the same numbering as the section indices. A null, list-less or
                    // empty page sets hasMore to false, which ends paging for that section.
                    switch (dataType) {
                    case 0:
                        PersonalCourseFrame pcf = (PersonalCourseFrame) bb;
                        if (pcf == null || pcf.getList() == null || pcf.getList().size() == 0) {
                            hasMore = false;
                        } else {
                            // The page is appended to the personalHome frame and to mList, and the
                            // frame's last id is advanced, so leaving this section and coming back
                            // keeps the page.
                            personalHome.getCourseData().getList().addAll(pcf.getList());
                            personalHome.getCourseData().setLastid(pcf.getLastid());
                            mList.addAll(pcf.getList());
                            // Only course paging updates courseLastId, the lid used by course
                            // delete requests.
                            courseLastId = pcf.getLastid();
                            lid = courseLastId;
                            hasMore = true;
                        }
                        break;
                    case 1:
                        PersonalCollectFrame pc = (PersonalCollectFrame) bb;
                        if (pc == null || pc.getList() == null || pc.getList().size() == 0) {
                            hasMore = false;
                        } else {
                            personalHome.getCollectData().getList().addAll(pc.getList());
                            personalHome.getCollectData().setLastid(pc.getLastid());
                            mList.addAll(pc.getList());
                            lid = ((PersonalCollectFrame) bb).getLastid();
                            hasMore = true;
                        }
                        break;
                    case 2:
                        PersonalRecordFrame prf = (PersonalRecordFrame) bb;
                        if (prf == null || prf.getList() == null || prf.getList().size() == 0) {
                            hasMore = false;
                        } else {
                            personalHome.getOpusData().getList().addAll(prf.getList());
                            personalHome.getOpusData().setLastid(prf.getLastid());
                            mList.addAll(prf.getList());
                            lid = prf.getLastid();
                            hasMore = true;
                        }
                        break;
                    case 3:
                        PersonalRecordCollectFrame prf1 = (PersonalRecordCollectFrame) bb;
                        if (prf1 == null || prf1.getList() == null || prf1.getList().size() == 0) {
                            hasMore = false;
                        } else {
                            personalHome.getOcollectData().getList().addAll(prf1.getList());
                            personalHome.getOcollectData().setLastid(prf1.getLastid());
                            mList.addAll(prf1.getList());
                            lid = prf1.getLastid();
                            hasMore = true;
                        }
                        break;
                    case 4:
                        PersonalFansFollowFrame pfff = (PersonalFansFollowFrame) bb;
                        if (pfff == null || pfff.getList() == null || pfff.getList().size() == 0) {
                            hasMore = false;
                        } else {
                            personalHome.getFanData().getList().addAll(pfff.getList());
                            personalHome.getFanData().setLastid(pfff.getLastid());
                            mList.addAll(pfff.getList());
                            lid = ((PersonalFansFollowFrame) bb).getLastid();
                            hasMore = true;
                        }
                        break;
                    case 5:
                        PersonalFansFollowFrame pfff1 = (PersonalFansFollowFrame) bb;
                        if (pfff1 == null || pfff1.getList() == null || pfff1.getList().size() == 0) {
                            hasMore = false;
                        } else {
                            personalHome.getFollowData().getList().addAll(pfff1.getList());
                            personalHome.getFollowData().setLastid(pfff1.getLastid());
                            mList.addAll(pfff1.getList());
                            lid = ((PersonalFansFollowFrame) bb).getLastid();
                            hasMore = true;
                        }
                        break;
                    default:
                        break;
                    }

                    // Example: a page of 10 items with last id L sets status 0 and lid L, so the
                    // next page starts after L. An empty page sets status 3, which the scroll and
                    // tap checks treat as everything loaded.
                    if (hasMore) {
                        plmi.setStatus(0);
                        plmi.setLid(lid);
                        mList.add(plmi);
                    } else {
                        plmi.setStatus(3);
                        mList.add(plmi);
                    }

                } else {
                    // On failure the row is never removed from mList; it is marked failed and
                    // keeps its lid, so the next attempt asks for the same page.
                    plmi.setStatus(2);
                }
                // Cleared on every path, then the adapter redraws with the row's new status.
                isLoadingMore = false;
                mAdapter.notifyDataSetChanged();
                super.onPostExecute(result);
            }

        };
        runningGetMoreTaskOne.execute(url);
    }

    /**
     * 获取到路径和拍摄好的照片，然后进行跳转到本地相册或者相机进行重新截图
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; a cancelled camera, album or crop leaves everything unchanged.
        if (resultCode == -1) {// 返回值为-1
            switch (requestCode) {
            // A camera photo is not used directly: it is cropped, and the crop result comes back
            // here as IMAGE_CROP.
            case IMAGE_CAMERA:// 相机返回的请求截图
                if (sdcardTempFile.exists()) {
                    cropPhoto();
                }
                break;
            case IMAGE_ALBUM:// 执行了Intent跳转到了相册
            // The album picker is started with crop extras and the crop intent writes to the same
            // file, so both results are read from sdcardTempFile.
            case IMAGE_CROP: // 跳转到裁剪页面
                if (sdcardTempFile.exists()) {
                    // A file that cannot be decoded gives null, and nothing is uploaded.
                    Bitmap bitmapBg = BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath());
                    if (bitmapBg != null) {
                        // 显示模糊背景
                        Bitmap blurFilterBitmap = ImageTools.BoxBlurFilter(bitmapBg);
                        if (blurFilterBitmap != null) {
                            // This dialog is closed only by the HEADER_UPLOAD_COMPLETE message.
                            PromptManager.showProgressDialog(context, "正在保存...", null);
                            AsynUpSingle(blurFilterBitmap, "http://www.handcraft.example/index.php?m=Mobq_member&a=bg");
                        }
                    }
                }
                break;

            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the bitmap in the background; every screen update from the listener goes through
     * myHandler messages.
     */
    private void AsynUpSingle(final Bitmap bitmap, final String url) {

        uploadHeaderTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ImageUploader imageUploader = ImageUploader.getInstance();
                imageUploader.uploadUserHomeBg(bitmap, url, new ImageUploader.UploadListener() {
                    @Override
                    public int onUploadResult(String result, int index) {
                        LogUtil.i(TAG, "上传图片得到服务器响应" + result);
                        // A null response, or one whose status is false, sends no message here, so
                        // only the complete message follows and no toast is shown.
                        if (result != null) {
                            UpPersonalHomeBgResp commonResp = (UpPersonalHomeBgResp) JSON.parseObject(result,
                                    UpPersonalHomeBgResp.class);
                            if (commonResp != null && commonResp.isStatus()) { // 更新成功
                                Message message = myHandler.obtainMessage();
                                message.what = HEADER_UPLOAD_SUCCESS;
                                message.obj = commonResp;
                                myHandler.sendMessage(message);
                            }
                        }
                        return 0;
                    }

                    @Override
                    public void onUploadError(String imgPath, int index) {
                        myHandler.sendEmptyMessage(HEADER_UPLOAD_FIAL);
                    }

                    @Override
                    public void onUpadteProgress(double progress) {

                    }

                    @Override
                    public void onCompleted(int num) { // 整个方法执行完毕
                        // Sent once the upload call has finished, after any success or failure
                        // message, and it closes the progress dialog.
                        myHandler.sendEmptyMessage(HEADER_UPLOAD_COMPLETE);
                    }
                });
                return null;
            }
        };
        uploadHeaderTask.execute();
    }

    /**
     * 用来显示底部的popwindow选择要拍摄还是从相册获取图片
     */
    public void showPopWindow() {
        // The popup and its button listeners are built on the first call only; later calls just
        // show it again.
        if (mPopupWindow == null) {
            View popupView = LayoutInflater.from(context).inflate(R.layout.crafter_cguide_steps_selectdialog, null);

            // It spans the device width and is shown with focus enabled.
            mPopupWindow = new PopupWindow(popupView, CrafterApp.app.getDeviceWidth(), winWidth * 1 / 2, true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            // An empty background drawable is set so that touching outside the popup can dismiss
            // it, which older Android versions need.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            mPopupWindow.setAnimationStyle(R.style.crafter_cguide_pop);
            popupView.setFocusableInTouchMode(true);
            Button bt_gallery = (Button) popupView.findViewById(R.id.bt_cguide_gallery);
            Button bt_camera = (Button) popupView.findViewById(R.id.bt_cguide_camera);
            Button bt_cancle = (Button) popupView.findViewById(R.id.bt_cguide_cancle);
            bt_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    // 从本地相册获取照片
                    getPhotoFromLocalAlbum();
                }
            });
            bt_camera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                    // 调用相机拍摄
                    getPhotoFromCamera();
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
        // The popup is anchored to the list's window and shown at the bottom of the screen.
        mPopupWindow.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 从相册中获取图片显示到上面
     */
    public void getPhotoFromLocalAlbum() {
        // The picker is asked for a square crop of 720 by 720 written into sdcardTempFile; 1002 is
        // the value of IMAGE_ALBUM, so the result goes to that case in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile)); // 这句作用是将获取的图片装到这个文件里面
        intent.putExtra("crop", "true");// 设置可以进行截取
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 720);
        intent.putExtra("outputY", 720);
        startActivityForResult(intent, 1002);
    }

    /**
     * 直接调用意图，让系统的相机启动起来，完成拍摄即可
     */
    public void getPhotoFromCamera() {
        // The camera writes the full photo into sdcardTempFile; 1001 is the value of IMAGE_CAMERA.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
        startActivityForResult(intent, 1001);
    }

    /**
     * 对拍摄的照片进行裁剪，结果写回临时文件
     */
    private void cropPhoto() {
        // Reads and writes the same temp file, so the crop replaces the camera photo in place;
        // 1003 is the value of IMAGE_CROP.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(sdcardTempFile), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1); // 固定比例
        intent.putExtra("outputX", 720); // 显示的参数值 720,720
        intent.putExtra("outputY", 720);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
        // 将数据保存在Uri中
        startActivityForResult(intent, 1003);
    }

    private void getNavigationDate() {
        // Needs personalHome to be set. The four navigation entries carry the course, collect,
        // opus and ocollect counts tagged 0 to 3, in that order.
        if (personalHeadList == null) {
            personalHeadList = new PersonalHeadList();
        } else {
            personalHeadList.setPersonHeadList(null);
        }

        // 集合中增加四个头部对象
        ArrayList<PersonalListHeadInfo> headList = new ArrayList<PersonalListHeadInfo>();
        headList.add(new PersonalListHeadInfo(personalHome.getCourse(), 0));
        headList.add(new PersonalListHeadInfo(personalHome.getCollect(), 1));
        headList.add(new PersonalListHeadInfo(personalHome.getOpus(), 2));
        headList.add(new PersonalListHeadInfo(personalHome.getOcollect(), 3));
        personalHeadList.setPersonHeadList(headList);
    }

    // 显示我的教程
    private void showMyCourse() {

        // Builds the course section as the head, then a draft title and every draft, then a
        // published title, the courses and a load-more row when there are six or more. For example
        // 2 drafts and 6 courses give 12 elements: head, title, 2 drafts, title, 6 courses,
        // load-more. With neither list filled, the head and one empty placeholder are shown.
        PersonalDraftCourseFrame draftData = personalHome.getDraftData();
        PersonalCourseFrame courseData = personalHome.getCourseData();

        mList.clear();
        mList.add(personalHeadList);

        if ((draftData == null || draftData.getList().size() == 0)
                && (courseData == null || courseData.getList().size() == 0)) {
            PersonalListEmptyIfon plei = new PersonalListEmptyIfon(R.drawable.personal_course_empty,
                    R.string.personal_course_empty_text, R.string.personal_course_empty_btn_text, 0);
            mList.add(plei);
            mAdapter.notifyDataSetChanged(showIndex);
        } else {
            if (draftData != null && draftData.getList().size() != 0) {
                mList.add(new PersonalCourseTitle("草稿箱", 0));
                // 草稿箱课程全部显示
                mList.addAll(draftData.getList());
                // Drafts are never paged; their last id is kept only for delete requests.
                draftLastId = draftData.getLastid();
            }
            if (courseData != null && courseData.getList().size() != 0) {
                mList.add(new PersonalCourseTitle("发布的教程", 1));
                courseLastId = courseData.getLastid();
                mList.addAll(courseData.getList());
                // A list shorter than six gets no load-more row, so no further paging is offered
                // for it.
                if (courseData.getList().size() >= 6) {
                    // The status comes from loadStatus, unlike the other sections' rows, which
                    // always start at 0, so a rebuild after a deletion keeps the course row's
                    // state.
                    mList.add(new PersonalLoadMoreInfo("http://www.handcraft.example/index.php?m=Mobq_User&a=getmore", 0,
                            loadStatus, null, "course", personalHome.getCourseData().getLastid(), null));
                }
            }
            mAdapter.notifyDataSetChanged(showIndex);
        }
    }

    // 显示我收藏的教程
    private void showMyCollect() {
        // Head, an empty placeholder, or a title with every collected course; a load-more row of
        // type 1 is added once there are six or more.
        mList.clear();
        mList.add(personalHeadList);
        if (personalHome.getCollectData() == null || personalHome.getCollectData().getList().size() == 0) {
            PersonalListEmptyIfon plei = new PersonalListEmptyIfon(R.drawable.personal_collect_course_empty,
                    R.string.personal_collect_empty_text, R.string.personal_collect_empty_btn_text, 1);
            mList.add(plei);
            mAdapter.notifyDataSetChanged(showIndex);
        } else {
            mList.add(new PersonalCourseTitle("收藏的教程", 2));// 查看更多：可批量取消收藏的列表
            mList.addAll(personalHome.getCollectData().getList());
            if (personalHome.getCollectData().getList().size() >= 6) {
                mList.add(new PersonalLoadMoreInfo("http://www.handcraft.example/index.php?m=Mobq_User&a=getmore", 1, 0,
                        null, "collect", personalHome.getCollectData().getLastid(), null));
            }
            mAdapter.notifyDataSetChanged(showIndex);
        }
    }

    // 显示我的粉丝
    private void showMyFans() {
        // 清空列表
        mList.clear();
        // 添加头
        mList.add(personalHeadList);
        // The fans section has no title row: head, then the fans, then a load-more row of type 4
        // when there are six or more, or an empty placeholder.
        PersonalFansFollowFrame pfff = personalHome.getFanData();
        if (pfff != null && pfff.getList().size() != 0) {
            mList.addAll(pfff.getList());
            if (personalHome.getFanData().getList().size() >= 6) {
                mList.add(new PersonalLoadMoreInfo("http://www.handcraft.example/index.php?m=Mobq_User&a=getmore", 4, 0,
                        null, "fan", personalHome.getFanData().getLastid(), null));
            }
            mAdapter.notifyDataSetChanged(showIndex);
        } else {
            PersonalListEmptyIfon plei = new PersonalListEmptyIfon(0, R.string.personal_fans_empty_text, 0, 2);
            mList.add(plei);
            mAdapter.notifyDataSetChanged(showIndex);
        }

    }

    // 显示我的关注
    private void showMyFollow() {
        mList.clear();
        mList.add(personalHeadList);
        // Same layout as fans, with follows and a load-more row of type 5.
        PersonalFansFollowFrame pfff = personalHome.getFollowData();
        if (pfff != null && pfff.getList().size() != 0) {
            mList.addAll(personalHome.getFollowData().getList());
            if (personalHome.getFollowData().getList().size() >= 6) {
                mList.add(new PersonalLoadMoreInfo("http://www.handcraft.example/index.php?m=Mobq_User&a=getmore", 5, 0,
                        null, "follow", personalHome.getFollowData().getLastid(), null));
            }
            mAdapter.notifyDataSetChanged(showIndex);
        } else {
            PersonalListEmptyIfon plei = new PersonalListEmptyIfon(0, R.string.personal_follow_empty_text, 0, 3);
            mList.add(plei);
            mAdapter.notifyDataSetChanged(showIndex);
        }
    }

    // 显示我的作品
    private void showMyOpus() {
        mList.clear();
        mList.add(personalHeadList);
        // The opus section has no title; its load-more row is type 2, the type the deletion code
        // also rebuilds with showMyOpus.
        PersonalRecordFrame prf = personalHome.getOpusData();
        if (prf == null || prf.getList().size() == 0) {
            PersonalListEmptyIfon plei = new PersonalListEmptyIfon(R.drawable.personal_opus_empty,
                    R.string.personal_opus_empty_text, R.string.personal_opus_empty_btn_text, 4);
            mList.add(plei);
            mAdapter.notifyDataSetChanged(showIndex);
        } else {
            mList.addAll(personalHome.getOpusData().getList());
            if (personalHome.getOpusData().getList().size() >= 6) {
                mList.add(new PersonalLoadMoreInfo("http://www.handcraft.example/index.php?m=Mobq_User&a=getmore", 2, 0,
                        null, "opus", personalHome.getOpusData().getLastid(), null));
            }
            mAdapter.notifyDataSetChanged(showIndex);
        }
    }

    // 显示我收藏的作品
    private void showMyCollectOpus() {
        mList.clear();
        mList.add(personalHeadList);
        // The collected opus section pages with type 3, which AsynGetLoadMoreData merges into the
        // ocollect frame.
        PersonalRecordCollectFrame prf = personalHome.getOcollectData();
        if (prf == null || prf.getList().size() == 0) {
            PersonalListEmptyIfon plei = new PersonalListEmptyIfon(R.drawable.personal_collect_opus_empty,
                    R.string.personal_collect_opus_empty_text, R.string.personal_collect_opus_btn_text, 5);
            mList.add(plei);
            mAdapter.notifyDataSetChanged(showIndex);
        } else {
            mList.addAll(personalHome.getOcollectData().getList());
            if (personalHome.getOcollectData().getList().size() >= 6) {
                mList.add(new PersonalLoadMoreInfo("http://www.handcraft.example/index.php?m=Mobq_User&a=getmore", 3, 0,
                        null, "ocollect", personalHome.getOcollectData().getLastid(), null));
            }
            mAdapter.notifyDataSetChanged(showIndex);
        }
    }

    // 根据点击的条目的类型的不同，显示不同的具体的Item
    @Override
    public void onSpecificContentSelect(int position) {
        LogUtil.e("" + position);
        // Stored so that a later refresh or reload redraws this section.
        showIndex = position;
        switch (position) {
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
        default:
            break;
        }
        // A page still loading belongs to the previous section, so that task is cancelled and the
        // flag cleared, letting the new section page on its own.
        if (runningGetMoreTaskOne != null)
            runningGetMoreTaskOne.cancel(true);
        isLoadingMore = false;
        mAdapter.notifyDataSetChanged(position);
        // Selecting from the menu keeps the floating menu visible and in step with the adapter.
        funSpace.setVisibility(View.VISIBLE);
        funSpace.setSelectPosition(mAdapter.getContentType());
    }

    // Item被点击的监听事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view; other positions map to mList at position - 1. Head, title
        // and placeholder elements match no case and do nothing.
        if (position != 0) {
            // 根据类型的不同，去不同的地方
            BaseBean baseBean = mList.get(position - 1);
            // Tapping the load-more row retries under the same rules as reaching it by scrolling:
            // nothing happens while a page is loading or once everything is loaded.
            if (baseBean instanceof PersonalLoadMoreInfo) {
                // 点击加载更多..重新开启加载更多
                if (!isLoadingMore) {
                    PersonalLoadMoreInfo plmi = (PersonalLoadMoreInfo) baseBean;
                    if (plmi.getStatus() != 3
                            && plmi.getStatus() != 1) { // 该加载更多Item不为：显示已加载一切
                        plmi.setStatus(1);
                        mAdapter.notifyDataSetChanged();
                        isLoadingMore = true;
                        AsynGetLoadMoreData(plmi.getLoadingUrl() + "&type=" + plmi.getLoadDateTypeName() + "&lid="
                                + plmi.getLid(), plmi.getLoadDateType());
                    }
                }
            } else if (baseBean instanceof PersonalDraftCourseInfo) {
                PersonalDraftCourseInfo pldi = (PersonalDraftCourseInfo) baseBean;
                // A draft opens in the editor after its data is fetched; a published course opens
                // for reading.
                entreEditCourse(pldi.getHand_id());
            } else if (baseBean instanceof PersonalCourseInfo) {
                // 跳转到具体的教程打开
                PersonalCourseInfo pldi = (PersonalCourseInfo) baseBean;
                OpenGuideTools.openGuide((Activity) context, pldi.getHand_id());
            } else if (baseBean instanceof PersonalCollectInfo) {
                PersonalCollectInfo plci = (PersonalCollectInfo) baseBean;
                if (plci != null && !TextUtils.isEmpty(plci.getHand_id())) {
                    if (sp == null) {
                        sp = getSharedPreferences("collectGuides", 0);
                    }
                    // Stored JSON for the guide is passed along when present, or an empty string
                    // when none is saved under this hand_id.
                    String guideJson = sp.getString(plci.getHand_id(), "");
                    OpenGuideTools.openGuideByLocal((Activity) context, plci.getHand_id(), guideJson);

                } else {
                    Utils.showToastReal(context, R.string.is_wrong, Toast.LENGTH_SHORT);
                }
            } else if (baseBean instanceof PersonalFansFollowInfo) {
                PersonalFansFollowInfo plfi = (PersonalFansFollowInfo) baseBean;
                GoToOtherHome.goToUserHome((Activity) context, plfi.getUid());
            } else if (baseBean instanceof Opus) {
                Opus opus = (Opus) baseBean;
                if (opus != null && !TextUtils.isEmpty(opus.getOpus_id())) {
                    Intent intent = new Intent(context, ActivityOpusDetail.class);
                    intent.putExtra("opus_id", opus.getOpus_id());
                    // The opus owner passed on is this page's user; the relation extra is
                    // "publish" here and "collect" for collected opus.
                    intent.putExtra("opus_uid", personalHome.getUid());
                    intent.putExtra("opus_releation", "publish");
                    ActivityHandover.startActivity(this, intent);
                } else {
                    Utils.showToastReal(context, "出错了~亲", Toast.LENGTH_SHORT);
                }
            } else if (baseBean instanceof OpusCollect) {
                OpusCollect opus = (OpusCollect) baseBean;
                if (opus != null && !TextUtils.isEmpty(opus.getOpus_id())) {
                    Intent intent = new Intent(context, ActivityOpusDetail.class);
                    intent.putExtra("opus_id", opus.getOpus_id());
                    intent.putExtra("opus_uid", personalHome.getUid());
                    intent.putExtra("opus_releation", "collect");
                    ActivityHandover.startActivity(this, intent);
                } else {
                    Utils.showToastReal(context, "出错了~亲", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * 开启发布教程进行二次编辑
     */
    public void entreEditCourse(String courseId) {
        // 发起网络请求，根据得到的guideId来获取到所有步骤的信息，然后将已编辑的步骤封装后，直接进入编辑页面
        // 判空处理
        if (draftGuideInfo == null)
            draftGuideInfo = new HashMap<Integer, HashMap<String, String>>();
        // The maps are created lazily and kept for later edits; prepareForEditCourse refills them
        // before each launch.
        if (stepPicUrls == null)
            stepPicUrls = new ArrayList<String>();
        // 先去网络请求，获取旧的数据然后开启二次编辑模式
        if (NetUtil.cheackNet(context)) {
            // The task is started before the dialog is shown so the dialog can be given the new
            // task object.
            AsynGetCourseDataForEdit("http://www.handcraft.example/index.php?m=Mobq_handmade&a=edit&id=" + courseId);
            PromptManager.showProgressDialog(context, "正在获取教程信息", runningTaskGetCourseForEidit);
        } else {
            Utils.showToast(context, getString(R.string.net_out), Toast.LENGTH_SHORT);
        }
    }

    /**
     * 用于为修改教程数据的请求
     */
    private void AsynGetCourseDataForEdit(final String url) {
        runningTaskGetCourseForEidit = new BaseActivity.MyHttpTask<String, Boolean>() {
            private CreateGuideEngine createGuideEngine;

            @Override
            protected Boolean doInBackground(String... params) {
                // 获取全局单例对象
                createGuideEngine = BeanFactory.getImpl(CreateGuideEngine.class);
                // The URL comes from the task parameters, the value handed to executeProxy.
                return createGuideEngine.upRecentInfo(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    guideInfo = createGuideEngine.getGuideInfo();
                    if (guideInfo != null) {
                        if (guideInfo.isStatus()) {
                            // 说明成功，将数据填充到发布教程相关的O(∩_∩)O~
                            int creatingStep = prepareForEditCourse(guideInfo);
                            // 启动发布页面
                            Intent intent = new Intent(context, ActivityCreateGuide.class);
                            intent.putExtra("creatingGuideInfo", draftGuideInfo);
                            intent.putExtra("stepPicUrls", stepPicUrls);
                            intent.putExtra("creatingStep", creatingStep);
                            intent.putExtra("guideId", guideInfo.getHand_id());
                            intent.putExtra("business", guideInfo.getBusiness());
                            ActivityHandover.startActivity((Activity) context, intent);
                        } else {
                            Utils.showToastReal(context, guideInfo.getMsg(), Toast.LENGTH_SHORT);
                            // A "未登录" message from the server also sends the user to the login
                            // screen.
                            if ("未登录".equals(guideInfo.getMsg())) {
                                Login.gotoLogin((Activity) context, true);
                            }
                        }
                    }
                    PromptManager.closeProgressDialog();
                } else {
                    Utils.showToast(context, getString(R.string.net_not_good), Toast.LENGTH_SHORT);
                }
                PromptManager.closeProgressDialog();
                super.onPostExecute(result);
            }

        };
        runningTaskGetCourseForEidit.executeProxy(url);
    }

    /**
     * 根据获取到的数据，处理后返回给发布去进行重新编辑页面使用
     * 
     * @param cGuideEditInfo
     *            该对象中是所有的教程发布中的所有数据
     */
    private int prepareForEditCourse(CGuideEditInfo cGuideEditInfo) {
        // The resume step is the last satisfied check: 1 with materials, 2 with tools, 3 with
        // steps, 4 when any publish field exists. For example materials and steps but no tools and
        // no publish fields give 3. Everything goes into draftGuideInfo under keys 2000 to 2005.
        int draftCreatingStep = 0; //默认从第一步开始编辑，后续判读具体到几步，进行相应的跳转
        // 先清空一次，删除之前残余的map
        draftGuideInfo.clear();
        stepPicUrls = new ArrayList<String>();

        if (cGuideEditInfo != null) {
            // 封装主页信息
            HashMap<String, String> homeInfo = new HashMap<String, String>();
            homeInfo.put("guideTitle", cGuideEditInfo.getSubject());
            homeInfo.put("guideBrief", cGuideEditInfo.getSummary());
            // Key 2000 holds the title and summary under "guideTitle" and "guideBrief".
            draftGuideInfo.put(2000, homeInfo);

            // 判断材料非空然后处理
            if (cGuideEditInfo.getMaterial().size() != 0) {
                HashMap<String, String> materialInfo = new HashMap<String, String>();
                for (GuideContentTools contentMaterial : cGuideEditInfo.getMaterial()) {
                    // Name maps to quantity, so two materials with the same name leave only the
                    // later quantity. Tools use the same scheme under key 2002.
                    materialInfo.put(contentMaterial.getName(), contentMaterial.getNum());
                }
                draftGuideInfo.put(2001, materialInfo);
                
                draftCreatingStep = 1;
            }

            // 判断工具非空然后处理
            if (cGuideEditInfo.getTools().size() != 0) {
                HashMap<String, String> toolsInfo = new HashMap<String, String>();
                for (GuideContentTools contentTools : cGuideEditInfo.getTools()) {
                    toolsInfo.put(contentTools.getName(), contentTools.getNum());
                }
                draftGuideInfo.put(2002, toolsInfo);
                
                draftCreatingStep = 2;
            }

            // 判空然后处理步骤图片和对应的描述
            if (cGuideEditInfo.getStep().size() != 0) {
                ArrayList<String> smallStepsPics = new ArrayList<String>();
                HashMap<String, String> stepPicsSmaToBig = new HashMap<String, String>();
                HashMap<String, String> stepDesSmaToDes = new HashMap<String, String>();
                for (GuideContentStep contentStep : cGuideEditInfo.getStep()) {
                    String stepUrl = contentStep.getPic();
                    smallStepsPics.add(stepUrl);
                    // Key 2003 maps each step picture URL to itself and key 2004 maps it to the
                    // step text; steps with the same picture share one map entry, while
                    // stepPicUrls keeps both in order.
                    stepPicsSmaToBig.put(stepUrl, stepUrl);
                    stepDesSmaToDes.put(stepUrl, contentStep.getContent());
                }
                draftGuideInfo.put(2003, stepPicsSmaToBig);
                draftGuideInfo.put(2004, stepDesSmaToDes);
                stepPicUrls = smallStepsPics;
                
                draftCreatingStep = 3;
            }

            // 判空然后处理最后的tips
            HashMap<String, String> publishedMap = new HashMap<String, String>();
            // Only an empty string is skipped here; a null value is still put into the map.
            if (!"".equals(cGuideEditInfo.getHost_pic())) {
                publishedMap.put("cover", cGuideEditInfo.getHost_pic());
            }
            if (!"".equals(cGuideEditInfo.getDifficulty())) {
                publishedMap.put("difficulty", cGuideEditInfo.getDifficulty());
               
            }
            if (cGuideEditInfo.getGcate_2().size() != 0) {
                // The first category is always kept. The second is read whenever the list is
                // non-empty, and kept only when its id is neither empty nor "0".
                GuideContentCates GuideContentCate1 = (GuideContentCates) cGuideEditInfo.getGcate_2().get(0);
                publishedMap.put("classify1ID", GuideContentCate1.getCate_id());
                publishedMap.put("classify1Name", GuideContentCate1.getCate_name());

                GuideContentCates GuideContentCates2 = (GuideContentCates) cGuideEditInfo.getGcate_2().get(1);
                if (!"".equals(GuideContentCates2.getCate_id()) && !"0".equals(GuideContentCates2.getCate_id())) {
                    publishedMap.put("classify2ID", GuideContentCates2.getCate_id());
                    publishedMap.put("classify2Name", GuideContentCates2.getCate_name());
                }

            }
            if (!"".equals(cGuideEditInfo.getMade_time())) {
                publishedMap.put("made_time", cGuideEditInfo.getMade_time());
            }
            if (!"".equals(cGuideEditInfo.getTips())) {
                publishedMap.put("tips", cGuideEditInfo.getTips());
            }
            //只要有一个值存在就代表需要从第五步进行再次编辑
            if (publishedMap.size() != 0) {
                draftCreatingStep = 4;
            }
            
            //处理商品收费功能
            if (!TextUtils.isEmpty(cGuideEditInfo.getIs_sale_material())) {
                publishedMap.put("is_sale_material", cGuideEditInfo.getIs_sale_material());
            }
            if (!TextUtils.isEmpty(cGuideEditInfo.getIs_sale_pro())) {
                publishedMap.put("is_sale_pro", cGuideEditInfo.getIs_sale_pro());
            }
            if (!TextUtils.isEmpty(cGuideEditInfo.getPrice_material())) {
                publishedMap.put("price_material", cGuideEditInfo.getPrice_material());
            }
            if (!TextUtils.isEmpty(cGuideEditInfo.getPrice_pro())) {
                publishedMap.put("price_pro", cGuideEditInfo.getPrice_pro());
            }
            
            // Key 2005 is always present, even when the map is empty.
            draftGuideInfo.put(2005, publishedMap);
        }
        return draftCreatingStep;
    }

    /**
     * 用户填充全局用户信息的正常数据
     * 
     * @param personalHome
     *            用户的个人信息
     */
    private void fillHomeData(PersonalHomeBean personalHome) {
        // 更新本地一份用户信息缓存
        GloableParams.updateUserInfoCache(personalHome);
        // The broadcast sends the updated global user to screens listening for user info.
        if (GloableParams.userSimpleInfo != null) {
            BroadcastUtils.sendUpdateUserInfoBroad(context, GloableParams.userSimpleInfo, false);
        }
        // 给NaviBand赋值
        funSpace.upDateNaviData(personalHome.getCourse(), personalHome.getCollect(), personalHome.getOpus(),
                personalHome.getOcollect());
        // 将四个课程头部信息掉用
        getNavigationDate();
        // 展示相应的界面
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
        default:
            break;
        }

    }

    private void fillHomeSimpleData(User user) {
        // 是否为达人
        if (!TextUtils.isEmpty(user.getHand_daren()) && "1".equals(user.getHand_daren())) {
            img_personal_vip.setVisibility(View.VISIBLE);
        } else {
            img_personal_vip.setVisibility(View.GONE);
        }
        // 用户等级
        if (!TextUtils.isEmpty(user.getLevel())) {
            int level = Utils.getUserLevelRes(user.getLevel());
            if (level == -1) {
                tb_user_lv.setVisibility(View.GONE);
            } else {
                tb_user_lv.setVisibility(View.VISIBLE);
                tb_user_lv.setImageResource(level);
            }
        } else {
            tb_user_lv.setVisibility(View.GONE);
        }

        // 用户名
        userName.setText(user.getUsername());
        // 头像
        siv_userHeader.setImageUrl(user.getFace_pic(), ImageLoaderUtil.getCircleHeaderOption(120));
        // 头部背景
        siv_headBg.setImageUrl(user.getBg_pic(), ImageLoaderUtil.getPersonalBgOption());
        // 用户性别
        setGenderView(user.getGender());
        // 地区信息
        setRegionView(user.getRegion_name());
        // 用户签名
        setSignatureView(user.getDes());
        // 粉丝关注
        setFansFollowView(user.getFans(), user.getFollow());
    }

    /**
     * 实现IDeleteCourse接口中的删除课程方法
     * 
     * @param position
     *            课程索引
     * @param courseId
     *            课程ID
     * @param type
     *            删除的类型，为0时删除草稿箱课程，为1时删除发布的课程，为2时删除作品
     */
    @Override
    public void deleteCourse(int position, String courseId, int type) {
        // The request carries the row's id and the section's current last id as lid; drafts use
        // draftLastId with state 0, courses courseLastId with state 1, and opus the opus frame's
        // last id. The progress dialog below is shown once the task has been started.
        if (type == 0) { // 删除草稿箱课程
            AsynDeleteSourse("http://www.handcraft.example/index.php?m=Mobq_handmade&a=delete&id=" + courseId + "&lid="
                    + draftLastId + "&state=" + type, position, type);
        } else if (type == 1) { // 删除发布的课程
            AsynDeleteSourse("http://www.handcraft.example/index.php?m=Mobq_handmade&a=delete&id=" + courseId + "&lid="
                    + courseLastId + "&state=" + type, position, type);
        } else if (type == 2) { // 删除在首页列表中的作品
            AsynDeleteSourse("http://www.handcraft.example/index.php?m=Mobq_opus&a=del&opus_id=" + courseId + "&lid="
                    + personalHome.getOpusData().getLastid(), position, type);
        }
        PromptManager.showProgressDialog(context, "正在删除...", runningDeleteSourseTask);
    }

    @Override
    public void deleteOpus(int position, String opusId) {

    }

    private void AsynDeleteSourse(final String url, final int position, final int type) {
        // position is the index in mList of the row to remove; each branch removes that element
        // from both mList and the matching personalHome frame, then rebuilds the section.
        runningDeleteSourseTask = new BaseActivity.MyHttpTask<String, Boolean>() {
            private UserEngine personalHomeInfo;

            @Override
            protected Boolean doInBackground(String... params) {
                // 获取全局单例对象
                personalHomeInfo = BeanFactory.getImpl(UserEngine.class);
                return personalHomeInfo.requestUser(url);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    if (type == 0) { // 删除草稿箱课程
                        PersonalDraftCourseFrame pdcf = (PersonalDraftCourseFrame) personalHomeInfo
                                .deleteMineCourse(type);
                        if (pdcf != null) {
                            if (pdcf.isStatus()) {
                                // The element is read before removal so the same object can be
                                // removed from the draft frame.
                                BaseBean bb = mList.get(position);
                                mList.remove(position);
                                personalHome.getDraftData().getList().remove(bb);
                                // When the response carries items, the first is appended to the
                                // drafts as a fill-in, and the draft last id advances.
                                if (pdcf.getList() != null && pdcf.getList().size() > 0) {
                                    personalHome.getDraftData().getList().add(pdcf.getList().get(0));
                                    draftLastId = pdcf.getLastid();
                                    personalHome.getDraftData().setLastid(pdcf.getLastid());
                                }
                                showMyCourse();
                            }
                            Utils.showToastReal(context, pdcf.getMsg(), Toast.LENGTH_SHORT);
                        }
                    } else if (type == 1) { // 删除发布的课程
                        PersonalCourseFrame pcf = (PersonalCourseFrame) personalHomeInfo.deleteMineCourse(type);
                        if (pcf != null) {
                            if (pcf.isStatus()) {
                                BaseBean bb = mList.get(position);
                                personalHome.getCourseData().getList().remove(bb);
                                mList.remove(position);
                                // A last id of "0" takes no fill-in row. Otherwise the fill-in is
                                // added only when the list still ends with a load-more row, and
                                // that row's status is kept in loadStatus. Example: 6 courses with
                                // a load-more row, delete one, add the returned row, and 6 courses
                                // remain, so the row survives the rebuild.
                                if ("0".equals(pcf.getLastid())) {

                                } else {
                                    courseLastId = pcf.getLastid();
                                    int size = mList.size();
                                    if (mList.get(size - 1) instanceof PersonalLoadMoreInfo) {
                                        PersonalLoadMoreInfo plmi = (PersonalLoadMoreInfo) mList.get(size - 1);
                                        loadStatus = plmi.getStatus();
                                        personalHome.getCourseData().setLastid(pcf.getLastid());
                                        if (pcf.getList() != null && pcf.getList().size() > 0) {
                                            personalHome.getCourseData().getList().add(pcf.getList().get(0));
                                        }
                                    }
                                }
                                showMyCourse();
                            }
                            Utils.showToastReal(context, pcf.getMsg(), Toast.LENGTH_SHORT);
                        }
                    } else if (type == 2) { // 删除在首页列表中的作品
                        PersonalRecordFrame prf = (PersonalRecordFrame) personalHomeInfo.deleteMineCourse(type);
                        if (prf != null) {
                            if (prf.isStatus()) {
                                BaseBean bb = mList.get(position);
                                personalHome.getOpusData().getList().remove(bb);
                                mList.remove(position);
                                // Same rule as courses; the opus last id lives only in its frame
                                // and is read from there on the next delete.
                                if ("0".equals(prf.getLastid())) {

                                } else {
                                    int size = mList.size();
                                    if (mList.get(size - 1) instanceof PersonalLoadMoreInfo) {
                                        PersonalLoadMoreInfo plmi = (PersonalLoadMoreInfo) mList.get(size - 1);
                                        loadStatus = plmi.getStatus();
                                        personalHome.getOpusData().setLastid(prf.getLastid());
                                        if (prf.getList() != null && prf.getList().size() > 0) {
                                            personalHome.getOpusData().getList().add(prf.getList().get(0));
                                        }
                                    }
                                }
                                showMyOpus();
                            }
                            // The server's message is shown whether or not the deletion succeeded.
                            Utils.showToastReal(context, prf.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    Utils.showToastReal(context, "删除失败，请重试", Toast.LENGTH_SHORT);
                }
                // The dialog closes on every path, including a failed request.
                PromptManager.closeProgressDialog();
                isLoading = false;
                super.onPostExecute(result);
            }

        };
        runningDeleteSourseTask.execute(url);
    }
}
