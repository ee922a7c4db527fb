package valdalia.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of an IDSwipeView: one page per item, inflated from a layout and filled by the
 * subclass in getView(View, int, T). setItems replaces the items and rebuilds every page.
 * onEnterView is called whenever a page becomes the current one, including the first page shown
 * after the adapter is set and the current page after a rebuild.
 *
 * @param <T> The item type
 */
public abstract class IDSwipeViewAdapter<T> extends PagerAdapter
{
	private final int layoutId;
	private final List<T> items = new ArrayList<T>();
	private Object currentPage;

	/**
	 * Creates the adapter.
	 *
	 * @param layoutId The page layout
	 * @param items The items, one page each (copied)
	 */
	public IDSwipeViewAdapter(int layoutId, List<T> items)
	{
		this.layoutId = layoutId;
		if(items != null)
			this.items.addAll(items);
	}

	/**
	 * Replaces the items and rebuilds all pages, so the shown pages reflect the new data.
	 *
	 * @param items The new items (copied)
	 */
	public void setItems(List<T> items)
	{
		this.items.clear();
		if(items != null)
			this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Returns the item at a position.
	 *
	 * @param position The page index
	 * @return The item, or null if there is no page at that index
	 */
	public T getItemAtPosition(int position)
	{
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	/**
	 * Fills a page for an item.
	 *
	 * @param page The page view freshly inflated from the layout
	 * @param index The page index
	 * @param item The item to show
	 * @return The view to use as the page, normally page
	 */
	public abstract View getView(View page, int index, T item);

	/**
	 * Called when a page becomes the current one. Does nothing by default.
	 *
	 * @param position The page index
	 * @param item The item of that page
	 */
	public void onEnterView(int position, T item)
	{
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View page = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
		View filled = getView(page, position, items.get(position));
		if(filled == null)
			filled = page;
		container.addView(filled);
		return filled;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
		if(object == currentPage)
			currentPage = null;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// Every change goes through setItems, which rebuilds all pages.
		return POSITION_NONE;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, final int position, final Object object)
	{
		super.setPrimaryItem(container, position, object);
		if(object == currentPage)
			return;
		currentPage = object;
		// Posted, because the pager calls this in the middle of its layout pass. The call is
		// dropped if another page became current in the meantime.
		container.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(currentPage == object && position < items.size())
					onEnterView(position, items.get(position));
			}
		});
	}
}
