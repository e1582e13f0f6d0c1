/*
 * Draws a fixed translucent white disc with two gray stroked rings on the same center whose radii
 * pulse in and out. startAnimation starts two ObjectAnimators that call the radius setters by
 * property name, and each setter stores the value and redraws. The big ring swings between 130 and
 * 100dp over 1 second and the small one between 75 and 40dp over 1.4 seconds, so the two drift out
 * of step. Attaching to and detaching from the window resume and pause the animators.
 */
package caltavo.noblepro.com.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import caltavo.noblepro.com.R;

public class SearchView extends View {
    private Paint bigCirclePaint,smallCirclePaint;
    private Paint bgCirclePaint;

    /**
     * Current radii read by onDraw; they start at the maxima, so before startAnimation the rings
     * sit at their largest.
     */
    private float bigCircleRadius,smallCircleRadius;

    private float bigCirclMaxRadius ,bigCircleMinRadius;
    private float smallCircleMaxRadius,smallCircleMinRadius;


    /**
     * Name must match the "bigCircleRadius" property the animator looks up by reflection; renaming
     * it stops the animation without a compile error.
     */
    public void setBigCircleRadius(float bigCircleRadius) {
        this.bigCircleRadius = bigCircleRadius;
        invalidate();
    }

    /**
     * Same reflection link to the "smallCircleRadius" property.
     */
    public void setSmallCircleRadius(float smallCircleRadius) {
        this.smallCircleRadius = smallCircleRadius;
        invalidate();
    }


    public SearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialView();
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialView();
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialView();
    }

    public SearchView(Context context) {
        super(context);
        initialView();
    }

    void initialView(){
        bigCirclePaint=new Paint();
        bigCirclePaint.setStyle(Paint.Style.STROKE);
        bigCirclePaint.setStrokeWidth(3* getResources().getDisplayMetrics().density);
        bigCirclePaint.setAntiAlias(true);
        bigCirclePaint.setColor(getResources().getColor(R.color.circleGray));

        smallCirclePaint=new Paint();
        smallCirclePaint.setAntiAlias(true);
        smallCirclePaint.setStyle(Paint.Style.STROKE);
        smallCirclePaint.setStrokeWidth(7* getResources().getDisplayMetrics().density);
        smallCirclePaint.setColor(getResources().getColor(R.color.circleGray));


        bgCirclePaint=new Paint();
        bgCirclePaint.setAntiAlias(true);
        bgCirclePaint.setStyle(Paint.Style.FILL);
        bgCirclePaint.setColor(Color.argb(25,255,255,255));

        bigCircleRadius=130*getResources().getDisplayMetrics().density;
        smallCircleRadius=75 * getResources().getDisplayMetrics().density;

        bigCirclMaxRadius=130 * getResources().getDisplayMetrics().density;
        bigCircleMinRadius=100*getResources().getDisplayMetrics().density;

        smallCircleMaxRadius = 75 * getResources().getDisplayMetrics().density;
        smallCircleMinRadius=40 * getResources().getDisplayMetrics().density;
    }


    /**
     * Both are created and cancelled together in this class, so a null check on animator1 covers
     * animator2 as well.
     */
    private ObjectAnimator animator1, animator2;

    /**
     * Each call replaces the pair of endlessly repeating animators. They pause while the view is
     * off the window.
     */
    public void startAnimation(){
        if (animator1 != null) {
            animator1.cancel();
            animator2.cancel();
        }
        animator1= ObjectAnimator.ofFloat(this,"bigCircleRadius",
                new float[]{bigCirclMaxRadius,bigCircleMinRadius});
        animator1.setDuration(1000);
        animator1.setInterpolator(new AccelerateDecelerateInterpolator());
        // REVERSE with INFINITE runs the radius from max to min and back, each leg taking the full
        // duration.
        animator1.setRepeatMode(ObjectAnimator.REVERSE);
        animator1.setRepeatCount(ObjectAnimator.INFINITE);
        animator1.start();

        animator2= ObjectAnimator.ofFloat(this,"smallCircleRadius",
                new float[]{smallCircleMaxRadius,smallCircleMinRadius});
        animator2.setDuration(1400);
        animator2.setInterpolator(new AccelerateDecelerateInterpolator());
        animator2.setRepeatMode(ObjectAnimator.REVERSE);
        animator2.setRepeatCount(ObjectAnimator.INFINITE);
        animator2.start();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Null until startAnimation has run once, so attaching before that does nothing.
        if (animator1 != null) {
            animator1.resume();
            animator2.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator1 != null) {
            animator1.pause();
            animator2.pause();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background disc's 100dp radius equals the big ring's minimum, so at the bottom of
        // its swing the big ring lies on the disc edge.
        canvas.drawCircle(getWidth()/2,getHeight()/2, 100* getResources().getDisplayMetrics().density,bgCirclePaint);
        canvas.drawCircle(getWidth()/2,getHeight()/2,bigCircleRadius,bigCirclePaint);
        canvas.drawCircle(getWidth()/2,getHeight()/2,smallCircleRadius,smallCirclePaint);
    }
}
