/*
 * Draws a house shape, a roof triangle over a rectangular body, filled black and outlined in a
 * tint, behind a RelativeLayout's children. onMeasure fixes the eave height and padding,
 * onSizeChanged builds the path from that height, and onDraw paints it.
 */
package com.garvovex.senz.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garvovex.senz.R;

/**
 * Layout that draws a filled, house-shaped outline behind its children.
 */
public class HouseView extends RelativeLayout{
    Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint housePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Path housePath = new Path();

    int lineWidth;
    int top;

    public HouseView(Context context) {
        this(context, null);
    }

    public HouseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HouseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        context.getResources();

        // 3dp stroke; the halves taken below use integer division, so a width of 9 gives a 4px
        // inset.
        lineWidth = (int) (3 * Resources.getSystem().getDisplayMetrics().density);

        housePaint.setStrokeWidth(lineWidth);
        housePaint.setStyle(Paint.Style.STROKE);
        housePaint.setColor(getResources().getColor(R.color.pa_blueyGreen));

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(getResources().getColor(R.color.pa_black));

        // ViewGroups skip onDraw unless this is cleared.
        setWillNotDraw(false);
    }

    public void setColor(int c) {
        housePaint.setColor(c);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float left = lineWidth/2;
        float right = getWidth() - lineWidth/2;
        float top = this.top-lineWidth/2;
        float bottom = getHeight()-lineWidth/2;
        float middle = getWidth()/2;

        housePath.reset();
        housePath.moveTo(left, top);
        // The apex sits at the middle with y equal to the inset; e.g. width 600 and lineWidth 9
        // put the eaves at y 100 and the roof through (4,100), (300,4) and (596,100).
        housePath.lineTo(middle, left);
        housePath.lineTo(right, top);
        housePath.lineTo(right, bottom);
        housePath.lineTo(left, bottom);
        housePath.close();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Eave height is one sixth of the width plus half the stroke.
        top = getMeasuredWidth()/6 + lineWidth/2;

        // Top padding keeps children below the roof.
        setPadding(lineWidth, top, lineWidth, lineWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(housePath, backgroundPaint);
        canvas.drawPath(housePath, housePaint);
    }
}
