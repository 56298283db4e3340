package unnamed;

import java.util.TimerTask;

/**
 * Each run ticks the listener, then has it repaint.
 */
public class TickTask extends TimerTask
{
  private TickListener listener;

  public TickTask(TickListener listener)
  {
    this.listener = listener;
  }

  public void run()
  {
    // Ticks first, so the repaint shows the state just advanced.
    listener.tick();
    listener.refresh();
  }
}
