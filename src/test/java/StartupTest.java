import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Start-up of the real MIDlet under MicroEmulator: the game thread builds the root and runs the
 * start-up command (-69); through the splashes and the sound question it reaches the main menu
 * (screen tag 152), which is painted, with no error logged.
 */
public class StartupTest
{
  MidletHarness phone;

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

  @Test
  public void reachesTheMainMenu() throws Exception
  {
    assertTrue("no screen shown: " + MidletHarness.ERRORS, phone.waitFor(() -> phone.shownTag() != -1, 5000));
    assertTrue("sound question (137) not reached, at " + phone.shownTag() + ": " + MidletHarness.ERRORS, phone.waitFor(() -> phone.shownTag() == 137, 15000));
    phone.press(MidletHarness.SOFT_LEFT);
    assertTrue("main menu (152) not reached, at " + phone.shownTag() + ": " + MidletHarness.ERRORS, phone.waitFor(() -> phone.shownTag() == 152, 15000));
    phone.settle();
    assertFalse((Boolean)MidletHarness.field(phone.midlet(), "failed"));
    assertEquals("[]", MidletHarness.ERRORS.toString());
    int[] pixels = phone.pixels();
    assertTrue("nothing painted", pixels != null && java.util.Arrays.stream(pixels).distinct().count() > 2);
  }
}
