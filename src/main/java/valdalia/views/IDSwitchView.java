package valdalia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch drawn for a dark background: a rounded track with a round knob. Off is a
 * grey outlined track with the knob on the left; on is a white track with a black knob on the
 * right. A click (or performClick) toggles it; listeners are set with setOnCheckedChangeListener.
 */
public class IDSwitchView extends CompoundButton
{
	private static final int ON_TRACK = Color.WHITE;
	private static final int ON_KNOB = Color.BLACK;
	private static final int OFF_TRACK = 0xFF333333;
	private static final int OFF_OUTLINE = 0xFF9E9E9E;
	private static final int OFF_KNOB = 0xFFBDBDBD;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private final float density;

	/**
	 * Creates the view from code.
	 *
	 * @param context The context
	 */
	public IDSwitchView(Context context)
	{
		this(context, null);
	}

	/**
	 * Creates the view from XML.
	 *
	 * @param context The context
	 * @param attrs The XML attributes
	 */
	public IDSwitchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		// Without a button style a CompoundButton is not clickable, so taps would not toggle it.
		setClickable(true);
		setFocusable(true);
	}

	@Override
	public void setChecked(boolean checked)
	{
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = getPaddingLeft() + getPaddingRight() + Math.round(52 * density);
		int height = getPaddingTop() + getPaddingBottom() + Math.round(30 * density);
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The text and button drawable of CompoundButton are not used; only the switch is drawn.
		float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if(contentWidth <= 0 || contentHeight <= 0)
			return;
		// The track keeps a 26:15 shape and is centred in the content area.
		float trackHeight = Math.min(contentHeight, contentWidth * 15f / 26f);
		float trackWidth = trackHeight * 26f / 15f;
		float left = getPaddingLeft() + (contentWidth - trackWidth) / 2;
		float top = getPaddingTop() + (contentHeight - trackHeight) / 2;
		track.set(left, top, left + trackWidth, top + trackHeight);
		float radius = trackHeight / 2;
		float inset = Math.max(1, 3 * density * Math.min(1, trackHeight / (30 * density)));
		int alpha = isEnabled() ? 255 : 96;
		boolean on = isChecked();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(on ? ON_TRACK : OFF_TRACK);
		paint.setAlpha(alpha);
		canvas.drawRoundRect(track, radius, radius, paint);
		if(!on)
		{
			float stroke = Math.max(1, 1.5f * density);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke);
			paint.setColor(OFF_OUTLINE);
			paint.setAlpha(alpha);
			track.inset(stroke / 2, stroke / 2);
			canvas.drawRoundRect(track, radius - stroke / 2, radius - stroke / 2, paint);
			paint.setStyle(Paint.Style.FILL);
		}

		float knobRadius = radius - inset;
		float knobX = on ? left + trackWidth - radius : left + radius;
		paint.setColor(on ? ON_KNOB : OFF_KNOB);
		paint.setAlpha(alpha);
		canvas.drawCircle(knobX, top + radius, knobRadius, paint);
	}
}
