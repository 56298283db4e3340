/*
 * Cuts a tile kind's square out of the tile strip, where the square's side is the strip's height.
 * It builds four rotations of that square, each scaled to a tenth of the screen width. update
 * steps through the frames in a cycle, and paint draws the current frame with its top-left corner
 * at x, y; the position fields are public for other code to move.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The tile of a match falling away: its frames are the tile of its kind from the tile strip,
 * turned a quarter further each frame.
 */
public class Obstacle
{
  /**
   * The frame order is a quarter turn more at each step.
   */
  private static final int[] TURNS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};
  public int x;
  public int y;
  public int bottomLimit;
  public Image[] frames = new Image[TURNS.length];
  public int kind;
  public int width;
  private int frame;

  public Obstacle(int x, int y, int screenWidth, int screenHeight, int kind)
  {
    this.x = x;
    this.y = y;
    this.kind = kind;
    bottomLimit = screenHeight;
    try
    {
      Image strip = Image.createImage("/res/game/sprite.png");
      int side = strip.getHeight();
      for (int i = 0; i < TURNS.length; i++)
      {
        // Kinds start at 1. With a 32-pixel strip, kind 3 is cut starting at x = 64.
        frames[i] = Image.createImage(strip, (kind - 1) * side, 0, side, side, TURNS[i]);
        frames[i] = ImageUtil.scaleImage(frames[i], screenWidth / 10, screenWidth / 10);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    width = frames[0].getWidth();
  }

  public void update()
  {
    // Wraps from frame 3 back to frame 0.
    frame = (frame + 1) % frames.length;
  }

  public void paint(Graphics g)
  {
    g.drawImage(frames[frame], x, y, Graphics.TOP | Graphics.LEFT);
  }
}
