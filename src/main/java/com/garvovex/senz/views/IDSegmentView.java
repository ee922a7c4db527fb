/*
 * Draws a segmented selector over a horizontal LinearLayout. onMeasure gives every child an equal
 * width, onSizeChanged builds a rounded outline inside the padding, and onDraw fills each child's
 * slice of it, white when selected and black otherwise, then strokes the dividers and border. Each
 * draw also recolors the children for contrast and binds click listeners that update the
 * selection, notify the listener and redraw.
 */
package com.garvovex.senz.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Segmented control that draws a rounded outline around its children
 * and highlights the selected one.
 */
public class IDSegmentView extends LinearLayout {
    Paint primaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint primaryStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    Path bgPath = new Path();
    /**
     * A value outside 0..childCount-1 highlights no slice.
     */
    int selected = 0;
    int cornerRadius = Integer.MAX_VALUE / 2;

    public IDSegmentView(Context context) {
        this(context, null);
    }

    public IDSegmentView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public IDSegmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        primaryPaint.setColor(Color.WHITE);
        primaryPaint.setStyle(Paint.Style.FILL);

        secondaryPaint.setColor(Color.BLACK);
        secondaryPaint.setStyle(Paint.Style.FILL);

        primaryStroke.setColor(Color.WHITE);
        primaryStroke.setStyle(Paint.Style.STROKE);
        primaryStroke.setStrokeWidth(2 * getResources().getDisplayMetrics().density);

        setWillNotDraw(false);

        // 2dp radius, replacing the field's initial value.
        cornerRadius = (int) (2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int totalWidth = getWidth() - getPaddingRight() - getPaddingLeft();
        int lastBound = getPaddingLeft();

        // Runs on every draw, so added children and selection changes always get current colors
        // and listeners.
        setChildColors();

        for(int i = 0; i < getChildCount(); i++) {
            canvas.save();

            // Slice width uses integer division; e.g. 300px inside the padding with three children
            // gives slices of 100.
            int segmentRight = lastBound + totalWidth/getChildCount();
            // Clipping lets the one shared rounded path fill just this child's slice.
            canvas.clipRect(lastBound, getPaddingTop(), segmentRight, getHeight() - getPaddingBottom());

            canvas.drawPath(bgPath, i == selected ? primaryPaint : secondaryPaint);

            canvas.restore();
            lastBound = segmentRight;

            // Dividers sit between slices only, ending half a stroke inside the padding to meet
            // the border's line.
            if(i+1 < getChildCount())
                canvas.drawLine(lastBound, getPaddingTop()+primaryStroke.getStrokeWidth()/2f,
                        lastBound, getHeight() - getPaddingBottom() - primaryStroke.getStrokeWidth()/2f,
                        primaryStroke);
        }


        canvas.drawPath(bgPath, primaryStroke);
    }

    private void setChildColors() {
        for(int i = 0; i < getChildCount(); i++) {
            // The selected child takes black and the others white, contrasting with their fill;
            // other view types keep their colors but still get a listener.
            if(getChildAt(i) instanceof TextView) {
                ((TextView)getChildAt(i)).setTextColor(i == selected ? secondaryPaint.getColor() : primaryPaint.getColor());
            }else if(getChildAt(i) instanceof ImageView) {
                ((ImageView) getChildAt(i)).setColorFilter(i == selected ? secondaryPaint.getColor() : primaryPaint.getColor());
            }

            final int index = i;

            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = index;

                    if(listener != null) {
                        // Called after the selection changes and before the redraw; with no
                        // listener the selection still changes.
                        listener.onSelected(selected, v, IDSegmentView.this);
                    }

                    invalidate();
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for(int i = 0; i < getChildCount(); i++) {
            LinearLayout.LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();

            // Zero width, weight 1 and a weight sum equal to the child count split the width
            // evenly when super measures.
            params.weight = 1;
            params.width = 0;

            getChildAt(i).setLayoutParams(params);
        }

        setWeightSum(getChildCount());

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Changes the highlight without notifying the listener.
     */
    public void setSelectedSegment(int selected) {
        this.selected = selected;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        bgPath.reset();


        int inset = (int) (primaryStroke.getStrokeWidth()/2f);
        // h becomes the height inside padding and stroke, the cap on the corner diameter; e.g.
        // density 2 gives stroke 4, inset 2 and radius 4, so a 48px view with no padding has h 44
        // and diameter 8.
        h = h - getPaddingTop() - getPaddingBottom() - inset*2;
        int cornerDiameter = cornerRadius*2;
        if(cornerDiameter > h) cornerDiameter = h;

        int left = getPaddingLeft()+inset,
                top = getPaddingTop()+inset,
                right = getWidth()-getPaddingRight()-inset,
                bottom = getHeight()-getPaddingBottom()-inset;

        if(cornerDiameter > 0) { //if there are any rounded corners
            // addArc starts the contour at the top-left corner and each arcTo adds a straight edge
            // to the next corner; close supplies the left edge.
            bgPath.addArc(new RectF(left, top, left + cornerDiameter, top + cornerDiameter), 180, 90);
            bgPath.arcTo(new RectF(right - cornerDiameter, top, right, top + cornerDiameter), 270, 90);
            bgPath.arcTo(new RectF(right - cornerDiameter, bottom - cornerDiameter, right, bottom), 0, 90);
            bgPath.arcTo(new RectF(left, bottom - cornerDiameter, left + cornerDiameter, bottom), 90, 90);
        }else{
            bgPath.moveTo(left, top);
            bgPath.lineTo(right, top);
            bgPath.lineTo(right, bottom);
            bgPath.lineTo(left, bottom);
        }

        bgPath.close();
    }

    public void setOnSelectedClickListener(OnSelectedClickListener listener) {
        this.listener = listener;
    }

    OnSelectedClickListener listener;

    public interface OnSelectedClickListener {
        void onSelected(int selected, View selectedView, IDSegmentView v);
    }
}
