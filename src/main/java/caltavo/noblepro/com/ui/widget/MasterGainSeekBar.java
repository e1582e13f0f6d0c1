/*
 * A horizontal gain slider drawn on a canvas with thirteen integer steps, 0 to 12, labelled as
 * progress minus 12 dB, so it reads from -12dB to 0dB. Touches set progress through onMotionMoved,
 * which redraws. The listener hears the value only when a gesture ends, while setProgress changes
 * it silently. onDraw derives the filled length, label position and thumb from progress and from
 * the insets that initialView fills, so every constructor runs initialView before any draw or
 * touch.
 */
package caltavo.noblepro.com.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import caltavo.noblepro.com.R;

/**
 * Description:主音量->增益
 */

public class MasterGainSeekBar extends View {

      /**
       * Step index 0..12; the default 12 draws as 0dB, at the right end of the track.
       */
      private int progress=12;

      private Paint bgPaint,progressPaint;

      /**
       * Horizontal insets in pixels from 25dp and 55dp; the track runs from paddingLeft to
       * getWidth()-paddingRight, and the fixed 0dB label is drawn inside the right inset.
       */
      private int paddingLeft,paddingRight;

      private Paint textPaint;

      private float circleRadius;

      /**
       * Position of the latest touch event; lastY only decides whether an ACTION_DOWN is close
       * enough to the track.
       */
      private float lastX;
      private float lastY;

      private OnProgressChangedListener progressChangedListener;

      public  MasterGainSeekBar(Context context){

            super(context);
            initialView();
      }

      public MasterGainSeekBar(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialView();
      }

