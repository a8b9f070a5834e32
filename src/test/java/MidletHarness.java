import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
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

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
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
 * MIDlet class loader, no window. Keys go in through the display, as the phone's keys do. The
 * record store lives in memory and is kept by restart(), so a save can be read back by a new start.
 */
public final class MidletHarness
{
  public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
      STAR = 42, POUND = 35;

  private final Map<String, String> jad = new LinkedHashMap<String, String>();
  private final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
  private File jadFile;
  private MIDlet midlet;

  /** Starts the game; extra holds JAD properties added after the standard ones (name, value, ...). */
  public MidletHarness(String... extra) throws Exception
  {
    System.setProperty("java.awt.headless", "true");
    jad.put("MIDlet-1", "Casino,,GameMidlet");
    jad.put("MIDlet-Name", "Casino");
    jad.put("MIDlet-Vendor", "Casino");
    jad.put("MIDlet-Version", "1.47.74");
    jad.put("MicroEdition-Profile", "MIDP-2.0");
    jad.put("MicroEdition-Configuration", "CLDC-1.1");
    for (int i = 0; i + 1 < extra.length; i += 2)
      jad.put(extra[i], extra[i + 1]);
    jadFile = writeSuite();
    launch();
  }

  private File writeSuite() throws Exception
  {
    File dir = Files.createTempDirectory("casino").toFile();
    dir.deleteOnExit();
    File jar = new File(dir, "casino.jar");
    Manifest manifest = new Manifest();
    Attributes main = manifest.getMainAttributes();
    main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
    for (String key : new String[] { "MIDlet-1", "MIDlet-Name", "MIDlet-Vendor", "MIDlet-Version", "MicroEdition-Profile", "MicroEdition-Configuration" })
      main.putValue(key, jad.get(key));
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest))
    {
      for (File f : new File("target/classes").listFiles())
      {
        if (!f.isFile())
          continue;
        out.putNextEntry(new JarEntry(f.getName()));
        out.write(Files.readAllBytes(f.toPath()));
        out.closeEntry();
      }
    }
    jar.deleteOnExit();
    StringBuilder text = new StringBuilder();
    for (Map.Entry<String, String> e : jad.entrySet())
      text.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
    text.append("MIDlet-Jar-URL: casino.jar\nMIDlet-Jar-Size: ").append(jar.length()).append('\n');
    File file = new File(dir, "casino.jad");
    Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
    file.deleteOnExit();
    return file;
  }

  private void launch() throws Exception
  {
    EmulatorContext context = new EmulatorContext()
    {
      DisplayComponent component = new NoUiDisplayComponent();
      InputMethod input = new J2SEInputMethod();
      DeviceDisplay display = new J2SEDeviceDisplay(this);
      FontManager fonts = new J2SEFontManager();
      public DisplayComponent getDisplayComponent() { return component; }
      public InputMethod getDeviceInputMethod() { return input; }
      public DeviceDisplay getDeviceDisplay() { return display; }
      public FontManager getDeviceFontManager() { return fonts; }
      public InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
      public boolean platformRequest(String url) { return false; }
    };
    Common common = new Common(context);
    common.setRecordStoreManager(rms);
    List<String> args = new ArrayList<String>();
    args.add(jadFile.getAbsolutePath());
    common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    common.initMIDlet(true);
    midlet = MIDletBridge.getCurrentMIDlet();
  }

  public MIDlet midlet() { return midlet; }

  /**
   * The game's own statics in this JVM (not in a MIDlet): the root built as GameMidlet.start builds
   * it, before the language, the saves and the first screen. The packages are found because
   * System.out is made a class of this class path (the game opens them through
   * System.out.getClass()), and the record stores are MicroEmulator's, in memory. Returns the game
   * state (root.slots[10]).
   */
  public static Blob world()
  {
    if (Engine.rootNode != null)
      return (Blob)Game.getGameRoot().slots[10];
    System.setProperty("java.awt.headless", "true");
    System.setOut(new java.io.PrintStream(new java.io.FileOutputStream(java.io.FileDescriptor.out), true) {});
    final MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
    MIDletBridge.setMicroEmulator((org.microemu.MicroEmulator)java.lang.reflect.Proxy.newProxyInstance(MidletHarness.class.getClassLoader(),
        new Class<?>[] { org.microemu.MicroEmulator.class }, (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? stores : null));
    GameMidlet app = new GameMidlet();
    app.thread = app.tag = Thread.currentThread();
    Engine.midlet = app;
    Engine.rootNode = new Blob(179);
    int[] size = { 128, 160, 0 };
    Engine.rightNode = new Blob(size, 105);
    Engine.leftNode = new Blob(size, 8);
    new Blob(21);
    return (Blob)Game.getGameRoot().slots[10];
  }
}
