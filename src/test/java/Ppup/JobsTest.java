/*
 * Drives the running MIDlet as a player would, through Phone's key presses and soft-key commands,
 * and checks the screen and game state after each job: start, the popup menu, a whole game up to
 * the upload form, pausing, settings and help. pick and quitGame are shared steps, also used by
 * ExitTest, and rely on the popup's six items keeping their order.
 */
package Ppup;

import static Ppup.Phone.command;
import static Ppup.Phone.current;
import static Ppup.Phone.field;
import static Ppup.Phone.press;
import static Ppup.Phone.showing;
import static Ppup.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The game's jobs, run on the live MIDlet the way a player runs them. */
public class JobsTest
{
  /**
   * Nokia key codes as WapBrowser reads them; LEFT is -3.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

  /** Opens the popup menu, moves to the item (0 新游戏 .. 5 退出) and fires. */
  static void pick(MenuCanvas menu, int item) throws Exception
  {
    press(menu, SOFT_LEFT);
    // DOWN wraps from the last item to the first, as the (at + 1) % 6 check below shows, so this
    // loop reaches any item.
    while ((Integer) field(menu.scene, "selectedIndex") != item)
    {
      press(menu, DOWN);
    }
    press(menu, FIRE);
  }

  /** Ends a running game with 不玩了 and closes the upload form it leads to. */
  static void quitGame(MenuCanvas menu) throws Exception
  {
    pick(menu, 0);
    command(showing(UploadForm.class), "取消");
    showing(menu);
  }

  @Test
  public void startShowsTheMenuAfterTheSplash() throws Exception
  {
    MenuCanvas menu = Phone.start();
    showing(menu);
    // The constructor swallows errors: a built menu has its popup and its game.
    assertTrue(menu.scene != null && field(menu, "game") != null);
  }

  @Test
  public void popupMenuOpensMovesPicksAndCloses() throws Exception
  {
    MenuCanvas menu = Phone.start();
    int at = (Integer) field(menu.scene, "selectedIndex");
    press(menu, SOFT_LEFT);
    assertTrue(menu.scene.isOpen());
    press(menu, DOWN);
    assertEquals((at + 1) % 6, field(menu.scene, "selectedIndex"));
    press(menu, SOFT_RIGHT);
    assertFalse(menu.scene.isOpen());
    assertEquals(GameLoopCanvas.STATE_INIT, menu.getState());
    // Left soft picks as fire does.
    press(menu, SOFT_LEFT);
    while ((Integer) field(menu.scene, "selectedIndex") != 2)
    {
      press(menu, UP);
    }
    // Pressing the left soft key again while the popup is open picks the selected item.
    press(menu, SOFT_LEFT);
    command(showing(HelpForm.class), "了解");
    showing(menu);
  }

  @Test
  public void newGamePlaysUntilASidePassesAce() throws Exception
  {
    MenuCanvas menu = Phone.start();
    // A delay of 1 lets a whole game run within the time limit. The finally block restores 60 so
    // later tests run at the normal frame rate.
    menu.setFrameDelay(1);
    try
    {
      pick(menu, 0);
      assertEquals(GameLoopCanvas.STATE_RUNNING, menu.getState());
      // The player's seat claims, marks six and plays with ↑, and moves left between tries.
      long end = System.currentTimeMillis() + 300000;
      while (!(current() instanceof UploadForm) && System.currentTimeMillis() < end)
      {
        press(menu, UP, UP, LEFT);
        Thread.sleep(1);
      }
    }
    finally
    {
      menu.setFrameDelay(60);
    }
    showing(UploadForm.class);
    Board board = (Board) field(field(menu, "game"), "arena");
    assertTrue(board.isGameOver());
    String score = ((StringItem) field(current(), "scoreLabel")).getText();
    assertEquals("您的得分:" + board.scoreTotal() + "分", score);
    assertEquals(10 * board.levelDiff(), board.scoreTotal());
    command(current(), "取消");
    showing(menu);
  }

