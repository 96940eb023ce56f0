/*
 * Runs the dominoes game screen for both single-player and network play. Each frame, update()
 * reads one pointer sample, handles fade transitions and the exit prompt, then advances a
 * screen-level state machine that drives either a local GameRound or a TurnManager fed by a server
 * connection. For network games, fetchRemoteState() starts a thread that reads the round's
 * starting data into currentTurn, playerNames and drawnDominoes. That thread then queues server
 * messages in incomingMessages, and updateRemoteTable() applies them one per frame under the
 * list's lock. draw() renders the board, hands, player panels and whichever overlay the state
 * calls for. reset() must run before play, since it sets STATE_WAIT, starts the fade-in and
 * prepares both tables.
 */
package com.lorlezo.ultradominoes.gameplay;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import com.lorlezo.ultradominoes.AppGlobals;
import com.lorlezo.ultradominoes.grid.Cell;
import com.lorlezo.ultradominoes.chain.Domino;
import com.lorlezo.ultradominoes.chain.GameRound;
import com.lorlezo.ultradominoes.chain.TurnManager;
import com.lorlezo.ultradominoes.chain.TurnManager2;
import com.lorlezo.ultradominoes.font.Glyph;
import com.lorlezo.ultradominoes.font.Painter;
import com.lorlezo.ultradominoes.font.Rect;
import com.lorlezo.ultradominoes.font.Renderer;
import com.lorlezo.ultradominoes.font.Tween;
import com.lorlezo.ultradominoes.ui.Button;
import com.lorlezo.ultradominoes.ui.Pointer;
import com.lorlezo.ultradominoes.net.GameServerConnection;
import com.lorlezo.ultradominoes.placement.PlacementCheck;
import com.lorlezo.ultradominoes.placement.RectOverlap;
import com.lorlezo.ultradominoes.session.GameContext;

/**
 * Game screen for both single-player and network play. update() drives the local GameRound or the
 * remote TurnManager, depending on gameState.isOnline(). draw() renders whichever one is
 * active.
 */
public class GameScreen extends Screen {
    /**
     * Screen-level states held in state, separate from the round states returned by the tables'
     * getState(). Offline flow is WAIT, START, NEW_HAND, PLAY, SCORE_HAND, then START again or
     * SCORE_GAME and EXIT_MENU. Online skips NEW_HAND, and only the fetch thread sets
     * DISCONNECTED.
     */
    private static final int STATE_WAIT = 0;
    private static final int STATE_START = 1;
    private static final int STATE_NEW_HAND = 2;
    private static final int STATE_PLAY = 3;
    private static final int STATE_SCORE_HAND = 4;
    private static final int STATE_SCORE_GAME = 5;
    private static final int STATE_DISCONNECTED = 7;
    private static final int STATE_EXIT_MENU = 8;

    /**
     * Volatile because the fetch thread started by fetchRemoteState() sets it to
     * STATE_DISCONNECTED while update() reads and writes it on the game thread.
     */
    private volatile int state;
    /**
     * True while the quit dialog is open; draw() shows it and update() checks its yes and no
     * buttons.
     */
    private boolean exitPrompt;

    /**
     * Turn index parsed from the state reply on the fetch thread and passed to remoteTable.start()
     * once the stock has arrived.
     */
    private int currentTurn;//Used by Network game only
    /**
     * Frames left before STATE_START deals a new local hand; set to 60 by reset() and before each
     * later hand, and decremented once per update().
     */
    private int delayFrames;
    /**
     * Wall-clock time in milliseconds at which the network turn countdown reaches zero, set as now
     * plus seconds * 1000.
     */
    private long countdownEnd;
    /**
     * Countdown text, emptied whenever a new countdown starts and rebuilt by updateCountdown()
     * only when the whole-second value changes.
     */
    private String countdownText;
    /**
     * Whole seconds left and the value last turned into text, so the string is rebuilt once per
     * second rather than every frame.
     */
    private long secondsLeft, lastSecondsLeft;

    /**
     * Domino face images indexed by domino theme, then image index, with 28 images per theme.
     */
    private final Glyph[][] dominoImages;
    private final Glyph selectionMask, leftMask, rightMask;
    private final Glyph waitingPanel;
    private final Glyph playingPanel;
    private final Glyph knockingPanel;
    private final Glyph dominoIcon;
    private final Glyph readyImage;
    private final Glyph syncingImage;
    private final Glyph quitImage;
    private final Glyph connectionLostImage;
    private final Glyph boneYardImage;

    private final Button nextRoundButton, okButton;
    private final Button yesButton, noButton, exitButton;

    private final GameRound localTable; //Used by Single Player
    private final TurnManager remoteTable; //Used by Network game only

    private final List<String> incomingMessages; //Messages from the GameConnection (handled by remoteTable)
    private final List<Domino> drawnDominoes; //Domino stock (READING/WRITING from the GameConnection thread)

