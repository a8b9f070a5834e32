import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet and the game thread. The canvas posts its events into eventQueue through
 * GameLogic.postEvent; the game thread takes them, hands them to the node tree, advances the
 * clock, loads the queued packages and repaints.
 */
public final class GameMidlet extends MIDlet implements Runnable
{
  public Thread thread;
  public boolean suspended;
  public boolean closing;
  public boolean wasFlagged;
  public long[] eventQueue = new long[8];
  public int queueSize;
  public boolean exiting;
  public boolean platformRequested;
  public String platformUrl;
  public boolean paused;
  public boolean loading;
  public boolean failed;
  public int startTime = -1;
  /** The keys (Game.mapKeyCode) pressed in the game and not yet let go. */
  public boolean[] pressed = new boolean[32];

  protected void startApp()
  {
    // Only the first call builds the game; a later one is a resume and posts event 6 to the game
    // thread.
    if (thread != null)
    {
      paused = false;
      GameLogic.postEvent((short)6, (short)0, (short)0, (short)0, this);
      return;
    }
    Engine.midlet = this;
    Engine.displayMidlet = this;
    loading = true;
    Engine.rootNode = new Blob(179);
    Engine.rootNode.slots[5] = this;
    Engine.mainScreen = new KeyMapper();
    Engine.mainScreen.setFullScreenMode(true);
    Display.getDisplay(this).setCurrent(Engine.mainScreen);
    thread = new Thread(this);
    thread.start();
  }

  protected void pauseApp()
  {
    Game.checkTimeout(this);
    paused = true;
  }

  /**
   * The platform ends the MIDlet: no more events are taken, and the game ends as the exit command
   * does (Game.shutdown, then Game.exitApp), under the lock so that the game thread is not in the
   * middle of a frame.
   */
  protected void destroyApp(boolean unconditional)
  {
    closing = true;
    // With no tree built there is nothing to shut down, so the game is marked as exiting and the
    // method returns.
    if (Engine.rootNode == null || Game.getGameRoot() == null)
      exiting = true;
    if (exiting)
      return;
    Game.acquireLock();
    try
    {
      if (!exiting)
        Game.shutdown((Blob)Game.getGameRoot().slots[10]);
    }
    finally
    {
      GameLogic.decrementThreadCounter();
    }
  }

