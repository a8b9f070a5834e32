/*
 * Drives the real MIDlet through MidletHarness with key presses, the way a phone would, and checks
 * what reaches the screen. Each test starts a fresh harness at the main menu. It picks menu items
 * by command number and waits for screens by tag. It compares the visible texts with the Russian
 * entries of the text sources, and it requires the emulator's error log to stay empty. The stop()
 * method ends the MIDlet after every test, so the next test's game thread starts on its own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The menus of the real MIDlet, driven by keys from the main menu: game selection, statistics,
 * help and rules, about, "More games", back to the main menu and exit. Items are chosen by their
 * command; what is checked is what the screen shows.
 */
public class MenuTest
{
  static final int FIRE = MidletHarness.FIRE, SOFT_RIGHT = MidletHarness.SOFT_RIGHT, RIGHT = MidletHarness.RIGHT;
  MidletHarness phone;

  void start(String... jad) throws Exception
  {
    // These lists are static and collect entries across tests, so they are cleared here. Otherwise
    // the "[]" checks would see an earlier test's errors or requests.
    MidletHarness.ERRORS.clear();
    MidletHarness.REQUESTS.clear();
    phone = new MidletHarness(jad);
    phone.toMainMenu();
  }

  @After
  public void stop() throws Exception
  {
    // phone is null when no test has started one yet.
    if (phone != null)
      phone.stop();
  }

  static String ru(String key) throws Exception
  {
    // Reading the expected text from the data files keeps the assertions in step with the
    // translations.
    return MidletHarness.text("ru", key);
  }

  /** The game's in-game menu (right soft key on the table once it offers its choices). */
  void gameMenu(int table, int menu) throws Exception
  {
    phone.awaitChoice(table);
    phone.press(SOFT_RIGHT);
    phone.await(menu);
  }

  @Test
  public void gameSelectionPlaysContinuesAndSwitchesGames() throws Exception
  {
    start();
    phone.choose(1);
    phone.await(122);
    // choose(1) opens the game selection (122), which must list all three games.
    for (String game : new String[] { "blackjack", "poker", "slots" })
      assertTrue(phone.screen().contains(ru(game)));
    phone.choose(29);
    phone.await(73);
    Object table = phone.shown();
    gameMenu(73, 37);
    phone.choose(26);
    phone.await(122);
    phone.choose(7);
    phone.await(73);
    assertSame("continue goes back to the same table", table, phone.shown());
    // The table already offers its choices, so the right soft key opens its menu (37) straight
    // away.
    phone.press(SOFT_RIGHT);
    phone.await(37);
    phone.choose(26);
    phone.await(122);
    // Choosing another game while one is open first asks a question (43) with the switch text.
    phone.choose(54);
    phone.await(43);
    assertTrue(phone.screen(), phone.screen().contains(ru("m_qswitch")));
    phone.choose(55);
    phone.await(183);
    assertEquals("[]", MidletHarness.ERRORS.toString());
  }

  @Test
  public void theInGameMenuLeadsBackToTheMainMenuAndExitEndsTheMidlet() throws Exception
  {
    start();
    phone.choose(1);
    phone.await(122);
    phone.choose(63);
    gameMenu(107, 157);
    phone.leaveGame();
    // The main menu's exit item leads to a question (43), and -60 confirms it.
    phone.choose(-21);
    phone.await(43);
    assertTrue(phone.screen(), phone.screen().contains(ru("m_qexit")));
    phone.choose(-60);
    Thread thread = (Thread)MidletHarness.field(phone.midlet(), "thread");
    // join waits up to 5 s. A thread that is still alive after that means the exit did not stop
    // the game loop.
    thread.join(5000);
    assertFalse("the game thread ends", thread.isAlive());
    assertTrue("the MIDlet is destroyed", org.microemu.MIDletBridge.getCurrentMIDlet() != phone.midlet());
    // A recorded duration of 0 means the game called vibrate(0) while it was ending.
    assertTrue("the vibrator is stopped: " + MidletHarness.VIBRATIONS, MidletHarness.VIBRATIONS.contains(0));
    assertEquals("[]", MidletHarness.ERRORS.toString());
  }