    private final String[] playerNames;//Needs to be here so the thread can write to it
    private final Rect viewport;

    public GameScreen(GameContext context, Renderer renderer, float scaleX, float scaleY) {
        super(context, renderer, scaleX, scaleY, true);

        // Indexed by the background theme in draw(), so that setting must stay 0 or 1.
        tableTextures = new Glyph[2];
        tableTextures[0] = assets.load("gfx/game/table1.png", true);
        tableTextures[1] = assets.load("gfx/game/table.png", true);

        // One row per colour name, each holding images 0 to 27 loaded as
        // gfx/game/<colour><index>.png. The row count of 3 bounds the theme index, and the row
        // length of 28 is also the id range fetchRemoteState() accepts.
        dominoImages = new Glyph[3][28];
        int i = 0;
        for (String c: colorNames) {
            for (int j = 0; j < dominoImages[0].length; j++) {
                dominoImages[i][j] = assets.load("gfx/game/" + c + j + ".png", true);
            }
            i++;
        }

        selectionMask = assets.load("gfx/game/mask.png", true);
        leftMask = assets.load("gfx/game/left_mask.png", true);
        rightMask = assets.load("gfx/game/right_mask.png", true);
        waitingPanel = assets.load("gfx/game/player_panel_waiting.png", true);
        playingPanel = assets.load("gfx/game/player_panel_playing.png", true);
        knockingPanel = assets.load("gfx/game/player_panel_knocking.png", true);
        dominoIcon = assets.load("gfx/game/domino_icon.png", true);
        readyImage = assets.load("gfx/game/ready.png", true);
        syncingImage = assets.load("gfx/game/synching.png", true);
        quitImage = assets.load("gfx/game/quit.png", true);
        connectionLostImage = assets.load("gfx/game/connection_lost.png", true);

        boneYardImage = assets.load("gfx/game/bone_yard.png", true);

        // The next-round and OK buttons share one position because they are never drawn in the
        // same state.
        nextRoundButton = new Button("gfx/game/next_round_button.png", context.getAssetLoader());
        nextRoundButton.posX = 295;
        nextRoundButton.posY = 396;

        okButton = new Button("gfx/game/ok_button.png", context.getAssetLoader());
        okButton.posX = 295;
        okButton.posY = 396;

        yesButton = new Button("gfx/game/yes_button.png", context.getAssetLoader());
        yesButton.posX = 295;
        yesButton.posY = 206;

        noButton = new Button("gfx/game/no_button.png", context.getAssetLoader());
        noButton.posX = 295;
        noButton.posY = 296;

        exitButton = new Button("gfx/game/exit_button.png", context.getAssetLoader());
        exitButton.posX = 748;
        exitButton.posY = 4;

        // Both tables are built up front, and gameState.isOnline() decides each frame which one
        // update() and draw() use.
        localTable = new GameRound(context);
        remoteTable = new TurnManager(context);

        incomingMessages = new ArrayList<String>();
        drawnDominoes = new ArrayList<Domino>();

        playerNames = new String[4];

        // The board clip covers the full 800-unit width and the top 420 of the 480 layout units,
        // scaled to pixels. With both scales at 1.5 it is 1200 by 630.
        viewport = new Rect();
        viewport.x = 0;
        viewport.y = 0;
        viewport.width = (int) (scaleX * 800);
        viewport.height = (int) (scaleY * 420);
    }

    /**
     * Advances the single-player state machine one frame. Each case waits on a frame count, on the
     * GameRound reaching a given state, or on a button press, and then moves state on.
     */
    private void updateLocalTable(Pointer pointer) {
        switch (state) {
            case STATE_START:
                // Counts down the pause shown with the ready image; with delayFrames at 60, the
                // new hand starts on the 60th call.
                if (--delayFrames <= 0) {
                    localTable.newGame(false);
                    state = STATE_NEW_HAND;
                }
                break;
            case STATE_NEW_HAND:
                // The round keeps updating through dealing and choosing who goes first; play
                // starts only once it reports an AI or user turn.
                localTable.update();
                if (localTable.getState() == GameRound.STATE_TURN_AI ||
                    localTable.getState() == GameRound.STATE_TURN_USER) {
                    state = STATE_PLAY;
                }
                break;
            case STATE_PLAY:
                // Input reaches placement only on the user's turn and only while the pointer is
                // not pressed.
                if (localTable.getState() == GameRound.STATE_TURN_USER &&
                    !pointer.pressed) {
                    placeDomino(pointer);
                }
                localTable.update();
                if (localTable.getState() == GameRound.STATE_RECONFIG) {
                    state = STATE_SCORE_HAND;
                }
                break;
            case STATE_SCORE_HAND:
                localTable.update();
                // Ranking happens before the STATE_ENDGAME check, so that check reads the state as
                // left by rankPlayers().
                if (PlacementCheck.canPlace(nextRoundButton, pointer)) {
                    localTable.rankPlayers();
                    if (localTable.getState() == GameRound.STATE_ENDGAME) {
                        state = STATE_SCORE_GAME;
                    } else {
                        // An interstitial is requested only offline, only when one is loaded, and
                        // only after hands whose move count is even; update() then does nothing
                        // while isAdShowing() holds.
                        if (!gameState.isOnline() && gameState.isInterstitialLoaded()) {
                            if ((localTable.getMoveCount() % 2) == 0) {
                                gameState.setAdShowing(true);
                                AppGlobals.handler.sendEmptyMessage(2);
                            }
                        }
                        delayFrames = 60;
                        state = STATE_START;
                    }
                }
                break;
            case STATE_SCORE_GAME:
                if (PlacementCheck.canPlace(okButton, pointer)) {
                    // Records the result and starts the fade-out; leaving the screen happens in
                    // updateTransition() once that fade ends.
                    settings.recordResult(localTable.isFirstPlace());
                    state = STATE_EXIT_MENU;
                    gameState.startFadeOut();
                }
                break;
            default:
                //Do nothing
                break;
        }
    }

