/*
 * Draws a ten-band equalizer graph and lets the user drag each band's point vertically to set a
 * level from -12 to +12 dB. Each band is a PointF in mPointList whose x is a fixed column and
 * whose y encodes the level; dbToPoint and getDb convert between dB and y. reset or setData fills
 * the list, and onDraw paints the labels, the column lines, the curve and the dots from it. A
 * touch-down that hits a dot selects that band. Moves update its y, and lifting the finger reports
 * the band's dB to the listener.
 */
package caltavo.noblepro.com.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import caltavo.noblepro.com.R;
import caltavo.noblepro.com.models.EqSetting;

import java.util.ArrayList;
import java.util.List;

public class EqProView extends View {
    /**
     * Index i is band i. Hit testing and getData read exactly ten entries. reset and setData
     * replace the whole list, while dragging mutates a point's y in place.
     */
    private List<PointF> mPointList;        // 每个柱形图表的顶部的点坐标列表
    // 控件宽
    private float width;
    // 控件高
    private float height;
    // 上边距
    private float topPadding;
    // 左边距
    private float leftPadiing;
    // 第一个柱状图距离左边距的距离
    private float padding;
    // 柱状图之间的间隔
    private float interval;
    // 顶部文本框宽度
    private int rectLength;
    // 拖动按钮半径
    private float thumbRadius;
    // 初始点的y坐标（0dB）
    private int originalValue;
    // 圆半径
    private float circleRadius;
    // 监听器
    private OnBankValueChangeListener mOnBankValueChangeListener;
    /**
     * Only onTouchEvent reads this flag; drawing ignores it.
     */
    private boolean isEnabled = true;
    /**
     * Leaves every size at zero and mPointList null, so onDraw returns early until reset or
     * setData supplies points.
     */
    public EqProView(Context context) {
        super(context);
    }
    public EqProView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Sizes are dp values scaled by the screen density. Horizontal layout uses the full screen
        // width, not the measured view width.
        height = 250 * getResources().getDisplayMetrics().density;
        topPadding = 50 * getResources().getDisplayMetrics().density;
        leftPadiing = 25 * getResources().getDisplayMetrics().density;
        width = getResources().getDisplayMetrics().widthPixels - leftPadiing;
        padding = 50 * getResources().getDisplayMetrics().density;
        // Ten columns have nine gaps. With density 2 and a 1080 px screen: padding 100,
        // leftPadiing 50, interval = (1080 - 200 - 50) / 9 ≈ 92.2. The columns then run from x 150
        // to 980, leaving 100 px on the right.
        interval = (getResources().getDisplayMetrics().widthPixels - 2 * padding - leftPadiing) / 9;
        rectLength = (int)(30 * getResources().getDisplayMetrics().density);

        thumbRadius = 15 * getResources().getDisplayMetrics().density;

