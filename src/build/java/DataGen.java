import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes the data packages /gamelib.0, /gamelib.1, ... from the readable sources in a data
 * directory. Run at build time: java DataGen.java SOURCE_DIR OUTPUT_DIR.
 *
 * Stream: i32 pageSize, i32 totalLength, i32 n, n x i32 package offset (from the byte after the
 * 8-byte header), then the packages; cut into files of pageSize bytes. Package: u8 0, i32 0,
 * i32 objectCount, i32 localCount, then the objects as Game.readValue reads them.
 * Sources: packages*.txt (the packages, see the head of packages.txt), text/LANG.txt and
 * text/LANG-*.txt (key = text), glyphs.txt.
 */
public class DataGen
{
  /**
   * The order is fixed: "lang N" makes package N + i for LANGS[i], texts holds each language's
   * table at the same index, and dep() adds that index to a group's base.
   */
  static final String[] LANGS = { "cs", "pl", "pt", "ru", "tr" };
  static final int PAGE = 16384;
  /**
   * Size of the offset table. Every package number must lie in 0..112, or offsets[p.no] goes out
   * of bounds.
   */
  static final int TABLE = 113;
  static File src;
  static List<Map<String, String>> texts = new ArrayList<>();
  static Map<String, String> glyphs = new HashMap<>();
  static Map<Integer, Pkg> pkgs = new TreeMap<>();

  static class Pkg
  {
    int no;
    int lang = -1;
    String[] deps = new String[0];
    List<List<String>> objs = new ArrayList<>();
    byte[] raw;
  }

  public static void main(String[] args) throws Exception
  {
    src = new File(args[0]);
    File out = new File(args[1]);
    // Every area has its own files: packages*.txt, and text/LANG.txt with text/LANG-*.txt.
    String[] names = src.list();
    String[] textNames = new File(src, "text").list();
    // The package sources are joined in file name order, whatever order File.list returns them in.
    java.util.Arrays.sort(names);
    for (String lang : LANGS)
    {
      Map<String, String> table = new HashMap<>();
      for (String name : textNames)
      {
        // A key defined in two files of one language keeps the value of the file read last.
        if (name.equals(lang + ".txt") || name.startsWith(lang + "-"))
          table.putAll(readTable(new File(src, "text/" + name)));
      }
      // Index i of texts is the table of LANGS[i]. "tr" in a package without a language reads
      // index 0.
      texts.add(table);
    }
    glyphs = readTable(new File(src, "glyphs.txt"));
    StringBuilder sources = new StringBuilder();
    for (String name : names)
    {
      // The newline after each file ends a '#' comment on a last line that has none, so it cannot
      // swallow the first line of the next file.
      if (name.startsWith("packages") && name.endsWith(".txt"))
        sources.append(read(new File(src, name))).append('\n');
    }
    parse(tokens(sources.toString()));
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    int[] offsets = new int[TABLE];
    // 4 bytes for the count plus 4 per entry: 4 + 4 * 113 = 456. Offsets count from the count
    // field, so data byte k lies at offset 456 + k.
    int tableSize = 4 + 4 * TABLE;
    // 13 bytes make an empty package: u8 0, i32 0, i32 0 objects, i32 0 locals. It sits at offset
    // 456, and every unused table entry points to it.
    byte[] empty = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    data.write(empty);
    for (Pkg p : pkgs.values())
    {
      // The first real package starts at 456 + 13 = 469.
      offsets[p.no] = tableSize + data.size();
      // Glyph sheet packages arrive already written by fontSheet.
      data.write(p.raw != null ? p.raw : write(p));
    }
    for (int i = 0; i < TABLE; i++)
    {
      // A number with no package reads as the empty package rather than offset 0, which is the
      // table itself.
      if (offsets[i] == 0)
        offsets[i] = tableSize;
    }
    ByteArrayOutputStream all = new ByteArrayOutputStream();
    DataOutputStream o = new DataOutputStream(all);
    o.writeInt(PAGE);
    // The total counts the 8 header bytes too, as the reader expects.
    o.writeInt(8 + tableSize + data.size());
    o.writeInt(TABLE);
    for (int offset : offsets)
      o.writeInt(offset);
    data.writeTo(o);
    byte[] bytes = all.toByteArray();
    out.mkdirs();
    // Cut into pages of PAGE bytes: 40000 bytes give gamelib.0 and gamelib.1 of 16384 bytes each
    // and gamelib.2 of 7232.
    for (int page = 0; page * PAGE < bytes.length; page++)
    {
      int end = Math.min(bytes.length, (page + 1) * PAGE);
      Files.write(new File(out, "gamelib." + page).toPath(), java.util.Arrays.copyOfRange(bytes, page * PAGE, end));
    }
    System.out.println("DataGen: " + pkgs.size() + " packages, " + bytes.length + " bytes");
  }

