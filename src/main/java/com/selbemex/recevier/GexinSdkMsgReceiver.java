package com.selbemex.recevier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selbemex.GloableParams;
import com.selbemex.app.CrafterApp;
import com.selbemex.engine.UserEngine;
import com.selbemex.pbean.notification.NotificationPush;
import com.selbemex.pbean.notification.NotificationPushCourse;
import com.selbemex.pbean.notification.NotificationPushGcate;
import com.selbemex.pbean.notification.NotificationPushHome;
import com.selbemex.pbean.notification.NotificationPushMember;
import com.selbemex.pbean.notification.NotificationPushMessage;
import com.selbemex.pbean.notification.NotificationPushOpus;
import com.selbemex.pbean.notification.NotificationPushTop;
import com.selbemex.pbean.notification.NotificationPushTopic;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.LogUtil;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.ActivityActivity;
import com.selbemex.view.ActivityCourseRankingDetail;
import com.selbemex.view.ActivityExpertRankingDetail;
import com.selbemex.view.ActivityGuideContent;
import com.selbemex.view.ActivityNotificaiton;
import com.selbemex.view.ActivityOpusDetail;
import com.selbemex.view.ActivityPersonalOther;
import com.selbemex.view.ActivityTheme;
import com.selbemex.view.mainmodule.FragmentsController;
import com.wowsai.crafter4Android.qz.R;

import java.util.HashMap;
import java.util.List;

/**
 * 个推
 */
