/*
 * Extends a grid view so that a nine-patch shelf image is painted behind the cells, repeated down
 * the view. Each constructor loads the drawable, so it is ready before the first draw. Tiles start
 * at the first visible child's top, which makes the shelves scroll with the items, and the cells
 * are drawn over them afterwards.
 */
package biz.obdemex.rosch.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.GridView;

import biz.obdemex.rosch.R;
import biz.obdemex.rosch.SuccessStoriesApplication;
import biz.obdemex.rosch.logging.ETBLogger;

public class StoriesGridView extends GridView {

	private static final ETBLogger LOG = ETBLogger.getLogger(StoriesGridView.class);

	private NinePatchDrawable background;

	public StoriesGridView(final Context context) {
		super(context);
		initBackground();
	}

	public StoriesGridView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initBackground();
	}

	public StoriesGridView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initBackground();
	}

	private void initBackground() {
		final Resources res = getResources();

		// The cast requires regal_normal to be a nine-patch resource; any other drawable type
		// throws a ClassCastException here.
		background = (NinePatchDrawable) res.getDrawable(R.drawable.regal_normal);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int top = 0;
		final int count = getChildCount();
		if (count > 0) {
			// After scrolling, this top can be negative, so the first tile is partly hidden above
			// the view.
			top = getChildAt(0).getTop();
		} else {
			top = 0;
		}
		// Insets the shelves by 10 pixels on the left and right edges.
		final int xOffset = 10;
		final int w = getWidth();
		// Each tile is as tall as the drawable's minimum height. For example, with 120, a top of
		// -30 and a height of 400, tiles start at -30, 90, 210 and 330.
		final int bgh = background.getMinimumHeight();
		final int h = getHeight();

		LOG.debug("KMA: w:%d, h:%d, bgw:%d, bgh:%d", w, h, w, bgh);

		// The converted value is used only in the log line below.
		final float floatDp = SuccessStoriesApplication.convertPixelsToDp(bgh, getContext());

		LOG.debug("KMA: w:%d, h:%d, bgw:%d, bgh:%.1f", w, h, w, floatDp);

		// tile the shelf background vertically, starting at the first child's top
		for (int yOffset = top; yOffset < h; yOffset += bgh) {
			background.setBounds(xOffset, yOffset, w - xOffset, yOffset + bgh);
			background.draw(canvas);

			LOG.debug("KMA: drawing x1:%d, y1:%d, x2:%d, y2:%d", xOffset, yOffset, w - xOffset,
					yOffset + bgh);
		}
		// Calling super last draws the cells on top of the shelves.
		super.dispatchDraw(canvas);
	}

}
