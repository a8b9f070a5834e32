import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Rounds of the three games in the real MIDlet, driven by keys from the game selection: a blackjack
 * round of each kind, a Deuces Wild hand, a slots spin with lines and bet changed, the in-game menu
 * with pause and resume, a jackpot and the level-up it brings and the key sequences of the game
 * state, whose balance the top bar shows at once, as it shows the wallet and the bet under a game's
 * intro. The cards are put on top of the shoe or into the hand, and the reels set through the
 * game's own forcing hook (GameLogic.handleInput), so that each round's pay is known; what is
 * checked is the balance and what the screen shows.
 */
public class RoundTest
{
  static final int FIRE = MidletHarness.FIRE, SOFT_RIGHT = MidletHarness.SOFT_RIGHT, UP = MidletHarness.UP, RIGHT = MidletHarness.RIGHT;
  /**
   * Ranks are indices from the two up, so 0 is a deuce, 3 a five, 5 a seven, 8 a ten, 11 a king
   * and 12 an ace.
   */
  static final int TEN = 8, K = 11, A = 12;
  MidletHarness phone;

  @Before
  public void start() throws Exception
  {
    // ERRORS is static, so it is cleared for each test's own "[]" check.
    MidletHarness.ERRORS.clear();
    phone = new MidletHarness();
    phone.toMainMenu();
  }

  @After
  public void stop() throws Exception
  {
    phone.stop();
  }

  /** The model of the game shown (the game screen's slots[6]). */
  Object game() throws Exception
  {
    return MidletHarness.slot(phone.shown(), 6);
  }

  int state() throws Exception
  {
    return MidletHarness.ints(game())[4];
  }

  /** Waits until the game is at one of the states and offers its choice. */
  void turn(Integer... states) throws Exception
  {
    // Besides the state, the root's slot 4 must carry tag 169, meaning the choice is offered.
    // Either condition alone can be met before keys are accepted.
    assertTrue("at state " + state(), phone.waitFor(() -> java.util.Arrays.asList(states).contains(state()) && MidletHarness.tag(MidletHarness.slot(phone.root(), 4)) == 169, 15000));
    phone.settle();
  }

  /** Waits for the round's result to be shown (the model's status 7) and gives the balance. */
  int result() throws Exception
  {
    assertTrue("no result at state " + state(), phone.waitFor(() -> MidletHarness.ints(game())[1] == 7, 15000));
    phone.settle();
    return phone.balance();
  }

  static String ru(String key) throws Exception
  {
    return MidletHarness.text("ru", key);
  }

  /** The next blackjack round: the result is put away and the stake of the next one is taken. */
  int next() throws Exception
  {
    phone.press(FIRE);
    // The stake of 1 is taken here, so the balances compared below already exclude it. A 1:1 win
    // then returns 2.
    phone.awaitChoice(73);
    return phone.balance();
  }

  @Test
  public void blackjackHitStandDoubleSplitAndInsurancePayOnTheBalance() throws Exception
  {
    phone.play(29, 73);
    int balance = phone.balance();
    // Shoe cards go player, dealer, player, dealer, then to draws. Here the player has 10 and 5,
    // the dealer 10 and 7, and the hit is a 5.
    phone.shoe(TEN, TEN, 3, 5, 3);
    phone.choose(13);
    turn(15);
    phone.choose(15);
    turn(15);
    phone.choose(19);
    assertEquals("hit to 20 and stand against 17: 1:1", balance + 2, result());

    balance = next();
    phone.shoe(3, TEN, 4, 5, TEN);
    phone.choose(13);
    turn(15);
    phone.choose(14);
    // Doubling takes one more stake of 1. The 21 then returns twice the doubled stake of 2, which
    // is 4.
    assertEquals("11 doubled to 21 against 17", balance - 1 + 4, result());

    balance = next();
    phone.shoe(6, TEN, 6, 5, TEN, TEN);
    phone.choose(13);
    turn(15);
    phone.choose(18);
    turn(15);
    phone.choose(19);
    turn(15);
    phone.choose(19);
    // The split takes a second stake of 1, and each 18 returns 2.
    assertEquals("8-8 split into two 18s against 17", balance - 1 + 4, result());

    balance = next();
    phone.shoe(TEN, K, 7, A);
    phone.choose(13);
    turn(11);
    phone.choose(16);
    assertEquals("insured against the dealer's blackjack: 2:1 on half the bet, the hand lost", balance + 2, result());
    assertTrue(phone.screen(), phone.screen().contains(ru("bj.insured")));
    assertEquals("[]", MidletHarness.ERRORS.toString());
  }

  /** Deals a poker hand and puts the cards into it and, after it, on top of the deck. */
  void deal(short... cards) throws Exception
  {
    phone.choose(56);
    turn(8);
    Object game = game();
    phone.locked(() -> {
      short[] hand = (short[])MidletHarness.slot(game, 6, 0);
      short[] deck = (short[])MidletHarness.slot(game, 7);
      // shortValues[3] is the index of the deck's next card. Cards past the fifth go there in
      // order, so the draw takes them.
      int next = ((short[])MidletHarness.field(game, "shortValues"))[3];
      for (int i = 0; i < cards.length; i++)
        if (i < 5)
          hand[i] = cards[i];
        else
          deck[next + i - 5] = cards[i];
      return null;
    });
  }

