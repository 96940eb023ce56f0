/*
 * Checks start-up through AppHarness under Robolectric. A first start shows the tutorial, while a
 * stored startup count leads to GameScreen2. Settings are written to settings.xml on pause with
 * XML escaping and read back at the next start.
 */
package com.lorlezo.ultradominoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorlezo.ultradominoes.chain.Settings2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsTheTutorialAndLaterStartsTheTitle() {
		AppHarness first = AppHarness.firstStart();
		first.frames(2);
		assertEquals("TutorialScreen", first.screenName());
		first.controller.pause().stop().destroy();

		// A settings file with startups 3 marks this as a later start.
		AppHarness later = AppHarness.start("<startups>3</startups>");
		later.frames(2);
		assertEquals("GameScreen2", later.screenName());
	}

	@Test
	public void settingsAreSavedOnPauseAndLoadedAtTheNextStart() throws Exception {
		AppHarness app = AppHarness.start("<startups>3</startups><player_name>Ana &amp; Bo</player_name><wins>2</wins>");
		Settings2 profile = app.game.getSettings();
		assertEquals("Ana & Bo", profile.getPlayerName());
		profile.setPlayerName("Cy <3");
		profile.recordResult(true);
		profile.recordResult(false);
		app.controller.pause().stop().destroy();

		File saved = new File(app.activity.getFilesDir(), "settings.xml");
		String xml = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
		// The startup count went from 3 to 4 at this start, and the name's "<" is escaped.
		assertTrue(xml, xml.contains("<player_name>Cy &lt;3</player_name>") && xml.contains("<startups>4</startups>"));

		Settings2 loaded = AppHarness.restart().game.getSettings();
		assertEquals("Cy <3", loaded.getPlayerName());
		// Restarting counts once more, so the 4 that was saved becomes 5.
		assertEquals(5, loaded.getStartups());
		assertFalse(loaded.isFirstRun());
		// Two wins plus one gives 3, and losses, absent at first, become 1.
		assertTrue(loaded.toXml(), loaded.toXml().contains("<wins>3</wins><losses>1</losses>"));
	}
}
