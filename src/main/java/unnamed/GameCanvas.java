/*
 * Runs the play screen of a grid tile game on a full-screen MIDP Canvas. The static gameState
 * selects what paint draws and how keys and touches act: level menu, playing, an animated
 * round-end transition, game over, level-up, win and paused. Two picks of different cells holding
 * equal values clear the second cell and launch a Spark, which paint moves to the first cell. When
 * it arrives, the first cell is cleared and an Obstacle appears there, falls, then slides off
 * screen. A Timer calls tick every 100 ms to count down time; an empty board or expired time
 * starts the round-end transition, after which advanceState applies the pendingState chosen
 * earlier.
 */
package unnamed;

import com.sensiblemobiles.scrameBall.GameConfig;
import com.sensiblemobiles.scrameBall.HudPanel;
import com.sensiblemobiles.scrameBall.LevelLoader;
import com.sensiblemobiles.scrameBall.LevelMenu;
import com.sensiblemobiles.scrameBall.MainCanvas;
import com.sensiblemobiles.scrameBall.ScrameBall;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * paint, tick, keyPressed and pointerPressed are synchronized on this canvas, and advanceState
 * runs under that lock when paint calls it; pointerDragged, startLevel and refresh are not
 * synchronized.
 */
public final class GameCanvas extends Canvas implements GameEventListener, TickListener
{
  /**
   * State codes 0 to 6 compared against gameState; they are instance fields, while gameState
   * itself is static and so shared with any code that reads GameCanvas.gameState.
   */
  private int stateMenu = 0;  
  private int statePlaying = 1;
  private int stateGameOver = 2; 
  private int stateRoundEnd = 3;
  private int stateLevelUp = 4;  
  private int stateWin = 5;
  private int statePaused = 6;   
  private Image pausedImage;
  private Image resumeImage;
  private Image win;
  private int spawnCounter = 3;  
  /**
   * True until the first key or touch in the menu state; while set, the menu shows the how-to-play
   * panel instead of the level list.
   */
  private boolean showStartScreen; 

  private HudPanel hud; 
  private int score;
  private LevelMenu levelMenu;
  /**
   * Static, so other classes can read or set it; paint, the input handlers, tick and advanceState
   * all switch on it.
   */
  public static int gameState;      
  private int rowCount;
  private int colCount;  
  private Timer tickTimer;
  /**
   * Rebuilt by startLevel and advanceState; paint and the input handlers read cell values through
   * getLayer().getCell(col, row), column first.
   */
  public static Board board;
  private Image backgroundImage, backImage;
  private int screenWidth;
  private int screenHeight;
  /**
   * Sprite sheet passed to every Board that is built.
   */
  private Image spriteImage;
  private Image gameOverImage, levelUpImage;
  private Image backButtonImage; 
  private LevelLoader levelLoader;
  /**
   * Indexed by level - 1, so its ten entries must stay in step with maxLevel; advanceState loads
   * the next level's layout from here.
   */
  private String[] levelPaths = {"/res/level/level_1.txt", "/res/level/level_2.txt", "/res/level/level_3.txt", "/res/level/level_4.txt", "/res/level/level_5.txt", "/res/level/level_6.txt", "/res/level/level_7.txt", "/res/level/level_8.txt", "/res/level/level_9.txt", "/res/level/level_10.txt"};
  /**
   * Highest level the player may choose, read from and written back to LevelMenu; advanceState
   * raises it by one when the newest unlocked level is cleared.
   */
  private int unlockedLevels = 1;
  private int level = 1; 
  /**
   * Last loaded layout; the return-to-menu path in keyPressed passes it to startLevel again.
   */
  private int[][] levelData; 
  private int maxLevel = 10; 
  private SoftKeyBar softKeys;
  private ScrameBall midlet;
  private boolean boardCleared;
  /**
   * Ticks spent on the level-up screen; tick returns to play when it reaches 20.
   */
  private int levelUpTicks;

  /**
   * Focus index cycled from 1 to 3 by the up and down keys on the game-over and paused screens.
   */
  private int menuFocus; 
  private static int topBarHeight;
  /**
   * Public static; besides the soft-key layout it sets the height at which falling obstacles stop
   * dropping.
   */
  public static int bottomBarHeight;
  public static GameCanvas instance;
  /**
   * Four slots filled by loadNumberImages; a slot stays null if its image fails to load.
   */
  private Image[] numberImages; 
  private int pointerX;
  private int pointerY;
  /**
   * Seconds left in the round; tick takes one off per ten ticks, and it is reset to 300 on game
   * over, after a cleared level and in resetGame.
   */
  private int timeLeft = 300;  
    /**
     * Fixed pools of maxObstacles slots where null means free; a new Obstacle or Spark goes into
     * the first null slot, and none is created when every slot is taken.
     */
    private Obstacle[] obstacles;
    private int maxObstacles = 10;
    private Spark[] sparks;
    /**
     * Outcome to apply once the round-end transition finishes: 1 pause, 2 next level, 3 game over,
     * 4 win; advanceState sets it to -1 afterwards.
     */
    private int pendingState;
    /**
     * Passed to each new Board; startLevel and advanceState set it together with the grid size.
     */
    private int moveLimit = 6;

