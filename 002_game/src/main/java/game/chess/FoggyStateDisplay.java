/*
 * Builds each viewer's picture of a chess position under fog of war. drawables first registers
 * piece images in the Drawer cache, then computes the cells the viewer can see. That set is the
 * viewer's attacked cells plus, when the viewer is to move, the destinations of its legal moves.
 * It emits fog or piece items per cell, then optional extras: captured pieces, attack markers and
 * a consistency trace. textForCell applies the same visibility rule through isVisible before
 * describing a piece, and stateDescription produces the status text.
 */
package game.chess;

import aiai.core.action.ActionInstance;
import aiai.core.domain.game.Game;
import aiai.core.graphics.Colours;
import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.ImageSet;
import aiai.core.graphics.drawable.DrawableItem;
import aiai.core.graphics.drawable.Drawer;
import aiai.core.graphics.drawable.ViewerType;
import aiai.core.utility.bitboard.IBitBoard2D;

import game.chess.actions.ChessAction;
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

public class FoggyStateDisplay implements StateDisplay {

	@Override
	public final String stateDescription(ChessEngine engine, ViewerType type , int viewer) {
		if(engine.isTerminal()) {
			if(engine.winner==0) {
				throw new UnsupportedOperationException("Use negative winner to show draw");
			}
			else if(engine.winner>0) {
				String pname = engine.getPlayerName(engine.winner);
				return pname+" won"+"\n\n"+engine.reason;
			}else {
				return Game.STATE_DESCRIPTIONS[-engine.winner]+"\n"+engine.reason;
			}
		}
		StringBuilder sb = new StringBuilder();
		// historyCount is zero-based here, so a fresh game reads "1. <name> to move".
		sb.append(engine.historyCount()+1).append(". ").append(engine.getOwnerName()).append(" to move");
		if(engine.isInCheck()){
			sb.append("\nCheck!");
		}
		boolean is3Check = false;
		// Classes are matched by simple name, so any end condition class named ThreeChecks counts,
		// while a subclass with another name does not.
		for(EndCondition ec:engine.data.endConditions) {
			if(ec.getClass().getSimpleName().equals(ThreeChecks.class.getSimpleName())) {
				is3Check=true;
			}
		}
		if(is3Check) {
			// Index 1 is reported as White and index 2 as Black.
			sb.append("\nWhite checked: ").append(engine.checks[1]).append(", Black checked: ").append(engine.checks[2]);
		}
		if(engine.data.showHeuristics || engine.data.debug) {
			// The percentage is the share of remaining piece value, e.g. cpv 30 of tpv 60 gives
			// mid 50.00% and end 50.00%; with tpv 0 the division is by zero.
			sb.append("\nPhase: mid->"+String.format("%.2f",engine.currentPieceValues*100.0/engine.totalPieceValues)+"%, end->"+String.format("%.2f",100.0-(engine.currentPieceValues*100.0/engine.totalPieceValues))+"%");
			sb.append("\nPhase: cpv="+String.format("%.2f",engine.currentPieceValues)+", tpv="+String.format("%.2f",engine.totalPieceValues));
			sb.append("\nDebug: ");
			if(engine.lastCapture!=null) {
				sb.append("\nlastCapture="+engine.lastCapture.toString(engine));
			}
			if(engine.penultimateCapture!=null) {
				sb.append("\npenultimateCapture="+engine.penultimateCapture.toString(engine));
			}
			if(engine.lastTo()>=0) {
				PieceState lastP = engine.pieceForCell(engine.lastTo());
				if(lastP!=null) {
					sb.append("\nlastMoved="+lastP.toString(engine));
				}
			}
		}
		return sb.toString();
	}

