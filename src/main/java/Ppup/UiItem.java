/*
 * Describes one element of a laid-out page, with a box held in left, top, right and bottom. An
 * element is text, highlighted text, a boxed option, a button, a hidden value or another type.
 * setText strips control characters and calls layout, which wraps characters at the 128 px screen
 * edge to size the box and aligns single-line items. setImage sizes the box to an image instead.
 * draw paints the item at a vertical scroll offset, and getAttribute turns option and hidden items
 * into name="value" text.
 */
package Ppup;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class UiItem
{

  static final int TYPE_TEXT = 0;
  static final int TYPE_HIGHLIGHT = 1;
  static final int TYPE_OPTION = 2;
  static final int ALIGN_LEFT = 0;
  static final int ALIGN_CENTER = 1;
  static final int ALIGN_RIGHT = 2;
  static final int TYPE_BUTTON = 3;
  static final int TYPE_GAP = 4;
  static final int TYPE_HIDDEN = 5;
  public int fillColor;
  public int textColor;

  public int align = 0;
  public int type;
  public int maxWidth;
  public int lineCount;
  public int left;
  public int top;
  public int right;
  public int bottom;

  public Font font;

  public String text = null;
  public String attrName = null;
  public String tooltip = null;
  public String description = null;
  /**
   * Stays false until setText or setImage runs, and draw skips items whose flag is false.
   */
  public boolean laidOut = false;

  public Image image = null;


  /**
   * The box starts 4 by 4 px at (left, top) until layout or setImage resizes it.
   */
  public UiItem(int left, int top, int fillColor, int textColor, Font font, int align)
  {
    this.fillColor = fillColor;
    this.textColor = textColor;
    maxWidth = 256;
    lineCount = 0;
    this.left = left;
    this.top = top;
    right = left + 4;
    bottom = top + 4;
    this.font = font;
    this.align = align;
    type = TYPE_TEXT;
  }

  /**
   * Options and buttons get 2 px more height than other types, for their border.
   */
  int getItemHeight()
  {
    switch (type)
    {
      case TYPE_OPTION:
      case TYPE_BUTTON:
        return font.getHeight() + 4;
      default:
        return font.getHeight() + 2;
    }
  }

  /**
   * Returns null for all types except option and hidden. Double quotes in the text become single
   * quotes so the value can be wrapped in double quotes: name a with text say "hi" gives a="say
   * 'hi'".
   */
  String getAttribute()
  {
    if (type != TYPE_OPTION && type != TYPE_HIDDEN)
    {
      return null;
    }
    String name = attrName;
    String value = text.replace('"', '\'');
    return name + "=" + ("\"" + value + "\"");
  }

  boolean isSelectable()
  {
    switch (type)
    {
      case TYPE_HIGHLIGHT:
      case TYPE_OPTION:
      case TYPE_BUTTON:
        return true;
      default:
        return false;
    }
  }

  void setColors(int fillColor, int textColor)
  {
    this.fillColor = fillColor;
    this.textColor = textColor;
  }

  /**
   * Drops every character below code 32, such as tab and newline.
   */
  static String stripControlChars(String s)
  {
    String res = "";
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c < 32)
      {
        continue;
      }
      res = res + c;
    }
    return res;
  }

  void setText(String s, int fontHeight)
  {
    text = stripControlChars(s);
    layout(fontHeight);
    laidOut = true;
  }

  /**
   * Shifts the box without changing its width. Centering with right at 88 adds (128 - 88) >> 1 =
   * 20 to both edges, giving 108. Right alignment moves the box so that right is 128.
   */
  private void adjustAlignment()
  {
    switch (align)
    {
      default:
      case ALIGN_LEFT:
        break;
      case ALIGN_CENTER:
        left += (GameLoopCanvas.SCREEN_WIDTH - right) >> 1;
        right += (GameLoopCanvas.SCREEN_WIDTH - right) >> 1;
        break;
      case ALIGN_RIGHT:
        left += GameLoopCanvas.SCREEN_WIDTH - right;
        right = GameLoopCanvas.SCREEN_WIDTH;
        break;
    }
  }

  void setImage(Image i)
  {
    image = i;
    right = left + i.getWidth() + 2;
    // The height is at least one text line (font height + 2), so image rows stay as tall as text
    // rows.
    int d = i.getHeight() + 2;
    if (d < font.getHeight() + 2)
    {
      d = font.getHeight() + 2;
    }
    bottom = top + d;
    adjustAlignment();
    laidOut = true;
  }

  /**
   * cl is the pen x, r the widest x reached, t the top of the current line and cline the line
   * count. A wrapped line restarts at x 0, so cl becomes the width of the wrapping character.
   * Hidden items take no width but one item height.
   */
  public void layout(int fontHeight)
  {
    if (type == TYPE_HIDDEN)
    {
      right = left;
      bottom = top + getItemHeight();
      return;
    }
    int cl = left;
    int r = left;
    int cline = 1;
    int t = top;
    if (type == TYPE_OPTION || type == TYPE_BUTTON)
    {
      // boxed items that do not fit on the current line start a new one
      int w = (text.length() > 0) ? font.stringWidth(text) : 0;
      // The 16 px matches the padding added to options after layout. A box that will not fit moves
      // the item itself to x 0 on the next line.
      if (left + w + 16 > GameLoopCanvas.SCREEN_WIDTH)
      {
        left = 0;
        top += fontHeight;
        cl = left;
        r = left;
        t = top;
      }
    }
    for (int i = 0; i < text.length(); i++)
    {
      int d = font.charWidth(text.charAt(i));
      if (cl + d > GameLoopCanvas.SCREEN_WIDTH)
      {
        if (r < cl)
        {
          r = cl;
        }
        cl = d;
        t += fontHeight;
        cline++;
      }
      else
      {
        cl += d;
        if (r < cl)
        {
          r = cl;
        }
      }
    }
    right = r;
    // Only single-line items are aligned; wrapped items keep their left start.
    if (cline <= 1)
    {
      adjustAlignment();
    }
    // bottom is the top of the last line plus one line height. Options then widen by 16 px and
    // buttons by 8 px, and both gain 2 px in height.
    bottom = t + fontHeight;
    if (type == TYPE_OPTION)
    {
      right += 16;
      bottom += 2;
    }
    else if (type == TYPE_BUTTON)
    {
      right += 8;
      bottom += 2;
    }
  }

  void setPosition(int px, int py)
  {
    left = px;
    top = py;
  }

  void draw(int offset, Graphics g, boolean hilight)
  {
    // Skips items starting below the screen and items ending above font height + 4 px at the
    // current offset.
    if (!laidOut || top + offset > GameLoopCanvas.SCREEN_HEIGHT
        || bottom + offset < font.getHeight() + 4)
    {
      return;
    }
    if (type == TYPE_HIDDEN)
    {
      return;
    }
    if (image != null)
    {
      g.drawImage(image, left, top + offset, Graphics.LEFT | Graphics.TOP);
      return;
    }
    if (text == null)
    {
      return;
    }
    g.setFont(font);
    int cl = left;
    int ct = top + offset;
    int or = left;
    int t = top;
    int d = font.getHeight() + 2;
    int fill = fillColor, tex = textColor;
    // Highlight colours apply to every type except plain text, but only highlight text uses fill.
    if (hilight)
    {
      if (type != TYPE_TEXT)
      {
        fill = 0x6F6F7F;
        tex = 0xEFEFFF;
      }
    }
    switch (type)
    {
      case TYPE_OPTION:
        // An unhighlighted option gets a grey shadow, offset 2 px right and 1 px down, under its
        // white box.
        if (!hilight)
        {
          g.setColor(0x5F5F5F);
          g.fillRect(left + 2, t + 1 + offset, right - cl - 1, bottom - top
              - 1);
        }
        g.setColor(0xFFFFFF);
        g.fillRect(left, t + offset, right - cl - 1, bottom - top - 1);
        g.setColor(0);
        cl += 4;
        ct++;
        break;
      case TYPE_BUTTON:

        // Draws a bevel: light lines on the top and left edges, dark lines on the bottom and
        // right.
        int x1 = left + 1, y1 = top + offset, x2 = right, y2 = bottom - 1
            + offset;
        if (!hilight)
        {
          g.setColor(0x5F5F5F);
          g.fillRect(x1 + 1, y1 + 1, x2 - x1, y2 - y1);
        }
        g.setColor(0xAFAFAF);
        g.fillRect(x1, y1, x2 - x1 - 1, y2 - y1 - 1);
        g.setColor(0xEFEFEF);
        g.drawLine(x1, y1 + 1, x1, y2 - 3);
        g.drawLine(x1 + 1, y1, x2 - 3, y1);
        g.setColor(0x6F6F6F);
        g.drawLine(x1 + 1, y2 - 2, x2 - 3, y2 - 2);
        g.drawLine(x2 - 2, y1 + 1, x2 - 2, y2 - 3);
        cl += 1 + 4;
        ct++;

        g.setColor(hilight ? 0xAF : textColor);
        break;
      default:
        g.setColor(tex);
        break;
    }
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      int cw = font.charWidth(c);
      // Wraps to x 0 like layout, but moves down by font height + 2 per line.
      if (cl + cw > GameLoopCanvas.SCREEN_WIDTH)
      {
        cl = 0;
        ct += d;
        if (type == TYPE_HIGHLIGHT)
        {
          g.setColor(fill);
          g.fillRect(cl, ct, cw, font.getHeight());
          g.setColor(tex);
        }
        g.drawChar(c, cl, ct, Graphics.TOP | Graphics.LEFT);
        cl += cw;
      }
      else
      {
        if (type == TYPE_HIGHLIGHT)
        {
          g.setColor(fill);
          g.fillRect(cl, ct, cw, font.getHeight());
          g.setColor(tex);
        }
        g.drawChar(c, cl, ct, Graphics.TOP | Graphics.LEFT);
        cl += cw;
      }
    }
    if (type == TYPE_OPTION || type == TYPE_BUTTON)
    {
      // Draws the outline red when highlighted and black otherwise.
      g.setColor(hilight ? 0xFF0000 : 0);
      g.drawRect(left, t - 1 + offset, right - or - 1, bottom - top - 1);
    }
  }


}
