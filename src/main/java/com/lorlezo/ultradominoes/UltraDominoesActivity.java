/*
 * Hosts the game: onCreate reads the saved profile, builds a GameContext with its PlayerState,
 * assets, audio, server connection, data source and localizer, and hands it to the GameView. Other
 * code reaches the UI thread by posting message codes to the static main-looper handler, which
 * loads or shows interstitial and rewarded ads, opens the name dialog, shares, opens store pages,
 * requests a review or finishes. Results go back as flags on the shared PlayerState. Ads are first
 * requested from the consent callbacks, a failed ad load retries after 30 seconds, onPause saves
 * the profile and onStop disconnects from the server.
 */
package com.lorlezo.ultradominoes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.lorlezo.ultradominoes.chain.PlayerState;
import com.lorlezo.ultradominoes.chain.Settings2;
import com.lorlezo.ultradominoes.crash.CrashReporter;
import com.lorlezo.ultradominoes.storage.AssetManager;
import com.lorlezo.ultradominoes.storage.DataSource;
import com.lorlezo.ultradominoes.net.AudioPlayer;
import com.lorlezo.ultradominoes.net.GameServerConnection;
import com.lorlezo.ultradominoes.session.GameContext;
import com.lorlezo.ultradominoes.util.Localizer;
import com.lorlezo.ultradominoes.util.LogBuffer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

public class UltraDominoesActivity extends Activity
{
	/**
	 * Built in the constructor on the main looper and copied to AppGlobals.handler, so messages
	 * posted from any thread run on the UI thread where dialogs and ad calls belong.
	 */
	private static Handler handler;

	private GameContext             game;
	private GameView                gameView;
	private InterstitialAd          interstitialAd;
	private RewardedAd              rewardedAd;
	/**
	 * Shared with the GameContext built in onCreate; this class writes ad, dialog, review and
	 * back-press results into it.
	 */
	private PlayerState             state;
	/**
	 * Read from the settings XML in onCreate and written back in every onPause.
	 */
	private Settings2               profile;
	private ReviewManager           reviewManager;
	/**
	 * Set by the consent callbacks before they call loadAds; buildAdRequest reads it for every
	 * request.
	 */
	private boolean                 nonPersonalizedAds;
	private ConsentForm             consentForm;

	public UltraDominoesActivity()
	{
		// The instanceof check keeps a recreated activity from installing a second CrashReporter;
		// devices whose model contains "sdk" get none.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter))
		{
			if (!Build.MODEL.toLowerCase().contains("sdk"))
				Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
		}
		handler = new Handler (Looper.getMainLooper(), new Handler.Callback ()
		{
			@Override
			public boolean handleMessage (Message msg)
			{
				// Codes: -1 finish, 1 and 2 load and show the interstitial, 3 and 4 the rewarded
				// ad, 5 share, 6 this app's store page, 8 name dialog, 9 another package's store
				// page, 10 review. Unlisted codes are consumed and ignored.
				switch (msg.what)
				{
					case -1:
						// Clean shutdown
						UltraDominoesActivity.this.finish();
						break;
					case 1:
						UltraDominoesActivity.this.loadInterstitial();
						break;
					case 2:
						UltraDominoesActivity.this.showInterstitial();
						break;
					case 8:
						// msg.obj carries the dialog mode; its string form must parse as an int,
						// or NumberFormatException is thrown on the UI thread.
						UltraDominoesActivity.this.showNameDialog(Integer.parseInt(msg.obj.toString()));
						break;
					case 3:
						UltraDominoesActivity.this.loadRewardedAd();
						break;
					case 4:
						UltraDominoesActivity.this.showRewardedAd();
						break;
					case 5:
						UltraDominoesActivity.this.shareGame();
						break;
					case 6:
						UltraDominoesActivity.this.openAppStore();
						break;
					case 9:
						UltraDominoesActivity.this.openStoreListing(msg.obj.toString());
						break;
					case 10:
						UltraDominoesActivity.this.requestReview();
						break;
				}
				return true;
			}
		});
		// Each constructed instance overwrites these globals, so they refer to the most recently
		// created activity.
		AppGlobals.context  = this;
		AppGlobals.handler  = handler;
	}

