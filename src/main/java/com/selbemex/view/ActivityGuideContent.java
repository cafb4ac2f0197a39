/*
 * Shows a craft guide as swipeable pages and lets the user like it, collect it and follow its
 * author. initData either parses JSON passed in the intent or fetches the guide through
 * GuideContentEngine on a background task. Either task posts LOAD_SUCCESS or LOAD_FALI to the
 * handler, which splits the guide into tools, materials, steps and comments, sizes the pager and
 * restores the collect and like state. The pager shows a cover page, one page per step, an
 * optional tips page and a closing author and comments page. Like, collect and follow requests go
 * through AsynFillData, and the same handler turns their result codes into toggle reverts, stored
 * collections, toasts and analytics events.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selbemex.GloableParams;
import com.selbemex.app.CrafterApp;
import com.selbemex.engine.GuideContentEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.GuideContent;
import com.selbemex.pbean.GuideContentComment;
import com.selbemex.pbean.GuideContentStep;
import com.selbemex.pbean.GuideContentTools;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.ShareUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.helper.FixedSpeedScroller;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.wowsai.crafter4Android.qz.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class ActivityGuideContent extends BaseActivity {
    /**
     * 工具
     */
    public final static String ACTION_TOOLS_NAME = "com.selbemex.view.ActivityGuideContent2.ACTION_TOOLS_NAME";
    /**
     * Intent extra keys under which jump2Material passes the tools as two parallel arrays of names
     * and counts, with the same index meaning the same tool.
     */
    public final static String ACTION_TOOLS_NUM = "com.selbemex.view.ActivityGuideContent2.ACTION_TOOLS_NUM";
    /**
     * 材料
     */
    public final static String ACTION_MATERIAL_NAME = "com.selbemex.view.ActivityGuideContent2.ACTION_MATERIAL_NAME";
    /**
     * Same scheme as the tools keys above, used for the materials list.
     */
    public final static String ACTION_MATERIAL_NUM = "com.selbemex.view.ActivityGuideContent2.ACTION_MATERIAL_NUM";
    /**
     * Result codes that AsynFillData posts to the handler. They are case labels in the same switch
     * as LOAD_SUCCESS (0) and LOAD_FALI (3), so every value must differ from the others there, or
     * the switch will not compile.
     */
    protected final static int ATTENT_SUCCESS = 13;
    protected final static int ATTENT_FAIL = 14;
    protected final static int COLLECT_SUCCESS = 8;
    protected final static int COLLECT_FAIL = 9;
    protected final static int SUPPORT_SUCCESS = 6;
    protected final static int SUPPORT_FAIL = 5;
    /**
     * Steps of the loaded guide, read by the page adapter, the page-change listener and onResume.
     * Because it is static, all instances of this activity share it, and the last guide loaded or
     * resumed sets its contents.
     */
    public static ArrayList<GuideContentStep> stepsInfo;
    /**
     * Passed to setOffscreenPageLimit, so one page on each side of the current page stays
     * instantiated and the rest go through destroyItem.
     */
    private static int TOTAL_COUNT = 1; //预加载的页面数
    /**
     * Request code for the step index screen. Its result carries the page to jump to as the
     * "guideStep" extra.
     */
    private final int REQUEST_CODE_JUMP = 2;
    /**
     * Request code for the step image viewer. Its result also returns a "guideStep" page index.
     * Any other request code is treated as a share sign-in callback.
     */
    private final int REQUEST_CODE_BACK_JUMP = 3;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private String url;
    private TextView tv_stepinfo;
    private ImageView iv_back, mMaterial, mShare;
    private CheckBox cb_collect;
    /**
     * 点赞
     */
    private ToggleButton tb_laud;
    private LinearLayout ll_jump;
    private RelativeLayout viewPagerContainer;
    private GuideContent guideInfo;
    private ArrayList<GuideContentTools> toolsInfo, materialInfo;
    private ArrayList<GuideContentComment> commentsInfo;
    private int stepNum;
    private HashMap<String, String> statisicsMap;
    private View mFirstView, mLastView, mTipsView;
    /**
     * Adapter page count: the step count plus 2 for the cover and closing pages, plus 1 more when
     * the guide has tips.
     */
    private int totalPage;
    /**
     * True when a tips page sits at totalPage - 2, just before the closing page.
     */
    private boolean isHasTips = false;
    private ViewPager viewPager;
    private MyPagerAdapter guideContentAdapter;
    private CrafterApp app;
    private SharedPreferences sp;
    /**
     * Raw guide JSON, from the network response or from the intent. On a successful collect it is
     * stored in the "collectGuides" preferences under the guide's hand_id.
     */
    private String currentGuideJsonStr;
    /**
     * Handler codes for the initial guide load. OPERATE_SUPPORT, OPERATE_COLLECT and
     * OPERATE_ATTENT are never sent as messages; they only choose the result branch inside
     * AsynFillData.
     */
    private final int LOAD_SUCCESS = 0;
    private final int LOAD_FALI = 3;
    private final int OPERATE_SUPPORT = 10;
    private final int OPERATE_COLLECT = 11;
    private final int OPERATE_ATTENT = 12;
    /**
     * Request parameters reused by like, collect and follow. AsynFillData copies it before the
     * task starts, so clearing it for the next click does not change a request already in flight.
     */
    private HashMap<String, String> paramMap;
    private CommonResp collectResp;
    private CommonResp laudResp;
    private CommonResp attentResp;
    public String TAG = "ActivityGuideContent2";
    private Button cb_Attent;

    /**
     * Current follow state of the guide's author. It starts from the guide's "relation" field and
     * flips only after the server confirms a change.
     */
    private boolean isAttentioned = false;
    private int guideStep = 0;
    /**
     * Set while a follow request is in flight. The follow button ignores clicks until the handler
     * clears it on ATTENT_SUCCESS or ATTENT_FAIL.
     */
    private boolean isAttentiong = false;
    private boolean isCollecting = false;

    /**
     * 飞花Animation
     **/
    private ImageView animationView;
    private Animation translateAnimation;
    private Animation animationResult;

    /**
     * Share service used by the share button and by the sign-in callback in onActivityResult.
     */
    private final UMSocialService mController =
            UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
    private View mBottomStep = null;
    /**多线程*/
    private BaseActivity.MyHttpTask<String, Boolean> runningTask = null;
    private BaseActivity.MyHttpTask<String, Boolean> runningTaskOne = null;
    private BaseActivity.MyHttpTask<String, Boolean> runningTaskTwo = null;
    /**
     * Step image URLs in step order, so step index n in the image viewer is the same picture as
     * step page n + 1.
     */
    private ArrayList<String> mStepImgUrls = null;

    /**
     * Flag values compared with the guide's sale fields. Only "1" shows a sale button on the
     * closing page.
     */
    private final String SELL_ENABLE = "1";
    private final String SELL_UNABLE = "0";

    /**
     * 是否是从评论界面跳转过来
     */
    private boolean isFromComment = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void mySetContentView() {
        setContentView(R.layout.guide_content);
        app = (CrafterApp) getApplicationContext();
    }

    @Override
    protected void initData() {
        /** umeng 统计*/
        statisicsMap = new HashMap<String, String>();
        /**获取传过来的guideId*/
        Intent intent = getIntent();
        String guideId = intent.getStringExtra("guideId");
        String guideJson = intent.getStringExtra("guideJson");
        isFromComment = intent.getBooleanExtra("isFromComment", false);
        // Built even when JSON was passed in, because the local loader falls back to this URL if
        // parsing fails.
        url = "http://api.crafts.example/index.php?m=Mobq_course&id=" + guideId;
        // With no JSON in the intent, the guide must come from the network, so a missing
        // connection stops here with a toast and nothing is loaded.
        if (TextUtils.isEmpty(guideJson)) {
            if (!NetUtil.cheackNet(context)) {
                Utils.showToast(context, getString(R.string.net_out), 0);
                // Returning here skips the dialog and the analytics event below, and the screen
                // stays empty.
                return;
            }
            AsynFillDataFromUrl(url);
            PromptManager.showProgressDialog(context, "正在加载教程...", runningTask);
        } else {
            // JSON from the intent is parsed off the UI thread, and its task posts the same
            // LOAD_SUCCESS message as the network path.
            AsynFillDataFromLocal(guideJson);
            PromptManager.showProgressDialog(context, "正在加载教程...", runningTaskOne);
        }
        /** umeng 统计**/
        if (statisicsMap == null) {
            statisicsMap = new HashMap<String, String>();
        } else {
            statisicsMap.clear();
        }
        // Records a guide-view analytics event keyed by the id from the intent. It is reached only
        // when a load was started.
        statisicsMap.put("guide_id", guideId);
        MobclickAgent.onEvent(context, "GuideDetailClickCount", statisicsMap);
    }

    protected void initHomeCache() {

    }

    /**
     * 根据链接拉取数据
     */
    private void AsynFillDataFromUrl(final String url) {
        LogUtil.e(TAG, "course content url is <>--" + url);
        runningTask = new BaseActivity.MyHttpTask<String, Boolean>() {
            private GuideContentEngine guideContentEngine;

            @Override
            protected Boolean doInBackground(String... params) {
                guideContentEngine = BeanFactory.getImpl(GuideContentEngine.class);
                return guideContentEngine.getGuideContentInfo(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    guideInfo = guideContentEngine.getGuideContentInfo();
                    currentGuideJsonStr = guideContentEngine.getGuideContentStr();
                    handler.sendEmptyMessage(LOAD_SUCCESS);
                } else {
                    // On failure, the handler closes the progress dialog and shows a network
                    // toast.
                    handler.sendEmptyMessage(LOAD_FALI);
                }
                super.onPostExecute(result);
            }
        };
        runningTask.executeProxy(new String[]{url});
    }

    /**
     * 根据本地缓存的JSON解析数据，失败时改为根据链接拉取
     */
    private void AsynFillDataFromLocal(final String guideJson) {
        runningTaskOne = new BaseActivity.MyHttpTask<String, Boolean>() {
            private GuideContentEngine guideContentEngine;

            @Override
            protected Boolean doInBackground(String... params) {
                guideContentEngine = BeanFactory.getImpl(GuideContentEngine.class);
                guideInfo = guideContentEngine.getGuideContentInfoByLocal(params[0]);
                return guideInfo != null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // A guide opened from passed-in JSON is marked as collected, so the handler
                    // starts with the collect box checked.
                    guideInfo.setIs_collect("yes");
                    handler.sendEmptyMessage(LOAD_SUCCESS);
                } else {
                    // The network fallback is tried only when online. When offline, a toast is
                    // shown and the progress dialog is closed.
                    if (!NetUtil.cheackNet(context)) {
                        Utils.showToast(context, getString(R.string.net_out), 0);
                        PromptManager.closeProgressDialog();
                        return;
                    }
                    AsynFillDataFromUrl(url);
                }

                super.onPostExecute(result);
            }
        };
        // Stored before parsing, so a later collect of this guide saves exactly the JSON it was
        // opened from.
        currentGuideJsonStr = guideJson;
        runningTaskOne.execute(new String[]{guideJson});
    }

    /**
     * 批量操作和拉取数据实现（点赞、收藏、关注）
     */
    private void AsynFillData(final String url, final HashMap<String, String> paramMap, final int operateType) {
        // A snapshot of the caller's map. The shared paramMap may be cleared by the next click
        // before doInBackground reads it.
        final HashMap<String, String> requestMap = new HashMap<String, String>(paramMap);
        runningTaskTwo = new BaseActivity.MyHttpTask<String, Boolean>() {
            private GuideContentEngine guideContentEngine;

            @Override
            protected Boolean doInBackground(String... params) {
                guideContentEngine = BeanFactory.getImpl(GuideContentEngine.class);
                return guideContentEngine.interactGuide(url, requestMap);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (operateType == OPERATE_COLLECT) {
                    if (result) {
                        collectResp = guideContentEngine.collectGuide();
                        handler.sendEmptyMessage(COLLECT_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(COLLECT_FAIL);
                    }
                } else if (operateType == OPERATE_ATTENT) {
                    if (result) {
                        attentResp = guideContentEngine.attentGuide();
                        handler.sendEmptyMessage(ATTENT_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(ATTENT_FAIL);
                    }
                } else if (operateType == OPERATE_SUPPORT) {
                    if (result) {
                        laudResp = guideContentEngine.supportGuide();
                        handler.sendEmptyMessage(SUPPORT_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(SUPPORT_FAIL);
                    }
                }
                super.onPostExecute(result);
            }
        };
        runningTaskTwo.executeProxy(new String[]{url});

    }

    @Override
    protected void initTitleView() {
        tv_stepinfo = (TextView) findViewById(R.id.tv_guide_content_stepinfo);
        iv_back = (ImageView) findViewById(R.id.iv_guide_content_back);
        mMaterial = (ImageView) findViewById(R.id.img_activity_guide_content_material);
        cb_collect = (CheckBox) findViewById(R.id.cb_guide_content_collect);
        tb_laud = (ToggleButton) findViewById(R.id.tbt_activity_guide_content_laud);
        ll_jump = (LinearLayout) findViewById(R.id.ll_guide_content_jump);
        mShare = (ImageView) findViewById(R.id.img_activity_guide_content_share);
    }

    @Override
    protected void initView() {
        // The animation overlay stays hidden until a collect or like animation shows it.
        animationView = (ImageView) findViewById(R.id.iv_action_view);
        animationView.setVisibility(View.INVISIBLE);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(TOTAL_COUNT);
        viewPagerContainer = (RelativeLayout) findViewById(R.id.pager_layout);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
        // guideStep is 0 on first creation. The adapter is set only later, by the handler on
        // LOAD_SUCCESS.
        if (guideStep != 0) {
            viewPager.setCurrentItem(guideStep);
        }
        mBottomStep = findViewById(R.id.rl_guide_content_bottom);

        // Replaces the ViewPager's private "mScroller" field through reflection with a
        // FixedSpeedScroller, so page changes last 200 ms with an accelerating curve. If the field
        // cannot be found or set, the exception is printed and the default scroller stays.
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(
                    viewPager.getContext(), new AccelerateInterpolator());
            scroller.setmDuration(200);
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void layout() {
    }

    @Override
    protected void setListener() {
        mMaterial.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        cb_collect.setOnClickListener(this);
        mShare.setOnClickListener(this);
        ll_jump.setOnClickListener(this);
        MyOnPageChangeListener myOnPageChangeListener = new MyOnPageChangeListener();
        viewPager.setOnPageChangeListener(myOnPageChangeListener);
        // ViewPager的触摸事件拦截器
        setVPTouchInterrupt(true);
        cb_collect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Runs on programmatic changes too, so reverting the box after a failed request
                // also restores its picture.
                cb_collect.setBackgroundResource(isChecked ? R.drawable.course_collected : R.drawable.course_collect);
            }
        });
        tb_laud.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                tb_laud.setChecked(isChecked);
                tb_laud.setBackgroundResource(isChecked ? R.drawable.crafter_laud_yes : R.drawable.crafter_laud_no);
            }
        });
        // The click arrives after the toggle has already flipped, so onClick reads the new state
        // as the user's intent.
        tb_laud.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_guide_content_back:
                judgeFinish();
                break;
            case R.id.img_activity_guide_content_share:
                if (guideInfo != null && mController != null) {
                    ShareUtil.share(mController, this, guideInfo.getUrl(),
                            guideInfo.getSubject(), guideInfo.getHost_pic(), 1);
                }
                break;
            case R.id.cb_guide_content_collect:
                onClickCollect();
                break;
            case R.id.tbt_activity_guide_content_laud:
                // The click has already flipped the like toggle, so each early exit flips it back
                // to keep it matching the server state.
                if (!NetUtil.cheackNet(context)) {
                    tb_laud.setChecked(!tb_laud.isChecked());
                    Utils.showToastReal(context, getString(R.string.net_out), 0);
                } else {
                    // A signed-out user is sent to login and the like toggle is reverted, so no
                    // request is made.
                    if (!GloableParams.isOnLine()) {
                        Login.gotoLogin((Activity) context, false);
                        tb_laud.setChecked(!tb_laud.isChecked());
                    } else {
                        if (guideInfo == null) {
                            tb_laud.setChecked(!tb_laud.isChecked());
                            Utils.showToastReal(context,
                                    getString(R.string.data_null), 0);
                        } else {
                            if (paramMap == null) {
                                paramMap = new HashMap<String, String>();
                            }
                            paramMap.clear();
                            // Checked means the user is adding a like ("act" 1). Unchecked removes
                            // it ("act" -1). Both use the same endpoint and the SUPPORT result
                            // codes.
                            if (tb_laud.isChecked()) {
                                paramMap.put("hand_id", guideInfo.getHand_id());
                                paramMap.put("act", "1");
                                AsynFillData("http://api.crafts.example/index.php?m=Mobq_course&a=laud", paramMap, OPERATE_SUPPORT);
                            } else {
                                paramMap.put("hand_id", guideInfo.getHand_id());
                                paramMap.put("act", "-1");
                                AsynFillData("http://api.crafts.example/index.php?m=Mobq_course&a=laud", paramMap, OPERATE_SUPPORT);
                            }
                        }
                    }
                }
                break;
            case R.id.img_activity_guide_content_material:
                if (guideInfo != null) {
                    jump2Material();
                }
                break;
            case R.id.ll_guide_content_jump:
                // Opens the step index screen. Its result comes back as REQUEST_CODE_JUMP and
                // moves the pager to the chosen page.
                if (guideInfo != null) {
                    Intent intent = new Intent(context, ActivityGuideTabloid.class);
                    intent.putExtra("guideInfo", guideInfo);
                    startActivityForResult(intent, REQUEST_CODE_JUMP);
                    overridePendingTransition(R.anim.slide_in_bottom_open, R.anim.slide_in_transparent_close);
                }
                break;
            // The comment area on step pages, the tips page's bottom bar and the closing page's
            // more-comments button all open the comment screen with the guide and author ids.
            case R.id.rl_guide_content_comment:
            case R.id.ll_guide_content_detial_bottom:
            case R.id.btn_item_activity_guide_content_getmore:
                Intent toCommoent = new Intent(context, ActivityComment.class);
                toCommoent.putExtra("guideId", guideInfo.getHand_id());
                toCommoent.putExtra("userId", guideInfo.getUser_id());
                ActivityHandover.startActivity((Activity) context, toCommoent);
                break;
            default:
                break;
        }
    }

    /**
     * 收藏按钮的点击事件
     */
    private void onClickCollect() {
        if (!NetUtil.cheackNet(context)) {
            cb_collect.setChecked(!cb_collect.isChecked());
            Utils.showToast(context, getString(R.string.net_out), 0);
        } else {
            if (guideInfo != null) {
                if (paramMap == null) {
                    paramMap = new HashMap<String, String>();
                } else {
                    paramMap.clear();
                }
                paramMap.put("hand_id", guideInfo.getHand_id());
                if (cb_collect.isChecked()) {
                    paramMap.put("act", "1");

                    // Set for the duration of the request and cleared by the handler on
                    // COLLECT_SUCCESS or COLLECT_FAIL.
                    isCollecting = true;
                    AsynFillData("http://api.crafts.example/index.php?m=Mobq_course&a=collect", paramMap, OPERATE_COLLECT);

                } else {
                    paramMap.put("act", "-1");
                    isCollecting = true;
                    AsynFillData("http://api.crafts.example/index.php?m=Mobq_course&a=collect", paramMap, OPERATE_COLLECT);
                }
            } else {
                cb_collect.setChecked(!cb_collect.isChecked());
            }
        }
    }

    /**
     * True installs the container listener that forwards touches to the pager. False removes it.
     */
    private void setVPTouchInterrupt(boolean InterruptTouchEven) {
        if (InterruptTouchEven) {
            viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return viewPager.dispatchTouchEvent(event);
                }
            });
        } else {
            viewPagerContainer.setOnTouchListener(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (guideContentAdapter != null) {
            stepsInfo = (ArrayList<GuideContentStep>) guideInfo.getStep();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "返回了.....");
        if (requestCode == REQUEST_CODE_JUMP) {
            if (resultCode == RESULT_OK && data != null) {
                // Kept in the field as well as applied, so initView can restore this page if the
                // views are built again.
                guideStep = data.getIntExtra("guideStep", -1);
                if (-1 != guideStep) {
                    viewPager.setCurrentItem(guideStep);
                }
            }
        } else if (requestCode == REQUEST_CODE_BACK_JUMP) {
            if (resultCode == RESULT_OK && data != null) {
                int jumpPosition = data.getIntExtra("guideStep", -1);
                if (-1 != jumpPosition) {
                    viewPager.setCurrentItem(jumpPosition);
                }
            }
        } else {
            if (mController != null) {
                /**SSO授权回调*/
                UMSsoHandler ssoHandler = mController.getConfig()
                        .getSsoHandler(requestCode);
                if (ssoHandler != null) {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_handle_cache, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.item_clear_memory_cache:
                imageLoader.clearMemoryCache();
                break;
            case R.id.item_clear_disc_cache:
                imageLoader.clearDiscCache();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Shows the step bar and its counter only on step pages.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            viewPagerContainer.invalidate();
        }

        @Override
        public void onPageSelected(final int position) {
            // Step pages are positions 1 through the step count. Position 0 is the cover, and
            // anything beyond is the tips or closing page. With 5 steps and tips, the bar is
            // visible on pages 1 to 5 and hidden on 0, 6 and 7.
            if (position == 0 || position > stepsInfo.size()) {
                //操作栏不可见
                mBottomStep.setVisibility(android.view.View.INVISIBLE);
                return;
            }
            mBottomStep.setVisibility(android.view.View.VISIBLE);
            // Updates the counter after 200 ms, the same length as the scroller duration set in
            // initView. Page 3 of 5 steps reads "3/5" followed by the steps label.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tv_stepinfo.setText(position + "/" + stepsInfo.size() + "步骤");
                }
            }, 200);
        }
    }

    /**
     * Builds the pages from the loaded guide. The cover, tips and closing pages are each built
     * once and cached, and step pages recycle one released view.
     */
    class MyPagerAdapter extends PagerAdapter {
        /**
         * The most recent step page released by destroyItem, with its listeners cleared, kept for
         * the next step page to refill.
         */
        private View reusableView;

        @Override
        public int getCount() {
            return totalPage;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View guideContentCase = null;
            try {
                if (position == 0) {
                    guideContentCase = getFirstView();
                } else if (position == totalPage - 1) {
                    guideContentCase = getLastView();
                } else if (position == totalPage - 2 && isHasTips) {
                    guideContentCase = getTipsView();
                } else {
                    final GuideContentStep stepInfo = stepsInfo.get(position - 1);
                    SmartImageView gContentStepImage;
                    TextView stepDescription, tv_commentNum;
                    RelativeLayout rl_activateCommon;
                    // The released view is reused only once it has left the pager. A view that is
                    // still attached must not be added a second time, so a fresh one is inflated
                    // instead.
                    if (reusableView == null || reusableView.getParent() != null) {
                        guideContentCase = View.inflate(context, R.layout.guide_content_step, null);
                        gContentStepImage = (SmartImageView) guideContentCase.findViewById(R.id.siv_guide_content_step);
                        stepDescription = (TextView) guideContentCase.findViewById(R.id.tv_guide_content_step_decription);
                        tv_commentNum = (TextView) guideContentCase.findViewById(R.id.guide_content_comment_num);

                        rl_activateCommon = (RelativeLayout) guideContentCase.findViewById(R.id.rl_guide_content_comment);
                        ViewHolder viewHolder = new ViewHolder();
                        viewHolder.gContentStepImage = gContentStepImage;
                        viewHolder.stepDescription = stepDescription;
                        viewHolder.tv_commentNum = tv_commentNum;
                        viewHolder.rl_activateCommon = rl_activateCommon;
                        guideContentCase.setTag(viewHolder);
                        LogUtil.i(TAG, "创建一个...");
                    } else {
                        guideContentCase = reusableView;
                        ViewHolder viewHolder = (ViewHolder) guideContentCase.getTag();
                        gContentStepImage = viewHolder.gContentStepImage;
                        stepDescription = viewHolder.stepDescription;
                        tv_commentNum = viewHolder.tv_commentNum;
                        rl_activateCommon = viewHolder.rl_activateCommon;
                        LogUtil.i(TAG, "复用一个...");
                    }
                    // Zero-based step index, shared by the description click (shown 1-based) and
                    // the image viewer's start index.
                    final int currentStep = position - 1;
                    final String stepDes = stepInfo.getContent();
                    stepDescription.setText(stepDes);

                    // Listeners are attached anew each time, because destroyItem clears them
                    // before a view is reused.
                    stepDescription.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context,
                                    ActivityStepDescription.class);
                            intent.putExtra("stepNum", "" + (currentStep + 1));
                            intent.putExtra("description", stepDes);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_bottom_open, R.anim.slide_in_transparent_close);
                        }
                    });
                    tv_commentNum.setText(guideInfo.getComment_count());
                    rl_activateCommon.setOnClickListener(ActivityGuideContent.this);

                    gContentStepImage.setImageUrl(stepInfo.getPic(), ImageLoaderUtil.getGuideStepImageOption());
                    gContentStepImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ActivityShowIM.class);
                            // Without step images, the image viewer is not opened and an error
                            // toast is shown.
                            if (mStepImgUrls == null || "".equals(mStepImgUrls)) {
                                Utils.showToastReal(context, context.getString(R.string.is_wrong), 0);
                                return;
                            }
                            intent.putExtra("index", currentStep);
                            intent.putStringArrayListExtra("imageUrl", mStepImgUrls);
                            ActivityHandover.startActivityForResult(ActivityGuideContent.this, intent,
                                    REQUEST_CODE_BACK_JUMP);
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure while building a page gives it an empty step layout, so the pager
                // still gets a view to add.
                guideContentCase = View.inflate(context, R.layout.guide_content_step, null);
            }
            ((ViewPager) container).addView(guideContentCase);
            return guideContentCase;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtil.i(TAG, "销毁  ---->" + position);
            View deleView = (View) object;

            if (position > 0 && position < getCount() - 1
                    && deleView.getTag() != null) {
                Object obj = deleView.getTag();
                if (obj instanceof ViewHolder) {
                    ViewHolder viewHolder = (ViewHolder) deleView.getTag();
                    SmartImageView gContentStepImage = viewHolder.gContentStepImage;
                    TextView stepDescription = viewHolder.stepDescription;
                    RelativeLayout rl_activateCommon = viewHolder.rl_activateCommon;
                    gContentStepImage.setOnClickListener(null);
                    gContentStepImage.setBackgroundResource(R.drawable.image_guidestep_defult);
                    stepDescription.setOnClickListener(null);
                    rl_activateCommon.setOnClickListener(null);
                    reusableView = deleView;
                }
            }

            ((ViewPager) container).removeView(deleView);
        }
    }

    /**
     * Lookups for the views of one step page, stored as the page's tag so a reused view is
     * refilled without searching its layout again.
     */
    class ViewHolder {
        SmartImageView gContentStepImage = null;// 教程步骤图片
        TextView stepDescription = null;// 教程步骤描述
        TextView stepDescriptionNoPic = null;// 无步骤图片时的描述
        TextView tv_commentNum = null;
        RelativeLayout rl_activateCommon = null;
    }

    /**
     * 制作教程封面View *
     */
    @SuppressWarnings("deprecation")
    private View getFirstView() {
        if (mFirstView == null) {
            mFirstView = View.inflate(context,
                    R.layout.item_activity_guide_content_first, null);
            TextView title = (TextView) mFirstView
                    .findViewById(R.id.text_item_activity_guide_content_title);
            SmartImageView img = (SmartImageView) mFirstView
                    .findViewById(R.id.img_item_activity_guide_content_user_pic);
            TextView name = (TextView) mFirstView
                    .findViewById(R.id.text_item_activity_guide_content_user_name);
            TextView detail = (TextView) mFirstView
                    .findViewById(R.id.text_item_activity_guide_content_detail);
            TextView interaction = (TextView) mFirstView
                    .findViewById(R.id.text_item_activity_guide_content_interaction);
            String authorPic = guideInfo.getFace_pic();
            img.setImageUrl(authorPic, ImageLoaderUtil.getCircleHeaderOption(90));
            title.setText(guideInfo.getSubject());
            name.setText(guideInfo.getUser_name());
            detail.setText(guideInfo.getSummary());
            // The badge next to the author picture shows only when hand_daren is "1". Any other
            // value, including null, hides it.
            mFirstView.findViewById(R.id.img_vip).setVisibility("1".equals(guideInfo.getHand_daren()) ? View.VISIBLE : View.INVISIBLE);
            detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            ActivityStepDescription.class);
                    // "0" marks the guide summary, since steps are passed 1-based.
                    intent.putExtra("stepNum", "0");
                    intent.putExtra("description", guideInfo.getSummary());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_bottom_open,
                            R.anim.slide_in_transparent_close);
                }
            });
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoToOtherHome.goToUserHome(ActivityGuideContent.this, guideInfo.getUser_id());
                }
            });
            // 设置统计数据
            interaction.setText(guideInfo.getView() + "人气" + " / "
                    + guideInfo.getLaud() + "赞" + " / "
                    + guideInfo.getCollect() + "收藏" + " / "
                    + guideInfo.getComment_count() + "评论");
        }

        return mFirstView;

    }

    /**
     * 获取最后新的View *
     */
    private View getLastView() {

        if (mLastView == null) {
            mLastView = View.inflate(context,
                    R.layout.item_activity_guide_content_last, null);
            SmartImageView siv_userPic = (SmartImageView) mLastView
                    .findViewById(R.id.siv_guide_content_userpic);
            ImageView imgVip = (ImageView) mLastView
                    .findViewById(R.id.img_vip);
            TextView author = (TextView) mLastView
                    .findViewById(R.id.text_item_activity_guide_content_author);
            author.setText(guideInfo.getUser_name());
            cb_Attent = (Button) mLastView
                    .findViewById(R.id.btn_item_activity_guide_content_focus);
            ListView commentList = (ListView) mLastView
                    .findViewById(R.id.list_item_activity_guide_content_comment);
            // Lists the comments that came with the guide, and the item click below reads the same
            // list by position.
            commentList.setAdapter(new CommentListAdapter(commentsInfo));
            Button getmore = (Button) mLastView
                    .findViewById(R.id.btn_item_activity_guide_content_getmore);
            getmore.setText("发表/查看更多评论(" + guideInfo.getComment_count() + ")");
            siv_userPic.setImageUrl(guideInfo.getFace_pic(), ImageLoaderUtil.getCircleHeaderOption(90));
            // 设置头像大V显示
            imgVip.setVisibility("1".equals(guideInfo.getHand_daren()) ? View.VISIBLE : View.INVISIBLE);
            // Routed to onClick's comment case, which opens the full comment screen.
            getmore.setOnClickListener(this);
            mLastView.findViewById(R.id.img_activity_guide_content_upload)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intentUpOpus = new Intent(context,
                                    ActivityOpusUpload.class);
                            intentUpOpus.putExtra("guide_name", guideInfo.getSubject());
                            intentUpOpus.putExtra("is_from_guide", true);
                            intentUpOpus.putExtra("hand_id", guideInfo.getHand_id());
                            ActivityHandover.startActivity((Activity) context,
                                    intentUpOpus);
                        }
                    });
            mLastView.findViewById(R.id.img_activity_guide_content_opus)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(
                                    ActivityGuideContent.this,
                                    ActivityOpuslist.class);
                            intent.putExtra("hand_id", guideInfo.getHand_id());
                            intent.putExtra("is_from_guide", true);
                            ActivityHandover.startActivity(
                                    ActivityGuideContent.this, intent);
                        }
                    });

            // 材料套餐销售
            RelativeLayout materialSaleButton = (RelativeLayout) mLastView.findViewById(R.id.rl_activity_guide_content_material);
            // Each sale button shows only when its flag is "1", and it opens the order screen with
            // gtype "material" or "goods".
            if (SELL_ENABLE.equals(guideInfo.getIs_sale_material())) {
                materialSaleButton.setVisibility(View.VISIBLE);
                materialSaleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ActivityGuideContent.this, ActivityOrderFill.class);
                        intent.putExtra("hand_id", guideInfo.getHand_id());
                        intent.putExtra("gtype", "material");
                        ActivityHandover.startActivity(ActivityGuideContent.this, intent);
                    }
                });
            } else {
                materialSaleButton.setVisibility(View.GONE);
            }
            // 手工艺品销售
            RelativeLayout productSaleButton = (RelativeLayout) mLastView.findViewById(R.id.rl_activity_guide_content_market);
            if (SELL_ENABLE.equals(guideInfo.getIs_sale_pro())) {
                productSaleButton.setVisibility(View.VISIBLE);
                productSaleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ActivityGuideContent.this, ActivityOrderFill.class);
                        intent.putExtra("hand_id", guideInfo.getHand_id());
                        intent.putExtra("gtype", "goods");
                        ActivityHandover.startActivity(ActivityGuideContent.this, intent);
                    }
                });
            } else {
                productSaleButton.setVisibility(View.GONE);
            }
            siv_userPic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GoToOtherHome.goToUserHome(ActivityGuideContent.this, guideInfo.getUser_id());
                }
            });

            commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    GuideContentComment threeCommentData = commentsInfo.get(position);
                    if (null != threeCommentData) {
                        GoToOtherHome.goToUserHome(ActivityGuideContent.this, threeCommentData.getUser_id());
                    }
                }
            });

            cb_Attent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!GloableParams.isOnLine()) {
                        Login.gotoLogin(ActivityGuideContent.this, false);
                    } else {
                        if (NetUtil.cheackNet(context)) {
                            // Drops repeat clicks while a follow request is pending. Offline
                            // clicks do nothing at all.
                            if (isAttentiong) {
                                return;
                            }
                            if (paramMap == null) {
                                paramMap = new HashMap<String, String>();
                            } else {
                                paramMap.clear();
                            }
                            // Sends "act" 1 to follow when not yet following and -1 to unfollow.
                            // The button's look changes only after the handler gets a successful
                            // reply.
                            if (!isAttentioned) {
                                paramMap.put("user_id", guideInfo.getUser_id());
                                paramMap.put("act", "1");
                                isAttentiong = true;
                                AsynFillData("http://api.crafts.example/index.php?m=Mobq_course&a=add_guan", paramMap, OPERATE_ATTENT);
                            } else {
                                paramMap.put("user_id", guideInfo.getUser_id());
                                paramMap.put("act", "-1");
                                isAttentiong = true;
                                AsynFillData("http://api.crafts.example/index.php?m=Mobq_course&a=add_guan", paramMap, OPERATE_ATTENT);
                            }
                        }
                    }
                }
            });
            // Initial follow state comes from the guide's relation field: only "follow" counts as
            // following.
            if ("follow".equals(guideInfo.getRelation())) {
                isAttentioned = true;
                changeAttentionBg(true);
            } else {
                isAttentioned = false;
                changeAttentionBg(false);
            }

        }
        return mLastView;
    }

    /**
     * Shows the followed or unfollowed picture on the closing page's follow button. It needs
     * cb_Attent, which getLastView assigns.
     */
    private void changeAttentionBg(boolean isAttention) {
        if (isAttention) {
            cb_Attent.setBackgroundResource(R.drawable.course_last_focused);
        } else {
            cb_Attent.setBackgroundResource(R.drawable.course_last_focus);
        }
    }

    /**
     * Built once, showing the guide's tips and comment count. Its bottom bar is routed to
     * onClick's comment case.
     */
    private View getTipsView() {
        if (mTipsView == null) {
            mTipsView = View.inflate(context, R.layout.item_activity_guide_content_tips, null);
            mTipsView.findViewById(R.id.ll_guide_content_detial_bottom).setOnClickListener(this);
            TextView tips = (TextView) mTipsView.findViewById(R.id.text_guide_content_tips);
            TextView commNum = (TextView) mTipsView.findViewById(R.id.tv_guide_common_num);
            tips.setText(guideInfo.getTips());
            commNum.setText(guideInfo.getComment_count());
        }

        return mTipsView;
    }

    /**
     * 跳转到工具和材料列表页
     */
    private void jump2Material() {
        Intent intent = new Intent(this, ActivityGuideMaterial.class);
        GuideContentTools gct;
        String[] names;
        String[] nums;
        if (toolsInfo != null) {
            int length = toolsInfo.size();
            names = new String[length];
            nums = new String[length];
            for (int i = 0; i < length; i++) {
                gct = toolsInfo.get(i);
                names[i] = gct.getName();
                nums[i] = gct.getNum();
            }
            intent.putExtra(ACTION_TOOLS_NAME, names);
            intent.putExtra(ACTION_TOOLS_NUM, nums);
        }

        if (materialInfo != null) {
            int length = materialInfo.size();
            names = new String[length];
            nums = new String[length];
            for (int i = 0; i < length; i++) {
                gct = materialInfo.get(i);
                names[i] = gct.getName();
                nums[i] = gct.getNum();
            }

            intent.putExtra(ACTION_MATERIAL_NAME, names);
            intent.putExtra(ACTION_MATERIAL_NUM, nums);
        }
        ActivityHandover.startActivity((Activity) context, intent);
    }

    /**
     * Shows the guide's preloaded comments on the closing page. getItem and getItemId return
     * placeholders, because item clicks are handled by the list listener reading commentsInfo
     * directly.
     */
    class CommentListAdapter extends BaseAdapter {

        private ArrayList<GuideContentComment> list = null;
        private DisplayImageOptions opts = null;

        public CommentListAdapter(ArrayList<GuideContentComment> dataList) {
            this.list = dataList;
            opts = ImageLoaderUtil.getCircleHeaderOption(90);
        }

        @Override
        public int getCount() {
            return list.size();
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
            // Recycles the row view but looks up its children on every call, and sets a new
            // picture click listener for the current row's user.
            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.item_guide_content_comment_list, null);
            }
            final GuideContentComment data = list.get(position);

            SmartImageView pic = (SmartImageView) convertView
                    .findViewById(R.id.img_item_guide_content_list);

            pic.setImageUrl(data.getFace_pic(), opts);
            pic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GoToOtherHome.goToUserHome(ActivityGuideContent.this, data.getUser_id());

                }
            });
            TextView title = (TextView) convertView
                    .findViewById(R.id.text_item_guide_content_title);
            // Shown as "user name:comment" in a single text view.
            title.setText(data.getUser_name() + ":" + data.getComment());

            TextView time = (TextView) convertView
                    .findViewById(R.id.text_item_guide_content_time);
            time.setText(data.getAdd_time());
            convertView.findViewById(R.id.img_vip).setVisibility("1".equals(data.getHand_daren()) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }

    /**
     * 关闭网络请求
     */
    @Override
    public void stopTask() {
        if (null != runningTask) {
            runningTask.cancel(true);
            runningTask = null;
        }
        if (null != runningTaskOne) {
            runningTaskOne.cancel(true);
            runningTaskOne = null;
        }
        if (null != runningTaskTwo) {
            runningTaskTwo.cancel(true);
            runningTaskTwo = null;
        }
    }

    /**
     * 飞花动画
     *
     * @param startX         动画开始X值
     * @param startY         动画开始Y值
     * @param animationVeiw  执行动画的View
     */
    public synchronized void animationView(int startX, int startY, final View animationVeiw) {
        float endX = animationVeiw.getLeft();
        float endY = animationVeiw.getTop();
        // Loaded once and reused, but its interpolator and end listener are set again on each
        // call.
        if (animationResult == null) {
            animationResult = AnimationUtils.loadAnimation(context, R.anim.crafter_result_animation);
        }
        translateAnimation = new TranslateAnimation((startX - endX), 0, (startY - endY), 0);
        translateAnimation.setDuration(600);
        // Keeps the view at its end position until the result animation takes over.
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        animationResult.setInterpolator(new BounceInterpolator());
        animationVeiw.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationVeiw.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                animationVeiw.startAnimation(animationResult);
            }
        });

        animationResult.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationVeiw.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs on the UI thread and applies every background result: it builds the pages on the first
     * load and reconciles the like, collect and follow controls with the server's replies.
     */
    private Handler handler = new Handler() {
        //处理异步任务的结果
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    if (guideInfo != null) {
                        // A guide that parsed but carries a false status is not shown. Only its
                        // message is toasted.
                        if (guideInfo.isStatus()) {
                            // Pages are built only on the first successful load. A later
                            // LOAD_SUCCESS just notifies the existing adapter.
                            if (guideContentAdapter == null) {
                                /**解析必备数据*/
                                toolsInfo = (ArrayList<GuideContentTools>) guideInfo.getTools();
                                materialInfo = (ArrayList<GuideContentTools>) guideInfo.getMaterial();
                                stepsInfo = (ArrayList<GuideContentStep>) guideInfo.getStep();
                                // Step image URLs are collected only when there are steps.
                                // Otherwise mStepImgUrls stays null, and the image click shows an
                                // error toast.
                                if (stepsInfo != null && stepsInfo.size() > 0) {
                                    mStepImgUrls = new ArrayList<String>();
                                    for (int i = 0; i < stepsInfo.size(); i++) {
                                        mStepImgUrls.add(stepsInfo.get(i).getPic());
                                    }
                                }
                                commentsInfo = (ArrayList<GuideContentComment>) guideInfo.getComment_list();
                                stepNum = stepsInfo.size();
                                // 设置步骤总页数
                                if (guideInfo.getTips() != null && guideInfo.getTips().length() != 0) {
                                    totalPage = stepsInfo.size() + 3;
                                    isHasTips = true;
                                } else {
                                    totalPage = stepsInfo.size() + 2;
                                    isHasTips = false;
                                }
                                guideContentAdapter = new MyPagerAdapter();
                                viewPager.setAdapter(guideContentAdapter);
                                //初始化收藏状态
                                if ("yes".equals(guideInfo.getIs_collect())) {
                                    cb_collect.setChecked(true);
                                }
                                /**初始化点赞*/
                                if ("yes".equals(guideInfo.getIs_laud())) {
                                    tb_laud.setChecked(true);
                                }
                                if (isFromComment) {
                                    // Jumps to the closing page, where the comments are.
                                    viewPager.setCurrentItem(guideContentAdapter.getCount() - 1);
                                    isFromComment = false;
                                }
                            } else {
                                guideContentAdapter.notifyDataSetChanged();
                                Utils.showToast(context, "更新View", 0);
                            }

                        } else {
                            Utils.showToastReal(context, guideInfo.getMsg(), 0);
                        }
                    } else {
                        Utils.showToast(context, getString(R.string.is_wrong), 0);
                    }
                    // Closes the progress dialog after every LOAD_SUCCESS outcome, including a
                    // false status or a null guide.
                    PromptManager.closeProgressDialog();
                    break;
                case LOAD_FALI:
                    PromptManager.closeProgressDialog();
                    Utils.showToast(context, getResources().getString(R.string.net_not_good), 0);
                    break;
                case COLLECT_SUCCESS:
                    // The server accepted the change. Collecting stores the guide JSON under its
                    // hand_id in "collectGuides" and plays the animation, and uncollecting removes
                    // that entry.
                    if (collectResp != null && collectResp.isStatus()) {
                        if (cb_collect.isChecked()) {
                            if (sp == null) {
                                sp = getSharedPreferences("collectGuides", MODE_PRIVATE);
                            }
                            SharedPreferences.Editor e = sp.edit();
                            e.putString(guideInfo.getHand_id(), currentGuideJsonStr);
                            e.commit();

                            animationView.setBackgroundResource(R.drawable.course_collected);
                            animationView(cb_collect.getLeft(), cb_collect.getTop(), animationView);
                        } else {
                            if (sp == null) {
                                sp = getSharedPreferences("collectGuides", MODE_PRIVATE);
                            }
                            SharedPreferences.Editor e = sp.edit();
                            e.remove(guideInfo.getHand_id());
                            e.commit();
                        }
                        Utils.showToastReal(context, collectResp.getMsg(), 0);

                        /**
                         * umeng 统计，仅在收藏操作成功后统计
                         */
                        if (statisicsMap == null) {
                            statisicsMap = new HashMap<String, String>();
                        } else {
                            statisicsMap.clear();
                        }
                        statisicsMap.put("guide_id", guideInfo.getHand_id());
                        statisicsMap.put("creater", guideInfo.getUser_id());
                        // Records the analytics event with the guide and its author.
                        MobclickAgent.onEvent(context, "CollectClickCount", statisicsMap);

                    } else {
                        // The server refused, or sent no response, so the box is reverted. Only
                        // the not-logged-in message also opens the login screen.
                        cb_collect.setChecked(!cb_collect.isChecked());
                        if (collectResp != null && "未登录".equals(collectResp.getMsg())) {
                            Login.gotoLogin(ActivityGuideContent.this, true);
                        }
                    }
                    isCollecting = false;
                    break;
                case COLLECT_FAIL:
                    // A request failure puts the box back to the state it had before the click.
                    cb_collect.setChecked(!cb_collect.isChecked());
                    isCollecting = false;
                    break;
                case SUPPORT_FAIL:
                    tb_laud.setChecked(!tb_laud.isChecked());
                    Utils.showToastReal(context, getString(R.string.net_not_good), 0);
                    break;
                case SUPPORT_SUCCESS:
                    // Success without a parsed response counts as failure: a network toast is
                    // shown and the toggle is reverted.
                    if (laudResp == null) {
                        Utils.showToastReal(context, getString(R.string.net_not_good), 0);
                        tb_laud.setChecked(!tb_laud.isChecked());
                        break;
                    }
                    if (laudResp.isStatus()) {
                        Utils.showToastReal(context, laudResp.getMsg(), 0);
                        /**
                         * umeng 统计，仅在点赞操作成功后统计
                         */
                        if (statisicsMap == null) {
                            statisicsMap = new HashMap<String, String>();
                        } else {
                            statisicsMap.clear();
                        }
                        // The animation plays only when a like is added, not when it is removed.
                        if (tb_laud.isChecked()) {
                            animationView.setBackgroundResource(R.drawable.crafter_laud_yes);
                            animationView(tb_laud.getLeft(), tb_laud.getTop(), animationView);
                        }
                        statisicsMap.put("guide_id", guideInfo.getHand_id());
                        MobclickAgent.onEvent(context, "LaudClickCount", statisicsMap);
                    } else {
                        // A refused like is reverted and its message toasted, and the
                        // not-logged-in message also opens login.
                        if ("未登录".equals(laudResp.getMsg())) {
                            Login.gotoLogin((Activity) context, true);
                        }
                        tb_laud.setChecked(!tb_laud.isChecked());
                        Utils.showToastReal(context, laudResp.getMsg(), 0);
                    }
                    break;
                case ATTENT_SUCCESS:
                    if (attentResp != null && attentResp.isStatus()) {
                        Utils.showToastReal(context, attentResp.getMsg(), 0);
                        if (statisicsMap == null) {
                            statisicsMap = new HashMap<String, String>();
                        } else {
                            statisicsMap.clear();
                        }
                        // The follow state flips only here, after the server confirms, and the
                        // button picture follows it.
                        isAttentioned = !isAttentioned;
                        changeAttentionBg(isAttentioned);
                        statisicsMap.put("attent_user_id", guideInfo.getUser_id());
                        MobclickAgent.onEvent(context, "FollowMemberClickCount", statisicsMap);

                    } else {
                        // A refusal leaves the follow state unchanged. With no response at all,
                        // nothing is shown, and the flag below still unblocks further clicks.
                        if (attentResp != null) {
                            if ("未登录".equals(attentResp.getMsg())) {
                                Login.gotoLogin(ActivityGuideContent.this, true);
                            }
                            Utils.showToastReal(context, attentResp.getMsg(), 0);
                        }
                    }
                    isAttentiong = false;
                    break;
                case ATTENT_FAIL:
                    // A network failure keeps the follow state and look from before the request.
                    isAttentiong = false;
                    changeAttentionBg(isAttentioned);
                    break;
                default:
                    break;
            }
        }
    };

}
