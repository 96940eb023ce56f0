/*
 * Checks GameRound, the settings and the font wrapper directly, without screens. A round is built
 * with chosen hands by pulling the named tiles out of its stock, and fields such as currentPlayer
 * and state are forced through AppHarness.set so that update() or rankPlayers() can be run to a
 * known state. The tests cover round scoring, ranking at 100, playable tiles, drawing versus
 * passing, settings XML and text wrapping.
 */
package com.lorlezo.ultradominoes;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.lorlezo.ultradominoes.chain.Domino;
import com.lorlezo.ultradominoes.chain.GameRound;
import com.lorlezo.ultradominoes.chain.PlayerState;
import com.lorlezo.ultradominoes.chain.Settings2;
import com.lorlezo.ultradominoes.chain.TurnManager2;
import com.lorlezo.ultradominoes.font.FontRenderer;
import com.lorlezo.ultradominoes.font.Rect;
import com.lorlezo.ultradominoes.session.GameContext;
import com.lorlezo.ultradominoes.util.XmlUtil;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private static Domino take(GameRound r, String pips) {
		for (Domino d : r.getStock()) {
			if (d.toString().equals(pips)) {
				// Removing and then returning at once ends the iteration, so no
				// ConcurrentModificationException is raised.
				r.getStock().remove(d);
				return d;
			}
		}
		// A tile missing from the stock, already taken or misspelled, fails with its name.
		throw new AssertionError(pips);
	}

	/** A new round (mode 0 muggins, 1 blocking) whose players hold the given tiles, e.g. "6:6 0:1". */
	private static GameRound round(int mode, String... hands) {
		GameRound r = new GameRound(new GameContext(new PlayerState(), new Settings2()));
		r.configure(mode, 4);
		// The scores asserted below show hands start empty here, so each player holds exactly the
		// tiles listed; an empty string leaves a hand empty.
		r.newGame(true);
		for (int i = 0; i < hands.length; i++) {
			for (String pips : hands[i].split(" ")) {
				if (!pips.isEmpty()) {
					r.getPlayer(i).getHand().add(take(r, pips));
				}
			}
		}
		return r;
	}

	/** Plays the end of a round: the player current last, passes recorded, then scoring until the score is added. */
	private static GameRound scored(int mode, int current, int passes, String... hands) {
		GameRound r = round(mode, hands);
		// The current player becomes the round's last mover; the passes are then recorded and the
		// round is forced into scoring.
		AppHarness.set(r, "currentPlayer", current);
		for (int i = 0; i < passes; i++) {
			r.recordPass();
		}
		AppHarness.set(r, "state", GameRound.STATE_SCORING);
		// Updates are capped at 500, and the assertion below fails if RECONFIG is never reached.
		for (int i = 0; i < 500 && r.getState() != GameRound.STATE_RECONFIG; i++) {
			r.update();
		}
		assertEquals(GameRound.STATE_RECONFIG, r.getState());
		return r;
	}

	private static void assertWon(int score, int winner, GameRound r) {
		assertEquals(score, r.getScore());
		assertEquals(winner, r.getCurrentPlayerIndex());
		// Players start at 0, so the displayed score equals the round score.
		assertEquals(String.valueOf(score), r.getPlayer(winner).getScoreText());
	}

	@Test
	public void roundWinnerScoresTheOthersPipsLessTheirOwn() {
		// The 6:6 is 12 pips, rounded to 10 in muggins; 6:6 with 0:1 is 13, giving 15 in muggins
		// and exactly 13 in blocking.
		assertWon(10, 0, scored(0, 0, 0, "", "6:6", "", ""));
		assertWon(15, 0, scored(0, 0, 0, "", "6:6", "0:1", ""));
		assertWon(13, 0, scored(1, 0, 0, "", "6:6", "0:1", ""));
		// blocked: the lowest total (player 1, 2 pips) takes 11 + 7 + 12 - 2
		assertWon(28, 1, scored(1, 3, 4, "5:6", "0:2", "3:4", "6:6"));
		// The same blocked 28 is rounded to 30 in muggins.
		assertWon(30, 1, scored(0, 3, 4, "5:6", "0:2", "3:4", "6:6"));
		// The winner holds 12 against 1, and the difference is floored at 0.
		assertWon(0, 0, scored(1, 0, 0, "6:6", "0:1", "", ""));
	}

	private static GameRound rank(GameRound r, int current, int... scores) {
		for (int i = 0; i < 4; i++) {
			r.getPlayer(i).setScore(scores[i]);
		}
		AppHarness.set(r, "currentPlayer", current);
		r.rankPlayers();
		return r;
	}

	@Test
	public void rankingStartsAnotherRoundBelow100AndEndsTheGameFrom100() {
		// Seat 3 already holds 100, yet the round continues because current seat 1 holds 99; the
		// game ends once seat 1 reaches 120.
		GameRound r = rank(round(1), 1, 40, 99, 90, 100);
		assertEquals(GameRound.STATE_DEAL, r.getState());
		assertEquals("99", r.getPlayer(1).getScoreText());
		rank(r, 1, 40, 120, 90, 100);
		assertEquals(GameRound.STATE_ENDGAME, r.getState());
		// Descending scores 120, 100, 90, 40 give the order 1, 3, 2, 0.
		assertArrayEquals(new int[] {1, 3, 2, 0}, r.getPlayerOrder());
		// 3 is seat 0's position in that order, so the human is not first.
		assertEquals(3, r.getWinnerIndex());
		assertFalse(r.isFirstPlace());
		r = rank(round(0), 0, 130, 120, 90, 100);
		assertArrayEquals(new int[] {0, 1, 3, 2}, r.getPlayerOrder());
		assertTrue(r.isFirstPlace());
	}

	private static Set<String> playable(TurnManager2 p) {
		// The playable set is computed by beginTurn, so it is called before reading.
		p.beginTurn();
		Set<String> tiles = new HashSet<>();
		p.getPlayable().forEach(d -> tiles.add(d.toString()));
		return tiles;
	}

	@Test
	public void playableTilesFollowTheOpeningRuleAndTheOpenEnds() {
		// In blocking, only the hand's highest double can open; muggins accepts any tile.
		assertEquals(Set.of("5:5"), playable(round(1, "3:3 5:5 2:6").getPlayer(0)));
		assertEquals(Set.of("3:3", "5:5", "2:6"), playable(round(0, "3:3 5:5 2:6").getPlayer(0)));
		GameRound r = round(0, "0:2 5:6 1:3 4:4 0:4 2:3");
		Domino first = take(r, "2:5");
		// The open ends are 2 and 5, so 0:2, 2:3 and 5:6 match, and 1:3, 4:4 and 0:4 do not.
		r.placeTile(first, null, 0);
		assertEquals(Set.of("0:2", "5:6", "2:3"), playable(r.getPlayer(0)));
		r.getPlayer(0).applyMove(3, first.id); // 0:2 against the 2 of 2:5
		assertEquals(Set.of("5:6", "0:4"), playable(r.getPlayer(0)));
	}

	@Test
	public void withNothingPlayableMugginsDrawsAndBlockingPasses() {
		// Seat 1 holds only 1:3 against 2:5, so its AI turn has to draw.
		GameRound r = round(0, "", "1:3");
		r.placeTile(take(r, "2:5"), null, 0);
		TurnManager2 cpu = r.getPlayer(1);
		AppHarness.set(r, "currentPlayer", 1);
		AppHarness.set(r, "state", GameRound.STATE_TURN_AI);
		cpu.beginTurn();
		int stock = r.getStock().size();
		Domino top = r.getStock().get(stock - 1);
		for (int i = 0; i < 300 && cpu.getHand().size() == 1; i++) {
			r.update();
		}
		assertEquals(2, cpu.getHand().size());
		// The drawn tile is the last one in the stock list, and drawing records no pass.
		assertTrue(cpu.getHand().contains(top));
		assertEquals(stock - 1, r.getStock().size());
		assertEquals(0, (int) AppHarness.get(r, "passes"));
		cpu.drawDomino();
		assertEquals(3, cpu.getHand().size());
		assertEquals(stock - 2, r.getStock().size());

		r = round(1, "1:3");
		r.placeTile(take(r, "2:5"), null, 0);
		stock = r.getStock().size();
		// In blocking, beginTurn with nothing playable records a pass straight away, and ending
		// the turn takes nothing from the stock.
		assertEquals(Set.of(), playable(r.getPlayer(0)));
		assertEquals(1, (int) AppHarness.get(r, "passes"));
		r.getPlayer(0).checkTurnEnd();
		assertEquals(stock, r.getStock().size());
	}

	@Test
	public void settingsSurviveTheirXmlAndCountTheStart() throws Exception {
		Settings2 s = new Settings2();
		s.setPlayerName("A&B <c>");
		String xml = s.toXml();
		// Markup characters in the name are escaped and come back intact.
		assertTrue(xml, xml.contains("<player_name>A&amp;B &lt;c&gt;</player_name>"));
		Settings2 loaded = new Settings2();
		loaded.load(XmlUtil.parse(xml).getDocumentElement());
		assertEquals("A&B <c>", loaded.getPlayerName());
		// Loading counts a start: the saved startups of 7 load as 8, and an empty name falls back
		// to "Player".
		assertEquals(2, loaded.getStartups());
		loaded.load(XmlUtil.parse("<settings><player_name></player_name><startups>7</startups></settings>").getDocumentElement());
		assertEquals("Player", loaded.getPlayerName());
		assertEquals(8, loaded.getStartups());
	}

	private static String pages(String[] pages) {
		// Joins pages with "|" and strips spaces left before line and page breaks, so the expected
		// strings ignore them.
		return String.join("|", pages).replace(" \n", "\n").replace(" |", "|").trim();
	}

	@Test
	public void wrapTextFillsLinesAndPagesOfTheBox() {
		FontRenderer font = AppHarness.start("").game.getFontRenderer();
		// Line height is 1.2 times the font size.
		assertEquals(24, font.getLineHeight(0, 20));
		assertEquals(36, font.getLineHeight(0, 30));
		assertEquals(48, font.getLineHeight(0, 40));
		Rect box = new Rect();
		box.width = 200;
		box.height = 60;
		// "AAAA" is 56 px and a space 6 at size 20: three words fit in the 190 px usable, two lines in 60 px
		assertEquals("AAAA AAAA AAAA\nAAAA AAAA AAAA|AAAA", pages(font.wrapText(0, "AAAA AAAA AAAA AAAA AAAA AAAA AAAA", 20, box)));
		// A "|" in the text forces a page break.
		assertEquals("AAAA|AAAA AAAA AAAA\nAAAA", pages(font.wrapText(0, "AAAA| AAAA AAAA AAAA AAAA", 20, box)));
		// Null text gives a single empty page.
		assertArrayEquals(new String[] {""}, font.wrapText(0, null, 20, box));
		// size 40 measures with its own glyphs: "AAAA" is 108 px and its 48 px line fits once in 60 px
		assertEquals("AAAA|AAAA", pages(font.wrapText(0, "AAAA AAAA", 40, box)));
	}
}
