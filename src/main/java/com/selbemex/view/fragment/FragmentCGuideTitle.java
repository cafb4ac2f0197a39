/*
 * Edits the guide's title and brief and keeps them in the host's creatingGuideInfo under 2000,
 * with the keys guideTitle and guideBrief. initData finds or creates that map, and initView
 * restores any saved text into the two fields. Each text change then writes the trimmed text back
 * and asks the host to recheck the next button.
 */
package com.selbemex.view.fragment;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.selbemex.view.ActivityCreateGuide;
import com.selbemex.view.base.CGBaseFragment;
import com.wowsai.crafter4Android.qz.R;

import java.util.HashMap;

/**
 * 创建教程第一页：标题和简介，存入creatingGuideInfo的2000(guideTitle、guideBrief)
 */
public class FragmentCGuideTitle extends CGBaseFragment {
	private static final String GUIDE_TITLE = "guideTitle";
	private static final String GUIDE_BRIEF = "guideBrief";
	private EditText et_title;
	private EditText et_brief;
	/**
	 * 标题简介的数据，属于Activity，页面重建后仍在
	 */
	private HashMap<String, String> titleMap;

	@Override
	public View getfragView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.crafter_cguide_title, null);
	}

	@Override
	protected void initData() {
		HashMap<Integer, HashMap<String, String>> creatingGuideInfo = ((ActivityCreateGuide) getActivity()).creatingGuideInfo;
		// Reusing the host's map keeps the typed text when this page's view is rebuilt.
		titleMap = creatingGuideInfo.get(2000);
		if (titleMap == null) {
			titleMap = new HashMap<String, String>();
			creatingGuideInfo.put(2000, titleMap);
		}
	}

	@Override
	protected void initTitleView() {
	}

	@Override
	protected void initView() {
		et_title = (EditText) findViewById(R.id.et_cguide_title);
		et_brief = (EditText) findViewById(R.id.et_cguide_brief);
		// Only saved values are restored; a missing key leaves the field as the layout set it.
		if (titleMap.get(GUIDE_TITLE) != null) {
			et_title.setText(titleMap.get(GUIDE_TITLE));
		}
		if (titleMap.get(GUIDE_BRIEF) != null) {
			et_brief.setText(titleMap.get(GUIDE_BRIEF));
		}
		// Recomputed once here because the watchers are attached later in setListener, so the
		// setText calls above neither trigger them nor write back into the map.
		changeNextBtState();
	}

	@Override
	protected void layout() {
	}

	@Override
	protected void setListener() {
		// One watcher per field, each writing under its own key.
		et_title.addTextChangedListener(new InfoWatcher(GUIDE_TITLE));
		et_brief.addTextChangedListener(new InfoWatcher(GUIDE_BRIEF));
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void doResult(Message msg) {
	}

	@Override
	public void onfragResume() {
	}

	@Override
	public void onfragPause() {
	}

	/**
	 * 下一步按钮状态由Activity按当前页的数据决定
	 */
	@Override
	public void changeNextBtState() {
		if (getActivity() != null) {
			((ActivityCreateGuide) getActivity()).changeNextBtState();
		}
	}

	/**
	 * 输入变化时存入titleMap并刷新下一步按钮
	 */
	private class InfoWatcher implements TextWatcher {
		private String key;

		InfoWatcher(String key) {
			this.key = key;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Stored trimmed: "  Paper cranes " is kept as "Paper cranes" while the field still
			// shows the spaces. An all-space entry becomes an empty string, not a missing key.
			titleMap.put(key, s.toString().trim());
			changeNextBtState();
		}
	}
}
