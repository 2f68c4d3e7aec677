/*
 * Empty LinearLayout subclass whose only constructor is protected and takes no context.
 */
package lib.page.core._old.ng.slider;

import android.widget.LinearLayout;

public class NGLayoutSlider extends LinearLayout {

	protected NGLayoutSlider() {
		super(null);
	}

}
