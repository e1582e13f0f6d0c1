/*
 * Draws a five-bar level indicator. Bar heights come from fixed phase offsets plus an animatable
 * radiant, and the peak is set by a "level" styled attribute. initialView converts the dp sizes to
 * pixels once. setChecked switches between grey and orange; turning it on also plays a short
 * radiant sweep, and each animation frame redraws through setRadiant.
 */
package caltavo.noblepro.com.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import caltavo.noblepro.com.R;

public class BarView extends View {
    private int interval=5;
    private int lineMinHeight=3;
    private float radiant=0;
    private int lineWidth;
    private int level=0;
    private int paddingBottom=5;
    private int center;
    private int lineStart;
    private int maxHeight;
    private boolean isChecked=false;

    /**
     * Per-bar phase offsets, symmetric about the middle bar, so at radiant 0 the outer bars sit at
     * the minimum height and bars 2 and 4 are tallest.
     */
    private float originalRadiants[]={0,(float)Math.PI/2,(float)Math.PI/4,(float)Math.PI/2,0};
    private int paintColor=0;

    public void setRadiant(float radiant){
        this.radiant=radiant;
        invalidate();
    }

    public BarView(Context context) {
        super(context);
        initialView();
    }


    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray mTypeArray=context.obtainStyledAttributes(attrs,R.styleable.barview);
        // Reads attribute index 0 of the barview styleable, defaulting to 0.
        level=mTypeArray.getInt(0,0);
        mTypeArray.recycle();
        initialView();
    }

    public BarView(Context context, AttributeSet attrs, int defStyleAttr ) {
        super(context, attrs,  defStyleAttr);
        TypedArray mTypeArray=context.obtainStyledAttributes(attrs,R.styleable.barview);
        level=mTypeArray.getInt(0,0);
        mTypeArray.recycle();
        initialView();
    }

    public BarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray mTypeArray=context.obtainStyledAttributes(attrs,R.styleable.barview);
        level=mTypeArray.getInt(0,0);
        mTypeArray.recycle();
        initialView();
    }

    void initialView(){
        // The int compound assignment truncates; with density 2.75, 5 becomes 13, not 13.75.
        interval*=getResources().getDisplayMetrics().density;
        lineMinHeight*=getResources().getDisplayMetrics().density;
        lineWidth=(int)(1*getResources().getDisplayMetrics().density);
        paddingBottom*=getResources().getDisplayMetrics().density;
        center=(int)(28*getResources().getDisplayMetrics().density);
        // The peak shrinks by 3dp per level: level 0 gives 9dp, level 1 gives 6dp, and level 3
        // gives 0, which leaves every bar at the minimum height.
        maxHeight=(int)(9*getResources().getDisplayMetrics().density-level*3*getResources().getDisplayMetrics().density);
        // Places the middle bar (i = 2) at one eighth of the screen width. With width 1080 and
        // density 3, lineStart is 135 - 30 = 105, so the bars sit at 105, 120, 135, 150 and 165.
        lineStart=getResources().getDisplayMetrics().widthPixels/8-interval*2;

        paintColor= Color.rgb(153,153,153);
    }

    public void setChecked(boolean isChecked){
        this.isChecked=isChecked;
        if(isChecked){
            paintColor= Color.rgb(243,134,41);
            // Sweeps radiant from π/2 to 0 over 0.8 s, so the bars ripple once and then settle at
            // their resting shape.
            ObjectAnimator selectedAnimation=ObjectAnimator.ofFloat(this,"radiant",(float)Math.PI/2,0);
            selectedAnimation.setDuration(800);
            selectedAnimation.setInterpolator(new LinearInterpolator());
            selectedAnimation.start();
        }else{
            paintColor= Color.rgb(153,153,153);
            // The checked branch needs no explicit invalidate, because each frame of the animator
            // calls setRadiant.
            invalidate();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        renderLines(canvas);

    }

    void renderLines(Canvas canvas){
        Paint paint = new Paint();
        paint.setColor(paintColor);
            int loopCount=5;
            for (int i = 0; i < loopCount; i++) {
            RectF rectF = new RectF();
            float lineHeight = getLineHeight(originalRadiants[i]+radiant, maxHeight);
            rectF.top =  center-lineHeight;
            rectF.bottom =  center + lineHeight;
            rectF.left = lineStart + i*interval;
            rectF.right = rectF.left+lineWidth;
            canvas.drawRoundRect(rectF, 1, 1, paint);

        }
    }
    /**
     * Half-height is lineMinHeight plus |maxHeight·sin(radiant)|, so the total bar height ranges
     * from 2·lineMinHeight up to 2·(lineMinHeight + maxHeight).
     */
    float getLineHeight(float radiant,int maxHeight){
        return   (float) (lineMinHeight + Math.abs(maxHeight * Math.sin(radiant)));
    }
}