      public MasterGainSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initialView();
      }

      public void setProgressListener(OnProgressChangedListener progressListener){
            progressChangedListener=progressListener;
      }

      /**
       * Values outside 0..12 are ignored rather than clamped, and the listener is not called, so
       * only touch gestures report changes.
       */
      public void setProgress(int progres){

            if(progres<=12&&progres>=0){

                  progress=progres;
                  invalidate();
            }
      }

      public int getProgress(){

           return progress;
      }

      private void initialView(){

            paddingLeft= (int) (25*getResources().getDisplayMetrics().density);
            paddingRight= (int) (55*getResources().getDisplayMetrics().density);

            circleRadius=6f*getResources().getDisplayMetrics().density;

            bgPaint=new Paint();
            bgPaint.setColor(getResources().getColor(R.color.main_gray,null));
            bgPaint.setAntiAlias(true);
            bgPaint.setStyle(Paint.Style.STROKE);
            bgPaint.setStrokeCap(Paint.Cap.ROUND);
            bgPaint.setStrokeWidth(getResources().getDisplayMetrics().density*2f);

            progressPaint=new Paint();
            progressPaint.setColor(getResources().getColor(R.color.main_yellow,null));
            progressPaint.setAntiAlias(true);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
            progressPaint.setStrokeWidth(getResources().getDisplayMetrics().density*2f);

            textPaint=new Paint();
            textPaint.setColor(getResources().getColor(R.color.main_gray,null));
            textPaint.setTextAlign(Paint.Align.CENTER);
            // scaledDensity makes the 16 text size follow the user's font scale as well as screen
            // density.
            textPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity*16f);
            textPaint.setAntiAlias(true);
      }

      @Override
      protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            canvas.drawLine(paddingLeft,getHeight()/2,getWidth()-paddingRight,getHeight()/2, bgPaint);

            // Filled length scales progress over the track width; a 300px wide view at density 1
            // has a 220px track, so progress 6 gives 6*220/12 = 110px.
            int progressWidth= (int) (progress*(getWidth()-paddingLeft-paddingRight)/12.0);

            if(progressWidth>(getWidth()-paddingLeft))
                  progressWidth=getWidth()-paddingLeft;

            Paint.FontMetrics fontMetrics=textPaint.getFontMetrics();
            float top=fontMetrics.top;
            float bottom=fontMetrics.bottom;

            int baseLineY = (int) (13*getResources().getDisplayMetrics().density-top/2-bottom/2);

            // The label shows progress-12, so progress 6 reads -6dB.
            canvas.drawText(String.valueOf(progress-12)+"dB",paddingLeft+progressWidth,baseLineY, textPaint);

            canvas.drawLine(paddingLeft,getHeight()/2,paddingLeft+progressWidth,getHeight()/2, progressPaint);

            Paint.FontMetrics fontMetrics0=textPaint.getFontMetrics();
            float top0=fontMetrics0.top;
            float bottom0=fontMetrics0.bottom;

            // Same centring as above, but on the track's vertical centre, for the static 0dB
            // marker at the right.
            int baseLineY0 = (int) (getHeight()/2-top0/2-bottom0/2);

            canvas.drawText(
                    "0dB",
                    getWidth()-25*getResources().getDisplayMetrics().density,
                    baseLineY0, textPaint);


            // The thumb is a filled grey circle of circleRadius (6dp) at the end of the filled
            // segment.
            Paint bigPaint=new Paint();
            bigPaint.setColor(getResources().getColor(R.color.main_gray,null));
            bigPaint.setStyle(Paint.Style.FILL);
            bigPaint.setStrokeWidth(2*getResources().getDisplayMetrics().density);
            bigPaint.setAntiAlias(true);
            canvas.drawCircle(paddingLeft+progressWidth,getHeight()/2,
                    circleRadius, bigPaint);

      }

      @Override
      public boolean onTouchEvent(MotionEvent event) {

            boolean isHandled=true;

            lastX=event.getX();
            lastY=event.getY();

            // Asked on every event so that an enclosing scrolling parent does not take over the
            // gesture while the thumb is dragged.
            getParent().requestDisallowInterceptTouchEvent(true);


            switch (event.getAction()){

                  case MotionEvent.ACTION_DOWN:

                        // An ACTION_DOWN more than 10dp above or below the track is refused;
                        // returning false means the rest of that gesture is not delivered here, so
                        // drags can only start near the line.
                        if(Math.abs(lastY-getHeight()/2)>(int)(10*getResources().getDisplayMetrics().density)){

                              return false;

                        }else {

                              onMotionMoved(lastX);
                              return true;
                        }

                  case MotionEvent.ACTION_MOVE:
                        onMotionMoved(lastX);
                        return true;

                  // Release applies the final position, then reports it once to the listener;
                  // ACTION_CANCEL is treated the same, so an interrupted drag still commits its
                  // last value.
                  case MotionEvent.ACTION_UP:
                  case MotionEvent.ACTION_CANCEL:

                        onMotionMoved(lastX);
                        if(progressChangedListener!=null){

                              progressChangedListener.onProgressChanged(progress);
                        }

                        invalidate();
                        return true;

            }

            // Other actions, such as extra pointers, are consumed without changing progress.
            return isHandled;
      }

      /**
       * Maps an x coordinate to a step by truncating its position along the track. With a 220px
       * track starting at 25px, x = 140 gives 115*12/220 = 6.27, truncated to 6. Points at or left
       * of paddingLeft give 0, and points at or beyond getWidth()-paddingLeft give 12.
       */
      void onMotionMoved(float lastX){

            if(lastX<=paddingLeft){

                 progress=0;

            }else if(lastX>=getWidth()-paddingLeft){

                  progress=12;

            }else {

                  progress= (int) ((lastX-paddingLeft)*12f/(getWidth()-paddingLeft-paddingRight));
            }

            // Between the track end and getWidth()-paddingLeft the linear formula can exceed 12 (x
            // = 270 in the example gives 245*12/220 = 13.36, truncated to 13), so this clamp keeps
            // progress in range.
            if(progress>12)
                  progress=12;

            Log.d("DDDD","progress:"+progress);
            invalidate();
      }


      /**
       * Receives the step 0..12, not the dB value, and is called only when a touch gesture ends.
       */
      public interface OnProgressChangedListener{

            void onProgressChanged(int progress);
      }

}