  public void run()
  {
    Game.acquireLock();
    try
    {
      start();
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      failed = true;
    }
    finally
    {
      GameLogic.decrementThreadCounter();
    }
    // Loading ends even when start failed; a failed game then takes no events and no frames, and
    // only sleeps.
    loading = false;
    long last = System.currentTimeMillis();
    while (!exiting)
    {
      long now = System.currentTimeMillis();
      // The tree is changed only under the lock, which KeyMapper.paint takes too; it is let go
      // before the repaint so that paint never waits on this thread.
      Game.acquireLock();
      try
      {
        long event;
        // All the events queued so far are handled before the frame runs.
        while (!exiting && !failed)
        {
          synchronized (eventQueue)
          {
            if (queueSize == 0)
              break;
            event = eventQueue[0];
            // The queue is first in, first out: the head is taken and the rest moved down one
            // place.
            System.arraycopy(eventQueue, 1, eventQueue, 0, --queueSize);
          }
          // An event packs type, code, x and y as four 16-bit fields from the top down; each cast
          // keeps one of them.
          handle((short)(event >> 48), (short)(event >> 32), (short)(event >> 16), (short)event);
        }
        if (!suspended && !failed && !exiting)
        {
          // One frame of the clock (a tag-16 timeline, the game root's slots[6]) and its nodes.
          tick((int)(now - last), (Blob)Game.getGameRoot().slots[6]);
          loadQueued();
        }
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
      finally
      {
        GameLogic.decrementThreadCounter();
      }
      if (!suspended && !failed && !exiting)
      {
        Engine.mainScreen.repaint();
        Engine.mainScreen.serviceRepaints();
      }
      // The next frame's time counts from this frame's start, so it includes the work and the
      // sleep.
      last = now;
      try
      {
        // 40 ms between frames gives at most 25 frames a second; while suspended the thread only
        // checks every 200 ms.
        Thread.sleep(suspended ? 200 : 40);
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  /** Loads the packages queued in rootNode.slots[6], first in first out. */
  static void loadQueued()
  {
    Vector queue = (Vector)Engine.rootNode.slots[6];
    while (queue.size() > 0)
    {
      Blob container = (Blob)queue.elementAt(0);
      queue.removeElementAt(0);
      Game.loadObject(container);
    }
  }

  /**
   * Builds the drawing contexts, the game root, the language and the saved progress, then runs the
   * start-up command -69 on the command handler (tag 143).
   */
  private void start()
  {
    int[] size = { Engine.mainScreen.getWidth(), Engine.mainScreen.getHeight(), 0 };
    Engine.screenContext = new Blob(size, 105);
    Engine.repaintList = new Blob(size, 8);
    new Blob(21);
    Blob root = Game.getGameRoot();
    Blob state = (Blob)root.slots[10];
    String locale = System.getProperty("microedition.locale");
    // A platform with no locale property gives the empty string.
    Engine.setLanguage(Engine.parseLanguage(Engine.stringToNode(locale == null ? "" : locale)), GameLogic.getLanguageSetting());
    Blob[] stores = (Blob[])GameHelper.getSaveStore().slots[0];
    for (int i = 0; i < stores.length; i++)
      Engine.syncRecordStore(0, stores[i]);
    // The saved options and statistics are taken from the records (the wallet when the first
    // splash ends, GameLogic.onStateChange); the options decide whether -69 asks the language.
    Game.loadRecord(0, GameHelper.getSaveStore());
    Game.loadRecord(1, GameHelper.getSaveStore());
    // The root's object (package 0) lies under every screen.
    Blob background = (Blob)state.slots[7];
    GameLogic.initNode(background);
    // The common sounds (package 6) serve both banks until a game binds its own.
    Blob banks = (Blob)GameHelper.getSoundNode().slots[1];
    banks.slots[1] = GameHelper.loadResource(196614);
    // Both banks start as the same loaded resource.
    banks.slots[0] = banks.slots[1];
    // The "More games" offer (tag 1): its product list (package 2) and the JAD keys decide
    // whether the main menu shows the catalogue (Engine.dispatchState case 1).
    Blob offer = Engine.getMoreGamesOffer();
    GameLogic.initNode(offer);
    loadQueued();
    Engine.dispatchState(offer);
    Game.setActive(true, background);
    // The root is shown: a later suspend (5) clears this and the resume (6) sets it again.
    Engine.setActive(true, root);
    Engine.handleCommand(-69, GameHelper.getInputHandler());
  }

  /** Event 5 suspends, 6 resumes; 1 is a key repeat, 2 a press and 3 a release. */
  private void handle(short type, short code, short x, short y)
  {
    switch (type)
    {
    case 5:
      Engine.setActive(false, Game.getGameRoot());
      break;
    case 6:
      suspended = false;
      Engine.setActive(true, Game.getGameRoot());
      break;
    case 1:
    case 2:
    case 3:
      // A key let go that the game never saw pressed (the launcher's Start) does nothing.
      if (type != 3 || pressed[code])
        dispatchKey(type == 2 ? -119 : type == 1 ? -120 : -121, code);
      pressed[code] = type != 3;
      break;
    default:
      break;
    }
  }

  /**
   * Sends a key event to the focused node (root.slots[4]); Engine.dispatchEvent bubbles it up the
   * parents. The root's table (slots[7], short[29], filled by Blob(173) and GameLogic.switchMode
   * through Game.setCellValue) turns a key into a logical key where it holds one: fire and the
   * left soft key into 5, the right soft key, clear and key 22 into 6. A key let go also goes to
   * the game state's key sequences (GameHelper.enterKey).
   */
  private void dispatchKey(int event, int code)
  {
    Blob root = Game.getGameRoot();
    short[] remap = (short[])root.slots[7];
    int key = code;
    // Codes outside the table, or with a 0 entry, pass through unchanged.
    if (code >= 0 && code < remap.length && remap[code] != 0)
      key = remap[code];
    Blob focus = (Blob)root.slots[4];
    Engine.dispatchEvent(focus, event, key, focus);
    if (event == -121)
      GameHelper.enterKey(key);
  }

  /**
   * What a node registered in a clock does in a frame of elapsedMs milliseconds:
   * 16 a timeline runs, 84 a player runs its timeline to its end, 141 a ticker scrolls its text.
   * The game root (21) has nothing to do per frame; other nodes are left alone.
   */
  private static void tick(int elapsedMs, Blob node)
  {
    switch (node.tag)
    {
    case 16:
      // A timeline whose mode is not 0 does not move.
      if (node.mode == 0)
      {
        int step = scale(elapsedMs, node);
        // The position moves before the entries run, so they are put at the new time.
        node.ints[2] = node.ints[2] + step;
        runTimeline(step, node);
      }
      return;
    case 84:
      runPlayer(elapsedMs, node);
      return;
    case 141:
      runTicker(elapsedMs, node);
      return;
    case 10:
      runTimedScreen(elapsedMs, node);
      return;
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
      runForm(node);
      return;
    default:
      return;
    }
  }

  /**
   * A dialog form (95 family), registered by Game.scheduleAction: its package is asked for
   * (GameLogic.initNode), and once it is in, the form leaves the clock, is set up
   * (Game.configureNode), laid out in its owner's dialog area (Engine.dispatchState), starts to
   * open (Game.updateChildren) and takes the focus (GameLogic.refreshChain, which keeps the focus
   * it had in the form's slots[5]).
   */
  private static void runForm(Blob form)
  {
    if (form.ints[1] == 0)
    {
      GameLogic.initNode(form);
      loadQueued();
    }
    // Until its package is in, the form stays in the clock and is tried again the next frame.
    if (!Engine.isLoaded(form))
      return;
    Game.removeFromClock(form);
    Game.configureNode(form);
    Engine.dispatchState(form);
    Game.updateChildren(form);
    GameLogic.refreshChain(form);
  }

  /**
   * The view of a timed screen (tags 69, 160, 175), registered by Engine.updateModeOf: once the
   * screen has been up for its time (ints[4]; ints[3] counts), the view leaves the clock and the
   * screen gets event 1.
   */
  private static void runTimedScreen(int elapsedMs, Blob view)
  {
    Blob screen = (Blob)view.slots[4];
    // A view whose screen is gone or of another tag only leaves the clock.
    if (screen == null || screen.tag != 69 && screen.tag != 160 && screen.tag != 175)
    {
      Game.removeFromClock(view);
      return;
    }
    screen.ints[3] += elapsedMs;
    if (screen.ints[3] < screen.ints[4])
      return;
    Game.removeFromClock(view);
    Engine.dispatchEvent(view, 1, screen.ints[0], screen);
  }

  /**
   * The elapsed time at the timeline's rate (ints[1], 16.16: 65536 is 1.0, negative runs
   * backwards); the fraction left over stays in ints[0] for the next frame.
   */
  private static int scale(int elapsedMs, Blob timeline)
  {
    // Example: rate 32768 (0.5) for 25 ms gives 819200, so the step is 12 and 32768 carries over;
    // the next 25 ms gives 819200 + 32768, a step of 13 and no carry.
    long time = (long)elapsedMs * timeline.ints[1] + timeline.ints[0];
    // The mask and the arithmetic shift together round down, so a backwards timeline also keeps a
    // fraction of 0 to 65535.
    timeline.ints[0] = (int)(time & 0xFFFF);
    return (int)(time >> 16);
  }

  /**
   * Puts the timeline's entries at its position (ints[2]): a channel (140) takes the value of its
   * track there, anything else runs for the scaled step. Entries removed meanwhile (set to null,
   * flag 1, by Game.removeFromVector) are dropped afterwards.
   */
  static void runTimeline(int step, Blob timeline)
  {
    Vector nodes = (Vector)timeline.slots[0];
    int count = nodes.size();
    // Only the entries there at the start of the frame run; the size check stops the loop if a
    // tick shortens the list.
    for (int i = 0; i < count && i < nodes.size(); i++)
    {
      Blob node = (Blob)nodes.elementAt(i);
      if (node == null)
        continue;
      if (node.tag == 140)
        applyChannel(timeline.ints[2], node);
      else
        tick(step, node);
    }
    if (timeline.flag != 0)
    {
      // Nulls are removed from the end down so that the indices still to be checked do not move.
      for (int i = nodes.size() - 1; i >= 0; i--)
      {
        if (nodes.elementAt(i) == null)
          nodes.removeElementAt(i);
      }
      timeline.flag = 0;
    }
  }

  /**
   * A player (84): slots[2] its timeline, ints[1] its length in ms (-1: the timeline's), slots[0]
   * and ints[0] whom to tell and with which number. At the end (the length going forwards, 0 going
   * backwards) the last frame is put, the player leaves the clock (Game.removeFromClock, as
   * Game.setStateByCode does), the timeline is set back to 0 (Engine.cancelOperation) so that the
   * next Engine.restart starts it again, and the owner gets event 1 with the number.
   */
  private static void runPlayer(int elapsedMs, Blob player)
  {
    Blob timeline = (Blob)player.slots[2];
    if (timeline.mode != 0)
      return;
    int step = scale(elapsedMs, timeline);
    int position = timeline.ints[2] + step;
    int length = player.ints[1];
    if (length < 0)
      length = lengthOf(timeline);
    boolean ended = false;
    // The sign of the rate picks the end; a rate of 0 never ends.
    if (timeline.ints[1] < 0 && position <= 0)
    {
      position = 0;
      ended = true;
    }
    else if (timeline.ints[1] > 0 && length >= 0 && position >= length)
    {
      position = length;
      ended = true;
    }
    // The position is capped first so that the last frame put is exactly the end.
    timeline.ints[2] = position;
    runTimeline(step, timeline);
    if (!ended)
      return;
    // The clock entry removed is the one in slots[1].
    Game.removeFromClock((Blob)player.slots[1]);
    Engine.cancelOperation(timeline);
    Blob owner = (Blob)player.slots[0];
    if (owner != null)
      Engine.dispatchEvent(player, 1, player.ints[0], owner);
  }

  /**
   * The timeline's own length, for a player of length -1: the time of the last key of the longest
   * channel track in it (-1, no end, when it holds no channel).
   */
  private static int lengthOf(Blob timeline)
  {
    int length = -1;
    Vector nodes = (Vector)timeline.slots[0];
    for (int i = 0; i < nodes.size(); i++)
    {
      Blob node = (Blob)nodes.elementAt(i);
      if (node == null || node.tag != 140 || node.slots[2] == null)
        continue;
      short[] track = (short[])node.slots[2];
      // The last key time sits at 7 + keys - 1, after the seven header shorts.
      if (track[0] > 0 && track[7 + track[0] - 1] > length)
        length = track[7 + track[0] - 1];
    }
    return length;
  }

  /**
   * A channel (140) at a time: its track (slots[2], written by Game.packSamples: [0] keys, [1]
   * values per key, [2] sample width, [3] shift, [4] 0 holds a key's values to the next key,
   * [5] loop length or 0, [6] last key found, then the key times and the samples) gives the values
   * (slots[1]), which Engine.transferProperty puts on the target (slots[0]) as property ints[0].
   * A relative channel (flag) first takes the target's own values as its base, once: saved marks
   * it taken, and Game.initNode (a new target) clears it.
   */
  private static void applyChannel(int time, Blob channel)
  {
    short[] track = (short[])channel.slots[2];
    Blob target = (Blob)channel.slots[0];
    if (track == null || target == null || track[0] <= 0)
      return;
    int period = track[5];
    if (period > 0)
    {
      // The % of a negative time is negative, hence the added period.
      time %= period;
      if (time < 0)
        time += period;
    }
    int key = GameLogic.findIndexSorted(time, track);
    int next;
    // Before the first key the first key's values hold.
    if (key < 0)
    {
      key = 0;
      next = 0;
    }
    else
    {
      next = Game.wrapIndex(key + 1, track);
    }
    int from = track[7 + key];
    int to = track[7 + next];
    // Past the last key of a loop the next key is the first one, one period later.
    if (next < key)
      to += period;
    if (time < from)
      time += period;
    int[] values = (int[])channel.slots[1];
    for (int i = 0; i < track[1]; i++)
    {
      int fromValue = sample(key, i, track);
      int value = fromValue;
      if (track[4] != 0 && next != key && to > from && time > from)
      {
        int toValue = sample(next, i, track);
        int part = time - from;
        // The part is capped at the span, so a time past the next key gives that key's value.
        if (part > to - from)
          part = to - from;
        // The product is taken in long so that a large value span times the time part cannot
        // overflow.
        value = fromValue + (int)((long)(toValue - fromValue) * part / (to - from));
      }
      values[i] = value;
    }
    if ((byte)channel.flag != 0 && channel.saved == 0)
    {
      Engine.transferProperty(channel.ints[0], false, channel, target);
      channel.saved = 1;
    }
    Engine.transferProperty(channel.ints[0], true, channel, target);
  }

  /** Value i of key k of a track, read back the way Game.packSamples wrote it. */
  private static int sample(int k, int i, short[] track)
  {
    int values = track[1];
    int width = track[2];
    int start = 7 + track[0];
    int value;
    if (width == 4)
    {
      int at = start + k * 2 * values + 2 * i;
      // A 4-byte sample is two shorts, high first; the low one is masked so its sign does not
      // spread into the high half.
      value = track[at] << 16 | track[at + 1] & 0xFFFF;
    }
    else if (width == 2)
    {
      value = track[start + k * values + i];
    }
    else
    {
      int at = k * values + i;
      // At byte width two samples share a short: an even index is the high byte ((~at & 1) << 3 is
      // 8) and an odd index the low byte, read unsigned.
      value = track[start + (at >> 1)] >> ((~at & 1) << 3) & 0xFF;
    }
    // Java uses only the low five bits of a shift count, so this shifts left by 32 minus track[3]
    // (by 0 when track[3] is 0).
    return value << -track[3];
  }

  /**
   * A ticker (141): while it runs (ints[2]) its text (slots[5]) moves one pixel to the left every
   * ints[1] ms (ints[5] counts down); GameLogic.adjustScroll places it and starts it again or
   * brings the next text at the ends. A text that fits and is centred (shortValues[1]) stops in the
   * middle (ints[3]) when it is the only one.
   */
  private static void runTicker(int elapsedMs, Blob ticker)
  {
    if (ticker.ints[2] == 0)
      return;
    ticker.ints[5] = ticker.ints[5] - elapsedMs;
    while (ticker.ints[2] != 0 && ticker.ints[5] <= 0)
    {
      // With no interval (ints[1] <= 0) the countdown becomes exactly 1, which ends the loop after
      // one pixel, so the text moves one pixel a frame.
      ticker.ints[5] = ticker.ints[5] + (ticker.ints[1] > 0 ? ticker.ints[1] : -ticker.ints[5] + 1);
      Blob text = (Blob)ticker.slots[5];
      short x = (short)(GameLogic.getX(text) - 1);
      if (ticker.shortValues[1] != 0 && x <= ticker.ints[3] && ((Blob[])ticker.slots[4])[1] == null)
      {
        Engine.setPosition((short)ticker.ints[3], GameLogic.getY(text), text);
        Engine.cancelOperation(ticker);
        return;
      }
      GameLogic.adjustScroll(x, ticker);
    }
  }
}
