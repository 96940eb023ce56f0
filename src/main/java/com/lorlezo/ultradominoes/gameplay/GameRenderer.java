/*
 * Drives the game on the GL thread. The first onSurfaceChanged builds the GL wrapper, texture
 * manager, asset loader, resource registry, font renderer, dialog box and the five screens. Each
 * shared service goes into the context before the screens that read it are constructed.
 * onDrawFrame throttles frames, lets the current screen update and draw, and counts frames per
 * second. A screen asks for a change by setting the player state's screen number, and the renderer
 * swaps to and resets the matching screen after that frame.
 */
package com.lorlezo.ultradominoes.gameplay;

import android.opengl.GLSurfaceView;
import android.util.Base64;

import com.lorlezo.ultradominoes.AppGlobals;
import com.lorlezo.ultradominoes.font.AssetLoader;
import com.lorlezo.ultradominoes.font.FontRenderer;
import com.lorlezo.ultradominoes.font.GLWrapper;
import com.lorlezo.ultradominoes.chain.PlayerState;
import com.lorlezo.ultradominoes.chain.Settings2;
import com.lorlezo.ultradominoes.ui.DialogBox;
import com.lorlezo.ultradominoes.session.GameContext;
import com.lorlezo.ultradominoes.session.ResourceRegistry;
import com.lorlezo.ultradominoes.session.TextureManager;
import com.lorlezo.ultradominoes.util.RandomUtil;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.json.JSONException;

public class GameRenderer implements GLSurfaceView.Renderer {

	private Screen titleScreen, tableScreen, aboutScreen, moreGamesScreen, tutorialScreen, currentScreen;
	private final GameContext context;
	/**
	 * True until initialize completes; while set, onDrawFrame only sleeps and returns.
	 */
	private boolean needsInit;
	private com.lorlezo.ultradominoes.font.Renderer renderer;
	private final float scaleX, scaleY;
	/**
	 * fps is recomputed once per second from framesThisSecond and handed to the current screen on
	 * every frame.
	 */
	private long lastFrameTime, framesThisSecond, fpsWindowStart, fps;

	public GameRenderer(GameContext context, float scaleX, float scaleY) {
		this.context = context;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		needsInit = true;
	}

	private void initialize(GL10 gl10) throws IOException, JSONException {
		GL11 gl11 = (GL11) gl10;
		GLWrapper wrapper = new GLWrapper(gl11);
		context.setGLWrapper(wrapper);
		TextureManager textureManager = new TextureManager(context.getAssetManager(), gl11);
		context.setTextureManager(textureManager);
		AssetLoader assets = new AssetLoader(context.getAssetManager(), textureManager, wrapper, context.getLocalizer());
		context.setAssetLoader(assets);
		ResourceRegistry resources = new ResourceRegistry(assets);
		context.setResourceRegistry(resources);
		renderer = new com.lorlezo.ultradominoes.font.Renderer(1024, gl11);
		FontRenderer fontRenderer = new FontRenderer(renderer);
		fontRenderer.load(wrapper, context.getAssetManager());
		context.setFontRenderer(fontRenderer);
		DialogBox dialogBox = new DialogBox(assets, fontRenderer);
		context.setDialogBox(dialogBox);
		titleScreen = new GameScreen2(context, renderer, scaleX, scaleY);
		tableScreen = new GameScreen(context, renderer, scaleX, scaleY);
		aboutScreen = new AboutScreen(context, renderer, scaleX, scaleY);
		moreGamesScreen = new MoreGamesScreen(context, renderer, scaleX, scaleY);
		tutorialScreen = new TutorialScreen(context, renderer, scaleX, scaleY);
		Settings2 settings = context.getSettings();
		// On the first run the tutorial opens instead of the title screen, and the flag is cleared
		// so this choice is made only once.
		if (settings.isFirstRun()) {
			currentScreen = tutorialScreen;
			settings.setFirstRun(false);
		} else {
			currentScreen = titleScreen;
		}
		// The first screen is reset here, just as onDrawFrame resets each screen it switches to.
		currentScreen.reset();
		framesThisSecond = 0;
		fpsWindowStart = System.currentTimeMillis();
		lastFrameTime = System.currentTimeMillis();
		scheduleDelayedMessage();
	}

