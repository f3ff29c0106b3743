/*
 * Produces everything a viewer shows for a ChessEngine: the status text, the list of drawable
 * items keyed by image name, and an HTML tooltip for a cell. drawables first registers any missing
 * piece images with the Drawer passed as the resolver, using each skin's key. It then lists
 * DrawableItems that refer to those keys. Text overlays are cached in the same Drawer as three
 * layered images under a "text#rgb" key. Which extras appear depends on flags in game.data.
 */
package game.chess;

import aiai.core.domain.game.Game;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.chess.end.EndCondition;
import game.chess.end.ThreeChecks;
import game.chess.eval.SearchtimeEvaluator;
import game.chess.piece.Piece;
import game.chess.piece.PieceSet;
import game.chess.piece.PieceState;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class DefaultStateDisplay implements StateDisplay {

	@Override
	public final String stateDescription(ChessEngine game, ViewerType viewerType, int viewer) {
		if (game.isTerminal()) {
			// A terminal game must never have winner 0. A draw is a negative winner whose negation
			// indexes Game.STATE_DESCRIPTIONS, so winner -1 reads entry 1, while a positive winner
			// is a player number.
			if (game.winner==0) throw new UnsupportedOperationException("Use negative winner to show draw");
			if (game.winner<=0) return Game.STATE_DESCRIPTIONS[-game.winner] + "\n" + game.reason;
			String pname = game.getPlayerName(game.winner);
			return pname + " won\n\n" + game.reason;
		}
		StringBuilder sb =new StringBuilder();
		// The move number is historyCount()+1, so the opening position reads "1. ".
		sb.append(game.historyCount()+1).append(". ").append(game.getOwnerName()).append(" to move");
		if (game.isInCheck()) {
			sb.append("\nCheck!");
		}
		boolean is3Check=false;
		for (EndCondition endCondition : game.data.endConditions) {
			// The test compares simple class names rather than using instanceof, so a subclass
			// with a different name does not switch on the check counts.
			if (endCondition.getClass().getSimpleName().equals(ThreeChecks.class.getSimpleName())) {
				is3Check=true;
			}
		}
		if (is3Check) {
			sb.append("\nWhite checked: ").append(game.checks[1])
				.append(", Black checked: ").append(game.checks[2]);
		}
		// The mid share is current/total*100 and the end share is the rest. With cpv=30 and tpv=40
		// it shows mid->75.00% and end->25.00%. A zero total gives NaN or Infinity in floating
		// point rather than an exception.
		if (game.data.showHeuristics || game.data.debug) {
			// show numerical value of heuristics to help the human designer understand.
			// show current vs total piece value to understand position of game in phase
			sb.append("\nPhase: mid->" + String.format("%.2f", (game.currentPieceValues*100.0)/game.totalPieceValues) + "%"
					+ ", end->" + String.format("%.2f", (100.0 - (game.currentPieceValues*100.0)/game.totalPieceValues)) + "%");
			sb.append("\nPhase: cpv=" + String.format("%.2f", game.currentPieceValues) +
					", tpv=" + String.format("%.2f", game.totalPieceValues));
			sb.append("\nDebug: ");
			if (game.lastCapture!=null) {
				sb.append("\nlastCapture=" + game.lastCapture.toString(game));
			}
			if (game.penultimateCapture!=null) {
				sb.append("\npenultimateCapture=" + game.penultimateCapture.toString(game));
			}
			// A negative lastTo means there is no last move; otherwise the piece now on that
			// destination cell is reported.
			if (game.lastTo()>=0) {
				PieceState lastP = game.pieceForCell(game.lastTo());
				if (lastP!=null) {
					sb.append("\nlastMoved="+lastP.toString(game));
				}
			}
		}

		return sb.toString();
	}
	
	@Override
	public final List<DrawableItem> drawables(ChessEngine game, ViewerType viewerType, int viewer, Object resolver) {
		List<DrawableItem> results = new ArrayList<DrawableItem>();
		Drawer drawer = (Drawer)resolver;
		// Images are registered for owners 0, 1 and 2 whatever numPlayers is. The containsKey
		// check means each key is built once per Drawer and then reused on later calls.
		for (int who=0; who<=2; who++) {
			for (Piece pieceType : game.data.activePieces) {
				if (game.data.makeAllImageIndexes) {
					// make images for image indexes 0 and 1
					for (int idx=0; idx<=1; idx++) {
						String key = pieceType.skin().key(who,idx);
						if (!drawer.containsKey(key)) {
							drawer.add(key, pieceType.skin().makeImage(drawer.cellSize(), who,idx));
						}
					}
				} else {
					// make images just for the piece and index for this game.
					String key = pieceType.skin().key(who,game.data.pieceImageIndex);
					if (!drawer.containsKey(key)) {
						drawer.add(key, pieceType.skin().makeImage(drawer.cellSize(), who,game.data.pieceImageIndex));
					}
				}
			}
		}
		// Items are added in this order: explosion, board pieces, off-board pieces, attack
		// markers.
		if (game.getLastExplosion()>=0) {
			results.add(new DrawableItem(game.getLastExplosion(),ExplosionSkin.key()));
		}
		for (int who=0; who<=game.data.numPlayers; who++) {
			for (PieceState piece : game.pieceStates[who]) {
				// Board pieces use the piece's own displayKey rather than the skin key registered
				// above.
				String key = piece.displayKey(game,game.data.pieceImageIndex); 
				results.add(new DrawableItem(piece.cell,key));
			}
		}
		if (game.data.showOffPieces) {
			for (int who=0; who<=game.data.numPlayers; who++) {
				for (Piece piece : game.data.activePieces) {
					// Off-board counts are indexed by owner and piece ordinal. One image is placed
					// at the piece's off location, and a count label is added only when two or
					// more are off.
					int count = game.getOff()[who][piece.ordinal()];
					if (count>0) {
						int cell = game.offLocationForPiece(who,piece);
						String key = piece.skin().key(who, game.data.pieceImageIndex);
						results.add(new DrawableItem(cell,key));
						if (count>1) {
							drawPieceCount(results,drawer,Integer.toString(count),cell,Colours.GRAPHITE.getColour());
						}
					}
				}				
			}
		}
		if (game.data.showAttacked) {
			// This uses the threat map of the side to move's enemies. Every attacked cell gets an
			// "x" half a cell high, black when player 1 is to move and white otherwise.
			ThreatMap map = game.threatMaps.enemyThreatMap(game.getOwner());
			IBitBoard2D attacks = map.attackedCellsAll;
			for (int cell=attacks.nextSetBit(0); cell>=0; cell=attacks.nextSetBit(cell+1)) {
				drawText(results,(Drawer)resolver,"x",cell,game.getOwner()==1 ? Color.BLACK : Color.WHITE,drawer.cellSize()/2);
			}			
		}
		// The trace checks consistency both ways between the piece lists and the board and only
		// prints mismatches. The board-side check tests pid against the array length before
		// indexing, so a stale pid prints "null" instead of throwing.
		if (game.data.trace) {
			System.out.println("========== " + game.historyCount() + " ==========");
			for (int who=1; who<=2; who++) {
				for (PieceState p : game.pieceStates[who]) {
					if (p != game.pieceForCell(p.cell)) {
						System.out.println("Mismatch piece record != board record! " + p.toString(game));
					}
				}
			}
			// iterate over the board checking against piece records.
			for (int cell : game.topology().liveCells()) {
				PieceState fromBoard = game.pieceForCell(cell);
				if (fromBoard!=null && (fromBoard.pid >= game.pieceStates[fromBoard.owner].length || fromBoard != game.pieceStates[fromBoard.owner][fromBoard.pid]) ) {
					System.out.println("Mismatch board record != piece record! " + fromBoard.toString(game) +
										" vs " + (fromBoard.pid >= game.pieceStates[fromBoard.owner].length ? 
												"null" : 
												game.pieceStates[fromBoard.owner][fromBoard.pid].toString(game)));
				}
			}
		}
		return results;
	}


	/**
	 * The three layers are white shifted 2 pixels left, black shifted 2 right, and the requested
	 * colour centred on top, which gives the count an outline. Width is half a cell per character.
	 * The x offset of -size-width/2 moves the label left of the cell centre: with cellSize 40 and
	 * "3", size is 20 and the offset is about -30.
	 */
	private final static void drawPieceCount(List<DrawableItem> result, Drawer drawer, String text, int cell, Color colour) {
		String key = text + "#" + colour.getRGB();
		if (!drawer.containsKey(key)) {
			final int size = drawer.cellSize()/2;
			BufferedImage bi3 = FontUtilities.createTextImage(text,1, Color.WHITE, size*text.length(), size);
			drawer.add(key+".hi", new ImageSet(-size-bi3.getWidth()/2-2,-size,16,bi3));
			BufferedImage bi = FontUtilities.createTextImage(text,1, Color.BLACK, size*text.length(), size);
			drawer.add(key+".lo", new ImageSet(-size-bi.getWidth()/2+2,-size,16,bi));
			BufferedImage bi2 = FontUtilities.createTextImage(text,1, colour, size*text.length(), size);
			drawer.add(key+".f", new ImageSet(-size-bi2.getWidth()/2,-size,16,bi2));
		}
		
		result.add(new DrawableItem(cell,key+".hi"));
		result.add(new DrawableItem(cell,key+".lo"));
		result.add(new DrawableItem(cell,key+".f"));
	}

	/**
	 * The images are centred on the cell: white is shifted 2 pixels up-left, black 2 down-right,
	 * and the coloured text is drawn last. size sets both the width and height of each text image.
	 */
	private final static void drawText(List<DrawableItem> result,
								 Drawer drawer, 
								 String text, 
								 int cell,
								 Color colour,
								 int size) {
		String key = text + "#" + colour.getRGB();

		if (!drawer.containsKey(key)) {
			BufferedImage bi3 = FontUtilities.createTextImage(text,1, Color.WHITE, size, size);
			drawer.add(key+".hi", new ImageSet(-bi3.getWidth()/2-2,-bi3.getHeight()/2-2,16,bi3));
			BufferedImage bi = FontUtilities.createTextImage(text,1, Color.BLACK, size, size);
			drawer.add(key+".lo", new ImageSet(-bi.getWidth()/2+2,-bi.getHeight()/2+2,16,bi));
			BufferedImage bi2 = FontUtilities.createTextImage(text,1, colour, size, size);
			drawer.add(key+".f", new ImageSet(-bi2.getWidth()/2,-bi2.getHeight()/2,16,bi2));
		}

		result.add(new DrawableItem(cell,key+".hi"));
		result.add(new DrawableItem(cell,key+".lo"));
		result.add(new DrawableItem(cell,key+".f"));		
	}	

	@Override
	public String textForCell(ChessEngine game, ViewerType viewerType, int viewer, int cell) {
		// Cells outside 0..cellCount-1 return null rather than an empty HTML page.
		if (cell<0 || cell>=game.topology().cellCount()) return null;
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		PieceState state = game.pieceForCell(cell);
		// For an empty cell only heuristics are shown, so without showHeuristics the result is
		// just "<html></html>".
		if (state==null) {
			if (game.data.showHeuristics) {
				sb.append("Heuristics:<hr/>");
				sb.append("Total incremental: w=")
					.append(String.format("%,.2f",game.incrementalScoresMid[1]))
					.append(", b=")
					.append(String.format("%,.2f",game.incrementalScoresMid[2]))
					.append("<br/>");
				PieceSet set = game.data.pieceResolver.emptySet();
				sb.append("Cell Values:<hr/>");
				for (PieceState p : game.pieceStates[game.getOwner()]) {
					if (set.add(p.pieceType)) {																// only add each piece once.
						// Values come from the side to move's table for each piece type it owns.
						// The line shows the mid/end interpolation first, then the raw mid and end
						// weights for the hovered cell.
						BasePieceValues vals = game.data.basePieceValues.get(game.getOwner()).get(p.pieceType);
						sb.append(p.pieceType).append(": ")
						.append(String.format("%,.2f", game.interpolate(vals.midgameCellWeights[cell], vals.endgameCellWeights[cell]))) // current value
						.append(" (")
						.append(String.format("%,.2f", vals.midgameCellWeights[cell])).append("/")
						.append(String.format("%,.2f",vals.endgameCellWeights[cell]))
						.append(")<br/>")
						;
					}
				}
			}
		} else {
			// Short name
			sb.append(state.pieceType.name())
				.append(" (")
				.append(state.pieceType.notation())
				.append(")")
				.append("<hr/>");
			sb.append(hyperlink(state.pieceType.footnotes()));
				;
			
			sb.append("<br/>");
			sb.append("<br/>");
			// Describe moved
			state.pieceType.generator().describeMoves(game, state.pieceType,state.owner, sb);
			sb.append("<br/>");
			// promotions
			PieceSet promotions=game.data.promotionRule.promotionsForPiece(game, state.owner, state.pieceType);
			if (promotions.size()>0) {
				sb.append("Promotes to: ");
				boolean first=true;
				for (Piece p : promotions) {
					if (!first) {
						sb.append(",");
					}
					first=false;
					sb.append(p);
				}
			}
			if (game.data.showHeuristics) {
				// Base values are taken for the side to move, not the piece's owner. The runtime
				// score is written into an array of numPlayers+1 entries and read at the owner's
				// index.
				BasePieceValues vals = game.data.basePieceValues.get(game.getOwner()).get(state.pieceType);
				double[] scores=new double[game.data.numPlayers+1];
				SearchtimeEvaluator eval = state.pieceType.pieceEvaluationGenerator();
				eval.addToScores(game, state, scores);
				sb.append("<br/>");
				sb.append("<br/>");
				sb.append("Heuristics:<hr/>");
				sb.append("Total incremental: w=").append(String.format("%,.2f",game.incrementalScoresMid[1])).append(", b=")
					.append(String.format("%,.2f",game.incrementalScoresMid[2])).append("<br/>");
				sb.append("piece value<br/>")
					.append("&nbsp;&nbsp;&nbsp;&nbsp;").append("current: ")
					.append(String.format("%,.2f",state.currentValue(game))).append("<br/>")
					;
				sb.append("&nbsp;&nbsp;&nbsp;&nbsp;").append("runtime:")
					.append(String.format("%,.2f",scores[state.owner])).append("<br/>");
				sb.append("&nbsp;&nbsp;&nbsp;&nbsp;").append("base:")
					.append(String.format("%,.2f",vals.baseMidValue))
					.append("/")
					.append(String.format("%,.2f",vals.baseEndValue))
					.append("<br/>")
				;
				sb.append("cell score: ")
					.append("mid=").append(String.format("%,.2f",vals.midgameCellWeights[cell]))
					.append(", end=").append(String.format("%,.2f",vals.endgameCellWeights[cell]))
					.append(", current=").append(String.format("%,.2f",game.interpolate(vals.midgameCellWeights[cell], vals.endgameCellWeights[cell])))
					.append("<br/>");	
				sb.append(state.pieceType.pieceEvaluationGenerator().explainScores(game, state));
				;
			}
		}
		sb.append("</html>");
		return sb.toString();
	}
	
	/** Hyperlink anything that looks like a URL.
	 * This is assuming the thing is either a naked URL or within a string.
	 * @param footnotes containing a URL
	 * @return string with URL made into a hyperlink
	 */
	private static String hyperlink(String footnotes) {
		// just find first http or https

		int urlStart = footnotes.indexOf("http:");
		// Only the first URL is linked, and "http:" is preferred over "https:" wherever each
		// occurs.
		if (urlStart<0) {
			urlStart = footnotes.indexOf("https:");
		}
		// and finish at the first .html, else the first .htm, else the end of the text
		int urlEnd = footnotes.indexOf(".html")+5;
		// indexOf returns -1 when the suffix is missing, so -1+5=4 (or -1+4=3) falls below 5 and
		// means not found. The end then falls back to the whole length.
		if (urlEnd<5) {
			urlEnd = footnotes.indexOf(".htm")+4;
		}
		if (urlEnd<5) {
			urlEnd = footnotes.length();
		}
		if (urlStart>=0 && urlEnd>urlStart) {
			String url =footnotes.substring(urlStart,urlEnd);
			
			return footnotes.substring(0,urlStart) +
					"<a href=\"" + url + "\">" + url + "</a>" +
				footnotes.substring(urlEnd);
		}
		

		
		return footnotes;
	}
	
}
