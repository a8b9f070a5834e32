import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Start-up of the real MIDlet: on a first start the language menu (146), then the sound
 * question (137), the splashes (175, 69; about 3 s each), the intro (118) and the main menu (152),
 * all in the language chosen and painted, with no error logged; a key let go that was not pressed in
 * the game (the launcher's Start) does nothing; a later start skips the language menu and keeps the
 * language.
 */
public class StartupTest
{
  MidletHarness phone;
  /**
   * Screen tags in the order they appeared, their texts and when each first appeared.
   */
  final List<Integer> seen = new ArrayList<Integer>();
  final Map<Integer, List<String>> shown = new HashMap<Integer, List<String>>();
  final Map<Integer, Long> since = new HashMap<Integer, Long>();

  @Before
  public void start() throws Exception
  {
    MidletHarness.ERRORS.clear();
    phone = new MidletHarness();
  }

  @After
  public void stop() throws Exception
  {
    phone.stop();
  }

  /** Waits for the screen, noting the screens shown on the way, their texts and when they came. */
  void through(int tag) throws Exception
  {
    // A tag is noted only when it differs from the last, so a screen seen over many polls counts
    // once; -1 is no screen.
    assertTrue("screen " + tag + " not reached after " + seen + ": " + MidletHarness.ERRORS, phone.waitFor(() -> {
      int t = phone.shownTag();
      if (t != -1 && (seen.isEmpty() || seen.get(seen.size() - 1) != t))
      {
        seen.add(t);
        since.put(t, System.currentTimeMillis());
      }
      // Texts are taken on every poll, since a screen can change while it is shown.
      shown.put(t, MidletHarness.texts(phone.root()));
      return t == tag;
    }, 15000));
    // Read again after settling, so the texts are those of the finished screen.
    phone.settle();
    shown.put(tag, MidletHarness.texts(phone.root()));
  }

  @Test
  public void aFirstStartAsksTheLanguageThenShowsTheSplashesAndTheMainMenu() throws Exception
  {
    through(146);
    // The launcher's Start (the right soft key, Exit here) is let go after the game is shown.
    org.microemu.MIDletBridge.getMIDletAccess(phone.midlet()).getDisplayAccess().keyReleased(MidletHarness.SOFT_RIGHT);
    phone.settle();
    // A release with no press must neither end the game nor leave the language menu.
    assertFalse("a release with no press ends the game", (Boolean)MidletHarness.field(phone.midlet(), "exiting"));
    assertEquals(146, phone.shownTag());
    for (String language : new String[] { "cs", "pl", "pt", "ru", "tr" })
      assertTrue(shown.get(146).toString(), shown.get(146).contains(MidletHarness.text(language, "langname")));
    // -115 picks the language the assertions read as tr.
    phone.choose(-115);
    through(137);
    assertTrue(shown.get(137).toString(), shown.get(137).contains(MidletHarness.text("tr", "sound")));
    // Left soft key answers yes to the sound question.
    phone.press(MidletHarness.SOFT_LEFT);
    through(118);
    phone.press(MidletHarness.SOFT_LEFT);
    through(152);
    assertEquals(Arrays.asList(146, 137, 175, 69, 118, 152), seen);
    assertTrue(shown.get(175).contains(MidletHarness.text("tr", "splash2")));
    assertTrue(shown.get(69).contains(MidletHarness.text("tr", "splash1")));
    // 2500 ms leaves a margin below the 3 s of each splash.
    assertTrue("splashes last 3 s", since.get(69) - since.get(175) > 2500 && since.get(118) - since.get(69) > 2500);
    assertTrue(shown.get(152).toString(), shown.get(152).contains(MidletHarness.text("tr", "m_play")));
    assertFalse((Boolean)MidletHarness.field(phone.midlet(), "failed"));
    assertEquals("[]", MidletHarness.ERRORS.toString());
    int[] pixels = phone.pixels();
    // More than two distinct colours means something was painted, not a blank screen.
    assertTrue("nothing painted", pixels != null && Arrays.stream(pixels).distinct().count() > 2);

    // The record store survives the restart, so the chosen language is kept.
    phone.restart();
    seen.clear();
    through(137);
    assertEquals("no language menu on a later start", Arrays.asList(137), seen);
    assertTrue(shown.get(137).toString(), shown.get(137).contains(MidletHarness.text("tr", "sound")));
  }
}
