/*
 * Runs the online menus and the network table against a LobbyServer on port 8088, which records
 * every message the app sends and answers messages of a given prefix with scripted replies
 * registered through on. Each test starts at the title with the player named Zed, and close shuts
 * the server and disconnects the app afterwards. press, reach, sent and dropped tie menu taps to
 * screen states and to the messages the server saw. The final test deals a scripted table, feeds
 * server moves through server(), and checks the local moves the app sends back.
 */
package com.lorlezo.ultradominoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.lorlezo.ultradominoes.chain.Domino;
import com.lorlezo.ultradominoes.chain.TurnManager;
import com.lorlezo.ultradominoes.lobby.LobbyServer;
import com.lorlezo.ultradominoes.ui.DialogBox;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	// Dealt from the end, seat by seat: you get 6:6 (27), 0:6 (21), 3, 6, 10; Ana 5:6 (26) ...; 5:5 (20) tops the stock.
	private static final String TABLE = "1:0:0:Zed:Ana:Ben:Cy:30:0:15:24:25:5:8:9:20:23:16:7:10:22:14:4:6:19:13:2:3:18:12:1:21:17:11:26:27";
	private LobbyServer lobby;
	private AppHarness app;

	@Before
	public void open() throws Exception {
		// The server is created before the app, so it is ready when the app first connects.
		lobby = new LobbyServer(8088);
		app = AppHarness.title();
		app.game.getSettings().setPlayerName("Zed");
	}

	@After
	public void close() {
		// Each field is checked for null, since open may fail before setting both.
		if (lobby != null) {
			lobby.close();
		}
		if (app != null) {
			app.game.getServerConnection().disconnect();
		}
	}

	private int state() {
		// The explicit type argument lets the stored state unbox to int.
		return AppHarness.<Integer>get(app.screen(), "state");
	}

	private void press(int x, int y) {
		// Menu coordinates are shifted by (100, 30): press(295, 44) taps (395, 74).
		app.tap(x + 100, y + 30);
	}

	private void reach(int state) {
		// The failure message shows the state reached and the one expected.
		assertTrue("state " + state() + " not " + state, app.until(() -> state() == state, 300));
	}

	private String received(String prefix) {
		// Returns the earliest recorded message with the prefix, or null if none has arrived.
		return lobby.received().stream().filter(m -> m.startsWith(prefix)).findFirst().orElse(null);
	}

	/** The first message sent with that prefix, drawing frames until it comes. */
	private String sent(String prefix) {
		// The result of until is ignored; the assertion that follows gives the message on timeout.
		app.until(() -> received(prefix) != null, 300);
		assertNotNull("not sent: " + prefix, received(prefix));
		return received(prefix);
	}

	private void dropped() {
		// Every refusal reply tested here ends with the connection closed within 30 frames.
		assertTrue("still connected", app.until(() -> !app.game.getServerConnection().isConnected(), 30));
	}

	private void joinPublic(String... replies) {
		// The replies are registered before the taps, so they answer the app's 21: message.
		lobby.on("21:", replies);
		press(295, 44);
		press(295, 44);
	}

	private AlertDialog nameDialog(String title, String button) {
		// Two frames let the dialog appear before the latest one is read.
		app.frames(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(button, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		return dialog;
	}

	private void name(AlertDialog dialog, String name) {
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.frames(2);
	}

	/** Create private game, Muggins, a player count button, then the name dialog. */
	private AlertDialog createDialog(int countY) {
		// Create private game, then Muggins; the player count buttons are pressed only once state
		// 9 is reached.
		press(295, 258);
		press(295, 44);
		reach(9);
		press(295, countY);
		return nameDialog("Create private game", "Create");
	}

	@Test
	public void publicGameWaitsWithNamesThenOpensTheNetworkTableAndFullServerIsShown() throws Exception {
		press(464, 151);
		// Reply 2 leads to state 18 and a dropped connection; back returns to state 6.
		joinPublic("2");
		reach(18);
		assertEquals("21:Zed:0", sent("21:"));
		dropped();
		app.back();
		reach(6);
		lobby.clearReceived();
		// Reply 1 starts the waiting list, and the names message fills it.
		joinPublic("1", "20:Player:Ana:Ben:Cy");
		assertEquals("21:Zed:0", sent("21:"));
		// The screen's own list is kept, so the wait below sees it fill.
		List<String> names = AppHarness.get(app.screen(), "playerNames");
		assertTrue(app.until(() -> state() == 16 && names.size() == 4, 300));
		assertEquals(Arrays.asList("Player", "Ana", "Ben", "Cy"), names);
		// 3:0:4 opens the game screen: online, 4 players, game type 0.
		lobby.send("3:0:4");
		assertTrue(app.until(() -> app.screenName().equals("GameScreen"), 300));
		assertEquals(2, app.state.getScreen());
		assertTrue(app.state.isOnline());
		assertEquals(4, app.state.getPlayerCount());
		assertEquals(0, app.state.getGameType());
	}

	@Test
	public void createPrivateGameSendsItsNameAndCountAndHandlesRefusalsAndCancel() throws Exception {
		press(464, 151);
		// Cancelling the name dialog leaves the menu in state 9 and sends nothing.
		createDialog(151).cancel();
		app.frames(2);
		assertEquals(9, state());
		// Reply 18 leads to state 12; the count field is 3 for the button at y 151.
		lobby.on("22:", "18");
		press(295, 151);
		name(nameDialog("Create private game", "Create"), "Den");
		reach(12);
		assertEquals("22:Zed:Den:0:3", sent("22:"));
		dropped();
		app.back();
		reach(6);
		lobby.clearReceived();
		// Reply 2 leads to state 18; the button at y 258 gives a count of 4.
		lobby.on("22:", "2");
		name(createDialog(258), "Den2");
		reach(18);
		assertEquals("22:Zed:Den2:0:4", sent("22:"));
		dropped();
	}

	@Test
	public void advertQuestionCreatesThePrivateGameOnlyWhenTheAdvertRewards() throws Exception {
		// Ads are enabled and message 3 loads a rewarded advert before the menu opens.
		lobby.on("22:", "1");
		app.state.setAdsEnabled(true);
		RewardedAd.fill = true;
		AppGlobals.handler.sendEmptyMessage(3);
		app.idle();
		assertTrue(app.state.isRewardedAdLoaded());
		press(464, 151);
		DialogBox box = app.game.getDialogBox();
		// First the advert is declined by leaving reward false, then it rewards; in both cases the
		// name is entered before the question appears.
		for (boolean reward : new boolean[] {false, true}) {
			RewardedAd.reward = reward;
			if (reward) {
				// Still in state 9 from the unrewarded pass, so this press picks the 2-player
				// count directly.
				press(295, 44);
			}
			name(reward ? nameDialog("Create private game", "Create") : createDialog(44), "Den");
			assertTrue(box.active);
			assertEquals(1, box.getQueryId());
			assertEquals("Watch an advert to create a private game?", AppHarness.<String[]>get(box, "lines")[0].replaceAll("\\s+", " ").trim());
			assertNull(received("22:"));
			// Answers the question; ten frames let the dialog close and any advert finish.
			app.tap(232 + 60, 273 + 30);
			app.frames(10);
			assertFalse(box.active);
			if (!reward) {
				assertEquals(9, state());
				assertNull(received("22:"));
			}
		}
		// Only the rewarded pass sent a create message, with count 2.
		assertEquals("22:Zed:Den:0:2", sent("22:"));
		reach(16);
	}

	@Test
	public void joinPrivateGameSendsTheGameNameAndShowsNoSuchGame() throws Exception {
		lobby.on("23:", "19");
		press(464, 151);
		press(295, 151);
		name(nameDialog("Join private game", "Join"), "Den");
		// Reply 19 leads to state 13, and the server drops the connection.
		reach(13);
		assertEquals("23:Zed:Den", sent("23:"));
		dropped();
	}

	private TurnManager table() {
		return AppHarness.get(app.screen(), "remoteTable");
	}

	private static Domino tile(Iterable<Domino> tiles, int id) {
		for (Domino domino : tiles) {
			// A linear search by id, returning null when no tile has it.
			if (domino.id == id) {
				return domino;
			}
		}
		return null;
	}

	private void tap(Domino domino) {
		// Taps 8 px inside the tile's top left corner.
		app.tap(domino.position.x + 8, domino.position.y + 8);
	}

	private int hand(int player) {
		return table().getPlayer(player).getHand().size();
	}

	/** Sends server messages and waits until the table has applied them and stopped moving. */
	private void server(BooleanSupplier applied, String... messages) {
		for (String message : messages) {
			lobby.send(message);
		}
		// Waits for both the applied condition and the end of animation, so the next check sees a
		// settled table.
		assertTrue("not applied: " + Arrays.toString(messages), app.until(() -> applied.getAsBoolean() && !table().isAnimating(), 300));
	}

	@Test
	public void networkTableDealsTheServerStockAppliesServerMessagesAndSendsLocalMoves() throws Exception {
		// The 11 message asking for a table is answered with the scripted deal.
		lobby.on("11", TABLE);
		press(464, 151);
		joinPublic("1", "3:0:4");
		assertTrue(app.until(() -> app.screenName().equals("GameScreen"), 300));
		assertEquals("11", sent("11"));
		TurnManager t = table();
		// State 10 with no animation is the table waiting on seat 0, which is reached again later
		// when play returns to seat 0.
		assertTrue(app.until(() -> t.getState() == 10 && !t.isAnimating(), 400));
		assertEquals(3, state());
		assertEquals("Ana", t.getPlayer(1).getName());
		assertEquals(0, t.getCurrentPlayerIndex());
		for (int p = 0; p < 4; p++) {
			assertEquals(5, hand(p));
		}
		assertEquals(8, t.getStock().size());
		assertEquals("[0:2, 0:3, 0:4, 0:6, 6:6]", t.getPlayer(0).getHand().toString());
		assertEquals("[0:1, 1:1, 1:2, 1:3, 5:6]", t.getPlayer(1).getHand().toString());
		// Another player's tile stays face down.
		assertFalse(tile(t.getPlayer(1).getHand(), 26).isFlipped());

		tap(tile(t.getPlayer(0).getHand(), 27));
		// The opening tile is sent with -1 as the end, because the board is empty.
		assertEquals("4:27:-1", sent("4:"));
		assertTrue(app.until(() -> t.getState() == 11, 200));
		lobby.clearReceived();

		// Afterwards seat 1 is current with 4 tiles and tile 26 on the board.
		server(() -> t.getBoard().size() == 2, "9:13", "4:26:27");
		assertEquals(1, t.getCurrentPlayerIndex());
		assertEquals(4, hand(1));
		assertTrue(t.getBoard().contains(new Domino(26)));

		// A bare 5 makes seat 2 draw: the stock falls to 7 and its hand rises to 6.
		server(() -> hand(2) == 6, "9:13", "5");
		assertEquals(2, t.getCurrentPlayerIndex());
		assertEquals(7, t.getStock().size());
		assertEquals(Arrays.asList(4, 4, 6, 5), Arrays.asList(hand(0), hand(1), hand(2), hand(3)));
		// Recorded now and asserted last, so the remaining steps still run if it fails.
		boolean drawnShown = tile(t.getPlayer(2).getHand(), 20).isFlipped();

		lobby.clearReceived();
		// The app answers the other player's move with 9.
		server(() -> t.getBoard().size() == 3, "15:20:26");
		assertEquals("9", sent("9"));
		assertEquals(5, hand(2));
		assertTrue(t.getBoard().contains(new Domino(20)));

		server(() -> t.getState() == 10, "9:13", "9:14:30");
		assertEquals(0, t.getCurrentPlayerIndex());
		assertEquals(10, t.getState());
		lobby.clearReceived();
		// Tapping a hand tile and then a board tile sends the tile id and the end id.
		tap(tile(t.getPlayer(0).getHand(), 21));
		tap(tile(t.getBoard(), 27));
		assertEquals("4:21:27", sent("4:"));
		server(() -> t.getBoard().size() == 4);
		assertEquals(3, hand(0));

		// 6:0:10 ends the round: state 4, with seat 0 showing 10 points.
		lobby.send("6:0:10");
		reach(4);
		assertEquals("10", t.getPlayer(0).getScoreText());
		lobby.clearReceived();
		// Next round asks for a new deal with 11 again.
		press(295, 396);
		assertEquals("11", sent("11"));
		assertTrue(app.until(() -> state() == 3 && t.getState() == 1, 300));
		// Dropping the client leads to state 7; the button there returns to the title and the
		// connection ends.
		lobby.dropClient();
		reach(7);
		press(295, 396);
		assertTrue(app.until(() -> app.screenName().equals("GameScreen2"), 300));
		dropped();
		assertFalse("Ben's drawn tile is shown face up", drawnShown);
	}
}
