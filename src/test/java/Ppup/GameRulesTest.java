/*
 * Exercises the rules on the objects a GameView builds, pulled from its private fields, without
 * the game loop. put and deal arrange the deck so chosen cards are drawn next into a seat's hand.
 * trick places whole tricks and ends them. bankerZeroSpades starts a fresh game with seat 0 as
 * banker and spades as trump. The tests then assert on the Board's result text, banker, levels,
 * pending points, card comparisons and claims, and on seat hands and cursors.
 */
package Ppup;

import static Ppup.Phone.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules of Board, Card and Seat, on a Deck, a Board and four Seats as GameView makes them. */
public class GameRulesTest
{
  /**
   * JOKER is used both as suit and rank: card(JOKER, 20) is the small joker and card(JOKER, 21)
   * the big one.
   */
  static final int DIAMOND = 0, CLUB = 1, HEART = 2, SPADE = 3, JOKER = 20;

  GameView game;
  Board board;
  Deck deck;
  Seat[] seats;

  @Before
  public void newGame() throws Exception
  {
    Phone.start();
    game = new GameView();
    // The Board is held in GameView's field named arena.
    board = (Board) field(game, "arena");
    deck = (Deck) field(game, "deck");
    seats = (Seat[]) field(game, "seats");
  }

  Card card(int suit, int rank)
  {
    return deck.findCard(suit, rank);
  }

  /** Moves the card to that place in the deck. */
  void put(Card card, int at)
  {
    Card[] cards = deck.getCards();
    // Swaps the card into position at; the card found there takes the moved card's old place. A
    // card not in the deck leaves it unchanged.
    for (int i = 0; i < cards.length; i++)
    {
      if (cards[i] == card)
      {
        cards[i] = cards[at];
        cards[at] = card;
        return;
      }
    }
  }

  /** The seat draws these cards from the deck, each joining its hand as in the deal. */
  void deal(Seat seat, Card... cards)
  {
    for (Card card : cards)
    {
      // 54 - remainingCards() is the position the next draw takes, e.g. index 4 with 50 cards
      // left, so each listed card is drawn in turn.
      put(card, 54 - deck.remainingCards());
      deck.setPhase(Deck.PHASE_DEALING);
      assertTrue(seat.drawCard());
      // Ticks until the seat reports no more work and holds no drawnTile, so the card has joined
      // the hand before the next draw.
      while (seat.tick() || field(seat, "drawnTile") != null)
      {
      }
    }
  }

  /** The cards are played in seat order from winner, who leads and keeps the trick. */
  void trick(int winner, boolean last, Card... cards)
  {
    for (int i = 0; i < cards.length; i++)
    {
      // Seats follow the leader round the table: with winner 3 and four cards, seats 3, 0, 1 and 2
      // play.
      board.placeTile(cards[i], (winner + i) % 4, false);
    }
    board.endTurn(last);
  }

  /** A game whose banker is seat 0, spades trump, both sides at level 2. */
  void bankerZeroSpades()
  {
    // nextTurn(true) starts a new game, as the end-of-game test shows: the score is back to 0 and
    // there is no banker. Each call here therefore starts at level 2.
    board.nextTurn(true);
    board.startTurn(0, card(SPADE, 9));
  }

  int pending()
  {
    return (Integer) field(board, "pendingPoints");
  }

  @Test
  public void pointBandsSetTheResultLevelsAndBanker()
  {
    // 0 points: the banker's side gains 2 and the banker passes to the partner.
    bankerZeroSpades();
    assertEquals("庄家大赢\n庄家跳级", board.resultText());
    board.nextTurn(false);
    assertEquals(2, board.getBanker());
    assertEquals(4, board.currentLevel());
    // 1 to 39: gains 1.
    bankerZeroSpades();
    // Five points to seat 1, which is not on the banker's side (0 and 2).
    trick(1, false, card(DIAMOND, 5), card(DIAMOND, 3), card(DIAMOND, 4), card(DIAMOND, 6));
    assertEquals("庄家赢\n庄家升级", board.resultText());
    board.nextTurn(false);
    assertEquals(2, board.getBanker());
    assertEquals(3, board.currentLevel());
    // 40 to 79: the banker passes to the next seat, no side gains.
    bankerZeroSpades();
    Card[] kings = { card(DIAMOND, 13), card(CLUB, 13), card(HEART, 13), card(SPADE, 13) };
    // Four kings make 40 points, the lowest score of this band.
    trick(1, false, kings);
    assertEquals("庄家输\n换庄家", board.resultText());
    board.nextTurn(false);
    assertEquals(1, board.getBanker());
    assertEquals(0, board.levelDiff());
    // 80 and more: the other side gains a level per 40 over 40.
    bankerZeroSpades();
    Card[] tens = { card(DIAMOND, 10), card(CLUB, 10), card(HEART, 10), card(SPADE, 10) };
    trick(1, false, kings);
    // Kings and tens together make 80 points.
    trick(3, false, tens);
    assertEquals("庄家大输\n闲家升级", board.resultText());
    board.nextTurn(false);
    assertEquals(1, board.getBanker());
    assertEquals(3, board.currentLevel());
    bankerZeroSpades();
    trick(1, false, kings);
    trick(1, false, tens);
    for (int suit = DIAMOND; suit <= SPADE; suit++)
    {
      board.addToBottom(card(suit, 5));
    }
    // 80 from the tricks plus the four fives in the bottom (20), doubled because seat 3 takes the
    // last trick, gives 120. That is two levels over 40, so the other side goes from 2 to 4.
    trick(3, true, card(DIAMOND, 3), card(CLUB, 3));
    assertEquals(120, pending());
    board.nextTurn(false);
    assertEquals(4, board.currentLevel());
    assertEquals(-2, board.levelDiff());
  }

