/*
 * Hosts a five-page tutorial editor: a pager whose fragments come from GuidesAdapter, a marker
 * menu tied to that pager, and previous and next buttons. Fragments put their input into
 * creatingGuideInfo under integer keys and report through onEnableUpListener whether the next
 * button may be enabled. Leaving a page forward calls upData, which turns that page's map into
 * paramsMap, and AsynFillData posts it on a background task. The result reaches MyHandler as
 * UP_INFO_SUCCESS or UP_INFO_FAIL, which then moves the pager to jumpPage or, after publishing,
 * opens the personal screen and finishes. MyHandler also routes loading and upload progress
 * messages to the fragment that owns that step.
 */
package com.selbemex.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.selbemex.engine.CreateGuideEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CGuideClassifyInfo;
import com.selbemex.pbean.CGuideMaterialInfo;
import com.selbemex.pbean.CGuideToolslInfo;
import com.selbemex.pbean.CommonResp;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.CGBaseFragment;
import com.selbemex.view.fragment.FragmentCGMaterial;
import com.selbemex.view.fragment.FragmentCGPublish;
import com.selbemex.view.fragment.FragmentCGStep;
import com.selbemex.view.fragment.FragmentCGTools;
import com.selbemex.view.fragment.FragmentCGuideTitle;
import com.selbemex.view.ui.InterruptViewPager;
import com.selbemex.view.ui.MenuCLinearLayout;
import com.umeng.analytics.MobclickAgent;
import com.wowsai.crafter4Android.qz.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 创建教程
 * <p>
 *
 */
public class ActivityCreateGuide extends FragmentActivity {
    /**
     * Tag for the LogUtil messages written by GuidesAdapter.
     */
    public static final String TAG = "FragmentCreateGuide2";
    /**
     * SALE_YES and SALE_NO are compared with the is_sale_material and is_sale_pro values in
     * upData, and SALE_NO is sent when a flag is absent.
     */
    public static final String SALE_YES = "1";
    public static final String SALE_NO = "0";
    private ImageButton ib_last, ib_next;
    private MenuCLinearLayout ll_markSpace;
    private InterruptViewPager viewPager;
    private GuidesAdapter guidesAdapter;
    /** 步骤 (从草稿箱跳转过来的) */
    public ArrayList<String> localStepPaths;
    /**
     * 当前步骤
     */
    private int currentStep = 0;
    /**
     * Highest page index reached so far; marker clicks can only target pages up to it, and the
     * page change listener raises it when the pager moves further.
     */
    private int currentMaxIndex;// 当前可以到达的最大的页面
    /**
     * Display width, passed to each PromptManager dialog this class shows.
     */
    private int winWidth;

    //基本信息
    public HashMap<Integer, HashMap<String, String>> creatingGuideInfo;// 暂存创建过程中各个步骤的数据
    public CGuideClassifyInfo cGuideClassifyInfo;
    /**
     * Set from MATERIAL_LOAD_SUCCESS and TOOLS_LOAD_SUCCESS messages, then put into the arguments
     * of a material or tools fragment whenever the adapter creates one again.
     */
    private CGuideMaterialInfo cGuideMaterialInfo;//材料
    private CGuideToolslInfo cGuideToolsInfo;// 工具
    /**
     * 教程的总步骤
     */
    private static final int TOTAL_COUNT = 5;


    //Message id
    private static final int UP_INFO_SUCCESS = 0;// 提交成功
    private static final int UP_INFO_FAIL = 1;// 提交失败
    /**
     * Ids of messages that MyHandler forwards to the step or publish fragment; UP_INFO_SUCCESS and
     * UP_INFO_FAIL are sent by AsynFillData as the literals 0 and 1.
     */
    public static final int STEP_UP_UPDATE = 38;// 步骤-更新进度
    public static final int STEP_UP_UPDATE_COUNT = 39;// 步骤-更新总进度
    public static final int STEP_UP_ERROR = 36;// 步骤 出错
    public static final int STEP_UP_COMPLETE = 37;// 步骤 Complete
    public static final int COVER_UP_COMPLETE = 42;// 封面上完成
    public static final int COVER_UP_ERROR = 44;// 封面上Error
    public static final int COVER_UP_UPDATE = 41;// 封面上回报进度
    public static final int COVER_UP_COUNT = 43;// 封面总的
    /**
     * Load results for the tools and material pages; on success msg.obj carries the loaded info,
     * which MyHandler caches before forwarding.
     */
    public static final int TOOLS_LOAD_SUCCESS = 24;// 工具加载成功
    public static final int TOOLS_LOAD_FALI = 25;// 工具加载失败
    public static final int MATERIAL_LOAD_SUCCESS = 12;// 材料加载成功
    public static final int MATERIAL_LOAD_FALI = 13;// 材料加载失败
    // 教程编号
    public String guideId;

