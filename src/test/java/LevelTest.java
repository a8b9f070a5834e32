import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * Levels as GameLogic.updateLayout (tag 32) works them out from the balance: 0 when broke, then
 * 1 from 1, 2 from 10,001, 3 from 50,001, 4 from 250,001, 5 from 1,000,001 and 6 from 10,000,001;
 * a level once reached is kept while the balance stays above 0.
 */
public class LevelTest
{
  Blob wallet, purse;

  @Before
  public void wallet()
  {
    wallet = (Blob)MidletHarness.world().slots[6];
    purse = (Blob)wallet.slots[0];
    // Each test starts from level 1, because a level carries over while the balance stays above 0.
    purse.ints[2] = 1;
  }

  int level(int balance)
  {
    purse.ints[1] = balance;
    GameLogic.updateLayout(wallet);
    return purse.ints[2];
  }

  @Test
  public void thresholdsRaiseTheLevel()
  {
    int[][] steps = { { 10000, 1 }, { 10001, 2 }, { 50000, 2 }, { 50001, 3 }, { 250001, 4 }, { 1000000, 4 }, { 1000001, 5 }, { 10000000, 5 },
        { 10000001, 6 }, { 99999999, 6 } };
    for (int[] step : steps)
      assertEquals("balance " + step[0], step[1], level(step[0]));
  }

  @Test
  public void aLevelIsKeptUntilTheMoneyIsGone()
  {
    assertEquals(3, level(60000));
    // 20 is below the level 2 threshold, yet level 3 is kept.
    assertEquals(3, level(20));
    assertEquals(0, level(0));
    assertEquals("a jump passes several levels", 4, level(300000));
  }
}
