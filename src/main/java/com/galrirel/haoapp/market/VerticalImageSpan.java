/*
 * getSize widens the line's font metrics so the drawable fits around the middle of the text, and
 * draw then places the drawable in the middle of the line box it is given.
 */
package com.galrirel.haoapp.market;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** An ImageSpan drawn centred on the height of its text line, not on the baseline. */
public class VerticalImageSpan extends ImageSpan {

	public VerticalImageSpan(Drawable drawable) {
		super(drawable);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Rect rect = getDrawable().getBounds();
		if (fm != null) {
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			// ascent is negative, so center is the offset from the baseline to the middle of the
			// text. Example: ascent -28 and descent 8 give -10, and a 40 px image then spans -30
			// to 10, which widens the ascent to -30 and the descent to 10.
			int center = (pfm.descent + pfm.ascent) / 2;
			int half = rect.height() / 2;
			fm.ascent = fm.top = Math.min(pfm.ascent, center - half);
			fm.descent = fm.bottom = Math.max(pfm.descent, center + half);
		}
		// The width is the drawable's right bound, so its bounds must be set before the span is
		// laid out.
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint) {
		Drawable drawable = getDrawable();
		// The drawable's top sits half the spare height below top: a line from 0 to 50 and a 40 px
		// image give 5.
		int transY = (top + bottom - drawable.getBounds().height()) / 2;
		canvas.save();
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}
}
