package valdalia.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list and grid adapter that inflates one row layout per item and lets the subclass fill it
 * in getView(View, T). Everything else (clear, addAll, notifyDataSetChanged, getItem, ...) works
 * as in an ArrayAdapter. The adapter keeps its own copy of the items, so clear() and addAll()
 * never change the caller's list (and work on fixed-size lists such as Arrays.asList).
 *
 * @param <T> The item type
 */
public abstract class IDAdapter<T> extends ArrayAdapter<T>
{
	private final int layoutId;
	private final boolean recycleRows;
	private final LayoutInflater inflater;

	/**
	 * Creates the adapter.
	 *
	 * @param context The context used to inflate the rows
	 * @param layoutId The row layout
	 * @param items The items (copied)
	 * @param recycleRows True to reuse the row views the list hands back; false to inflate a fresh
	 *        row for every getView call, so no state set on an earlier item can show on another
	 */
	public IDAdapter(Context context, int layoutId, List<T> items, boolean recycleRows)
	{
		super(context, layoutId, items == null ? new ArrayList<T>() : new ArrayList<T>(items));
		this.layoutId = layoutId;
		this.recycleRows = recycleRows;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = (recycleRows && convertView != null) ? convertView : inflater.inflate(layoutId, parent, false);
		View filled = getView(row, getItem(position));
		return filled != null ? filled : row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getView(position, convertView, parent);
	}

	/**
	 * Fills a row for an item.
	 *
	 * @param row The row view inflated from the layout (or a recycled one when recycling is on)
	 * @param item The item to show
	 * @return The view to show for the item, normally row
	 */
	public abstract View getView(View row, T item);
}
