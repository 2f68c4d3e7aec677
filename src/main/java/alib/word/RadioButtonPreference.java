/*
 * A preference row with a radio button whose checked flag is kept in the preference and pushed to
 * the button each time the row is bound. Clicking the row or the button only notifies the
 * OnSelectedListener. That lets a listener make a group of these exclusive by calling setChecked
 * on each one.
 */
package alib.word;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

public class RadioButtonPreference extends Preference {

	public interface OnSelectedListener {
		void onSelected(RadioButtonPreference preference);
	}

	private OnSelectedListener listener;
	private RadioButton radioButton;
	private boolean checked;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dispatchClick();
        }
    };

    /**
     * Only notifies the listener; checking the button is left to the listener calling setChecked.
     */
    void dispatchClick() {
        if(listener != null)
            listener.onSelected(this);
    }

	public void setOnSelectedListener(OnSelectedListener listener) {
		this.listener = listener;
	}

	public void setChecked(boolean checked) {
		// An unchanged value returns early, which skips a needless rebind.
		if(checked == this.checked)
            return;
		this.checked = checked;

		if (radioButton != null) {
			radioButton.setChecked(checked);
		}
		// notifyChanged makes the list rebind the row, and onBindView then applies the flag again.
		notifyChanged();
	}

	public RadioButtonPreference(Context context) {
		this(context, null);
	}

	public RadioButtonPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.preferenceStyle);
	}

	public RadioButtonPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWidgetLayoutResource(R.layout.radio_button_preference_widget);
	}

    @Override
	protected void onBindView(View view) {
		super.onBindView(view);
		this.radioButton = (RadioButton) view.findViewById(R.id.radio_button);
        this.radioButton.setChecked(checked);
        this.radioButton.setOnClickListener(clickListener);
        // The row and the button share one listener, so a tap on either gives the same
        // dispatchClick.
        view.setOnClickListener(clickListener);
	}
}
