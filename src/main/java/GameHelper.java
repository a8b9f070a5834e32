import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Helpers that the other classes call by this name: text, drawing, widgets, screens, sound,
 * data packages, saves and the game rules.
 */
public final class GameHelper
{

  /**
   * Blackjack screen (tag 73) at a step of the round (model ints[4]): its view (tag 12) shows the
   * balance and the bet (refreshStakeDisplay), the cards of the hands (Engine.updateLayoutBoth),
   * their totals (Engine.setFlags; a total's label shows with its box) and the bets of the hands in
   * their chip stacks (0 and 2), which stand on the spots the table gives (view slots[26]: x, y,
   * width, height). The steps that wait for no one (dealing, the dealer's play) go on when the
   * view's timer (Engine.scheduleStep, step 0) runs out; the player acts at 0 (bet), 1 and 15 (the
   * choice popup), 11 (insurance), 2 and 13 (messages), and 26 ends the round.
   */
  public static void showTable(int state, Blob screen)
  {
    Blob view = (Blob)screen.slots[4];
    Blob game = (Blob)screen.slots[6];
    refreshStakeDisplay(view);
    Engine.updateLayoutBoth(false, view);
    Engine.setFlags(true, view);
    // Each of the three boxes (slots[23]) shows or hides its total's label (slots[20]) along with
    // it.
    for (int i = 0; i < 3; i++)
      Game.setActive(GameLogic.isSelected(((Blob[])view.slots[23])[i]), ((Blob[])view.slots[20])[i]);
    // The four chip stacks take the table's spots as x, y, width and height.
    for (int i = 0; i < 4; i++)
    {
      short[] spot = ((short[][])view.slots[26])[i];
      Game.setRect(spot[0], spot[1], spot[2], spot[3], ((Blob[])view.slots[13])[i]);
    }
    // Stack 0 shows the first hand's stake with kind 2, and stack 2 the second hand's stake with
    // kind 3.
    setSlotAmount(0, 2, Engine.getHandStake(0, game), view);
    setSlotAmount(2, 3, Engine.getHandStake(1, game), view);
    // Only the steps the player does not answer schedule the next one: 22 and 24 after 600, the
    // others after 350.
    if (state != 0 && state != 1 && state != 2 && state != 11 && state != 13 && state != 15 && state != 26)
      Engine.scheduleStep(0, state == 22 || state == 24 ? 600 : 350, view);
  }

  /**
   * The key sequences of the game state (slots[2]: tags 114 and 58, GameHelper.setData): a logical
   * key let go goes at the end of the key history (the int[14] of the game state's Blob112); when
   * the history ends with a sequence's keys and then its digits (keys 7-16, '0'-'9'), the digits
   * make the number that GameLogic.handleInput takes with the sequence's id on the current screen.
   * A tag-58 sequence also switches its flag (GameLogic.isActiveFlagged).
   */
  public static void enterKey(int key)
  {
    Blob state = (Blob)Game.getGameRoot().slots[10];
    int[] history = (int[])((Blob)state.slots[1]).slots[2];
    // The history keeps its length: each key moves the others one place down and the oldest falls
    // out.
    for (int i = 1; i < history.length; i++)
      history[i - 1] = history[i];
    history[history.length - 1] = key;
    Blob[] entries = (Blob[])state.slots[2];
    for (int e = 0; e < entries.length; e++)
    {
      Blob entry = entries[e];
      if (entry == null)
        continue;
      int count = entry.ints[3];
      // The sequence must end exactly at the newest key. With 14 keys, 3 in the sequence and 2
      // digits, it starts at 9: keys at 9-11, digits at 12-13.
      int start = history.length - count - entry.ints[2];
      int value = 0;
      int i = 0;
      // Counts the sequence's keys that match, stopping at the first that differs.
      for (; i < count && history[start + i] == ((int[])entry.slots[0])[i]; i++);
      // Digits are read only when all count keys matched. Key 7 is 0 and key 16 is 9.
      for (; i >= count && start + i < history.length && history[start + i] >= 7 && history[start + i] <= 16; i++)
        value = value * 10 + history[start + i] - 7;
      // An entry fires only when matching reached the newest key, so a mismatch or a non-digit in
      // a digit place skips it. Every matching entry fires; none stops the others.
      if (start + i < history.length)
        continue;
      if (entry.tag == 58)
        entry.flag = (short)(entry.flag != 0 ? 0 : 1);
      // The screen the display shows now (the handler's display is slots[1]).
      Blob screen = (Blob)((Blob)getInputHandler().slots[1]).slots[1];
      if (screen != null)
        GameLogic.handleInput(entry.ints[1], value, screen);
    }
  }

  /**
   * Moves child under parent, appended as its last child; a null parent only unlinks it. A child
   * that already hangs under parent is left where it is.
   */
  public static void attachChild(Blob parent, Blob child)
  {
    Blob old = (Blob)child.slots[1];
    // Returning early keeps the child's place among its siblings.
    if (old == parent)
      return;
    // The child leaves the old parent's list before its parent link changes, so it is never in two
    // lists.
    if (old != null)
      Game.moveChild(child, old);
    child.slots[1] = parent;
    if (parent != null)
      GameLogic.appendChild(child, parent);
  }

  /** The current Blackjack hand may act again: it was not doubled and is below 21. */
  public static boolean canActAgain(Blob game)
  {
    Blob hand = GameLogic.getChildAt(-1, (Blob)game.slots[7]);
    return hand.flag == 0 && Engine.handValue(true, false, hand) < 21;
  }

  /** Deals the next card of the shoe (game.slots[8]) from its end; ints[0] counts the cards left. */
  public static short drawCard(Blob game)
  {
    Blob shoe = (Blob)game.slots[8];
    // ints[0] is counted down first, so it is also the index of the card dealt. A shoe with 0
    // cards left would read index -1, so callers must not draw from an empty shoe.
    shoe.ints[0] = shoe.ints[0] - 1;
    return ((short[])shoe.slots[0])[shoe.ints[0]];
  }

  /**
   * Keeps in the choice popup's list only the rows whose command is one of the model's current
   * choices (blackjack: int[] in model.slots[9], 0 = unused; poker and slots, which keep no such
   * list, offer at the start of a round the commands their screens take there, GameLogic.handleKey
   * 107 / 183: deal and bet; spin, lines and bet). Poker's popup also comes at the draw (step
   * 8), with the draw alone: of its two rows of 56 the last is the draw's, the other the deal's.
   */
  public static void keepOfferedChoices(Blob list, Blob dialog)
  {
    Blob game = (Blob)dialog.slots[1];
    // Blackjack reads the model's list; poker and slots use fixed command lists.
    int[] choices = game.tag == 108 ? (int[])game.slots[9] : game.tag == 42 ? new int[] { 56, 65 } : new int[] { 45, 46, 65 };
    boolean draw = game.tag == 42 && game.ints[4] == 8;
    boolean lastRow = true;
    // Runs from the last row to the first, so removing row i leaves the rows still to be checked
    // in place. It also makes the first 56 met the last row that has it.
    for (int i = list.ints[1] - 1; i >= 0; i--)
    {
      short code = ((Blob[])list.slots[4])[i].shortValues[5];
      boolean offered = false;
      for (int j = 0; j < choices.length; j++)
      {
        // 0 marks an unused place and offers nothing.
        if (choices[j] != 0 && choices[j] == code)
          offered = true;
      }
      if (game.tag == 42 && code == 56)
      {
        // At the draw only the last 56 row stays; at other times only the other one stays.
        offered = draw == lastRow;
        lastRow = false;
      }
      else if (draw)
        offered = false;
      if (!offered)
        Engine.removeAt(list, i);
    }
  }

  /** The last visible item of a list inside its viewport (mirror of Engine.getParentOrSelfNode). */
  public static Blob findLastVisibleItem(Blob list)
  {
    Blob[] items = (Blob[])list.slots[4];
    for (int i = list.ints[1] - 1; i >= 0; i--)
    {
      if (GameLogic.isSelected(items[i]) && Game.containsNode((Blob)items[i].slots[1], (Blob)list.slots[7]))
        return items[i];
    }
    // With no item inside the viewport the last item stands in, so the list must not be empty.
    return items[list.ints[1] - 1];
  }

  /** The body text of a dialog controller. */
  public static Blob getCaption(Blob dialog)
  {
    return (Blob)dialog.slots[3];
  }

  /** Height of a list's content, from the first to the last visible item. */
  public static short getContentHeight(Blob list)
  {
    Blob last = findLastVisibleItem(list);
    return (short)(Engine.heightOf(last) + GameLogic.getY(last) - GameLogic.getY(Engine.getParentOrSelfNode(list)));
  }

  /** The n-th child (from 0) of a container. */
  public static Blob getNthChild(int n, Blob parent)
  {
    // slots[3] is the first child and slots[0] the next sibling. An n past the last child gives
    // null.
    Blob child = (Blob)parent.slots[3];
    for (int i = 0; i < n && child != null; i++)
      child = (Blob)child.slots[0];
    return child;
  }

  /** The sound node (tag 80, game state slot 10): flag = sound on, slots[0] channel. */
  public static Blob getSoundNode()
  {
    return (Blob)((Blob)Game.getGameRoot().slots[10]).slots[10];
  }

  public static boolean isSoundOn()
  {
    return getSoundNode().flag != 0;
  }

  /** Tokenizer set-up: text, separator, and whether runs of separators count one by one. */
  public static void initTokenizer(Blob text, Blob separator, boolean each, Blob tokenizer)
  {
    tokenizer.slots[1] = text;
    tokenizer.slots[0] = separator;
    tokenizer.flag = (short)(each ? 1 : 0);
    tokenizer.ints[0] = 0;
  }

  public static void releaseMemory()
  {
    System.gc();
  }

