package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

/**
 * Test double of MicroEmulator's Manager (which needs a sound card; it comes first on the test
 * class path): its players play nothing and note what the game does with them in LOG, so that the
 * tests see the game's sounds reach the MIDP player on any machine.
 */
public final class Manager
{
  public static final String TONE_DEVICE_LOCATOR = "device://tone";
  /** "made TYPE SIZE" for each player made from a sound of SIZE bytes, "started TYPE SIZE" for each start. */
  public static final List<String> LOG = new Vector<String>();

  public static String[] getSupportedContentTypes(String protocol)
  {
    return new String[] { "audio/x-wav" };
  }

  public static String[] getSupportedProtocols(String type)
  {
    return new String[0];
  }

  public static Player createPlayer(String locator) throws MediaException
  {
    throw new MediaException(locator);
  }

  public static void playTone(int note, int duration, int volume)
  {
  }

  public static Player createPlayer(InputStream in, final String type) throws IOException
  {
    int size = 0;
    while (in.read() >= 0)
      size++;
    final String name = type + " " + size;
    LOG.add("made " + name);
    final int[] state = { Player.UNREALIZED };
    return (Player)Proxy.newProxyInstance(Manager.class.getClassLoader(), new Class<?>[] { Player.class, javax.microedition.media.control.VolumeControl.class },
        (proxy, method, args) -> {
          switch (method.getName())
          {
          case "realize":
          case "prefetch":
            state[0] = Math.max(state[0], method.getName().equals("realize") ? Player.REALIZED : Player.PREFETCHED);
            return null;
          case "start":
            state[0] = Player.STARTED;
            LOG.add("started " + name);
            return null;
          case "stop":
          case "deallocate":
            state[0] = Math.min(state[0], method.getName().equals("stop") ? Player.PREFETCHED : Player.REALIZED);
            return null;
          case "close":
            state[0] = Player.CLOSED;
            return null;
          case "getState":
            return state[0];
          case "getControl":
            return proxy;
          case "equals":
            return proxy == args[0];
          case "toString":
            return name;
          case "hashCode":
            return System.identityHashCode(proxy);
          default:
            Class<?> r = method.getReturnType();
            return r == long.class ? (Object)0L : r == int.class ? (Object)0 : r == boolean.class ? (Object)false : null;
          }
        });
  }
}