  /**
   * Cursor cell for the keys; touch picks move it too, and startLevel clamps it to the grid.
   */
  private int cursorRow = 5;
  private int cursorCol = 5;
  /**
   * Value of the first picked cell; it starts at 20 and gets 20 again on return to the menu.
   */
  private int selectedCell = 20; 
  /**
   * Value of the second picked cell, reset to 15 whenever a pair is cancelled, does not match or
   * has spawned its obstacle; paint draws the connector line only while it equals selectedCell.
   */
  private int targetCell = 15; 
  /**
   * Picks made in the current pair, 0 or 1 between presses; it drops back to 0 after the second
   * pick or when the first pick lands on an empty (0) cell.
   */
  private int clickCount; 
  /**
   * Grid position of the first pick; paint clears this cell once the spark arrives there.
   */
  private int firstRow; 
  private int firstCol; 

  /**
   * Pixel top-left of the first picked cell; the spark travels to this point and the obstacle is
   * spawned here.
   */
  int firstY;
  int firstX;
  /**
   * 0 lets picks through, 1 means a spark is moving toward the first cell, 2 means it arrived and
   * the next playing frame clears the first cell and spawns the obstacle; picks are ignored unless
   * it is 0.
   */
  int swapPhase; 
  /**
   * startX and startY hold the first pick's pixel position; paint and the pick loops declare
   * locals with the same names, which shadow these fields, hence the this. prefix there.
   */
  private int startX; 
  /**
   * Pixel position of the second pick; paint shifts it along with the spark, so the moving end of
   * the connector line follows the spark.
   */
  int targetX;
  private int startY; 
  int targetY; 
  /**
   * Ticks since timeLeft last dropped, 0 to 9 between calls.
   */
  private int stepTicks; 

