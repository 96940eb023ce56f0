/*
 * Exercises the title and its menus end to end through AppHarness. Buttons are found by their
 * private field names in the current screen and pressed by tapping inside them. Screens are told
 * apart by class name and by the private state field. Outside effects are checked through the
 * intents the activity starts and the messages left on AppGlobals.handler. Each test builds its
 * own activity, most from a later start at the title.
 */
package com.lorlezo.ultradominoes;

import static com.lorlezo.ultradominoes.AppHarness.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.lorlezo.ultradominoes.chain.ChainController;
import com.lorlezo.ultradominoes.chain.Domino;
import com.lorlezo.ultradominoes.lobby.LobbyServer;
import com.lorlezo.ultradominoes.net.GameServerConnection;
import com.lorlezo.ultradominoes.ui.Button;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	// GameScreen2 states: 1 title, 2 muggins/blocking, 6 join/create, 7 options
	private static int state(AppHarness a) {
		return get(a.screen(), "state");
	}

	private static void press(AppHarness a, String button) {
		Button b = get(a.screen(), button);
		// Taps 20 pixels in from the button's posX, posY corner on the 800 by 480 grid, then draws
		// the frame that reads the tap.
		a.tap(b.posX + 20, b.posY + 20);
	}

	/** Waits for the screen, then past its opening fade. */
	private static void enter(AppHarness a, String screen) {
		assertTrue(a.screenName(), a.until(() -> a.screenName().equals(screen), 40));
		// The 17 extra frames are taken as the length of the opening fade.
		a.frames(17);
	}

	private static AppHarness options() {
		AppHarness a = AppHarness.title();
		press(a, "optionsButton");
		assertEquals(7, state(a));
		return a;
	}

	private static Intent started(AppHarness a) {
		// Idling first runs anything the activity posted, so a start made through the handler is
		// recorded; getNextStartedActivity returns null when there was none.
		a.idle();
		return shadowOf(a.activity).getNextStartedActivity();
	}

	/** Runs the input and one frame without running the main looper: did the game ask to quit (message -1)? */
	private static boolean quits(AppHarness a, Runnable input) {
		// A -1 left over from earlier input is removed, so only this input can make hasMessages
		// true; the looper is not idled, so the message is still queued when checked.
		AppGlobals.handler.removeMessages(-1);
		input.run();
		a.surface.drawFrames(1);
		return AppGlobals.handler.hasMessages(-1);
	}

	@Test
	public void titleButtonsOpenTheirMenusAndBackReturns() {
		AppHarness app = AppHarness.title();
		assertEquals(1, state(app));
		press(app, "playOfflineButton");
		assertEquals(2, state(app));
		assertFalse(app.state.isOnline());
		app.back();
		assertEquals(1, state(app));
		press(app, "playOnlineButton");
		assertEquals(6, state(app));
		press(app, "backButton");
		assertEquals(1, state(app));
		press(app, "optionsButton");
		assertEquals(7, state(app));
		app.back();
		assertEquals(1, state(app));
	}

	@Test
	public void rateOpensTheStoreAndExitOrBackKeyFinishes() {
		AppHarness app = AppHarness.title();
		press(app, "rateButton");
		Intent rate = started(app);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.lorlezo.ultradominoes", rate.getDataString());
		assertTrue(quits(app, app.activity::onBackPressed));
		Button exit = get(app.screen(), "exitButton");
		// touch rather than tap, so the one frame drawn inside quits is the frame that reads the
		// press.
		assertTrue(quits(app, () -> app.touch(exit.posX + 20, exit.posY + 20)));
		// Idling delivers the -1 message, after which the activity is finishing.
		app.idle();
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void editNameDialogFiltersAndSavesTheName() {
		AppHarness app = AppHarness.start("<startups>4</startups><player_name>Ana</player_name>");
		app.frames(20);
		press(app, "optionsButton");
		press(app, "editNameButton");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Enter player name", shadowOf(dialog).getTitle().toString());
		EditText input = (EditText) shadowOf(dialog).getView();
		assertEquals("Ana", input.getText().toString());
		// While the dialog is up, the dialog state is 1 and a tap on the help button leaves the
		// options screen open.
		press(app, "helpButton");
		assertEquals(7, state(app));
		assertEquals(1, app.state.getDialogState());
		input.setText("Bob");
		// Cancel keeps the stored name and sets the dialog state back to 0.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		app.idle();
		assertEquals("Ana", app.game.getSettings().getPlayerName());
		assertEquals(0, app.state.getDialogState());

		press(app, "editNameButton");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		input = (EditText) shadowOf(dialog).getView();
		input.setText(" Al_ex\t 9é€Жxyz");
		// The field filters as the text is set: the underscore, the tab, the euro sign and the
		// Cyrillic letter are dropped and é is kept. The expected text is ten characters long, so
		// the final z is not kept. Saving then trims the leading space.
		assertEquals(" Alex 9éxy", input.getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		assertEquals("Alex 9éxy", app.game.getSettings().getPlayerName());
		assertEquals(0, app.state.getDialogState());

		press(app, "editNameButton");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("  ");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle();
		// A blank name is saved as Player.
		assertEquals("Player", app.game.getSettings().getPlayerName());
	}

	@Test
	public void shareSendsAChooserWithTheStoreLink() {
		AppHarness app = options();
		press(app, "shareButton");
		Intent chooser = started(app);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The SEND intent travels inside the chooser as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("https://play.google.com/store/apps/details?id=com.lorlezo.ultradominoes",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void helpTutorialTurnsFifteenPagesThenReturnsToTheTitle() {
		AppHarness app = options();
		press(app, "helpButton");
		enter(app, "TutorialScreen");
		for (int page = 1; page <= 14; page++) {
			// After tap n, the page field reads n, for n up to 14.
			app.tap(400, 240);
			assertEquals(page, (int) get(app.screen(), "page"));
		}
		// The fifteenth tap leaves page at 14 and starts the return to the title, which enter then
		// waits for.
		app.tap(400, 240);
		assertEquals(14, (int) get(app.screen(), "page"));
		enter(app, "GameScreen2");
		assertEquals(1, app.state.getScreen());
		assertEquals(1, state(app));
	}

	@Test
	public void firstStartTutorialBackKeyReturnsToTheTitle() {
		AppHarness app = AppHarness.firstStart();
		enter(app, "TutorialScreen");
		// One page is turned first, so back is pressed in the middle of the tutorial rather than
		// on its opening page.
		app.tap(400, 240);
		assertEquals(1, (int) get(app.screen(), "page"));
		app.back();
		enter(app, "GameScreen2");
		assertEquals(1, app.state.getScreen());
		assertEquals(1, state(app));
	}

	@Test
	public void aboutBackButtonAndBackKeyReturnToTheTitle() {
		AppHarness app = options();
		press(app, "aboutButton");
		enter(app, "AboutScreen");
		press(app, "backButton");
		enter(app, "GameScreen2");
		assertEquals(1, state(app));
		press(app, "optionsButton");
		press(app, "aboutButton");
		enter(app, "AboutScreen");
		app.back();
		enter(app, "GameScreen2");
		assertEquals(1, state(app));
	}

	@Test
	public void moreGamesLinksTheDaysThreeGamesAndBackReturns() {
		String[] games = {"match3warriors", "ddddd", "ultrarummy", "ultrarummy2", "summation2", "wordtris",
				"rockpaperscissorsbattleroyale", "ultrateenpatti", "puzzlegame", "stickortwist", "mazegame"};
		// The first tile links index day-of-year mod 11 and the next two follow with wrapping: on
		// day 10 the tiles are 10, 0 and 1.
		int first = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		AppHarness app = options();
		press(app, "moreGamesButton");
		enter(app, "MoreGamesScreen");
		for (int i = 0; i < 3; i++) {
			// Tile centres on the 800 grid: 58 + 75 is 133, then 399 and 665.
			app.tap(58 + 266 * i + 75, 150);
			Intent link = started(app);
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals("market://details?id=com.lorlezo." + games[(first + i) % games.length], link.getDataString());
		}
		// A tap away from the tiles starts nothing.
		app.tap(20, 20);
		assertNull(started(app));
		press(app, "backButton");
		enter(app, "GameScreen2");
		assertEquals(1, state(app));
	}

	@Test
	public void everyTenthStartAsksForAReviewAndTheTitleWaitsForIt() {
		// A stored startups of 4 does not request the review; a stored startups of 9 does.
		assertFalse(AppHarness.start("<startups>4</startups>").state.isExternalScreenRequested());
		AppHarness app = AppHarness.start("<startups>9</startups>");
		assertTrue(app.state.isExternalScreenRequested());
		// Frames are drawn without idling the looper, so message 10 is still on the handler when
		// checked below.
		for (int i = 0; i < 30 && !app.state.isExternalScreenShowing(); i++) {
			app.surface.drawFrames(1);
		}
		assertTrue(app.state.isExternalScreenShowing());
		assertFalse(app.state.isExternalScreenRequested());
		assertTrue(AppGlobals.handler.hasMessages(10));
		// The first press on the options button only ends the external screen and leaves the title
		// at state 1; the second press opens options.
		press(app, "optionsButton");
		assertEquals(1, state(app));
		assertFalse(app.state.isExternalScreenShowing());
		press(app, "optionsButton");
		assertEquals(7, state(app));
	}

	@Test
	public void stoppingTheActivityDisconnectsTheServer() throws Exception {
		// A local lobby on port 8088 that the connection must reach within three seconds; it is
		// closed when the test ends.
		try (LobbyServer lobby = new LobbyServer(8088)) {
			AppHarness app = AppHarness.title();
			GameServerConnection connection = app.game.getServerConnection();
			connection.connect();
			assertTrue(lobby.awaitClient(3000));
			assertTrue(connection.isConnected());
			// Pausing and then stopping the activity is enough to drop the connection.
			app.controller.pause().stop();
			assertFalse(connection.isConnected());
		}
	}

	@Test
	public void titleChainOpensWithTheDoubleSixAndAddsMatchingTiles() {
		AppHarness app = AppHarness.title();
		ChainController table = get(app.screen(), "table");
		List<Domino> chain = table.getChain();
		// Draws up to 400 frames until the title's chain holds three tiles, and records before
		// each frame which values the end tiles leave open.
		for (int i = 0; i < 400 && chain.size() < 3; i++) {
			Set<Integer> open = new HashSet<>();
			for (Domino end : (Domino[]) get(table, "ends")) {
				if (end != null) {
					// A low value counts when the end is visible, or is dragging and also dragged
					// or hit; a high value counts when the end is enabled.
					if (end.visible || end.dragging && (end.dragged || end.hit)) open.add(end.getLow());
					if (end.enabled) open.add(end.getHigh());
				}
			}
			int size = chain.size();
			app.frames(1);
			if (chain.size() > size) {
				Domino tile = chain.get(size);
				// Every placed tile is flipped, the first is 6:6, each later one matches an open
				// value (its high when visible, otherwise its low), and it is no longer in the
				// hand.
				assertTrue(tile.isFlipped());
				if (size == 0) {
					assertEquals("6:6", tile.toString());
				} else {
					assertTrue(tile + " on " + open, open.contains(tile.visible ? tile.getHigh() : tile.getLow()));
				}
				assertFalse(((List<?>) get(table, "hand")).contains(tile));
			}
		}
		assertEquals(3, chain.size());
	}
}