  @Test
  public void rightSoftPausesAndResumesAndQuitEndsTheGame() throws Exception
  {
    MenuCanvas menu = Phone.start();
    press(menu, SOFT_RIGHT);
    assertEquals(GameLoopCanvas.STATE_RUNNING, menu.getState());
    assertFalse(((GameView) field(menu, "game")).isWaiting());
    press(menu, SOFT_RIGHT);
    assertEquals(GameLoopCanvas.STATE_PAUSED, menu.getState());
    press(menu, SOFT_RIGHT);
    assertEquals(GameLoopCanvas.STATE_RUNNING, menu.getState());
    quitGame(menu);
    assertEquals(GameLoopCanvas.STATE_INIT, menu.getState());
  }

  @Test
  public void phonePausingTheMidletPausesTheGame() throws Exception
  {
    MenuCanvas menu = Phone.start();
    // Paused while the splash shows, before the menu exists.
    CatMID.menuCanvas = null;
    try
    {
      MIDletBridge.getMIDletAccess(CatMID.instance).pauseApp();
    }
    finally
    {
      CatMID.menuCanvas = menu;
    }
    // From the menu the right soft key starts a game, so the following pauseApp has a running game
    // to pause.
    press(menu, SOFT_RIGHT);
    MIDletBridge.getMIDletAccess(CatMID.instance).pauseApp();
    assertEquals(GameLoopCanvas.STATE_PAUSED, menu.getState());
    press(menu, SOFT_RIGHT);
    quitGame(menu);
  }

  @Test
  public void settingsRenameAKeyToggleSoundAndSave() throws Exception
  {
    MenuCanvas menu = Phone.start();
    String[] arrows = (String[]) field(menu, "arrowLabels");
    boolean sound = KeyConfigCanvas.soundOn;
    pick(menu, 1);
    KeyConfigCanvas config = (KeyConfigCanvas) showing(KeyConfigCanvas.class);
    // The right soft key opens the rename of the first arrow, the key '4' is taken for it, and the
    // right soft key again ends the rename.
    press(config, SOFT_RIGHT, '4', SOFT_RIGHT);
    assertEquals(config.getKeyName('4').toUpperCase(), arrows[0]);
    press(config, UP, SOFT_RIGHT);
    assertEquals(!sound, KeyConfigCanvas.soundOn);
    press(config, SOFT_LEFT);
    showing(menu);
    try
    {
      // A round stepped until the player's seat could claim: any mapped arrow opens the claim.
      GameView game = (GameView) field(menu, "game");
      Seat player = ((Seat[]) field(game, "seats"))[0];
      Board board = (Board) field(game, "arena");
      Deck deck = (Deck) field(game, "deck");
      do
      {
        game.startRound(true);
        // Steps the round until someone claims, and the round is retried, or until the player's
        // seat can claim in phase 1 with a level card.
        while (board.getBanker() < 0 && !(deck.getPhase() == 1 && hasTrumpRank(player, board)))
        {
          game.update(menu);
        }
      }
      while (board.getBanker() >= 0);
      press(menu, LEFT);
      assertFalse((Boolean) field(player, "choosingClaim"));
      press(menu, '4');
      assertTrue((Boolean) field(player, "choosingClaim"));
      // Stops the game so it does not keep running under later tests; the finally block restores
      // the renamed arrow and the sound setting.
      game.setWaiting();
    }
    finally
    {
      arrows[0] = "←";
      KeyConfigCanvas.soundOn = sound;
    }
  }

  static boolean hasTrumpRank(Seat seat, Board board) throws Exception
  {
    Card[] tiles = (Card[]) field(seat, "tiles");
    // Only the first getTileCount() entries of tiles are in the hand.
    for (int i = 0; i < seat.getTileCount(); i++)
    {
      if (tiles[i].getRank() == board.currentLevel())
      {
        return true;
      }
    }
    return false;
  }

  @Test
  public void helpOpensAndReturns() throws Exception
  {
    MenuCanvas menu = Phone.start();
    pick(menu, 2);
    command(showing(HelpForm.class), "了解");
    showing(menu);
  }
}