  static String read(File f) throws IOException
  {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  /** Lines "key = value"; '#' starts a comment line; \n in a value is a line break. */
  static Map<String, String> readTable(File f) throws IOException
  {
    Map<String, String> map = new HashMap<>();
    for (String line : read(f).split("\n"))
    {
      // Only the first '=' splits, so a value may contain '='. Lines without one are skipped.
      int eq = line.indexOf('=');
      if (line.trim().startsWith("#") || eq < 0)
        continue;
      // The two characters \ and n in a value become a line break.
      map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim().replace("\\n", "\n"));
    }
    return map;
  }

  /** Words, "quoted strings" (kept with their opening quote) and brackets; '#' to line end is a comment. */
  static List<String> tokens(String s)
  {
    List<String> list = new ArrayList<>();
    int i = 0;
    while (i < s.length())
    {
      char c = s.charAt(i);
      if (c == '#')
      {
        while (i < s.length() && s.charAt(i) != '\n')
          i++;
      }
      else if (Character.isWhitespace(c))
        i++;
      else if (c == '"')
      {
        // A string runs to the next '"' and has no escape for it. An unclosed quote makes indexOf
        // return -1, and substring then throws.
        int end = s.indexOf('"', i + 1);
        // The opening quote stays on the token so that value() and cells() can tell a literal from
        // a word. The closing quote is dropped.
        list.add(s.substring(i, end).replace("\\n", "\n"));
        i = end + 1;
      }
      else
      {
        // Words end only at whitespace, so brackets must stand apart: "[1" is one word.
        int start = i;
        while (i < s.length() && !Character.isWhitespace(s.charAt(i)))
          i++;
        list.add(s.substring(start, i));
      }
    }
    return list;
  }

  /**
   * Directives: "pkg N" starts package N; "lang N" starts packages N..N+4, one per language (cs,
   * pl, pt, ru, tr); "deps D..." lists the dependencies in Engine.collectTargets order; "obj V"
   * adds the next top-level object; "fontsheet N SIZE SET" makes a glyph sheet package.
   */
  static void parse(List<String> t) throws Exception
  {
    List<Pkg> current = new ArrayList<>();
    int i = 0;
    while (i < t.size())
    {
      String d = t.get(i++);
      if (d.equals("pkg") || d.equals("lang"))
      {
        // Each "pkg" or "lang" replaces the current group. "deps" and "obj" go to the latest
        // group, and "fontsheet" does not change it.
        current = new ArrayList<>();
        int no = Integer.parseInt(t.get(i++));
        for (int lang = 0; lang < (d.equals("pkg") ? 1 : LANGS.length); lang++)
        {
          Pkg p = new Pkg();
          p.no = no + lang;
          p.lang = d.equals("pkg") ? -1 : lang;
          // A later package with the same number replaces the earlier one.
          pkgs.put(p.no, p);
          current.add(p);
        }
      }
      else if (d.equals("deps"))
      {
        List<String> deps = new ArrayList<>();
        // Dependencies are words like 12, 12/3 or L68. The first word of another shape ends the
        // list.
        while (i < t.size() && t.get(i).matches("L?[0-9/]+"))
          deps.add(t.get(i++));
        for (Pkg p : current)
          p.deps = deps.toArray(new String[0]);
      }
      else if (d.equals("obj"))
      {
        // All packages of a lang group share the same token sublist. Each is written later in its
        // own language, so their "tr" texts differ.
        int end = skip(t, i);
        for (Pkg p : current)
          p.objs.add(t.subList(i, end));
        i = end;
      }
      else if (d.equals("fontsheet"))
      {
        Pkg p = new Pkg();
        p.no = Integer.parseInt(t.get(i++));
        // SET names a line of glyphs.txt.
        p.raw = fontSheet(Integer.parseInt(t.get(i++)), glyphs.get(t.get(i++)));
        // Two placeholders make objs.size() 2 when another package counts this sheet's objects in
        // refVariant.
        p.objs.add(null);
        p.objs.add(null);
        pkgs.put(p.no, p);
      }
      else
        throw new IllegalArgumentException("unknown directive " + d);
    }
  }

