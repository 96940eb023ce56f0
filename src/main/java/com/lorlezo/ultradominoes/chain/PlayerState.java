/*
 * Holds the screen number, online seat, dialog state, ad flags and score, each behind a plain
 * getter and setter, plus a single Tween for screen fades. Callers raise requests through the
 * setters and read them back later. A back press is consumed when read, while every other flag
 * keeps its value until its setter changes it.
 */
package com.lorlezo.ultradominoes.chain;

import com.lorlezo.ultradominoes.font.Tween;

/**
 * State that the activity and the screens share: the screen shown, online play, the name dialog,
 * adverts and the review. Only the fades and isBackPressed() do more than get or set.
 */
public class PlayerState {

	private boolean online;
	private boolean adShowing;
	private boolean externalScreenShowing;
	private int localSeat;
	private int screen;
	private String deviceId;
	private String gameName;
	private int score;
	private boolean interstitialLoaded;
	private boolean adsEnabled;
	private boolean backPressed;
	private boolean createRequested;
	private boolean externalScreenRequested;
	private boolean rewardedAdLoaded;
	/**
	 * A single final Tween is reused for every fade, so getFade() returns the same object that
	 * startFadeIn and startFadeOut restart.
	 */
	private final Tween fade = new Tween();
	private int dialogState;
	private boolean adWatched;
	/** 0 muggins, 1 blocking. */
	private int gameType;
	private int playerCount;

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setAdShowing(boolean adShowing) {
		this.adShowing = adShowing;
	}

	public void setExternalScreenShowing(boolean externalScreenShowing) {
		this.externalScreenShowing = externalScreenShowing;
	}

	public void switchScreen(int screen) {
		this.screen = screen;
	}

	public void setRewardedAdLoaded(boolean rewardedAdLoaded) {
		this.rewardedAdLoaded = rewardedAdLoaded;
	}

	public void setAdWatched(boolean adWatched) {
		this.adWatched = adWatched;
	}
	
	/**
	 * Both fades call start with the same first four arguments and differ only in the last flag.
	 */
	public void startFadeIn() {
		fade.start(0, 0, 0, 15, true);
	}
	
	public void startFadeOut() { 
		fade.start(0, 0, 0, 15, false);
	}
	
	public int getDialogState() {
		return dialogState;
	}
	
	public Tween getFade() {
		return fade;
	}
	
	public int getScore() {
		return score;
	}

	public int getLocalSeat() {
		return localSeat;
	}

	public String getGameName() {
		return gameName;
	}

	public int getScreen() {
		return screen;
	}
	
	/**
	 * True when adverts are off or the reward was earned.
	 */
	public boolean isPlayable() {
		// Example: with ads enabled and no reward watched this gives false; with ads disabled it
		// gives true whatever adWatched holds.
		return !adsEnabled || adWatched;
	}

	public boolean isInterstitialLoaded() {
		return interstitialLoaded;
	}

	/**
	 * Returns the flag once and clears it, so a second call gives false until setBackPressed(true).
	 */
	public boolean isBackPressed() {
		boolean p = backPressed;
		backPressed = false;
		return p;
	}

	public boolean isCreateRequested() {
		return createRequested;
	}

	public boolean isExternalScreenRequested() {
		return externalScreenRequested;
	}

	public boolean isAdsEnabled() {
		return adsEnabled;
	}

	public boolean isOnline() {
		return online;
	}

	public boolean isAdShowing() {
		return adShowing;
	}

	public boolean isExternalScreenShowing() {
		return externalScreenShowing;
	}
	
	public boolean isRewardedAdLoaded() {
		return rewardedAdLoaded;
	}

	public boolean isAdWatched() {
		return adWatched;
	}

	public int getGameType() {
		return gameType;
	}

	public void setGameType(int gameType) {
		this.gameType = gameType;
	}

	public int getPlayerCount() {
		return playerCount;
	}

	public void setPlayerCount(int playerCount) {
		this.playerCount = playerCount;
	}

	public void setInterstitialLoaded(boolean interstitialLoaded) {
		this.interstitialLoaded = interstitialLoaded;
	}

	/**
	 * Passing true arms the flag that the next isBackPressed() call reads and clears.
	 */
	public void setBackPressed(boolean backPressed) {
		this.backPressed = backPressed;
	}

	public void setCreateRequested(boolean createRequested) {
		this.createRequested = createRequested;
	}

	public void setDialogState(int dialogState) {
		this.dialogState = dialogState;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setExternalScreenRequested(boolean externalScreenRequested) {
		this.externalScreenRequested = externalScreenRequested;
	}

	public void setAdsEnabled(boolean adsEnabled) {
		this.adsEnabled = adsEnabled;
	}

	public void setLocalSeat(int localSeat) {
		this.localSeat = localSeat;
	}

}
