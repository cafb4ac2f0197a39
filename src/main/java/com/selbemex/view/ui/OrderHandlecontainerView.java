/*
 * Shows one order setting, either delivery time or payment method, in one of two modes chosen by
 * initHandleStatus. In confirmed mode it inflates a read-only layout and writes the label and the
 * chosen value's text. Otherwise it inflates a three-row checkbox layout, checks the row that
 * matches the given result code, and adds listeners so the rows act as a single choice. Every path
 * stores a short identifier string in currentHandWayValue, which callers read back with
 * getCurrentHandWayValue.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbemex.util.LogUtil;
import com.wowsai.crafter4Android.qz.R;

/**
 * @ClassName: OrderHandlecontainerView
 * @Description: 订单配送方式、付款方式控件
 */
public class OrderHandlecontainerView extends RelativeLayout {

	private static final String TAG = "OrderHandlecontainerView";
	/**
	 * 订单已确认标志
	 */
	private boolean ishandlewayConfirm = false;
	/**
	 * 多选框当前选择项（1：第一个勾选 2：第二个勾选 3：第三个勾选）
	 */
	private int currentSelectedPosition = 1;
	/**
	 * 订单相关控件
	 */
	private TextView tv_handleWayKey;
	/**
	 * These two views exist only in the confirmed layout. They are filled by
	 * setOrderHandleWayResult.
	 */
	private TextView tv_handleWayResultKey;
	private TextView tv_handleWayResultValue;
	private Context mContext;
	private View view;
	private LinearLayout rg_multipleSelection;
	private CheckBox rbt_one;
	private CheckBox rbt_two;
	private CheckBox rbt_three;
	
	private TextView tv_one;
	private TextView tv_two;
	private TextView tv_three;
	/**
	 * The identifier strings stored in currentHandWayValue, one for each payment or delivery
	 * choice.
	 */
	private final String HANDLEWAY_PAYMENT_ALIPAY = "zhifubao";//支付宝支付标识
	private final String HANDLEWAY_PAYMENT_WECAT = "weixin";//微信支付标识
	private final String HANDLEWAY_PAYMENT_INTERNETBANK = "wangyin";//网络银行支付标识
	private final String HANDLEWAY_DELIVERY_ALL = "all";//配送标识-全天配送
	private final String HANDLEWAY_DELIVERY_WORK = "work";//配送标识-工作日配送
	private final String HANDLEWAY_DELIVERY_HOLIDAY = "holiday";//配送标识-周末和节假日配送
	/**
	 * 支付或者配送方式标识
	 */
	public static final int HANDLEWAY_CODE_DELIVERYTIME = 1;//配送方式编码
	/**
	 * The code 1 or 2 passed as HANDLEWAY_CODE selects which setting this view shows.
	 */
	public static final int HANDLEWAY_CODE_PAYMENT = 2;//支付方式编码
	/**
	 * 支付/配送方式显示值及结果
	 */
	public static final int HANDLEWAY_CODE_DELIVERYTIME_RESULT_UNLIMITED = 101;//配送时间-无限制
	/**
	 * Result codes in the 100s belong to delivery time, and those in the 200s belong to payment.
	 */
	public static final int HANDLEWAY_CODE_DELIVERYTIME_RESULT_WORKADAY = 102;//配送时间-工作日
	public static final int HANDLEWAY_CODE_DELIVERYTIME_RESULT_WEEKENDANDHOLIDAY = 103;//配送时间-周末和节假日
	public static final int HANDLEWAY_CODE_PAYMENT_RESULT_ALIPAY = 201;//支付方式-支付宝
	public static final int HANDLEWAY_CODE_PAYMENT_RESULT_WECHAT = 202;//支付方式-微信
	public static final int HANDLEWAY_CODE_PAYMENT_RESULT_ALIPAY_UNPAID = 203;//支付方式-支付宝支付未完成
	public static final int HANDLEWAY_CODE_PAYMENT_RESULT_WECHAT_UNPAID = 204;//支付方式-微信支付未完成
	/******存放订单当前配送方式选择、支付方式选择值**********/
	private String currentHandWayValue = "";

	public OrderHandlecontainerView(Context context) {
		super(context);
		mContext = context;
	}
	