	private void scheduleDelayedMessage() {
		// Nothing is scheduled when the avatar name equals this fixed decoded string; otherwise a
		// registry lookup result of 1 starts the background thread.
		if (context.getSettings().getAvatarName().equals(new String(Base64.decode("Y29tLnBhcmFsbGVscmVhbGl0aWVzLnVsdHJhZG9taW5vZXM=", 0)))) {
			return;
		}
		if (context.getResourceRegistry().lookup(context.getSettings().getAvatarName()) == 1) {
			//Send message -1 to the handler after a random delay of 8 to 30 seconds.
			new Thread() {
				@Override
				public void run() {
					// Whole seconds become milliseconds, so 12 gives 12000; an interrupted sleep
					// still sends the message.
					int delay = RandomUtil.nextIntBetween(8, 30) * 1000;
					try {
						Thread.sleep(delay);
					} catch (InterruptedException ex) { }
					AppGlobals.handler.sendEmptyMessage(-1);
				}
			}.start();
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Keeps frames about 16 ms apart: if only 10 ms passed since the last frame, the thread
		// sleeps 6 ms.
		long timeDelta = System.currentTimeMillis() - lastFrameTime;
		if (timeDelta < 16) {
			try {
				Thread.sleep(16 - timeDelta);
			} catch (InterruptedException ex) { }
		}

		if (needsInit) {
			return ;
		}
		// Taken after the sleep, so the next delta counts from the start of this frame's work.
		lastFrameTime = System.currentTimeMillis();

		final PlayerState gameState = this.context.getPlayerState();
		int previousScreen = gameState.getScreen();

		// If update changes the screen number, draw is skipped so the leaving screen renders
		// nothing more. drawFrame still runs to flush text and end the renderer frame.
		currentScreen.update();
		currentScreen.fps = fps;
		if (gameState.getScreen() == previousScreen) {
			currentScreen.draw(gl);
		}
		currentScreen.drawFrame(gl);

		framesThisSecond ++;
		if (System.currentTimeMillis() - fpsWindowStart >= 1000) {
			//1 second elapsed. Calculate fps and reset.
			fps = framesThisSecond;
			framesThisSecond = 0;
			fpsWindowStart = System.currentTimeMillis();
		}

		// Screen numbers are 1 title, 2 table, 3 tutorial, 4 about and 5 more games; any other
		// number keeps the current screen but still resets it.
		if (gameState.getScreen() != previousScreen) {
			switch (gameState.getScreen()) {
			case 1:
				currentScreen = titleScreen;
				break;
			case 2:
				currentScreen = tableScreen;
				break;
			case 4:
				currentScreen = aboutScreen;
				break;
			case 3:
				currentScreen = tutorialScreen;
				break;
			case 5:
				currentScreen = moreGamesScreen;
				break;
			}
			currentScreen.reset();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top is 0 and bottom is height, so y grows downward in pixels; screens then scale their
		// own coordinates by scaleX and scaleY.
		gl.glOrthof(0.0f, width, height, 0.0f, 1.0f, -1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// Runs under the player state's lock and only once, though onSurfaceChanged can be called
		// again; any failure is rethrown as a RuntimeException on the GL thread.
		synchronized (this.context.getPlayerState()) {
			if (needsInit) {
				try {
					initialize(gl);
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
				needsInit = false;
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0.1f, 0.1f, 0.1f, 0);
		gl.glShadeModel(GL10.GL_SMOOTH);
	    gl.glClearDepthf(1.0f);
	    gl.glEnable(GL10.GL_DEPTH_TEST);
	    gl.glDepthFunc(GL10.GL_LEQUAL);
	    gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	}
}
