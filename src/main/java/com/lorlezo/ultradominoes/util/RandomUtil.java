/*
 * Wraps one shared Random. callCount counts calls to nextInt and nextIntBetweenFrom; shuffle is
 * not counted.
 */
package com.lorlezo.ultradominoes.util;

import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class RandomUtil {
	public static int callCount;
	private static final Random generator;
	
	static {
		generator = new Random();
	}
	
	public static int nextInt(int max) {
		callCount++;
		return generator.nextInt(max);
	}
	
	public static int nextIntBetween(int min, int max) {
		return nextIntBetweenFrom(generator,min,max);
	}
	
	public static int nextIntBetweenFrom(Random rand, int min, int max) {
		callCount++;
		// Both ends are inclusive: min 2 and max 5 give 2 + nextInt(4), which is 2 to 5. If max is
		// less than min, the bound is 0 or less, and nextInt throws.
		return min+rand.nextInt(max-min+1);
	}

	public static void shuffle(List<?> list) {
		Collections.shuffle(list, generator);
	}
}
