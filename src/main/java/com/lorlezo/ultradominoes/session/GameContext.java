/*
 * Gathers the shared services of one game, so screens and renderers can fetch them from one
 * object. Player state and settings are fixed at construction. Every other part starts null and is
 * set by its own setter at its own time, so a getter called before its setter returns null. The
 * object creates and checks nothing itself.
 */
package com.lorlezo.ultradominoes.session;

import com.lorlezo.ultradominoes.chain.PlayerState;
import com.lorlezo.ultradominoes.chain.Settings2;
import com.lorlezo.ultradominoes.font.AssetLoader;
import com.lorlezo.ultradominoes.font.FontRenderer;
import com.lorlezo.ultradominoes.font.GLWrapper;
import com.lorlezo.ultradominoes.grid.CellQueue;
import com.lorlezo.ultradominoes.net.AudioPlayer;
import com.lorlezo.ultradominoes.net.GameServerConnection;
import com.lorlezo.ultradominoes.storage.AssetManager;
import com.lorlezo.ultradominoes.storage.DataSource;
import com.lorlezo.ultradominoes.ui.DialogBox;
import com.lorlezo.ultradominoes.util.Localizer;
import com.lorlezo.ultradominoes.util.LogBuffer;

/**
 * The parts of one running game. The activity fills the storage, network and text parts,
 * GameView the touch queue, and GameRenderer the GL parts once it has a surface.
 */
public class GameContext {
	/**
	 * Final and set only by the constructor, so every holder of this context sees the same player
	 * state and settings objects.
	 */
	private final PlayerState playerState;
	private final Settings2 settings;
	/**
	 * Each field from here on is replaced whole by its setter; a second call drops the earlier
	 * object without closing it.
	 */
	private LogBuffer log;
	private AssetManager assetManager;
	private AudioPlayer audioPlayer;
	private GameServerConnection connection;
	private DataSource dataSource;
	private Localizer localizer;
	private CellQueue cellQueue;
	private GLWrapper glWrapper;
	private TextureManager textureManager;
	private AssetLoader assetLoader;
	private ResourceRegistry resourceRegistry;
	private FontRenderer fontRenderer;
	private DialogBox dialogBox;

	public GameContext(PlayerState playerState, Settings2 settings) {
		this.playerState = playerState;
		this.settings = settings;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public Settings2 getSettings() {
		return settings;
	}

	public void setLog(LogBuffer log) {
		this.log = log;
	}

	public LogBuffer getLog() {
		return log;
	}

	public void setAssetManager(AssetManager assetManager) {
		this.assetManager = assetManager;
	}

	public AssetManager getAssetManager() {
		return assetManager;
	}

	/**
	 * audioPlayer, dataSource, glWrapper and textureManager are private and have no getter, so
	 * nothing outside this class can read them back from here.
	 */
	public void setAudioPlayer(AudioPlayer audioPlayer) {
		this.audioPlayer = audioPlayer;
	}

	/**
	 * MenuTest reads the connection from here and expects stopping the activity to disconnect it.
	 */
	public void setServerConnection(GameServerConnection connection) {
		this.connection = connection;
	}

	public GameServerConnection getServerConnection() {
		return connection;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setLocalizer(Localizer localizer) {
		this.localizer = localizer;
	}

	public Localizer getLocalizer() {
		return localizer;
	}

	public void setCellQueue(CellQueue cellQueue) {
		this.cellQueue = cellQueue;
	}

	public CellQueue getCellQueue() {
		return cellQueue;
	}

	public void setGLWrapper(GLWrapper glWrapper) {
		this.glWrapper = glWrapper;
	}

	public void setTextureManager(TextureManager textureManager) {
		this.textureManager = textureManager;
	}

	public void setAssetLoader(AssetLoader assetLoader) {
		this.assetLoader = assetLoader;
	}

	public AssetLoader getAssetLoader() {
		return assetLoader;
	}

	public void setResourceRegistry(ResourceRegistry resourceRegistry) {
		this.resourceRegistry = resourceRegistry;
	}

	public ResourceRegistry getResourceRegistry() {
		return resourceRegistry;
	}

	public void setFontRenderer(FontRenderer fontRenderer) {
		this.fontRenderer = fontRenderer;
	}

	public FontRenderer getFontRenderer() {
		return fontRenderer;
	}

	public void setDialogBox(DialogBox dialogBox) {
		this.dialogBox = dialogBox;
	}

	public DialogBox getDialogBox() {
		return dialogBox;
	}
}
