import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet and the game thread. The canvas posts its events into eventQueue through
 * GameLogic.postEvent; the game thread takes them, hands them to the node tree, advances the
 * clock, loads the queued packages and repaints.
 */
public final class GameMidlet extends MIDlet implements Runnable
{
  public Thread thread;
  public Thread tag;
  public boolean suspended;
  public boolean closing;
  public boolean wasFlagged;
  public long[] eventQueue = new long[8];
  public int queueSize;
  public boolean exiting;
  public boolean platformRequested;
  public String platformUrl;
  public boolean paused;
  public boolean loading;
  public boolean failed;
  public int startTime = -1;

  protected void startApp()
  {
    if (thread != null)
    {
      paused = false;
      GameLogic.postEvent((short)6, (short)0, (short)0, (short)0, this);
      return;
    }
    Engine.midlet = this;
    Engine.displayMidlet = this;
    loading = true;
    Engine.rootNode = new Blob(179);
    Engine.rootNode.slots[5] = this;
    Engine.mainScreen = new KeyMapper();
    Engine.mainScreen.setFullScreenMode(true);
    Display.getDisplay(this).setCurrent(Engine.mainScreen);
    thread = new Thread(this);
    tag = thread;
    thread.start();
  }

  protected void pauseApp()
  {
    Game.checkTimeout(this);
    paused = true;
  }

  protected void destroyApp(boolean unconditional)
  {
    if (!exiting)
      Game.shutdown((Blob)Game.getGameRoot().slots[10]);
  }

  public void run()
  {
    try
    {
      start();
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      failed = true;
    }
    loading = false;
    long last = System.currentTimeMillis();
    while (!exiting)
    {
      long event;
      while (true)
      {
        synchronized (eventQueue)
        {
          if (queueSize == 0)
            break;
          event = eventQueue[0];
          System.arraycopy(eventQueue, 1, eventQueue, 0, --queueSize);
        }
        handle((short)(event >> 48), (short)(event >> 32), (short)(event >> 16), (short)event);
      }
      long now = System.currentTimeMillis();
      if (!suspended && !failed)
      {
        advanceClock((int)(now - last), (Blob)Game.getGameRoot().slots[6]);
        Vector queue = (Vector)Engine.rootNode.slots[6];
        while (queue.size() > 0)
        {
          Blob container = (Blob)queue.elementAt(0);
          queue.removeElementAt(0);
          Game.loadObject(container);
        }
        Engine.mainScreen.repaint();
        Engine.mainScreen.serviceRepaints();
      }
      last = now;
      try
      {
        Thread.sleep(suspended ? 200 : 40);
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  /** Builds the drawing contexts, the game root, the language and the saved progress. */
  private void start()
  {
    int[] size = { Engine.mainScreen.getWidth(), Engine.mainScreen.getHeight(), 0 };
    Engine.rightNode = new Blob(size, 105);
    Engine.leftNode = new Blob(size, 8);
    new Blob(21);
    Blob state = (Blob)Game.getGameRoot().slots[10];
    String locale = System.getProperty("microedition.locale");
    Engine.setLanguage(Engine.parseLanguage(Engine.stringToNode(locale == null ? "" : locale)), (Blob)state.slots[9]);
    Blob[] stores = (Blob[])((Blob)state.slots[3]).slots[0];
    for (int i = 0; i < stores.length; i++)
      Engine.syncRecordStore(0, stores[i]);
    Engine.handleCommand(-69, (Blob)state.slots[4]);
  }

  /** Event 5 suspends, 6 resumes; 1 is a key repeat, 2 a press and 3 a release. */
  private void handle(short type, short code, short x, short y)
  {
    switch (type)
    {
    case 6:
      suspended = false;
      break;
    case 1:
    case 2:
    case 3:
      dispatchKey(type == 2 ? -119 : type == 1 ? -120 : -121, code);
      break;
    default:
      break;
    }
  }
}
