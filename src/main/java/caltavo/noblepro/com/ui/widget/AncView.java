/*
 * Draws an animated wave backdrop: two filled closed curves, purple from blueCubicPath and peach
 * from yellowCubicPath, with a row of pulsing vertical bars drawn over them. Each curve is rebuilt
 * as a new Path whenever its horizontal offset changes. startAnimation drives both offsets and the
 * bar phase with endless linear animators, so every animation frame calls a setter that rebuilds
 * and redraws. setLevel animates the vertical squash ratio and the fill alpha toward one of four
 * presets. onDraw scales x so a 1080-unit design width fills the screen, then paints purple, peach
 * and bars in that order, each over the one before.
 */
package caltavo.noblepro.com.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.Random;

public class AncView extends View {
    /**
     * Bars are 4 design units wide and start 24 units apart, so a 1080-unit row holds 45 bars (i =
     * 0, 24, ..., 1056).
     */
    private static final int lineWidht=4;
    private static final int lineInterval=24;
    private static final int lineMaxHeight=180;
    /**
     * Floor added to every bar's half-height, so a bar never collapses even when its sine term is
     * zero.
     */
    private static final int lineMinHeight=20;
    /**
     * Peak half-heights, one per group of 8 bars; renderLines only reads indices 0 to 5.
     */
    private int[] randomHeights = new int[10];
    /**
     * mPath holds the purple curve and fillPath the peach one; each rebuild replaces them with new
     * Path objects.
     */
    private Path mPath,fillPath;
    // Path segments: 4 = cubicTo (6 values), 3 = quadTo (4 values), 2 = lineTo (2 values)
    private int[] blueCubicPath={3, 0, 869,37, 879, 76, 848,
            4, 145, 796, 195, 717, 279, 714,
            4, 388,708, 429, 857, 516, 859,
            4, 575, 862, 640, 769, 703, 775,
            4,786, 777, 807, 850, 856, 851,
            4, 949, 852, 955, 688, 1060, 689,
            4, 1150, 689, 1171, 802, 1209, 832,
            4, 1248, 863, 1285, 869, 1291, 868,
            3,1328, 879, 1367, 848, 4,
            1436, 796, 1486, 717, 1570, 714,
            4, 1679, 708, 1720, 857, 1807, 859,
            4, 1866,862, 1931, 769, 1994,775,
            4,2077, 777, 2098, 850, 2147, 851,
            4, 2240, 852, 2246, 688, 2351,  689,
            4, 2441, 689, 2462, 802, 2500, 832,
            4,2539, 863, 2576, 869,2582,  868,
            2,2582, 940,
            3,2527,  928, 2485, 1014, 4,
            2469, 1050, 2438, 1140, 2355, 1140,
            4,     2254, 1138 , 2231, 994, 2146,  986,
            4,  2088, 982 , 2042, 1010, 1974,  1011,
            4,  1913, 1011, 1851, 921, 1810,  917,
            4,  1746, 912, 1678, 1061, 1579,  1057,
            4,    1516, 1053, 1476, 1004, 1402,  968,
            3,   1353, 944, 1291, 940,
            3,     1236,  928, 1194, 1014,
            4,   1178, 1050, 1147, 1140, 1064,  1140,
            4,    963,  1138, 940, 994, 855, 986,
             4, 797,  982, 751, 1010, 683, 1011,
            4,   622,  1011, 560, 921, 519, 917,
            4,    455,  912, 387, 1061, 288, 1057,
            4,     225, 1053, 185, 1004, 111,  968,
            3,    62,    944, 0,    940};

