/*
 * Shows a chat-style conversation of letters with one user, or the system notices when the user id
 * is "0", and lets the user load older entries and send new letters. Every network request runs in
 * a MyHttpTask whose onPostExecute posts a message code to the handler. The handler merges the
 * returned page into dialogListAllInfo, lowers the global unread-letter count and redraws the
 * list. The list keeps the oldest entry first, so its first id is used to page backward and its
 * last id to ask for newer entries. A registered broadcast receiver fetches newer entries when a
 * push for this same user arrives.
 */
package com.selbemex.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.GloableParams;
import com.selbemex.app.CrafterApp;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.DialogInfo;
import com.selbemex.pbean.MyDialog;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.SmartListViewDialog;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class ActivityDialog extends BaseActivity{
	private String TAG = "ActivityDialog";
	/**
	 * Page returned by the most recent fetch; the handler sets it and the posted scroll runnable
	 * reads its size.
	 */
	private ArrayList<MyDialog> dialogListInfo;
	/**
	 * Handler message codes, dispatched by a single switch, so their values must stay distinct;
	 * LOAD covers the first and older pages, REFRESH covers newer entries appended at the end.
	 */
	private final int LOAD_DIALOG_SUCCESS = 0;
	private final int REFRESH_DIALOG_SUCCESS = 4;
	private final int LOAD_DIALOG_FAIL = 1;
	private final int REFRESH_DIALOG_FAIL = 5;
	private final int SEND_DIALOG_SUCCESS = 2;
	private final int SEND_DIALOG_FAIL = 3;
	/**
	 * Access types for the GET variant of AsynFillData; only ACCESS_TYPE_REFRESH is treated
	 * specially, and any other value reports through the LOAD codes.
	 */
	private final int ACCESS_TYPE_REFRESH = 6;
	private final int ACCESS_TYPE_LOADMORE = 7;
	private Uri notifyRingUri;
	private ImageButton bt_back;
	private Button bt_sendLetter;
	private Intent intent;
	private EditText et_editLetter;
	private SmartListViewDialog lv_dialogs;
	private String userId;
	private DialogAdapter mAdapter;

	private DialogInfo dialogInfo;
	/**
	 * Whole conversation in display order, oldest first: older pages are inserted at the front and
	 * newer entries appended at the end. The adapter reads it directly.
	 */
	private LinkedList<MyDialog> dialogListAllInfo;
	private HashMap<String, String> paramsMap;
	private CommonResp sendResp;
	private String urlSend = "http://www.handcraft.example/index.php?m=Mobq_User&a=setmsg";
	private String url;
	/**
	 * runningTask holds the latest send request and runningTaskOne the latest fetch; each new call
	 * replaces the reference, and stopTask cancels both.
	 */
	private MyHttpTask<String, Boolean> runningTask = null;
	private MyHttpTask<String, Boolean> runningTaskOne = null;
	private CrafterApp app;
	/**
	 * Unread count of the last fetched page, set to 0 when the value is missing or not a number.
	 */
	private int noReadCount;
	private HashMap<String, String> statisicsMap;
	private NotificationBroadCastReceiver notifiReceiver;
	private InputMethodManager imm;
	private RelativeLayout rl_bottom;
	/**
	 * View types returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1,
	 * here 0 and 1.
	 */
	private final int ITEM_TYPE_SEND = 0;
	private final int ITEM_TYPE_RECEIVE = 1;

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.crafter_me_message_dialog);
	}
	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		// The list and adapter are created before any request starts, so neither the handler nor
		// the adapter ever sees a null list.
		dialogListAllInfo = new LinkedList<MyDialog>();
		mAdapter = new DialogAdapter();
		lv_dialogs.setAdapter(mAdapter);
		app = (CrafterApp) context.getApplicationContext();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		intent = getIntent();
		userId = intent.getStringExtra("userId");


		// User id "0" selects the system-notice query; any other id selects the letter query. The
		// id is appended either way.
		if ("0".equals(userId)) {
			url = "http://www.handcraft.example/index.php?m=Mobq_notice&a=systems&uid=" + userId;
		}else{
			url = "http://www.handcraft.example/index.php?m=Mobq_notice&a=message&uid=" + userId;
		}

		app.setDialogToUid(userId);

		// With no network nothing is loaded and no receiver is registered, which is why onDestroy
		// checks the receiver for null.
		if(!NetUtil.cheackNet(context)){
			Utils.showToast(context, getString(R.string.net_out), Toast.LENGTH_SHORT);
		}else{
			AsynFillData(ACCESS_TYPE_LOADMORE, url);
			PromptManager.showProgressDialog(context, "正在加载...",  runningTask);
			notifyRingUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
			// System notices get no reply bar.
			if ("0".equals(userId)) {
				rl_bottom.setVisibility(View.GONE);
			}
			app.setDialogVis(true);
			notifiReceiver = new NotificationBroadCastReceiver();
			IntentFilter intentFilter = new IntentFilter("com.selbemex.BroadCastAction.GETUI_ACTION");
			// The high priority lets this receiver get the ordered broadcast early, so
			// abortBroadcast in onReceive can keep it from lower-priority receivers.
			intentFilter.setPriority(10000);
			registerReceiver(notifiReceiver, intentFilter);
		}
	}

	/**
	 * GET fetch of one conversation page. onPostExecute runs on the main thread and maps the
	 * outcome to a handler code: status true gives the REFRESH or LOAD success code depending on
	 * accessType, status false or no parsed info gives the matching FAIL code, and a failed
	 * request closes the dialog and shows a toast. The parsed DialogInfo is stored in dialogInfo
	 * for the handler.
	 */
	private void AsynFillData(final int accessType, final String url){
			runningTaskOne = new MyHttpTask<String, Boolean>(){
				// Kept as a field so onPostExecute reads the parsed result from the same engine
				// that made the request.
				private UserEngine userEngine;
				protected Boolean doInBackground(String... params) {
					userEngine = BeanFactory.getImpl(UserEngine.class);
					return userEngine.requestUser(url);
				}
	
				protected void onPostExecute(Boolean result) {
					if(result){
						dialogInfo = userEngine.getDialogInfo();
						if(dialogInfo != null && dialogInfo.isStatus()) {
							if(ACCESS_TYPE_REFRESH == accessType){
								handler.sendEmptyMessage(REFRESH_DIALOG_SUCCESS);
							}else{
								handler.sendEmptyMessage(LOAD_DIALOG_SUCCESS);
							}
						}else{
							if(ACCESS_TYPE_REFRESH == accessType){
								handler.sendEmptyMessage(REFRESH_DIALOG_FAIL);
							}else{
								handler.sendEmptyMessage(LOAD_DIALOG_FAIL);
							}
						}
					}else{
						PromptManager.closeProgressDialog();
						Utils.showToast(context, getString(R.string.net_not_good), Toast.LENGTH_SHORT);
					}
					super.onPostExecute(result);
				}
			};
	
			runningTaskOne.executeProxy(url);
		
	}

	/**
	 * POST of a new letter, with the url passed as params[0] and the form fields in paramsMap. On
	 * success the handler starts a fetch of newer entries; on failure the pull indicators are
	 * reset before the error is reported.
	 */
	private void AsynFillData(String url, final HashMap<String, String> paramsMap){
		runningTask = new MyHttpTask<String, Boolean>(){
			private UserEngine userEngine;

			protected Boolean doInBackground(String... params) {
				userEngine = BeanFactory.getImpl(UserEngine.class);
				return userEngine.requestUser(params[0], paramsMap);
			}

			protected void onPostExecute(Boolean result) {
				if(result){
					// Stored in a field because the SEND_DIALOG_FAIL branch reads its message.
					sendResp = userEngine.getSendResp();
					if(sendResp.isStatus()) {
						handler.sendEmptyMessage(SEND_DIALOG_SUCCESS);
					}else{
						onLoadCompleted();
						handler.sendEmptyMessage(SEND_DIALOG_FAIL);
					}
				}else{
					onLoadCompleted();
					PromptManager.closeProgressDialog();
					Utils.showToast(context, getString(R.string.net_not_good), Toast.LENGTH_SHORT);
				}
				super.onPostExecute(result);
			}
		};

		runningTask.executeProxy(url);
	}

	/**
	 * 初始化标题栏
	 */
	@Override
	protected void initTitleView() {
		bt_back = (ImageButton) findViewById(R.id.ib_me_dialog_back);
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		lv_dialogs = (SmartListViewDialog) findViewById(R.id.lv_me_message_dialog_list);
		// Only pull-down is enabled; onLoadMore is empty.
		lv_dialogs.setPullLoadEnable(false);
		lv_dialogs.setPullRefreshEnable(true);
		et_editLetter = (EditText) findViewById(R.id.et_me_message_dialog_editletter);
		et_editLetter.clearFocus();
		bt_sendLetter = (Button) findViewById(R.id.bt_dialog_send_letter);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_dialog_bottom);
	}

	/**
	 * 布局
	 */
	@Override
	protected void layout() {

	}

	/**
	 * Ends both pull indicators; called after loads and after failures.
	 */
	private void onLoadCompleted(){
		lv_dialogs.stopRefresh();
		lv_dialogs.stopLoadMore();
	}

	/**
	 * 事件监听
	 */
	@Override
	protected void setListener() {
		bt_back.setOnClickListener(this);
		bt_sendLetter.setOnClickListener(this);
		lv_dialogs.setXListViewListener(new SmartListViewDialog.IXListViewListener() {
			@Override
			public void onRefresh() {
				if(!NetUtil.cheackNet(context)){
					onLoadCompleted();
				}else{
					// Pull-down asks for entries older than the first one shown: if the first item
					// has id 120, the query adds act=lt and id=120. With an empty list the plain
					// query fetches the first page. Both paths report through the LOAD codes, so
					// the results are prepended.
					if(dialogListAllInfo.size() != 0){
						AsynFillData(ACCESS_TYPE_LOADMORE, url + "&act=lt&id=" + dialogListAllInfo.getFirst().getId());
					}else{
						AsynFillData(ACCESS_TYPE_LOADMORE, url);
					}
					
				}
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.bt_dialog_send_letter:
				// Hides the keyboard before sending.
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				if(!NetUtil.cheackNet(context)){
					Utils.showToast(context, getString(R.string.net_out), Toast.LENGTH_SHORT);
					break;
				}
				String sendContent = et_editLetter.getText().toString().trim();

				// The text is trimmed first, so input of only whitespace sends nothing.
				if(sendContent != null && sendContent.length() >= 1){
					// One map is reused across sends and cleared each time, so keys from an
					// earlier send never carry over.
					if(paramsMap == null){
						paramsMap = new HashMap<String, String>();
					}else{
						paramsMap.clear();
					}
					paramsMap.put("message", sendContent);
					paramsMap.put("uid", userId);
					AsynFillData(urlSend, paramsMap);
					PromptManager.showProgressDialog(context, "发送中...",  runningTask);
				}
				break;
			case R.id.ib_me_dialog_back:
				finish();
				break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Clears the visibility flag set in initData. The receiver is unregistered only when
		// initData registered it.
		app.setDialogVis(false);
		if(notifiReceiver != null){
			unregisterReceiver(notifiReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Runs on the main thread and is the only place dialogListAllInfo is modified, so the
	 * adapter's data changes on one thread.
	 */
	private Handler handler = new Handler(){
		private int currentNoReadLetter;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DIALOG_SUCCESS:
				try {
					noReadCount = Integer.parseInt(dialogInfo.getNoreadcount());
				}catch (Exception e){
					noReadCount = 0;
				}
				// A nonzero unread count triggers a broadcast that other letter screens can react
				// to.
				if(noReadCount != 0){
					Intent intent = new Intent("com.selbemex.BroadCastAction.LETTERS_DATA_UPDATE");
					sendBroadcast(intent);
				}
				// Subtracts this page's unread count from the global total and clamps at zero:
				// with 3 global and 5 here the result is 0, not -2.
				currentNoReadLetter = GloableParams.noReadCountLetter - noReadCount;
				GloableParams.noReadCountLetter = (currentNoReadLetter < 0) ? 0 : currentNoReadLetter;
				dialogListInfo = (ArrayList<MyDialog>) dialogInfo.getList();
				if( dialogListInfo!= null){
					if(dialogListInfo.size() != 0){
						// Inserted at index 0 because the page holds entries older than the
						// current first one. The scroll is posted so it runs after the new rows
						// are laid out, and it targets the last row of the new page.
						dialogListAllInfo.addAll(0, dialogListInfo);
						mAdapter.notifyDataSetChanged();
						post(new Runnable() {
							@Override
							public void run() {
								lv_dialogs.smoothScrollToPosition(dialogListInfo.size() - 1);
							}
						});


					}else {
						// An empty page jumps to the top. The "no more" toast appears only when
						// entries are already shown, so a conversation that starts empty shows no
						// toast.
						lv_dialogs.setSelection(0);
						if(dialogListAllInfo.size() != 0){
							Utils.showToastReal(context, "已经没有更多", Toast.LENGTH_SHORT);
						}
					}
				}
				PromptManager.closeProgressDialog();
				onLoadCompleted();
				break;
			case LOAD_DIALOG_FAIL:
				PromptManager.closeProgressDialog();
				onLoadCompleted();
				// The FAIL code is also sent when no info was parsed, so the message is shown only
				// when dialogInfo exists.
				if(dialogInfo != null){
					Utils.showToastReal(context, dialogInfo.getMsg(), Toast.LENGTH_SHORT);
					// A server message equal to the not-logged-in text sends the user to the login
					// screen.
					if("未登录".equals(dialogInfo.getMsg())){
						Login.gotoLogin(ActivityDialog.this, true);
					}
				}
				break;
			case REFRESH_DIALOG_SUCCESS:
				try {
					noReadCount = Integer.parseInt(dialogInfo.getNoreadcount());
				}catch (Exception e){
					noReadCount = 0;
				}
				// Same clamped subtraction as in the load branch.
				int currentCount = GloableParams.noReadCountLetter - noReadCount;
				GloableParams.noReadCountLetter = (currentCount < 0) ? 0 : currentCount;
				PromptManager.closeProgressDialog();
				dialogListInfo = (ArrayList<MyDialog>) dialogInfo.getList();
				if(dialogListInfo != null){
					// Newer entries are appended, and the list jumps to its last row so the latest
					// letter is visible.
					dialogListAllInfo.addAll(dialogListInfo);
					mAdapter.notifyDataSetChanged();
					lv_dialogs.setSelection(dialogListAllInfo.size() - 1);
				}
				break;
			case REFRESH_DIALOG_FAIL:
				PromptManager.closeProgressDialog();
				onLoadCompleted();
				if(dialogInfo != null){
					Utils.showToastReal(context, dialogInfo.getMsg(), Toast.LENGTH_SHORT);
					if("未登录".equals(dialogInfo.getMsg())){
						Login.gotoLogin(ActivityDialog.this, true);
					}
				}
				break;
			case SEND_DIALOG_FAIL:
				PromptManager.closeProgressDialog();
				Utils.showToastReal(context, sendResp.getMsg(), Toast.LENGTH_SHORT);
				if("未登录".equals(sendResp.getMsg())){
					Login.gotoLogin(ActivityDialog.this, true);
				}
				break;
			// After a successful send the input is cleared and entries after the last one shown
			// are fetched: with a last id of 120 the query adds act=gt and id=120.
			case SEND_DIALOG_SUCCESS:
				et_editLetter.setText("");
				if(dialogListAllInfo.size() > 0){
					AsynFillData(ACCESS_TYPE_REFRESH, url + "&act=gt&id=" + dialogListAllInfo.getLast().getId());
				}else{
					AsynFillData(ACCESS_TYPE_REFRESH, url);
				}
				break;
			}
		}
	};
	@Override
	public  void stopTask(){

		// Cancels both tasks and drops the references.
		if (runningTask != null) {
			runningTask.cancel(true);
			runningTask = null;
		}
		if (runningTaskOne != null) {
			runningTaskOne.cancel(true);
			runningTaskOne = null;
		}
	}

	/**
	 * Binds dialogListAllInfo to rows. It uses two view types so a recycled row always has the
	 * layout that matches its type.
	 */
	private class DialogAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return dialogListAllInfo.size();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// A site value of "1" gives the send layout; any other value, null included, gives the
			// receive layout.
			return ("1".equals(dialogListAllInfo.get(position).getSite())) ? ITEM_TYPE_SEND : ITEM_TYPE_RECEIVE;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,  //宽度
					AbsListView.LayoutParams.WRAP_CONTENT   //高度
			);
			final MyDialog dialogItemInfo = dialogListAllInfo.get(position);

			if (getItemViewType(position) == ITEM_TYPE_SEND) {
				// The list reuses a convertView only for the same view type, so the findViewById
				// calls below match the inflated layout.
				if(convertView == null){
					convertView = LayoutInflater.from(context).inflate(R.layout.crafter_me_message_dialog_sitem, null);
				}
				SmartImageView siv_me = (SmartImageView) convertView.findViewById(R.id.siv_me_message_dialog_me);
				ImageView imgVip = (ImageView) convertView.findViewById(R.id.img_vip);
				TextView tv_contentTime = (TextView) convertView.findViewById(R.id.tv_me_message_dialog_scontent_time);
				TextView tv_rContent = (TextView) convertView.findViewById(R.id.tv_me_message_dialog_me);
				siv_me.setImageUrl(dialogItemInfo.getFace_pic(), ImageLoaderUtil.getCircleHeaderOption(90));
				tv_contentTime.setText(dialogItemInfo.getTimeline());
				tv_rContent.setText(dialogItemInfo.getEvent().trim());
				// A hand_daren value of "1" shows the badge; INVISIBLE keeps its space, so the row
				// layout does not shift.
				imgVip.setVisibility("1".equals(dialogItemInfo.getHand_daren()) ? View.VISIBLE : View.INVISIBLE);
				siv_me.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						GoToOtherHome.goToUserHome(ActivityDialog.this, dialogItemInfo.getUser_id());
					}
				});
			}else {
				if(convertView == null){
					convertView = LayoutInflater.from(context).inflate(R.layout.crafter_me_message_dialog_ritem, null);
				}
				SmartImageView siv_he = (SmartImageView) convertView.findViewById(R.id.siv_me_message_dialog_he);
				ImageView imgVipHe = (ImageView) convertView.findViewById(R.id.img_vip);
				TextView tv_contentTime = (TextView) convertView.findViewById(R.id.tv_me_message_dialog_rcontent_time);
				TextView tv_rContent = (TextView) convertView.findViewById(R.id.tv_me_message_dialog_he);
				// Gives the receive row's content view fresh wrap-content params on every bind,
				// replacing the params from the layout file.
				RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
				tv_rContent.setLayoutParams(contentParam);
				siv_he.setImageUrl(dialogItemInfo.getFace_pic(), ImageLoaderUtil.getCircleHeaderOption(90));
				imgVipHe.setVisibility("1".equals(dialogItemInfo.getHand_daren()) ? View.VISIBLE : View.INVISIBLE);
				tv_contentTime.setText(dialogItemInfo.getTimeline());
				tv_rContent.setText(dialogItemInfo.getEvent().trim());
				siv_he.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						GoToOtherHome.goToUserHome(ActivityDialog.this, dialogItemInfo.getUser_id());
					}
				});
			}
			convertView.setLayoutParams(params);
			return convertView;

		}
	}
	/**
	 * Handles push broadcasts. Only type "0" from the user whose conversation is open triggers
	 * work.
	 */
	private class NotificationBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String noReadCountType = intent.getStringExtra("noReadCountType");
			if("0".equals(noReadCountType)){
				String letterFromUid = intent.getStringExtra("letterFromUid");
				// For a match, entries after the last id are fetched, or the first page when the
				// list is empty. The broadcast is then aborted so lower-priority receivers skip
				// it, and the notification sound plays; any exception from playing it is ignored.
				if(letterFromUid.equals(userId)){
					if (url != null) {
						if(dialogListAllInfo.size() != 0){
							AsynFillData(ACCESS_TYPE_REFRESH, url + "&act=gt&id=" + dialogListAllInfo.getLast().getId());
						}else{
							AsynFillData(ACCESS_TYPE_LOADMORE, url);
						}
						
					}
					abortBroadcast();
					try {
						if(notifyRingUri != null){

						}
						RingtoneManager.getRingtone(context, notifyRingUri).play();
					}catch (Exception e){

					}
				}
			}
		}
	}
}
