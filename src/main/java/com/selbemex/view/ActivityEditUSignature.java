/*
 * Lets the user edit their signature. The current text arrives in the "signatrue" intent extra and
 * is pre-filled unless it is empty or the fixed placeholder sentence. On save, the trimmed text is
 * validated and posted as the "des" parameter through a background MyHttpTask. The task's
 * onPostExecute hands the UserEngine outcome to myHandler as a message. myHandler toasts the
 * server's message and, on a true status, returns the new text under "signatrue" with RESULT_OK.
 */
package com.selbemex.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.CheckUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.wowsai.crafter4Android.qz.R;

import java.util.HashMap;

/**
 * 个性签名界面
 *
 */
public class ActivityEditUSignature extends BaseActivity {
    private ImageButton ib_back;//返回
    private TextView tv_back;//返回
    private TextView tv_save;//保存
    private EditText et_userSignature;//个性签名编辑文本框
    private Context mContext;
    /**
     * Holds the most recently started update task; it is assigned only inside AsynFillData, once
     * per save.
     */
    private BaseActivity.MyHttpTask<String, Boolean> runningTask;
    /**
     * Filled from the intent in initData, then overwritten with the trimmed input on save;
     * myHandler returns whatever it holds when the success message is handled.
     */
    private String signatrue;
    private static String TAG = "ActivityEditUNickName";
    private final int UPDATE_SUCCESS = 1004;
    private final int UPDATE_FIAL = 1005;
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_SUCCESS:
                    CommonResp commonResp = (CommonResp) msg.obj;
                    // The server's message is toasted for both outcomes, and only a true status
                    // sends the result back and closes the screen.
                    Utils.showToastReal(mContext, commonResp.getMsg(), Toast.LENGTH_SHORT);
                    if (commonResp.isStatus()) {
                        Intent intent = new Intent();
                        intent.putExtra("signatrue", signatrue);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                case UPDATE_FIAL:
                    Utils.showToastReal(context, "出错了亲~", Toast.LENGTH_SHORT);
                    LogUtil.i(TAG, "发生了错误");
                    break;
            }
        }
    };

    @Override
    protected void mySetContentView() {
        setContentView(R.layout.crafter_me_signature);
    }

    @Override
    protected void initData() {
        mContext = this;
        signatrue = getIntent().getStringExtra("signatrue");
        // The fixed placeholder sentence is never copied into the editor, so saving without typing
        // sends an empty signature instead of that sentence; et_userSignature must already be
        // bound by initView.
        if (signatrue!=null && !"".equals(signatrue) && !"这个家伙比较懒，什么都没留下！".equals(signatrue)) {
            et_userSignature.setText(signatrue);
            et_userSignature.setSelection(signatrue.length());
        }
    }

    @Override
    protected void initTitleView() {

    }

    @Override
    protected void initView() {
        ib_back = (ImageButton) findViewById(R.id.ib_user_signature_back);
        tv_back = (TextView) findViewById(R.id.tv_cancel);
        tv_save = (TextView) findViewById(R.id.tv_save);
        et_userSignature = (EditText) findViewById(R.id.et_user_signature);
    }

    @Override
    protected void layout() {

    }

    @Override
    protected void setListener() {
        ib_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                // An empty signature is allowed, since the lower bound is 0. For example, "  hi "
                // is sent as "hi", and text failing the 0–80 check returns before any request or
                // dialog.
                signatrue = et_userSignature.getText().toString().trim();
                if (!CheckUtil.isStringValid(signatrue, 0, 80)) {
                    Utils.showToastReal(context, "个性签名不能超过80个字。", Toast.LENGTH_SHORT);
                    return;
                }
                PromptManager.showProgressDialog(mContext, "正在更新个性签名...", runningTask);
                //开启异步任务获取网络数据
                HashMap<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("des", signatrue);//添加个性签名到参数表
                AsynFillData("http://www.crafts-app.example/index.php?m=Mobq_member&a=passport", paramMap);
                break;
            // The image button and the cancel text share one branch, so both leave without sending
            // anything or setting a result.
            case R.id.ib_user_signature_back:
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void stopTask() {

    }

    /**
     * Performs the request on a worker thread and reports on the UI thread. A true result with a
     * non-null CommonResp becomes UPDATE_SUCCESS carrying that response; a false result or a null
     * response becomes UPDATE_FIAL.
     */
    private void AsynFillData(String url, final HashMap<String, String> paramMap) {
        runningTask = new BaseActivity.MyHttpTask<String, Boolean>() {
            private UserEngine userEngine;

            @Override
            protected Boolean doInBackground(String... params) {//子线程中的耗时操作，获取UserEngine并提交更新请求
                // Keeping the engine as a task field lets onPostExecute read the update response
                // from the same instance that sent the request.
                userEngine = BeanFactory.getImpl(UserEngine.class);
                return userEngine.requestUser(url, paramMap);

            }

            //UI线程中处理服务器返回的结果
            protected void onPostExecute(Boolean result) {
                if (result) {
                    CommonResp commonResp = userEngine.getUserInfoUpdateResp();
                    if (commonResp != null) {
                        Message message = myHandler.obtainMessage();
                        message.what = UPDATE_SUCCESS;
                        message.obj = commonResp;
                        myHandler.sendMessage(message);
                        LogUtil.i(TAG, "更新签名得到服务器响应发送handler消息" + result);
                    } else {
                        myHandler.sendEmptyMessage(UPDATE_FIAL);
                    }
                } else {
                    myHandler.sendEmptyMessage(UPDATE_FIAL);
                }
                // The handler message is only queued here, so the progress dialog is closed before
                // the toast appears or the activity finishes.
                PromptManager.closeProgressDialog();
                super.onPostExecute(result);
            }
        };
        runningTask.executeProxy(url);//开启异步任务，将数据传给url
    }



}
