/*
 * Test helpers that act as the wallpaper picker under Robolectric. wallpaper() reads the declared
 * service and settings activity from package metadata, and engine() and settings() load those
 * classes by name. engine() adds an orientation sensor, binds the service, creates and shows the
 * engine, then sends one reading through tilt(). frame() draws one frame into a display-sized
 * bitmap on whatever canvas it is given, so VitaTest can pass its recording canvas. tilt()
 * addresses events to the default orientation sensor, so it needs the sensor that engine() adds
 * first.
 */
package com.lordalor.ac;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The start: under Robolectric, which stands in for the phone, it does what the wallpaper picker
 * does (finds the live wallpaper, binds Vita, shows its engine, opens its settings) and saves the
 * frame and the settings screen as PNGs under target/. Run it with: mvn -q test -Dtest=VitaStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VitaStart {

	/** The live wallpaper that the package declares, as the picker reads it. */
	static WallpaperInfo wallpaper() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName());
		// get(0) takes the first matching service and throws if the package declares none.
		return new WallpaperInfo(context, context.getPackageManager()
				.queryIntentServices(intent, PackageManager.GET_META_DATA).get(0));
	}

	/** Binds the wallpaper's service, creates its engine, shows it and hands it one reading. */
	static Vita.TestPatternEngine engine(float azimuth, float pitch, float roll) throws Exception {
		// The sensor is added before the engine is shown, so getDefaultSensor in tilt() finds it.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		Class<? extends WallpaperService> service =
				Class.forName(wallpaper().getServiceName()).asSubclass(WallpaperService.class);
		WallpaperService vita = Robolectric.buildService(service).create().bind().get();
		// The cast holds only while the service's onCreateEngine returns a Vita.TestPatternEngine.
		Vita.TestPatternEngine engine = (Vita.TestPatternEngine) vita.onCreateEngine();
		// onCreate runs before the engine is shown, in the same order the system calls them.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		tilt(azimuth, pitch, roll);
		return engine;
	}

	static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** One orientation reading: azimuth, pitch and roll in degrees. */
	static void tilt(float azimuth, float pitch, float roll) {
		// The values follow the TYPE_ORIENTATION order, and the timestamp is fixed at 0.
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors().getDefaultSensor(Sensor.TYPE_ORIENTATION))
				.setValues(new float[] {azimuth, pitch, roll}).setTimestamp(0).build());
	}

	/** The engine's next frame on a display-sized canvas, as its surface would show it. */
	static Bitmap frame(Vita.TestPatternEngine engine, Canvas canvas) {
		DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		// ARGB_8888 keeps exact colours, so tests can compare getPixel with values such as
		// Color.RED.
		Bitmap frame = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		// setBitmap rebinds the caller's canvas rather than making a new one, so a Canvas subclass
		// keeps its overrides.
		canvas.setBitmap(frame);
		engine.drawPattern(canvas);
		return frame;
	}

	/** Opens the settings screen that the wallpaper names, as the picker's settings button does. */
	static Activity settings() throws Exception {
		// setupActivity runs the activity through create, start and resume, so its decor view is
		// laid out and has a size to draw.
		return Robolectric.setupActivity(
				Class.forName(wallpaper().getSettingsActivity()).asSubclass(Activity.class));
	}

	static void save(Bitmap picture, String name) throws IOException {
		// The path is relative to the working directory and throws IOException if target/ does not
		// exist.
		try (FileOutputStream out = new FileOutputStream("target/" + name)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void start() throws Exception {
		// Azimuth 30, pitch -20 and roll 8 degrees.
		Vita.TestPatternEngine engine = engine(30, -20, 8);
		// Two seconds of frames, 20 ms apart, as the surface shows them: the clouds start just
		// outside the top and bottom edges and drift in.
		Canvas canvas = new Canvas();
		Bitmap shown = frame(engine, canvas);
		// Each later draw renders into the same bitmap that shown points to, so the saved image is
		// the 100th frame: 1 + 99 draws, 20 ms apart, make 2 s.
		for (int i = 1; i < 100; i++) engine.drawPattern(canvas);
		save(shown, "vita-frame.png");
		View screen = settings().getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which setupActivity has set.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		save(picture, "vita-settings.png");
		System.out.println("Saved target/vita-frame.png and target/vita-settings.png");
	}
}
