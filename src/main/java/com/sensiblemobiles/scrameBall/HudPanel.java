/*
 * Word-wraps a string into lines that fit the box and draws them in white from its top-left
 * corner. setContent measures against the current width, so setSize must come first, and the lines
 * are only rebuilt when setContent runs again.
 */
package com.sensiblemobiles.scrameBall;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A box of text, word-wrapped to its width.
 */
public class HudPanel
{
  private int x;
  private int y;
  private int width;
  private int height;
  /**
   * Holds the wrapped lines as Strings, top line first.
   */
  private Vector lines = new Vector();

  public void setSize(int width, int height)
  {
    this.width = width;
    this.height = height;
  }

  public void setPosition(int x, int y)
  {
    this.x = x;
    this.y = y;
  }

  /** Breaks the text into lines at spaces, each no wider than the box less its margins. */
  public void setContent(String text)
  {
    // The same default font is used in paint, so the measured widths match what is drawn.
    Font font = Font.getDefaultFont();
    lines.removeAllElements();
    String line = "";
    int start = 0;
    while (start < text.length())
    {
      int end = text.indexOf(' ', start);
      if (end < 0)
      {
        end = text.length();
      }
      String word = text.substring(start, end);
      String joined = line.length() == 0 ? word : line + " " + word;
      // A line's first word is kept even when it alone is too wide, so an overlong word sits on
      // its own line. With width 100, a line may be at most 92 pixels.
      if (line.length() > 0 && font.stringWidth(joined) > width - 8)
      {
        lines.addElement(line);
        line = word;
      }
      else
      {
        line = joined;
      }
      // Skipping one past the space moves on to the next word; two spaces in a row yield an empty
      // word, which adds an extra space to the line.
      start = end + 1;
    }
    // The last line is always added, so empty text gives one empty line.
    lines.addElement(line);
  }

  public void paint(Graphics g)
  {
    int lineHeight = Font.getDefaultFont().getHeight();
    g.setClip(x, y, width, height);
    g.setColor(0xffffff);
    for (int i = 0; i < lines.size(); i++)
    {
      // The 4-pixel inset on each side matches the 8 pixels taken off the width in setContent.
      g.drawString((String) lines.elementAt(i), x + 4, y + 4 + i * lineHeight, Graphics.TOP | Graphics.LEFT);
    }
  }
}
