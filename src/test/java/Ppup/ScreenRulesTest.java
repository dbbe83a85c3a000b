/*
 * Checks screen rules one object at a time: each test calls Phone.start, then drives the object
 * under test with raw key codes or direct calls and reads its private fields through Phone.field.
 * Statics such as GameView.uploadMode and KeyConfigCanvas.soundOn outlast a test, so a test that
 * changes them sets them back before it ends.
 */
package Ppup;

import static Ppup.Phone.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules under the menu, the popup, the game loop, the browser's items and its timer. */
public class ScreenRulesTest
{
  /**
   * Raw key codes handed to handleKey and Phone.press; UP and DOWN are the codes FullCanvas names
   * as arrows.
   */
  static final int UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

  @Test
  public void theLocalTopTenKeepsTheBestTen() throws Exception
  {
    MenuCanvas menu = Phone.start();
    GameView.uploadMode = false;
    menu.showGameResult("a", 10);
    menu.showGameResult("b", 20);
    menu.showGameResult("c", 20);
    menu.showGameResult("", 5);
    for (int i = 0; i < 7; i++)
    {
      menu.showGameResult("x" + i, 1);
    }
    menu.showGameResult("low", 0);
    // Twelve results go in and ten stay. Equal scores put the later entry first, so c leads b and
    // x6 leads x1. The empty name is stored as 玩家, and x0 and low, the eleventh and twelfth, drop
    // out.
    assertArrayEquals(new String[] { "c", "b", "a", "玩家", "x6", "x5", "x4", "x3", "x2", "x1" },
        (String[]) field(menu, "names"));
    assertEquals(20, ((int[]) field(menu, "scores"))[0]);
    assertEquals(1, ((int[]) field(menu, "scores"))[9]);
    // Upload mode goes back on, and FIRE closes the local ranking the results left on screen, back
    // to the menu.
    GameView.uploadMode = true;
    Phone.press(Phone.showing(RankingCanvas.class), FIRE);
    Phone.showing(menu);
  }

  @Test
  public void aShortRecordLoadsWhatItHoldsAndKeepsTheRest() throws Exception
  {
    Phone.start();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    for (String label : new String[] { "4", "6", "2", "8" })
    {
      out.writeUTF(label);
    }
    out.writeBoolean(false);
    out.writeUTF("5550000");
    byte[] b = bytes.toByteArray();
    try
    {
      // Any old store is removed so this record is the only one; a missing store throws, which is
      // ignored.
      RecordStore.deleteRecordStore("ppup");
    }
    catch (Exception none)
    {
    }
    RecordStore rs = RecordStore.openRecordStore("ppup", true);
    rs.addRecord(b, 0, b.length);
    rs.closeRecordStore();
    WapBrowser.userId = "kept";
    MenuCanvas menu = new MenuCanvas(null);
    menu.terminate();
    assertArrayEquals(new String[] { "4", "6", "2", "8" }, (String[]) field(menu, "arrowLabels"));
    assertFalse(KeyConfigCanvas.soundOn);
    assertEquals("5550000", WapBrowser.mobile);
    // The record ends after the mobile number, so userId keeps kept and uploadMode stays true.
    assertEquals("kept", WapBrowser.userId);
    assertTrue(GameView.uploadMode);
    // soundOn is static, so it is turned back on for later tests.
    KeyConfigCanvas.soundOn = true;
  }

  @Test
  public void thePopupAnswersKeysAndWraps() throws Exception
  {
    Phone.start();
    PopupMenu popup = new PopupMenu(new String[] { "一", "二", "三" }, true, PopupMenu.POS_CENTER);
    // While closed, the popup answers every key but left soft with 0, not handled.
    assertEquals(0, popup.handleKey(FIRE));
    assertEquals(0, popup.handleKey(DOWN));
    assertEquals(0, popup.handleKey(SOFT_RIGHT));
    // Left soft opens it and gives -1, handled with no choice; UP from the first item wraps to the
    // third.
    assertEquals(-1, popup.handleKey(SOFT_LEFT));
    assertEquals(-1, popup.handleKey(UP));
    assertEquals(3, popup.handleKey(FIRE));
    assertFalse(popup.isOpen());
    // Reopened, the third item is still selected, so DOWN wraps to the first and left soft picks
    // it, giving 1.
    popup.handleKey(SOFT_LEFT);
    assertEquals(-1, popup.handleKey(DOWN));
    assertEquals(1, popup.handleKey(SOFT_LEFT));
    popup.handleKey(SOFT_LEFT);
    assertEquals(-1, popup.handleKey(SOFT_RIGHT));
    assertFalse(popup.isOpen());
    assertEquals(0, popup.handleKey(-3));
  }

