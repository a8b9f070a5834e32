/*
 * Checks blackjack rules by calling the game's static rule methods on a shared game state from
 * MidletHarness.world(), with no MIDlet running. Each test builds a round model on the wallet,
 * deals chosen cards into the player's hands (slots[7]) and the dealer's hand (slots[6]), then
 * sets the round state or the hand flags and reads back totals, the next state, the pay or the
 * balance. Every test starts from a 1000 balance and a bet of 10.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Blackjack as Engine.advanceGameState, Engine.handValue and GameLogic.computeIndex play it: card
 * values and soft totals, naturals, the dealer's drawing rule, insurance and the pay of a hand.
 * Ranks: 0-8 are 2-10, 9 J, 10 Q, 11 K, 12 A.
 */
public class BlackjackTest
{
  static final int A = 12, K = 11, Q = 10, J = 9, TEN = 8;
  /**
   * The wallet belongs to the state that world() shares across tests, so table() resets its purse
   * before each test.
   */
  Blob wallet, game;

  @Before
  public void table()
  {
    wallet = (Blob)MidletHarness.world().slots[6];
    Blob purse = (Blob)wallet.slots[0];
    // The balance (purse ints[1]) and the level (ints[2]) are set again here because an earlier
    // test may have changed them.
    purse.ints[1] = 1000;
    purse.ints[2] = 1;
    ((int[])purse.slots[0])[0] = 10;
    game = newGame();
  }

  /** A round's model; no table view is built here, so the model's events go to an inert node. */
  Blob newGame()
  {
    Blob model = new Blob(wallet, 108);
    model.slots[4] = new Blob(17);
    return model;
  }

  static short card(int value, boolean up)
  {
    return Game.withType(Engine.withRank((short)0, value), up ? 3 : 0);
  }

  static Blob hand(Blob hand, int... values)
  {
    for (int v : values)
      GameLogic.addCard(card(v, true), hand);
    return hand;
  }

  static int soft(int... values)
  {
    return Engine.handValue(true, false, hand(new Blob(139), values));
  }

  @Test
  public void cardsCountAtFaceValueAndAnAceAsElevenWhenItFits()
  {
    // Ranks 0-4 are the cards 2-6, so 2+3+4+5+6 = 20.
    assertEquals(20, soft(0, 1, 2, 3, 4));
    assertEquals(30, soft(J, Q, K));
    assertEquals(17, soft(TEN, 5));
    assertEquals(17, soft(A, 4));
    assertEquals(7, Engine.handValue(false, false, hand(new Blob(139), A, 4)));
    // Rank 7 is a 9, so 11+1+9 = 21; a second ace as 11 would bust.
    assertEquals(21, soft(A, A, 7));
    // 11+5+10 = 26 is over 21, so the ace drops to 1: 1+5+10 = 16.
    assertEquals(16, soft(A, 3, TEN));
    Blob dealer = new Blob(139);
    GameLogic.addCard(card(A, false), dealer);
    GameLogic.addCard(card(4, true), dealer);
    assertEquals("only the up-card shows", 6, Engine.handValue(true, true, dealer));
  }

  @Test
  public void onlyTwoCardTwentyOneOfAnUnsplitHandIsANatural()
  {
    Blob hands = (Blob)game.slots[7];
    hand(hands, A, K);
    assertTrue(GameLogic.isNatural(hands));
    assertFalse(GameLogic.isNatural(hand(new Blob(139), 3, 4, TEN)));
    // mode 2 marks the hands as split.
    hands.mode = 2;
    assertFalse("21 after a split is not a natural", GameLogic.isNatural(hands));
  }

  /** The dealer's turn (state 22) with the hole card up: draw (24) or stand (26). */
  int dealerTurn(int[] dealer, int... player)
  {
    game = newGame();
    hand((Blob)game.slots[7], player);
    hand((Blob)game.slots[6], dealer);
    game.ints[4] = 22;
    Engine.advanceGameState(0, game);
    return game.ints[4];
  }

  @Test
  public void dealerDrawsToSixteenAndStandsOnSoftSeventeen()
  {
    // Dealer 10+6 = 16 draws one card; player 10+8 = 18.
    assertEquals(24, dealerTurn(new int[] { TEN, 4 }, TEN, 6));
    assertEquals(3, Engine.countOf((Blob)game.slots[6]));
    // A,3 is a soft 16 (11+5), so the dealer draws.
    assertEquals(24, dealerTurn(new int[] { A, 3 }, TEN, 6));
    assertEquals(26, dealerTurn(new int[] { A, 4 }, TEN, 6));
    assertEquals(26, dealerTurn(new int[] { TEN, 5 }, TEN, 6));
    // The player's 10+8+11 = 29 is bust, so the dealer stands on 12.
    assertEquals("no draw against a bust hand", 26, dealerTurn(new int[] { TEN, 0 }, TEN, 6, 9));
    assertEquals("no draw against a natural", 26, dealerTurn(new int[] { TEN, 0 }, A, K));
  }

  @Test
  public void insuranceIsOfferedOnAnAceAndPaysTwoToOne()
  {
    hand((Blob)game.slots[7], TEN, 7);
    Blob dealer = (Blob)game.slots[6];
    GameLogic.addCard(card(K, false), dealer);
    GameLogic.addCard(card(A, true), dealer);
    // In state 10 the dealer shows an ace, which leads to the insurance offer (11). Input 16
    // answers it and moves the round to 12.
    game.ints[4] = 10;
    Engine.advanceGameState(0, game);
    assertEquals("insurance offered", 11, game.ints[4]);
    Engine.advanceGameState(16, game);
    assertEquals(12, game.ints[4]);
    assertEquals("half the bet (5) pays 2:1", 1010, Engine.getBalance(wallet));
  }

  /** What hand 0 of the round returns, pushes included, for a bet of 10. */
  int pays(int[] dealer, boolean doubled, int... player)
  {
    game = newGame();
    Blob hands = (Blob)game.slots[7];
    hand(hands, player);
    // A flag of 1 on hand 0 marks it doubled, which doubles the stake that the pay uses.
    GameLogic.getChildAt(0, hands).flag = (short)(doubled ? 1 : 0);
    hand((Blob)game.slots[6], dealer);
    return GameLogic.computeIndex(0, true, game);
  }

  @Test
  public void handsPayOnTheBet()
  {
    int[] nineteen = { TEN, 7 };
    // 3:2 on 10 is 15, plus the returned bet makes 25.
    assertEquals("natural pays 3:2", 25, pays(nineteen, false, A, Q));
    assertEquals("win pays 1:1", 20, pays(nineteen, false, TEN, J));
    assertEquals("doubled win", 40, pays(nineteen, true, TEN, J));
    assertEquals("push returns the bet", 10, pays(nineteen, false, TEN, 7));
    assertEquals("doubled push", 20, pays(nineteen, true, TEN, 7));
    assertEquals("lower hand loses", 0, pays(nineteen, false, TEN, 6));
    // Both hands are 10+6+10 = 26.
    assertEquals("bust loses even when the dealer busts", 0, pays(new int[] { TEN, 4, TEN }, false, TEN, 4, 8));
    assertEquals("dealer bust", 20, pays(new int[] { TEN, 4, TEN }, false, TEN, 0));
    assertEquals("two naturals push", 10, pays(new int[] { A, K }, false, A, J));
    assertEquals("dealer natural beats 21", 0, pays(new int[] { A, K }, false, 3, 4, TEN));
  }
}
