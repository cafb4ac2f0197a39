/*
 * Shows an after-sales screen whose title bar has a back button and a phone row. Tapping the row
 * opens a bottom popup that offers to call the number shown in it. onClick routes both taps, and
 * showPopWindow builds the popup on first use and keeps it in mPopupWindow so later taps reuse it.
 * initTitleView must run before setListener, because iv_back is assigned only there.
 */
package com.selbemex.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selbemex.view.base.BaseActivity;
import com.wowsai.crafter4Android.qz.R;

public class ActivityOrderAftermarket extends BaseActivity {

	private ImageView iv_back;
	private TextView top_title;
	private LinearLayout ll_order_aftermarket_tel;
	
	/**
	 * Created lazily on the first tap and reused for the life of the activity, so its layout and
	 * listeners are built only once.
	 */
	private PopupWindow mPopupWindow;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_image_left:
			finish();
			break;
		case R.id.ll_order_aftermarket_tel:
			showPopWindow();
			break;
		}
	}

	@Override
	protected void mySetContentView() {
		setContentView(R.layout.order_aftermarket);
	}

	@Override
	protected void initView() {
		ll_order_aftermarket_tel=(LinearLayout) findViewById(R.id.ll_order_aftermarket_tel);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initTitleView() {
		//初始化返回按钮
		iv_back = (ImageView) findViewById(R.id.top_image_left);
		iv_back.setVisibility(View.VISIBLE);
		//初始化标题文字
		top_title = (TextView)  findViewById(R.id.tv_top_common_title);
		top_title.setText(R.string.title_order_aftermarket);
	}

	@Override
	protected void layout() {
		
	}

	@Override
	protected void setListener() {
		
		iv_back.setOnClickListener(this);
		ll_order_aftermarket_tel.setOnClickListener(this);
	}

	@Override
	protected void stopTask() {

	}
	
	/**
	 * 弹出popupwindow
	 */
	public void showPopWindow() {
		if (mPopupWindow == null) {
			View popupView = LayoutInflater.from(context).inflate(R.layout.order_aftermarket_pop, null);
			// The final true makes the popup focusable, so it receives key events such as back.
			mPopupWindow = new PopupWindow(popupView, winWidth, windHeight, true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setOutsideTouchable(true);
			// A non-null but empty background lets PopupWindow handle outside touches and the back
			// key for dismissal while drawing nothing.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
					(Bitmap) null));
			popupView.setFocusableInTouchMode(true);
			
			View view_pop_cancel=popupView.findViewById(R.id.view_pop_cancel);//空白区域
			final TextView tv_pop_tel=(TextView) popupView.findViewById(R.id.tv_pop_tel);//拨打电话
			TextView tv_pop_cancel=(TextView) popupView.findViewById(R.id.tv_pop_cancel);//取消
			
			// Tapping the blank area of the popup layout closes it, acting the same as cancel.
			view_pop_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
			});
			//取消
			tv_pop_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
			});
			//拨打电话
			tv_pop_tel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The popup is dismissed before dialling so it is gone when the user returns.
					// The call starts only if the number text is non-empty, and ACTION_CALL needs
					// the CALL_PHONE permission.
					mPopupWindow.dismiss();
					if(!TextUtils.isEmpty(tv_pop_tel.getText())){
						// 用intent启动拨打电话
						Uri uri = Uri.parse("tel:"+tv_pop_tel.getText());
						Intent call = new Intent(Intent.ACTION_CALL, uri);
						startActivity(call);
					}
				}
			});
			mPopupWindow.update();
		}
		// top_title only supplies a window token here; Gravity.BOTTOM places the popup at the
		// bottom of the screen.
		mPopupWindow.showAtLocation(top_title, Gravity.BOTTOM, 0, 0);
	}

}
