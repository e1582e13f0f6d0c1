/*
 * Draws an animated field of small white dots orbiting the view centre. initialView sizes the
 * particle array with calculateParticleSum, then fills it ring by ring with a random alpha, start
 * angle, orbit radius and direction for each dot. Both loops must produce the same count to fill
 * the array exactly. startAnimation drives setCurrentRadian through an ObjectAnimator, each call
 * redraws, and onDraw places every particle at its start angle plus or minus currentRadian around
 * the centre.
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

import java.util.Random;

/**
 * Description:粒子围绕效果
 */

public class ParticleCircleView extends View {

      /**
       * Shared rotation offset in radians, 0..2π while animated; added to or subtracted from each
       * particle's start angle.
       */
      private float currentRadian;//当前弧度

      private Paint bigCirclePaint,particlePaint,bgCirclePaint;
      private Particle[] particles;
      /**
       * firstRadius is the innermost ring at 80dp; rings then grow outward in 8px steps.
       */
      private float bigCirclMaxRadius,bigCircleMinRadius,firstRadius;

      /**
       * The ObjectAnimator finds this setter by the property name "currentRadian", so renaming it
       * breaks the animation; each call triggers a redraw.
       */
      public void setCurrentRadian(float currentRadian) {
            this.currentRadian = currentRadian;

            invalidate();
      }