  /** Arity of each value kind: the number of values that follow its keyword. */
  static final Map<String, Integer> ARITY = new HashMap<>();
  static
  {
    // Each entry is a kind followed by its arity: "label9" is label with 9, "trl2" is trl with 2.
    // An arity must equal the number of num(), next() and value() reads that value() makes for the
    // kind, or skip and countItems lose their place. For example list15 = 6 container words + 3
    // values + 2 bytes + capacity + item list + 2 fields.
    String[] kinds = { "short1", "byte1", "bool1", "int1", "rgb3", "ints1", "shorts1", "frames1", "tr1", "trl2",
      "group6", "label9", "rect8", "image5", "widget7", "sprite7", "sheet2", "button10", "list15", "panel13",
      "timeline4", "track4", "font2", "variant4", "sound1", "symbols10", "cells7" };
    for (String k : kinds)
      ARITY.put(k.replaceAll("[0-9]", ""), Integer.valueOf(k.replaceAll("[a-z]", "")));
  }

  /** The index after the value that starts at i. */
  static int skip(List<String> t, int i)
  {
    String s = t.get(i++);
    if (s.equals("["))
    {
      while (!t.get(i).equals("]"))
        i = skip(t, i);
      return i + 1;
    }
    // The kind follows an optional "name=" label. A word that is no kind (a number, a reference or
    // a quoted text) is one token.
    Integer n = ARITY.get(s.substring(s.indexOf('=') + 1));
    if (n == null)
      return i;
    // The words after tr and trl are a language and a key, not values. Stepping over them as plain
    // words keeps a key that reads like a kind, such as "int", from being taken as one.
    if (s.equals("tr") || s.equals("trl"))
      return i + n;
    for (int k = 0; k < n; k++)
      i = skip(t, i);
    return i;
  }

  // ---- package writer ----

  static Pkg pkg;
  static int local;
  static Map<String, Integer> labels;
  static List<String> toks;
  static int at;

  static byte[] write(Pkg p) throws IOException
  {
    // The writer keeps its state in statics, all reset per package: pkg gives the language and
    // dependencies, local counts new values, and labels maps names to local indexes.
    pkg = p;
    local = 0;
    labels = new HashMap<>();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    DataOutputStream o = new DataOutputStream(body);
    for (List<String> obj : p.objs)
    {
      toks = obj;
      at = 0;
      // Top-level objects carry their type byte.
      value(o, true);
    }
    ByteArrayOutputStream all = new ByteArrayOutputStream();
    DataOutputStream h = new DataOutputStream(all);
    h.writeByte(0);
    h.writeInt(0);
    h.writeInt(p.objs.size());
    // local counts every value written with variant 0, including the palette values that variant
    // and png add without a type byte.
    h.writeInt(local);
    body.writeTo(h);
    return all.toByteArray();
  }

  static String next()
  {
    return toks.get(at++);
  }

  static int num()
  {
    // Integer.decode also takes 0x.., # and a leading minus.
    return Integer.decode(next());
  }

  /** The variant of a reference: 2 + index among the dependencies' objects, then the locals. */
  static int refVariant(String ref)
  {
    // Variant 0 is a new inline value and 1 is null. From 2 come the dependencies' objects in deps
    // order, then this package's locals. With deps 12 (3 objects) and L68 (5 objects), "@L68.2" is
    // 2 + 3 + 2 = 7, and "$x" with x at local 4 is 2 + 8 + 4 = 14.
    int base = 0;
    if (ref.startsWith("$"))
    {
      for (String d : pkg.deps)
        base += dep(d).objs.size();
      // A label exists only once its value has been written, so "$name" must come after that value
      // in the package. An unknown name unboxes null and throws.
      return 2 + base + labels.get(ref.substring(1));
    }
    String[] parts = ref.substring(1).split("\\.");
    for (String d : pkg.deps)
    {
      // The part before the '.' must equal a deps word exactly: "@12/3.5" refers to the dependency
      // 12/3.
      if (d.equals(parts[0]))
        return 2 + base + Integer.parseInt(parts[1]);
      base += dep(d).objs.size();
    }
    throw new IllegalArgumentException("package " + pkg.no + ": no dependency " + ref);
  }

