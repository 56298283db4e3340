/*
 * Draws the levels as a three-column grid that scrolls under a title, with locked levels greyed
 * and labelled. Keys move a focus index and then scroll just enough to keep it in view; a touch
 * hit-tests the buttons, and a drag scrolls. Choosing an unlocked level loads its file through
 * LevelLoader, passes the cells to GameCanvas.instance.startLevel and sets GameCanvas.gameState to
 * 1. The unlocked count is kept as decimal text in record 1 of a RecordStore and is read again on
 * every paint and every start.
 */
package com.sensiblemobiles.scrameBall;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.GameCanvas;

/**
 * The level menu: a grid of levels, the locked ones shown locked. Fire or a touch on an unlocked
 * level loads it and starts play. The number of unlocked levels is kept in a RecordStore.
 */
public class LevelMenu
{
  private static final String STORE_NAME = "unlockedLevels";
  private static final int COLUMNS = 3;
  /**
   * Set only when a level actually starts.
   */
  public int selectedIndex;
  private int focusIndex;
  private int levelCount;
  private int screenWidth;
  private int screenHeight;
  /**
   * rows and cols size the board data that is loaded, not the menu grid, which always has COLUMNS
   * columns.
   */
  private int rows;
  private int cols;
  private int viewTop;
  private int viewHeight;
  private int buttonWidth;
  private int buttonHeight;
  /**
   * Kept between 0 and maxScroll() by setScroll.
   */
  private int scrollY;
  private int lastDragY;

  public LevelMenu(int screenWidth, int screenHeight, int rows, int cols, int maxLevel)
  {
    this.screenWidth = screenWidth;
    this.screenHeight = screenHeight;
    this.rows = rows;
    this.cols = cols;
    levelCount = maxLevel;
    // The top 15% of the screen plus one text line for the title. For a height of 320 and a
    // 16-pixel font, viewTop = 48 + 16 = 64 and viewHeight = 272 - 64 = 208.
    viewTop = screenHeight * 15 / 100 + Font.getDefaultFont().getHeight();
    viewHeight = screenHeight * 85 / 100 - viewTop;
    buttonWidth = screenWidth / (COLUMNS + 1);
    buttonHeight = screenHeight / 6;
  }

  public void setLevelCount(int levelCount)
  {
    this.levelCount = levelCount;
  }

  public int getFocusIndex()
  {
    return focusIndex;
  }

  private int buttonX(int index)
  {
    // The space left over is split into COLUMNS + 1 equal gaps. For a width of 240, buttons are 60
    // wide, the gap is 15, and column 2 starts at 15 + 2 * 75 = 165.
    int gap = (screenWidth - COLUMNS * buttonWidth) / (COLUMNS + 1);
    return gap + (index % COLUMNS) * (buttonWidth + gap);
  }

  private int buttonY(int index)
  {
    // Rows are 5/4 of a button height apart. The multiply runs before the divide, so the rounding
    // happens once.
    return viewTop + (index / COLUMNS) * buttonHeight * 5 / 4 - scrollY;
  }

  private int maxScroll()
  {
    // The row count is rounded up, so 10 levels fill 4 rows.
    int contentHeight = ((levelCount + COLUMNS - 1) / COLUMNS) * buttonHeight * 5 / 4;
    return contentHeight > viewHeight ? contentHeight - viewHeight : 0;
  }

  private void setScroll(int value)
  {
    scrollY = Math.max(0, Math.min(value, maxScroll()));
  }

