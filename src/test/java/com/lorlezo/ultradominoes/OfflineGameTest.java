/*
 * Drives the offline game under Robolectric through AppHarness, drawing one frame at a time and
 * tapping screen coordinates, then checks the table's GameRound against the dominoes rules. The
 * helpers share the fields app and table and four move counters; open must run first, because it
 * sets table, and state() and round() read through it. play watches the current player change to
 * count draws, passes, CPU plays and human plays, and the first test keeps dealing rounds until
 * each kind has been seen. The other tests cover ending at 100, matrix push/pop balance, the quit
 * prompt and interstitial adverts.
 */
package com.lorlezo.ultradominoes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;


import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.lorlezo.ultradominoes.chain.Domino;
import com.lorlezo.ultradominoes.chain.GameRound;
import com.lorlezo.ultradominoes.chain.TurnManager2;
import com.lorlezo.ultradominoes.font.Rect;
import com.lorlezo.ultradominoes.gameplay.Screen;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineGameTest {
	private AppHarness app;
	private Screen table;
	private int draws, passes, cpuPlays, humanPlays;

	/** One frame without GameRenderer's 16 ms pacing sleep; idle runs the main looper after it. */
	private void frame(boolean idle) {
		// The field is cleared before every frame, so each call to drawFrames renders straight
		// away.
		AppHarness.set(AppHarness.get(app.activity.findViewById(R.id.gameview), "renderer"), "lastFrameTime", 0L);
		app.surface.drawFrames(1);
		if (idle) {
			app.idle();
		}
	}

	/**
	 * The condition is tested before each frame and once more after the loop, so a condition met
	 * on the last allowed frame still returns true.
	 */
	private boolean until(BooleanSupplier done, int max) {
		for (int i = 0; i < max && !done.getAsBoolean(); i++) {
			frame(true);
		}
		return done.getAsBoolean();
	}

	private void tap(int x, int y) {
		app.touch(x, y);
		frame(true);
	}

	private void tapIn(Rect r) {
		// Aims 2 px up and left of the centre: a 40x20 rect at (100, 50) is tapped at (118, 58).
		tap(r.x + r.width / 2 - 2, r.y + r.height / 2 - 2);
	}

	private int state() {
		return AppHarness.get(table, "state");
	}

	private GameRound round() {
		return AppHarness.get(table, "localTable");
	}

	private static int pips(TurnManager2 p) {
		int sum = 0;
		for (Domino d : p.getHand()) {
			sum += d.getLow() + d.getHigh();
		}
		return sum;
	}

	private int[] scores() {
		int[] s = new int[4];
		for (int i = 0; i < 4; i++) {
			// Parses the displayed score text, so a score shown as anything but a plain integer
			// fails the test with NumberFormatException.
			s[i] = Integer.parseInt(round().getPlayer(i).getScoreText());
		}
		return s;
	}

	/** Title → Play offline → Muggins (y 44) or Blocking (y 151) → the table, until its first turn. */
	private void open(int buttonY) {
		tap(225, 190);
		tap(395, buttonY + 40);
		assertTrue(until(() -> app.screenName().equals("GameScreen"), 100));
		table = app.screen();
		// Table state 3 is the one in which play() lets the human move.
		assertTrue(until(() -> state() == 3, 400));
	}

	private void playRound() {
		play(() -> state() == 4);
		assertEquals(4, state());
		// Round state 7 is where every finished round is expected to stop.
		assertEquals(7, round().getState());
	}

	/** Plays on until done: the human by tapping a playable tile then a highlighted end, CPUs on their own. */
	private void play(BooleanSupplier done) {
		GameRound r = round();
		int who = -1, startBoard = 0, startStock = 0;
		// Capped at 8000 iterations with no assertion here; callers check their own condition
		// afterwards.
		for (int f = 0; f < 8000 && !done.getAsBoolean(); f++) {
			// now is -1 outside round states 4 and 5, so animation or scoring between turns never
			// counts as a turn change.
			int now = r.getState() == 4 || r.getState() == 5 ? r.getCurrentPlayerIndex() : -1;
			if (now != who) {
				// When the turn moves between two players, an unchanged board means a pass, which
				// is allowed only in mode 1 or with an empty stock; any other change by a seat
				// other than 0 is a CPU play, since humanMove counts seat 0's plays.
				if (who >= 0 && now >= 0) {
					if (r.getBoard().size() == startBoard) {
						passes++;
						assertTrue("passed with stock left", r.getGameMode() == 1 || r.getStock().isEmpty());
					} else if (who != 0) {
						cpuPlays++;
					}
					// Stock consumed during the turn counts as draws: 8 at the start of the turn
					// and 6 at the switch adds 2.
					draws += startStock - r.getStock().size();
				}
				who = now;
				startBoard = r.getBoard().size();
				startStock = r.getStock().size();
			}
			TurnManager2 cur = r.getCurrentPlayer();
			boolean stuck = cur.getPlayable().isEmpty();
			int hand = cur.getHand().size(), stock = r.getStock().size();
			// The human moves only when the table waits (state 3), the round is in state 4, a tile
			// is playable, the player is not in state 1 and nothing animates; continue skips the
			// extra frame, because humanMove's taps draw their own frames.
			if (state() == 3 && r.getState() == 4 && !stuck && cur.getState() != 1 && !r.isAnimating()) {
				humanMove(r);
				continue;
			}
			frame(true);
			// A drop in the stock within one frame must be a single draw by a player with nothing
			// to play, and only in mode 0.
			if (now >= 0 && r.getStock().size() < stock) {
				assertTrue("drew with a playable tile", stuck);
				assertEquals(0, r.getGameMode());
				assertEquals(hand + 1, cur.getHand().size());
			}
		}
	}

	private boolean backAtTitle() {
		// The title counts as reached once the GameScreen2 screen is in state 1, within 60 frames.
		return until(() -> app.screenName().equals("GameScreen2") && (int) AppHarness.get(app.screen(), "state") == 1, 60);
	}

	private boolean prompt() {
		return AppHarness.get(table, "exitPrompt");
	}

	private Object advert() {
		return AppHarness.get(app.activity, "interstitialAd");
	}

	/** Taps a playable hand tile, then a highlighted open end. */
	private void humanMove(GameRound r) {
		TurnManager2 me = r.getPlayer(0);
		Domino tile = me.getPlayable().iterator().next();
		// An empty board means the tile opens the round, so no end needs to be chosen.
		boolean first = r.getBoard().isEmpty();
		tapIn(tile.position);
		if (!first) {
			// Tapping the tile marks the ends it can join as hovered; the first such end is
			// tapped.
			for (Domino end : r.getOpenEnds()) {
				if (end.hovered) {
					tapIn(end.position);
					break;
				}
			}
		}
		// The move must take effect during the taps themselves.
		assertTrue("tapped tile not on the board", r.getBoard().contains(tile) && !me.getHand().contains(tile));
		humanPlays++;
	}

	/** Taps Next round, drawing its frame before the main looper runs; true if the table then waits. */
	private boolean nextRound() {
		// The frame runs without idling, so isAdShowing is read after the frame but before the
		// main looper runs; the following idle is what ends a shown advert.
		app.touch(396, 426);
		frame(false);
		boolean hidden = app.state.isAdShowing();
		app.idle();
		return hidden;
	}

	/** Keeps the game going: a score of 100 or more would end it (the job of another test). */
	private int[] below100(int[] s) {
		for (int i = 0; i < 4; i++) {
			if (s[i] >= 100) {
				// Lowers both the player's score and the caller's array by 100 (107 becomes 7), so
				// the expected scores stay in step.
				round().getPlayer(i).setScore(s[i] -= 100);
			}
		}
		return s;
	}

	/** A fresh deal: 5 tiles each, 8 in the stock, the highest double starts. */
	private void checkDeal() {
		GameRound r = round();
		int high = -1;
		for (int i = 0; i < 4; i++) {
			assertEquals(5, r.getPlayer(i).getHand().size());
			// high ends as the largest getHighestPips value across the four players.
			high = Math.max(high, r.getPlayer(i).getHighestPips());
		}
		assertEquals(8, r.getStock().size());
		assertTrue(r.getBoard().isEmpty());
		assertTrue(high >= 0);
		// The deal must hand the first turn to the player holding that largest value.
		assertEquals(high, r.getCurrentPlayer().getHighestPips());
	}

	/** The round's winner emptied their hand or, blocked, holds the fewest pips, and gained the round score. */
	private void checkScore(int[] before) {
		GameRound r = round();
		// After a round the current player is the round's winner.
		TurnManager2 w = r.getCurrentPlayer();
		int others = 0;
		for (int i = 0; i < 4; i++) {
			TurnManager2 p = r.getPlayer(i);
			if (p != w) {
				others += pips(p);
				assertTrue("winner holds more pips", pips(w) <= pips(p));
			}
		}
		// Pips of the three losers minus the winner's own, floored at 0.
		int expected = Math.max(0, others - pips(w));
		if (r.getGameMode() == 0) {
			// Muggins rounds to the nearest 5, with a remainder of 2 going down and 3 going up: 12
			// gives 14 / 5 * 5 = 10, and 13 gives 15.
			expected = (expected + 2) / 5 * 5;
		}
		assertEquals(expected, r.getScore());
		// Updates the caller's array in place, so the running totals carry into the next round.
		before[r.getCurrentPlayerIndex()] += expected;
		assertArrayEquals(before, scores());
	}

	@Test
	public void offlineRoundsAgainstThreeCpusInMugginsAndBlocking() {
		// Mode 0 (Muggins) then mode 1 (Blocking), each in a fresh app.
		for (int type = 0; type < 2; type++) {
			app = AppHarness.title();
			open(type == 0 ? 44 : 151);
			assertEquals(type, round().getGameMode());
			assertEquals(4, round().getDifficulty());
			draws = passes = cpuPlays = humanPlays = 0;
			int[] scores = new int[4];
			// Stops after at least two rounds once the human, a CPU and a draw (muggins) or a pass
			// (blocking) have all been seen; fails after eight rounds.
			for (int hand = 1; ; hand++) {
				checkDeal();
				assertArrayEquals(scores, scores());
				playRound();
				checkScore(scores);
				if (type == 1) {
					// In blocking nobody draws, so the stock keeps its 8 tiles.
					assertEquals(8, round().getStock().size());
				}
				if (hand >= 2 && humanPlays > 0 && cpuPlays > 0 && (type == 0 ? draws : passes) > 0) {
					break;
				}
				assertTrue("no draw/pass seen in " + hand + " rounds", hand < 8);
				below100(scores);
				// No advert has a fill here, so Next round must not leave the table waiting; it
				// goes to state 1 and then deals.
				assertFalse("the table waited with no advert", nextRound());
				assertEquals(1, state());
				assertTrue(until(() -> state() == 3, 400));
			}
			// Tears the activity down before the second mode starts a new app.
			app.controller.pause().stop().destroy();
		}
	}

	@Test
	public void reachingAHundredRanksThePlayersAndOkRecordsTheResult() {
		// In the first set seat 1 leads with 150, so the order is 1, 0, 3, 2; in the second set
		// seat 0 leads and the three ties at 100 stay in seat order.
		int[][] ends = {{110, 150, 100, 105}, {120, 100, 100, 100}};
		for (int[] end : ends) {
			boolean win = end == ends[1];
			app = AppHarness.title();
			open(44);
			playRound();
			GameRound r = round();
			for (int i = 0; i < 4; i++) {
				r.getPlayer(i).setScore(end[i]);
			}
			// With scores of 100 or more set, the next round ends the game instead: table state 5,
			// round state 9.
			nextRound();
			assertEquals(5, state());
			assertEquals(9, r.getState());
			assertArrayEquals(win ? new int[] {0, 1, 2, 3} : new int[] {1, 0, 3, 2}, r.getPlayerOrder());
			// getWinnerIndex matches seat 0's position in the order: 1 when seat 1 leads, 0 when
			// seat 0 does.
			assertEquals(win ? 0 : 1, r.getWinnerIndex());
			tap(396, 426);
			assertTrue(backAtTitle());
			String xml = app.game.getSettings().toXml();
			// Back at the title, the stored settings record the human's result as a win or a loss.
			assertTrue(xml, xml.contains(win ? "<wins>1</wins><losses>0</losses>" : "<wins>0</wins><losses>1</losses>"));
			app.controller.pause().stop().destroy();
		}
	}

	@Test
	public void eachTableFramePopsWhatItPushesInBothLayouts() {
		app = AppHarness.title();
		open(44);
		// An array, so the proxy lambda can change the count.
		int[] depth = {0};
		// Every GL11 call returns null and only glPushMatrix and glPopMatrix change the count.
		GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL11.class}, (proxy, method, args) -> {
			depth[0] += method.getName().equals("glPushMatrix") ? 1 : method.getName().equals("glPopMatrix") ? -1 : 0;
			return null;
		});
		// Swaps the proxy into the inner renderer's gl field, so the next frames draw through it.
		AppHarness.set(AppHarness.get(AppHarness.get(app.activity.findViewById(R.id.gameview), "renderer"), "renderer"), "gl", gl);
		for (boolean large : new boolean[] {false, true}) {
			round().largeLayout = large;
			frame(true);
			// The count is never reset, so it must return to 0 after each layout's frame.
			assertEquals("large layout " + large, 0, depth[0]);
		}
	}

	@Test
	public void exitButtonAndBackToggleTheQuitPromptNoPlaysOnYesLeaves() {
		app = AppHarness.title();
		open(44);
		// The exit button at the top right opens the prompt, and (396, 326) answers no.
		tap(770, 25);
		assertTrue(prompt());
		tap(396, 326);
		assertFalse(prompt());
		int board = round().getBoard().size();
		// Play must go on after the prompt is dismissed: two more tiles reach the board.
		play(() -> round().getBoard().size() >= board + 2);
		assertTrue(round().getBoard().size() >= board + 2);
		assertEquals(3, state());
		app.back();
		assertTrue(prompt());
		app.back();
		assertFalse(prompt());
		tap(770, 25);
		assertTrue(prompt());
		// (396, 236) answers yes; frames run without idling until the table screen is replaced, at
		// most 40.
		tap(396, 236);
		for (int i = 0; i < 40 && app.screen() == table; i++) {
			frame(false);
		}
		assertFalse("waited for an advert with no fill", app.state.isAdShowing());
		assertTrue(backAtTitle());
	}

	@Test
	public void interstitialShowsAfterEveryOtherRoundAndOnLeavingWhileTheTableWaits() {
		app = AppHarness.title();
		// With fill set, loading succeeds; after message 1 and an idle, an interstitial is loaded.
		InterstitialAd.fill = true;
		AppGlobals.handler.sendEmptyMessage(1);
		app.idle();
		assertTrue(app.state.isInterstitialLoaded());
		open(44);
		playRound();
		below100(scores());
		// No advert follows the first round.
		assertFalse("advert after the first round", nextRound());
		assertTrue(until(() -> state() == 3, 400));
		playRound();
		below100(scores());
		Object shown = advert();
		assertNotNull(shown);
		app.touch(396, 426);
		// The advert shows on the frame after Next round, and two more frames leave the table in
		// state 1 with 60 delay frames.
		frame(false);
		assertTrue(app.state.isAdShowing());
		frame(false);
		frame(false);
		assertEquals(1, state());
		assertEquals(60, (int) AppHarness.get(table, "delayFrames"));
		// Idling ends the advert and loads a new interstitial object.
		app.idle();
		assertFalse(app.state.isAdShowing());
		assertNotNull(advert());
		assertNotSame(shown, advert());
		assertTrue(until(() -> state() == 3, 400));
		shown = advert();
		tap(770, 25);
		tap(396, 236);
		// Leaving while the table waits also shows the advert.
		for (int i = 0; i < 40 && app.screen() == table; i++) {
			frame(false);
		}
		assertTrue(app.state.isAdShowing());
		float fade = app.state.getFade().progress;
		frame(false);
		frame(false);
		// The fade makes no progress while the advert shows.
		assertEquals(fade, app.state.getFade().progress, 0);
		app.idle();
		assertFalse(app.state.isAdShowing());
		assertNotSame(shown, advert());
		assertTrue(backAtTitle());
	}
}
