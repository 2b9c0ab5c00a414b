/*
 * A dialog preference that stores one int, kept between minValue and maxValue, and edits it with a
 * seek bar whose range is shifted to start at zero. The bounds and an optional unit come from XML
 * attributes in the constructor. setValue clamps, persists and notifies, and every path that
 * changes the value, including the dialog's positive button and state restore, goes through it.
 * The dialog maps bar progress p to value p + minValue, and the label shows that number divided by
 * ten, apart from the 40 to 60 band.
 */
package dortera.shared;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import hr.dortera.android.free.R;

public class SeekBarCustomPreference extends DialogPreference {

    private int minValue;
    private int maxValue;
    private int value;
    private CharSequence unit;

    private TextView progressText;
    private SeekBar seekBar;

    /**
     * A restore reads the persisted int with 0 as fallback; otherwise the default comes from
     * onGetDefaultValue. Either way setValue clamps it, so a persisted 150 with max 100 becomes
     * 100.
     */
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        setValue(restorePersistedValue ? getPersistedInt(0) : (Integer) defaultValue);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        TextView messageView = (TextView) view.findViewById(R.id.text_dialog_message);
        messageView.setText(getDialogMessage());

        progressText = (TextView) view.findViewById(R.id.text_progress);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            progressText.setTextColor(Color.WHITE);

        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        SeekBar.OnSeekBarChangeListener labelUpdater = new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String t;

                Log.d("CustomSeek", String.valueOf(progress));

                // progress from 40 to 60 is shown as 1
                if(40 <= progress && progress <= 60)
                    t = String.valueOf(1);
                else {
                    // Example: minValue 0 and progress 25 give 2.5, with the unit appended if one
                    // is set; progress 70 gives 7.0.
                    float val = (progress + minValue) / 10f;
                    t = String.valueOf(val);
                }
                progressText.setText(unit == null ? t : t.concat(unit.toString()));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}

            public void onStopTrackingTouch(SeekBar seekBar) {}

        };
        seekBar.setOnSeekBarChangeListener(labelUpdater);

        // setMax must come before setProgress, since setProgress clamps to the current max. With
        // min 5, max 50 and value 20, max is 45 and progress 15. The listener is attached first so
        // a change made here also updates the label; a progress left at 0 calls back nothing, so
        // the label is set once more here.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(value - minValue);
        labelUpdater.onProgressChanged(seekBar, seekBar.getProgress(), false);
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        setValue(Math.max(value, this.minValue));
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setValue(Math.min(value, this.maxValue));
    }

    public int getValue() {
        return value;
    }

    /**
     * Clamps first, then persists and notifies only when the result differs from the stored field,
     * so setting the same value again writes nothing. If minValue exceeds maxValue the minimum
     * wins: min 10, max 5 and input 7 give min(7,5)=5, then max(5,10)=10.
     */
    public void setValue(int value) {
        value = Math.max(Math.min(value, maxValue), minValue);

        if (value != this.value) {
            this.value = value;
            persistInt(value);
            notifyChanged();

        }
    }

    /**
     * Bounds default to 0 and 100 when the attributes are absent, and unit may be null. value
     * starts at 0 and is not clamped here.
     */
    public SeekBarCustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarCustomPreference);
        minValue = a.getInt(R.styleable.SeekBarCustomPreference_minValue, 0);
        maxValue = a.getInt(R.styleable.SeekBarCustomPreference_maxValue, 100);
        unit = a.getText(R.styleable.SeekBarCustomPreference_unit);
        a.recycle();

        setDialogLayoutResource(R.layout.dialog_seek_bar);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // Only the positive button saves. The bar position is shifted back by minValue, so
        // progress 15 with min 5 stores 20. A change listener returning false keeps the old value.
        if (positiveResult) {
            int newValue = seekBar.getProgress() + minValue;
            if (callChangeListener(newValue))
                setValue(newValue);
        }

    }


    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        final SavedState state = new SavedState(superState);
        state.minValue = getMinValue();
        state.maxValue = getMaxValue();
        state.value = getValue();
        return state;
    }


    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // The exact class check sends null or any other state type, subclasses included, straight
        // to the superclass. Bounds are restored before the value so that setValue clamps against
        // the saved range rather than the current one.
        if (state == null || !state.getClass().equals(SavedState.class)) {

            super.onRestoreInstanceState(state);

        } else {

            final SavedState savedState = (SavedState) state;
            setMinValue(savedState.minValue);
            setMaxValue(savedState.maxValue);
            setValue(savedState.value);
            super.onRestoreInstanceState(savedState.getSuperState());

        }

    }

    private static class SavedState extends Preference.BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {

            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

        };

        int minValue;
        int maxValue;
        int value;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields are read in the order writeToParcel writes them (min, max, value); changing one
         * order without the other mixes up the fields.
         */
        public SavedState(Parcel source) {

            super(source);

            minValue = source.readInt();
            maxValue = source.readInt();
            value = source.readInt();

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            super.writeToParcel(dest, flags);

            dest.writeInt(minValue);
            dest.writeInt(maxValue);
            dest.writeInt(value);

        }

    }

}
