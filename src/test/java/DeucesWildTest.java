import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/**
 * Deuces Wild as Game.updateModeCheck (case 42) ranks and pays a final hand: the result index
 * (hand.ints[1], 10 = no win), the multiplier in tenths (Engine.setLevel) and what reaches the
 * balance (bet * multiplier / 10 plus the bet; the jackpot for four deuces or a natural royal at the
 * level's maximum bet).
 */
public class DeucesWildTest
{
  Blob wallet, game;

  @Before
  public void table()
  {
    wallet = (Blob)MidletHarness.world().slots[6];
    Blob purse = (Blob)wallet.slots[0];
    purse.ints[1] = 1000;
    purse.ints[2] = 1;
  }

  /** Plays "Ts Jh 2c ..." (ranks 23456789TJQKA, suits shdc) for a bet; returns the balance won. */
  int play(String cards, int bet)
  {
    ((int[])((Blob)wallet.slots[0]).slots[0])[1] = bet;
    game = new Blob(wallet, 42);
    short[] hand = (short[])((Blob)game.slots[6]).slots[0];
    String[] c = cards.split(" ");
    // A card's rank is its position in "23456789TJQKA" and its suit its position in "shdc"; type 3
    // turns it face up.
    for (int i = 0; i < 5; i++)
      hand[i] = Game.withType(Engine.withRank(GameHelper.withSuit((short)0, "shdc".indexOf(c[i].charAt(1))), "23456789TJQKA".indexOf(c[i].charAt(0))), 3);
    int before = Engine.getBalance(wallet);
    Game.updateModeCheck(game);
    return Engine.getBalance(wallet) - before;
  }

  void ranks(String cards, int result, int multiplier)
  {
    play(cards, 10);
    Blob hand = (Blob)game.slots[6];
    assertEquals(cards, result, hand.ints[1]);
    // Multipliers are in tenths: 2500 is 250 times the bet and 15 is 1.5 times.
    assertEquals(cards, multiplier, hand.ints[0]);
  }

  @Test
  public void handsRankStrongestFirstWithDeucesWild()
  {
    ranks("Ts Js Qs Ks As", 9, 2500);
    ranks("2s 2h 2d 2c Ks", 8, 2000);
    ranks("2s Jh Qh Kh Ah", 7, 250);
    ranks("2s 2h Ks Kh Kd", 6, 150);
    ranks("5h 6h 7h 8h 9h", 5, 90);
    // The deuce fills the missing seven of the straight flush.
    ranks("2s 5h 6h 8h 9h", 5, 90);
    ranks("Ks Kh Kd 2c 5s", 4, 40);
    ranks("Ks Kh Kd Qc Qs", 3, 40);
    ranks("2c Kh Kd Qc Qs", 3, 40);
    ranks("3h 6h 9h Jh Kh", 2, 30);
    ranks("3d 4h 5s 6c 7d", 1, 20);
    ranks("As 2h 3s 4c 5d", 1, 20);
    ranks("Ts Jh Qs Kc Ad", 1, 20);
    ranks("Ks Kh 2d 5c 9s", 0, 15);
  }

  @Test
  public void aPairOrLessDoesNotPay()
  {
    assertEquals(0, play("Ks Kh Qd 5c 9s", 10));
    assertEquals(10, ((Blob)game.slots[6]).ints[1]);
    assertEquals(0, play("3s 7h Qd 5c 9s", 10));
  }

  @Test
  public void winsPayTheMultiplierInTenthsPlusTheBet()
  {
    // 10 * 15 / 10 = 15 won, plus the bet of 10 back, makes 25.
    assertEquals(10 * 15 / 10 + 10, play("Ks Kh 2d 5c 9s", 10));
    assertEquals(20 * 40 / 10 + 20, play("Ks Kh Kd Qc Qs", 20));
  }

  @Test
  public void fourDeucesAtTheLevelsMaximumBetAddTheJackpot()
  {
    int max = Game.getThreshold(1);
    assertEquals(max * 200 + max + GameLogic.getScoreLimit(1), play("2s 2h 2d 2c Ks", max));
    assertEquals("no jackpot below the maximum", 10 * 200 + 10, play("2s 2h 2d 2c Ks", 10));
    // A straight pays 20 tenths, twice the bet, and adds no jackpot even at the maximum bet.
    assertEquals("nor on a lesser hand at the maximum", max * 2 + max, play("3d 4h 5s 6c 7d", max));
  }
}
