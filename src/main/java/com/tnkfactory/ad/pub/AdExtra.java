/*
 * Holds one extra entry read from a ValueObject: a float weight defaulting to 0, an int code
 * defaulting to -1, and a text string.
 */
package com.tnkfactory.ad.pub;

import com.tnkfactory.framework.vo.ValueObject;

public final class AdExtra {

	AdExtra(ValueObject json) {
		weight = json.getFloat(DevConfig.decode("c47105a9e85c85"), 0.0f);
		code = json.getInt(DevConfig.decode("d66a0895ec6e8572e37a"), -1);
		text = json.getString(DevConfig.decode("c36015a9ed50856a"));
	}

	public float weight;
	public int code;
	public String text;
}