  public void paint(Graphics g)
  {
    int unlocked = getUnlockedLevels();
    Font font = Font.getDefaultFont();
    g.setColor(0x000000);
    g.drawString("Select level", screenWidth / 2, viewTop - font.getHeight(), Graphics.TOP | Graphics.HCENTER);
    // Clipping to the view keeps scrolled buttons off the title. The full-screen clip is set again
    // after the loop.
    g.setClip(0, viewTop, screenWidth, viewHeight);
    for (int i = 0; i < levelCount; i++)
    {
      g.setColor(i < unlocked ? 0x3080ff : 0x606060);
      g.fillRect(buttonX(i), buttonY(i), buttonWidth, buttonHeight);
      if (i == focusIndex)
      {
        g.setColor(0xffcc00);
        g.drawRect(buttonX(i) - 1, buttonY(i) - 1, buttonWidth + 1, buttonHeight + 1);
      }
      g.setColor(0xffffff);
      g.drawString(i < unlocked ? String.valueOf(i + 1) : "Locked", buttonX(i) + buttonWidth / 2,
          buttonY(i) + (buttonHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
    }
    g.setClip(0, 0, screenWidth, screenHeight);
  }

  public void handleKey(int keyCode)
  {
    // Up and down move one row and stop at the grid's edges; left and right follow the index
    // order, so they wrap from the end of one row to the next. Fire on a locked level does
    // nothing.
    if (keyCode == -1 && focusIndex >= COLUMNS)
    {
      focusIndex -= COLUMNS;
    }
    else if (keyCode == -2 && focusIndex + COLUMNS < levelCount)
    {
      focusIndex += COLUMNS;
    }
    else if (keyCode == -3 && focusIndex > 0)
    {
      focusIndex--;
    }
    else if (keyCode == -4 && focusIndex < levelCount - 1)
    {
      focusIndex++;
    }
    else if (keyCode == -5)
    {
      startLevel(focusIndex);
    }
    // Keep the focused level inside the view.
    if (buttonY(focusIndex) < viewTop)
    {
      setScroll(scrollY - (viewTop - buttonY(focusIndex)));
    }
    else if (buttonY(focusIndex) + buttonHeight > viewTop + viewHeight)
    {
      setScroll(scrollY + buttonY(focusIndex) + buttonHeight - viewTop - viewHeight);
    }
  }

  public void handlePointer(int x, int y)
  {
    // Stores the press point so that a drag that follows scrolls relative to it.
    lastDragY = y;
    for (int i = 0; i < levelCount; i++)
    {
      // The point must also lie inside the view, so a button scrolled under the title or below the
      // view cannot be hit.
      if (y >= viewTop && y < viewTop + viewHeight && x >= buttonX(i) && x < buttonX(i) + buttonWidth
          && y >= buttonY(i) && y < buttonY(i) + buttonHeight)
      {
        focusIndex = i;
        startLevel(i);
      }
    }
  }

  public void handleDrag(int y)
  {
    // Moving the finger up raises scrollY, which moves the content up.
    setScroll(scrollY + lastDragY - y);
    lastDragY = y;
  }

  /** Loads and starts the level at index when it is unlocked; a locked level does nothing. */
  private void startLevel(int index)
  {
    if (index < getUnlockedLevels())
    {
      selectedIndex = index;
      // Level files are numbered from 1. The loader returns int[rows][cols].
      int[][] data = new LevelLoader().load("/res/level/level_" + (index + 1) + ".txt", cols, rows);
      GameCanvas.instance.startLevel(data);
      // The board is loaded before the state changes, so play never runs on the old board.
      GameCanvas.gameState = 1;
    }
  }

  public static int getUnlockedLevels()
  {
    // Stays 1 when the store has no record or cannot be opened, so the first level is always open.
    int unlocked = 1;
    try
    {
      RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
      if (store.getNumRecords() > 0)
      {
        unlocked = Integer.parseInt(new String(store.getRecord(1)));
      }
      store.closeRecordStore();
    }
    catch (RecordStoreException e)
    {
      e.printStackTrace();
    }
    return unlocked;
  }

  public static void setUnlockedLevels(int unlocked)
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
      byte[] data = String.valueOf(unlocked).getBytes();
      // Overwriting record 1 keeps the store to a single record.
      if (store.getNumRecords() > 0)
      {
        store.setRecord(1, data, 0, data.length);
      }
      else
      {
        store.addRecord(data, 0, data.length);
      }
      store.closeRecordStore();
    }
    catch (RecordStoreException e)
    {
      e.printStackTrace();
    }
  }
}
