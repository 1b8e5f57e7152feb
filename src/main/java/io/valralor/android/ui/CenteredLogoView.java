/*
 * Pads this frame during layout so its content is centred on the whole screen width instead of
 * within the frame's own bounds.
 */
package io.valralor.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class CenteredLogoView extends FrameLayout {
	private static final String TAG = "CenteredLogoView";

	public CenteredLogoView(Context context) {
		super(context);
		Log.d(TAG, "CenteredLogoView: ");
	}

	public CenteredLogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(TAG, "CenteredLogoView: ");
	}

	public CenteredLogoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Log.d(TAG, "CenteredLogoView: ");
	}

	@Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Log.d(TAG, "onLayout: ");

		if(right > 0) {
			int width = getResources().getDisplayMetrics().widthPixels;
			// This is the gap from the frame's right edge to the screen edge. For example, with a
			// screen of 1080, left 100 and right 1000 it is 80, and a right padding of 20 evens
			// both gaps.
			int parentOffset = width - right;

			if(left > parentOffset) {
				int diffLeftRight = left - parentOffset;
				setPadding(0, 0, diffLeftRight, 0);
			} else if(left < parentOffset) {
				int diffRightLeft = parentOffset - left;
				// Caps the left padding so the first child still fits. This step needs at least
				// one child.
				if((getWidth() - diffRightLeft) < getChildAt(0).getWidth()) {
					diffRightLeft = getWidth() - getChildAt(0).getWidth();
				}
				setPadding(diffRightLeft, 0, 0, 0);
			} else {
				setPadding(0, 0, 0, 0);
			}
		}
		super.onLayout(changed, left, top, right, bottom);
	}
}
