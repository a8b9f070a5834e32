import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas: draws the node tree and posts the keys to the game thread.
 */
public final class KeyMapper extends Canvas
{
  protected void paint(Graphics g)
  {
    Blob context = Engine.screenContext;
    if (context == null || Game.getGameRoot() == null)
      return;
    // Taken only after both null checks, so an early return never holds the lock; the finally
    // releases it even when painting a node throws.
    Game.acquireLock();
    try
    {
      context.slots[7] = g;
      context.index = 0;
      context.pos = 0;
      Game.setBounds((short)0, (short)0, (short)getWidth(), (short)getHeight(), context);
      g.setClip(0, 0, getWidth(), getHeight());
      Game.paintNode(context, Game.getGameRoot());
      // The whole screen is drawn, so the areas marked for repaint (GameHelper.invalidate) are done.
      Engine.repaintList.ints[2] = 0;
    }
    finally
    {
      GameLogic.decrementThreadCounter();
    }
  }

  protected void keyPressed(int key)
  {
    post(2, key);
  }

  protected void keyRepeated(int key)
  {
    post(1, key);
  }

  protected void keyReleased(int key)
  {
    post(3, key);
  }

  private void post(int type, int key)
  {
    int code = Game.mapKeyCode(key, this);
    // Keys that map to 0 post nothing; the event types are 2 for a press, 1 for a repeat and 3 for
    // a release.
    if (code != 0)
      GameLogic.postEvent((short)type, (short)code, (short)0, (short)0, Engine.midlet);
  }

  protected void hideNotify()
  {
    Game.checkTimeout(Engine.midlet);
  }

  protected void showNotify()
  {
    GameLogic.postEvent((short)6, (short)0, (short)0, (short)0, Engine.midlet);
  }
}
