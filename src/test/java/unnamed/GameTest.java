/*
 * Starts the real MIDlet once, headless and with an in-memory record store, then presses fire on
 * the main screen to reach the game screen, which is stored in game. All tests share that one
 * MIDlet and screen, so each one first goes back to the main screen, or to a level through
 * startLevel, and sets the unlocked count it needs. Input goes through serially onto the event
 * thread; waits use until; private GameCanvas fields are read and set through reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sensiblemobiles.scrameBall.LevelMenu;
import com.sensiblemobiles.scrameBall.MainCanvas;
import com.sensiblemobiles.scrameBall.ScrameBall;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once in MicroEmulator with no window and plays it as a player does. Every
 * key and touch runs on the MIDlet's event thread, between the paints that its timer asks for.
 */
public class GameTest
{
  /**
   * Shared by every test.
   */
  private static GameCanvas game;

  @BeforeClass
  public static void startMidlet() throws Exception
  {
    Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "com.sensiblemobiles.scrameBall.ScrameBall"});
    until(() -> current() instanceof MainCanvas);
    // Focus starts on Play, so fire opens the game screen.
    press(current(), -5);
    game = GameCanvas.instance;
  }

  private static Displayable current()
  {
    // Returns null until the MIDlet exists, so until can poll during startup.
    return ScrameBall.midlet == null ? null : Display.getDisplay(ScrameBall.midlet).getCurrent();
  }

  /** Runs the call on the event thread and waits for it. */
  private static void serially(Runnable call) throws Exception
  {
    Object done = new Object();
    boolean[] ran = {false};
    // The lock is held while the call is queued and is released only inside wait. The callback's
    // notify therefore cannot come before the wait begins, and the flag covers wakeups that come
    // early.
    synchronized (done)
    {
      Display.getDisplay(ScrameBall.midlet).callSerially(() -> {
        call.run();
        synchronized (done)
        {
          ran[0] = true;
          done.notify();
        }
      });
      while (!ran[0])
      {
        done.wait(5000);
      }
    }
  }

  private static void press(Object canvas, int keyCode) throws Exception
  {
    // keyPressed is protected on MainCanvas, which is in another package, so it is reached through
    // reflection.
    Method keyPressed = canvas.getClass().getDeclaredMethod("keyPressed", int.class);
    keyPressed.setAccessible(true);
    serially(() -> invoke(keyPressed, canvas, keyCode));
  }

  private static void invoke(Method method, Object target, Object... args)
  {
    try
    {
      method.invoke(target, args);
    }
    catch (Exception e)
    {
      // Wraps checked reflection exceptions so the call fits in a Runnable.
      throw new RuntimeException(e);
    }
  }

  private static void key(int keyCode, int times) throws Exception
  {
    for (int i = 0; i < times; i++)
    {
      serially(() -> game.keyPressed(keyCode));
    }
  }

  private static void touch(int x, int y) throws Exception
  {
    serially(() -> game.pointerPressed(x, y));
  }

  private static void touchCell(int col, int row) throws Exception
  {
    int side = GameCanvas.board.getCellWidth();
    // Touches the centre of a cell. With side 40 and the board at (10, 57), cell (1, 0) is touched
    // at (70, 77).
    touch(GameCanvas.board.getStartX() + col * side + side / 2, GameCanvas.board.getStartY() + row * side + side / 2);
  }

  private static void until(Callable<Boolean> condition) throws Exception
  {
    // Gives up after ten seconds, polling every 10 ms.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.call())
    {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(10);
    }
  }

  private static Field field(String name) throws Exception
  {
    Field field = GameCanvas.class.getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  private static int cell(int col, int row)
  {
    return GameCanvas.board.getLayer().getCell(col, row);
  }

  /** From wherever the game is, back to the main screen with the right soft key. */
  private static void toMainScreen() throws Exception
  {
    // Waits until gameState is neither 3 nor 4. From state 1, a right soft key first leads to
    // state 6, and one more right soft key reaches the main screen.
    until(() -> GameCanvas.gameState != 3 && GameCanvas.gameState != 4);
    if (GameCanvas.gameState == 1)
    {
      key(-7, 1);
      until(() -> GameCanvas.gameState == 6);
    }
    key(-7, 1);
    until(() -> current() instanceof MainCanvas);
  }

  /** From the main screen, Play, then past the start screen to the level menu. */
  private static void toLevelMenu() throws Exception
  {
    toMainScreen();
    press(current(), -5);
    until(() -> current() == game);
    // A touch at the top centre of the screen reached after Play leads on to the level menu, which
    // the menu keys that follow rely on.
    touch(game.getWidth() / 2, 2);
  }

  /** Starts level n from the menu by keys, with n levels unlocked. */
  private static void startLevel(int n) throws Exception
  {
    LevelMenu.setUnlockedLevels(n);
    toLevelMenu();
    // Ten lefts bring the focus to level 1 from wherever the last visit left it; n - 1 rights then
    // reach level n.
    key(-3, 10);
    key(-4, n - 1);
    key(-5, 1);
    assertEquals(1, GameCanvas.gameState);
  }

  private static void paint() throws Exception
  {
    // Paints one frame into an off-screen image on the event thread.
    serially(() -> game.paint(Image.createImage(game.getWidth(), game.getHeight()).getGraphics()));
  }

  /** Empties the board but for a pair at (0,0) and (1,0), and matches them by touch. */
  private static void clearBoardByLastPair() throws Exception
  {
    serially(() -> {
      for (int row = 0; row < GameCanvas.board.getLayer().getRows(); row++)
      {
        for (int col = 0; col < GameCanvas.board.getLayer().getColumns(); col++)
        {
          // Leaves only two tiles of kind 1, at (0,0) and (1,0).
          GameCanvas.board.setCell(col, row, row == 0 && col < 2 ? 1 : 0);
        }
      }
    });
    touchCell(0, 0);
    touchCell(1, 0);
  }

  @Test
  public void playOpensTheStartScreenAndTheMainScreenComesBackAndExits() throws Exception
  {
    toMainScreen();
    press(current(), -5);
    until(() -> current() == game);
    assertEquals(0, GameCanvas.gameState);
    toMainScreen();
    MainCanvas main = (MainCanvas) current();
    // Down moves the focus to Exit, and fire ends the MIDlet. The MIDlet is then started again so
    // the tests that follow have one to drive.
    press(main, -2);
    press(main, -5);
    until(() -> MIDletBridge.getCurrentMIDlet() != ScrameBall.midlet);
    Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "com.sensiblemobiles.scrameBall.ScrameBall"});
    until(() -> current() instanceof MainCanvas);
  }

  @Test
  public void lockedLevelIsRefusedAndUnlockedOneStartsAtItsSizeWithoutPickingATile() throws Exception
  {
    LevelMenu.setUnlockedLevels(1);
    toLevelMenu();
    key(-3, 10);
    // The focus is on level 2, which is still locked, so fire leaves gameState at 0.
    key(-4, 1);
    key(-5, 1);
    assertEquals(0, GameCanvas.gameState);
    LevelMenu.setUnlockedLevels(2);
    // Level 2's button lies over the board's cell (2,0): the touch starts the level, picking no tile.
    touch(game.getWidth() / 2, game.getHeight() * 15 / 100 + Font.getDefaultFont().getHeight() + 5);
    assertEquals(1, GameCanvas.gameState);
    assertEquals(5, GameCanvas.board.getLayer().getColumns());
    assertEquals(4, GameCanvas.board.getLayer().getRows());
    int kind = cell(2, 0);
    // Puts a tile of the same kind next to (2,0); touching it leaves both tiles, so the touch that
    // started the level picked nothing.
    serially(() -> GameCanvas.board.setCell(3, 0, kind));
    touchCell(3, 0);
    assertEquals(kind, cell(2, 0));
    assertEquals(kind, cell(3, 0));
  }

  @Test
  public void unlockedLevelsReadBackAsSaved()
  {
    LevelMenu.setUnlockedLevels(3);
    assertEquals(3, LevelMenu.getUnlockedLevels());
    LevelMenu.setUnlockedLevels(1);
    assertEquals(1, LevelMenu.getUnlockedLevels());
  }

  @Test
  public void matchingTwoEqualTilesByKeysClearsBothAndScores50() throws Exception
  {
    startLevel(1);
    int score = field("score").getInt(game);
    // Twelve ups and twelve lefts bring the cursor to (0,0); fire picks it, and after one step
    // right, fire picks (1,0).
    key(-1, 12);
    key(-3, 12);
    key(-5, 1);
    key(-4, 1);
    key(-5, 1);
    // The second tile clears at once and scores 50. The first tile clears once the spark is done
    // and swapPhase is back at 0.
    assertEquals(0, cell(1, 0));
    assertEquals(score + 50, field("score").getInt(game));
    until(() -> cell(0, 0) == 0 && game.swapPhase == 0);
    assertEquals(6, cell(1, 3));
  }

  @Test
  public void sameTileTwiceOrATileOfAnotherKindClearsNothing() throws Exception
  {
    startLevel(1);
    // Picking the same tile more than once, then a tile of another kind, clears nothing.
    touchCell(0, 0);
    touchCell(0, 0);
    touchCell(0, 0);
    touchCell(0, 1);
    assertEquals(6, cell(0, 0));
    assertEquals(7, cell(0, 1));
    assertEquals(0, game.swapPhase);
  }

  @Test
  public void leavingWhileASparkFliesLeavesTheNextBoardWhole() throws Exception
  {
    startLevel(1);
    // Pairs (3,3) with (0,0) and starts the level again while the spark flies. After 1.5 seconds,
    // the new board's first row is still whole.
    serially(() -> GameCanvas.board.setCell(3, 3, 6));
    touchCell(0, 0);
    touchCell(3, 3);
    startLevel(1);
    Thread.sleep(1500);
    assertEquals(0, game.swapPhase);
    assertEquals(6, cell(0, 0));
    assertEquals(6, cell(1, 0));
  }

  @Test
  public void clearingTheHighestLevelUnlocksTheNextAndAddsTheBonusOnce() throws Exception
  {
    startLevel(1);
    // Fixes the remaining time so the time bonus stays within a known range.
    field("timeLeft").setInt(game, 250);
    int score = field("score").getInt(game);
    clearBoardByLastPair();
    until(() -> GameCanvas.gameState == 4);
    int afterLevelUp = field("score").getInt(game);
    // Two more paints must not add the bonus again.
    paint();
    paint();
    assertEquals(afterLevelUp, field("score").getInt(game));
    assertTrue(afterLevelUp - score >= 650 && afterLevelUp - score <= 670);
    assertEquals(2, LevelMenu.getUnlockedLevels());
    assertEquals(5, GameCanvas.board.getLayer().getColumns());
    until(() -> GameCanvas.gameState == 1);
  }

  @Test
  public void clearingLevelTenWinsAndBackGoesToTheMainScreen() throws Exception
  {
    startLevel(10);
    clearBoardByLastPair();
    until(() -> GameCanvas.gameState == 5);
    // A touch in the bottom-right corner after the win returns to the main screen.
    touch(game.getWidth() - 1, game.getHeight() - 1);
    until(() -> current() instanceof MainCanvas);
    assertEquals(0, GameCanvas.gameState);
  }

  @Test
  public void timeRunningOutEndsTheGame() throws Exception
  {
    startLevel(1);
    // One unit of time left ends the game in state 2; the right soft key then returns to the main
    // screen.
    field("timeLeft").setInt(game, 1);
    until(() -> GameCanvas.gameState == 2);
    key(-7, 1);
    until(() -> current() instanceof MainCanvas);
    assertEquals(0, GameCanvas.gameState);
  }

  @Test
  public void pauseStopsTheTimeAndResumeRunsIt() throws Exception
  {
    startLevel(1);
    // A right soft key pauses the game into state 6. The time stays the same while paused and runs
    // again after the left soft key resumes it.
    key(-7, 1);
    until(() -> GameCanvas.gameState == 6);
    int paused = field("timeLeft").getInt(game);
    Thread.sleep(1200);
    assertEquals(paused, field("timeLeft").getInt(game));
    key(-6, 1);
    assertEquals(1, GameCanvas.gameState);
    until(() -> field("timeLeft").getInt(game) < paused);
    key(-7, 1);
    until(() -> GameCanvas.gameState == 6);
    key(-7, 1);
    until(() -> current() instanceof MainCanvas);
    // The score reads 0 once the game is back on the main screen.
    assertEquals(0, field("score").getInt(game));
  }
}