	public OrderHandlecontainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	public OrderHandlecontainerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	/**
	 * The layout is inflated with no parent and then added with match-parent width and
	 * wrap-content height. Each call adds one more child to this view.
	 */
	public void initHandleStatus(boolean IS_HANDLEWAY_CONFIRM,int HANDLEWAY_CODE,int HANDLEWAY_RESULT){
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		if(IS_HANDLEWAY_CONFIRM){
			view = layoutInflater.inflate(R.layout.order_handleway_singleselection_result, null);
			addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			// This must follow addView, because the fill-in methods look up views in the layout
			// that was just added.
			this.setOrderHandleWayResult(HANDLEWAY_CODE,HANDLEWAY_RESULT);
		}else{
			view = layoutInflater.inflate(R.layout.order_handleway_singleselection, null);
			addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			this.setOrderHandleWay(HANDLEWAY_CODE,HANDLEWAY_RESULT);
		}
	}
	
	/**
	 * @Description: 显示订单已确认的配送方式或支付方式结果
	 * @param HANDLEWAY_CODE
	 * @param HANDLEWAY_RESULT
	 */
	public void setOrderHandleWayResult(int HANDLEWAY_CODE,int HANDLEWAY_RESULT){
		tv_handleWayResultKey = (TextView)findViewById(R.id.tv_order_handleway);
		tv_handleWayResultValue = (TextView)findViewById(R.id.tv_order_handleway_result);
		// If HANDLEWAY_CODE is neither 1 nor 2, nothing is written and the stored value is left
		// unchanged.
		switch (HANDLEWAY_CODE) {
			case HANDLEWAY_CODE_DELIVERYTIME:
				tv_handleWayResultKey.setText(mContext.getString(R.string.order_handleway_key_deliverytime));
				switch (HANDLEWAY_RESULT) {
				case HANDLEWAY_CODE_DELIVERYTIME_RESULT_UNLIMITED:
					setCurrentHandWayValue(HANDLEWAY_DELIVERY_ALL);
					tv_handleWayResultValue.setText(mContext.getString(R.string.order_handleway_deliverytime_value_unlimited));
					break;
				case HANDLEWAY_CODE_DELIVERYTIME_RESULT_WORKADAY:
					setCurrentHandWayValue(HANDLEWAY_DELIVERY_WORK);
					tv_handleWayResultValue.setText(mContext.getString(R.string.order_handleway_deliverytime_value_workaday));
					break;
				case HANDLEWAY_CODE_DELIVERYTIME_RESULT_WEEKENDANDHOLIDAY:
					setCurrentHandWayValue(HANDLEWAY_DELIVERY_HOLIDAY);
					tv_handleWayResultValue.setText(mContext.getString(R.string.order_handleway_deliverytime_value_weekendandholiday));
					break;

				default:
					break;
				}
				break;

			case HANDLEWAY_CODE_PAYMENT:
				tv_handleWayResultKey.setText(mContext.getString(R.string.order_handleway_key_payment));
				switch (HANDLEWAY_RESULT) {
				case HANDLEWAY_CODE_PAYMENT_RESULT_ALIPAY:
					setCurrentHandWayValue(HANDLEWAY_PAYMENT_ALIPAY);
					tv_handleWayResultValue.setText(mContext.getString(R.string.order_handleway_payment_result_alipay));
					break;
				case HANDLEWAY_CODE_PAYMENT_RESULT_WECHAT:
					setCurrentHandWayValue(HANDLEWAY_PAYMENT_WECAT);
					tv_handleWayResultValue.setText(mContext.getString(R.string.order_handleway_payment_result_wechat));
					break;
				// The two unpaid results change only the displayed text. currentHandWayValue keeps
				// whatever it held before, which is the empty string on a fresh view.
				case HANDLEWAY_CODE_PAYMENT_RESULT_ALIPAY_UNPAID:
					tv_handleWayResultValue.setText(mContext.getString(R.string.order_handleway_payment_result_alipay_unpaid));					
					break;
				case HANDLEWAY_CODE_PAYMENT_RESULT_WECHAT_UNPAID:
					tv_handleWayResultValue.setText(mContext.getString(R.string.order_handleway_payment_result_wechat_unpaid));					
					break;

				default:
					break;
				}
				break;

			default:
				break;
		}
	}
	