    /**
     * Advances the network game one frame. The disconnected and final-score states wait for OK,
     * and the hand score waits for next round. Otherwise at most one queued server message is
     * applied, the TurnManager is updated, and its round state is mapped onto the screen state.
     */
    private void updateRemoteTable(Pointer pointer) {
        if (state == STATE_DISCONNECTED) {
            if (PlacementCheck.canPlace(okButton, pointer)) {
                state = STATE_EXIT_MENU;
                gameState.startFadeOut();
            }
            return;
        }
        else if (state == STATE_SCORE_GAME) {
            if (PlacementCheck.canPlace(okButton, pointer)) {
                settings.recordResult(remoteTable.isFirstPlace());
                state = STATE_EXIT_MENU;
                gameState.startFadeOut();
            }
            return;
        }

        if (state == STATE_SCORE_HAND) {
            remoteTable.update();
            if (PlacementCheck.canPlace(nextRoundButton, pointer)) {
                // The stock list is emptied before a new fetch, so the STATE_INIT check below
                // waits for the next round's dominoes instead of reusing the old ones.
                drawnDominoes.clear();
                if (remoteTable.isScripted()) {
                    state = STATE_SCORE_GAME;
                } else {
                    // A new round resets the table and starts a fresh fetch thread, which reads
                    // the round data and resumes queuing messages.
                    remoteTable.newGame(false);
                    fetchRemoteState();
                    state = STATE_START;
                }
            }
            return;
        }

        // Messages are taken only once the table reports finished with no animation running, and
        // only one per frame, so each server action plays out before the next is applied.
        if (remoteTable.isFinished() && !remoteTable.isAnimating()) {
            //Process remote messages
            synchronized (incomingMessages) {
                if (!incomingMessages.isEmpty()) {
                    String text = incomingMessages.remove(0);
                    context.getLog().log("Received message: " + text);
                    // Messages are colon-separated fields with an integer type first; unknown
                    // types fall through the switch and are dropped.
                    String[] parts = text.split(":");

                    TurnManager2 turn = remoteTable.getCurrentPlayer();
                    //The first field is the message type

                    try {
                        switch (Integer.parseInt(parts[0])) {
                            case 6:
                                // A message whose text starts with 6 also ends the fetch thread's
                                // reading loop, so nothing more is queued until the next
                                // fetchRemoteState().
                                remoteTable.loadScript(parts);
                                break;
                            case 4:
                            case 15:
                                // Types 4 and 15 pass fields 1 and 2 to applyMove() as num and
                                // end. For example, "15:7:3" applies 7 and 3 to the current
                                // player, then also calls awaitAction() and pings the server.
                                if (parts.length < 3) {
                                    context.getLog().log("Ignored message: " + text);
                                    break;
                                }
                                int num = Integer.parseInt(parts[1]);
                                int end = Integer.parseInt(parts[2]);
                                //Server has made a move
                                turn.applyMove(num, end);
                                if (Integer.parseInt(parts[0]) == 15) {
                                    remoteTable.awaitAction();
                                    sendPing();
                                }
                                break;
                            case 5:
                                // Type 5 makes the current player draw and reads no further
                                // fields.
                                turn.drawDomino();
                                break;
                            case 9:
                                // Type 9 advances to the turn in field 1. Turn 14 also needs a
                                // seconds field and starts the countdown, so "9:14:30" sets
                                // countdownEnd to now plus 30000 ms.
                                if (parts.length < 2) {
                                    context.getLog().log("Ignored message: " + text);
                                    break;
                                }
                                int nextTurn = Integer.parseInt(parts[1]);
                                if (nextTurn == 14 && parts.length < 3) {
                                    context.getLog().log("Ignored message: " + text);
                                    break;
                                }
                                int seconds = (nextTurn == 14) ? Integer.parseInt(parts[2]) : 0;
                                remoteTable.advanceTurn(nextTurn);
                                if (nextTurn == 14) {
                                    countdownEnd = System.currentTimeMillis() + seconds * 1000;
                                    countdownText = "";
                                }
                                break;
                        }
                    } catch (NumberFormatException e) {
                        // This also covers a non-numeric type field, so a malformed message is
                        // logged and skipped while the queue keeps draining.
                        context.getLog().log("Ignored message: " + text);
                    }
                }
            }
        }

        // The table updates every frame, whether or not a message was applied.
        remoteTable.update();

        switch (remoteTable.getState()) {
            case GameRound.STATE_INIT:
                // This takes the same lock the fetch thread fills the list under. Once the list is
                // non-empty, start() therefore sees the names and turn index the thread wrote
                // before filling it.
                synchronized (drawnDominoes) {
                    if (!drawnDominoes.isEmpty()) {
                        remoteTable.start(currentTurn, playerNames, drawnDominoes);
                        state = STATE_PLAY;
                    }
                }
                break;
            case 10:
                // Within this method, round state 10 is the only one where the countdown ticks and
                // local input is accepted. When the current player's turn ends, the table waits
                // for the server and a ping is sent.
                updateCountdown();
                if (!pointer.pressed) {
                    placeDomino(pointer);
                }
                if (remoteTable.getCurrentPlayer().checkTurnEnd()) {
                    remoteTable.awaitAction();
                    sendPing();
                }
                break;
            case GameRound.STATE_RECONFIG:
                state = STATE_SCORE_HAND;
                break;
            case GameRound.STATE_ENDGAME:
                state = STATE_SCORE_GAME;
                break;
        }
    }

