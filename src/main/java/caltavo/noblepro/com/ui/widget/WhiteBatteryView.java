/*
 * Draws a small gray battery icon at fixed dp positions from the view's top-left corner: an
 * outlined body, a terminal nub on its right and a filled bar whose length follows progress.
 * setProgress stores the level and redraws, and onDraw recomputes every coordinate from display
 * density on each pass. Sizes do not follow the view's own width or height.
 */
package caltavo.noblepro.com.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import caltavo.noblepro.com.R;

public class WhiteBatteryView extends View{
    private int progress = 0;
    private Paint roundRectPaint, linePaint, batteryPaint;
    /**
     * Corner radii for Path.addRoundRect as x,y pairs ordered top-left, top-right, bottom-right,
     * bottom-left; only entries 2 to 5 are set, rounding the nub's right corners by 1dp and
     * leaving its left side square.
     */
    private float[] rids = {0, 0, 0, 0, 0, 0, 0, 0};


    public WhiteBatteryView(Context context) {
        super(context);
        initialPaint();
    }

    public WhiteBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialPaint();
    }

    public WhiteBatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialPaint();
    }

    public void setProgress(int progress){
        // The level is stored as given; onDraw maps 0 to 100 onto the bar length.
        this.progress=progress;
        invalidate();

    }

    public int getProgress(){
        return progress;

    }

    void initialPaint(){
        roundRectPaint = new Paint();
        roundRectPaint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);
        roundRectPaint.setStyle(Paint.Style.STROKE);
        roundRectPaint.setColor(getResources().getColor(R.color.main_gray,null));
        roundRectPaint.setAntiAlias(true);

        rids[2]= getResources().getDisplayMetrics().density * 1;
        rids[3]= getResources().getDisplayMetrics().density * 1;
        rids[4]=getResources().getDisplayMetrics().density * 1;
        rids[5]=getResources().getDisplayMetrics().density * 1;

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(getResources().getColor(R.color.main_gray,null));
        linePaint.setAntiAlias(true);

        batteryPaint = new Paint();
        batteryPaint.setColor(getResources().getColor(R.color.main_gray,null));
        batteryPaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Body outline from (2,7) to (22,18)dp with 1dp corners.
        canvas.drawRoundRect(2 * getResources().getDisplayMetrics().density, 7 * getResources().getDisplayMetrics().density,
                22 * getResources().getDisplayMetrics().density, 18 * getResources().getDisplayMetrics().density,
                1 * getResources().getDisplayMetrics().density, 1 * getResources().getDisplayMetrics().density,
                roundRectPaint);
        // The nub sits 1dp right of the body's 22dp edge, 5dp tall and centered on the body's 7 to
        // 18dp height; its path is rebuilt on every draw.
        Path roundRectPath = new Path();
        RectF linerect = new RectF(23 * getResources().getDisplayMetrics().density, 10 * getResources().getDisplayMetrics().density,
                24 * getResources().getDisplayMetrics().density, 15 * getResources().getDisplayMetrics().density);
        roundRectPath.addRoundRect(linerect, rids, Path.Direction.CW);
        canvas.drawPath(roundRectPath, linePaint);

        // The bar's right edge starts at 5dp and gains 16dp across progress 0 to 100, e.g. 50
        // gives 13dp and 100 gives 21dp, 1dp inside the body; at 0 a 2dp stub from 3dp remains.
        // The product is a float because density is a float, so no integer truncation occurs.
        float battery_pregress = (16 * getResources().getDisplayMetrics().density) * progress / 100+5*getResources().getDisplayMetrics().density;
        // The bar spans 8 to 17dp vertically, 1dp inside the outline, and batteryPaint keeps
        // Paint's default fill style.
        canvas.drawRoundRect(3 * getResources().getDisplayMetrics().density, 8 * getResources().getDisplayMetrics().density,
                battery_pregress, 17 * getResources().getDisplayMetrics().density,
                1 * getResources().getDisplayMetrics().density, 1 * getResources().getDisplayMetrics().density,
                batteryPaint);
    }
}
