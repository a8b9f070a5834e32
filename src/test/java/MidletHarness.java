import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.microedition.midlet.MIDlet;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Transmitter;
import javax.sound.midi.spi.MidiDeviceProvider;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs the game's MIDlet in this JVM the way org.microemu.app.Headless does: a JAR and JAD made
 * from target/classes (the compiled game and the gamelib.N packages the build wrote), MicroEmulator's
 * MIDlet class loader, no window. Keys go in through the display as the phone's keys do. The game's
 * classes live in the MIDlet class loader, so their statics are reached by reflection (get, call,
 * field). The record stores live in memory and outlive restart(). toMainMenu, choose and
 * awaitChoice drive the start, the menus and the game tables; texts and screen read what is shown.
 * world() instead builds the game's root in this JVM's own classes, for the rule tests that call
 * the game directly.
 */
public final class MidletHarness
{
  /**
   * STAR and POUND are the character codes of '*' and '#', the same as MIDP's Canvas.KEY_STAR and
   * KEY_POUND.
   */
  public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, STAR = 42, POUND = 35;

  /** Display.vibrate durations, in order, since the harness started. */
  public static final List<Integer> VIBRATIONS = new java.util.Vector<Integer>();
  /** The addresses the game asked the platform to open (MIDlet.platformRequest), in order. */
  public static final List<String> REQUESTS = new java.util.Vector<String>();
  /** The errors MicroEmulator logged, among them what the game prints with printStackTrace. */
  public static final List<String> ERRORS = new java.util.Vector<String>();
  /** The sequences the phone's MIDI sequencer started (a MIDP Player's start), in order. */
  public static final List<Sequence> SOUNDS = new java.util.Vector<Sequence>();

  static
  {
    // Set in the static block, so they are in place before javax.sound or AWT first read them.
    System.setProperty("java.awt.headless", "true");
    System.setProperty("javax.sound.midi.Sequencer", Midi.class.getName());
    System.setProperty("javax.sound.midi.Synthesizer", Midi.class.getName());
    org.microemu.log.Logger.removeAllAppenders();
    org.microemu.log.Logger.addAppender(event -> {
      // Only errors and events that carry a throwable are kept; the tests assert that ERRORS stays
      // empty.
      if (event.getLevel() < org.microemu.log.LoggingEvent.ERROR && event.getThrowable() == null)
        return;
      String text = event.getMessage() + (event.getThrowable() == null ? "" : " " + event.getThrowable());
      ERRORS.add(text);
      System.err.println("emulator: " + text);
      if (event.getThrowable() != null)
        event.getThrowable().printStackTrace();
    });
  }

  /** The phone: MicroEmulator's default device, whose vibrator is recorded. */
  public static class Phone extends J2SEDevice
  {
    public boolean vibrate(int duration)
    {
      VIBRATIONS.add(duration);
      return true;
    }
  }

  /**
   * The phone's MIDI devices, as this machine has no audio line for the JVM's own synthesizer:
   * javax.sound's default sequencer and synthesizer (META-INF/services and the properties above).
   * The sequencer records each sequence it starts and, as a sequencer does, tells its listeners
   * the end of the track once the sequence's time has passed, unless it was stopped before; the
   * synthesizer takes the messages without a sound.
   */
  public static class Midi extends MidiDeviceProvider
  {
    /**
     * Anonymous subclasses, because MidiDevice.Info's constructor is protected.
     */
    static final MidiDevice.Info SEQUENCER = new MidiDevice.Info("sequencer", "test", "the phone's sequencer", "1") {};
    static final MidiDevice.Info SYNTHESIZER = new MidiDevice.Info("synthesizer", "test", "the phone's synthesizer", "1") {};

    public MidiDevice.Info[] getDeviceInfo()
    {
      return new MidiDevice.Info[] { SEQUENCER, SYNTHESIZER };
    }

    public MidiDevice getDevice(MidiDevice.Info info)
    {
      // Any info other than SEQUENCER yields a synthesizer.
      return (MidiDevice)device(info == SEQUENCER ? Sequencer.class : Synthesizer.class, info);
    }