    /**
     * Draws one domino in layers at its position and angle: the top half tinted through the left
     * mask, the bottom half through the right mask, the face image, then a translucent highlight
     * if selected or hovered. The domino equal to selected is skipped so the caller can draw it
     * last, on top of the others.
     */
    private void drawDomino(Domino domino, Domino selected, boolean scaled) {
        int px = 0, py = 0;
        // Dominoes drawn under the 0.75 scale of a large layout get a fixed offset of 129 by 75
        // added to their coordinates.
        if (scaled) {
            px = 129;
            py = 75;
        }
        if (!domino.equals(selected)) {
            renderer.setColor(domino.topR, domino.topG, domino.topB, 1);
            renderer.rotate(domino.currentAngle);
            renderer.drawImage(leftMask, (int) domino.posX + px, (int) domino.posY + py);

            renderer.setColor(domino.bottomR, domino.bottomG, domino.bottomB, 1);
            renderer.rotate(domino.currentAngle);
            renderer.drawImage(rightMask, (int) domino.posX + px, (int) domino.posY + py);

            renderer.rotate(domino.currentAngle);
            // Face index 0 is used unless isFlipped() is true, in which case the domino's own id
            // picks its face image.
            if (!domino.isFlipped()) {
                renderer.drawImage(dominoImages[settings.getDominoTheme()][0], (int) domino.posX + px, (int) domino.posY + py);
            } else {
                renderer.drawImage(dominoImages[settings.getDominoTheme()][domino.id], (int) domino.posX + px, (int) domino.posY + py);
            }

            // Selection wins over hover, so a domino that is both gets only the dark overlay.
            if (domino.selected) {
                renderer.setColor(0, 0, 0, 0.5f);
                renderer.rotate(domino.currentAngle);
                renderer.drawImage(selectionMask, (int) domino.posX + px, (int) domino.posY + py);
            } else if (domino.hovered) {
                renderer.setColor(0, 149, 4, 0.5f);
                renderer.rotate(domino.currentAngle);
                renderer.drawImage(selectionMask, (int) domino.posX + px, (int) domino.posY + py);
            }
            renderer.setAlpha(1);
        }
    }

    private void sendPing() {
        context.getServerConnection().sendPing();
    }

    /**
     * Advances the screen transition. When the initial fade ends, play starts, and for network
     * games the thread that fetches the game state is started. When the fade-out on exit ends, the
     * connection is closed and the title screen (1) is shown.
     */
    private void updateTransition() {
        // Called from update() each frame while the fade is unfinished, so advance() moves it one
        // step per frame until isFinished() holds.
        Tween transition = gameState.getFade();
        transition.advance();

        if (transition.isFinished()) {
            if (state == STATE_WAIT) {
                //Initial fade-in finished, now the game can begin.
                state = STATE_START;

                if (gameState.isOnline()) {
                    fetchRemoteState();
                }
            } else if (state == STATE_EXIT_MENU) {
                //Leaving the game
                context.getServerConnection().disconnect();
                gameState.switchScreen(1);

                // This is the same interstitial request made between local hands, made here on
                // leaving whenever one is loaded.
                if (gameState.isInterstitialLoaded()) {
                    gameState.setAdShowing(true);
                    AppGlobals.handler.sendEmptyMessage(2);
                }
            }
        }
    }

