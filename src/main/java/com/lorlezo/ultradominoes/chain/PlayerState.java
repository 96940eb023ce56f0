package com.lorlezo.ultradominoes.chain;

import com.lorlezo.ultradominoes.font.Tween;

/**
 * Plain state for one seat. Only consumePending() does more than get or set.
 */
public class PlayerState {

	private boolean active;
	private boolean hidden;
	private boolean enabled;
	private int playerIndex;
	private int seat;
	private String name;
	private String title;
	private int score;
	private boolean ready;
	private boolean locked;
	private boolean pending;
	private boolean winner;
	private boolean highlighted;
	private boolean selected;
	private final Tween effects = new Tween();
	private int handCount;
	private boolean forced;
	/** 0 muggins, 1 blocking. */
	private int gameType;
	private int playerCount;

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setSeat(int seat) {
		this.seat = seat;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}
	
	/**
	 * Flash start and stop pass the same values and differ only in the last flag.
	 */
	public void startFlash() {
		effects.start(0, 0, 0, 15, true);
	}
	
	public void stopFlash() { 
		effects.start(0, 0, 0, 15, false);
	}
	
	public int getHandCount() {
		return handCount;
	}
	
	public Tween getEffects() {
		return effects;
	}
	
	public int getScore() {
		return score;
	}

	public int getPlayerIndex() {
		return playerIndex;
	}

	public String getTitle() {
		return title;
	}

	public int getSeat() {
		return seat;
	}
	
	/**
	 * A locked player can still play when forced.
	 */
	public boolean isPlayable() {
		return !locked || forced;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Returns the flag once and clears it, so a second call gives false until setPending(true).
	 */
	public boolean consumePending() {
		boolean p = pending;
		pending = false;
		return p;
	}

	public boolean isWinner() {
		return winner;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean isSelected() {
		return selected;
	}

	public boolean isForced() {
		return forced;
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

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	public void setWinner(boolean winner) {
		this.winner = winner;
	}

	public void setHandCount(int handCount) {
		this.handCount = handCount;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Unboxed on assignment, so null throws NullPointerException.
	 */
	public void setPlayerIndex(Integer i) {
		this.playerIndex = i;
	}

}
