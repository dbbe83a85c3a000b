/*
 * Boots the MIDlet once per JVM with its server on a local port and gives tests access to screens,
 * commands, keys and private fields. start writes a JAD whose Wap-Server points at that port and
 * runs MicroEmulator's Headless runner with memory record stores. It waits for CatMID.menuCanvas
 * and starts again only when the MIDlet has ended. Every check polls through waitFor, which fails
 * after 20 seconds.
 */
package Ppup;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Test helper: runs the MIDlet in-process under MicroEmulator's Headless phone, with the stand-in
 * server (stubs/wapserver.py) on a free port, once per JVM.
 */
class Phone
{
  static int port;
  static Process server;
  private static File jad;

  static synchronized MenuCanvas start() throws Exception
  {
    if (jad == null)
    {
      startServer();
      jad = File.createTempFile("ppup", ".jad");
      jad.deleteOnExit();
      FileWriter out = new FileWriter(jad);
      out.write("Wap-Server: http://localhost:" + port + "\n");
      out.close();
    }
    // A MIDlet that ended, as in ExitTest, is started again with the same JAD.
    if (CatMID.instance == null)
    {
      org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
          "Ppup.CatMID", "--propertiesjad", jad.getPath() });
    }
    waitFor("the menu", () -> CatMID.menuCanvas != null);
    showing(CatMID.menuCanvas);
    return CatMID.menuCanvas;
  }

  static synchronized void startServer() throws Exception
  {
    if (server != null && server.isAlive())
    {
      return;
    }
    // A free port is found by binding port 0 and closing the socket. It is chosen once, so a
    // restarted server keeps the port the JAD names.
    if (port == 0)
    {
      ServerSocket s = new ServerSocket(0);
      port = s.getLocalPort();
      s.close();
    }
    server = new ProcessBuilder("python3", "stubs/wapserver.py", "" + port).redirectErrorStream(true)
        .redirectOutput(new File("target/wapserver.log")).start();
    // The server process is killed when the JVM exits.
    Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
    // The server counts as ready once a connection to its port succeeds.
    waitFor("the server", () -> {
      try (Socket socket = new Socket("localhost", port))
      {
        return true;
      }
      catch (Exception e)
      {
        return false;
      }
    });
  }

  static Displayable current()
  {
    return CatMID.getDisplay().getCurrent();
  }

  /** Waits until the display shows that screen, or a screen of that class; returns it. */
  static Displayable showing(Object screen) throws Exception
  {
    // screen may be the Displayable itself or a Class, which matches any screen of that class.
    waitFor("" + screen, () -> current() == screen
        || (screen instanceof Class && ((Class<?>) screen).isInstance(current())));
    return current();
  }

  interface Check
  {
    boolean holds() throws Exception;
  }

  static void waitFor(String what, Check check) throws Exception
  {
    long end = System.currentTimeMillis() + 20000;
    while (!check.holds())
    {
      if (System.currentTimeMillis() > end)
      {
        fail("timed out waiting for " + what);
      }
      Thread.sleep(5);
    }
  }

  /** Runs the command with that label on a form or text box, as its soft key does. */
  static void command(Displayable d, String label) throws Exception
  {
    // getCommands and getCommandListener are not public on Displayable and are called by
    // reflection. The listener gets the command just as a soft key would send it.
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
    commands.setAccessible(true);
    listener.setAccessible(true);
    for (Object c : (Vector<?>) commands.invoke(d))
    {
      if (((Command) c).getLabel().equals(label))
      {
        ((CommandListener) listener.invoke(d)).commandAction((Command) c, d);
        return;
      }
    }
    fail("no command " + label);
  }

  /** A private field of the game's classes, for looking at state the screen shows. */
  static Object field(Object o, String name)
  {
    // Walks up the superclasses, so fields a game class inherits are found; the nearest
    // declaration wins.
    for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
    {
      try
      {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
      }
      catch (NoSuchFieldException e)
      {
      }
      catch (IllegalAccessException e)
      {
        throw new AssertionError(e);
      }
    }
    throw new AssertionError("no field " + name);
  }

  /** A key press and release on a canvas, as the phone's keypad sends them. */
  static void press(Displayable canvas, int... keys) throws Exception
  {
    // The protected key methods are called by reflection on the caller's thread. They dispatch to
    // the canvas's override, so a key's effect has happened when press returns.
    Method pressed = Canvas.class.getDeclaredMethod("keyPressed", int.class);
    Method released = Canvas.class.getDeclaredMethod("keyReleased", int.class);
    pressed.setAccessible(true);
    released.setAccessible(true);
    for (int key : keys)
    {
      pressed.invoke(canvas, key);
      released.invoke(canvas, key);
    }
  }
}