  /**
   * Poker: a fresh face-down deal of five cards from the deck, which Game.resetState shuffled when
   * the game's round began (GameHelper.stepRound, Game.finishRound).
   */
  public static void dealHand(Blob game)
  {
    short[] deck = (short[])game.slots[7];
    short[] cards = (short[])((Blob)game.slots[6]).slots[0];
    for (int i = 0; i < 5; i++)
    {
      // shortValues[3] is the deck position. It grows by 5 each deal and is never wrapped, so the
      // deck must hold it plus 5 cards.
      short position = game.shortValues[3];
      game.shortValues[3] = (short)(position + 1);
      // Type 0 deals the cards face down.
      cards[i] = Game.withType(deck[position], 0);
    }
  }

  /**
   * For a poker hand (tag 159): back to "no result". A table view shows its game as it is: the
   * top bar's balance and bet (its number links, slots[6] / slots[7]) for the poker (tag 48, game
   * in slots[23]), blackjack (12, slots[11]) and slots (128, slots[13]) views, and the poker
   * view's cards and HOLD marks (refreshPokerCards, on its screen, slots[4]).
   */
  public static void refreshStakeDisplay(Blob node)
  {
    if (node.tag == 159)
    {
      node.ints[1] = 10;
      node.ints[2] = 0;
      resetHandOrWallet(node);
    }
    else if (node.tag == 48 || node.tag == 12 || node.tag == 128)
    {
      // Each view keeps its game model in its own slot: 23 for poker, 11 for blackjack, 13 for
      // slots.
      Blob game = (Blob)node.slots[node.tag == 48 ? 23 : node.tag == 12 ? 11 : 13];
      if (node.tag == 48)
        refreshPokerCards((Blob)node.slots[4]);
      setLinkedNumber(Engine.getBalance(game), (Blob)node.slots[6]);
      setLinkedNumber(getBet(game), (Blob)node.slots[7]);
    }
  }

  /** Blackjack state 2: the shoe is replaced by a freshly shuffled one. */
  public static void newShoe(Blob game)
  {
    game.slots[8] = new Blob(70);
  }

  /** Soft key enable: the key holder's button in slots[0]. */
  public static void updateFlagState(boolean enabled, Blob softKey)
  {
    Game.setEnabled(enabled, (Blob)softKey.slots[0]);
  }

  /**
   * Puts text into a label (tag 120) and recomputes its lines. Other nodes pass it to their
   * first child (containers) or to the button they hold (soft keys).
   */
  public static void setText(Blob text, Blob node)
  {
    if (node.tag == 120)
    {
      // Invalidated before and after, so the label's old area is repainted and so is its new one
      // once initText has set its height.
      invalidate(node);
      Engine.setNameBuffer(text, (Blob)node.slots[3]);
      initText(node);
      invalidate(node);
      return;
    }
    // An image widget takes a picture (the catalogue rows, Engine.dispatchState case 0).
    if (node.tag == 134)
    {
      node.slots[2] = text;
      invalidate(node);
      return;
    }
    // Other nodes hand the text down: first to slots[3] (a container's first child), else to
    // slots[0] (a soft key's button). A node with neither drops it.
    if (node.slots.length > 3 && node.slots[3] instanceof Blob)
      setText(text, (Blob)node.slots[3]);
    else if (node.slots[0] instanceof Blob)
      setText(text, (Blob)node.slots[0]);
  }

  /** Shows the screen on the display: loads and configures it once, lays it out and focuses it. */
  public static void displayScreen(Blob screen, Blob display)
  {
    if (screen == null)
      return;
    Blob current = (Blob)display.slots[1];
    // The screen shown before is only taken off the display; it stays loaded on the stack.
    if (current != null && current != screen && current.slots[4] != null)
      attachChild(null, (Blob)current.slots[4]);
    display.slots[1] = screen;
    // A screen loaded before the language changed is loaded again in the new one.
    Blob entry = screen.slots[1] instanceof Blob ? (Blob)screen.slots[1] : null;
    // entry.mode is the language the package was loaded in.
    if (entry != null && entry.tag == 113 && entry.mode != Game.getSize(GameLogic.getLanguageSetting()) && Engine.isLoaded(screen))
      closeScreen(screen);
    if (!Engine.isLoaded(screen))
    {
      GameLogic.initNode(screen);
      GameMidlet.loadQueued();
      // The screen's view (slots[4]) holds its content on the display and passes its events on
      // to the screen (GameLogic.dispatchEvent, tags 10, 12, 48, 128); the game screens configure
      // their table view with themselves (GameLogic.setBuffer), so it is made first.
      Game.attachChildByTag(screen);
      short viewTag = ((Blob)screen.slots[4]).tag;
      if (viewTag == 10 || viewTag == 12 || viewTag == 48 || viewTag == 128)
        ((Blob)screen.slots[4]).slots[4] = screen;
      Game.configureNode(screen);
    }
    // A view already under the root keeps its place; attachChild only appends a view that is not
    // there.
    attachChild(Game.getGameRoot(), (Blob)screen.slots[4]);
    Engine.dispatchState(screen);
    Game.updateChildren(screen);
    // A game screen (98 family) takes the keys on its table view; Blackjack's slots[12] is a
    // package (its chips), not a widget.
    if (Game.reachesIndex(screen.tag, (short)98))
      GameLogic.refreshChain((Blob)screen.slots[4]);
    else if (screen.slots.length > 12 && screen.slots[12] != null)
      GameLogic.refreshChain((Blob)screen.slots[12]);
  }

  /** Pushes target on the screen stack of the handler and shows it. */
  public static void showScreen(Blob target, Blob handler)
  {
    if (target == null)
      return;
    Game.appendToList(target, (Blob)handler.slots[0]);
    displayScreen(target, (Blob)handler.slots[1]);
  }

  /** Pops screens off the stack until the top one has the given kind (0: until it is empty). */
  public static void popScreensUntil(int kind, Blob stack)
  {
    Blob top;
    // Kind 0 matches no top screen, so the stack is emptied. The display is not changed here.
    while ((top = (Blob)stack.slots[1]) != null && (kind == 0 || Game.getKind(top) != kind))
    {
      GameLogic.unlinkNode(stack);
      closeScreen(top);
    }
  }

  /** Back: the top screen is closed and the one below it shown. */
  public static void popScreen(Blob handler)
  {
    Blob stack = (Blob)handler.slots[0];
    Blob top = (Blob)stack.slots[1];
    if (top == null)
      return;
    GameLogic.unlinkNode(stack);
    closeScreen(top);
    Blob display = (Blob)handler.slots[1];
    // The closed screen leaves the display, so displayScreen does not take its view off again. An
    // empty stack leaves the display with no screen, since displayScreen returns on null.
    if (display.slots[1] == top)
      display.slots[1] = null;
    displayScreen((Blob)stack.slots[1], display);
  }

  private static void closeScreen(Blob screen)
  {
    // The screen is left (state 1): settings and game screens put their data into the save
    // records, the first splash takes the wallet from them.
    GameLogic.onStateChange(1, screen);
    // The root container is taken off the display before the screen's resources go.
    if (screen.slots[5] != null)
      attachChild(null, (Blob)screen.slots[5]);
    GameLogic.releaseResources(screen);
  }

  /**
   * Command -66 (settings "reset", after its confirmation; Engine.dispatchState leaves it out of
   * the settings opened from a game): the statistics and the wallet go back to the values they
   * are built with (GameLogic.resetDefaults) and are written to the record store.
   */
  public static void resetStatsAndWallet(Blob root)
  {
    Blob state = (Blob)root.slots[10];
    // Both values are reset before either record is written, so both records hold the new values.
    GameLogic.resetDefaults((Blob)state.slots[15]);
    GameLogic.resetDefaults((Blob)state.slots[6]);
    Engine.saveRecord(1, getSaveStore());
    Engine.saveRecord(2, getSaveStore());
    Engine.syncRecordStore(1, ((Blob[])getSaveStore().slots[0])[0]);
  }

  /** Geometry of a widget has changed: a label re-wraps its text. */
  public static void updateOnCondition(Blob node)
  {
    if (node.tag == 120 && node.slots[3] != null)
      initText(node);
  }

  /**
   * Language mode when the language node says "menu" (2): the menu (2) until a language has been
   * chosen or restored from the save (the options' mode, 0 on a first start), then that language.
   */
  public static short getDefaultMode()
  {
    return Game.getOptions().mode == 0 ? (short)2 : Game.getSize(GameLogic.getLanguageSetting());
  }

  /**
   * A game table just put into its view (Engine.dispatchState 12, 128): it lies under the
   * screen's own content (the view's screen's slots[5]: its bars, soft keys and dialog area), so
   * that content is put back on top of it.
   */
  public static void bringContentToFront(Blob table)
  {
    Blob view = (Blob)table.slots[1];
    Blob content = (Blob)((Blob)view.slots[4]).slots[5];
    // The content must come off first: attachChild leaves a child under the same parent where it
    // is, and only a fresh append puts it after the table, on top.
    attachChild(null, content);
    attachChild(view, content);
  }

  /**
   * Name of the JAD property with the buy/download address of a catalogue entry: the entry id
   * itself.
   */
  public static Blob getUrl(Blob id)
  {
    return id;
  }

  /** Name of the JAD property with the second address of a catalogue entry (see getUrl). */
  public static Blob getUrlSuffix(Blob id)
  {
    return id;
  }

  /** The n-th entry (from 0) of a timeline (tag 16): its channels and players, in order. */
  public static Blob getChildAt(int n, Blob timeline)
  {
    return (Blob)((Vector)timeline.slots[0]).elementAt(n);
  }

  // ---- sound records, animation channels, soft keys, screen teardown ----

  /**
   * State of the Player held by a sound record (tag 176, slots[2]). A record whose player is not
   * built yet counts as realized, so startPlayer builds it (createPlayer) and prefetches it.
   */
  public static int getPlayerState(Blob record)
  {
    Player player = (Player)record.slots[2];
    if (player == null)
      return Player.REALIZED;
    return player.getState();
  }

