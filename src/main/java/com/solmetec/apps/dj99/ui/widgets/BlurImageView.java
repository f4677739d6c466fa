package com.solmetec.apps.dj99.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solmetec.apps.dj99.R;

/**
 * extends the {@link ImageView} in order to support the blur
 */
public class BlurImageView extends ImageView {
    /**
     * Default blur radius, used when the styleable attribute is not set.
     */
    private static final int BLUR_RADIUS_DEFAULT = 8;

    private int mBlurRadius;

    /**
     * The blur radius is read from the first BlurImageView styleable attribute,
     * the default value is {@link #BLUR_RADIUS_DEFAULT}
     */
    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // get the attributes value specified in the xml file.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BlurImageView);
        // Index 0 is the first attribute of the BlurImageView styleable.
        mBlurRadius = typedArray.getInt(0, BLUR_RADIUS_DEFAULT);

        typedArray.recycle();
    }

    public BlurImageView(Context context) {
        super(context);
    }

    /**
     * set a bitmap and then blur it.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        // If blurring is not possible, the original bitmap is shown unblurred.
        Bitmap blurBitmap = blurBitmap(bm);
        if (null != blurBitmap) {
            bm = blurBitmap;
        }

        super.setImageBitmap(bm);
    }

    /**
     * set the image resource without blur
     */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    /**
     * do the real blur work; returns null for a null bitmap or when the view has no measured size.
     */
    private Bitmap blurBitmap(Bitmap bitmap) {
        // Samples at 1/24 of the view size, e.g. a 480x240 view gives a 20x10 bitmap that the view
        // scales back up. A side under 24 px, or an unmeasured view, truncates to 0 and returns
        // null.
        final float BITMAP_DOWNSCALE = 24.0f;
        int sampleWidth = (int) (this.getMeasuredWidth() / BITMAP_DOWNSCALE);
        int sampleHeight = (int) (this.getMeasuredHeight() / BITMAP_DOWNSCALE);
        if (bitmap == null || sampleWidth == 0 || sampleHeight == 0)
            return null;

        // Scale down the bitmap. fast blur need lower image.
        Bitmap scaledBitmap = Bitmap.createBitmap(sampleWidth, sampleHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        Paint paint = new Paint();
        // Filtering smooths the heavy downscale before the blur.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        Rect rectBmp0 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect rectBmp1 = new Rect(0, 0, sampleWidth, sampleHeight);
        canvas.drawBitmap(bitmap, rectBmp0, rectBmp1, paint);

        // Blur the bitmap
        return FastBlur.blur(scaledBitmap, mBlurRadius);
    }

}
