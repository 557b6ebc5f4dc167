/*
 * Draws a rounded-stroke arc centred in the view and spins it by animating the arc's start and end
 * angles. The constructor reads radius, stroke width and colour from XML attributes and builds the
 * stroke paint from them. startAnimation runs two 1500 ms animators together through the
 * startAngel and endAngel setters. Each setter stores its angle and posts a redraw, and the set
 * restarts itself from its end callback until stopAnimation clears the field. onDraw sweeps from
 * startAngel to endAngel, and setProgress animates the progress field through setCurrentProgress.
 */
package com.velsatro.base.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import com.velsatro.cupid.R;

public class LoadingView extends View {
    public Paint arcPaint;

    public int arcColor;
    public float radius;
    public float strokeWidth;
    public float startAngel;
    public float endAngel;

    public AnimatorSet animatorSet;

    public Paint fillPaint;

    public int maxProgress = 100;
    public int progress = 0;
    /**
     * Evaluates to 25, a quarter of maxProgress.
     */
    public int progressStep = 100 / 4;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaint();
    }

    /**
     * Setter driven by the progress animator, public so that the animator finds it. It stores the
     * value and requests a redraw on every frame.
     */
    @Keep
    public void setCurrentProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public final void readAttributes(Context context, AttributeSet attributeSet) {
        // Unset attributes fall back to 60 px radius and 10 px stroke.
        TypedArray attrs = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.LoadingView, 0 , 0);
        radius = attrs.getDimension(R.styleable.LoadingView_radius, 60);
        strokeWidth = attrs.getDimension(R.styleable.LoadingView_arcStrokeWidth, 10);
        // An unset colour falls back to the opaque value given here.
        arcColor = attrs.getColor(R.styleable.LoadingView_arcColor, 0xff00bcff);
        attrs.recycle();
    }

    public final void initPaint() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);
        arcPaint.setColor(arcColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(strokeWidth);
    }

    public void startAnimation() {
        // The animator finds setStartAngel and getStartAngel by the property name "startAngel",
        // and the four keyframes are spread evenly over the 1500 ms.
        ObjectAnimator startAnimator = ObjectAnimator.ofFloat(this, "startAngel", -105f, -60f, 180f, 255f).setDuration(1500);
        // Paired with the start keyframes, the sweep goes 30, 240, 60 and back to 30 degrees (for
        // example 180 - (-60) = 240), so the arc grows, shrinks and rotates.
        ObjectAnimator endAnimator = ObjectAnimator.ofFloat(this, "endAngel", -75f, 180f, 240f, 285f).setDuration(1500);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(startAnimator, endAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restarting the same set here makes the loop endless, and once stopAnimation has
                // nulled the field the callback does nothing.
                if (animatorSet != null)
                    animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animatorSet.start();
    }

    public void stopAnimation() {
        if (animatorSet != null) {
            // The field is cleared first, so the end callback that cancel fires does not restart.
            AnimatorSet set = animatorSet;
            animatorSet = null;
            set.cancel();
            // Detaches the child animators from this view.
            set.setTarget(null);
        }
    }

    public float getEndAngel() {
        return endAngel;
    }

    public float getStartAngel() {
        return startAngel;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(fillPaint==null) {
            fillPaint = new Paint();
            fillPaint.setColor(0xffff0000);
            fillPaint.setStyle(Paint.Style.FILL);
        }

        if(progress >= 0) {
            // getWidth() / 2 is integer division done before the float radius is applied. A 201 x
            // 201 view with radius 60 gives a square from 40 to 160 on both axes.
            RectF rectF = new RectF(getWidth() / 2 - radius, getHeight() / 2 - radius,
                    getWidth() / 2 + radius, getHeight() / 2 + radius);
            // The angles are in degrees, with 0 at three o'clock and positive values clockwise.
            // useCenter false strokes only the curve, with no lines to the centre.
            canvas.drawArc(rectF, startAngel, endAngel - startAngel ,false, arcPaint);
        }
    }

    @Keep
    public LoadingView setEndAngel(float endAngel) {
        this.endAngel = endAngel;
        postInvalidate();
        return this;
    }

    /**
     * Animates from the currently stored value to the new one over 500 ms through the
     * "currentProgress" property, so 25 to 75 passes through each int between them.
     */
    public void setProgress(int progress) {
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "currentProgress",
                this.progress, progress).setDuration(500);
        animator.start();
    }

    @Keep
    public LoadingView setStartAngel(float startAngel) {
        this.startAngel = startAngel;
        postInvalidate();
        return this;
    }
}