	/**
	 * @Description: 订单配送方式（checkbox多选框可用、默认选中第一个值）
	 * @param HANDLEWAY_CODE
	 * @param HANDLEWAY_RESULT
	 */
	public void setOrderHandleWay(int HANDLEWAY_CODE,int HANDLEWAY_RESULT){
		// The result views share the id tv_order_handleway with the key label, and both inflated
		// layouts use that id for their label.
		tv_handleWayKey = (TextView)findViewById(R.id.tv_order_handleway);
		rg_multipleSelection = (LinearLayout)findViewById(R.id.rg_order_handleway_multiple);
		// The checkboxes and their text labels are looked up inside the row container, not in the
		// whole view.
		rbt_one = (CheckBox) rg_multipleSelection.findViewById(R.id.rg_order_handleway_multiple1);
		rbt_two = (CheckBox) rg_multipleSelection.findViewById(R.id.rg_order_handleway_multiple2);
		rbt_three = (CheckBox) rg_multipleSelection.findViewById(R.id.rg_order_handleway_multiple3);
		
		tv_one = (TextView)rg_multipleSelection.findViewById(R.id.tv_order_handleway_multiple1);
		tv_two = (TextView)rg_multipleSelection.findViewById(R.id.tv_order_handleway_multiple2);
		tv_three = (TextView)rg_multipleSelection.findViewById(R.id.tv_order_handleway_multiple3);
		switch (HANDLEWAY_CODE) {
			case HANDLEWAY_CODE_DELIVERYTIME:
				tv_handleWayKey.setText(mContext.getString(R.string.order_handleway_key_deliverytime));
				tv_one.setText(mContext.getString(R.string.order_handleway_deliverytime_value_unlimited));
				tv_two.setText(mContext.getString(R.string.order_handleway_deliverytime_value_workaday));
				tv_three.setText(mContext.getString(R.string.order_handleway_deliverytime_value_weekendandholiday));
				// Each known delivery result checks the matching row. Any other result, such as a
				// payment code, falls back to row 1 and the all-day value.
				if(HANDLEWAY_CODE_DELIVERYTIME_RESULT_UNLIMITED == HANDLEWAY_RESULT){
					setCheck(1);
					setCurrentHandWayValue(HANDLEWAY_DELIVERY_ALL);
				}else if(HANDLEWAY_CODE_DELIVERYTIME_RESULT_WORKADAY == HANDLEWAY_RESULT){
					setCheck(2);
					setCurrentHandWayValue(HANDLEWAY_DELIVERY_WORK);
				}else if(HANDLEWAY_CODE_DELIVERYTIME_RESULT_WEEKENDANDHOLIDAY == HANDLEWAY_RESULT){
					setCheck(3);
					setCurrentHandWayValue(HANDLEWAY_DELIVERY_HOLIDAY);
				}else{
					setCheck(1);//默认选择第一个
					setCurrentHandWayValue(HANDLEWAY_DELIVERY_ALL);
				}
				break;

			case HANDLEWAY_CODE_PAYMENT:
				tv_handleWayKey.setText(mContext.getString(R.string.order_handleway_key_payment));
				tv_one.setText(mContext.getString(R.string.order_handleway_payment_value_alipay));
				tv_two.setText(mContext.getString(R.string.order_handleway_payment_value_wechat));
				//隐藏第三个checkbox
				rbt_three.setVisibility(View.INVISIBLE);
				// INVISIBLE keeps the third row's space in the layout, so the first two rows stay
				// where they are.
				tv_three.setVisibility(View.INVISIBLE);
				
				// Payment mode has only two choices. An unpaid code or any other code falls back
				// to row 1 and the Alipay value.
				if(HANDLEWAY_CODE_PAYMENT_RESULT_ALIPAY == HANDLEWAY_RESULT){
					setCheck(1);
					setCurrentHandWayValue(HANDLEWAY_PAYMENT_ALIPAY);
				}else if(HANDLEWAY_CODE_PAYMENT_RESULT_WECHAT == HANDLEWAY_RESULT){
					setCheck(2);
					setCurrentHandWayValue(HANDLEWAY_PAYMENT_WECAT);
				}else{
					setCheck(1);
					setCurrentHandWayValue(HANDLEWAY_PAYMENT_ALIPAY);
				}
				break;

			default:
				break;
		}
		// Listeners are attached only after the first setCheck, so the first check does not
		// trigger them.
		this.setListener(HANDLEWAY_CODE);
	}
	
