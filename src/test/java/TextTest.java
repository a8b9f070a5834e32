import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game's own text handling: numbers written as text (Game.formatInt, through the number
 * texts of Blob kind 76), a number put into a message at its '%' (Game.appendData) and comma
 * lists cut into trimmed items (GameLogic.countMatches, Game.splitLines) as the JAD's MG_PRODUCTS.
 */
public class TextTest
{
  @BeforeClass
  public static void world()
  {
    MidletHarness.world();
  }

  static String text(Blob t)
  {
    return GameLogic.toStringValue(t);
  }

  @Test
  public void numbersAreWrittenInDecimal()
  {
    // Negative values and Integer.MAX_VALUE must come out as Integer.toString writes them.
    int[] values = { 0, 7, 42, -42, 1000000, 99999999, -99999999, Integer.MAX_VALUE };
    for (int v : values)
      assertEquals(Integer.toString(v), text(new Blob(v, 76)));
  }

  @Test
  public void aNumberTakesThePlaceOfPercent()
  {
    assertEquals("Bet 250 chips", text(Game.appendData(Engine.stringToNode("Bet % chips"), (short)37, 250)));
    assertEquals("Win: 5", text(Game.appendData(Engine.stringToNode("Win: %"), (short)37, 5)));
    assertEquals("-12 left", text(Game.appendData(Engine.stringToNode("% left"), (short)37, -12)));
  }

  static String split(String list)
  {
    return split(list, -1);
  }

  /** Cuts list into at most count items; a negative count takes the list's own count. */
  static String split(String list, int count)
  {
    // Kind 156 pairs the list text with the separator ",".
    Blob tokens = new Blob(new Blob(Engine.stringToNode(list), 76), new Blob(Engine.stringToNode(","), 76), 156);
    int n = count < 0 ? GameLogic.countMatches(tokens) : count;
    StringBuilder out = new StringBuilder().append(n);
    for (Blob item : Game.splitLines(tokens, n, null))
      out.append('|').append(item == null ? "null" : text(item));
    return out.toString();
  }

  @Test
  public void commaListsAreCutIntoTrimmedItems()
  {
    assertEquals("1|casino", split("casino"));
    assertEquals("3|a|bb|c", split("a, bb ,c"));
    // Empty items are dropped, so "x,,y" gives two.
    assertEquals("2|x|y", split("x,,y"));
    assertEquals("2|p 1|p2", split(" p 1 ,p2 "));
    // A count below the list's own stops there; "c" is not returned.
    assertEquals("2|a|b", split("a,b,c", 2));
  }
}
