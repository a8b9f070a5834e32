/*
 * Static helpers for a casino card and slot game that runs as a Java ME (MIDP) application. Every
 * helper works on generic Blob nodes: the tag chooses the behaviour, and the data sits in numbered
 * slots, ints and short fields. Resource packages are resolved by buildSubtree, read by loadObject
 * and readValue through readByte and readBytes, and released by use count in releaseChildNode.
 * Screens are filled by configureNode, driven by handleState and checkCondition, and drawn by
 * paintNode and renderNode. updateModeCheck scores poker hands, slot lines and blackjack hands,
 * and updateStats records each round. Sound players are created, cached and started inside locked
 * sections guarded by acquireLock, which two threads share.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The class has no instance state. Everything lives in Blob nodes reached from Engine.rootNode and
 * getGameRoot, in the two Engine.counters entries and Engine.lockTurn used by acquireLock, and in
 * the GameMidlet given to exitApp and checkTimeout.
 */
public final class Game {
  /**
   * Follows tag-94 nodes through slots[0] down to the first node of another tag and reports that
   * node's saved field. For a tag-32 wallet, that field is the flag checkBankruptcy sets once the
   * balance falls below -100 and resetBankruptWallet clears.
   */
  private static boolean isBankrupt(Blob node) {
    if (node.tag != 94) return node.saved != 0;
    return isBankrupt((Blob)node.slots[0]);
  }
  
  /**
   * Gives the node's height less one when count is nonzero: height 20 with count 1 yields 19, and
   * with count 0 yields 20.
   */
  public static short computeInnerWidth(Blob node) {
    short width = Engine.getHeight(node);
    int offset;
    if (node.count != 0) offset = 1; else offset = 0;
    return (short)(width - offset);
  }
  
  /**
   * The options record. loadRecord fills it from record 0, and handleState state 1 reads its
   * ints[0] to choose between sending command 72 and opening a dialog.
   */
  public static Blob getOptions() {
    return (Blob)((Blob)getGameRoot().slots[10]).slots[14];
  }
  
  /**
   * Slot 10 of the game root holds the game data node. Its slot 8 is this item, slot 14 the
   * options, slot 15 the record the statistics screen reads, and slot 10 the sound set passed to
   * playSound.
   */
  public static Blob getFocusedItem() {
    return (Blob)((Blob)getGameRoot().slots[10]).slots[8];
  }
  
  /**
   * Every caller in this class passes false for loop, so each effect plays once, and passes slot
   * 10 of the game data node as the sound set.
   */
  public static void playSound(int effect, boolean loop, Blob sounds) {
    Engine.playEffect(effect, loop, sounds);
  }
  
  /**
   * Clamps or wraps an index into 0..values[0]-1, with values[5] nonzero selecting wrapping. With
   * a count of 5, index -1 becomes 4 when wrapping and 0 otherwise, and index 5 becomes 0 when
   * wrapping and 4 otherwise. An index already in range is returned as is.
   */
  public static int wrapIndex(int index, short[] values) {
    short count = values[0];
    if (index < 0) {
      int wrapped;
      if (values[5] != 0) wrapped = count - 1; else wrapped = 0;
      index = wrapped;
    } else if (index >= count) {
      int wrapped;
      if (values[5] != 0) wrapped = 0; else wrapped = count - 1;
      index = wrapped;
    }
    return index;
  }
  
  /**
   * The running operation of the child in slots[0] is cancelled before the child is detached.
   * closeScreen applies this to the sound node's child and then does the same to the sound node
   * itself.
   */
  public static void updateLayout(Blob node) {
    Engine.cancelOperation((Blob)node.slots[0]);
    Engine.setParent((Blob)null, (Blob)node.slots[0]);
  }
  
  /**
   * Each tag, the three listed and any other, advances the game state with argument 0.
   */
  public static void handleAction(Blob node) {
    switch (node.tag) {
      case 42: Engine.advanceGameState(0, node); return;
      case 108: Engine.advanceGameState(0, node); return;
      case 174: Engine.advanceGameState(0, node); return;
      default: Engine.advanceGameState(0, node); return;
    }
  }
  
  /**
   * Links target to its owner (slots[0]) with the value in ints[0], then clears saved and mode.
   * configureNode tag 124 passes a menu item's own ints[0], so there only the owner link and the
   * two cleared fields change.
   */
  public static void initNode(Blob node, int value, Blob target) {
    target.slots[0] = node;
    target.ints[0] = value;
    target.saved = 0;
    target.mode = 0;
  }
  
  /**
   * The field order fixes how readers see a rectangle. paintNode's text case takes limit as clip x
   * and extra as clip y, and both it and renderNode take count as width and saved as height. That
   * is why setRegion passes x, y, width and height straight through.
   */
  public static void setBounds(short limit, short extra, short count, short saved, Blob node) {
    node.limit = limit;
    node.extra = extra;
    node.count = count;
    node.saved = saved;
  }
  
  /**
   * Sets the absolute clip of a graphics context: the clip fields first, then the device clip.
   */
  public static void setRegion(short x, short y, short width, short height, Blob graphics) {
    setBounds(x, y, width, height, graphics);
    GameLogic.setRect(x, y, width, height, graphics);
  }
  
  /**
   * Clears ints[1], then stores the value, cut to 16 bits, in the short array in slots[7]; index
   * must lie inside that array.
   */
  public static void setCellValue(int index, int value, Blob node) {
    node.ints[1] = 0;
    ((short[])node.slots[7])[index] = (short)value;
  }
  
  /**
   * Tears the application down in a fixed order: stop vibration and sounds, collect garbage, issue
   * any pending platform request, then tell the system the MIDlet is destroyed.
   */
  public static void exitApp(GameMidlet midlet) {
    // Set first so that checkTimeout stops posting timer events while the rest of the shutdown
    // runs.
    midlet.exiting = true;
    // A duration of 0 stops any vibration in progress.
    javax.microedition.lcdui.Display.getDisplay(midlet).vibrate(0);
    stopSounds(Engine.getSettings());
    System.gc();
    // The platform request is made while the MIDlet is still running, before notifyDestroyed. A
    // failing request is ignored, so the exit still completes.
    if (midlet.platformRequested) {
      try {
        ((MIDlet)midlet).platformRequest(midlet.platformUrl);
      } catch (Exception ex) {}
    }
    ((MIDlet)midlet).notifyDestroyed();
  }
  
  /**
   * Formats value as decimal character codes (48 for '0') at the end of chars and returns the
   * index of the first one. The text runs from the returned index up to the 0 terminator at 15.
   */
  public static int formatInt(short[] chars, int value) {
    int negative = 0;
    if (value < 0) {
      negative = 1;
      value = -value;
    }
    // Digits are written backwards starting at 14, so chars must hold at least 16 entries. -42
    // leaves 45 ('-'), 52 and 50 at 12 to 14 and returns 12; 0 leaves a single 48 at 14 and
    // returns 14.
    int pos = 15;
    chars[15] = 0;
    do {
      pos--;
      chars[pos] = (short)(48 + value % 10);
      value /= 10;
    } while (value != 0);
    if (negative != 0) {
      pos--;
      chars[pos] = 45;
    }
    return pos;
  }
  
  /**
   * Tests placement against the node kept in other's slots[4], passing node and the coordinates
   * through unchanged.
   */
  public static boolean canPlace(Blob node, int x, int y, Blob other) {
    if (GameLogic.canPlaceAt(node, x, y, (Blob)other.slots[4])) return true;
    return false;
  }
  
  /**
   * Tag 38 keeps this value in flag and every other tag in mode. releaseChildNode reads it before
   * it resets mode to 31.
   */
  public static short getSize(Blob node) {
    if (node.tag != 38)
      return node.mode;
    return node.flag;
  }
  
  /**
   * Returns ints[1] unchanged. setStateByCode treats a negative value as the signal to fall back
   * to 0.
   */
  public static int getCount(Blob node) {
    return node.ints[1] << 0;
  }
  
  /**
   * Reads a MIDlet attribute, named by the node's text, from the MIDlet held in root slot 5 and
   * returns it as a text node.
   */
  public static Blob loadAppProperty(Blob node) {
    String key = GameLogic.toStringValue(node);
    String value = "NULL";
    try {
      // A null MIDlet slot raises NullPointerException here. It is caught and the default text is
      // kept.
      value = ((GameMidlet)Engine.rootNode.slots[5]).getAppProperty(key);
    } catch (NullPointerException ex) {}
    // getAppProperty returns null for an undefined attribute, so both failure cases yield the text
    // NULL.
    if (value == null) value = "NULL";
    return Engine.stringToNode(value);
  }
  
  /**
   * Walks the chain through slots[1], comparing by identity. A null start, or reaching the end
   * without a match, yields false.
   */
  public static boolean containsNode(Blob node, Blob target) {
    for (; node != null; node = (Blob)node.slots[1]) {
      if (node == target) return true;
    }
    return false;
  }
  
  /**
   * Type 0 doubles the value and type 1 triples it; any other type leaves it as is. So 5 becomes
   * 10, 15 or 5.
   */
  public static int scaleByType(int value, Blob node) {
    int type = node.ints[0];
    if (type == 0)
      value *= 2;
    else if (type == 1) value *= 3;
    return value;
  }
  
  /**
   * Writes each character as two bytes, high byte first, and returns the offset after the last
   * byte. "AB" at offset 0 writes 0, 65, 0, 66 and returns 4.
   */
  public static int writeString(String s, byte[] bytes, int offset) {
    int length = s.length();
    for (int i = 0; i < length; i++) {
      char c = s.charAt(i);
      bytes[offset] = (byte)(c >>> 8);
      int next = offset + 1;
      offset = next + 1;
      bytes[next] = (byte)(c & 0xFF);
    }
    return offset;
  }
  
  /**
   * Writes each character as one byte (its low 8 bits) and returns the offset just past the last
   * byte written. The PNG builder in GameLogic uses it for the fixed chunk bytes.
   */
  public static int putString(String s, byte[] bytes, int offset) {
    int length = s.length();
    for (int i = 0; i < length; i++) {
      bytes[offset++] = (byte)s.charAt(i);
    }
    return offset;
  }
  
  /**
   * Removes the first element as many times as ints[1] held on entry. The count is read once, so
   * changes removeAt makes to ints[1] during the loop do not alter the number of removals.
   */
  public static void flushPending(Blob node) {
    int count = node.ints[1];
    for (int i = 0; i < count; i++) {
      Engine.removeAt(node, 0);
    }
  }
  
