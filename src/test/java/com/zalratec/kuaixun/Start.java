package com.zalratec.kuaixun;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import newssite.NewsSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start (README): runs the list screen under Robolectric, the host here, on a tall screen
 * against the site stand-in, and prints what the screen shows. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class Start {
	@Test
	public void run() throws Exception {
		NewsSite.start();
		mainscreen main = Robolectric.buildActivity(mainscreen.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.reportlist);
		Host.waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (((TextView) list.getChildAt(i).findViewById(R.id.info)).getText().length() == 0) {
					return false;
				}
			}
			return list.getChildCount() > 0;
		});
		Thread.sleep(1000); // thumbnails still on their way
		Host.waitFor(() -> true);
		System.out.println("== " + ((TextView) main.findViewById(R.id.cankaonavi)).getText());
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			Drawable image = ((ImageView) row.findViewById(R.id.img)).getDrawable();
			// 80x80: the article's thumbnail; 64x64: the default image
			System.out.println((i + 1) + ". " + ((TextView) row.findViewById(R.id.title)).getText() + "  [image "
					+ image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight() + "]");
			System.out.println("   " + ((TextView) row.findViewById(R.id.info)).getText().toString().replace("\n", "\n   "));
		}
	}
}
