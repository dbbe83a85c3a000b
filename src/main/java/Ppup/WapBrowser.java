/*
 * Fetches pages from the game's server and shows them as a scrollable column of UiItem rows under
 * a title bar. load records the path and form body and schedules the fetch. reload posts the body
 * with the player's ID and MB, parses the reply into a new Vector, swaps it into items and lays it
 * out. paint draws whatever Vector items holds at that moment. Keys move the selection or scroll,
 * follow links, open a TextBox for inputs or submit forms, and commandAction writes edited text
 * back and returns the display to this canvas.
 */
package Ppup;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Small WAP browser for the game's server: the portal home page, the score upload and the network
 * ranking. A page is fetched on the RepaintTimer's thread and becomes a list of UiItems.
 */
public class WapBrowser extends FullCanvas implements CommandListener
{
  /** The score page on the game's server */
  static String scorePath = "/score";
  /** Nickname and phone number sent with every request */
  static String userId = "";
  static String mobile = "";

  private MenuCanvas menu;
  private RepaintTimer timer;
  /** The server's address, from the MIDlet property Wap-Server */
  private String server;
  /**
   * Path and request body of the page being fetched; load sets both before reload reads them.
   */
  private String path;
  private String params;
  private String title = "";
  private Vector items = new Vector();
  /**
   * Index into items of the highlighted row, or -1 for none, which makes fire do nothing.
   */
  private int selected = -1;
  /**
   * Vertical scroll added to every item's y when drawing; move keeps it between min(0,
   * SCREEN_HEIGHT - pageBottom) and 0.
   */
  private int offset = 0;
  /**
   * Bottom of the last laid-out line in page coordinates, set by layoutPage and used by move to
   * stop scrolling past the end.
   */
  private int pageBottom = 0;
  /**
   * The input item whose text the TextBox is editing, kept from fire until commandAction writes
   * the result back.
   */
  private UiItem editing;
  private TextBox editor;
  private Command okCommand = new Command("确定", Command.OK, 1);
  private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  /** The title bar; UiItem.draw leaves this strip to it */
  private int barHeight = font.getHeight() + 4;
  private int lineHeight = font.getHeight() + 2;

  public WapBrowser(MIDlet midlet, MenuCanvas menu)
  {
    this.menu = menu;
    server = midlet.getAppProperty("Wap-Server");
    timer = new RepaintTimer(this);
  }

  /**
   * path null is the home page. params are name=value pairs joined by '&', values optionally in
   * double quotes; they go to the server as the request body.
   */
  void load(String path, String params)
  {
    // A null path is replaced here, so reload can always append the path to the server address.
    this.path = (path == null) ? "/" : path;
    this.params = params;
    // Only schedules the fetch; paint shows 载入中... instead of the title while timer.isPending() is
    // true, and fire ignores the fire key until then.
    timer.schedule(1);
    repaint();
  }

  void reload()
  {
    // The page is built in a local Vector and assigned to items only at the end, so paint never
    // walks a half-parsed page.
    Vector page = new Vector();
    HttpConnection c = null;
    try
    {
      c = (HttpConnection) Connector.open(server + path);
      c.setRequestMethod(HttpConnection.POST);
      c.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
      // A non-empty params gets '&' before the player's fields, e.g. params "a=1" gives
      // a=1&ID="..."&MB="...", and empty params gives ID="..."&MB="...". A double quote in the
      // nickname becomes a single quote so it cannot close the ID value early.
      String body = params + (params.length() > 0 ? "&" : "") + "ID=\""
          + userId.replace('"', '\'') + "\"&MB=\"" + mobile + "\"";
      OutputStream out = c.openOutputStream();
      out.write(body.getBytes("UTF-8"));
      out.close();
      // A reply other than 200 is thrown so the catch below shows the same failure page as a lost
      // connection.
      if (c.getResponseCode() != HttpConnection.HTTP_OK)
      {
        throw new Exception("HTTP " + c.getResponseCode());
      }
      InputStream in = c.openInputStream();
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      int b;
      while ((b = in.read()) != -1)
      {
        data.write(b);
      }
      in.close();
      title = parse(new String(data.toByteArray(), "UTF-8"), page);
    }
    catch (Exception e)
    {
      title = "连接失败";
      // Any partly parsed items are dropped, so the failure page holds only the message row.
      page.removeAllElements();
      UiItem item = new UiItem(0, 0, 0xFFFFFF, 0, font, UiItem.ALIGN_LEFT);
      item.setText("无法连接服务器，按软键返回菜单", lineHeight);
      page.addElement(item);
    }
    finally
    {
      try
      {
        c.close();
      }
      catch (Exception ignore) { }
    }
    // A new page always starts unselected and scrolled to the top.
    selected = -1;
    offset = 0;
    items = page;
    layoutPage();
  }