    /**
     * Repeats every 1156 units in x (top-edge points at x 0, 1156 and 2312 share y 867), so
     * sliding deltX from -1156 to 0 and restarting loops without a visible jump; blueCubicPath
     * likewise repeats every 1291 units.
     */
    private int[] yellowCubicPath={3, 0, 867,59, 799, 92, 798,
            4,   137,796,   153,845,   218,845,
            4, 300,855, 414,779, 481,790,
            4,549, 801, 556,858, 632,835,
            4,737, 808,  732,644, 875,635,
            4,993, 629,1042, 769,1080,818,
            4, 1125,874, 1153,867,1156,867,
            3,1215,799, 1248, 798,
            4, 1293,796,1309,845,1374,845,
            4, 1456, 855, 1570, 779, 1637, 790,
            4,1705, 801, 1712,858,1788, 835,
            4,1893, 808, 1888,644, 2031, 635,
            4, 2149, 629, 2198, 769, 2236, 818,
            4,  2281, 874,2309,867,2312,867,
            2,    2312, 938,
            3,2270,926,2220,985,4,
            2174, 1041,2127,1188,2019,1188,
            4,   1932, 1186, 1883,1047,1814,1012,
            4,  1771,992,1675,1029,1631,1032,
            4,   1526, 1029, 1471, 934,1417, 943,
            4,  1361, 950, 1296,994, 1254, 994,
            4, 1217,993,1160,938,1156,  938,
            3,  1114, 926, 1064, 985,
            4,  1018,1041,971,1188,863, 1188,
            4,    776,   1186, 727,1047,658,1012,
            4,    615, 992,519,1029,475,1032,
            4,     370, 1029, 315,934,261,943,
            4,   205,950, 140,994, 98,994,
            4,  61, 993, 10, 938, 0, 938};
    private int lightYellowPath[]={};
    /**
     * y value that ratio squashes the curves toward, and the y the bars are centred on.
     */
    private static final int CENTER=900;
    private float height,topPadding,width,padding,ratio = 1,radiant;
    /**
     * Start values match the animator start values, -1156 and -1291.
     */
    private int deltX = -1156,blueDeltX=-1292+1;
    private int waveTransparent=178;
    /**
     * Both tables are indexed by the level passed to setLevel, so only levels 0 to 3 are valid.
     */
    private static final float[] ratios={1,0.6f,0.3f,0.1f};
    private static final int transparent[]={

            201,
            178,
            122,
            48
    };
    public void setWaveTransparent(int waveTransparent){
        this.waveTransparent=waveTransparent;
        invalidate();
    }
    public void setRadiant(float radiant){
        this.radiant=radiant;
        invalidate();
    }



    /**
     * Only stores the value; the curves pick it up when setDeltX or setBlueDeltX next rebuilds
     * them.
     */
    public void setRatio(float ratio){
        this.ratio = ratio;
        invalidate();
    }

    public AncView(Context context) {
        this(context, null);
    }

    public AncView(Context context, AttributeSet attrs) {
        super(context, attrs);

        height=300*getResources().getDisplayMetrics().density;
        topPadding=70*getResources().getDisplayMetrics().density;
        width=getResources().getDisplayMetrics().widthPixels;
        padding=43*getResources().getDisplayMetrics().density;

        Random random=new Random();
        randomHeights=new int[10];
        for(int i=0;i<10;i++){
            // Gives peaks from 50 to 129 inclusive, chosen once per view.
            randomHeights[i]=random.nextInt(80)+50;
        }
        // Both paths must exist before the first onDraw, which draws them without a null check.
        measurePath();
        mesureBluePath();
    }

    public int getDeltX(){
        return deltX;
    }
    /**
     * Called each frame by the "deltX" animator; rebuilding the Path is what slides the curve
     * sideways.
     */
    public void setDeltX(int deltX){
        this.deltX=deltX;
        measurePath();
        invalidate();
    }

    public int getBlueDeltX(){
        return blueDeltX;
    }
    public void setBlueDeltX(int blueDeltX){
        this.blueDeltX=blueDeltX;
        mesureBluePath();
        invalidate();
    }


    /**
     * Three independent endless linear loops: peach shift every 2 s, purple shift every 3 s, bar
     * phase every 6 s. The different periods keep the layers out of step.
     */
    public void startAnimation(){
        ObjectAnimator move = ObjectAnimator.ofInt(this, "deltX", -1156, 0);
        move.setDuration(2000);
        move.setInterpolator(new LinearInterpolator());
        move.setRepeatCount(ValueAnimator.INFINITE);
        move.start();

        ObjectAnimator bluemove = ObjectAnimator.ofInt(this, "blueDeltX", -1279-12, 0);
        bluemove.setDuration(3000);
        bluemove.setInterpolator(new LinearInterpolator());
        bluemove.setRepeatCount(ValueAnimator.INFINITE);
        bluemove.start();

        // Runs from 2π down to 0; since sin repeats every 2π, the wrap back to 2π causes no jump
        // in bar heights.
        ObjectAnimator amplitude=ObjectAnimator.ofFloat(this,"radiant",(float)Math.PI*2,0);
        amplitude.setDuration(6000);
        amplitude.setInterpolator(new LinearInterpolator());
        amplitude.setRepeatCount(ValueAnimator.INFINITE);
        amplitude.start();

    }

