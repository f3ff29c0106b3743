package world.piece.skin.chess;

import aiai.core.graphics.AgentColour;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.skin.DisplayFlag;
import aiai.core.world.topology.Topology;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import world.piece.skin.BasePieceSkin;

/**
 * Chess men drawn from the Unicode chess glyphs: a solid figure in the owner's colour with a dark
 * outline. Piece index 0..5 is King, Queen, Rook, Bishop, Knight, Pawn; owner 0 is neutral.
 */
public class ChessImageSkin extends BasePieceSkin
{
  private static final List<String> PIECE_NAMES = Arrays.asList("King", "Queen", "Rook", "Bishop", "Knight", "Pawn");
  /**
   * The letters line up by index with PIECE_NAMES.
   */
  private static final String FALLBACKS = "KQRBNP";
  // Solid figures start at U+265A, outlined ones at U+2654, both in King..Pawn order
  private static final int SOLID = 0x265A;
  private static final int OUTLINE = 0x2654;

  /** Colour per owner, or null to use the agent colours */
  private final Color[] colours;

  public ChessImageSkin()
  {
    this(null);
  }

  public ChessImageSkin(Color[] colours)
  {
    this.colours = colours;
  }

  @Override
  public int createGraphics(Topology t, int width, int height, Map<String, ImageSet> imageSets, int numPlayers,
      EnumSet<DisplayFlag> flags)
  {
    AgentColour[] agents = AgentColour.values();
    // When colours are given, owners run from 0 to colours.length-1. Otherwise they follow
    // numPlayers or the agent colours, owner 0 included.
    int maxAgents = colours != null ? colours.length - 1 : (numPlayers > 0 ? numPlayers : agents.length - 1);
    for (int who = 0; who <= maxAgents; who++)
    {
      Color fill = colours != null ? colours[who] : agents[who].pieceColour;
      // Custom colours get an edge two steps darker than the fill.
      Color edge = colours != null ? fill.darker().darker() : agents[who].lowlightColour;
      for (int piece = 0; piece < PIECE_NAMES.size(); piece++)
      {
        char fallback = FALLBACKS.charAt(piece);
        // The solid and outlined figures take the same two colours in swapped roles, and share the
        // same letter fallback.
        BufferedImage img = FontUtilities.createPieceImage(SOLID + piece, fallback, 0.9, edge, fill, width, height);
        BufferedImage outline = FontUtilities.createPieceImage(OUTLINE + piece, fallback, 0.9, fill, edge, width, height);
        // The outline is drawn over the solid figure, so it must come second.
        img.getGraphics().drawImage(outline, 0, 0, null);
        imageSets.put(key(who, piece), new ImageSet(-width / 2, -height / 2, 16, img));
      }
    }
    return width;
  }

  /**
   * The key of the owner's man named by the piece's class (e.g. a Knight gives index 4).
   */
  @Override
  public String[] displayKeys(Object state)
  {
    // A null state or an unknown class name gives -1.
    int piece = state == null ? -1 : PIECE_NAMES.indexOf(state.getClass().getSimpleName());
    // A -1 is clamped to 0, so such pieces show the King image.
    return new String[] { super.displayKeys(state)[0] + "@" + Math.max(0, piece) };
  }

  public static String key(int who, int pieceIndex)
  {
    // who comes first and the piece second, the opposite argument order from
    // SquareCounterSkin.key.
    return ChessImageSkin.class.getSimpleName() + "#" + who + "@" + pieceIndex;
  }
}