  /**
   * Reads the page markup: text, &lt;a href&gt; links, &lt;input&gt; text inputs, &lt;postfield&gt;
   * hidden values, &lt;submit&gt; buttons and &lt;br/&gt; breaks, inside &lt;card title&gt;. Returns
   * the title.
   */
  private String parse(String s, Vector page)
  {
    String cardTitle = "";
    String link = null;
    int i = 0;
    while (i < s.length())
    {
      // Text up to the next '<', or to the end when there is none, becomes one item. Whitespace
      // between tags is kept as its own item. Inside a link the item becomes TYPE_HIGHLIGHT and
      // carries the href as its description.
      int open = s.indexOf('<', i);
      if (open < 0)
      {
        open = s.length();
      }
      if (open > i)
      {
        UiItem item = newItem(link == null ? UiItem.TYPE_TEXT : UiItem.TYPE_HIGHLIGHT, s.substring(i, open));
        item.description = link;
        page.addElement(item);
      }
      if (open == s.length())
      {
        break;
      }
      int close = s.indexOf('>', open);
      // Tags are told apart only by how they begin. "a " needs the space and "/a" must match
      // exactly. Tags matched by no branch, such as a closing card, are skipped while their text
      // still shows.
      String tag = s.substring(open + 1, close);
      i = close + 1;
      if (tag.startsWith("card"))
      {
        cardTitle = attribute(tag, "title");
      }
      else if (tag.startsWith("a "))
      {
        link = attribute(tag, "href");
      }
      else if (tag.equals("/a"))
      {
        link = null;
      }
      else if (tag.startsWith("br"))
      {
        page.addElement(newItem(UiItem.TYPE_GAP, ""));
      }
      else if (tag.startsWith("input") || tag.startsWith("postfield"))
      {
        // An input becomes an editable TYPE_OPTION and a postfield a TYPE_HIDDEN item. Both keep
        // name and value, so a submit sends both.
        UiItem item = newItem(tag.startsWith("input") ? UiItem.TYPE_OPTION : UiItem.TYPE_HIDDEN,
            attribute(tag, "value"));
        item.attrName = attribute(tag, "name");
        item.tooltip = attribute(tag, "title");
        page.addElement(item);
      }
      else if (tag.startsWith("submit"))
      {
        UiItem item = newItem(UiItem.TYPE_BUTTON, attribute(tag, "value"));
        item.description = attribute(tag, "href");
        page.addElement(item);
      }
    }
    return cardTitle;
  }

  private String attribute(String tag, String name)
  {
    // Reads the value between name=" and the next quote. For the tag a href="/x" and the name
    // href, start is 2, moves to 8, and the result is /x. An absent attribute gives "".
    int start = tag.indexOf(name + "=\"");
    if (start < 0)
    {
      return "";
    }
    start += name.length() + 2;
    return tag.substring(start, tag.indexOf('"', start));
  }

  private UiItem newItem(int type, String text)
  {
    // Only link text gets 0x0000AF as the constructor's fourth argument; every other item gets 0.
    UiItem item = new UiItem(0, 0, 0xFFFFFF, type == UiItem.TYPE_HIGHLIGHT ? 0x0000AF : 0, font,
        UiItem.ALIGN_LEFT);
    item.type = type;
    item.setText(text, lineHeight);
    return item;
  }

  /**
   * Items flow from left to right under the title bar. A break or an item that wrapped starts a
   * new line; a break on an empty line leaves a blank one.
   */
  private void layoutPage()
  {
    int x = 0;
    int y = barHeight;
    int lineBottom = y + lineHeight;
    for (int i = 0; i < items.size(); i++)
    {
      UiItem item = (UiItem) items.elementAt(i);
      if (item.type == UiItem.TYPE_GAP)
      {
        // A break on an empty line (x is 0 and the line still has its height) adds a blank line.
        // Otherwise the break drops to the bottom of the current line. After a wrapped item
        // lineBottom equals y, so a following break adds no extra gap.
        y = (x == 0 && lineBottom > y) ? y + lineHeight : lineBottom;
        x = 0;
        lineBottom = y + lineHeight;
        continue;
      }
      item.setPosition(x, y);
      item.layout(lineHeight);
      // Hidden items get a position but never move x or y, so they take no space.
      if (item.type == UiItem.TYPE_HIDDEN)
      {
        continue;
      }
      // An item taller than one item height has wrapped, so the next item starts at the left edge
      // under it. Otherwise the next item follows on the same line, and the line grows to the
      // tallest item on it.
      if (item.bottom - item.top > item.getItemHeight())
      {
        x = 0;
        y = item.bottom;
        lineBottom = y;
      }
      else
      {
        x = item.right;
        y = item.top;
        lineBottom = Math.max(lineBottom, item.bottom);
      }
    }
    pageBottom = lineBottom;
  }

