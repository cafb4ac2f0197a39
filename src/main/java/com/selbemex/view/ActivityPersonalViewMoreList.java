/*
 * Shows one of a user's paged lists (published guides, fans, follows or drafts), picked by the
 * personal_more_type extra, and lets the user open, delete or resume editing entries. initData
 * builds the request URL and adapter. resumeDate and the list's refresh and load-more callbacks
 * all go through AsyncTaskInfo, which fills the shared mDataList and moves lastId forward as the
 * paging cursor. Deletes arrive from the adapter through deleteCourse and reuse lastId so the
 * server can supply a row to fill the gap. Tapping a draft runs entreEditCourse, which fetches the
 * guide, flattens it through prepareForEditCourse into draftGuideInfo and stepPicUrls, and passes
 * both to ActivityCreateGuide.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.engine.CreateGuideEngine;
import com.selbemex.engine.UserEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.CGuideEditInfo;
import com.selbemex.pbean.GuideContentCates;
import com.selbemex.pbean.GuideContentStep;
import com.selbemex.pbean.GuideContentTools;
import com.selbemex.pbean.PersonalCourseFrame;
import com.selbemex.pbean.PersonalCourseInfo;
import com.selbemex.pbean.PersonalDraftCourseFrame;
import com.selbemex.pbean.PersonalDraftCourseInfo;
import com.selbemex.pbean.PersonalFansFollowFrame;
import com.selbemex.pbean.PersonalFansFollowInfo;
import com.selbemex.pbean.PersonalRecordFrame;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.DelayTask;
import com.selbemex.util.GoToOtherHome;
import com.selbemex.util.Login;
import com.selbemex.util.NetUtil;
import com.selbemex.util.OpenGuideTools;
import com.selbemex.util.Utils;
import com.selbemex.view.adapter.CrafterPersonalGetMoreAdapter;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.base.BaseBean;
import com.selbemex.view.ui.PersonalGetMoreRefreshListView;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityPersonalViewMoreList extends BaseActivity implements CrafterPersonalGetMoreAdapter.IDeleteCourse {
	private ImageView iv_back;
	private TextView top_title;
	private PersonalGetMoreRefreshListView mListView = null;
	private CrafterPersonalGetMoreAdapter mAdapter = null;
	private ArrayList<BaseBean> mDataList = null;
	/**
	 * Stays -1 when the extra is missing; no switch case matches -1, so the title is not set and
	 * the request goes out with an empty type.
	 */
	private int more_type = -1;
	/**
	 * Paging cursor. When it is empty, the next list response replaces mDataList; otherwise the
	 * response is appended. Each non-empty page updates it, and so does each successful delete
	 * that returns a replacement row.
	 */
	private String lastId = "";
	private String hand_id = "";
	/**
	 * Base list URL without a cursor; load-more appends "&lid=" plus lastId to it on each call
	 * instead of storing the result.
	 */
	private String url = "";
	private String userId;
	/**
	 * Only a page of exactly this many rows turns load-more back on.
	 */
	private final int pageItemCount = 10;
	private MyHttpTask<String, Boolean> runningTaskGetCourseForEidit;
	/**
	 * Integer-keyed sections of the guide being edited, rebuilt by prepareForEditCourse and sent
	 * whole as an Intent extra.
	 */
	HashMap<Integer, HashMap<String, String>> draftGuideInfo;
	ArrayList<String> stepPicUrls;
	private CGuideEditInfo guideInfo;
	
	/**
	 * Only the back arrow is registered with this listener, so finishing is the only action.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image_left:
	         finish();
		    break;
		}	
	}

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.personal_get_more_list);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			more_type = intent.getIntExtra("personal_more_type", -1);
			userId = intent.getStringExtra("user_Id");
		}
		String mType = "";
		switch (more_type) {
		case 0:
			// 已上架
			top_title.setText(R.string.guide_published);
			mType = "course";
			break;
		case 4:
			// 粉丝
			top_title.setText(R.string.fans);
			mType = "fan";
			break;
		case 5:
			// 关注
			top_title.setText(R.string.attention);
			mType = "follow";
			break;
		case 6:
			// 草稿箱
			top_title.setText(R.string.draft_box);
			mType = "draft";
			break;
		default:
			break;
		}
		// The id parameter is added only for a non-empty userId; without it the request carries
		// just the type.
		if (TextUtils.isEmpty(userId)) {
			url = "http://www.crafts.example/index.php?m=Mobq_User&a=getmore"
					+ "&type="+mType;
		}else {
			url = "http://www.crafts.example/index.php?m=Mobq_User&a=getmore"
					+ "&type="+mType
					+ "&id="+userId;
		}
		// Reuses the list object if it already exists, so the adapter created below always wraps
		// an empty list.
		if (mDataList == null) {
			mDataList = new ArrayList<BaseBean>();
		}else {
			mDataList.clear();
		}

		mAdapter = new CrafterPersonalGetMoreAdapter(mListView, context,
				mDataList);
		mListView.setAdapter(mAdapter);

		// First load goes through the same path as a pull-to-refresh, with lastId still empty.
		resumeDate();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * With no network nothing is requested and no message is shown, so the list stays empty until
	 * the user refreshes.
	 */
	private void resumeDate() {
		if (NetUtil.cheackNet(context)) {
			new DelayTask() {
				@Override
				protected void runOnUiThread() {
					mListView.setRefreshingState();
					AsyncTaskInfo(url);
				}
			}.execute(200L);
		}
	}

	@Override
	protected void initTitleView() {
		iv_back = (ImageView) findViewById(R.id.top_image_left);
		iv_back.setVisibility(View.VISIBLE);
		
		top_title = (TextView) findViewById(R.id.tv_top_common_title);
		
	}

	@Override
	protected void initView() {
		mListView = (PersonalGetMoreRefreshListView) findViewById(android.R.id.list);
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of mDataList indices. Position 0 maps to no entry,
				// and position 3 reads mDataList.get(2).
				if (position !=0) {
					final BaseBean bb = (BaseBean) mDataList.get(position - 1);
					// Each cast relies on the engine having built beans of the type that matches
					// more_type, the same value used when parsing in AsyncTaskInfo.
					switch (more_type) {
					case 6:
						PersonalDraftCourseInfo pdci = (PersonalDraftCourseInfo) bb;
						
						// Drafts are not opened for reading; their guide is fetched and reopened
						// in the editor.
						entreEditCourse(pdci.getHand_id());
						
						break;
					case 0:
						PersonalCourseInfo pldi = (PersonalCourseInfo) bb;
						OpenGuideTools.openGuide((Activity) context, pldi.getHand_id());
						break;
					case 4:
					case 5:
						PersonalFansFollowInfo plfi = (PersonalFansFollowInfo) bb;
						GoToOtherHome.goToUserHome((Activity) context, plfi.getUid());
						break;

					default:
						break;
					}
				}
				
			}
		});
		
		mListView.setXListViewListener(new PersonalGetMoreRefreshListView.IXListViewListener() {

			// 刷新
			@Override
			public void onRefresh() {
				// Clearing the cursor first makes the response replace the list instead of
				// appending to it.
				lastId = "";
				AsyncTaskInfo(url);
			}

			// 加载
			@Override
			public void onLoadMore() {
				// Sends the current cursor so the server returns the rows after the last one
				// shown.
				AsyncTaskInfo(url + "&lid=" + lastId);	
			}
		});
	}

	private MyHttpTask<String, Boolean> runningGetMoreTaskOne;
	// 获取列表数据
	private void AsyncTaskInfo(final String url) {
		runningGetMoreTaskOne = new MyHttpTask<String, Boolean>() {

			private UserEngine personalUserHomeMore;

			@Override
			protected Boolean doInBackground(String... params) {
				personalUserHomeMore = BeanFactory.getImpl(UserEngine.class);
				return personalUserHomeMore.requestUser(url);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Stops both refresh indicators before anything else, so they end even when the
				// request fails.
				onLoadCompleted();
				if (result) {

					// The engine parses its last response according to more_type; the four cases
					// below repeat the same paging logic for each frame type.
					BaseBean bb = personalUserHomeMore.getPersonalUserHomeMore(more_type);
					switch (more_type) {
					case 0:
						// 发布的教程
						PersonalCourseFrame pcf = (PersonalCourseFrame) bb;
						// An empty or missing page keeps the rows already shown and only disables
						// load-more.
						if (pcf == null || pcf.getList() == null
								|| pcf.getList().size() == 0) {
							mListView.setPullRefreshEnable(true);
							mListView.setPullLoadEnable(false);
	
						} else {
							// A non-empty cursor means this was a load-more, so rows are appended;
							// an empty cursor means a first load or refresh, so old rows are
							// cleared.
							if (!TextUtils.isEmpty(lastId)) {
								mDataList.addAll(pcf.getList());
								mAdapter.notifyDataSetChanged();
							} else {
								mDataList.clear();
								mDataList.addAll(pcf.getList());
								mAdapter.notifyDataSetChanged();
							}
	
							mListView.setPullRefreshEnable(true);
							// 加载更多功能：满一页时才可继续加载
							if (pcf.getList() == null
									|| pcf.getList().size() != pageItemCount) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
	
							// The old cursor is kept when the response carries no lastid.
							if (!TextUtils.isEmpty(pcf.getLastid())) {
								lastId = pcf.getLastid();
							}
						}
						break;
					case 4:
						// 粉丝
						PersonalFansFollowFrame pfff = (PersonalFansFollowFrame) bb;
						if (pfff == null || pfff.getList() == null
								|| pfff.getList().size() == 0) {
							mListView.setPullRefreshEnable(true);
							mListView.setPullLoadEnable(false);
	
						} else {
							if (!TextUtils.isEmpty(lastId)) {
								mDataList.addAll(pfff.getList());
								mAdapter.notifyDataSetChanged();
							} else {
								mDataList.clear();
								mDataList.addAll(pfff.getList());
								mAdapter.notifyDataSetChanged();
							}
	
							mListView.setPullRefreshEnable(true);
							// 加载更多功能：满一页时才可继续加载
							if (pfff.getList() == null
									|| pfff.getList().size() != pageItemCount) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
	
							if (!TextUtils.isEmpty(pfff.getLastid())) {
								lastId = pfff.getLastid();
							}
						}
						break;
					case 5:
						// 关注
						PersonalFansFollowFrame pfff1 = (PersonalFansFollowFrame) bb;
						if (pfff1 == null || pfff1.getList() == null
								|| pfff1.getList().size() == 0) {
							mListView.setPullRefreshEnable(true);
							mListView.setPullLoadEnable(false);
	
						} else {
							if (!TextUtils.isEmpty(lastId)) {
								mDataList.addAll(pfff1.getList());
								mAdapter.notifyDataSetChanged();
							} else {
								mDataList.clear();
								mDataList.addAll(pfff1.getList());
								mAdapter.notifyDataSetChanged();
							}
	
							mListView.setPullRefreshEnable(true);
							// 加载更多功能：满一页时才可继续加载
							if (pfff1.getList() == null
									|| pfff1.getList().size() != pageItemCount) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
	
							if (!TextUtils.isEmpty(pfff1.getLastid())) {
								lastId = pfff1.getLastid();
							}
						}
						break;
					case 6:
						// 草稿箱的教程
						PersonalDraftCourseFrame pc = (PersonalDraftCourseFrame) bb;
						if (pc == null || pc.getList() == null
								|| pc.getList().size() == 0) {
							mListView.setPullRefreshEnable(true);
							mListView.setPullLoadEnable(false);
	
						} else {
							if (!TextUtils.isEmpty(lastId)) {
								mDataList.addAll(pc.getList());
								mAdapter.notifyDataSetChanged();
							} else {
								mDataList.clear();
								mDataList.addAll(pc.getList());
								mAdapter.notifyDataSetChanged();
							}
	
							mListView.setPullRefreshEnable(true);
							// 加载更多功能：满一页时才可继续加载
							if (pc.getList() == null
									|| pc.getList().size() != pageItemCount) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
	
							if (!TextUtils.isEmpty(pc.getLastid())) {
								lastId = pc.getLastid();
							}
						}
						break;

					default:
						break;
					}
					
				}
				// Notifies even on failure, so the view matches mDataList either way.
				mAdapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		};
		runningGetMoreTaskOne.execute(url);
	}

	@Override
	protected void stopTask() {
		
	}

	// 删除草稿、已发布教程或作品
	private void AsynDeleteSourse(final String url, final int position,
			final int type) {

		// type picks the response frame: 0 parses a draft frame, 1 a published-course frame, 2 a
		// record frame. Any other type refreshes the adapter without touching the list.
		runningDeleteSourseTask = new MyHttpTask<String, Boolean>() {

			private UserEngine personalHomeInfo;

			@Override
			protected Boolean doInBackground(String... params) {
				personalHomeInfo = BeanFactory.getImpl(UserEngine.class);
				return personalHomeInfo.requestUser(url);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					
					if (type == 0) {
						// deleteMineCourse parses the delete response using the same type value
						// that was sent in the request.
						PersonalDraftCourseFrame pdcf = (PersonalDraftCourseFrame) personalHomeInfo.deleteMineCourse(type);
						if (pdcf != null) {
							if (pdcf.isStatus()) {
								// Here position is used directly as an mDataList index, unlike the
								// item-click handler's position minus one.
								BaseBean bean = mDataList.get(position);
								mDataList.remove(position);
								// The server may send one follow-on row. It is appended to keep
								// the page filled, and the cursor moves to the server's new
								// lastid.
								if (pdcf.getList() != null && pdcf.getList().size() > 0) {
									mDataList.add(pdcf.getList().get(0));
									lastId = pdcf.getLastid();
								}
							}
							// The server message is shown whether or not the delete succeeded.
							Utils.showToastReal(context, pdcf.getMsg(),
									Toast.LENGTH_SHORT);
						}
						
					}else if (type == 1) {
						PersonalCourseFrame pcf = (PersonalCourseFrame) personalHomeInfo.deleteMineCourse(type);
						if (pcf != null) {

							if (pcf.isStatus()) {
								BaseBean bean = mDataList.get(position);
								mDataList.remove(position);
								if (pcf.getList() != null && pcf.getList().size() > 0) {
									mDataList.add(pcf.getList().get(0));
									lastId = pcf.getLastid();
								}
							}
							
							Utils.showToastReal(context, pcf.getMsg(),
									Toast.LENGTH_SHORT);
						}
					}else if (type == 2){
						PersonalRecordFrame prf = (PersonalRecordFrame) personalHomeInfo.deleteMineCourse(type);
						if (prf != null) {
							if (prf.isStatus()) {
								if (prf.isStatus()) {
									BaseBean bean = mDataList.get(position);
									mDataList.remove(position);
									if (prf.getList() != null && prf.getList().size() > 0) {
										mDataList.add(prf.getList().get(0));
										lastId = prf.getLastid();
									}
								}
							}
							Utils.showToastReal(context, prf.getMsg(),
									Toast.LENGTH_SHORT);
							
						}
					}
				
					mAdapter.notifyDataSetChanged();
				} else {
					// Covers a failed request; a response that parses to null falls through with
					// no message.
					Utils.showToastReal(context, "删除失败，请重试", Toast.LENGTH_SHORT);
				}
				// The progress dialog opened in deleteCourse is closed on both success and
				// failure.
				PromptManager.closeProgressDialog();

				super.onPostExecute(result);
			}
		};
		runningDeleteSourseTask.execute(url);

	}

	private MyHttpTask<String, Boolean> runningDeleteSourseTask;

	
	@Override
	public void deleteOpus(int position, String opusId) {
		
	}

	@Override
	public void deleteCourse(int position, String courseId, int type) {
		// Types 0 and 1 hit the same delete endpoint and pass their type as state. Type 2 uses a
		// separate endpoint and sends no state. All three send lastId so the reply can include the
		// next row after the loaded page.
		PromptManager.showProgressDialog(context, "正在删除...", runningDeleteSourseTask);

		if (type == 0) {
			AsynDeleteSourse(
					"http://www.crafts.example/index.php?m=Mobq_handmade&a=delete&id=" + courseId
					+"&lid="+lastId+"&state="+type, 
					position, type);

		}else if (type == 1) {
			AsynDeleteSourse(
					"http://www.crafts.example/index.php?m=Mobq_handmade&a=delete&id=" + courseId
					+"&lid="+lastId+"&state="+type, 
					position, type);
		}else if (type == 2) {
			AsynDeleteSourse(
					"http://www.crafts.example/index.php?m=Mobq_opus&a=del&opus_id=" + courseId
					+"&lid="+lastId, 
					position, type);
		}
		
	}

	/**
	 * 进入编辑教程，从服务器获取教程数据
	 */
	public void entreEditCourse(String guideId) {
		// 初始化用于恢复界面的数据
		if (draftGuideInfo == null) {
			// The containers are created lazily and kept for the activity's lifetime;
			// prepareForEditCourse clears draftGuideInfo on each use.
			draftGuideInfo = new HashMap<Integer, HashMap<String, String>>();
		}
		if (stepPicUrls == null) {
			stepPicUrls = new ArrayList<String>();
		}
		
		// 检查网络
		if (NetUtil.cheackNet(context)) {
			// 开启异步获取数据
			String url = "http://www.crafts.example/index.php?m=Mobq_handmade&a=edit&id=" + guideId;
			// The task is created before the dialog is shown, so the dialog receives a non-null
			// runningTaskGetCourseForEidit.
			AsynGetCourseDataForEdit(url);
			// 开启进度条
			PromptManager.showProgressDialog(context, "正在获取教程信息", runningTaskGetCourseForEidit);
		} else {
			// Without a network no request or dialog is started.
			Utils.showToast(context, getString(R.string.net_out), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 从Web服务获取从草稿箱编辑的课程
	 */
	private void AsynGetCourseDataForEdit(String url) {
		runningTaskGetCourseForEidit = new MyHttpTask<String, Boolean>() {
			private CreateGuideEngine createGuideEngine;

			@Override
			protected Boolean doInBackground(String... params) {
				createGuideEngine = BeanFactory.getImpl(CreateGuideEngine.class);
				// The URL is read from params[0], which executeProxy passes through.
				return createGuideEngine.upRecentInfo(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// Saved in a field so the edit path and later code see the same parsed guide.
					guideInfo = createGuideEngine.getGuideInfo();
					if (guideInfo != null) {
						if (guideInfo.isStatus()) {
							// 获取的网络数据结果正确
							// 准备好用于恢复界面数据的字典
							int creatingStep = prepareForEditCourse(guideInfo);
							// 启动发布界面
							Intent intent = new Intent(ActivityPersonalViewMoreList.this.context,
									ActivityCreateGuide.class);
							intent.putExtra("creatingGuideInfo", draftGuideInfo);
							intent.putExtra("stepPicUrls", stepPicUrls);
							intent.putExtra("creatingStep", creatingStep);
							// The editor receives the guide id and business flag straight from the
							// response, not from the tapped row.
							intent.putExtra("guideId", guideInfo.getHand_id());
							intent.putExtra("business", guideInfo.getBusiness());
							ActivityHandover.startActivity((Activity) context, intent);
						} else {
							// 从网络获取结果错误
							Utils.showToastReal(context, guideInfo.getMsg(), Toast.LENGTH_SHORT);

							// When the message matches the not-logged-in text, the login screen
							// opens in addition to the toast.
							if ("未登录".equals(guideInfo.getMsg())) {
								Login.gotoLogin((Activity) context, true);
							}
						}
					}
					PromptManager.closeProgressDialog();
				} else {
					// A failed request shows a generic network message instead of a server
					// message.
					Utils.showToast(context, getString(R.string.net_not_good), Toast.LENGTH_SHORT);
				}
				PromptManager.closeProgressDialog();
				super.onPostExecute(result);
			}
		};
		runningTaskGetCourseForEidit.executeProxy(url);
	}

	/**
	 * 将获取的教程数据整理为发布界面所需的字典，返回已完成的创建步骤
	 */
	private int prepareForEditCourse(CGuideEditInfo do_guide_data) {
		// Cleared first so sections from a previously opened draft do not carry over into this
		// one.
		draftGuideInfo.clear();
		// The result is the last non-empty section found, not a count. Example: materials and
		// steps but no tools and no publish info gives 3.
		int creatingStep = 0;
		if (do_guide_data != null) {
			HashMap<String, String> tempdic = new HashMap<String, String>();
			tempdic.put("guideTitle", do_guide_data.getSubject());
			tempdic.put("guideBrief", do_guide_data.getSummary());
			// Key 2000 is always filled with the title and brief, even when both are empty.
			draftGuideInfo.put(2000, tempdic);

			tempdic = null;
			// 如果存在且数目不为0
			if (do_guide_data.getMaterial().size() != 0) {
				tempdic = new HashMap<String, String>();
				creatingStep = 1;
				for (GuideContentTools tools : do_guide_data.getMaterial()) {
					tempdic.put(tools.getName(), tools.getNum());
				}
				draftGuideInfo.put(2001, tempdic);
			}

			tempdic = null;
			// 如果存在且数目不为0
			if (do_guide_data.getTools().size() != 0) {
				tempdic = new HashMap<String, String>();
				creatingStep = 2;
				for (GuideContentTools tools : do_guide_data.getTools()) {
					tempdic.put(tools.getName(), tools.getNum());
				}
				draftGuideInfo.put(2002, tempdic);
			}

			tempdic = null;
			// 如果存在且数目不为0
			if (do_guide_data.getStep().size() != 0) {
				ArrayList<String> smallPics = new ArrayList<String>();
				HashMap<String, String> tempdicPic = new HashMap<String, String>();
				HashMap<String, String> tempdicDes = new HashMap<String, String>();
				creatingStep = 3;
				for (GuideContentStep step : do_guide_data.getStep()) {
					// 步骤图片
					String picUrl = step.getPic();
					smallPics.add(picUrl);
					tempdicPic.put(picUrl, picUrl);
					// 步骤描述
					tempdicDes.put(picUrl, step.getContent());
				}
				// 2004 holds step descriptions and 2003 holds pictures, both keyed by the same URL
				// so the editor can pair them.
				draftGuideInfo.put(2004, tempdicDes);
				draftGuideInfo.put(2003, tempdicPic);
				stepPicUrls = smallPics;

			}

			tempdic = null;
			// 封面、难度、分类、制作时长、小贴士等发布信息
			tempdic = new HashMap<String, String>();
			if (!"".equals(do_guide_data.getHost_pic())) {
				tempdic.put("cover", do_guide_data.getHost_pic());
			}
			if (!"".equals(do_guide_data.getDifficulty())) {
				tempdic.put("difficulty", do_guide_data.getDifficulty());
			}

			// The first category always fills classify1. The second is read from index 1.
			if (do_guide_data.getGcate_2().size() != 0) {
				GuideContentCates cate = do_guide_data.getGcate_2().get(0);
				tempdic.put("classify1ID", cate.getCate_id());
				tempdic.put("classify1Name", cate.getCate_name());

				cate = do_guide_data.getGcate_2().get(1);
				// The second category is used only when its id is neither empty nor "0".
				if (!"".equals(cate.getCate_id()) && !"0".equals(cate.getCate_id())) {
					tempdic.put("classify2ID", cate.getCate_id());
					tempdic.put("classify2Name", cate.getCate_name());
				}
			}

			if (!"".equals(do_guide_data.getMade_time())) {
				tempdic.put("made_time", do_guide_data.getMade_time());
			}

			if (!"".equals(do_guide_data.getTips())) {
				tempdic.put("tips", do_guide_data.getTips());
			}
			// Only cover, difficulty, category, time and tips count toward step 4; the sale fields
			// below are added after this check and never change the step.
			if (tempdic.size() != 0) {
				creatingStep = 4;
			}
			
			if (!TextUtils.isEmpty(do_guide_data.getIs_sale_material())) {
				tempdic.put("is_sale_material", do_guide_data.getIs_sale_material());
			}
			if (!TextUtils.isEmpty(do_guide_data.getIs_sale_pro())) {
				tempdic.put("is_sale_pro", do_guide_data.getIs_sale_pro());
			}
			if (!TextUtils.isEmpty(do_guide_data.getPrice_material())) {
				tempdic.put("price_material", do_guide_data.getPrice_material());
			}
			if (!TextUtils.isEmpty(do_guide_data.getPrice_pro())) {
				tempdic.put("price_pro", do_guide_data.getPrice_pro());
			}

			// Key 2005 is always set, even when the map is empty.
			draftGuideInfo.put(2005, tempdic);
		}
		return creatingStep;
	}
	
	/**
	 * Called at the start of every list response so both the pull-down and load-more indicators
	 * stop together.
	 */
	public void onLoadCompleted() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
}
