package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The board of tiles: a TiledLayer of cols x rows square cells, tile k of the strip being kind k
 * and 0 an empty cell. The cell side is even, so that a spark moving half a cell a step lands on
 * every cell corner.
 */
public class Board
{
  private int width;
  private int height;
  private int cols;
  private int rows;
  private Image tileImage;
  private int tileCount;
  private int cellSide;
  private int startX;
  private int startY;
  private TiledLayer layer;

  /** moveLimit and listener are taken as the game screen hands them; the board needs neither. */
  public Board(int width, int height, int cols, int rows, int moveLimit, GameEventListener listener, Image tileImage, int tileCount)
  {
    this.width = width;
    this.height = height;
    this.cols = cols;
    this.rows = rows;
    this.tileImage = tileImage;
    this.tileCount = tileCount;
  }

  /**
   * Places the board below the top bar and the score line, within 96% of the width and 58% of the
   * height, centred across.
   */
  public void layout()
  {
    // layout must run before load, setCell, draw or getLayer, which all use the layer it makes.
    // With 240x320 and 5x4 cells: min(230/5, 185/4) = 46, so startX = 5 and startY = 57.
    cellSide = Math.min(ImageUtil.scaleValue(width, 96) / cols, ImageUtil.scaleValue(height, 58) / rows);
    // An odd side loses one pixel; 47 becomes 46.
    cellSide -= cellSide % 2;
    startX = (width - cols * cellSide) / 2;
    startY = ImageUtil.scaleValue(height, 18);
    // The strip is scaled to tileCount cells by one, so the layer cuts tileCount square tiles of
    // cellSide.
    layer = new TiledLayer(cols, rows, ImageUtil.scaleImage(tileImage, cellSide * tileCount, cellSide), cellSide, cellSide);
    layer.setPosition(startX, startY);
  }

  public void load(int[][] data)
  {
    for (int row = 0; row < rows; row++)
    {
      for (int col = 0; col < cols; col++)
      {
        // data is indexed [row][col] and must be at least rows by cols. A value above tileCount
        // makes TiledLayer throw.
        layer.setCell(col, row, data[row][col]);
      }
    }
  }

  public int getStartX()
  {
    return startX;
  }

  public int getStartY()
  {
    return startY;
  }

  public int getCellWidth()
  {
    return cellSide;
  }

  public int getCellHeight()
  {
    return cellSide;
  }

  public TiledLayer getLayer()
  {
    return layer;
  }

  public void setCell(int col, int row, int value)
  {
    layer.setCell(col, row, value);
  }

  public void draw(Graphics g)
  {
    layer.paint(g);
  }
}
