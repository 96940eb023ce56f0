/*
 * Draws the game through a GLSurfaceView renderer and turns touches into Cell records queued on
 * the game's CellQueue, in an 800 by 480 virtual coordinate space. attachGame installs the game,
 * the renderer and the queue, so touch handling needs it to have run first, while the lifecycle
 * overrides skip the GL thread until then.
 */
package com.lorlezo.ultradominoes;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.lorlezo.ultradominoes.grid.Cell;
import com.lorlezo.ultradominoes.grid.CellQueue;
import com.lorlezo.ultradominoes.gameplay.GameRenderer;
import com.lorlezo.ultradominoes.session.GameContext;

public class GameView extends GLSurfaceView
{
	private final float scaleX, scaleY;

	private GameContext game;
	private Renderer    renderer;

	public GameView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// A 1600-pixel-wide screen gives scaleX 2, so a touch at x 1000 is queued as 500.
		scaleX = metrics.widthPixels  / 800f;
		scaleY = metrics.heightPixels / 480f;
	}

	public void attachGame(final GameContext game)
	{
		this.game = game;
		getHolder().addCallback(this);
		setFocusable(true);

		renderer = new GameRenderer(game, scaleX, scaleY);
		setPreserveEGLContextOnPause(true);
		setRenderer(renderer);

		game.setCellQueue(new CellQueue());
	}

	@Override
	public void onPause()
	{
		// GLSurfaceView.onPause needs the GL thread that setRenderer starts, so it is skipped
		// until attachGame has run.
		if (renderer != null)
			super.onPause();
	}

	@Override
	public void onResume()
	{
		if (renderer != null)
			super.onResume();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		final int x = (int)(event.getX() / scaleX), y = (int)(event.getY() / scaleY);
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				final CellQueue cellQueue = game.getCellQueue();
				// The dirty flag lets through one press record per gesture until up or cancel
				// clears it; move records are not gated and carry occupied = true.
				if (!cellQueue.isDirty())
				{
					final Cell c = new Cell();
					c.x = c.width = x;
					c.y = c.height = y;
					cellQueue.enqueue(c);
					cellQueue.setDirty(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				game.getCellQueue().setDirty(false);
				break;
			case MotionEvent.ACTION_MOVE:
				final Cell c = new Cell();
				c.x = c.width = x;
				c.y = c.height = y;
				c.occupied = true;
				game.getCellQueue().enqueue(c);
				break;
		}
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);
	}
}