    /**
     * Runs the connection reads on a new thread, apart from the game loop that calls update(). It
     * requests the game state and parses the reply into the turn index, local seat, player names,
     * countdown seconds and stock. It then keeps queuing later server messages until a type-6
     * message or a lost connection. Any lost connection or malformed reply sets STATE_DISCONNECTED
     * and ends the thread.
     */
    private void fetchRemoteState() {
        new Thread() {
            @Override
            public void run() {
                GameServerConnection conn = context.getServerConnection();

                conn.requestGameState();
                if (!conn.isConnected()) {
                    state = STATE_DISCONNECTED;
                    return;
                }
                //Fetch the current state of the game
                String line = conn.readMessage();
                if (!conn.isConnected()) {
                    state = STATE_DISCONNECTED;
                    return;
                }
                String[] parts = line.split(":");
                context.getLog().log("Got back " + line);
                // The reply needs field 0, the turn index, the seat, getDifficulty() names and a
                // seconds field, so at least 4 + getDifficulty() fields. With 2,
                // "0:1:0:n1:n2:30:5:12" gives turn 1, seat 0, names n1 and n2, 30 seconds and
                // domino ids 5 and 12.
                if (parts.length <= 3 + remoteTable.getDifficulty()) {
                    //Not enough fields in the reply
                    state = STATE_DISCONNECTED;
                    return;
                }

                int k = 3;
                int turnIndex, seat, seconds;
                List<Integer> ids = new ArrayList<Integer>();
                // Every number is parsed and every id range-checked before anything is written, so
                // a bad reply leaves currentTurn, the seat and the stock untouched.
                try {
                    turnIndex = Integer.parseInt(parts[1]);
                    seat = Integer.parseInt(parts[2]);
                    seconds = Integer.parseInt(parts[k + remoteTable.getDifficulty()]);
                    for (int m = k + remoteTable.getDifficulty() + 1; m < parts.length; m++) {
                        int id = Integer.parseInt(parts[m]);
                        // Each id must index a face image, 0 to 27; one out-of-range id rejects
                        // the whole reply.
                        if (id < 0 || id >= dominoImages[0].length) {
                            state = STATE_DISCONNECTED;
                            return;
                        }
                        ids.add(id);
                    }
                } catch (NumberFormatException e) {
                    state = STATE_DISCONNECTED;
                    return;
                }

                currentTurn = turnIndex;
                gameState.setLocalSeat(seat);
                // Names fill seats 0 to getDifficulty() - 1 from field 3 onward.
                for (int j = 0; j < remoteTable.getDifficulty(); j++) {
                    playerNames[j] = parts[k++];
                }

                //Read in the stock
                synchronized (drawnDominoes) {
                    // The countdown is set inside the lock, so it is already in place when
                    // updateRemoteTable() sees the stock and starts the round.
                    countdownEnd = System.currentTimeMillis() + seconds * 1000;
                    countdownText = "";
                    for (int id : ids) {
                        Domino domino = new Domino(id);
                        domino.reset();
                        drawnDominoes.add(domino);
                    }
                }

                //Now setup a loop to pre-fetch any incoming messages from the server
                boolean go = true;
                while (go) {
                    // A null read with the connection still up just loops and reads again; a null
                    // read with the connection gone ends the loop as a disconnect.
                    String text = conn.readMessageQuietly();
                    if (text != null) {
                        synchronized (incomingMessages) {
                            incomingMessages.add(text);
                            if (text.startsWith(String.valueOf(6))) {
                                //We can stop pre-fetching in between rounds, we'll start again later.
                                go = false;
                            }
                        }
                    } else if (!conn.isConnected()) {
                        state = STATE_DISCONNECTED;
                        go = false;
                    }
                }
            }
        }.start();
    }

