/*
 * Builds a ColorStateList from parsed XML. createFromXml moves the parser to the first element,
 * createFromXmlInner requires that element to be named selector, and inflate reads each direct
 * child named item into a state spec and an alpha-adjusted color. The two parallel arrays it fills
 * go to the ColorStateList constructor, so entry i of one pairs with entry i of the other.
 */
package android.support.v7.content.res;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.appcompat.R;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// Inflates a ColorStateList from a <selector> XML resource.
final class AppCompatColorStateListInflater {
	// Skips ahead to the first element.
	public static ColorStateList createFromXml(Resources resources, XmlPullParser xmlPullParser, Resources.Theme theme)
			throws XmlPullParserException, IOException {
		// The attribute set is made once here but read inside inflate for each item, so it has to
		// reflect whichever tag the parser is on at that moment.
		AttributeSet attributeSet = Xml.asAttributeSet(xmlPullParser);
		int next;
		do {
			next = xmlPullParser.next();
			if (next == XmlPullParser.START_TAG) {
				break;
			}
		} while (next != XmlPullParser.END_DOCUMENT);
		// Reaching END_DOCUMENT without any element, as in an empty file, ends the loop with next
		// not a start tag, and that is reported here.
		if (next != XmlPullParser.START_TAG) {
			throw new XmlPullParserException("No start tag found");
		}
		return createFromXmlInner(resources, xmlPullParser, attributeSet, theme);
	}

	// Reads every <item> below the current tag into state specs and colors.
	private static ColorStateList inflate(Resources resources, XmlPullParser xmlPullParser,
			AttributeSet attributeSet, Resources.Theme theme) throws XmlPullParserException, IOException {
		// Items must sit exactly one level below selector. Deeper start tags fail the depth test
		// below and are skipped, and an end tag above this depth is the selector's own close.
		int innerDepth = xmlPullParser.getDepth() + 1;
		// Starts with room for 20 entries. Each append result replaces its array, and both arrays are
		// cut to listSize at the end.
		int[][] stateSpecs = new int[20][];
		int[] colors = new int[stateSpecs.length];
		int listSize = 0;
		while (true) {
			int next = xmlPullParser.next();
			if (next == XmlPullParser.END_DOCUMENT) {
				break;
			}
			int depth = xmlPullParser.getDepth();
			if (depth < innerDepth && next == XmlPullParser.END_TAG) {
				break;
			}
			if (next == XmlPullParser.START_TAG && depth <= innerDepth && xmlPullParser.getName().equals("item")) {
				TypedArray attributes = obtainAttributes(resources, theme, attributeSet, R.styleable.ColorStateListItem);
				// A missing android:color gives magenta.
				int color = attributes.getColor(R.styleable.ColorStateListItem_android_color, Color.MAGENTA);
				float alpha = 1.0f;
				// android:alpha wins when both alpha attributes are present. With neither, the
				// factor stays 1 and the color keeps its own alpha.
				if (attributes.hasValue(R.styleable.ColorStateListItem_android_alpha)) {
					alpha = attributes.getFloat(R.styleable.ColorStateListItem_android_alpha, 1.0f);
				} else if (attributes.hasValue(R.styleable.ColorStateListItem_alpha)) {
					alpha = attributes.getFloat(R.styleable.ColorStateListItem_alpha, 1.0f);
				}
				attributes.recycle();
				int attributeCount = attributeSet.getAttributeCount();
				int[] stateSpec = new int[attributeCount];
				int stateCount = 0;
				for (int i = 0; i < attributeCount; i++) {
					int attributeNameResource = attributeSet.getAttributeNameResource(i);
					if (!(attributeNameResource == android.R.attr.color || attributeNameResource == android.R.attr.alpha
							|| attributeNameResource == R.attr.alpha)) {
						// A state set to false is stored negated.
						if (!attributeSet.getAttributeBooleanValue(i, false)) {
							attributeNameResource = -attributeNameResource;
						}
						// For an item with android:state_pressed="true",
						// android:state_enabled="false" and android:color, the spec array has
						// length 3 but gets two entries: state_pressed and the negative of
						// state_enabled. trimStateSet then cuts the array to those two.
						stateSpec[stateCount++] = attributeNameResource;
					}
				}
				int[] trimStateSet = StateSet.trimStateSet(stateSpec, stateCount);
				colors = GrowingArrayUtils.append(colors, listSize, modulateColorAlpha(color, alpha));
				stateSpecs = GrowingArrayUtils.append(stateSpecs, listSize, trimStateSet);
				listSize++;
			}
		}
		// Copying into exact-size arrays drops the unused tail slots, so a selector with no items
		// yields a list with zero entries.
		int[][] stateSpecList = new int[listSize][];
		int[] colorList = new int[listSize];
		System.arraycopy(colors, 0, colorList, 0, listSize);
		System.arraycopy(stateSpecs, 0, stateSpecList, 0, listSize);
		return new ColorStateList(stateSpecList, colorList);
	}

	private static TypedArray obtainAttributes(Resources resources, Resources.Theme theme, AttributeSet attributeSet, int[] attrs) {
		// With a theme, theme attribute references in item values can resolve; without one, the
		// plain resources are used.
		return theme == null ? resources.obtainAttributes(attributeSet, attrs)
				: theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);
	}

	// Checks that the root tag is a <selector>.
	private static ColorStateList createFromXmlInner(Resources resources, XmlPullParser xmlPullParser, AttributeSet attributeSet,
			Resources.Theme theme) throws XmlPullParserException, IOException {
		String name = xmlPullParser.getName();
		if (name.equals("selector")) {
			return inflate(resources, xmlPullParser, attributeSet, theme);
		}
		throw new XmlPullParserException(
				xmlPullParser.getPositionDescription() + ": invalid color state list tag " + name);
	}

	// Scales the color's alpha by the given factor.
	private static int modulateColorAlpha(int color, float alpha) {
		// For color 0x80FF0000 and factor 0.5, alpha 128 becomes round(64.0) = 64, giving
		// 0x40FF0000.
		return ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * alpha));
	}
}
