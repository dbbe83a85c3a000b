// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas in full-screen
// mode that names the arrow keys the way a Nokia phone does.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Lacks Nokia's key constants such as KEY_SOFTKEY1.
 */
public abstract class FullCanvas extends Canvas
{
  public FullCanvas()
  {
    setFullScreenMode(true);
  }

  public String getKeyName(int keyCode)
  {
    switch (keyCode)
    {
      case -1:
        return "↑";
      case -2:
        return "↓";
      case -3:
        return "←";
      case -4:
        return "→";
    }
    return super.getKeyName(keyCode);
  }
}