  @Test
  public void theLoopChangesStateAndThePopupRestoresIt() throws Exception
  {
    Phone.start();
    MenuCanvas canvas = new MenuCanvas(null);
    // The loop sleeps through the test, so only the keys change the state.
    canvas.setFrameDelay(100000);
    Thread.sleep(200);
    // In STATE_INIT only start succeeds; resume, pause and reset return false, and a second start
    // fails.
    assertFalse(canvas.resume());
    assertFalse(canvas.pause());
    assertFalse(canvas.reset());
    assertTrue(canvas.start());
    assertFalse(canvas.start());
    assertTrue(canvas.pause());
    assertEquals(GameLoopCanvas.STATE_PAUSED, canvas.getState());
    // The popup runs the loop while open and puts back the state it found.
    canvas.handleKey(SOFT_LEFT);
    assertEquals(GameLoopCanvas.STATE_RUNNING, canvas.getState());
    canvas.handleKey(SOFT_RIGHT);
    assertEquals(GameLoopCanvas.STATE_PAUSED, canvas.getState());
    assertTrue(canvas.resume());
    assertTrue(canvas.reset());
    assertEquals(GameLoopCanvas.STATE_INIT, canvas.getState());
    // The popup runs the loop from STATE_INIT too, and choosing an item with FIRE puts INIT back.
    canvas.handleKey(SOFT_LEFT);
    assertEquals(GameLoopCanvas.STATE_RUNNING, canvas.getState());
    canvas.handleKey(FIRE);
    assertEquals(GameLoopCanvas.STATE_INIT, canvas.getState());
    canvas.terminate();
  }

  @Test
  public void itemsWrapAlignAndQuote() throws Exception
  {
    Phone.start();
    Font font = Font.getDefaultFont();
    int line = font.getHeight();
    int perLine = GameLoopCanvas.SCREEN_WIDTH / font.charWidth('x');
    UiItem text = new UiItem(0, 10, 0, 0, font, UiItem.ALIGN_RIGHT);
    // One x more than fits, made by replacing the nulls of a new char array. For example, a width
    // of 120 with x 6 wide gives 20 per line, so 21 x's take two lines and the widest is the full
    // first line.
    text.setText(new String(new char[perLine + 1]).replace('\0', 'x'), line);
    assertEquals(10 + 2 * line, text.bottom);
    assertEquals(perLine * font.charWidth('x'), text.right);
    // Wrapped text is not aligned, one line is.
    assertEquals(0, text.left);
    UiItem right = new UiItem(0, 0, 0, 0, font, UiItem.ALIGN_RIGHT);
    right.setText("右", line);
    assertEquals(GameLoopCanvas.SCREEN_WIDTH, right.right);
    assertEquals(GameLoopCanvas.SCREEN_WIDTH - font.stringWidth("右"), right.left);
    UiItem center = new UiItem(0, 0, 0, 0, font, UiItem.ALIGN_CENTER);
    center.setText("中", line);
    // Centering halves the spare width with integer division, e.g. (120 - 13) / 2 = 53.
    assertEquals((GameLoopCanvas.SCREEN_WIDTH - font.stringWidth("中")) / 2, center.left);
    // A box that does not fit moves to the start of the next line.
    UiItem option = new UiItem(100, 10, 0, 0, font, UiItem.ALIGN_LEFT);
    option.type = UiItem.TYPE_OPTION;
    option.attrName = "TO";
    option.setText("ab\"cdef", line);
    assertEquals(0, option.left);
    assertEquals(10 + line, option.top);
    assertEquals(font.stringWidth("ab\"cdef") + 16, option.right);
    // A double quote in the text becomes a single quote, so the value inside attrName="..." stays
    // quoted.
    assertEquals("TO=\"ab'cdef\"", option.getAttribute());
    assertNull(text.getAttribute());
  }

  @Test
  public void theTimerReloadsAfterItsKeepCount() throws Exception
  {
    MenuCanvas menu = Phone.start();
    WapBrowser browser = new WapBrowser(CatMID.instance, menu);
    // The browser's own timer is stopped: this test ticks one by hand.
    ((RepaintTimer) field(browser, "timer")).cancel();
    browser.load(null, "");
    RepaintTimer timer = new RepaintTimer(browser);
    timer.cancel();
    timer.run();
    assertEquals("", field(browser, "title"));
    timer.schedule(2);
    // A later schedule(0) does not lower the pending count of 2: the first two runs only count
    // down, and the third loads the page titled 游戏快车.
    timer.schedule(0);
    timer.run();
    timer.run();
    assertTrue(timer.isPending());
    assertEquals("", field(browser, "title"));
    timer.run();
    assertFalse(timer.isPending());
    assertEquals("游戏快车", field(browser, "title"));
  }
}
