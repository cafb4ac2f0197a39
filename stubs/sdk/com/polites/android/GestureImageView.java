/*
 * A small working replacement of GestureImageView (com.polites.android, the gesture-imageview
 * library), which is not served on Maven Central: an ImageView showing the whole image centred,
 * with the (Context, AttributeSet) constructor layouts use.
 */
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