	@Override
	public final List<DrawableItem> drawables(ChessEngine engine, ViewerType type , int viewer, Object resolver) {
		List<DrawableItem> results = new ArrayList<>();
		Drawer drawer = (Drawer) resolver;
		// Images are made for players 1 and 2 only, and only when their key is not yet in the
		// drawer, so repeated calls reuse the cached images.
		for(int who=1;who<=2;who++) {
			for(Piece pieceType:engine.data.activePieces) {
				if(engine.data.makeAllImageIndexes) {
					// With makeAllImageIndexes both image indexes 0 and 1 are prepared, so
					// switching skins later needs no new images.
					for(int idx=0;idx<=1;idx++) {
						String key = pieceType.skin().key(who, idx);
						if(!drawer.containsKey(key)) {
							drawer.add(key, pieceType.skin().makeImage(drawer.cellSize(), who,idx));
						}
					}
				}else {
					String key = pieceType.skin().key(who, engine.data.pieceImageIndex);
					if(!drawer.containsKey(key)) {
						drawer.add(key, pieceType.skin().makeImage(drawer.cellSize(), who,engine.data.pieceImageIndex));
					}
				}
			}
		}
		if(engine.getLastExplosion()>=0) { 
			results.add(new DrawableItem(engine.getLastExplosion(),ExplosionSkin.key()));
		}
		{
			// cells the viewer attacks or can move to are visible; the rest is fogged
			List<ChessAction> actions = engine.generateActions();
			// The threat map's board is copied because the move destinations below are set into
			// it, which must not alter the shared threat map.
			IBitBoard2D visible = engine.threatMaps.myThreatMap(viewer).attackedCellsAll.deepCopy();
			// The actions are generated for the side to move, so move destinations widen
			// visibility only when the viewer is the mover.
			for(ActionInstance ai:actions) {
				// The owner never changes inside the loop, so a non-moving viewer leaves on the
				// first action and sees only its attacked cells.
				if(engine.getOwner()!=viewer) {
					break;//the mover is not the viewer
				}
				int to = ai.toCell(engine);
				if(to<0 || to>=engine.topology().cellCount()) {
					continue;//destination is not a board cell
				}
				visible.set(to);
			}
			for(int cell:engine.topology().liveCells()) {
				PieceState piece = engine.pieceForCell(cell);
				// An AI viewer gets every live cell drawn as fog, whatever it holds.
				if(type == ViewerType.AI) {
					results.add(new DrawableItem(cell, FoggedSkin.key()));
				}else {
					// The omniscient view draws every piece and no fog.
					if(type == ViewerType.OMNISCIENT) {
						if(piece!=null) {
							results.add(new DrawableItem(piece.cell,piece.displayKey(engine,engine.data.pieceImageIndex)));
						}
					}else {
						// A visible empty cell gets no item at all, so it shows the bare board.
						if(piece == null) {
							if(!visible.get(cell)) {
								results.add(new DrawableItem(cell, FoggedSkin.key()));
							}
						}else if(piece.owner == viewer) {
							results.add(new DrawableItem(piece.cell,piece.displayKey(engine,engine.data.pieceImageIndex)));
						}else if(visible.get(cell)) {
							results.add(new DrawableItem(piece.cell,piece.displayKey(engine,engine.data.pieceImageIndex)));
						}else {
							results.add(new DrawableItem(cell, FoggedSkin.key()));
						}
					}
				}
			}
		}//end viewer data segregation		
		
		if(engine.data.showOffPieces) {
			// Captured pieces are drawn at per-player, per-piece off-board cells, with a number
			// label only when more than one piece of that type is off.
			for(int who=1;who<=engine.data.numPlayers;who++) {		
				for(Piece piece:engine.data.activePieces) {
					int count = engine.getOff()[who][piece.ordinal()];
					if(count>0) {
						int cell = engine.offLocationForPiece(who, piece);
						String key = piece.skin().key(who, engine.data.pieceImageIndex);
						results.add(new DrawableItem(cell,key));
						if(count>1) {
							drawPieceCount(results,drawer,Integer.toString(count), cell,Colours.GRAPHITE.getColour());
						}
					}
				}
			}
		}
		if(engine.data.showAttacked) {
			// The markers show cells attacked by the opponents of the side to move, and the colour
			// is black when player 1 moves, white otherwise.
			ThreatMap map = engine.threatMaps.enemyThreatMap(engine.getOwner());
			IBitBoard2D attacks = map.attackedCellsAll;
			for(int cell=attacks.nextSetBit(0); cell>=0; cell = attacks.nextSetBit(cell+1)) {
				drawText(results,drawer,"x", cell, engine.getOwner()==1?Color.BLACK:Color.WHITE, drawer.cellSize()/2);
			}
		}
		if(engine.data.trace) {
			System.out.println("========== "+engine.historyCount()+" ==========");
			for(int who=1;who<=2;who++) {
				// The trace checks both directions: each piece record must be the board's occupant
				// of its cell, and each board occupant must sit at its own pid slot in
				// pieceStates.
				for(PieceState p:engine.pieceStates[who]) {
					if(p != engine.pieceForCell(p.cell)) {
						System.out.println("Mismatch piece record != board record! "+p.toString(engine));
					}
				}
			}
			for(int cell:engine.topology().liveCells()) {
				PieceState pfc = engine.pieceForCell(cell);
				// The pid bound check comes first so that an out-of-range pid prints "null"
				// instead of indexing past the array.
				if( pfc!=null && (pfc.pid >= engine.pieceStates[pfc.owner].length || pfc != engine.pieceStates[pfc.owner][pfc.pid])) {
					System.out.println("Mismatch board record != piece record! "+pfc.toString(engine)+" vs "+
				(pfc.pid >= engine.pieceStates[pfc.owner].length ? "null" : engine.pieceStates[pfc.owner][pfc.pid].toString(engine)));
				}
			}
		}
		return results;
	}
	
