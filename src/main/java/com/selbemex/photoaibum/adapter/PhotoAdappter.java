/*
 * Backs the image grid for one album: getCount and getItem read straight from the album's bitList,
 * and getView reuses or creates a PhotoGridItem, tags it with its position, sets its mark from the
 * item's select flag and loads the file through ImageLoaderUtil.
 */
package com.selbemex.photoaibum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selbemex.photoaibum.PhotoGridItem;
import com.selbemex.photoaibum.entities.PhotoAibum;
import com.selbemex.photoaibum.entities.PhotoItem;
import com.selbemex.util.ImageLoaderUtil;

/**
 * 一个相册的图片网格。每格是以位置为tag的PhotoGridItem
 */
public class PhotoAdappter extends BaseAdapter {
	private Context context;
	private PhotoAibum aibum;
	private DisplayImageOptions options;

	/**
	 * @param options 图片显示参数，为null时用相册默认参数
	 */
	public PhotoAdappter(Context context, PhotoAibum aibum, DisplayImageOptions options) {
		this.context = context;
		this.aibum = aibum;
		// The null fallback happens once here, so getView never passes null options.
		this.options = options == null ? ImageLoaderUtil.getPhotoAlbumOption() : options;
	}

	@Override
	public int getCount() {
		return aibum.getBitList().size();
	}

	@Override
	public Object getItem(int position) {
		return aibum.getBitList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes recycled views come from this adapter, so every cell is a
		// PhotoGridItem.
		PhotoGridItem item = convertView == null ? new PhotoGridItem(context) : (PhotoGridItem) convertView;
		// The tag is reset on each bind because a recycled cell may still carry its previous
		// position.
		item.setTag(position);
		PhotoItem photo = aibum.getBitList().get(position);
		item.setChecked(photo.isSelect());
		ImageLoaderUtil.displayImage(context, "file://" + photo.getPath(), item.getPhotoView(), options, 0);
		return item;
	}
}
