package Ppup;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * State of one hand. Seats 0 and 2 form side A and seats 1 and 3 form side B, and banker holds
 * the banker's seat.
 */
public class Board {
  private int trumpSuit;
  private int levelA;
  private int levelB;
  /**
   * -1 means no banker has been chosen yet for this game.
   */
  private int banker = -1;
  private int pendingPoints = 0;
  private int selectedSlot;
	private int winnerSlot;
	private int lastSlot = 0;
  private boolean scoringPhase = false;

  public final static int BOARD_SIZE = 4;
  public final static int BOTTOM_SIZE = 6;
	private Card[] bottomCards = new Card [] {
		null, null, null, null, null, null};
	private Card heldTile;
  private Card[] boardTiles = new Card[] {
    null, null, null, null};
	private Seat [] players;

	public Board(Seat [] players) {
		this.players = players;
	}

  boolean noSelection() {
    return selectedSlot == -1;
  }

  void endTurn(boolean toScoringPhase) {
    for (int i = 0; i < boardTiles.length; i++) {
      // Trick points count toward pendingPoints only when the winning seat is not on the banker's
      // side.
      if (!isSameSide(winnerSlot) && (boardTiles[i] != null)) {
				pendingPoints += Deck.scoreOf(boardTiles[i]);
      }
      boardTiles[i] = null;
    }
    // After the last trick, if it was won by the non-banker side, the bottom cards count double. A
    // bottom holding 10 points adds 20.
    if (toScoringPhase && !isSameSide(winnerSlot)) {
      scoringPhase = true;
      for (int i = 0; i < bottomCards.length; i++) {
        if (bottomCards[i] != null) {
					pendingPoints += Deck.scoreOf(bottomCards[i]) * 2;
        }
      }
    }
    selectedSlot = -1;
    winnerSlot = -1;
  }

  void placeTile(Card card, int slot, boolean check) {
    // The first card of a trick becomes both the selected and the winning card. A later card takes
    // the lead only when check is set and compareWith returns -1.
    if (selectedSlot < 0) {
      selectedSlot = slot;
      winnerSlot = slot;
    }
    else if (check && (boardTiles[winnerSlot].compareWith(card, this) == -1)) {
      winnerSlot = slot;
    }
    boardTiles[slot] = card;
    card.setFaceDown(true);
  }

  void removeTile(int slot) {
    boardTiles[slot].setFaceDown(false);
    boardTiles[slot] = null;
    // Removing the leading card clears the trick's selection.
    if (slot == selectedSlot) {
      selectedSlot = -1;
      winnerSlot = -1;
    }
  }

  boolean isSameSide(int slot) {
    // Seats are on the same side when their distance is even. With banker 1, seat 3 gives 2, so it
    // is on the same side.
    return (Math.abs(slot - banker) % 2 == 0);
  }

  private boolean isFirstSide() {
    return (banker == 0) || (banker == 2);
  }

  int currentLevel() {
    // Before a banker exists, the starting level 2 is reported.
    if (banker == -1) {
      return Deck.RANK_TWO;
    }
    else if (isFirstSide()) {
      return levelA;
    }
    else {
      return levelB;
    }
  }

  boolean isTrumpPending() {     // True while no trump suit is set
    return (trumpSuit < 0);
  }

  int getBanker() {
    return banker;
  }

  int getTrumpSuit() {
    return trumpSuit;
  }

  int getWinner() {
    return winnerSlot;
  }

  int getSelected() {
    return selectedSlot;
  }

  Card getBoardTile(int slot) {
    return boardTiles[slot];
  }

  Card getSelectedTile() {
    if (selectedSlot < 0) {
      return null;
    }
    return boardTiles[selectedSlot];
  }

  boolean isBoardFull() {
    for (int i = 0; i < boardTiles.length; i++) {
      if (boardTiles[i] == null) {
        return false;
      }
    }
    return true;
  }

  int boardValue() {
    int points = 0;
    for (int i = 0; i < boardTiles.length; i++) {
      if (boardTiles[i] != null) {
				points += Deck.scoreOf(boardTiles[i]);
      }
    }
    return points;
  }

  int levelDiff() {
    return levelA - levelB;
  }
	
	int scoreTotal() {
	  // A level difference times 10. With A=5 and B=3 this gives 20.
	  return 10 * (levelA - levelB);
	}

  boolean isGameOver() {
    // The game ends once either side's level passes 14.
    return (levelA > Deck.RANK_ACE) || (levelB > Deck.RANK_ACE);
  }

  void startTurn(int slot, Card card) {
		trumpSuit = card.getSuit();
    // A negative slot means the banker's seat. The first call in a game also sets the banker.
    if (slot < 0) {
      slot = banker;
    }
		lastSlot = slot;
		heldTile = card;
    if (banker < 0) {
      banker = slot;
    }
		for (int i = 0; i < players.length; i++) {
			players[i].sortTiles();
		}
  }
  