    /**
     * Only the value "1" turns on the sale fields in upData and the seller setup of the publish
     * page; it is replaced from the draft intent or from the first successful save response.
     */
    private String business = "0";// 0 用户 1商家
    //数据
    private HashMap<String, String> theInfoMap;
    /**
     * Request parameters, cleared and refilled on each upData call and read by the background
     * task.
     */
    private HashMap<String, String> paramsMap;
    /**
     * Written in onPostExecute before the result message is sent, so MyHandler can read the
     * returned id, business flag and message.
     */
    private CommonResp upInfoResp;
    //创建时从草稿箱进来
    private int creatingStepFromDraft;
    //获取焦点视图的隐藏
    private InputMethodManager imm;
    //回调
    private CGBaseFragment.OnEnableUpListener onEnableUpListener;
    /**
     * Created with the instance so it exists before any fragment is built; it also runs the
     * delayed keyboard actions.
     */
    public MyHandler myHandler = new MyHandler(this);
    //异步访问网络
    private AsyncTask<String, Void, Boolean> runningTask;
    //当前任务
    private String currentWaitTask;
    //跳转
    private int jumpPage;
    //FRAGMENT引用
    private WeakReference<CGBaseFragment> titleFragments = null;
    /**
     * Weak references to the page fragments, filled only when GuidesAdapter.getItem creates that
     * page and null before then.
     */
    private WeakReference<CGBaseFragment> materialFragments = null;
    private WeakReference<CGBaseFragment> toolsFragments = null;
    private WeakReference<CGBaseFragment> stepsFragments = null;
    private WeakReference<CGBaseFragment> publishFragments = null;

