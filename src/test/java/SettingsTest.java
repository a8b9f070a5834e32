import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Settings in the real MIDlet (sound, hints, reset, language), the sound effects that reach the
 * MIDP player and the progress kept across a restart of the phone. The sound is on after the start
 * (yes to the sound question). A value chosen with the left and right keys is in force at once, as
 * Fire on the row makes it.
 */
public class SettingsTest
{
  /**
   * Key codes of the emulated phone, taken from the harness.
   */
  static final int FIRE = MidletHarness.FIRE, SOFT_RIGHT = MidletHarness.SOFT_RIGHT, DOWN = MidletHarness.DOWN, LEFT = MidletHarness.LEFT,
      RIGHT = MidletHarness.RIGHT;
  MidletHarness phone;

  @Before
  public void start() throws Exception
  {
    MidletHarness.ERRORS.clear();
    MidletHarness.SOUNDS.clear();
    phone = new MidletHarness();
    phone.toMainMenu();
  }

  @After
  public void stop() throws Exception
  {
    phone.stop();
  }

  /** In a game, the settings of the in-game menu; keys on its rows (sound, hints); back to the game. */
  void settings(int table, int menu, int... keys) throws Exception
  {
    // Right soft key opens the in-game menu, -18 picks its settings (131). After the keys, the
    // right soft key is pressed twice to get back to the table.
    phone.press(SOFT_RIGHT);
    phone.await(menu);
    phone.choose(-18);
    phone.await(131);
    phone.press(keys);
    phone.press(SOFT_RIGHT);
    phone.await(menu);
    phone.press(SOFT_RIGHT);
    phone.awaitChoice(table);
  }

  /**
   * The sounds reach MicroEmulator's MIDP Player, which starts the phone's MIDI sequencer: the
   * splash's, the table's, none while the sound is off, the switch-on sound and a dealt card's.
   */
  @Test
  public void soundEffectsReachTheMidpPlayerOnlyWhileTheSoundIsOn() throws Exception
  {
    List<?> sounds = MidletHarness.SOUNDS;
    // Only the splash's sound so far, since the sound was switched on at start-up.
    assertEquals("the splash", 1, sounds.size());
    phone.play(29, 73);
    // Left on the first row (sound) switches it off.
    settings(73, 37, LEFT);
    int before = sounds.size();
    assertTrue("the table: " + before, before > 1);
    phone.shoe(3, 4, 5, 6);
    phone.choose(13);
    phone.awaitChoice(73);
    // No sound while it is off, even with a whole round played.
    assertEquals("off", before, sounds.size());
    settings(73, 37, RIGHT);
    // Switching the sound back on plays exactly one sound.
    assertEquals("switched on", before + 1, sounds.size());
    phone.choose(15);
    // The card's sound can come after choose returns, so the list is polled for up to 5 s.
    assertTrue("a card", phone.waitFor(() -> sounds.size() > 2, 5000));
  }

  @Test
  public void theHintModeDecidesWhenTheRulesAreShown() throws Exception
  {
    phone.choose(-18);
    phone.await(131);
    // Down to the hint row, then right twice sets it to never. The right soft key returns to the
    // main menu.
    phone.press(DOWN, RIGHT, RIGHT, SOFT_RIGHT);
    phone.await(152);
    // With hints never, nothing is shown before the table.
    assertEquals("never", "", phone.play(29, 73));
    // One step left on the hint row sets the mode that the last assertion calls always.
    settings(73, 37, DOWN, LEFT);
    phone.press(SOFT_RIGHT);
    phone.await(37);
    phone.choose(26);
    phone.await(122);
    phone.choose(62);
    phone.await(43);
    phone.choose(63);
    String rules = phone.awaitChoice(107);
    assertTrue("always: " + rules, rules.contains(MidletHarness.text("ru", "pk_intro")));
  }

  @Test
  public void resetPutsBackTheFirstBalanceAndClearsTheStatistics() throws Exception
  {
    phone.play(55, 183);
    phone.press('1', '2', '3', '6', '3');
    phone.choose(45);
    phone.awaitChoice(183);
    phone.press(SOFT_RIGHT);
    phone.await(109);
    phone.leaveGame();
    phone.choose(-18);
    phone.await(131);
    // The fourth settings row is reset; Fire asks the reset question before anything is cleared.
    phone.press(DOWN, DOWN, DOWN, FIRE);
    phone.await(43);
    assertTrue(phone.screen(), phone.screen().contains(MidletHarness.text("ru", "m_qreset")));
    phone.choose(-66);
    phone.await(131);
    // Reset puts the balance back to 100.
    assertEquals(100, phone.balance());
    phone.press(SOFT_RIGHT);
    phone.await(152);
    phone.choose(8);
    phone.await(30);
    assertTrue(phone.screen(), phone.screen().contains("$100"));
    // Three pages right in the statistics is the slots page; after a reset it shows 0 rounds.
    phone.press(RIGHT, RIGHT, RIGHT);
    assertTrue("no slots rounds: " + phone.screen(), phone.screen().contains(MidletHarness.text("ru", "m_srounds") + "\n0\n"));
  }

  @Test
  public void aLanguageChosenInTheSettingsChangesEveryText() throws Exception
  {
    phone.choose(-18);
    phone.await(131);
    // The third row opens the language list; -104 picks the language the assertions read as pt.
    phone.press(DOWN, DOWN, FIRE);
    phone.await(93);
    phone.choose(-104);
    phone.await(131);
    assertTrue(phone.screen(), phone.screen().startsWith(MidletHarness.text("pt", "settings")));
    phone.press(SOFT_RIGHT);
    phone.await(152);
    List<String> menu = MidletHarness.texts(phone.root());
    for (String key : new String[] { "m_play", "m_stats", "settings", "help", "about" })
      assertTrue(menu.toString(), menu.contains(MidletHarness.text("pt", key)));
  }

  @Test
  public void balanceLevelStatisticsAndOptionsComeBackAfterARestart() throws Exception
  {
    phone.choose(-18);
    phone.await(131);
    // Hints set to never as above, then Fire, Down, Fire opens the language list, and -103 picks
    // pl.
    phone.press(DOWN, RIGHT, RIGHT, FIRE, DOWN, FIRE);
    phone.await(93);
    phone.choose(-103);
    phone.await(131);
    phone.press(SOFT_RIGHT);
    phone.await(152);
    phone.play(55, 183);
    phone.press('1', '2', '3', '6', '9', '1', '2', '3', '6', '9');
    phone.choose(45);
    phone.awaitChoice(183);
    int balance = phone.balance();
    assertTrue("above 10,000: " + balance, balance > 10000);
    phone.restart();
    // After a restart the language menu is skipped; the sound question is already in Polish.
    phone.await(137);
    assertTrue(phone.screen(), phone.screen().contains(MidletHarness.text("pl", "sound")));
    phone.toMainMenu();
    int restored = phone.balance();
    // The save may hold the balance from before or after the last stake, so one chip more is
    // accepted.
    assertTrue("the balance of the game, its last stake kept or not: " + restored, restored == balance || restored == balance + 1);
    // Hint mode 2 is never.
    assertEquals("hints never", 2, MidletHarness.ints(MidletHarness.slot(phone.state(), 14))[0]);
    phone.choose(8);
    phone.await(30);
    String stats = phone.screen();
    assertTrue(stats, stats.contains("$" + restored) && stats.contains(MidletHarness.text("pl", "m_lv2")));
    // After a round of slots, slots is the favourite game.
    assertTrue(stats, stats.contains(MidletHarness.text("pl", "m_sfav") + "\n" + MidletHarness.text("pl", "slots")));
  }
}