	/**
	 * Layers three copies of the count at half a cell high: white shifted 2 left, black shifted 2
	 * right, then the requested colour on top. The key combines the text and colour RGB, so each
	 * count and colour pair is built once and reused.
	 */
	private static void drawPieceCount(List<DrawableItem> result, Drawer drawer, String text, int cell, Color colour) {
		String key = text+"#"+colour.getRGB();
		if(!drawer.containsKey(key)) {
			int size = drawer.cellSize()/2;
			// The width grows with the digit count, e.g. "12" with a 64 cell gets a 64-wide,
			// 32-high image.
			BufferedImage whiteText = FontUtilities.createTextImage(text, 1.0, Color.WHITE, size*text.length(), size);
			drawer.add(key+".hi", new ImageSet(-size - whiteText.getWidth()/2-2,-size, 16, whiteText));
			BufferedImage blackText = FontUtilities.createTextImage(text, 1.0, Color.BLACK, size*text.length(), size);
			drawer.add(key+".lo", new ImageSet(-size - blackText.getWidth()/2+2,-size, 16, blackText));
			BufferedImage colourText = FontUtilities.createTextImage(text, 1.0, colour, size*text.length(), size);
			drawer.add(key+".f", new ImageSet(-size - colourText.getWidth()/2,-size, 16, colourText));

		}
		result.add(new DrawableItem(cell,key+".hi"));
		result.add(new DrawableItem(cell,key+".lo"));
		result.add(new DrawableItem(cell,key+".f"));
	}
	
	/**
	 * Same white, black and colour layering as drawPieceCount, but each copy is centred on both
	 * axes, and the white and black copies are shifted 2 on both. The key holds text and colour
	 * only, so images built on the first call are reused whatever size later calls pass.
	 */
	private static void drawText(List<DrawableItem> result, Drawer drawer,String text, int cell, Color colour, int size) {
		String key = text+"#"+colour.getRGB();
		if(!drawer.containsKey(key)) {
			BufferedImage whiteText = FontUtilities.createTextImage(text, 1.0, Color.WHITE, size, size);
			drawer.add(key+".hi", new ImageSet(-whiteText.getWidth()/2-2,-whiteText.getHeight()/2-2, 16, whiteText));
			BufferedImage blackText = FontUtilities.createTextImage(text, 1.0, Color.BLACK, size, size);
			drawer.add(key+".lo", new ImageSet(-blackText.getWidth()/2+2,-blackText.getHeight()/2+2, 16, blackText));
			BufferedImage colourText = FontUtilities.createTextImage(text, 1.0, colour, size, size);
			drawer.add(key+".f", new ImageSet(-colourText.getWidth()/2,-colourText.getHeight()/2, 16, colourText));
			
		}
		result.add(new DrawableItem(cell,key+".hi"));
		result.add(new DrawableItem(cell,key+".lo"));
		result.add(new DrawableItem(cell,key+".f"));
	}
	
