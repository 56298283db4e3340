package com.sensiblemobiles.scrameBall;

/**
 * Text only; the tests check the 50-point match score it states.
 */
public class GameConfig
{
  /** The how-to-play text of the game's start screen. */
  public static final String HOW_TO_PLAY = "Pick a tile, then another tile of the same colour: "
      + "both are cleared and you score 50. Clear the board before the time runs out to reach the "
      + "next level. Arrow keys move, fire picks; or touch a tile.";
}
