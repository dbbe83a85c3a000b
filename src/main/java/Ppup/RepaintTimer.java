/*
 * Ticks every 500 ms on a Timer that the constructor starts. Once schedule arms it, it waits the
 * given number of further ticks, then reloads and repaints the browser. schedule(2) reloads on the
 * third tick.
 */
package Ppup;

import java.util.Timer;
import java.util.TimerTask;

class RepaintTimer extends TimerTask
{

  private Timer timer;
  private WapBrowser browser = null;
  private int ticksLeft = 0;
  private boolean pending = false;

  public RepaintTimer(WapBrowser canvas)
  {
    browser = canvas;
    timer = new Timer();
    timer.schedule(this, 500L, 500L);
  }

  void schedule(int keep)
  {
    if (pending)
    {
      return;
    }
    pending = true;
    ticksLeft = keep;
  }

  boolean isPending()
  {
    return pending;
  }

  public void run()
  {
    if (!pending)
    {
      return;
    }
    if (ticksLeft > 0)
    {
      ticksLeft--;
      return;
    }
    // Reload failures are ignored; the repaint still happens and the timer disarms.
    try
    {
      browser.reload();
    }
    catch (Exception ex1)
    {
    }

    pending = false;
    browser.repaint();
    browser.serviceRepaints();
  }
}
