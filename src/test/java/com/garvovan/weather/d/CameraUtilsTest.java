/*
 * Checks CameraUtils against cameras registered in Robolectric's ShadowCamera. It covers choosing
 * a preview size by aspect ratio and then height, turning a screen rotation into a display
 * orientation for back and front cameras, and finding camera ids by facing. setUp empties the
 * registered camera info before each test, so only that test's addCamera calls decide which
 * cameras exist.
 */
package com.garvovan.weather.d;

import static com.garvovan.weather.HostServices.addCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {

	@Before
	public void setUp() {
		ShadowCamera.clearCameraInfo();
	}

	private static Camera.Size size(int width, int height) {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		// Camera.Size is an inner class, so constructing one needs an open Camera instance; camera
		// 0 is added first so that Camera.open(0) has one to open.
		return Camera.open(0).new Size(width, height);
	}

	@Test
	public void chooseSize_prefersTheRatio_thenTheClosestHeight() {
		Camera.Size small = size(640, 480);
		Camera.Size wide = size(1280, 720);
		Camera.Size wideLarge = size(1920, 1080);
		Camera.Size square = size(1000, 1000);
		// portrait 1080x1920 screen, asked as (height, width): ratio 1.78, height 1080
		assertSame(wideLarge, CameraUtils.chooseSize(Arrays.asList(small, wide, wideLarge), 1920, 1080));
		// Wide is the only size at 1280/720 ≈ 1.78, so it wins even though square's height of 1000
		// is nearer to 1080.
		assertSame(wide, CameraUtils.chooseSize(Arrays.asList(small, wide, square), 1920, 1080));
		// no size near the ratio: closest height of all
		assertSame(square, CameraUtils.chooseSize(Arrays.asList(small, square), 1920, 1080));
		assertNull(CameraUtils.chooseSize((List<Camera.Size>) null, 1920, 1080));
	}

	@Test
	public void displayOrientation_backAndMirroredFront() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		// Back-camera expectations are 90 minus the rotation, mod 360: ROTATION_180 gives 90 − 180
		// + 360 = 270. Front ones are mirrored: (270 + rotation) mod 360, taken from 360, so
		// ROTATION_270 gives 540 mod 360 = 180, and 360 − 180 = 180.
		assertEquals(90, CameraUtils.getDisplayOrientation(false, Surface.ROTATION_0));
		assertEquals(0, CameraUtils.getDisplayOrientation(false, Surface.ROTATION_90));
		assertEquals(270, CameraUtils.getDisplayOrientation(false, Surface.ROTATION_180));
		assertEquals(90, CameraUtils.getDisplayOrientation(true, Surface.ROTATION_0));
		assertEquals(0, CameraUtils.getDisplayOrientation(true, Surface.ROTATION_90));
		assertEquals(180, CameraUtils.getDisplayOrientation(true, Surface.ROTATION_270));
	}

	@Test
	public void cameraIds_byFacing_flipOnlyWithAFrontCamera() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		assertEquals(0, CameraUtils.findCameraId(false));
		assertEquals(-1, CameraUtils.findCameraId(true));
		assertFalse(CameraUtils.hasCamera());
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		assertEquals(1, CameraUtils.findCameraId(true));
		assertTrue(CameraUtils.hasCamera());
	}
}
