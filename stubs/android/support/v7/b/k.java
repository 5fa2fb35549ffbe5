// Stand-in for the support library's appcompat styleables (android.support.v7.appcompat.R.styleable,
// shrunk to android.support.v7.b.k): ColorStateListItem and its indexes. The ids are in ascending
// order, as obtainAttributes needs (framework attrs 0x0101xxxx come before the app's 0x7fxxxxxx).
package android.support.v7.b;

public final class k {
	public static final int[] ColorStateListItem = {android.R.attr.color, android.R.attr.alpha, b.alpha};
	public static final int ColorStateListItem_android_color = 0;
	public static final int ColorStateListItem_android_alpha = 1;
	public static final int ColorStateListItem_alpha = 2;
}
