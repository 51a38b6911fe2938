/*
 * Receives a loaded drawable, possibly null, with the URL requested.
 */
package com.zalratec.kuaixun;

import android.graphics.drawable.Drawable;

interface ImageCallback {
	public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
