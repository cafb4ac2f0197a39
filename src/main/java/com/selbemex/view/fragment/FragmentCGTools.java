/*
 * The same editing page as the materials step, stored under key 2002 with the tools title.
 */
package com.selbemex.view.fragment;

/**
 * 创建教程第三页：工具，名称->用量存入creatingGuideInfo的2002，与材料页相同
 */
public class FragmentCGTools extends FragmentCGMaterial {

	@Override
	protected int getInfoKey() {
		return 2002;
	}

	@Override
	protected String getItemsTitle() {
		return "需要的工具";
	}
}
