/*
 * Drives the real activity under Robolectric for tests. Each start resets static ad and consent
 * fields, builds and sets up UltraDominoesActivity, reads its private game context by reflection
 * and wraps the activity in a GlSurface whose drawFrames runs the renderer. Input goes through the
 * activity's GameView or its back handler. After every frame the main looper is idled, so posted
 * messages run as they would on a device.
 */
package com.lorlezo.ultradominoes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.lorlezo.ultradominoes.chain.PlayerState;
import com.lorlezo.ultradominoes.gameplay.Screen;
import com.lorlezo.ultradominoes.session.GameContext;
import com.lorlezo.ultradominoes.start.GlSurface;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Runs the app as the start command does: the activity, its renderer pumped frame by frame, touches through GameView. */
public final class AppHarness {
	public final ActivityController<UltraDominoesActivity> controller;
	public final UltraDominoesActivity activity;
	public final GameContext game;
	public final PlayerState state;
	public final GlSurface surface;

	private AppHarness(ActivityController<UltraDominoesActivity> controller) {
		this.controller = controller;
		activity = controller.get();
		game = get(activity, "game");
		state = game.getPlayerState();
		surface = new GlSurface(activity);
		// Runs whatever the setup posted to the main looper, so each harness starts from a settled
		// state.
		idle();
	}

	/** A first start, with no settings file, opens the tutorial. */
	public static AppHarness firstStart() {
		// This is a first start only when no settings file is on disk, because restart keeps any
		// file that is present.
		return restart();
	}

	/** A later start: the settings document given (the body of its settings element) is on disk first. */
	public static AppHarness start(String settingsBody) {
		resetStandIns();
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "settings.xml");
		try (FileWriter out = new FileWriter(file)) {
			// first_run false is written ahead of the given body, so none of the starts made here
			// counts as a first run.
			out.write("<settings><first_run>false</first_run>" + settingsBody + "</settings>");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new AppHarness(Robolectric.buildActivity(UltraDominoesActivity.class).setup());
	}

	/** A start that keeps whatever settings file the last activity saved. */
	public static AppHarness restart() {
		resetStandIns();
		return new AppHarness(Robolectric.buildActivity(UltraDominoesActivity.class).setup());
	}

	/** A later start at the title, past its fade. */
	public static AppHarness title() {
		AppHarness app = start("<startups>4</startups>");
		app.frames(20);
		return app;
	}

	private static void resetStandIns() {
		// These static fields persist across tests in one JVM, so each start sets them again: no
		// ad fill, no reward, unknown consent outside the EEA, and no errors.
		InterstitialAd.fill = false;
		RewardedAd.fill = false;
		RewardedAd.reward = false;
		ConsentInformation.status = ConsentStatus.UNKNOWN;
		ConsentInformation.inEea = false;
		ConsentInformation.error = null;
		ConsentForm.status = ConsentStatus.NON_PERSONALIZED;
		ConsentForm.error = null;
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws frames, running the main looper after each as the device would. */
	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			surface.drawFrames(1);
			idle();
		}
	}

	/** Draws frames until the condition holds; false if it did not within the given count. */
	public boolean until(BooleanSupplier condition, int maxFrames) {
		// The condition is checked before each frame and once more after the last, so a maxFrames
		// of 0 still checks it once.
		for (int i = 0; i < maxFrames; i++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			frames(1);
		}
		return condition.getAsBoolean();
	}

	/** A finger down and up at a point of the 800x480 screen, then the frame that reads it. */
	public void tap(int x, int y) {
		touch(x, y);
		frames(1);
	}

	/** A finger down and up at a point of the 800x480 screen, queued for the next frame. */
	public void touch(int x, int y) {
		GameView view = activity.findViewById(R.id.gameview);
		long now = SystemClock.uptimeMillis();
		// Harness coordinates are on an 800 by 480 grid and are scaled to the display: on a 1600
		// by 960 display, 100, 50 becomes 201, 101 once the one pixel is added.
		float scaleX = view.getResources().getDisplayMetrics().widthPixels / 800f;
		float scaleY = view.getResources().getDisplayMetrics().heightPixels / 480f;
		// Both events carry the same time and go straight to onTouchEvent.
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * scaleX + 1, y * scaleY + 1, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x * scaleX + 1, y * scaleY + 1, 0));
	}

	/** The back key, then the frame that reads it. */
	public void back() {
		activity.onBackPressed();
		frames(1);
	}

	public Screen screen() {
		return surface.screen();
	}

	public String screenName() {
		return screen().getClass().getSimpleName();
	}

	/** A private field of an object or of its classes. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object owner, String name) {
		// Walks from the runtime class up through its superclasses, so the declaration of the name
		// in the most derived class wins.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				// The cast is unchecked: a wrong T fails only where the caller uses the value.
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		// No class in the chain declares the name.
		throw new IllegalArgumentException(name);
	}

	public static void set(Object owner, String name, Object value) {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				// Uses the same search as get, so it writes the field that get would read.
				field.set(owner, value);
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}
