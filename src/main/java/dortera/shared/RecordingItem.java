/*
 * Holds one recording's file and the display strings that RecordingAdapter binds into a row's
 * name, time, date and size views, through plain getters and setters with no checks.
 */
package dortera.shared;

import java.io.File;

public class RecordingItem {

	private File file;
	private String name;
	private String time;
	private String size;
	private String date;
	/**
	 * Drawable resource id for the row icon; RecordingAdapter shows no icon when it is 0 or less.
	 */
	private int iconResId;

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