  /**
   * The package a dependency names: "L68" is the localised base 98 in the package's language. The
   * localised groups of Engine.collectTargets: L50 78, L57 83, L59 88, L61 93, L68 98, L69 103,
   * L70 108 (five packages each).
   */
  static Pkg dep(String d)
  {
    if (d.startsWith("L"))
      return pkgs.get(78 + LANGS.length * java.util.Arrays.asList(50, 57, 59, 61, 68, 69, 70).indexOf(Integer.valueOf(d.substring(1))) + Math.max(pkg.lang, 0));
    // For "12/3" only the number before the '/' picks the package.
    return pkgs.get(Integer.parseInt(d.split("/")[0]));
  }

  static void value(DataOutputStream o, boolean typed) throws IOException
  {
    String s = next();
    if (s.equals("null"))
    {
      o.writeShort(1);
      return;
    }
    if (s.startsWith("@") || s.startsWith("$"))
    {
      o.writeShort(refVariant(s));
      return;
    }
    if (s.startsWith("\""))
    {
      inline(o, typed, 35);
      text(o, s.substring(1));
      return;
    }
    int eq = s.indexOf('=');
    // The label takes the local index this value gets, before inline() counts it.
    if (eq > 0)
      labels.put(s.substring(0, eq), local);
    String kind = s.substring(eq + 1);
    switch (kind)
    {
    case "short": inline(o, typed, -4); o.writeShort(num()); break;
    case "byte": inline(o, typed, -3); o.writeByte(num()); break;
    case "bool": inline(o, typed, -2); o.writeByte(num()); break;
    case "int": inline(o, typed, 5); o.writeInt(num()); break;
    case "rgb": inline(o, typed, 20); for (int k = 0; k < 3; k++) o.writeByte(num()); break;
    // A missing key gives null, which text() turns into an error naming the package.
    case "tr": inline(o, typed, 35); text(o, texts.get(Math.max(pkg.lang, 0)).get(next())); break;
    case "trl":
      {
        inline(o, typed, 35);
        // "trl LANG KEY" names its own language. A language outside LANGS gives index -1, and
        // texts.get throws.
        int lang = java.util.Arrays.asList(LANGS).indexOf(next());
        text(o, texts.get(lang).get(next()));
        break;
      }
    case "ints":
      {
        inline(o, typed, 93);
        List<Integer> list = list();
        o.writeInt(list.size());
        for (int v : list) o.writeInt(v);
        break;
      }
    case "shorts":
    case "frames":
      {
        inline(o, typed, kind.equals("shorts") ? 89 : 52);
        List<Integer> list = list();
        // frames are counted in records of 8 shorts, so 24 numbers give a count of 3. A count that
        // is not a multiple of 8 is rounded down, while every number is still written.
        o.writeShort(kind.equals("shorts") ? list.size() : list.size() / 8);
        for (int v : list) o.writeShort(v);
        break;
      }
    case "group": inline(o, typed, 68); container(o); break;
    case "label":
      inline(o, typed, 71);
      rect(o);
      // These two values are untyped because the reader knows their kinds from the label's layout.
      value(o, false);
      value(o, false);
      o.writeByte(num());
      o.writeShort(0);
      o.writeByte(num());
      break;
    case "rect": inline(o, typed, 76); rect(o); for (int k = 0; k < 3; k++) o.writeByte(num()); break;
    case "image": inline(o, typed, 91); image(o, num(), num(), num(), num(), num()); break;
    case "symbols": inline(o, typed, 91); symbols(o, num(), num(), num(), num(), num(), num(), num(), num(), num(), next().substring(1)); break;
    case "cells": inline(o, typed, 91); cells(o, num(), num(), num(), num(), num(), num()); break;
    case "widget": inline(o, typed, 53); rect(o); value(o, true); o.writeByte(num()); break;
    case "sprite": inline(o, typed, 90); rect(o); o.writeShort(1); o.writeByte(0); value(o, true); o.writeInt(num()); break;
    case "sheet": inline(o, typed, 37); value(o, false); value(o, true); break;
    case "button":
      inline(o, typed, 97);
      container(o);
      value(o, true);
      o.writeByte(num());
      o.writeByte(num());
      o.writeShort(num());
      break;
    case "list":
    case "panel":
      {
        inline(o, typed, kind.equals("list") ? 96 : 98);
        container(o);
        for (int k = 0; k < 3; k++) value(o, true);
        o.writeByte(num());
        o.writeByte(num());
        // The source has the capacity before the item list, but the stream has the count first.
        // The list is skipped to find its end, counted, then gone through again from the word
        // after "[" to the word before "]".
        int capacity = num();
        int start = at;
        at = skip(toks, at);
        o.writeInt(countItems(start));
        o.writeInt(capacity);
        int end = at;
        at = start + 1;
        while (at < end - 1) value(o, true);
        at = end;
        if (kind.equals("list"))
        {
          o.writeInt(num());
          o.writeByte(num());
        }
        break;
      }
    case "timeline":
      {
        inline(o, typed, 85);
        o.writeInt(num());
        o.writeByte(num());
        o.writeInt(num());
        int start = at;
        int end = skip(toks, at);
        o.writeInt(countItems(start));
        at = start + 1;
        while (at < end - 1) value(o, true);
        at = end;
        break;
      }
    case "track": inline(o, typed, 88); value(o, true); o.writeInt(num()); o.writeByte(num()); value(o, false); break;
    case "font": inline(o, typed, 36); value(o, true); value(o, true); break;
    case "variant":
      {
        inline(o, typed, 43);
        value(o, true);
        int r = num(), g = num(), b = num();
        o.writeShort(0);
        // The palette is a new value of its own without a type byte: variant 0, the local counted
        // here, then 4 equal RGB entries and their PNG chunk CRC.
        local++;
        o.writeShort(4);
        byte[] plte = new byte[12];
        for (int k = 0; k < 4; k++)
        {
          plte[3 * k] = (byte)r;
          plte[3 * k + 1] = (byte)g;
          plte[3 * k + 2] = (byte)b;
        }
        o.write(plte);
        o.writeInt(crc("PLTE", plte));
        break;
      }
    case "sound":
      {
        inline(o, typed, 83);
        byte[] midi = silentMidi(num());
        o.writeInt(1);
        o.writeInt(midi.length);
        o.write(midi);
        break;
      }
    default:
      throw new IllegalArgumentException("package " + pkg.no + ": unknown value " + s);
    }
  }

