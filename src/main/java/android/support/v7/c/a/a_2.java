package android.support.v7.c.a;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.b.b;
import android.support.v7.b.k;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// Inflates a ColorStateList from a <selector> XML resource.
final class a_2 {
	/**
	 * Skips ahead to the first element. The codes are XmlPullParser events: 2 is START_TAG, 1 is
	 * END_DOCUMENT and 3 is END_TAG.
	 */
	public static ColorStateList a(Resources resources, XmlPullParser xmlPullParser, Resources.Theme theme)
			throws XmlPullParserException, IOException {
		AttributeSet attributeSet = Xml.asAttributeSet(xmlPullParser);
		int next;
		do {
			next = xmlPullParser.next();
			if (next == 2) {
				break;
			}
		} while (next != 1);
		// A document without any element reaches END_DOCUMENT first and fails here.
		if (next != 2) {
			throw new XmlPullParserException("No start tag found");
		}
		return a(resources, xmlPullParser, attributeSet, theme);
	}

	// Reads every <item> below the current tag into state specs and colors.
	private static ColorStateList b(Resources resources, XmlPullParser xmlPullParser,
			AttributeSet attributeSet, Resources.Theme theme) throws XmlPullParserException, IOException {
		// Only <item> tags directly inside the root are read. The loop ends at the root's closing
		// tag, when depth drops below innerDepth, or at end of document.
		int innerDepth = xmlPullParser.getDepth() + 1;
		// Starts with room for 20 entries. Each d.a result replaces its array, and both arrays are
		// cut to listSize at the end.
		int[][] stateSpecs = new int[20][];
		int[] colors = new int[stateSpecs.length];
		int listSize = 0;
		while (true) {
			int next = xmlPullParser.next();
			if (next == 1) {
				break;
			}
			int depth = xmlPullParser.getDepth();
			if (depth < innerDepth && next == 3) {
				break;
			}
			if (next == 2 && depth <= innerDepth && xmlPullParser.getName().equals("item")) {
				TypedArray attributes = a(resources, theme, attributeSet, k.ColorStateListItem);
				// A missing android:color gives -65281, which is 0xFFFF00FF with full alpha.
				int color = attributes.getColor(k.ColorStateListItem_android_color, -65281);
				float alpha = 1.0f;
				// android:alpha wins over the app alpha attribute, and 1.0 leaves the color as is.
				if (attributes.hasValue(k.ColorStateListItem_android_alpha)) {
					alpha = attributes.getFloat(k.ColorStateListItem_android_alpha, 1.0f);
				} else if (attributes.hasValue(k.ColorStateListItem_alpha)) {
					alpha = attributes.getFloat(k.ColorStateListItem_alpha, 1.0f);
				}
				attributes.recycle();
				// Every attribute except the color and the two alpha attributes is taken as a
				// state, in document order.
				int attributeCount = attributeSet.getAttributeCount();
				int[] stateSpec = new int[attributeCount];
				int stateCount = 0;
				for (int i = 0; i < attributeCount; i++) {
					int attributeNameResource = attributeSet.getAttributeNameResource(i);
					if (!(attributeNameResource == android.R.attr.color || attributeNameResource == android.R.attr.alpha
							|| attributeNameResource == b.alpha)) {
						int nextCount = stateCount + 1;
						// A state set to false is stored negated.
						if (!attributeSet.getAttributeBooleanValue(i, false)) {
							attributeNameResource = -attributeNameResource;
						}
						stateSpec[stateCount] = attributeNameResource;
						stateCount = nextCount;
					}
				}
				// For example, color plus state_pressed="true" and state_enabled="false" gives
				// [pressed, -enabled].
				int[] trimStateSet = StateSet.trimStateSet(stateSpec, stateCount);
				int modulateColor = a(color, alpha);
				if (listSize != 0 && trimStateSet.length == 0) {
				}
				colors = d.a(colors, listSize, modulateColor);
				stateSpecs = d.a(stateSpecs, listSize, trimStateSet);
				listSize++;
			}
		}
		// Copies out exactly listSize entries. A selector with no items yields an empty list.
		int[][] stateSpecList = new int[listSize][];
		int[] colorList = new int[listSize];
		System.arraycopy(colors, 0, colorList, 0, listSize);
		System.arraycopy(stateSpecs, 0, stateSpecList, 0, listSize);
		return new ColorStateList(stateSpecList, colorList);
	}

	/**
	 * Without a theme, attributes are resolved from the resources only.
	 */
	private static TypedArray a(Resources resources, Resources.Theme theme, AttributeSet attributeSet, int[] attrs) {
		return theme == null ? resources.obtainAttributes(attributeSet, attrs)
				: theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);
	}

	// Checks that the root tag is a <selector>.
	private static ColorStateList a(Resources resources, XmlPullParser xmlPullParser, AttributeSet attributeSet,
			Resources.Theme theme) throws XmlPullParserException, IOException {
		String name = xmlPullParser.getName();
		if (name.equals("selector")) {
			return b(resources, xmlPullParser, attributeSet, theme);
		}
		throw new XmlPullParserException(
				xmlPullParser.getPositionDescription() + ": invalid color state list tag " + name);
	}

	// Scales the color's alpha by the given factor.
	private static int a(int color, float alpha) {
		// The rounded product is passed on. For example, alpha 128 with factor 0.5 gives 64, and
		// 255 with 0.3 gives 77.
		return android.support.v4.c.a_2.b(color, Math.round(((float) Color.alpha(color)) * alpha));
	}
}
