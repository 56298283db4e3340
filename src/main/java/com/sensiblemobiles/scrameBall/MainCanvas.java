/*
 * A full-screen menu of two centred bars, Play and Exit, worked by keys or touch. The constructor
 * records whether touch is supported, publishes itself and a popup image scaled to 96% by 80% of
 * the screen through static fields, and sizes the bars. Play shows the game screen; Exit ends the
 * MIDlet.
 */
package com.sensiblemobiles.scrameBall;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameCanvas;
import unnamed.ImageUtil;

/**
 * The main screen: Play opens the game screen, Exit ends the MIDlet, by keys or by touch.
 */
public class MainCanvas extends Canvas
{
  public static Image popupImage;
  public static boolean touchEnabled;
  public static MainCanvas adListener;
  private String[] items = {"Play", "Exit"};
  private int focus;
  private int itemWidth;
  private int itemHeight;

  public MainCanvas()
  {
    setFullScreenMode(true);
    touchEnabled = hasPointerEvents();
    adListener = this;
    // Each bar is half the screen wide.
    itemWidth = ImageUtil.scaleValue(getWidth(), 50);
    itemHeight = Font.getDefaultFont().getHeight() + 10;
    try
    {
      popupImage = Image.createImage("/res/menu/popup.png");
      popupImage = ImageUtil.scaleImage(popupImage, ImageUtil.scaleValue(getWidth(), 96), ImageUtil.scaleValue(getHeight(), 80));
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * A transition that ends while the main screen shows leaves the main screen in place.
   */
  public void onAction(int action)
  {
    // The action value is ignored; this always shows the main screen again.
    ScrameBall.midlet.callMainCanvas();
  }

  private int itemY(int index)
  {
    // The first bar starts one bar height above the centre, and the bars are 1.5 bar heights
    // apart. For a height of 320 and itemHeight 26, the bars start at 134 and 173.
    return getHeight() / 2 - itemHeight + index * (itemHeight * 3 / 2);
  }

  protected void paint(Graphics g)
  {
    // Marks the main screen as the one that is painting.
    ScrameBall.midlet.fulladSkipAction = 1;
    g.setColor(0x203060);
    g.fillRect(0, 0, getWidth(), getHeight());
    for (int i = 0; i < items.length; i++)
    {
      g.setColor(i == focus ? 0xffcc00 : 0xffffff);
      g.fillRect((getWidth() - itemWidth) / 2, itemY(i), itemWidth, itemHeight);
      g.setColor(0x000000);
      g.drawString(items[i], getWidth() / 2, itemY(i) + 5, Graphics.TOP | Graphics.HCENTER);
    }
  }

  private void select()
  {
    if (focus == 0)
    {
      // The game screen is built only on the first Play; later Plays show GameCanvas.instance
      // again.
      if (GameCanvas.instance == null)
      {
        new GameCanvas(ScrameBall.midlet);
      }
      Display.getDisplay(ScrameBall.midlet).setCurrent(GameCanvas.instance);
    }
    else
    {
      ScrameBall.midlet.notifyDestroyed();
    }
  }

  protected void keyPressed(int keyCode)
  {
    if (keyCode == -1 || keyCode == -2)
    {
      // With only two items, up and down both flip the focus between 0 and 1.
      focus = 1 - focus;
    }
    else if (keyCode == -5)
    {
      select();
    }
    repaint();
  }

  protected void pointerPressed(int x, int y)
  {
    for (int i = 0; i < items.length; i++)
    {
      // A touch that hits a bar both focuses and selects it; a touch that misses only repaints.
      if (x >= (getWidth() - itemWidth) / 2 && x < (getWidth() + itemWidth) / 2 && y >= itemY(i) && y < itemY(i) + itemHeight)
      {
        focus = i;
        select();
      }
    }
    repaint();
  }
}
