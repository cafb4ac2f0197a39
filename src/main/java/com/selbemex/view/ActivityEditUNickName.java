/*
 * Lets the user change their nickname. The current name arrives in the "username" intent extra and
 * is pre-filled into the input. On save, the trimmed text is validated and posted as the nick_name
 * parameter by a background MyHttpTask. The task's onPostExecute turns the UserEngine outcome into
 * a message for myHandler. myHandler shows the server's message and, when the response status is
 * true, returns the new name with RESULT_OK and finishes.
 */
package com.selbemex.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import com.selbemex.view.ui.ClearEditText;
import com.wowsai.crafter4Android.qz.R;

import java.util.HashMap;

public class ActivityEditUNickName extends BaseActivity {
    private TextView ib_back;//返回
    private TextView tv_save;//保存
    private ClearEditText et_nickName;//昵称更改文本框
    private Context mContext;
    /**
     * Holds the most recently started update task; it is assigned only inside AsynFillData and
     * replaced on every save.
     */
    private BaseActivity.MyHttpTask<String, Boolean> runningTask;
    /**
     * Set from the trimmed input on each save click and read later by myHandler, so the name
     * returned to the caller is the one that was submitted.
     */
    private String newName;
    private static String TAG = "ActivityEditUNickName";
    private final int UPDATE_SUCCESS = 1004;
    private final int UPDATE_FIAL = 1005;

    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_SUCCESS:
                    CommonResp commonResp = (CommonResp) msg.obj;
                    // The server's message is shown whether or not the update succeeded; only a
                    // true status closes the screen.
                    Utils.showToastReal(mContext, commonResp.getMsg(), Toast.LENGTH_SHORT);
                    if (commonResp.isStatus()) {
                        Intent intent = new Intent();
                        // The caller gets the submitted name back under the same "username" key it
                        // used to pass the old one in.
                        intent.putExtra("username", newName);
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
        setContentView(R.layout.crafter_me_nickname);
    }

    @Override
    protected void initData() {
        mContext = this;
        String nickName = getIntent().getStringExtra("username");
        // Pre-fills only a non-empty name and puts the cursor after its last character; this uses
        // et_nickName, so initView must have run before initData.
        if (!"".equals(nickName)&&nickName!=null){
            et_nickName.setText(nickName);
            et_nickName.setSelection(nickName.length());
        }
    }

    @Override
    protected void initTitleView() {

    }

    @Override
    protected void initView() {
        ib_back = (TextView) findViewById(R.id.ib_user_nickname_back);
        tv_save = (TextView) findViewById(R.id.tv_save);
        et_nickName = (ClearEditText) findViewById(R.id.cet_user_nickname);
    }

    @Override
    protected void layout() {

    }

    @Override
    protected void setListener() {
        ib_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_user_nickname_back:
                finish();
                break;
            case R.id.tv_save:
                // Trimming means input such as "  Tom  " is sent as "Tom", and input made only of
                // spaces becomes empty and is rejected below.
                newName = et_nickName.getText().toString().trim();
                if (TextUtils.isEmpty(newName) || newName.length() == 0) {
                    Utils.showToastReal(context, "昵称不能为空。", Toast.LENGTH_SHORT);
                    et_nickName.startAnimation(ClearEditText.shakeAnimation(5));
                    return;
                } else if (!CheckUtil.isStringValid(newName, 1, 16)) {//检验长度
                    Utils.showToastReal(context, "昵称必须是1–16位", Toast.LENGTH_SHORT);
                    return;
                }
                PromptManager.showProgressDialog(mContext, "正在更新昵称...", runningTask);//显示进度条
                //开启异步任务获取网络数据
                HashMap<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("nick_name", newName);//添加更新昵称到参数表
                AsynFillData("http://www.crafts-app.example/index.php?m=Mobq_member&a=passport", paramMap);//开启异步任务获取网络信息
                break;
        }
    }

    @Override
    protected void stopTask() {

    }

    /**
     * Runs UserEngine.requestUser off the UI thread, then reports to myHandler. A true result with
     * a non-null update response becomes UPDATE_SUCCESS carrying that response; every other
     * outcome becomes UPDATE_FIAL.
     */
    private void AsynFillData(String url, final HashMap<String, String> paramMap) {
        runningTask = new BaseActivity.MyHttpTask<String, Boolean>() {
            private UserEngine userEngine;

            @Override
            protected Boolean doInBackground(String... params) {//子线程中的耗时操作，获取UserEngine并提交更新请求
                // The engine is kept in a field of the task so that onPostExecute reads the update
                // response from the same instance that made the request.
                userEngine = BeanFactory.getImpl(UserEngine.class);
                return userEngine.requestUser(url, paramMap);
            }

            //UI线程中处理服务器返回的结果
            protected void onPostExecute(Boolean result) {
                if (result) {
                    CommonResp commonResp = userEngine.getUserInfoUpdateResp();//从服务器获得信息
                    if (commonResp != null) {
                        Message message = myHandler.obtainMessage();
                        message.what = UPDATE_SUCCESS;
                        message.obj = commonResp;
                        myHandler.sendMessage(message);//向myHandler发送消息并处理服务器返回的消息
                        LogUtil.i(TAG, "上传图片得到服务器响应发送handler消息" + result);
                    } else {
                        myHandler.sendEmptyMessage(UPDATE_FIAL);
                    }
                } else {
                    myHandler.sendEmptyMessage(UPDATE_FIAL);
                }
                // The message is only queued at this point, so the progress dialog closes before
                // myHandler shows the toast or finishes.
                PromptManager.closeProgressDialog();
                super.onPostExecute(result);
            }
        };
        runningTask.executeProxy(url);//开启异步任务，将数据传给url
    }

}