  public GameCanvas(ScrameBall midlet)
  {
    // Set before the sizes are read, since the canvas height the platform reports can change with
    // this mode.
    setFullScreenMode(true);
    instance = this;
    this.screenWidth = getWidth();
    this.screenHeight = getHeight();
    this.midlet = midlet;
     // 12 by 12 is the grid used until startLevel or advanceState picks a size.
     colCount = 12;
    rowCount = 12;
    hud = new HudPanel();
    softKeys = SoftKeyBar.create(this.midlet, screenWidth, screenHeight, this,this, ScrameBall.isRFWP);
    topBarHeight = softKeys.getTopHeight();
    bottomBarHeight = softKeys.getBottomHeight();
    // Height between the two soft-key bars; the how-to-play panel fills it less 10 pixels and
    // starts 6 pixels below the top bar.
    int available = screenHeight - (topBarHeight + bottomBarHeight);
    hud.setSize(ImageUtil.scaleValue(screenWidth, 96), available - 10);
    hud.setPosition(ImageUtil.scaleValue(screenWidth, 2), topBarHeight + 6);
    hud.setContent(GameConfig.HOW_TO_PLAY);

    levelMenu = new LevelMenu(screenWidth,screenHeight,rowCount,colCount,maxLevel);
    levelMenu.setLevelCount(maxLevel); 
    showStartScreen = true;
    unlockedLevels = LevelMenu.getUnlockedLevels();
// Each image load can throw IOException; the first failure skips every later step in this block,
// including the timer, the level loader and the obstacle and spark pools.
try
    {
      spriteImage = Image.createImage("/res/game/sprite.png");
      gameOverImage = Image.createImage("/res/game/gameover.png");
      // Popup images are requested at 60% of the screen width and 20% of its height, buttons at
      // 20% by 12%. Example: on a 240 by 320 screen a popup is asked for at 144 by 64.
      gameOverImage=ImageUtil.scaleImage(gameOverImage,screenWidth*60/100,screenHeight*20/100);
      win = Image.createImage("/res/game/win.png");
      win=ImageUtil.scaleImage(win,screenWidth*60/100,screenHeight*20/100);
      levelUpImage = Image.createImage("/res/game/levelUp.png");
     levelUpImage=ImageUtil.scaleImage(levelUpImage,screenWidth*60/100,screenHeight*20/100);
      backButtonImage = Image.createImage("/res/menu/back.png");
      backButtonImage = ImageUtil.scaleImage(backButtonImage,screenWidth* 20 / 100,screenHeight * 12 / 100);
      backgroundImage = Image.createImage("/res/game/background.png");
      backgroundImage = ImageUtil.scaleImage(backgroundImage, screenWidth, screenHeight);
      backImage = Image.createImage("/res/game/back.png");
     pausedImage=Image.createImage("/res/game/paused.png"); 
     pausedImage = ImageUtil.scaleImage(pausedImage,screenWidth*60/100,screenHeight*20/100);
     resumeImage = Image.createImage("/res/game/Sresume.png");
     resumeImage = ImageUtil.scaleImage(resumeImage,screenWidth* 20 / 100,screenHeight * 12 / 100);

      Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      // startTimer does nothing while a timer exists, so the calls paint makes on each menu and
      // playing frame do not stack timers.
      startTimer(); 
        
        
        levelLoader = new LevelLoader();
        numberImages= new Image[4];
        loadNumberImages();
        obstacles=new Obstacle[maxObstacles];
        sparks=new Spark[maxObstacles];
        
        

    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
    
/**
 * Loads 1.png to 4.png from /res/game, each requested at 13% of the screen width and 10% of its
 * height; each load has its own try, so one missing file leaves only its own slot null.
 */
private void loadNumberImages(){
  for (int i =0; i<4;i++){

      try
{
  numberImages[i] = Image.createImage("/res/game/" + (i+1) + ".png");
  numberImages[i] = ImageUtil.scaleImage(numberImages[i], screenWidth* 13 / 100,screenHeight * 10 / 100);
} catch (IOException e)
{
e.printStackTrace();
}
    }
}
/**
 * Builds a fresh Board for levelData. The grid size and move limit follow the menu's selected
 * level only while boardCleared is false; after a cleared board advanceState has already set them,
 * and they stand. Example: selectedIndex 2 means level 3, a 6 by 6 grid and moveLimit 6; every
 * level from 6 up gets 12 by 12.
 */
public final void startLevel(int[][] levelData)
{
    this.levelData=levelData;
    if(!boardCleared){
      if (levelMenu.selectedIndex + 1 == 1)
      {
        rowCount=4;
        colCount=4;
        moveLimit = 4;
      }
      else if (levelMenu.selectedIndex + 1 == 2)
      {
          rowCount = 4;
          colCount=5;
          moveLimit = 5;

      }
      else if (levelMenu.selectedIndex + 1 == 3)
      {
              rowCount=6;
              colCount=6;
              moveLimit = 6;
      }
      else if (levelMenu.selectedIndex + 1 == 4)
      {
              rowCount = 6;
              colCount=7;
              moveLimit = 7;
      }
      else if (levelMenu.selectedIndex + 1 == 5)
      {
              rowCount=7;
              colCount=8;
              moveLimit = 8;

      }
      else{
          colCount=12;
          rowCount=12;
          moveLimit = 12;
      }
    }


    levelMenu.setLevelCount(maxLevel); 
    unlockedLevels = LevelMenu.getUnlockedLevels();
    // Screens of at most 176 by 220 give the board a height 40 pixels larger than the canvas.
    if(screenWidth<=176 && screenHeight<=220){
      board = new Board(getWidth(),  getHeight()+40, colCount, rowCount, moveLimit, this, spriteImage,10);
    }
    else board = new Board(getWidth(),  getHeight(), colCount, rowCount, moveLimit, this, spriteImage,10);
    board.layout();  
    board.load(levelData);
    // The cursor is kept on the board, which may be smaller than the last one.
    cursorRow = Math.min(cursorRow, rowCount - 1);
    cursorCol = Math.min(cursorCol, colCount - 1);
  }
  /**
   * Draws one frame for the current state and also advances the game: in the playing state it
   * moves obstacles and sparks, detects an empty board and changes gameState, so animation speed
   * follows how often paint runs.
   */
  protected final synchronized void paint(Graphics graphics)
   {
      ScrameBall.midlet.fulladSkipAction=2;
      graphics.drawImage(backgroundImage, 0, 0, 0);
      // level is set to 1 on every menu frame; the menu key and touch handlers set it from the
      // selected entry between frames.
      if (gameState == stateMenu)
      {
          startTimer();
          level=1;
          if (showStartScreen)
          {
              graphics.drawImage(MainCanvas.popupImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
              hud.paint(graphics);
              // The clip is widened to the whole screen so the prompt below is not limited by any
              // clip set earlier in this frame.
              graphics.setClip(0 , 0, screenWidth, screenHeight);
              graphics.drawString("Press any key / touch", screenWidth / 2, screenHeight - softKeys.getBottomHeight() - 5, Graphics.BOTTOM | Graphics.HCENTER);
          }
          else
          {
              graphics.setColor(0xffffff);
              levelMenu.paint(graphics);
          }
          softKeys.draw(graphics, 0, 0);
          softKeys.setActive(false);
          graphics.drawImage(backButtonImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);


      }
            else if (gameState == statePlaying)
            {
                
                startTimer(); 

                // Walks the grid, adding one cell width per column and one cell height per row,
                // only to find the cursor cell's pixel origin for its highlight.
                int startX = board.getStartX();  
                int startY = board.getStartY();  
                int tileHeight = board.getCellHeight();  
                int tileWidth = board.getCellWidth();  


                for (int row = 0; row < rowCount; row++) {
                    for (int col = 0; col < colCount; col++) {
                        


                        if (row == cursorRow && col == cursorCol) {
                            // The highlight is a filled rectangle one tenth of a cell larger on
                            // each axis, drawn before board.draw is called. Example: 30 pixel
                            // cells give thickness 3, a rectangle starting 1 pixel up and left and
                            // 33 pixels across. With touch it shows only on a non-empty cell.
                            int borderThickness = board.getCellWidth() / 10;
                            int borderColor = 0xA0;
                            if (MainCanvas.touchEnabled) {
                                if (board.getLayer().getCell(col, row) > 0) {

                                    graphics.setColor(borderColor);
                                    graphics.fillRect(startX - borderThickness / 2, startY - borderThickness / 2,
                                            board.getCellWidth() + borderThickness, board.getCellHeight() + borderThickness);


                                }
                            }else{
                                graphics.setColor(borderColor);
                                graphics.fillRect(startX - borderThickness / 2, startY - borderThickness / 2,
                                        board.getCellWidth() + borderThickness, board.getCellHeight() + borderThickness);
                            }

                        }
                        startX += tileWidth;  
                    }
                    startY += tileHeight; 
                    startX = board.getStartX();
                }
                // Each obstacle drops 20 pixels per frame until its top reaches bottomLimit less
                // its frame height, the bottom bar height and 20. It then animates and slides 15
                // pixels per frame: right for kinds 2, 3, 8 and 10, left for the rest. Once it is
                // more than its width plus 10 pixels past either edge, its slot is freed.
                for (int i = 0; i < maxObstacles; i++) {
                    if(obstacles[i]!=null){
                        obstacles[i].paint(graphics);
                        if(obstacles[i].y < obstacles[i].bottomLimit-(obstacles[i].frames[0].getHeight()+bottomBarHeight+20)){
                            obstacles[i].y+=20;
                        }else{
                            obstacles[i].update();
                            if(obstacles[i].kind==2||obstacles[i].kind==8||obstacles[i].kind==10||obstacles[i].kind==3){
                                obstacles[i].x+=15;
                            }else obstacles[i].x -= 15;
                        }
                        if (obstacles[i].x < -obstacles[i].width - 10 || obstacles[i].x > screenWidth+obstacles[i].width+10 ) {
                            obstacles[i] = null;
                        }
                    }
                }

                // A board found empty on an earlier frame ends the round here. All obstacles are
                // dropped and the transition starts with pendingState 2 for the next level, or 4
                // for the win on the last level. The emptiness scan below sets boardCleared, so
                // this takes effect on the following frame.
                if(boardCleared)
                {
                    for (int i = 0; i < maxObstacles; i++) {
                        if(obstacles[i]!=null){
                            obstacles[i]=null;
                        }
                        if(i == maxObstacles-1){
                            gameState = stateRoundEnd;
                            if(level < maxLevel) {
                                pendingState = 2;
                            }else{
                                pendingState = 4; 
                            }
                        }
                    }
                }

                // The board counts as empty only when every cell of the current grid reads 0; the
                // scan stops at the first non-zero cell.
                boolean boardEmpty = true;
                for (int r = 0; r < rowCount; r++) {
                    for (int c = 0; c < colCount; c++) {
                        if (board.getLayer().getCell(c, r) != 0) {
                            boardEmpty = false;
                            break;
                        }
                    }
                    if (!boardEmpty) break;
                }
                if (boardEmpty) {
                    boardCleared = true;
                }
                // Second half of a match, run on the frame after the spark reaches the first cell:
                // that cell is cleared, every spark is removed, and an obstacle carrying the
                // matched value takes the first free slot at the first cell's position.
                if(swapPhase==2){
                    board.setCell(firstCol, firstRow, 0);
                    for (int i = 0; i < maxObstacles; i++) 
                    {
                        if (sparks[i] != null) 
                        {
                            sparks[i] = null;
                        }
                    }
                    for (int j = 0; j< maxObstacles; j++) 
                    {
                        if (obstacles[j] == null) 
                        {
                            obstacles[j] = new Obstacle(firstX,firstY,screenWidth,screenHeight,targetCell);
                            break;
                        }

                    }
                    targetCell=15;

                    swapPhase = 0;
                }
                // The board is drawn over the highlight and the obstacles, and under the sparks
                // and text that follow.
                if (board != null) board.draw(graphics);
                // Each spark cycles frames 0 to 2, moving on every 10 frames. While swapPhase is 1
                // it moves by its speed toward firstX and firstY, vertically until y matches and
                // then horizontally, with targetX and targetY moving alongside; when both match,
                // swapPhase becomes 2.
                for (int i = 0; i < maxObstacles; i++) 
                {
                    if (sparks[i] != null) 
                    {
                        sparks[i].paint(graphics);
                        sparks[i].counter++;
                        if (sparks[i].counter % 10 == 0) {
                            sparks[i].frame++;
                        }
                        if (sparks[i].frame == 3) {
                            sparks[i].frame = 0;
                            sparks[i].counter = 0;
                        } if(swapPhase==1 ) {


                        if (sparks[i].y != firstY) {
                            if (sparks[i].y > firstY) {
                                sparks[i].y -= sparks[i].speed;
                                targetY -= sparks[i].speed;
                            } else {
                                sparks[i].y += sparks[i].speed;
                                targetY += sparks[i].speed;
                            }
                        } else {
                            if (sparks[i].x != firstX) {

                                if (sparks[i].x > firstX) {
                                    sparks[i].x -= sparks[i].speed;
                                    targetX -= sparks[i].speed;
                                } else {
                                    sparks[i].x += sparks[i].speed;
                                    targetX += sparks[i].speed;
                                }
                            } else {
                                swapPhase = 2;
                            }

                        }
                    }
                }
                }

                // Score, level and remaining seconds share one row just below the top soft-key
                // bar.
                graphics.setColor(0xA0);
                graphics.drawString("Score:"+score,0,softKeys.getTopHeight()+4, Graphics.TOP|Graphics.LEFT);
                graphics.drawString("Level:"+level, screenWidth/2, softKeys.getTopHeight()+4, Graphics.TOP|Graphics.HCENTER);
                graphics.drawString("Time:"+timeLeft,screenWidth,softKeys.getTopHeight()+4, Graphics.TOP|Graphics.RIGHT);
                softKeys.draw(graphics, 0, 0);
                softKeys.setActive(false);

              // With touch the back image sits bottom-right, where the touch handler tests for it;
              // without touch a text label marks the right soft key.
              if(MainCanvas.touchEnabled){
                  graphics.drawImage(backButtonImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
              }else{
                  graphics.setColor(0xffffff);
                  graphics.drawString("Back",screenWidth-2, screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
              }

                // While a matched pair is in flight, draws an L-shaped line between cell centres:
                // a horizontal one on the first cell's row from the first cell to targetX, and a
                // vertical one from targetY to that row. Half the cell height is the offset on
                // both axes.
                if(selectedCell == targetCell) {
                    graphics.drawLine(targetX + board.getCellHeight() / 2, this.startY + board.getCellHeight() / 2, this.startX + board.getCellHeight() / 2, this.startY + board.getCellHeight() / 2);
                    graphics.drawLine(targetX + board.getCellHeight() / 2, targetY + board.getCellHeight() / 2, targetX + board.getCellHeight() / 2, this.startY + board.getCellHeight() / 2);
                }
            // A level beyond maxLevel switches to the win screen from inside the playing state.
            if (level >= maxLevel+1)
            {

                gameState = stateWin;

            }

        }
        else if (gameState == stateRoundEnd)
        {
            // The transition is animated by softKeys; once drawTransition reports it is done,
            // advanceState applies pendingState within this same paint.
            softKeys.setActive(true);
            boolean stillTransitioning = softKeys.drawTransition(graphics);
            if (!stillTransitioning) {
                advanceState(SoftKeyBar.ACTION_ROUND_END);
            }
        }
        else if (gameState == stateGameOver)
        {
            // The back image sits below the game-over popup at the right, at the spot
            // pointerPressed tests for it.
            graphics.drawImage(MainCanvas.popupImage, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(gameOverImage, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(backImage, screenWidth-10,screenHeight/2+gameOverImage.getHeight()+5, Graphics.TOP |Graphics.RIGHT);
            softKeys.draw(graphics, 0, 0);
            softKeys.setActive(false);
        }
        else if (gameState == stateLevelUp)
        {
            graphics.drawImage(MainCanvas.popupImage, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(levelUpImage, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
            softKeys.draw(graphics, 0, 0);
            softKeys.setActive(false);
        }
        else if (gameState == stateWin)
        {
            graphics.drawImage(MainCanvas.popupImage, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(win, screenWidth/2, screenHeight/2,  Graphics.HCENTER | Graphics.VCENTER);
            softKeys.draw(graphics, 0, 0);
            softKeys.setActive(false);
            if(MainCanvas.touchEnabled){
                graphics.drawImage(backButtonImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            }else{
                graphics.setColor(0xffffff);
                graphics.drawString("Menu",screenWidth,screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
            }
        }
       else if (gameState == statePaused)
       {
         graphics.drawImage(MainCanvas.popupImage, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
         graphics.drawImage(pausedImage, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
         softKeys.draw(graphics, 0, 0);
         softKeys.setActive(false);
         // Resume sits bottom-left and Back bottom-right; pointerPressed turns touches on them
         // into the left (-6) and right (-7) soft keys. Without touch, a black 15 pixel strip lies
         // behind the two labels.
         if(MainCanvas.touchEnabled){
             graphics.drawImage(backButtonImage, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
             graphics.drawImage(resumeImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
         }else{
             graphics.setColor(0x000000);
             graphics.fillRect(0,screenHeight-15,screenWidth,15);
             graphics.setColor(0xffffff);
             graphics.drawString("Menu",screenWidth,screenHeight, Graphics.BOTTOM|Graphics.RIGHT);
             graphics.drawString("Resume",0,screenHeight, Graphics.BOTTOM|Graphics.LEFT);
         }
        }
    }
  /**
   * Resets per-game values only, a half-made pick included. Level, board and the selected cells are
   * reset by the caller.
   */
  private void resetGame()
    {
        score = 0;
        timeLeft = 300; 

        targetCell=15;
        spawnCounter=20;
        targetY=0;
        startY=0;
        targetX=0;
        startX=0;
        swapPhase=0;
        // Fresh empty pools replace the old ones, so any sparks and obstacles still on screen are
        // gone from the next frame.
        sparks=new Spark[maxObstacles];
        obstacles=new Obstacle[maxObstacles];
        clickCount = 0;
    }

    /**
     * Handles a key for the current state, then the -6 and -7 soft keys in every state, then
     * passes the key to softKeys and repaints. pointerPressed also calls it with -6 or -7 to turn
     * a touch on a button into a soft key press.
     */
    protected final synchronized void keyPressed(int keyCode)
    {
        if (gameState == statePlaying)
        {
            // -1 up, -2 down, -3 left, -4 right, -5 fire
            if (keyCode == -1)
            {
                // The first flag passed to softKeys marks the top row and the second the bottom
                // row; left and right clear both.
                if (cursorRow > 0) cursorRow--;
                if (cursorRow == 0) softKeys.setScrollState(true, false);
                else softKeys.setScrollState(false, false);
            }
            else if (keyCode == -2)
            {
                if (cursorRow < rowCount - 1) cursorRow++;
                if (cursorRow == rowCount - 1) {
                    softKeys.setScrollState(false, true);
                } else softKeys.setScrollState(false, false);
            }
            else if (keyCode == -3)
            {
                if (cursorCol > 0) {
                    cursorCol--;


                }
                softKeys.setScrollState(false, false);
            } else if (keyCode == -4) {
                if (cursorCol < colCount - 1) {
                    cursorCol++;

                }
                softKeys.setScrollState(false, false);
            }
            else if (keyCode == -5)
            {
                // The loop walks to the cursor cell only to get its pixel origin, then leaves
                // through break findCell whatever happens there.
                if(swapPhase == 0) {
                    int startX = board.getStartX();
                    int startY = board.getStartY();
                    int tileHeight = board.getCellHeight();
                    int tileWidth = board.getCellWidth();


                    findCell:
                    for (int row = 0; row < rowCount; row++) {
                            for (int col = 0; col < colCount; col++) {
                                if (row == cursorRow && col == cursorCol) {
                                    // The first press stores the cell's value and position, and a
                                    // press on an empty (0) cell is dropped. The second press
                                    // reads the target: the same cell again cancels, and a
                                    // different value cancels the pair by setting targetCell to
                                    // 15. Example: picking two different cells both holding 7
                                    // leaves both fields at 7, so the match branch below runs.
                                    clickCount++;

                                    if (clickCount == 1) {
                                        selectedCell = board.getLayer().getCell(cursorCol, cursorRow);
                                        if (selectedCell == 0) {
                                            clickCount = 0;
                                        }
                                        firstY = startY;
                                        this.startY = startY;
                                        firstX = startX;
                                        this.startX = startX;
                                        firstRow = row;
                                        firstCol = col;
                                    } else if (clickCount == 2) {
                                        targetCell = board.getLayer().getCell(cursorCol, cursorRow);
                                        targetX = startX;
                                        targetY = startY;
                                        clickCount = 0;
                                        if (firstRow == row && firstCol == col) {
                                            targetCell = 15;
                                            break findCell;
                                        }
                                        if (selectedCell != targetCell) {
                                            selectedCell = targetCell;
                                            targetCell = 15;
                                        }
                                    }
                                    // On a match the second cell is cleared at once, 50 points are
                                    // added and a spark carrying the value starts at the second
                                    // cell; paint then moves it to the first cell and clears that
                                    // one too.
                                    if (selectedCell != 0 || targetCell != 0) {
                                        if (selectedCell == targetCell) {
                                            board.setCell(cursorCol, cursorRow, 0);
                                            System.out.println("inside the collision key pressed==");
                                            swapPhase = 1;
                                            score += 50;
                                            for (int i = 0; i < maxObstacles; i++) {
                                                if (sparks[i] == null) {
                                                    sparks[i] = new Spark(startX, startY, screenWidth, screenHeight, targetCell);
                                                    break findCell;
                                                }
                                            }
                                        } else {
                                            cursorRow = row;
                                            cursorCol = col;
                                        }
                                        break findCell;
                                    }
                                    break findCell;
                                }

                                startX += tileWidth;
                            }
                            startY += tileHeight;
                            startX = board.getStartX();
                        }

                }
                if (menuFocus == 1) {

                } else if (menuFocus == 2) {


                }
            }

        }else if (gameState == stateMenu)
        {
            
            // The focus index is read before the key is handled, so the scroll flags follow the
            // focus from before this key: above 8 sets the bottom flag, 0 or below the top flag.
            int focusedButton = levelMenu.getFocusIndex();
            // The first key only dismisses the start screen; later keys go to the level list, and
            // level follows its selection.
            if (showStartScreen)
            {
                showStartScreen = false;
            } else {
                
                levelMenu.handleKey(keyCode);
                level = levelMenu.selectedIndex + 1;
            
            } if(focusedButton>8){
                softKeys.setScrollState(false, true); 
            } else if(focusedButton<=0){
                softKeys.setScrollState(true, false); 
            } else { softKeys.setScrollState(false, false); }
        }
        else if (gameState == stateRoundEnd) 
            
        {
            softKeys.handleKey(keyCode); 
        } else if (gameState == stateGameOver || gameState == statePaused)
            {

                // menuFocus wraps within 1 to 3: up from 1 goes to 3, down from 3 goes to 1. Focus
                // 1 sets the top scroll flag and 3 the bottom one, while 2 leaves the flags as
                // they were.
                if (keyCode == -1) {
                    if (menuFocus <= 1) { menuFocus = 3; } else  menuFocus--;

                    if (menuFocus == 1) { softKeys.setScrollState(true, false); }
                    else if (menuFocus == 2) {}
                    else if (menuFocus == 3) { softKeys.setScrollState(false, true); }
                    else softKeys.setScrollState(false, false);

                } else if (keyCode == -2) {

                    if (menuFocus >= 3) { menuFocus = 1; } else  menuFocus++;

                    if (menuFocus == 1) { softKeys.setScrollState(true, false); }
                    else if (menuFocus == 2) {}
                    else if (menuFocus == 3) { softKeys.setScrollState(false, true); }
                    else softKeys.setScrollState(false, false);

                }

        } if (keyCode == -7) // right soft key
        {
            // During play the right soft key does not pause at once: it starts the round-end
            // transition with pendingState 1, which advanceState turns into the paused state. The
            // tick timer is stopped unless a spark is in flight, and the left soft key on the
            // paused screen starts a new one.
            if (gameState == statePlaying)
            {
                gameState = stateRoundEnd;
                pendingState = 1;
                if (swapPhase != 1) { 
                    System.out.println("call logo");
                        if (tickTimer != null)
                        {
                            tickTimer.cancel();
                            tickTimer = null;
                        }

                    }

            } else {
                // From pause or win the game goes back to the menu, the last loaded levelData is
                // rebuilt into a fresh board, and then the per-game values and the pick are
                // cleared; game over goes back without rebuilding the board.
                if ((gameState == statePaused) || (gameState == stateWin)){
                    gameState = stateMenu;      
                    ScrameBall.midlet.callMainCanvas();
                    score = 0;
                    level = 1;
                    startLevel(levelData);
                    resetGame();
                    clickCount = 0;
                    targetCell = 15;
                    selectedCell = 20; 
                    boardCleared = false;
                } else if (gameState == stateGameOver) {
                    gameState = stateMenu;
                    ScrameBall.midlet.callMainCanvas();
                    resetGame();
                }
                else { ScrameBall.midlet.callMainCanvas(); }
            }
        }else if (keyCode == -6) { // left soft key
            if (gameState == statePaused){

                gameState = statePlaying;
                startTimer(); 
            }
        }
        // Every key, the soft keys just handled included, also reaches softKeys.
        softKeys.handleKey(keyCode); 
        repaint(); 
    }

  protected final void keyReleased(int key) { }

  /**
   * Tests touch regions state by state. Hits on the back and resume buttons become keyPressed(-7)
   * or keyPressed(-6) and return at once, as keyPressed already repaints.
   */
  protected final synchronized void pointerPressed(int pointX, int pointY)
   {
        // A touch that starts a level from the menu does not also pick a tile.
        int stateAtPress = gameState;
        if (gameState == stateMenu) {
            // The bottom-right back button on the menu acts as the right soft key.
            if (pointY > screenHeight-backButtonImage.getHeight() && pointY < screenHeight) {
                if (pointX > screenWidth - backButtonImage.getWidth() && pointX < screenWidth) {
                    keyPressed(-7);
                    return;
                }
            }
            // Otherwise the first touch only dismisses the start screen; later touches select in
            // the level list, and level follows its selection.
            if (showStartScreen)
            {
                showStartScreen = false;
            }
            else
            {   
                levelMenu.handlePointer(pointX, pointY);
                level = levelMenu.selectedIndex + 1;
            }
        }
        if(gameState == stateGameOver) {
            // The hit box matches where paint draws backImage: its top at half the screen height
            // plus the popup height plus 5, its right edge 10 pixels from the screen edge.
            if (pointY > screenHeight / 2 + gameOverImage.getHeight() + 5 && pointY < screenHeight / 2 + gameOverImage.getHeight() + 5 + backImage.getHeight()) {
                if (pointX < screenWidth - 10 && pointX > screenWidth - 10 - backImage.getWidth()) {
                    gameState = stateMenu;
                    ScrameBall.midlet.callMainCanvas();
                    resetGame();
                }
            }
        }
        if(gameState == stateRoundEnd) {
            softKeys.handlePointer(pointX, pointY);
        }
       if(gameState == statePaused) {
           if (pointY > screenHeight-resumeImage.getHeight() && pointY < screenHeight){
               if(pointX>0&&pointX<resumeImage.getWidth()) {
                   keyPressed(-6);
                   return;
               } else if(pointX > screenWidth-backButtonImage.getWidth()&& pointX < screenWidth) {
                   keyPressed(-7);
                   return;
               }
           }
       }else if(gameState == stateWin){
           // The win screen has no resume button; its back button band uses the resume image's
           // height.
           if (pointY > screenHeight-resumeImage.getHeight() && pointY < screenHeight){
               if( pointX > screenWidth-backButtonImage.getWidth()&& pointX < screenWidth) {
                   keyPressed(-7);
                   return;
               }
           }
       }
        if (gameState == statePlaying && stateAtPress == statePlaying)
        {
            pointerX = pointX;
            pointerY = pointY;

            // Picks follow the fire-key logic in keyPressed, but the cell is found by testing the
            // pointer against each cell's pixel box with both bounds inclusive, and a non-empty
            // first pick also moves the cursor there. Example: a board starting at x 10 with 30
            // pixel cells puts x 39 in column 0 and x 40 in column 1.
            if(swapPhase == 0) {
                int startX = board.getStartX();
                int startY = board.getStartY();
                int tileHeight = board.getCellHeight();
                int tileWidth = board.getCellWidth();

                findCell:
                for (int row = 0; row < rowCount; row++) {
                        for (int col = 0; col < colCount; col++) {
                            if (pointerX >= startX && pointerX <= startX + board.getCellWidth() - 1 &&
                                    pointerY >= startY && pointerY <= startY + board.getCellHeight() - 1) {
                                clickCount++;

                                if (clickCount == 1) {
                                    selectedCell = board.getLayer().getCell(col, row);  
                                    if (selectedCell != 0) {
                                        cursorRow = row;
                                        cursorCol = col;
                                    }
                                    if (selectedCell == 0) {
                                        clickCount = 0;
                                    }
                                    firstY = startY;
                                    this.startY = startY;
                                    firstX = startX;
                                    this.startX = startX;
                                    firstRow = row;
                                    firstCol = col;
                                } else if (clickCount == 2) {
                                    targetCell = board.getLayer().getCell(col, row);
                                    targetX = startX;
                                    targetY = startY;
                                    clickCount = 0;
                                    if (firstRow == row && firstCol == col) {
                                        targetCell = 15; 
                                        break findCell;
                                    }
                                    if (selectedCell != targetCell) {
                                        selectedCell = targetCell;
                                        targetCell = 15;
                                    }
                                }
                                if (selectedCell != 0 || targetCell != 0) {
                                    if (selectedCell == targetCell) {
                                        board.setCell(col, row, 0);
                                        swapPhase = 1;
                                        score += 50;
                                        for (int i = 0; i < maxObstacles; i++) {
                                            if (sparks[i] == null) {
                                                sparks[i] = new Spark(startX, startY, screenWidth, screenHeight, targetCell);
                                                break findCell;
                                            }
                                        }
                                    } else {
                                        cursorRow = row;
                                        cursorCol = col;
                                    }
                                    break findCell;
                                }
                                break findCell;

                            }
                            startX += tileWidth;
                        }
                        startY += tileHeight;
                        startX = board.getStartX();
                }
            }
                // A touch in the top or bottom soft-key bar, left of the back button's width, sets
                // the matching scroll flag; a touch anywhere else clears both.
                if (pointerY > 0 && pointerY < softKeys.getTopHeight()) {
                    if (pointerX > 0 && pointerX < screenWidth - backButtonImage.getWidth()) {
                        softKeys.setScrollState(true, false);
                    }
                } else if (pointerY > screenHeight - softKeys.getBottomHeight() && pointerY < screenHeight) {
                    if (pointerX > 0 && pointerX < screenWidth - backButtonImage.getWidth()) {
                        softKeys.setScrollState(false, true);
                    }
                } else softKeys.setScrollState(false, false);
                // The back button is tested after the pick loop has run for this touch.
                if (pointerY > screenHeight - backButtonImage.getHeight() && pointerY < screenHeight) {
                    if (pointerX > screenWidth - backButtonImage.getWidth() && pointerX < screenWidth) {
                        keyPressed(-7);
                        return;
                    }
                }
            }


            // Touches that did not return above reach softKeys in every state, and a repaint is
            // requested.
            softKeys.handlePointer(pointX, pointY);

        repaint();                 
  }

  protected final void pointerReleased(int pointX, int pointY)
  {
   super.pointerReleased(pointX, pointY);
  }

  /**
   * Dragging scrolls the level list only in the menu, and only the vertical position is passed on.
   */
  protected final void pointerDragged(int posX, int posY)
  {
    super.pointerDragged(posX, posY);
    if (gameState == stateMenu)
    {
      levelMenu.handleDrag(posY);
    }
  }

  /**
   * Schedules a TickTask made for this canvas on a new Timer, with no delay and a 100 ms period.
   * The null check keeps it to one timer; the right soft key during play cancels it and sets it
   * back to null.
   */
  private void startTimer()
  {
    if (tickTimer == null)
    {
      tickTimer = new Timer();  
      tickTimer.schedule(new TickTask(this), 0, 100);
    }
   
  }

  /**
   * This is called every 100 ms by the timer. 20 ticks gives the level-up screen 2 seconds. 10
   * ticks take 1 second off timeLeft. At 0 the round ends with pending game over. It runs on the
   * timer's thread, so it holds the canvas lock, as paint and the key and touch handlers do.
   */
  public final synchronized void tick()
  {
      if (gameState == stateLevelUp) {
          levelUpTicks++;
          if(levelUpTicks==20){
              // boardCleared stays true through the level-up screen and is cleared only here, as
              // play resumes; startLevel relies on it to keep the size advanceState chose.
              boardCleared = false;
              gameState = statePlaying;
              levelUpTicks =0;
          }

      }
      if (gameState == statePlaying) {
            stepTicks++;
            if (stepTicks == 10) {
                timeLeft--;
                stepTicks = 0;
            }
            // Running out of time goes through the same round-end transition as a cleared board,
            // with pendingState 3 for game over.
            if (timeLeft <= 0)
            {
                gameState = stateRoundEnd; 
                pendingState = 3;
            }
        }
    }
   /**
    * Applies pendingState once the round-end transition ends. When fulladSkipAction is 1, the
    * deferred state only goes to MainCanvas.adListener and nothing here changes; paint stores 2
    * there at the start of each frame. After any outcome pendingState becomes -1 and a repaint is
    * requested.
    */
   public final void advanceState(int deferredState) {
        if(ScrameBall.midlet.fulladSkipAction==1){
         MainCanvas.adListener.onAction(deferredState);
        }else{
       if (pendingState == 1) {
                
                gameState = statePaused; 
            }
            else if (pendingState == 2)
            {
                // The time bonus is added once for the level cleared, before the time is reset.
                score += (300 - timeLeft) * 10;
                timeLeft = 300; 

            
            // The grid for the next level, level + 1, uses the same table as startLevel. Example:
            // leaving level 2 gives level 3 a 6 by 6 grid with moveLimit 6.
            if (level + 1 == 1)
            {
                rowCount=4;
                colCount=4;
                moveLimit = 4;
            }
            else if (level + 1 == 2)
            {
                rowCount = 4;
                colCount=5;
                moveLimit = 5;

            }
            else if (level + 1 == 3)
            {
                rowCount=6;
                colCount=6;
                moveLimit = 6;
            }
            else if (level + 1 == 4)
            {
                rowCount = 6;
                colCount=7;
                moveLimit = 7;
            }
            else if (level + 1 == 5)
            {
                rowCount=7;
                colCount=8;
                moveLimit = 8;

            }
            else{
                rowCount=12;
                colCount=12;
                moveLimit = 12;
            }
            // This board is replaced by startLevel whenever a next level is loaded.
            unlockedLevels = LevelMenu.getUnlockedLevels();
                board = new Board(getWidth(), getHeight(), colCount, rowCount, moveLimit, this, spriteImage, 10);
            // Clearing the newest unlocked level unlocks one more and saves it to LevelMenu;
            // replaying an older level only moves on. Either way the next layout is loaded at the
            // new grid size, 100 points are added and startLevel rebuilds the board. Example:
            // unlockedLevels 3 and level 3 become 4 and 4.
            if(unlockedLevels<maxLevel){
                    if (level == unlockedLevels)
                    {
                        unlockedLevels++;
                        level++;
                        LevelMenu.setUnlockedLevels(unlockedLevels); 
                        levelData = levelLoader.load(levelPaths[level-1], colCount, rowCount);
                        score+=100;
                        startLevel(levelData);
                    } else{
                        level++;
                        if(level>maxLevel){
                            gameState = stateWin;
                        }else{
                            levelData = levelLoader.load(levelPaths[level-1], colCount, rowCount);
                            score+=100;
                            startLevel(levelData);
                        }
                    }
                }else{
                    level++;
                    if(level>maxLevel){
                        gameState = stateWin;
                    }else{
                        levelData = levelLoader.load(levelPaths[level-1], colCount, rowCount);
                        score+=100;
                        startLevel(levelData);
                    }
                }

                gameState = stateLevelUp;

            } else if (pendingState == 3) {
                
                gameState = stateGameOver;
                timeLeft = 300; 

            }else if (pendingState == 4) {

                gameState = stateWin;
            }

            pendingState = -1; 
            repaint();
        } }

    /**
     * Only requests a repaint; the frame itself is drawn later by paint, under the canvas lock.
     */
    public final void refresh()
    {
        repaint(); 
    }

}
