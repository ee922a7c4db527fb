/*
 * Draws a round menu of equal pie segments, one icon each, where the selected segment bulges
 * outward and shows its text along its arc. A tap or setSelectedButton sets goTo; onDraw then
 * steps a per-frame state machine that shrinks the current segment, rotates the canvas until goTo
 * sits at the top, grows it, and fires a tapped button's listener. selectedButton, goTo, degrees,
 * selectedExpand and lastUpdate carry that state between frames, sizes come from onSizeChanged,
 * and onTouchEvent ignores input until the animation settles.
 */
package com.garvovex.senz.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garvovex.senz.R;

import java.util.ArrayList;

/**
 * Circular menu split into segments; the selected segment expands and
 * the menu rotates to bring a tapped button into place.
 */
public class MenuView extends View {

    public class MenuButton {
        public Drawable icon;
        public String text;
        public boolean visible = true;
        /**
         * -1 means the fitted text size has not been computed yet.
         */
        public float textSize = -1;
        OnClickListener listener;
        boolean clickable = true;
    }

    Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    ArrayList<MenuButton> buttons = new ArrayList<>();

    long lastUpdate;
    /**
     * Expanded segment, or -1 while rotating; when settled it equals goTo with selectedExpand at
     * 1.
     */
    int selectedButton = 0;
    int goTo = 0;
    int lineWidth;
    float radius, textRadius, btnRadius, expandRadius;
    float selectedExpand = 1;
    float degrees = -1;
    boolean pauseAnimation = false;
    float timeToRotate = 0.4f;
    float timeToExpand = 0.1f;
    float rotateSpeed = 4f; //degrees per millisecond
    boolean needClick = false;//need to click after expand
    float menu_size = 0;
    float btn_scale = 1;
    Path path = new Path();

    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        blackPaint.setARGB(255, 0, 0, 0);

        context.getResources();

        lineWidth = (int) (2 * Resources.getSystem().getDisplayMetrics().density);

        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(getResources().getColor(R.color.pa_white));

        textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_alert));
        textPaint.setTypeface(Typeface.SANS_SERIF);
        textPaint.setColor(getResources().getColor(R.color.pa_white));
        textPaint.setTextAlign(Paint.Align.CENTER);

        if(isInEditMode()) {
            addButton(R.drawable.icon, "Icon for a button to be show at the top", null);
            addButton(R.drawable.icon_alert, "Alert", null);
            addButton(R.drawable.icon_arrow_down, "Down", null);
            addButton(R.drawable.icon_arrow_up, "Up", null);
            addButton(R.drawable.icon_check, "Check", null);
        }

        lastUpdate = System.currentTimeMillis();

        // Width and height are still 0 here, so these stay 0 until onSizeChanged.
        menu_size = Math.min(getHeight(), getWidth()) * 0.60f;
        radius = menu_size * 0.80f * 0.80f;
        textRadius = radius*0.9f;
        btnRadius = radius*0.6f;
        expandRadius = menu_size * 0.1f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        menu_size = Math.min(h, w) * 0.60f;
        // Menu size in dp over 200 plus 0.2, floored and at least 1; e.g. 1200px at density 2 is
        // 600dp, then 3.2, then 3.
        btn_scale = menu_size / (getResources().getDisplayMetrics().density)/200f+0.2f;
        btn_scale = Math.max(1, btn_scale-(btn_scale)%1);

        textPaint.setTextSize(menu_size * 0.1f);
        for (MenuButton button : buttons) button.textSize = -1;
        radius = menu_size * 0.80f * 0.80f;
        textRadius = radius*0.9f;
        btnRadius = radius*0.6f;
        expandRadius = menu_size * 0.1f;
    }

    public void addButton(int resId, String text, OnClickListener listener) {
        MenuButton mb = new MenuButton();

        mb.icon = ContextCompat.getDrawable(getContext(), resId);
        mb.text = text;
        mb.listener = listener;

        buttons.add(mb);

        // Segment i spans i*360/n to (i+1)*360/n degrees; turning by -90 minus half a segment
        // centers segment 0 at the top, e.g. -135 for four buttons. Each add resets the rotation.
        degrees = -90 - 360f/(2*buttons.size());
    }

    public void clearButtons() {
        // Rotation and indices keep their values; onDraw draws nothing while the list is empty.
        buttons.clear();
    }

    float difToButton(int i) {
        // Signed degrees left to turn until segment goTo is centered at the top, folded into
        // -180..180 so rotation takes the short way; the argument is not read, and callers pass
        // goTo or have just set goTo to it. E.g. four buttons, degrees -135, goTo 1:
        // (-135+90+45+90+720)%360 = 90.
        float d = (degrees + 360f/buttons.size()*goTo + (180f/buttons.size() + 90)+360*2)%360;
        return d > 180 ? d-360 : d;
    }

    public int getSelectedButton() {
        return selectedButton;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(buttons.size() == 0)return;
        if(!pauseAnimation) {
            if (selectedButton == -1) {
                float dif = difToButton(goTo);

                if (Math.abs(dif) < 1) {
                    degrees -= dif;
                    selectedButton = goTo;
                } else {
                    // Each frame turns by at most elapsed ms times rotateSpeed, then keeps degrees
                    // in 0..360; within one degree the branch above snaps and starts the expand
                    // phase.
                    degrees -= Math.min(Math.max(dif, -(System.currentTimeMillis() - lastUpdate) * rotateSpeed),
                            (System.currentTimeMillis() - lastUpdate) * rotateSpeed);
                    degrees = (degrees + 360 * 2) % 360;
                }
            } else if (selectedButton != goTo) {
                if (selectedExpand > 0) {
                    // Collapse phase: full expansion takes timeToExpand seconds, so a 16ms frame
                    // removes 0.16; at 0 rotation begins.
                    selectedExpand = Math.max(selectedExpand - (System.currentTimeMillis() - lastUpdate) / (timeToExpand * 1000), 0);
                } else {
                    selectedButton = -1;
                }
            } else {
                if (selectedExpand < 1) {
                    selectedExpand = Math.min(selectedExpand + (System.currentTimeMillis() - lastUpdate) / (timeToExpand * 1000), 1);
                }
                // A tapped button's listener fires once, only when its segment is fully
                // expanded; a tap on the expanded segment fires it at once.
                if (selectedExpand >= 1 && needClick && buttons.get(selectedButton).listener != null) {
                    needClick = false;
                    buttons.get(selectedButton).listener.onClick(this);
                }
            }
        }

        path.reset();

        float center_x = getWidth()/2;
        float center_y = getHeight()/2;

        canvas.drawCircle(center_x, center_y, radius, blackPaint);

        // Outlines are built unrotated in one path; the canvas rotation below turns them together.
        for(float i = 0; i <  buttons.size(); i++) {
            path.moveTo(center_x, center_y);

            if((int) i == selectedButton) { //is this segment currently selected?
                // The selected segment's straight edges run half a stroke past its pushed-out arc
                // so they meet the arc's outer edge.
                path.lineTo(center_x + (radius + (selectedExpand) * expandRadius + lineWidth/2) * (float) Math.cos((float) (2 * Math.PI) / buttons.size() * i),
                        center_y + (radius + (selectedExpand) * expandRadius + lineWidth/2) * (float) Math.sin((float) (2 * Math.PI) / buttons.size() * i));
                path.addArc(new RectF(center_x - radius - selectedExpand*expandRadius,
                        center_y - radius - selectedExpand*expandRadius,
                        center_x + radius + (selectedExpand) * expandRadius,
                        center_y + radius + (selectedExpand) * expandRadius),
                        i * (360f / buttons.size()), 360f / buttons.size());

                path.moveTo(center_x + (radius + (selectedExpand) * expandRadius + lineWidth/2) * (float) Math.cos((float) (2 * Math.PI) / buttons.size() * (i+1)),
                        center_y + (radius + (selectedExpand) * expandRadius + lineWidth/2) * (float) Math.sin((float) (2 * Math.PI) / buttons.size() * (i+1)));
                // Trailing edge back down to the base radius, where the next segment's arc starts.
                path.lineTo(center_x + (radius+0) * (float) Math.cos((float) (2*Math.PI)/buttons.size()*(i+1)),
                        center_y + (radius+0) * (float) Math.sin((float) (2*Math.PI)/buttons.size()*(i+1)));
            }else{
                // Unselected segments draw their leading radius and arc; the next segment's
                // leading radius closes them.
                path.lineTo(center_x + (radius+0) * (float) Math.cos((float) (2*Math.PI)/buttons.size()*i),
                            center_y + (radius+0) * (float) Math.sin((float) (2*Math.PI)/buttons.size()*i));
                path.addArc(new RectF(center_x - radius,
                                center_y - radius,
                                center_x + radius,
                                center_y + radius),
                        i * (360f / buttons.size()), 360f / buttons.size());
            }
        }

        canvas.save();

        canvas.rotate(degrees, center_x, center_y);
        canvas.drawPath(path, linePaint);

        float oldSize = textPaint.getTextSize();

        if(!isInEditMode() && selectedButton >= 0 && selectedButton < buttons.size() && selectedExpand > 0.5f) { //expanded enough to show text?
            Path tpath = new Path();
            tpath.addArc(new RectF(center_x - textRadius, center_y - textRadius, center_x + textRadius, center_y + textRadius),
                    selectedButton * (360f / buttons.size()), 360f / buttons.size());
            // Alpha ramps from 0 at half expansion to 255 near full.
            textPaint.setAlpha((int) Math.min((selectedExpand-0.5f)*512f, 255f));

            if(buttons.get(selectedButton).textSize < 0) {
                // Text fits the arc length minus four strokes, shrinking in proportion when
                // longer; e.g. arc 300 and stroke 4 leave 284, so text measuring 400 at size 30
                // gets 30*284/400 = 21.3, cached on the button.
                float avail = new PathMeasure(tpath, false).getLength() - lineWidth * 4;

                buttons.get(selectedButton).textSize = avail > textPaint.measureText(buttons.get(selectedButton).text) ? oldSize :
                        oldSize / (textPaint.measureText(buttons.get(selectedButton).text) / avail);
            }

            textPaint.setTextSize(buttons.get(selectedButton).textSize);
            canvas.drawTextOnPath(buttons.get(selectedButton).text, tpath, 0, 0, textPaint);
            textPaint.setTextSize(oldSize);
        }

        // Icons are drawn at the top of the canvas; this turn plus degrees moves that spot to the
        // middle of segment 0, and each loop turn advances one segment.
        canvas.rotate(360f/(2*buttons.size())+90, center_x, center_y);

        for(MenuButton item : buttons) {
            // Hidden icons are transparent, unclickable ones dimmed to 152.
            item.icon.setAlpha(item.visible ? item.clickable ? 255: 152 : 0);
            item.icon.setBounds((int)(center_x - ((item.icon.getIntrinsicWidth() * btn_scale)/2f)),
                                    (int)(center_y - btnRadius - ((item.icon.getIntrinsicHeight() * btn_scale)/2f)),
                                    (int)((item.icon.getIntrinsicWidth() * btn_scale)/2f+center_x),
                                    (int)(center_y - btnRadius + (item.icon.getIntrinsicHeight() * btn_scale)/2f));
            item.icon.draw(canvas);

            canvas.rotate(360f / buttons.size(), center_x, center_y);
        }

        canvas.restore();


        // Requests another frame while any phase is unfinished; lastUpdate is refreshed here and
        // in animateTo, so each step measures one frame's time.
        if(selectedExpand < 1 || selectedButton != goTo) {
            lastUpdate = System.currentTimeMillis();
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(selectedExpand < 1 || selectedButton != goTo)return false;
        switch(event.getAction()) {
            default:
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                pauseAnimation = false;
                return true;
            case MotionEvent.ACTION_DOWN:
                // Falls through to the hit test, so a press inside the circle is consumed and the
                // rest of the gesture arrives; only the release picks a segment.
                pauseAnimation = true;
            case MotionEvent.ACTION_UP:
                float centerX = getWidth() / 2;
                float centerY = getHeight() / 2;


                // 80% of the half-size, a little wider than the drawn radius of 76.8% of it.
                float hitRadius = Math.min(centerX, centerY) * 0.8f;

                float dx = event.getX() - centerX;
                float dy = event.getY() - centerY;

                if (dx * dx + dy * dy < hitRadius * hitRadius) {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        float angle = (float)((4.71238898038469-Math.atan2(dy, dx))*(180d/Math.PI)); //degrees

                        angle = (angle + degrees) % 360;

                        // After degrees undoes the canvas rotation, the angle maps to a segment
                        // index; e.g. four buttons and an angle of 225 give 4 - (int)(4 + 315/90)
                        // % 4 - 1 = 0.
                        int newButton = buttons.size() - (int) (buttons.size() + (angle+90) / (360f / buttons.size())) % buttons.size() - 1;

                        // Only clickable, visible buttons start the animation; hidden or disabled
                        // ones ignore the tap.
                        if(buttons.get(newButton).clickable && buttons.get(newButton).visible) {
                            needClick = true;
                            animateTo(newButton);
                        }
                    }
                    return true;
                }
        }
        return false;
    }

    void animateTo(int target) {
        // During a tapped button's animation further requests are ignored, so its pending click is
        // not retargeted.
        if(needClick && (selectedExpand < 1 || selectedButton != goTo))return;

        goTo = target;

        // Keeps idle time since the last frame out of the first step.
        lastUpdate = System.currentTimeMillis();
        pauseAnimation = false;

        // Rotation lasts timeToRotate seconds whatever its length: 90 degrees over 0.4s is 0.225
        // degrees per ms. Collapsing leaves degrees unchanged, so the distance stays valid.
        rotateSpeed = 0.001f/timeToRotate*Math.abs(difToButton(goTo));

        invalidate();
    }

    public void setSelectedButton(int selected, boolean animated) {
        if(animated || selectedButton == -1 || selectedExpand != 1) {
            animateTo(selected);
        }else{
            float d = degrees;

            selectedButton = selected;
            goTo = selectedButton;

            // Jump path: turns straight to center the segment at the top, kept expanded, with no
            // listener called.
            degrees = d-difToButton(selected);
        }
    }

    public void setClickable(int index, boolean clickable) {
        buttons.get(index).clickable = clickable;

        invalidate();
    }

    /**
     * Returns the live button, so edits show on later draws; a textSize of -1 makes the next draw
     * refit its text.
     */
    public MenuButton getButton(int index) {
        return buttons.get(index);
    }
}
