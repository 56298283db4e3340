/*
 * STAND-IN for the ad component that the game screen talks to. No ad service is rebuilt here: the
 * banners are plain bars of a fixed height, the full-screen ad between rounds ends at once (there is
 * no ad), and focus and clicks on a banner do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class SoftKeyBar
{
  public static final int ACTION_ROUND_END = 1;
  private static final int BAR_HEIGHT = 20;
  private int width;
  private int height;

  private SoftKeyBar(int width, int height)
  {
    this.width = width;
    this.height = height;
  }

  public static SoftKeyBar create(MIDlet midlet, int width, int height, GameEventListener listener, TickListener tickListener, boolean isRFWP)
  {
    return new SoftKeyBar(width, height);
  }

  public int getTopHeight()
  {
    return BAR_HEIGHT;
  }

  public int getBottomHeight()
  {
    return BAR_HEIGHT;
  }

  public void draw(Graphics g, int x, int y)
  {
    g.setColor(0x404040);
    g.fillRect(x, y, width, BAR_HEIGHT);
    g.fillRect(x, y + height - BAR_HEIGHT, width, BAR_HEIGHT);
  }

  /** There is no ad, so the transition is over as soon as it starts. */
  public boolean drawTransition(Graphics g)
  {
    return false;
  }

  public void setActive(boolean active)
  {
  }

  public void setScrollState(boolean top, boolean bottom)
  {
  }

  public void handleKey(int keyCode)
  {
  }

  public void handlePointer(int x, int y)
  {
  }
}
