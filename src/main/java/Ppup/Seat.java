/*
 * Models one seat at the card table: a hand of up to 18 cards kept in sorted order, dealt in from
 * the Deck, with logic for claiming the trump, burying cards in the bottom and choosing a card to
 * play, plus painting. The seat on side 0 is driven by key actions through navigate and
 * handleClaimKey; the other three decide for themselves with counting and trial-placement
 * heuristics. Board holds the shared round state (selected card, banker, trump, bottom, cards on
 * the table), and every seat holds the same seats array so it can inspect its partner and
 * opponents. For the person's seat a confirm key only sets confirmPending, and the next tick,
 * advanceTurn or tryAct call commits the choice.
 */
package Ppup;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Seat {
  /**
   * Loaded only for the person's seat; computer seats leave it null.
   */
  private Image markerImage;
  public static final int SIDE_BOTTOM = 0;
  public static final int SIDE_RIGHT = 1;
  public static final int SIDE_TOP = 2;
  public static final int SIDE_LEFT = 3;
  /**
   * Edge of the table the seat sits on; also used as this seat's index into seats and into the
   * Board's per-seat cards.
   */
  private int side = 0;
  /**
   * Per-card offset between neighbouring cards in the fan, set by layout.
   */
  private int stepX;
  private int stepY;
  /**
   * Number of live entries at the front of tiles; entries beyond it are not part of the hand.
   */
  private int tileCount = 0;
  /**
   * Ticks left before drawnTile joins the hand; while positive, paint shows the card part way
   * toward the table centre.
   */
  private int delayFrames = 0;
  public int centerX;
  public int centerY;
  /**
   * Index of the highlighted card; while burying it may equal tileCount to point at the pass card
   * slot.
   */
  private int cursor = 0;
  /**
   * Play mode: the person is picking a card to play.
   */
  private boolean choosing = false;
  /**
   * Set by a confirm key; cleared by the call that commits the choice.
   */
  private boolean confirmPending = false;
  /**
   * Burying mode: the person is marking cards face down for the bottom.
   */
  private boolean selectingOwn = false;
  /**
   * Claim mode: the person is picking a current-rank card to declare the trump.
   */
  private boolean choosingClaim = false;
  private Card[] tiles;
  /**
   * Card just dealt, held outside the hand until tick inserts it.
   */
  private Card drawnTile;
  private String label;
  private Deck deck;
  /**
   * True for every side except 0.
   */
  private boolean computerControlled;
  private Board round;
  private Seat[] seats;

  public Seat(Deck deck, String label, int side, Board round, Seat[] seats) throws Exception {
    this.round = round;
    this.seats = seats;
    this.deck = deck;
    this.label = label;
    this.side = side;
    this.computerControlled = side != 0;
    this.tileCount = 0;
    this.tiles = new Card[18];
    if (!this.computerControlled) {
      // Image.createImage throws when the resource cannot be read, and the constructor passes that
      // on.
      this.markerImage = Image.createImage("/mk.png");
    }
    this.drawnTile = null;
    // layout reads deck and side, so it must run after both are assigned.
    layout();
  }

  /**
   * Returns a point one card width from centerX toward the inside of the fan, 2 pixels further on
   * the right and left edges; for example, with a 20-pixel card the right seat gets centerX - 22.
   * An unknown side returns centerX.
   */
  int computeX() {
    int x = this.centerX;
    switch (side) {
      case SIDE_BOTTOM:
        x = this.centerX - deck.getImageWidth();
        break;
      case SIDE_RIGHT:
        x = this.centerX - deck.getImageWidth() - 2;
        break;
      case SIDE_TOP:
        x = this.centerX + deck.getImageWidth();
        break;
      case SIDE_LEFT:
        x = this.centerX + deck.getImageWidth() + 2;
        break;
      default:
        break;
    }
    return x;
  }

  /**
   * Same as computeX on the other axis: one card height off centerY, plus 2 pixels on the bottom
   * and top edges.
   */
  int computeY() {
    int y = this.centerY;
    switch (side) {
      case SIDE_BOTTOM:
        y = this.centerY - deck.getImageHeight() - 2;
        break;
      case SIDE_RIGHT:
        y = this.centerY + deck.getImageHeight();
        break;
      case SIDE_TOP:
        y = this.centerY + deck.getImageHeight() + 2;
        break;
      case SIDE_LEFT:
        y = this.centerY - deck.getImageHeight();
        break;
      default:
        break;
    }
    return y;
  }

  String getLabel() {
    return this.label;
  }

  /**
   * Sets the fan's centre and per-card step for the seat's edge. The step spreads the edge over 12
   * slots, so with a 10-pixel half width the bottom step is (124 - 10) / 12 = 9. The right and top
   * steps are negated, so their fans run the other way.
   */
  void layout() {
    int halfW = this.deck.getImageWidth() >> 1;
    int halfH = this.deck.getImageHeight() >> 1;
    // 12 for the 18-entry array; paint shrinks the step once the hand grows past this.
    int slots = this.tiles.length - 6;
    switch (side) {
      case SIDE_RIGHT:
        this.stepX = 0;
        this.stepY = -(GameLoopCanvas.SCREEN_HEIGHT - halfH * 6 - 4) / slots;
        this.centerX = GameLoopCanvas.SCREEN_WIDTH - halfW - 2;
        this.centerY = 60;
        break;
      case SIDE_TOP:
        this.stepX = -(124 - halfW) / slots;
        this.stepY = 0;
        this.centerX = 60;
        this.centerY = halfH + 2;
        break;
      case SIDE_LEFT:
        this.stepX = 0;
        this.stepY = (GameLoopCanvas.SCREEN_HEIGHT - halfH * 6 - 4) / slots;
        this.centerX = halfW + 2;
        this.centerY = 68;
        break;
      case SIDE_BOTTOM:
        this.stepX = (124 - halfW) / slots;
        this.stepY = 0;
        this.centerX = 68;
        this.centerY = GameLoopCanvas.SCREEN_HEIGHT - halfH - 2;
        break;
      default:
        break;
    }
  }

  /**
   * Empties the hand and clears the cursor, the delay and every mode flag; cards past tileCount
   * stay in the array but are no longer counted.
   */
  void reset(boolean keep) {
    this.drawnTile = null;
    this.choosingClaim = false;
    this.tileCount = 0;
    this.choosing = false;
    this.selectingOwn = false;
    this.confirmPending = false;
    this.cursor = 0;
    this.delayFrames = 0;
  }

  // Computer seats pick the card of the current rank whose suit they hold most of.
  private void considerClaim() {
    if (this.computerControlled && round.isTrumpPending()) {
      int bestCount = 0;
      int currentLevel = round.currentLevel();
      // The partner sits opposite, two sides on.
      Seat partner = this.seats[(this.side + 2) % this.seats.length];
      // The bonus applies when Board.isSameSide accepts this side or no banker is set yet
      // (getBanker below 0).
      boolean withBonus = round.isSameSide(this.side) || round.getBanker() < 0;
      Card best = null;
      for (int i = 0; i < tileCount; i++) {
        if (tiles[i].getRank() != currentLevel)
          continue;
        // A candidate is scored by the non-current-rank cards of its suit in this hand and in the
        // partner's hand, plus, with the bonus, what deck.countVisible reports for that suit.
        int value = countKind(tiles[i].getSuit()) + partner.countKind(tiles[i].getSuit());
        if (withBonus)
          value += deck.countVisible(round, tiles[i].getSuit());
        // Ties keep the earlier card in hand order.
        if (best == null) {
          bestCount = value;
          best = tiles[i];
        } else if (bestCount < value) {
          bestCount = value;
          best = tiles[i];
        }
      }
      if (best == null) return;
      int threshold = withBonus ? 8 : 6;
      // With no banker the best card is always claimed; otherwise it needs 8 with the
      // table bonus or 6 without, e.g. 3 own + 2 opposite + 3 visible = 8.
      if (round.getBanker() < 0 || bestCount >= threshold) {
        round.startTurn(this.side, best);
      }
    }
  }

  /**
   * Advances one frame of the deal animation; the return value comes from isAwaitingClaim, which
   * also commits a confirmed claim.
   */
  boolean tick() {
    // drawCard sets 2 frames of delay, so the drawn card is shown for two ticks before joining
    // the hand.
    if (delayFrames > 0) {
      delayFrames--;
    } else if (drawnTile != null) {
      insertTile(drawnTile);
      drawnTile = null;
      if (computerControlled) {
        considerClaim();
      }
    }
    return isAwaitingClaim();
  }

  /**
   * Keeps the hand sorted: the card goes before the first held card for which compareCards returns
   * 1, and later cards shift one place right. For hand [A, B, C] where only C gives 1, the card
   * lands at index 2. A card arriving when all 18 slots are full is dropped.
   */
  private void insertTile(Card card) {
    if (tileCount >= tiles.length) return;
    int index = 0;
    while (index < tileCount && card.compareCards(tiles[index], round) != 1)
      index++;
    for (int i = tileCount; i > index; i--)
      tiles[i] = tiles[i - 1];
    tiles[index] = card;
    tileCount++;
  }

  /**
   * Starts the deal of one card for tick to finish; returns false with drawnTile null when
   * dealCard has no card left.
   */
  boolean drawCard() {
    // Cleared first so an empty deck leaves no delay pending.
    delayFrames = 0;
    drawnTile = deck.dealCard();
    if (drawnTile == null) return false;
    delayFrames = 2;
    return true;
  }

  /**
   * Only the banker's seat draws a badge: a white box holding the trump suit image and the current
   * level's rank name.
   */
  private void drawBadge(Graphics graphics) {
    if (this.side != round.getBanker()) return;
    boolean pending = round.isTrumpPending();
    Image image;
    if (pending)
      image = this.deck.getSuitImage(0);
    else
      image = this.deck.getSuitImage(round.getTrumpSuit());
    Font font = graphics.getFont();
    String s = Card.rankName(round.currentLevel());
    // While the trump is pending the suit image is not drawn, yet its width still reserves space
    // before the text.
    int width = image.getWidth() + (s.length() > 0 ? font.stringWidth(s) : 0) + 4;
    int height = image.getHeight() + 2;
    // Box height is the taller of the image and the font, plus 2.
    if (height < font.getHeight() + 2) {
      height = font.getHeight() + 2;
    }
    int x = this.centerX;
    int y = this.centerY;
    // The box sits half a card plus half the box plus 2 pixels from the centre; for example, a
    // 20-pixel card and a 30-pixel box give (20 + 30) / 2 + 2 = 27.
    int dx = (this.deck.getImageWidth() + width) / 2 + 2;
    int dy = (this.deck.getImageHeight() + height) / 2 + 2;
    // Bottom and top seats shift by dx and dy; right and left use dx on both axes.
    switch (side) {
      case SIDE_BOTTOM:
        y -= dy;
        x += dx;
        break;
      case SIDE_RIGHT:
        x -= dx;
        y -= dx;
        break;
      case SIDE_TOP:
        y += dy;
        x -= dx;
        break;
      case SIDE_LEFT:
        x += dx;
        y += dx;
        break;
      default:
        break;
    }
    graphics.setColor(0xFFFFFF);
    graphics.fillRect(x - width / 2, y - height / 2, width, height);
    if (!pending)
      graphics.drawImage(image, x - width / 2 + 2, y - height / 2 + (height - image.getHeight()) / 2,
          Graphics.TOP | Graphics.LEFT);
    graphics.setColor(0);
    graphics.drawString(s, x - width / 2 + 2 + image.getWidth(),
        y - height / 2 + (height - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    // The border is drawn last so it sits over the fill.
    graphics.drawRect(x - width / 2, y - height / 2, width - 1, height - 1);
  }

  /**
   * Draws the badge, the card being dealt, the fanned hand, the pass card while burying, and, for
   * the person's seat, the caption and cursor marker.
   */
  void paint(Graphics graphics) {
    drawBadge(graphics);
    graphics.setColor(0xFFFFFF);
    int halfW = this.deck.getImageWidth() / 2 + 4;
    int halfH = this.deck.getImageHeight() / 2 + 4;
    int textX = 0;
    int textY = 0;
    // A card still in its delay is drawn a third of the way from the hand centre toward (64, 64).
    if (drawnTile != null && delayFrames > 0) {
      drawnTile.draw(centerX + (64 - centerX) / 3, centerY + (64 - centerY) / 3, graphics,
          computerControlled);
    }
    if (this.tileCount > 0) {
      int dx = this.stepX;
      int dy = this.stepY;
      // Hands larger than 12 cards shrink the step so the fan keeps its length; for example, step
      // 9 with 16 cards gives 9 * 12 / 16 = 6.
      if (this.tileCount > this.tiles.length - 6) {
        dx = this.stepX * (this.tiles.length - 6) / this.tileCount;
        dy = this.stepY * (this.tiles.length - 6) / this.tileCount;
      }
      // Starting half the hand back from the centre centres the fan.
      int x = this.centerX - dx * (this.tileCount >> 1);
      int y = this.centerY - dy * (this.tileCount >> 1);
      for (int i = 0; i < this.tileCount; i++) {
        // Face-down cards, marked for burying, are raised 10 pixels.
        if (tiles[i].isFaceDown()) {
          int offset = -10;
          tiles[i].draw(x, y + offset, graphics, computerControlled);
          if (i == cursor) {
            textX = x - 4;
            textY = y - tiles[i].getImageHeight() / 2 + offset;
          }
        } else if (i == cursor && (choosing || selectingOwn || choosingClaim)) {
          // The cursor card rises 5 pixels while burying and 10 in the other modes.
          int offset = selectingOwn ? -5 : -10;
          tiles[i].draw(x, y + offset, graphics, computerControlled);
          textX = x - 4;
          textY = y - tiles[i].getImageHeight() / 2 + offset;
        } else {
          if (i == cursor) {
            textX = x - 4;
            textY = y - tiles[i].getImageHeight() / 2;
          }
          tiles[i].draw(x, y, graphics, computerControlled);
        }
        x += dx;
        y += dy;
      }
      // Once exactly 6 cards are marked, a pass card is drawn after the last card as the confirm
      // slot the cursor reaches at tileCount.
      if (selectingOwn && countMatching(-1) == 6) {
        if (cursor == this.tileCount) {
          y -= 7;
          if (markerImage != null) {
            graphics.drawImage(markerImage, x, y - tiles[0].getImageHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
          }
        }
        deck.getPassCard().draw(x, y, graphics, false);
      }
      // The marker is drawn at the cursor card position found in the loop.
      if (!computerControlled && (selectingOwn || choosingClaim || choosing)) {
        drawActionText(graphics);
        graphics.drawImage(markerImage, textX, textY, Graphics.HCENTER | Graphics.VCENTER);
      }
    }
  }

  /**
   * Draws a bevelled yellow box with the text centred; a white copy one pixel right and down sits
   * under the black text as a shadow. Null or empty text draws nothing.
   */
  private void drawCaption(Graphics graphics, int x, int y, int w, int h, String s) {
    if (s == null || s.length() <= 0) return;
    graphics.setColor(0xFFCC00);
    graphics.fillRect(x, y, w, h);
    graphics.setColor(0xB59100);
    int stringWidth = graphics.getFont().stringWidth(s);
    graphics.drawLine(x + 2, y + h - 2, x + w - 2, y + h - 2);
    graphics.drawLine(x + w - 2, y + 2, x + w - 2, y + h - 2);
    graphics.setColor(0xFFE684);
    graphics.drawLine(x + 2, y + 2, x + w - 2, y + 2);
    graphics.drawLine(x + 2, y + 2, x + 2, y + h - 2);
    graphics.setColor(0xFFFFFF);
    graphics.drawString(s, x + (w - stringWidth >> 1) + 1, y + 4, Graphics.TOP | Graphics.LEFT);
    graphics.setColor(0);
    graphics.drawRect(x, y, w - 1, h - 1);
    graphics.drawString(s, x + (w - stringWidth >> 1), y + 3, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Shows the active mode's prefix and the cursor card's name above the hand; nothing is shown
   * while the cursor is on the pass slot.
   */
  private void drawActionText(Graphics graphics) {
    if (this.cursor >= this.tileCount) return;
    Font font = graphics.getFont();
    int height = font.getHeight();
    String s = "";
    if (this.choosingClaim) {
      s = "亮牌:" + tiles[this.cursor].getName();
    } else if (this.choosing) {
      s = "出牌:" + tiles[this.cursor].getName();
    } else if (this.selectingOwn) {
      s = "扣牌:" + tiles[this.cursor].getName();
    }
    // 12 pixels of padding around the text.
    int width = (s.length() > 0 ? font.stringWidth(s) : 0) + 12;
    drawCaption(graphics, this.centerX - (width >> 1), this.centerY - (this.deck.getImageHeight() >> 1) - height - 16,
        width, height + 6, s);
  }

  /**
   * Counts face-down cards of the given suit, or of any suit when suit is negative.
   */
  private int countMatching(int suit) {
    int count = 0;
    for (int i = 0; i < this.tileCount; i++) {
      if ((suit >= 0 && tiles[i].getSuit() != suit) || !tiles[i].isFaceDown()) continue;
      count++;
    }
    return count;
  }

  /**
   * Counts non-trump cards of the suit whose Deck.scoreOf is above 5.
   */
  private int countSafe(int suit) {
    int count = 0;
    for (int i = 0; i < this.tileCount; i++) {
      if (tiles[i].getSuit() == suit && !tiles[i].isTrump(round) && Deck.scoreOf(tiles[i]) > 5) {
        count++;
      }
    }
    return count;
  }

  /**
   * Picks the non-trump suit to bury from: among suits whose countKind exceeds their discardable
   * plus high-score cards, the one with the fewest cards, earlier suit on ties. For example, if
   * suits 1 and 3 qualify with 4 and 2 cards, it returns 3. Returns -1 when no suit qualifies.
   */
  private int pickDiscardKind() {
    int best = 0;
    int bestKind = -1;
    int trumpSuit = round.getTrumpSuit();
    for (int kind = 0; kind <= 3; kind++) {
      if (kind == trumpSuit) continue;
      int count = countKind(kind);
      if (count - (countDiscardable(kind) + countSafe(kind)) > 0) {
        if (best == 0) {
          best = count;
          bestKind = kind;
        } else if (best > count) {
          best = count;
          bestKind = kind;
        }
      }
    }
    return bestKind;
  }

  /**
   * Counts cards of the suit, leaving out those at the current level's rank.
   */
  private int countKind(int suit) {
    int count = 0;
    int currentLevel = round.currentLevel();
    for (int i = 0; i < this.tileCount; i++) {
      if (tiles[i].getRank() != currentLevel && tiles[i].getSuit() == suit) {
        count++;
      }
    }
    return count;
  }

  private int countTrumps() {
    int count = 0;
    for (int i = 0; i < this.tileCount; i++) {
      if (tiles[i].isTrump(round)) {
        count++;
      }
    }
    return count;
  }

  /**
   * Burying keys: 0 and 1 move the cursor with wrap, 2 marks cards or confirms, and 3 unmarks the
   * cursor card.
   */
  private void moveSelection(int action) {
    int matching = countMatching(-1);
    // Exactly six marked cards opens the pass slot and allows confirming.
    boolean wrap = matching == 6;
    switch (action) {
      case 0:
        if (cursor > 0) {
          cursor--;
        } else if (wrap) {
          cursor = this.tileCount;
        } else {
          cursor = this.tileCount - 1;
        }
        break;
      case 1:
        if (cursor + 1 < this.tileCount) {
          cursor++;
        } else if (wrap) {
          cursor = this.tileCount;
        } else {
          cursor = 0;
        }
        break;
      case 2: {
        // On the pass slot, key 2 confirms only when 6 cards are marked.
        if (cursor == this.tileCount) {
          if (!wrap) return;
          selectingOwn = false;
          confirmPending = true;
          return;
        }
        // Key 2 on a card that is already marked confirms when 6 are marked and otherwise does
        // nothing.
        if (tiles[cursor].isFaceDown()) {
          if (wrap) {
            selectingOwn = false;
            confirmPending = true;
          }
          return;
        }
        int suit = tiles[cursor].getSuit();
        // Trumps, and suits that already have a marked card, are marked one card at a time.
        if (tiles[cursor].isTrump(round) || countMatching(suit) != 0) {
          tiles[cursor].setFaceDown(true);
          return;
        }
        // Otherwise the run from the suit's start up to its last card is marked at once, unless
        // the total would pass 6. For example, 2 marked plus indexes 7 to 10 gives 2 + 10 - 7 + 1
        // = 6, so all four are marked.
        int start = findRunStart(suit, cursor);
        int end = findLastOfKind(suit);
        if (matching + end - start + 1 > 6) {
          tiles[cursor].setFaceDown(true);
          return;
        }
        for (int j = start; j <= end; j++) {
          tiles[j].setFaceDown(true);
        }
      }
      break;
      case 3:
        // Key 3 does nothing on the pass slot or on an unmarked card.
        if (cursor >= this.tileCount) return;
        if (!tiles[cursor].isFaceDown()) return;
        tiles[cursor].setFaceDown(false);
        break;
      default:
        break;
    }
  }

  /**
   * Walks left from from while cards keep the suit and returns the first index of that run;
   * returns 0 when the run reaches the start.
   */
  private int findRunStart(int suit, int from) {
    for (int i = from; i >= 0; i--) {
      if (tiles[i].getSuit() != suit) return i + 1;
    }
    return 0;
  }

  /**
   * Returns the highest index holding the suit, or 0 when none does.
   */
  private int findLastOfKind(int suit) {
    for (int i = this.tileCount - 1; i >= 0; i--) {
      if (tiles[i].getSuit() == suit) return i;
    }
    return 0;
  }

  /**
   * Play keys keep the cursor inside the block of compatible cards from runEnd up to first: 0
   * steps left, jumping to first from the low end; 1 steps right, jumping to runEnd from the top;
   * 2 confirms.
   */
  private void moveTileCursor(int action) {
    int first = findFirstMatch();
    int runEnd = findRunEnd(first);
    switch (action) {
      case 0:
        if (cursor > runEnd) {
          cursor--;
        } else {
          cursor = first;
        }
        break;
      case 1:
        if (cursor < first) {
          cursor++;
        } else {
          cursor = runEnd;
        }
        break;
      case 2:
        confirmPending = true;
        choosing = false;
        break;
      default:
        break;
    }
  }

  /**
   * Routes a key to the active mode, checking claim, then burying, then play; with no mode active
   * the key is ignored.
   */
  void navigate(int action) {
    if (choosingClaim) {
      handleClaimKey(action);
    } else if (selectingOwn) {
      moveSelection(action);
    } else if (choosing) {
      moveTileCursor(action);
    }
  }

  private void autoDiscard() {
    // Repeats until the bottom is full, falling back to pickLowest when no kind qualifies.
    while (!round.isBottomFull()) {
      int suit = pickDiscardKind();
      if (suit == -1) {
        Card card = pickLowest();
        round.addToBottom(card);
        card.setFaceDown(true);
        removeTile(card);
      } else {
        // Walks the suit's run down from its highest index, stopping at the first card no opponent
        // can beat and leaving cards that score above 5. Walking downward keeps the lower indices
        // valid while removeTile shifts the later ones.
        int runEnd = findLastOfKind(suit);
        int runStart = findRunStart(suit, runEnd);
        for (int i = runEnd; i >= runStart; i--) {
          if (isSafeFrom(tiles[i])) break;
          if (round.isBottomFull()) break;
          if (Deck.scoreOf(tiles[i]) <= 5) {
            round.addToBottom(tiles[i]);
            tiles[i].setFaceDown(true);
            removeTile(tiles[i]);
          }
        }
      }
    }
  }

  /**
   * Starts from the last card and switches to any earlier card of strictly lower rank that scores
   * 5 or less; the last card is kept whatever its score. The hand must not be empty.
   */
  Card pickLowest() {
    Card lowest = tiles[this.tileCount - 1];
    for (int i = this.tileCount - 2; i >= 0; i--) {
      if (tiles[i].getRank() < lowest.getRank() && Deck.scoreOf(tiles[i]) <= 5) {
        lowest = tiles[i];
      }
    }
    return lowest;
  }

  /**
   * Returns the first non-trump card in the hand with the same suit and a higher rank, or null.
   */
  private Card findStronger(Card card) {
    for (int i = 0; i < this.tileCount; i++) {
      if (!tiles[i].isTrump(round) && tiles[i].getRank() > card.getRank()
          && tiles[i].getSuit() == card.getSuit()) {
        return tiles[i];
      }
    }
    return null;
  }

  /**
   * A card is safe when no opposing seat holds a non-trump card of its suit with higher rank.
   */
  boolean isSafeFrom(Card card) {
    for (int i = 0; i < this.seats.length; i++) {
      // Only seats that are not on this seat's side (sameParity false) are checked.
      if (!this.seats[i].sameParity(side)) {
        if (this.seats[i].findStronger(card) != null) {
          return false;
        }
      }
    }
    return true;
  }

  boolean contains(Card card) {
    for (int i = 0; i < this.tileCount; i++) {
      if (tiles[i] == card) return true;
    }
    return false;
  }

  int getTileCount() {
    return this.tileCount;
  }

  /**
   * While the deck has cards each call adds one card straight to the hand and returns false. Once
   * it is empty, computer seats discard at once; the person's seat enters selection on the first
   * call and moves its face-down cards to the bottom after confirmation.
   */
  boolean advanceTurn() {
    drawnTile = deck.dealCard();
    if (drawnTile != null) {
      insertTile(drawnTile);
      drawnTile = null;
      return false;
    }
    if (computerControlled) {
      autoDiscard();
      return true;
    }
    if (confirmPending) {
      confirmPending = false;
      // Walks from the end so removeTile's shifting never skips a marked card.
      for (int i = this.tileCount - 1; i >= 0; i--) {
        if (tiles[i].isFaceDown()) {
          tiles[i].setFaceDown(true);
          round.addToBottom(tiles[i]);
          removeTile(tiles[i]);
        }
      }
      return true;
    }
    if (!selectingOwn) {
      selectingOwn = true;
      // Burying starts with the cursor on the last card.
      cursor = this.tileCount - 1;
    }
    return false;
  }

  /**
   * Walks left from from while cards stay compatible with the selected card and returns the lowest
   * index of that block.
   */
  int findRunEnd(int from) {
    Card current = round.getSelectedTile();
    for (int i = from; i >= 0; i--) {
      if (!isCompatible(tiles[i], current)) return i + 1;
    }
    return 0;
  }

  /**
   * Returns the highest index compatible with the selected card, or 0 when none is.
   */
  int findFirstMatch() {
    Card selected = round.getSelectedTile();
    for (int i = this.tileCount - 1; i >= 0; i--) {
      if (isCompatible(tiles[i], selected)) return i;
    }
    return 0;
  }

  /**
   * With nothing selected any card fits. If the selected card is a trump, a hand holding any
   * trump must play one; otherwise a hand holding non-current-rank cards of that suit
   * must play a non-trump card of it.
   */
  private boolean isCompatible(Card card, Card selected) {
    if (selected == null) return true;
    if (selected.isTrump(round)) {
      if (countTrumps() == 0) return true;
      if (card.isTrump(round)) return true;
      return false;
    }
    if (countKind(selected.getSuit()) == 0) return true;
    if (card.isTrump(round)) return false;
    if (card.getSuit() == selected.getSuit()) return true;
    return false;
  }

  /**
   * True for this side and the side opposite, since their difference is 0 or 2.
   */
  private boolean sameParity(int other) {
    if (other == this.side) return true;
    if (Math.abs(this.side - other) % 2 == 0) return true;
    return false;
  }

  /**
   * A card this seat already has on the table is returned as is. With prefer set, the seat gives
   * up with null when the selected card is a trump or it still holds cards of that suit; otherwise
   * the strongest compatible card by compareWith is returned.
   */
  Card expectedCard(boolean prefer) {
    if (round.noSelection()) return null;
    Card claim = round.getBoardTile(this.side);
    if (claim != null) return claim;
    Card selected = round.getSelectedTile();
    if (prefer) {
      // claim is null here, so a selected trump makes a preferring seat give up.
      if (selected.isTrump(round)) return claim;
      if (countKind(selected.getSuit()) != 0) return null;
    }
    for (int i = 0; i < this.tileCount; i++) {
      if (isCompatible(tiles[i], selected)) {
        if (claim == null) {
          claim = tiles[i];
        } else if (claim.compareWith(tiles[i], round) == -1) {
          claim = tiles[i];
        }
      }
    }
    return claim;
  }

  /**
   * Predicts whether this seat's side takes the trick. Starting at the seat getSelected returns
   * and going round, it asks each seat for expectedCard, with prefer set for seats on this seat's
   * side, and keeps the side of the strongest card by compareWith.
   */
  private boolean sideWinsTrick() {
    if (round.noSelection()) return false;
    int index = round.getSelected();
    boolean result = false;
    Card best = null;
    for (int i = 0; i < this.seats.length; i++) {
      boolean parity = this.seats[index].sameParity(this.side);
      Card claim = this.seats[index].expectedCard(parity);
      if (claim != null) {
        if (best == null) {
          best = claim;
          result = parity;
        } else if (best.compareWith(claim, round) == -1) {
          best = claim;
          result = parity;
        }
      }
      // Wraps back to seat 0 after the last seat.
      index = index + 1 < this.seats.length ? index + 1 : 0;
    }
    return result;
  }

  /**
   * Over the compatible cards, returns the highest Deck.scoreOf when prefer is set (0 if none) or
   * the lowest otherwise (100 if none).
   */
  private int scoreFor(Card card, boolean prefer) {
    int score = prefer ? 0 : 100;
    for (int i = 0; i < this.tileCount; i++) {
      if (isCompatible(tiles[i], card)) {
        int value = Deck.scoreOf(tiles[i]);
        if (prefer) {
          if (score < value) score = value;
        } else {
          if (score > value) score = value;
        }
      }
    }
    return score;
  }

  /**
   * For each seat, adds the score of its card on the table or else a scoreFor estimate. With
   * prefer set, seats on this seat's side give their highest and the others their lowest; without
   * it the roles swap.
   */
  private int sumScore(boolean prefer) {
    int total = 0;
    for (int i = 0; i < this.seats.length; i++) {
      Card claim = round.getBoardTile(i);
      if (claim != null) {
        total += Deck.scoreOf(claim);
      } else {
        if (prefer) {
          total += this.seats[i].scoreFor(round.getSelectedTile(), this.seats[i].sameParity(side));
        } else {
          total += this.seats[i].scoreFor(round.getSelectedTile(), !this.seats[i].sameParity(side));
        }
      }
    }
    return total;
  }

  // Tries the card on the table, rates the outcome, then takes it back.
  private int evaluate(Card card) {
    int score = 100;
    Deck.scoreOf(card);
    boolean wasNoSelection = round.noSelection();
    // The card is placed provisionally so sideWinsTrick and sumScore see it on the table; the
    // removeTile call at the end must stay paired with this, or the trial card is left in place.
    round.placeTile(card, side, false);
    boolean wins = sideWinsTrick();
    int sum = sumScore(wins);
    int result;
    if (wins) {
      // Example: if sideWinsTrick holds, sum is 15 and rank 5, the result is 100 + 60 - 5 = 155;
      // otherwise it starts from 100 - 60 = 40, and rank is added only when this seat is the
      // trick winner.
      result = score + sum * 4 - card.getRank();
    } else {
      int base = score - sum * 4;
      if (round.getWinner() == this.side) {
        result = base + card.getRank();
      } else {
        result = base - card.getRank();
      }
    }
    // A trump gains 10 only when this seat's side plays onto an empty selection; in every
    // other case it costs 10.
    if (card.isTrump(round)) {
      if (round.isSameSide(this.side) && wasNoSelection) {
        result += 10;
      } else {
        result -= 10;
      }
    }
    round.removeTile(this.side);
    return result;
  }

  /**
   * Evaluates each compatible card from the end of the hand and keeps the first with the highest
   * result; null when no card is compatible.
   */
  private Card bestTile() {
    Card best = null;
    int bestValue = 0;
    for (int i = this.tileCount - 1; i >= 0; i--) {
      if (!isCompatible(tiles[i], round.getSelectedTile())) continue;
      int value = evaluate(tiles[i]);
      if (best == null) {
        best = tiles[i];
        bestValue = value;
      } else if (bestValue < value) {
        bestValue = value;
        best = tiles[i];
      }
    }
    return best;
  }

  /**
   * Counts non-trump cards of the suit (any suit when negative) that no opponent can beat.
   */
  private int countDiscardable(int suit) {
    int count = 0;
    for (int i = 0; i < this.tileCount; i++) {
      if (suit >= 0 && tiles[i].getSuit() != suit) continue;
      if (!tiles[i].isTrump(round) && isSafeFrom(tiles[i])) {
        count++;
      }
    }
    return count;
  }

  /**
   * Computer seats play bestTile at once. The person's seat enters play mode on the first call
   * with the cursor on the highest compatible card, and plays the cursor card on the call after
   * confirmation. Returns true once a card is placed.
   */
  boolean tryAct() {
    if (computerControlled) {
      Card best = bestTile();
      round.placeTile(best, side, true);
      removeTile(best);
      return true;
    }
    if (confirmPending) {
      confirmPending = false;
      round.placeTile(tiles[cursor], side, true);
      removeTile(tiles[cursor]);
      return true;
    }
    if (!choosing) {
      choosing = true;
      cursor = findFirstMatch();
    }
    return false;
  }

  /**
   * Rebuilds the hand by reinserting every card, so the order follows compareCards with the
   * Board's current state.
   */
  void sortTiles() {
    Card[] sorted = new Card[tileCount];
    for (int i = 0; i < tileCount; i++) {
      sorted[i] = tiles[i];
      tiles[i] = null;
    }
    tileCount = 0;
    for (int i = 0; i < sorted.length; i++) {
      insertTile(sorted[i]);
      sorted[i] = null;
    }
  }

  /**
   * Removes the card by identity, shifting later cards left and nulling the freed slot; a null or
   * absent card changes nothing.
   */
  private void removeTile(Card card) {
    if (card == null) return;
    for (int i = 0; i < this.tileCount; i++) {
      if (tiles[i] == card) {
        this.tileCount--;
        for (int j = i; j < this.tileCount; j++) {
          tiles[j] = tiles[j + 1];
        }
        tiles[this.tileCount] = null;
        break;
      }
    }
  }

  /**
   * Steps from index forward or backward, with wrap, looking for a card at the current level's
   * rank. Returns its index, or -1 after checking each card once. A negative start index is
   * treated as 0.
   */
  private int findNextIndex(int index, boolean backward) {
    if (index < 0) index = 0;
    int currentLevel = round.currentLevel();
    for (int i = 0; i < this.tileCount; i++) {
      if (tiles[index].getRank() == currentLevel) {
        return index;
      }
      if (!backward) {
        if (index + 1 < this.tileCount) index++;
        else index = 0;
      } else {
        if (index > 0) index--;
        else index = this.tileCount - 1;
      }
    }
    return -1;
  }

  /**
   * True while the person's seat is still choosing a claim; a confirmed choice is committed here
   * by passing the cursor card to startTurn.
   */
  private boolean isAwaitingClaim() {
    if (computerControlled) return false;
    if (!choosingClaim) return false;
    // Leaving claim mode because the trump was set also drops any pending confirmation.
    if (!round.isTrumpPending()) {
      choosingClaim = false;
      confirmPending = false;
      return false;
    }
    if (confirmPending) {
      round.startTurn(this.side, tiles[this.cursor]);
      confirmPending = false;
      choosingClaim = false;
      return false;
    }
    return true;
  }

  /**
   * The first call ignores action and only enters claim mode on the first current-rank card; false
   * when no trump is pending or no card qualifies.
   */
  boolean handleClaimKey(int action) {
    if (!round.isTrumpPending()) return false;
    if (!choosingClaim) {
      cursor = findNextIndex(-1, false);
      if (cursor < 0) return false;
      choosingClaim = true;
    } else {
      switch (action) {
        case 0:
          // Key 0 searches backward from the card before the cursor, key 1 forward from the card
          // after it, both with wrap; key 3 leaves claim mode without claiming.
          cursor = findNextIndex(cursor > 0 ? cursor - 1 : tileCount - 1, true);
          break;
        case 1:
          cursor = findNextIndex(cursor + 1 < tileCount ? cursor + 1 : 0, false);
          break;
        case 2:
          confirmPending = true;
          break;
        case 3:
          choosingClaim = false;
          break;
        default:
          break;
      }
    }
    return true;
  }
}
