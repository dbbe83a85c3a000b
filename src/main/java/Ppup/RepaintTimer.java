package Ppup;

import java.util.Timer;
import java.util.TimerTask;

class RepaintTimer extends TimerTask
{

  private Timer timer;
  private WapBrowser c = null;
  private int keepAlive = 0;
  private boolean canDraw = false;

  public RepaintTimer(WapBrowser canvas)
  {
    c = canvas;
    timer = new Timer();
    timer.schedule(this, 500L, 500L);
  }

  void schedule(int keep)
  {
    // A request made while one is pending is ignored and does not extend its keep count.
    if (canDraw)
    {
      return;
    }
    canDraw = true;
    keepAlive = keep;
  }

  boolean isPending()
  {
    return canDraw;
  }

  public void run()
  {
    if (!canDraw)
    {
      return;
    }
    // One keep count is used per 500 ms tick, so keep = 2 reloads on the third tick, about 1 to
    // 1.5 s after the request.
    if (keepAlive > 0)
    {
      keepAlive--;
      return;
    }
    // A failing reload is swallowed, so the flag is still cleared and the canvas repainted.
    try
    {
      c.reload();
    }
    catch (Exception ex1)
    {
    }

    canDraw = false;
    c.repaint();
    c.serviceRepaints();
  }
}
