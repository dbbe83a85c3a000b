/*
 * Represents one playing card with two images, a rank and a suit, and draws itself either as a
 * bare image or as a framed white face with rank text. Ordering is relative to a Board:
 * compareWith settles level cards and off-suit cards first, then falls back to compareCards, which
 * hands the other card's suit and rank to compareRankAndSuit for a weight-then-rank comparison
 * using the board's current level and trump suit.
 */
package Ppup;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Card
{
	public static final int LEVEL_NONE = -1;
	public static final int LEVEL_LOW = 0;
	public static final int LEVEL_HIGH = 1;
	private Image image = null;
	private Image backImage = null;
	private boolean faceDown = false;
	private int rank;
	private int suit;
	/**
	 * Indexed by rank minus 11, so rank 11 gives J and the ace, rank 14, gives A.
	 */
	static String[] rankNames = new String[] { "J", "Q", "K", "A" };

	public Card(Image img, Image back, int rank, int suit)
	{
		this.rank = rank;
		this.image = img;
		this.backImage = back;
		this.suit = suit;
	}

	boolean isFaceDown()
	{
		return faceDown;
	}

	void setFaceDown(boolean s)
	{
		faceDown = s;
	}

	int getImageWidth()
	{
		return image.getWidth();

	}

	int getImageHeight()
	{
		return image.getHeight();
	}

	int getSuit()
	{
		return suit;
	}

	int getRank()
	{
		return rank;
	}

	/**
	 * Jokers are named by rank alone; other cards join the suit name with the number for ranks up
	 * to 10, or with rankNames, so rank 13 uses index 2, K.
	 */
	String getName()
	{
		if (suit == Deck.SUIT_JOKER)
		{
			if (rank == Deck.VALUE_BIG_JOKER)
				return "大王";
			return "小王";
		}
		if (rank <= 10)
			return Deck.suitNames[suit] + rank;

		return Deck.suitNames[suit] + rankNames[rank - 11];
	}

	/**
	 * x and y are the card's centre. The pass card stacks both images, simple mode draws only the
	 * first, and the full form paints a white outlined box, anchors the second image at its bottom
	 * centre and writes the rank at the top left: red for hearts, diamonds and the big joker, grey
	 * for the small joker.
	 */
	void draw(int x, int y, Graphics g, boolean simple)
	{
		if (suit == Deck.SUIT_PASS)
		{
			g.drawImage(image, x, y, Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(backImage, x, y, Graphics.VCENTER | Graphics.HCENTER);
		}
		else if (simple)
		{
			g.drawImage(image, x, y, Graphics.VCENTER | Graphics.HCENTER);
		}
		else
		{

			int w = image.getWidth();
			int h = image.getHeight();
			// fillRect and drawRect take a top-left corner, so the centre is shifted by half the
			// first image's size.
			x = x - w / 2;
			y = y - h / 2;
			g.setColor(0xffffff);
			g.fillRect(x, y, w, h);
			// outline
			g.setColor(0);
			g.drawRect(x, y, w, h);
			g.drawImage(backImage, x + w / 2, y + h - 1, Graphics.BOTTOM
					| Graphics.HCENTER);
			// suit and rank
			if (suit == Deck.SUIT_HEART || suit == Deck.SUIT_DIAMOND)
				g.setColor(0xff0000);
			else
				g.setColor(0);
			if (suit == Deck.SUIT_JOKER)
			{
				if (rank == Deck.VALUE_BIG_JOKER)
					g.setColor(0xff0000);
				else
					g.setColor(0x7F7F7F);
				g.drawString("M", x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				if (rank <= 10)
					g.drawString(rank + "", x + 2, y + 1, Graphics.TOP
							| Graphics.LEFT);
				else
					g.drawString(rankNames[rank - 11], x + 2, y + 1,
							Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Ranks above RANK_ACE, such as the joker values 20 and 21, yield an empty string.
	 */
	static String rankName(int rank)
	{
		if (rank <= 10)
		{
			return rank + "";
		}
		else if (rank <= Deck.RANK_ACE)
		{
			return rankNames[rank - 11];
		}
		return "";
	}

	/**
	 * True for a card at the current level, a joker, or a card of the trump suit.
	 */
	boolean isTrump(Board board)
	{
		if (rank == board.currentLevel())
			return true;
		if (suit == Deck.SUIT_JOKER
				|| suit == board.getTrumpSuit())
			return true;
		return false;
	}

	/**
	 * Orders by group weight, then by rank. The weight is the suit, plus 10 at the current rank,
	 * plus 5 when the result equals the trump suit. With level 2 and trump suit 3, the
	 * spade 2 weighs 13, the heart 2 weighs 12 and the spade ace weighs 8.
	 */
	int compareRankAndSuit(int otherSuit, int otherRank, Board board)
	{
		int thisSuit = suit, thatSuit = otherSuit;
		int currentRank = board.currentLevel();
		int trumpSuit = board.getTrumpSuit();
		if (rank == currentRank)
			thisSuit += 10;
		// The trump check uses the already raised weight, so a level card gets the extra 5 only
		// when its suit plus 10 equals trumpSuit; jokers weigh at least 20 and outrank every plain
		// suit, whose weight tops out at 18.
		if (thisSuit == trumpSuit)
			thisSuit += 5;
		if (otherRank == currentRank)
			thatSuit += 10;
		if (thatSuit == trumpSuit)
			thatSuit += 5;

		if (thisSuit < thatSuit)
			return -1;
		if (thisSuit > thatSuit)
			return 1;

		if (rank < otherRank)
			return -1;
		if (rank > otherRank)
			return 1;

		return 0;
	}

	int compareCards(Card other, Board board)
	{
		return compareRankAndSuit(other.suit, other.rank, board);
	}

  /**
   * When both cards are at the level, only the other card's suit decides: -1 if it is the trump
   * suit, otherwise 1, so at level 2 with trump 3 a heart 2 beats a club 2.
   */
  int compareWith(Card other, Board board) {
    int currentRank = board.currentLevel();
    if ((rank == currentRank) && (other.rank == currentRank)) {
      if (other.suit == board.getTrumpSuit()) {
        return -1;
      }
      return 1;
    }
    // This card wins when the other is off-suit and not a trump.
    if ((suit != other.suit) && (!other.isTrump(board)))
      return 1;
    return compareCards(other, board);
  }
}
