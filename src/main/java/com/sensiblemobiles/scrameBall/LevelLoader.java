package com.sensiblemobiles.scrameBall;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a level file: one line a row, cells separated by spaces.
 */
public class LevelLoader
{
  /**
   * Returns int[rows][cols]. Cells that the file does not hold stay 0; cells outside rows x cols are
   * not read.
   */
  public int[][] load(String path, int cols, int rows)
  {
    int[][] data = new int[rows][cols];
    try
    {
      InputStream in = getClass().getResourceAsStream(path);
      int row = 0;
      int col = 0;
      // -1 means no digits yet, so spaces, carriage returns and newlines end a cell only after a
      // number. A minus sign is not a digit, so "-3" reads as 3.
      int value = -1;
      int c = in.read();
      while (c != -1)
      {
        if (c >= '0' && c <= '9')
        {
          value = (value < 0 ? 0 : value * 10) + (c - '0');
        }
        else if (value >= 0)
        {
          if (row < rows && col < cols)
          {
            data[row][col] = value;
          }
          col++;
          value = -1;
        }
        // The newline is checked after the number before it was stored, so a line's last cell
        // lands in that row.
        if (c == '\n')
        {
          row++;
          col = 0;
        }
        c = in.read();
      }
      // Stores the final number when the file does not end in a newline.
      if (value >= 0 && row < rows && col < cols)
      {
        data[row][col] = value;
      }
      in.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return data;
  }
}
