/*
 * Serializable image entry: the path is fixed at construction, and the select flag starts false
 * and is the only field that changes.
 */
package com.selbemex.photoaibum.entities;

import java.io.Serializable;

/**
 * 相册中的一张图片：文件路径和是否选中
 */
public class PhotoItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String path;
	private boolean select;

	public PhotoItem(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
