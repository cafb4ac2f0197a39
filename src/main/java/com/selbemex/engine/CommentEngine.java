/*
 * Call getCommentsStr before getComments, which takes no URL and parses only what the last
 * getCommentsStr kept.
 */
package com.selbemex.engine;

import com.selbemex.pbean.Comments;
import com.selbemex.view.base.BaseEngine;

/**
 * 评论列表：getCommentsStr 请求并保存返回的json，getComments 解析
 */
public interface CommentEngine extends BaseEngine {

	public boolean getCommentsStr(String url);
	public Comments getComments();
}