    /**
     * Handles pointer input in two steps. If the current player's state is 0 or 2, the first
     * unselected hand domino under a 5 by 5 box at the pointer is selected. Then, if the state is
     * 2, a hovered open end under the pointer receives the selection. The state is read again
     * between the steps, so one call can both select and place.
     */
    private void placeDomino(Pointer pointer) {
        GameRound table;
        if (!gameState.isOnline()) {
            table = localTable;
        } else {
            table = remoteTable;
        }

        TurnManager2 p = table.getCurrentPlayer();

        Set<Domino> hand = p.getHand();
        if ((p.getState() == 0) ||
            (p.getState() == 2)) {
            //New domino may be picked

            int i = 0;
            for (Domino domino : hand) {
                if (!domino.selected) {
                    if (RectOverlap.overlaps(
                            pointer.posX, pointer.posY, 5, 5,
                            domino.position.x, domino.position.y,
                            domino.width, domino.height)) {
                        //Only send domino placement to the server if we know it's the start of the game
                        if (gameState.isOnline() && table.getBoard().isEmpty()) {
                            // Sent with end -1, and only while the board is empty.
                            context.getServerConnection().sendMove(domino.id, -1);
                        }
                        p.selectDomino(i);
                        break;
                    }
                }
                i++;
            }
        }
        if (p.getState() == 2) {
            //An end was picked, so now it's time to commit to the placement
            Domino[] open = table.getOpenEnds();
            // Here i indexes getOpenEnds() and goes to playFromHand(); the matching end's id is
            // what the server receives.
            int i = 0;
            for (Domino domino: open) {
                if (domino.hovered) {
                    if (RectOverlap.overlaps(
                            pointer.posX, pointer.posY, 5, 5,
                            domino.position.x, domino.position.y,
                            domino.width, domino.height)) {
                        p.playFromHand(i);
                        if (gameState.isOnline()) {
                            context.getServerConnection().sendMove(p.getSelected().id, domino.id);
                        }
                        return;
                    }
                }
                i++;
            }
        }
    }

    /**
     * Integer division truncates toward zero, so 9500 ms left gives 9 and -500 ms gives 0. Only a
     * full second past the end turns the value negative, and the text is then held at "0".
     */
    private void updateCountdown() {
        secondsLeft = (countdownEnd - System.currentTimeMillis()) / 1000;

        if (lastSecondsLeft != secondsLeft) {
            lastSecondsLeft = secondsLeft;
            if (secondsLeft < 0) {
                //Edge case where it goes negative for a moment
                countdownText = "0";
            } else {
                countdownText = String.valueOf(secondsLeft);
            }
        }
    }

    @Override
    public void update() {
        // The pointer sample is drained before the early returns, so samples are consumed even
        // while an ad or a fade blocks input; the cell's occupied flag becomes pressed.
        Cell cell = context.getCellQueue().drain();
        Pointer pointer = new Pointer(cell.x, cell.y, cell.occupied);

        // While an ad shows nothing else runs, not even the fade.
        if (gameState.isAdShowing()) {
            return;
        }

        // Input and game logic wait for the fade to finish; updateTransition() then moves WAIT to
        // START or leaves the game.
        if (!gameState.getFade().isFinished()) {
            updateTransition();
            return;
        }

        // An open prompt does not stop the table below from updating this frame, and yes starts
        // the exit fade at once.
        if (exitPrompt) {
            if (PlacementCheck.canPlace(yesButton, pointer)) {
                state = STATE_EXIT_MENU;
                gameState.startFadeOut();
                return;
            } else if (PlacementCheck.canPlace(noButton, pointer)) {
                exitPrompt = false;
            }
        }
        // The exit prompt toggles only during PLAY, either from the exit button or while
        // isBackPressed() is true.
        if ((gameState.isBackPressed() || PlacementCheck.canPlace(exitButton, pointer)) && state == STATE_PLAY) {
            exitPrompt = !exitPrompt;
        }

        // The local or remote state machine is chosen by the online flag each frame.
        if (!gameState.isOnline()) {
            updateLocalTable(pointer);
        } else {
            updateRemoteTable(pointer);
        }
    }