  /** Variant 0 (a new value, which takes the next local index), then the type byte if typed. */
  static void inline(DataOutputStream o, boolean typed, int type) throws IOException
  {
    o.writeShort(0);
    local++;
    if (typed)
      o.writeByte(type);
  }

  static int countItems(int open)
  {
    int n = 0;
    // open is the index of "[". Each step skips a whole value, so a nested list counts as one
    // item.
    for (int i = open + 1; !toks.get(i).equals("]"); i = skip(toks, i))
      n++;
    return n;
  }

  static List<Integer> list()
  {
    List<Integer> list = new ArrayList<>();
    // Skips "[". The numbers run to "]" and cannot nest.
    next();
    for (String s = next(); !s.equals("]"); s = next())
      list.add(Integer.decode(s));
    return list;
  }

  /** GameLogic.readState: x, y, w, h, then the visibility byte. */
  static void rect(DataOutputStream o) throws IOException
  {
    for (int k = 0; k < 4; k++)
      o.writeShort(num());
    o.writeByte(num());
  }

  /**
   * GameHelper.readCommon: the rectangle, the clip flag (bit 1 of V in the source), then i32 n and
   * the n children.
   */
  static void container(DataOutputStream o) throws IOException
  {
    for (int k = 0; k < 4; k++)
      o.writeShort(num());
    // V packs two flags: bit 0 is the rectangle's visibility byte and bit 1 the clip flag. V = 3
    // is visible and clipping.
    int v = num();
    o.writeByte(v & 1);
    o.writeByte(v >> 1 & 1);
    int start = at;
    int end = skip(toks, at);
    o.writeInt(countItems(start));
    at = start + 1;
    while (at < end - 1)
      value(o, true);
    at = end;
  }

  /** A text: i16 length, then the UTF-16 chars and the closing 0 that Engine.stringLength needs. */
  static void text(DataOutputStream o, String s) throws IOException
  {
    if (s == null)
      throw new IllegalArgumentException("package " + pkg.no + ": missing text");
    // The length counts the closing 0: "Hi" is written as 3, 'H', 'i', 0. Chars are UTF-16 units,
    // so a char outside the BMP takes two.
    o.writeShort(s.length() + 1);
    for (int k = 0; k < s.length(); k++)
      o.writeShort(s.charAt(k));
    o.writeShort(0);
  }

  // ---- pictures, glyph sheets, sounds ----