  @Test
  public void aDeucesWildHandHoldsDrawsAndPaysByThePaytable() throws Exception
  {
    phone.play(63, 107);
    int balance = phone.balance();
    deal(MidletHarness.card(K, 0), MidletHarness.card(K, 1), MidletHarness.card(1, 3), MidletHarness.card(5, 2), MidletHarness.card(7, 0),
        MidletHarness.card(K, 2), MidletHarness.card(0, 3), MidletHarness.card(3, 1));
    // Keys '1' and '2' hold the first two cards, the kings.
    phone.press('1', '2');
    assertEquals(2, Collections.frequency(MidletHarness.texts(phone.root()), ru("pk_hold")));
    phone.choose(56);
    assertEquals("three kings and a deuce: four of a kind, 4:1", balance + 5, result());
    short[] hand = (short[])MidletHarness.slot(game(), 6, 0);
    assertEquals("held kings stay, the rest drawn", java.util.Arrays.toString(new int[] { MidletHarness.card(K, 0), MidletHarness.card(K, 1), MidletHarness.card(K, 2), MidletHarness.card(0, 3), MidletHarness.card(3, 1) }),
        java.util.Arrays.toString(new int[] { hand[0] & 0xFF, hand[1] & 0xFF, hand[2] & 0xFF, hand[3] & 0xFF, hand[4] & 0xFF }));
    assertTrue(phone.screen(), phone.screen().contains(ru("pk_win")));
    assertEquals("[]", MidletHarness.ERRORS.toString());
  }

  @Test
  public void aSlotsSpinOnThreeLinesAtTwoALinePaysEachWinningLine() throws Exception
  {
    phone.play(55, 183);
    // The intro already took a stake of 1, so before is the balance without any stake.
    int before = phone.balance() + 1;
    phone.choose(46);
    phone.press(RIGHT, RIGHT, FIRE);
    phone.awaitChoice(183);
    phone.choose(65);
    phone.press(UP, FIRE);
    phone.awaitChoice(183);
    assertEquals("3 lines at 2", before - 6, phone.balance());
    String top = phone.screen();
    assertTrue(top, top.startsWith("1\n2\n3\n") && top.contains(ru("m_sbalance") + "\n" + (before - 6) + "\n"));
    Object game = game();
    phone.locked(() -> {
      phone.call("GameLogic", "handleInput", 21, 110, game);
      phone.call("GameLogic", "handleInput", 21, 205, game);
      return phone.call("GameLogic", "handleInput", 21, 301, game);
    });
    phone.choose(45);
    // Each line unit pays 175 + 20 = 195, and the bet of 2 makes it 390.
    assertEquals("middle 3 stars (175) and top 3 spades (20), times 2", before - 6 + 2 * 195, result());
    assertEquals("winning lines", 3, MidletHarness.ints(game)[5]);
    assertTrue(phone.screen(), phone.screen().contains(ru("slots-win")));
    assertEquals("[]", MidletHarness.ERRORS.toString());
  }

  @Test
  public void theInGameMenuOpensOnTheRightKeyAndOnResumingAfterAPause() throws Exception
  {
    phone.play(29, 73);
    phone.press(SOFT_RIGHT);
    phone.await(37);
    phone.press(SOFT_RIGHT);
    phone.awaitChoice(73);
    phone.canvas("hideNotify");
    // hideNotify must set the MIDlet's suspended flag. showNotify then reopens the in-game menu
    // (37) rather than returning straight to the game.
    assertTrue("paused", (Boolean)MidletHarness.field(phone.midlet(), "suspended"));
    phone.canvas("showNotify");
    phone.await(37);
    phone.choose(-61);
    phone.awaitChoice(73);
    int balance = phone.balance();
    phone.shoe(A, TEN, K, 5);
    phone.choose(13);
    assertEquals("the game goes on: blackjack pays 3:2", balance + 3, result());
  }

  @Test
  public void aJackpotAtTheMaximumBetRaisesTheLevel() throws Exception
  {
    phone.play(63, 107);
    Object game = game();
    phone.locked(() -> {
      phone.call("GameLogic", "handleInput", 24, 1, phone.shown());
      return phone.call("Engine", "applyStep", 250, game);
    });
    // A stake of 1 was taken at the intro, so raising the bet to 250 takes 249 more.
    assertEquals("1,000 less the rest of the stake of 250", 1000 - 249, phone.balance());
    deal(MidletHarness.card(0, 0), MidletHarness.card(0, 1), MidletHarness.card(0, 2), MidletHarness.card(0, 3), MidletHarness.card(K, 0));
    phone.press('5', '4', '3', '2', '1');
    phone.choose(56);
    // 751 + 250 × 200 + 250 returned stake + 2000 jackpot = 53001, which reaches level 3 from
    // 50,001.
    assertEquals("four deuces: 200:1 and the jackpot of level 1", 751 + 250 * 200 + 250 + 2000, result());
    assertTrue(phone.screen(), phone.screen().contains(ru("pk_jackpot")));
    assertEquals("level 3 from 50,001", 3, MidletHarness.ints(MidletHarness.slot(phone.state(), 6, 0))[2]);
    String notices = phone.awaitChoice(107);
    assertTrue(notices, notices.contains(ru("gm.level.t")));
  }

  @Test
  public void keySequencesChangeTheBalanceAndForceTheReels() throws Exception
  {
    String intro = phone.play(55, 183);
    int balance = phone.balance();
    String top = ru("m_sbalance") + "\n%d\n" + ru("gm.bet") + "\n1\n";
    // The intro's top bar shows the balance before its stake of 1 is taken.
    assertTrue("the top bar under the intro: " + intro, intro.contains(String.format(top, balance + 1)));
    phone.press('1', '2', '3', '6', '5');
    assertEquals("1236 and 5: 5,000 more", balance + 5000, phone.balance());
    assertTrue("the top bar follows: " + phone.screen(), phone.screen().contains(String.format(top, balance + 5000)));
    phone.press('4', '4', '4', '4', '1', '1', '0');
    phone.choose(45);
    assertEquals("4444 and 110: three stars on the middle line", balance + 5000 + 175, result());
  }
}
