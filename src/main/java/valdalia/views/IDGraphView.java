package valdalia.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a Path given in graph units, scaled so that minX..maxX spans the content width and
 * minY..maxY the content height, with y growing upward (minY at the bottom). With a paint width
 * of 0 the path is filled (closed areas); with a paint width above 0 it is stroked with that
 * width in pixels, which turns vertical lines into bars. Drawing is clipped to the content area.
 * The paint colour is white unless android:color is given in XML or setPaintColor is called.
 * All range and width setters redraw, so they can be animated by property name ("minX", "maxX",
 * "minY", "maxY", "paintWidth").
 */
public class IDGraphView extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private final Path scaled = new Path();
	private Path path;
	private float minX = 0, maxX = 1, minY = 0, maxY = 1;
	private float paintWidth = 0;

	/**
	 * Creates the view from code.
	 *
	 * @param context The context
	 */
	public IDGraphView(Context context)
	{
		this(context, null);
	}

	/**
	 * Creates the view from XML. android:color sets the paint colour.
	 *
	 * @param context The context
	 * @param attrs The XML attributes
	 */
	public IDGraphView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		int color = Color.WHITE;
		if(attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.color });
			color = a.getColor(0, color);
			a.recycle();
		}
		paint.setColor(color);
		paint.setStrokeCap(Paint.Cap.BUTT);
	}

	/**
	 * Sets the path to draw, in graph units.
	 *
	 * @param path The path (copied), or null to draw nothing
	 */
	public void setPath(Path path)
	{
		this.path = path == null ? null : new Path(path);
		invalidate();
	}

	/**
	 * Sets the colour the path is drawn with.
	 *
	 * @param color The ARGB colour
	 */
	public void setPaintColor(int color)
	{
		paint.setColor(color);
		invalidate();
	}

	/**
	 * @return The graph x shown at the left edge
	 */
	public float getMinX()
	{
		return minX;
	}

	/**
	 * Sets the graph x shown at the left edge.
	 *
	 * @param minX The x value
	 */
	public void setMinX(float minX)
	{
		this.minX = minX;
		invalidate();
	}

	/**
	 * @return The graph x shown at the right edge
	 */
	public float getMaxX()
	{
		return maxX;
	}

	/**
	 * Sets the graph x shown at the right edge.
	 *
	 * @param maxX The x value
	 */
	public void setMaxX(float maxX)
	{
		this.maxX = maxX;
		invalidate();
	}

	/**
	 * Sets the graph y shown at the bottom edge.
	 *
	 * @param minY The y value
	 */
	public void setMinY(float minY)
	{
		this.minY = minY;
		invalidate();
	}

	/**
	 * @return The graph y shown at the top edge
	 */
	public float getMaxY()
	{
		return maxY;
	}

	/**
	 * Sets the graph y shown at the top edge.
	 *
	 * @param maxY The y value
	 */
	public void setMaxY(float maxY)
	{
		this.maxY = maxY;
		invalidate();
	}

	/**
	 * @return The stroke width in pixels; 0 means the path is filled
	 */
	public float getPaintWidth()
	{
		return paintWidth;
	}

	/**
	 * Sets the stroke width in pixels (not scaled with the graph). Above 0 the path is stroked,
	 * for example as bars; 0 or less fills it.
	 *
	 * @param paintWidth The width in pixels
	 */
	public void setPaintWidth(float paintWidth)
	{
		this.paintWidth = paintWidth;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		if(path == null || width <= 0 || height <= 0 || maxX == minX || maxY == minY)
			return;

		// graph (x, y) -> (left + (x - minX) * width / (maxX - minX), top + height - (y - minY) * height / (maxY - minY))
		matrix.setTranslate(-minX, -minY);
		matrix.postScale(width / (maxX - minX), -height / (maxY - minY));
		matrix.postTranslate(left, top + height);
		path.transform(matrix, scaled);

		if(paintWidth > 0)
		{
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(paintWidth);
		}
		else
		{
			paint.setStyle(Paint.Style.FILL);
		}

		canvas.save();
		canvas.clipRect(left, top, left + width, top + height);
		canvas.drawPath(scaled, paint);
		canvas.restore();
	}
}
