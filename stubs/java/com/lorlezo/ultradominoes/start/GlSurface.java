package com.lorlezo.ultradominoes.start;

import android.app.Activity;

import com.lorlezo.ultradominoes.GameView;
import com.lorlezo.ultradominoes.R;
import com.lorlezo.ultradominoes.gameplay.GameRenderer;
import com.lorlezo.ultradominoes.gameplay.Screen;

import java.lang.reflect.Field;

import javax.microedition.khronos.opengles.GL11;

/**
 * Does the GL thread's part, which Robolectric never starts because GameView gets no surface:
 * hands the GameRenderer that GameView set a surface, then draws frames on the calling thread.
 */
public final class GlSurface {
	private final GameRenderer renderer;
	private final GL11 gl = GlStandIn.create();

	/** Takes the renderer of the activity's GameView and gives it an 800x480 surface. */
	public GlSurface(Activity activity) {
		renderer = (GameRenderer) read(activity.findViewById(R.id.gameview), GameView.class, "renderer");
		// Passes null for the EGLConfig, where GLSurfaceView hands the renderer the config it
		// chose.
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 800, 480);
	}

	public void drawFrames(int count) {
		for (int i = 0; i < count; i++) {
			renderer.onDrawFrame(gl);
		}
	}

	/** The screen that the renderer shows now. */
	public Screen screen() {
		return (Screen) read(renderer, GameRenderer.class, "currentScreen");
	}

	private static Object read(Object owner, Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
