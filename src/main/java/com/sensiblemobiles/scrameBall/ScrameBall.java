package com.sensiblemobiles.scrameBall;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it starts on the main screen, which opens the game screen.
 */
public class ScrameBall extends MIDlet
{
  public static ScrameBall midlet;
  public static boolean isRFWP;
  /** 1 while the main screen paints, 2 while the game screen paints. */
  public int fulladSkipAction;
  private MainCanvas mainCanvas;

  public ScrameBall()
  {
    // Set in the constructor so screens can reach the MIDlet before and during startApp.
    midlet = this;
  }

  protected void startApp()
  {
    // startApp runs again after a pause; the main screen is made once and kept.
    if (mainCanvas == null)
    {
      mainCanvas = new MainCanvas();
    }
    callMainCanvas();
  }

  public void callMainCanvas()
  {
    Display.getDisplay(this).setCurrent(mainCanvas);
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp(boolean unconditional)
  {
  }
}
