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
}
