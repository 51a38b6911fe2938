/*
 * Stand-in for the youmi ad SDK's ad bar: a plain empty bar in the colour that the layout gives
 * it; it fetches and shows no ads.
 */
package net.youmi.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		String app = "http://schemas.android.com/apk/res/" + context.getPackageName();
		setBackgroundColor(attrs.getAttributeIntValue(app, "backgroundColor", 0xFF4076AA));
	}
}
