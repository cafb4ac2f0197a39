/*
 * Runs a search screen where the typed text is mirrored into two result rows, one for guides and
 * one for crafters. Pressing ENTER or tapping the guide row opens ActivitySearchGuideList with the
 * trimmed text as "keyword". Tapping the crafter row opens ActivityOthersList with the keyword and
 * isSearch. Each launch hides the soft keyboard and sends a "SearchClickCount" analytics event
 * carrying the search type and text. The field content is shared state: the text watcher writes it
 * and the row taps read it, while the ENTER path reads the EditText directly.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbemex.util.ActivityHandover;
import com.selbemex.util.NetUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.wowsai.crafter4Android.qz.R;

import java.util.HashMap;

//灵感搜索
public class ActivitySearch extends BaseActivity {

	private EditText et_searchContent;
	/**
	 * Trimmed text last seen by the watcher; it stays null until the first edit, so a row tap
	 * before any typing falls into the empty-input toast.
	 */
	private String content;
	private Intent intent;
	private InputMethodManager imm;
	private RelativeLayout rl_searchGuides;
	private RelativeLayout rl_searchCrafter;
	private TextView tv_guideTitle;
 	private TextView tv_crafterName;
	/**
	 * Event attributes reused for every search report; created on first use and cleared before
	 * refilling, so keys from an earlier search are never sent again.
	 */
	private HashMap<String,String> statisicsMap;

	@Override
	protected void mySetContentView() {
			setContentView(R.layout.crafter_search);
	}

	@Override
	protected void initData() {
		imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void initTitleView() {
		et_searchContent = (EditText) findViewById(R.id.et_search_content);
	}

	@Override
	protected void initView() {
		rl_searchGuides =(RelativeLayout)findViewById(R.id.rl_search_guides);
		rl_searchCrafter = (RelativeLayout)findViewById(R.id.rl_search_crafters);
		tv_guideTitle = (TextView)findViewById(R.id.tv_search_content1);
		tv_crafterName = (TextView)findViewById(R.id.tv_search_content2);
	}

	@Override
	protected void layout() {
		
	}

	@Override
	protected void setListener() {
		findViewById(R.id.bt_cancel).setOnClickListener(this);
		et_searchContent.addTextChangedListener(new TextWatcher() {  
	            @Override  
	            public void onTextChanged(CharSequence s, int start, int before, int count) {  
					// Each keystroke refreshes both row labels so they show what a tap on either
					// row would search for; trimming here keeps leading and trailing spaces out of
					// the next screen.
					content = s.toString().trim();
					tv_guideTitle.setText( " "+"\""  + content + " "+"\"" );
					tv_crafterName.setText(" "+"\""  + content + " "+"\"" );
	            }  
	  
	            @Override  
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
	  
	            }  
	  
	            @Override  
	            public void afterTextChanged(Editable s) {  
	  
	            }  
	     });  
		rl_searchGuides.setOnClickListener(this);
		rl_searchCrafter.setOnClickListener(this);
	//	设置监听什么时候按键盘的搜索按钮
		et_searchContent.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Filtering to ACTION_DOWN makes one ENTER press act once; the matching key-up
				// passes through without effect.
				if(keyCode==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN){
					//搜索灵感
					String searchContent=et_searchContent.getText().toString().trim();
					// The field is read here directly rather than through content; an entry of
					// only spaces trims to length 0 and takes the prompt branch.
					if(searchContent!=null&& searchContent.length()>0){
						if (!NetUtil.cheackNet(context)) {
							Utils.showToastReal(context, getString(R.string.net_out),0);
						}else{
							ActivitySearch.this.imm.hideSoftInputFromWindow(ActivitySearch.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
							intent =new Intent(context,ActivitySearchGuideList.class);
							intent.putExtra("keyword", searchContent);
							ActivityHandover.startActivity((Activity) context, intent);

							if(statisicsMap==null){
								statisicsMap=new HashMap<String,String>();
							}else{
								statisicsMap.clear();
							}
							statisicsMap.put("search_type","guide");
							statisicsMap.put("search_content",searchContent);
							MobclickAgent.onEvent(context,"SearchClickCount",statisicsMap);
						}

					}else{
						Utils.showToastReal(context, "请输入搜索内容",0);
					}
				}
				// Returning false leaves the key event unconsumed, so the EditText still gets to
				// handle it.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_cancel:
				finish();
				break;
			case R.id.rl_search_guides:
				// With no network this branch does nothing, while the ENTER path shows the net_out
				// toast instead.
				if (NetUtil.cheackNet(context)) {
					if (content != null && content.length() > 0) {
						intent = new Intent(context, ActivitySearchGuideList.class);
						intent.putExtra("keyword", content);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						ActivityHandover.startActivity((Activity) context, intent);

						if(statisicsMap==null){
							statisicsMap=new HashMap<String,String>();
						}else{
							statisicsMap.clear();
						}
						statisicsMap.put("search_type","guide");
						statisicsMap.put("search_content",content);
						MobclickAgent.onEvent(context,"SearchClickCount",statisicsMap);
					} else {
						Utils.showToastReal(context, "请输入教程标题", 0);
					}
				}
				break;
			case R.id.rl_search_crafters:
				if (NetUtil.cheackNet(context)) {
					if (content != null && content.length() > 0) {
						// The people search targets ActivityOthersList and passes isSearch as true
						// besides the keyword; its event is tagged crafter instead of guide.
						intent = new Intent(context, ActivityOthersList.class);
						intent.putExtra("keyword", content);
						intent.putExtra("isSearch",true);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						ActivityHandover.startActivity((Activity) context, intent);

						if(statisicsMap==null){
							statisicsMap=new HashMap<String,String>();
						}else{
							statisicsMap.clear();
						}
						statisicsMap.put("search_type","crafter");
						statisicsMap.put("search_content",content);
						MobclickAgent.onEvent(context,"SearchClickCount",statisicsMap);
					} else {
						Utils.showToastReal(context, "请输入的用户名称", 0);
					}
				}
				break;
		}
	}

	@Override
	public void stopTask() {
		
	}

}