    @Override
    public void draw(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        gl.glLoadIdentity();
        gl.glScalef(screenWidth, screenHeight, 0);

        renderer.begin();
        renderer.translate(0, 0);
        renderer.drawImage(tableTextures[settings.getBackgroundTheme()], 0, 0);

        GameRound table;
        if (!gameState.isOnline()) {
            table = localTable;
        } else {
            table = remoteTable;
        }

        //Dim the board behind the score panel
        if ((state == STATE_SCORE_HAND) || (state == STATE_SCORE_GAME)) {
            // The dimming is drawn before the board, so dominoes still appear over it during the
            // hand score.
            Painter.fillRect(175, 97, 450, 285, 0, 0, 0, 0.5f, renderer);
        }

        textRenderer.flush();
        // The board and hands are hidden on the final score screen and clipped to viewport
        // otherwise.
        if (state != STATE_SCORE_GAME) {
            renderer.setClip(viewport.x, viewport.y, viewport.width, viewport.height);

            Domino selected = table.getCurrentPlayer().getSelected();
            // A large layout draws the board at 0.75 scale. A selected domino flagged scaled is
            // skipped in the board loop and drawn after it so it sits on top. Then 1.33333333,
            // about 1 / 0.75, brings the hands and an unscaled selection back to normal size.
            if (table.largeLayout) {
                renderer.pushMatrix();
                renderer.scale(0.75f, 0.75f, 1);
            }
            for (Domino domino : table.getBoard()) {
                drawDomino(domino, selected, table.largeLayout);
            }
            if ((selected != null) && selected.scaled) {
                //If this is scaled then pop it back to the top
                drawDomino(selected, null, selected.scaled);
            }
            if (table.largeLayout) {
                renderer.pushMatrix();
                renderer.scale(1.33333333f, 1.33333333f, 1);
            }
            if ((selected != null) && !selected.scaled) {
                //Unscaled selection is drawn at normal size
                drawDomino(selected, null, selected.scaled);
            }

            // Every player's hand is drawn for getDifficulty() players, skipping the selection
            // already drawn above.
            for (int i = 0; i < table.getDifficulty(); i++) {
                Set<Domino> hand = table.getPlayer(i).getHand();
                for (Domino domino: hand) {
                    drawDomino(domino, selected, false);
                }
            }
            if (table.largeLayout) {
                renderer.popMatrix();
                renderer.popMatrix();
            }
        }

        //Boneyard marker
        if (table.getGameMode() == 0) {
            renderer.drawImage(boneYardImage, 5, 5);
            bounds.x = 7;
            bounds.y = 7;
            bounds.width = 44;
            bounds.height = 44;
            textRenderer.queueText(0, 1, String.valueOf(table.getStock().size()), 20, bounds,
                    1, 1, 0, null);
        }

        //Player panels.
        int px = 80;
        // Panels are 160 wide and laid out from px, so the start keeps the row centred in 800. Two
        // players start at 240 and span 240 to 560, three start at 160, and four or any other
        // count start at 80.
        switch (table.getDifficulty()) {
            case 2:
                px = 240;
                break;
            case 3:
                px = 160;
                break;
        }
        for (int p = 0; p < table.getDifficulty(); p++) {
            TurnManager2 player = table.getPlayer(p);

            bounds.x = px;
            bounds.y = 0;
            bounds.width = 160;
            bounds.height = 60;
            //Panel background
            switch (table.getState()) {
                case GameRound.STATE_INIT:
                case GameRound.STATE_DEAL:
                case GameRound.STATE_FIRST_PLAYER:
                    renderer.drawImage(waitingPanel, bounds.x, bounds.y);
                    break;
                default:
                    if (table.getCurrentPlayerIndex() == p) {
                        // The current player's panel shows knocking when nothing in the hand is
                        // playable. In mode 0 the stock must also be empty, while in mode 1
                        // nothing playable is enough.
                        boolean knocking = player.getPlayable().isEmpty();
                        if (((table.getGameMode() == 1) && knocking) ||
                            ((table.getGameMode() == 0) && knocking && table.getStock().isEmpty())) {
                            renderer.drawImage(knockingPanel, bounds.x, bounds.y);
                        } else {
                            renderer.drawImage(playingPanel, bounds.x, bounds.y);
                        }
                    } else {
                        renderer.drawImage(waitingPanel, bounds.x, bounds.y);
                    }
                    break;
            }

            //Player hand icons
            int offset = 12;
            int total = player.getHand().size();
            // More than 7 dominoes collapse to one icon with an "x<count>" label. Up to 7 get one
            // icon each, 10 apart from offset 12, so 5 dominoes sit at x+12, 22, 32, 42 and 52.
            if (total > 7) {
                renderer.drawImage(dominoIcon, bounds.x + offset, 38);
                bounds.x += 20;
                bounds.y = 45 - 38;
                textRenderer.queueText(0, 1, "x" + total, 20, bounds, 0, 2, 0, null);
                bounds.x -= 20;
            } else {
                for (int i = 0; i < total; i++) {
                    renderer.drawImage(dominoIcon, bounds.x + offset, 38);
                    offset += 10;
                }
            }

            //Player name/score
            bounds.y = 26 - 31;
            // Player index 0 is labelled with the translated "You" rather than its name.
            textRenderer.queueText(0, 1, (p == 0) ? resources.translate("You") : player.getName(), 20, bounds,
                    1, 0, 0, null);

            bounds.y = 36 - 31;
            textRenderer.queueText(0, 1, player.getScoreText(), 20, bounds,
                    2, 2, 0, null);

            bounds.y = 0;

            // The next panel starts 160 to the right.
            px += 160;
        }

        //UI overlays
        switch (state) {
            case STATE_SCORE_GAME:
                // The heading comes from getWinnerIndex(): 0 to 2 show 1st to 3rd place and any
                // other value shows 4th place. Rows follow getPlayerOrder() at y 144, 202, 260 and
                // 318 for four players.
                int[] order = table.getPlayerOrder();
                bounds.x = 175;
                bounds.y = 94;
                bounds.width = 450;
                bounds.height = 68;
                switch (table.getWinnerIndex()) {
                    case 0:
                        textRenderer.queueText(0, 1, resources.translate("1st place"), 30, bounds, 1, 1, 0, null);
                        break;
                    case 1:
                        textRenderer.queueText(0, 1, resources.translate("2nd place"), 30, bounds, 1, 1, 0, null);
                        break;
                    case 2:
                        textRenderer.queueText(0, 1, resources.translate("3rd place"), 30, bounds, 1, 1, 0, null);
                        break;
                    default:
                        textRenderer.queueText(0, 1, resources.translate("4th place"), 30, bounds, 1, 1, 0, null);
                        break;
                }

                bounds.y = 144;
                for (int i = 0; i < table.getDifficulty(); i++) {
                    bounds.x = 175;
                    bounds.width = 105;
                    bounds.height = 68;
                    textRenderer.queueText(0, 1, String.valueOf(i + 1), 30, bounds, 1, 1, 0, null);
                    bounds.x = 275;
                    textRenderer.queueText(0, 1, table.getPlayer(order[i]).getName(), 30, bounds, 0, 1, 0, null);
                    bounds.x = 475;
                    textRenderer.queueText(0, 1, table.getPlayer(order[i]).getScoreText(), 30, bounds, 2, 1, 0, null);
                    bounds.y += 58;
                }
                drawButton(okButton);
                break;
            case STATE_SCORE_HAND:
                TurnManager2 winner = table.getCurrentPlayer();
                bounds.x = 175;
                bounds.width = 450;
                bounds.height = 75;
                String text;

                // The hand's winner is the player returned by getCurrentPlayer(). The named-winner
                // text is used offline when that player isWaiting() and online when it is not
                // isAutoDraw(); otherwise the "You win" text is shown with the same score.
                if ((!gameState.isOnline() && winner.isWaiting()) ||
                    (gameState.isOnline() && !winner.isAutoDraw())) {
                    bounds.y = 232;
                    text = MessageFormat.format(resources.translate("{0} wins the round"), winner.getName());
                    textRenderer.queueText(0, 1, text, 30, bounds, 1, 0, 0, null);
                    bounds.y += bounds.height;
                    text = MessageFormat.format(resources.translate("{0} scores {1}"), winner.getName(), table.getScore());
                    textRenderer.queueText(0, 1, text, 30, bounds, 1, 0, 0, null);
                } else {
                    bounds.y = 232;
                    textRenderer.queueText(0, 1, resources.translate("You win the round"), 30, bounds, 1, 0, 0, null);
                    bounds.y += bounds.height;
                    text = MessageFormat.format(resources.translate("You score {0}"), table.getScore());
                    textRenderer.queueText(0, 1, text, 30, bounds, 1, 0, 0, null);
                }
                drawButton(nextRoundButton);
                break;
            case STATE_START:
                // Online play shows the syncing image while the fetch thread loads state; offline
                // play shows the ready image during the 60-frame pause.
                if (gameState.isOnline()) {
                    renderer.drawImage(syncingImage, 245, 200);
                } else {
                    renderer.drawImage(readyImage, 296, 201);
                }
                break;
            case STATE_DISCONNECTED:
                Painter.fillRect(0, 0, 800, 480, 0, 0, 0, 0.3f, renderer);
                renderer.drawImage(connectionLostImage, 209, 154);
                drawButton(okButton);
                break;
        }

        // The countdown shows only online, in round state 10, and once 10 or fewer whole seconds
        // remain.
        if (gameState.isOnline() && (table.getState() == 10) && (secondsLeft <= 10)) {
            bounds.x = 360;
            bounds.y = 192;
            bounds.width = 80;
            bounds.height = 96;
            textRenderer.queueText(0, 1, countdownText, 40, bounds,
                    1, 1, 0, null);
        }

        // The prompt is drawn after the overlays so it covers them, with the exit button still
        // drawn on top.
        if (exitPrompt) {
            Painter.fillRect(0, 0, 800, 480, 0, 0, 0, 0.3f, renderer);
            renderer.drawImage(quitImage, 312, 110);
            drawButton(yesButton);
            drawButton(noButton);
        }

        drawButton(exitButton);
    }

    @Override
    public void reset() {
        gameState.startFadeIn();
        drawnDominoes.clear();
        incomingMessages.clear();

        state = STATE_WAIT;
        delayFrames = 60;
        localTable.configure(gameState.getGameType(), gameState.getPlayerCount());
        localTable.newGame(true);
        remoteTable.configure(gameState.getGameType(), gameState.getPlayerCount());
        remoteTable.newGame(true);
        exitPrompt = false;
        localTable.setColorScheme(settings.getDominoTheme());
        remoteTable.setColorScheme(settings.getDominoTheme());
    }
}
