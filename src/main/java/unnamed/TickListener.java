/*
 * Callbacks that a TickTask makes on each run, tick before refresh.
 */
package unnamed;

public interface TickListener
{
  void tick();

  void refresh();
}