  static int crc(String type, byte[] data)
  {
    CRC32 c = new CRC32();
    // The chunk type goes into the CRC before the data, as PNG chunk CRCs are formed. The cast
    // keeps all 32 bits.
    c.update(type.getBytes(StandardCharsets.ISO_8859_1));
    c.update(data);
    return (int)c.getValue();
  }

  /**
   * An 8-bit indexed picture in the pieces GameLogic.loadFromStream (case 129) joins into a PNG:
   * i32 j, i16 colours, i16 tRNS length, u8 keep, IHDR data + CRC, [tRNS data + CRC], IDAT
   * length, IDAT data + CRC, then the palette value (i16 0, i16 n, RGB..., CRC of "PLTE" + RGB).
   */
  static void png(DataOutputStream o, int w, int h, byte[] pixels, byte[] rgb, byte[] alpha, boolean keep) throws IOException
  {
    ByteArrayOutputStream raw = new ByteArrayOutputStream();
    for (int y = 0; y < h; y++)
    {
      // Each row starts with filter byte 0 (none), as PNG requires before deflating.
      raw.write(0);
      raw.write(pixels, y * w, w);
    }
    Deflater d = new Deflater(9);
    d.setInput(raw.toByteArray());
    d.finish();
    byte[] buf = new byte[raw.size() + 64];
    byte[] idat = java.util.Arrays.copyOf(buf, d.deflate(buf));
    ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
    DataOutputStream ih = new DataOutputStream(ihdr);
    ih.writeInt(w);
    ih.writeInt(h);
    // Bit depth 8, colour type 3 (indexed), then default compression, default filter and no
    // interlace.
    ih.write(new byte[] { 8, 3, 0, 0, 0 });
    int trnsLength = alpha == null ? 0 : alpha.length;
    // j counts 13 IHDR bytes + 4 CRC + 4 IDAT length + 4 IDAT CRC = 25, plus the IDAT data, plus
    // the tRNS data and its CRC. A 100-byte IDAT without tRNS gives 125.
    o.writeInt(25 + idat.length + (trnsLength > 0 ? trnsLength + 4 : 0));
    o.writeShort(rgb.length / 3);
    o.writeShort(trnsLength);
    o.writeByte(keep ? 1 : 0);
    o.write(ihdr.toByteArray());
    o.writeInt(crc("IHDR", ihdr.toByteArray()));
    if (trnsLength > 0)
    {
      o.write(alpha);
      o.writeInt(crc("tRNS", alpha));
    }
    o.writeInt(idat.length);
    o.write(idat);
    o.writeInt(crc("IDAT", idat));
    // The palette follows as a value of its own: variant 0 with no type byte, counted as a local.
    o.writeShort(0);
    local++;
    o.writeShort(rgb.length / 3);
    o.write(rgb);
    o.writeInt(crc("PLTE", rgb));
  }

  /** A blank placeholder picture of one flat colour. */
  static void image(DataOutputStream o, int w, int h, int r, int g, int b) throws IOException
  {
    // Every pixel is index 0, the one palette entry.
    png(o, w, h, new byte[w * h], new byte[] { (byte)r, (byte)g, (byte)b }, null, false);
  }

  /**
   * Pictures of symbols (reel symbols): each character of chars drawn centred in its own w x h
   * cell, side by side, in the game's font (DejaVu Sans of the given size), ink colour on a flat
   * background, with two blended tones for the glyphs' edges.
   */
  static void symbols(DataOutputStream o, int w, int h, int r, int g, int b, int ir, int ig, int ib, int size, String chars) throws IOException
  {
    Font font;
    try
    {
      // The font is read from this fixed path, so the build needs DejaVu Sans at that place.
      font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")).deriveFont((float)size);
    }
    catch (java.awt.FontFormatException e)
    {
      throw new IOException(e);
    }
    // Counted in code points, so a char outside the BMP gets one cell.
    int n = chars.codePointCount(0, chars.length());
    BufferedImage img = new BufferedImage(w * n, h, BufferedImage.TYPE_INT_ARGB);
    Graphics2D gr = img.createGraphics();
    gr.setFont(font);
    gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    gr.setColor(java.awt.Color.WHITE);
    java.awt.FontMetrics fm = gr.getFontMetrics();
    int[] codes = chars.codePoints().toArray();
    for (int i = 0; i < n; i++)
    {
      String c = new String(Character.toChars(codes[i]));
      // The baseline is placed so the line's ascent and descent are centred in the cell.
      gr.drawString(c, i * w + (w - fm.stringWidth(c)) / 2, (h - fm.getAscent() - fm.getDescent()) / 2 + fm.getAscent());
    }
    byte[] pixels = new byte[w * n * h];
    for (int i = 0; i < pixels.length; i++)
      pixels[i] = (byte)(((img.getRGB(i % (w * n), i / (w * n)) >>> 24) + 42) / 85);
    byte[] rgb = new byte[12];
    for (int k = 0; k < 4; k++)
    {
      // Tone k lies k/3 of the way from the background to the ink. A background of 0 and an ink of
      // 255 give 0, 85, 170, 255.
      rgb[3 * k] = (byte)(r + (ir - r) * k / 3);
      rgb[3 * k + 1] = (byte)(g + (ig - g) * k / 3);
      rgb[3 * k + 2] = (byte)(b + (ib - b) * k / 3);
    }
    png(o, w * n, h, pixels, rgb, null, false);
  }