  /**
   * Nulls all nine cells of the 3 by 3 grid in slots[20], using Engine.computeIndex to turn a row
   * and column into an array index.
   */
  public static void clearCells(Blob node) {
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        ((short[][])node.slots[20])[Engine.computeIndex(i, j, node)] = null;
      }
    }
  }
  
  /**
   * Cancels the operation of the single channel in slots[1] inside a locked section. acquireLock
   * comes before the work and GameLogic.decrementThreadCounter after it, the pairing the locked
   * sections of this class follow.
   */
  public static void stopSounds(Blob node) {
    acquireLock();
    for (int i = 0; i < 1; i++) {
      Engine.cancelOperation(((Blob[])node.slots[1])[i]);
    }
    GameLogic.decrementThreadCounter();
  }
  
  /**
   * Sets each of the five items active or inactive from bit 0x200 of the matching slot value of
   * the node in slots[23], going from item 4 down to 0; testFlag reads that bit.
   */
  public static void bindItems(Blob[] items, Blob node) {
    Blob child = (Blob)node.slots[23];
    for (int i = 4; i >= 0; i--) {
      setActive(testFlag(i, child), items[i]);
    }
  }
  
  public static short[] makeShortArray(short a, short b, short c, short d) {
    short[] values = new short[4];
    values[0] = a;
    values[1] = b;
    values[2] = c;
    values[3] = d;
    return values;
  }
  
  /**
   * Non-negative amounts become a number text with character 36 ('$') put in front, so 250 reads
   * $250. Negative amounts are formatted by GameLogic.formatSignedMoney instead.
   */
  public static Blob formatMoney(int value) {
    if (value < 0) return GameLogic.formatSignedMoney(value);
    Blob node = new Blob(value, 76);
    GameHelper.insertShort(0, (short)36, node);
    return node;
  }
  
  /**
   * Animation player (tag 84) set-up: no callback yet (ints[0] = -1), the timeline it runs
   * (slots[2]) and its length in ms (ints[1], -1 = the timeline's own). The player itself is what
   * Engine.startEffect puts on the clock list (slots[1]).
   */
  public static void createNode(Blob timeline, int duration, Blob player) {
    player.ints[0] = -1;
    player.slots[2] = timeline;
    player.ints[1] = duration;
    player.slots[1] = player;
  }
  
  /**
   * Takes the node off the clock list in root slot 6. removeFromVector leaves a null in its place,
   * so the other entries keep their positions.
   */
  public static void removeFromClock(Blob node) {
    removeFromVector(node, (Blob)getGameRoot().slots[6]);
  }
  
  /**
   * Fills a screen node after creation according to its tag. Most cases first run a shared set-up
   * (prepareBoard, initChildren, initComponents, setupSubViews or setBuffer). They then copy
   * resources from a state container into numbered slots with Engine.takeNextElement, whose first
   * argument picks the element.
   */
  public static void configureNode(Blob node) {
    switch (node.tag) {
      case 0: {
        GameLogic.prepareBoard(node);
        // Tag 0 has a single resource: element 5 of the state in slots[2].
        node.slots[14] = (Blob)Engine.takeNextElement(5, (Blob)node.slots[2]);
        return;
      }
      case 10: return;
      // The arrays in slots 18 to 26 are written by index, so they must already exist with room
      // for the entries used: 2 in slot 19, 4 in slot 26, 3 in slots 18, 20 and 23, 7 in slot 21
      // and 13 in slot 24.
      case 12: {
        initChildren(node);
        Blob screenState = (Blob)((Blob)node.slots[15]).slots[0];
        node.slots[22] = (Blob)Engine.takeNextElement(0, screenState);
        for (int i = 0; i < 2; i++) {
          ((Blob[])node.slots[19])[i] = (Blob)Engine.takeNextElement(48 + i, screenState);
        }
        for (int i = 0; i < 4; i++) {
          ((short[][])node.slots[26])[i] = (short[])Engine.takeNextElement(8 + i, screenState);
        }
        for (int i = 0; i < 3; i++) {
          ((Blob[])node.slots[23])[i] = (Blob)Engine.takeNextElement(2 + i, screenState);
          ((Blob[])node.slots[20])[i] = (Blob)Engine.takeNextElement(5 + i, screenState);
          // Each row gets a new node built from two three-value arrays. It is attached to that
          // row's container and invalidated so it gets drawn.
          short[] nameData = Engine.makeTriple(46, 40, 101);
          short[] accentData = Engine.makeTriple(254, 255, 188);
          ((Blob[])node.slots[18])[i] = new Blob(nameData, accentData, 1, 1);
          GameHelper.attachChild(((Blob[])node.slots[23])[i], ((Blob[])node.slots[18])[i]);
          GameHelper.invalidate(((Blob[])node.slots[18])[i]);
          // The left and right icons of each row become tag-84 animation players (createNode
          // describes their fields), built with 150 and 200 as their other argument. Left ones go
          // to entries 0 to 2 of slots[21], right ones to entries 3 to 5.
          Blob leftIcon = (Blob)Engine.takeNextElement(12 + i, screenState);
          ((Blob[])node.slots[21])[0 + i] = new Blob(leftIcon, 150, 84);
          Blob rightIcon = (Blob)Engine.takeNextElement(15 + i, screenState);
          ((Blob[])node.slots[21])[3 + i] = new Blob(rightIcon, 200, 84);
        }
        // ints[1] of the state is set to 24 just before the six reads with index -1. Their results
        // fill entries 7 to 12 of the int array in slots[24].
        screenState.ints[1] = 24;
        for (int i = 0; i < 6; i++) {
          int value = getIntValue(-1, screenState);
          ((int[])node.slots[24])[7 + i] = value;
        }
        GameLogic.setupButtons((Blob)node.slots[16], (Blob[])node.slots[10]);
        ((Blob[])node.slots[21])[6] = new Blob(new Blob(16), 84);
        return;
      }
      case 19: initChildren(node); return;
      case 22: {
        GameHelper.initComponents(node);
        Blob containerState = (Blob)((Blob)node.slots[6]).slots[0];
        node.slots[16] = (Blob)Engine.takeNextElement(3, containerState);
        node.slots[14] = (Blob)Engine.takeNextElement(4, containerState);
        node.slots[15] = (Blob)Engine.takeNextElement(5, containerState);
        return;
      }
      case 26: case 71: case 75: case 181: {
        GameHelper.setupSubViews(node);
        node.slots[12] = (Blob)Engine.takeNextElement(-1, (Blob)node.slots[2]);
        return;
      }
      // Statistics screen. Labels go in the grid in slots[14] and values in the grid in slots[15],
      // both indexed through Engine.computeIndex(row, column): row 0 holds totals and rows 1 to 3
      // the three entries.
      case 30: {
        GameLogic.prepareBoard(node);
        Blob triggerState = (Blob)node.slots[2];
        node.slots[13] = (Blob)Engine.takeNextElement(5, triggerState);
        Blob triggerNode = (Blob)node.slots[13];
        // The element at index 5 is resized to 9 entries. ints[0] becomes 9, and slots[4] is
        // replaced by a 9-entry array holding the first min(9, ints[1]) old entries. With ints[1]
        // of 12 the first 9 are kept; with 4, the last five stay null.
        triggerNode.ints[0] = 9;
        Blob[] triggerArray = new Blob[triggerNode.ints[0]];
        int minLength;
        if (triggerNode.ints[0] < triggerNode.ints[1]) minLength = triggerNode.ints[0]; else minLength = triggerNode.ints[1];
        for (int i = 0; i < minLength; i++) {
          triggerArray[i] = ((Blob[])triggerNode.slots[4])[i];
        }
        triggerNode.slots[4] = triggerArray;
        node.slots[16] = (Blob)Engine.takeNextElement(6, triggerState);
        for (int i = 0; i < 9; i++) {
          ((Blob[])node.slots[17])[i] = (Blob)Engine.takeNextElement(7 + i, triggerState);
        }
        // The record read here follows the layout updateStats writes. Per entry: slots[0] holds
        // the best single win, slots[1] the net total, slots[2] the best streak, slots[3] rounds
        // played and slots[4] rounds won. ints[6] holds the total won and ints[7] the total lost.
        Blob config = (Blob)((Blob)getGameRoot().slots[10]).slots[15];
        for (int i = 0; i < 8; i++) {
          ((Blob[])node.slots[14])[Engine.computeIndex(0, i, node)] = (Blob)Engine.takeNextElement(16 + i, triggerState);
        }
        // index of the highest total among played entries, or -1
        Blob[] imageArray1 = (Blob[])node.slots[15];
        int imageIndex = Engine.computeIndex(0, 4, node);
        int selected1 = -1;
        int best1 = -2147483647;
        int total1 = 0;
        int mode1 = 0;
        for (int i = 0; i < 3; i++) {
          if (((int[])config.slots[3])[i] > 0) {
            int candidate = ((int[])config.slots[1])[i];
            if (candidate > best1) {
              selected1 = i;
              best1 = candidate;
              mode1 = 1;
            } else if (candidate == best1) mode1++;
          } else total1++;
        }
        // The choice is dropped when every entry is unplayed or tied with the best and that best
        // is negative. Nets of -10, -10 and one unplayed entry give total1 1 and mode1 2, so 1 >=
        // 1 holds and -10 < 0 resets the choice to -1.
        if (total1 >= 3 - mode1 && best1 < 0) selected1 = -1;
        // An index of -1 reads element 39, so element 39 is the image for no entry and elements 40
        // to 42 are the three entries.
        imageArray1[imageIndex] = (Blob)Engine.takeNextElement(40 + selected1, triggerState);
        // index of the lowest total among played entries, or -1
        Blob[] imageArray2 = (Blob[])node.slots[15];
        int imageIndex2 = Engine.computeIndex(0, 5, node);
        int selected2 = -1;
        int best2 = Integer.MAX_VALUE;
        int total2 = 0;
        int mode2 = 0;
        for (int i = 0; i < 3; i++) {
          if (((int[])config.slots[3])[i] > 0) {
            int candidate = ((int[])config.slots[1])[i];
            if (candidate < best2) {
              selected2 = i;
              best2 = candidate;
              mode2 = 1;
            } else if (candidate == best2) mode2++;
          } else total2++;
        }
        // Mirror of the rule above: the lowest is dropped when every entry is unplayed or tied
        // with it and it is 0 or more. Nets of 5, 5 and 5 give mode2 3, so no entry is shown.
        if (total2 >= 3 - mode2 && best2 >= 0) selected2 = -1;
        imageArray2[imageIndex2] = (Blob)Engine.takeNextElement(40 + selected2, triggerState);
        Blob[] imageArray3 = (Blob[])node.slots[15];
        int imageIndex3 = Engine.computeIndex(0, 6, node);
        // Most played entry: the first index with the highest count in slots[3]. When all counts
        // are 0 it stays -1 and element 39 is shown.
        int bestIndex = -1;
        int maxValue = 0;
        for (int i = 0; i < 3; i++) {
          int val = ((int[])config.slots[3])[i];
          if (val > maxValue) {
            bestIndex = i;
            maxValue = val;
          }
        }
        imageArray3[imageIndex3] = (Blob)Engine.takeNextElement(40 + bestIndex, triggerState);
        ((Blob[])node.slots[15])[Engine.computeIndex(0, 3, node)] = (Blob)Engine.takeNextElement(32 + GameLogic.getLevel(config), triggerState);
        // Row 0 also gets the level image (element 32 plus GameLogic.getLevel of the record), then
        // the balance, ints[6], ints[7] and the bankruptcy count as its remaining cells.
        int score = Engine.getBalance(config);
        ((Blob[])node.slots[15])[Engine.computeIndex(0, 0, node)] = formatMoney(score);
        int highScore = config.ints[6];
        ((Blob[])node.slots[15])[Engine.computeIndex(0, 1, node)] = formatMoney(highScore);
        int streak = config.ints[7];
        ((Blob[])node.slots[15])[Engine.computeIndex(0, 2, node)] = formatMoney(streak);
        // getBankruptcyCount follows a tag-147 record to Engine.getWallet and a tag-94 wrapper to
        // its slots[0]. It ends at the count checkBankruptcy raises in ints[0].
        int count = getBankruptcyCount(config);
        ((Blob[])node.slots[15])[Engine.computeIndex(0, 7, node)] = new Blob(count, 76);
        for (int row = 1; row < 4; row++) {
          int prevRow = row - 1;
          for (int col = 0; col < 5; col++) {
            ((Blob[])node.slots[14])[Engine.computeIndex(row, col, node)] = (Blob)Engine.takeNextElement(24 + col, triggerState);
          }
          Blob[] gridArray = (Blob[])node.slots[15];
          int gridIndex = Engine.computeIndex(row, 0, node);
          int rate;
          // Win rate as a whole percent, using integer division: 7 wins in 20 rounds give 35. An
          // entry with no rounds gives 0 instead of dividing by zero.
          if (((int[])config.slots[3])[prevRow] != 0) rate = 100 * ((int[])config.slots[4])[prevRow] / ((int[])config.slots[3])[prevRow]; else rate = 0;
          Blob rateNode = new Blob(rate, 76);
          // Character 37 ('%') is appended to the number, so the cell reads 35%.
          Engine.appendText(GameHelper.fromChar((short)37), rateNode);
          gridArray[gridIndex] = rateNode;
          ((Blob[])node.slots[15])[Engine.computeIndex(row, 1, node)] = formatMoney(((int[])config.slots[0])[prevRow]);
          ((Blob[])node.slots[15])[Engine.computeIndex(row, 2, node)] = formatMoney(((int[])config.slots[1])[prevRow]);
          ((Blob[])node.slots[15])[Engine.computeIndex(row, 3, node)] = new Blob(((int[])config.slots[2])[prevRow], 76);
          ((Blob[])node.slots[15])[Engine.computeIndex(row, 4, node)] = new Blob(((int[])config.slots[3])[prevRow], 76);
        }
        // Row 1 gets two extra labels in columns 5 and 6. One label, element 31, is used for
        // column 5 of both rows 2 and 3.
        for (int i = 0; i < 2; i++) {
          ((Blob[])node.slots[14])[Engine.computeIndex(1, 5 + i, node)] = (Blob)Engine.takeNextElement(29 + i, triggerState);
        }
        ((Blob[])node.slots[15])[Engine.computeIndex(1, 5, node)] = new Blob(config.ints[2], 76);
        ((Blob[])node.slots[15])[Engine.computeIndex(1, 6, node)] = new Blob(config.ints[3], 76);
        ((Blob[])node.slots[14])[Engine.computeIndex(2, 5, node)] = (Blob)Engine.takeNextElement(31, triggerState);
        ((Blob[])node.slots[15])[Engine.computeIndex(2, 5, node)] = new Blob(GameHelper.getSpecialWins(1, config), 76);
        ((Blob[])node.slots[14])[Engine.computeIndex(3, 5, node)] = (Blob)Engine.takeNextElement(31, triggerState);
        ((Blob[])node.slots[15])[Engine.computeIndex(3, 5, node)] = new Blob(GameHelper.getSpecialWins(2, config), 76);
        return;
      }
      case 31: {
        GameLogic.prepareBoard(node);
        Blob triggerState = (Blob)node.slots[2];
        node.slots[13] = (Blob)Engine.takeNextElement(5, triggerState);
        for (int i = 0; i < 6; i++) {
          ((Blob[])node.slots[14])[i] = (Blob)Engine.takeNextElement(6 + i, triggerState);
        }
        return;
      }
      // Tag 48 screen: initChildren first builds the header from slots[5], then resources come
      // from slot 0 of the node in slots[17].
      case 48: {
        initChildren(node);
        Blob nameState = (Blob)((Blob)node.slots[17]).slots[0];
        Blob itemState = (Blob)Engine.takeNextElement(0, nameState);
        node.slots[24] = itemState;
        GameHelper.attachChild(node, (Blob)node.slots[24]);
        GameHelper.invalidate((Blob)node.slots[24]);
        GameLogic.setupButtons((Blob)node.slots[16], (Blob[])node.slots[10]);
        // Six parallel five-entry arrays are filled from interleaved element ranges starting at 3,
        // 8, 16, 21, 27 and 33. Going from 4 down to 0 fills the same entries as counting up.
        for (int i = 4; i >= 0; i--) {
          ((Blob[])node.slots[12])[i] = (Blob)Engine.takeNextElement(3 + i, nameState);
          ((Blob[])node.slots[18])[i] = (Blob)Engine.takeNextElement(8 + i, nameState);
          ((Blob[])node.slots[25])[i] = (Blob)Engine.takeNextElement(21 + i, nameState);
          ((Blob[])node.slots[14])[i] = (Blob)Engine.takeNextElement(16 + i, nameState);
          ((Blob[])node.slots[13])[i] = (Blob)Engine.takeNextElement(27 + i, nameState);
          ((Blob[])node.slots[15])[i] = (Blob)Engine.takeNextElement(33 + i, nameState);
        }
        for (int i = 0; i < 18; i++) {
          ((Blob[])node.slots[19])[i] = (Blob)Engine.takeNextElement(42 + i, nameState);
        }
        if (node.tag != 48) createTiles(node); else Engine.updateCells(node);
        Blob menu = new Blob((Blob)Engine.takeNextElement(1, nameState), 2, 100, 141);
        node.slots[20] = menu;
        Blob swatchState = (Blob)Engine.takeNextElement(38, nameState);
        ((Blob[])node.slots[21])[0] = new Blob(swatchState, 1100, 84);
        ((Blob[])node.slots[22])[1] = (Blob)Engine.takeNextElement(15, nameState);
        ((Blob[])node.slots[21])[1] = new Blob(((Blob[])node.slots[22])[1], 1100, 84);
        // The three players in entries 1 to 3 of slots[21] are pointed at this screen with 0 in
        // ints[0], as initNode would do but without clearing saved and mode.
        Blob first = ((Blob[])node.slots[21])[1];
        first.slots[0] = node;
        first.ints[0] = 0;
        ((Blob[])node.slots[22])[2] = (Blob)Engine.takeNextElement(26, nameState);
        ((Blob[])node.slots[21])[2] = new Blob(((Blob[])node.slots[22])[2], 3000, 84);
        Blob second = ((Blob[])node.slots[21])[2];
        second.slots[0] = node;
        second.ints[0] = 0;
        ((Blob[])node.slots[22])[3] = (Blob)Engine.takeNextElement(32, nameState);
        ((Blob[])node.slots[21])[3] = new Blob(((Blob[])node.slots[22])[3], 84);
        Blob third = ((Blob[])node.slots[21])[3];
        third.slots[0] = node;
        third.ints[0] = 0;
        return;
      }
      // Takes element 0 of the state in slots[2] as the screen's resource, then sets that state's
      // ints[1] to 3.
      case 65: case 69: case 160: case 175: {
        Blob musicState = (Blob)node.slots[2];
        node.slots[5] = (Blob)Engine.takeNextElement(0, musicState);
        musicState.ints[1] = 3;
        return;
      }
      case 73: {
        GameLogic.setBuffer(node);
        Blob objectState = (Blob)((Blob)node.slots[10]).slots[0];
        for (int i = 0; i < 12; i++) {
          ((Blob[])node.slots[13])[i] = (Blob)Engine.takeNextElement(30 + i, objectState);
        }
        return;
      }
      case 93: {
        GameLogic.prepareBoard(node);
        Blob objectState = (Blob)node.slots[2];
        ((Blob[])node.slots[13])[0] = (Blob)Engine.takeNextElement(19, objectState);
        ((Blob[])node.slots[13])[1] = (Blob)Engine.takeNextElement(20, objectState);
        return;
      }
      case 95: GameHelper.initComponents(node); return;
      case 98: case 107: GameLogic.setBuffer(node); return;
      // Tag 117 takes elements 0 and 1 from slot 0 of the node in slots[2]. setActive later uses
      // slots[1] as the clock entry and slots[0] as the child it activates.
      case 117: {
        node.slots[0] = (Blob)Engine.takeNextElement(0, (Blob)((Blob)node.slots[2]).slots[0]);
        node.slots[1] = (Blob)Engine.takeNextElement(1, (Blob)((Blob)node.slots[2]).slots[0]);
        return;
      }
      // Two positions are packed into channels 1 and 2 of the short data of child 0 of element 3:
      // the first at 0, the second at 96 minus the height of element 4, with values 3750 and 5000.
      // slots[13] then becomes a player over element 3 built with 5000.
      case 118: {
        GameHelper.setupSubViews(node);
        Blob boardState = (Blob)Engine.takeNextElement(3, (Blob)node.slots[2]);
        Blob innerState = (Blob)Engine.takeNextElement(4, (Blob)node.slots[2]);
        node.slots[12] = innerState;
        short[] dataArray = (short[])GameHelper.getChildAt(0, boardState).slots[2];
        int[] positions = new int[2];
        positions[0] = 0;
        positions[1] = 96 - Engine.getHeight((Blob)node.slots[12]);
        packSamples(1, (short)3750, positions, dataArray);
        packSamples(2, (short)5000, positions, dataArray);
        node.slots[13] = new Blob(boardState, 5000, 84);
        return;
      }
      case 124: {
        GameHelper.initComponents(node);
        node.slots[13] = (Blob)Engine.takeNextElement(3, (Blob)((Blob)node.slots[6]).slots[0]);
        Blob menuItem = (Blob)Engine.takeNextElement(4, (Blob)((Blob)node.slots[6]).slots[0]);
        initNode(node, menuItem.ints[0], menuItem);
        return;
      }
      case 128: {
        initChildren(node);
        Blob objectState = (Blob)((Blob)node.slots[12]).slots[0];
        node.slots[19] = (Blob)Engine.takeNextElement(0, objectState);
        for (int i = 0; i < 5; i++) {
          Blob arrowState = (Blob)Engine.takeNextElement(14 + i, objectState);
          ((Blob[])node.slots[18])[i] = new Blob(arrowState, 1650, 84);
        }
        for (int i = 0; i < 3; i++) {
          for (int j = 0; j < 3; j++) {
            int index = Engine.computeIndex(i, j, node);
            ((Blob[])node.slots[10])[index] = (Blob)Engine.takeNextElement(5 + index, objectState);
            ((Blob[])node.slots[11])[index] = (Blob)Engine.takeNextElement(22 + index, objectState);
          }
        }
        node.slots[15] = new Blob((Blob)Engine.takeNextElement(2, objectState), 2, 100, 141);
        for (int i = 0; i < 8; i++) {
          ((Blob[])node.slots[14])[i] = (Blob)Engine.takeNextElement(34 + i, objectState);
        }
        // The button player in slots[16] gets this screen as owner and 0 in ints[0]. slots[17]
        // becomes a player over an empty tag-16 node, the timer updateSlots later points at the
        // screen with value 2.
        node.slots[16] = new Blob((Blob)Engine.takeNextElement(1, objectState), 84);
        Blob button = (Blob)node.slots[16];
        button.slots[0] = node;
        button.ints[0] = 0;
        node.slots[17] = new Blob(new Blob(16), 84);
        return;
      }
      case 132: {
        GameHelper.initComponents(node);
        Blob screenState = (Blob)((Blob)node.slots[6]).slots[0];
        node.slots[16] = (Blob)Engine.takeNextElement(6, screenState);
        node.slots[15] = (Blob)Engine.takeNextElement(7, screenState);
        node.slots[14] = (Blob)Engine.takeNextElement(8, screenState);
        // Nine pairs of integers: elements 27 to 35 go into slots[17] and elements 18 to 26 into
        // slots[18].
        for (int i = 0; i < 9; i++) {
          ((int[])node.slots[17])[i] = getIntValue(27 + i, screenState);
          ((int[])node.slots[18])[i] = getIntValue(18 + i, screenState);
        }
        return;
      }
      case 163: {
        GameHelper.initComponents(node);
        node.slots[13] = (Blob)Engine.takeNextElement(3, (Blob)((Blob)node.slots[6]).slots[0]);
        return;
      }
      case 167: {
        GameHelper.initComponents(node);
        Blob screenState = (Blob)((Blob)node.slots[6]).slots[0];
        node.slots[16] = (Blob)Engine.takeNextElement(3, screenState);
        node.slots[13] = (Blob)Engine.takeNextElement(4, screenState);
        node.slots[15] = (Blob)Engine.takeNextElement(6, screenState);
        node.slots[14] = (Blob)Engine.takeNextElement(7, screenState);
        return;
      }
      case 170: GameHelper.setupSubViews(node); return;
      case 4: case 14: case 49: case 178: {
        GameHelper.initComponents(node);
        node.slots[13] = (Blob)Engine.takeNextElement(3, (Blob)((Blob)node.slots[6]).slots[0]);
        return;
      }
      case 183: {
        GameLogic.setBuffer(node);
        Blob screenState = (Blob)((Blob)node.slots[10]).slots[0];
        for (int i = 0; i < 3; i++) {
          ((Blob[])node.slots[11])[i] = (Blob)Engine.takeNextElement(31 + i, screenState);
        }
        return;
      }
      default: GameLogic.prepareBoard(node); return;
    }
  }
  
  /**
   * Tags 4, 14 and 95 step by -1; all others step by 2.
   */
  public static int getStepFor(Blob node) {
    switch (node.tag) {
      case 4: case 14: case 95: return -1;
    }
    return 2;
  }
  
  /**
   * Draws one display node (other) into the graphics node, choosing by the display node's tag.
   * Tags without a case draw their children through renderNode.
   */
  public static void paintNode(Blob node, Blob other) {
    switch (other.tag) {
      case 61:
        // Image node: nothing is drawn until an image is set in slots[3]. count and index are
        // passed on as two flags.
        if ((Blob)other.slots[3] == null) return;
        GameHelper.drawImage(other.ints[0], node, other.saved, other.limit, other.extra, other.mode, other.count != 0, other.index != 0, (Blob)other.slots[3]);
        return;
      case 62:
        // Filled rectangle in the three-value colour held in slots[2].
        GameHelper.fillRect2(other.saved, other.limit, other.extra, other.mode, ((short[])other.slots[2])[0], ((short[])other.slots[2])[1], ((short[])other.slots[2])[2], node);
        return;
      case 39: {
        // Chip stack: ints[0] is the amount, split by GameLogic.getDigits into ten entries walked
        // from 9 down to 0. Each nonzero entry draws that many chips with image slots[3][i], up to
        // 20 chips in all.
        if (other.ints[0] <= 0) return;
        short r = Engine.getHeight(other);
        short n = GameLogic.getX(other);
        short p = GameLogic.getY(other);
        int[] digits = new int[10];
        GameLogic.getDigits(other.ints[0], digits);
        int lastRow = -1;
        int totalCount = 0;
        // stacks of at most 5 chips per column, 20 chips in total
        for (int i = 9; i >= 0; i--) {
          int digitValue = digits[i];
          if (digitValue <= 0) continue;
          Blob digitNode = ((Blob[])other.slots[3])[i];
          for (int j = 0; j < digitValue && totalCount < 20; totalCount++, j++) {
            // Chip k goes in column k/5, columns 12 pixels apart, and rises 2 pixels per chip
            // within its column. Chip 7 is in column 1, at x n+12 and y p+r-13.
            int row = totalCount / 5;
            int x = n + row * 12;
            int y = p + r - (totalCount - row * 5) * 2 - 9;
            // With count set, each chip moves up one pixel. The first chip of a new column is
            // drawn at p+r-10, on top of a 12 by 10 base image from slots[2].
            if (other.count != 0) {
              y--;
              if (row != lastRow) {
                y = p + r - 10;
                GameHelper.drawRegion((Blob)other.slots[2], (short)x, (short)y, (short)0, (short)0, (short)12, (short)10, node);
                lastRow = row;
              }
            }
            GameHelper.drawRegion(digitNode, (short)x, (short)y, (short)0, (short)0, (short)11, (short)9, node);
          }
        }
        return;
      }
      // Box: the box's screen rectangle is cut to the clip, and nothing is drawn unless both the
      // visible width and the visible height are positive.
      case 115: {
        Blob box = (Blob)other.slots[1];
        short boxWidth = Engine.getExtent(box);
        short boxHeight = Engine.getHeight(box);
        short clipX = GameLogic.getClipX(node);
        short clipY = Engine.getExtent(node);
        short clipW = node.count;
        short clipH = node.saved;
        short boxX = GameLogic.getScreenX(box);
        short startX = boxX;
        short boxY = getScreenY(box);
        short startY = boxY;
        int clipRight = clipX + clipW;
        int endX = boxX + boxWidth;
        int clipBottom = clipY + clipH;
        int endY = boxY + boxHeight;
        if (clipX > boxX) startX = clipX;
        if (clipY > boxY) startY = clipY;
        if (clipRight < endX) endX = clipRight;
        if (clipBottom < endY) endY = clipBottom;
        short visibleH = (short)(endY - startY);
        if ((short)(endX - startX) > 0) {
          if (visibleH <= 0) return;
          // With a border colour in slots[5], the whole box is filled with it first. An inner
          // rectangle in the colour of slots[4], inset by ints[1] horizontally and ints[0]
          // vertically, is then filled over it before the children are drawn. A 100 by 40 box with
          // insets 2 and 1 gets a 96 by 38 inner area at 2, 1.
          if ((short[])other.slots[5] != null) {
            GameHelper.fillRect2((short)0, (short)0, boxWidth, boxHeight, ((short[])other.slots[5])[0], ((short[])other.slots[5])[1], ((short[])other.slots[5])[2], node);
            GameHelper.fillRect2((short)(0 + other.ints[1]), (short)(0 + other.ints[0]), (short)(boxWidth - 2 * other.ints[1]), (short)(boxHeight - 2 * other.ints[0]), ((short[])other.slots[4])[0], ((short[])other.slots[4])[1], ((short[])other.slots[4])[2], node);
            renderNode(node, other);
            return;
          }
          renderNode(node, other);
        }
        return;
      }
      // Text: slots[3] holds the font and slots[2] the text. An empty font draws nothing.
      case 120: {
        Blob font = (Blob)other.slots[3];
        Blob text = (Blob)other.slots[2];
        if (!isEmptyData(font)) {
          if (text == null) return;
          // Several lines: slots[4] holds one packed range per line and slots[5] the line widths.
          // shortValues[0] is the first line and shortValues[1] the number of lines. Only lines
          // overlapping the clip are drawn.
          if (other.count != 0 && other.shortValues[1] > 1) {
            int[] lineRanges = (int[])other.slots[4];
            short lineCount = other.shortValues[1];
            short x = other.saved;
            short y = other.limit;
            short width = other.extra;
            short height = other.mode;
            short firstLine = other.shortValues[0];
            byte align = (byte)other.pos;
            short[] lineWidths = (short[])other.slots[5];
            if (text == null) return;
            int lineHeight = GameLogic.readHeaderByte(text);
            int firstHeight = lineHeight - GameHelper.getLeading(text);
            short left = (short)(x + node.index);
            short offsetY = node.pos;
            short top = (short)(y + offsetY);
            int fitsX;
            // fitsX records whether the text block lies inside the clip horizontally. Together
            // with each line's vertical span, it decides whether the line is flagged as wholly
            // visible.
            if (left >= node.limit && (short)(left + width - 1) <= (short)(node.limit + node.count - 1)) fitsX = 1; else fitsX = 0;
            short clipTop = node.extra;
            short clipBottom = (short)(node.extra + node.saved - 1);
            short bottom = (short)(top + height - 1);
            // Lines above the clip are skipped. The first line is firstHeight tall (the line
            // height less the leading) and the others lineHeight. With lineHeight 12, leading 2
            // and 30 hidden pixels, 20 remain past the first line; 20/12 is 1, so drawing starts
            // at firstLine + 2.
            int hidden = clipTop - top;
            int line = firstLine;
            int visibleTop = top;
            // skip the lines above the clip area
            if (hidden > 0) {
              visibleTop = top + hidden;
              if (hidden > firstHeight) {
                line = firstLine + 1 + (hidden - firstHeight) / lineHeight;
                firstHeight = lineHeight;
              }
            }
            // Nothing is drawn when every line lies above the clip.
            if (line > lineCount - 1) return;
            short visibleBottom = bottom;
            if (bottom > clipBottom) visibleBottom = clipBottom;
            int skipped = (line - firstLine) * lineHeight;
            short drawY = (short)(top - node.pos + skipped);
            int rangeTop = visibleTop - offsetY;
            int rangeBottom = visibleBottom - offsetY;
            int current = line;
            int lineTop = y + skipped;
            int lineBottom = lineTop + firstHeight;
            // The loop draws at least one line. It stops after the last line or once the next line
            // would start below the clip.
            do {
              int inside;
              // node.flag is 1 only while a line lying wholly inside the clip is drawn, and it is
              // reset to 0 once the loop ends.
              if (fitsX != 0 && lineTop >= rangeTop && lineBottom - 1 <= rangeBottom) inside = 1; else inside = 0;
              node.flag = (short)inside;
              // Each range packs the last character index in the high 16 bits and the first in the
              // low 16 bits. A range of (12 << 16) | 5 draws characters 5 to 12, eight in all.
              int end = lineRanges[current] >> 16;
              int start = lineRanges[current] & 0xffff;
              GameHelper.drawText(node, font, (short)(x + GameHelper.alignOffset(align, width, lineWidths[current])), drawY, start, end - start + 1, text);
              drawY += lineHeight;
              current++;
              lineTop = lineBottom;
              lineBottom += lineHeight;
            } while (current < lineCount && lineTop <= rangeBottom);
            node.flag = 0;
            return;
          }
          // Single line: the whole text (ints[0] characters), aligned by slots[5][0], is drawn
          // when its box overlaps the clip. node.flag is 1 only if the box lies wholly inside.
          short x = other.saved;
          short y = other.limit;
          short width = other.extra;
          short height = other.mode;
          byte align = (byte)other.pos;
          int length = other.ints[0];
          short lineWidth = ((short[])other.slots[5])[0];
          // A font whose first entry is 0 draws nothing, the same test isEmptyData makes.
          if (((short[])font.slots[0])[0] == 0) return;
          short left = (short)(x + node.index);
          short top = (short)(y + node.pos);
          short clipX = node.limit;
          short clipY = node.extra;
          short clipW = node.count;
          short clipH = node.saved;
          if (left >= clipX && top >= clipY && (short)(left + width - 1) <= (short)(clipX + clipW - 1)
              && (short)(top + height - 1) <= (short)(clipY + clipH - 1)) {
            node.flag = 1;
          } else {
            int overlaps;
            if (left + width > clipX && top + height > clipY && clipX + clipW > left && clipY + clipH > top) overlaps = 1; else overlaps = 0;
            if (overlaps == 0) return;
          }
          GameHelper.drawText(node, font, (short)(x + GameHelper.alignOffset(align, width, lineWidth)), y, 0, length, text);
          node.flag = 0;
        }
        return;
      }
      // Card: the card's screen rectangle is cut to the clip, then the flags in count choose the
      // images. Bits 6 and 7 give the shape, bit 8 the image variant, bits 2 to 5 one of thirteen
      // values and bits 0 and 1 one of four. This is the layout updateModeCheck reads and withType
      // writes.
      case 126: {
        short clipX = GameLogic.getClipX(node);
        short clipY = Engine.getExtent(node);
        short clipW = node.count;
        short clipH = node.saved;
        short cellX = GameLogic.getScreenX(other);
        short startX = cellX;
        short cellY = getScreenY(other);
        short startY = cellY;
        int clipRight = clipX + clipW;
        int endX = cellX + Engine.getExtent(other);
        int clipBottom = clipY + clipH;
        int endY = cellY + Engine.getHeight(other);
        if (clipX > cellX) startX = clipX;
        if (clipY > cellY) startY = clipY;
        if (clipRight < endX) endX = clipRight;
        if (clipBottom < endY) endY = clipBottom;
        if ((short)(endX - startX) > 0 && (short)(endY - startY) > 0) {
          Blob[] imageArray = (Blob[])other.slots[2];
          short wallShape = other.saved;
          short layoutClass = other.limit;
          short flags = other.count;
          int shape = (flags & 0xc0) >> 6;
          int kind;
          // Shapes 1 and 2 draw frame 1 and shapes 0 and 3 draw frame 0 of their base image.
          if (shape == 0) kind = 0; else if (shape == 1) kind = 1; else if (shape == 2) kind = 1; else kind = 0;
          int variant;
          if ((flags & 0x100) != 0) variant = 1; else variant = 0;
          switch (shape) {
            case 0: Engine.drawItem(kind, imageArray[0], wallShape, layoutClass, node); return;
            case 1: Engine.drawItem(kind, imageArray[0], wallShape, layoutClass, node); return;
            case 2: Engine.drawItem(kind, imageArray[2 + variant], wallShape, layoutClass, node); return;
            // Shape 3 also draws a picture for values 9 and up, an icon, and a mark unless the
            // value is 12. Flags 0xE9 (shape 3, value 10, mark 1, variant 0) draw picture
            // (10-9)*4+1 = 5 from image 4 and icon 10 from image 6, then icon 27. An odd mark
            // keeps the value as the icon index; an even mark adds 13.
            case 3: {
              Engine.drawItem(kind, imageArray[2 + variant], wallShape, layoutClass, node);
              int cellValue = (flags & 0x3c) >> 2;
              int extra = (flags & 3) >> 0;
              if (cellValue >= 9) Engine.drawItem((cellValue - 9) * 4 + extra, imageArray[4 + variant], wallShape, layoutClass, node);
              int icon = cellValue;
              if ((extra & 1) == 0) icon = cellValue + 13;
              Engine.drawItem(icon, imageArray[6 + variant], wallShape, layoutClass, node);
              boolean skipIcon = cellValue == 12;
              if (!skipIcon) Engine.drawItem(26 + extra, imageArray[6 + variant], wallShape, layoutClass, node);
              break;
            }
            default: break;
          }
        }
        return;
      }
      // Picture: drawn once at the node's size when count and index are both 0. Otherwise it is
      // tiled over the rectangle given by saved, limit, extra and mode.
      case 134: {
        Blob image = (Blob)other.slots[2];
        if (image == null) return;
        if (other.count == 0 && other.index == 0) {
          GameHelper.drawRegion(image, GameLogic.getX(other), GameLogic.getY(other), (short)0, (short)0, Engine.getExtent(other), Engine.getHeight(other), node);
          return;
        }
        Engine.drawTiled(image, image.mode, image.flag, (short)0, (short)0, (short)0, (short)0, image.mode, image.flag, other.saved,
            other.limit, other.extra, other.mode, node);
        return;
      }
      default: renderNode(node, other); return;
    }
  }
  
  /**
   * Stores the flag as 1 or 0 and returns the previous value.
   */
  public static boolean applyFlagValue(boolean on, Blob node) {
    short old = node.flag;
    node.flag = (short)(on ? 1 : 0);
    return old != 0;
  }
  
  /**
   * Reacts to a screen state. State 0 plays a sound, 1 and 2 show dialogs or send commands, 3 and
   * 7 show round results, and 9 sends command 69. Other states only refresh the soft keys.
   */
  public static void handleState(int state, Blob node) {
    if (state == 0) {
      // Sound 37 by default, 25 for tag 183 and 10 for tag 73.
      Blob a = (Blob)((Blob)getGameRoot().slots[10]).slots[10];
      int flag = 37;
      if (node.tag == 183) flag = 25; else if (node.tag == 73) flag = 10;
      playSound(flag, false, a);
    } else if (state == 1) {
      // An options value of 1 goes straight to the dialog below. For 0, the game's bit set in
      // slots[5] is checked (bit 1 for tag 42, bit 2 for tag 174, bit 0 otherwise), and command 72
      // is sent when the bit is set. Any other value sends command 72 directly.
      int val = ((Blob)((Blob)getGameRoot().slots[10]).slots[14]).ints[0];
      if (val != 1) {
        if (val != 0) {
          GameLogic.sendCommand(72, node);
          Engine.updateSoftKeys(node);
          return;
        }
        Blob game = (Blob)node.slots[6];
        boolean found;
        switch (game.tag) {
          case 42: found = GameHelper.checkBit(1, (Blob)game.slots[5]); break;
          case 174: found = GameHelper.checkBit(2, (Blob)game.slots[5]); break;
          default: found = GameHelper.checkBit(0, (Blob)game.slots[5]); break;
        }
        if (found) {
          GameLogic.sendCommand(72, node);
          Engine.updateSoftKeys(node);
          return;
        }
      }
      // The dialog's text and menu come from elements chosen by screen tag: 1 and 50 for tag 73, 4
      // and 42 for tag 183, and 2 and 60 from slots[11] for the rest.
      Blob menu;
      Blob stateNode;
      switch (node.tag) {
        case 73:
          stateNode = (Blob)((Blob)node.slots[10]).slots[0];
          menu = (Blob)Engine.takeNextElement(1, stateNode);
          GameHelper.showInfoDialog(13, (Blob)Engine.takeNextElement(50, stateNode), menu, node);
          break;
        case 183:
          stateNode = (Blob)((Blob)node.slots[10]).slots[0];
          menu = (Blob)Engine.takeNextElement(4, stateNode);
          GameHelper.showInfoDialog(13, (Blob)Engine.takeNextElement(42, stateNode), menu, node);
          break;
        default:
          stateNode = (Blob)((Blob)node.slots[11]).slots[0];
          menu = (Blob)Engine.takeNextElement(2, stateNode);
          GameHelper.showInfoDialog(13, (Blob)Engine.takeNextElement(60, stateNode), menu, node);
          break;
      }
    } else if (state == 2) {
      Blob blob0 = (Blob)node.slots[6];
      // Command 66 is sent only when the game is not in play and the wallet is not bankrupt;
      // otherwise one of three messages is shown.
      if (!Engine.isPlaying(blob0) && !isBankrupt(Engine.getWallet())) {
        GameLogic.sendCommand(66, node);
      } else {
        int menuType = 32;
        int bufferType = 1;
        int menuItem;
        // The level message 33+level-1 is shown, with sound 4, when the game fails
        // GameLogic.fitsWithin against its wallet. Otherwise the bankrupt message is shown when
        // the wallet is bankrupt, and message 8 with sound 2 in the remaining case. The chosen
        // element index is kept in ints[4].
        if (!GameLogic.fitsWithin(blob0, (Blob)blob0.slots[5])) {
          menuItem = 33 + GameLogic.getLevel(blob0) - 1;
          playSound(4, false, (Blob)((Blob)getGameRoot().slots[10]).slots[10]);
        } else if (isBankrupt(Engine.getWallet())) {
          menuType = 9;
          menuItem = 10;
          bufferType = 3;
        } else {
          menuType = 7;
          menuItem = 8;
          bufferType = 2;
          playSound(2, false, (Blob)((Blob)getGameRoot().slots[10]).slots[10]);
        }
        Blob menu = (Blob)Engine.takeNextElement(menuType, (Blob)node.slots[2]);
        Blob item = (Blob)Engine.takeNextElement(menuItem, (Blob)node.slots[2]);
        node.ints[4] = menuItem;
        GameHelper.showInfoDialog(bufferType, menu, item, node);
      }
    } else if (state == 3) {
      Blob blob0 = (Blob)node.slots[6];
      // When the game's ints[0] is not -1, message 27+ints[0] is picked (ints[0] 2 gives 29) and
      // sound 5 plays. A value of -1 sends command 71 instead.
      if (blob0.ints[0] != -1) {
        int itemIndex = 27 + blob0.ints[0];
        Blob menu = (Blob)Engine.takeNextElement(26, (Blob)node.slots[2]);
        Blob item = (Blob)Engine.takeNextElement(itemIndex, (Blob)node.slots[2]);
        node.ints[4] = itemIndex;
        playSound(5, false, (Blob)((Blob)getGameRoot().slots[10]).slots[10]);
        GameHelper.showInfoDialog(8, menu, item, node);
      } else {
        GameLogic.sendCommand(71, node);
      }
    } else if (state == 7) {
      // Round result text, built according to the screen's tag from the game node in slots[6].
      switch (node.tag) {
        case 73: {
          Blob dataNode = (Blob)node.slots[6];
          int flag;
          // flag marks a losing round: a negative net in ints[2] and, for tag 108, also a negative
          // ints[2]-ints[5].
          if (dataNode.tag != 108) {
            if (dataNode.ints[2] < 0) flag = 1; else flag = 0;
          } else {
            if (dataNode.ints[2] < 0 && dataNode.ints[2] - dataNode.ints[5] < 0) flag = 1; else flag = 0;
          }
          boolean hasState = GameHelper.hasWon(dataNode);
          boolean hasItems = GameLogic.isSpecialType(dataNode);
          boolean hasEntries = hasItems(dataNode);
          Blob containerNode = GameLogic.getChildAt(0, (Blob)dataNode.slots[7]);
          int showNoItems;
          // showNoItems is set when the hand counted by countFor(false) is above 21.
          if (countFor(false, containerNode) > 21) showNoItems = 1; else showNoItems = 0;
          int sourceValue = countFor(true, containerNode);
          Blob otherNode = (Blob)dataNode.slots[6];
          boolean isEmpty = GameLogic.isNatural(otherNode);
          int slotCount = countFor(true, otherNode);
          // The first matching case wins. A side win (ints[5] above 0) gives 7. A win gives 5 when
          // GameLogic.isSpecialType holds, else 0. A loss gives 6 when GameLogic.isNatural holds
          // for the node in slots[6], 4 for a hand over 21, else 1. Equal counts give 3, and
          // anything else 2.
          int messageType;
          if (hasEntries) {
            messageType = 7;
          } else if (hasState) {
            if (hasItems) messageType = 5; else messageType = 0;
          } else if (flag != 0) {
            if (isEmpty) messageType = 6; else if (showNoItems != 0) messageType = 4; else messageType = 1;
          } else if (slotCount == sourceValue) {
            messageType = 3;
          } else {
            messageType = 2;
          }
          // The message node starts from the chosen element. A win appends a newline and the
          // signed multiplier amount.
          Blob menuItem = new Blob(((Blob[])node.slots[13])[messageType], 76);
          if (hasState) {
            Blob nameNode = GameLogic.formatSignedMoney(GameLogic.getMultiplier(dataNode));
            Engine.appendText(Engine.stringToNode("\n"), menuItem);
            Engine.appendText(nameNode, menuItem);
          }
          // Special wins open a tag-110 dialog with a sound, and plain wins show the win message.
          // Losses without a side win get a plain dialog. The rest get a tag-74 dialog kept in
          // slots[8].
          if (hasItems) {
            attachNodeDeep(menuItem, node);
          } else if (hasState) {
            GameHelper.showWinMessage(menuItem, node);
          } else if (flag != 0 && !hasEntries) {
            Engine.showDialog(menuItem, node);
          } else {
            Blob dialog = new Blob(node, (Blob)node.slots[6], menuItem, 74);
            node.slots[8] = dialog;
            attachChildByTag(dialog);
          }
          break;
        }
        case 183: {
          Blob objectNode = (Blob)node.slots[6];
          boolean hasBufferA = GameHelper.hasWon(objectNode);
          boolean hasChildren = GameLogic.isSpecialType(objectNode);
          int messageType = 1;
          if (hasChildren) messageType = 2; else if (hasBufferA) messageType = 0;
          Blob menuItem = new Blob(((Blob[])node.slots[11])[messageType], 76);
          if (hasBufferA) {
            Blob nameNode = GameLogic.formatSignedMoney(GameLogic.getMultiplier(objectNode));
            Engine.appendText(Engine.stringToNode("\n"), menuItem);
            Engine.appendText(nameNode, menuItem);
          }
          if (hasChildren) attachNodeDeep(menuItem, node); else if (hasBufferA) GameHelper.showWinMessage(menuItem, node); else Engine.showDialog(menuItem, node);
          break;
        }
        // Other screens choose element 40 or 41 for a win (40 when special) and element 39
        // otherwise.
        default: {
          Blob cardNode = (Blob)node.slots[6];
          boolean hasBufferB = GameHelper.hasWon(cardNode);
          boolean hasData = GameLogic.isSpecialType(cardNode);
          Blob menuItem = new Blob(76);
          if (hasBufferB) {
            int facing;
            if (hasData) facing = 40; else facing = 41;
            Engine.appendText((Blob)Engine.takeNextElement(facing, (Blob)((Blob)node.slots[11]).slots[0]), menuItem);
            Blob nameNode = GameLogic.formatSignedMoney(GameLogic.getMultiplier(cardNode));
            Engine.appendText(Engine.stringToNode("\n"), menuItem);
            Engine.appendText(nameNode, menuItem);
          } else {
            Engine.appendText((Blob)Engine.takeNextElement(39, (Blob)((Blob)node.slots[11]).slots[0]), menuItem);
          }
          if (hasData) attachNodeDeep(menuItem, node); else if (hasBufferB) GameHelper.showWinMessage(menuItem, node); else Engine.showDialog(menuItem, node);
          break;
        }
      }
    } else if (state == 9) {
      GameLogic.sendCommand(69, node);
    }
    // Every state ends here, except the state 1 paths that refresh the soft keys themselves and
    // return early.
    Engine.updateSoftKeys(node);
  }
  
  /**
   * Scores the finished round and pays it. Tag 42 evaluates a five-card hand, tag 174 scores each
   * played line, and the default sums hand results through GameLogic.computeIndex.
   */
  public static void updateModeCheck(Blob node) {
    switch (node.tag) {
      case 42: {
        Blob currentPattern = (Blob)node.slots[6];
        int balance = GameHelper.getBet(node);
        // flag is true when the bet equals getThreshold for the game's level. It is passed to
        // Engine.setLevel together with the hand found.
        boolean flag = balance == getThreshold(GameLogic.getLevel(node));
        byte[] counts = new byte[13];
        byte[] rows = new byte[4];
        for (int i = 0; i < counts.length; i++) counts[i] = 0;
        for (int i = 0; i < rows.length; i++) rows[i] = 0;
        // ints[1] of the hand starts at 10, the value the marking below treats as no hand, and
        // holds the level once setLevel has run.
        currentPattern.ints[1] = 10;
        for (int i = 4; i >= 0; i--) {
          short key = GameLogic.getSlotValue(i, currentPattern);
          // Bits 2 to 5 of a card pick one of 13 value counters and bits 0 and 1 one of 4 group
          // counters. For example, key 0x29 counts value 10 and group 1.
          counts[(key & 0x3c) >> 2]++;
          rows[(key & 3) >> 0]++;
        }
        currentPattern.ints[1] = 10;
        // A royal flush without wild cards (level argument 0) is checked first and scores level 9.
        if (isRoyalFlush(counts, rows, 0, currentPattern)) {
          Engine.setLevel(9, flag, currentPattern);
        } else if (counts[0] != 4) {
          // rank 0 acts as a wildcard
          byte jokerCount = counts[0];
          // Value 0 counts as wild. Its count moves to jokerCount and the group counters are
          // rebuilt from the other cards only, so the flush tests ignore the wild cards' groups.
          counts[0] = 0;
          for (int i = 0; i < rows.length; i++) rows[i] = 0;
          for (int i = 4; i >= 0; i--) {
            if ((GameLogic.getSlotValue(i, currentPattern) & 0x3c) >> 2 != 0) {
              rows[(GameLogic.getSlotValue(i, currentPattern) & 3) >> 0]++;
            }
          }
          // Tests go from the best level (7) down and stop at the first match. This keeps level
          // 3's two-distinct-values test correct: four of a kind plus one card also has two
          // values, but level 4 finds it first. With one wild card and pairs of 5 and 9, level 3
          // matches.
          for (int i = 7; i >= 0; i--) {
            boolean matched;
            switch (i) {
              case 0: matched = Engine.hasOfAKind(3, counts, jokerCount, currentPattern); break;
              case 1: matched = isStraight(counts, jokerCount, currentPattern); break;
              case 2: matched = Engine.isFlush(rows, jokerCount, currentPattern); break;
              case 3: {
                int distinct = 0;
                for (int j = 0; j < 13; j++) {
                  if (counts[j] > 0) distinct++;
                }
                matched = distinct == 2;
                break;
              }
              case 4: matched = Engine.hasOfAKind(4, counts, jokerCount, currentPattern); break;
              case 5: matched = Engine.isStraightFlush(counts, rows, jokerCount, currentPattern); break;
              case 6: matched = Engine.hasOfAKind(5, counts, jokerCount, currentPattern); break;
              case 7: matched = isRoyalFlush(counts, rows, jokerCount, currentPattern); break;
              default: matched = false; break;
            }
            if (matched) {
              Engine.setLevel(i, flag, currentPattern);
              break;
            }
          }
        } else {
          // Four wild cards score level 8 straight away.
          Engine.setLevel(8, flag, currentPattern);
        }
        int result = currentPattern.ints[1];
        for (int j = 4; j >= 0; j--) {
          short var = GameLogic.getSlotValue(j, currentPattern);
          int num = (var & 0x3c) >> 2;
          // Cards that take part get bit 0x400. Wild cards are marked whenever a hand was found.
          // For levels 0, 4 and 8, only values seen more than once are marked; for the other
          // levels, all five cards are. With 7, 7, 5, 2 and one wild at level 0, both 7s and the
          // wild card are marked.
          if (result != 10 && num == 0 || (result == 4 || result == 0 || result == 8) && counts[num] > 1 || result == 7 || result == 5 || result == 3
              || result == 2 || result == 1 || result == 9 || result == 6) {
            ((short[])currentPattern.slots[0])[j] = (short)(var | 0x400);
          }
        }
        // The payout is the bet times the multiplier divided by 10, plus the bet back when that is
        // positive. A bet of 20 with multiplier 15 pays 30 + 20 = 50; a multiplier of 0 pays
        // nothing.
        int bet = Engine.getCountSpan(node);
        int bestScore = bet * GameLogic.getMultiplier(currentPattern) / 10;
        if (bestScore > 0) bestScore += bet;
        // When isTerminal holds for the hand (ints[2] of 1), the score limit of the current level
        // is added.
        if (isTerminal(currentPattern)) bestScore += GameLogic.getScoreLimit(GameLogic.getLevel(node));
        GameHelper.payWinnings(bestScore, node);
        return;
      }
      // Slot lines: for each played line, from the last down to 0, the three symbols from
      // Engine.lookupPair are counted by value, 0 to 9.
      case 174: {
        int bestScore = 0;
        for (int i = GameLogic.getCount(node) - 1; i >= 0; i--) {
          int a = Engine.lookupPair(i, 0, node);
          int b = Engine.lookupPair(i, 1, node);
          int c = Engine.lookupPair(i, 2, node);
          int score = 0;
          int[] cellCounts = new int[10];
          for (int j = 0; j < cellCounts.length; j++) cellCounts[j] = 0;
          cellCounts[a]++;
          cellCounts[b]++;
          cellCounts[c]++;
          if (cellCounts[9] == 3) {
            // The jackpot needs all five lines played at the highest bet per line.
            int value = 0;
            int run = GameLogic.getCount(node);
            if (run >= 5 && run < 7) value = Engine.getCountSpan(node);
            if (value == getMaxCount(node)) {
              node.ints[6] = 0;
            } else {
              node.ints[6] = 1;
            }
            // Three 9s pay 175 per unit of line bet. ints[6] is set to 0, which makes isTerminal
            // true, only with 5 or 6 lines played and the line bet at getMaxCount; otherwise it is
            // set to 1.
            score = 175;
          } else if (cellCounts[8] == 3) {
            score = 150;
          } else if (cellCounts[7] == 3) {
            score = 100;
          } else if (cellCounts[2] == 3) {
            score = 10;
          } else if (cellCounts[5] == 3) {
            score = 30;
          } else if (cellCounts[6] == 3) {
            score = 75;
          } else if (cellCounts[4] == 3) {
            score = 20;
          } else if (cellCounts[3] == 3) {
            score = 10;
          } else if (cellCounts[9] == 2 && 9 != c) {
            score = 5;
          } else if (cellCounts[9] >= 1 && 9 == a) {
            score = 3;
          }
          if (score > 0) {
            bestScore += score;
            node.ints[5] = node.ints[5] | 1 << i;
          }
        }
        // The line scores are summed and multiplied by the per-line bet, plus the bonus value when
        // ints[6] is 0. Lines paying 10 and 3 at a bet of 5 give 65.
        int total = bestScore * Engine.getCountSpan(node);
        if (isTerminal(node)) total += GameHelper.getBonusValue(node);
        GameHelper.payWinnings(total, node);
        return;
      }
      default: {
        int i = GameLogic.computeIndex(0, true, node) + GameLogic.computeIndex(1, true, node);
        int j = GameLogic.computeIndex(0, false, node) + GameLogic.computeIndex(1, false, node);
        // ints[6] is the part of the true-flag results beyond the paid amount j. It goes straight
        // to the balance and into the round net in ints[2].
        node.ints[6] = i - j;
        GameHelper.payWinnings(j, node);
        // A push gives its stake back (it counts in the round's net, not in its winnings).
        GameLogic.addToBalance(node.ints[6], (Blob)node.slots[5]);
        node.ints[2] = node.ints[6] + node.ints[2];
        return;
      }
    }
  }
  
  /**
   * Hand total from Engine.handValue with the given flag and false as the second flag; handleState
   * compares it with 21.
   */
  public static int countFor(boolean count, Blob node) {
    return Engine.handValue(count, false, node);
  }
  
  /**
   * Reads one object from a package stream. A leading short selects the case: 0 is a new object, 1
   * is null, and any higher value refers to an object read earlier.
   */
  public static Object readValue(byte type, boolean fromTag, boolean th, Blob node) {
    short variant = Engine.readShort(node);
    Object value;
    if (variant == 0) {
      if (fromTag) {
        // With fromTag set, the object's type byte comes from the stream; otherwise the caller's
        // type is used.
        type = readByte(node);
      }
      // The local table entry is claimed before the object's body is read, so objects nested
      // inside it (as in type 51) take the following entries.
      int idx = node.ints[2];
      node.ints[2] = idx + 1;
      Object[] arr = (Object[])node.slots[4];
      Blob varNode;
      switch (type) {
        case -4:
          value = new Short(Engine.readShort(node));
          break;
        case -3:
          value = new Byte(readByte(node));
          break;
        case -2:
          value = new Boolean(readBoolean(node));
          break;
        case 5:
          value = new Integer(Engine.readInt(node));
          break;
        case 20: {
          short[] rgb = new short[3];
          Engine.readColor(node, rgb);
          value = rgb;
          break;
        }
        case 33:
          // Type 33 is a byte block of 4 bytes plus three bytes per entry, counted by the leading
          // short: 10 entries read 34 bytes.
          value = Engine.readByteArray(Engine.readShort(node) * 3 + 4, node);
          break;
        case 35:
          varNode = new Blob(76);
          GameLogic.loadFromStream(node, varNode);
          value = varNode;
          break;
        case 36:
          varNode = new Blob(90);
          GameLogic.loadFromStream(node, varNode);
          value = varNode;
          break;
        case 37:
          varNode = new Blob(149);
          GameLogic.loadFromStream(node, varNode);
          value = varNode;
          break;
        case 43:
          varNode = new Blob(150);
          GameLogic.loadFromStream(node, varNode);
          value = varNode;
          break;
        // Type 51: a type-52 short array kept in slots[2], one skipped int and a 17-byte header.
        // When header byte 0 is above 3, a counted list of int arrays follows in slots[1];
        // measureSegment reads the same header byte and pair table from its rules node.
        case 51: {
          Blob b = new Blob(125);
          short[] metrics = (short[])readValue((byte)52, false, false, node);
          b.slots[2] = metrics;
          Engine.readInt(node);
          byte[] header = Engine.readByteArray(17, node);
          b.slots[0] = header;
          if (((byte[])b.slots[0])[0] > 3) {
            b.flag = Engine.readShort(node);
            if (b.flag > 0) b.slots[1] = new int[b.flag][];
            for (int i = 0; i < b.flag; i++) {
              ((int[][])b.slots[1])[i] = (int[])readValue((byte)-89, false, false, node);
            }
          }
          value = b;
          break;
        }
        case 52:
          // Eight shorts per entry, counted by the leading short: 3 entries read 24 shorts.
          value = Engine.readShorts(Engine.readShort(node) << 3, node);
          break;
        case 53:
          varNode = new Blob(134);
          GameLogic.loadFromStream(node, varNode);
          value = varNode;
          break;
        case 68:
          varNode = new Blob(27);
          GameLogic.loadFromStream(node, varNode);
          value = varNode;
          break;
        case 71:
          varNode = new Blob(120);
          GameLogic.loadFromStream(node, varNode);
          value = varNode;
          break;
        case 76:
          varNode = new Blob(62);
          GameLogic.loadFromStream(node, varNode);
          value = varNode;
          break;
        case 83:
          varNode = new Blob(29);
          GameLogic.loadFromStream(node, varNode);
          value = varNode;
          break;
        case 85:
          varNode = new Blob(16);
          GameLogic.loadFromStream(node, varNode);
          value = varNode;
          break;
        case 88:
          varNode = new Blob(140);
          GameLogic.loadFromStream(node, varNode);
          value = varNode;
          break;
        case 89:
          value = Engine.readShorts(Engine.readShort(node), node);
          break;
        case 90:
          varNode = new Blob(61);
          GameLogic.loadFromStream(node, varNode);
          value = varNode;
          break;
        case 91:
          varNode = new Blob(129);
          GameLogic.loadFromStream(node, varNode);
          value = varNode;
          break;
        case 93:
          varNode = new Blob(41);
          GameLogic.loadFromStream(node, varNode);
          value = varNode;
          break;
        case 96:
          varNode = new Blob(177);
          GameLogic.loadFromStream(node, varNode);
          value = varNode;
          break;
        case 97:
          varNode = new Blob(169);
          GameLogic.loadFromStream(node, varNode);
          value = varNode;
          break;
        case 98:
          varNode = new Blob(47);
          GameLogic.loadFromStream(node, varNode);
          value = varNode;
          break;
        default:
          value = null;
          break;
      }
      // Each new object fills its claimed entry in the local table, so later references can find
      // it.
      arr[idx] = value;
    } else if (variant == 1) {
      value = null;
    } else {
      // reference to an already loaded object, first in the dependencies, then locally
      short ref = (short)(variant - 2);
      // References count through the dependency packages in slots[2] first, each holding ints[3]
      // objects, then through the local table. With dependencies of 10 and 5 objects, a short of
      // 17 gives reference 15. That passes the first dependency (leaving 5) and the second (5 is
      // not below 5, leaving 0), and local entry 0 is read.
      int count = node.ints[5];
      for (int i = 0; i < count; i++) {
        Blob dl = ((Blob[])node.slots[2])[i];
        if (dl != null) {
          if (ref < dl.ints[3]) return ((Object[])dl.slots[3])[ref];
          ref -= dl.ints[3];
        }
      }
      // A reference past the local table count in ints[4] yields null.
      if (ref < node.ints[4]) {
        value = ((Object[])node.slots[4])[ref];
      } else {
        value = null;
      }
    }
    return value;
  }
  
  /**
   * Creates the child node of a screen or dialog by tag. Most tags build it from the node and slot
   * 9 of the owner in slots[0] and keep it in slots[2]. Tags 73, 107 and 183 build it from their
   * own slots and keep it in slots[4], and unlisted tags get a plain tag-10 node there.
   */
  public static void attachChildByTag(Blob node) {
    switch (node.tag) {
      case 6:
        node.slots[2] = new Blob(node, (Blob)((Blob)node.slots[0]).slots[9], 124);
        return;
      case 35:
        node.slots[2] = new Blob(node, (Blob)((Blob)node.slots[0]).slots[9], 163);
        return;
      case 52: {
        Blob state = (Blob)((Blob)node.slots[0]).slots[9];
        int var = 1507374;
        // The second argument is one of two fixed values; the second one is used when
        // GameHelper.isMatched(8) holds.
        if (GameHelper.isMatched(8, node)) var = 1605681;
        node.slots[2] = new Blob(node, state, var, 178);
        return;
      }
      case 73:
        node.slots[4] = new Blob((Blob)node.slots[6], (Blob)node.slots[2], (Blob)node.slots[10], (Blob)node.slots[11], (Blob)node.slots[12]);
        return;
      case 74:
        node.slots[2] = new Blob(node, (Blob)((Blob)node.slots[0]).slots[9], 49);
        return;
      case 83:
        node.slots[2] = new Blob(node, (Blob)((Blob)node.slots[0]).slots[9], (Blob)node.slots[1], 132);
        return;
      case 104:
        node.slots[2] = new Blob(node, (Blob)((Blob)node.slots[0]).slots[9], 167);
        return;
      case 107:
        node.slots[4] = new Blob((Blob)node.slots[6], (Blob)node.slots[2], (Blob)node.slots[11], (Blob)node.slots[10]);
        return;
      case 110:
        node.slots[2] = new Blob(node, (Blob)((Blob)node.slots[0]).slots[9], 14);
        return;
      case 158:
        node.slots[2] = new Blob(node, (Blob)((Blob)node.slots[0]).slots[9], (Blob)node.slots[1], 22);
        return;
      case 183:
        node.slots[4] = new Blob(GameLogic.getRefNode(node), (Blob)node.slots[2], (Blob)node.slots[10], 128);
        return;
      default:
        node.slots[4] = new Blob(10);
        return;
    }
  }
  
  /**
   * Handles a mapped key for a screen, by tag, and returns whether the key was used. Unlisted
   * tags, and tags 69, 160 and 175, return false.
   */
  public static boolean checkCondition(int key, Blob node) {
    switch (node.tag) {
      case 183: {
        boolean handled = false;
        // Key 17 (the '*' key in mapKeyCode) sends command 49 here, and command 24 for tag 73.
        // Other keys go to GameHelper.advanceAndCheck.
        if (key == 17) {
          GameLogic.sendCommand(49, node);
          handled = true;
        }
        if (!handled && !GameHelper.advanceAndCheck(key, node)) return false;
        return true;
      }
      case 158: {
        boolean handled = false;
        // Keys are taken only while the child in slots[2] is in state 3 (its ints[1]). Key 6
        // applies the pending change in ints[2] before switching to target 47.
        if (((Blob)node.slots[2]).ints[1] == 3) {
          if (key == 5) {
            GameLogic.setTarget(48, node);
          } else if (key == 6) {
            Blob blob0 = GameLogic.getRefNode(node);
            applyCountChange(node.ints[2], blob0);
            GameLogic.setTarget(47, node);
          }
          handled = true;
        }
        return handled;
      }
      case 98: return GameHelper.advanceAndCheck(key, node);
      case 83: {
        boolean handled = false;
        if (((Blob)node.slots[2]).ints[1] == 3) {
          if (key == 5) {
            GameLogic.setTarget(73, node);
            handled = true;
          } else if (key == 6) {
            // Key 6 applies the step in ints[2] and the bet in ints[3] to the game in slots[1]
            // before switching to target 64.
            Engine.applyStep(node.ints[2], (Blob)node.slots[1]);
            GameLogic.setBet(node.ints[3], (Blob)node.slots[1]);
            GameLogic.setTarget(64, node);
            handled = true;
          }
        }
        return handled;
      }
      case 73: {
        boolean handled = false;
        if (key == 17) {
          GameLogic.sendCommand(24, node);
          handled = true;
        }
        if (!handled && !GameHelper.advanceAndCheck(key, node)) return false;
        return true;
      }
      case 107: {
        boolean handled = false;
        // In the game's phase 8 (its ints[4]), keys 8 to 12 toggle cards 0 to 4 and redraw them;
        // these are the digits 1 to 5 in mapKeyCode. Key 17 sends command 58.
        if (((Blob)node.slots[6]).ints[4] == 8 && key >= 8 && key <= 12) {
          GameHelper.toggleHold(key - 8, (Blob)node.slots[6]);
          GameHelper.refreshPokerCards(node);
          playSound(26, false, (Blob)((Blob)getGameRoot().slots[10]).slots[10]);
          handled = true;
        } else if (key == 17) {
          GameLogic.sendCommand(58, node);
          handled = true;
        }
        if (!handled && !GameHelper.advanceAndCheck(key, node)) return false;
        return true;
      }
      case 160: case 69: case 175:
        return false;
      case 52: {
        boolean handled = false;
        // Key 5 in child state 3 picks the next target from the first matching check, taken in the
        // order 1, 13, 12, 9, 8; if none matches, the target is 67.
        if (((Blob)node.slots[2]).ints[1] == 3 && key == 5) {
          int next;
          if (GameHelper.isMatched(1, node))
            next = 66;
          else if (GameHelper.isMatched(13, node))
            next = 72;
          else if (GameHelper.isMatched(12, node))
            next = 21;
          else if (GameHelper.isMatched(9, node))
            next = 20;
          else if (GameHelper.isMatched(8, node))
            next = 71;
          else
            next = 67;
          GameLogic.setTarget(next, node);
          handled = true;
        }
        return handled;
      }
    }
    return false;
  }
  
  /**
   * Bet threshold per level, for tiers 0 to 6: tier 2 gives 2500, and tiers 5 and 6 both give
   * 100000. updateModeCheck compares the bet with it.
   */
  public static int getThreshold(int tier) {
    int[] thresholds = new int[7];
    thresholds[0] = 10;
    thresholds[1] = 250;
    thresholds[2] = 2500;
    thresholds[3] = 10000;
    thresholds[4] = 50000;
    thresholds[5] = 100000;
    thresholds[6] = 100000;
    return thresholds[tier];
  }
  
  /**
   * Resolves a package after first resolving the packages it depends on. Each dependency is
   * resolved by recursion and stored in the container's slots[2], with the count in ints[5]: the
   * table readValue searches for references. The cache entry returned has its use count in ints[1]
   * raised by one, which releaseChildNode lowers.
   */
  public static Blob buildSubtree(int rootIndex, short parentCode, int depthLimit, Blob other) {
    int[] children = new int[12];
    // Dependency indexes are gathered into a 12-entry array.
    int childCount = Engine.collectTargets(rootIndex, children, parentCode, other);
    Blob ownerNode = GameHelper.findMatching(rootIndex, other);
    Blob result = ownerNode;
    boolean sharedState = false;
    // A package that already exists and is owned keeps its container. Otherwise a new tag-50
    // container is made, whose mode is the entry in the offset table that loadObject seeks to.
    if (ownerNode != null && GameHelper.isOwned(ownerNode)) sharedState = true;
    Blob container;
    if (!sharedState) {
      Blob owner = (Blob)other.slots[0];
      // baseScore is a bit field of rootIndex (mask 1073709056, shift 15). When the top bit of
      // rootIndex is set, the language's position from GameLogic.indexOfShort is added to it.
      int baseScore = Engine.extractBits(rootIndex, 1073709056, 15);
      int bonus = 0;
      if ((rootIndex & 0x80000000) != 0) bonus = GameLogic.indexOfShort(parentCode, GameLogic.getLanguageSetting());
      Blob temp = new Blob(50);
      temp.slots[0] = owner;
      temp.mode = (short)(baseScore + bonus);
      container = temp;
      temp.ints[5] = childCount;
      temp.slots[2] = new Blob[temp.ints[5]];
    } else {
      container = (Blob)ownerNode.slots[0];
    }
    int pendingCount = 0;
    for (int cellIdx = 0; cellIdx < childCount; cellIdx++) {
      Blob dst = buildSubtree(children[cellIdx], parentCode, depthLimit, other);
      if (!sharedState)
        ((Blob[])container.slots[2])[cellIdx] = (Blob)dst.slots[0];
      if (dst.flag != 0) pendingCount++;
    }
    // A container not yet loaded or queued is marked with flag 1. When other.flag is 0 it joins
    // the load queue in root slot 6; otherwise loadObject reads it at once.
    if (!Engine.isLoaded(container) && !Engine.isQueued(container)) {
      boolean deferred = other.flag == 0;
      if (Engine.initialized) Runtime.getRuntime().gc();
      if (deferred) {
        Vector buffer = (Vector)Engine.rootNode.slots[6];
        container.flag = 1;
        buffer.addElement(container);
      } else {
        container.flag = 1;
        loadObject(container);
      }
    }
    if (!sharedState) {
      int value = Engine.extractBits(rootIndex, 32767, 0);
      // The cache entry sits at the low 15 bits of rootIndex in other.slots[1] and is created on
      // first use.
      Blob cached = ((Blob[])other.slots[1])[value];
      if (cached == null) {
        cached = new Blob(113);
        ((Blob[])other.slots[1])[value] = cached;
      }
      cached.slots[0] = container;
      cached.ints[0] = rootIndex;
      Engine.setLanguage(parentCode, cached);
      if ((rootIndex & 0x80000000) != 0) cached.flag = 1;
      result = cached;
    }
    result.ints[1] = result.ints[1] + 1;
    // flag 1 on the result reports that at least one dependency had its flag set.
    if (pendingCount > 0) result.flag = 1;
    return result;
  }
  
  /**
   * Splits text into up to count trimmed pieces. node.slots[1] holds the source, node.slots[0] the
   * separator and ints[0] the read position. flag chooses whether runs of separators give empty
   * pieces (flag set) or are skipped (flag 0).
   */
  public static Blob[] splitLines(Blob node, int count, Blob other) {
    Blob[] result = null;
    if (count > 0) {
      result = new Blob[count];
      int linesFound = 0;
      while (linesFound < count) {
        // look ahead for anything other than a separator
        boolean found = false;
        Blob source = (Blob)node.slots[1];
        int from = node.ints[0];
        int b1 = Engine.stringLength((short[])source.slots[0]);
        int b2 = Engine.stringLength((short[])((Blob)node.slots[0]).slots[0]);
        boolean pending = true;
        // Looks ahead from the read position, one separator length at a time, for text or, when
        // flag is set, for a second separator. If neither is found, the array is returned with its
        // remaining entries null.
        for (; from < b1 && !found; from += b2) {
          if (GameHelper.matchBytes((short[])source.slots[0], from, b2, node)) {
            if (pending) {
              pending = node.flag == 0;
            } else {
              found = true;
            }
          } else {
            found = true;
          }
        }
        if (!found) return result;
        Blob resultLine = new Blob(76);
        short[] chars = (short[])((Blob)node.slots[1]).slots[0];
        int separatorLength = Engine.stringLength((short[])((Blob)node.slots[0]).slots[0]);
        int sourceLength = Engine.stringLength((short[])((Blob)node.slots[1]).slots[0]);
        int cursor = node.ints[0] - 1;
        boolean skipping = true;
        // Separators at the start of a piece are stepped over (only one when flag is set), and the
        // first separator after text ends the piece. ints[0] is left on that separator for the
        // next piece.
        while (cursor < sourceLength) {
          cursor++;
          if (!GameHelper.matchBytes(chars, cursor, separatorLength, node)) {
            continue;
          }
          if (node.ints[0] != cursor || !skipping) {
            break;
          }
          skipping = node.flag == 0;
          node.ints[0] = node.ints[0] + separatorLength;
          cursor += separatorLength - 1;
        }
        Blob segment = new Blob((Blob)node.slots[1], node.ints[0], cursor - node.ints[0], 76);
        node.ints[0] = cursor;
        int startTrim = 0;
        int endTrim = Engine.stringLength((short[])segment.slots[0]) - 1;
        // Spaces (32) are trimmed at both ends, so " b " becomes "b".
        for (; startTrim <= endTrim && ((short[])segment.slots[0])[startTrim] == 32; startTrim++) {}
        for (; startTrim <= endTrim && ((short[])segment.slots[0])[endTrim] == 32; endTrim--) {}
        Engine.setNameBuffer(Engine.substring(startTrim, endTrim - startTrim + 1, segment), resultLine);
        result[linesFound++] = resultLine;
      }
    }
    return result;
  }
  
  /**
   * Three tag-151 items: entries 0 and 2 are built with 23 and entry 1 with 92.
   */
  public static Blob[] createDefaultItems(Blob node) {
    Blob[] items = new Blob[3];
    items[2] = new Blob(23, 151);
    items[0] = new Blob(23, 151);
    items[1] = new Blob(92, 151);
    return items;
  }
  
  /**
   * Reads a container's objects in steps recorded in flag. 1 means seek to the container's entry
   * and read whether it is stored empty, 3 means read the counts, 4 means read the objects, and 6
   * marks the container loaded.
   */
  public static void loadObject(Blob node) {
    Blob stateNode = (Blob)node.slots[0];
    Engine.openReader(stateNode);
    Blob mediaNode = (Blob)stateNode.slots[0];
    // For flag 1 the reader seeks to entry mode of the offset table, the index set by
    // buildSubtree.
    if ((byte)node.flag == 1) {
      GameHelper.seekReader(((int[])stateNode.slots[2])[node.mode], mediaNode);
    }
    // slots[1] holds the media while reading, because readByte on a tag-50 node reads from its
    // slots[1]. It is cleared at the end.
    node.slots[1] = mediaNode;
    if ((byte)node.flag == 1) {
      int next;
      // A true first byte moves to state 2, and nothing more is read; false moves to state 3.
      if (readBoolean(node)) next = 2; else next = 3;
      node.flag = (short)next;
    }
    int totalCount = 0;
    // State 3 skips a counted list of shorts, then sizes the object table (ints[3], slots[3]) and
    // the local table for new objects (ints[4], slots[4]). Both read positions, ints[0] and
    // ints[2], start at 0.
    if ((byte)node.flag == 3) {
      int count = Engine.readInt(node);
      for (int i = 0; i < count; i++) {
        Engine.readShort(node);
      }
      int objectCount = Engine.readInt(node);
      totalCount = objectCount;
      node.ints[3] = objectCount;
      node.slots[3] = new Object[objectCount];
      int dlCount = Engine.readInt(node);
      node.ints[4] = dlCount;
      node.slots[4] = new Object[node.ints[4]];
      node.ints[2] = 0;
      node.ints[0] = 0;
      node.flag = 4;
    }
    // Each object is read through readValue, with its type taken from the stream. The local table
    // is dropped afterwards; only slots[3] is kept, and other packages reference objects through
    // it.
    if ((byte)node.flag == 4) {
      while (node.ints[0] < totalCount) {
        ((Object[])node.slots[3])[node.ints[0]] = readValue((byte)0, true, true, node);
        node.ints[0] = node.ints[0] + 1;
      }
      node.ints[1] = 0;
      node.slots[4] = null;
      node.flag = 6;
    }
    node.slots[1] = null;
    if (Engine.initialized) Runtime.getRuntime().gc();
  }
  
  /**
   * Starts a sound; a tag-184 node passes to its slots[0]. The record in slots[0] holds the sound
   * bytes, the MIME type string in slots[1] and the Player in slots[2]. A realized player is first
   * prefetched into one of four cache slots.
   */
  public static void startPlayer(Blob node) {
    if (node.tag != 184) {
      Blob record = (Blob)node.slots[0];
      // 200 and 300 are the MMAPI Player states REALIZED and PREFETCHED. A missing player is
      // created by createPlayer first.
      if (GameHelper.getPlayerState(record) == 200 && ((Player)record.slots[2] != null || createPlayer(record))) {
        Blob shared = Engine.getSettings();
        int allowEmpty = 1;
        int done = 0;
        // The attempt repeats until it finishes without an exception. After a failure allowEmpty
        // is 0, so the retry must evict a cached player instead of taking an empty slot.
        while (done == 0) {
          acquireLock();
          attempt: {
            try {
              // Only a player not yet prefetched needs a cache slot.
              if (((Player)record.slots[2]).getState() != 300) {
                // pick a free cache slot, or evict the least recently used one
                Blob cache = (Blob)shared.slots[0];
                String type = (String)record.slots[1];
                int emptyAllowed = allowEmpty;
                int oldest = Integer.MAX_VALUE;
                int oldestIndex = -1;
                Blob[] entries = (Blob[])cache.slots[0];
                acquireLock();
                int index = 0;
                while (true) {
                  int slot;
                  pick: {
                    if (index < 4) {
                      if (entries[index] != null) {
                        int age = ((int[])cache.slots[1])[index];
                        int penalty;
                        // Entries whose type is the same string object weigh their age only;
                        // others get 1879048192 added. So the oldest entry of the same type is
                        // evicted before any entry of another type: with ages 5, 9, 2 and 7 and
                        // only entry 1 of the same type, entry 1 is evicted.
                        if ((String)entries[index].slots[1] == type) {
                          penalty = 0;
                        } else {
                          penalty = 1879048192;
                        }
                        int weight = age + penalty;
                        if (weight < oldest) {
                          oldest = weight;
                          oldestIndex = index;
                        }
                        index++;
                        continue;
                      }
                      // Empty slots are taken on the first attempt and passed over on a retry.
                      if (emptyAllowed == 0) {
                        index++;
                        continue;
                      }
                      GameLogic.decrementThreadCounter();
                      slot = index;
                    } else if (oldestIndex != -1) {
                      Blob victim = entries[oldestIndex];
                      for (int j = 0; j < 1; j++) {
                        // A victim held by the channel in the settings' slots[1] is only stopped.
                        // Any other victim is flushed and closed; tag 176 is closed through
                        // GameHelper.closePlayer.
                        if ((Blob)getBaseNode(((Blob[])Engine.getSettings().slots[1])[j]).slots[0] == victim) {
                          GameHelper.stopPlayer(victim);
                          GameLogic.decrementThreadCounter();
                          slot = oldestIndex;
                          break pick;
                        }
                      }
                      if (victim.tag != 176) {
                        Engine.flushAndClose(victim);
                      } else {
                        GameHelper.closePlayer(victim);
                      }
                      GameLogic.decrementThreadCounter();
                      slot = oldestIndex;
                    } else {
                      GameLogic.decrementThreadCounter();
                      slot = oldestIndex;
                    }
                  }
                  // slot is -1 only when no entry is cached and empty slots are being passed over;
                  // the attempt then ends without prefetching.
                  if (slot == -1) {
                    break;
                  }
                  ((Player)record.slots[2]).prefetch();
                  Blob state = (Blob)shared.slots[0];
                  acquireLock();
                  ((Blob[])state.slots[0])[slot] = record;
                  int[] ages = (int[])state.slots[1];
                  // The record takes the slot with the next age stamp from the counter in ints[0],
                  // so a higher stamp marks more recent use.
                  int counter = state.ints[0];
                  state.ints[0] = counter + 1;
                  ages[slot] = counter;
                  GameLogic.decrementThreadCounter();
                  break attempt;
                }
              }
              done = 1;
            } catch (Throwable localThrowable) {
              // Any failure inside the attempt is caught and leads to another attempt.
              allowEmpty = 0;
            }
          }
          GameLogic.decrementThreadCounter();
        }
      }
      acquireLock();
      try {
        // The player starts only when it is prefetched, node.mode is 0 and bit 0 of the settings
        // flags is clear. The volume is set first and saved is cleared.
        if (GameHelper.getPlayerState(record) == 300 && node.mode == 0 && !hasFlag(Engine.getSettings())) {
          GameHelper.applyVolume(node);
          if (node.saved != 0) node.saved = 0;
          ((Player)record.slots[2]).start();
        }
      } catch (Throwable localThrowable) {}
      GameLogic.decrementThreadCounter();
      return;
    }
    startPlayer((Blob)node.slots[0]);
  }
  
  public static short[] getShortData(Blob node) {
    return (short[])node.slots[6];
  }
  
  /**
   * Adds one round of the given game index to the statistics record, with ints[2] of the source as
   * the round net. Counters stop at 99999999, and the net total stays within plus or minus
   * 99999999.
   */
  public static void updateStats(Blob source, int index, Blob target) {
    boolean active = GameHelper.hasWon(source);
    int totalScore = source.ints[2];
    ((int[])target.slots[3])[index] = Math.min(((int[])target.slots[3])[index] + 1, 99999999);
    if (active) ((int[])target.slots[4])[index] = Math.min(((int[])target.slots[4])[index] + 1, 99999999);
    ((int[])target.slots[1])[index] = Math.min(Math.max(((int[])target.slots[1])[index] + totalScore, -99999999), 99999999);
    if (totalScore > 0) {
      if (totalScore > ((int[])target.slots[0])[index]) ((int[])target.slots[0])[index] = totalScore;
      target.ints[6] = Math.min(target.ints[6] + totalScore, 99999999);
    } else {
      target.ints[7] = Math.min(target.ints[7] - totalScore, 99999999);
    }
    // ints[0] counts consecutive wins on the same game and ints[1] holds the last game. Two wins
    // on game 2 give 2, a following win on game 1 restarts at 1, and a loss resets to 0; slots[2]
    // keeps the best run per game.
    if (active) {
      if (target.ints[1] == index) {
        target.ints[0] = Math.min(target.ints[0] + 1, 99999999);
      } else {
        target.ints[0] = 1;
      }
    } else {
      target.ints[0] = 0;
    }
    if (target.ints[0] > ((int[])target.slots[2])[index]) ((int[])target.slots[2])[index] = target.ints[0];
    target.ints[1] = index;
  }
  
  /**
   * Tests bit 0 of shortValues[3], cut to a byte.
   */
  public static boolean hasFlagBit(Blob node) {
    if (((byte)node.shortValues[3] & 0x1) != 0) return true;
    return false;
  }
  
  /**
   * Drives the five line players in slots[18] from the slot game in slots[13]. During phases 0 to
   * 2 it shows the played lines; afterwards it animates the winning lines and arms the timer in
   * slots[17].
   */
  public static void updateSlots(Blob node) {
    Blob grid = (Blob)node.slots[13];
    int count = GameLogic.getCount(grid);
    int phase = grid.ints[4];
    if (phase != 0 && phase != 1 && phase != 2) {
      int stateCount = GameHelper.getRoundStatus(grid);
      Blob results = (Blob)node.slots[13];
      for (int k = 0; k < 5; k++) {
        // Bit k of the game's ints[5], set by updateModeCheck, starts line k's effect with 250.
        // Other lines are reset to value 0.
        if ((results.ints[5] & 1 << k) != 0) {
          Engine.startEffect(250, ((Blob[])node.slots[18])[k]);
        } else {
          Engine.restart(((Blob[])node.slots[18])[k]);
          setStateByCode(0, ((Blob[])node.slots[18])[k]);
        }
      }
      // At round status 6 the timer calls this screen back with value 2, after 1400 on a win and 0
      // otherwise.
      if (stateCount == 6) {
        int duration;
        if (GameHelper.hasWon(grid)) duration = 1400; else duration = 0;
        Blob timerNode = (Blob)node.slots[17];
        timerNode.slots[0] = null;
        timerNode.ints[0] = -1;
        timerNode.slots[0] = node;
        timerNode.ints[0] = 2;
        timerNode.ints[1] = duration;
        Engine.restart(timerNode);
      }
      return;
    }
    // Lines below the played count get value 1650 and the rest 0.
    for (int k = 0; k < 5; k++) {
      Engine.restart(((Blob[])node.slots[18])[k]);
      Blob slot = ((Blob[])node.slots[18])[k];
      int m;
      if (k < count) m = 1650; else m = 0;
      setStateByCode(m, slot);
    }
    // When the count has grown since the last call (ints[0]), the newest line is set back to 0 and
    // restarted.
    if (count > node.ints[0]) {
      Blob[] slots = (Blob[])node.slots[18];
      int last = count - 1;
      setStateByCode(0, slots[last]);
      Engine.restart(((Blob[])node.slots[18])[last]);
    }
    node.ints[0] = count;
  }
  
  public static void setParentTo(Blob node, Blob target) {
    target.slots[4] = node;
  }
  
  /**
   * Width in pixels of size characters from position charRight of charLeft's text, using the font
   * in text.slots[0] and the rules in text.slots[1]. justWidth 0 gives 0, and a negative justWidth
   * measures to the end of the text.
   */
  public static int measureSegment(Blob charLeft, int charRight, int justWidth, boolean hyphens, Blob text) {
    int length;
    if (justWidth == 0) {
      length = 0;
    } else {
      Blob rules = (Blob)text.slots[1];
      Blob font = (Blob)text.slots[0];
      int size = justWidth;
      int total = 0;
      if (justWidth < 0) {
        size = Engine.stringLength((short[])charLeft.slots[0]) - charRight;
      }
      if (size > 0) {
        boolean first = true;
        short last;
        // drop trailing characters that have no glyph
        do {
          last = ((short[])charLeft.slots[0])[charRight + size - 1];
        } while ((last == 255 || last == 10 || Engine.findGlyph(last, rules) == 65535) && --size > 0);
        // Trailing characters 255 and 10, and any without a glyph (65535), are dropped first. The
        // loop then adds each character's width, with the first and last characters handled apart
        // by computeWidth.
        int pos = charRight + 1;
        short next = ((short[])charLeft.slots[0])[charRight];
        while (size-- > 1) {
          short current = next;
          next = ((short[])charLeft.slots[0])[pos++];
          total += computeWidth(font, current, first, false, hyphens, rules);
          // When header byte 0 of the rules is above 3, the pair table adds the value stored for
          // each adjacent pair found by GameHelper.findIndex. "AV" measures the width of A, plus
          // the pair's value, plus the width of V.
          if (((byte[])rules.slots[0])[0] > 3) {
            short leftCode = GameHelper.getCodeAt(current, false, rules);
            boolean isLast = size == 1;
            int pair = GameHelper.findIndex(leftCode, GameHelper.getCodeAt(next, isLast, rules), rules);
            if (pair != -1) {
              total += (short)((int[][])rules.slots[1])[pair][1];
            }
          }
          first = false;
        }
        total += computeWidth(font, next, first, true, hyphens, rules);
      }
      length = total;
    }
    return length;
  }
  
  /**
   * A text whose first character is 0 counts as empty; texts end with a 0, as formatInt and
   * setBuffer write them.
   */
  public static boolean isEmptyData(Blob node) {
    if (((short[])node.slots[0])[0] == 0) return true;
    return false;
  }
  
  /**
   * Refreshes a screen's buttons by tag, through GameHelper.updateBoth on the first entry of
   * slots[3] of its owner. Tags 180 and 104 do nothing.
   */
  public static void updateModeState(Blob node) {
    switch (node.tag) {
      case 158: case 83: case 35:
        GameHelper.updateBoth(true, ((Blob[])((Blob)node.slots[0]).slots[3])[0]);
        return;
      case 180: case 104:
        return;
      case 52: {
        int mode;
        if (GameHelper.isMatched(12, node)) {
          mode = 3000;
        } else if (GameHelper.isMatched(9, node)) {
          mode = 3000;
        } else {
          mode = 0;
        }
        // For matches 12 and 9, a timer player in slots[5] calls back the child in slots[2] with
        // ints[1]+100 after 3000.
        if (mode != 0) {
          node.slots[5] = new Blob(new Blob(16), 84);
          Blob newNode = (Blob)node.slots[5];
          int targetIndex = node.ints[1] + 100;
          newNode.slots[0] = (Blob)node.slots[2];
          newNode.ints[0] = targetIndex;
          ((Blob)node.slots[5]).ints[1] = mode;
          Engine.restart((Blob)node.slots[5]);
        }
        GameHelper.updateBoth(true, ((Blob[])((Blob)node.slots[0]).slots[3])[0]);
        return;
      }
      default:
        GameHelper.updateBoth(false, ((Blob[])((Blob)node.slots[0]).slots[3])[0]);
        return;
    }
  }
  
  /**
   * Follows the parent chain in Engine.codeTable from currentIndex and reports whether destIndex
   * is met before -1. With codeTable[5] = 2 and codeTable[2] = -1, starting from 5 reaches both 5
   * and 2 but not 7. layoutGrid and copyNodeTo use it as a kind-of test on tags.
   */
  public static boolean reachesIndex(short currentIndex, short destIndex) {
    short[] map = Engine.codeTable;
    for (; currentIndex != destIndex; currentIndex = map[currentIndex]) {
      if (currentIndex == -1) return false;
    }
    return true;
  }
  
  public static Blob getGameRoot() {
    return (Blob)Engine.rootNode.slots[0];
  }
  
  /**
   * Lays out a horizontal list. The header (child 0) is sized to one item and centred, the items
   * sit side by side inside it, and optional arrows go on either side of it.
   */
  public static void layoutGrid(Blob node, int count, boolean useCache) {
    Blob header = GameHelper.getNthChild(0, node);
    Blob firstItem = GameHelper.getItemAt(0, node);
    short width = Engine.getExtent(node);
    short height = Engine.getHeight(node);
    short itemWidth = Engine.getExtent(firstItem);
    short itemHeight = Engine.getHeight(firstItem);
    short itemY = GameLogic.getY(firstItem);
    // With a width of 128 and items 100 wide, left is 14. Arrows 7 wide then sit at 7 and 114,
    // centred on the item height.
    int left = (width - itemWidth) / 2;
    if (useCache) {
      Blob arrows = GameHelper.getNthChild(1, node);
      Blob leftArrow = GameHelper.getNthChild(0, arrows);
      Blob rightArrow = GameHelper.getNthChild(1, arrows);
      short arrowWidth = Engine.getExtent(leftArrow);
      int arrowY = itemY + (itemHeight - Engine.getHeight(leftArrow)) / 2;
      node.slots[5] = rightArrow;
      node.slots[6] = leftArrow;
      GameLogic.setSize(width, height, arrows);
      Engine.setPosition((short)0, (short)0, arrows);
      Engine.setPosition((short)(left - arrowWidth), (short)arrowY, leftArrow);
      Engine.setPosition((short)(left + itemWidth), (short)arrowY, rightArrow);
    }
    Engine.setPosition((short)left, (short)0, header);
    GameLogic.setSize(itemWidth, itemHeight, header);
    node.slots[7] = header;
    int cols = node.ints[1];
    int x = 0;
    // Items are placed one item width apart, so item 2 sits at x 200 when items are 100 wide.
    for (int col = 0; col < cols; col++) {
      Blob container = GameHelper.getItemAt(col, node);
      GameHelper.attachChild(header, container);
      Engine.setPosition((short)x, itemY, container);
      x += itemWidth;
      short childCount = 0;
      for (Blob c = (Blob)container.slots[3]; c != null; c = (Blob)c.slots[0])
        childCount++;
      if (childCount != 0) {
        Blob foot = GameHelper.getNthChild(0, container);
        // A first child that is a kind of tag 120 (text) is centred vertically in its item and
        // keeps its x.
        if (foot instanceof Blob && reachesIndex(foot.tag, (short)120)) {
          Blob view = GameHelper.getNthChild(0, container);
          short viewY = (short)((itemHeight - Engine.getHeight(view)) / 2);
          Engine.setPosition(GameLogic.getX(view), viewY, view);
        }
      }
    }
    finalizeLayout(node);
    GameLogic.selectListItem(count, false, node);
  }
  
  /**
   * Refreshes a screen's content after a change, by tag.
   */
  public static void updateChildren(Blob node) {
    switch (node.tag) {
      case 4: case 14: case 22: case 49:
      case 95: case 124:
      case 132:
      case 163: case 167: case 178: {
        // Dialog-like tags restart the animation in slots[9]. It is pointed at the screen with
        // ints[1] of the node in slots[4] as its value, and setValueInt(1) is applied to it.
        node.ints[1] = 2;
        int value = ((Blob)node.slots[4]).ints[1] + 0;
        Blob source = (Blob)node.slots[9];
        source.slots[0] = node;
        source.ints[0] = value;
        setValueInt(1, (Blob)node.slots[9]);
        Engine.restart((Blob)node.slots[9]);
        return;
      }
      case 26: case 71: case 75: case 181: {
        boolean bool = (Blob)node.slots[9] != null;
        Blob focus;
        if (node.flag != 0) focus = (Blob)node.slots[12]; else focus = null;
        int visible = Engine.buildSpriteRows(true, bool, focus, node);
        // ints[4] keeps the largest number of rows Engine.buildSpriteRows has reported.
        int max = node.ints[4];
        if (visible > max) max = visible;
        node.ints[4] = max;
        refreshLabels(node);
        return;
      }
      case 65: case 69:
      case 73: case 98:
      case 107: case 160:
      case 175: case 183:
        return;
      case 118: case 170:
        refreshLabels(node);
        return;
      default: {
        boolean bool = (Blob)node.slots[9] != null;
        Blob focus;
        if (node.flag != 0) focus = Engine.getMenu(node); else focus = null;
        int visible = Engine.buildSpriteRows(true, bool, focus, node);
        int max = node.ints[4];
        if (visible > max) max = visible;
        node.ints[4] = max;
        refreshLabels(node);
        return;
      }
    }
  }
  
  /**
   * When the dialog in slots[8] is one of two kinds, moves the choice in ints[4] by key and wraps
   * it into that kind's range, 27 to 31 or 33 to 38. The dialog is then replaced with a new one
   * for the new choice.
   */
  public static boolean tryShift(int key, Blob node) {
    if ((Blob)node.slots[8] != null && (
      GameHelper.isMatched(1, (Blob)node.slots[8]) || GameHelper.isMatched(8, (Blob)node.slots[8]))) {
      
      int minIndex = -1, maxIndex = -1, imageIndex = -1, shiftValue = 1;
      if (GameHelper.isMatched(8, (Blob)node.slots[8])) {
        minIndex = 27;
        maxIndex = 31;
        imageIndex = 26;
        shiftValue = 8;
      } else if (GameHelper.isMatched(1, (Blob)node.slots[8])) {
        minIndex = 33;
        maxIndex = 38;
        imageIndex = 32;
        shiftValue = 1;
      }
      // In the first range, 31 + 1 wraps to 27 and 27 - 1 wraps to 31.
      int newIndex = node.ints[4] + key;
      if (newIndex > maxIndex) {
        newIndex = minIndex;
      } else if (newIndex < minIndex) {
        newIndex = maxIndex;
      }
      node.ints[4] = newIndex;
      Blob imageState = (Blob)Engine.takeNextElement(imageIndex, (Blob)node.slots[2]);
      Blob valueState = (Blob)Engine.takeNextElement(newIndex, (Blob)node.slots[2]);
      Blob newShape = new Blob(node, (Blob)node.slots[6], shiftValue, imageState, valueState);
      // The old dialog's resources are released before the new dialog is stored and given its
      // child.
      if ((Blob)node.slots[8] != null) {
        GameLogic.releaseResources((Blob)node.slots[8]);
        node.slots[8] = null;
      }
      node.slots[8] = newShape;
      attachChildByTag(newShape);
      return true;
    }
    return false;
  }
  
  /**
   * The element must be an Integer; the cast fails otherwise.
   */
  public static int getIntValue(int index, Blob node) {
    return ((Integer)Engine.takeNextElement(index, node)).intValue();
  }
  
  /**
   * Positions the content (slots[7]) of a list on the axis chosen by shortValues[1], vertical when
   * set, then updates the scroll arrows and scroll state.
   */
  public static void finalizeLayout(Blob node) {
    if (node.ints[1] > 0) {
      Blob base = Engine.getParentOrSelfNode(node);
      Blob viewport = GameHelper.findLastVisibleItem(node);
      Blob firstChild = (Blob)node.slots[7];
      boolean overflow;
      if (node.shortValues[1] != 0) {
        overflow = GameHelper.getContentHeight(node) > Engine.getHeight(firstChild);
      } else {
        overflow = Engine.computeWidthDelta(node) > Engine.getExtent(firstChild);
      }
      short x = firstChild.pos;
      short y = firstChild.shortValues[0];
      // When shortValues[2] is set and the content fits, it is centred against the last visible
      // item. Otherwise it starts at the base node's position.
      if (node.shortValues[2] != 0 && !overflow) {
        // center the content inside the viewport
        if (node.shortValues[1] != 0)
          y = (short)(-(Engine.getHeight(firstChild) + GameLogic.getY(base) - (short)(viewport.limit + viewport.mode - 1)) / 2);
        else
          x = (short)(-(Engine.getExtent(firstChild) + GameLogic.getX(base) - (short)(viewport.saved + viewport.extra - 1)) / 2);
      } else if (node.shortValues[1] != 0) {
        y = GameLogic.getY(base);
      } else {
        x = GameLogic.getX(base);
      }
      firstChild.pos = x;
      firstChild.shortValues[0] = y;
      GameHelper.invalidate(firstChild);
    }
    GameLogic.updateScrollArrows(node);
    GameHelper.updateScroll(node);
  }
  
  public static void initIntArray(Blob node) {
    node.slots[1] = new int[12];
  }
  
  public static int getCounter(Blob node) {
    return node.ints[2];
  }
  
  /**
   * Draws a container's children. The graphics origin moves by the container's position less its
   * scroll offset. When count is set, the clip is narrowed to the container's area for the
   * children.
   */
  private static void renderNode(Blob graphics, Blob node) {
    short dx = (short)(node.saved - node.pos);
    short dy = (short)(node.limit - node.shortValues[0]);
    Engine.moveBy(dx, dy, graphics);
    if (node.count != 0) {
      short clipX = (short)(GameLogic.getClipX(graphics) - GameHelper.getOriginX(graphics));
      short clipY = (short)(Engine.getExtent(graphics) - graphics.pos);
      short clipW = graphics.count;
      short clipH = graphics.saved;
      short areaX = node.pos;
      short left = areaX;
      short areaY = node.shortValues[0];
      short top = areaY;
      short areaW = node.extra;
      int clipRight = clipX + clipW;
      int right = areaX + areaW;
      int clipBottom = clipY + clipH;
      int bottom = areaY + node.mode;
      if (clipX > areaX) left = clipX;
      if (clipY > areaY) top = clipY;
      if (clipRight < right) right = clipRight;
      if (clipBottom < bottom) bottom = clipBottom;
      short width = (short)(right - left);
      short height = (short)(bottom - top);
      // Children are drawn only if the narrowed clip is not empty. The previous clip is restored
      // before the origin moves back, because both are in the moved coordinates.
      if (width > 0 && height > 0) {
        GameLogic.moveBounds(left, top, width, height, graphics);
        GameLogic.paintChildren(graphics, node);
        GameLogic.moveBounds(clipX, clipY, clipW, clipH, graphics);
      }
    } else {
      GameLogic.paintChildren(graphics, node);
    }
    Engine.moveBy((short)-dx, (short)-dy, graphics);
  }
  
  /**
   * Replaces the first chr in the node's text with the text of length. The first character
   * overwrites chr and the rest are inserted after it, so "x%" with '%' and 25 becomes "x25".
   */
  public static Blob appendData(Blob node, short chr, int length) {
    int value = indexOfShort(chr, 0, node);
    Blob suffix = new Blob(length, 76);
    int suffixLength = Engine.stringLength((short[])suffix.slots[0]);
    if (suffixLength < 1) {
      for (int i = 0; i < suffixLength; i++) {
        ((short[])node.slots[0])[value + i] = ((short[])suffix.slots[0])[i];
      }
      GameHelper.deleteChars(value + suffixLength, 1 - suffixLength, node);
    } else {
      for (int i = 0; i < 1; i++) {
        ((short[])node.slots[0])[value + i] = ((short[])suffix.slots[0])[i];
      }
      for (int c = 1; c < suffixLength; c++) {
        GameHelper.insertShort(value + c, ((short[])suffix.slots[0])[c], node);
      }
    }
    return node;
  }
  
  /**
   * Prepares a game for its next round, by tag. Tag 94 passes to its slots[0], and tag 23 only
   * redraws.
   */
  public static void resetState(Blob node) {
    switch (node.tag) {
      case 42: {
        // shuffle the first ten cards
        short[] cards = (short[])node.slots[7];
        for (int i = 0; i < 10; i++) {
          // Position i swaps with a position GameLogic.randomInRange picks in the range i to 51,
          // so only the first ten of the 52 cards are mixed.
          short j = GameLogic.randomInRange((short)i, (short)51);
          short temp = cards[i];
          cards[i] = cards[j];
          cards[j] = temp;
        }
        node.shortValues[3] = 0;
        GameHelper.refreshStakeDisplay((Blob)node.slots[6]);
        node.ints[4] = 1;
        GameLogic.resetRecords(node);
        GameHelper.resetRoundFields(node);
        GameLogic.postRedraw(node);
        return;
      }
      case 174:
        node.ints[5] = 0;
        // Slots: winning lines (ints[5]) are cleared, ints[6] goes back to 2 (neither the 0 nor
        // the 1 set when three 9s come up), and ints[4] is set to phase 2.
        node.ints[6] = 2;
        node.ints[4] = 2;
        GameLogic.resetRecords(node);
        GameLogic.postRedraw(node);
        return;
      case 108:
        GameHelper.resetHands((Blob)node.slots[7]);
        GameHelper.resetHands((Blob)node.slots[6]);
        node.ints[6] = 0;
        node.ints[5] = 0;
        node.ints[4] = 1;
        GameLogic.resetRecords(node);
        GameLogic.postRedraw(node);
        return;
      case 94: resetState((Blob)node.slots[0]); return;
      case 23: GameLogic.postRedraw(node); return;
      default: setActive(false, node); return;
    }
  }
  
  /**
   * Turns a node on or off. Tag 153 attaches its resource to the game root, tag 117 adds or
   * removes its clock entry and recurses into its child, and other tags change flag.
   */
  public static void setActive(boolean status, Blob node) {
    if (node.tag == 153) {
      Blob blob1 = (Blob)Engine.takeNextElement(0, (Blob)((Blob)node.slots[0]).slots[0]);
      if (status) {
        GameHelper.attachChild(getGameRoot(), blob1);
        return;
      }
      GameHelper.attachChild(null, blob1);
    } else if (node.tag == 117) {
      if ((Blob)node.slots[0] != null) {
        if (status) {
          addUnique((Blob)node.slots[1], (Blob)getGameRoot().slots[6]);
        } else {
          removeFromClock((Blob)node.slots[1]);
        }
        setActive(status, (Blob)node.slots[0]);
      }
    } else {
      // The node is invalidated before and after the change, so both its old and its new state are
      // repainted.
      if (node.flag != (status ? 1 : 0)) {
        GameHelper.invalidate(node);
        node.flag = (short)(status ? 1 : 0);
        if (node.tag == 120 && GameLogic.isRootShown(node) && node.count != 0) {
          GameHelper.invalidate(node);
        }
        GameHelper.invalidate(node);
      }
    }
  }
  
  public static boolean readBoolean(Blob node) {
    if (readByte(node) != 0) return true;
    return false;
  }
  
  /**
   * The loaded test shared by the game screens (tag 65 and below): the screen's package in slots[1]
   * must be loaded. Each game screen then adds its own packages (Engine.isLoaded).
   */
  public static boolean isReadyBase(Blob node) {
    Blob child = (Blob)node.slots[1];
    if (child != null && Engine.isLoaded(child)) return true;
    return false;
  }
  
  /**
   * Called when the sound setting is switched back on. Every sound of the game is a one-shot
   * effect started on demand (the sound-on command -48 also only sets the flag), so there is
   * nothing to resume here.
   */
  public static void applySettings(Blob settings) {
  }
  
  public static boolean hasItems(Blob node) {
    if (node.ints[5] > 0) return true;
    return false;
  }
  
  /**
   * Builds a screen header from elements 3, 4 and 5 of the state in slots[5]. It makes two child
   * nodes in slots[6] and slots[7] and a player in slots[8] over a tag-16 list holding both.
   * Element 5 is kept in slots[9] and aligned by alignTo.
   */
  private static void initChildren(Blob state) {
    Blob nameState = (Blob)Engine.takeNextElement(3, (Blob)state.slots[5]);
    Blob headerState = (Blob)Engine.takeNextElement(4, (Blob)state.slots[5]);
    Blob ownerState = (Blob)Engine.takeNextElement(5, (Blob)state.slots[5]);
    state.slots[9] = ownerState;
    state.slots[6] = new Blob(nameState, 1, 92);
    state.slots[7] = new Blob(headerState, 2, (Blob)state.slots[9]);
    Blob data = new Blob(16);
    addUnique((Blob)((Blob)state.slots[6]).slots[0], data);
    addUnique((Blob)((Blob)state.slots[7]).slots[0], data);
    state.slots[8] = new Blob(data, 84);
    alignTo((Blob)state.slots[9], headerState);
  }
  
  public static boolean hasFlag(Blob node) {
    if ((GameHelper.getFlags(node) & 0x1) != 0) return true;
    return false;
  }
  
  /**
   * Animation channel (tag 140): the visibility it carries, value 0 plus base value 4 when the
   * channel is relative (flag set).
   */
  public static boolean isVisible(Blob channel) {
    int[] values = (int[])channel.slots[1];
    int value = values[0];
    if ((byte)channel.flag != 0) value += values[4];
    return value != 0;
  }
  
  /**
   * Closes a screen: ints[1] becomes 6, and the screen leaves the clock and its parent. Child
   * views and players are released, and the package in slots[6] gives up one use through
   * releaseChildNode.
   */
  public static void releaseResources(Blob node) {
    node.ints[1] = 6;
    removeFromClock(node);
    GameHelper.attachChild(null, node);
    node.slots[11] = null;
    if ((Blob)node.slots[10] != null) {
      GameHelper.attachChild(null, (Blob)node.slots[10]);
      node.slots[10] = null;
    }
    node.slots[12] = null;
    if ((Blob)node.slots[7] != null) {
      GameHelper.attachChild(null, (Blob)node.slots[7]);
      node.slots[7] = null;
    }
    if ((Blob)node.slots[9] != null) {
      Engine.releaseNode((Blob)node.slots[9]);
      node.slots[9] = null;
    }
    if ((Blob)node.slots[8] != null) {
      Engine.releaseNode((Blob)node.slots[8]);
      node.slots[8] = null;
    }
    if ((Blob)node.slots[6] != null) {
      releaseChildNode((Blob)node.slots[6], Engine.getPackageLibrary());
      node.slots[6] = null;
    }
  }
  
  /**
   * Inserts child at position in the list in slots[4], moving later items down one row. With rows
   * 16 high, inserting at 1 into three items moves items 1 and 2 to y 32 and 48 and puts child at
   * y 16. The array needs room for one more item.
   */
  public static void insertChild(Blob parent, Blob child, int position) {
    setActive(true, child);
    int oldCount = parent.ints[1];
    parent.ints[1] = oldCount + 1;
    short r = Engine.getHeight(child);
    for (int i = oldCount; i > position; i--) {
      ((Blob[])parent.slots[4])[i] = ((Blob[])parent.slots[4])[i - 1];
      Engine.setPosition((short)0, (short)(i * r), ((Blob[])parent.slots[4])[i]);
    }
    Engine.setPosition((short)0, (short)(position * r), child);
    ((Blob[])parent.slots[4])[position] = child;
    GameLogic.updateScrollArrows(parent);
    GameHelper.updateScroll(parent);
  }
  
  /**
   * Replaces bits 6 and 7 of mode with type: withType(0x29, 3) gives 0xE9.
   */
  public static short withType(short mode, int type) {
    return (short)(mode & 0xFFFFFF3F | type << 6);
  }
  
  /**
   * Empties the two lists in slots[10], nulls the eight entries of slots[11] and slots[7], then
   * drops both arrays.
   */
  public static void clearBuffers(Blob node) {
    if (((Blob[])node.slots[10])[0] != null)
      removeAll(((Blob[])node.slots[10])[0]);
    if (((Blob[])node.slots[10])[1] != null)
      removeAll(((Blob[])node.slots[10])[1]);
    if ((short[][])node.slots[11] != null)
      for (int i = 0; i < 8; i++) {
        if (((short[][])node.slots[11])[i] != null) {
          ((short[][])node.slots[11])[i] = null;
          ((short[][])node.slots[11])[i] = null;
        }
        if (((Blob[])node.slots[7])[i] != null) {
          ((Blob[])node.slots[7])[i] = null;
          ((Blob[])node.slots[7])[i] = null;
        }
      }
    node.slots[11] = null;
    node.slots[7] = null;
  }
  
  /**
   * Reads one byte, choosing the source by tag. Tag 135 reads from a stream split into numbered
   * parts, tag 50 from the node in slots[1], and any other tag from the byte array in slots[0] at
   * position ints[1].
   */
  public static byte readByte(Blob node) {
    if (node.tag != 135) {
      if (node.tag != 50) {
        byte[] buffer = (byte[])node.slots[0];
        int i = node.ints[1];
        node.ints[1] = i + 1;
        return buffer[i];
      }
      return readByte((Blob)node.slots[1]);
    }
    // Once ints[2] bytes have been read from a part of ints[4] bytes, the stream is closed and the
    // next part (ints[0] plus one) is opened.
    if (node.ints[2] >= node.ints[4]) {
      GameLogic.closeStream(node);
      node.ints[0] = node.ints[0] + 1;
      Engine.openResource(node.ints[0], node);
    }
    byte[] arrayOfByte = (byte[])node.slots[0];
    read: {
      try {
        int j;
        // A read of 0 bytes is retried until a byte arrives or the stream ends; exceptions are
        // caught here.
        do {
          j = ((InputStream)node.slots[2]).read(arrayOfByte, 0, 1);
          if (j >= 1) {
            break read;
          }
        } while (j >= 0);
        throw new IOException();
      } catch (Exception localException) {}
    }
    node.ints[2] = node.ints[2] + 1;
    return arrayOfByte[0];
  }
  
  /**
   * Resets the records and sets flag to 1.
   */
  public static void markDirty(Blob node) {
    GameLogic.resetRecords(node);
    node.flag = 1;
  }
  
  /**
   * Sets the node's rectangle from the view in slots[10] and moves the view to 0, 0 inside the
   * node. The node is added to the parent in slots[11], and slots[12] is sized to the view. count
   * 1 turns on clipping in renderNode.
   */
  public static void layoutItems(Blob node) {
    short x1 = GameLogic.getX((Blob)node.slots[10]);
    short y1 = GameLogic.getY((Blob)node.slots[10]);
    short w1 = Engine.getExtent((Blob)node.slots[10]);
    short h1 = Engine.getHeight((Blob)node.slots[10]);
    setRect(x1, y1, w1, h1, node);
    GameHelper.attachChild((Blob)node.slots[11], node);
    if ((Blob)node.slots[7] != null)
      GameHelper.attachChild(node, (Blob)node.slots[7]);
    Engine.setPosition((short)0, (short)0, (Blob)node.slots[10]);
    GameHelper.attachChild(node, (Blob)node.slots[10]);
    GameLogic.setBoundsPositioned((short)0, (short)0, w1, h1, (Blob)node.slots[12]);
    node.count = 1;
  }
  
  /**
   * For a kind of tag 169 whose index is -1 or 6 (as a byte), moves the view in target.slots[0] to
   * the parent's screen x and centres it vertically. A parent 40 high and a view 16 high place the
   * view 12 below the parent's top.
   */
  public static void copyNodeTo(Blob parent, Blob target) {
    if (parent instanceof Blob && reachesIndex(parent.tag, (short)169) && (
      (byte)parent.index == -1 || (byte)parent.index == 6)) {
      short[] pair = GameLogic.makePair(GameLogic.getScreenX(parent), getScreenY(parent));
      short[] pair2 = new short[2];
      pair2[0] = pair[0];
      pair2[1] = pair[1];
      Blob view = (Blob)target.slots[0];
      Engine.setPosition(pair2[0], (short)(pair2[1] + Engine.getHeight(parent) / 2 - Engine.getHeight((Blob)target.slots[0]) / 2), view);
    }
  }
  
  /**
   * Gives up one use of a package. At zero uses, its container is released and the entry reset
   * (mode 31, flag 0). Then each dependency gives up one use by recursion.
   */
  public static void releaseChildNode(Blob node, Blob layout) {
    // code and the index are read before the reset, because mode is overwritten at zero uses.
    short code = getSize(node);
    node.ints[1] = node.ints[1] - 1;
    int i = node.ints[1];
    int target = getIndex(node);
    if (i == 0) {
      Blob child = (Blob)node.slots[0];
      if (child != null) {
        if (Engine.isLoaded(child) || Engine.isQueued(child)) {
          GameLogic.releaseResources(child);
        }
        node.slots[0] = null;
      }
      node.ints[1] = 0;
      node.mode = 31;
      node.flag = 0;
    }
    int[] targets = new int[12];
    int targetCount = Engine.collectTargets(target, targets, code, layout);
    for (int t = 0; t < targetCount; t++) {
      releaseChildNode(GameHelper.findMatching(targets[t], layout), Engine.getPackageLibrary());
    }
  }
  
  /**
   * When slots[5] is set, the two labels in slots[3] take elements 1 and 2 of the state in
   * slots[2], and slots[5] is attached to slots[4].
   */
  public static void refreshLabels(Blob node) {
    if ((Blob)node.slots[5] != null) {
      Blob targetDatum = (Blob)Engine.takeNextElement(1, (Blob)node.slots[2]);
      ((Blob[])node.slots[3])[0].slots[0] = targetDatum;
      Blob valueDatum = (Blob)Engine.takeNextElement(2, (Blob)node.slots[2]);
      ((Blob[])node.slots[3])[1].slots[0] = valueDatum;
      GameHelper.attachChild((Blob)node.slots[4], (Blob)node.slots[5]);
    }
  }
  
  /**
   * Record cell index 0 loads the options, 1 the statistics and 2 slot 6 of the game data node.
   * The cell's value is set to 0 first.
   */
  public static void loadRecord(int index, Blob node) {
    Blob cell = ((Blob[])((Blob[])node.slots[0])[0].slots[0])[index];
    setValueInt(0, cell);
    if (index == 0) {
      GameLogic.readSaveData(cell, getOptions());
    } else if (index == 1) {
      GameLogic.readSaveData(cell, (Blob)((Blob)getGameRoot().slots[10]).slots[15]);
    } else if (index == 2) {
      GameLogic.readSaveData(cell, (Blob)((Blob)getGameRoot().slots[10]).slots[6]);
    }
  }
  
  /**
   * Reads length bytes into buffer at offset, moving into the next part of the stream when one is
   * used up. With 10 bytes left in a part, a 25-byte read takes 10 from it and 15 from the next.
   * Returns length.
   */
  public static int readBytes(byte[] buffer, int offset, int length, Blob node) {
    int remaining = length;
    int end = offset + length;
    do {
      int available = node.ints[4] - node.ints[2];
      if (available <= 0) {
        GameLogic.closeStream(node);
        node.ints[0] = node.ints[0] + 1;
        Engine.openResource(node.ints[0], node);
        available = node.ints[4];
      }
      int chunk = available;
      if (remaining < available) chunk = remaining;
      read: {
        try {
          int done = 0;
          do {
            // The target position is offset, plus what earlier chunks gave, plus what this chunk
            // has given so far.
            done += ((InputStream)node.slots[2]).read(buffer, end - remaining + done, chunk - done);
            if (done == chunk)
              break read;
          } while (done >= 0);
          throw new IOException();
        } catch (Exception localException) {}
      }
      node.ints[2] = node.ints[2] + chunk;
      remaining -= chunk;
    } while (remaining > 0);
    return length;
  }
  
  /**
   * Passes a visibility change down the tree. Leaf drawing tags stop there; the others recurse
   * into their children, then send event -122 with 1 or 0.
   */
  public static void updateVisibility(boolean visible, Blob node) {
    if (!visible) {
      // Hiding the node held in the root's slot 4 makes the root refresh its chain first.
      Blob root = getGameRoot();
      if ((Blob)root.slots[4] == node) GameLogic.refreshChain(root);
    }
    switch (node.tag) {
      case 28: case 39:
      case 62: case 61:
      case 120: case 126:
      case 134: return;
    }
    for (Blob childList = (Blob)node.slots[3]; childList != null; childList = (Blob)childList.slots[0]) {
      updateVisibility(visible, childList);
    }
    Engine.dispatchEvent(node, -122, visible ? 1 : 0, node);
  }
  
  /**
   * Turns a device key code into a game key. -1 to -4 become 1 to 4, -5 becomes 20, -6 and -7
   * become 26 and 27, '*' becomes 17, '#' 18, and the digits 0 to 9 become 7 to 16. Other codes
   * fall back to MIDP game actions.
   */
  public static int mapKeyCode(int key, KeyMapper mapper) {
    if (key == -1) return 1;
    if (key == -2) return 2;
    if (key == -3) return 3;
    if (key == -4) return 4;
    if (key == -11) return 22;
    if (key == -8) return 23;
    if (key == 42) return 17;
    if (key == 35) return 18;
    if (key == -5) return 20;
    if (key == -6) return 26;
    if (key == -7) return 27;
    if (key == 42) return 17;
    if (key == 35) return 18;
    if (key == 48) return 7;
    if (key == 49) return 8;
    if (key == 50) return 9;
    if (key == 51) return 10;
    if (key == 52) return 11;
    if (key == 53) return 12;
    if (key == 54) return 13;
    if (key == 55) return 14;
    if (key == 56) return 15;
    if (key == 57) return 16;
    if (key == 99999) return 0;
    if (key == 99999) return 0;
    if (key == 99999) return 0;
    if (key == 99999) return 0;
    if (key == 99999) return 0;
    if (key == 99999) return 0;
    if (key == 0) return 0;
    try {
      // The Canvas game actions UP, DOWN, LEFT, RIGHT and FIRE map to the same keys as the codes
      // above. getGameAction throws for a code with no action, which gives 0.
      switch (((Canvas)mapper).getGameAction(key)) {
        case 8:
          return 20;
        case 2:
          return 3;
        case 6:
          return 2;
        case 1:
          return 1;
        case 5:
          return 4;
      }
    } catch (Exception e) {
      return 0;
    }
    return 0;
  }
  
  /**
   * Sets looping on a sound; a tag-184 node passes to its slots[0]. setLoopCount(-1) repeats
   * without end, and 1 plays once.
   */
  public static void setLooping(boolean flag, Blob node) {
    if (node.tag == 184) {
      setLooping(flag, (Blob)node.slots[0]);
    } else {
      acquireLock();
      node.flag = (short)(flag ? 1 : 0);
      if ((Blob)node.slots[0] != null && (Player)((Blob)node.slots[0]).slots[2] != null) {
        Player player = (Player)((Blob)node.slots[0]).slots[2];
        int count = -1;
        if (!flag) count = 1;
        player.setLoopCount(count);
      }
      GameLogic.decrementThreadCounter();
    }
  }
  
  /**
   * Key 0 with group 0 to 4 sets the language from the table in slot 9 of the game data node and
   * sends command -67. Key 0 is reported handled even with a higher group; any other key is not
   * handled.
   */
  public static boolean handleKey(int key, int groupId, Blob sprite) {
    boolean handled = true;
    Blob root = getGameRoot();
    switch (key) {
      case 0:
        if (groupId < 5) {
          Engine.setLanguage(((short[])((Blob)((Blob)root.slots[10]).slots[9]).slots[0])[groupId], GameLogic.getLanguageSetting());
          GameLogic.sendCommand(-67, sprite);
        }
        break;
      default:
        handled = false;
        break;
    }
    return handled;
  }
  
  /**
   * Closes a screen. The sound node and its child are stopped and detached, then the package in
   * slots[7], the dialog in slots[8] and the child in slots[4] are released.
   */
  public static void closeScreen(Blob node) {
    Blob item = GameHelper.getSoundNode();
    updateLayout(item);
    Engine.cancelOperation(item);
    Engine.setParent(null, item);
    if ((Blob)node.slots[7] != null) {
      releaseChildNode((Blob)node.slots[7], Engine.getPackageLibrary());
      node.slots[7] = null;
    }
    node.slots[9] = null;
    if ((Blob)node.slots[8] != null) {
      GameLogic.releaseResources((Blob)node.slots[8]);
      node.slots[8] = null;
    }
    if ((Blob)node.slots[4] != null)
      GameLogic.releaseResources((Blob)node.slots[4]);
    GameHelper.releaseRefs(node);
  }
  
  /**
   * Sets up a menu: marks it dirty, stores flag and groupId, sets bits 0x10 and 0x20 in ints[3],
   * and gives it a new tag-117 node in slots[6].
   */
  public static void initMenu(int flag, int groupId, boolean sprite, Blob node) {
    markDirty(node);
    node.mode = (short)(sprite ? 1 : 0);
    node.ints[0] = flag;
    node.ints[3] = node.ints[3] | 0x10;
    node.ints[3] = node.ints[3] | 0x20;
    node.ints[1] = groupId;
    Blob nextNode = new Blob(117);
    node.slots[6] = nextNode;
  }
  
  /**
   * Stores value at header entry 7+channel and writes the channel's buffer[1] values into the data
   * after the header. buffer[0] is the data offset, buffer[2] the width in bytes, and buffer[3]
   * the negated shift applied to the values first.
   */
  public static void packSamples(int channel, short value, int[] scratch, short[] buffer) {
    buffer[7 + channel] = value;
    for (int i = 0; i < buffer[1]; i++) {
      scratch[i] >>= -buffer[3];
    }
    int pos = 7 + buffer[0];
    short width = buffer[2];
    // For widths 2 and 4, i becomes a short index: channel 1 with 2 values of width 2 starts 2
    // shorts into the data.
    int i = channel * (width * buffer[1]);
    if (width > 1) i = (i >> 1) + pos;
    for (int j = 0; j < buffer[1]; j++) {
      int tmp = scratch[j];
      if (width == 4) {
        buffer[i++] = (short)(tmp >> 16);
        buffer[i] = (short)tmp;
      } else if (width == 2) {
        buffer[i] = (short)tmp;
      } else {
        // two 8-bit samples per short
        int cell = pos + (i >> 1);
        // Width 1 packs two values per short, keeping the other byte: even i goes in the high byte
        // and odd i in the low byte. So i 4 and i 5 share data short 2.
        buffer[cell] = (short)(buffer[cell] & 255 << ((i & 1) << 3) | (tmp & 0xFF) << ((~i & 1) << 3));
      }
      i++;
    }
  }
  
  /**
   * Changes the enabled state in shortValues[1]. Disabling also deselects a selected item (event
   * -125) and clears the flags. Event -126 reports the new state, and a disabled node that was the
   * top selection refreshes the chain.
   */
  public static void setEnabled(boolean flag, Blob node) {
    if ((flag ? 1 : 0) != node.shortValues[1]) {
      if (!flag) {
        if (node.shortValues[2] != 0) {
          GameHelper.setSelected(false, node);
          Engine.dispatchEvent(node, -125, 3, node);
        }
        GameLogic.setFlags(false, false, node);
      }
      node.shortValues[1] = (short)(flag ? 1 : 0);
      int i = flag ? 1 : 0;
      Engine.dispatchEvent(node, -126, i, node);
      if (node.shortValues[1] == 0 && Engine.isTopItemSelected(node))
        GameLogic.refreshChain(node);
    }
  }
  
  /**
   * Creates an MMAPI player from the sound bytes in slots[0], with the MIME type in slots[1], and
   * realizes it. On failure, any player made is closed and slots[2] is left null. Returns whether
   * a player exists.
   */
  public static boolean createPlayer(Blob node) {
    acquireLock();
    try {
      Player player = Manager.createPlayer(new ByteArrayInputStream((byte[])node.slots[0]), (String)node.slots[1]);
      node.slots[2] = player;
      ((Player)node.slots[2]).realize();
    } catch (Throwable e) {
      if ((Player)node.slots[2] != null)
        ((Player)node.slots[2]).close();
      node.slots[2] = null;
    }
    GameLogic.decrementThreadCounter();
    if ((Player)node.slots[2] != null) return true;
    return false;
  }
  
  /**
   * Appends child to a doubly linked list. parent.slots[0] is the head, parent.slots[1] the tail
   * and ints[0] the size; each child's slots[0] is a two-entry array of previous and next.
   */
  public static void appendToList(Blob child, Blob parent) {
    if ((Blob)parent.slots[0] == null) {
      parent.slots[0] = child;
      parent.slots[1] = child;
    } else {
      ((Blob[])((Blob)parent.slots[1]).slots[0])[1] = child;
      ((Blob[])child.slots[0])[0] = (Blob)parent.slots[1];
      parent.slots[1] = child;
    }
    parent.ints[0] = parent.ints[0] + 1;
  }
  
  /**
   * Slot counts: 64 for indexes 0 and 1, entry 6 of the int array in slots[24] for 2, 69 for 3,
   * and 46 for any other index.
   */
  public static int getSlotCount(int index, Blob node) {
    if (index == 0) return 64;
    if (index == 1) return 64;
    if (index == 2) return ((int[])node.slots[24])[6];
    if (index == 3) return 69;
    return 46;
  }
  
  /**
   * A tag-32 wallet below -100 is flagged bankrupt once and its count in ints[0] is raised. A
   * balance of -150 counts once; later calls add nothing until resetBankruptWallet clears saved.
   * Tag 94 passes to slots[0] and other tags to slots[5].
   */
  public static void checkBankruptcy(Blob wallet) {
    int tag = wallet.tag;
    switch (tag) {
      case 32:
        if (wallet.ints[1] < -100 &&
          wallet.saved == 0) {
          wallet.saved = 1;
          wallet.ints[0] = Math.min(wallet.ints[0] + 1, 99999999);
        }
        return;
    }
    if (tag != 94) {
      checkBankruptcy((Blob)wallet.slots[5]);
    } else {
      checkBankruptcy((Blob)wallet.slots[0]);
    }
  }
  
  /**
   * Makes 21 tiles of 18 by 26 from the images in slots[10], attaches them to slots[22] and keeps
   * them in slots[12]. resizeTiles later sets the same 21 tiles to 128 by 16.
   */
  public static void createTiles(Blob state) {
    for (int i = 0; i < 21; i++) {
      Blob newNode = new Blob((Blob[])state.slots[10]);
      GameLogic.setSize((short)18, (short)26, newNode);
      GameHelper.attachChild((Blob)state.slots[22], newNode);
      ((Blob[])state.slots[12])[i] = newNode;
    }
  }
  
  /**
   * Sets the value of the target in slots[2], resets its offset and lays it out, then takes the
   * player in slots[1] off the clock. A value of -1 means ints[1], or 0 when the target's count is
   * negative.
   */
  public static void setStateByCode(int value, Blob node) {
    Blob targetNode = (Blob)node.slots[2];
    if (-1 == value) {
      boolean isNegative = getCount(targetNode) < 0;
      if (!isNegative) value = node.ints[1]; else value = 0;
    }
    targetNode.ints[2] = value;
    GameHelper.setOffset(0, 0, targetNode);
    Engine.updateLayout(targetNode);
    removeFromClock((Blob)node.slots[1]);
  }
  
  /**
   * Adds node to a list only if it is not there already; a tag-84 player passes to its timeline in
   * slots[2].
   */
  public static void addUnique(Blob node, Blob state) {
    if (state.tag != 84) {
      boolean exists = ((Vector)state.slots[0]).indexOf(node) >= 0;
      if (!exists) ((Vector)state.slots[0]).addElement(node);
    } else {
      addUnique(node, (Blob)state.slots[2]);
    }
  }
  
  /**
   * Shows the bet and disables the down button at 1 and the up button at getMaxCount.
   */
  public static void updateCountDisplay(Blob node) {
    int count = Engine.getCountSpan((Blob)node.slots[13]);
    Blob targetNode = (Blob)node.slots[16];
    GameHelper.setText(new Blob(count, 76), targetNode);
    boolean atMin = count <= 1;
    boolean atMax = count >= getMaxCount((Blob)node.slots[13]);
    Engine.setButtonStates(atMin, atMax, node);
  }
  
  /**
   * Plays sound 3 and opens a tag-110 dialog for the message, kept in slots[8].
   */
  private static void attachNodeDeep(Blob node, Blob state) {
    playSound(3, false, (Blob)((Blob)getGameRoot().slots[10]).slots[10]);
    Blob key = new Blob(state, (Blob)state.slots[6], node, 110);
    state.slots[8] = key;
    attachChildByTag(key);
  }
  
  /**
   * Writes a 32-bit value high part first: 0x01020304 goes out as shorts 0x0102 and 0x0304, or for
   * tag 171 as bytes 1, 2, 3 and 4.
   */
  public static void setupVisible(int visible, Blob node) {
    if (node.tag != 171) {
      Engine.writeShort((short)(visible >> 16), node);
      Engine.writeShort((short)(visible & 0xFFFF), node);
    } else {
      byte[] buffer = (byte[])node.slots[1];
      buffer[0] = (byte)(0xFF & visible >> 24);
      buffer[1] = (byte)(0xFF & visible >> 16);
      buffer[2] = (byte)(0xFF & visible >> 8);
      buffer[3] = (byte)(0xFF & visible);
      GameLogic.writeBytes(buffer, 4, node);
    }
  }
  
  public static void removeAll(Blob node) {
    if (node.tag != 84) {
      Vector vector = (Vector)node.slots[0];
      // Entries are set to null rather than removed, so the size stays fixed and the loop visits
      // every entry.
      for (int i = 0; i < vector.size(); i++) {
        if ((Blob)vector.elementAt(i) != null)
          removeFromVector((Blob)vector.elementAt(i), node);
      }
    } else {
      removeAll((Blob)node.slots[2]);
    }
  }
  
  public static void refreshSelection(Blob node) {
    releaseChild(node);
    if (((Blob)node.slots[12]).ints[1] > 0) {
      GameLogic.refreshChain(GameHelper.getItemAt(node.ints[6], (Blob)node.slots[12]));
      GameLogic.selectListItem(node.ints[6], true, (Blob)node.slots[12]);
    }
  }
  
  /**
   * Width of one symbol from eight metric shorts per glyph in inSet.slots[1]. It uses entry 6
   * normally and entry 2 for the last symbol when strict, plus entry 4 unless the symbol is the
   * first. Glyph 3 uses entries 24 to 31, and a symbol with no glyph (65535) is 0 wide.
   */
  private static int computeWidth(Blob inSet, short symbol, boolean sf, boolean df, boolean strict, Blob rules) {
    short[] metrics = (short[])inSet.slots[1];
    int glyph = Engine.findGlyph(GameHelper.getCodeAt(symbol, df, rules), rules);
    int width;
    if (glyph == 65535) {
      width = 0;
    } else {
      int base = glyph << 3;
      if (df && strict) {
        width = metrics[base + 2];
      } else {
        width = metrics[base + 6];
      }
      if (!sf) {
        width += metrics[base + 4];
      }
    }
    return width;
  }
  
  /**
   * A tag-84 player passes the value on to its timeline shifted left by 16: setValueInt(1) on a
   * player stores 65536.
   */
  public static void setValueInt(int value, Blob sm) {
    if (sm.tag != 84) {
      sm.ints[1] = value >> 0;
    } else {
      setValueInt(value << 16, (Blob)sm.slots[2]);
    }
  }
  
  /**
   * Reads the state header, a layout object and an options byte; bit 0 of the options sets count
   * and bit 1 sets index.
   */
  public static void readHeader(Blob node, Blob state) {
    GameLogic.readState(node, state);
    Blob layout = (Blob)readValue((byte)-20, true, false, node);
    state.slots[2] = layout;
    byte options = readByte(node);
    state.count = (short)((options & 0x1) != 0 ? 1 : 0);
    state.index = (short)((options & 0x2) != 0 ? 1 : 0);
  }
  
  /**
   * Puts node at state's right edge, less the text width (8 pixels per character) and node's own
   * width. A state at x 10 and 100 wide, with 3 characters and a node 20 wide, gives 66. The node
   * moves only when its x changes.
   */
  public static void alignTo(Blob node, Blob state) {
    int tw = Engine.stringLength((short[])GameHelper.getNodeOf(state).slots[0]) * 8;
    short width = Engine.getExtent(node);
    short y1 = GameLogic.getY(state);
    short x1 = (short)((short)(GameLogic.getX(state) + Engine.getExtent(state)) - tw - width);
    if (x1 != GameLogic.getX(node))
      Engine.setPosition(x1, y1, node);
  }
  
  /**
   * Tag 76 gives its text array length (including the 0 at the end), tag 41 its int array length
   * or 0, and other tags ints[0].
   */
  public static int getSizeOfNode(Blob node) {
    switch (node.tag) {
      case 76:
        return ((short[])node.slots[0]).length;
      case 41:
        return ((int[])node.slots[0] == null) ? 0 : ((int[])node.slots[0]).length;
    }
    return node.ints[0];
  }
  
  /**
   * Schedules owner to act on target: it is marked dirty, given state and target, has its progress
   * reset, is pointed at deck and is added to the clock list.
   */
  public static void scheduleAction(int target, Blob deck, Blob state, Blob owner) {
    GameHelper.markDirty(owner);
    owner.index = -1;
    owner.slots[11] = state;
    owner.ints[0] = target;
    owner.ints[1] = 0;
    setParentTo(deck, owner);
    addUnique(owner, (Blob)getGameRoot().slots[6]);
  }
  
  /**
   * A bankrupt tag-32 wallet gets a balance of 100, ints[2] set to 1 and its flag cleared. Other
   * tags pass down as in checkBankruptcy.
   */
  public static void resetBankruptWallet(Blob wallet) {
    int tag = wallet.tag;
    switch (tag) {
      case 32:
        if (isBankrupt(wallet)) {
          wallet.ints[1] = 100;
          wallet.ints[2] = 1;
          wallet.saved = 0;
        }
        return;
    }
    if (tag != 94) {
      resetBankruptWallet((Blob)wallet.slots[5]);
    } else {
      resetBankruptWallet((Blob)wallet.slots[0]);
    }
  }
  
  /**
   * Applies a bet change and moves the difference to the balance. Going from 10 to 25 gives delta
   * -15, which is taken from the balance and added to the round net in ints[2].
   */
  public static void applyCountChange(int amount, Blob n) {
    int prevCount = GameHelper.getBet(n);
    GameLogic.applyCount(amount, (Blob)n.slots[5]);
    int delta = prevCount - GameHelper.getBet(n);
    GameLogic.addToBalance(delta, (Blob)n.slots[5]);
    n.ints[2] = delta + n.ints[2];
  }
  
  public static void resizeTiles(Blob screen) {
    for (int i = 20; i >= 0; i--) {
      GameLogic.setSize((short)128, (short)16, ((Blob[])screen.slots[12])[i]);
    }
  }
  
  // linear congruential generator seeded from the root node
  public static int nextRandom(boolean smallSeed) {
    int seed = Engine.rootNode.ints[0];
    int result;
    if (!smallSeed) {
      // The 64-bit product keeps 31 bits of its upper half as the result; the seed keeps the low
      // 32 bits.
      long sl = seed * 214013L + 2531011L;
      result = (int)(sl >> 32) & 0x7fffffff;
      Engine.rootNode.ints[0] = (int)sl;
    } else {
      // The 32-bit form returns bits 16 to 30: from seed 1, the next seed is 2745024 and the
      // result 41.
      int next = seed * 214013 + 2531011;
      result = next >> 16 & 0x7fff;
      Engine.rootNode.ints[0] = next;
    }
    return result;
  }
  
  /**
   * Copies a range of buffer into a new array of limitIndex+1 entries through Engine.copyShorts
   * and ends it with 0. An array already in place is left unchanged.
   */
  public static void setBuffer(short[] buffer, int baseIndex, int limitIndex, Blob vis) {
    if ((short[])vis.slots[0] == buffer)
      return;
    vis.slots[0] = null;
    vis.slots[0] = new short[limitIndex + 1];
    Engine.copyShorts((short[])vis.slots[0], buffer, 0, baseIndex, limitIndex);
    ((short[])vis.slots[0])[getSizeOfNode(vis) - 1] = 0;
  }
  
  /**
   * Tag 42 asks its hand; tag 174 is terminal when ints[6] is 0, and other tags when ints[2] is 1.
   */
  public static boolean isTerminal(Blob node) {
    switch (node.tag) {
      case 42:
        return isTerminal((Blob)node.slots[6]);
      case 174:
        if (node.ints[6] == 0) return true;
        return false;
    }
    if (node.ints[2] == 1) return true;
    return false;
  }
  
  /**
   * Unlinks node from a singly linked child list: state.slots[3] is the head, state.slots[2] the
   * tail, and each node's slots[0] its next.
   */
  public static void moveChild(Blob node, Blob state) {
    Blob next = (Blob)node.slots[0];
    Blob prev = GameLogic.findPreviousSibling(node, state);
    if (next == null) state.slots[2] = prev;
    if (prev != null) {
      prev.slots[0] = next;
    } else {
      state.slots[3] = next;
    }
    node.slots[0] = null;
    GameHelper.invalidate(node);
  }
  
  // re-entrant lock shared between the main thread and the worker thread
  public static void acquireLock() {
    // The thread held in Engine.midlet.thread chooses counter slot 1.
    Thread driver = Thread.currentThread();
    int idx = (driver == Engine.midlet.thread) ? 1 : 0;
    // A thread already holding the lock just raises its count, so nested calls work; only the
    // first call contends for the lock.
    if (Engine.counters[idx] <= 0) {
      int other = (driver == Engine.midlet.thread) ? 0 : 1;
      Engine.counters[idx] = 1;
      // Giving the turn to the other thread before waiting means that if both threads arrive
      // together, the one that wrote Engine.lockTurn last is the one that waits. Both threads
      // therefore cannot wait on each other forever.
      Engine.lockTurn = other;
      // Waits in 10 ms sleeps while the other thread holds or wants the lock and the turn is not
      // this thread's, following Peterson's two-thread scheme.
      while (Engine.counters[other] > 0 && Engine.lockTurn != idx) {
        try {
          Thread.sleep(10L);
        } catch (InterruptedException localInterruptedException) {}
      }
      return;
    }
    Engine.counters[idx]++;
  }
  
  public static int computeOffsetOf(short symbol, boolean start, boolean end, Blob node) {
    return computeWidth((Blob)node.slots[0], symbol, start, end, true, (Blob)node.slots[1]);
  }
  
  /**
   * Walks up the slots[4] chain to the first dialog of tag 6, 68, 74 or 110 and sends it target
   * 70.
   */
  public static void dispatchClose(Blob node) {
    int tag = node.tag;
    switch (tag) {
      case 6:
      case 68:
      case 74:
      case 110:
        GameLogic.setTarget(70, node);
        return;
    }
    dispatchClose((Blob)node.slots[4]);
  }
  
  /**
   * Sets state up with no callback (ints[0] of -1), a parent and an index, plus a new tag-2 node
   * in slots[1] whose slots[4] points back at state.
   */
  public static void initFromChild(Blob parent, int index, Blob state) {
    state.ints[0] = -1;
    state.slots[2] = parent;
    state.ints[1] = index;
    Blob key = new Blob(2);
    state.slots[1] = key;
    setParentTo(state, (Blob)state.slots[1]);
  }
  
  public static void setupAnimation(Blob frame) {
    GameHelper.setSlotAmount(2, 0, Engine.getHandStake(1, (Blob)frame.slots[11]), frame);
    GameHelper.startSlotAnimation(2, 3, 9, 600, frame);
  }
  
  /**
   * Screen y adds each parent's y less its scroll: a node at 10 in a parent at screen 50 scrolled
   * by 20 is at 40.
   */
  public static short getScreenY(Blob node) {
    Blob child = (Blob)node.slots[1];
    if (child == null) return node.limit;
    return (short)(node.limit + getScreenY(child) - child.shortValues[0]);
  }
  
  public static boolean hasVisibleNeighbors(Blob node) {
    Blob prev = (Blob)node.slots[1];
    if (prev != null &&
      Engine.isLoaded(prev)) {
      Blob next = (Blob)node.slots[7];
      if (next != null &&
        Engine.isLoaded(next)) return true;
    }
    return false;
  }
  
  /**
   * Shuts down: resets state, sends event -115 once to the player in root slot 5 (shortValues[2]
   * guards this), then exits.
   */
  public static void shutdown(Blob state) {
    GameLogic.initComponent(getGameRoot());
    GameLogic.initState(state);
    Blob gameRoot = getGameRoot();
    if (gameRoot.shortValues[2] == 0) {
      Blob player = (Blob)gameRoot.slots[5];
      if (player != null)
        Engine.dispatchEvent(player, -115, -1, player);
      gameRoot.shortValues[2] = 1;
    }
    exitApp(Engine.midlet);
  }
  
  /**
   * True when the longest run of single values within a five-value window, plus the a wild cards,
   * makes 5. Values 4, 5, 6 and 8 with one wild card fill the window 4 to 8.
   */
  public static boolean isStraight(byte[] data, int a, Blob state) {
    int best = 0;
    for (int i = 0; i <= 8; i++) {
      int count = 0;
      for (int j = 4; j >= 0; j--) {
        if (data[i + j] == 1)
          count++;
      }
      if (count > best)
        best = count;
    }
    // Value 12 also starts a run with values 0 to 3.
    if (data[12] == 1) {
      int count = 1;
      for (int i = 0; i <= 3; i++) {
        if (data[i] == 1)
          count++;
      }
      if (count > best) best = count;
    }
    if (best + a == 5) return true;
    return false;
  }
  
  /**
   * Sets a status bit on the tag-94 wrapper, reached through slots[5].
   */
  public static void setStatus(int flag, Blob node) {
    int tag = node.tag;
    switch (tag) {
      case 94:
        node.flag = GameLogic.setBit(flag, (byte)node.flag);
        return;
    }
    setStatus(flag, (Blob)node.slots[5]);
  }
  
  /**
   * Tag 108 returns 2 from state 22 on and otherwise asks the hand in slots[7]; other tags give
   * flag as a byte.
   */
  public static int getActiveHand(Blob node) {
    if (node.tag != 108) {
      return (byte)node.flag;
    }
    int state;
    if (Engine.getState(node) >= 22) {
      state = 2;
    } else {
      state = getActiveHand((Blob)node.slots[7]);
    }
    return state;
  }
  
  public static int getIndex(Blob node) {
    switch (node.tag) {
      case 113:
        return node.ints[0];
      case 114:
      case 58:
        return node.ints[1];
    }
    return node.ints[0];
  }
  
  /**
   * Nulls node's entry and sets the list's flag to 1 to show the list has gaps.
   */
  private static void removeFromVector(Blob node, Blob state) {
    int index = ((Vector)state.slots[0]).indexOf(node);
    if (index >= 0) {
      ((Vector)state.slots[0]).setElementAt(null, index);
      state.flag = 1;
    }
  }
  
  public static void addCount(Blob source, Blob node) {
    if (node.tag != 94) {
      node.ints[1] = node.ints[1] + GameHelper.getBet(source);
    } else {
      addCount(source, (Blob)node.slots[0]);
    }
  }
  
  private static int getBankruptcyCount(Blob node) {
    switch (node.tag) {
      case 147:
        return getBankruptcyCount(Engine.getWallet());
      case 94:
        return getBankruptcyCount((Blob)node.slots[0]);
    }
    return node.ints[0];
  }
  
  /** Blackjack: the insurance side bet (ints[5]) has won. */
  public static boolean hasSideWin(Blob game) {
    return game.ints[5] > 0;
  }
  
  /** Empties a list (tag 177), last item first. */
  public static void clearSelection(Blob list) {
    for (int i = list.ints[1] - 1; i >= 0; i--)
      Engine.removeAt(list, i);
  }
  
  /**
   * Tests bit 0x200 of slot value depth; tag 42 asks its hand in slots[6].
   */
  public static boolean testFlag(int depth, Blob node) {
    if (node.tag != 42) {
      if ((GameLogic.getSlotValue(depth, node) & 0x200) != 0) return true;
      return false;
    }
    return testFlag(depth, (Blob)node.slots[6]);
  }
  
  /**
   * Searches only up to the text length Engine.stringLength reports; returns -1 when ch is absent.
   */
  public static int indexOfShort(short ch, int from, Blob node) {
    int u = Engine.stringLength((short[])node.slots[0]);
    for (int i = from; i < u; i++) {
      if (((short[])node.slots[0])[i] == ch) return i;
    }
    return -1;
  }
  
  /**
   * Invalidates before and after the change, so both the old and the new rectangle are repainted.
   */
  public static void setRect(short x, short y, short w, short h, Blob node) {
    GameHelper.invalidate(node);
    node.saved = x;
    node.limit = y;
    node.extra = w;
    node.mode = h;
    GameHelper.updateOnCondition(node);
    GameHelper.invalidate(node);
  }
  
  public static int getCounterValue(Blob node) {
    if (node.tag != 36) return node.ints[1];
    return ((int[])node.slots[0])[node.ints[0]];
  }
  
  /**
   * The highest bet (Engine.getMaxBet: the level's limit, at most what the player has); for tag
   * 174 it is split across the lines, with at least 1 per line.
   */
  public static int getMaxCount(Blob node) {
    if (node.tag != 174) {
      return Engine.getMaxBet(node);
    }
    int perLine = Engine.getMaxBet(node) / GameLogic.getCount(node);
    if (1 > perLine) perLine = 1;
    return perLine;
  }
  
  /**
   * Below the limit while ints[0] is 78 or less; tag 108 asks slots[8].
   */
  public static boolean isBelowLimit(Blob node) {
    if (node.tag != 108) {
      if (node.ints[0] > 78) return false;
      return true;
    }
    return isBelowLimit((Blob)node.slots[8]);
  }
  
  public static void initPair(Blob target, Blob subject, int cols, Blob pair) {
    pair.slots[0] = target;
    pair.slots[1] = subject;
    pair.ints[1] = cols;
    pair.ints[0] = 0;
  }
  
  /**
   * Records the time of the first call, then posts event 5 unless the MIDlet is paused, loading,
   * failed or exiting.
   */
  public static void checkTimeout(GameMidlet midlet) {
    int now = (int)System.currentTimeMillis();
    if (midlet.startTime == -1) midlet.startTime = now;
    if (midlet.paused || midlet.loading || midlet.failed || midlet.exiting) return;
    GameLogic.postEvent((short)5, (short)0, (short)0, (short)0, midlet);
  }
  
  public static void updateIcons(Blob n) {
    for (int i = 3; i >= 0; i--) {
      GameHelper.setIconValue(Engine.getValueOf(((Blob[])n.slots[21])[9 + i]), ((Blob[])n.slots[13])[i]);
    }
  }
  
  /**
   * Royal flush: a straight flush whose single values 8 to 12, plus the wild cards, make 5.
   */
  private static boolean isRoyalFlush(byte[] counts, byte[] groups, int level, Blob state) {
    if (!Engine.isStraightFlush(counts, groups, level, state)) return false;
    int high = 0;
    for (int i = 8; i <= 12; i++) {
      if (counts[i] == 1)
        high++;
    }
    if (high + level == 5) return true;
    return false;
  }
  
  /**
   * Follows tag-184 wrappers down to the node whose slots[1] is returned.
   */
  private static Blob getBaseNode(Blob node) {
    if (node.tag != 184) return (Blob)node.slots[1];
    return getBaseNode((Blob)node.slots[0]);
  }
  
  public static void releaseChild(Blob p) {
    GameLogic.refreshChain((Blob)p.slots[4]);
    if ((Blob)p.slots[6] != null)
      setActive(true, (Blob)p.slots[6]);
  }
  
  /**
   * Tag-80 nodes pass the owner on to their slots[1].
   */
  public static void setOwner(Blob parent, Blob target) {
    if (target.tag != 80) {
      target.slots[1] = parent;
    } else {
      setOwner(parent, (Blob)target.slots[1]);
    }
  }
  
  /** The kind of a screen (its first int). */
  public static int getKind(Blob screen) {
    return screen.ints[0];
  }
  
  /**
   * End of a table view's settle animation: the round goes into the statistics and the game is
   * set up for the next round.
   */
  public static void finishRound(Blob view) {
    Blob game = Engine.getBoard(view);
    GameLogic.updateCounts((Blob)((Blob)getGameRoot().slots[10]).slots[15], game);
    resetState(game);
  }
  
  /** Places the label gap pixels below the list. */
  public static void layoutAt(Blob list, Blob label, int gap) {
    Engine.setPosition(GameLogic.getX(label), (short)(GameLogic.getY(list) + Engine.heightOf(list) + gap), label);
  }
  
  /** The table views keep no stack of their own: nothing to reset. */
  public static void resetStack(Blob view) {
  }
  
  /** Resource index of the message form's slide-in track. */
  public static int getSlideInTrack(Blob form) {
    return 6;
  }
}
