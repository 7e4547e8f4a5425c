/*
 * Draws an ImageView's bitmap with rounded corners. On each draw, onDraw hands the drawable's
 * bitmap to toRoundBitmap, which paints a rounded rectangle into a new bitmap of the same size and
 * composites the source into it with SRC_IN; onDraw then stretches the result over the whole view.
 * Both methods share one Paint, so onDraw resets it after toRoundBitmap leaves an xfermode on it.
 * A missing drawable or one that is not a BitmapDrawable falls back to normal ImageView drawing.
 */
package com.gs.ad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class XCRoundRectImageView extends ImageView {
    public final Paint paint;

    public XCRoundRectImageView(Context context) {
        this(context, null);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.paint = new Paint();
    }

    /**
     * Builds a fresh ARGB_8888 bitmap on every call; if anything throws, the input bitmap is
     * returned as it is.
     */
    public final Bitmap toRoundBitmap(Bitmap bitmap) {
        try {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);
            this.paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            this.paint.setColor(-12434878);
            // The radius is a fixed 80 bitmap pixels, not view pixels, so the visible rounding
            // changes with how much onDraw scales the result.
            float roundPx = 80;
            canvas.drawRoundRect(rectF, roundPx, roundPx, this.paint);
            // SRC_IN keeps the bitmap only where the rounded rectangle was drawn, so the corners
            // outside it stay transparent.
            this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, this.paint);
            return output;
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (null == drawable) {
            super.onDraw(canvas);
            return;
        }
        try {
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = toRoundBitmap(((BitmapDrawable) drawable).getBitmap());
                Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // The destination is the full view size, so the image is stretched to fill the
                // view whatever the scale type.
                Rect viewRect = new Rect(0, 0, getWidth(), getHeight());
                // Clears the SRC_IN xfermode toRoundBitmap left on the shared paint, which would
                // otherwise apply to this draw.
                this.paint.reset();
                canvas.drawBitmap(bitmap, rect, viewRect, this.paint);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        super.onDraw(canvas);
    }
}
