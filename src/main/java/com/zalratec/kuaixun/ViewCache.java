/*
 * Finds the title, info and image views inside one row view on first request and keeps them, so
 * repeated calls skip findViewById.
 */
package com.zalratec.kuaixun;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

	class ViewCache {
		private View baseView;
		private TextView textViewTitle;
		private TextView textViewContent;
		private ImageView imageView;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getTextViewTitle() {
			// A lookup that finds nothing leaves the field null, so it is tried again on the next
			// call.
			if (textViewTitle == null) {
				textViewTitle = (TextView) baseView.findViewById(R.id.title);
			}
			return textViewTitle;
		}

		public TextView getTextViewContent() {
			if (textViewContent == null) {
				textViewContent = (TextView) baseView.findViewById(R.id.info);
			}
			return textViewContent;
		}

		public ImageView getImageView() {
			if (imageView == null) {
				imageView = (ImageView) baseView.findViewById(R.id.img);
			}
			return imageView;
		}
	}