  /**
   * Pictures of texts (card ranks and suits): "cells W H SIZE R G B [ TEXT R G B ... ]", each text
   * drawn centred in its own W x H cell, side by side, in its own ink, in the game's font (DejaVu
   * Sans of the given size) on a flat background; each ink gets three tones for the edges.
   */
  static void cells(DataOutputStream o, int w, int h, int size, int r, int g, int b) throws IOException
  {
    List<String> cellTexts = new ArrayList<>();
    List<int[]> inks = new ArrayList<>();
    next();
    for (String s = next(); !s.equals("]"); s = next())
    {
      // Each cell text must be a quoted word; substring(1) drops its quote.
      cellTexts.add(s.substring(1));
      inks.add(new int[] { num(), num(), num() });
    }
    int n = cellTexts.size();
    BufferedImage img = new BufferedImage(w * n, h, BufferedImage.TYPE_INT_ARGB);
    Graphics2D gr = img.createGraphics();
    try
    {
      gr.setFont(Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")).deriveFont((float)size));
    }
    catch (java.awt.FontFormatException e)
    {
      throw new IOException(e);
    }
    gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    java.awt.FontMetrics fm = gr.getFontMetrics();
    for (int i = 0; i < n; i++)
      gr.drawString(cellTexts.get(i), i * w + (w - fm.stringWidth(cellTexts.get(i))) / 2, (h - fm.getAscent() - fm.getDescent()) / 2 + fm.getAscent());
    byte[] pixels = new byte[w * n * h];
    // Palette entry 0 is the background, and entries 3i+1..3i+3 are the tones of ink i. 3 + 9n
    // bytes hold 1 + 3n colours.
    byte[] rgb = new byte[3 + 9 * n];
    rgb[0] = (byte)r;
    rgb[1] = (byte)g;
    rgb[2] = (byte)b;
    for (int i = 0; i < n; i++)
    {
      int[] ink = inks.get(i);
      for (int k = 1; k <= 3; k++)
        for (int c = 0; c < 3; c++)
          rgb[9 * i + 3 * k + c] = (byte)(new int[] { r, g, b }[c] + (ink[c] - new int[] { r, g, b }[c]) * k / 3);
    }
    for (int p = 0; p < pixels.length; p++)
    {
      int tone = ((img.getRGB(p % (w * n), p / (w * n)) >>> 24) + 42) / 85;
      // A pixel of cell c with tone t > 0 takes entry 3c + t, so cell 2 at tone 3 is entry 9.
      pixels[p] = (byte)(tone == 0 ? 0 : 3 * (p % (w * n) / w) + tone);
    }
    png(o, w * n, h, pixels, rgb, null, false);
  }

  /**
   * A glyph sheet package: object 0 the font rules (type 51: glyph table, i32, 17-byte header),
   * object 1 the sheet picture (4 inks of white from transparent to opaque, kept so the fonts can
   * recolour it with a palette variant). Glyph record: x, y, w, h, spacing, y offset, advance, code.
   */
  static byte[] fontSheet(int size, String set) throws Exception
  {
    Font font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")).deriveFont((float)size);
    BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    java.awt.FontMetrics fm = probe.createGraphics().getFontMetrics(font);
    int line = fm.getAscent() + fm.getDescent();
    StringBuilder chars = new StringBuilder();
    for (String part : set.split(" "))
      chars.append(part.length() == 3 && part.charAt(1) == '-' ? range(part.charAt(0), part.charAt(2)) : part);
    // The space and the soft hyphen are in every sheet.
    chars.append(' ').append('\u00ad');
    // Sorted and without repeats, as the glyph table must be.
    int[] codes = chars.codePoints().distinct().sorted().toArray();
    int sheetW = 128;
    List<short[]> records = new ArrayList<>();
    int x = 0, y = 0;
    for (int code : codes)
    {
      // The soft hyphen takes the width of '-', the glyph it shows at a line end.
      int w = code == 0xAD ? fm.charWidth('-') : fm.charWidth(code);
      if (x + w > sheetW)
      {
        x = 0;
        // A glyph that does not fit in the 128 pixels starts the next sheet row, one line height
        // lower.
        y += line;
      }
      // Record: x, y, w, h (0 for the space, which is not drawn), spacing 0, y offset 0, advance
      // w, code.
      records.add(new short[] { (short)x, (short)y, (short)w, (short)(code == ' ' ? 0 : line), 0, 0, (short)w, (short)code });
      // One blank column separates glyphs on the sheet; the advance does not include it.
      x += w + 1;
    }
    int sheetH = y + line;
    BufferedImage img = new BufferedImage(sheetW, sheetH, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = img.createGraphics();
    g.setFont(font);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setColor(java.awt.Color.WHITE);
    for (short[] r : records)
    {
      if (r[3] != 0)
        g.drawString(r[7] == 0xAD ? "-" : new String(Character.toChars(r[7] & 0xFFFF)), r[0], r[1] + fm.getAscent());
    }
    byte[] pixels = new byte[sheetW * sheetH];
    for (int i = 0; i < pixels.length; i++)
      pixels[i] = (byte)(((img.getRGB(i % sheetW, i / sheetW) >>> 24) + 42) / 85);
    ByteArrayOutputStream all = new ByteArrayOutputStream();
    DataOutputStream o = new DataOutputStream(all);
    o.writeByte(0);
    o.writeInt(0);
    o.writeInt(2);
    // Four locals: the rules, their glyph table, the picture and the picture's palette.
    o.writeInt(4);
    o.writeShort(0);
    o.writeByte(51);
    // The glyph table is an untyped value inside the rules.
    o.writeShort(0);
    o.writeShort(records.size());
    for (short[] r : records)
      for (short v : r)
        o.writeShort(v);
    o.writeInt(0);
    byte[] header = new byte[17];
    // A line height of line + 1 with a leading of 1: the glyphs fill the first line rows and one
    // blank row follows. Format byte 0 means no kerning pairs.
    header[1] = (byte)(line + 1);
    header[2] = 1;
    o.write(header);
    o.writeShort(0);
    o.writeByte(91);
    byte[] white = new byte[12];
    java.util.Arrays.fill(white, (byte)255);
    // Four white inks with alphas 0, 85, 170 and 255, one per tone the pixels hold.
    png(o, sheetW, sheetH, pixels, white, new byte[] { 0, 85, (byte)170, (byte)255 }, true);
    return all.toByteArray();
  }

  static String range(char from, char to)
  {
    StringBuilder b = new StringBuilder();
    // Both ends are included; from above to gives an empty text.
    for (char c = from; c <= to; c++)
      b.append(c);
    return b.toString();
  }

  /**
   * A MIDI file (format 0, 96 ticks a quarter note at the default 120 beats a minute, so a tick
   * is about 5 ms) that plays no note for ms milliseconds and ends its track.
   */
  static byte[] silentMidi(int ms) throws IOException
  {
    // 96 ticks a quarter note, and a quarter note lasts 500 ms, so 1000 ms give 192 ticks.
    int ticks = ms * 96 / 500;
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream o = new DataOutputStream(b);
    o.writeBytes("MThd");
    o.writeInt(6);
    o.writeShort(0);
    o.writeShort(1);
    o.writeShort(96);
    o.writeBytes("MTrk");
    // The track is 5 bytes: the 2-byte delta time and the 3-byte end-of-track event.
    o.writeInt(5);
    // The delta time is a two-byte variable-length number: 0x80 | the high 7 bits, then the low 7
    // bits. Two bytes hold up to 16383 ticks, about 85 seconds.
    o.writeByte(0x80 | ticks >> 7);
    o.writeByte(ticks & 0x7F);
    o.write(new byte[] { (byte)0xFF, 0x2F, 0 });
    return b.toByteArray();
  }
}
