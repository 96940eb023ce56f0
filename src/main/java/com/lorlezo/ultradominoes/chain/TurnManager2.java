/*
 * Manages one seat's hand of dominoes: it finds which tiles match the round's open ends, lays the
 * hand out along the screen edge chosen by mode, and runs a per-frame turn state machine. A turn
 * starts with reset and addToHand, then beginTurn, which sets a random delay and the playable set.
 * For automatic play, updateTurn is then called every frame. For manual play, selectDomino
 * followed by playFromHand or passTurn places the tile. The state field holds 0 while waiting, 1
 * while the placed tile animates, 2 once a tile is selected, and 3 while drawing. The same
 * four-flag end-matching test appears in five methods, and its action numbers 0 to 3 must stay in
 * the same order in each.
 */
package com.lorlezo.ultradominoes.chain;

import com.lorlezo.ultradominoes.util.RandomUtil;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/*
 * The turn manager keeps track of an entity's hand and setting up / animating turns.
 */
public class TurnManager2 {
  private final Set<Domino> hand;
  private final Set<Domino> playable;

  private final GameRound round;

  private Domino selected;
  private int timer, state;

  private boolean autoDraw;
  private String name;
  private int score, total = 0;
  private String scoreText;
  private int mode;
  private boolean waiting;

  public TurnManager2(GameRound round) {
    this.round = round;
    // A TreeSet keeps the hand in the natural ordering of Domino, so index-based selection in
    // selectDomino follows that sorted order.
    hand = new TreeSet<Domino>();
    playable = new HashSet<Domino>();
  }

  public void layoutHand(boolean initial) {
    if (hand.isEmpty()) return;
    // Modes 0 and 2 lay tiles in a row along the bottom (y 435) or top (y -40) of an 800-wide area
    // with 59 per tile. Modes 1 and 3 lay them in a column at x -80 or x 800 over a height of 480
    // with 30 per tile.
    if (mode == 2 || mode == 0) {
      /* Are we crossing the screen? */
      int spacing = 800 - hand.size() * 59;
      if (hand.size() > 1) spacing /= (hand.size() - 1);
      int start = 0, y = (mode == 2 ? -40 : 435);
      // Integer division can leave the row too wide, so the gap shrinks by 4 until it fits. For 15
      // tiles, (800-885)/14 gives -6, a width of 801, then -10 gives 745.
      while (hand.size() * 59 + (hand.size() - 1) * spacing > 800) {
        spacing -= 4;
      }
      /* If there is room to spare, cap the spacing and center the hand. */
      if (spacing > 32) {
        // For 5 tiles the gap would be 126, so it is capped at 32 and the row of 423 starts at
        // (800-423)/2 = 188.
        start += (800 - (hand.size() * 59 + (hand.size() - 1) * 32)) / 2;
        spacing = 32;
      }
      Iterator<Domino> iter = hand.iterator();
      while (iter.hasNext()) {
        Domino current = iter.next();
        // An initial layout snaps tiles into place; later layouts animate them with moveTowards.
        if (initial) {
          current.posX = start;
          current.posY = y;
        } else {
          current.moveTowards(start, y);
        }
        start += spacing + 59;
      }
    } else {
      int spacing = 480 - hand.size() * 30;
      if (hand.size() > 1) spacing /= (hand.size() - 1);
      int start = 0;
      int x = (mode == 1 ? -80 : 800);
      if (spacing > 16) {
        // For 4 tiles the gap of 120 is capped to 16, and the column of 168 starts at (480-168)/2
        // = 156.
        start += (480 - (hand.size() * 30 + (hand.size() - 1) * 16)) / 2;
        spacing = 16;
      }
      Iterator<Domino> iter = hand.iterator();
      while (iter.hasNext()) {
        Domino current = iter.next();
        if (initial) {
          current.posX = x;
          current.posY = start;
        } else {
          current.moveTowards(x, start);
        }
        start += spacing + 30;
      }
    }
  }

