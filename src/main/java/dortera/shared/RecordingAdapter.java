/*
 * Binds RecordingItem rows into player_row layouts and tracks which positions are selected.
 * getView paints selected rows a highlight color, and every selection change or removal calls
 * notifyDataSetChanged so visible rows repaint.
 */
package dortera.shared;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hr.dortera.android.free.R;

import java.util.List;

/**
 * Adapter for recording rows. Selection state is kept by list position, apart from the items
 * themselves, and follows the rows when one is removed.
 */
public class RecordingAdapter extends ArrayAdapter {

	/**
	 * Holds only true entries keyed by list position; unselected positions are deleted rather than
	 * stored as false, so size() equals the number of selected rows.
	 */
	private SparseBooleanArray selectedItems;
	Context context;
	LayoutInflater inflater;
	List<RecordingItem> items;

	public RecordingAdapter(Context context, int resource, List items) {
		super(context, resource, items);
		selectedItems = new SparseBooleanArray();
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void remove(Object object) {
		// Routed through removeItem so that selection positions shift along with the list.
		removeItem((RecordingItem) object);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// View holder pattern: reuse the row's looked-up views
		RowViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.player_row, parent, false);
			holder = new RowViewHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (RowViewHolder) convertView.getTag();
		}

		holder.nameView.setText(items.get(position).getName());
		holder.timeView.setText(items.get(position).getTime());
		holder.dateView.setText(items.get(position).getDate());
		holder.sizeView.setText(items.get(position).getSize());
		// An id of 0 or less clears the icon, so a recycled row does not keep the previous item's
		// icon.
		if (items.get(position).getIconResId() > 0) {
			holder.iconView.setImageResource(items.get(position).getIconResId());
		} else {
			holder.iconView.setImageDrawable(null);
		}

		// The default gray is set first on every bind, because a recycled row may still carry the
		// highlight from a selected position.
		convertView.setBackgroundColor(Color.parseColor("#E5E5E5"));
		if (selectedItems.get(position)) {
			convertView.setBackgroundColor(Color.parseColor("#00ddff"));
		}

		return convertView;
	}

	public void removeItem(RecordingItem object) {
		// Taken before removal; it is -1 when the object is not in the list, and in that case
		// every selection keeps its position.
		int removed = items.indexOf(object);
		items.remove(object);
		// Selections after the removed row move up with their items.
		SparseBooleanArray shifted = new SparseBooleanArray();
		for (int i = 0; i < selectedItems.size(); i++) {
			int position = selectedItems.keyAt(i);
			// For example, selections {1, 3, 5} with row 3 removed become {1, 4}: 1 stays, 3 is
			// dropped and 5 moves to 4.
			if (removed < 0 || position < removed) shifted.put(position, true);
			else if (position > removed) shifted.put(position - 1, true);
		}
		selectedItems = shifted;
		notifyDataSetChanged();
	}

	public void toggleSelection(int position) {
		setItemSelected(position, !selectedItems.get(position));
	}

	public void clearSelections() {
		selectedItems = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void setItemSelected(int position, boolean selected) {
		if (selected) {
			selectedItems.put(position, selected);
		} else {
			selectedItems.delete(position);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the live array, but clearSelections and removeItem replace it, so a held reference
	 * goes stale after either call.
	 */
	public SparseBooleanArray getSelectedItems() {
		return selectedItems;
	}

	private static class RowViewHolder {
		TextView nameView;
		TextView timeView;
		TextView dateView;
		TextView sizeView;
		ImageView iconView;

		public RowViewHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.textViewName);
			timeView = (TextView) view.findViewById(R.id.textViewtime);
			dateView = (TextView) view.findViewById(R.id.textViewDate);
			sizeView = (TextView) view.findViewById(R.id.textViewSize);
			iconView = (ImageView) view.findViewById(R.id.audioType);
		}
	}
}