  @Test
  public void onlyTheOtherSideScoresTricksAndTheCaseDoublesAtTheEnd()
  {
    bankerZeroSpades();
    // Seat 2 is the banker's partner, so the 5 it takes counts nothing.
    trick(2, false, card(CLUB, 13), card(DIAMOND, 5));
    assertEquals(0, pending());
    // 10 + 5 taken by seat 1.
    trick(1, false, card(CLUB, 10), card(DIAMOND, 5));
    assertEquals(15, pending());
    // The bottom's 15 points wait for the last trick.
    board.addToBottom(card(HEART, 5));
    board.addToBottom(card(HEART, 10));
    trick(1, false, card(CLUB, 3));
    assertEquals(15, pending());
    // The last trick taken by the banker's side leaves the bottom out.
    trick(0, true, card(CLUB, 4));
    assertEquals(15, pending());
    // The bottom's 15, doubled, adds 30: 15 + 30 = 45.
    trick(3, true, card(CLUB, 6));
    assertEquals(45, pending());
  }

  @Test
  public void theGameEndsPastAceWithTenTimesTheLevelDifference()
  {
    bankerZeroSpades();
    // Each round scores 0 points, so the banker's side gains 2 levels: 2 + 6 × 2 = 14.
    for (int round = 0; round < 6; round++)
    {
      board.nextTurn(false);
    }
    assertEquals(14, board.currentLevel());
    assertFalse(board.isGameOver());
    board.nextTurn(false);
    assertTrue(board.isGameOver());
    // One more round puts the banker's side 14 levels ahead of the other side's 2, so the score is
    // 10 × 14 = 140.
    assertEquals(140, board.scoreTotal());
    board.nextTurn(true);
    assertFalse(board.isGameOver());
    assertEquals(0, board.scoreTotal());
    assertEquals(-1, board.getBanker());
  }

  @Test
  public void trumpsJokersAndOffSuitCardsCompare()
  {
    bankerZeroSpades();
    assertTrue(card(HEART, 2).isTrump(board));
    assertTrue(card(JOKER, 20).isTrump(board));
    assertTrue(card(SPADE, 9).isTrump(board));
    assertFalse(card(CLUB, 14).isTrump(board));
    // Level cards: only the trump suit's beats the one played first.
    assertEquals(-1, card(HEART, 2).compareWith(card(SPADE, 2), board));
    assertEquals(1, card(SPADE, 2).compareWith(card(HEART, 2), board));
    assertEquals(1, card(HEART, 2).compareWith(card(CLUB, 2), board));
    // Off suit: a card that is not a trump loses, a trump wins.
    assertEquals(1, card(CLUB, 5).compareWith(card(HEART, 14), board));
    assertEquals(-1, card(CLUB, 14).compareWith(card(SPADE, 3), board));
    assertEquals(-1, card(CLUB, 5).compareWith(card(CLUB, 13), board));
    // Jokers over level cards, the big one over the small one.
    assertEquals(-1, card(JOKER, 20).compareWith(card(JOKER, 21), board));
    assertEquals(1, card(JOKER, 21).compareWith(card(SPADE, 2), board));
    assertEquals(-1, card(SPADE, 14).compareWith(card(JOKER, 20), board));
  }

  @Test
  public void aHandIsSortedJokersLevelCardsTrumpsThenSuitsHighestFirst() throws Exception
  {
    bankerZeroSpades();
    Card[] sorted = { card(JOKER, 21), card(JOKER, 20), card(SPADE, 2), card(HEART, 2),
        card(SPADE, 3), card(HEART, 5), card(CLUB, 14), card(DIAMOND, 13) };
    // Dealt out of order, so the assertions show the hand sorts itself as cards join.
    deal(seats[1], sorted[5], sorted[7], sorted[1], sorted[3], sorted[4], sorted[0], sorted[6],
        sorted[2]);
    Card[] hand = (Card[]) field(seats[1], "tiles");
    for (int i = 0; i < sorted.length; i++)
    {
      assertSame(sorted[i].getName(), sorted[i], hand[i]);
    }
  }