      public ParticleCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);

            initialView();
      }

      public ParticleCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            initialView();
      }

      public ParticleCircleView(Context context, AttributeSet attrs) {
            super(context, attrs);

            initialView();
      }

      public ParticleCircleView(Context context) {
            super(context);

            initialView();
      }

      void initialView(){

            bigCirclePaint=new Paint();
            bigCirclePaint.setStyle(Paint.Style.FILL);
            bigCirclePaint.setAntiAlias(true);
            bigCirclePaint.setColor(Color.WHITE);

            particlePaint=new Paint();
            particlePaint.setStyle(Paint.Style.FILL);
            particlePaint.setAntiAlias(true);
            particlePaint.setColor(Color.WHITE);

            bgCirclePaint=new Paint();
            bgCirclePaint.setAntiAlias(true);
            bgCirclePaint.setStyle(Paint.Style.FILL);
            bgCirclePaint.setColor(Color.argb(25,255,255,255));

            bigCirclMaxRadius=150f*getResources().getDisplayMetrics().density;
            bigCircleMinRadius=30f*getResources().getDisplayMetrics().density;

            firstRadius=80f*getResources().getDisplayMetrics().density;//初始圆环

            particles=new Particle[calculateParticleSum()];

            currentRadian=0;


            int index=0;
            int sum=0;

            // Ring offsets i step by 8 pixels up to 100dp. The dot count per ring grows as i up to
            // 20dp, then as 2i up to 70dp, then tapers as 100dp - i. At density 1 that gives 24
            // dots in the first three rings, 528 in the next six and 64 in the last four, 616 in
            // all.
            for(int i=0;i<100f*getResources().getDisplayMetrics().density;i+=8){

                  float radius=firstRadius+i;

                  if(i<=(20f*getResources().getDisplayMetrics().density)){

                        sum=i;

                  }else if(i<=(70f*getResources().getDisplayMetrics().density)){

                        sum=2*i;
                  }else {

                        sum= (int) (100f*getResources().getDisplayMetrics().density-i);
                  }

                  for(int j=0;j<sum;j++){

                        // A new Random is made for each dot; nextInt(255) gives an alpha of
                        // 0..254.
                        Random srandom=new Random();

                        Particle particle=new Particle();
                        particle.setAlpha(srandom.nextInt(255));



                        Random rr=new Random();
                        // nextInt(62831)/10000 gives a start angle from 0 to 6.2830, just under
                        // one full turn.
                        float originalRadian=(rr.nextInt(62831))/10000f;

                        particle.setOriginalRadian(originalRadian);

                        // At construction the view has not been laid out, so getWidth and
                        // getHeight return 0. cx and cy are then points on a circle of radius-2
                        // around the origin, each shifted by a jitter of -20 to -11.
                        float cx= (float) (Math.sin(originalRadian)*(radius-2)+getWidth()/2)
                                +rr.nextInt(10)-20;

                        float cy= (float) (Math.cos(originalRadian)*(radius-2)+getHeight()/2)
                                +rr.nextInt(10)-20;

                        // The distance of that jittered point from the origin becomes the orbit
                        // radius, so dots from one ring end up at slightly different radii.
                        float realRadian= (float) Math.sqrt(cx*cx+cy*cy);

                        particle.setBigRadius(realRadian);

                        // Direction is a fair coin flip per particle.
                        particle.setColockWise(rr.nextInt(2)==0?false:true);

                        particles[index]=particle;

                        index++;
                  }
            }

      }


      /**
       * Null until startAnimation runs; the lifecycle hooks check for null, so attaching or
       * detaching before that does nothing.
       */
      private ObjectAnimator objectAnimator;

      /**
       * One turn every 15 s at constant speed, restarting from 0 forever. A new call replaces the
       * running animator; it pauses while the view is off the window.
       */
      public void startAnimation(){

            if (objectAnimator != null) objectAnimator.cancel();
            objectAnimator=ObjectAnimator.ofFloat(this,
                    "currentRadian", 0f, (float) (2f*Math.PI));

            objectAnimator.setDuration(15000);
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
            objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            objectAnimator.start();
      }

      @Override
      protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // resume only acts on an animator paused by onDetachedFromWindow; it does not start
            // one that was never started.
            if (objectAnimator != null) objectAnimator.resume();
      }

      @Override
      protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (objectAnimator != null) objectAnimator.pause();
      }

      @Override
      protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            for(Particle particle:particles){


                  //顺时针
                  if(particle.isColockWise){

                        // Start angle plus the shared offset. Because x uses sin and y uses cos,
                        // angle 0 sits straight below the centre in screen coordinates.
                        float rad=particle.originalRadian+currentRadian;
                        float cx= (float) (Math.sin(rad)*(particle.bigRadius-2)
                                +getWidth()/2);
                        float cy= (float) (Math.cos(rad)*(particle.bigRadius-2)
                                +getHeight()/2);


                        particlePaint.setAlpha(particle.getAlpha());
                        // Each dot is a 2px circle, and its alpha is set on the shared paint
                        // before every draw.
                        canvas.drawCircle(cx,cy,2f,particlePaint);


                  }else {//逆时针

                        // The 2π term is a whole turn and does not move the dot; subtracting
                        // currentRadian makes this group circle opposite to the other one.
                        float rad= (float) (2*Math.PI-currentRadian+particle.originalRadian);
                        float cx= (float) (Math.sin(rad)*(particle.bigRadius-2)
                                +getWidth()/2);
                        float cy= (float) (Math.cos(rad)*(particle.bigRadius-2)
                                +getHeight()/2);


                        particlePaint.setAlpha(particle.getAlpha());
                        canvas.drawCircle(cx,cy,2f,particlePaint);
                  }

            }


      }

      /**
       * Repeats the ring loop of initialView but only adds up the counts, so the particle array
       * comes out exactly full; bounds and branches must be changed in both places together.
       */
      int calculateParticleSum(){

            int index=0;
            int sum=0;
            for(int i=0;i<100*getResources().getDisplayMetrics().density;i+=8){



                  if(i<=(20*getResources().getDisplayMetrics().density)){

                        sum= i;

                  }else if(i<=(70*getResources().getDisplayMetrics().density)){

                        sum=2*i;
                  }else {

                        sum= (int) (100*getResources().getDisplayMetrics().density-i);
                  }

                  index+=sum;
            }

            return index;
      }

      /**
       * Divides a full turn by the angle taken by one circle of radius eRadius plus one of radius
       * minRadius, each touching the inside of a circle of maxRadius. A circle of radius r whose
       * centre lies maxRadius-r from the middle spans 2*asin(r/(maxRadius-r)). The quotient is
       * truncated, and if a ratio exceeds 1, asin gives NaN and the int cast returns 0.
       */
      int calculateSum(int eRadius,float maxRadius,float minRadius){


            double n; // 圆上最多能摆放的园数
            n=Math.PI*2/(Math.asin((eRadius)/(maxRadius-eRadius))*2
                    +Math.asin((minRadius)/(maxRadius-minRadius))*2);


            return (int) (n);

      }




      //粒子
      private class Particle{


            /**
             * Start angle in radians, 0..6.283.
             */
            private float originalRadian;//初始弧度
            /**
             * Orbit radius around the view centre; onDraw subtracts 2 from it again.
             */
            private float bigRadius;//圆心到粒子的距离
            private boolean isColockWise;//是否顺时针
            /**
             * Alpha of 0..254, applied to particlePaint when the dot is drawn.
             */
            private int alpha;

            public void setColockWise(boolean colockWise) {
                  isColockWise = colockWise;
            }

            public float getOriginalRadian() {
                  return originalRadian;
            }

            public void setOriginalRadian(float originalRadian) {
                  this.originalRadian = originalRadian;
            }

            public float getBigRadius() {
                  return bigRadius;
            }

            public void setBigRadius(float bigRadius) {
                  this.bigRadius = bigRadius;
            }

            public int getAlpha() {
                  return alpha;
            }

            public void setAlpha(int alpha) {
                  this.alpha = alpha;
            }
      }
}
