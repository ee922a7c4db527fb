package valdalia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager for pages built by an IDSwipeViewAdapter, whose swiping can be turned off. With
 * swiping off the pager ignores touches and arrow keys, so its pages' own children (for example
 * list rows) still get their taps, while setCurrentItem keeps working.
 */
public class IDSwipeView extends ViewPager
{
	private boolean swipeable = true;
	private PageTransformer transformer;

	/**
	 * Creates the view from code.
	 *
	 * @param context The context
	 */
	public IDSwipeView(Context context)
	{
		super(context);
	}

	/**
	 * Creates the view from XML.
	 *
	 * @param context The context
	 * @param attrs The XML attributes
	 */
	public IDSwipeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Turns swiping between pages on or off.
	 *
	 * @param swipeable True to let the user swipe
	 */
	public void setSwipeable(boolean swipeable)
	{
		this.swipeable = swipeable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return swipeable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return swipeable && super.onTouchEvent(ev);
	}

	@Override
	public boolean executeKeyEvent(KeyEvent event)
	{
		return swipeable && super.executeKeyEvent(event);
	}

	@Override
	public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer, int pageLayerType)
	{
		this.transformer = transformer;
		super.setPageTransformer(reverseDrawingOrder, transformer, pageLayerType);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// Pages rebuilt by the adapter are transformed before they have been laid out, while
		// they still sit at position 0. Applying the transformer again here (with the pager's
		// own formula) puts them right.
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		if(transformer == null || width <= 0)
			return;
		for(int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if(((LayoutParams) child.getLayoutParams()).isDecor)
				continue;
			transformer.transformPage(child, (float) (child.getLeft() - getScrollX()) / width);
		}
	}
}
