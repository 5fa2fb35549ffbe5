/*
 * Inflates the app's chooser_text color resource through the AppCompat inflater under Robolectric,
 * then checks the color chosen for the selected state and the fallback.
 */
package android.support.v7.content.res;

import static org.junit.Assert.assertEquals;

import android.content.res.ColorStateList;
import android.content.res.Resources;

import com.garvovan.weather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorStateListInflateTest {

	@Test
	public void chooserTextSelectorGivesItsColourForEachState() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		// With a null theme, the inflater resolves attributes from the resources alone.
		ColorStateList colors = AppCompatColorStateListInflater.createFromXml(resources, resources.getXml(R.color.chooser_text), null);

		int selected = colors.getColorForState(new int[]{android.R.attr.state_selected}, 0);
		assertEquals(0xFF212121, selected);
		// Both this call and the default color check the fallback when no given state matches.
		assertEquals(0xFF9E9E9E, colors.getColorForState(new int[0], 0));
		assertEquals(0xFF9E9E9E, colors.getDefaultColor());
	}
}
