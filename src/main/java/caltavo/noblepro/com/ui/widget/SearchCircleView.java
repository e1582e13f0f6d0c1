/*
 * Draws a scanning indicator: a faint center disc with a white arc that sweeps clockwise from the
 * top, surrounded by four faint filled discs that grow outward and fade. startAnimation drives the
 * reflected "progress" setter, and each setProgress call moves all four radii by the step since
 * the previous call and then redraws. A ring that passes the outer border wraps back by four
 * intervals, so the four discs keep their spacing and cycle endlessly. Discs beyond the third
 * ring's starting radius fade toward transparent as they near the outer border.
 */
package caltavo.noblepro.com.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class SearchCircleView extends View{
    /**
     * Sweep angle in degrees of the white arc, set by the animator from 0 up to 361.
     */
    private float progress=0;
    private float space=10*getResources().getDisplayMetrics().density;
    /**
     * Previous progress value; increaseRadius works from the difference to progress, so
     * setProgress must update both before recomputing radii.
     */
    private float lastProgress=0;

    private Paint circlePaint;
    private Paint centerArcPaint;
    private Paint strokePaint;

    private float centerCircleRadius; //中心透明圆的半径

    private Paint firstPaint,secondPaint,thirdPaint,fourthPaint;
    private float interval=60*getResources().getDisplayMetrics().density; //每个背景小圆圈之间的间隔
    private float firstRadius,secondRadius,thirdRadius,fourthRadius; //4个小圆圈的半径
    private float disappearBorder;  //小圆圈开始消失的边界
    private float bigestBorder;  //小圆圈重复利用最后一个大圆圈的位置
    private ObjectAnimator animator1,animator2;

    public SearchCircleView(Context context) {
        super(context);
        initialView();
    }

    public SearchCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialView();
    }

    public SearchCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialView();
    }

    public SearchCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialView();
    }


    /**
     * The animator finds this setter through the "progress" property name. The previous value is
     * kept so that the rings move by the step between the two values, once per step.
     */
    public void setProgress(float progress){
        this.lastProgress=this.progress;
        this.progress=progress;
        caculateRadius();
        invalidate();
    }


    void initialView(){
        circlePaint=new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.argb(5,255,255,255));

        centerArcPaint=new Paint();
        centerArcPaint.setStyle(Paint.Style.STROKE);
        centerArcPaint.setColor(Color.WHITE);
        centerArcPaint.setAntiAlias(true);
        centerArcPaint.setStrokeWidth(2*getResources().getDisplayMetrics().density);


        strokePaint=new Paint();
        strokePaint.setColor(Color.argb(20,255,255,255));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(1* getResources().getDisplayMetrics().density);


        centerCircleRadius=41*getResources().getDisplayMetrics().density;
        // With a 41dp center and 60dp interval, the rings start at 101, 161, 221 and 281dp
        // (density 1).
        firstRadius=centerCircleRadius+interval;
        secondRadius=centerCircleRadius+2*interval;
        thirdRadius=centerCircleRadius+3*interval;
        fourthRadius=centerCircleRadius+4*interval;
        // Both borders are fixed here and never move with the rings; fading covers the single
        // interval between the third and fourth starting radii.
        disappearBorder=thirdRadius;
        bigestBorder=fourthRadius;

        // Each ring needs its own paint because drawCircle changes the paint's alpha per ring;
        // sharing one would carry a fading ring's alpha over to the next.
        firstPaint=new Paint();
        firstPaint.setStyle(Paint.Style.FILL);
        firstPaint.setAntiAlias(true);
        firstPaint.setColor(Color.argb(5,255,255,255));

        secondPaint=new Paint();
        secondPaint.setStyle(Paint.Style.FILL);
        secondPaint.setAntiAlias(true);
        secondPaint.setColor(Color.argb(5,255,255,255));

        thirdPaint=new Paint();
        thirdPaint.setStyle(Paint.Style.FILL);
        thirdPaint.setAntiAlias(true);
        thirdPaint.setColor(Color.argb(5,255,255,255));

        fourthPaint=new Paint();
        fourthPaint.setStyle(Paint.Style.FILL);
        fourthPaint.setAntiAlias(true);
        fourthPaint.setColor(Color.argb(5,255,255,255));

    }

    public void startAnimation(){

        if (animator2!=null)
        {
            animator2.cancel();
            animator2=null;
        }
        // The sweep runs 0 to 361 over 8 seconds at constant speed; with one repeat it plays twice
        // and then stops.
        animator2= ObjectAnimator.ofFloat(this,"progress",0,361);
        animator2.setDuration(8000);
        animator2.setInterpolator(new LinearInterpolator());
        // On restart progress drops back toward 0; increaseRadius ignores that negative step, so
        // rings never move inward.
        animator2.setRepeatMode(ObjectAnimator.RESTART);
        animator2.setRepeatCount(1);
        animator2.start();

    }

    public void stopAnimation(){
        if (animator2!=null)
        {
            animator2.cancel();
            animator2=null;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The disc and the arc share the 41dp center radius; the arc starts at -90 degrees (the
        // top) and is not joined to the center.
        canvas.drawCircle(getWidth()/2,getHeight()/2,centerCircleRadius,circlePaint);
        canvas.drawArc(getWidth()/2-centerCircleRadius,getHeight()/2-centerCircleRadius,
                getWidth()/2+centerCircleRadius,getHeight()/2+centerCircleRadius,-90,progress,false,centerArcPaint);

        // Rings are filled discs on the same center drawn over the center disc, so their faint
        // fills stack and areas nearer the middle look brighter.
        drawCircle(canvas,firstRadius,firstPaint);
        drawCircle(canvas,secondRadius,secondPaint);
        drawCircle(canvas,thirdRadius,thirdPaint);
        drawCircle(canvas,fourthRadius,fourthPaint);

    }


    void caculateRadius(){
        firstRadius=increaseRadius(firstRadius);
        secondRadius=increaseRadius(secondRadius);
        thirdRadius=increaseRadius(thirdRadius);
        fourthRadius=increaseRadius(fourthRadius);
    }

    float increaseRadius(float radius){
        // A full 360-degree pass moves each ring 8 intervals, two full cycles of the four-ring
        // span; e.g. a step of 4.5 degrees adds 4.5*8*60/360 = 6dp at density 1.
        float deltaRadius=(progress-lastProgress)*8*interval/360;
        if ((progress-lastProgress)<0)
            return radius;
        radius=radius+deltaRadius;
        // Past the outer border a ring jumps back four intervals, e.g. 285dp becomes 45dp at
        // density 1, reappearing inside the first ring's slot; only one jump is made per call.
        if (radius>bigestBorder)
            radius=radius-4*interval;
        return radius;

    }

    void drawCircle(Canvas canvas,float radius,Paint paint){
        // Alpha falls linearly across the interval between the borders: half an interval past
        // disappearBorder gives 5-2.5, truncated to 2; at bigestBorder it reaches 0.
        if (radius>disappearBorder){
            //alpha从5逐渐变为0
            int alpha=(int)(5-(5*(radius-disappearBorder))/interval);
            paint.setAlpha(alpha);
        }else
            paint.setAlpha(5);
        canvas.drawCircle(getWidth()/2,getHeight()/2,radius,paint);
    }

}