        // This is the 0 dB line in the middle of the plot. With density 2 it is 100 + 500 * 12 /
        // 24 = 350.
        originalValue = (int)(topPadding + height * 12 / 24);
        circleRadius = 6 * getResources().getDisplayMetrics().density;
        reset();
    }
    public int dbToPoint(int db) {
        int y;

        // Both branches equal 12 - db, so y = topPadding + (12 - db) * height / 24. With
        // topPadding 100 and height 500, 6 dB gives 225 and -12 dB gives 600. The int cast
        // truncates.
        int value = db > 0 ? (12 - db) : (12 + Math.abs(db));
        y = (int)(topPadding + value * height / 24);

        return y;
    }
    // 重置为初始波形
    public void reset() {
        // A new list replaces the old one, with every band at 0 dB.
        mPointList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            mPointList.add(new PointF(i * interval + leftPadiing + padding, originalValue));
        }
        invalidate();
    }
    public void setData(EqSetting eqSetting) {
        List<PointF> list = new ArrayList<>();
        // Needs at least ten entries in getBands(). Values are not clamped here, unlike drags.
        list.add(new PointF(padding + leftPadiing, dbToPoint(eqSetting.getBands()[0])));
        list.add(new PointF(1.0f * interval + padding + leftPadiing, dbToPoint(eqSetting.getBands()[1])));
        list.add(new PointF(2.0f * interval + padding + leftPadiing, dbToPoint(eqSetting.getBands()[2])));
        list.add(new PointF(3.0f * interval + padding + leftPadiing, dbToPoint(eqSetting.getBands()[3])));
        list.add(new PointF(4.0f * interval + padding + leftPadiing, dbToPoint(eqSetting.getBands()[4])));
        list.add(new PointF(5.0f * interval + padding + leftPadiing, dbToPoint(eqSetting.getBands()[5])));
        list.add(new PointF(6.0f * interval + padding + leftPadiing, dbToPoint(eqSetting.getBands()[6])));
        list.add(new PointF(7.0f * interval + padding + leftPadiing, dbToPoint(eqSetting.getBands()[7])));
        list.add(new PointF(8.0f * interval + padding + leftPadiing, dbToPoint(eqSetting.getBands()[8])));
        list.add(new PointF(9.0f * interval + padding + leftPadiing, dbToPoint(eqSetting.getBands()[9])));
        setPointList(list);
        invalidate();
    }
    // 设置顶部柱形图顶部的点坐标
    private void setPointList(List<PointF> mPointList) {
        this.mPointList = mPointList;
        invalidate();
    }
    // 设置监听器
    public void setOnBankValueChangeListener(OnBankValueChangeListener listener) {
        mOnBankValueChangeListener = listener;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Covers views built with the single-argument constructor before any data is set.
        if (mPointList == null) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.main_gray, null));
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // 绘制文字和刻度线
        readerText(canvas);
        // Later draws paint over earlier ones. Labels come first, then the column lines and the
        // curve, and the dots last so each sits on top.
        for (int i = 0; i < mPointList.size(); i++) {
            canvas.drawLine(mPointList.get(i).x, topPadding, mPointList.get(i).x, topPadding + height, paint);
        }
        // 绘制曲线
        rendLines(canvas);
        // 绘制顶部圆点
        drawPoint(canvas);
    }
    /**
     * Holds the dragged band index, or -1 when nothing is dragged. isInThumbRect sets it on
     * touch-down, and a missed touch-down or the end of a gesture clears it.
     */
    int currentSeekPosition = -1;
    /**
     * Draws only during a drag: a rounded box 35–55 dp above the dragged point, moving with it,
     * showing its current dB.
     */
    void renderData(Canvas canvas1) {
        if (currentSeekPosition != -1) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(getResources().getColor(R.color.main_gray, null));
            // 绘制柱状图顶部文本框，并居中投文字
            paint.setStyle(Paint.Style.FILL);
            RectF r = new RectF(mPointList.get(currentSeekPosition).x - rectLength / 2, (int)(mPointList.get(currentSeekPosition).y - 55 * getResources().getDisplayMetrics().density), mPointList.get(currentSeekPosition).x + rectLength / 2, (int)(mPointList.get(currentSeekPosition).y - 35 * getResources().getDisplayMetrics().density));
            canvas1.drawRoundRect(r, 5 * getResources().getDisplayMetrics().density, 5 * getResources().getDisplayMetrics().density, paint);
            Paint p = new Paint();
            p.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
            p.setColor(Color.WHITE);
            p.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fontMetrics = p.getFontMetrics();
            // 10 dp is half the 20 dp box height. Subtracting half of fontMetrics top plus bottom
            // shifts the baseline so the glyphs centre vertically on that line.
            int offY = (int) (r.top + 10 * getResources().getDisplayMetrics().density - fontMetrics.top / 2 - fontMetrics.bottom / 2);
            canvas1.drawText(caculateDb() + "dB", mPointList.get(currentSeekPosition).x, offY, p);
        }

    }
    // y轴坐标转换成db
    int caculateDb() {
        int value = -Math.round((mPointList.get(currentSeekPosition).y - topPadding) * 24 / height - 12);
        return value;
    }
    /**
     * Same formula as getDb, applied to the stored y of the given band.
     */
    int caculateDb(int position) {
        int value = -Math.round((mPointList.get(position).y - topPadding) * 24 / height - 12);
        return value;
    }
    /**
     * Inverse of dbToPoint, rounded to the nearest whole dB. With height 500 and topPadding 100,
     * y = 230 gives -Math.round(6.24 - 12) = 6.
     */
    int getDb(float y) {
        int value = -Math.round((y - topPadding) * 24 / height - 12);
        return value;
    }
    // 绘制曲线上的圆点
    private void drawPoint(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.main_gray, null));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setAntiAlias(true);
        for (int i = 0; i < mPointList.size(); i++) {
            PointF point = mPointList.get(i);
            canvas.drawCircle(point.x, point.y, circleRadius, paint);
        }
    }
    // 根据拖动的点，绘制曲线
    void rendLines(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(getResources().getColor(R.color.main_yellow, null));
        p.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        // Joins each point to the next, so ten points give nine segments. A list of zero or one
        // point draws nothing.
        for (int i = 0; i < mPointList.size() - 1; i++) {
            PointF pointPrev = mPointList.get(i);
            PointF pointNext = mPointList.get(i + 1);
            canvas.drawLine(pointPrev.x, pointPrev.y, pointNext.x, pointNext.y, p);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view still consumes every event, so nothing behind it receives the touch.
        if (!isEnabled) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        // Stops a scrolling parent from taking over a vertical drag on a dot.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true keeps the MOVE and UP events of this gesture coming here.
                // Returning false on a miss hands the rest of the gesture elsewhere.
                if (isInThumbRect(x, y)) {
                    return true;
                }
                currentSeekPosition = -1;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored unless a dot was hit on touch-down.
                if (currentSeekPosition != -1) {
                    onMotionMoved(y, currentSeekPosition);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mOnBankValueChangeListener != null) {
                    // Uses the band selected by the touch-down that started this gesture. The int
                    // dB is passed as a float.
                    mOnBankValueChangeListener.onBankValueChanged(currentSeekPosition, getDb(mPointList.get(currentSeekPosition).y));
                }
                currentSeekPosition = -1;
                invalidate();
                break;
        }
        return true;
    }
    @Override
    public void setEnabled(boolean enabled) {
        // Only stores the flag for onTouchEvent; the call is not passed on to super.
        isEnabled = enabled;
    }
    /**
     * Tests a square around each dot with half-side 1.3 × thumbRadius (19.5 dp, or 39 px at
     * density 2). Bands are checked from 0 upward, so where squares overlap the lowest index wins.
     * A hit also sets currentSeekPosition.
     */
    boolean isInThumbRect(float x, float y) {
        for (int i = 0; i < 10; i++) {
            RectF rect = new RectF();
            float pointX = mPointList.get(i).x;
            float pointY = mPointList.get(i).y;
            rect.left = pointX - thumbRadius * 1.3f;
            rect.right = pointX + thumbRadius * 1.3f;
            rect.top = pointY - thumbRadius * 1.3f;
            rect.bottom = pointY + thumbRadius * 1.3f;
            if (rect.contains(x, y)) {
                currentSeekPosition = i;
                return true;
            }

        }
        return false;
    }
    public byte[] getData() {
        byte[] dataByte = new byte[10];
        for (int i = 0; i < 10; i++) {
            // Each band's y is rounded to the nearest dB and stored as a signed byte, in band
            // order. Dragged values stay within -12..12, so they fit.
            dataByte[i] = (byte)getDb(mPointList.get(i).y);
        }
        return dataByte;
    }
    // 绘制文本内容
    void readerText(Canvas canvas) {
        TextPaint p = new TextPaint();
        p.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        p.setColor(Color.rgb(157 , 157 , 157));
        p.setTextAlign(Paint.Align.CENTER);


        TextPaint p1 = new TextPaint();
        p1.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        p1.setColor(Color.rgb(157 , 157 , 157));
        p1.setTextAlign(Paint.Align.CENTER);
        // 绘制底部频率文字
        String frequence[] = {"31", "62", "125", "250","500", "1K","2K","4K","8K","16K"};
        for (int i = 0; i < 10; i++) {
            Paint.FontMetrics fontMetrics = p.getFontMetrics();
            // height + 80 dp, with topPadding at 50 dp, places the labels 30 dp below the plot
            // bottom at topPadding + height.
            int offY = (int) (height + 80 * getResources().getDisplayMetrics().density - fontMetrics.top / 2 - fontMetrics.bottom / 2);//计算改变此高度后对应Y
            canvas.drawText(frequence[i], leftPadiing + padding + interval * i, offY, p);
        }
        // 绘制频率的单位
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        // Puts "(Hz)" one 14 sp line below the last frequency label.
        int offY = (int) (height + 80 * getResources().getDisplayMetrics().density - fontMetrics.top / 2 - fontMetrics.bottom / 2 + 14 * getResources().getDisplayMetrics().scaledDensity);//计算改变此高度后对应Y
        canvas.drawText("(Hz)", leftPadiing + padding + interval * 9, offY, p);


        // 绘制+12 ~ -12
        String db[] = {"12", "0", "-12"};
        for (int i = 0; i < 3; i++) {
            Paint.FontMetrics fontMetrics1 = p.getFontMetrics();
            // i * height / 2 puts "12", "0" and "-12" on the top, middle and bottom of the plot,
            // 30 dp left of the first column.
            int offY1 = (int) (topPadding + i * (height / 2) - fontMetrics1.top / 2 - fontMetrics1.bottom / 2);//计算改变此高度后对应Y
            canvas.drawText(db[i], leftPadiing + padding - 30 * getResources().getDisplayMetrics().density, offY1, p);
        }
        // 绘制db的单位
        Paint.FontMetrics fontMetrics1 = p.getFontMetrics();
        // Puts "(dB)" one 14 sp line below the "12" label.
        int offY1 = (int) (topPadding  - fontMetrics1.top / 2 - fontMetrics1.bottom / 2 + 14 * getResources().getDisplayMetrics().scaledDensity);//计算改变此高度后对应Y
        canvas.drawText("(dB)", leftPadiing + padding - 30 * getResources().getDisplayMetrics().density, offY1, p);


        // 绘制顶部圆点对应的db
        for (int i = 0; i < mPointList.size(); i++) {
            renderText(canvas, i);
        }
    }
    // 渲染柱状图顶部文本框和内容
    void renderText(Canvas canvas, int position) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.main_gray, null));
        paint.setStyle(Paint.Style.FILL);
        // The box sits in a fixed row 20–40 dp above the plot top, regardless of the point's y.
        RectF r = new RectF(mPointList.get(position).x - rectLength / 2, (int)(topPadding - 40 * getResources().getDisplayMetrics().density), mPointList.get(position).x + rectLength / 2, (int)(topPadding - 20 * getResources().getDisplayMetrics().density));
        canvas.drawRoundRect(r, 5 * getResources().getDisplayMetrics().density, 5 * getResources().getDisplayMetrics().density, paint);
        Paint p = new Paint();
        p.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        p.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        int offY = (int) (r.top + 10 * getResources().getDisplayMetrics().density - fontMetrics.top / 2 - fontMetrics.bottom / 2);//计算改变此高度后对应Y
        String voluString = "";
        // Positive values get a "+" prefix. Zero stays "0", and negatives already carry "-".
        if (caculateDb(position) > 0) {
            voluString = "+" + caculateDb(position);
        } else {
            voluString = caculateDb(position) + "";
        }
        canvas.drawText(voluString, mPointList.get(position).x, offY, p);
    }

    void onMotionMoved(float y, int position) {
        float seekY  = y;
        // Clamps the finger to the plot so the level stays between +12 and -12 dB. With topPadding
        // 100 and height 500, y 50 becomes 100, which reads as +12 dB.
        if (y < topPadding) {
            seekY = topPadding;
        }
        if (y > topPadding + height) {
            seekY = topPadding + height;
        }
        PointF point = mPointList.get(position);
        point.y = seekY;
        mPointList.set(position, point);
        invalidate();
    }
    /**
     * position is the band index 0–9, and value is that band's level in whole dB.
     */
    public interface OnBankValueChangeListener {
        void onBankValueChanged(int position, float value);
    }
}
