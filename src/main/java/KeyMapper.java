import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas. (Skeleton: paint and the key handlers follow.)
 */
public final class KeyMapper extends Canvas
{
  protected void paint(Graphics g)
  {
  }
}
