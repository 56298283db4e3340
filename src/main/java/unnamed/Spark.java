package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The spark that flies from the second tile of a match to the first. It steps half a cell at a
 * time, which divides every distance between cells, so it always lands on the first tile's corner.
 * Its three frames are drawn as a pulsing ball.
 */
public class Spark
{
  private static final int[] COLORS = {0xffff00, 0xffa000, 0xffffff};
  public int x;
  public int y;
  public int speed;
  public int counter;
  public int frame;
  private int half;
  private int radius;

  public Spark(int x, int y, int screenWidth, int screenHeight, int kind)
  {
    this.x = x;
    this.y = y;
    half = GameCanvas.board.getCellWidth() / 2;
    // Half a cell a step: with a 46-pixel cell, 23 pixels.
    speed = half;
    // Between 2 and half a cell; on a 240x320 screen, 240/40 = 6.
    radius = Math.max(2, Math.min(half, Math.min(screenWidth, screenHeight) / 40));
  }

  public void paint(Graphics g)
  {
    // frame must stay 0 to 2, the indexes of COLORS; the radius grows by one each frame.
    int r = radius + frame;
    g.setColor(COLORS[frame]);
    // x and y are a cell's top-left, so the ball is centred half a cell in.
    g.fillArc(x + half - r, y + half - r, 2 * r, 2 * r, 0, 360);
  }
}