  @Test
  public void statisticsShowTheTotalsAndEachGamesPageAfterASpin() throws Exception
  {
    start();
    phone.play(55, 183);
    // This plays one spin on table 183, so the statistics below count a round there.
    phone.choose(45);
    phone.awaitChoice(183);
    phone.press(SOFT_RIGHT);
    phone.await(109);
    phone.leaveGame();
    phone.choose(8);
    phone.await(30);
    String all = phone.screen();
    // Each statistic shows its label on one line and its value on the next. The balance line must
    // match the purse exactly, with a leading $.
    assertTrue(all, all.contains(ru("m_sbalance") + "\n$" + phone.balance() + "\n") && all.contains(ru("m_slevel") + "\n" + ru("m_lv1")));
    assertTrue(all, all.contains(ru("m_sfav") + "\n" + ru("slots")));
    // Each RIGHT press moves to the next game's page. The page after the totals has zero blackjack
    // rounds, and the page two presses further has the one spin.
    phone.press(RIGHT);
    assertTrue(phone.screen(), phone.screen().contains(ru("m_sbjs")) && phone.screen().contains(ru("m_srounds") + "\n0\n"));
    phone.press(RIGHT);
    phone.press(RIGHT);
    assertTrue(phone.screen(), phone.screen().contains(ru("m_stop")) && phone.screen().contains(ru("m_srounds") + "\n1\n"));
    phone.press(SOFT_RIGHT);
    phone.await(152);
  }

  @Test
  public void helpShowsEachTopicAndOpensTheRulesOfEachGame() throws Exception
  {
    start();
    phone.choose(-19);
    phone.await(31);
    for (String topic : new String[] { "m_tbj", "m_tpoker", "m_tslots", "m_tkeys", "m_tlevels", "m_tbank" })
    {
      assertTrue(phone.screen(), phone.screen().contains(ru(topic)));
      phone.press(RIGHT);
    }
    int[] rules = { 24, 58, 49 };
    String[] texts = { "m_rbj1", "m_rpk1", "m_rsl1" };
    // Each rules command opens the rules screen (26) with that game's first rules text. The right
    // soft key goes back to help (31).
    for (int i = 0; i < 3; i++)
    {
      phone.choose(rules[i]);
      phone.await(26);
      assertTrue(phone.screen(), phone.screen().contains(ru(texts[i])));
      phone.press(SOFT_RIGHT);
      phone.await(31);
    }
    phone.press(SOFT_RIGHT);
    phone.await(152);
  }

  @Test
  public void aboutShowsTheVersionAndFlagsAForeignOne() throws Exception
  {
    start();
    phone.choose(-20);
    phone.await(181);
    assertTrue(phone.screen(), phone.screen().contains("\n1.47.74\n"));
    phone.stop();
    // With a JAD version that differs from 1.47.74, the about screen shows the built-in version
    // followed by -Error.
    start("MIDlet-Version", "1.47.75");
    phone.choose(-20);
    phone.await(181);
    assertTrue(phone.screen(), phone.screen().contains("\n1.47.74-Error\n"));
  }

  @Test
  public void moreGamesComesWithTheJadAndItsBuyLinkOpensTheBrowser() throws Exception
  {
    start();
    try
    {
      phone.choose(-23);
      // choose throws an AssertionError when no item has the command, which the catch expects. If
      // the item is there, this IllegalStateException is not caught and fails the test.
      throw new IllegalStateException("\"More games\" in the main menu without the JAD keys");
    }
    catch (AssertionError expected)
    {
    }
    phone.stop();
    // The JAD pairs add a product with a buy link and allow launching the browser.
    start("MG_Impl", "static", "MG_PRODUCTS", "GAME1", "GAME1", "http://shop/game1", "Browser-Launch-Enabled", "1");
    phone.choose(-23);
    phone.await(0);
    String shown = phone.screen();
    assertTrue(shown, shown.contains(ru("m_mgname")) && shown.contains(ru("m_mgtext")) && shown.contains(ru("m_mgbuy")));
    phone.press(FIRE);
    // FIRE on the buy item must make exactly one platform request, for the product's link.
    assertEquals("[http://shop/game1]", MidletHarness.REQUESTS.toString());
    assertEquals("[]", MidletHarness.ERRORS.toString());
  }
}
