/*
 * TextView that counts up or down to a new number: setValue animates the "steps" property over 1.2
 * s, and each animation frame calls setSteps, which shows the number formatted by
 * StringUtil.formatString2.
 */
package caltavo.noblepro.com.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import caltavo.noblepro.com.util.StringUtil;

public class AnimaTextView extends AppCompatTextView {
    private int steps=0;
    public void setSteps(int steps){
        this.steps=steps;
        String stepString= StringUtil.formatString2(steps);
        setText(stepString);
        invalidate();
    }
    public AnimaTextView(Context context) {
        super(context);
    }

    public AnimaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setValue(int steps){

        // Text shrinks to 34sp from 1,000,000 and to 37sp from 100,000. Smaller values leave the
        // current size as it is, so a size set by an earlier large value remains.
        if(steps>=1000000){
            setTextSize(TypedValue.COMPLEX_UNIT_SP,34);
        }else if(steps>=100000){
            setTextSize(TypedValue.COMPLEX_UNIT_SP,37);
        }
        // Starts from the last value shown, so a new call animates on from the current count
        // rather than from zero.
        ObjectAnimator stepsAnimator=ObjectAnimator.ofInt(this,"steps",this.steps,steps);
        stepsAnimator.setDuration(1200);
        stepsAnimator.start();
    }
}
