/*
 * Checks that leaving through 退出 saves the key label, sound and upload settings, the player's ID
 * and phone number and the ranking. Each value is changed away from its default, the MIDlet exits,
 * the statics are reset, and a new MenuCanvas must read the saved values back.
 */
package Ppup;

import static Ppup.JobsTest.FIRE;
import static Ppup.JobsTest.pick;
import static Ppup.Phone.field;
import static Ppup.Phone.press;
import static Ppup.Phone.showing;
import static Ppup.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** 退出 ends the MIDlet, so it runs in a JVM of its own (surefire forks one per class). */
public class ExitTest
{
  @Test
  public void exitSavesTheRecordsTheNextStartLoads() throws Exception
  {
    MenuCanvas menu = Phone.start();
    ((String[]) field(menu, "arrowLabels"))[2] = "5";
    KeyConfigCanvas.soundOn = false;
    GameView.uploadMode = false;
    WapBrowser.userId = "小明";
    WapBrowser.mobile = "88886666";
    menu.showGameResult("小明", 40);
    // Firing on the ranking screen returns to the menu with the 40-point result entered.
    press(showing(RankingCanvas.class), FIRE);
    showing(menu);
    pick(menu, 5);
    waitFor("the MIDlet to end", () -> CatMID.instance == null);

    // Resetting the statics before building the new canvas means each assertion below can only
    // pass on a value it loaded.
    KeyConfigCanvas.soundOn = true;
    GameView.uploadMode = true;
    WapBrowser.userId = "";
    WapBrowser.mobile = "";
    MenuCanvas next = new MenuCanvas(null);
    next.terminate();
    assertEquals("5", ((String[]) field(next, "arrowLabels"))[2]);
    assertFalse(KeyConfigCanvas.soundOn);
    assertFalse(GameView.uploadMode);
    assertEquals("小明", WapBrowser.userId);
    assertEquals("88886666", WapBrowser.mobile);
    assertEquals("小明", ((String[]) field(next, "names"))[0]);
    assertEquals(40, ((int[]) field(next, "scores"))[0]);
  }
}
