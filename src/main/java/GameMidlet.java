import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet and the game thread's Runnable. (Skeleton: the start and the loop follow.)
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
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp(boolean unconditional)
  {
  }

  public void run()
  {
  }
}