    static Object device(Class<?> type, MidiDevice.Info info)
    {
      // Each device keeps its own listeners, sequence and start count; they are arrays so the
      // handler lambda can change them.
      List<MetaEventListener> listeners = new java.util.Vector<MetaEventListener>();
      Sequence[] sequence = new Sequence[1];
      int[] starts = new int[1];
      return Proxy.newProxyInstance(Midi.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
        switch (method.getName())
        {
        case "getDeviceInfo": return info;
        case "getTransmitter": return device(Transmitter.class, info);
        case "getReceiver": return device(Receiver.class, info);
        case "setSequence": sequence[0] = (Sequence)args[0]; return null;
        case "addMetaEventListener": return listeners.add((MetaEventListener)args[0]);
        // Stopping or closing bumps the count, so the end of track of an earlier start is dropped.
        case "stop": case "close": starts[0]++; return null;
        case "start":
          SOUNDS.add(sequence[0]);
          // Numbers this start; the timer thread fires only if no start, stop or close came in
          // between.
          int start = ++starts[0];
          new Thread(() -> {
            try
            {
              // Microseconds to milliseconds: a sequence of 2,500,000 µs sleeps 2500 ms.
              Thread.sleep(sequence[0].getMicrosecondLength() / 1000);
              // Meta type 47 is the MIDI end of track.
              if (starts[0] == start)
                for (MetaEventListener listener : listeners)
                  listener.meta(new MetaMessage(47, new byte[0], 0));
            }
            catch (Exception e)
            {
              throw new IllegalStateException(e);
            }
          }).start();
          return null;
        // Object's methods reach the handler too; without these cases, hashCode and equals would
        // return null and fail on unboxing.
        case "hashCode": return System.identityHashCode(proxy);
        case "equals": return proxy == args[0];
        case "toString": return info.getName();
        }
        Class<?> result = method.getReturnType();
        // Every other method answers a default, so a primitive return never unboxes null.
        return result == boolean.class ? (Object)false : result == int.class ? (Object)0 : result == long.class ? (Object)0L : null;
      });
    }
  }

  /**
   * STORES serves world() for the whole JVM; rms belongs to one harness and is reused by each of
   * its launches.
   */
  private static final MemoryRecordStoreManager STORES = new MemoryRecordStoreManager();
  private final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
  private final File jadFile;
  private MIDlet midlet;

  /** Starts the game; extra holds JAD properties (name, value, ...) added to the standard ones. */
  public MidletHarness(String... extra) throws Exception
  {
    Map<String, String> jad = new LinkedHashMap<String, String>();
    // The name, no icon, and the class that launch() checks for.
    jad.put("MIDlet-1", "Casino,,GameMidlet");
    jad.put("MIDlet-Name", "Casino");
    jad.put("MIDlet-Vendor", "Casino");
    jad.put("MIDlet-Version", "1.47.74");
    jad.put("MicroEdition-Profile", "MIDP-2.0");
    jad.put("MicroEdition-Configuration", "CLDC-1.1");
    // A trailing value without a pair is ignored; a key already present keeps its place and takes
    // the new value.
    for (int i = 0; i + 1 < extra.length; i += 2)
      jad.put(extra[i], extra[i + 1]);
    jadFile = writeSuite(jad);
    launch();
  }

  private static File writeSuite(Map<String, String> jad) throws Exception
  {
    File dir = Files.createTempDirectory("casino").toFile();
    File jar = new File(dir, "casino.jar");
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    // The manifest copies only the standard attributes, so a changed MIDlet-Version reaches both
    // files, while keys such as MG_Impl are in the JAD alone.
    for (String key : new String[] { "MIDlet-1", "MIDlet-Name", "MIDlet-Vendor", "MIDlet-Version", "MicroEdition-Profile", "MicroEdition-Configuration" })
      manifest.getMainAttributes().putValue(key, jad.get(key));
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest))
    {
      for (File f : new File("target/classes").listFiles())
      {
        out.putNextEntry(new JarEntry(f.getName()));
        out.write(Files.readAllBytes(f.toPath()));
        out.closeEntry();
      }
    }
    StringBuilder text = new StringBuilder();
    for (Map.Entry<String, String> e : jad.entrySet())
      text.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
    // Read after the try has closed the JAR, so the size is that of the finished file.
    text.append("MIDlet-Jar-URL: casino.jar\nMIDlet-Jar-Size: ").append(jar.length()).append('\n');
    File file = new File(dir, "casino.jad");
    Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
    for (File f : new File[] { jar, file, dir })
      f.deleteOnExit();
    return file;
  }

  private static EmulatorContext context(final DisplayComponent component)
  {
    return new EmulatorContext()
    {
      InputMethod input = new J2SEInputMethod();
      DeviceDisplay display = new J2SEDeviceDisplay(this);
      FontManager fonts = new J2SEFontManager();
      public DisplayComponent getDisplayComponent() { return component; }
      public InputMethod getDeviceInputMethod() { return input; }
      public DeviceDisplay getDeviceDisplay() { return display; }
      public FontManager getDeviceFontManager() { return fonts; }
      // Resources come from the running MIDlet's class, and so from the suite's JAR.
      public InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
      // Only recorded; false tells the MIDlet it need not exit before the request is served.
      public boolean platformRequest(String url) { REQUESTS.add(url); return false; }
    };
  }

  /** A new start of the MIDlet from the JAD (as Headless does), keeping the record stores. */
  private void launch() throws Exception
  {
    Common common = new Common(context(new NoUiDisplayComponent()));
    // Set before initMIDlet, so the new MIDlet opens the records of earlier launches.
    common.setRecordStoreManager(rms);
    List<String> args = new ArrayList<String>();
    args.add(jadFile.getAbsolutePath());
    common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), Phone.class);
    common.initMIDlet(true);
    midlet = MIDletBridge.getCurrentMIDlet();
    // A missing or foreign MIDlet fails here, with the errors logged so far.
    if (midlet == null || !midlet.getClass().getName().equals("GameMidlet"))
      throw new IllegalStateException("the MIDlet did not start: " + ERRORS);
  }

  /**
   * The platform ends the MIDlet (destroyApp(true)) and the game thread stops. Should destroyApp
   * fail, the thread is stopped all the same (its exiting flag) and the failure is thrown.
   */
  public void stop() throws Exception
  {
    Throwable failure = null;
    try
    {
      // Skipped once the MIDlet has no context, so a MIDlet that has already ended is not
      // destroyed twice.
      if (MIDletBridge.getMIDletContext(midlet) != null)
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
    }
    catch (Throwable t)
    {
      failure = t;
    }
    // Looked up before any wait, so a MIDlet without a public exiting field fails at once.
    Field exiting = midlet.getClass().getField("exiting");
    Thread thread = (Thread)field(midlet, "thread");
    // The thread gets 3 s to stop on its own; then exiting is forced and it gets 3 s more.
    if (thread != null)
      thread.join(3000);
    if (thread != null && thread.isAlive())
    {
      exiting.setBoolean(midlet, true);
      thread.join(3000);
      if (failure == null)
        failure = new AssertionError("the game thread did not stop after destroyApp");
    }
    // A destroyApp failure is thrown in preference to the stuck-thread error.
    if (failure instanceof Exception)
      throw (Exception)failure;
    if (failure != null)
      throw (Error)failure;
  }

  /** The phone is switched off and on: the MIDlet ends and a new one starts on the same records. */
  public void restart() throws Exception
  {
    stop();
    launch();
  }

  public MIDlet midlet()
  {
    return midlet;
  }

  /** Presses and lets go of each key in turn, waiting for the game after each. */
  public void press(int... keys) throws Exception
  {
    for (int key : keys)
    {
      // Each key is pressed and released only; keyRepeated is never sent.
      MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
      MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
      settle();
    }
  }

  /** The phone hides the game's canvas ("hideNotify", as for a call) or shows it again ("showNotify"). */
  public void canvas(String notify) throws Exception
  {
    Object canvas = get("Engine", "mainScreen");
    // getDeclaredMethod finds these only because the canvas class declares them itself.
    Method m = canvas.getClass().getDeclaredMethod(notify);
    m.setAccessible(true);
    m.invoke(canvas);
    settle();
  }

  /** Waits until the game thread has taken every posted event, gone back to sleep and no dialog moves. */
  public void settle() throws Exception
  {
    Thread thread = (Thread)field(midlet, "thread");
    long end = System.currentTimeMillis() + 5000;
    while (System.currentTimeMillis() < end)
    {
      Thread.sleep(60);
      // Settled means an empty queue, the thread in a timed wait between frames and no dialog
      // moving; a dead thread also ends the wait. After 5 s it returns without failing.
      if (thread == null || !thread.isAlive() || ((Integer)field(midlet, "queueSize") == 0 && thread.getState() == Thread.State.TIMED_WAITING && !opening()))
        break;
    }
    // One more pause after the game has settled.
    Thread.sleep(60);
  }

  /** A dialog form on the focus path is opening or closing (ints[1] 2 or 4): it takes no key yet. */
  private boolean opening() throws Exception
  {
    Object node = root() == null ? null : slot(root(), 4);
    // Climbs from the focus along the parent links (slots[1]) to the tag-21 node; 40 steps bound
    // the walk should the chain not end there.
    for (int depth = 0; node != null && tag(node) != 21 && depth < 40; depth++, node = slot(node, 1))
      if (java.util.Arrays.asList(4, 14, 22, 49, 95, 124, 132, 163, 167, 178).contains(tag(node)) && (ints(node)[1] == 2 || ints(node)[1] == 4))
        return true;
    return false;
  }

  /** Waits up to ms for the condition, which is checked between frames; false if it never held. */
  public boolean waitFor(java.util.concurrent.Callable<Boolean> condition, long ms) throws Exception
  {
    long end = System.currentTimeMillis() + ms;
    while (System.currentTimeMillis() < end)
    {
      if (Boolean.TRUE.equals(condition.call()))
        return true;
      Thread.sleep(40);
    }
    // One last check, so a condition that came true at the deadline still counts.
    return Boolean.TRUE.equals(condition.call());
  }

  /** Waits up to 15 s for the screen with the tag and for the game to settle. */
  public void await(int tag) throws Exception
  {
    if (!waitFor(() -> shownTag() == tag, 15000))
      throw new AssertionError("screen " + tag + " not reached, at " + shownTag() + " " + texts(root()) + " " + ERRORS);
    settle();
  }

  /**
   * From a start to the main menu (152): the language menu of a first start (146, the language
   * it offers), the sound question (137, yes), the splashes and the intro (118).
   */
  public void toMainMenu() throws Exception
  {
    // The language menu appears only on a first start; with the records kept, a later start goes
    // straight to the sound question.
    waitFor(() -> shownTag() == 146 || shownTag() == 137, 15000);
    if (shownTag() == 146)
      press(FIRE);
    await(137);
    press(SOFT_LEFT);
    await(118);
    press(SOFT_LEFT);
    await(152);
  }

  /**
   * Waits for a game table (screen tag) to offer its choices in its popup (a focused list item),
   * putting away what it shows first: the rules on a first visit, a notice (a focused text panel,
   * tag 47) or the last round's result (a message box, tag 27); gives the texts they showed.
   */
  public String awaitChoice(int table) throws Exception
  {
    await(table);
    StringBuilder away = new StringBuilder();
    // Until a list item (169) has the focus, notices and results are fired away and anything else
    // is waited out, for 10 s at most.
    for (long end = System.currentTimeMillis() + 10000; tag(slot(root(), 4)) != 169; Thread.sleep(100))
    {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("no choice on " + shownTag() + ": " + screen() + " " + ERRORS);
      if (tag(slot(root(), 4)) == 47 || tag(slot(root(), 4)) == 27)
      {
        away.append(screen()).append('\n');
        press(FIRE);
      }
    }
    settle();
    return away.toString();
  }

  /** From the main menu, the game with the command in the game selection (122); gives the rules it showed. */
  public String play(int command, int table) throws Exception
  {
    choose(1);
    await(122);
    choose(command);
    return awaitChoice(table);
  }

  /** From an in-game menu to the main menu (152), saying yes where the game asks first. */
  public void leaveGame() throws Exception
  {
    choose(2);
    // -68 is the yes to that question.
    if (shownTag() == 43)
      choose(-68);
    await(152);
  }

  /** A card as the game codes it: rank 0-12 (2 to ace) and suit 0-3. */
  public static short card(int rank, int suit)
  {
    // The ace (12) of suit 1 is 0xC0 | 12 << 2 | 1 = 0xF1.
    return (short)(0xC0 | rank << 2 | suit);
  }

  /** Puts the ranks on top of the shoe of the blackjack table shown, the first to be dealt first. */
  public void shoe(int... ranks) throws Exception
  {
    Object shoe = slot(shown(), 6, 8);
    // Done under the lock, as the game thread deals from the same array.
    locked(() -> {
      short[] cards = (short[])slot(shoe, 0);
      // ints[0] counts the cards and the top is cards[top - 1], so ranks[0] lands there and is
      // dealt first; the suits cycle through 0-3.
      int top = ints(shoe)[0];
      for (int i = 0; i < ranks.length; i++)
        cards[top - 1 - i] = card(ranks[i], i % 4);
      return null;
    });
  }

  /** Moves along the focused list (down, up, right, left) to the item with the command and fires it. */
  public void choose(int command) throws Exception
  {
    List<Integer> seen = new ArrayList<Integer>();
    int[] keys = { DOWN, UP, RIGHT, LEFT };
    Object last = null;
    // Each direction is pressed until the focus stops moving, then the next one is tried, for 40
    // steps at most. Only list items (169) carry a command, in shortValues[5].
    for (int k = 0; k < 4 && seen.size() < 40;)
    {
      Object item = slot(root(), 4);
      int c = tag(item) == 169 ? ((short[])field(item, "shortValues"))[5] : 0;
      if (c == command)
      {
        press(FIRE);
        return;
      }
      if (item == last)
        k++;
      seen.add(c);
      last = item;
      if (k < 4)
        press(keys[k]);
    }
    throw new AssertionError("no item " + command + " on screen " + shownTag() + ", only " + seen);
  }

  /** Runs the action under the game's lock (Game.acquireLock), as the game thread changes the tree. */
  public void locked(java.util.concurrent.Callable<Object> action) throws Exception
  {
    // Called by reflection because the game's classes sit in the MIDlet's loader; paired in the
    // same way as in KeyMapper.paint.
    call("Game", "acquireLock");
    try
    {
      action.call();
    }
    finally
    {
      call("GameLogic", "decrementThreadCounter");
    }
  }

  /** The game state (root.slots[10]). */
  public Object state() throws Exception
  {
    return slot(root(), 10);
  }

  /** The balance: the wallet's purse (state.slots[6].slots[0]) ints[1]. */
  public int balance() throws Exception
  {
    return ints(slot(root(), 10, 6, 0))[1];
  }

  public static int[] ints(Object node) throws Exception
  {
    return (int[])field(node, "ints");
  }

  /** All the visible texts on the phone's screen, one a line. */
  public String screen() throws Exception
  {
    return String.join("\n", texts(root()));
  }

  /** The visible texts (labels, tag 120) under node, in the order they are drawn. */
  public static List<String> texts(Object node) throws Exception
  {
    List<String> out = new ArrayList<String>();
    // A node with flag 0 is hidden, and so is everything under it.
    if (node == null || (Short)field(node, "flag") == 0)
      return out;
    Object[] slots = (Object[])field(node, "slots");
    // Children start at slots[3] and follow slots[0]; subtrees of tag 61 are left out. The class
    // is compared by name because the game's Blob comes from another class loader than this one.
    if (tag(node) == 120)
      out.add(text(slots[3]));
    else if (tag(node) != 61 && slots != null && slots.length > 3 && slots[3] != null && slots[3].getClass().getSimpleName().equals("Blob"))
      for (Object c = slots[3]; c != null; c = slot(c, 0))
        out.addAll(texts(c));
    return out;
  }

  /** The text of a text node (tag 76: zero-ended chars in slots[0]). */
  public static String text(Object t) throws Exception
  {
    StringBuilder b = new StringBuilder();
    if (t != null)
      for (short c : (short[])slot(t, 0))
      {
        // A zero ends the text; without one the whole array is read.
        if (c == 0)
          break;
        b.append((char)c);
      }
    return b.toString();
  }

  /** A text of the data sources: key in src/main/data/text/LANG.txt or LANG-*.txt. */
  public static String text(String language, String key) throws Exception
  {
    // The first listed file that has the key wins; lines starting with "#" are skipped, and a
    // written \n becomes a line break.
    for (File f : new File("src/main/data/text").listFiles())
      if (f.getName().matches(language + "(-.*)?\\.txt"))
        for (String line : Files.readAllLines(f.toPath(), java.nio.charset.StandardCharsets.UTF_8))
          if (!line.startsWith("#") && line.startsWith(key + " = "))
            return line.substring(key.length() + 3).replace("\\n", "\n");
    throw new AssertionError(key + " not in " + language);
  }

  /** A class of the running game (in the MIDlet's class loader). */
  public Class<?> type(String name) throws Exception
  {
    // true initializes the class in the MIDlet's loader, whose Engine, Game and Blob are not this
    // JVM's own.
    return Class.forName(name, true, midlet.getClass().getClassLoader());
  }

  /** A static field of a game class. */
  public Object get(String type, String name) throws Exception
  {
    Field f = type(type).getDeclaredField(name);
    f.setAccessible(true);
    return f.get(null);
  }

  /** A static method of a game class, found by name and argument count. */
  public Object call(String type, String name, Object... args) throws Exception
  {
    for (Method m : type(type).getDeclaredMethods())
    {
      // Overloads are told apart only by argument count; the first match found is called.
      if (m.getName().equals(name) && m.getParameterCount() == args.length && java.lang.reflect.Modifier.isStatic(m.getModifiers()))
      {
        m.setAccessible(true);
        return m.invoke(null, args);
      }
    }
    throw new NoSuchMethodException(type + "." + name + "/" + args.length);
  }

  /** A field of an object (a Blob's slots, ints, tag, ... or the MIDlet's). */
  public static Object field(Object target, String name) throws Exception
  {
    // Superclasses are searched too, so inherited fields are found.
    for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
    {
      try
      {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
      }
      catch (NoSuchFieldException next)
      {
      }
    }
    throw new NoSuchFieldException(name);
  }

  /** The game root (Game.getGameRoot()), null before the game thread has built it. */
  public Object root() throws Exception
  {
    Object node = get("Engine", "rootNode");
    return node == null ? null : ((Object[])field(node, "slots"))[0];
  }

  /** A slot of a node: slot(node, 10, 4) is node.slots[10].slots[4]; null along a null path. */
  public static Object slot(Object node, int... path) throws Exception
  {
    for (int i : path)
      node = node == null ? null : ((Object[])field(node, "slots"))[i];
    return node;
  }

  /** Tag of a node, -1 for null. */
  public static int tag(Object node) throws Exception
  {
    return node == null ? -1 : (Short)field(node, "tag");
  }

  /**
   * The screen shown: the display (slots[1]) of the command handler (game state slots[4]) holds
   * it in its slots[1]. Null before the first screen.
   */
  public Object shown() throws Exception
  {
    return slot(root(), 10, 4, 1, 1);
  }

  /** Tag of the screen shown, -1 when there is none. */
  public int shownTag() throws Exception
  {
    return tag(shown());
  }

  /** The phone's screen painted now (the game's canvas, as the display paints it): 0xAARRGGBB pixels. */
  public int[] pixels() throws Exception
  {
    org.microemu.DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    javax.microedition.lcdui.Displayable shown = access.getCurrent();
    int w = shown.getWidth(), h = shown.getHeight();
    javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(w, h);
    access.paint(image.getGraphics());
    int[] pixels = new int[w * h];
    image.getRGB(pixels, 0, w, 0, 0, w, h);
    return pixels;
  }

  /**
   * The game's own statics in this JVM (not in a MIDlet): the root built as GameMidlet.start builds
   * it, before the language, the saves and the first screen. The packages are found because
   * System.out is made a class of this class path (the game opens them through
   * System.out.getClass()), the record stores are MicroEmulator's, in memory, and the pictures are
   * made by MicroEmulator's default device. Returns the game state (root.slots[10]).
   */
  public static Blob world()
  {
    // Installed on every call; only the record store manager is answered, and other calls get 0,
    // false or null.
    MIDletBridge.setMicroEmulator((org.microemu.MicroEmulator)java.lang.reflect.Proxy.newProxyInstance(MidletHarness.class.getClassLoader(),
        new Class<?>[] { org.microemu.MicroEmulator.class }, (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? STORES
            : method.getReturnType() == int.class ? (Object)0 : method.getReturnType() == boolean.class ? (Object)false : null));
    // Built once per JVM: later calls return the same state, so values one rule test sets stay for
    // the next.
    if (Engine.rootNode != null)
      return (Blob)Game.getGameRoot().slots[10];
    Phone phone = new Phone();
    phone.init(context(new NoUiDisplayComponent()));
    org.microemu.device.DeviceFactory.setDevice(phone);
    // An anonymous subclass, so that System.out.getClass() is a class of this class path.
    System.setOut(new java.io.PrintStream(new java.io.FileOutputStream(java.io.FileDescriptor.out), true) {});
    GameMidlet app = new GameMidlet();
    app.thread = Thread.currentThread();
    Engine.midlet = app;
    Engine.rootNode = new Blob(179);
    // A 128 x 160 screen, shared by the screen context and the repaint list.
    int[] size = { 128, 160, 0 };
    Engine.screenContext = new Blob(size, 105);
    Engine.repaintList = new Blob(size, 8);
    new Blob(21);
    return (Blob)Game.getGameRoot().slots[10];
  }
}
