package valdalia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A centred row of dots, for example one per page, with one selected dot drawn in full white and
 * the others dimmed.
 */
public class IDDotLineView extends View
{
	private static final int SELECTED_COLOR = Color.WHITE;
	private static final int DOT_COLOR = 0x59FFFFFF;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float dotSize;
	private final float gap;
	private int dotCount;
	private int selectedDot;

	/**
	 * Creates the view from code.
	 *
	 * @param context The context
	 */
	public IDDotLineView(Context context)
	{
		this(context, null);
	}

	/**
	 * Creates the view from XML.
	 *
	 * @param context The context
	 * @param attrs The XML attributes
	 */
	public IDDotLineView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		dotSize = 8 * density;
		gap = 8 * density;
		paint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Sets the number of dots.
	 *
	 * @param count The number of dots (negative counts as 0)
	 */
	public void setDotCount(int count)
	{
		count = Math.max(0, count);
		if(count != dotCount)
		{
			dotCount = count;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Sets the selected dot.
	 *
	 * @param index The 0-based dot index; an index outside the row selects none
	 */
	public void setSelectedDot(int index)
	{
		if(index != selectedDot)
		{
			selectedDot = index;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(dotCount * dotSize + Math.max(0, dotCount - 1) * gap);
		int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(dotSize);
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(dotCount == 0)
			return;
		float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Dots shrink (keeping their spacing ratio) when the view is too small for them.
		float size = Math.min(dotSize, contentHeight);
		float step = size * (dotSize + gap) / dotSize;
		float rowWidth = dotCount * size + (dotCount - 1) * (step - size);
		if(rowWidth > contentWidth && rowWidth > 0)
		{
			float scale = contentWidth / rowWidth;
			size *= scale;
			step *= scale;
			rowWidth = contentWidth;
		}
		float radius = size / 2;
		float x = getPaddingLeft() + (contentWidth - rowWidth) / 2 + radius;
		float y = getPaddingTop() + contentHeight / 2;
		for(int i = 0; i < dotCount; i++)
		{
			paint.setColor(i == selectedDot ? SELECTED_COLOR : DOT_COLOR);
			canvas.drawCircle(x, y, radius, paint);
			x += step;
		}
	}
}