	@Override
	public String textForCell(ChessEngine engine, ViewerType type , int viewer, int selected) {
		// Out-of-range cells yield null rather than an empty HTML body.
		if(selected<0 || selected >= engine.topology().cellCount()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		PieceState selectedCell = engine.pieceForCell(selected);
		// A piece the viewer neither owns nor can see is treated as an empty cell, so hidden enemy
		// pieces are not revealed through the text.
		if(selectedCell!=null && type!=ViewerType.OMNISCIENT && selectedCell.owner!=viewer && !isVisible(engine, viewer, selected)) {
			selectedCell = null;
		}
		if(selectedCell==null) {
			if(engine.data.showHeuristics) {
				sb.append("Heuristics:<hr/>");
				sb.append("Total incremental: w=").append(String.format("%,.2f",engine.incrementalScoresMid[1])).append(", b=").append(String.format("%,.2f",engine.incrementalScoresMid[2])).append("<br/>");
				PieceSet set = engine.data.pieceResolver.emptySet();
				sb.append("Cell Values:<hr/>");
				// PieceSet.add is true only for the first piece of each type, giving one
				// cell-value row per piece type of the side to move.
				for(PieceState p:engine.pieceStates[engine.getOwner()]) {
					if(set.add(p.pieceType)) {
						// Values come from the side to move's table, not from the selected piece's
						// owner.
						BasePieceValues vals = engine.data.basePieceValues.get(engine.getOwner()).get(p.pieceType);
						sb.append(p.pieceType)
						.append(": ")
						.append(String.format("%,.2f",engine.interpolate(vals.midgameCellWeights[selected], vals.endgameCellWeights[selected])))
						.append(" (").append(String.format("%,.2f",vals.midgameCellWeights[selected])).append("/").append(String.format("%,.2f",vals.endgameCellWeights[selected])).append(")")
						.append("<br/>");
					}
				}
			}
		}
		else {
			sb.append(selectedCell.pieceType.name()).append(" (").append(selectedCell.pieceType.notation()).append(")").append("<hr/>");
			sb.append(hyperlink(selectedCell.pieceType.footnotes()));
			sb.append("<br/>");
			sb.append("<br/>");
			selectedCell.pieceType.generator().describeMoves(engine,selectedCell.pieceType ,selectedCell.owner,sb);
			sb.append("<br/>");
			// Promotion targets are listed comma-separated with no trailing comma, by clearing the
			// first flag after the first entry.
			PieceSet promotions = engine.data.promotionRule.promotionsForPiece(engine, selectedCell.owner, selectedCell.pieceType);
			if(promotions.size()>0) {
				sb.append("Promotes to: ");
				boolean first = true;
				for(Piece promotion:promotions) {
					if(!first) {
						sb.append(",");
					}
					first=false;
					sb.append(promotion);
				}
			}
			if(engine.data.showHeuristics) {
				BasePieceValues vals = engine.data.basePieceValues.get(engine.getOwner()).get(selectedCell.pieceType);
				// Sized numPlayers+1 so player numbers index it directly; the evaluator adds the
				// piece's contribution into its owner's slot.
				double scores[] = new double[engine.data.numPlayers+1];
				SearchtimeEvaluator eval = selectedCell.pieceType.pieceEvaluationGenerator();
				eval.addToScores(engine, selectedCell, scores);
				sb.append("<br/>");
				sb.append("<br/>");
				sb.append("Heuristics:<hr/>");
				sb.append("Total incremental: w=").append(String.format("%,.2f",engine.incrementalScoresMid[1])).append(", b=").append(String.format("%,.2f",engine.incrementalScoresMid[2])).append("<br/>");
				sb.append("piece value<br/>&nbsp;&nbsp;&nbsp;&nbsp;current: ").append(String.format("%,.2f",selectedCell.currentValue(engine))).append("<br/>");
				sb.append("&nbsp;&nbsp;&nbsp;&nbsp;runtime:").append(String.format("%,.2f",scores[selectedCell.owner])).append("<br/>");
				sb.append("&nbsp;&nbsp;&nbsp;&nbsp;base:").append(String.format("%,.2f",vals.baseMidValue)).append("/").append(String.format("%,.2f",vals.baseEndValue)).append("<br/>");
				sb.append("cell score: ").append("mid=").append(String.format("%,.2f",vals.midgameCellWeights[selected])).append(", end=").append(String.format("%,.2f",vals.endgameCellWeights[selected])).append(", current=").append(String.format("%,.2f",engine.interpolate(vals.midgameCellWeights[selected], vals.endgameCellWeights[selected]))).append("<br/>");
				sb.append(selectedCell.pieceType.pieceEvaluationGenerator().explainScores(engine, selectedCell));
			}
		}
		sb.append("</html>");
		return sb.toString();
	}
	
	// true when the viewer attacks the cell or, as the side to move, can move to it
	private static boolean isVisible(ChessEngine engine, int viewer, int cell) {
		// Matches the visibility rule in drawables, but regenerates the legal moves on each call
		// instead of reusing a set.
		if(engine.threatMaps.myThreatMap(viewer).attackedCellsAll.get(cell)) {
			return true;
		}
		if(engine.getOwner()!=viewer) {
			return false;
		}
		for(ActionInstance ai:engine.generateActions()) {
			if(ai.toCell(engine)==cell) {
				return true;
			}
		}
		return false;
	}
	
	// wraps the first http(s) URL in the footnotes in an HTML link
	private static String hyperlink(String footnotes) {
		// "http:" is tried first; "https:" is searched only when no "http:" occurs.
		int urlStart = footnotes.indexOf("http:");
		if(urlStart<0) {
			urlStart = footnotes.indexOf("https:");
		}
		int urlEnd = footnotes.indexOf(".html")+".html".length();
		if(urlEnd<".html".length()) {
			urlEnd = footnotes.indexOf(".htm")+".htm".length();
		}
		if(urlEnd<".html".length()) {
			urlEnd = footnotes.length();
		}
		// The link is made only when a URL start exists and the end lies after it, otherwise the
		// text is returned unchanged.
		if(urlStart>=0 && urlEnd>urlStart) {
			String url = footnotes.substring(urlStart,urlEnd);
			return footnotes.substring(0,urlStart)+"<a href=\""+url+"\">"+url+"</a>"+footnotes.substring(urlEnd);
		}
		return footnotes;
	}
}
