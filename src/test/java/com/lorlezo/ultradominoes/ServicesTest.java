/*
 * Checks the app's services under Robolectric: lobby replies are rebuilt from '@'-terminated
 * chunks, the localizer falls back from locale to language to the terms themselves, crash reports
 * reach the replaced handler, and adverts load under each consent answer. The advert tests set
 * public static fields that the ad and consent classes read, and those classes answer by posting
 * to the main looper. So each advert test idles that looper before it checks anything.
 */
package com.lorlezo.ultradominoes;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.lorlezo.ultradominoes.chain.PlayerState;
import com.lorlezo.ultradominoes.crash.CrashReporter;
import com.lorlezo.ultradominoes.crash.ReportException;
import com.lorlezo.ultradominoes.net.GameServerConnection;
import com.lorlezo.ultradominoes.storage.AssetManager;
import com.lorlezo.ultradominoes.storage.DataSource;
import com.lorlezo.ultradominoes.util.Localizer;
import com.lorlezo.ultradominoes.util.LogBuffer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	@Test
	public void serverRepliesAreReadWholeAndInOrder() throws Exception {
		try (ServerSocket server = new ServerSocket()) {
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress("127.0.0.1", 8088));
			GameServerConnection lobby = new GameServerConnection(new LogBuffer());
			lobby.connect();
			((Socket) AppHarness.get(lobby, "socket")).setSoTimeout(5000);
			Socket client = server.accept();
			Thread writer = new Thread(() -> {
				try {
					// Each reply is split over writes sent 100 ms apart, but must still come back
					// whole. For example, "1" then "2@3@" give "12" and "3", "8@9" then "0@" give
					// "8" and "90", and "7:Ana B" then "o@" give "7:Ana Bo".
					for (String part : new String[] {"1", "2@3@", "4@", "5@6@7@", "8@9", "0@", "7:Ana B", "o@", "ab", "@"}) {
						client.getOutputStream().write(part.getBytes());
						Thread.sleep(100);
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			writer.start();
			for (String reply : new String[] {"12", "3", "4", "5", "6", "7", "8", "90", "7:Ana Bo", "ab"}) {
				assertEquals(reply, lobby.readMessage());
			}
			writer.join();
			client.close();
			// After the server side closes, the next read gives null and the connection reports
			// itself disconnected.
			assertNull(lobby.readMessage());
			assertFalse(lobby.isConnected());

			lobby.connect();
			Socket again = server.accept();
			// The reply is written before the request, so it is already waiting when
			// joinPublicGame reads. The test expects "full" to yield 2 and to leave the connection
			// closed.
			again.getOutputStream().write("full@".getBytes());
			assertEquals(2, lobby.joinPublicGame("Al", 1));
			assertFalse(lobby.isConnected());
			byte[] sent = new byte[64];
			// The request arrives in a single read with no '@' appended, so it must fit in 64
			// bytes.
			assertEquals("21:Al:1", new String(sent, 0, again.getInputStream().read(sent)));
			again.close();
		}
	}

	@Test
	public void localizerFallsBackToTheLanguageThenToTheTermsThemselves() {
		AssetManager assets = new AssetManager(new LogBuffer());
		assets.setAssets(RuntimeEnvironment.getApplication().getAssets());
		// An unknown locale, an empty one and null all end with no dictionary: the language is
		// empty and terms come back unchanged.
		for (String locale : new String[] {"de_DE", "", null}) {
			Localizer words = new Localizer(locale, new DataSource(assets));
			assertEquals("", words.getLanguage());
			assertEquals("Play", words.translate("Play"));
		}
		// src/main has no dictionary, so a stand-in source answers for "pt" only
		List<String> asked = new ArrayList<>();
		Localizer words = new Localizer("pt_BR", new DataSource(assets) {
			@Override
			public String readText(String path) throws ReportException {
				asked.add(path);
				if (path.equals("data/i8ln/pt.dat")) {
					// Per the assertions below, "x\=y" keeps its backslashes as a key and maps to
					// "z\=w". The line "x", which has no '=', is passed over without failing.
					// "a=b=c" gives no entry for "a".
					return "Play=Jogar\nx\\=y=z\\=w\na=b=c";
				}
				throw new ReportException(new IOException(path));
			}
		});
		// Only two reads happen: the full-locale file fails, the language file answers, and the
		// search stops there.
		assertEquals(asList("data/i8ln/pt_BR.dat", "data/i8ln/pt.dat"), asked);
		assertEquals("pt", words.getLanguage());
		assertEquals("Jogar", words.translate("Play"));
		assertEquals("z\\=w", words.translate("x\\=y"));
		assertEquals("a", words.translate("a"));
	}

	@Test
	public void crashReporterPassesTheCrashOnAfterItsReport() {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> passed = new ArrayList<>();
		try {
			// This recorder is installed before the activity is built, so the CrashReporter that
			// replaces it passes crashes on to it.
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passed.add(e));
			// Building the controller alone, with no lifecycle call, is enough to install the
			// reporter.
			Robolectric.buildActivity(UltraDominoesActivity.class);
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
			assertTrue(handler instanceof CrashReporter);
			RuntimeException crash = new RuntimeException("crash");
			handler.uncaughtException(Thread.currentThread(), crash);
			assertEquals(asList(crash), passed);
		} finally {
			// The default handler is process-wide, so it is put back for the tests that follow.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	/** Starts the activity with the given consent answer; both adverts load exactly when filled. */
	private static UltraDominoesActivity adverts(boolean fill, boolean eea, ConsentStatus status, String error) {
		InterstitialAd.fill = fill;
		RewardedAd.fill = fill;
		ConsentInformation.inEea = eea;
		ConsentInformation.status = status;
		ConsentInformation.error = error;
		// If a consent form is shown, it loads without error and closes as NON_PERSONALIZED.
		ConsentForm.status = ConsentStatus.NON_PERSONALIZED;
		ConsentForm.error = null;
		UltraDominoesActivity activity = Robolectric.buildActivity(UltraDominoesActivity.class).setup().get();
		// The consent and ad answers are queued on the main looper as Handler posts. Idling runs
		// them, along with any posts they make in turn.
		shadowOf(Looper.getMainLooper()).idle();
		PlayerState state = AppHarness.get(activity, "state");
		assertEquals(fill, state.isInterstitialLoaded() && state.isRewardedAdLoaded());
		return activity;
	}

	@Test
	public void advertsLoadAsConsentAllows() {
		// In the EEA with unknown status, a form is built, and its NON_PERSONALIZED close sets
		// nonPersonalizedAds.
		UltraDominoesActivity activity = adverts(true, true, ConsentStatus.UNKNOWN, null);
		assertNotNull(AppHarness.get(activity, "consentForm"));
		assertTrue(AppHarness.get(activity, "nonPersonalizedAds"));
		activity = adverts(true, true, ConsentStatus.PERSONALIZED, null);
		assertNull(AppHarness.get(activity, "consentForm"));
		assertFalse(AppHarness.get(activity, "nonPersonalizedAds"));
		// A failed update ("offline") shows no form and keeps nonPersonalizedAds false, even
		// though the status field says NON_PERSONALIZED.
		activity = adverts(true, true, ConsentStatus.NON_PERSONALIZED, "offline");
		assertNull(AppHarness.get(activity, "consentForm"));
		assertFalse(AppHarness.get(activity, "nonPersonalizedAds"));
	}

	@Test
	public void anUnfilledAdvertIsLoadedAgain() {
		// These are the threads alive before the activity starts, so the retry thread can be
		// picked out as new.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		UltraDominoesActivity activity = adverts(false, false, ConsentStatus.UNKNOWN, null);
		// getEnclosingMethod is non-null only for a local or anonymous class. So this passes only
		// for a new thread whose class is a Thread subclass declared inside
		// scheduleInterstitialRetry. A plain Thread running a lambda would not match.
		assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> {
			Method from = t.getClass().getEnclosingMethod();
			return !before.contains(t) && from != null && from.getName().equals("scheduleInterstitialRetry");
		}));
		InterstitialAd.fill = true;
		// With fill now true, the test expects this empty message 1, once the looper runs it, to
		// leave the interstitial loaded without waiting on the retry thread.
		AppGlobals.handler.sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((PlayerState) AppHarness.get(activity, "state")).isInterstitialLoaded());
	}
}
