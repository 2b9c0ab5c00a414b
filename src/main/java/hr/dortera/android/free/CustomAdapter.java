/*
 * Shows a list of RecordingItem entries as rows, one per list position, and tracks which positions
 * the user has selected. getView fills a new or recycled row from the item at that position and
 * highlights it when the position is selected. The selection methods update a position-keyed
 * sparse set and refresh the list. The constructor's list is kept by reference, so remove edits
 * that same list.
 */
package hr.dortera.android.free;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import dortera.shared.RecordingItem;

/**
 * List adapter for recordings. Row selection is tracked by position, not by RecordingItem.
 */
public class CustomAdapter extends ArrayAdapter<RecordingItem> {
	List<RecordingItem> fileInfoList;
	LayoutInflater inflater;
	Context context;
	// holds selected items
	private SparseBooleanArray mSelectedItemsIds;
	Animation animation;

	public CustomAdapter(Context context, int resource,
			List<RecordingItem> fileInfoList) {
		super(context, resource, fileInfoList);
		this.context = context;
		this.fileInfoList = fileInfoList;
		inflater = LayoutInflater.from(context);
		// Holds only selected positions, mapped to true; deselected positions are deleted, so
		// size() equals the selection count.
		mSelectedItemsIds = new SparseBooleanArray();
	}

	private static class ViewHolder {
		TextView name;
		TextView timer;
		TextView creationDate;
		TextView size;
		ImageView imageView;

		public ViewHolder(View v) {
			name = (TextView) v.findViewById(R.id.textViewName);
			timer = (TextView) v.findViewById(R.id.textViewtime);
			creationDate = (TextView) v.findViewById(R.id.textViewDate);
			size = (TextView) v.findViewById(R.id.textViewSize);
			imageView = (ImageView) v.findViewById(R.id.audioType);
		}
	}

	@Override
	public View getView(int position, View ConvertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// With no row to recycle, a new row is inflated and its child views are cached in the tag,
		// so reused rows skip findViewById.
		if (ConvertView == null) {
			ConvertView = inflater.inflate(R.layout.player_row, parent, false);
			viewHolder = new ViewHolder(ConvertView);
			ConvertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) ConvertView.getTag();

		}

		viewHolder.name.setText(fileInfoList.get(position).getName());
		viewHolder.timer.setText(fileInfoList.get(position).getTime());
		viewHolder.creationDate.setText(fileInfoList.get(position)
				.getDate());
		viewHolder.size.setText(fileInfoList.get(position).getSize());

		// The image is set only for ids above 0, and cleared otherwise, so a recycled row does not
		// keep the previous row's image.
		if (fileInfoList.get(position).getIconResId() > 0) {
			viewHolder.imageView.setImageResource(fileInfoList.get(position)
					.getIconResId());
		} else {
			viewHolder.imageView.setImageDrawable(null);
		}

		// Resets to grey first, so a recycled row that was highlighted loses the highlight when
		// its new position is not selected.
		ConvertView.setBackgroundColor(Color.parseColor("#E5E5E5"));
		if (mSelectedItemsIds.get(position)) {
			ConvertView.setBackgroundColor(Color.parseColor("#00ddff"));

		}
		return ConvertView;

	}

	@Override
	public void remove(RecordingItem object) {
		// Selected positions are not shifted here, although items after the removed one each move
		// up one position.
		this.fileInfoList.remove(object);
		notifyDataSetChanged();
	}

	public List<RecordingItem> getFileInfoList() {
		return fileInfoList;
	}

	public void toggleSelection(int position) {
		selectView(position, !mSelectedItemsIds.get(position));
	}

	public void removeSelection() {
		// Replaces the array rather than clearing it, so an array returned earlier by
		// getSelectedIds keeps the old selection.
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void selectView(int position, boolean value) {
		// Example: toggling position 3 twice first stores 3 as true, then deletes it, so
		// getSelectedCount returns to 0.
		if (value)
			mSelectedItemsIds.put(position, value);
		else
			mSelectedItemsIds.delete(position);
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return mSelectedItemsIds.size();
	}

	public SparseBooleanArray getSelectedIds() {
		return mSelectedItemsIds;
	}

}