public class GexinSdkMsgReceiver extends BroadcastReceiver {
	private final String TAG = "GexinSdkMsgReceiver";
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private final int PUSH_MESSAGE = 1, PUSH_COURSE = 2, PUSH_HOME_USER = 3, PUSH_THEME = 4, PUSH_CATE = 5,
			PUSH_RANKING_REN = 7, PUSH_RANKING_COURSE = 6, PUSH_HOME = 8, PUSH_OPUS = 9, PUSH_ORDER = 10;
	private CrafterApp app;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// The "action" extra selects the event: 10001 carries a pass-through payload,
				// 10002 carries the client ID. Any other value is ignored.
				switch (bundle.getInt("action")) {
				case 10001:
					// 获取透传数据
					if(mobileSp == null){
						mobileSp = context.getSharedPreferences("moblie", Context.MODE_PRIVATE);
					}
					// Push notifications are on by default when the user has never saved this
					// setting.
					boolean messagePush = mobileSp.getBoolean("crafter_push", true);
					
					byte[] payload = bundle.getByteArray("payload");
					if (payload != null) {
						String data = new String(payload);
						if (!TextUtils.isEmpty(data)) {
							// Anything before the first "{" is dropped. A payload without "{"
							// yields an empty string and nothing happens.
							int index = data.indexOf("{");
							String jsonStr = index >= 0 ? data.substring(index) : "";
							if (!TextUtils.isEmpty(jsonStr)) {
								NotificationPush notificationPush;
								int pushType;
								// A missing or non-numeric pushtype throws here too. The break
								// then leaves the outer switch, so a bad payload shows nothing and
								// sends no broadcast.
								try {
									notificationPush = JSONObject.parseObject(jsonStr, NotificationPush.class);
									pushType = Integer.parseInt(notificationPush.getPushtype()); // 推送类型
								} catch (Exception e) {
									break;
								}
								switch (pushType) {
								case PUSH_MESSAGE: // 消息
									if (notificationPush.getMessage() != null) {
										NotificationPushMessage message = notificationPush.getMessage();
										String pushUid = message.getMsgtoid();
										if (sp == null) {
											sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
										}
										String currentUid = sp.getString("userId", "");
										// Only messages addressed to the signed-in user are
										// handled. An empty target ID, or no stored user, skips
										// everything.
										if (!TextUtils.isEmpty(pushUid) && pushUid.equals(currentUid)) {
											String type = message.getType();
											String noReadCount = message.getTotal();
											// The data list holds up to four entries in this
											// order: letter, me, comment, reply. Missing ones stay null.
											List<String> counts = message.getData();
											String noReadCountLetter = counts != null && counts.size() > 0 ? counts.get(0) : null;
											String noReadCountMe = counts != null && counts.size() > 1 ? counts.get(1) : null;
											String noReadCountCom = counts != null && counts.size() > 2 ? counts.get(2) : null;
											String noReadCountReply = counts != null && counts.size() > 3 ? counts.get(3) : null;
											String letterFromUid = null;
											// Only type "0" records the sender. A later check uses
											// it to tell whether the open dialog already shows
											// this conversation.
											if ("0".equals(type)) {
												letterFromUid = message.getMsgfromid();
											}
											if(app == null){
												app = (CrafterApp)context.getApplicationContext();
											}
											boolean dialogVis = app.isDialogVis(); // 判断是否在私信对话详情页
											// The notification is suppressed only when the dialog
											// page is visible and its partner is the sender.
											if (!dialogVis || letterFromUid == null
													|| !letterFromUid.equals(app.getDialogToUid())) {
												if (messagePush) {
													String contentTitle = message.getNotification();
													String contentText = message.getNotificationdes();
													NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
															context).setSmallIcon(R.drawable.ic_launcher)
															.setContentTitle(contentTitle == null ? "" : contentTitle)
															.setContentText(contentText == null ? "" : contentText)
															.setDefaults(Notification.DEFAULT_ALL)
															.setAutoCancel(true);
													// The type picks the screen the notification opens. A
													// missing or non-numeric type opens the home controller.
													int messageType = -1;
													try {
														messageType = Integer.parseInt(type);
													} catch (NumberFormatException e) {
													}
													Intent notificationIntent = getMessageIntentByType(context,
															messageType);
													// The stack builder object will
													// contain an artificial back
													// stack for the started Activity.
													TaskStackBuilder stackBuilder = TaskStackBuilder.from(context);
													stackBuilder.addNextIntent(notificationIntent);
													// Gets a PendingIntent containing the
													// entire back stack
													PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
															0, PendingIntent.FLAG_UPDATE_CURRENT);
													mBuilder.setContentIntent(resultPendingIntent);
													NotificationManager mNotificationManager = (NotificationManager) context
															.getSystemService(Context.NOTIFICATION_SERVICE);
													// Both notification paths use id 0 and request code
													// 0. A new push therefore replaces the one already
													// shown, and FLAG_UPDATE_CURRENT replaces its
													// extras.
													mNotificationManager.notify(0, mBuilder.getNotification());
												}
											}
											// 如果程序在线，发送广播
											if (GloableParams.isOnLine()) {
												menuIntent = new Intent();
												menuIntent.putExtra("noReadCountType", type);
												if (letterFromUid != null) {
													menuIntent.putExtra("letterFromUid", letterFromUid);
												}
												// Each count is parsed on its own, so one bad value
												// leaves only that global unchanged.
												try {
													GloableParams.noReadCount = Integer.parseInt(noReadCount);
												} catch (Exception e) {
												}
												try {
													GloableParams.noReadCountMe = Integer.parseInt(noReadCountMe);
												} catch (Exception e2) {
												}
												try {
													GloableParams.noReadCountCom = Integer
															.parseInt(noReadCountCom);
												} catch (Exception e2) {
												}
												try {
													GloableParams.noReadCountReply = Integer
															.parseInt(noReadCountReply);
												} catch (Exception e2) {
												}
												try {
													GloableParams.noReadCountLetter = Integer
															.parseInt(noReadCountLetter);
												} catch (Exception e2) {
												}
												menuIntent.setAction("com.selbemex.BroadCastAction.GETUI_ACTION");
												// Sent as an ordered broadcast, so receivers run one
												// after another by priority.
												context.sendOrderedBroadcast(menuIntent, null);
											}
										}
										break;
									}
									// 没有消息内容时按普通推送处理
								default:
									if (messagePush) {
										// This call also sets notificationTitle and
										// notificationDes, so it must run before the builder reads
										// them. When the payload section is absent, they keep
										// their earlier values.
										Intent theIntent = getPushIntentByType(context, pushType, notificationPush);
										if (theIntent != null) {
											NotificationManager mNotificationManager = (NotificationManager) context
													.getSystemService(Context.NOTIFICATION_SERVICE);
											NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
													context).setSmallIcon(R.drawable.ic_launcher)
													.setContentTitle(notificationTitle)
													.setContentText(notificationDes)
													.setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);
											// The stack builder object will contain an artificial back stack for
											// the
											// started Activity.
											TaskStackBuilder stackBuilder = TaskStackBuilder.from(context);
											stackBuilder.addNextIntent(theIntent);
											// Gets a PendingIntent containing the entire back stack
											PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
													PendingIntent.FLAG_UPDATE_CURRENT);
											mBuilder.setContentIntent(resultPendingIntent);
											mNotificationManager.notify(0, mBuilder.getNotification());
										}
									}
									break;
								}
							}
						}
					}
					break;

				case 10002:
					// 获取ClientID(CID)
					if (bundle != null) {
						String cid = bundle.getString("clientid");
						LogUtil.i(TAG, "GET_CLIENTID:" + cid);
						if (!TextUtils.isEmpty(cid)) {
							if (sp == null) {
								sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
							}
							// The token is saved before any network step, so it is kept even when
							// there is no connection.
							edit = sp.edit();
							edit.putString("token", cid);
							edit.commit();
							if (NetUtil.cheackNet(context)) {
								if (updateParam == null) {
									// The map is kept in a field and reused across calls. It is
									// cleared rather than recreated.
									updateParam = new HashMap<String, String>();
								} else {
									updateParam.clear();
								}
								updateParam.put("token", cid);
								updateParam.put("system", "Android");
								updateParam.put("versions", Utils.getAppVersionName(context));
								// Binds this client ID, system name and app version on the server.
								// The result of the request is ignored.
								AsynFillData(
										"http://www.crafts.example/index.php?m=Mobq_member&a=bindAndroid",
										updateParam);
							}
						}
					}
					break;

				default:
					break;
				}
			}
		}
	}
	private HashMap<String, String> updateParam;
	private SharedPreferences mobileSp;

	// 后台提交ClientID绑定参数
	private void AsynFillData(String url, final HashMap<String, String> updateParam) {
		// The request runs off the main thread. onPostExecute does nothing.
		new AsyncTask<String, Void, Boolean>() {
			private UserEngine userEngine;

			protected Boolean doInBackground(String... params) {
				userEngine = BeanFactory.getImpl(UserEngine.class);
				return userEngine.requestUser(params[0], updateParam);
			}

			protected void onPostExecute(Boolean result) {

			};
		}.execute(url);
	}

	/**
	 * Defaults shown for a plain push until a payload section replaces them.
	 */
	private String notificationTitle = "巧艺坊", notificationDes = "朋友，你有多长时间没有静心体会手工的乐趣了？";

	/**
	 * Never returns null. For an unhandled type, or a missing section, the intent has no target
	 * class and the title fields are left as they were.
	 */
	private Intent getPushIntentByType(Context context, int type, NotificationPush notificationPush) {
		Intent intent = new Intent();
		switch (type) {
		case PUSH_COURSE:
			NotificationPushCourse course = notificationPush.getCourse();
			if (course != null) {
				intent.setClass(context, ActivityGuideContent.class);
				notificationTitle = course.getNotification();
				notificationDes = course.getNotificationdes();
				intent.putExtra("guideId", course.getId());
			}
			break;
		case PUSH_HOME_USER:
			NotificationPushMember member = notificationPush.getMember();
			if (member != null) {
				intent.setClass(context, ActivityPersonalOther.class);
				notificationTitle = member.getNotification();
				notificationDes = member.getNotificationdes();
				intent.putExtra("userId", member.getId());
			}
			break;
		case PUSH_THEME:
			NotificationPushTopic topic = notificationPush.getTopic();
			if (topic != null) {
				intent.setClass(context, FragmentsController.class);
				notificationTitle = topic.getNotification();
				notificationDes = topic.getNotificationdes();
				// Opens the home controller on page index 4.
				intent.putExtra("notification_home_page", 4);
			}
			break;
		case PUSH_CATE:
			NotificationPushGcate gcate = notificationPush.getGcate();
			if (gcate != null) {
				intent.setClass(context, ActivityTheme.class);
				notificationTitle = gcate.getNotification();
				notificationDes = gcate.getNotificationdes();
				intent.putExtra("url", gcate.getUrl());
				intent.putExtra("theme", gcate.getName());
			}
			break;
		case PUSH_RANKING_COURSE:
			NotificationPushTop topcourse = notificationPush.getTopcourse();
			if (topcourse != null) {
				intent.setClass(context, ActivityCourseRankingDetail.class);
				notificationTitle = topcourse.getNotification();
				notificationDes = topcourse.getNotificationdes();
				intent.putExtra("com.selbemex.IntentAction.ACTION_TITLE", topcourse.getName());
				intent.putExtra("com.selbemex.IntentAction.ACTION_CURSOR_URL", topcourse.getUrl());
			}
			break;
		case PUSH_RANKING_REN:
			NotificationPushTop topren = notificationPush.getTopren();
			if (topren != null) {
				intent.setClass(context, ActivityExpertRankingDetail.class);
				notificationTitle = topren.getNotification();
				notificationDes = topren.getNotificationdes();
				intent.putExtra("com.selbemex.IntentAction.ACTION_TITLE", topren.getName());
				intent.putExtra("com.selbemex.IntentAction.ACTION_CURSOR_URL", topren.getUrl());
				// Falls back to 0 when the type is missing or not numeric.
				int topRenType = 0;
				try {
					topRenType = Integer.parseInt(topren.getType());
				} catch (Exception e) {
				}
				intent.putExtra("com.selbemex.IntentAction.ACTION_CURSOR_TYPE", topRenType);
			}
			break;
		case PUSH_HOME:
			NotificationPushHome home = notificationPush.getHome();
			if (home != null) {
				intent.setClass(context, FragmentsController.class);
				notificationTitle = home.getNotification();
				notificationDes = home.getNotificationdes();
			}
			break;
		case PUSH_OPUS:
			NotificationPushOpus opus = notificationPush.getOpus();
			if (opus != null) {
				intent.setClass(context, ActivityOpusDetail.class);
				notificationTitle = opus.getNotification();
				notificationDes = opus.getNotificationdes();
				intent.putExtra("opus_id", opus.getId());
			}
			break;
		}
		return intent;
	}

	private Intent menuIntent;

	/**
	 * Types 0, 2 and 3 open the notification list and 1 opens the activity screen. Any other type
	 * opens the home controller without extras.
	 */
	private Intent getMessageIntentByType(Context context, int type) {
		Intent intent = new Intent();
		switch (type) {
		case 0:
			intent.setClass(context, ActivityNotificaiton.class);
			intent.putExtra("notification_type", type);
			intent.putExtra("notification_from_notification", true);
			break;
		case 1:
			intent.setClass(context, ActivityActivity.class);
			intent.putExtra("notification_type", type);
			intent.putExtra("notification_from_notification", true);
			break;
		case 2:
			intent.setClass(context, ActivityNotificaiton.class);
			intent.putExtra("notification_type", type);
			intent.putExtra("notification_from_notification", true);
			break;
		case 3:
			intent.setClass(context, ActivityNotificaiton.class);
			intent.putExtra("notification_type", type);
			intent.putExtra("notification_from_notification", true);
			break;
		default:
			intent.setClass(context, FragmentsController.class);
			break;
		}
		return intent;
	}
}