    /**
     * Each animation starts from the current ratio and alpha, so a call made while another change
     * is running continues from wherever it had reached. For example, level 2 moves ratio toward
     * 0.3 and alpha toward 122 over 2 s.
     */
    public void setLevel(int level){
        ObjectAnimator heightAnimate=ObjectAnimator.ofFloat(this,"ratio",ratio, ratios[level]);
        heightAnimate.setDuration(2000);
        heightAnimate.setInterpolator(new AccelerateInterpolator());
        heightAnimate.start();

        ObjectAnimator waveAnimate=ObjectAnimator.ofInt(this,"waveTransparent",waveTransparent,transparent[level]);
        waveAnimate.setDuration(2000);
        waveAnimate.setInterpolator(new AccelerateInterpolator());
        waveAnimate.start();
    }

    /**
     * Decodes yellowCubicPath. Entry 0 is the first segment's tag, entries 1 and 2 are the moveTo
     * point, and that tag's operands follow from entry 3. After that, each tag is followed
     * directly by its operands. Every x gets deltX added, and every y is pulled toward CENTER by
     * ratio.
     */
    private void measurePath(){
        fillPath=new Path();
        // Vertical mapping example: y 740 with ratio 0.6 gives (740 - 900) * 0.6 + 900 = 804;
        // ratio 1 leaves y unchanged.
        fillPath.moveTo(yellowCubicPath[1]+deltX,
                (yellowCubicPath[2]- CENTER)*ratio+CENTER
        );
        int index=2;
        if(yellowCubicPath[0]==4) {
            fillPath.cubicTo(yellowCubicPath[3]+deltX,
                    (yellowCubicPath[4]- CENTER)*ratio+CENTER,
                    yellowCubicPath[5]+deltX,
                    (yellowCubicPath[6]- CENTER)*ratio+CENTER,
                    yellowCubicPath[7]+deltX,
                    (yellowCubicPath[8]- CENTER)*ratio+CENTER);
            index=9;
        }else if(yellowCubicPath[0]==3){
            fillPath.quadTo(yellowCubicPath[3]+deltX,
                    (yellowCubicPath[4]- CENTER)*ratio+CENTER,
                    yellowCubicPath[5]+deltX,
                    (yellowCubicPath[6]- CENTER)*ratio+CENTER);
            index=7;
        }else if(yellowCubicPath[0]==2){
            fillPath.lineTo(yellowCubicPath[3]+deltX,
                    (yellowCubicPath[4]- CENTER)*ratio+CENTER);
            index=5;
        }

        // Every value read at a tag position must be 2, 3 or 4, because any other value leaves
        // index unchanged and the loop never ends.
        while(index<yellowCubicPath.length){
            if(yellowCubicPath[index]==4) {
                fillPath.cubicTo(yellowCubicPath[index+1]+deltX,
                        (yellowCubicPath[index+2]-CENTER)*ratio+CENTER,
                        yellowCubicPath[index+3]+deltX,
                        (yellowCubicPath[index+4]-CENTER)*ratio+CENTER,
                        yellowCubicPath[index+5]+deltX,
                        (yellowCubicPath[index+6]-CENTER)*ratio+CENTER);
                index+=7;
            }else if(yellowCubicPath[index]==3){
                fillPath.quadTo(yellowCubicPath[index+1]+deltX,
                        (yellowCubicPath[index+2]-CENTER)*ratio+CENTER,
                        yellowCubicPath[index+3]+deltX,
                        (yellowCubicPath[index+4]-CENTER)*ratio+CENTER);
                index+=5;
            }else if(yellowCubicPath[index]==2){
                fillPath.lineTo(yellowCubicPath[index+1]+deltX,
                        (yellowCubicPath[index+2]-CENTER)*ratio+CENTER);
                index+=3;
            }
        }
        // Closing joins the last point, on the lower edge at x 0, back to the starting point,
        // which gives a filled band.
        fillPath.close();
    }