	private AdRequest buildAdRequest()
	{
        final Bundle extras = new Bundle();
        // "npa" set to "1" in the AdMob extras marks the request as non-personalized; otherwise
        // the bundle goes out empty.
        if (nonPersonalizedAds)
        	extras.putString("npa", "1");

		return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
	}

	private void loadAds()
	{
		loadInterstitial();
		loadRewardedAd();
	}

	private void loadInterstitial()
	{
		final AdRequest request = buildAdRequest();
		// The ad unit id is kept Base64-encoded and decoded on each call; the callbacks either
		// hold the ad or schedule a retry.
		InterstitialAd.load(this, new String(Base64.decode("Y2EtYXBwLXB1Yi00NDk0MjM5NzQ4MDA4MDczLzEzNzIzMTA3MDE=", 0)), request, new InterstitialAdLoadCallback()
		{
			@Override
			public void onAdFailedToLoad (LoadAdError error)
			{
				// Every failure schedules another attempt, so loading repeats every 30 seconds
				// until one succeeds.
				scheduleInterstitialRetry();
			}

			@Override
			public void onAdLoaded (InterstitialAd interstitialAd)
			{
				UltraDominoesActivity.this.interstitialAd = interstitialAd;
				// The interstitial-loaded flag is set only once an interstitial is held.
				state.setInterstitialLoaded(true);
			}
		});
	}

