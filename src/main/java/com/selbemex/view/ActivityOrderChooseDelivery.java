/*
 * Loads a list of delivery company names from the server and lets the user pick one, returning it
 * to the caller as the "shipping_company" result extra. initData attaches the adapter, shows a
 * progress dialog and starts AsyncTaskInfo. The task fetches text on a background thread, parses
 * it through OrderEngine and appends the names to mList, which both MyAdapter and the item-click
 * listener read. Every path through onPostExecute closes the progress dialog.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.engine.OrderEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.DeliveryCompanyBean;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.wowsai.crafter4Android.qz.R;

import java.util.ArrayList;

public class ActivityOrderChooseDelivery extends BaseActivity {

	private ImageView iv_back;
	private TextView top_title;
	private ListView mListView;
	
	/**
	 * Backing list shared by the adapter and the click handler; a row position in the ListView
	 * indexes directly into it.
	 */
	private ArrayList<String> mList=new ArrayList<String>();
	private MyAdapter mAdapter;
	
	private MyHttpTask<String, String> task;
	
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
		setContentView(R.layout.order_delivery_list);
	}

	@Override
	protected void initView() {
		// Uses the platform list id, so the layout must declare a ListView with android.R.id.list.
		mListView=(ListView) findViewById(android.R.id.list);
	}

	@Override
	protected void initData() {
		mAdapter=new MyAdapter();
		mListView.setAdapter(mAdapter);
		
		PromptManager.showProgressDialog(context, "正在获取物流公司列表...");
		
		AsyncTaskInfo("http://www.crafthub.example/index.php?m=Mob_order&a=shipping_company_list");
	}
	

	@Override
	protected void initTitleView() {
		//初始化返回按钮
		iv_back = (ImageView) findViewById(R.id.top_image_left);
		iv_back.setVisibility(View.VISIBLE);
		top_title = (TextView)  findViewById(R.id.tv_top_common_title);
		top_title.setText(R.string.title_order_delivery_company);
	}

	@Override
	protected void layout() {
		
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				
				// Empty names are ignored and the screen stays open. A non-empty name is sent back
				// with RESULT_OK and the activity closes; ActivityOrderDelivery reads it in
				// onActivityResult.
				String name=mList.get(pos);
				if(!TextUtils.isEmpty(name)){
					Intent intent=new Intent();
					intent.putExtra("shipping_company",name);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
		
	}

	@Override
	protected void stopTask() {
	}
	
	protected void AsyncTaskInfo(String URL) {

		task = new MyHttpTask<String, String>() {
			
			// Set in doInBackground and reused in onPostExecute, so the response is parsed with
			// the engine instance obtained for this request.
			private OrderEngine orderEngine;
			
			@Override
			protected String doInBackground(String... params) {
				orderEngine =  BeanFactory.getImpl(OrderEngine.class);
				return orderEngine.connectUrl(params[0]);
			}
			
			@Override
			protected void onPostExecute(String result) {

				// A null response, or one that cannot be parsed, gives the generic is_wrong toast.
				// A parsed response with a false status shows the server's own message instead.
				if(result!=null){
					DeliveryCompanyBean dcb=orderEngine.getDeliveryList(result);
					if(dcb!=null){
						if(dcb.isStatus()){
							
							if(dcb.getList()!=null){
								// Names are appended, not replaced, so running the task twice
								// would list every company twice.
								mList.addAll(dcb.getList());
								mAdapter.notifyDataSetChanged();
							}
						}else{
							
							Utils.showToastReal(context, dcb.getMsg(), Toast.LENGTH_SHORT);
						}
					}else{
						
						Utils.showToastReal(context, R.string.is_wrong, Toast.LENGTH_SHORT);
					}
				}else{
					Utils.showToastReal(context, R.string.is_wrong, Toast.LENGTH_SHORT);
				}
				PromptManager.closeProgressDialog();
				super.onPostExecute(result);
			}
		};
		task.executeProxy(URL);
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id because the names carry no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View content, ViewGroup parent) {
			ViewHolder holder;
			// Each row is inflated once and its holder cached in the tag, so a recycled row only
			// gets new text.
			if(content==null){
				holder=new ViewHolder();
				content=LayoutInflater.from(context).inflate(R.layout.order_delivery_list_item, null);
				holder.tv_delivery_name=(TextView) content.findViewById(R.id.tv_delivery_name);
				
				content.setTag(holder);
			}else{
				holder=(ViewHolder) content.getTag();
			}
			holder.tv_delivery_name.setText(mList.get(position));
			return content;
		}
		class ViewHolder {
			TextView tv_delivery_name;
		}
	}
}
