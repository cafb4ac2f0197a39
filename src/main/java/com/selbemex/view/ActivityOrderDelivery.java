/*
 * Shows or records the shipping details of one order, in one of two modes chosen by intent extras.
 * In view mode, initData requests the stored carrier and tracking number and fills the read-only
 * panel. In edit mode, the form collects a tracking number and a carrier, either picked through
 * ActivityOrderChooseDelivery or typed when "其他" is picked, and submit posts them with the order
 * id. A successful post broadcasts an order-list refresh and closes the screen. initTitleView must
 * run before initData and setListener, since they use the top_title and iv_back it assigns.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.engine.OrderEngine;
import com.selbemex.manager.PromptManager;
import com.selbemex.pbean.OrderDeliveryBean;
import com.selbemex.util.ActivityHandover;
import com.selbemex.util.BeanFactory;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.ClearEditText;
import com.wowsai.crafter4Android.qz.R;

import java.util.HashMap;

public class ActivityOrderDelivery extends BaseActivity {
	
	private ImageView iv_back;
	private TextView top_title;
	private LinearLayout ll_order_delivery_view,ll_order_delivery_edit;
	private LinearLayout ll_order_delivery_select,ll_order_delivery_name_other;
	
	private TextView tv_order_delivery_num,tv_order_delivery_name,tv_order_delivery_hint;//查看物流信息
	private ClearEditText cet_order_delivery_num;//填写物流信息单号
	private TextView tv_order_delivery_name_choose;//选择已有物流公司名称
	private EditText et_order_delivery_name_other;//自定义物流公司名称
	private Button btn_order_delivery_submit;
	
	/**
	 * These are defaults only; initData overwrites both from the intent, where a missing extra
	 * still means view mode and buyer.
	 */
	private boolean isViewDelivery=true;
	private boolean isBuyer=true;
	private String order_id="";
	private String shipping_company="";
	/**
	 * True only while the chosen carrier is "其他", which switches the submit source from the chosen
	 * label to the free-text field.
	 */
	private boolean isEditCompany=false;
	
	/**
	 * Request code that onActivityResult matches to recognise the reply from the carrier picker.
	 */
	private final static int REQ_DELIVERY_COMPANY=1001;
	/**
	 * Holds whichever request was started last, since both the fetch and the submit store their
	 * task here.
	 */
	private MyHttpTask<String, String> runingOrderDelivery;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image_left:
			finish();
			break;
		case R.id.ll_order_delivery_select:
			Intent intent=new Intent(this, ActivityOrderChooseDelivery.class);
			ActivityHandover.startActivityForResult(ActivityOrderDelivery.this, intent,REQ_DELIVERY_COMPANY);
			break;
		case R.id.btn_order_delivery_submit:
			// Checks run in order: an empty tracking number is reported before an empty carrier,
			// and nothing is sent unless both are present. For example, picking "其他" and leaving
			// the text field blank gives the carrier-empty toast even though the label shows "其他".
			String shipping_number=cet_order_delivery_num.getText().toString().trim();
			if(isEditCompany){
				shipping_company=et_order_delivery_name_other.getText().toString().trim();
			}else{
				shipping_company=tv_order_delivery_name_choose.getText().toString().trim();
			}
			if(TextUtils.isEmpty(shipping_number)){
				
				Utils.showToastReal(context, "物流编号不能为空。", Toast.LENGTH_SHORT);
			}else if(TextUtils.isEmpty(shipping_company)){
				
				Utils.showToastReal(context, "物流公司不能为空。", Toast.LENGTH_SHORT);
				
			}else{
				
				// Body parameters for the post; order_id comes from the intent.
				HashMap<String, String> para=new HashMap<String, String>();
				para.put("shipping_company", shipping_company);
				para.put("shipping_number", shipping_number);
				para.put("order_id", order_id);
				
				AsyncTaskInfo("http://www.crafthub.example/index.php?m=Mob_order&a=shipping",para);
			}
			
			break;
		}
	}

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.order_delivery_info);
	}

	@Override
	protected void initView() {
		ll_order_delivery_view=(LinearLayout) findViewById(R.id.order_delivery_view);
		tv_order_delivery_num=(TextView) findViewById(R.id.tv_order_delivery_num);
		tv_order_delivery_name=(TextView) findViewById(R.id.tv_order_delivery_name);
		tv_order_delivery_hint=(TextView) findViewById(R.id.tv_order_delivery_hint);
		
		ll_order_delivery_edit=(LinearLayout) findViewById(R.id.order_delivery_edit);
		ll_order_delivery_select=(LinearLayout) findViewById(R.id.ll_order_delivery_select);
		ll_order_delivery_name_other=(LinearLayout) findViewById(R.id.ll_order_delivery_name_other);
		
		cet_order_delivery_num=(ClearEditText) findViewById(R.id.cet_order_delivery_num);
		tv_order_delivery_name_choose=(TextView) findViewById(R.id.tv_order_delivery_name_choose);
		et_order_delivery_name_other=(EditText) findViewById(R.id.et_order_delivery_name_other);
		btn_order_delivery_submit=(Button) findViewById(R.id.btn_order_delivery_submit);
		
	}

	@Override
	protected void initData() {
		
		Intent intent=getIntent();
		isViewDelivery=intent.getBooleanExtra("is_view_delivery", true);
		isBuyer=intent.getBooleanExtra("buyer_or_seller", true);
		order_id=intent.getStringExtra("order_id");
		
		if(isViewDelivery){
			
			top_title.setText(R.string.title_order_delivery_view);
			ll_order_delivery_view.setVisibility(View.VISIBLE);
			ll_order_delivery_edit.setVisibility(View.GONE);
			
			// View mode appends order_id and a look action to the query, so the server returns the
			// existing details rather than saving new ones.
			AsyncTaskInfo("http://www.crafthub.example/index.php?m=Mob_order&a=shipping"+"&order_id="+order_id+"&do=look");
			
		}else{
			
			top_title.setText(R.string.title_order_delivery_edit);
			ll_order_delivery_view.setVisibility(View.GONE);
			ll_order_delivery_edit.setVisibility(View.VISIBLE);
		}
		
		// The hint differs by role: buyers are told tracking is not supported, and sellers are
		// reminded to tell the buyer about mistakes.
		if(isBuyer){
			
			tv_order_delivery_hint.setText("暂不支持物流跟踪，详细信息请在物流公司官网查看。");
		}else{
			
			tv_order_delivery_hint.setText("物流信息如填写错误请及时通知买家。");
		}
		
	}

	@Override
	protected void initTitleView() {
		//初始化返回按钮
		iv_back = (ImageView) findViewById(R.id.top_image_left);
		iv_back.setVisibility(View.VISIBLE);
		//初始化标题文字
		top_title = (TextView)  findViewById(R.id.tv_top_common_title);
	}

	@Override
	protected void layout() {
		
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		btn_order_delivery_submit.setOnClickListener(this);
		ll_order_delivery_select.setOnClickListener(this);
	}
	
	protected void AsyncTaskInfo(String URL,final HashMap<String, String> orderParamters) {
		
		// When NetUtil reports no network, nothing happens at all: no dialog, no task and no
		// message.
		if (NetUtil.cheackNet(context)) {
			
			runingOrderDelivery = new MyHttpTask<String, String>() {
				private OrderEngine orderEngine;

				@Override
				protected String doInBackground(String... params) {
					orderEngine =  BeanFactory.getImpl(OrderEngine.class);
					return orderEngine.connectUrl(params[0],orderParamters);
				}

				@Override
				protected void onPostExecute(String result) {
					if (result != null) {
						OrderDeliveryBean odb=orderEngine.orderDelivery(result);
						if(odb!=null){
							
							// On success, the broadcast tells listening order lists to refresh,
							// passing "yifahuo" as the index extra, and the screen finishes. The
							// server message is toasted on both success and failure.
							if(odb.isStatus()){
									
								//发送广播，刷新数据
								Intent orderBroad = new Intent();
								orderBroad.setAction("com.selbemex.BroadCastAction.ORDER_SELLER_ALL_ORDER_LIST_UPDATE");
								orderBroad.putExtra("order_refresh_index", "yifahuo");
								context.sendBroadcast(orderBroad);
								
								finish();
							}
							
							Utils.showToastReal(context, odb.getMsg(), Toast.LENGTH_SHORT);
							
						}else{
							
							Utils.showToastReal(context, R.string.is_wrong, Toast.LENGTH_SHORT);
						}
						
					} else {
						Utils.showToastReal(context, R.string.is_wrong, Toast.LENGTH_SHORT);
					}
					PromptManager.closeProgressDialog();
					super.onPostExecute(result);
				}
			};
			
			PromptManager.showProgressDialog(context, getString(R.string.order_info_geting));
			runingOrderDelivery.executeProxy(URL);
		}
	}
	
	protected void AsyncTaskInfo(String URL) {
		
		runingOrderDelivery = new MyHttpTask<String, String>() {
			private OrderEngine orderEngine;

			@Override
			protected String doInBackground(String... params) {
				orderEngine =  BeanFactory.getImpl(OrderEngine.class);
				return orderEngine.connectUrl(params[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					OrderDeliveryBean odb=orderEngine.orderDelivery(result);
					if(odb!=null){
						if(odb.isStatus()){
							
							// Shows the read-only panel and hides the form before filling in the
							// tracking number and carrier from the response.
							ll_order_delivery_view.setVisibility(View.VISIBLE);
							ll_order_delivery_edit.setVisibility(View.GONE);
							
							tv_order_delivery_num.setText(odb.getShipping_number());
							tv_order_delivery_name.setText(odb.getShipping_company());
							
						}else{
							
							Utils.showToastReal(context, odb.getMsg(), Toast.LENGTH_SHORT);
						}
					}else{
						
						Utils.showToastReal(context, R.string.is_wrong, Toast.LENGTH_SHORT);
					}
					
				} else {
					
					Utils.showToastReal(context, R.string.is_wrong, Toast.LENGTH_SHORT);
				}
				
				PromptManager.closeProgressDialog();
				super.onPostExecute(result);
			}
		};
		
		runingOrderDelivery.executeProxy(URL);
	}

	@Override
	protected void stopTask() {
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a confirmed reply from the carrier picker with a non-empty name changes the form; a
		// cancelled picker leaves the previous choice in place.
		if(resultCode==Activity.RESULT_OK && requestCode==REQ_DELIVERY_COMPANY){

			String name=data.getStringExtra("shipping_company");
			if(!TextUtils.isEmpty(name)){
				
				tv_order_delivery_name_choose.setText(name);
				// Picking "其他" reveals the free-text field and makes submit read the typed name;
				// any other name hides the field again.
				if("其他".equals(name)){
					
					ll_order_delivery_name_other.setVisibility(View.VISIBLE);
					isEditCompany=true;
				}else{
					
					ll_order_delivery_name_other.setVisibility(View.GONE);
					isEditCompany=false;
				}
			}
		}
	}
}