    /**
     * Same decoding as measurePath, applied to blueCubicPath with blueDeltX.
     */
    void mesureBluePath(){
        mPath=new Path();
        mPath.moveTo(blueCubicPath[1]+blueDeltX,
                (blueCubicPath[2]- CENTER)*ratio+CENTER);
        int index=2;
        if(blueCubicPath[0]==4) {
            mPath.cubicTo(blueCubicPath[3]+blueDeltX,
                    (blueCubicPath[4]-CENTER)*ratio+CENTER,
                    blueCubicPath[5]+blueDeltX,
                    (blueCubicPath[6]-CENTER)*ratio+CENTER,
                    blueCubicPath[7]+blueDeltX,
                    (yellowCubicPath[8]-CENTER)*ratio+CENTER);
            index=9;
        }else if(blueCubicPath[0]==3){
            mPath.quadTo(blueCubicPath[3]+blueDeltX,
                    (blueCubicPath[4]-CENTER)*ratio+CENTER,
                    blueCubicPath[5]+blueDeltX,
                    (blueCubicPath[6]-CENTER)*ratio+CENTER);
            index=7;
        }else if(blueCubicPath[0]==2){
            mPath.lineTo(blueCubicPath[3]+blueDeltX,
                    (blueCubicPath[4]-CENTER)*ratio+CENTER);
            index=5;
        }

        while(index<blueCubicPath.length){
            if(blueCubicPath[index]==4) {
                mPath.cubicTo(blueCubicPath[index+1]+blueDeltX,
                        (blueCubicPath[index+2]-CENTER)*ratio+CENTER,
                        blueCubicPath[index+3]+blueDeltX,
                        (blueCubicPath[index+4]-CENTER)*ratio+CENTER,
                        blueCubicPath[index+5]+blueDeltX,
                        (blueCubicPath[index+6]-CENTER)*ratio+CENTER);
                index+=7;
            }else if(blueCubicPath[index]==3){
                mPath.quadTo(blueCubicPath[index+1]+blueDeltX,
                        (blueCubicPath[index+2]-CENTER)*ratio+CENTER,
                        blueCubicPath[index+3]+blueDeltX,
                        (blueCubicPath[index+4]-CENTER)*ratio+CENTER);
                index+=5;
            }else if(blueCubicPath[index]==2){
                mPath.lineTo(blueCubicPath[index+1]+blueDeltX,
                        (blueCubicPath[index+2]-CENTER)*ratio+CENTER);
                index+=3;
            }
        }
        mPath.close();
    }

    /**
     * Draws 45 rounded bars centred on y 900. Each bar's half-height is a sine of its own phase
     * plus radiant, so the animated radiant makes the row ripple.
     */
    void renderLines(Canvas canvas){
        Paint paint = new Paint();
        paint.setColor(Color.rgb(10, 27, 86));
            float interval = 0;
        for (int i = 0; i < 1080; i += lineInterval) {
            RectF rectF = new RectF();
            // Bars share a peak in groups of 8: for example i = 192 gives 192 / 24 = 8, then 8 / 8
            // = 1, so bars 8 to 15 use randomHeights[1].
            float height = getLineHeight(interval + radiant, randomHeights[i / lineInterval/ 8]);
            rectF.top = 900 - height;
            rectF.bottom = 900 + height;
            rectF.left = i;
            rectF.right = i+lineWidht;
            canvas.drawRoundRect(rectF, 1, 1, paint);
            // Successive bars differ in phase by π/8; because of the abs in getLineHeight, the
            // height pattern repeats every 8 bars.
            interval = (float) (interval + Math.PI / 8);
        }
    }
    /**
     * Half-height is 20 plus |maxHeight·sin(radiant)|. With maxHeight 100 it is 120 at π/2 and 20
     * at 0 or π.
     */
    float getLineHeight(float radiant,int maxHeight){
        return   (float) (lineMinHeight + Math.abs(maxHeight * Math.sin(radiant)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only x is scaled, so the paths' y values and the bar heights are used as raw pixels.
        canvas.scale(getResources().getDisplayMetrics().widthPixels / 1080f, 1);

        Paint mPaint=new Paint();
        mPaint.setColor(Color.argb(waveTransparent,125,106,237));
        mPaint.setStrokeWidth(3*getResources().getDisplayMetrics().density);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        // Purple goes first so that the peach fill and the bars are drawn on top of it.
        canvas.drawPath(mPath,mPaint);
        Paint fillPathPaint=new Paint();
        fillPathPaint.setColor(Color.argb(waveTransparent,253,198,155));

        fillPathPaint.setStrokeWidth(3*getResources().getDisplayMetrics().density);
        fillPathPaint.setStyle(Paint.Style.FILL);
        fillPathPaint.setAntiAlias(true);
        canvas.drawPath(fillPath,fillPathPaint);

        renderLines(canvas);

    }
}
