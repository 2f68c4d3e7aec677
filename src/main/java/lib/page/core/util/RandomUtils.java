/*
 * Draws an integer starting at from by scaling nextFloat over the span; returns from when from is
 * not below to.
 */
package lib.page.core.util;

import java.util.Random;

public final class RandomUtils {

	private static final Random random = new Random();
	
	public static int randomInt(int from, int to) {
		return from < to ? (int)(random.nextFloat() * (to - from) + from) : from;
	}

}