	private void loadRewardedAd()
	{
		final AdRequest request = buildAdRequest();
		RewardedAd.load(this, new String(Base64.decode("Y2EtYXBwLXB1Yi00NDk0MjM5NzQ4MDA4MDczLzc4OTY1NzE5NzE=", 0)), request, new RewardedAdLoadCallback()
		{
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError)
			{
				scheduleRewardedRetry();
			}

			@Override
			public void onAdLoaded(RewardedAd rewardedAd)
			{
				UltraDominoesActivity.this.rewardedAd = rewardedAd;
				// Tells the game through PlayerState that a rewarded ad can be offered;
				// showRewardedAd clears it again.
				state.setRewardedAdLoaded(true);
			}
		});
	}

	private void scheduleInterstitialRetry()
	{
		// The wait runs on a separate thread to keep the UI thread free, and the reload is posted
		// as message 1 so it runs back on the main looper. An interrupt only cuts the wait short.
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(30 * 1000);
				}
				catch (InterruptedException e)
				{
				}
				AppGlobals.handler.sendEmptyMessage (1);
			}
		}.start();
	}

	private void scheduleRewardedRetry()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(30 * 1000);
				}
				catch (InterruptedException e)
				{
				}
				// Same pattern as the interstitial retry, posting message 3 after the 30-second
				// wait.
				AppGlobals.handler.sendEmptyMessage (3);
			}
		}.start();
	}

	private void shareGame()
	{
		try
		{
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// Shares the web store link for this app's own package id.
			final String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
			intent.putExtra(Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(intent, "Share using"));
		}
		catch (final Exception e)
		{
			// Any failure building or starting the chooser ends in a toast instead of an
			// exception.
			Toast.makeText(getApplicationContext(), "Sharing failed", Toast.LENGTH_LONG).show();
		}
	}

	private void showInterstitial()
	{
		// With no ad held, the ad-showing flag is cleared at once so the game does not wait; a new
		// load starts.
		if (interstitialAd == null)
		{
			state.setAdShowing(false);
			loadInterstitial();
		}
		else
		{
			// Dismissal and show failure are handled the same: release the game, drop the used ad
			// so it is shown at most once, and load the next.
			interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
			{
				@Override
				public void onAdDismissedFullScreenContent()
				{
					state.setAdShowing(false);
					interstitialAd = null;
					loadInterstitial();
				}

				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError)
				{
					state.setAdShowing(false);
					interstitialAd = null;
					loadInterstitial();
				}
			});
			interstitialAd.show(this);
		}
	}

	private void showRewardedAd()
	{
		if (rewardedAd == null)
		{
			// With nothing held, both flags drop at once and a new load starts; the reward flags
			// stay untouched, so the game sees no reward.
			state.setRewardedAdLoaded(false);
			state.setAdShowing(false);
			rewardedAd = null;
			loadRewardedAd();
		}
		else
		{
			// Both callbacks reset the same flags and reload; they leave the reward flags set by
			// the listener below for the game to read.
			rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback()
			{
				@Override
				public void onAdDismissedFullScreenContent()
				{
					state.setRewardedAdLoaded(false);
					state.setAdShowing(false);
					rewardedAd = null;
					loadRewardedAd();
				}

				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError)
				{
					state.setRewardedAdLoaded(false);
					state.setAdShowing(false);
					rewardedAd = null;
					loadRewardedAd();
				}
			});
			rewardedAd.show(this, new OnUserEarnedRewardListener()
			{
				@Override
				public void onUserEarnedReward(RewardItem rewardItem)
				{
					// Only this reward listener sets the ad-watched and create-requested flags.
					// The dismiss paths only clear rewarded-ad-loaded and ad-showing.
					state.setAdWatched(true);
					state.setCreateRequested(true);
				}
			});
		}
	}

	private void openAppStore()
	{
		// The market: scheme needs a store app; without one, ActivityNotFoundException leads to
		// the web address instead.
		final Uri uri    = Uri.parse("market://details?id=" + getPackageName());
		final Intent i   = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
		    startActivity(i);
		}
		catch (ActivityNotFoundException e)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
		}
	}

	private void requestReview()
	{
		// Kept because inside the listeners this refers to the listener, not the activity.
		final UltraDominoesActivity activity = this;
		// Two asynchronous steps: requestReviewFlow fetches a ReviewInfo, then launchReviewFlow
		// shows the review sheet; the external-screen flag stays set until one of the completion
		// listeners runs.
		final Task<ReviewInfo> request = reviewManager.requestReviewFlow();
		request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>()
		{
			@Override
			public void onComplete(Task<ReviewInfo> task)
			{
				if (task.isSuccessful())
				{
					final ReviewInfo reviewInfo = task.getResult();
					final Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
					flow.addOnCompleteListener(new OnCompleteListener<Void>()
					{
						@Override
						public void onComplete(Task<Void> task)
						{
							// The review's flag is cleared on every outcome of the request.
							game.getPlayerState().setExternalScreenShowing(false);
						}
					});
				}
				else
					game.getPlayerState().setExternalScreenShowing(false);
			}
		});
	}

	private void showNameDialog (final int mode)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Mode 1 is create and mode 2 is join. Every other value gets the name title, but only
		// mode 0 prefills and saves the player name; other modes write the game name.
		switch (mode)
		{
			default:
				builder.setTitle(game.getLocalizer().translate("Enter player name"));
				break;
			case 1:
				builder.setTitle(game.getLocalizer().translate("Create private game"));
				break;
			case 2:
				builder.setTitle(game.getLocalizer().translate("Join private game"));
				break;
		}

		final EditText input = new EditText (this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		if (mode == 0)
			input.setText(profile.getPlayerName());
		// Filters run in order: the first keeps letters and digits up to code 255 plus spaces,
		// then LengthFilter caps the text at 10 characters. Typing "Ana_Lé!€" leaves "AnaLé": the
		// underscore and ! are not letters or digits and € is above 255.
		input.setFilters(new InputFilter[]{
			new InputFilter()
			{
				@Override
				public CharSequence filter (CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
				{
					final StringBuilder filtered = new StringBuilder();
                    for (int i = start; i < end; i++)
                    {
                        final char character = source.charAt(i);
						// Control characters and the space sit at or below ' ', so this branch
						// rejects them too; only the plain space is put back.
						if (character <= ' ' || character > 255 || !Character.isLetterOrDigit (character))
                        {
                            if (character == ' ')
                            	filtered.append(character);
                        }
                        else
                        	filtered.append(character);
                    }
                    // A non-null return replaces the inserted text, so a chunk with nothing
                    // allowed inserts nothing.
                    return filtered;
				}
			},
			new InputFilter.LengthFilter(10)
		});

		builder.setView(input);
		builder.setPositiveButton(mode == 1 ? game.getLocalizer().translate("Create") : (mode == 2 ? game.getLocalizer().translate("Join") : game.getLocalizer().translate("OK")), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick (DialogInterface dialog, int which)
			{
				// Mode 0 stores the trimmed player name, replacing an all-space entry with
				// "Player"; other modes store the trimmed game name, which may be empty, unlike
				// the null that Cancel stores.
				if (mode == 0)
				{
					profile.setPlayerName(input.getText().toString().trim());
					if (profile.getPlayerName().length() == 0)
						profile.setPlayerName("Player");
				}
				else
					state.setGameName(input.getText().toString().trim());
				// The dialog state is reset on every way out of the dialog: OK, Cancel and
				// dismissal.
				state.setDialogState(0);
			}
		});
		builder.setNegativeButton (game.getLocalizer().translate("Cancel"), new DialogInterface.OnClickListener()
		{
			public void onClick (final DialogInterface dialog, final int which)
			{
				// For modes 1 and 2 a null game name records that none was given.
				if (mode != 0)
					state.setGameName(null);
				state.setDialogState(0);
				// cancel() also triggers the OnCancelListener below, which applies the same reset
				// again, so these writes must stay repeatable.
				dialog.cancel();
			}
		});
		// Covers back-key and outside-touch dismissal, which reach neither button listener.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel (DialogInterface dialog)
			{
				if (mode != 0)
					state.setGameName(null);
				state.setDialogState(0);
				dialog.cancel();
			}
		});

		builder.show();
	}

	private void openStoreListing(final String packageName)
	{
		// Same market-then-web fallback as openAppStore, for a package name sent with message 9.
		final Uri    uri = Uri.parse("market://details?id=" + packageName);
		final Intent i   = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
			startActivity(i);
		}
		catch (final ActivityNotFoundException e)
		{
			startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}

	private void showConsentForm()
	{
		URL privacyUrl = null;
		try
		{
			// The address the consent form links as privacy policy is kept Base64-encoded; if it
			// does not parse, the builder receives null.
			privacyUrl = new URL(new String(Base64.decode("aHR0cHM6Ly93d3cucGFyYWxsZWxyZWFsaXRpZXMuY28udWsvYWJvdXQ=", 0)));
		}
		catch (MalformedURLException e)
		{
		}

		consentForm = new ConsentForm.Builder(UltraDominoesActivity.this, privacyUrl).withListener(new ConsentFormListener()
		{
			@Override
			public void onConsentFormError (String errorDescription)
			{
			}

			@Override
			public void onConsentFormClosed (ConsentStatus consentStatus, Boolean userPrefersAdFree)
			{
				// The form's result is not read here: each close requests non-personalized ads,
				// then loads both ad types.
				nonPersonalizedAds = true;
				loadAds();
			}

			@Override
			public void onConsentFormLoaded ()
			{
				// consentForm.show() is called except when the device model contains "sdk", in which
				// case ads load without it.
				if (!Build.MODEL.toLowerCase().contains("sdk"))
					consentForm.show();
				else
					loadAds();
			}

			@Override
			public void onConsentFormOpened ()
			{
			}
		}).withNonPersonalizedAdsOption().build();
		// load() is asynchronous; the form appears only from onConsentFormLoaded.
		consentForm.load();
	}

	@Override
	public void onBackPressed()
	{
		// Back never finishes the activity here; it only sets the back-pressed flag. Finishing goes
		// through handler message -1.
		state.setBackPressed(true);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		// The splash theme is applied only up to API 30 and must be set before super.onCreate to
		// take effect.
		if (Build.VERSION.SDK_INT <= 30)
			setTheme(R.style.splashScreenTheme);
		super.onCreate(savedInstanceState);

		final LogBuffer log = new LogBuffer();
		final AssetManager assetManager = new AssetManager(log);
		assetManager.setFilesDir(getFilesDir());
		assetManager.setAssets(getAssets());
		
		// Window features must be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		reviewManager = ReviewManagerFactory.create(this);
		profile = new Settings2();
		Element profileNode = assetManager.readSettingsXml();
		// Without a saved settings element the profile keeps its defaults.
		if (profileNode != null)
			profile.load(profileNode);
		// Replaces whatever avatar name was loaded with the package name on every start.
		profile.setAvatarName(getPackageName());

		state = new PlayerState();
		// The review is requested when the startup count is 0, 10, 20 and so on.
		if ((profile.getStartups() % 10) == 0)
			state.setExternalScreenRequested(true);

		// All services are set on the context before attachGame passes it to the renderer.
		game = new GameContext(state, profile);
		game.setLog(log);
		game.setAssetManager(assetManager);
		game.setAudioPlayer(new AudioPlayer());
		game.setServerConnection(new GameServerConnection(game.getLog()));

		Locale currentLocale = getResources().getConfiguration().locale;
		final DataSource dataSource = new DataSource(assetManager);
		game.setDataSource(dataSource);
		// A missing locale reaches the Localizer as null; otherwise as its string form, such as
		// "en_GB".
		final Localizer localizer = new Localizer(currentLocale == null ? null : currentLocale.toString(), dataSource);
		game.setLocalizer(localizer);

		setContentView(R.layout.main_activity);
		gameView = (GameView)findViewById (R.id.gameview);
		gameView.attachGame(game);

		// Ads are enabled only for English locales with a region: "en_US" passes, while plain "en"
		// or "fr_FR" does not.
		state.setAdsEnabled(currentLocale != null && currentLocale.toString().startsWith("en_"));

		final String name = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// The platform's per-device ANDROID_ID is stored as the device id in PlayerState.
		state.setDeviceId(name);

		final ConsentInformation consentInformation = ConsentInformation.getInstance (this);
		// The publisher id for the consent lookup is kept Base64-encoded.
		final String[] publisherIds = new String[]{new String(Base64.decode("cHViLTQ0OTQyMzk3NDgwMDgwNzM=", 0))};
		MobileAds.initialize(this);
		// Ad audio plays at a tenth of the app volume.
		MobileAds.setAppVolume(0.1f);
		// Devices listed here receive test ads instead of live ones.
		final List<String> testDeviceIds = new ArrayList<>();
		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		testDeviceIds.add(new String(Base64.decode("ODFFM0UyMTgxOENFMjQ1NEYxRkRENjA0NzU0MDdCRkY=", 0)));
		final RequestConfiguration.Builder configuration = new RequestConfiguration.Builder();
		configuration.setTestDeviceIds(testDeviceIds);
		MobileAds.setRequestConfiguration(configuration.build());

		// Ads are first requested from this callback, directly or through the consent form.
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener()
		{
			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription)
			{
				// When consent info cannot be fetched, ads are loaded with personalization
				// allowed.
				nonPersonalizedAds = false;
				loadAds();
			}

			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus)
			{
				// At an EEA or unknown location the stored status decides; elsewhere ads load with
				// nonPersonalizedAds at its default false.
				if (consentInformation.isRequestLocationInEeaOrUnknown())
				{
					// Unknown consent: ask the user before loading ads
					if (consentStatus == ConsentStatus.UNKNOWN)
						showConsentForm();
					else
					{
						// PERSONALIZED yields false and NON_PERSONALIZED yields true before
						// loading.
						nonPersonalizedAds = consentStatus == ConsentStatus.NON_PERSONALIZED;
						loadAds();
					}
				}
				else
					loadAds();
			}
		});
	}

	@Override
	public void onPause()
	{
		// The GL thread pauses first, then the profile is saved and flushed so settings persist if
		// the process is killed while in the background.
		if (gameView != null)
			gameView.onPause();
		AssetManager assetManager = game.getAssetManager();
		assetManager.saveProfile(profile);
		assetManager.flush();
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The GL thread resumes after the activity; GameView ignores this until a renderer is
		// attached.
		if (gameView != null)
			gameView.onResume();
	}

	@Override
	protected void onStop()
	{
		// The server connection is closed on every stop, including when the app only goes to the
		// background.
		final GameServerConnection conn = game.getServerConnection();
		if (conn != null)
			conn.disconnect();
		super.onStop();
	}
}
