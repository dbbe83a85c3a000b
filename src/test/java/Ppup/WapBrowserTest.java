/*
 * Runs the browser against the server that Phone starts: each test opens 游戏快车 or the ranking from
 * the menu, follows links or fills a form with raw keys, and compares the loaded page flattened to
 * text. page waits for the repaint timer to settle before reading the title and items, and back
 * returns to the menu so the next test starts there.
 */
package Ppup;

import static Ppup.JobsTest.DOWN;
import static Ppup.JobsTest.FIRE;
import static Ppup.JobsTest.SOFT_RIGHT;
import static Ppup.JobsTest.pick;
import static Ppup.Phone.command;
import static Ppup.Phone.field;
import static Ppup.Phone.press;
import static Ppup.Phone.showing;
import static Ppup.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** 游戏快车, the score upload and the network ranking, against the stand-in server. */
public class WapBrowserTest
{
  /** The page once loaded: its title, then each item's text. */
  static String page(WapBrowser browser) throws Exception
  {
    // A page counts as loaded once the browser's timer has nothing pending.
    waitFor("the page", () -> !((RepaintTimer) field(browser, "timer")).isPending());
    String s = field(browser, "title") + ":";
    for (Object item : (Vector<?>) field(browser, "items"))
    {
      s += ((UiItem) item).text + "|";
    }
    return s;
  }

  /** Moves down to the next item of that type. */
  static void select(WapBrowser browser, int type) throws Exception
  {
    // do-while presses DOWN at least once, so an item of that type that is already selected is
    // passed over.
    do
    {
      press(browser, DOWN);
    }
    while (((UiItem) ((Vector<?>) field(browser, "items")).elementAt((Integer) field(browser,
        "selected"))).type != type);
  }

  /** Picks the menu item that opens the browser. */
  static WapBrowser open(MenuCanvas menu, int item) throws Exception
  {
    pick(menu, item);
    return (WapBrowser) showing(WapBrowser.class);
  }

  /** Right soft goes back to the menu. */
  static void back(WapBrowser browser, MenuCanvas menu) throws Exception
  {
    press(browser, SOFT_RIGHT);
    showing(menu);
  }

  @Test
  public void quickRaceOpensTheHomePageAndFollowsALink() throws Exception
  {
    MenuCanvas menu = Phone.start();
    WapBrowser browser = open(menu, 4);
    // The page text is the failure message, so a failed check shows what loaded.
    assertTrue(page(browser), page(browser).startsWith("游戏快车:"));
    select(browser, UiItem.TYPE_HIGHLIGHT);
    // FIRE on the highlight item follows it to the ranking page.
    press(browser, FIRE);
    assertTrue(page(browser), page(browser).startsWith("积分排行榜:"));
    back(browser, menu);
  }

  @Test
  public void theFormIsFilledAndSubmitted() throws Exception
  {
    MenuCanvas menu = Phone.start();
    WapBrowser.userId = "小明";
    WapBrowser browser = open(menu, 4);
    page(browser);
    select(browser, UiItem.TYPE_OPTION);
    // FIRE on an option opens a TextBox for its value; 确定 stores it and returns to the browser.
    press(browser, FIRE);
    TextBox editor = (TextBox) showing(TextBox.class);
    editor.setString("13912345678");
    command(editor, "确定");
    showing(browser);
    select(browser, UiItem.TYPE_BUTTON);
    // The button submits the form, and the reply names the userId and the number entered.
    press(browser, FIRE);
    assertTrue(page(browser), page(browser).startsWith("推荐好友:小明已向13912345678推荐了本游戏|"));
    back(browser, menu);
  }

  @Test
  public void aScoreUploadedAfterAGameIsListed() throws Exception
  {
    MenuCanvas menu = Phone.start();
    press(menu, SOFT_RIGHT);
    pick(menu, 0);
    UploadForm form = (UploadForm) showing(UploadForm.class);
    ((TextField) field(form, "nameField")).setString("阿强");
    ((TextField) field(form, "phoneField")).setString("55501234");
    ((ChoiceGroup) field(form, "modeChoice")).setSelectedIndex(0, true);
    command(form, "确定");
    WapBrowser browser = (WapBrowser) showing(WapBrowser.class);
    assertTrue(page(browser), page(browser).contains("阿强 55501234 0分"));
    back(browser, menu);
  }

  @Test
  public void rankingInUploadModeShowsTheNetworkRanking() throws Exception
  {
    MenuCanvas menu = Phone.start();
    GameView.uploadMode = true;
    WapBrowser browser = open(menu, 3);
    assertTrue(page(browser), page(browser).startsWith("积分排行榜:"));
    back(browser, menu);
  }

  @Test
  public void withoutTheServerTheErrorShowsAndTheMenuIsReached() throws Exception
  {
    MenuCanvas menu = Phone.start();
    // The server is stopped and awaited, so the connection surely fails.
    Phone.server.destroy();
    Phone.server.waitFor();
    try
    {
      WapBrowser browser = open(menu, 4);
      assertEquals("连接失败:无法连接服务器，按软键返回菜单|", page(browser));
      back(browser, menu);
    }
    finally
    {
      // Restarted in finally, so later tests find the server even if an assertion here fails.
      Phone.startServer();
    }
  }
}
