import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * The slot machine as Game.updateModeCheck (case 174) pays a spin: five lines over the visible
 * cells 7-9 of three reels (GameLogic.mapCode), the pay table per line times the bet per line, the
 * jackpot for 999 with all lines at the maximum bet, and the spin itself (Engine.advanceGameState
 * state 3) drawing the visible symbols from the reel tables.
 */
public class SlotsTest
{
  Blob purse, game;

  @Before
  public void machine()
  {
    Blob wallet = (Blob)MidletHarness.world().slots[6];
    purse = (Blob)wallet.slots[0];
    purse.ints[1] = 1000;
    purse.ints[2] = 1;
    game = new Blob(wallet, 174);
    game.slots[4] = new Blob(17); // no table view here: the model tells an inert node
  }

  /** Spins the reels' visible cells (reel by reel, top to bottom) with lines and bet per line. */
  int spin(int lines, int bet, int... cells)
  {
    // Lines played and bet per line are read from the purse by the payout.
    purse.ints[3] = lines;
    ((int[])purse.slots[0])[2] = bet;
    // Cell i goes to reel i / 3 at visible row 7 + i % 3, so cells 0-2 are the first reel top to
    // bottom.
    for (int i = 0; i < 9; i++)
      GameLogic.setGridValue(i / 3, 7 + i % 3, cells[i], game);
    // Cleared so that it holds only this spin's winning lines, one bit per line.
    game.ints[5] = 0;
    int before = purse.ints[1];
    Game.updateModeCheck(game);
    return purse.ints[1] - before;
  }

  /** What the middle line (the only line played) pays for a bet of 1. */
  int middle(int a, int b, int c)
  {
    // Symbols only on row 8 of each reel; the other cells hold 0, which pays nothing.
    return spin(1, 1, 0, a, 0, 0, b, 0, 0, c, 0);
  }

  @Test
  public void eachLineReadsItsOwnCells()
  {
    // Rows per line: middle, top, bottom, then the two diagonals.
    int[][] rows = { { 8, 8, 8 }, { 7, 7, 7 }, { 9, 9, 9 }, { 7, 8, 9 }, { 9, 8, 7 } };
    for (int line = 0; line < 5; line++)
    {
      int[] cells = new int[9];
      for (int reel = 0; reel < 3; reel++)
        cells[reel * 3 + rows[line][reel] - 7] = 7;
      // Three 7s pay 100 per unit of bet per line, so a bet of 3 gives 300.
      assertEquals("line " + line, 300, spin(5, 3, cells));
      assertEquals("line " + line, 1 << line, game.ints[5]);
    }
    // With two lines only the middle and top rows count, so the bottom row pays 0.
    assertEquals("bottom line not played", 0, spin(2, 1, 0, 0, 7, 0, 0, 7, 0, 0, 7));
  }

  @Test
  public void payTable()
  {
    assertEquals(150, middle(8, 8, 8));
    assertEquals(100, middle(7, 7, 7));
    assertEquals(75, middle(6, 6, 6));
    assertEquals(30, middle(5, 5, 5));
    assertEquals(20, middle(4, 4, 4));
    assertEquals(10, middle(3, 3, 3));
    assertEquals(10, middle(2, 2, 2));
    // 9s count only from the left reel: 9,9,x pays 5, a lone first 9 pays 3 and a 9 not in first
    // place pays 0.
    assertEquals(5, middle(9, 9, 4));
    assertEquals(3, middle(9, 4, 4));
    assertEquals(3, middle(9, 4, 9));
    assertEquals(0, middle(4, 9, 9));
    assertEquals(0, middle(8, 8, 7));
    assertEquals(0, middle(1, 1, 1));
    assertEquals(0, middle(0, 0, 0));
    // Middle 7,7,7 pays 7 * 100 = 700 and top 9,0,0 pays 7 * 3 = 21.
    assertEquals("pays times the bet per line", 7 * 100 + 7 * 3, spin(2, 7, 9, 7, 0, 0, 7, 0, 0, 7, 0));
  }

  @Test
  public void threeNinesOnAllLinesAtTheMaximumBetWinTheJackpot()
  {
    // The largest bet per line is the threshold spread over five lines.
    int max = Game.getThreshold(1) / 5;
    assertEquals(175 * max + GameLogic.getScoreLimit(1), spin(5, max, 0, 9, 0, 0, 9, 0, 0, 9, 0));
    // One below the largest bet pays only the line, without the jackpot.
    assertEquals(175 * (max - 1), spin(5, max - 1, 0, 9, 0, 0, 9, 0, 0, 9, 0));
    assertEquals(175, spin(1, 1, 0, 9, 0, 0, 9, 0, 0, 9, 0));
  }

  @Test
  public void aSpinDrawsEachReelsSymbolsFromItsTable()
  {
    int[][] seen = new int[3][10];
    for (int n = 0; n < 400; n++)
    {
      game.ints[4] = 2;
      Engine.advanceGameState(0, game);
      for (int reel = 0; reel < 3; reel++)
        for (int pos = 7; pos <= 9; pos++)
          seen[reel][GameLogic.getGridValue(reel, pos, game)]++;
    }
    // The first reel's table holds no 0 or 1. With 400 spins of three cells each, every reel shows
    // each of 2-9.
    assertEquals("reel 1 has no 0", 0, seen[0][0]);
    assertEquals("reel 1 has no 1", 0, seen[0][1]);
    for (int reel = 0; reel < 3; reel++)
      for (int symbol = 2; symbol < 10; symbol++)
        assertEquals("reel " + reel + " symbol " + symbol, true, seen[reel][symbol] > 0);
  }
}