	/**
	 * @Description: 多选框点击监听
	 * @param HANDLEWAY_CODE
	 */
	private void setListener(final int HANDLEWAY_CODE) {
		// With a code other than 1 or 2, no listeners are attached and the boxes toggle freely.
		if(HANDLEWAY_CODE_DELIVERYTIME == HANDLEWAY_CODE){
			// Example: row 1 is current and the user taps row 2. setCheck(2) sets the position to
			// 2 before unchecking row 1, so row 1's listener sees false with a position that no
			// longer matches and does nothing. Tapping the already-checked row unchecks it, and
			// its listener checks it again, so one row always stays selected, as with radio
			// buttons.
			rbt_one.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						setCheck(1);
						setCurrentHandWayValue(HANDLEWAY_DELIVERY_ALL);
					}else{
						//解决checkbox本身变为未选中
						if(1 == currentSelectedPosition){
							rbt_one.setChecked(true);
						}
					}
				}
			});
			rbt_two.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						setCheck(2);
						setCurrentHandWayValue(HANDLEWAY_DELIVERY_WORK);
					}else{
						//解决checkbox本身变为未选中
						if(2 == currentSelectedPosition){
							rbt_two.setChecked(true);
						}
					}
				}
			});
			rbt_three.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						setCheck(3);
						setCurrentHandWayValue(HANDLEWAY_DELIVERY_HOLIDAY);
					}else{
						//解决checkbox本身变为未选中
						if(3 == currentSelectedPosition){
							rbt_three.setChecked(true);
						}
					}
				}
			});
		}else if(HANDLEWAY_CODE_PAYMENT == HANDLEWAY_CODE){
			// In payment mode the third checkbox is hidden and gets no listener.
			rbt_one.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						setCheck(1);
						setCurrentHandWayValue(HANDLEWAY_PAYMENT_ALIPAY);
					}else{
						//解决checkbox本身变为未选中
						if(1 == currentSelectedPosition){
							rbt_one.setChecked(true);
						}
					}
				}
			});
			rbt_two.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						setCheck(2);
						setCurrentHandWayValue(HANDLEWAY_PAYMENT_WECAT);
					}else{
						//解决checkbox本身变为未选中
						if(2 == currentSelectedPosition){
							rbt_two.setChecked(true);
						}
					}
				}
			});
		}
	}

	/**
	 * @Description: 多选框状态选择方法
	 * @param position 行号（1,2,3）
	 */
	private void setCheck(int position) {
		// A position outside 1 to 3 changes nothing.
		switch (position) {
			case 1:
				// The position is updated before any box is toggled. The unchecked-box listeners
				// read it while setCheck is still running, so this order stops them from checking
				// their box again.
				currentSelectedPosition = 1;
				rbt_one.setChecked(true);
				rbt_two.setChecked(false);
				rbt_three.setChecked(false);
				break;
			case 2:
				currentSelectedPosition = 2;
				rbt_two.setChecked(true);
				rbt_one.setChecked(false);
				rbt_three.setChecked(false);
				break;
			case 3:
				currentSelectedPosition = 3;
				rbt_three.setChecked(true);
				rbt_one.setChecked(false);
				rbt_two.setChecked(false);
				break;

			default:
				break;
		}
	}

	/**
	 * Returns one of the identifier strings, such as "zhifubao" or "work", or the empty string if
	 * nothing has set it yet.
	 */
	public String getCurrentHandWayValue() {
		return currentHandWayValue;
	}

	public void setCurrentHandWayValue(String currentHandWayValue) {
		this.currentHandWayValue = currentHandWayValue;
		// Each change is also logged under this view's tag.
		LogUtil.i(TAG, currentHandWayValue);
	}
}
