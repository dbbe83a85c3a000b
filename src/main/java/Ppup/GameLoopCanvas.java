/*
 * Runs a frame loop on its own thread, which the constructor starts, and steers it with a small
 * set of states: init, running, paused and stopped. While running, each frame either scrolls an
 * open popup scene and repaints that area or calls the subclass's update, then sleeps out the rest
 * of frameDelay. Key handling sends keys to the scene. While the popup is open it forces the loop
 * to run and keeps the earlier state in nextState, so closing the popup can restore a pause or a
 * reset. Hide and show callbacks pause and resume the loop.
 */
package Ppup;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;


public abstract class GameLoopCanvas extends FullCanvas implements Runnable
{

  private Thread thread = null;
  public static final byte STATE_INIT = 0;
  public static final byte STATE_RUNNING = 1;
  public static final byte STATE_PAUSED = 2;
  public static final byte STATE_SHOWING = 3;
  public static final byte STATE_HIDDEN = 4;
  public static final byte STATE_STOPPED = 5;

  public static final int SCREEN_HEIGHT = 128;
  public static final int SCREEN_WIDTH = 128;

  public static final int UP = -1;
  public static final int DOWN = -2;
  public static final int LEFT = -3;
  public static final int RIGHT = -4;
  public static final int FIRE= -5;
  public static final int SOFT_RIGHT = -7;
  public static final int SOFT_LEFT = -6;

  protected byte state = STATE_INIT;
  /**
   * STATE_STOPPED here means there is no state to restore. handleKey stores the state to return to
   * once the popup closes.
   */
  protected byte nextState = STATE_STOPPED;
  /**
   * Milliseconds per frame. A value of zero or less stops a running loop, and a loop that is not
   * running then sleeps a fixed 50 ms.
   */
  protected int frameDelay = 50;
  private long elapsedTime = 0;
  protected PopupMenu scene;

  protected MIDlet midlet;

  private boolean dirty = false;

  /**
   * The thread starts at once, while state is still INIT, so run just sleeps each cycle until
   * start sets RUNNING.
   */
  public GameLoopCanvas(MIDlet midlet)
  {
    super();
    this.midlet = midlet;
    thread = new Thread(this);
    thread.start();
  }

  byte getState()
  {
    return state;
  }

  void setFrameDelay(int ms)
  {
    frameDelay = ms;
  }

  protected abstract void update();

  void show(Displayable next)
  {
    Display.getDisplay(midlet).setCurrent(next);
  }

  public void run()
  {
    long time = System.currentTimeMillis();
    while (state != STATE_STOPPED)
    {
      try
      {
        if (state != STATE_RUNNING)
        {
          dirty = false;
          if (frameDelay > 0)
          {
            Thread.sleep(frameDelay);
          }
          else
          {
            Thread.sleep(50);
          }
        }
        else
        {
          if (scene != null && scene.isOpen())
          {
            scene.tickScroll();
            repaint(scene.x, scene.y, scene.x + scene.width, scene.y
                + scene.height);
          }
          else
          {
            update();
          }
          if (frameDelay > 0)
          {
            // Sleeps only the unused part of the frame. With frameDelay 50 and a frame that took
            // 20 ms, it sleeps 30 ms; a frame longer than 50 ms gets no sleep. time is read after
            // the sleep, so the next frame is measured from here.
            long timeNow = System.currentTimeMillis();
            if (timeNow - time < frameDelay)
            {
              Thread.sleep(frameDelay - (timeNow - time));
            }
            time = System.currentTimeMillis();
          }
          else
          {
            // a non-positive frame delay ends the loop
            state = STATE_STOPPED;
          }
        }
      }

      catch (Exception e)
      {
        e.printStackTrace();
      }

    }
    dirty = false;
    thread = null;
  }

  /**
   * Succeeds only from INIT; reset is the only way back to INIT.
   */
  boolean start()
  {
    if (state != STATE_INIT)
    {
      return false;
    }
    state = STATE_RUNNING;
    return true;
  }

  protected void paint(Graphics g)
  {
    if (scene != null)
    {
      scene.paint(g, state);
    }
  }


  /**
   * Returns the scene's result, where 0 means nothing changed. A result of -1, or a popup that has
   * just closed, repaints the whole screen; any other non-zero result repaints only the popup
   * area.
   */
  protected int handleKey(int keyCode)
  {
    if (scene == null)
    {
      return 0;
    }
    int res = scene.handleKey(keyCode);
    if (scene.isOpen())
    {
      // Example: the game is paused and a key opens the popup. nextState becomes PAUSED and resume
      // sets RUNNING so the popup can scroll. When the popup closes, the branch below calls pause
      // and resets nextState to STOPPED.
      if (state != STATE_RUNNING)
      {
        nextState = state;
        if (state == STATE_INIT)
        {
          start();
        }
        else
        {
          resume();
        }
      }
    }
    else if (nextState != STATE_STOPPED)
    {
      // A stored RUNNING needs no action, because the loop is already running.
      switch (nextState)
      {
        case STATE_PAUSED:
          pause();
          break;
        case STATE_INIT:
          reset();
          break;
      }
      nextState = STATE_STOPPED;
    }
    if (res != 0)
    {
      if (res == -1 || !scene.isOpen())
      {
        repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
      }
      else
      {
        repaint(scene.x, scene.y, scene.x + scene.width, scene.y
            + scene.height);
      }
      return res;
    }
    return 0;
  }

  /**
   * Only reports whether the move from the current state is allowed and changes nothing. STOPPED,
   * RUNNING and any unlisted target are always allowed.
   */
  boolean canEnter(byte newState)
  {
    switch (newState)
    {
      case STATE_INIT:
        if (state != STATE_RUNNING && state != STATE_PAUSED)
        {
          return false;
        }
        break;
      case STATE_PAUSED:
        if (state != STATE_RUNNING)
        {
          return false;
        }
        break;
      case STATE_SHOWING:
        if (state != STATE_INIT)
        {
          return false;
        }
        break;
      case STATE_HIDDEN:
        if (state != STATE_PAUSED)
        {
          return false;
        }
        break;
    }
    return true;
  }

  boolean resume()
  {
    if (state != STATE_PAUSED)
    {
      return false;
    }
    state = STATE_RUNNING;
    return true;
  }

  /**
   * Works from any state except INIT, including STOPPED, and marks the canvas dirty.
   */
  boolean reset()
  {
    if (state == STATE_INIT)
    {
      return false;
    }
    state = STATE_INIT;
    dirty = true;
    return true;
  }

  boolean pause()
  {
    if (state != STATE_RUNNING)
    {
      return false;
    }
    state = STATE_PAUSED;
    dirty = true;
    return true;
  }

  void terminate()
  {
    state = STATE_STOPPED;
  }

  /**
   * pause acts only on a running loop and resume only on a paused one, so a canvas still in INIT
   * stays in INIT across hide and show.
   */
  protected void hideNotify()
  {
    pause();
  }

  protected void showNotify()
  {
    resume();
  }
}
