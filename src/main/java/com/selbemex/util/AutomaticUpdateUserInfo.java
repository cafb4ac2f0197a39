/*
 * Restores a cached login from the "user" preferences and then refreshes it from the server.
 * startThreadAutoLogin rebuilds a User from the stored keys only when isOnLine is true, queues a
 * login message, and then calls startThreadAutoUpdate, which runs automaticLogin in a background
 * task. The task turns its outcome into a message code, and the shared handler maps each code to a
 * broadcast or to clearing cookies. The loginUser field is shared between the background result
 * and the handler's broadcasts.
 */
package com.selbemex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.selbemex.engine.UserEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.User;

/**
 * 自动更新用户信息和用户登录信息
 */
public class AutomaticUpdateUserInfo {
    private SharedPreferences sp;
    private User loginUser;
    private Context context;
    private final int AUTOMATIC_LOGIN_SUCCESS = 0;
    private final int AUTOMATIC_UPDATE_SUCCESS = 1;
    private final int AUTOMATIC_UPDATE_OUTMODED = 3;
    private final int AUTOMATIC_UPDATE_FAIL = 2;
    private final int UPDATE_INTERVAL = 5000;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTOMATIC_LOGIN_SUCCESS://缓存登录成功
                    BroadcastUtils.sendLoginBroad(context, loginUser);
                    break;
                case AUTOMATIC_UPDATE_SUCCESS://自动更新用户信息成功;

                    // The broadcast fires two seconds after the message and reads the loginUser
                    // field at that moment, so it carries whatever user the field then holds;
                    // passing true also refreshes the global unread counters.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BroadcastUtils.sendUpdateUserInfoBroad(context, loginUser, true);
                        }
                    },2000);
                    break;
                case AUTOMATIC_UPDATE_OUTMODED://登录已失效
                    // Here the server has answered that the user is not logged in; only the
                    // adapter's cookie clearing is called, and the cached preferences and isOnLine
                    // flag are left untouched.
                    HttpClientAdapter.clearCookieStore();
                    break;
            }
        }
    };


    public AutomaticUpdateUserInfo(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("user", 0);
    }

    /**
     * 开始自动更新线程
     */
    public void startThreadAutoUpdate() {
        automaticLogin("http://www.handcraft.example/index.php?m=Mobq_member&a=myinfo");
    }

    /**
     * 开始登录线程
     */
    public void startThreadAutoLogin() {
        // Without the stored online flag, no user is rebuilt and no refresh request starts.
        boolean isOnLine = sp.getBoolean("isOnLine", false);
        if (isOnLine) {
            loginUser = new User();
            loginUser.setUsername(sp.getString("userName", ""));
            loginUser.setUid(sp.getString("userId", ""));
            loginUser.setFans(sp.getString("userFans", ""));
            loginUser.setFollow(sp.getString("userAttent", ""));
            loginUser.setDraft(sp.getString("draft", ""));
            loginUser.setCollect(sp.getString("collect", ""));
            loginUser.setCourse(sp.getString("userPublished", ""));
            loginUser.setRegion_name(sp.getString("userRegion", ""));
            loginUser.setFace_pic(sp.getString("userPic", ""));
            loginUser.setGender(sp.getString("userGender", ""));
            loginUser.setDes(sp.getString("userDes", ""));
            loginUser.setEmail(sp.getString("email", ""));
            loginUser.setStatus(true);
            loginUser.setMsg("登录成功");
            // The login message is queued before the refresh is even started.
            handler.sendEmptyMessage(AUTOMATIC_LOGIN_SUCCESS);
            //开始自动更新用户信息线程
            startThreadAutoUpdate();
        }
    }


    /**
     * 自动登录查询
     *
     * @param url
     */
    public void automaticLogin(final String url) {
        new AsyncTask<String, Void, Boolean>() {
            private UserEngine userEngine;

            @Override
            protected Boolean doInBackground(String... params) {
                // The engine is kept in the task field so that onPostExecute can read the parsed
                // user from the same instance that made the request.
                userEngine = BeanFactory.getImpl(UserEngine.class);
                return userEngine.requestUser(url);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    loginUser = userEngine.getUpdateUser();
                    // A successful request that yields no user, or a false status whose message is
                    // anything other than the not-logged-in text, sends no message at all.
                    if (loginUser != null)
                        if (loginUser.isStatus()) {
                            handler.sendEmptyMessage(AUTOMATIC_UPDATE_SUCCESS);
                        } else {
                            if (("未登录").equals(loginUser.getMsg()))
                                handler.sendEmptyMessage(AUTOMATIC_UPDATE_OUTMODED);
                        }
                } else {
                    handler.sendEmptyMessage(AUTOMATIC_UPDATE_FAIL);
                }
            }
        }.execute(url);

    }
}
