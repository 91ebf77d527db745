/*
 * Tests the engine's frames, its response to tilt, the settings and the lifecycle through the
 * VitaStart helpers. Frame records the size and position of every drawn bitmap, and the first
 * circle in device coordinates. pixels keeps the rendered bitmap for colour probes. Each test sets
 * up an engine with a chosen reading and draws one or two frames. Drawing twice measures how far
 * the clouds move per frame.
 */
package com.lordalor.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VitaTest {

	/** A frame's canvas that notes where each bitmap ("WxH x y") and the dial's first circle land. */
	static class Frame extends Canvas {
		final List<String> bitmaps = new ArrayList<>();
		float[] circle;
		Bitmap pixels;

		Frame draw(Vita.TestPatternEngine engine) {
			// The lists are reset on each draw, so a reused Frame reports only its latest frame.
			bitmaps.clear();
			circle = null;
			pixels = VitaStart.frame(engine, this);
			return this;
		}

		@Override
		public void drawBitmap(Bitmap b, float x, float y, Paint paint) {
			// The coordinates are floats, so entries read like "480x2400 0.0 -5.0".
			bitmaps.add(b.getWidth() + "x" + b.getHeight() + " " + x + " " + y);
			super.drawBitmap(b, x, y, paint);
		}

		@Override
		public void drawCircle(float x, float y, float radius, Paint paint) {
			// Only the first circle of a frame is kept. It is mapped through the matrix active at
			// that moment, so translation and skew show up in its x.
			if (circle == null) {
				circle = new float[] {x, y};
				getMatrix().mapPoints(circle);
			}
			super.drawCircle(x, y, radius, paint);
		}

		/** The left edge of the i-th bitmap drawn. */
		float x(int i) {
			return Float.parseFloat(bitmaps.get(i).split(" ")[1]);
		}

		String bitmap(String size) {
			// The trailing space in the match keeps a size from matching the start of a longer
			// one. The method returns "x y" of the first bitmap of that size, or null.
			for (String b : bitmaps) if (b.startsWith(size + " ")) return b.substring(size.length() + 1);
			return null;
		}

		/** Red pixels in the 40 px square around (x, y): the compass arrow fills over 60. */
		int red(int x, int y) {
			int n = 0;
			// The square covers x-20 to x+19, 1600 pixels. getPixel throws if it crosses the
			// bitmap's edge, so points must lie at least 20 px inside.
			for (int i = x - 20; i < x + 20; i++) for (int j = y - 20; j < y + 20; j++) if (pixels.getPixel(i, j) == Color.RED) n++;
			return n;
		}
	}

	@Test
	public void frameShowsDefaultLayers() throws Exception {
		Calendar now = Calendar.getInstance();
		Frame f = new Frame().draw(VitaStart.engine(0, 0, 0));
		List<String> sizes = new ArrayList<>();
		// Only the size part of each entry is kept, since positions depend on time and tilt.
		for (String b : f.bitmaps) sizes.add(b.split(" ")[0]);
		// scrolled background, two clouds, compass; no still background, no overlay
		assertEquals(List.of("480x2400", "300x150", "300x150", "440x440"), sizes);
		int white = 0;
		// The band of rows 125 to 174 across 480 columns holds 24000 pixels, and more than 500
		// white ones count as the date text.
		for (int y = 125; y < 175; y++) for (int x = 0; x < 480; x++) if (f.pixels.getPixel(x, y) == Color.WHITE) white++;
		assertTrue("date line", white > 500);
		assertTrue("compass arrow points up", f.red(240, 200) > 60);
		assertEquals("compass disc", 0xFF1F2A36, f.pixels.getPixel(113, 527));
		// the white minute hand, drawn 14 px above the dial's centre after its shadow passes
		double a = Math.toRadians(now.get(Calendar.MINUTE) * 6 + now.get(Calendar.SECOND) * 0.1);
		// The hand's point 100 px from (240, 386). At minute 0 this is (240, 286).
		int mx = (int) Math.round(240 + 100 * Math.sin(a)), my = (int) Math.round(386 - 100 * Math.cos(a));
		boolean hand = false;
		// A 7x7 window absorbs rounding and the hand's width.
		for (int dx = -3; dx <= 3; dx++) for (int dy = -3; dy <= 3; dy++) hand |= f.pixels.getPixel(mx + dx, my + dy) == Color.WHITE;
		assertTrue("minute hand", hand);
	}

	@Test
	public void orientationTurnsCompassScrollsPushesAndSkews() throws Exception {
		Vita.TestPatternEngine engine = VitaStart.engine(90, -45, 20);
		Frame f = new Frame().draw(engine);
		assertEquals("0.0 -5.0", f.bitmap("480x2400"));
		assertTrue("arrow points left", f.red(50, 400) > 60 && f.red(240, 200) < 60);
		// Unrotated, the circle sits at x 240, as the settings test shows, so more than 250 means
		// the roll skewed the dial.
		assertTrue("dial skewed with the roll", f.circle[0] > 250);
		float cloud = f.x(1), cloud1 = f.x(2);
		f.draw(engine);
		// the roll pushes the clouds 20 and two thirds of that
		assertEquals(cloud + 20, f.x(1), 0.01);
		assertEquals(cloud1 + 40 / 3f, f.x(2), 0.01);
	}

	@Test
	public void deadZonesHoldBackgroundAndClouds() throws Exception {
		// Pitch 3 and roll -4 both fall inside the dead zones, so the background and clouds stay
		// put.
		Vita.TestPatternEngine engine = VitaStart.engine(0, 3, -4);
		Frame f = new Frame().draw(engine);
		float cloud = f.x(1), cloud1 = f.x(2);
		f.draw(engine);
		assertEquals("0.0 0.0", f.bitmap("480x2400"));
		assertEquals(cloud, f.x(1), 0);
		assertEquals(cloud1, f.x(2), 0);
		// tilting back past the top edge wraps the scroll to the bitmap's far end
		VitaStart.tilt(0, 100, 0);
		assertEquals("0.0 -1599.0", f.draw(engine).bitmap("480x2400"));
	}

	@Test
	public void settingsChoicesReachTheNextFrame() throws Exception {
		Vita.TestPatternEngine engine = VitaStart.engine(0, 0, 20);
		PreferenceActivity screen = (PreferenceActivity) VitaStart.settings();
		// Index 1 picks each list's second entry, which differs from the one in use in
		// frameShowsDefaultLayers.
		for (String key : new String[] {"mon_settings", "mon_bs", "mon_cl", "mon_tt"}) {
			ListPreference list = (ListPreference) screen.findPreference(key);
			list.setValue(list.getEntryValues()[1].toString());
		}
		Frame f = new Frame().draw(engine);
		// still background and overlay only: no scrolled background, clouds or compass
		assertEquals(List.of("480x800 0.0 0.0", "460x460 -230.0 -230.0"), f.bitmaps);
		// Even with a roll of 20, the dial stays within half a pixel of x 240.
		assertEquals("no skew", 240, f.circle[0], 0.5);
	}

	@Test
	public void hiddenOrDestroyedStopsFramesSensorAndSettings() throws Exception {
		Vita.TestPatternEngine engine = VitaStart.engine(0, 0, 0);
		Looper main = Looper.getMainLooper();
		assertTrue(shadowOf(VitaStart.sensors()).hasListener(engine));
		// A positive delay on the main looper means the next frame is already posted.
		assertTrue("a frame is posted", shadowOf(main).getNextScheduledTaskTime().compareTo(Duration.ZERO) > 0);
		engine.onVisibilityChanged(false);
		assertFalse(shadowOf(VitaStart.sensors()).hasListener(engine));
		// Hiding the engine removes the pending frame as well as the sensor listener.
		assertEquals(Duration.ZERO, shadowOf(main).getNextScheduledTaskTime());
		engine.onVisibilityChanged(true);
		// The engine is shown again first, so this checks that destroying the surface alone stops
		// the frames and the sensor.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertFalse(shadowOf(VitaStart.sensors()).hasListener(engine));
		assertEquals(Duration.ZERO, shadowOf(main).getNextScheduledTaskTime());
		// a destroyed engine no longer follows the settings
		engine.onDestroy();
		RuntimeEnvironment.getApplication().getSharedPreferences(Vita.SHARED_PREFS_NAME, 0).edit()
				.putString("mon_settings", "bg1").commit();
		// The private field co still holds 0 after the commit, so the "bg1" change did not reach
		// the engine.
		assertEquals(0, (int) ReflectionHelpers.getField(engine, "co"));
	}
}
