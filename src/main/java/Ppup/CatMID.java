/*
 * Acts as the MIDlet entry point. startApp shows a splash canvas until a menu exists, showMenu
 * builds and shows the menu canvas, and static helpers give other classes the display and a way to
 * exit.
 */
package Ppup;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CatMID extends MIDlet
{
  /**
   * Set by the constructor; getDisplay, showMenu and exitGame all read it.
   */
  static CatMID instance;
  static MenuCanvas menuCanvas = null;

  public CatMID()
  {
    instance = this;
  }

  public void startApp()
  {
    if (menuCanvas == null)
    {
      GameLoopCanvas splash = new SplashScreen(this);
      splash.show(splash);
    }
  }

  static Display getDisplay()
  {
    return Display.getDisplay(instance);
  }

  static void showMenu()
  {
    menuCanvas = new MenuCanvas(instance);
    menuCanvas.show(menuCanvas);
  }

  public void pauseApp()
  {
    if (menuCanvas != null)
    {
      menuCanvas.pause();
    }
  }

  public void destroyApp(boolean unconditional)
  {
  }

  public static void exitGame()
  {
    // Requires showMenu to have run first, since it terminates menuCanvas.
    menuCanvas.terminate();
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
  }
}
