package net.igenius.customcheckbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Stand-in for net.igenius:customcheckbox (not served): a plain CheckBox with the library's
 * setChecked(checked, animate) and its listener type. It does not animate.
 */
public class CustomCheckBox extends CheckBox {

    private OnCheckedChangeListener listener;

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCheckedChangeListener((button, checked) -> {
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        });
    }

    /**
     * The animate flag is ignored, while the library animates the check mark when it is true.
     */
    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CustomCheckBox checkBox, boolean isChecked);
    }
}