  public void setScore(int score) {
    this.score = score;
    scoreText = String.valueOf(score);
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void beginTurn() {
    selected = null;
    // The delay is counted down by updateTurn before the automatic move is made.
    timer = RandomUtil.nextIntBetween(60, 120);
    state = 0;
    updatePlayable();
  }

  public void addToHand(Domino domino) {
    hand.add(domino);
    // The horizontal orientation is used for the top and bottom seats, modes 0 and 2.
    domino.setOrientation(mode == 2 || mode == 0, false);
    switch (mode) {
      case 0:
        // A new tile first animates to the middle of its seat's edge, here centered on x 400,
        // before layoutHand spreads the hand.
        domino.moveTowards(400 - domino.width / 2, 435);
        break;
      case 1:
        domino.moveTowards(-80, 240 - domino.height / 2);
        break;
      case 2:
        domino.moveTowards(400 - domino.width / 2, -40);
        break;
      case 3:
        domino.moveTowards(800, 240 - domino.height / 2);
        break;
    }
  }

  public void addScore(int points) {
    score += points;
    scoreText = String.valueOf(score);
  }

  public void updatePlayable() {
    playable.clear();
    // With an empty board, game mode 1 only allows the double that matches the hand's highest
    // double; if the hand has no double, getHighestPips returns -1 and nothing is playable. A
    // waiting seat gets its whole hand as playable, and no flags change.
    if (round.getBoard().isEmpty()) {
      /* Force the first tile to be played. */
      if (!waiting) {
        if (round.getGameMode() == 1) {
          int matchPips = getHighestPips();
          for (Domino domino : hand) {
            if (domino.isDouble() && domino.getHigh() == matchPips)
              playable.add(domino);
            else
              domino.selected = true;
          }
        } else {
          playable.addAll(hand);
        }
      } else {
        playable.addAll(hand);
      }
      return;
    }
    for (Domino domino : hand) {
      // Each end is checked by its flag: visible against its low pip, enabled against its high
      // pip, dragging with dragged or hit against its high pip.
      Domino[] ends = round.getOpenEnds();
      boolean d1 = false;
      for (Domino end : ends) {
        if (end.visible && domino.hasPip(end.getLow())) d1 = true;
        else if (end.enabled && domino.hasPip(end.getHigh())) d1 = true;
        else if (end.dragging && end.dragged && domino.hasPip(end.getHigh())) d1 = true;
        else if (end.dragging && end.hit && domino.hasPip(end.getHigh())) d1 = true;
      }
      // A tile is playable if any open end matches it, and only matching tiles have their selected
      // flag cleared.
      if (d1) {
        domino.selected = false;
        playable.add(domino);
      } else if (!waiting) {
        domino.selected = true;
      }
    }
    if (playable.isEmpty()) {
      // In mode 0 a pass is recorded only once the stock is empty, because until then the seat
      // draws instead.
      if (round.getGameMode() == 1 ||
          (round.getGameMode() == 0 && round.getStock().isEmpty())) {
        /* If the game is blocked, record a pass. */
        round.recordPass();
      }
    } else {
      round.resetPasses();
    }
  }

  public void computeTotal() {
    // The total is rebuilt from scratch, so an empty hand gives 0.
    total = 0;
    for (Domino d : hand) {
      total += d.getTotal();
    }
  }

  /**
   * Returns true when the turn is over; the return happens on the frame the decision is made, or
   * when the placed tile reaches STATE_IDLE.
   */
  public boolean updateTurn() {
    boolean turnEnd = false;
    if (state == 0) {
      /* Waiting for the turn to start. */
      timer--;
      if (timer <= 0) {
        // An empty board means this seat makes the opening move.
        if (round.getBoard().isEmpty()) {
          finishTurn();
          return false;
        } else {
          if (playable.isEmpty()) {
            if (round.getGameMode() == 0 &&
              !round.getStock().isEmpty()) {
              // selected is cleared so that the first frame in state 3 takes a tile.
              state = 3;
              selected = null;
            } else {
              turnEnd = true;
            }
            return turnEnd;
          } else {
            autoPlay();
          }
        }
      }
    } else if (state == 3) {
      /* Draw procedure. */
      if (selected == null) {
        List<Domino> stock = round.getStock();
        // Tiles are always drawn from the end of the stock list.
        Domino draw = stock.remove(stock.size() - 1);
        selected = draw;
        hand.add(draw);
        layoutHand(false);
      } else if (selected.getState() == Domino.STATE_IDLE) {
        /* Domino has finished drawing. */
        updatePlayable();
        // If the drawn tile still doesn't help, a timer of 0 makes the next state-0 frame draw
        // again or end the turn right away; otherwise the seat pauses 30 frames before playing.
        timer = playable.isEmpty() ? 0 : 30;
        state = 0;
      }
    } else if (state == 1) {
      /* Playing animation. */
      if (selected.getState() == Domino.STATE_IDLE) {
        return true;
      }
    }
    return turnEnd;
  }

  public void drawDomino() {
    List<Domino> stock = round.getStock();
    Domino draw = stock.remove(stock.size() - 1);
    // The flipped flag follows autoDraw, and the playable set is only refreshed when autoDraw is
    // set.
    draw.setFlipped(autoDraw);
    selected = draw;
    hand.add(draw);
    layoutHand(false);
    if (autoDraw) updatePlayable();
  }

  public void applyMove(int hand_id, int end_id) {
    /* Locate the domino in the hand. */
    Iterator<Domino> iter = hand.iterator();
    while (iter.hasNext()) {
      Domino d = iter.next();
      if (d.id == hand_id) {
        selected = d;
        iter.remove();
        break;
      }
    }
    /* Now pick up the board end. */
    Domino end = null;
    Iterator<Domino> iter2 = round.getBoard().iterator();
    while (iter2.hasNext()) {
      Domino domino = iter2.next();
      if (domino.id == end_id) {
        end = domino;
        break;
      }
    }
    if (selected != null) {
      // action stays -1 when the end id isn't on the board or no flag test matches, and it is
      // passed to placeTile as it is.
      int action = -1;
      if (end != null) {
        if (end.visible && selected.hasPip(end.getLow())) action = 0;
        else if (end.enabled && selected.hasPip(end.getHigh())) action = 1;
        else if (end.dragging && end.dragged && selected.hasPip(end.getHigh())) action = 2;
        else if (end.dragging && end.hit && selected.hasPip(end.getHigh())) action = 3;
      }
      round.placeTile(selected, end, action);
    }
    /* Perform layout. */
    layoutHand(false);
  }

  /**
   * Makes the opening move. Mode 1 removes the first double that matches the highest double, and
   * other modes take a random playable tile.
   */
  private void finishTurn() {
    if (round.getGameMode() == 1) {
      int matchPips = getHighestPips();
      Iterator<Domino> iter = hand.iterator();
      while (iter.hasNext()) {
        selected = iter.next();
        if (!selected.isDouble() || matchPips != selected.getLow()) continue;
        iter.remove();
        break;
      }
    } else {
      int target = RandomUtil.nextInt(playable.size());
      int count = 0;
      // A HashSet has no index, so the loop walks it to the random position.
      for (Domino d : playable) {
        if (count == target) {
          selected = d;
          break;
        }
        count++;
      }
      hand.remove(selected);
    }
    layoutHand(false);
    // A null end with action 0 places the tile as the first one on the board, and state 1 makes
    // updateTurn wait for its animation.
    round.placeTile(selected, null, 0);
    state = 1;
  }

  private void autoPlay() {
    int index = RandomUtil.nextInt(playable.size());
    int count = 0;
    for (Domino d : playable) {
      if (count == index) {
        selected = d;
        break;
      }
      count++;
    }
    /* Where to play. */
    hand.remove(selected);
    Domino[] board = round.getOpenEnds();
    // The first open end that passes the tests, in flag order, receives the tile, using the same
    // action numbers as applyMove.
    for (Domino domino : board) {
      if (domino.visible && selected.hasPip(domino.getLow())) {
        round.placeTile(selected, domino, 0);
        break;
      } else if (domino.enabled && selected.hasPip(domino.getHigh())) {
        round.placeTile(selected, domino, 1);
        break;
      } else if (domino.dragging && domino.dragged && selected.hasPip(domino.getHigh())) {
        round.placeTile(selected, domino, 2);
        break;
      } else if (domino.dragging && domino.hit && selected.hasPip(domino.getHigh())) {
        round.placeTile(selected, domino, 3);
        break;
      }
    }
    layoutHand(false);
    state = 1;
  }

  /**
   * Places the selected tile as an opening tile with no end, then clears the hover and selection
   * marks on the board and the hand. selectDomino calls this when the board is empty.
   */
  public void passTurn() {
    hand.remove(selected);
    round.placeTile(selected, null, 0);
    for (Domino domino : round.getBoard()) {
      domino.hovered = false;
      domino.selected = false;
    }
    for (Domino domino : hand) {
      domino.hovered = false;
      domino.selected = false;
    }
    layoutHand(false);
    state = 1;
  }

  public void reset(int mode, boolean waiting, boolean clear) {
    this.mode = mode;
    this.waiting = waiting;
    hand.clear();
    playable.clear();
    // Passing clear as false keeps the score across rounds.
    if (clear) {
      score = 0;
      scoreText = "0";
    }
    selected = null;
    state = 0;
  }

  /**
   * i counts positions in the sorted hand. The loop goes on past the chosen tile so that the hover
   * flag of every other tile is cleared.
   */
  public void selectDomino(int i) {
    int count = 0;
    for (Domino domino : hand) {
      domino.hovered = false;
      if (count == i) {
        selected = domino;
        domino.hovered = true;
        if (round.getBoard().isEmpty()) {
          passTurn();
          return;
        }
        /* Valid spots. */
        Domino[] ends = round.getOpenEnds();
        for (Domino end : ends) {
          // Ends that don't match the selected tile lose their hover mark, so only valid targets
          // stay highlighted.
          end.hovered = false;
          if (end.visible && selected.hasPip(end.getLow())) {
            end.hovered = true;
          } else if (end.enabled && selected.hasPip(end.getHigh())) {
            end.hovered = true;
          } else if (end.dragging && end.dragged && selected.hasPip(end.getHigh())) {
            end.hovered = true;
          } else if (end.dragging && end.hit && selected.hasPip(end.getHigh())) {
            end.hovered = true;
          }
        }
      }
      count++;
    }
    state = 2;
  }

  public Domino getSelected() {
    return selected;
  }

  public Set<Domino> getHand() {
    return hand;
  }

  /**
   * Retrieve the pip value of the highest double in this manager's hand.
   * @return The highest double's pip value, or -1 if there is none.
   */
  public int getHighestPips() {
    int val = -1;
    for (Domino d : hand) {
      if (!d.isDouble()) continue;
      if (d.getLow() > val) {
        val = d.getLow();
      }
    }
    return val;
  }

  public String getName() {
    return name;
  }

  public int getTotal() {
    return total;
  }

  public String getScoreText() {
    return scoreText;
  }

  public int getState() {
    return state;
  }

  public Set<Domino> getPlayable() {
    return playable;
  }

  public boolean isWaiting() {
    return waiting;
  }

  public boolean isAutoDraw() {
    return autoDraw;
  }

  public void setAutoDraw(boolean autoDraw) {
    this.autoDraw = autoDraw;
  }

  /**
   * Return true if the turn is over.
   */
  public boolean checkTurnEnd() {
    boolean ret = false;
    // On an empty board the turn ends through the opening move, not here.
    if (round.getBoard().isEmpty()) return false;
    if (round.getGameMode() == 1) {
      // In mode 1 a seat with nothing playable simply waits out its timer.
      if (playable.isEmpty()) {
        timer--;
        if (timer <= 0) {
          ret = true;
        }
      } else {
        if (state == 1 && selected.getState() == Domino.STATE_IDLE) {
          ret = true;
        }
      }
    } else {
      if (!playable.isEmpty()) {
        if (state == 1 && selected.getState() == Domino.STATE_IDLE) {
          ret = true;
        }
      } else if (!round.isOnlineGame()) {
        // Offline, tiles are drawn one per cycle until something is playable or the
        // stock runs out.
        if (!round.getStock().isEmpty()) {
          if (selected == null) {
            /* Draw a new one. */
            List<Domino> stock = round.getStock();
            selected = stock.remove(stock.size() - 1);
            selected.setFlipped(true);
            hand.add(selected);
            layoutHand(false);
          } else if (selected.getState() == Domino.STATE_IDLE) {
            /* Draw complete. */
            updatePlayable();
            // Clearing selected makes the next call draw another tile if the hand still can't
            // play.
            selected = null;
            state = 0;
          }
        } else {
          // With the stock used up, the timer gives a short delay before the turn is ended.
          timer--;
          if (timer <= 0) {
            ret = true;
          }
        }
      } else if (round.getStock().isEmpty()) {
        timer--;
        if (timer <= 0) {
          ret = true;
        }
      }
    }
    return ret;
  }

  /**
   * i indexes the round's open ends, not the hand, and selected must already be set, normally by
   * selectDomino.
   */
  public void playFromHand(int i) {
    /* Play directly from the hand. */
    Domino[] ends = round.getOpenEnds();
    int grid = -1;
    Domino domino = ends[i];
    if (domino.visible && selected.hasPip(domino.getLow())) {
      grid = 0;
    } else if (domino.enabled && selected.hasPip(domino.getHigh())) {
      grid = 1;
    } else if (domino.dragging && domino.dragged && selected.hasPip(domino.getHigh())) {
      grid = 2;
    } else if (domino.dragging && domino.hit && selected.hasPip(domino.getHigh())) {
      grid = 3;
    }
    // A non-matching end leaves the hand, the board and the state unchanged.
    if (grid == -1) {
      /* Not a valid move. */
      return;
    }
    hand.remove(selected);
    round.placeTile(selected, domino, grid);
    for (Domino domino2 : round.getBoard()) {
      domino2.hovered = false;
      domino2.selected = false;
    }
    for (Domino domino2 : hand) {
      domino2.hovered = false;
      domino2.selected = false;
    }
    layoutHand(false);
    state = 1;
  }

  public void setName(String name) {
    this.name = name;
  }
}