  String resultText() {
    String score = "";
    // 0 points means a big banker win, 1–39 a banker win, 40–79 a banker change and 80 or more a
    // win for the other side. The 40 cut must match nextTurn.
    if (pendingPoints <= 0) {
      score += "庄家大赢\n庄家跳级";
    }
		else if (pendingPoints < 40) {
			score += "庄家赢\n庄家升级";
		}
		else if (pendingPoints >= 80) {
			score += "庄家大输\n闲家升级";
		}
		else {
			score += "庄家输\n换庄家";
		}
		return score;
	}

	void nextTurn(boolean newGame) {
    if (newGame) {  // New game
      levelA = Deck.RANK_TWO;
      levelB = Deck.RANK_TWO;
      banker = -1;
      // Any points endTurn adds here are cleared by the reset below.
      endTurn(false);
    }
    else if (pendingPoints < 40) {
      // The banker passes to the partner seat (seat+2 mod 4). The banker's side gains 2 levels at
      // 0 points and 1 level otherwise.
      banker += 2;
      if (banker >= 4) {
        banker -= 4;
      }
      if (isFirstSide()) {
				if (pendingPoints == 0) {
					levelA += 2;
				}
				else {
					levelA += 1;
				}
      }
			else {
				if (pendingPoints == 0) {
					levelB += 2;
				}
				else {
					levelB += 1;
				}
      }
    }
    else {     // Switch banker
      // The banker passes to the next seat, on the other side, which gains (points-40)/40 levels.
      // 40–79 gives 0, 80–119 gives 1 and 120 gives 2.
      banker += 1;
      if (banker >= 4) {
        banker -= 4;
      }
      if (isFirstSide()) {
        levelA += (pendingPoints - 40) / 40;
      }
      else {
        levelB += (pendingPoints - 40) / 40;
      }
    }
    // A negative trumpSuit makes isTrumpPending true for the next hand.
    trumpSuit = -1;
    lastSlot = 0;
    scoringPhase = false;
    heldTile = null;
    pendingPoints = 0;
		for (int i = 0; i < bottomCards.length; i++) {
			bottomCards[i] = null;
		}
  }

  boolean isBottomFull() {
    // The bottom fills in order, so a filled last slot means it is full.
    return bottomCards[bottomCards.length - 1] != null;
  }

  void addToBottom(Card card) {
    heldTile = null;
    // When the bottom is full, the card is not stored.
    for (int i = 0; i < bottomCards.length; i++) {
      if (bottomCards[i] == null) {
        bottomCards[i] = card;
        break;
      }
    }
  }

  void paint(Graphics g) {
    final int centerX = 64;
    final int centerY = 64;

    // Draw the cards already played in the current turn
    for (int i = 0; i < boardTiles.length; i++) {
      if (boardTiles[i] != null) {
        // Each board card is drawn halfway between the centre (64,64) and its seat.
        boardTiles[i].draw(
          (centerX + players[i].centerX) >> 1,
          (centerY + players[i].centerY) >> 1,
          g, false);
      }
    }
    // Draw the held card at its seat
    if (heldTile != null) {
      heldTile.draw(
        players[lastSlot].computeX(),
        players[lastSlot].computeY(),
				g, false);
    }

    if (!scoringPhase) {
      if (bottomCards[0] != null) {
        // Draw the card on the bottom
        bottomCards[0].draw(centerX, centerY, g, true);
        g.setColor(0xffffff);
        String score = pendingPoints + "";
        Font defaultFont = g.getFont();
        int w = score.length() > 0 ? defaultFont.stringWidth(score) : 0;
        w += 4;
        int h = defaultFont.getHeight() + 4;
        // Fill a white space, then stroke a black border around it
        g.fillRect(centerX - (w >> 1), centerY - (h >> 1), w, h);
        g.setColor(0x000000);
        g.drawRect(centerX - (w >> 1), centerY - (h >> 1), w - 1, h - 1);
        // The text score is usually black but a red color is used to
        // indicate a score of at least 40 points
        if (pendingPoints >= 40) {
          g.setColor(0xff0000);
        }
        else {
          g.setColor(0x000000);
        }
        g.drawString(score,
          centerX - (w >> 1) + 2, centerY - (h >> 1) + 2,
          Graphics.TOP | Graphics.LEFT);
      }
    }
    else {
			if (bottomCards[0] != null) {
				int pointCount = 0;
				for (int i = 0; i < bottomCards.length; i++) {
					if ((bottomCards[i] != null) &&
						  Deck.scoreOf(bottomCards[i]) > 0) {
					  pointCount++;
					}
				}
				// Fan out from the center
				int w = bottomCards[0].getImageWidth();
				// Point cards are laid side by side, centred. With w=10 and 3 cards, x starts at
				// 64-15=49.
				int x = centerX - ((w * pointCount) >> 1);
				final int y = centerY;
				for (int i = 0; i < bottomCards.length; i++) {
					if (Deck.scoreOf(bottomCards[i]) > 0) {
						bottomCards[i].draw(x, y, g, false);
						x += w;
					}
				}
			}
		}
  }
}
