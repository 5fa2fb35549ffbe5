// Stand-in for the support library's appcompat attr ids (android.support.v7.appcompat.R.attr, shrunk
// to android.support.v7.b.b): the `alpha` attr that a <selector> <item> may carry, declared in the
// app's res/values/attrs.xml.
package android.support.v7.b;

public final class b {
	public static final int alpha = com.garvovan.weather.R.attr.alpha;
}
