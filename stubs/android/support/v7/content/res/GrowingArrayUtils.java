// Stand-in for the support library's GrowingArrayUtils: append an element at a given size, growing the
// array when it is full.
package android.support.v7.content.res;

import java.lang.reflect.Array;

final class GrowingArrayUtils {
	// Appends element at index currentSize, returning the same array or a larger copy.
	public static int[] append(int[] array, int currentSize, int element) {
		if (currentSize + 1 > array.length) {
			int[] grown = new int[growSize(currentSize)];
			System.arraycopy(array, 0, grown, 0, currentSize);
			array = grown;
		}
		array[currentSize] = element;
		return array;
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] append(T[] array, int currentSize, T element) {
		if (currentSize + 1 > array.length) {
			T[] grown = (T[]) Array.newInstance(array.getClass().getComponentType(), growSize(currentSize));
			System.arraycopy(array, 0, grown, 0, currentSize);
			array = grown;
		}
		array[currentSize] = element;
		return array;
	}

	private static int growSize(int currentSize) {
		return currentSize <= 4 ? 8 : currentSize * 2;
	}
}
