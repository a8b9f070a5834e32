/*
 * Static hub of a MIDP card-game program in which every object is a Blob whose tag selects its
 * behaviour, so most methods switch on the tag and reach related nodes through numbered slots. It
 * runs the round state machines of three games (a blackjack table, a five-card hold-and-draw game
 * and a three-row number grid), finishes the set-up of each screen, routes commands, bubbles
 * events up the parent chain, and manages the popup stack, focus and list scrolling. Sound goes
 * through channels that hand a sound's Player to a target while Game.acquireLock is held. Save
 * data goes to a RecordStore behind a marker, a version and a CRC-32. Text is held as
 * zero-terminated short arrays that the string helpers copy, grow and compare. Shared state sits
 * in rootNode and in the game root's slots[10] data node, so rootNode must be set and initRoot run
 * before screens, sound or settings are used.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class Engine
{
  public static boolean enabled = true;
  public static short mode;
  public static int lockTurn;
  /**
   * Used by the browser launch in handleCommand: platformRequest is called on it, and the
   * application exits when that call returns true.
   */
  public static GameMidlet midlet;
  /**
   * Shared root: slots[0] holds the screen root stored by initRoot, slots[2] the store created
   * there, slots[3] the settings node created on demand by getSettings, and slots[5] the midlet
   * whose Display vibrates in startEffect.
   */
  public static Blob rootNode;
  public static Blob repaintList;
  /**
   * initRoot reads the screen rectangle from it through Game.getShortData.
   */
  public static Blob screenContext;
  /**
   * Language codes. parseLanguage and languageForKey produce the first five, and resolveFlag maps
   * any code onto this list.
   */
  public static short[] flagIds;
  public static KeyMapper mainScreen;
  public static short[] codeTable;
  public static GameMidlet displayMidlet;
  public static int[] scores;
  public static int[] counters;
  public static int[] thresholds;
  public static boolean initialized;
  public static Object lock;

  static
  {
    lock = new Object();
    // cumulative chances (out of 10000) per row, ten values per row
    thresholds = new int[]
    {
      0, 0, 1600, 3200, 4700, 6000, 7000, 7500, 7900, 10000,
      700, 1500, 2900, 4500, 6000, 7300, 8100, 8700, 9100, 10000,
      700, 1400, 2900, 4400, 5400, 6500, 7700, 8900, 9700, 10000
    };
    lockTurn = 1;
    counters = new int[2];
    initialized = true;
    flagIds = new short[]
    {
      7, 28, 29, 31, 38, 1
    };
    mode = 0;
    scores = new int[8];
    codeTable = new short[]
    {
      136, -1, 27, -1, 95, -1, 68, -1, -1, -1,
      2, -1, 19, -1, 4, -1, 182, -1, -1, 10,
      -1, 25, 95, 2, -1, 27, 75, 28, 182, -1,
      136, 136, -1, -1, -1, 180, -1, 116, -1, 28,
      -1, -1, 23, 136, -1, -1, -1, 27, 19, 4,
      -1, 182, 180, -1, -1, -1, -1, -1, 114, -1,
      -1, 134, 28, -1, -1, 154, -1, -1, 180, 160,
      -1, 75, -1, 98, 68, 170, -1, -1, -1, -1,
      -1, -1, -1, 180, 155, -1, -1, -1, -1, -1,
      -1, -1, 182, 146, -1, 2, -1, -1, 65, -1,
      -1, -1, -1, 27, 180, 8, -1, 98, 23, 116,
      68, -1, 154, -1, -1, 27, 136, -1, 170, -1,
      28, -1, 136, -1, 4, 168, 28, -1, 19, 133,
      -1, 136, 95, -1, 28, 59, 170, 136, -1, -1,
      51, 27, -1, 87, -1, -1, 136, 127, -1, -1,
      129, -1, 136, -1, -1, 154, -1, 116, 180, -1,
      65, 154, -1, 95, -1, -1, -1, 95, -1, 27,
      65, 59, -1, -1, 23, 160, -1, 47, 95, -1,
      154, 75, -1, 98, -1, -1
    };
  }

  /**
   * Tag 94 nodes wrap another node in slots[0]. The chain is followed until a node of another tag
   * is reached, and that node's ints[3] is returned.
   */
  public static int getRequestType(Blob node)
  {
    if (node.tag != 94)
      return node.ints[3];
    return getRequestType((Blob)node.slots[0]);
  }

  public static Blob getPackageLibrary()
  {
    // The game root's slots[10] node holds the shared data: index 5 is the package library, 6 the
    // wallet and 11 the more-games offer; other code here also uses 2, 10, 14 and 15 of the same
    // node.
    return (Blob)((Blob)Game.getGameRoot().slots[10]).slots[5];
  }

  public static Blob getWallet()
  {
    return (Blob)((Blob)Game.getGameRoot().slots[10]).slots[6];
  }

  public static Blob getMoreGamesOffer()
  {
    return (Blob)((Blob)Game.getGameRoot().slots[10]).slots[11];
  }

  /**
   * Reads element index of the Object array in slots[3]. An index of -1 uses the list's cursor in
   * ints[1] and advances it, so repeated -1 calls step through the elements in order; any other
   * index leaves the cursor untouched. Example: with cursor 2, a -1 call returns element 2 and
   * leaves the cursor at 3.
   */
  public static Object takeNextElement(int index, Blob list)
  {
    if (index == -1)
    {
      index = list.ints[1];
      list.ints[1] = (index + 1);
    }
    return ((Object[])list.slots[3])[index];
  }

  /**
   * Only the first five flagIds are compared. An exact match returns at once. Otherwise the last
   * entry whose low 12 bits equal the code's low 12 bits is kept, and with neither the result is
   * 1. Example: 4125 is 0x101D, whose low bits 0x01D equal 29, so parseLanguage's "ptbr" result
   * resolves to 29.
   */
  public static short resolveFlag(short flag)
  {
    short result = 1;
    for (int i = 0; i < 5; i++)
    {
      if (flag == flagIds[i])
        return flagIds[i];
      if ((flag & 0xFFF) == (flagIds[i] & 0xFFF))
        result = flagIds[i];
    }
    return result;
  }

  /**
   * Stops the operation of the node's slots[0] child and then detaches any sound from it, in that
   * order, so nothing is still playing when the link is cleared.
   */
  public static void refreshNode(Blob node)
  {
    cancelOperation((Blob)node.slots[0]);
    setParent(null, (Blob)node.slots[0]);
  }

  /**
   * A count of zero leaves the existing array in place rather than allocating an empty one.
   */
  public static void initBuffers(short tag, int slotCount, int shortCount, int intCount, Blob node)
  {
    node.tag = tag;
    if (slotCount != 0)
      node.slots = new Object[slotCount];
    if (shortCount != 0)
      node.shortValues = new short[shortCount];
    if (intCount != 0)
      node.ints = new int[intCount];
  }

  /**
   * Flattens a grid position. A tag 30 node has rows of nine, any other node rows of three.
   * Example: row 2, column 4 gives 22 on tag 30, while row 2, column 1 gives 7 elsewhere.
   */
  public static int computeIndex(int row, int column, Blob node)
  {
    if (node.tag != 30)
      return row * 3 + column;
    return row * 9 + column;
  }

  /**
   * Width from the x of the selected (or first) child, as found by getParentOrSelfNode, to the
   * right edge of the last visible item.
   */
  public static short computeWidthDelta(Blob node)
  {
    Blob target = GameHelper.findLastVisibleItem(node);
    short size = GameLogic.getX(target);
    return (short)(getExtent(target) + size - GameLogic.getX(getParentOrSelfNode(node)));
  }

  /**
   * Silences the shared sound pane (its own operation, its slots[0] child and its sound link)
   * before the array in slots[1] is released through GameLogic.releaseArray.
   */
  public static void rebuildLayout(Blob node)
  {
    Blob pane = GameHelper.getSoundNode();
    cancelOperation(pane);
    refreshNode(pane);
    setParent(null, pane);
    GameLogic.releaseArray((Blob[])node.slots[1], 4, node);
  }

  /**
   * Returns the first child among the ints[1] children in slots[4] that is selected and lies
   * within the view in slots[7]. If none qualifies, child 0 is returned, so the list must have at
   * least one child.
   */
  public static Blob getParentOrSelfNode(Blob node)
  {
    Blob[] children = (Blob[])node.slots[4];
    for (int i = 0; i < node.ints[1]; i++)
    {
      if (GameLogic.isSelected(children[i]) && Game.containsNode((Blob)children[i].slots[1], (Blob)node.slots[7]))
        return children[i];
    }
    return children[0];
  }

  /**
   * ints[0] holds the index of the last stored value, so it is incremented before the store. The
   * int array in slots[0] must have room for the new index.
   */
  public static void pushValue(int value, Blob node)
  {
    int[] values = (int[])node.slots[0];
    int[] ints = node.ints;
    int index = (node.ints[0] + 1);
    ints[0] = index;
    values[index] = value;
  }

  /**
   * Searches the 13 entries of values for the last index whose count plus step equals wanted, and
   * adds step to that entry. Example: values[3] = 2, step 1, wanted 3 finds index 3 and leaves
   * values[3] = 3. The array is changed in place, and the node argument is unused.
   */
  public static boolean hasOfAKind(int wanted, byte[] values, int step, Blob node)
  {
    int found = 14;
    for (int i = 0; i < 13; i++)
    {
      if (values[i] + step == wanted)
        found = i;
    }
    if (found != 14)
    {
      values[found] = (byte)(values[found] + step);
      return true;
    }
    return false;
  }

  /**
   * Both tests use the same offset, the straight on first and the flush count on second.
   */
  public static boolean isStraightFlush(byte[] first, byte[] second, int offset, Blob node)
  {
    if ((Game.isStraight(first, offset, node)) && (isFlush(second, offset, node)))
      return true;
    return false;
  }

  public static boolean isTopItemSelected(Blob node)
  {
    return Game.containsNode((Blob)Game.getGameRoot().slots[4], node);
  }

  /**
   * Builds the zero-terminated short array that every text helper here expects. A char 0 inside
   * the string would end the text early for stringLength and copyShorts.
   */
  public static Blob stringToNode(String text)
  {
    char[] chars = text.toCharArray();
    short[] shorts = new short[chars.length + 1];
    for (int i = 0; i < chars.length; i++)
      shorts[i] = (short)chars[i];
    shorts[(shorts.length - 1)] = 0;
    return new Blob(shorts);
  }

  /**
   * saved and limit are the node's x and y (transferBounds reads them the same way). The node is
   * invalidated before and after the change, with GameHelper.updateOnCondition run between the
   * two.
   */
  public static void setPosition(short saved, short limit, Blob node)
  {
    GameHelper.invalidate(node);
    node.saved = saved;
    node.limit = limit;
    GameHelper.updateOnCondition(node);
    GameHelper.invalidate(node);
  }

  public static boolean containsIndex(int index, Blob node)
  {
    if (node.slots[8] != null && GameHelper.isMatched(index, (Blob)node.slots[8]))
      return true;
    return false;
  }

  /**
   * length is an upper bound: the copy stops right after it copies a 0 terminator. appendShorts
   * relies on this by passing the text length plus one.
   */
  public static void copyShorts(short[] target, short[] source, int targetOffset, int sourceOffset, int length)
  {
    for (int i = 0; i < length; i++)
    {
      target[(targetOffset + i)] = source[(sourceOffset + i)];
      if (source[(sourceOffset + i)] == 0)
        return;
    }
  }

  /**
   * A tag 142 node forwards to the language setting node; any other node answers with its mode.
   */
  public static short getHeight(Blob node)
  {
    if (node.tag != 142)
      return node.mode;
    return getHeight(GameLogic.getLanguageSetting());
  }

  public static short[] copyTriple(short[] source)
  {
    short[] copy = new short[3];
    copy[0] = source[0];
    copy[1] = source[1];
    copy[2] = source[2];
    return copy;
  }

  /**
   * Number of steps of the count span that fit in the maximum bet, clamped to 1..5. Example:
   * maximum 40 with span 10 gives 4, and span 50 gives 0, which is raised to 1.
   */
  public static int clampSelection(Blob node)
  {
    int stride = getMaxBet(node);
    int span = getCountSpan(node);
    int result = stride / span;
    if (result < 1)
      result = 1;
    else if (result > 5)
      result = 5;
    return result;
  }

  /**
   * Writes into entries 4..7 of the int array in slots[1], the same entries that transferBounds
   * fills when it records a target's current bounds into a source.
   */
  public static void setBounds(short x, short y, short width, short height, Blob node)
  {
    int[] values = (int[])node.slots[1];
    values[4] = x;
    values[5] = y;
    values[6] = width;
    values[7] = height;
  }

  public static short[] makeTriple(int first, int second, int third)
  {
    short[] triple = new short[3];
    triple[0] = (short)first;
    triple[1] = (short)second;
    triple[2] = (short)third;
    return triple;
  }

  public static Blob getListTail(Blob node)
  {
    return (Blob)node.slots[1];
  }

  /**
   * Big-endian: high byte first. Each byte goes through writeByte, so the stream's dirty flag is
   * raised only if a byte actually changes.
   */
  public static void writeShort(short value, Blob stream)
  {
    writeByte((byte)(value >> 8), stream);
    writeByte((byte)(value & 0xFF), stream);
  }

  /**
   * count holds the state here. The node is invalidated only when the value changes, so repeating
   * the same state costs no repaint.
   */
  public static void setStateAndRefresh(short state, Blob node)
  {
    if (node.count != state)
    {
      node.count = state;
      GameHelper.invalidate(node);
    }
  }

  /**
   * Completes a screen's set-up once its data is loaded, choosing the work by tag. Most cases
   * first call readValueOf, then fill labels from the string list in slots[2] through
   * takeNextElement and lay out the menu in slots[12]. The default case handles game screens and
   * recurses into the view in slots[4].
   */
  public static void dispatchState(Blob node)
  {
    switch (node.tag)
    {
    case 0:
      {
        readValueOf(node);
        Blob strings = (Blob)node.slots[2];
        // The entry count comes from the string list. The five fields of entry i are read from
        // 12+i, 16+i, 20+i, 24+i and 28+i.
        int count = Game.getIntValue(11, strings);
        node.slots[13] = new Blob[count];
        node.ints[7] = count;
        // One empty text is shared by the two unused fields of every entry.
        Blob empty = new Blob(76);
        for (int i = 0; i < count; i++)
        {
          Blob title = (Blob)takeNextElement(12 + i, strings);
          Blob detail = (Blob)takeNextElement(16 + i, strings);
          Blob id = (Blob)takeNextElement(20 + i, strings);
          Blob icon = (Blob)((Blob)takeNextElement(24 + i, strings)).slots[2];
          Blob preview = (Blob)((Blob)takeNextElement(28 + i, strings)).slots[2];
          ((Blob[])node.slots[13])[i] = new Blob(title, empty, id, empty, detail, icon, preview, 88);
        }
        Blob panel = getMoreGamesOffer();
        Blob[] known = (Blob[])panel.slots[2];
        int knownCount = panel.ints[0];
        Blob[] matched = new Blob[node.ints[7]];
        int matchedCount = 0;
        // For each known offer on the panel, in the panel's order, the parsed entry that
        // GameHelper.findMatching pairs with it is appended to matched.
        for (int i = 0; i < knownCount; i++)
        {
          Blob match = GameHelper.findMatching((Blob[])node.slots[13], node.ints[7], known[i], node);
          if (match != null)
            matched[matchedCount++] = match;
        }
        // Parsed entries with no counterpart in matched are cleared, and the parsed array is then
        // replaced by matched, with the count set to matchedCount.
        for (int i = 0; i < node.ints[7]; i++)
        {
          if (GameHelper.findMatching(matched, node.ints[7], (Blob)((Blob[])node.slots[13])[i].slots[2], node) == null)
            ((Blob[])node.slots[13])[i] = null;
        }
        node.slots[13] = null;
        node.slots[13] = matched;
        node.ints[7] = matchedCount;
        Blob list = (Blob)node.slots[12];
        Blob[] entries = (Blob[])node.slots[13];
        int entryCount = node.ints[7];
        int rowCount = list.ints[1];
        // Loops over the larger of the two counts, so each kept entry fills a row and each surplus
        // row is removed.
        int total = rowCount;
        if (entryCount > rowCount)
          total = entryCount;
        int removed = 0;
        for (int i = 0; i < total; i++)
        {
          if (i < entryCount)
          {
            Blob row = GameHelper.getItemAt(i, list);
            Blob label = GameHelper.getNthChild(0, row);
            GameHelper.setText((Blob)entries[i].slots[0], label);
            Blob detailLabel = GameHelper.getNthChild(1, row);
            GameHelper.setText((Blob)entries[i].slots[1], detailLabel);
          }
          else
          {
            // Surplus rows are taken from the end. Example: four rows and two entries remove row 3
            // at i = 2 and row 2 at i = 3.
            removeAt(list, rowCount - removed - 1);
            removed++;
          }
        }
        list.ints[1] = entryCount;
        GameLogic.setSpan((Blob)node.slots[14], 0, 0);
        Game.layoutGrid(list, node.ints[6], true);
        return;
      }
    case 1:
      {
        Blob names = new Blob(102);
        // The MG_Impl application property selects the offer type.
        Blob impl = new Blob(Game.loadAppProperty(stringToNode("MG_Impl")), 76);
        new Blob(Game.loadAppProperty(stringToNode("MG_Impl")), 76);
        int length = stringLength((short[])impl.slots[0]);
        int start = 0;
        // Trims spaces, tabs, newlines and carriage returns. Example: "  abc \n" has length 7,
        // start stops at 2 and end at 4, giving substring(2, 3) = "abc". An all-blank value leaves
        // start at length, so substring returns empty text.
        int end = length - 1;
        // trim leading and trailing whitespace
        for (; start < length; start++)
        {
          short ch = ((short[])impl.slots[0])[start];
          if ((ch != 32) && (ch != 9) && (ch != 10) && (ch != 13))
            break;
        }
        for (; end > start; end--)
        {
          short ch = ((short[])impl.slots[0])[end];
          if ((ch != 32) && (ch != 9) && (ch != 10) && (ch != 13))
            break;
        }
        // The text is rebuilt only when something was actually trimmed.
        if ((start > 0) || (end < length - 1))
          setNameBuffer(substring(start, end - start + 1, impl), impl);
        GameLogic.toLowerCase(impl);
        int type;
        // The names node's slots 0, 1, 3 and 2 map to types 0, 1, 2 and 3 in that order. An
        // unknown value also gives type 0.
        if (GameLogic.hasSameShape((Blob)names.slots[0], impl))
          type = 0;
        else if (GameLogic.hasSameShape((Blob)names.slots[1], impl))
          type = 1;
        else if (GameLogic.hasSameShape((Blob)names.slots[3], impl))
          type = 2;
        else if (GameLogic.hasSameShape((Blob)names.slots[2], impl))
          type = 3;
        else
          type = 0;
        node.ints[2] = type;
        // A non-zero type is kept only if some owned token equals some product from MG_PRODUCTS.
        // Otherwise it falls back to 0.
        if (node.ints[2] != 0)
        {
          // The product list is parsed once and cached in slots[2], with its count in ints[0].
          if ((Blob[])node.slots[2] == null)
          {
            Blob products = new Blob(Game.loadAppProperty(stringToNode("MG_PRODUCTS")), 76);
            int productCount = 0;
            // An empty or "NULL" product property is not split, so the count stays 0, the search
            // below finds nothing and the type is reset to 0.
            if (containsProduct(products, node))
            {
              Blob separator = new Blob(stringToNode(","), 76);
              Blob tokens = new Blob(products, separator, 156);
              Blob[] split = Game.splitLines(tokens, productCount = GameLogic.countMatches(tokens), node);
              node.slots[2] = split;
            }
            node.ints[0] = productCount;
          }
          if ((Blob[])node.slots[3] == null)
          {
            // The owned list is element 0 of the strings held by slots[0]'s slots[0]. It is split
            // on commas once and cached in slots[3], with its count in ints[1].
            Blob owned = (Blob)takeNextElement(0, (Blob)((Blob)node.slots[0]).slots[0]);
            Blob separator = new Blob(stringToNode(","), 76);
            Blob tokens = new Blob(owned, separator, 156);
            int tokenCount = GameLogic.countMatches(tokens);
            node.ints[1] = tokenCount;
            Blob[] split = Game.splitLines(tokens, node.ints[1], node);
            node.slots[3] = split;
          }
          boolean found;
          // The labelled block lets the nested loops stop at the first match with found set true;
          // leaving the block normally sets it false.
          search:
          {
            if (node.ints[0] > 0)
            {
              for (int i = 0; i < node.ints[1]; i++)
              {
                Blob owned = ((Blob[])node.slots[3])[i];
                for (int j = 0; j < node.ints[0]; j++)
                {
                  if (GameLogic.hasSameShape(((Blob[])node.slots[2])[j], owned))
                  {
                    found = true;
                    break search;
                  }
                }
              }
            }
            found = false;
          }
          if (!found)
            node.ints[2] = 0;
        }
        return;
      }
    case 4:
    case 14:
    case 49:
    case 124:
      {
        // Shared by tags 4, 14, 49 and 124: the title node in slots[13] gets the caption of
        // slots[4] and is sized to its frame (slots[13]'s slots[1]).
        Game.layoutItems(node);
        Blob source = (Blob)node.slots[4];
        Blob frame = (Blob)((Blob)node.slots[13]).slots[1];
        Blob title = (Blob)node.slots[13];
        GameHelper.setText(new Blob(GameHelper.getCaption(source), 76), title);
        Blob titleNode = (Blob)node.slots[13];
        GameLogic.setBoundsPositioned((short)0, (short)0, getExtent(frame), heightOf(frame), titleNode);
        return;
      }
    case 10:
      return;
    case 12:
      {
        // Blackjack table set-up (tag 12): the stake display, the table in slots[22] brought to
        // the front, tiles and the stack, then the chips.
        GameHelper.refreshStakeDisplay(node);
        Blob table = (Blob)node.slots[22];
        GameHelper.attachChild(node, table);
        GameHelper.bringContentToFront(table);
        if (node.tag != 48)
          Game.createTiles(node);
        else
          updateCells(node);
        Game.resetStack(node);
        // Cards and score labels are shown only while the round counter is in 5..7. Otherwise
        // every slot is disabled and the score boxes are hidden.
        int phase = Game.getCounterValue((Blob)node.slots[11]);
        if ((phase >= 5) && (phase <= 7))
        {
          updateLayoutBoth(false, node);
          setFlags(false, node);
        }
        else
        {
          GameLogic.setAllSlotsEnabled(false, node);
          GameLogic.hideScoreBoxes(node);
        }
        // Four chips are made. Each takes an image and ten frames from the image list in
        // slots[17], gets a two-keyframe buffer and a sprite, and gets an animation in
        // slots[21][9+i]. Entries 0..6 of slots[21] are used by setFlags and by the shared timer.
        for (int i = 0; i < 4; i++)
        {
          Blob chip = new Blob(39);
          GameHelper.attachChild((Blob)node.slots[22], chip);
          Blob images = (Blob)((Blob)node.slots[17]).slots[0];
          Blob image = (Blob)takeNextElement(0, images);
          chip.slots[2] = image;
          for (int j = 0; j < 10; j++)
            ((Blob[])chip.slots[3])[j] = (Blob)takeNextElement(1 + j, images);
          ((Blob[])node.slots[13])[i] = chip;
          // The entries at 4 and 5 are set to 1 and 0 after the buffer is created, as
          // buildSpriteRows does for its rows.
          short[] keyframes = GameLogic.createBuffer((short)2, (byte)2, (byte)0, (byte)2);
          keyframes[4] = 1;
          keyframes[5] = 0;
          ((short[][])node.slots[25])[i] = keyframes;
          Blob sprite = new Blob(140);
          Game.initNode((Blob)sprite.slots[0], 1, sprite);
          Game.initNode(chip, sprite.ints[0], sprite);
          setKeyframes(keyframes, sprite);
          ((Blob[])node.slots[14])[i] = sprite;
          Blob animation = new Blob(new Blob(16), 84);
          Game.addUnique(sprite, animation);
          ((Blob[])node.slots[21])[(9 + i)] = animation;
        }
        // Hand 0's stake fills stake slots 0..2. Hand 1's stake fills slots 2..3, and only when
        // the hand list holds more than one hand.
        GameHelper.setSlotAmount(0, 2, getHandStake(0, (Blob)node.slots[11]), node);
        if (GameLogic.getChildCount((Blob)((Blob)node.slots[11]).slots[7]) > 1)
          GameHelper.setSlotAmount(2, 3, getHandStake(1, (Blob)node.slots[11]), node);
        return;
      }
    case 19:
      GameHelper.refreshStakeDisplay(node);
      return;
    case 22:
      Game.layoutItems(node);
      if (node.tag != 22)
      {
        Game.updateSlots(node);
        return;
      }
      GameLogic.layoutSelf(node);
      return;
    case 26:
      readValueOf(node);
      Game.finalizeLayout((Blob)node.slots[12]);
      // Lays out the list in slots[12] with zero spacing and scrollbar style 1 (see setSprite).
      setSprite((Blob)node.slots[12], 4, 1);
      return;
    case 30:
    case 31:
      readValueOf(node);
      Game.layoutGrid((Blob)node.slots[12], node.ints[6], true);
      return;
    case 37:
      {
        Blob strings = (Blob)node.slots[2];
        // Toggle screens (tags 37, 109 and 157) put a mode-dependent value at position 1 and, when
        // mode is set, 11 at the -21 position, then place their label and run initToggleScreen.
        GameLogic.setValueAt((Blob)node.slots[12], 1, node.mode != 0 ? 26 : 27);
        GameLogic.setValueAt((Blob)node.slots[12], -21, node.mode != 0 ? 11 : -21);
        Blob label = (Blob)takeNextElement(5, strings);
        Game.layoutAt((Blob)node.slots[12], label, 2);
        initToggleScreen(node);
        return;
      }
    case 43:
      {
        readValueOf(node);
        Blob strings = (Blob)node.slots[2];
        // String indices are taken from the node's ints: 10 and 7 set the codes, 9 and 8 the text
        // and detail.
        Blob first = (Blob)takeNextElement(6, strings);
        Blob second = (Blob)takeNextElement(7, strings);
        GameLogic.setCode((short)node.ints[10], first);
        GameLogic.setCode((short)node.ints[7], second);
        Game.layoutGrid((Blob)node.slots[12], node.ints[6], true);
        Blob target = (Blob)takeNextElement(3, strings);
        takeNextElement(5, strings);
        Blob text = (Blob)takeNextElement(node.ints[9], strings);
        Blob detail = (Blob)takeNextElement(node.ints[8], strings);
        Blob area = (Blob)takeNextElement(5, strings);
        GameHelper.setText(text, target);
        GameLogic.layoutSlider(area, detail, false);
        return;
      }
    case 48:
      GameHelper.refreshStakeDisplay(node);
      return;
    case 65:
      Game.refreshLabels(node);
      return;
    case 69:
      updateModeOf(node);
      Game.playSound(0, false, GameHelper.getSoundNode());
      return;
    case 71:
      {
        readValueOf(node);
        Game.finalizeLayout((Blob)node.slots[12]);
        Blob strings = (Blob)node.slots[2];
        // The string indices for the title, the text and both soft keys come from ints[7..11], and
        // the keys' command flags from ints[9] and ints[6].
        GameHelper.setText((Blob)takeNextElement(node.ints[11], strings), (Blob)takeNextElement(3, strings));
        Blob text = (Blob)takeNextElement(node.ints[8], strings);
        GameLogic.layoutSlider((Blob)node.slots[12], text, true);
        Blob leftKey = ((Blob[])node.slots[3])[0];
        GameHelper.setText((Blob)takeNextElement(node.ints[10], strings), leftKey);
        GameLogic.setFlagAndPropagate(node.ints[9], leftKey);
        Blob rightKey = ((Blob[])node.slots[3])[1];
        GameHelper.setText((Blob)takeNextElement(node.ints[7], strings), rightKey);
        GameLogic.setFlagAndPropagate(node.ints[6], rightKey);
        return;
      }
    case 75:
      readValueOf(node);
      Game.finalizeLayout((Blob)node.slots[12]);
      return;
    case 93:
      {
        // Language menu (tag 93). After the common set-up, two children are reordered in the child
        // list of slots[5].
        initLanguageMenu(node);
        Blob head = GameHelper.getNthChild(0, (Blob)node.slots[5]);
        Blob first = ((Blob[])node.slots[13])[0];
        GameHelper.attachChild((Blob)node.slots[5], first);
        Blob firstList = (Blob)first.slots[1];
        // Sibling lists link through slots[0], with the list's slots[3] as first and slots[2] as
        // last. The first child is moved in right after the current head, and the tail is updated
        // when the head had no successor. Nothing moves when the list has a single child or the
        // child is already the head.
        if ((Blob)firstList.slots[2] != (Blob)firstList.slots[3] && first != head)
        {
          Game.moveChild(first, firstList);
          Blob next = (Blob)head.slots[0];
          if (next == null)
            firstList.slots[2] = first;
          first.slots[0] = next;
          head.slots[0] = first;
        }
        GameHelper.invalidate(first);
        Blob second = ((Blob[])node.slots[13])[1];
        GameHelper.attachChild((Blob)node.slots[5], second);
        Blob anchorNode = (Blob)node.slots[12];
        Blob secondList = (Blob)second.slots[1];
        // The second child is moved to just before the anchor node in slots[12]. When the anchor
        // has no previous sibling, the moved child becomes the list's first.
        if ((Blob)secondList.slots[2] != (Blob)secondList.slots[3] && second != anchorNode)
        {
          Game.moveChild(second, secondList);
          Blob previous = GameLogic.findPreviousSibling(anchorNode, secondList);
          second.slots[0] = anchorNode;
          if (previous != null)
            previous.slots[0] = second;
          else
            secondList.slots[3] = second;
        }
        GameHelper.invalidate(second);
        return;
      }
    case 95:
      Game.layoutItems(node);
      return;
    case 109:
      {
        GameLogic.setValueAt((Blob)node.slots[12], 1, node.mode != 0 ? 52 : 53);
        GameLogic.setValueAt((Blob)node.slots[12], -21, node.mode != 0 ? 11 : -21);
        Blob label = (Blob)takeNextElement(7, (Blob)node.slots[2]);
        Game.layoutAt((Blob)node.slots[12], label, 2);
        initToggleScreen(node);
        return;
      }
    case 115:
      node.slots[4] = null;
      node.slots[5] = null;
      return;
    case 116:
      initToggleScreen(node);
      return;
    case 118:
    case 170:
      readValueOf(node);
      return;
    case 122:
      {
        readValueOf(node);
        int selected = node.ints[7];
        short state = node.mode;
        // The entry matching ints[7] shows 7, and the other two entries show one of a
        // mode-dependent pair.
        GameLogic.setValueAt((Blob)node.slots[12], 4, selected == 0 ? 7 : state != 0 ? 28 : 29);
        GameLogic.setValueAt((Blob)node.slots[12], 6, selected == 2 ? 7 : state != 0 ? 54 : 55);
        GameLogic.setValueAt((Blob)node.slots[12], 3, selected == 1 ? 7 : state != 0 ? 62 : 63);
        GameLogic.setSpan((Blob)node.slots[12], 0, node.ints[6]);
        return;
      }
    case 128:
      GameHelper.refreshStakeDisplay(node);
      GameHelper.attachChild(node, (Blob)node.slots[19]);
      GameHelper.bringContentToFront((Blob)node.slots[19]);
      return;
    case 131:
      {
        readValueOf(node);
        Blob current = ((Blob[])node.slots[0])[0];
        // When the top screen is of kind 20, the item with code -33 is removed from the menu.
        if (current != null && Game.getKind(current) == 20)
        {
          int index = GameLogic.findChildSlot((Blob)node.slots[12], -33);
          if (index >= 0)
            removeAt((Blob)node.slots[12], index);
        }
        Blob options = (Blob)((Blob)Game.getGameRoot().slots[10]).slots[14];
        Blob toggle = (Blob)takeNextElement(5, (Blob)node.slots[2]);
        // The sound toggle grid is set to 1 when sound is on and 0 when it is off, and the next
        // grid follows options.ints[0].
        Game.layoutGrid(toggle, GameHelper.isSoundOn() ? 1 : 0, true);
        Game.layoutGrid((Blob)takeNextElement(6, (Blob)node.slots[2]), options.ints[0], true);
        GameLogic.setSpan((Blob)node.slots[12], 8, node.ints[6]);
        Blob selectedItem = GameHelper.getItemAt(((Blob)node.slots[12]).ints[2], (Blob)node.slots[12]);
        Blob leftKey = ((Blob[])node.slots[3])[0];
        // The left key's flag state follows whether the selected item's index byte is -1.
        GameHelper.updateFlagState((byte)selectedItem.index == -1, leftKey);
        return;
      }
    case 132:
      {
        Game.layoutItems(node);
        Blob strings = (Blob)((Blob)node.slots[6]).slots[0];
        Blob titleLabel = (Blob)takeNextElement(3, strings);
        Blob title = new Blob((Blob)takeNextElement(9, strings), 76);
        Blob levelName = (Blob)takeNextElement(10 + GameLogic.getLevel((Blob)node.slots[13]), strings);
        // The title becomes "T (L)" for base title T and level name L; L is string 10 plus the
        // level index.
        appendText(stringToNode(" ("), title);
        appendText(levelName, title);
        appendText(stringToNode(")"), title);
        GameHelper.setText(title, titleLabel);
        Blob countLabel = (Blob)takeNextElement(4, strings);
        GameHelper.setText(new Blob(1, 76), countLabel);
        Blob scoreLabel = (Blob)takeNextElement(5, strings);
        GameHelper.setText(new Blob(Game.getMaxCount((Blob)node.slots[13]), 76), scoreLabel);
        Game.updateCountDisplay(node);
        return;
      }
    case 136:
      readValueOf(node);
      return;
    case 137:
      {
        readValueOf(node);
        Blob strings = (Blob)node.slots[2];
        Game.layoutGrid((Blob)node.slots[12], node.ints[6], true);
        Blob text = (Blob)takeNextElement(9, strings);
        GameLogic.layoutSlider((Blob)takeNextElement(4, strings), text, true);
        return;
      }
    case 146:
      initLanguageMenu(node);
      return;
    case 152:
      {
        readValueOf(node);
        // Without an offer (ints[2] of the offer node is 0), the item with code -23 is dropped
        // from the menu.
        boolean available = ((Blob)((Blob)Game.getGameRoot().slots[10]).slots[11]).ints[2] != 0;
        if (!available)
        {
          int index = GameLogic.findChildSlot((Blob)node.slots[12], -23);
          if (index >= 0)
            removeAt((Blob)node.slots[12], index);
        }
        GameLogic.setSpan((Blob)node.slots[12], 0, node.ints[6]);
        return;
      }
    case 157:
      {
        GameLogic.setValueAt((Blob)node.slots[12], 1, node.mode != 0 ? 60 : 61);
        GameLogic.setValueAt((Blob)node.slots[12], -21, node.mode != 0 ? 11 : -21);
        Blob label = (Blob)takeNextElement(6, (Blob)node.slots[2]);
        Game.layoutAt((Blob)node.slots[12], label, 2);
        initToggleScreen(node);
        return;
      }
    case 160:
      updateModeOf(node);
      return;
    case 163:
      {
        // Choice popup (tag 163). The list is sized to its widest label with at most two visible
        // rows. When it scrolls, 11 px are added for the scrollbar, and the frame and background
        // grow upward by the height change.
        Blob list = (Blob)node.slots[13];
        GameHelper.keepOfferedChoices(list, (Blob)node.slots[4]);
        int rows = list.ints[1];
        short maxWidth = 0;
        Blob items = (Blob)node.slots[13];
        for (int i = items.ints[1] - 1; i >= 0; i--)
        {
          short width = ((short[])GameHelper.getNthChild(0, ((Blob[])items.slots[4])[i]).slots[5])[0];
          if (width > maxWidth)
            maxWidth = width;
        }
        short rowHeight = heightOf(((Blob[])list.slots[4])[0]);
        boolean scrolling = rows > 2;
        int visibleRows = scrolling ? 2 : rows;
        int width = maxWidth;
        int height = visibleRows * rowHeight;
        // Example: three 16 px rows with a widest label of 80 scroll, so the list becomes 91 by
        // 32.
        if (scrolling)
          width = maxWidth + 11;
        int deltaWidth = width - getExtent(list);
        int deltaHeight = height - heightOf(list);
        GameLogic.setSize((short)width, (short)height, list);
        for (int i = 0; i < rows; i++)
        {
          Blob label = GameHelper.getNthChild(0, ((Blob[])list.slots[4])[i]);
          GameLogic.setSize(maxWidth, heightOf(label), label);
        }
        Game.setActive(scrolling, GameHelper.getNthChild(1, list));
        Blob frame = (Blob)node.slots[12];
        // y moves up by deltaHeight while the height grows by the same amount, so the bottom edge
        // stays where it was.
        Game.setRect(GameLogic.getX((Blob)node.slots[12]), (short)(GameLogic.getY((Blob)node.slots[12]) - deltaHeight),
            (short)(getExtent((Blob)node.slots[12]) + deltaWidth), (short)(heightOf((Blob)node.slots[12]) + deltaHeight), frame);
        Blob background = (Blob)node.slots[10];
        Game.setRect(GameLogic.getX((Blob)node.slots[10]), (short)(GameLogic.getY((Blob)node.slots[10]) - deltaHeight),
            (short)(getExtent((Blob)node.slots[10]) + deltaWidth), (short)(heightOf((Blob)node.slots[10]) + deltaHeight), background);
        Game.layoutItems(node);
        setSprite(list, 0, 0);
        for (int i = rows - 1; i >= 0; i--)
          GameLogic.setFlags(false, false, GameHelper.getItemAt(i, list));
        GameLogic.selectListItem(0, false, list);
        return;
      }
    case 167:
      {
        Blob source = (Blob)node.slots[11];
        Blob target = (Blob)node.slots[10];
        // The target in slots[10] takes the bounds of slots[11]. The item's flag and mode become
        // the codes of slots[15] and slots[14].
        GameLogic.setBoundsPositioned(GameLogic.getX(source), GameLogic.getY(source), getExtent(source), heightOf(source), target);
        Blob item = (Blob)node.slots[4];
        GameLogic.setCode(item.flag, (Blob)node.slots[15]);
        GameLogic.setCode(item.mode, (Blob)node.slots[14]);
        Game.layoutGrid((Blob)node.slots[16], 0, true);
        GameLogic.layoutSlider((Blob)node.slots[13], GameHelper.getCaption(item), false);
        Game.layoutItems(node);
        return;
      }
    case 175:
      updateModeOf(node);
      return;
    case 178:
      {
        Blob strings = (Blob)((Blob)node.slots[6]).slots[0];
        Blob item = (Blob)node.slots[4];
        Blob titleLabel = (Blob)takeNextElement(5, strings);
        Blob title = (Blob)item.slots[4];
        GameHelper.setText(new Blob(title, 76), titleLabel);
        Blob body = ((Blob[])((Blob)node.slots[13]).slots[4])[0];
        GameHelper.setText(new Blob(GameHelper.getCaption(item), 76), body);
        short titleHeight;
        // An empty title takes no height.
        if (Game.isEmptyData(title))
          titleHeight = 0;
        else
          titleHeight = heightOf(titleLabel);
        int bodyHeight = heightOf(body);
        short top = (short)(GameLogic.getY(titleLabel) + titleHeight);
        // Title plus body is capped below 103 px, and the body is rounded down to whole 16 px
        // lines. Example: title 16 and body 120 total 136, so the body becomes 87, the list 80,
        // the frame 96 and the panel 104.
        if (titleHeight + bodyHeight >= 103)
          bodyHeight = 103 - titleHeight;
        short listHeight = (short)(bodyHeight / 16 * 16);
        short frameHeight = (short)(listHeight + titleHeight);
        short panelHeight = (short)(frameHeight + 8);
        GameLogic.setSize((short)152, panelHeight, (Blob)node.slots[10]);
        GameLogic.setSize((short)128, frameHeight, (Blob)node.slots[12]);
        GameLogic.setBoundsPositioned((short)0, (short)15, (short)128, (short)129, (Blob)node.slots[10]);
        Game.setRect((short)4, top, (short)120, listHeight, (Blob)node.slots[13]);
        GameLogic.layoutSlider((Blob)node.slots[13], GameHelper.getCaption(item), false);
        if (GameHelper.isMatched(12, item))
          GameLogic.setLevelByte((byte)1, body);
        int[] offset = new int[2];
        offset[0] = 0;
        // The slide-in starts panel height minus 20 above its end. With a 104 px panel the offset
        // is -84.
        offset[1] = -(panelHeight - 20);
        Game.packSamples(1, (short)1, offset, (short[])((Blob)takeNextElement(Game.getSlideInTrack(node), strings)).slots[2]);
        Game.layoutItems(node);
        return;
      }
    case 181:
      {
        readValueOf(node);
        Game.finalizeLayout((Blob)node.slots[12]);
        Blob text = new Blob(76);
        appendText((Blob)takeNextElement(6, (Blob)node.slots[2]), text);
        Blob dot = new Blob(stringToNode("."), 76);
        Blob version = new Blob((byte)1);
        appendText(dot, version);
        appendText(new Blob((byte)47), version);
        appendText(dot, version);
        appendText(new Blob((short)74), version);
        Blob versionText = new Blob(version, 76);
        Blob shown;
        // The version assembled above is compared with the MIDlet-Version application property. On
        // a mismatch "-Error" is appended before it is shown.
        if (GameLogic.hasSameShape(versionText, new Blob(Game.loadAppProperty(stringToNode("MIDlet-Version")), 76)))
        {
          shown = versionText;
        }
        else
        {
          appendText(stringToNode("-Error"), versionText);
          shown = versionText;
        }
        appendText(new Blob(shown, 76), text);
        appendText((Blob)takeNextElement(7, (Blob)node.slots[2]), text);
        GameLogic.layoutSlider((Blob)node.slots[12], text, true);
        return;
      }
    default:
      {
        // Game screen default: labels are refreshed and the left key disabled.
        Game.refreshLabels(node);
        GameHelper.updateFlagState(false, ((Blob[])node.slots[3])[0]);
        Blob timer = (Blob)node.slots[6];
        // A pending stake flagged in the timer's shortValues[1] is retaken once, and the flag is
        // cleared so a later set-up does not repeat it.
        if (timer.shortValues[1] != 0)
        {
          GameLogic.retakeStake(timer, (Blob)timer.slots[5]);
          timer.shortValues[1] = 0;
        }
        // The inner view in slots[4] is set up through this same method before the timer and soft
        // keys are refreshed.
        dispatchState((Blob)node.slots[4]);
        GameLogic.refreshTimer((Blob)node.slots[6]);
        updateSoftKeys(node);
        return;
      }
    }
  }

  public static Blob appendText(Blob text, Blob target)
  {
    return appendShorts((short[])text.slots[0], target);
  }

  /**
   * Sends event -128 with argument 1 for gaining focus and 0 for losing it, bubbling from the node
   * itself.
   */
  private static void sendFocusEvent(boolean focused, Blob node)
  {
    dispatchEvent(node, -128, focused ? 1 : 0, node);
  }

  /**
   * Advances a round by one state for the game of this tag: tag 42 is the five-card game, tag 174
   * the grid game and any other tag the blackjack table. Each branch picks the next state from the
   * current one (ints[4]) and the key, runs that state's action, stores the state and refreshes
   * the timer. Reaching the final state ends the round through Game.updateModeCheck with ints[1]
   * set to 6.
   */
  public static void advanceGameState(int key, Blob game)
  {
    short tag = game.tag;
    if (tag != 42)
    {
      if (tag != 174)
      {
        // While the game is busy the key is dropped and the state does not change.
        if (!GameLogic.isBusy(game))
        {
          int state = getState(game);
          int next;
          // State 1: key 65 resets to 0. Otherwise a shoe below its limit leads to 2 (new shoe),
          // and a full one to 3.
          if (state == 1)
          {
            if (key == 65)
              next = 0;
            else if (Game.isBelowLimit(game))
              next = 2;
            else
              next = 3;
          }
          else if (state == 10)
          {
            // State 10 leads to 11 when the balance covers half the stake rounded up, the dealer's
            // second card has rank 12 (an ace, as handValue counts it) and the player has no
            // natural. With no natural on either side play goes to 15, and otherwise to 22.
            if (getBalance(game) >= getCountSpan(game) + 1 >> 1 && (GameLogic.getSlotValue(1, (Blob)game.slots[6]) & 0x3C) >> 2 == 12
                && !GameLogic.isNatural((Blob)game.slots[7]))
              next = 11;
            else if (!GameLogic.isNatural((Blob)game.slots[6]) && !GameLogic.isNatural((Blob)game.slots[7]))
              next = 15;
            else
              next = 22;
          }
          else if (state == 11)
          {
            // Key 16 leads to 12, the settlement of the half stake. Otherwise a dealer natural
            // ends play at 22.
            if (key == 16)
              next = 12;
            else if (GameLogic.isNatural((Blob)game.slots[6]))
              next = 22;
            else
              next = 15;
          }
          else if (state == 12)
          {
            if (GameLogic.isNatural((Blob)game.slots[6]))
              next = 22;
            else
              next = 13;
          }
          else if (state == 15)
          {
            // Player decision: key 15 draws (17), 19 stands (16), 14 doubles (18), and any other
            // key splits (19).
            if (key == 15)
              next = 17;
            else if (key == 19)
              next = 16;
            else if (key == 14)
              next = 18;
            else
              next = 19;
          }
          else if (state == 16)
          {
            Blob hands = (Blob)game.slots[7];
            // hands.flag is the active hand and hands.mode the number of hands. Another hand after
            // this one leads to 20, which advances to it; after the last hand the dealer plays at
            // 22.
            if ((byte)hands.flag + 1 < (byte)hands.mode)
              next = 20;
            else
              next = 22;
          }
          else if (state >= 17 && state <= 19)
          {
            next = 21;
          }
          else if (state == 21)
          {
            // A hand with one card (just made by a split) first draws its second card at 17.
            // Otherwise it plays on at 15 or stands at 16.
            if (countOf(GameLogic.getChildAt(-1, (Blob)game.slots[7])) == 1)
              next = 17;
            else if (GameHelper.canActAgain(game))
              next = 15;
            else
              next = 16;
          }
          else if (state == 22)
          {
            // Bits 6..7 of the dealer's first card hold its face state. A value of 0 leads to the
            // reveal at 23, which returns here through 25.
            if ((GameLogic.getSlotValue(0, (Blob)game.slots[6]) & 0xC0) >> 6 == 0)
            {
              next = 23;
            }
            else
            {
              // The dealer draws only while some player hand is not bust, the player has no
              // natural and the dealer holds fewer than seven cards.
              boolean allBust = true;
              for (int i = 0; i < GameLogic.getChildCount((Blob)game.slots[7]); i++)
              {
                boolean bust = handValue(false, false, GameLogic.getChildAt(i, (Blob)game.slots[7])) > 21;
                if (!bust)
                  allBust = false;
              }
              if (!allBust && !GameLogic.isNatural((Blob)game.slots[7]) && countOf((Blob)game.slots[6]) < 7)
              {
                boolean bust = handValue(false, false, (Blob)game.slots[6]) > 21;
                // The dealer draws (24) while not bust and below 17 with an ace counted as eleven
                // where it fits. Example: ace and 6 is a soft 17, so the dealer stands and the
                // round ends at 26.
                if (!bust && handValue(true, false, (Blob)game.slots[6]) < 17)
                  next = 24;
                else
                  next = 26;
              }
              else
              {
                next = 26;
              }
            }
          }
          else if (state == 23)
            next = 25;
          else if (state == 25)
            next = 22;
          else if (state == 20)
            next = 17;
          else
            next = state + 1;
          // Actions run on entering next. States without a case only record the new state.
          switch (next)
          {
          case 2:
            GameHelper.newShoe(game);
            break;
          case 3:
            GameLogic.addCard(GameHelper.drawCard(game), (Blob)game.slots[7]);
            break;
          case 5:
            {
              short card = GameHelper.drawCard(game);
              short dealt = card;
              // The dealer's card gets type 0 unless ints[0] is 2, in which case it is dealt as
              // drawn.
              if (game.ints[0] != 2)
                dealt = Game.withType(card, 0);
              GameLogic.addCard(dealt, (Blob)game.slots[6]);
              break;
            }
          case 7:
            GameLogic.addCard(GameHelper.drawCard(game), (Blob)game.slots[7]);
            break;
          case 9:
            dealCard(game);
            break;
          // Settlement of the half stake. Example: a stake of 5 gives (5 + 1) >> 1 = 3, paid as +6
          // on a dealer natural and -3 otherwise.
          case 12:
            {
              int factor;
              if (GameLogic.isNatural((Blob)game.slots[6]))
                factor = 2;
              else
                factor = -1;
              int amount = factor * (getCountSpan(game) + 1 >> 1);
              GameLogic.addToBalance(amount, (Blob)game.slots[5]);
              // ints[2] and ints[5] both accumulate the amount; deductStake and applyStep also
              // update ints[2].
              game.ints[2] = game.ints[2] + amount;
              game.ints[5] = game.ints[5] + amount;
              break;
            }
          case 17:
            GameLogic.addCard(GameHelper.drawCard(game), (Blob)game.slots[7]);
            break;
          // Double: one more stake, one card, and flag 1 on the active hand. getHandStake counts
          // such a hand twice and updateLayoutBoth drops its third card by 5 px.
          case 18:
            {
              deductStake(game);
              short card = GameHelper.drawCard(game);
              Blob hands = (Blob)game.slots[7];
              GameLogic.addCard(card, hands);
              ((Blob[])hands.slots[0])[(byte)hands.flag].flag = 1;
              break;
            }
          // Split: the active hand's last card is removed (its count drops by one) and starts a
          // new hand at index hands.mode, and the hand count rises. Example: a hand of two eights
          // keeps one eight and the other starts the new hand.
          case 19:
            {
              deductStake(game);
              Blob hands = (Blob)game.slots[7];
              Blob hand = ((Blob[])hands.slots[0])[(byte)hands.flag];
              short[] cards = (short[])hand.slots[0];
              byte last = (byte)((byte)hand.mode - 1);
              hand.mode = last;
              short card = cards[last];
              Blob[] allHands = (Blob[])hands.slots[0];
              byte newIndex = (byte)hands.mode;
              hands.mode = (byte)(newIndex + 1);
              Blob split = allHands[newIndex];
              GameHelper.resetHands(split);
              GameLogic.addCard(card, split);
              break;
            }
          case 20:
            {
              Blob hands = (Blob)game.slots[7];
              hands.flag = (byte)((byte)hands.flag + 1);
              break;
            }
          case 23:
            {
              Blob dealer = (Blob)game.slots[6];
              ((short[])dealer.slots[0])[0] = Game.withType(((short[])dealer.slots[0])[0], 3);
              break;
            }
          case 24:
            dealCard(game);
            break;
          default:
            break;
          }
          // The state is stored before the timer refresh, so the refresh sees the new state.
          game.ints[4] = next;
          GameLogic.refreshTimer(game);
          if (next == 26)
          {
            Game.updateModeCheck(game);
            game.ints[1] = 6;
            GameLogic.refreshTimer(game);
          }
        }
        return;
      }
      if (!GameLogic.isBusy(game))
      {
        int state = game.ints[4];
        int next;
        // Key 46 resets to 0, keys 47, 48 and 64 jump to 2, key 65 goes to 1, and any other key
        // steps forward.
        if (46 == key)
        {
          next = 0;
        }
        else if (47 != key && 48 != key && 64 != key)
        {
          if (65 == key)
            next = 1;
          else
            next = state + 1;
        }
        else
        {
          next = 2;
        }
        switch (next)
        {
        case 3:
          // For each of the three rows, the previous draw in columns 7..9 moves to columns 0..2, a
          // new draw fills 7..9, and 3..6 get values not used in either.
          for (int row = 0; row < 3; row++)
          {
            boolean[] free = new boolean[10];
            for (int i = 0; i < free.length; i++)
              free[i] = true;
            for (int i = 0; i <= 2; i++)
            {
              int value = GameLogic.getGridValue(row, 7 + i, game);
              GameLogic.setGridValue(row, i, value, game);
              free[value] = false;
            }
            // A non-zero shortValues[3] skips the new draw and keeps columns 7..9 as they are.
            if (game.shortValues[3] == 0)
            {
              for (int column = 7; column <= 9; column++)
              {
                // The roll picks the first value whose cumulative threshold in this row's ten
                // entries reaches it. Example: row 0 with roll 1600 passes 0 and 0 and stops at
                // value 2. A roll above entry 8 (7900 in row 0) leaves the value at 9.
                short roll = GameLogic.randomInRange((short)1, (short)10000);
                int value = 9;
                for (int i = 0; i < 9; i++)
                {
                  if (roll <= thresholds[row * 10 + i])
                  {
                    value = i;
                    break;
                  }
                }
                GameLogic.setGridValue(row, column, value, game);
                free[value] = false;
              }
            }
            // At most six of the ten values are marked used, so at least four remain and columns
            // 3..6 are always filled.
            int column = 3;
            for (int i = 0; i < 10 && column <= 6; i++)
            {
              if (free[i])
              {
                GameLogic.setGridValue(row, column, i, game);
                column++;
              }
            }
          }
          break;
        default:
          break;
        }
        game.ints[4] = next;
        GameLogic.refreshTimer(game);
        if (next == 4)
        {
          Game.updateModeCheck(game);
          game.ints[1] = 6;
          GameLogic.refreshTimer(game);
        }
      }
      return;
    }
    if (!GameLogic.isBusy(game))
    {
      int state = game.ints[4];
      int next;
      if (65 == key)
      {
        next = 0;
      }
      else if (73 != key && 64 != key)
      {
        // From state 15, an ints[0] of 4 jumps to state 8 and sets ints[0] to -1, so the jump
        // happens only once.
        if (state == 15 && game.ints[0] == 4)
        {
          next = 8;
          game.ints[0] = -1;
        }
        else if (state == 17)
        {
          next = 1;
        }
        else
        {
          next = state + 1;
        }
      }
      else
      {
        next = 2;
      }
      Blob hand = (Blob)game.slots[6];
      // State 1 deals a new hand. States 3..7 and 11..15 each pack one of the five card slots,
      // 0..4 in order.
      if (next == 1)
      {
        GameHelper.dealHand(game);
      }
      else if (next >= 3 && next <= 7)
      {
        GameLogic.packSlot(next - 3, hand);
      }
      else if (next == 10)
      {
        // replace every card that is not held
        for (int i = 0; i < 5; i++)
        {
          // Each card not held (Game.testFlag) is replaced by the next deck card. The deck cursor
          // in shortValues[3] advances once per replaced card.
          if (!Game.testFlag(i, game))
          {
            Blob cards = (Blob)game.slots[6];
            short[] deck = (short[])game.slots[7];
            short position = game.shortValues[3];
            game.shortValues[3] = (short)(position + 1);
            short card = deck[position];
            ((short[])cards.slots[0])[i] = card;
          }
        }
      }
      else if (next >= 11 && next <= 15)
      {
        GameLogic.packSlot(next - 11, hand);
      }
      game.ints[4] = next;
      GameLogic.refreshTimer(game);
      // At the end of the round the 0x200 mark bit is cleared on all five cards before the round
      // closes.
      if (next == 16)
      {
        for (int i = 4; i >= 0; i--)
        {
          short card = setMarkBit(GameLogic.getSlotValue(i, hand), false);
          ((short[])hand.slots[0])[i] = card;
        }
        Game.updateModeCheck(game);
        game.ints[1] = 6;
        GameLogic.refreshTimer(game);
      }
    }
  }

  /**
   * Builds one animated sprite per visible row of source, plus an optional header row, into
   * screen.slots[7] with keyframes in slots[11], and adds each to animation group 0 (primary) or 1
   * of slots[10]. It returns the largest row height value, or -1 when there are no rows.
   */
  public static int buildSpriteRows(boolean primary, boolean withHeader, Blob source, Blob screen)
  {
    Game.clearBuffers(screen);
    screen.slots[11] = new short[8][];
    screen.slots[7] = new Blob[8];
    int maxHeight = -1;
    int rows = 0;
    int headerRows = withHeader ? 1 : 0;
    int firstRow = 0;
    compute:
    {
      if (source != null)
      {
        short scrolling = source.shortValues[1];
        short visible;
        if (source.shortValues[1] != 0)
          visible = heightOf((Blob)source.slots[7]);
        else
          visible = getExtent((Blob)source.slots[7]);
        if (scrolling != 0)
        {
          short content;
          if (source.shortValues[1] != 0)
            content = GameHelper.getContentHeight(source);
          else
            content = computeWidthDelta(source);
          // When the content overflows the viewport, only the rows that fit are animated. The row
          // pitch is item 1's y, the gap is the pitch minus item 0's height, and firstRow is the
          // scroll offset divided by the pitch.
          if (visible < content)
          {
            short rowHeight = GameLogic.getY(((Blob[])source.slots[4])[1]);
            int gap = rowHeight - heightOf(((Blob[])source.slots[4])[0]);
            short scroll;
            if (source.shortValues[1] != 0)
              scroll = ((Blob)source.slots[7]).shortValues[0];
            else
              scroll = ((Blob)source.slots[7]).pos;
            // Example: visible 48, pitch 16 and item height 14 give a gap of 2 and rows = 50 / 16
            // = 3; a scroll of 32 gives firstRow = 2.
            rows = (visible + gap) / rowHeight;
            firstRow = scroll / rowHeight;
            break compute;
          }
        }
        // Without overflow, each item gets a row. A source that does not scroll is animated as one
        // row holding the whole source.
        int count = source.ints[1];
        rows = count;
        if (scrolling == 0 && count > 0)
          rows = 1;
      }
    }
    for (int i = 0; i < rows + headerRows; i++)
    {
      Blob layouts = (Blob)((Blob)screen.slots[8]).slots[0];
      // Row i is delayed by i * 50 time units.
      int distance = 0 - i;
      int absDistance = distance;
      if (distance < 0)
        absDistance = -distance;
      int shift = absDistance * 50;
      int layoutIndex;
      // Rows alternate layouts by parity: 2 and 1 for primary, 4 and 3 otherwise.
      if (primary)
        layoutIndex = absDistance % 2 == 0 ? 2 : 1;
      else
        layoutIndex = absDistance % 2 == 0 ? 4 : 3;
      Blob layout = (Blob)takeNextElement(layoutIndex, layouts);
      // Layout ints: [0] the frame count, [1] a height added below, [2] the frame index, [3] a
      // non-zero value to flip, and from [4] pairs of x and time for each frame.
      short frames = (short)((int[])layout.slots[0])[0];
      short frameIndex = (short)((int[])layout.slots[0])[2];
      boolean flipped = ((int[])layout.slots[0])[3] != 0;
      ((short[][])screen.slots[11])[i] = GameLogic.createBuffer(frames, (byte)2, (byte)0, (byte)2);
      ((short[][])screen.slots[11])[i][4] = 1;
      ((short[][])screen.slots[11])[i][5] = 0;
      short position = 4;
      for (int j = 0; j < frames; j++)
      {
        int[] point = new int[2];
        point[0] = ((int[])layout.slots[0])[position];
        point[1] = 0;
        int time = ((int[])layout.slots[0])[position + 1];
        int frameTime = time;
        // The first keyframe keeps its own time, so only the later frames carry the row's delay.
        if (j != 0)
          frameTime = time + shift;
        Game.packSamples(j, (short)frameTime, point, ((short[][])screen.slots[11])[i]);
        position += 2;
      }
      // The height uses the row count, not the row index, so every row gets the same value.
      // Example: 3 rows with layout[1] = 200 give (2 + 1) * 50 + 200 = 350.
      int span = 0 - (rows - 1);
      int absSpan = span;
      if (span < 0)
        absSpan = -span;
      int clamped = absSpan;
      if (0 > absSpan)
        clamped = 0;
      int height = (clamped + 1) * 50 + ((int[])layout.slots[0])[1];
      ((Blob[])screen.slots[7])[i] = new Blob(140);
      Blob sprite = ((Blob[])screen.slots[7])[i];
      Game.initNode((Blob)sprite.slots[0], frameIndex, sprite);
      // The header row shows screen.slots[9]. The other rows show item i - headerRows + firstRow
      // of a scrolling source, or the source itself.
      if (i == 0 && withHeader)
      {
        Blob header = (Blob)screen.slots[9];
        Blob target = ((Blob[])screen.slots[7])[i];
        Game.initNode(header, target.ints[0], target);
      }
      else
      {
        Blob row;
        if (source.shortValues[1] != 0)
          row = ((Blob[])source.slots[4])[i - headerRows + firstRow];
        else
          row = source;
        Blob target = ((Blob[])screen.slots[7])[i];
        Game.initNode(row, target.ints[0], target);
      }
      GameLogic.setFlipped(flipped, ((Blob[])screen.slots[7])[i]);
      setKeyframes(((short[][])screen.slots[11])[i], ((Blob[])screen.slots[7])[i]);
      if (primary)
        Game.addUnique(((Blob[])screen.slots[7])[i], ((Blob[])screen.slots[10])[0]);
      else
        Game.addUnique(((Blob[])screen.slots[7])[i], ((Blob[])screen.slots[10])[1]);
      if (height > maxHeight)
        maxHeight = height;
    }
    return maxHeight;
  }

  /**
   * Tries three tiers in order: the -65 toggle command, then navigation commands, then settings
   * commands. It returns whether any tier accepted the command.
   */
  public static boolean handleCommand(int command, Blob screen)
  {
    boolean handled = true;
    Blob owner = (Blob)screen.slots[0];
    if (command == -65)
    {
      Blob menu = (Blob)screen.slots[0];
      Blob current = getListTail(menu);
      // -65 acts only when the top screen in the menu has bit 4 set in its ints[3].
      boolean hasToggle = current != null && hasFlag(4, current);
      if (hasToggle)
      {
        int kind = Game.getKind(current);
        boolean toggled = GameLogic.isRoundIdle(current);
        int commandId;
        // Each screen kind has an on and off command pair, picked by whether the round is idle.
        // These are the same pairs that updateSoftKeys puts on the right key.
        if (kind == 44)
          commandId = toggled ? 25 : 23;
        else if (kind == 45)
          commandId = toggled ? 40 : 39;
        else if (kind == 43)
          commandId = toggled ? 59 : 57;
        else if (toggled)
          commandId = 51;
        else
          commandId = 50;
        Game.appendToList(GameLogic.createScreen(commandId, screen), menu);
      }
      if (hasToggle)
        GameHelper.displayScreen(getListTail(owner), (Blob)screen.slots[1]);
    }
    else
    {
      handled = false;
    }
    boolean result = handled;
    if (!handled)
    {
      boolean matched = true;
      Blob menu = (Blob)screen.slots[0];
      switch (command)
      {
      case -70:
        GameHelper.popScreen(screen);
        break;
      case -69:
        {
          int[] ids = new int[7];
          ids[0] = -13;
          ids[1] = -14;
          ids[2] = -12;
          ids[3] = -2;
          ids[4] = -11;
          ids[5] = -5;
          ids[6] = 0;
          // The id list ends at its 0 entry. Ids for which createScreen returns null are skipped.
          for (int i = 0; ids[i] != 0; i++)
          {
            Blob item = GameLogic.createScreen(ids[i], screen);
            if (item != null)
            {
              Blob backing = GameLogic.getLanguageSetting();
              // An item of kind 8 is added only when the language backing's mode (or the default
              // mode when that mode is 2) is 2 and getHeight of the backing is also 2.
              if (Game.getKind(item) == 8)
              {
                short value;
                if ((value = backing.mode) == 2)
                  value = GameHelper.getDefaultMode();
                if (value != 2 || getHeight(backing) != 2)
                  continue;
              }
              Game.appendToList(item, (Blob)screen.slots[0]);
            }
          }
          GameHelper.displayScreen(getListTail((Blob)screen.slots[0]), (Blob)screen.slots[1]);
          break;
        }
      case -68:
        GameHelper.popScreensUntil(0, menu);
        GameHelper.showScreen(GameLogic.createScreen(-13, screen), screen);
        break;
      case -67:
        {
          Blob current = getListTail((Blob)screen.slots[0]);
          if (current != null)
            GameHelper.displayScreen(current, (Blob)screen.slots[1]);
          break;
        }
      case -61:
        GameHelper.popScreen(screen);
        break;
      case -47:
        GameHelper.popScreensUntil(0, menu);
        break;
      case -31:
      case -30:
        {
          Blob panel = getMoreGamesOffer();
          GameHelper.releaseMemory();
          Blob url = new Blob(GameHelper.getUrl((Blob)panel.slots[1]), 76);
          // -31 adds the offer's URL suffix to the property name, while -30 uses the plain name.
          if (command == -31)
            setNameBuffer(GameHelper.getUrlSuffix((Blob)panel.slots[1]), url);
          GameHelper.releaseMemory();
          Blob resolved = Game.loadAppProperty(url);
          boolean launched;
          // A property value of "NULL" or an empty value counts as no link.
          if (GameLogic.hasSameShape(stringToNode("NULL"), resolved))
          {
            launched = false;
          }
          else if (Game.isEmptyData(resolved))
          {
            launched = false;
          }
          else
          {
            GameMidlet app = midlet;
            String address = GameLogic.toStringValue(resolved);
            boolean requested = false;
            String setting = GameLogic.toStringValue(Game.loadAppProperty(stringToNode("Browser-Launch-Enabled")));
            // The browser is launched only when the Browser-Launch-Enabled property is exactly
            // "1".
            if (setting != null && setting.equals("1"))
            {
              try
              {
                // In MIDP a true result from platformRequest means the application must exit
                // before the request is served, so it exits here.
                if (app.platformRequest(address))
                  Game.exitApp(app);
                requested = true;
              }
              catch (Throwable e)
              {
              }
            }
            // Any throwable from the request leaves requested false.
            launched = requested;
          }
          // Without a launch, -68 returns to the first screen and shows screen -13.
          if (!launched)
            GameLogic.checkKey(-68, screen);
          break;
        }
      case 7:
        GameHelper.popScreensUntil(20, menu);
        GameLogic.checkKey(-61, screen);
        break;
      case 29:
        GameHelper.popScreensUntil(0, menu);
        GameHelper.showScreen(GameLogic.createScreen(4, screen), screen);
        break;
      case 55:
        GameHelper.popScreensUntil(0, menu);
        GameHelper.showScreen(GameLogic.createScreen(6, screen), screen);
        break;
      case 63:
        GameHelper.popScreensUntil(0, menu);
        GameHelper.showScreen(GameLogic.createScreen(3, screen), screen);
        break;
      default:
        {
          Blob target = GameLogic.createScreen(command, screen);
          if (target != null)
          {
            GameHelper.showScreen(target, screen);
            break;
          }
          matched = false;
          break;
        }
      }
      result = matched;
    }
    if (!result)
    {
      Blob root = Game.getGameRoot();
      Blob options = Game.getOptions();
      boolean matched = true;
      switch (command)
      {
      case -66:
        GameHelper.resetStatsAndWallet(root);
        GameLogic.checkKey(-61, screen);
        break;
      case -64:
        {
          // Writes save records 0, 1 and 2 (options, the slots[10] data at 15, the wallet), then
          // gives focus to the focused node, if any.
          Blob menuRoot = GameHelper.getSaveStore();
          saveRecord(0, menuRoot);
          saveRecord(1, menuRoot);
          saveRecord(2, menuRoot);
          Blob focused = (Blob)((Blob)screen.slots[1]).slots[0];
          if (focused != null)
            GameLogic.setFocus(1, focused);
          break;
        }
      case -60:
        Game.shutdown((Blob)root.slots[10]);
        break;
      case -59:
        // -59, -58 and -57 store 2, 1 and 0 in options.ints[0], the value that sets the second
        // grid in the tag 131 screen.
        options.ints[0] = 2;
        break;
      case -58:
        options.ints[0] = 1;
        break;
      case -57:
        options.ints[0] = 0;
        break;
      case -49:
        {
          Blob pane = GameHelper.getSoundNode();
          // Sound off: flag 0 on the sound node, and its channel is stopped at once. -48 only sets
          // the flag back to 1.
          pane.flag = 0;
          cancelOperation((Blob)pane.slots[0]);
          break;
        }
      case -48:
        GameHelper.getSoundNode().flag = 1;
        break;
      default:
        matched = false;
        break;
      }
      result = matched;
    }
    return result;
  }

  public static void drawItem(int index, Blob image, short x, short y, Blob target)
  {
    GameHelper.drawImage(index, target, x, y, (short)0, (short)0, false, false, image);
  }

  /**
   * Moves one animated property between a source channel and a target node, chosen by the target's
   * tag. With apply, the source's values (plus its base values from index 4 on when source.flag is
   * set) are written to the target. Without apply, the target's current value is recorded into the
   * source's base.
   */
  public static void transferProperty(int property, boolean apply, Blob source, Blob target)
  {
    switch (target.tag)
    {
    // These tags take no properties.
    case 16:
    case 51:
    case 140:
    case 182:
      return;
    case 28:
    case 39:
    case 120:
    case 134:
      GameLogic.syncBounds(property, apply, source, target);
      return;
    case 61:
      // Property 7 is a single value for the button state.
      if (property == 7)
      {
        if (apply)
        {
          int[] values = (int[])target.slots[4];
          for (int i = 0; i < 1; i++)
          {
            values[i] = ((int[])source.slots[1])[i];
            if ((byte)source.flag != 0)
              values[i] += ((int[])source.slots[1])[4 + i];
          }
          GameHelper.setButtonState(values[0], target);
          return;
        }
        int[] values = new int[1];
        values[0] = target.ints[0];
        for (int i = 0; i < 1; i++)
          ((int[])source.slots[1])[4 + i] = values[i];
      }
      else
      {
        GameLogic.syncBounds(property, apply, source, target);
      }
      return;
    case 62:
      // Property 8 is a colour of three components. With a relative source, each sum wraps modulo
      // 256. Example: 250 + 10 = 260 is stored as 4.
      if (property == 8)
      {
        if (apply)
        {
          int[] values = (int[])source.slots[1];
          short[] color = new short[3];
          if ((byte)source.flag != 0)
          {
            color[0] = (short)((byte)(values[0] + values[4]) & 0xFF);
            color[1] = (short)((byte)(values[1] + values[5]) & 0xFF);
            color[2] = (short)((byte)(values[2] + values[6]) & 0xFF);
          }
          else
          {
            color[0] = (short)((byte)values[0] & 0xFF);
            color[1] = (short)((byte)values[1] & 0xFF);
            color[2] = (short)((byte)values[2] & 0xFF);
          }
          short[] current = (short[])target.slots[2];
          // The target is invalidated only when the colour actually changes.
          boolean unchanged = current[0] == color[0] && current[1] == color[1] && current[2] == color[2];
          if (!unchanged)
          {
            short[] stored = (short[])target.slots[2];
            stored[0] = color[0];
            stored[1] = color[1];
            stored[2] = color[2];
            GameHelper.invalidate(target);
          }
          return;
        }
        short[] current = (short[])target.slots[2];
        int[] values = (int[])source.slots[1];
        values[4] = current[0];
        values[5] = current[1];
        values[6] = current[2];
        return;
      }
      GameLogic.syncBounds(property, apply, source, target);
      return;
    case 92:
      if (property == 101)
      {
        if (apply)
        {
          GameHelper.setLinkedNumber(GameHelper.getChannelValue(source), target);
          return;
        }
        ((int[])source.slots[1])[4] = target.ints[0];
      }
      return;
    case 115:
      transferBounds(property, apply, source, target);
      return;
    case 126:
      // Property 102 drives visibility: bit 0x100 of target.count is set from the source's
      // visibility, and the reverse path reads it back.
      if (property == 102)
      {
        if (apply)
        {
          boolean on = !Game.isVisible(source);
          setStateAndRefresh(GameHelper.withFlag(target.count, on), target);
          return;
        }
        boolean set = (target.count & 0x100) != 0;
        GameHelper.setBaseVisibility(!set, source);
        return;
      }
      GameLogic.syncBounds(property, apply, source, target);
      return;
    default:
      transferBounds(property, apply, source, target);
      return;
    }
  }

  /**
   * Default handling for events that GameLogic.dispatchEvent did not take. Tag 177 and tag 47
   * lists pass them to GameLogic.handleListEvent, tag 169 handles arrows and tag 103 manages the
   * popup stack. Any other tag returns false so the event keeps bubbling.
   */
  public static boolean handleEvent(Blob sender, int event, int argument, Blob target)
  {
    short tag = target.tag;
    if (tag != 103)
    {
      if (tag != 169)
      {
        if (tag != 47)
        {
          if (tag != 177)
            return false;
          // Event -124 selects the item that contains the sender, reports -111, and ends the loop
          // by setting i to the item count.
          if (-124 == event)
          {
            for (int i = 0; i < target.ints[1]; i++)
            {
              if (Game.containsNode(sender, GameHelper.getItemAt(i, target)))
              {
                boolean wrap = ((byte)target.shortValues[3] & 4) != 0;
                GameLogic.selectListItem(i, wrap, target);
                dispatchEvent(target, -111, argument, target);
                i = target.ints[1];
              }
            }
          }
          return GameLogic.handleListEvent(sender, event, argument, target);
        }
        return GameLogic.handleListEvent(sender, event, argument, target);
      }
      boolean handled;
      // Events -121..-119 with argument 5 press an arrow: -121 one way and the other two the other
      // way.
      if (event >= -121 && event <= -119 && argument == 5)
      {
        GameHelper.pressArrow(event != -121, target);
        handled = true;
      }
      else
      {
        handled = false;
      }
      return handled;
    }
    boolean handled;
    switch (event)
    {
    case -118:
      // -118 detaches the sender from the tree.
      GameHelper.attachChild(null, sender);
      handled = true;
      break;
    case -117:
      {
        Blob root = Game.getGameRoot();
        // root.shortValues[4] is the popup mode. Mode 1 replaces the top popup (root.slots[5]) and
        // sends it -116, mode 2 detaches the popup, and the mode is reset to 0 afterwards.
        byte popupMode = (byte)root.shortValues[4];
        Blob popup;
        if (popupMode == 1)
          popup = (Blob)root.slots[5];
        else
          popup = (Blob)target.slots[4];
        Blob closing = popup;
        Blob parent = null;
        if (popup != null)
        {
          // A target with no parent is attached under the popup's parent.
          if ((Blob)target.slots[1] == null)
            parent = (Blob)popup.slots[1];
          if (popupMode == 1)
          {
            dispatchEvent(closing, -116, -1, target);
            root.slots[5] = target;
          }
          else if (popupMode == 2)
          {
            GameHelper.attachChild(null, closing);
          }
          if (parent != null)
            GameHelper.attachChild(parent, target);
        }
        root.ints[1] = 0;
        GameHelper.invalidate(target);
        root.shortValues[4] = 0;
        handled = true;
        break;
      }
    case -116:
      {
        Blob next;
        // -116 walks the chain of popups linked through slots[4] from the sender down to the
        // target, clearing each link and sending -118 so each popup is detached.
        for (Blob current = sender; current != target; current = next)
        {
          next = (Blob)current.slots[4];
          current.slots[4] = null;
          dispatchEvent(current, -118, -1, next);
        }
        handled = true;
        break;
      }
    case -115:
      // -115 on a target with a popup below is passed down to that popup. At the bottom of the
      // stack the target becomes the top, and the popup under it is reopened with -117 in mode 1;
      // with none under it, the stack is cleared.
      if ((Blob)target.slots[4] != null)
      {
        GameHelper.attachChild(null, target);
        dispatchEvent(sender, event, argument, (Blob)target.slots[4]);
      }
      else
      {
        Blob root = Game.getGameRoot();
        dispatchEvent((Blob)root.slots[5], -116, -1, target);
        root.slots[5] = target;
        root.shortValues[4] = 0;
        Blob currentRoot = Game.getGameRoot();
        Blob top = (Blob)currentRoot.slots[5];
        Blob below = (Blob)top.slots[4];
        if (below != null)
        {
          Blob popupRoot = Game.getGameRoot();
          popupRoot.shortValues[4] = 1;
          GameHelper.invalidate(popupRoot);
          dispatchEvent((Blob)popupRoot.slots[5], -117, -3, below);
        }
        else
        {
          GameHelper.invalidate(currentRoot);
          currentRoot.slots[5] = null;
          GameHelper.attachChild(null, top);
        }
      }
      handled = true;
      break;
    default:
      handled = false;
      break;
    }
    return handled;
  }

  /**
   * Updates the score label of each of the three hands on the blackjack table: 2 is the dealer and
   * 0..1 are the player hands. The game node is in slots[11]. Label text is rebuilt only when the
   * shown value or the best value changes against the cache in slots[24] (0..2 shown, 3..5 best).
   */
  public static void setFlags(boolean animate, Blob table)
  {
    Blob hands = (Blob)table.slots[11];
    for (int i = 2; i >= 0; i--)
    {
      Blob hand = GameLogic.getChildAt(i, hands);
      int total;
      if (hand != null)
        total = handValue(true, true, hand);
      else
        total = 0;
      int best = total;
      boolean visible = total > 0;
      if (visible)
      {
        boolean bust = handValue(false, false, hand) > 21;
        boolean finished;
        if (i == 2)
        {
          // The dealer's hand counts as finished only after state 25.
          finished = getState(hands) > 25;
        }
        else if (i >= Game.getActiveHand((Blob)hands.slots[7]))
        {
          int state = getState(hands);
          boolean dealerTurn = state >= 22 && state <= 25;
          if (!dealerTurn && getState(hands) <= 25)
            finished = false;
          else
            finished = true;
        }
        else
        {
          finished = true;
        }
        // An unfinished hand shows its hard value counting face-up cards only. A finished hand
        // shows its best value, or 0 when bust.
        int shown;
        if (!finished)
          shown = handValue(false, true, hand);
        else if (!bust)
          shown = best;
        else
          shown = 0;
        if (shown != ((int[])table.slots[24])[0 + i] || best != ((int[])table.slots[24])[3 + i])
        {
          int index = i;
          Blob text;
          // Bust text comes first, then the natural text (dealer natural on the dealer's label,
          // player natural on hand 0), then a "hard/soft" pair while unfinished. Example: an
          // unfinished ace and 6 reads "7/17".
          if (finished && handValue(false, false, hand) > 21)
          {
            text = ((Blob[])table.slots[19])[0];
          }
          else if (finished && (index == 2 && GameLogic.isNatural(hand) || index == 0 && GameLogic.isNatural((Blob)((Blob)table.slots[11]).slots[7])))
          {
            text = ((Blob[])table.slots[19])[1];
          }
          else if (!finished && shown != best)
          {
            Blob pair = new Blob(shown, 76);
            text = pair;
            appendText(stringToNode("/"), pair);
            appendText(new Blob(best, 76), pair);
          }
          else
          {
            text = new Blob(best, 76);
          }
          int width = textWidth(text, (Blob)((Blob[])table.slots[20])[i].slots[2]);
          GameHelper.setText(text, ((Blob[])table.slots[20])[i]);
          Blob label = ((Blob[])table.slots[20])[i];
          GameLogic.setSize((short)width, heightOf(((Blob[])table.slots[20])[i]), label);
          Blob background = ((Blob[])table.slots[23])[i];
          // The background box is sized 6 px wider than the text.
          GameLogic.setSize((short)(width + 6), heightOf(((Blob[])table.slots[23])[i]), background);
          if (animate)
          {
            // On change, a bust plays animation slots[21][i] and anything else plays
            // slots[21][3+i].
            if (finished && bust)
              restart(((Blob[])table.slots[21])[0 + i]);
            else
              restart(((Blob[])table.slots[21])[3 + i]);
          }
          ((int[])table.slots[24])[0 + i] = shown;
          ((int[])table.slots[24])[3 + i] = best;
        }
      }
      Game.setActive(visible, ((Blob[])table.slots[23])[i]);
    }
  }

  /**
   * True when any of the first four counts plus offset equals 5. The node argument is unused.
   */
  public static boolean isFlush(byte[] values, int offset, Blob node)
  {
    for (int i = 0; i < 4; i++)
    {
      if (values[i] + offset == 5)
        return true;
    }
    return false;
  }

  private static void initLanguageMenu(Blob screen)
  {
    readValueOf(screen);
    // The list selection starts on the entry for the current language setting.
    int selected = GameLogic.findSlotIndex(Game.getSize(GameLogic.getLanguageSetting()), screen);
    screen.ints[6] = selected;
    int index = screen.ints[6];
    Blob rightKey = ((Blob[])screen.slots[3])[1];
    // The right key issues -60 on tag 146 and -61 on other screens.
    GameLogic.setFlagAndPropagate(screen.tag != 146 ? -61 : -60, rightKey);
    // Tag 146 lays the list out as a 120 by 132 box of 120 by 16 rows, with labels at their row's
    // origin.
    if (screen.tag == 146)
    {
      setPosition((short)4, (short)6, (Blob)screen.slots[12]);
      GameLogic.setSize((short)120, (short)132, (Blob)screen.slots[12]);
      ((Blob)screen.slots[12]).shortValues[2] = 1;
      int count = ((Blob)screen.slots[12]).ints[1];
      for (int i = 0; i < count; i++)
      {
        Blob row = GameHelper.getItemAt(i, (Blob)screen.slots[12]);
        GameLogic.setSize((short)120, (short)16, row);
        Blob label = GameHelper.getNthChild(0, row);
        setPosition((short)0, (short)0, label);
        GameLogic.setSize((short)120, (short)16, label);
        GameLogic.setLevelByte((byte)1, label);
      }
    }
    GameLogic.setSpan((Blob)screen.slots[12], 0, index);
    // The soft-key labels follow the language of the selected row, taken from its shortValues[5]
    // through languageForKey.
    updateSelectionLabels(languageForKey((int)((Blob[])((Blob)screen.slots[12]).slots[4])[index].shortValues[5]), screen);
  }

  /**
   * A package container with flag 1 is waiting in the load queue (rootNode.slots[6]) or is about
   * to be read; Game.loadObject moves it on to 6 (loaded) or 2 (empty).
   */
  public static boolean isQueued(Blob container)
  {
    return (byte)container.flag == 1;
  }

  /**
   * True when a node and the parts it needs are ready, checked recursively by tag. Most tags
   * depend on one child slot. Tags 73, 98, 107 and 183 also need Game.isReadyBase. The default
   * needs slots[1] and slots[8], and slots[6] only when it is present.
   */
  public static boolean isLoaded(Blob node)
  {
    switch (node.tag)
    {
    case 1:
      {
        Blob child = (Blob)node.slots[0];
        if (child != null && isLoaded(child))
          return true;
        return false;
      }
    case 4:
    case 14:
    case 22:
    case 49:
    case 95:
    case 124:
    case 132:
    case 163:
    case 167:
    case 178:
      if ((Blob)node.slots[6] != null && isLoaded((Blob)node.slots[6]))
        return true;
      return false;
    case 50:
      // A package container is ready at flag 6, the loaded state named in isQueued's description.
      if ((byte)node.flag == 6)
        return true;
      return false;
    case 65:
    case 69:
    case 160:
    case 175:
      {
        Blob child = (Blob)node.slots[1];
        if (child != null && isLoaded(child))
          return true;
        return false;
      }
    case 73:
      if (Game.isReadyBase(node))
      {
        Blob first = (Blob)node.slots[10];
        if (first != null && isLoaded(first))
        {
          Blob second = (Blob)node.slots[11];
          if (second != null && isLoaded(second))
          {
            Blob third = (Blob)node.slots[12];
            if (third != null && isLoaded(third))
              return true;
          }
        }
      }
      return false;
    case 98:
      return Game.isReadyBase(node);
    case 107:
      if (Game.isReadyBase(node))
      {
        Blob first = (Blob)node.slots[11];
        if (first != null && isLoaded(first))
        {
          Blob second = (Blob)node.slots[10];
          if (second != null && isLoaded(second))
            return true;
        }
      }
      return false;
    case 113:
      if ((Blob)node.slots[0] != null && isLoaded((Blob)node.slots[0]))
        return true;
      return false;
    case 117:
      {
        Blob child = (Blob)node.slots[2];
        if (child != null && isLoaded(child))
          return true;
        return false;
      }
    case 153:
      {
        Blob child = (Blob)node.slots[0];
        if (child != null && isLoaded(child))
          return true;
        return false;
      }
    case 183:
      if (Game.isReadyBase(node))
      {
        Blob child = (Blob)node.slots[10];
        if (child != null && isLoaded(child))
          return true;
      }
      return false;
    default:
      {
        Blob child = (Blob)node.slots[1];
        if (child != null && isLoaded(child) && isLoaded((Blob)node.slots[8]) && ((Blob)node.slots[6] == null || isLoaded((Blob)node.slots[6])))
          return true;
        return false;
      }
    }
  }

  public static void setKeyframes(short[] keyframes, Blob sprite)
  {
    sprite.slots[2] = keyframes;
  }

  /**
   * Fills targets with the ids that follow the given state and returns how many were written. The
   * caller's array needs room for up to 11. Two cases write one leading id and then fall through
   * to a shared tail, so their counts are 5 and 8. Some cases take a value from node.ints, and the
   * last three cases pick another id when language is 31.
   */
  public static int collectTargets(int state, int[] targets, short language, Blob node)
  {
    int count = 0;
    switch (state)
    {
    case -2144108475:
    case -2143944634:
      count = 1;
      targets[0] = -2144272316;
      break;
    case 131076:
      count = 1;
      targets[0] = 98307;
      break;
    case 229383:
    case 262152:
      count = 1;
      targets[0] = 196614;
      break;
    case 294921:
    case 327690:
      count = 1;
      targets[0] = 262152;
      break;
    case 360459:
      count = 1;
      targets[0] = 294921;
      break;
    case 393228:
    case 425997:
      count = 1;
      targets[0] = 327690;
      break;
    case 884763:
      count = 1;
      targets[0] = 2359368;
      // falls through
    case 720918:
    case 753687:
    case 786456:
    case 917532:
    case 950301:
    case 983070:
    case 1015839:
    case 1048608:
    case 1081377:
    case 1114146:
    case 1179684:
    case 1277991:
    case 1310760:
      targets[count++] = 2326599;
      targets[count++] = -2144272316;
      targets[count++] = -2144108475;
      targets[count++] = 131076;
      break;
    case 819225:
      targets[0] = 98307;
      count = 2;
      targets[1] = 2326599;
      break;
    case 851994:
      targets[0] = 819225;
      targets[1] = 2326599;
      targets[2] = -2144272316;
      targets[3] = -2144108475;
      count = 5;
      targets[4] = 131076;
      break;
    case 1146915:
      targets[0] = 2326599;
      targets[1] = -2144272316;
      targets[2] = -2144108475;
      count = 4;
      targets[3] = 98307;
      break;
    case 1212453:
      targets[0] = 98307;
      targets[1] = 2326599;
      targets[2] = 2392137;
      targets[3] = 2424906;
      targets[4] = -2144272316;
      count = 6;
      targets[5] = -2143944634;
      break;
    case 1245222:
      targets[0] = 2326599;
      targets[1] = -2144272316;
      targets[2] = -2144108475;
      count = 4;
      targets[3] = 131076;
      break;
    case 1343529:
    case 1507374:
    case 1572912:
    case 1605681:
      targets[0] = 98307;
      targets[1] = 2326599;
      targets[2] = 2392137;
      targets[3] = 2424906;
      targets[4] = -2144272316;
      targets[5] = -2143944634;
      count = 7;
      targets[6] = 1212453;
      break;
    case 1540143:
      count = 1;
      targets[0] = 1900602;
      // falls through
    case 1376298:
    case 1409067:
    case 1441836:
    case 1474605:
      targets[count++] = 98307;
      targets[count++] = 2326599;
      targets[count++] = 2392137;
      targets[count++] = 2424906;
      targets[count++] = -2144272316;
      targets[count++] = -2143944634;
      targets[count++] = 1212453;
      break;
    case 1835064:
      targets[0] = -2144763847;
      targets[1] = 2490444;
      targets[2] = 98307;
      targets[3] = 2326599;
      targets[4] = 2392137;
      targets[5] = 2424906;
      targets[6] = -2144272316;
      targets[7] = -2143944634;
      targets[8] = 1212453;
      count = 10;
      targets[9] = node.ints[0];
      break;
    case 1900602:
      targets[0] = -2144600005;
      targets[1] = 163845;
      targets[2] = 2457675;
      targets[3] = 98307;
      targets[4] = 2326599;
      targets[5] = 2392137;
      targets[6] = 2424906;
      targets[7] = -2144272316;
      targets[8] = -2143944634;
      targets[9] = 1212453;
      count = 11;
      targets[10] = -2144927694;
      break;
    case 1966140:
      targets[0] = 2359368;
      targets[1] = -2144436163;
      targets[2] = 98307;
      targets[3] = 2326599;
      targets[4] = 2392137;
      targets[5] = 2424906;
      targets[6] = -2144272316;
      targets[7] = -2143944634;
      targets[8] = 1212453;
      count = 10;
      targets[9] = -2144927694;
      break;
    case 2031678:
      targets[0] = 2326599;
      targets[1] = -2144272316;
      targets[2] = -2144108475;
      targets[3] = 131076;
      count = 5;
      targets[4] = node.ints[1];
      break;
    case 2326599:
    case 2359368:
    case 2392137:
    case 2457675:
      {
        count = 1;
        int target = 491535;
        if (language == 31)
          target = 589842;
        targets[0] = target;
        break;
      }
    case 2424906:
      {
        count = 1;
        int target = 458766;
        if (language == 31)
          target = 557073;
        targets[0] = target;
        break;
      }
    case 2490444:
      {
        count = 1;
        int target = 524304;
        if (language == 31)
          target = 622611;
        targets[0] = target;
        break;
      }
    default:
      break;
    }
    return count;
  }

  public static void setLabelText(Blob text, Blob label)
  {
    cancelOperation(label);
    Blob line = new Blob(76);
    appendText(text, line);
    Blob textNode = (Blob)label.slots[5];
    Blob font = (Blob)textNode.slots[2];
    int width = textWidth(text, font);
    // shortValues[2] is 1 when the text is at least 10 px narrower than the label's width in
    // ints[4].
    label.shortValues[2] = (short)(width < label.ints[4] - 10 ? 1 : 0);
    boolean scrollable = (label.ints[6] & 1) != 0;
    boolean centered = (label.ints[6] & 2) != 0;
    boolean scrolls = label.shortValues[2] != 0 && scrollable;
    // The label animation is restarted unless the text fits, bit 0 of ints[6] is set and bit 1 is
    // clear.
    boolean restartNeeded = !(scrolls && !centered);
    label.shortValues[1] = (short)(label.shortValues[2] != 0 && centered ? 1 : 0);
    int space = label.ints[4] - width;
    // For a fitting text with bit 1 of ints[6] set, ints[3] gets half the free space.
    if (label.shortValues[1] != 0)
      label.ints[3] = space >> 1;
    if (scrolls)
    {
      setPosition((short)(space >> 1), GameLogic.getY(textNode), textNode);
    }
    else
    {
      // For text that is not simply placed in the middle, the scroll is reset to the label width.
      // Without a second child, the text is padded with equal runs of spaces on both sides.
      GameLogic.adjustScroll((short)label.ints[4], label);
      if (label.shortValues[1] == 0)
      {
        boolean hasSecond = ((Blob[])label.slots[4])[1] != null;
        if (!hasSecond)
        {
          // pad the text with spaces on both sides
          Blob spaceText = new Blob(stringToNode(" "), 76);
          int spaceWidth = Game.measureSegment(spaceText, 0, 1, false, font);
          // Example: a 100 px label and 4 px spaces give 100 / 8 = 12 spaces on each side. A
          // fitting text instead gets free space / space width.
          int padding = label.ints[4] / (spaceWidth << 1);
          if (label.shortValues[2] != 0)
            padding = space / spaceWidth;
          Blob pad = new Blob(76);
          for (int i = 0; i < padding; i++)
            appendText(spaceText, pad);
          appendText(pad, line);
          appendText(text, line);
          appendText(pad, line);
        }
      }
    }
    // The text node is sized to the final padded line before the line is set, then made active.
    GameLogic.setSize((short)textWidth(line, font), heightOf(textNode), textNode);
    GameHelper.setText(new Blob(line, 76), textNode);
    Game.setActive(true, textNode);
    if (restartNeeded)
      restart(label);
  }

  public static boolean hasItems(int index, Blob node)
  {
    // True when GameLogic.computeIndex reports more than zero for this index.
    if (GameLogic.computeIndex(index, false, node) > 0)
      return true;
    return false;
  }

  public static boolean hasFlag(int mask, Blob node)
  {
    if ((node.ints[3] & mask) != 0)
      return true;
    return false;
  }

  /**
   * Lays out a scrolling list: child 0 of the list is the content and child 1 the scrollbar with
   * two children of its own. When the rows and spacing overflow the list height, the visible
   * height shrinks to whole rows and the scrollbar is placed by style. Then the rows are stacked
   * into the content.
   */
  public static void setSprite(Blob list, int spacing, int style)
  {
    Blob content = GameHelper.getNthChild(0, list);
    Blob scrollbar = GameHelper.getNthChild(1, list);
    Blob track = GameHelper.getNthChild(0, scrollbar);
    Blob thumb = GameHelper.getNthChild(1, scrollbar);
    list.slots[5] = thumb;
    list.slots[6] = track;
    short trackWidth = getExtent(track);
    short trackHeight = heightOf(track);
    short scrollbarHeight = heightOf(scrollbar);
    short listWidth = getExtent(list);
    short listHeight = heightOf(list);
    int visibleHeight = listHeight;
    list.slots[7] = content;
    int count = list.ints[1];
    short rowHeight = heightOf(((Blob[])list.slots[4])[0]);
    int totalHeight = 0;
    for (int i = 0; i < count; i++)
      totalHeight += heightOf(((Blob[])list.slots[4])[i]);
    if (totalHeight + (count - 1) * spacing > listHeight)
    {
      int step = rowHeight + spacing;
      // Example: list height 50, rows of 14 and spacing 2 give a step of 16, three rows and, in
      // style 0, a visible height of 3 * 16 - 2 = 46.
      int rows = listHeight / step;
      if (style == 0)
      {
        visibleHeight = step * rows - spacing;
        // Style 0 puts the scrollbar at the right edge, as tall as the visible rows, with its
        // first child at the top and its second at the bottom.
        setPosition((short)(listWidth - trackWidth), (short)0, scrollbar);
        GameLogic.setSize(trackWidth, (short)visibleHeight, scrollbar);
        setPosition((short)0, (short)0, track);
        setPosition((short)0, (short)(visibleHeight - trackHeight), thumb);
      }
      else if (style == 1)
      {
        // Style 1 keeps whole rows above the scrollbar and moves the scrollbar to the bottom of
        // the list.
        visibleHeight = step * ((listHeight - scrollbarHeight) / step) - spacing;
        setPosition(GameLogic.getX(scrollbar), (short)(listHeight - scrollbarHeight), scrollbar);
      }
      else
      {
        // Any other style shows one row, with a bar two first-child heights plus one step tall.
        visibleHeight = step;
        int barHeight = 2 * heightOf(track) + step;
        setPosition(GameLogic.getX(scrollbar), (short)0, scrollbar);
        GameLogic.setSize(trackWidth, (short)barHeight, scrollbar);
      }
    }
    GameLogic.setSize(listWidth, (short)visibleHeight, content);
    int y = 0;
    for (int i = 0; i < count; i++)
    {
      Blob row = ((Blob[])list.slots[4])[i];
      setPosition((short)0, (short)y, row);
      GameHelper.attachChild(content, row);
      y += heightOf(row) + spacing;
    }
    Game.finalizeLayout(list);
  }

  /**
   * With a non-zero direction, saves the store's entries (slots[0], ints[0] of them) when any
   * entry's flag marks it dirty. With direction 0, loads them when the record store already
   * exists. It returns true in every case.
   */
  public static boolean syncRecordStore(int direction, Blob store)
  {
    if (direction != 0)
    {
      int i = 0;
      boolean dirty;
      while (true)
      {
        if (i >= store.ints[0])
        {
          dirty = false;
          break;
        }
        if (((Blob[])store.slots[0])[i].flag != 0)
        {
          dirty = true;
          break;
        }
        i++;
      }
      if (dirty)
      {
        int size = GameLogic.getSize(store);
        Blob writer = new Blob((Blob)store.slots[1], (byte)1, size);
        // The record starts with a fixed marker and then a version number raised on each save; the
        // load path checks the marker.
        Game.setupVisible(2725504, writer);
        int version = store.ints[1] + 1;
        store.ints[1] = version;
        Game.setupVisible(version, writer);
        for (int j = 0; j < store.ints[0]; j++)
          GameLogic.writeSaveData(writer, ((Blob[])store.slots[0])[j]);
        // A tag 176 stream is closed as a player; any other stream is checksummed and written by
        // flushAndClose.
        if (writer.tag != 176)
          flushAndClose(writer);
        else
          GameHelper.closePlayer(writer);
      }
      return true;
    }
    Blob name = (Blob)store.slots[1];
    RecordStore recordStore = null;
    boolean exists = true;
    try
    {
      // openRecordStore with createIfNecessary false throws when the store is missing, so this
      // probe tells whether it exists without creating it.
      recordStore = RecordStore.openRecordStore(GameLogic.toStringValue(name), false);
    }
    catch (Exception e)
    {
      exists = false;
    }
    try
    {
      if (recordStore != null)
        recordStore.closeRecordStore();
    }
    catch (Exception e)
    {
      exists = false;
    }
    if (exists)
    {
      int size = GameLogic.getSize(store);
      Blob reader = new Blob((Blob)store.slots[1], (byte)0, size);
      // Defaults are restored first, so a record that is invalid or lacks the marker leaves every
      // entry at its defaults.
      GameLogic.resetDefaults(store);
      if (GameHelper.isValid(reader) && readInt(reader) == 2725504)
      {
        int version = readInt(reader);
        store.ints[1] = version;
        for (int j = 0; j < store.ints[0]; j++)
          GameLogic.readSaveData(reader, ((Blob[])store.slots[0])[j]);
      }
      if (reader.tag != 176)
        flushAndClose(reader);
      else
        GameHelper.closePlayer(reader);
    }
    return true;
  }

  public static int lookupPair(int row, int column, Blob node)
  {
    // The column's code comes from GameLogic.mapCode, and the grid value is looked up at that
    // column and code.
    return GameLogic.getGridValue(column, GameLogic.mapCode(row, column), node);
  }

  /**
   * Tiles a source region over a rectangle, clipped to the target's clip box (x limit, y extra,
   * width count, height saved) and offset by its origin (index, pos). Within each tile the source
   * is placed at padLeft and padTop and cut at the tile's edge. target.flag is 1 while the regions
   * are drawn.
   */
  public static void drawTiled(Blob image, short tileWidth, short tileHeight, short padLeft, short padTop, short sourceX, short sourceY,
      short sourceWidth, short sourceHeight, short x, short y, short width, short height, Blob target)
  {
    short originX = target.index;
    short originY = target.pos;
    short left = (short)(x + originX);
    short top = (short)(y + originY);
    int clipRight = target.limit + target.count;
    int right = left + width;
    int clipBottom = target.extra + target.saved;
    int bottom = top + height;
    if (target.limit > left)
      left = target.limit;
    if (target.extra > top)
      top = target.extra;
    if (clipRight < right)
      right = clipRight;
    if (clipBottom < bottom)
      bottom = clipBottom;
    short visibleWidth = (short)(right - left);
    short visibleHeight = (short)(bottom - top);
    // Nothing is drawn when the clipped width or height is zero or less.
    if (visibleWidth > 0)
    {
      if (visibleHeight <= 0)
        return;
      int startX = left - originX;
      int endX = startX + visibleWidth;
      int rowY = top - originY;
      int endY = rowY + visibleHeight;
      int stepY;
      for (; rowY < endY; rowY += stepY)
      {
        // offsetY is the position inside the current tile, so a clipped start begins partway
        // through a tile. Each step moves to the next tile boundary or to the end.
        int offsetY = (rowY - y) % tileHeight;
        int tileBottom;
        if (tileHeight < (tileBottom = endY - rowY + offsetY))
          tileBottom = tileHeight;
        int rowExtent = tileBottom;
        stepY = tileBottom - offsetY;
        int padY;
        if ((padY = padTop - offsetY) < 0)
          padY = 0;
        int destOffsetY = padY;
        int skipY;
        if ((skipY = offsetY - padTop) < 0)
          skipY = 0;
        int sourceSkipY = skipY;
        int sourceBottom;
        if (sourceHeight < (sourceBottom = rowExtent - padTop))
          sourceBottom = sourceHeight;
        int drawHeight;
        if ((drawHeight = sourceBottom - sourceSkipY) < 0)
          drawHeight = 0;
        int rowHeight = drawHeight;
        int stepX;
        for (int columnX = startX; columnX < endX; columnX += stepX)
        {
          // Example: tileWidth 10, padLeft 2, sourceWidth 6, x 0 and a 25 px span draw 6 px at 2
          // and 12, and 3 px at 22, where the last tile is cut to 5.
          int offsetX = (columnX - x) % tileWidth;
          int tileRight;
          if (tileWidth < (tileRight = endX - columnX + offsetX))
            tileRight = tileWidth;
          int columnExtent = tileRight;
          stepX = tileRight - offsetX;
          int padX;
          if ((padX = padLeft - offsetX) < 0)
            padX = 0;
          int skipX;
          if ((skipX = offsetX - padLeft) < 0)
            skipX = 0;
          int sourceRight;
          if (sourceWidth < (sourceRight = columnExtent - padLeft))
            sourceRight = sourceWidth;
          int drawWidth;
          if ((drawWidth = sourceRight - skipX) < 0)
            drawWidth = 0;
          // The flag is cleared only after every tile is drawn.
          target.flag = 1;
          GameHelper.drawRegion(image, (short)(columnX + padX), (short)(rowY + destOffsetY), (short)(sourceX + skipX),
              (short)(sourceY + sourceSkipY), (short)drawWidth, (short)rowHeight, target);
        }
      }
      target.flag = 0;
    }
  }

  public static int extractBits(int value, int mask, int shift)
  {
    // Example: value 0xC4 with mask 0xC0 and shift 6 gives 3, the face state used by handValue.
    return (value & mask) >>> shift;
  }

  /**
   * Attaches a sound, or null, to a channel. Its Player becomes the channel's player, and one is
   * created if missing. Looping follows the channel's flag.
   */
  public static void setParent(Blob sound, Blob channel)
  {
    // The sound node (80) and a channel (184) pass the sound on to their channel (slots[0]).
    if (channel.tag != 184 && channel.tag != 80)
    {
      // Game.acquireLock() is paired with GameLogic.decrementThreadCounter() on every exit path.
      // Any new early return must unlock as well.
      Game.acquireLock();
      if ((Blob)channel.slots[0] != null)
      {
        // A paused player, or one playing while the root's shortValues[1] is 0, is stopped before
        // the switch.
        if (isPaused(channel) || isPlaying(channel) && ((Blob)rootNode.slots[0]).shortValues[1] == 0)
          cancelOperation(channel);
        // The same sound with an existing Player is left as it is.
        if ((Blob)channel.slots[1] == sound && (Player)((Blob)channel.slots[0]).slots[2] != null)
        {
          GameLogic.decrementThreadCounter();
          return;
        }
        // The old player is released when its state is not 300 and it has a Player; tag 176
        // players are closed, others flushed and closed.
        if (GameHelper.getPlayerState((Blob)channel.slots[0]) != 300 && (Player)((Blob)channel.slots[0]).slots[2] != null)
        {
          Blob player = (Blob)channel.slots[0];
          if (player.tag != 176)
            flushAndClose(player);
          else
            GameHelper.closePlayer(player);
        }
      }
      channel.slots[1] = sound;
      if ((Blob)channel.slots[1] != null)
      {
        Blob player = (Blob)sound.slots[0];
        channel.slots[0] = player;
        if ((Player)player.slots[2] == null)
          Game.createPlayer(player);
        Game.setLooping(channel.flag != 0, channel);
      }
      else
      {
        channel.slots[0] = null;
      }
      GameLogic.decrementThreadCounter();
      return;
    }
    setParent(sound, (Blob)channel.slots[0]);
  }

  /**
   * Sets the soft keys for the game of the screen. The right key gets the on or off command of the
   * game's pair (as in handleCommand), and the left key is disabled in the states where it does
   * nothing.
   */
  public static void updateSoftKeys(Blob screen)
  {
    short tag = screen.tag;
    if (tag != 183)
    {
      if (tag != 98)
      {
        if (tag != 73)
        {
          GameHelper.updateCommandsBase(screen);
          Blob game = (Blob)screen.slots[6];
          Blob rightKey = ((Blob[])screen.slots[3])[1];
          GameLogic.setFlagAndPropagate(GameLogic.isRoundIdle(game) ? 59 : 57, rightKey);
          int state = game.ints[4];
          if (state == 9 || state == 10 || state == 3 || state == 4 || state == 5 || state == 6 || state == 7 || state == 11
              || state == 12 || state == 13 || state == 14 || state == 15 || state == 1 || state == 17 || state == 16)
            GameHelper.updateFlagState(false, ((Blob[])screen.slots[3])[0]);
          return;
        }
        GameHelper.updateCommandsBase(screen);
        Blob game = (Blob)screen.slots[6];
        Blob rightKey = ((Blob[])screen.slots[3])[1];
        GameLogic.setFlagAndPropagate(GameLogic.isRoundIdle(game) ? 25 : 23, rightKey);
        int state = getState(game);
        if (state == 3 || state == 5 || state == 7 || state == 9 || state == 4 || state == 6 || state == 8 || state == 10 || state == 22
            || state == 23 || state == 24 || state == 25 || state == 26)
          GameHelper.updateFlagState(false, ((Blob[])screen.slots[3])[0]);
        return;
      }
      GameHelper.updateCommandsBase(screen);
      return;
    }
    GameHelper.updateCommandsBase(screen);
    Blob dealer = GameLogic.getBackingNode(screen);
    Blob rightKey = ((Blob[])screen.slots[3])[1];
    GameLogic.setFlagAndPropagate(GameLogic.isRoundIdle(dealer) ? 51 : 50, rightKey);
    int state = dealer.ints[4];
    // Tag 183 disables the left key only in states 3 and 5, which makes the key states of that
    // screen's game far fewer than in the others.
    if (state == 3 || state == 5)
      GameHelper.updateFlagState(false, ((Blob[])screen.slots[3])[0]);
  }

  /**
   * A tag 38 node accepts only languages in its own list (GameLogic.indexOfShort) and then points
   * the package library's ints[0] and ints[1] at that language's ids. An unlisted language sets
   * 31. Any other node simply stores the language in mode.
   */
  public static void setLanguage(short language, Blob node)
  {
    if (node.tag != 38)
    {
      node.mode = language;
      return;
    }
    if (GameLogic.indexOfShort(language, node) != -1)
    {
      node.flag = language;
      int title = 1671219;
      if (node.flag == 7)
        title = 1671219;
      if (node.flag == 28)
        title = 1703988;
      if (node.flag == 29)
        title = 1736757;
      if (node.flag == 31)
        title = 1769526;
      if (node.flag == 38)
        title = 1802295;
      ((Blob)((Blob)Game.getGameRoot().slots[10]).slots[5]).ints[0] = title;
      int subtitle;
      if (node.flag == 7)
        subtitle = 2064447;
      else if (node.flag == 28)
        subtitle = 2097216;
      else if (node.flag == 29)
        subtitle = 2129985;
      else if (node.flag == 31)
        subtitle = 2162754;
      else if (node.flag == 38)
        subtitle = 2195523;
      else
        subtitle = 77;
      ((Blob)((Blob)Game.getGameRoot().slots[10]).slots[5]).ints[1] = subtitle;
      return;
    }
    node.flag = 31;
  }

  public static int getState(Blob node)
  {
    return node.ints[4];
  }

  /**
   * Plays sound effect effect on the node's channel (slots[0]) only when the node's flag is set.
   * The effect number selects an index into one of two sound lists of the bank in slots[1].
   */
  public static void playEffect(int effect, boolean loop, Blob node)
  {
    if (node.flag != 0)
    {
      Blob channel = (Blob)node.slots[0];
      Blob bank = (Blob)node.slots[1];
      int index;
      switch (effect)
      {
      case 0:
        index = 1;
        break;
      case 1:
        index = 0;
        break;
      case 2:
        index = 4;
        break;
      case 3:
        index = 1;
        break;
      case 4:
        index = 2;
        break;
      case 5:
        index = 3;
        break;
      case 10:
        index = 8;
        break;
      case 11:
        index = 9;
        break;
      case 22:
        index = 9;
        break;
      case 23:
        index = 7;
        break;
      case 24:
        index = 8;
        break;
      case 25:
        index = 10;
        break;
      case 26:
        index = 16;
        break;
      case 27:
        index = 18;
        break;
      case 28:
        index = 17;
        break;
      case 29:
        index = 15;
        break;
      case 30:
        index = 8;
        break;
      case 31:
        index = 10;
        break;
      case 32:
        index = 13;
        break;
      case 33:
        index = 11;
        break;
      case 34:
        index = 14;
        break;
      case 35:
        index = 7;
        break;
      case 36:
        index = 9;
        break;
      case 37:
        index = 12;
        break;
      case 38:
        index = 6;
        break;
      case 39:
        index = 5;
        break;
      case 40:
        index = 6;
        break;
      case 41:
        index = 7;
        break;
      case 42:
        index = 5;
        break;
      default:
        // An effect without a mapping passes -1, so takeNextElement plays the list's next sound
        // and advances its cursor.
        index = -1;
        break;
      }
      Blob sounds;
      // Effects 2..42 use the first list of the bank; 0, 1 and any other value use the second.
      if (effect >= 2 && effect < 43)
        sounds = (Blob)((Blob)bank.slots[0]).slots[0];
      else
        sounds = (Blob)((Blob)bank.slots[1]).slots[0];
      setParent((Blob)takeNextElement(index, sounds), channel);
      Game.setLooping(loop, (Blob)node.slots[0]);
      Game.startPlayer((Blob)node.slots[0]);
    }
  }

  public static boolean isIdleState(Blob screen)
  {
    // Rounds in phases 0, 1, 2, 3 and 9 count as idle; updateStatusLine then hides the status
    // line.
    int phase = getState(getBoard(screen));
    if (phase != 3 && phase != 9 && phase != 2 && phase != 1 && phase != 0)
      return false;
    return true;
  }

  public static void updateStatusLine(Blob screen)
  {
    if (isIdleState(screen))
    {
      Blob status = (Blob)screen.slots[15];
      cancelOperation(status);
      Game.setActive(false, (Blob)status.slots[5]);
      return;
    }
    Blob board = (Blob)screen.slots[13];
    int state = board.ints[4];
    Blob message = null;
    Blob detail = null;
    boolean won = GameHelper.hasWon(board);
    switch (state)
    {
    case 0:
    case 1:
      // Phases 0 and 1 show text 1 with the stake appended. Phase 2 shows text 0 with that line as
      // detail. Phase 4 shows 2 when terminal, 3 when ints[6] is 1, and 4 or 5 for a win or a
      // loss.
      message = Game.appendData(new Blob(((Blob[])screen.slots[14])[1], 76), (short)37, getCountSpan(board));
      break;
    case 2:
      message = ((Blob[])screen.slots[14])[0];
      detail = Game.appendData(new Blob(((Blob[])screen.slots[14])[1], 76), (short)37, getCountSpan(board));
      break;
    case 3:
      message = ((Blob[])screen.slots[14])[7];
      break;
    case 4:
      {
        int index;
        if (Game.isTerminal(board))
          index = 2;
        else if (board.ints[6] == 1)
          index = 3;
        else if (won)
          index = 4;
        else
          index = 5;
        message = ((Blob[])screen.slots[14])[index];
        break;
      }
    case 5:
      message = ((Blob[])screen.slots[14])[0];
      break;
    default:
      break;
    }
    Blob status = (Blob)screen.slots[15];
    // ints[6] always has bit 1 set, and bit 0 marks a win.
    status.ints[6] = 2 | (won ? 1 : 0);
    GameLogic.setBoundsCentered(message, detail, (Blob)screen.slots[15]);
  }

  public static int countOf(Blob node)
  {
    // The card count of a hand is kept in the low byte of mode.
    return (byte)node.mode;
  }

  /**
   * Places the 21 card sprites in slots[12], seven per hand, filled for hand 2 first, then 1, then
   * 0. Unused slots are hidden.
   */
  public static void updateLayoutBoth(boolean animate, Blob table)
  {
    int active = Game.getActiveHand((Blob)table.slots[11]);
    int slot = 0;
    for (int i = 2; i >= 0; i--)
    {
      Blob hand = GameLogic.getChildAt(i, (Blob)table.slots[11]);
      int cards;
      if (hand != null)
        cards = countOf(hand);
      else
        cards = 0;
      int count = cards;
      // Cards fan 9 px apart, or 6 px apart in hands of more than three cards. Example: four cards
      // from x 20 sit at 20, 26, 32 and 38.
      int spacing = cards > 3 ? 6 : 9;
      for (int j = 0; j < 7; j++)
      {
        boolean shown = j < count;
        Blob cardSprite = ((Blob[])table.slots[12])[slot];
        if (shown)
        {
          short card = GameLogic.getSlotValue(j, hand);
          // Player hands other than the active one are dimmed, unless the active index is 2.
          boolean dimmed = i != 2 && active != 2 && active != i;
          setStateAndRefresh(GameHelper.withFlag(card, dimmed), cardSprite);
          short x = (short)(((int[])table.slots[24])[7 + 2 * i] + j * spacing);
          short y = (short)((int[])table.slots[24])[8 + 2 * i];
          // The third card of a hand with its flag set (a doubled hand) is dropped 5 px.
          if (j == 2 && hand.flag != 0)
            y += 5;
          GameLogic.layoutRect(x, y, animate, cardSprite);
        }
        Game.setActive(shown, cardSprite);
        slot++;
      }
    }
  }

  /**
   * Sets or clears bit 9 (0x200) of a card value and leaves the other bits unchanged.
   */
  public static short setMarkBit(short value, boolean set)
  {
    if (set)
      return (short)(value | 0x200);
    return (short)(value & ~0x200);
  }

  /** List: its first item. */
  public static Blob getFirstVisible(Blob list)
  {
    return ((Blob[])list.slots[4])[0];
  }

  /**
   * Finds the scroll needed to bring child into viewport. The positions of the ancestors between
   * them are summed, net of each ancestor's scroll (pos, shortValues[0]). A child outside the
   * viewport's subtree gets a zero delta.
   */
  public static void computeScrollDelta(short[] delta, Blob child, boolean toEnd, Blob viewport)
  {
    int dx = 0;
    int dy = 0;
    int sumX = 0;
    int sumY = 0;
    Blob parent;
    for (parent = (Blob)child.slots[1]; parent != null && parent != viewport; parent = (Blob)parent.slots[1])
    {
      sumX += GameLogic.getX(parent) - parent.pos;
      sumY += GameLogic.getY(parent) - parent.shortValues[0];
    }
    if (parent == null)
    {
      delta[0] = 0;
      delta[1] = 0;
      return;
    }
    int left = sumX + GameLogic.getX(child) - viewport.pos;
    int top = sumY + GameLogic.getY(child) - viewport.shortValues[0];
    // right and bottom are the overhang past the viewport's width (extra) and height (mode).
    int right = left + getExtent(child) - viewport.extra;
    int bottom = top + heightOf(child) - viewport.mode;
    boolean wider = getExtent(child) > viewport.extra;
    boolean taller = heightOf(child) > viewport.mode;
    // A child larger than the viewport is aligned to its start, or to its end with toEnd. A
    // smaller child is scrolled only as far as needed, and a positive overhang wins over a
    // negative start.
    if (wider)
    {
      dx = toEnd ? right : left;
    }
    else
    {
      if (left < 0)
        dx = left;
      if (right > 0)
        dx = right;
    }
    if (taller)
    {
      dy = toEnd ? bottom : top;
    }
    else
    {
      if (top < 0)
        dy = top;
      // Example: viewport height 48 and a 16 px child at top 40 give bottom 8, so dy = 8.
      if (bottom > 0)
        dy = bottom;
    }
    delta[0] = (short)dx;
    delta[1] = (short)dy;
  }

  public static short readShort(Blob stream)
  {
    return GameLogic.readShort(stream);
  }

  /**
   * Maps the language rows' key codes to the codes that parseLanguage returns. Any other key gives
   * 1.
   */
  public static int languageForKey(int key)
  {
    switch (key)
    {
    case -115:
      return 38;
    case -106:
      return 31;
    case -104:
      return 29;
    case -103:
      return 28;
    case -84:
      return 7;
    default:
      return 1;
    }
  }

  /**
   * For tags 42, 174 and 108 the difference between the old and new bet goes back to the balance
   * and into ints[2]. Example: a bet raised from 10 to 15 takes 5. Other tags only set the bet.
   */
  public static void applyStep(int step, Blob game)
  {
    short tag = game.tag;
    if (tag != 42)
    {
      if (tag != 174)
      {
        if (tag != 108)
        {
          GameLogic.setBet(step, game);
          return;
        }
        int before = GameHelper.getBet(game);
        GameLogic.setBet(step, game);
        int change = before - GameHelper.getBet(game);
        GameLogic.addToBalance(change, (Blob)game.slots[5]);
        game.ints[2] = change + game.ints[2];
        return;
      }
      int before = GameHelper.getBet(game);
      GameLogic.setBet(step, game);
      int change = before - GameHelper.getBet(game);
      GameLogic.addToBalance(change, (Blob)game.slots[5]);
      game.ints[2] = change + game.ints[2];
      return;
    }
    int before = GameHelper.getBet(game);
    GameLogic.setBet(step, game);
    int change = before - GameHelper.getBet(game);
    GameLogic.addToBalance(change, (Blob)game.slots[5]);
    game.ints[2] = change + game.ints[2];
  }

  /**
   * Lowercases code and removes the first space, underscore and hyphen it contains, then tests
   * "menu", "ptbr" and "ptpt" before cutting to two letters. Example: "pt-BR" becomes "ptbr" and
   * returns 4125, while "Ru_ru" becomes "ru". Text shorter than two chars and unknown codes give
   * 1.
   */
  public static short parseLanguage(Blob code)
  {
    if (stringLength((short[])code.slots[0]) < 2)
      return 1;
    GameLogic.toLowerCase(code);
    byte[] separators = new byte[3];
    separators[0] = 32;
    separators[1] = 95;
    separators[2] = 45;
    for (int i = 0; i < 3; i++)
    {
      int index = Game.indexOfShort((short)separators[i], 0, code);
      if (index != -1)
        GameHelper.deleteChars(index, 1, code);
    }
    if (GameLogic.hasSameShape(stringToNode("menu"), code))
      return 2;
    if (GameLogic.hasSameShape(stringToNode("ptbr"), code))
      return 4125;
    if (GameLogic.hasSameShape(stringToNode("ptpt"), code))
      return 8221;
    setNameBuffer(substring(0, 2, code), code);
    if (GameLogic.hasSameShape(stringToNode("cs"), code))
      return 7;
    if (GameLogic.hasSameShape(stringToNode("pl"), code))
      return 28;
    if (GameLogic.hasSameShape(stringToNode("pt"), code))
      return 29;
    if (GameLogic.hasSameShape(stringToNode("ru"), code))
      return 31;
    if (GameLogic.hasSameShape(stringToNode("tr"), code))
      return 38;
    if (GameLogic.hasSameShape(stringToNode("pb"), code))
      return 29;
    return 1;
  }

  public static short heightOf(Blob node)
  {
    return node.mode;
  }

  /**
   * Pressed keys take state 2. A key that is not pressed goes back to 0 unless its state is 1,
   * which is left alone. Screens other than tag 132 also make the reset key active.
   */
  public static void setButtonStates(boolean leftPressed, boolean rightPressed, Blob screen)
  {
    if (screen.tag != 132)
    {
      Blob left = (Blob)screen.slots[14];
      Blob right = (Blob)screen.slots[15];
      if (rightPressed)
      {
        GameHelper.setButtonState(2, right);
      }
      else if (right.ints[0] != 1)
      {
        GameHelper.setButtonState(0, right);
        Game.setActive(true, right);
      }
      if (leftPressed)
      {
        GameHelper.setButtonState(2, left);
        return;
      }
      if (left.ints[0] != 1)
      {
        GameHelper.setButtonState(0, left);
        Game.setActive(true, left);
      }
      return;
    }
    Blob right = (Blob)screen.slots[15];
    Blob left = (Blob)screen.slots[14];
    if (rightPressed)
      GameHelper.setButtonState(2, right);
    else if (right.ints[0] != 1)
      GameHelper.setButtonState(0, right);
    if (leftPressed)
    {
      GameHelper.setButtonState(2, left);
      return;
    }
    if (left.ints[0] != 1)
      GameHelper.setButtonState(0, left);
  }

  public static short getExtent(Blob node)
  {
    return node.extra;
  }

  /**
   * Sets up the screen root and registers it as rootNode.slots[0]. The root's slots[4] points to
   * itself, and the sound list in slots[6] is the list that restart and startEffect add animations
   * to. The store is created only on the first call.
   */
  public static void initRoot(Blob root)
  {
    GameHelper.markDirty(root);
    root.index = -1;
    root.slots[7] = new short[29];
    root.ints[1] = 0;
    root.shortValues[3] = 1;
    root.shortValues[4] = 0;
    root.slots[8] = new short[2];
    Blob sound = new Blob(16);
    root.slots[6] = sound;
    rootNode.slots[0] = root;
    root.slots[4] = root;
    // The root takes the screen rectangle from screenContext.
    short[] bounds = Game.getShortData(screenContext);
    Game.setRect(bounds[0], bounds[1], bounds[2], bounds[3], root);
    Blob shared = rootNode;
    if ((Blob)shared.slots[2] == null)
    {
      Blob store = new Blob(173);
      shared.slots[2] = store;
    }
  }

  /**
   * Replaces bits 2..5 of a card, where the rank lives. Example: 0xC4 with rank 12 gives 0xC0 |
   * 0x30 = 0xF0.
   */
  public static short withRank(short card, int rank)
  {
    return (short)(card & ~0x3C | rank << 2);
  }

  /**
   * A tag 84 animation registers its group in the root's sound list and restarts from duration. -1
   * picks 0, or ints[1] when the animation runs backward, and the start is set only while ints[2]
   * is still 0. Any other tag vibrates for duration milliseconds when its flag is set.
   */
  public static void startEffect(int duration, Blob effect)
  {
    if (effect.tag != 84)
    {
      int length = duration / 1;
      if (effect.flag != 0)
      {
        Display.getDisplay((GameMidlet)rootNode.slots[5]).vibrate(length);
        System.currentTimeMillis();
      }
      return;
    }
    int start = duration;
    Blob animation = (Blob)effect.slots[2];
    Game.addUnique((Blob)effect.slots[1], (Blob)Game.getGameRoot().slots[6]);
    if (-1 == duration)
    {
      boolean reversed = Game.getCount(animation) < 0;
      if (!reversed)
        start = 0;
      else
        start = effect.ints[1];
    }
    if (animation.ints[2] == 0)
      animation.ints[2] = start;
    restart(animation);
    GameHelper.setOffset(0, 0, animation);
  }

  /**
   * Removes one row and slides the later rows up. Each moved row is placed at index times the
   * removed row's height, so rows are taken to be of equal height.
   */
  public static void removeAt(Blob list, int index)
  {
    Blob removed = ((Blob[])list.slots[4])[index];
    Game.setActive(false, removed);
    int count = list.ints[1];
    short rowHeight = heightOf(removed);
    for (; index < count - 1; index++)
    {
      ((Blob[])list.slots[4])[index] = ((Blob[])list.slots[4])[index + 1];
      setPosition((short)0, (short)(index * rowHeight), ((Blob[])list.slots[4])[index]);
    }
    list.ints[1] = count - 1;
    Game.finalizeLayout(list);
    GameHelper.updateScroll(list);
  }

  /**
   * Reads a big-endian int by stream kind. Tag 135 reads four bytes through Game.readBytes, tag
   * 171 reads at its own position in the byte array and advances it by four, tag 50 reads from its
   * inner stream, and others join two shorts. Example: bytes 00 01 02 03 give 66051.
   */
  public static int readInt(Blob stream)
  {
    short tag = stream.tag;
    if (tag != 135)
    {
      if (tag != 171)
      {
        if (tag != 50)
          return GameLogic.readShort(stream) << 16 | GameLogic.readShort(stream) & 0xFFFF;
        return readInt((Blob)stream.slots[1]);
      }
      byte[] data = (byte[])stream.slots[0];
      int position = stream.ints[1];
      int value = (data[position] & 0xFF) << 24 | (data[position + 1] & 0xFF) << 16 | (data[position + 2] & 0xFF) << 8 | data[position + 3] & 0xFF;
      stream.ints[1] = stream.ints[1] + 4;
      return value;
    }
    byte[] buffer = (byte[])stream.slots[0];
    Game.readBytes(buffer, 0, 4, stream);
    return (buffer[0] & 0xFF) << 24 | (buffer[1] & 0xFF) << 16 | (buffer[2] & 0xFF) << 8 | buffer[3] & 0xFF;
  }

  /**
   * Counts chars up to the first 0. An array with no 0 runs past its end and throws.
   */
  public static int stringLength(short[] text)
  {
    int length;
    for (length = 0; text[length] != 0; length++)
    {
    }
    return length;
  }

  /**
   * Builds a cell for each of the five slots of slots[25], sized to that slot, binds it to the
   * matching sprite of slots[13], and stores it in slots[11].
   */
  public static void updateCells(Blob board)
  {
    for (int i = 4; i >= 0; i--)
    {
      Blob cell = new Blob((Blob[])board.slots[10]);
      GameLogic.setSize(getExtent(((Blob[])board.slots[25])[i]), heightOf(((Blob[])board.slots[25])[i]), cell);
      GameHelper.attachChild(((Blob[])board.slots[25])[i], cell);
      Blob sprite = ((Blob[])board.slots[13])[i];
      Game.initNode((Blob)sprite.slots[0], 102, sprite);
      Blob target = ((Blob[])board.slots[13])[i];
      Game.initNode(cell, target.ints[0], target);
      ((Blob[])board.slots[11])[i] = cell;
    }
  }

  /**
   * Stops whatever the node runs, by tag. Tag 84 animations drop to state -1, timers (141) stop
   * and leave the clock, tag 60 effects vibrate for 0, and timelines (16) reset. Other nodes pause
   * their Player, under the lock, when it is paused or playing.
   */
  public static void cancelOperation(Blob node)
  {
    short tag = node.tag;
    if (tag != 84)
    {
      // The sound node (80) stops its channel (slots[0]), as a channel (184) stops its player.
      if (tag != 184 && tag != 80)
      {
        if (tag != 141)
        {
          if (tag != 60)
          {
            if (tag != 16)
            {
              Blob player = (Blob)node.slots[0];
              if (player != null)
              {
                if ((Player)player.slots[2] == null)
                  return;
                Game.acquireLock();
                if (!isPaused(node) && !isPlaying(node))
                {
                  GameLogic.decrementThreadCounter();
                  return;
                }
                GameHelper.pausePlayer(player);
                node.saved = 0;
                GameLogic.decrementThreadCounter();
              }
              return;
            }
            node.ints[2] = 0;
            node.mode = 1;
            return;
          }
          startEffect(0, node);
          return;
        }
        node.ints[2] = 0;
        Game.removeFromClock(node);
        return;
      }
      cancelOperation((Blob)node.slots[0]);
      return;
    }
    Game.setStateByCode(-1, node);
  }

  /**
   * Acts only on a real change. Activation scrolls to ints[1], recomputes the centre in slots[8]
   * and, for tag 21, sends command -65 to a screen reached through slots[10].
   */
  public static void setActive(boolean active, Blob node)
  {
    if (node.shortValues[1] != (active ? 1 : 0))
    {
      node.shortValues[1] = (short)(active ? 1 : 0);
      if (active)
      {
        GameHelper.scrollTo(node.ints[1], true, node);
        short[] center = (short[])node.slots[8];
        short[] computed = GameLogic.toCenter(getExtent(node), heightOf(node));
        center[0] = computed[0];
        center[1] = computed[1];
        if (node.tag != 21)
          return;
        GameLogic.checkKey(-65, (Blob)((Blob)node.slots[10]).slots[4]);
      }
    }
  }

  /**
   * Record panels 0, 1 and 2 hold the options, the slots[10] data at 15 and the wallet. Each
   * panel's int value is set to 0 before writing.
   */
  public static void saveRecord(int index, Blob menu)
  {
    Blob panel = ((Blob[])((Blob[])menu.slots[0])[0].slots[0])[index];
    Game.setValueInt(0, panel);
    if (index == 0)
    {
      GameLogic.writeSaveData(panel, Game.getOptions());
      return;
    }
    if (index == 1)
    {
      GameLogic.writeSaveData(panel, (Blob)((Blob)Game.getGameRoot().slots[10]).slots[15]);
      return;
    }
    if (index == 2)
      GameLogic.writeSaveData(panel, (Blob)((Blob)Game.getGameRoot().slots[10]).slots[6]);
  }

  /**
   * Each language has three strings from index 4. Example: the language in slot 2 uses 10 for the
   * left key and 11 for the right, or 12 on tag 146.
   */
  public static void updateSelectionLabels(int language, Blob screen)
  {
    int base = 4 + 3 * GameLogic.findSlotIndex(language, screen);
    GameHelper.setText((Blob)takeNextElement(base, (Blob)screen.slots[2]), ((Blob[])screen.slots[3])[0]);
    int offset;
    if (screen.tag != 146)
      offset = 1;
    else
      offset = 2;
    GameHelper.setText((Blob)takeNextElement(base + offset, (Blob)screen.slots[2]), ((Blob[])screen.slots[3])[1]);
  }

  /**
   * A list (177) resolves to its selected item, recursively, while a selection exists (ints[2] not
   * -1). An active tag 169 node resolves to its slots[4]. Other nodes resolve to themselves.
   */
  public static Blob resolveFocus(Blob node)
  {
    short tag = node.tag;
    if (tag != 169)
    {
      if (tag != 177)
        return node;
      if (node.ints[2] != -1)
        node = resolveFocus(((Blob[])node.slots[4])[node.ints[2]]);
      return node;
    }
    if (node.shortValues[1] != 0 && (Blob)node.slots[4] != null)
      node = (Blob)node.slots[4];
    return node;
  }

  /**
   * Handles property 13, the bounds, and passes any other property to GameLogic.syncBounds.
   */
  private static void transferBounds(int property, boolean apply, Blob source, Blob target)
  {
    if (apply)
    {
      switch (property)
      {
      case 13:
        {
          short[] bounds = GameHelper.getBounds(source);
          short x = bounds[0];
          short y = bounds[1];
          short width = bounds[2];
          short height = bounds[3];
          short oldX = target.saved;
          short oldY = target.limit;
          // After the rect changes, the node's scroll fields are moved by the same x and y change
          // through moveBy.
          Game.setRect(x, y, width, height, target);
          moveBy((short)(x - oldX), (short)(y - oldY), target);
          return;
        }
      default:
        break;
      }
    }
    else
    {
      switch (property)
      {
      case 13:
        setBounds(target.saved, target.limit, target.extra, target.mode, source);
        return;
      default:
        break;
      }
    }
    GameLogic.syncBounds(property, apply, source, target);
  }

  /**
   * Clears the previous selection when it is a valid, different row, then brings the new row into
   * view and marks it. ints[3] ends equal to ints[2].
   */
  public static void selectItem(int index, boolean repaint, boolean animate, boolean notify, Blob list)
  {
    int previous = list.ints[2];
    list.ints[2] = index;
    if (previous >= 0 && previous != index && previous < list.ints[1])
      GameLogic.setFlags(false, false, ((Blob[])list.slots[4])[previous]);
    Blob item = ((Blob[])list.slots[4])[index];
    GameLogic.layoutTarget(item, false, (Blob)list.slots[7]);
    GameHelper.setState(true, animate, notify, item);
    GameHelper.updateScroll(list);
    if (repaint)
      GameHelper.invalidate(item);
    list.ints[3] = list.ints[2];
  }

  /**
   * Opens page index of a paged resource set. ints[1] is the item total and ints[3] the items per
   * page. Example: 25 items at 10 per page give 10 for pages 0 and 1 and 5 for page 2. The path
   * joins the index and the prefix in slots[1].
   */
  public static void openResource(int index, Blob loader)
  {
    int perPage = loader.ints[3];
    if (perPage > 0)
    {
      int pages = loader.ints[1] / perPage;
      int count;
      if (index < pages)
        count = perPage;
      else
        count = loader.ints[1] - pages * perPage;
      loader.ints[4] = count;
    }
    loader.ints[2] = 0;
    Blob prefix = (Blob)loader.slots[1];
    String path = GameLogic.toStringValue(GameHelper.concatText(new Blob(index, 76), prefix));
    InputStream stream = System.out.getClass().getResourceAsStream(path);
    // A missing resource leaves slots[2] null.
    if (stream == null)
    {
      loader.slots[2] = null;
      return;
    }
    loader.slots[2] = stream;
  }

  /**
   * Timers (141) are stopped and lose their two targets. Animations (84) are stopped only when
   * they have a timeline. Other nodes just drop their target.
   */
  public static void releaseNode(Blob node)
  {
    short tag = node.tag;
    if (tag != 84)
    {
      if (tag != 141)
      {
        node.slots[0] = null;
        node.ints[0] = -1;
        return;
      }
      cancelOperation(node);
      for (int i = 0; i < 2; i++)
        ((Blob[])node.slots[4])[i] = null;
      node.slots[5] = null;
      return;
    }
    node.slots[0] = null;
    node.ints[0] = -1;
    if ((Blob)node.slots[2] != null)
      cancelOperation(node);
    node.slots[2] = null;
  }

  /** Table view base (tag 10): the view leaves the tree. */
  public static void releaseTable(Blob view)
  {
    GameHelper.attachChild(null, view);
  }

  /**
   * Releases a screen's parts: buffers, the resources of its game in slots[6], both animation
   * groups of slots[10], and its package in slots[8], returned to the package library. The base
   * disposal runs last.
   */
  public static void disposeScreen(Blob screen)
  {
    Game.clearBuffers(screen);
    if ((Blob)screen.slots[6] != null)
      GameLogic.releaseResources((Blob)screen.slots[6]);
    for (int i = 1; i >= 0; i--)
    {
      if (((Blob[])screen.slots[10])[i] != null)
      {
        releaseNode(((Blob[])screen.slots[10])[i]);
        ((Blob[])screen.slots[10])[i] = null;
      }
    }
    if ((Blob)screen.slots[8] != null)
    {
      Game.releaseChildNode((Blob)screen.slots[8], getPackageLibrary());
      screen.slots[8] = null;
    }
    GameHelper.disposeBase(screen);
  }

  /**
   * Only a stream with a non-zero mode is written. The CRC-32 of the bytes after the header is
   * computed, the write position is reset to 0, the checksum is passed to Game.setupVisible, and
   * the buffer is stored. Both the buffer and the record reference are dropped afterwards.
   */
  public static void flushAndClose(Blob stream)
  {
    if ((byte)stream.mode != 0)
    {
      int checksum = (int)crc32((byte[])stream.slots[0], GameHelper.getHeaderSize(), stream.ints[2] - GameHelper.getHeaderSize());
      stream.ints[1] = 0;
      Game.setupVisible(checksum, stream);
      GameLogic.accessRecordStore((Blob)stream.slots[2], (byte[])stream.slots[0], stream.ints[2], true);
    }
    stream.slots[0] = null;
    stream.slots[2] = null;
  }

  public static void showDialog(Blob text, Blob owner)
  {
    Blob sounds = (Blob)((Blob)Game.getGameRoot().slots[10]).slots[10];
    int sound;
    if (owner.tag != 73)
      sound = 39;
    else
      sound = 41;
    // Dialogs on tag 73 screens play effect 41, and dialogs elsewhere play 39.
    playEffect(sound, false, sounds);
    Blob dialog = new Blob(owner, (Blob)owner.slots[6], text, 6);
    owner.slots[8] = dialog;
    Game.attachChildByTag(dialog);
  }

  public static void readColor(Blob stream, short[] color)
  {
    color[0] = (short)(Game.readByte(stream) & 0xFF);
    color[1] = (short)(Game.readByte(stream) & 0xFF);
    color[2] = (short)(Game.readByte(stream) & 0xFF);
  }

  /**
   * Adds card values from the last card backward: ranks 0..8 count 2..10, 9..11 count 10 and 12
   * counts 1. With faceUpOnly the sum stops at the first card that is not face-up. Example: ace,
   * king and 5 give 16, and a soft ace and 6 give 17.
   */
  public static int handValue(boolean soft, boolean faceUpOnly, Blob hand)
  {
    int total = 0;
    int aces = 0;
    for (int i = (byte)hand.mode - 1; i >= 0 && (!faceUpOnly || (((short[])hand.slots[0])[i] & 0xC0) >> 6 == 3); i--)
    {
      int rank = (((short[])hand.slots[0])[i] & 0x3C) >> 2;
      int value;
      if (rank < 9)
        value = rank + 2;
      else if (rank < 12)
        value = 10;
      else
        value = 1;
      total += value;
      aces |= rank == 12 ? 1 : 0;
    }
    // an ace counts as eleven when that does not bust the hand
    if (soft && aces != 0 && total <= 11)
      total += 10;
    return total;
  }

  /**
   * Tag 84 asks its timeline. A timeline (16) reports not playing only when mode is 0 and ints[1]
   * is non-zero. Channels read saved under the lock.
   */
  public static boolean isPlaying(Blob channel)
  {
    short tag = channel.tag;
    if (tag != 84)
    {
      if (tag != 16)
      {
        Game.acquireLock();
        short state = channel.saved;
        GameLogic.decrementThreadCounter();
        return state != 0;
      }
      if (channel.mode == 0 && channel.ints[1] != 0)
        return false;
      return true;
    }
    return isPlaying((Blob)channel.slots[2]);
  }

  /**
   * Tags 8 and 105 move their origin (index, pos) without a repaint. Other nodes move their scroll
   * fields (pos, shortValues[0]) and are invalidated.
   */
  public static void moveBy(short dx, short dy, Blob node)
  {
    short tag = node.tag;
    if (tag != 8 && tag != 105)
    {
      node.pos += dx;
      node.shortValues[0] = (short)(node.shortValues[0] + dy);
      GameHelper.invalidate(node);
      return;
    }
    node.index += dx;
    node.pos += dy;
  }

  public static void resetPlayer(Blob player)
  {
    player.slots[3] = null;
    player.slots[0] = null;
    player.ints[0] = 0;
    player.ints[3] = 0;
    player.ints[1] = 77;
    player.slots[3] = new Blob[2];
    player.ints[2] = 0;
    player.slots[0] = new Blob[2];
    for (int i = 1; i >= 0; i--)
      ((Blob[])player.slots[3])[i] = new Blob(111);
  }

  public static void setColor(short[] color, Blob node)
  {
    ((short[])node.slots[4])[0] = color[0];
    ((short[])node.slots[4])[1] = color[1];
    ((short[])node.slots[4])[2] = color[2];
    GameHelper.invalidate(node);
  }

  public static void startAnimation(int from, int to, Blob table)
  {
    // Uses the same timer (slots[21][6]) as scheduleStep, so the two settings replace each other.
    Blob animation = ((Blob[])table.slots[21])[6];
    animation.slots[0] = null;
    animation.ints[0] = -1;
    animation.slots[0] = table;
    animation.ints[0] = from;
    animation.ints[1] = to;
    restart(animation);
  }

  public static boolean canExit(int reason, Blob screen)
  {
    short tag = screen.tag;
    // Game screens with reason 1 save the first record store before leaving. Because
    // syncRecordStore returns true, every screen may exit.
    if (tag != 131 && tag != 98 && tag != 73 && tag != 107 && tag != 183)
    {
      if (tag != 152)
        return true;
      return true;
    }
    boolean saved;
    if (reason == 1)
      saved = syncRecordStore(1, ((Blob[])GameHelper.getSaveStore().slots[0])[0]);
    else
      saved = true;
    return saved;
  }

  /**
   * Sends focus events between two nodes along their parent chains. depth is the level difference:
   * at zero or below the from side loses focus and climbs, and at zero or above the to side
   * climbs. The calls recurse until the two sides meet, so nodes gaining focus hear of it from the
   * outermost inward.
   */
  public static void moveFocus(Blob from, Blob to, int depth)
  {
    if (from == to)
      return;
    int remaining = depth;
    Blob entered = null;
    if (depth <= 0)
    {
      sendFocusEvent(false, from);
      Blob parent = from = (Blob)from.slots[1];
      remaining = depth + 1;
      if (parent == to)
        sendFocusEvent(true, to);
    }
    if (depth >= 0)
    {
      entered = to;
      to = (Blob)to.slots[1];
      remaining--;
    }
    moveFocus(from, to, remaining);
    if (entered != null)
      sendFocusEvent(true, entered);
  }

  /**
   * A game that fits within its wallet may bet the level's threshold. Otherwise the balance plus
   * the current bet is clamped to 1..threshold. Example: threshold 100, balance 30 and bet 10 give
   * 40.
   */
  public static int getMaxBet(Blob game)
  {
    int maximum = Game.getThreshold(GameLogic.getLevel(game));
    int stride = getBalance(game) + GameHelper.getBet(game);
    if (GameLogic.fitsWithin(game, (Blob)game.slots[5]))
      return maximum;
    if (stride < 1)
      return 1;
    if (stride > maximum)
      return maximum;
    return stride;
  }

  /**
   * Each game reads its own stake setting: index 1 for tag 42, 2 for tag 174 and 0 for the others.
   */
  public static int getCountSpan(Blob game)
  {
    short tag = game.tag;
    if (tag != 42)
    {
      if (tag != 174)
        return getSetting(0, (Blob)game.slots[5]);
      return getSetting(2, (Blob)game.slots[5]);
    }
    return getSetting(1, (Blob)game.slots[5]);
  }

  /**
   * Sets a level's target score. Levels 3 and 4 share 40, and any index above 8 gets 2500. With
   * unlock, levels 8 and 9 also set ints[2] to 1.
   */
  public static void setLevel(int levelIndex, boolean unlock, Blob node)
  {
    node.ints[1] = levelIndex;
    int target;
    if (levelIndex == 0)
      target = 15;
    else if (levelIndex == 1)
      target = 20;
    else if (levelIndex == 2)
      target = 30;
    else if (levelIndex == 3)
      target = 40;
    else if (levelIndex == 4)
      target = 40;
    else if (levelIndex == 5)
      target = 90;
    else if (levelIndex == 6)
      target = 150;
    else if (levelIndex == 7)
      target = 250;
    else if (levelIndex == 8)
      target = 2000;
    else
      target = 2500;
    node.ints[0] = target;
    if (unlock && (levelIndex == 9 || levelIndex == 8))
      node.ints[2] = 1;
  }

  /** Blackjack view: event 1 with argument step reaches the view after delay ms (its timer, slots[21][6]). */
  public static void scheduleStep(int step, int delay, Blob view)
  {
    Blob timer = ((Blob[])view.slots[21])[6];
    timer.slots[0] = view;
    timer.ints[0] = step;
    timer.ints[1] = delay;
    restart(timer);
  }

  /**
   * Animations (84) start from their current direction. Timers (141) become active, reload ints[5]
   * from ints[1] and join the root's sound list. Other nodes set mode back to 0.
   */
  public static void restart(Blob node)
  {
    short tag = node.tag;
    if (tag != 84)
    {
      if (tag != 141)
      {
        node.mode = 0;
        return;
      }
      node.ints[2] = 1;
      node.ints[5] = node.ints[1];
      Game.addUnique(node, (Blob)Game.getGameRoot().slots[6]);
      return;
    }
    startEffect(-1, node);
  }

  private static void dealCard(Blob game)
  {
    short card = GameHelper.drawCard(game);
    short dealt = card;
    // In state 8, while entry 19 of the slots[10] node's array is active, the dealer's card is
    // given rank 12, the rank handValue counts as an ace.
    if (getState(game) == 8 && GameLogic.isActiveFlagged(((Blob[])((Blob)Game.getGameRoot().slots[10]).slots[2])[19]))
      dealt = withRank(card, 12);
    GameLogic.addCard(dealt, (Blob)game.slots[6]);
  }

  /**
   * Shows a popup with a message and an optional detail that takes focus. Its animation (slots[4])
   * joins the root's sound list, and the root is invalidated first.
   */
  public static void openPopup(Blob message, Blob detail, Blob popup)
  {
    GameHelper.invalidate(Game.getGameRoot());
    popup.slots[1] = message;
    popup.slots[3] = detail;
    popup.slots[0] = null;
    Game.addUnique((Blob)popup.slots[4], (Blob)Game.getGameRoot().slots[6]);
    if (detail != null)
      GameLogic.setFocus(1, detail);
  }

  public static void clearSound(Blob node)
  {
    if ((Blob)node.slots[8] != null)
    {
      cancelOperation((Blob)node.slots[8]);
      releaseNode((Blob)node.slots[8]);
      node.slots[8] = null;
    }
    node.slots[9] = null;
    node.slots[6] = null;
    node.slots[7] = null;
  }

  public static int getHandStake(int hand, Blob board)
  {
    int count = 0;
    // A hand's stake counts only in phases 5..7, and only for a hand that exists. A hand with its
    // flag set (doubled) counts twice. Example: span 10 gives 10, or 20 when doubled.
    int phase = Game.getCounterValue(board);
    if (phase >= 5 && phase < 8)
    {
      int span = getCountSpan(board);
      if (hand <= GameLogic.getChildCount((Blob)board.slots[7]) - 1)
      {
        count = span;
        if (GameLogic.getChildAt(hand, (Blob)board.slots[7]).flag != 0)
          count = span + span;
      }
    }
    return count;
  }

  public static void loadEntry(Blob reader, Blob entry)
  {
    // Entries are read in the order value, then int id, then the flag boolean.
    Blob value = (Blob)Game.readValue((byte)-1, true, false, reader);
    entry.slots[0] = value;
    int id = readInt(reader);
    entry.ints[0] = id;
    GameLogic.setFlipped(Game.readBoolean(reader), entry);
  }

  public static boolean containsProduct(Blob text, Blob screen)
  {
    // Any non-empty text other than "NULL" counts as a product. A tag 1 screen asks the game root
    // instead.
    if (screen.tag != 1)
    {
      if (stringLength((short[])text.slots[0]) > 0 && !GameLogic.hasSameShape(stringToNode("NULL"), text))
        return true;
      return false;
    }
    return containsProduct(text, Game.getGameRoot());
  }

  /**
   * Walks to the wallet: tag 94 unwraps slots[0], tag 147 uses getWallet, and other tags follow
   * slots[5] until a tag 32 node, whose ints[1] is the balance.
   */
  public static int getBalance(Blob node)
  {
    short tag = node.tag;
    if (tag != 94)
    {
      if (tag != 147)
      {
        if (tag != 32)
          return getBalance((Blob)node.slots[5]);
        return node.ints[1];
      }
      return getBalance(getWallet());
    }
    return getBalance((Blob)node.slots[0]);
  }

  private static int getSetting(int index, Blob node)
  {
    short tag = node.tag;
    if (tag != 94)
    {
      if (tag != 32)
        return getSetting(index, (Blob)node.slots[5]);
      return ((int[])node.slots[0])[index];
    }
    return getSetting(index, (Blob)node.slots[0]);
  }

  /**
   * Common set-up for menu screens: labels are refreshed, the game view in slots[6] is attached to
   * slots[5] but kept inactive, and ints[4] and ints[5] are cleared.
   */
  private static void readValueOf(Blob screen)
  {
    Game.refreshLabels(screen);
    if ((Blob)screen.slots[6] != null)
    {
      GameHelper.attachChild((Blob)screen.slots[5], (Blob)screen.slots[6]);
      Game.setActive(false, (Blob)screen.slots[6]);
    }
    screen.ints[4] = 0;
    screen.ints[5] = 0;
  }

  private static void deductStake(Blob game)
  {
    // Takes one stake from the wallet and records it in ints[2], the running total that settlement
    // and applyStep also change.
    int amount = -getCountSpan(game);
    GameLogic.addToBalance(amount, (Blob)game.slots[5]);
    game.ints[2] = amount + game.ints[2];
  }

  /**
   * Binary search over eight-short glyph records keyed by the unsigned last short. The records
   * must be sorted by that key. Example: key 66 at record 3 returns 3, and a missing key returns
   * 65535.
   */
  public static int findGlyph(short code, Blob font)
  {
    int low = 0;
    int high = (((short[])font.slots[2]).length >> 3) - 1;
    int key = code & 0xFFFF;
    // binary search over eight-short records keyed by their last entry
    while (low <= high)
    {
      int middle = low + high >> 1;
      int value = ((short[])font.slots[2])[(middle << 3) + 7] & 0xFFFF;
      if (key == value)
        return middle;
      if (key < value)
      {
        high = middle - 1;
        continue;
      }
      low = middle + 1;
    }
    return 65535;
  }

  public static Blob appendShorts(short[] text, Blob target)
  {
    // Appending a text to itself returns the target unchanged.
    if ((short[])target.slots[0] == text)
      return target;
    int targetLength = stringLength((short[])target.slots[0]);
    int textLength = stringLength(text);
    ensureCapacity(targetLength + textLength, target);
    copyShorts((short[])target.slots[0], text, targetLength, 0, textLength + 1);
    return target;
  }

  /**
   * Standard reflected CRC-32 with polynomial 0xEDB88320, initial value and final XOR all ones.
   * The table is rebuilt on every call. Example: the ASCII bytes "123456789" give 0xCBF43926.
   */
  public static long crc32(byte[] data, int offset, int length)
  {
    long[] table = new long[256];
    for (int i = 0; i < 256; i++)
    {
      long value = i;
      for (int j = 0; j < 8; j++)
      {
        if ((value & 1L) != 0L)
          value = 0xEDB88320L ^ value >> 1;
        else
          value >>= 1;
      }
      table[i] = value;
    }
    long crc = 4294967295L;
    for (int i = offset; i < length + offset; i++)
      crc = table[(int)(crc ^ data[i]) & 0xFF] ^ crc >> 8;
    return crc ^ 0xFFFFFFFFL;
  }

  public static void saveSelection(Blob screen)
  {
    // The list's selection is saved in ints[6] before the screen is disposed, so a later set-up
    // can restore it.
    if ((Blob)screen.slots[12] != null)
    {
      screen.ints[6] = ((Blob)screen.slots[12]).ints[2];
      screen.slots[12] = null;
    }
    disposeScreen(screen);
  }

  public static void ensureCapacity(int length, Blob text)
  {
    if (length + 1 > Game.getSizeOfNode(text))
    {
      Object[] slots = text.slots;
      short[] old = (short[])text.slots[0];
      // The buffer grows to the next multiple of 16 above the length plus the terminator. Example:
      // length 20 needs 21 and gets 32, and length 15 needs 16 and also gets 32. The old text is
      // copied up to and including its 0.
      slots[0] = new short[(length + 1 >> 4) + 1 << 4];
      short[] buffer = (short[])text.slots[0];
      int i = 0;
      while (true)
      {
        short ch = old[i];
        buffer[i] = ch;
        if (ch == 0)
          return;
        i++;
      }
    }
  }

  public static boolean isEnabledSetting(Blob node)
  {
    short tag = node.tag;
    if (tag != 94)
    {
      if (tag != 32)
        return isEnabledSetting((Blob)node.slots[5]);
      return node.flag != 0;
    }
    return isEnabledSetting((Blob)node.slots[0]);
  }

  private static boolean isPaused(Blob channel)
  {
    Blob player = (Blob)channel.slots[0];
    if (player != null && (Player)player.slots[2] != null)
    {
      Game.acquireLock();
      boolean paused;
      // The player counts as paused when its reported state is 400. The lock is held only while
      // the state is read.
      if (player != null && GameHelper.getPlayerState(player) == 400)
        paused = true;
      else
        paused = false;
      GameLogic.decrementThreadCounter();
      return paused;
    }
    return false;
  }

  public static boolean isVisibleState(Blob node)
  {
    if (node.tag != 161)
    {
      if ((byte)node.flag != 6 && (byte)node.flag != 0)
        return true;
      return false;
    }
    if ((Blob)node.slots[1] != null)
      return true;
    return false;
  }

  public static Blob getBoard(Blob screen)
  {
    short tag = screen.tag;
    if (tag != 48)
    {
      if (tag != 12)
        return (Blob)screen.slots[13];
      return (Blob)screen.slots[11];
    }
    return (Blob)screen.slots[23];
  }

  public static void openReader(Blob node)
  {
    // The reader over slots[1] is created once, and the offset table is read with it.
    if ((Blob)node.slots[0] == null)
    {
      Blob reader = new Blob((Blob)node.slots[1], 135);
      node.slots[0] = reader;
      GameHelper.readOffsetTable(node);
    }
  }

  public static void writeByte(byte value, Blob stream)
  {
    int position = stream.ints[1];
    // A byte equal to the one already there is not written, so the stream's flag is raised only by
    // real changes, and the position always advances.
    if (((byte[])stream.slots[0])[position] != value)
    {
      ((byte[])stream.slots[0])[position] = value;
      stream.flag = 1;
    }
    stream.ints[1] = position + 1;
  }

  /**
   * Follows slots[0] to the player cache (tag 13), stores the switch in the settings flag and
   * applies the settings when turned on.
   */
  public static void setSoundEnabled(boolean on, Blob node)
  {
    if (node.tag != 13)
    {
      setSoundEnabled(on, (Blob)node.slots[0]);
      return;
    }
    getSettings().flag = (short)(on ? 1 : 0);
    if (on)
      Game.applySettings(getSettings());
  }

  public static void initPlayer(int first, int second, Blob source, Blob player)
  {
    resetPlayer(player);
    player.slots[6] = source;
    player.ints[4] = -1;
    player.ints[0] = first;
    player.ints[3] = 4;
    player.ints[1] = second;
    Game.setParentTo(player, source);
  }

  public static int readBytes(Blob stream, int length, byte[] buffer, int offset)
  {
    Game.readBytes(buffer, offset, length, (Blob)stream.slots[1]);
    return offset + length;
  }

  public static Blob getSettings()
  {
    // Created on first use in rootNode.slots[3], so rootNode must be set before any call.
    if ((Blob)rootNode.slots[3] == null)
    {
      Blob shared = rootNode;
      Blob settings = new Blob(100);
      shared.slots[3] = settings;
    }
    return (Blob)rootNode.slots[3];
  }

  /**
   * Settings node (tag 100): the audio lock held while the application is suspended; count keeps
   * it, because flag is the sound switch and mode the volume.
   */
  public static void setFlag(boolean locked, Blob settings)
  {
    settings.count = (short)(locked ? 1 : 0);
  }

  public static boolean hasFlag(Blob settings)
  {
    return settings.count != 0;
  }

  /** Player cache (tag 13): the volume of the settings node, as it is saved with the options. */
  public static short getVolume(Blob cache)
  {
    return getSettings().mode;
  }

  public static void toggleOption(Blob node)
  {
    if (node.tag != 94)
    {
      toggleOption((Blob)node.slots[5]);
      return;
    }
    // Flips bits with mask 3 in the option flag of the tag 94 node reached through slots[5].
    node.flag = GameLogic.toggleBits(3, (byte)node.flag);
  }

  private static void initToggleScreen(Blob screen)
  {
    // With mode 0 the toggle menu's position 2 is set to -68 before the common set-up.
    if (screen.mode == 0)
      GameLogic.setValueAt((Blob)screen.slots[12], 2, -68);
    readValueOf(screen);
    GameLogic.setSpan((Blob)screen.slots[12], 0, screen.ints[6]);
  }

  private static int textWidth(Blob text, Blob font)
  {
    return Game.measureSegment(text, 0, stringLength((short[])text.slots[0]), true, font);
  }

  private static void updateModeOf(Blob screen)
  {
    Game.refreshLabels(screen);
    // A positive ints[4] puts the animation in slots[4] on the root's sound list.
    if (screen.ints[4] > 0)
      Game.addUnique((Blob)screen.slots[4], (Blob)Game.getGameRoot().slots[6]);
  }

  public static byte[] readByteArray(int length, Blob stream)
  {
    byte[] buffer = new byte[length];
    Game.readBytes(buffer, 0, length, (Blob)stream.slots[1]);
    return buffer;
  }

  public static Blob setNameBuffer(Blob source, Blob target)
  {
    // Copies the source text up to its terminator into the target.
    Game.setBuffer((short[])source.slots[0], 0, stringLength((short[])source.slots[0]), target);
    return target;
  }

  /**
   * Clamps the length to the text that remains after start. Example: "hello" from 3 with length 10
   * gives "lo". A start at or past the end gives empty text.
   */
  public static Blob substring(int start, int length, Blob text)
  {
    int total = stringLength((short[])text.slots[0]);
    if (start >= total)
      return new Blob(76);
    int available = total - start;
    if (length < 0 || length > available)
      length = available;
    return new Blob(text, start, length, 76);
  }

  public static short getPosition(Blob channel)
  {
    // Channels (184) ask their inner player, and others read limit under the lock.
    if (channel.tag != 184)
    {
      Game.acquireLock();
      short position = channel.limit;
      GameLogic.decrementThreadCounter();
      return position;
    }
    return getPosition((Blob)channel.slots[0]);
  }

  /**
   * Grid rows hold three ints: value at 0, extra at 1.
   */
  public static void setCellValue(Blob grid, int row, int value)
  {
    ((int[])grid.slots[0])[row * 3 + 0] = value;
  }

  public static void setCellExtra(Blob grid, int row, int value)
  {
    ((int[])grid.slots[0])[row * 3 + 1] = value;
  }

  public static void dispatchEvent(Blob sender, int event, int argument, Blob target)
  {
    // bubble the event up the parent chain until a handler accepts it
    do
    {
      // GameLogic.dispatchEvent gets first refusal at each level, before this class's handleEvent.
      if (GameLogic.dispatchEvent(sender, event, argument, target))
        return;
      if (handleEvent(sender, event, argument, target))
        return;
    }
    while ((target = (Blob)target.slots[1]) != null);
  }

  public static short[] readShorts(int count, Blob stream)
  {
    // Reads count shorts in stream order.
    short[] values = new short[count];
    for (int i = 0; i < count; i++)
      values[i] = GameLogic.readShort(stream);
    return values;
  }

  public static boolean isSoundEnabled(Blob node)
  {
    if (node.tag != 13)
      return isSoundEnabled((Blob)node.slots[0]);
    return getSettings().flag != 0;
  }

  public static Blob getMenu(Blob screen)
  {
    // Tag 30 screens keep their menu in slots[13], and every other screen keeps it in slots[12].
    if (screen.tag != 30)
      return (Blob)screen.slots[12];
    return (Blob)screen.slots[13];
  }

  /** Animation player (tag 84): the current value of the first channel of its timeline. */
  public static int getValueOf(Blob animation)
  {
    Blob timeline = (Blob)animation.slots[2];
    Blob channel = (Blob)((java.util.Vector)timeline.slots[0]).elementAt(0);
    return ((int[])channel.slots[1])[0];
  }

  /**
   * Bordered box (tag 115) set-up after the container part: its colours and border sizes are all
   * given by its constructor, so there is nothing more to set.
   */
  public static void initBorderedBox(Blob box)
  {
  }

  /**
   * Timeline (tag 16): puts each of its channels on the channel's target at the timeline's
   * position (ints[2], as Game.setStateByCode sets it), as a frame of the clock does.
   */
  public static void updateLayout(Blob timeline)
  {
    GameMidlet.runTimeline(0, timeline);
  }
}