    /************************************************************/

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crafter_cguide1);
        //固定竖屏看
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Order matters: initData fills creatingGuideInfo before fragments exist, initView finds
        // the buttons that setListener wires, and ininCreatingState runs last because
        // changeNextBtState needs onEnableUpListener.
        initData();
        initTitleView();
        layout();
        initView();
        setListener();
        ininCreatingState();

    }

    /**
     * 默认实现
     */
    protected void initData() {
        // Screen width taken from the default display, used only for dialog sizing.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        winWidth = wm.getDefaultDisplay().getWidth();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        paramsMap = new HashMap<String, String>();
        // Defaults for a new tutorial; a draft launch replaces the info map below.
        currentMaxIndex = 0;
        creatingGuideInfo = new HashMap<Integer, HashMap<String, String>>();

        //从草稿箱跳转过来
        Intent intent = getIntent();
        // -1 is the default and means the activity was not opened from a draft.
        creatingStepFromDraft = intent.getIntExtra("creatingStep", -1);
        if (-1 != creatingStepFromDraft) {
            // Replaces the empty map with the draft's saved page data, so changeNextBtState can
            // read it at once.
            creatingGuideInfo = (HashMap<Integer, HashMap<String, String>>) intent.getSerializableExtra("creatingGuideInfo");
            localStepPaths = intent.getStringArrayListExtra("stepPicUrls");
            guideId = intent.getStringExtra("guideId");
            // If this extra is absent getStringExtra returns null, and the later "1".equals checks
            // then treat the author as not a merchant.
            business = intent.getStringExtra("business");
        }
    }

    /**
     * 创建Title
     */
    protected void initTitleView() {

    }

    /**
     * 初始化控件
     */
    protected void initView() {
        guidesAdapter = new GuidesAdapter(getSupportFragmentManager());
        viewPager = (InterruptViewPager) findViewById(R.id.vp_cguide);
        viewPager.setAdapter(guidesAdapter);
        // A limit of 5 covers all five pages, so no page is destroyed for being too far from the
        // current one while moving between them.
        viewPager.setOffscreenPageLimit(5);
        ib_last = (ImageButton) findViewById(R.id.ib_last);
        ib_next = (ImageButton) findViewById(R.id.ib_next);
        //菜单
        ll_markSpace = (MenuCLinearLayout) findViewById(R.id.mll_space);
        // Hands the pager to the marker menu, whose page change callback later updates
        // currentStep.
        ll_markSpace.intMenuLinearLayout(viewPager);

    }

    /**
     * 初始化状态（是否从草稿箱过来的）
     */
    private void ininCreatingState() {
        // For a draft, open the saved step, mark it as the furthest reachable page so earlier
        // markers stay usable, and refresh the next button from the restored data.
        if (creatingStepFromDraft > -1) {
            viewPager.setCurrentItem(creatingStepFromDraft, true);
            ll_markSpace.initMenusState(creatingStepFromDraft);
            currentStep = creatingStepFromDraft;
            currentMaxIndex = creatingStepFromDraft;
            jumpPage = 4;
            changeNextBtState();
        }
    }

    /**
     * 全局Title设置
     */
    protected void layout() {

    }

    /**
     * 默认实现
     */
    protected void setListener() {
        // 当前步骤数据是否安全
        onEnableUpListener = new CGBaseFragment.OnEnableUpListener() {
            @Override
            public void onCurrentStepDataEnable() {
                // Enabling also swaps in the "yes" arrow drawable; disabling below only changes
                // the enabled flag.
                ib_next.setBackgroundResource(R.drawable.crafter_cguide_nextarrow_yes);
                ib_next.setEnabled(true);
            }

            @Override
            public void onCurrentStepDataUnEnable() {

                ib_next.setEnabled(false);
            }
        };
        // 菜单点击
        ll_markSpace.setOnMarkClickListener(new MenuCLinearLayout.OnMarkClickListener() {
            @Override
            public void onStepMarkClickListener(int step) {
                // Only a different page that has already been reached can be chosen; isLegalAction
                // blocks leaving page 3 while a step is still being edited.
                if (step != currentStep && step <= currentMaxIndex) {// 跳转的步骤不相同,并且小于目前可以到达的步骤
                    // 对跳转步骤点进行拦截
                    if (isLegalAction(currentStep)) {// 根据当前步骤做检测
                        // Behind the furthest page, the current page is saved first and the jump
                        // happens in MyHandler after success; for example currentStep 1,
                        // currentMaxIndex 3, click 0: upData(1), jumpPage 0, then the pager moves.
                        // On the furthest page the pager moves without saving.
                        if (currentStep != currentMaxIndex) {// 如果不是当前可以到达的最大步骤,就更新数据
                            hideSoftKeyboard(0);
                            upData(currentStep);
                            jumpPage = step;
                        } else {// 否则就直接跳转
                            viewPager.setCurrentItem(step, true);
                        }
                    }
                }
            }
        });
        ll_markSpace.setOnMPageChangeListener(new MenuCLinearLayout.OnMPageChangeListener() {
            @Override
            public void onMPagerChang(int position) {
                // Every page change refreshes the next button for the new page and raises
                // currentMaxIndex when the pager has gone past it.
                currentStep = position;
                changeNextBtState();
                if (position > currentMaxIndex) {// 发生真实跳转,即滑动到下一个页面
                    currentMaxIndex = position;
                }
            }
        });

        ib_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 4 is the last page, so the next button does nothing there.
                if (4 != currentStep) {
                    if (isLegalAction(currentStep)) {
                        //隐藏键盘
                        hideSoftKeyboard(0);
                        upData(currentStep);
                        // Set after upData starts its task; the result is handled on the main
                        // thread later, so MyHandler reads this value. If upData returns early (no
                        // network or a bad price), no message comes and the pager stays.
                        jumpPage = currentStep + 1;
                    }
                }
            }
        });
        ib_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backward moves need no save; on page 0 the exit prompt is shown instead.
                if (isLegalAction(currentStep)) {
                    if (currentStep != 0) {
                        //隐藏键盘
                        hideSoftKeyboard(0);
                        viewPager.setCurrentItem(currentStep - 1, true);// 切换到上一个Item
                    } else {
                        // 第一页则弹出退出提示
                        PromptManager.showDialogAlternative(ActivityCreateGuide.this, "是否退出创建(草稿箱可继续编辑)", winWidth);
                    }
                }
            }
        });
        // Returning true consumes every touch, so swipes never change pages; only the buttons and
        // markers move the pager.
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                return true;
            }
        });
    }

    public void onClick(View v) {
    }

    /**
     * 当前操作是否合法
     */
    private boolean isLegalAction(int currentStep) {
        // Only page 3 has a check: while the step fragment reports an open step edit, a toast is
        // shown and navigation is refused.
        if (3 == currentStep) {
            if (null != stepsFragments) {
                FragmentCGStep fragmentCGStep = (FragmentCGStep) stepsFragments.get();
                if (null != fragmentCGStep) {
                    if (fragmentCGStep.isEditSteping()) {
                        // 步骤未点击完成
                        Utils.showToastReal(ActivityCreateGuide.this, R.string.complete_editingstep, Toast.LENGTH_SHORT);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard(long delay) {
        // The focused view is taken now, while the hide runs after the delay on myHandler; with no
        // focused view nothing is posted.
        final View focusView = getCurrentFocus();
        if (null != focusView) {
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, delay);
        }

    }
    /**
     * 打开软键盘
     */
    public void openSoftKeyboard(long delay) {
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // toggleSoftInput flips the keyboard state, so it opens the keyboard only when it
                // is currently hidden.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, delay);

    }

    /**
     * 把创建的数据提交
     */
    public void upData(int infoStep) {
        // 所有步骤下的信息都首先会填到这里,再提交
        paramsMap.clear();
        // Each case fills paramsMap from one page's map and sets the progress text; a step outside
        // 0 to 4 sends only hand_id, if known.
        switch (infoStep) {
            case 0:
                currentWaitTask = "正在保存教程信息...";
                // Page 0 sends the title and brief under the keys the server expects.
                theInfoMap = creatingGuideInfo.get(2000);
                paramsMap.put("subject", theInfoMap.get("guideTitle"));
                paramsMap.put("summary", theInfoMap.get("guideBrief"));
                break;
            case 1:
                currentWaitTask = "正在保存材料信息...";
                theInfoMap = creatingGuideInfo.get(2001);
                List<HashMap<String, String>> materials = new LinkedList<HashMap<String, String>>();
                // Each name to count entry becomes one object; for example {wool=2} gives
                // [{"name":"wool","num":"2"}]. Order follows HashMap iteration, not entry order.
                Iterator<Map.Entry<String, String>> iterator = theInfoMap.entrySet().iterator();
                Map.Entry<String, String> entry;
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    HashMap<String, String> material = new HashMap<String, String>();
                    material.put("name", entry.getKey());
                    material.put("num", entry.getValue());
                    materials.add(material);

                }
                String materialJson = JSON.toJSONString(materials);
                paramsMap.put("material", materialJson);
                break;
            case 2:
                currentWaitTask = "正在保存工具信息...";
                theInfoMap = creatingGuideInfo.get(2002);
                //转化为想要的格式
                List<HashMap<String, String>> tools = new LinkedList<HashMap<String, String>>();
                // Same conversion as materials: each tool name and count becomes a {"name","num"}
                // object in a JSON array.
                Iterator<Map.Entry<String, String>> iteTools = theInfoMap.entrySet().iterator();
                Map.Entry<String, String> stringString;
                while (iteTools.hasNext()) {
                    stringString = iteTools.next();
                    HashMap<String, String> tool = new HashMap<String, String>();
                    tool.put("name", stringString.getKey());
                    tool.put("num", stringString.getValue());
                    tools.add(tool);
                }
                //转化为json字符串
                String toolsJson = JSON.toJSONString(tools);
                paramsMap.put("tools", toolsJson);
                break;
            case 3:
                currentWaitTask = "正在保存步骤信息...";
                theInfoMap = creatingGuideInfo.get(2003);
                // 图片的大图  key=localPath   value=网络uri
                HashMap<String, String> stepPicsSmaToBig = creatingGuideInfo.get(2003);
                // 文字描述  key=localPath   value=文字描述
                HashMap<String, String> stepDesSmaToDes = creatingGuideInfo.get(2004);

                List<HashMap<String, String>> steps = new LinkedList<HashMap<String, String>>();
                // Steps keep the order of localStepPaths; each path looks up its picture URI and
                // its text, and a path missing from a map yields a null field. Paths [a, b] give
                // [{"pic":uriA,"content":textA},{"pic":uriB,"content":textB}].
                for (int i = 0; i < localStepPaths.size(); i++) {
                    HashMap<String, String> step = new HashMap<String, String>();
                    String imageUri = stepPicsSmaToBig.get(localStepPaths.get(i));
                    String setpDesc = stepDesSmaToDes.get(localStepPaths.get(i));
                    step.put("pic", imageUri);
                    step.put("content", setpDesc);
                    steps.add(step);
                }
                //转化为json字符串
                String stepsInfoJson = JSON.toJSONString(steps);
                paramsMap.put("step", stepsInfoJson);
                break;
            case 4:
                currentWaitTask = "正在发布教程...";
                theInfoMap = creatingGuideInfo.get(2005);
                // The first category id is always added and the second only when present, so the
                // JSON array has one or two entries, e.g. ["12","34"].
                List<String> guideCate = new ArrayList<String>();
                guideCate.add(theInfoMap.get("classify1ID"));
                String classify2ID = theInfoMap.get("classify2ID");
                if (null != classify2ID) {
                    guideCate.add(theInfoMap.get("classify2ID"));
                }
                //转化为json字符串
                String guideCateJson = JSON.toJSONString(guideCate);
                paramsMap.put("gcate_3", guideCateJson);

                paramsMap.put("difficulty", theInfoMap.get("difficulty"));
                paramsMap.put("made_time", theInfoMap.get("made_time"));
                // Tips are optional and left out when absent.
                if (theInfoMap.containsKey("tips")) {
                    paramsMap.put("tips", theInfoMap.get("tips"));
                }
                // Sale fields are sent only for merchants; for other authors none of them is
                // added.
                if ("1".equals(business)) {
                    // 是否出售材料
                    if (theInfoMap.containsKey("is_sale_material")) {
                        paramsMap.put("is_sale_material", theInfoMap.get("is_sale_material"));

                    } else {
                        paramsMap.put("is_sale_material", SALE_NO);
                    }
                    // When materials are for sale the price must parse to a number above 0; a
                    // missing, unparsable or zero price (e.g. "abc" or "0") shows a dialog and
                    // returns without sending anything, while "12.5" is sent as typed.
                    if (SALE_YES.equals(theInfoMap.get("is_sale_material"))) {
                        if (theInfoMap.containsKey("price_material")) {

                            double materialPrice = 0;
                            try {
                                materialPrice = Double.parseDouble(theInfoMap.get("price_material"));
                            } catch (Exception e) {
                                //无所谓
                            }
                            if (materialPrice > 0) {

                                paramsMap.put("price_material", theInfoMap.get("price_material"));
                            } else {
                                showDialog(getString(R.string.cguide_sale_price_illegality), "我知道了", false, null);
                                return;
                            }
                        } else {
                            showDialog(getString(R.string.cguide_sale_price_illegality), "我知道了", false, null);
                            return;
                        }
                    } else {
                        // When not selling, the stored price is still sent, or "0.00" if none was
                        // entered.
                        if (theInfoMap.containsKey("price_material")) {
                            paramsMap.put("price_material", theInfoMap.get("price_material"));
                        } else {
                            paramsMap.put("price_material", "0.00");
                        }
                    }
                    // 是否出售成品
                    if (theInfoMap.containsKey("is_sale_pro")) {
                        paramsMap.put("is_sale_pro", theInfoMap.get("is_sale_pro"));
                    } else {
                        paramsMap.put("is_sale_pro", SALE_NO);
                    }
                    // Same rules as materials, applied to the finished product flag and price.
                    if (SALE_YES.equals(theInfoMap.get("is_sale_pro"))) {
                        if (theInfoMap.containsKey("price_pro")) {
                            double proPrice = 0;
                            try {
                                proPrice = Double.parseDouble(theInfoMap.get("price_pro"));
                            } catch (Exception e) {
                                //无所谓
                            }
                            if (proPrice > 0) {

                                paramsMap.put("price_pro", theInfoMap.get("price_pro"));
                            } else {
                                showDialog(getString(R.string.cguide_sale_price_illegality), "我知道了", false, null);
                                return;
                            }
                        } else {
                            showDialog(getString(R.string.cguide_sale_price_illegality), "我知道了", false, null);
                            return;
                        }
                    } else {
                        if (theInfoMap.containsKey("price_pro")) {
                            paramsMap.put("price_pro", theInfoMap.get("price_pro"));
                        } else {
                            paramsMap.put("price_pro", "0.00");
                        }
                    }
                }
                // Added only on the publish page, marking this request as a release rather than a
                // save.
                paramsMap.put("release", "yes");
                break;
            default:

                break;
        }
        // With no network a toast is shown and no request or result message follows.
        if (!NetUtil.cheackNet(getApplicationContext())) {
            Utils.showToastReal(ActivityCreateGuide.this, getString(R.string.net_out), Toast.LENGTH_SHORT);
        } else {
            // 当前教程的hand_id不为null表示这个信息可能已经存在
            if (null == guideId) {
                AsynFillData("http://www.handcraft.example/index.php?m=Mobq_handmade&a=add", paramsMap);
                PromptManager.showProgressDialog(ActivityCreateGuide.this, "申请创建教程...", runningTask);
            } else {
                paramsMap.put("hand_id", guideId);
                AsynFillData("http://www.handcraft.example/index.php?m=Mobq_handmade&a=save", paramsMap);
                PromptManager.showProgressDialog(ActivityCreateGuide.this, currentWaitTask, runningTask);

            }
        }

    }

    /**
     * 弹出对话框函数
     */
    private void showDialog(String promptContent, String promptTitle, boolean clickJump, Intent intent) {
        // clickJump picks the hint variant: with an intent the dialog can jump to it, without one
        // the hint is told true; with clickJump false the hint is told false.
        if (clickJump) {
            if (null != intent) {
                PromptManager.showDialogSimpleHintWithJump(ActivityCreateGuide.this, promptContent, promptTitle, winWidth, intent);
            } else {
                PromptManager.showDialogSimpleHint(ActivityCreateGuide.this, promptContent, promptTitle, winWidth, true);
            }
        } else {
            PromptManager.showDialogSimpleHint(ActivityCreateGuide.this, promptContent, promptTitle, winWidth, false);
        }
    }

    /**
     * 异步填充请求
     *
     * @param url
     * @param paramMap
     */
    private void AsynFillData(final String url, final HashMap<String, String> paramMap) {
        // Each call replaces runningTask. The URL comes in as params[0] from execute, while
        // paramMap is the shared paramsMap field, read on the background thread.
        runningTask = new AsyncTask<String, Void, Boolean>() {
            private CreateGuideEngine createGuideEngine;

            @Override
            protected Boolean doInBackground(String... params) {
                createGuideEngine = BeanFactory.getImpl(CreateGuideEngine.class);
                return createGuideEngine.upRecentInfo(params[0], paramMap);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // onPostExecute runs on the main thread; only a true result with a non-null
                // response whose status is true becomes message 0, and every other outcome becomes
                // message 1.
                if (result) {
                    // 提交基本信息
                    upInfoResp = createGuideEngine.getUpInfoRep();
                    if (upInfoResp != null) {
                        if (upInfoResp.isStatus()) {
                            myHandler.sendEmptyMessage(0);
                        } else {
                            myHandler.sendEmptyMessage(1);
                        }
                    } else {
                        myHandler.sendEmptyMessage(1);
                    }
                } else {
                    myHandler.sendEmptyMessage(1);
                }
                // The progress dialog closes in every outcome.
                PromptManager.closeProgressDialog();
                super.onPostExecute(result);
            }
        };

        runningTask.execute(url);
    }

    /**
     * 改变下一步或者发布按钮的状态
     */
    public void changeNextBtState() {
        // Starts false, so page 4 and unknown pages always disable the next button.
        boolean isEnableNext = false;
        switch (currentStep) {
            case 0:
                theInfoMap = creatingGuideInfo.get(2000);
                String guideTitle = theInfoMap.get("guideTitle");
                String guideBrief = theInfoMap.get("guideBrief");
                // The title needs at least two characters and the brief at least one: "ab" with
                // "x" enables, "a" with "x" does not.
                isEnableNext = (null != guideTitle && guideTitle.length() > 1)
                        && (null != guideBrief && guideBrief.length() > 0);
                break;
            case 1:
                theInfoMap = creatingGuideInfo.get(2001);
                // The material and tools pages need at least one entry in their map.
                isEnableNext = (null != theInfoMap && theInfoMap.size() > 0);
                break;
            case 2:
                theInfoMap = creatingGuideInfo.get(2002);
                isEnableNext = (null != theInfoMap && theInfoMap.size() > 0);
                break;
            case 3:
                // The step page needs at least one local step path.
                isEnableNext = 0 != localStepPaths.size();
                break;
            case 4:
                break;
            default:

                break;
        }
        if (isEnableNext) {
            onEnableUpListener.onCurrentStepDataEnable();
        } else {
            onEnableUpListener.onCurrentStepDataUnEnable();
        }
    }


    /**
     * 默认实现
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the step fragment while on page 3 and to the publish fragment on any other
        // page.
        if (3 == currentStep) {
            stepsFragments.get().onActivityResult(requestCode, resultCode, data);
        } else {
            publishFragments.get().onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back shows the exit prompt and returns false; together with onKeyUp swallowing back, the
        // default back handling never runs.
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:// 监控/拦截/屏蔽返回键
                PromptManager.showDialogAlternative(this, "是否退出创建(草稿箱可继续编辑)", winWidth);
                break;

            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:// 监控/拦截/屏蔽返回键
                break;

            default:
                flag = super.onKeyUp(keyCode, event);
                break;
        }
        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing and session tracking, paired with the calls in onPause.
        MobclickAgent.onPageStart(this.getClass().getCanonicalName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {

        // 清除图片缓存
        ImageLoaderUtil.clearImageloaderMemory();
        System.gc();
        super.onDestroy();
    }

    // ==============adapter===================
    private class GuidesAdapter extends FragmentStatePagerAdapter {

        public GuidesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount limits positions to 0 through 4, and each of them assigns a fragment and
            // records its weak reference for MyHandler.
            CGBaseFragment fragment = null;
            LogUtil.i(TAG, "getItem" + position);
            if (0 == position) {
                fragment = new FragmentCGuideTitle();
                titleFragments = new WeakReference<>(fragment);

            } else if (1 == position) {
                fragment = new FragmentCGMaterial();
                // Cached load results are passed as arguments only when already loaded.
                if (null != cGuideMaterialInfo) {
                    Bundle dataBundle = new Bundle();
                    dataBundle.putSerializable("cGuideMaterialInfo", cGuideMaterialInfo);
                    fragment.setArguments(dataBundle);
                }
                materialFragments = new WeakReference<CGBaseFragment>(fragment);
            } else if (2 == position) {
                fragment = new FragmentCGTools();
                if (null != cGuideToolsInfo) {
                    Bundle dataBundle = new Bundle();
                    dataBundle.putSerializable("cGuideToolsInfo", cGuideToolsInfo);
                    fragment.setArguments(dataBundle);
                }
                toolsFragments = new WeakReference<CGBaseFragment>(fragment);
            } else if (3 == position) {
                fragment = new FragmentCGStep();
                stepsFragments = new WeakReference<CGBaseFragment>(fragment);
            } else if (4 == position) {
                fragment = new FragmentCGPublish();

                //针对商家升级的资格判断
                if ("1".equals(business)) {

                    ((FragmentCGPublish) fragment).setSellQualification(false);

                }
                publishFragments = new WeakReference<CGBaseFragment>(fragment);
            }
            // Every page gets the shared handler to post its messages and the listener that drives
            // the next button.
            fragment.setHandler(myHandler);
            fragment.setOnEnableUpListener(onEnableUpListener);
            return fragment;
        }


        @Override
        public int getCount() {
            // TOTAL_COUNT fixes the pager at five pages.
            return TOTAL_COUNT;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtil.i(TAG, "instantiateItem" + position);
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A destroyed fragment drops its listener, so it no longer reaches this activity's
            // next button.
            CGBaseFragment cgBaseFragment = (CGBaseFragment) object;
            cgBaseFragment.setOnEnableUpListener(null);
            LogUtil.i(TAG, "destroyItem" + position);
            super.destroyItem(container, position, object);
        }
    }

    /**
     * 数据到达后的Handler
     */
    static class MyHandler extends Handler {
        /**
         * Reused for each publish event: created once, then cleared.
         */
        private HashMap<String, String> statisicsMap;
        /**
         * Held weakly so a queued message does not keep the activity alive; messages arriving
         * after it is collected are ignored.
         */
        WeakReference<ActivityCreateGuide> mActivity;

        MyHandler(ActivityCreateGuide activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityCreateGuide theActivity = mActivity.get();
            if (null != theActivity) {
                switch (msg.what) {
                    // Load and upload messages go to the fragment for that step, read through its
                    // weak reference.
                    case MATERIAL_LOAD_FALI:
                        // 材料获取失败
                        theActivity.materialFragments.get().doResult(msg);
                        break;
                    case MATERIAL_LOAD_SUCCESS:
                        // 材料获取成功
                        theActivity.cGuideMaterialInfo = (CGuideMaterialInfo) msg.obj;
                        theActivity.materialFragments.get().doResult(msg);
                        break;
                    case TOOLS_LOAD_FALI:
                        // 工具获取失败
                        theActivity.toolsFragments.get().doResult(msg);
                        break;
                    case TOOLS_LOAD_SUCCESS:
                        // 工具获取成功
                        theActivity.cGuideToolsInfo = (CGuideToolslInfo) msg.obj;
                        theActivity.toolsFragments.get().doResult(msg);

                        break;
                    case STEP_UP_ERROR:
                        theActivity.stepsFragments.get().doResult(msg);
                        break;
                    case STEP_UP_COMPLETE:
                        theActivity.stepsFragments.get().doResult(msg);
                        break;
                    case STEP_UP_UPDATE:
                        theActivity.stepsFragments.get().doResult(msg);
                        break;
                    case STEP_UP_UPDATE_COUNT:
                        theActivity.stepsFragments.get().doResult(msg);
                        break;
                    case COVER_UP_UPDATE:
                        theActivity.publishFragments.get().doResult(msg);
                        break;
                    case COVER_UP_COMPLETE:
                        theActivity.publishFragments.get().doResult(msg);
                        break;
                    case COVER_UP_COUNT:
                        theActivity.publishFragments.get().doResult(msg);
                        break;
                    case UP_INFO_SUCCESS:
                        // 提交状态成功
                        if (TextUtils.isEmpty(theActivity.guideId)) {
                            theActivity.guideId = theActivity.upInfoResp.getHand_id();
                            theActivity.business = theActivity.upInfoResp.getBusiness();
                            if ("1".equals(theActivity.business) && null != theActivity.publishFragments) {//商家
                                FragmentCGPublish fragmentCGPublish = (FragmentCGPublish) theActivity.publishFragments.get();
                                if (null != fragmentCGPublish) {

                                    fragmentCGPublish.initSellSpace(false);

                                }
                            }
                        }//如果创建跳转过来的，会传入guideId，新建教程会在接口返回时获取guideId
                        // jumpPage 4 while already on page 4 means a publish: record the event
                        // with the step count, open the personal screen and finish. Otherwise the
                        // pager moves to jumpPage; for example next on page 1 sets jumpPage 2, and
                        // after success the pager moves to page 2, where the page listener updates
                        // currentStep and currentMaxIndex.
                        if (-1 != theActivity.jumpPage) {
                            // 跳转的页面是发布
                            if (4 == theActivity.jumpPage && theActivity.jumpPage == theActivity.currentStep) {
                                // 这里做下统计
                                // PublishGuideClickCount 发布教程点击数
                                // guide_id 教程ID  guide_step 教程步骤数
                                if (null == statisicsMap) {
                                    statisicsMap = new HashMap<String, String>();
                                } else {
                                    statisicsMap.clear();
                                }
                                statisicsMap.put("guide_id", theActivity.guideId);
                                statisicsMap.put("guide_step", theActivity.localStepPaths.size() + "");
                                MobclickAgent.onEvent(theActivity, "PublishGuideClickCount", statisicsMap);
                                Intent toMyCourse = new Intent(theActivity, ActivityPersonal.class);
                                toMyCourse.putExtra("type", 0);
                                theActivity.startActivity(toMyCourse);
                                theActivity.finish();
                            } else {
                                theActivity.viewPager.setCurrentItem(theActivity.jumpPage, true);
                            }
                        }

                        break;
                    case UP_INFO_FAIL:// 提交状态失败
                        // The same publish test chooses between the publish and save failure
                        // toasts.
                        if (4 == theActivity.jumpPage && theActivity.jumpPage == theActivity.currentStep) {
                            Utils.showToastReal(theActivity, "发布失败了", 0);
                        } else {
                            Utils.showToastReal(theActivity, "保存失败了", 0);
                        }
                        // A response with one specific message text sends the user to
                        // Login.gotoLogin; any other server message is shown as a toast.
                        if (null != theActivity.upInfoResp) {
                            if ("未登录".equals(theActivity.upInfoResp.getMsg())) {
                                Login.gotoLogin(theActivity, true);
                            } else {
                                Utils.showToastReal(theActivity, theActivity.upInfoResp.getMsg(), 0);
                            }
                        }

                        break;
                    default:

                        break;
                }
            }
        }


    }

}