  @Test
  public void theFirstClaimIsTakenLaterOnesNeedSixOrEight() throws Exception
  {
    board.nextTurn(true);
    // In the first round the first level card drawn, the 2 of diamonds, makes its holder banker
    // with its suit as trump.
    deal(seats[1], card(CLUB, 7), card(DIAMOND, 2));
    assertEquals(1, board.getBanker());
    assertEquals(DIAMOND, board.getTrumpSuit());

    // Next round: banker 2, level 4. Seat 1 is off the banker's side: 6 of the suit.
    newGameAtLevelFour();
    // The 4 of hearts is the level card at level 4; with the other hearts it makes the six in the
    // suit that the test comment names.
    deal(seats[1], card(HEART, 4), card(HEART, 3), card(HEART, 5), card(HEART, 6), card(HEART, 7),
        card(HEART, 8));
    assertTrue(board.isTrumpPending());
    deal(seats[1], card(HEART, 9));
    assertFalse(board.isTrumpPending());

    // The banker's seat needs 8, counting the suit among the bottom six.
    newGameAtLevelFour();
    // Positions 48 to 53 are the last six cards of the 54, the bottom. Two hearts are placed there
    // for banker seat 2, the rest clubs.
    put(card(HEART, 10), 53);
    put(card(HEART, 11), 52);
    for (int i = 0; i < 4; i++)
    {
      put(card(CLUB, 3 + i), 48 + i);
    }
    deal(seats[2], card(HEART, 4), card(HEART, 3), card(HEART, 5), card(HEART, 6), card(HEART, 7),
        card(HEART, 8));
    assertEquals(2, board.getBanker());
    assertTrue(board.isTrumpPending());
    deal(seats[2], card(HEART, 9));
    assertFalse(board.isTrumpPending());
    assertEquals(HEART, board.getTrumpSuit());
  }

  @Test
  public void theClaimCursorStepsBetweenCardsOfTheLevel()
  {
    board.nextTurn(true);
    // Only the two 2s are level cards; the cursor moves between them and passes over the 7 and the
    // 9.
    deal(seats[0], card(HEART, 2), card(CLUB, 7), card(SPADE, 2), card(DIAMOND, 9));
    for (int key : new int[] { 1, 1, 1, 0 })
    {
      game.handleAction(key);
    }
    assertEquals(1, field(seats[0], "cursor"));
    game.handleAction(1);
    assertEquals(0, field(seats[0], "cursor"));
  }

  void newGameAtLevelFour() throws Exception
  {
    newGame();
    bankerZeroSpades();
    board.nextTurn(false);
  }

  @Test
  public void aHandThatCanFollowMust()
  {
    bankerZeroSpades();
    deal(seats[2], card(CLUB, 13), card(HEART, 3), card(SPADE, 4));
    deal(seats[3], card(HEART, 2), card(CLUB, 12));
    deal(seats[0], card(DIAMOND, 4), card(CLUB, 11), card(HEART, 6));
    board.placeTile(card(CLUB, 5), 1, true);
    seats[2].tryAct();
    assertEquals(CLUB, board.getBoardTile(2).getSuit());
    // The player's cursor stays on the only trump.
    seats[0].tryAct();
    // The sorted hand is H6, C11, D4. Index 1 is the jack of clubs, the one card that follows the
    // club lead, and navigate(0) does not move off it.
    seats[0].navigate(0);
    assertEquals(1, field(seats[0], "cursor"));
    board.endTurn(false);
    // A trump led: a hand holding one plays it.
    board.placeTile(card(SPADE, 6), 1, true);
    // The 2 of hearts is a level card and so a trump. It must follow the spade lead rather than
    // the queen of clubs.
    seats[3].tryAct();
    assertSame(card(HEART, 2), board.getBoardTile(3));
  }

  @Test
  public void aComputerBankerBuriesSix()
  {
    // Rounds are repeated until one runs to the playing phase without waiting for the player.
    // There a computer seat is banker and has buried six cards, leaving 48 / 4 = 12 each.
    do
    {
      game.startRound(true);
      while (!game.isWaiting() && deck.getPhase() != Deck.PHASE_PLAYING)
      {
        game.update(null);
      }
    }
    while (game.isWaiting());
    assertTrue(board.isBottomFull());
    for (int i = 0; i < 4; i++)
    {
      assertEquals(12, seats[i].getTileCount());
    }
    assertTrue(board.getBanker() > 0);
  }

  @Test
  public void noClaimInTheFirstRoundEndsTheGame()
  {
    game.startRound(true);
    while (deck.getPhase() == Deck.PHASE_START)
    {
      game.update(null);
    }
    for (int suit = DIAMOND; suit <= SPADE; suit++)
    {
      // All four 2s go to the last four positions, inside the bottom, so no seat can draw a level
      // card to claim.
      put(card(suit, 2), 50 + suit);
    }
    // Capped at 500 frames so a round that never ends fails on the message check instead of
    // hanging.
    for (int i = 0; i < 500 && !game.isWaiting(); i++)
    {
      game.update(null);
    }
    assertEquals("无人抢庄\n游戏结束", field(game, "message"));
    // The message shows for its frames before the game ends.
    assertFalse(game.update(null));
    while (!game.update(null))
    {
    }
  }
}
