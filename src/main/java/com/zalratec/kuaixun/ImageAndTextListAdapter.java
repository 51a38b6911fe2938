package com.zalratec.kuaixun;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter of the report list. Text previews and thumbnails load in the background; each view is
 * tagged with the address it waits for, so a callback finds its row through the ListView and a
 * recycled row never shows another row's text or image.
 */
public class ImageAndTextListAdapter extends ArrayAdapter<ImageAndText> {
	// Article address to preview text; a failed download puts null, which a HashMap takes.
	public static Map<String, String> myContentHashtable = Collections.synchronizedMap(new HashMap<String, String>());
	private ListView listView;
	private AsyncImageLoader asyncImageLoader;

	public ImageAndTextListAdapter(Activity activity, List<ImageAndText> imageAndTexts, ListView listView) {
		super(activity, 0, imageAndTexts);
		this.listView = listView;
		asyncImageLoader = new AsyncImageLoader();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewCache viewCache;
		if (rowView == null) {
			rowView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.listviewlayout, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		ImageAndText imageAndText = getItem(position);

		String imageUrl = imageAndText.getImageUrl();
		ImageView imageView = viewCache.getImageView();
		imageView.setTag(imageUrl);
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
				if (imageViewByTag != null && imageDrawable != null) {
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});
		if (cachedImage == null) {
			imageView.setImageResource(R.drawable.default_image);
		} else {
			imageView.setImageDrawable(cachedImage);
		}

		viewCache.getTextViewTitle().setText(imageAndText.getTitle());

		String content = imageAndText.getContent();
		TextView textViewContent = viewCache.getTextViewContent();
		textViewContent.setTag(content);
		textViewContent.setText(asyncImageLoader.loadText(content, new TextCallback() {
			public void textLoaded(String readResult, String textUrl) {
				TextView textViewByTag = (TextView) listView.findViewWithTag(textUrl);
				if (textViewByTag != null) {
					textViewByTag.setText(readResult);
				}
			}
		}));
		return rowView;
	}
}
