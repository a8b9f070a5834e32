/*
 * Checks that loading packages through the engine gives back what the data files under
 * src/main/data say. Every test reads those files and calls load, which builds a package's entry,
 * drains the engine's load queue and returns the loaded objects. world must run first because load
 * uses library and the harness state it sets up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The package reader (Game.buildSubtree, Game.loadObject, Game.readValue over the /gamelib.N
 * pages) on the packages the build wrote from src/main/data: what it reads is what the sources say.
 */
public class PackageTest
{
  /**
   * Set once in world and read by every load call.
   */
  static Blob library;

  @BeforeClass
  public static void world()
  {
    MidletHarness.world();
    library = Engine.getPackageLibrary();
  }

  /** The objects of package pkg, loaded as the game thread loads a queued package. */
  static Object[] load(int pkg)
  {
    ((Blob[])library.slots[1])[76] = null;
    // The package number goes above the low 15 bits, which hold 76: package 3 gives 3 × 32768 + 76
    // = 98380.
    Blob entry = Game.buildSubtree(pkg << 15 | 76, Game.getSize(GameLogic.getLanguageSetting()), 0, library);
    Vector queue = (Vector)Engine.rootNode.slots[6];
    // Each container is removed before it is loaded, so the queue is worked through first in,
    // first out until it is empty.
    while (queue.size() > 0)
    {
      Blob container = (Blob)queue.elementAt(0);
      queue.removeElementAt(0);
      Game.loadObject(container);
    }
    Blob container = (Blob)entry.slots[0];
    // Once the container has been loaded, its slots[3] holds the package's objects in source
    // order.
    assertTrue(Engine.isLoaded(container));
    return (Object[])container.slots[3];
  }

  @Test
  public void everyLanguagesTextsAreReadAsWritten() throws Exception
  {
    List<String> lines = Files.readAllLines(Paths.get("src/main/data/packages.txt"), StandardCharsets.UTF_8);
    String[] languages = { "cs", "pl", "pt", "ru", "tr" };
    int checked = 0;
    for (int i = 0; i < lines.size(); i++)
    {
      if (!lines.get(i).startsWith("lang "))
        continue;
      // A header of "lang 20" gives base 20, and packages 20 to 24 are then read as cs, pl, pt, ru
      // and tr, in the order of languages.
      int base = Integer.parseInt(lines.get(i).substring(5).trim());
      List<String> keys = new ArrayList<String>();
      // Gathers the obj lines up to the next lang or pkg header; any object that is not a text
      // gets null, so the whole block is skipped.
      for (int j = i + 1; j < lines.size() && !lines.get(j).matches("(lang|pkg) .*"); j++)
        if (lines.get(j).startsWith("obj "))
          keys.add(lines.get(j).startsWith("obj tr ") ? lines.get(j).substring(7).trim() : null);
      if (keys.contains(null))
        continue;
      for (int l = 0; l < 5; l++)
      {
        Object[] objects = load(base + l);
        assertEquals("package " + (base + l), keys.size(), objects.length);
        for (int k = 0; k < keys.size(); k++)
          assertEquals(languages[l] + " " + keys.get(k), MidletHarness.text(languages[l], keys.get(k)), GameLogic.toStringValue((Blob)objects[k]));
        checked++;
      }
    }
    // At least two lang blocks of five packages each must have been checked.
    assertTrue(checked >= 10);
  }

  @Test
  public void containersAndRectanglesKeepTheirGeometryAndColour() throws Exception
  {
    List<String> lines = Files.readAllLines(Paths.get("src/main/data/packages.txt"), StandardCharsets.UTF_8);
    String source = lines.get(lines.indexOf("pkg 0") + 1);
    // The line after "pkg 0" must be a group holding one rect, with numbers only.
    assertTrue(source, source.matches("obj group [-0-9 ]+\\[ rect [-0-9 ]+\\]"));
    // Keeping only digits, minus signs and spaces leaves 13 numbers in order: five group fields,
    // five rect fields and three colour values.
    String[] n = source.replaceAll("[^-0-9 ]", " ").trim().split(" +");
    Blob screen = (Blob)load(0)[0];
    Blob rect = (Blob)screen.slots[3];
    short[] read = { screen.saved, screen.limit, screen.extra, screen.mode, screen.flag, rect.saved, rect.limit, rect.extra, rect.mode, rect.flag,
        ((short[])rect.slots[2])[0], ((short[])rect.slots[2])[1], ((short[])rect.slots[2])[2] };
    for (int i = 0; i < read.length; i++)
      assertEquals(source, Short.parseShort(n[i]), read[i]);
  }

  /**
   * A language menu shows every language's name and soft keys in the font of the language in
   * force: each glyph sheet (14-16 for cs, pl, pt, tr; 17-19 for ru) has every letter of every
   * language's texts.
   */
  @Test
  public void everyGlyphSheetHasTheLettersOfAllFiveLanguages() throws Exception
  {
    StringBuilder letters = new StringBuilder();
    // Collects the right-hand side of every key = value line and drops the literal \n escapes.
    for (java.io.File f : new java.io.File("src/main/data/text").listFiles())
      for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
        if (!line.startsWith("#") && line.contains(" = "))
          letters.append(line.substring(line.indexOf(" = ") + 3).replace("\\n", ""));
    for (int sheet = 14; sheet <= 19; sheet++)
    {
      Blob rules = (Blob)load(sheet)[0];
      for (char c : letters.toString().toCharArray())
        assertTrue("sheet " + sheet + " lacks " + c, Engine.findGlyph((short)c, rules) != 65535);
    }
  }
}
