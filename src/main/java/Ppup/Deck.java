/*
 * Builds a 54-card pack and a separate pass card from seven loaded images, then moves through
 * phases. reset returns to PHASE_START, repeated advanceDeal calls shuffle until the deck switches
 * to PHASE_DEALING, and dealCard hands cards out in array order, counting them with dealtCount.
 * Lookups such as findMatchingCard and countVisible read the undealt tail or the last six slots,
 * so their answers follow the current shuffle order.
 */
package Ppup;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Deck
{
    public static String[] phaseNames = { "洗牌", "大家抓牌", "出牌", "庄家扣牌" ,"底牌分"};
    public static String[] suitNames = { "方块", "梅花", "红桃", "黑桃", "无将" };

    public static final int PHASE_START = 0;
    public static final int PHASE_DEALING = 1;
    public static final int PHASE_PLAYING = 2;
    public static final int PHASE_BURYING = 3;
    public static final int PHASE_SCORING = 4;
    public static final int PHASE_OVER = 5;

    private Card[] cards;
    private Card passCard;
    private Image cardBackImage;
    private Image[] cardImages = { null, null, null, null, null , null,null};
    private int dealtCount = 0;
    private int shuffleCount = 0;
    private int phase;
    private Random random;

    public static final int SUIT_DIAMOND = 0;
    public static final int SUIT_CLUB = 1;
    public static final int SUIT_HEART = 2;
    public static final int SUIT_SPADE = 3;
    
    public static final int SUIT_JOKER = 20;
    public static final int SUIT_PASS = 21;

  public static final int RANK_KING = 13;
  public static final int VALUE_BIG_JOKER = 21;
  public static final int VALUE_SMALL_JOKER = 20;
  public static final int RANK_ACE = 14;
  public static final int RANK_TWO = 2;

    public Deck() throws Exception
    {
        cardBackImage = Image.createImage("/pbk.png");
        cardImages[SUIT_DIAMOND] = Image.createImage("/fangk.png");
        cardImages[SUIT_CLUB] = Image.createImage("/meih.png");
        cardImages[SUIT_HEART] = Image.createImage("/hongt.png");
        cardImages[SUIT_SPADE] = Image.createImage("/heit.png");
        cardImages[4] = Image.createImage("/tw.png");
        cardImages[5] = Image.createImage("/tw0.png");
	cardImages[6] = Image.createImage("/pass.png");

        // Slots 0 and 1 hold the big and small jokers; slots 2 to 53 hold suits 0 to 3 with ranks
        // 2 to 14 each, so the spade ace lands at 3*13+12+2 = 53.
        cards = new Card[54];//有王的 54
	cards[0] = new Card(cardBackImage, cardImages[4], VALUE_BIG_JOKER, SUIT_JOKER); //大鬼
	cards[1] = new Card(cardBackImage, cardImages[5], VALUE_SMALL_JOKER, SUIT_JOKER); //小鬼
	// The pass card is kept outside the array, so it is never shuffled or dealt.
	passCard = new Card(cardBackImage, cardImages[6], VALUE_BIG_JOKER, SUIT_PASS);
	
	for (int i = 0; i < 4; i++)
	{
            for (int j = 0; j < 13; j++)
            {
                cards[i * 13 + j + 2] = new Card(cardBackImage,
                        cardImages[i], j + 2, i);
            }
        }
        random = new Random();
    }

    Card getPassCard()
    {
        return passCard;
    }

    void setPhase(int x)
    {
        phase = x;
    }

    static String suitName(int index)
    {
	// Indexes past the end clamp to the last name, so the joker suit 20 maps to the final entry.
	if (index >= suitNames.length)
	    return suitNames[suitNames.length - 1];
	return suitNames[index];
    }

    String getPhaseName()
    {
        return phaseNames[phase];
    }

    int getImageWidth()
    {
        return cardBackImage.getWidth();
    }

    int getImageHeight()
    {
        return cardBackImage.getHeight();
    }

    int getPhase()
    {
        return phase;
    }

    int remainingCards()
    {
        return cards.length - dealtCount;
    }

    Card dealCard()
    {
        // Dealing works only in PHASE_DEALING and PHASE_BURYING, and yields null once all 54 cards
        // are out.
        if (phase != PHASE_DEALING && phase != PHASE_BURYING)
        {
	    return null;
	}
        if (dealtCount >= cards.length)
	    return null;
        Card dealt = cards[dealtCount];
        // Each dealt card is turned face up before it is returned.
        dealt.setFaceDown(false);
        dealtCount++;
        return dealt;
    }

    Image getSuitImage(int index)
    {
	if (index >= 0 && index < cardImages.length)
            return cardImages[index];
        // Out-of-range indexes fall back to slot 4, the big joker's overlay image.
        return cardImages[4];
    }

  /**
   * Counts trumpSuit cards among the last six in deck order, skipping any whose rank equals the
   * board's current level.
   */
  int countVisible(Board board, int trumpSuit) {
    int level = board.currentLevel();
    int count = 0;
    for (int i = 0; i < 6; i++) {
      int idx = cards.length - 1 - i;
      if (cards[idx].getRank() == level)
        continue;
      if (cards[idx].getSuit() != trumpSuit)
        continue;
      count++;
    }
    return count;
  }

    private void shuffle()
    {
        int i, j;
        // Shuffles by 100 swaps of two random positions; equal picks are skipped, so some rounds
        // change nothing.
        for (int x = 0; x < 100; x++)
	{
            i = Math.abs(random.nextInt()) % cards.length;
            j = Math.abs(random.nextInt()) % cards.length;
            if (i != j)
            {
                Card temp = cards[i];
                cards[i] = cards[j];
                cards[j] = temp;
            }
        }
    }

    void reset()
    {
        // Only counters, phase and face state are cleared; card order stays as the last shuffle
        // left it.
        dealtCount = 0;
        phase = PHASE_START;
        shuffleCount = 0;
        for (int i = 0; i < cards.length; i++)
	{
            cards[i].setFaceDown(false);
        }
    }

  boolean advanceDeal() {
    switch (phase) {
      case PHASE_START: {
        // Each START call adds 2 to shuffleCount, so ten calls shuffle and the eleventh switches
        // to dealing and returns true; other phases return false.
        if (shuffleCount < 20) {
          shuffleCount += 1;
          shuffle();
          shuffleCount += 1;
        } else {
          phase = PHASE_DEALING;
          return true;
        }
        break;
      }
    }
    return false;
  }

    void paint(Graphics g)
    {
        if (dealtCount < cards.length)
	{
            int x = 67, y = 67;
            // One image per eight undealt cards, each shifted one pixel up and left, so a full
            // deck shows seven images; every card's first image is the shared back, so cards[0] in
            // simple mode draws that back.
            for (int i = dealtCount; i < cards.length; i += 8)
	    {
                cards[0].draw(x, y, g, true);
                x--;
                y--;
            }
        }
    }

  /**
   * Prefers the first undealt card at the current level, then the first undealt non-joker,
   * and otherwise the last card.
   */
  Card findMatchingCard(Board board) {
    // Both passes scan only undealt slots; the final fallback ignores dealtCount.
    int level = board.currentLevel();
    for (int i = dealtCount; i < cards.length; i += 1) {
      if (cards[i].getRank() != level) {
        continue;
      }
      return cards[i];
    }
    for (int j = dealtCount; j < cards.length; j += 1) {
      if (cards[j].getSuit() == SUIT_JOKER) {
        continue;
      }
      return cards[j];
    }
    return cards[(cards.length - 1)];
  }

  Card findCard(int suit, int rank) {
    // Searches every slot, dealt or not, and returns null if no card has that pair; jokers use
    // suit 20 with rank 20 or 21.
    for (int i = 0; i < cards.length; i += 1) {
      if ((cards[i].getSuit() != suit) || (cards[i].getRank() != rank)) {
        continue;
      }
      return cards[i];
    }
    return null;
  }

  /**
   * Fives count 5, tens and kings 10, all else 0, so one pack holds 100 points.
   */
  static int scoreOf(Card card) {
    switch (card.getRank()) {
      case 5: {
        return 5;
      }
      case 10:
      case RANK_KING: {
        return 10;
      }
    }
    return 0;
  }

  Card[] getCards() {
    return cards;
  }

}
