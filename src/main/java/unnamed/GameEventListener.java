package unnamed;

/**
 * Board takes one of these but neither keeps nor calls it.
 */
public interface GameEventListener
{
  /** Called back when a transition ends. */
  void advanceState(int deferredState);
}