  protected void paint(Graphics g)
  {
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, getWidth(), getHeight());
    // A local copy of the reference, so a page swapped in by reload during drawing does not change
    // the Vector mid-loop.
    Vector page = items;
    for (int i = 0; i < page.size(); i++)
    {
      ((UiItem) page.elementAt(i)).draw(offset, g, i == selected);
    }
    // The bar is drawn after the items so rows scrolled above the top are hidden under it.
    g.setColor(0x4F4F5F);
    g.fillRect(0, 0, GameLoopCanvas.SCREEN_WIDTH, barHeight);
    g.setColor(0xFFFFFF);
    g.setFont(font);
    g.drawString(timer.isPending() ? "载入中..." : title, 2, 2, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Selects the next selectable item that way when it is on the screen, otherwise scrolls a line.
   */
  private void move(int step)
  {
    // Only the first selectable item in that direction is considered. If it is not wholly between
    // the bar and the screen bottom, the page scrolls one line instead, and a later press selects
    // it once it is visible.
    for (int i = selected + step; i >= 0 && i < items.size(); i += step)
    {
      UiItem item = (UiItem) items.elementAt(i);
      if (item.isSelectable())
      {
        if (item.top + offset >= barHeight && item.bottom + offset <= GameLoopCanvas.SCREEN_HEIGHT)
        {
          selected = i;
          return;
        }
        break;
      }
    }
    offset -= step * lineHeight;
    // Clamps the scroll: with a 200-pixel screen and pageBottom 260, offset stays between -60 and
    // 0. A page shorter than the screen never scrolls, since the lower bound is then 0.
    offset = Math.max(offset, Math.min(0, GameLoopCanvas.SCREEN_HEIGHT - pageBottom));
    offset = Math.min(offset, 0);
  }

  private void fire()
  {
    if (selected < 0 || timer.isPending())
    {
      return;
    }
    UiItem item = (UiItem) items.elementAt(selected);
    switch (item.type)
    {
      case UiItem.TYPE_HIGHLIGHT:
        load(item.description, "");
        break;
      case UiItem.TYPE_OPTION:
        editing = item;
        // The TextBox is titled with the input's title attribute, starts from its current text and
        // allows at most 32 characters.
        editor = new TextBox(item.tooltip, item.text, 32, TextField.ANY);
        editor.addCommand(okCommand);
        editor.addCommand(new Command("取消", Command.CANCEL, 1));
        editor.setCommandListener(this);
        menu.show(editor);
        break;
      case UiItem.TYPE_BUTTON:
        String form = "";
        // Every item's getAttribute is joined with '&' and items giving null are skipped. The
        // result is posted to the submit's href.
        for (int i = 0; i < items.size(); i++)
        {
          String attribute = ((UiItem) items.elementAt(i)).getAttribute();
          if (attribute != null)
          {
            form += (form.length() > 0 ? "&" : "") + attribute;
          }
        }
        load(item.description, form);
        break;
    }
  }

  public void commandAction(Command c, Displayable d)
  {
    if (c == okCommand)
    {
      // Only OK writes the text back; the cancel command just returns to the page. The page is
      // laid out again because the new text can change the item's size.
      editing.setText(editor.getString(), lineHeight);
      layoutPage();
    }
    menu.show(this);
  }

  // Nokia key codes: -7 right soft, -6 left soft, -5 fire, -2 down, -1 up
  protected void keyPressed(int keyCode)
  {
    switch (keyCode)
    {
      case -7:
      // Both soft keys return to the menu without a repaint.
      case -6:
        menu.show(menu);
        return;
      case -5:
        fire();
        break;
      case -2:
        move(1);
        break;
      case -1:
        move(-1);
        break;
    }
    repaint();
  }
}
