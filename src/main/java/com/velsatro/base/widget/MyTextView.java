/*
 * Text view that draws its glyphs both filled and outlined, which thickens the text by the
 * configured stroke width. The width comes from the textStrokeWidth attribute at construction or
 * from setStrokeWidth. onDraw applies it to the view's text paint just before each normal draw.
 */
package com.velsatro.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.velsatro.cupid.R;

import device.support.SystemUtils;

public class MyTextView extends AppCompatTextView {
    public float strokeWidth = 0;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initAttributes(context, attrs, 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = this.getPaint();
        paint.setStrokeWidth(strokeWidth);
        // FILL_AND_STROKE widens each glyph outline by half the stroke width on every side, and a
        // width of 0 draws it at normal weight.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        super.onDraw(canvas);
    }

    public void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyTextView, defStyleAttr, 0);
        // The default is 0 dp.
        strokeWidth = typedArray.getDimension(R.styleable.MyTextView_textStrokeWidth, SystemUtils.dp2px(context, 0.0F));
        typedArray.recycle();
    }

    public void setStrokeWidth(float strokeWidth) {
        // This does not invalidate, so the new width appears at the next redraw.
        this.strokeWidth = strokeWidth;
    }
}
