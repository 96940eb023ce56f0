package com.lorlezo.ultradominoes.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlezo.ultradominoes.UltraDominoesActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app with Robolectric as its host: creates and resumes UltraDominoesActivity, gives
 * its GameRenderer the GL surface, draws the number of frames given (60 a second) and prints
 * each screen that shows. Usage: Start FRAMES
 */
public final class Start {

	public static void main(String[] args) {
		System.setProperty("start.frames", args.length > 0 ? args[0] : "600");
		Result result = JUnitCore.runClasses(App.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi")
	public static class App {
		@Test
		public void run() {
			UltraDominoesActivity activity = Robolectric.buildActivity(UltraDominoesActivity.class).setup().get();
			GlSurface surface = new GlSurface(activity);
			int frames = Integer.parseInt(System.getProperty("start.frames"));
			String shown = null;
			for (int i = 0; i < frames; i++) {
				surface.drawFrames(1);
				// Robolectric's main looper runs posted tasks only when idled, so this runs
				// whatever the frame posted before the screen is read.
				shadowOf(Looper.getMainLooper()).idle();
				String screen = surface.screen().getClass().getSimpleName();
				if (!screen.equals(shown)) {
					System.out.println("Frame " + i + ": " + screen);
					shown = screen;
				}
			}
			System.out.println("Drew " + frames + " frames" + (activity.isFinishing() ? "; the activity has closed itself" : ""));
		}
	}
}