  /** Stops the Player of a sound record (tag 176) where it is; start() goes on from there. */
  public static void pausePlayer(Blob record)
  {
    // Any failure of stop() is ignored. A record with no player throws inside the try, so it
    // changes nothing.
    try
    {
      ((Player)record.slots[2]).stop();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Image frame (tag 61): shows frame of its sheet. The node is repainted only when the frame
   * changes.
   */
  public static void setButtonState(int frame, Blob image)
  {
    if (image.ints[0] != frame)
    {
      image.ints[0] = frame;
      invalidate(image);
    }
  }

  /**
   * Value of an int property channel (property 101): values[0], plus the captured base
   * values[4] when the channel is relative (flag), as transferProperty does for the others.
   */
  public static int getChannelValue(Blob channel)
  {
    int[] values = (int[])channel.slots[1];
    int value = values[0];
    // Only the low byte of flag marks a relative channel.
    if ((byte)channel.flag != 0)
      value += values[4];
    return value;
  }

  /**
   * Number link (tag 92, built by linkAt(first, value, second)): ints[0] is the animated number,
   * slots[2] the label (first) that shows it and slots[1] the node (second, may be null) kept
   * just left of the label's text (as linkAt files them). A new value rewrites the text and
   * realigns that node.
   */
  public static void setLinkedNumber(int value, Blob link)
  {
    if (link.ints[0] != value)
    {
      link.ints[0] = value;
      Blob label = (Blob)link.slots[2];
      setText(new Blob(value, 76), label);
      // The node beside the label is aligned after setText, once the label's text has its new
      // width.
      if (link.slots[1] != null)
        Game.alignTo((Blob)link.slots[1], label);
    }
  }

  /** A card code with the dimmed (variant image) bit 0x100 set or cleared. */
  public static short withFlag(short card, boolean dimmed)
  {
    if (dimmed)
      return (short)(card | 0x100);
    return (short)(card & ~0x100);
  }

  /**
   * Soft keys common to the game screens: the left key (menu) is shown; each screen then hides
   * it again while its game is busy.
   */
  public static void updateCommandsBase(Blob screen)
  {
    updateFlagState(true, ((Blob[])screen.slots[3])[0]);
  }

  /**
   * Teardown common to all screens: lets go of the screen's package (slots[1], loaded by
   * GameLogic.initNode) and of its contents (slots[2]).
   */
  public static void disposeBase(Blob screen)
  {
    if (screen.slots[1] != null)
    {
      // The package is released before the slot is cleared, so the library still gets the entry to
      // let go of.
      Game.releaseChildNode((Blob)screen.slots[1], Engine.getPackageLibrary());
      screen.slots[1] = null;
    }
    screen.slots[2] = null;
  }

  /**
   * Scrolls a container to position: vertical (shortValues[0]) or horizontal (pos), and repaints
   * it.
   */
  public static void scrollTo(int position, boolean vertical, Blob node)
  {
    if (vertical)
      node.shortValues[0] = (short)position;
    else
      node.pos = (short)position;
    invalidate(node);
  }

  /**
   * Widget base set-up (tag 28), run by every widget constructor: a new widget starts visible.
   */
  public static void markDirty(Blob widget)
  {
    widget.flag = 1;
  }

  /**
   * Timed screen set-up (tags 69, 160, 175): screen base, kind, resource and the time it stays
   * up (ints[4], read by Engine.updateModeOf).
   */
  public static void initTimedScreen(int kind, int resource, int duration, Blob screen)
  {
    Engine.resetPlayer(screen);
    screen.ints[0] = kind;
    screen.ints[1] = resource;
    screen.ints[4] = duration;
  }

  /**
   * Image base set-up (tags 129, 133, 150). Its fields start empty; there is nothing else to
   * set.
   */
  public static void initImage(Blob image)
  {
  }

  /**
   * Resets a poker hand (tag 159: no cards) or a wallet (tag 32, made at level 1: the starting
   * stake of 100, what Game.resetBankruptWallet gives a bankrupt wallet at level 1, and the bet of
   * each of the three games back to the minimum of 1).
   */
  public static void resetHandOrWallet(Blob node)
  {
    if (node.tag == 159)
    {
      short[] cards = (short[])node.slots[0];
      for (int i = 0; i < cards.length; i++)
        cards[i] = 0;
      node.ints[0] = 0;
      return;
    }
    // ints[1] is the balance, and every game's bet goes to 1. Any tag other than 159 is treated as
    // a wallet.
    node.ints[1] = 100;
    int[] bets = (int[])node.slots[0];
    for (int i = 0; i < bets.length; i++)
      bets[i] = 1;
  }

  /**
   * Debug key sequence (tags 114, 58): its id (ints[1], where Game.getIndex files it), its keys,
   * their count (ints[3]) and the number of digits it takes after them (ints[2]).
   */
  public static void setData(int id, int[] keys, int count, int digits, Blob entry)
  {
    entry.ints[1] = id;
    entry.slots[0] = keys;
    entry.ints[3] = count;
    entry.ints[2] = digits;
  }

  /**
   * Blackjack shoe (tag 70): fills it with three 52-card decks and shuffles it (Fisher-Yates).
   * The cards are face up (type 3): Engine.advanceGameState deals the dealer's hole card face
   * down itself and turns it up at state 23.
   */
  public static void shuffleDeck(Blob shoe)
  {
    short[] cards = (short[])shoe.slots[0];
    int n = 0;
    // 3 decks x 4 suits x 13 ranks = 156 cards, so the array must hold 156.
    for (int deck = 0; deck < 3; deck++)
      for (int suit = 0; suit < 4; suit++)
        for (int rank = 0; rank < 13; rank++)
          cards[n++] = Game.withType(Engine.withRank(withSuit((short)0, suit), rank), 3);
    for (int i = cards.length - 1; i > 0; i--)
    {
      int j = GameLogic.randomInRange((short)0, (short)i);
      short card = cards[i];
      cards[i] = cards[j];
      cards[j] = card;
    }
    // All 156 cards are left; drawCard deals from the end of the array.
    shoe.ints[0] = cards.length;
  }

  /**
   * Link (tag 92) set-up: the label it shows (slots[2]), its kind (ints[1]), its owner (slots[1])
   * and an animation channel (slots[0]) that drives its value (property 101).
   */
  public static void linkAt(Blob label, int kind, Blob owner, Blob link)
  {
    link.slots[2] = label;
    link.ints[1] = kind;
    link.slots[1] = owner;
    Blob channel = new Blob(140);
    link.slots[0] = channel;
    Game.initNode(link, 101, channel);
  }

  /**
   * Commands that game screens (tag 98 family) share: the steps between rounds, kept in the
   * game's status (ints[1]; Game.handleState shows each one, GameHelper.stepRound takes the
   * steps that need no answer). 72: the introduction was shown or skipped (1 -> 2); 66 / 67:
   * the notices were shown (2 -> 3; after 67 a bankrupt wallet gets its new stake); 71: the hint
   * was shown (3 -> 5, the round starts and its stake is taken); 70: the round's result was
   * shown (7: the round goes into the statistics and the next one begins).
   */
  public static boolean advanceAndCheck(int key, Blob screen)
  {
    Blob game = (Blob)screen.slots[6];
    int status;
    switch (key)
    {
    case 72:
      Game.setStatus(game.tag == 42 ? 1 : game.tag == 174 ? 2 : 0, game);
      status = 2;
      break;
    case 66:
    case 67:
      if (key == 67)
        Game.resetBankruptWallet(game);
      // Shown notices clear the level-rise flag that stepRound sets in saved.
      game.saved = 0;
      status = 3;
      break;
    case 71:
      status = 5;
      break;
    case 70:
      // Key 70 is taken at any status, but the round is finished only at 7.
      if (game.ints[1] == 7)
        Game.finishRound((Blob)screen.slots[4]);
      return true;
    default:
      return false;
    }
    game.ints[1] = status;
    // Only the start of a round (5) refreshes the view before the redraw.
    if (status == 5)
      GameLogic.refreshView(game);
    GameLogic.postRedraw(game);
    return true;
  }

  /** Text line offset in a box: 0 left, 1 centred, 2 right. */
  public static int alignOffset(byte align, short boxWidth, short lineWidth)
  {
    if (align == 1)
      return (boxWidth - lineWidth) / 2;
    if (align == 2)
      return boxWidth - lineWidth;
    return 0;
  }

  /** Wallet wrapper (tag 94): the introduction of game index (0-2) was already shown. */
  public static boolean checkBit(int index, Blob wallet)
  {
    // Game index i is bit i of flag.
    return (wallet.flag >> index & 1) != 0;
  }

  /** Poker (tag 42): toggles the hold mark of card index. */
  public static void toggleHold(int index, Blob game)
  {
    short[] cards = (short[])((Blob)game.slots[6]).slots[0];
    cards[index] = Engine.setMarkBit(cards[index], (cards[index] & 0x200) == 0);
  }

  /** Game models: the round status (ints[1]; 5 and 6 once the round is being settled). */
  public static int getRoundStatus(Blob game)
  {
    return game.ints[1];
  }

  /** Statistics (tag 147): special wins of poker (game 1, ints[5]) or slots (game 2, ints[4]). */
  public static int getSpecialWins(int game, Blob stats)
  {
    if (game == 1)
      return stats.ints[5];
    // Any game other than 1 reads ints[4].
    return stats.ints[4];
  }

  /** Dialog controllers: the dialog is of the given type (ints[1]). */
  public static boolean isMatched(int type, Blob dialog)
  {
    return dialog.ints[1] == type;
  }

  /** Game models: the round just finished paid something. */
  public static boolean hasWon(Blob game)
  {
    return GameLogic.getMultiplier(game) > 0;
  }

  /** Round-end message for a win: win sound, then the message box (tag 6). */
  public static void showWinMessage(Blob text, Blob screen)
  {
    Engine.playEffect(screen.tag != 73 ? 38 : 40, false, getSoundNode());
    Blob dialog = new Blob(screen, (Blob)screen.slots[6], text, 6);
    screen.slots[8] = dialog;
    Game.attachChildByTag(dialog);
  }

  /** Opens an information dialog (tag 52) of the given type with a title and a text. */
  public static void showInfoDialog(int type, Blob title, Blob text, Blob screen)
  {
    Blob dialog = new Blob(screen, (Blob)screen.slots[6], type, title, text);
    screen.slots[8] = dialog;
    Game.attachChildByTag(dialog);
  }

  /**
   * Game models: pays the round's winnings: kept in ints[3] (GameLogic.getMultiplier), added to
   * the balance and to the round's net result (ints[2]).
   */
  public static void payWinnings(int amount, Blob game)
  {
    // ints[3] holds this payment alone, while ints[2] adds it to what the round already counted.
    game.ints[3] = amount;
    GameLogic.addToBalance(amount, (Blob)game.slots[5]);
    game.ints[2] = game.ints[2] + amount;
  }

  /** Slots (tag 174): the jackpot bonus of the wallet's level. */
  public static int getBonusValue(Blob game)
  {
    return GameLogic.getScoreLimit(GameLogic.getLevel(game));
  }

  /** Tokenizer (tag 156): chars holds its separator (slots[0]) at pos. */
  public static boolean matchBytes(short[] chars, int pos, int length, Blob tokenizer)
  {
    short[] separator = (short[])((Blob)tokenizer.slots[0]).slots[0];
    for (int i = 0; i < length; i++)
    {
      // A separator that runs past the end of chars does not match. length must not exceed the
      // separator's length.
      if (pos + i >= chars.length || chars[pos + i] != separator[i])
        return false;
    }
    return true;
  }

  /**
   * Dialog form base (tag 95 family), once its package is loaded: the frame (slots[10]) and the
   * content (slots[12]) are the first two objects of the package, the third is the timeline of
   * its opening, played forwards to open it and backwards to close it (slots[9], a player of the
   * timeline's length; Game.updateChildren, GameHelper.beginCloseForm).
   */
  public static void initComponents(Blob form)
  {
    Blob table = (Blob)((Blob)form.slots[6]).slots[0];
    form.slots[10] = Engine.takeNextElement(0, table);
    form.slots[12] = Engine.takeNextElement(1, table);
    form.slots[9] = new Blob((Blob)Engine.takeNextElement(2, table), 84);
  }

  /**
   * Screen base (tag 154 family), once its package is loaded: the root container (slots[5]) is
   * its first object, and the package is marked in use.
   */
  public static void setupSubViews(Blob screen)
  {
    Blob table = (Blob)screen.slots[2];
    screen.slots[5] = Engine.takeNextElement(0, table);
    table.ints[1] = 3;
  }

  /**
   * Poker screen (tag 107): after a hold change, shows the five cards of the hand again on the
   * card widgets of its view (slots[11]) and the HOLD marks over the held ones (Game.bindItems);
   * the hold mark is card bit 0x200.
   */
  public static void refreshPokerCards(Blob screen)
  {
    Blob view = (Blob)screen.slots[4];
    Blob hand = (Blob)((Blob)screen.slots[6]).slots[6];
    for (int i = 0; i < 5; i++)
    {
      Blob cell = ((Blob[])view.slots[11])[i];
      if (cell != null)
        Engine.setStateAndRefresh(GameLogic.getSlotValue(i, hand), cell);
    }
    Game.bindItems((Blob[])view.slots[12], view);
  }

  /*
   * Drawing primitives and bitmap fonts.
   *
   * Drawing context (tag 105): slots[7] = lcdui Graphics; index/pos = translation added to every
   * local x/y; limit/extra/count/saved = absolute clip x/y/w/h, kept equal to the Graphics clip
   * (KeyMapper.paint, Game.setRegion -> GameLogic.setRect), so the primitives leave clipping to
   * Graphics and do not read the "fully inside the clip" flag.
   *
   * Image node (tag 129/150): slots[1] = lcdui Image, mode = width, flag = height.
   *
   * Image sheet (tag 149): slots[0] = image node, slots[1] = short[8 * frames], the frame table.
   * Frame f is the 8 shorts at f << 3:
   *   [0] x of the frame's pixels in the sheet image
   *   [1] y of the frame's pixels in the sheet image
   *   [2] width of the frame's pixels
   *   [3] height of the frame's pixels
   *   [4] x offset of the frame's pixels from the drawing position (plain frames only; for a
   *       glyph [4] is the spacing, see below)
   *   [5] y offset of the frame's pixels from the drawing position (for a glyph: below the top
   *       of its text line)
   *   [6] plain frames: not read (write 0); glyphs: advance
   *   [7] plain frames: not read (write 0); glyphs: char code
   * A frame drawn mirrored inside a box of width w (height h) takes its x (y) offset from the
   * box's right (bottom) edge: x + w - [4] - [2] (y + h - [5] - [3]). Image-frame widgets (tag 61)
   * use their own w/h as the box; card layers (Engine.drawItem) are drawn unmirrored at the card's
   * x/y, so every layer (face, court picture, rank, suit) is placed by its [4]/[5].
   * List scroll arrows (GameHelper.updateScroll) use frame 0 = can scroll, 1 = at that end, and
   * button images (GameHelper.setButtonState) 2 = pressed.
   * Chip stacks (tag 39) and image widgets (tag 134) draw plain images (tag 129/150) from (0, 0).
   *
   * Font (tag 90): slots[0] = image sheet (149), slots[1] = rules (125). The sheet's frame table
   * is the rules' glyph table (rules.slots[2]): glyph g is frame g, 8 shorts at g << 3:
   *   [0] x of the glyph's pixels in the sheet image
   *   [1] y of the glyph's pixels in the sheet image
   *   [2] width of the glyph's pixels; also the glyph's width when it ends a strict measure
   *   [3] height of the glyph's pixels (0 for a blank glyph such as the space: nothing drawn)
   *   [4] spacing added before the glyph unless it is the first of the run (may be negative)
   *   [5] y offset of the glyph's pixels below the top of the text line
   *   [6] advance: the pen moves right by it after the glyph
   *   [7] char code (UTF-16); records sorted ascending by [7] as unsigned values
   * A run of text is drawn from pen = x: for each char i, code = getCodeAt(char, i is the last,
   * rules); if i > 0 the pen moves by [4] and by the kerning of the pair (previous code, code);
   * the glyph's pixels go to (pen, lineTop + [5]); the pen moves by [6]. Chars without a glyph
   * (including 10 and 255 at the end of a run) are skipped with no width, as measureSegment does.
   * Soft hyphen (0xAD): invisible inside a run; at the end of a run it takes the glyph of '-' (a
   * record with code 0xAD must exist for it to be kept at a line end, its fields are unused).
   *
   * Rules header rules.slots[0], byte[17]:
   *   [0] format: > 3 means rules.flag kerning pairs follow (rules.slots[1], int[][]); each pair
   *       is int[] { leftCode << 16 | rightCode, adjustment in pixels }
   *   [1] line height: pixels from one line's top to the next line's top
   *   [2] leading: blank rows at the bottom of each line's height (glyph pixels lie within the
   *       first [1] - [2] rows of a line)
   *   [3..16] not read
   */

  public static void drawRegion(Blob image, short x, short y, short sourceX, short sourceY, short width, short height, Blob graphics)
  {
    int w = width;
    int h = height;
    // keep the source rectangle inside the image: lcdui throws otherwise
    if (w > image.mode - sourceX)
      w = image.mode - sourceX;
    if (h > image.flag - sourceY)
      h = image.flag - sourceY;
    // A source rectangle wholly outside the image draws nothing.
    if (w <= 0 || h <= 0)
      return;
    ((Graphics)graphics.slots[7]).drawRegion((Image)image.slots[1], sourceX, sourceY, w, h, 0, x + graphics.index, y + graphics.pos,
        Graphics.TOP | Graphics.LEFT);
  }

  public static void drawImage(int frame, Blob graphics, short x, short y, short width, short height, boolean mirrorX, boolean mirrorY, Blob sheet)
  {
    short[] frames = (short[])sheet.slots[1];
    Blob image = (Blob)sheet.slots[0];
    int base = frame << 3;
    int w = frames[base + 2];
    int h = frames[base + 3];
    if (w <= 0 || h <= 0)
      return;
    // Mirrored, the offset is taken from the box's right edge. Box x 10, width 40, offset 5 and a
    // 12-wide frame give 10 + 40 - 5 - 12 = 33.
    int left = mirrorX ? x + width - frames[base + 4] - w : x + frames[base + 4];
    int top = mirrorY ? y + height - frames[base + 5] - h : y + frames[base + 5];
    int transform;
    // Both mirrors together are a half turn. A mirror of y alone is a mirror of x turned by half a
    // turn.
    if (mirrorX)
      transform = mirrorY ? javax.microedition.lcdui.game.Sprite.TRANS_ROT180 : javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
    else
      transform = mirrorY ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180 : javax.microedition.lcdui.game.Sprite.TRANS_NONE;
    ((Graphics)graphics.slots[7]).drawRegion((Image)image.slots[1], frames[base], frames[base + 1], w, h, transform, left + graphics.index,
        top + graphics.pos, Graphics.TOP | Graphics.LEFT);
  }

  public static void fillRect2(short x, short y, short width, short height, short red, short green, short blue, Blob graphics)
  {
    Graphics g = (Graphics)graphics.slots[7];
    g.setColor(red, green, blue);
    // The context's translation (index, pos) is added; the clip is left to Graphics.
    g.fillRect(x + graphics.index, y + graphics.pos, width, height);
  }

  public static void drawText(Blob graphics, Blob text, short x, short y, int start, int length, Blob font)
  {
    Blob sheet = (Blob)font.slots[0];
    Blob rules = (Blob)font.slots[1];
    short[] glyphs = (short[])sheet.slots[1];
    short[] chars = (short[])text.slots[0];
    int size = length;
    // drop the trailing chars that measureSegment does not count
    while (size > 0)
    {
      short last = chars[start + size - 1];
      if (last != 255 && last != 10 && Engine.findGlyph(last, rules) != 65535)
        break;
      size--;
    }
    boolean kerning = ((byte[])rules.slots[0])[0] > 3;
    Graphics g = (Graphics)graphics.slots[7];
    Image image = (Image)((Blob)sheet.slots[0]).slots[1];
    int pen = x + graphics.index;
    int top = y + graphics.pos;
    short previous = 0;
    for (int i = 0; i < size; i++)
    {
      // "last" refers to the trimmed run, so a soft hyphen before a trailing newline still shows
      // as '-'.
      short code = getCodeAt(chars[start + i], i == size - 1, rules);
      int glyph = Engine.findGlyph(code, rules);
      if (i > 0 && kerning)
      {
        // The pair is taken with the char just before, drawn or not, since previous changes for
        // every char. A char without a glyph still moves the pen by the kerning before it.
        int pair = findIndex(getCodeAt(previous, false, rules), code, rules);
        if (pair != -1)
          pen += (short)((int[][])rules.slots[1])[pair][1];
      }
      previous = chars[start + i];
      if (glyph == 65535)
        continue;
      int base = glyph << 3;
      // Spacing goes before every glyph except the run's first char, even when that first char had
      // no glyph.
      if (i > 0)
        pen += glyphs[base + 4];
      // A blank glyph, such as the space, only moves the pen.
      if (glyphs[base + 2] > 0 && glyphs[base + 3] > 0)
        g.drawRegion(image, glyphs[base], glyphs[base + 1], glyphs[base + 2], glyphs[base + 3], 0, pen, top + glyphs[base + 5],
            Graphics.TOP | Graphics.LEFT);
      pen += glyphs[base + 6];
    }
  }

  public static short getCodeAt(short symbol, boolean last, Blob rules)
  {
    if (symbol == 0xAD)
      return last ? (short)'-' : (short)-1;
    return symbol;
  }

  public static int findIndex(int left, int right, Blob rules)
  {
    // Both codes keep their low 16 bits: 'A' and 'V' give 0x00410056.
    int key = (left & 0xFFFF) << 16 | right & 0xFFFF;
    int[][] pairs = (int[][])rules.slots[1];
    // rules.flag is the pair count. The first match wins, and empty places are skipped.
    for (int i = 0; i < rules.flag; i++)
    {
      if (pairs[i] != null && pairs[i][0] == key)
        return i;
    }
    return -1;
  }

  public static int getLeading(Blob font)
  {
    return ((byte[])((Blob)font.slots[1]).slots[0])[2];
  }

  /**
   * Computes the label's line table from its text (slots[3]), font (slots[2]) and width: ints[0]
   * = length, slots[4] = int[] lines (end << 16 | start, both inclusive), slots[5] = short[] line
   * widths, shortValues[1] = line count. A multi-line label (count != 0) breaks at 10 and 255,
   * after a space, '-' or soft hyphen when the next word does not fit, or inside a word longer
   * than the width; spaces at a break belong to no line. A multi-line label is as tall as its
   * lines (Engine.dispatchState 178 sizes a message by it; a text panel scrolls through it).
   */
  public static void initText(Blob label)
  {
    Blob text = (Blob)label.slots[3];
    Blob font = (Blob)label.slots[2];
    short[] chars = (short[])text.slots[0];
    int length = Engine.stringLength(chars);
    label.ints[0] = length;
    // A text of length n has at most n + 1 lines; the tables are cut to the real count at the end.
    int[] lines = new int[length + 1];
    short[] widths = new short[length + 1];
    int count = 0;
    if (label.count == 0 || length == 0)
    {
      // One line covers the whole text, so length 5 gives 4 << 16 | 0. An empty text still gets
      // one entry, 0.
      lines[0] = length > 0 ? (length - 1) << 16 : 0;
      widths[0] = (short)Game.measureSegment(text, 0, length, true, font);
      count = 1;
    }
    else
    {
      int start = 0;
      while (start < length)
      {
        int stop = start;
        int breakAt = -1;
        int next;
        while (true)
        {
          if (stop == length)
          {
            next = length;
            break;
          }
          short c = chars[stop];
          // A newline or 255 ends the line and belongs to it; measureSegment does not count it.
          if (c == 10 || c == 255)
          {
            stop++;
            next = stop;
            break;
          }
          if (c == 32)
          {
            // A space is only remembered as a break and never triggers the width test, so spaces
            // at a line end do not push the line over.
            breakAt = stop++;
            continue;
          }
          // The width is tested only from the second char, so a single char wider than the label
          // still gets a line and the loop always moves on.
          if (stop > start && Game.measureSegment(text, start, stop - start + 1, true, font) > label.extra)
          {
            // The line ends after the last space or hyphen. With none, the word is cut before the
            // char that did not fit.
            if (breakAt >= 0)
              stop = breakAt + 1;
            next = stop;
            break;
          }
          // A hyphen becomes a break only after it has fitted, so it stays at the end of its line.
          if (c == 45 || c == 0xAD)
            breakAt = stop;
          stop++;
        }
        // Spaces after a break belong to no line.
        while (next < length && chars[next] == 32)
          next++;
        int end = stop - 1;
        // At least one char stays in the line, even when it is a space.
        while (end > start && chars[end] == 32)
          end--;
        // Chars 12 to 30 give 30 << 16 | 12 = 0x1E000C.
        lines[count] = end << 16 | start;
        widths[count] = (short)Game.measureSegment(text, start, end - start + 1, true, font);
        count++;
        start = next;
      }
    }
    int[] lineTable = new int[count];
    short[] widthTable = new short[count];
    System.arraycopy(lines, 0, lineTable, 0, count);
    System.arraycopy(widths, 0, widthTable, 0, count);
    label.slots[4] = lineTable;
    label.slots[5] = widthTable;
    label.shortValues[1] = (short)count;
    // Only a multi-line label changes height: 3 lines at a line height of 14 make it 42 tall.
    if (label.count != 0)
      label.mode = (short)(count * getLineHeight(label));
  }

  /*
   * Lists, text buffers, sound channels, hands, screens.
   */

  /** Item index of a list (tag 177/47): slots[4]. */
  public static Blob getItemAt(int index, Blob list)
  {
    return ((Blob[])list.slots[4])[index];
  }

  /** Drawing context: the x translation (index). */
  public static short getOriginX(Blob graphics)
  {
    return graphics.index;
  }

  /**
   * Scroll arrows of a list (slots[6] before the items, slots[5] after them): each shows frame 0
   * while the content can still scroll that way and frame 1 at that end.
   */
  public static void updateScroll(Blob list)
  {
    // Nothing is done without the arrow after the items, or without items.
    if (list.slots[5] == null || list.ints[1] <= 0)
      return;
    short[] delta = new short[2];
    Engine.computeScrollDelta(delta, Engine.getParentOrSelfNode(list), false, (Blob)list.slots[7]);
    // If the first visible item is not fully in the viewport, the list can scroll back. The same
    // test on the last visible item decides forward.
    boolean back = delta[0] != 0 || delta[1] != 0;
    Engine.computeScrollDelta(delta, findLastVisibleItem(list), true, (Blob)list.slots[7]);
    boolean forward = delta[0] != 0 || delta[1] != 0;
    setButtonState(back ? 0 : 1, (Blob)list.slots[6]);
    setButtonState(forward ? 0 : 1, (Blob)list.slots[5]);
  }

  /** Settings node (tag 100) lock bits, kept in count (bit 0: audio locked, see Engine.setFlag). */
  public static short getFlags(Blob settings)
  {
    return settings.count;
  }

  /** Sound record (tag 176): the cached Player is closed and dropped; a new one is built on demand. */
  public static void closePlayer(Blob record)
  {
    Player player = (Player)record.slots[2];
    // The slot is emptied before close, so the record never hands out a closed player.
    record.slots[2] = null;
    if (player != null)
      player.close();
  }

  /** Sound record (tag 176): the Player is stopped and gives back its prefetched resources. */
  public static void stopPlayer(Blob record)
  {
    Player player = (Player)record.slots[2];
    if (player == null)
      return;
    // A failing stop() is ignored so that deallocate() still runs.
    try
    {
      player.stop();
    }
    catch (Exception e)
    {
    }
    player.deallocate();
  }

  /**
   * Sound channel (tag 86, record in slots[0]): its Player gets the volume of the settings node
   * (mode, 0-255) scaled by the channel's own level (limit, 0-255).
   */
  public static void applyVolume(Blob channel)
  {
    Blob record = (Blob)channel.slots[0];
    if (record == null || record.slots[2] == null)
      return;
    javax.microedition.media.control.VolumeControl volume = (javax.microedition.media.control.VolumeControl)((Player)record.slots[2])
        .getControl("VolumeControl");
    if (volume != null)
      volume.setLevel(Engine.getSettings().mode * channel.limit * 100 / (255 * 255));
  }

  /** Text (tag 76): inserts one char at index; the buffer grows when needed. */
  public static void insertShort(int index, short ch, Blob text)
  {
    int length = Engine.stringLength((short[])text.slots[0]);
    Engine.ensureCapacity(length + 1, text);
    short[] chars = (short[])text.slots[0];
    // The loop also moves the closing 0, from length to length + 1. index must be at most length.
    for (int i = length + 1; i > index; i--)
      chars[i] = chars[i - 1];
    chars[index] = ch;
  }

  /** Text (tag 76): removes count chars at index, moving the rest (and the 0) down. */
  public static void deleteChars(int index, int count, Blob text)
  {
    short[] chars = (short[])text.slots[0];
    int length = Engine.stringLength(chars);
    // Copies up to and including the closing 0: "hello" with index 1 and count 2 becomes "hlo". A
    // count that reaches past the 0 moves nothing.
    for (int i = index; i + count <= length; i++)
      chars[i] = chars[i + count];
  }

  /** Label (tag 120): its text. */
  public static Blob getNodeOf(Blob label)
  {
    return (Blob)label.slots[3];
  }

  /** Button (tag 169): highlight flag shortValues[2]; a change is repainted. */
  public static void setSelected(boolean selected, Blob button)
  {
    short value = (short)(selected ? 1 : 0);
    if (button.shortValues[2] != value)
    {
      button.shortValues[2] = value;
      invalidate(button);
    }
  }

  /** Game model (tag 23 family): the per-round fields back to their constructor values. */
  public static void resetRoundFields(Blob game)
  {
    game.ints[0] = -1;
    game.ints[1] = 0;
  }

  /**
   * Blackjack hands: a hand (tag 139) loses its cards (mode = count) and its flag; the hand set
   * (tag 164) goes back to one active hand (mode), the first (flag), both emptied.
   */
  public static void resetHands(Blob hand)
  {
    if (hand.tag != 164)
    {
      hand.mode = 0;
      hand.flag = 0;
      return;
    }
    hand.mode = 1;
    hand.flag = 0;
    // The set holds two hands, and both are emptied.
    for (int i = 0; i < 2; i++)
      resetHands(((Blob[])hand.slots[0])[i]);
  }

  /** Screen base (tag 154) teardown: the root container leaves the display, loaded objects go. */
  public static void releaseRefs(Blob screen)
  {
    if (screen.slots[5] != null)
      attachChild(null, (Blob)screen.slots[5]);
    screen.slots[2] = null;
  }

  /** Chip stack (tag 39): shows amount (ints[0]). */
  public static void setIconValue(int amount, Blob chips)
  {
    invalidate(chips);
    chips.ints[0] = amount;
    invalidate(chips);
  }

  /**
   * Timeline (tag 16) after its time (ints[2]) was set: ints[0] = the time carried between clock
   * steps (sub-step remainder), flag = the "reached its end" mark.
   */
  public static void setOffset(int remainder, int ended, Blob timeline)
  {
    timeline.ints[0] = remainder;
    timeline.flag = (short)ended;
  }

  /** The command handler of the game state (tag 143): screen stack in slots[0], display in slots[1]. */
  public static Blob getInputHandler()
  {
    return (Blob)((Blob)Game.getGameRoot().slots[10]).slots[4];
  }

  /** Screen base (tag 154) command handling: what a screen does not take goes to the command handler. */
  public static boolean handleKeyBase(int command, Blob screen)
  {
    return GameLogic.checkKey(command, getInputHandler());
  }

  /**
   * Screen base (tag 154) event handling. Activating the main list (slots[12]) runs the command of
   * a plain item (index -1); releasing logical key 5 does the same, or runs the left soft key's
   * command when there is no such item; releasing logical key 6 runs the right soft key's command.
   */
  public static boolean handleBaseEvent(Blob sender, int event, int argument, Blob screen)
  {
    if (screen.slots == null)
      return false;
    Blob list = screen.slots.length > 12 ? (Blob)screen.slots[12] : null;
    // Only a list (177) has a selected item; a panel (47, text boxes) has none.
    if (list != null && !Game.reachesIndex(list.tag, (short)177))
      list = null;
    Blob item = null;
    // An item is read only for a selection inside the list.
    if (list != null && list.ints[1] > 0 && list.ints[2] >= 0 && list.ints[2] < list.ints[1])
    {
      item = getItemAt(list.ints[2], list);
      // Only a plain item (low byte of index -1) whose shortValues[1] is not 0 runs its command.
      if ((byte)item.index != -1 || item.shortValues[1] == 0)
        item = null;
      // A row holding a choice list (its sub-item, as settings rows do) stands for the choice made.
      else if (item.slots[4] instanceof Blob && Game.reachesIndex(((Blob)item.slots[4]).tag, (short)47))
        item = getItemAt(((Blob)item.slots[4]).ints[2], (Blob)item.slots[4]);
    }
    // A timed screen whose time is up (GameMidlet) goes, as the back command does.
    if (event == 1 && screen.ints.length == 5 && sender == screen.slots[4])
      return GameLogic.handleKey(-61, screen);
    if (event == -111 && argument == 1 && sender == list)
      return item != null && GameLogic.handleKey(item.shortValues[5], screen);
    if (event == -121 && (argument == 5 || argument == 6))
    {
      if (argument == 5 && item != null)
        return GameLogic.handleKey(item.shortValues[5], screen);
      Blob[] keys = (Blob[])screen.slots[3];
      // Key 5 is the left soft key (keys[0]) and key 6 the right one (keys[1]).
      Blob key = keys == null ? null : keys[argument - 5];
      if (key == null || key.slots[0] == null)
        return false;
      Blob button = (Blob)key.slots[0];
      // A button whose shortValues[1] is 0, or with no command (shortValues[5] of 0), takes no
      // key.
      if (button.shortValues[1] == 0 || button.shortValues[5] == 0)
        return false;
      return GameLogic.handleKey(button.shortValues[5], screen);
    }
    // The game screens take the other keys let go (digits, * for the rules) as
    // Game.checkCondition reads them.
    if (event == -121 && (screen.tag == 73 || screen.tag == 107 || screen.tag == 183))
      return Game.checkCondition(argument, screen);
    return false;
  }

  /**
   * Dialog form base (tag 95): the end of the opening animation (event 1 with the controller's
   * type) makes the form open (state 3); the end of its closing (state 4) lets the dialog go and
   * gives its owner (the controller's slots[0], which keeps it in slots[8]) the command chosen
   * (the controller's ints[0], GameLogic.setTarget); everything else goes to the controller
   * (slots[4]).
   */
  public static boolean handleFormEvent(Blob sender, int event, int argument, Blob form)
  {
    Blob controller = (Blob)form.slots[4];
    // Only the opening state 2 ends here. An event carrying another controller's type is passed
    // on.
    if (event == 1 && form.ints[1] == 2 && argument == controller.ints[1])
    {
      form.ints[1] = 3;
      Game.updateModeState(controller);
      return true;
    }
    if (event == 1 && form.ints[1] == 4 && argument == controller.ints[1])
    {
      Blob owner = (Blob)controller.slots[0];
      // The owner forgets the dialog only if it still holds this one.
      if (owner.slots.length > 8 && owner.slots[8] == controller)
        owner.slots[8] = null;
      // The dialog is released before its command runs, so the command may open a new dialog into
      // the owner's slots[8].
      GameLogic.releaseResources(controller);
      GameLogic.refreshChain((Blob)form.slots[5]);
      return GameLogic.handleKey(controller.ints[0], owner);
    }
    // An open dialog: a row chosen in the choice popup's list (form 163, slots[13]) or the
    // question's (form 167, slots[16]: yes / no) is the dialog's command; a soft key or fire let
    // go is the dialog's (Game.checkCondition), and closes a message box (controllers 6, 68, 74,
    // 110) with its command (Game.dispatchClose).
    Blob list = form.tag == 163 ? (Blob)form.slots[13] : form.tag == 167 ? (Blob)form.slots[16] : null;
    // A negative selection means no row is chosen.
    if (event == -111 && argument == 1 && list != null && sender == list && list.ints[2] >= 0)
      return GameLogic.handleKey(getItemAt(list.ints[2], list).shortValues[5], controller);
    // Soft keys count as the form's own only while it is open (3). During opening and closing they
    // go on to the controller.
    if (event == -121 && form.ints[1] == 3 && (argument == 5 || argument == 6))
    {
      if (Game.checkCondition(argument, controller))
        return true;
      short tag = controller.tag;
      if (tag == 6 || tag == 68 || tag == 74 || tag == 110)
      {
        Game.dispatchClose(controller);
        return true;
      }
    }
    return GameLogic.dispatchEvent(sender, event, argument, controller);
  }

  /** Blackjack: the current player hand may take another card (soft total below 21). */
  public static boolean canHit(Blob game)
  {
    Blob hand = GameLogic.getChildAt(-1, (Blob)game.slots[7]);
    // Unlike canActAgain, this ignores the hand's flag.
    return Engine.handValue(true, false, hand) < 21;
  }

  /** Poker: the five-card hand (tag 159). */
  public static Blob getHand(Blob game)
  {
    return (Blob)game.slots[6];
  }

  /** Game screens at the betting state: opens the bet dialog (tag 83) on the game model. */
  public static void openBetDialog(Blob screen)
  {
    Blob dialog = new Blob(screen, (Blob)screen.slots[6], 4, 83);
    screen.slots[8] = dialog;
    Game.attachChildByTag(dialog);
  }

  /** Adds the node's rectangle, in screen coordinates, to the repaint list (tag 8). */
  public static void invalidate(Blob node)
  {
    // Before the repaint list exists, nothing is marked.
    if (Engine.repaintList != null)
      GameLogic.packRectangle(GameLogic.getScreenX(node), Game.getScreenY(node), node.extra, node.mode, Engine.repaintList);
  }

  /**
   * Arrow keys in the bet (tag 132) and lines (tag 22) forms: a press or repeat moves the value by
   * one within its limits and shows it again.
   */
  public static void navigate(int key, int event, Blob form)
  {
    // A key let go does nothing; presses and repeats move the value.
    if (event == -121)
      return;
    // Keys 1 and 4 raise the value; every other key lowers it.
    int step = key == 1 || key == 4 ? 1 : -1;
    Blob game = (Blob)form.slots[13];
    if (form.tag == 22)
    {
      int lines = GameLogic.getCount(game) + step;
      // A value out of range is not applied, but the form is laid out again anyway.
      if (lines >= 1 && lines <= Engine.clampSelection(game))
        Game.applyCountChange(lines, game);
      GameLogic.layoutSelf(form);
      return;
    }
    int bet = Engine.getCountSpan(game) + step;
    if (bet >= 1 && bet <= Game.getMaxCount(game))
      Engine.applyStep(bet, game);
    Game.updateCountDisplay(form);
  }

  /** A save block (tag 151) holds valid data. */
  public static boolean readFlag(Blob block)
  {
    return block.mode != 0;
  }

  /** Marks a save block (tag 151) valid or not; a change makes the block dirty (flag). */
  public static void setFlagIfChanged(boolean valid, Blob block)
  {
    short value = (short)(valid ? 1 : 0);
    if (block.mode != value)
    {
      block.mode = value;
      // flag is set only on a change, so an unchanged block is not marked.
      block.flag = 1;
    }
  }

  /** Blackjack: empties the list of offered actions (slots[9]). */
  public static void resetChoices(Blob game)
  {
    int[] choices = (int[])game.slots[9];
    for (int i = 0; i < choices.length; i++)
      choices[i] = 0;
  }

  /** Blackjack view: chip spot index (slots[13]) shows amount; kind goes to its ints[1]. */
  public static void setSlotAmount(int index, int kind, int amount, Blob view)
  {
    Blob stack = ((Blob[])view.slots[13])[index];
    invalidate(stack);
    stack.ints[0] = amount;
    stack.ints[1] = kind;
    invalidate(stack);
  }

  /**
   * Blackjack view: the chips of spot from go to spot to over duration ms; then event 1 with
   * argument callback reaches the view.
   */
  public static void startSlotAnimation(int from, int to, int callback, int duration, Blob view)
  {
    Blob timer = new Blob(new Blob(16), 84);
    timer.slots[0] = view;
    timer.ints[0] = callback;
    timer.ints[1] = duration;
    Engine.restart(timer);
  }

  /**
   * Item highlight (shortValues[2]); a change is repainted and sent as event -127 (the screens that
   * show the highlighted item's details need it for key moves too). The focus follows the
   * selection when it was on an item of the same list.
   */
  public static void setState(boolean selected, boolean animate, boolean notify, Blob item)
  {
    // A list's scroll arrow (an image frame) shows only while its list has the focus.
    if (item.tag == 61)
    {
      Game.setActive(selected, item);
      return;
    }
    short value = (short)(selected ? 1 : 0);
    if (item.shortValues[2] != value)
    {
      item.shortValues[2] = value;
      // A button whose first child is followed by others has that child as its highlight bar;
      // when that first child is the row's label (the choice popup's rows, whose label
      // Engine.dispatchState 163 measures) the bar is the last child.
      Blob bar = (Blob)item.slots[3];
      // When the first child is the row's label, the bar is the last child (slots[2]).
      if (bar != null && bar.tag == 120)
        bar = (Blob)item.slots[2];
      if (bar != null && (bar.slots[0] != null || bar == item.slots[2] && bar.tag != 120))
        Game.setActive(selected, bar);
      invalidate(item);
      if (selected && item.slots[1] != null && Engine.isTopItemSelected((Blob)item.slots[1]))
        GameLogic.refreshChain(item);
      // The event carries the new highlight, 1 or 0.
      Engine.dispatchEvent(item, -127, value, item);
    }
  }

  /** Soft key (tag 111, no widget of its own): its button (slots[0]) shown and enabled, or both off. */
  public static void updateBoth(boolean on, Blob softKey)
  {
    Game.setActive(on, (Blob)softKey.slots[0]);
    Game.setEnabled(on, (Blob)softKey.slots[0]);
  }

  /** Card code with suit (bits 0-1) replaced. */
  public static short withSuit(short card, int suit)
  {
    // Card 0x25 with suit 2 gives 0x26.
    return (short)(card & ~0x3 | suit);
  }

  /** List (tag 177): selection wraps around at either end (option bit 4 in shortValues[3]). */
  public static boolean isWrapping(Blob list)
  {
    return (list.shortValues[3] & 4) != 0;
  }

  /** Text label (tag 120): the height of one line, from its font (slots[2]). */
  public static short getLineHeight(Blob label)
  {
    return (short)GameLogic.readHeaderByte((Blob)label.slots[2]);
  }

  /** List: its last item. */
  public static Blob getLastVisible(Blob list)
  {
    return ((Blob[])list.slots[4])[list.ints[1] - 1];
  }

  /**
   * Animation channel (tag 140): the current x, y, width and height. Values 0-3 are the animated
   * values; a relative channel (flag set) adds the base values 4-7.
   */
  public static short[] getBounds(Blob channel)
  {
    int[] values = (int[])channel.slots[1];
    short[] bounds = new short[4];
    for (int i = 0; i < 4; i++)
    {
      int value = values[i];
      if ((byte)channel.flag != 0)
        value += values[4 + i];
      bounds[i] = (short)value;
    }
    return bounds;
  }

  /** Animation channel: stores the target's visibility as the base value. */
  public static void setBaseVisibility(boolean visible, Blob channel)
  {
    ((int[])channel.slots[1])[4] = visible ? 1 : 0;
  }

  /**
   * Game screens: puts the game's own sounds (a loaded package) into the first bank of the sound
   * node (tag 80); Engine.playEffect takes effects 2-42 from there.
   */
  public static void setGameSounds(Blob sounds, Blob soundNode)
  {
    ((Blob)soundNode.slots[1]).slots[0] = sounds;
  }

  /**
   * Screens that createScreen does not list. Only -23 (main menu entry, shown when a catalogue is
   * licensed) is a screen: the catalogue (tag 0) on layout package 32, the one screen package no
   * other id uses; kind 15 is the free number among the main-menu screens (14-19). Any other id
   * is not a screen.
   */
  public static Blob createDefaultScreen(int id, Blob screen)
  {
    if (id == -23)
      return new Blob(15, 1048608, 0);
    return null;
  }

  /** Game models: the round is over (Game.finishRound has run and set ints[1] to 6). */
  public static boolean isFinished(Blob game)
  {
    return game.ints[1] == 6;
  }

  /** Wallet: stores the bet of game index (0 blackjack, 1 poker, 2 slots), as getSetting reads it. */
  public static void setAmountFor(int index, int amount, Blob node)
  {
    short tag = node.tag;
    if (tag == 94)
    {
      // A wrapper (94) passes to slots[0] and any other non-wallet node to slots[5]. The calls end
      // at the wallet (32).
      setAmountFor(index, amount, (Blob)node.slots[0]);
      return;
    }
    if (tag != 32)
    {
      setAmountFor(index, amount, (Blob)node.slots[5]);
      return;
    }
    ((int[])node.slots[0])[index] = amount;
  }

  /**
   * Game models: the stake of one round. The slot machine stores the bet per line, so its stake is
   * that bet times the lines in play.
   */
  public static int getBet(Blob game)
  {
    if (game.tag == 174)
      return Engine.getCountSpan(game) * GameLogic.getCount(game);
    return Engine.getCountSpan(game);
  }

  /**
   * Ticker (tag 141): the text has scrolled past the given distance; it is moved back by that
   * distance so that it keeps running.
   */
  public static void scrollWrap(int distance, Blob ticker)
  {
    Blob text = (Blob)ticker.slots[5];
    Engine.setPosition((short)(GameLogic.getX(text) + distance), GameLogic.getY(text), text);
  }

  /**
   * Dialog form (95 family): starts closing it. The form leaves the open state (3), so it takes no
   * more keys, and its opening animation (slots[9]) runs backwards; the end of that run reports
   * event 1 with the controller's type, as the opening does.
   */
  public static void beginCloseForm(Blob form)
  {
    // The state changes before the player restarts, so the end event finds the form closing (4)
    // rather than opening.
    form.ints[1] = 4;
    Blob player = (Blob)form.slots[9];
    player.slots[0] = form;
    // The player reports the controller's type, which handleFormEvent compares against.
    player.ints[0] = ((Blob)form.slots[4]).ints[1];
    Game.setValueInt(-1, player);
    Engine.restart(player);
  }

  /**
   * Wallet (tag 32): the level was worked out again; a rise is kept in mode until the game screen
   * has announced the new level.
   */
  public static void onLevelChanged(boolean up, Blob wallet)
  {
    if (up)
      wallet.mode = 1;
  }

  /** The save store (tag 148): records a1/a2 over the option, statistics and wallet blocks. */
  public static Blob getSaveStore()
  {
    return (Blob)((Blob)Game.getGameRoot().slots[10]).slots[3];
  }

  /**
   * Button (tag 169): held down (a press or repeat of its key) or let go; the state is kept in
   * shortValues[3] and a change is repainted.
   */
  public static void pressArrow(boolean pressed, Blob button)
  {
    // A scroll arrow (an image frame) shows frame 2 while pressed, as Engine.setButtonStates does;
    // let go, it is chosen as a button is (a choice list's arrow chooses the row that holds it).
    if (button.tag == 61)
    {
      setButtonState(pressed ? 2 : 0, button);
      if (!pressed)
        Engine.dispatchEvent(button, -124, 1, button);
      return;
    }
    short value = (short)(pressed ? 1 : 0);
    if (button.shortValues[3] != value)
    {
      button.shortValues[3] = value;
      invalidate(button);
      // Letting go of a pressed button chooses it: its list selects it and reports -111.
      if (!pressed)
        Engine.dispatchEvent(button, -124, 1, button);
    }
  }

  // ---- data packages, their reader, save integrity ----
  //
  // Package stream (written by src/build/java/DataGen.java), all numbers big-endian:
  //   stream  = i32 pageSize, i32 totalLength, then the data. The stream is cut into files
  //             /gamelib.0, /gamelib.1, ... of pageSize bytes each (the last one shorter); the
  //             8 header bytes count as the first bytes of /gamelib.0 and of totalLength.
  //   data    = i32 n, n x i32 offset (the offset table: offset of package p, counted from the
  //             first data byte, i.e. the byte after the header), then the packages.
  //   package = u8 0, i32 0 (no dependency list), i32 objectCount, i32 localCount, then
  //             objectCount values as Game.readValue reads them.

  /**
   * A copy of head with tail appended; neither argument changes (openResource builds every page
   * path from the same prefix, and the two save store names share one).
   */
  public static Blob concatText(Blob tail, Blob head)
  {
    return Engine.appendText(tail, new Blob(head, 76));
  }

  /** A text of the one character ch. */
  public static Blob fromChar(short ch)
  {
    return new Blob(new short[] { ch, 0 });
  }

  /**
   * Moves the package reader (tag 135) to a data offset: reopens the page that holds it and reads
   * up to it, so ints[0] (page), ints[2] (position in page) and ints[4] (page length) agree with
   * the stream again. Data offsets start after the 8-byte stream header.
   */
  public static void seekReader(int offset, Blob reader)
  {
    // Data offsets skip the header. Offset 469 is stream byte 477 on page 0; offset 20000 is byte
    // 20008, page 1, 3624 bytes in.
    int at = offset + 8;
    // The open page is closed before another one opens.
    if (reader.slots[2] != null)
      GameLogic.closeStream(reader);
    reader.ints[0] = at / reader.ints[3];
    Engine.openResource(reader.ints[0], reader);
    int skip = at % reader.ints[3];
    // The bytes before the offset are read into a throwaway buffer.
    Game.readBytes(new byte[skip], 0, skip, reader);
  }

  /**
   * Reads the package offset table that follows the stream header into the library's slots[2]
   * (called by Engine.openReader right after the reader is made).
   */
  public static void readOffsetTable(Blob library)
  {
    Blob reader = (Blob)library.slots[0];
    // Read right after the 8-byte header: the count, then one i32 per package.
    int[] offsets = new int[Engine.readInt(reader)];
    for (int i = 0; i < offsets.length; i++)
      offsets[i] = Engine.readInt(reader);
    library.slots[2] = offsets;
  }

  /** The cache entry (tag 113) in the library slot of id (its low 15 bits), or null. */
  public static Blob findMatching(int id, Blob library)
  {
    // Bits from 15 up do not pick the slot.
    return ((Blob[])library.slots[1])[id & 0x7FFF];
  }

  /**
   * The first of the count items whose id text (slots[2]) equals key, or null; empty places are
   * skipped.
   */
  public static Blob findMatching(Blob[] items, int count, Blob key, Blob screen)
  {
    for (int i = 0; i < count; i++)
    {
      if (items[i] != null && key.equals(items[i].slots[2]))
        return items[i];
    }
    return null;
  }

  /** A cache entry still holds its container until its use count falls to 0. */
  public static boolean isOwned(Blob entry)
  {
    // Only a package of the current language is shared (the entry's mode is its language).
    return entry.slots[0] != null && entry.mode == Game.getSize(GameLogic.getLanguageSetting());
  }

  /**
   * Loads (or shares) the package of id with its dependencies in the current language and returns
   * its cache entry; screens read entry.slots[0] (the container) once Engine.isLoaded says so.
   */
  public static Blob loadResource(int id)
  {
    return Game.buildSubtree(id, Game.getSize(GameLogic.getLanguageSetting()), 0, Engine.getPackageLibrary());
  }

  /**
   * Reads a container of the tag 27 family: the widget rectangle and visibility, whether it clips
   * its children (count), then i32 n and n values that become its children in that order.
   */
  public static void readCommon(Blob stream, Blob node)
  {
    GameLogic.readState(stream, node);
    node.count = Game.readBoolean(stream) ? (short)1 : (short)0;
    int count = Engine.readInt(stream);
    for (int i = 0; i < count; i++)
    {
      Blob child = (Blob)Game.readValue((byte)0, true, false, stream);
      // The parent link is set before the append, as attachChild does.
      child.slots[1] = node;
      GameLogic.appendChild(child, node);
    }
  }

  /** A save record starts with the CRC-32 of the rest: 4 bytes. */
  public static int getHeaderSize()
  {
    return 4;
  }

  /**
   * True when the CRC-32 stored at the start of a save record matches the bytes after it. Leaves
   * the cursor after the checksum, at the record's marker.
   */
  public static boolean isValid(Blob reader)
  {
    // The cursor goes back to 0 for the checksum. The CRC covers the bytes from 4 to the end.
    reader.ints[1] = 0;
    int stored = Engine.readInt(reader);
    return stored == (int)Engine.crc32((byte[])reader.slots[0], getHeaderSize(), reader.ints[2] - getHeaderSize());
  }

  /**
   * Sets up a save stream (tag 171) on the record store called name: slots[0] the bytes, slots[1]
   * a 4-byte scratch, slots[2] the name, ints[1] the cursor (after the checksum), ints[2] the
   * length, mode 1 when writing. A writer gets size zero bytes after the checksum; a reader gets
   * the last record, or zero bytes (which fail isValid) when there is none.
   */
  public static void openSaveStream(Blob name, byte writing, int size, boolean checked, Blob stream)
  {
    byte[] data = new byte[getHeaderSize() + size];
    if (writing == 0)
      data = GameLogic.accessRecordStore(name, data, 0, false);
    stream.slots[0] = data;
    stream.slots[1] = new byte[4];
    stream.slots[2] = name;
    stream.mode = writing;
    // The cursor starts after the 4 checksum bytes.
    stream.ints[1] = getHeaderSize();
    stream.ints[2] = data.length;
  }

  /**
   * Game screens: the steps between rounds that need no answer, after Game.handleState has shown
   * the game's status (ints[1]). 0, a new round: a game that has not played yet first gets its
   * own new round (Game.resetState: the poker deck is shuffled), then the introduction follows
   * (1). 6, the round is over: the level follows the balance (a rise is announced at the next
   * round's notices, from the game's flag, saved) and the result is shown (7).
   */
  public static void stepRound(int status, Blob screen)
  {
    Blob game = (Blob)screen.slots[6];
    if (status == 0)
    {
      // shortValues[2] marks a game that has not played yet. It is cleared, and the status stays 0
      // here.
      if (game.shortValues[2] != 0)
      {
        game.shortValues[2] = 0;
        Game.resetState(game);
        return;
      }
      game.ints[1] = 1;
      GameLogic.postRedraw(game);
    }
    else if (status == 6)
    {
      Blob wallet = (Blob)((Blob)game.slots[5]).slots[0];
      GameLogic.updateLayout(game);
      // A level rise moves from the wallet's mode to the game's saved flag, which the next notices
      // clear.
      if (wallet.mode != 0)
      {
        wallet.mode = 0;
        game.saved = 1;
      }
      // Each game screen's view goes to its end step: 16 for poker, 26 for blackjack.
      if (screen.tag == 107)
        showHand(16, screen);
      if (screen.tag == 73)
        showTable(26, screen);
      game.ints[1] = 7;
      GameLogic.postRedraw(game);
    }
  }

  /**
   * Poker screen (tag 107) at a step of the hand (model ints[4]): the view shows the cards, the
   * HOLD marks, the balance and the bet (refreshStakeDisplay); the steps that wait for no one
   * (dealing, turning the cards, drawing) go on when the view's timer (slots[21][1], whose end is
   * event 1) runs out. The player acts at 0 (bet), 2 (deal) and 8 (holds, draw); 16 ends the hand.
   */
  public static void showHand(int state, Blob screen)
  {
    Blob view = (Blob)screen.slots[4];
    refreshStakeDisplay(view);
    if (state != 0 && state != 2 && state != 8 && state != 16)
    {
      Blob timer = ((Blob[])view.slots[21])[1];
      // Steps 1, 9 and 17 wait 400; the other timed steps wait 150.
      timer.ints[1] = state == 1 || state == 9 || state == 17 ? 400 : 150;
      Engine.restart(timer);
    }
  }

  /**
   * Slots screen (tag 183) at a step of the game (model ints[4]), and once the round's result is
   * shown (status 7: the win is paid, the winning lines are in ints[5]): its view (tag 128) shows
   * the reels. Each reel cell (view slots[10], reel * 3 + row) shows the symbol at reel position
   * 7 + row; when the reels start (step 3) the cells run instead through the reel strip from the
   * old symbol (position row) to the new one (row + 7), the later reels stopping later, on the
   * channels of the spin player (view slots[16], whose end brings the next step); the keys are
   * kept in the view's slots[20]. Then the pay line marks (Game.updateSlots), the status line
   * (Engine.updateStatusLine) and the top bar's balance and total bet (refreshStakeDisplay) follow.
   */
  public static void showReels(Blob screen)
  {
    Blob view = (Blob)screen.slots[4];
    Blob game = (Blob)screen.slots[6];
    Blob spin = (Blob)view.slots[16];
    boolean spinning = game.ints[4] == 3;
    for (int reel = 0; reel < 3; reel++)
    {
      for (int row = 0; row < 3; row++)
      {
        int index = Engine.computeIndex(reel, row, view);
        if (!spinning)
        {
          // At rest a cell shows reel position 7 + row, the last position a spin reaches.
          setButtonState(GameLogic.getGridValue(reel, 7 + row, game), ((Blob[])view.slots[10])[index]);
          continue;
        }
        short[] keys = GameLogic.createBuffer((short)8, (byte)2, (byte)0, (byte)1);
        keys[4] = 0;
        int[] symbol = new int[1];
        // Eight keyframes per cell show positions row to row + 7. Keyframe k comes at k * (500 +
        // 300 * reel) / 7, so reel 0 stops at 500, reel 1 at 800 and reel 2 at 1100.
        for (int k = 0; k < 8; k++)
        {
          symbol[0] = GameLogic.getGridValue(reel, row + k, game);
          Game.packSamples(k, (short)(k * (500 + 300 * reel) / 7), symbol, keys);
        }
        ((short[][])view.slots[20])[index] = keys;
        Engine.setKeyframes(keys, getChildAt(index, (Blob)spin.slots[2]));
      }
    }
    // The spin starts only after every cell has its keyframes.
    if (spinning)
      Engine.restart(spin);
    Game.updateSlots(view);
    Engine.updateStatusLine(view);
    refreshStakeDisplay(view);
  }
}
