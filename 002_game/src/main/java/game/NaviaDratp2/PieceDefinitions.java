/*
 * Turns each piece kind into data the game reads: costs, guard flag, a plain move pattern and an
 * optional dratped one, plus per-kind hooks. grid builds each pattern as a 5x5 Grid with X at the
 * centre, using 'o' for the step and jump codes and '*' for rook, bishop and queen. destinations
 * uses the dratped pattern when the piece is dratped and has one, and the plain one otherwise.
 * specials turns a Maseitai's cell, its controller's gyullas and the nearby board into concrete
 * actions, and whenCaptured settles the reward or the win once a piece is taken.
 */
package game.NaviaDratp2;

import game.NaviaDratp2.actions.NukeAction;
import game.NaviaDratp2.actions.OddAction;
import game.NaviaDratp2.actions.OlipSwap;
import game.NaviaDratp2.actions.OriondoberAction;
import game.NaviaDratp2.actions.PejojinTeleportOtherAction;
import game.NaviaDratp2.actions.ResurrectAction;
import game.NaviaDratp2.actions.SchmidtTeleportAction;
import game.NaviaDratp2.actions.TinyKiggoshiDestroyAction;
import game.NaviaDratp2.actions.NaviaDratpAction;
import game.NaviaDratp2.grid.Grid;

import java.util.ArrayList;
import java.util.List;

/**
 * Every Navia Dratp piece. The 44 Maseitai come first: armies are stored elsewhere as 1-based
 * ordinals, so their order must not change. A Maseitai's dratp turns it to its post pattern; a
 * null post pattern means its dratp is a one-off special that uses the piece up.
 */
public enum PieceDefinitions {
	/**
	 * Arguments are tilename, serial, dratp cost, invoke cost, guard flag, plain pattern, dratped
	 * pattern and special text.
	 */
	Oriondober("Oriondober","M01",3,-1,false,grid("K"),grid("K"),"Dratp: move to any open enemy summoning square. Oriondober can't be taken. Ban summoning in diamond spaces (except guards)."),
	/**
	 * Schmidt is the only entry with a non-negative invoke cost, so its invoke is the only one
	 * canAfford can accept; it also keeps a plain dratp to a queen pattern.
	 */
	Schmidt("Schmidt","M02",2,2,false,grid("W"),grid("Q"),"Invoke: teleport to an empty space up to two away."),
	/**
	 * A null dratped pattern makes hasPlainDratp false, so Pejojin, TinyKiggoshi, Odd, Bombar and
	 * Lazaro dratp only through specials.
	 */
	Pejojin("Pejojin","M03",2,-1,false,grid("D"),null,"Dratp: teleport another of your pieces next to Pejojin, then Pejojin is destroyed."),
	TinyKiggoshi("TinyKiggoshi","M04",1,-1,false,grid("W"),null,"Dratp: destroy a neighbouring enemy piece (not a Navia) together with TinyKiggoshi."),
	Olip("Olip","M05",2,-1,false,grid("D"),grid("K"),"Dratp: swap two of your pieces neighbouring Olip."),
	Odd("Odd","M06",2,-1,false,grid("F"),null,"Dratp: bring back up to two dead Black Gulled to your Gulled row, then Odd is destroyed."),
	Bombar("Bombar","M07",3,-1,false,grid("W"),null,"Dratp: destroy a neighbouring space and everything around it, and Bombar too."),
	Lazaro("Lazaro","M08",2,-1,false,grid("D"),null,"Dratp: bring back a dead Black Gulled next to Lazaro, then Lazaro is destroyed."),
	/**
	 * With an empty special text the constructor writes a generic detail, here "Dratp (3): changes
	 * its moves."; the guard flag exempts Arkhon from summonBanned.
	 */
	Arkhon("Arkhon","M09",3,-1,true,grid("K"),grid("KJ"),""),
	Belzo("Belzo","M10",2,-1,false,grid("W"),grid("R"),""),
	Cyrra("Cyrra","M11",2,-1,false,grid("D"),grid("B"),""),
	Dunmo("Dunmo","M12",4,-1,false,grid("F"),grid("Q"),""),
	Elkit("Elkit","M13",3,-1,false,grid("N"),grid("NK"),""),
	Farro("Farro","M14",2,-1,false,grid("J"),grid("JW"),""),
	Gavit("Gavit","M15",2,-1,false,grid("A"),grid("AD"),""),
	Hesk("Hesk","M16",1,-1,true,grid("W"),grid("K"),""),
	Ilvan("Ilvan","M17",1,-1,true,grid("D"),grid("K"),""),
	Jorro("Jorro","M18",2,-1,false,grid("F"),grid("FJ"),""),
	Kelda("Kelda","M19",5,-1,false,grid("K"),grid("Q"),""),
	Lumo("Lumo","M20",3,-1,false,grid("WA"),grid("R"),""),
	Marrak("Marrak","M21",3,-1,false,grid("DJ"),grid("B"),""),
	Nebbo("Nebbo","M22",3,-1,false,grid("N"),grid("R"),""),
	Orsk("Orsk","M23",3,-1,false,grid("N"),grid("B"),""),
	Pallo("Pallo","M24",3,-1,false,grid("F"),grid("KN"),""),
	Quenn("Quenn","M25",4,-1,false,grid("R"),grid("Q"),""),
	Rusk("Rusk","M26",4,-1,false,grid("B"),grid("Q"),""),
	Savo("Savo","M27",1,-1,false,grid("J"),grid("K"),""),
	Tarko("Tarko","M28",1,-1,false,grid("A"),grid("K"),""),
	Ulm("Ulm","M29",2,-1,true,grid("K"),grid("KA"),""),
	Vesk("Vesk","M30",1,-1,false,grid("WD"),grid("N"),""),
	Wyro("Wyro","M31",2,-1,false,grid("F"),grid("R"),""),
	Xanth("Xanth","M32",2,-1,false,grid("F"),grid("B"),""),
	Yollo("Yollo","M33",2,-1,false,grid("JA"),grid("K"),""),
	Zerin("Zerin","M34",2,-1,false,grid("W"),grid("WJA"),""),
	Abbit("Abbit","M35",2,-1,false,grid("D"),grid("DJA"),""),
	Brakka("Brakka","M36",4,-1,true,grid("K"),grid("RN"),""),
	Corvo("Corvo","M37",4,-1,true,grid("K"),grid("BN"),""),
	Delm("Delm","M38",4,-1,false,grid("WJ"),grid("Q"),""),
	Enno("Enno","M39",4,-1,false,grid("DA"),grid("Q"),""),
	Fesk("Fesk","M40",3,-1,false,grid("N"),grid("KJA"),""),
	/**
	 * A base cost of 0 stays 0 in either half because calcInvokeCost clamps at 0, so Grumo and
	 * Harl can be dratped with an empty pool.
	 */
	Grumo("Grumo","M41",0,-1,true,grid("W"),grid("F"),""),
	Harl("Harl","M42",0,-1,true,grid("D"),grid("F"),""),
	Isko("Isko","M43",2,-1,false,grid("F"),grid("KJ"),""),
	Jessa("Jessa","M44",1,-1,false,grid("J"),grid("N"),""),
	Estelle(PieceType.Navia,"N01",grid("K")),
	Debora(PieceType.Navia,"N02",grid("K")),
	Io(PieceType.Navia,"N03",grid("KJ")),
	Krra(PieceType.Navia,"N04",grid("K")),
	Chakrapicky(PieceType.Navia,"N05",grid("KA")),
	Hillgao(PieceType.Navia,"N06",grid("K")),
	Persephone(PieceType.Navia,"N07",grid("K")),
	/**
	 * Gulled patterns are given as rows: Black Gulled has one 'o' directly above the centre, and
	 * Red Gulled has the three cells of that row; destinations negates the vertical offset for
	 * player 2.
	 */
	BlackGulled(PieceType.Gulled,"G01",new Grid(".....","..o..","..X..",".....",".....")),
	RedGulled(PieceType.Gulled,"G02",new Grid(".....",".ooo.","..X..",".....","....."));

	public final String tilename;
	public final String sno;
	public final String detail;
	public final int dratpCost;
	/** -1: no invoke */
	public final int invokeCost;
	public final boolean isGuard;
	public final PieceType type;
	public final Grid pre;
	public final Grid post;

	PieceDefinitions(String tilename,String sno,int dratpCost,int invokeCost,boolean isGuard,Grid pre,Grid post,String special) {
		this.tilename = tilename;
		this.sno = sno;
		this.dratpCost = dratpCost;
		this.invokeCost = invokeCost;
		this.isGuard = isGuard;
		this.type = PieceType.Maseitai;
		this.pre = pre;
		this.post = post;
		this.detail = special.isEmpty() ? "Dratp ("+dratpCost+"): changes its moves." : special;
	}

	PieceDefinitions(PieceType type,String sno,Grid pre) {
		this.tilename = name();
		this.sno = sno;
		this.type = type;
		this.pre = pre;
		this.post = null;
		this.dratpCost = 0;
		this.invokeCost = -1;
		this.isGuard = false;
		this.detail = type==PieceType.Navia ? "Lose it and you lose; bring it to the enemy home row to win by line over."
				: "A Gulled; capturing one earns a gyulla.";
	}

	/** move patterns from letters: K king, W orthogonal step, D diagonal step, F forward three and back,
	 * J orthogonal two-jump, A diagonal two-jump, N knight, R rook, B bishop, Q queen */
	static Grid grid(String codes) {
		char[][] g = new char[5][5];
		for (char[] row : g) java.util.Arrays.fill(row,'.');
		g[2][2] = 'X';
		// Codes are applied in order to one array, so a later code overwrites an earlier mark on a
		// shared cell; grid("WJ") sets the four orthogonal neighbours and the four orthogonal
		// cells two away, eight 'o' marks.
		for (char c : codes.toCharArray()) {
			switch (c) {
			case 'K': ring(g,true,true,'o'); break;
			case 'W': ring(g,true,false,'o'); break;
			case 'D': ring(g,false,true,'o'); break;
			case 'F': g[1][1] = g[1][2] = g[1][3] = g[3][2] = 'o'; break;
			case 'J': g[0][2] = g[4][2] = g[2][0] = g[2][4] = 'o'; break;
			case 'A': g[0][0] = g[0][4] = g[4][0] = g[4][4] = 'o'; break;
			case 'N': g[0][1] = g[0][3] = g[1][0] = g[1][4] = g[3][0] = g[3][4] = g[4][1] = g[4][3] = 'o'; break;
			case 'R': ring(g,true,false,'*'); break;
			case 'B': ring(g,false,true,'*'); break;
			case 'Q': ring(g,true,true,'*'); break;
			default: throw new IllegalArgumentException("pattern "+c);
			}
		}
		String rows[] = new String[5];
		for (int i=0; i<5; i++) rows[i] = new String(g[i]);
		return new Grid(rows);
	}

	/**
	 * Marks the eight neighbours at g[2+dy][2+dx], keeping orthogonal ones when orth is set and
	 * diagonal ones when diag is set: K and Q use both, W and R only orthogonal, D and B only
	 * diagonal.
	 */
	static void ring(char[][] g,boolean orth,boolean diag,char m) {
		for (int dy=-1; dy<=1; dy++)
			for (int dx=-1; dx<=1; dx++) {
				if (dx==0 && dy==0) continue;
				boolean isDiag = dx!=0 && dy!=0;
				if (isDiag ? diag : orth) g[2+dy][2+dx] = m;
			}
	}

	/** a dratp that just turns the piece over (Oriondober's and Olip's dratps are specials) */
	public boolean hasPlainDratp() {
		// Oriondober and Olip have dratped patterns but are excluded, because specials offers
		// their dratp as OriondoberAction and OlipSwap.
		return type==PieceType.Maseitai && post!=null && this!=Oriondober && this!=Olip;
	}

	/** called when the piece moves */
	public void onMove(NaviaDratpGame game,int pidx) {
	}

	/** called when the piece captures the victim */
	public void onCapturing(NaviaDratpGame game,int pidx,int victim) {
	}

	/** called when the piece is captured: the capturer earns gyullas, and losing a Navia loses the game */
	public void whenCaptured(NaviaDratpGame game,int pidx,int by) {
		// winner is the capturer's controller: a Navia hands them the game, any Gulled earns one
		// gyulla and any Maseitai two.
		int winner = game.pieceDetails[by].controller;
		switch (type) {
		case Navia: game.setWinner(winner," won by capturing the Navia"); break;
		case Gulled: game.updateGyullasPool(winner,1); break;
		default: game.updateGyullasPool(winner,2); break;
		}
	}

	/** the Maseitai's dratp or invoke specials (its plain dratp is offered by the game) */
	public List<NaviaDratpAction> specials(NaviaDratpGame game,int pidx) {
		List<NaviaDratpAction> result = new ArrayList<>();
		PieceDetails pd = game.pieceDetails[pidx];
		int me = pd.controller, other = 3-me, cell = pd.cell;
		// Shared gate for the dratp specials: a piece that is already dratped, or whose controller
		// can't pay from its current cell, gets none.
		boolean canDratp = !pd.isDratped() && game.canAfford(pidx,dratpCost);
		switch (this) {
		case Oriondober:
			if (canDratp)
				for (int x=0; x<Constants.SIZE; x++) {
					int c = Constants.cell(x,Constants.HOME_ROW[other]);
					if (game.board[c]==0) result.add(new OriondoberAction(pidx,c));
				}
			break;
		case Schmidt:
			// The invoke checks only the invoke cost, not the dratp state, and offers each empty
			// cell within two king steps, at most 24.
			if (game.canAfford(pidx,invokeCost))
				for (int c : game.cellsWithin(cell,2)) if (game.board[c]==0) result.add(new SchmidtTeleportAction(pidx,c));
			break;
		case Pejojin:
			if (canDratp)
				for (int p : game.piecesOf(me)) {
					PieceDetails o = game.pieceDetails[p];
					if (p==pidx || o.piece.type==PieceType.Navia) continue;
					for (int c : game.cellsWithin(cell,1)) if (game.board[c]==0) result.add(new PejojinTeleportOtherAction(pidx,p,c));
				}
			break;
		case TinyKiggoshi:
			if (canDratp)
				for (int c : game.cellsWithin(cell,1)) {
					int v = game.board[c]-1;
					if (v>=0 && game.pieceDetails[v].controller==other && game.pieceDetails[v].piece.type!=PieceType.Navia)
						result.add(new TinyKiggoshiDestroyAction(pidx,v));
				}
			break;
		case Olip:
			if (canDratp) {
				// Collects own pieces on the eight neighbour cells, the Navia included, then
				// offers each unordered pair once, skipping pairs of the same kind; neighbours
				// Navia, Black Gulled and Black Gulled give two swaps.
				List<Integer> near = new ArrayList<>();
				for (int c : game.cellsWithin(cell,1)) {
					int v = game.board[c]-1;
					if (v>=0 && game.pieceDetails[v].controller==me) near.add(v);
				}
				for (int i=0; i<near.size(); i++)
					for (int j=i+1; j<near.size(); j++)
						if (game.pieceDetails[near.get(i)].piece!=game.pieceDetails[near.get(j)].piece)
							result.add(new OlipSwap(pidx,near.get(i),near.get(j)));
			}
			break;
		case Odd: {
			int dead = 0;
			for (int p : Constants.I_BP[me]) if (game.pieceDetails[p].isDead()) dead++;
			if (canDratp && dead>0) {
				List<Integer> cells = new ArrayList<>();
				int row = Constants.HOME_ROW[me]==0 ? 1 : Constants.ROWS-2;
				// The row is the one next to the home row; it takes empty cells from the lowest x,
				// up to two but no more than the dead count, and a full row gives no action.
				for (int x=0; x<Constants.SIZE && cells.size()<Math.min(2,dead); x++) {
					int c = Constants.cell(x,row);
					if (game.board[c]==0) cells.add(c);
				}
				if (!cells.isEmpty()) result.add(new OddAction(pidx,cells.stream().mapToInt(Integer::intValue).toArray()));
			}
			break;
		}
		case Bombar:
			if (canDratp)
				for (int c : game.cellsWithin(cell,1)) result.add(new NukeAction(pidx,c));
			break;
		case Lazaro:
			if (canDratp)
				for (int p : Constants.I_BP[me]) {
					if (!game.pieceDetails[p].isDead()) continue;
					for (int c : game.cellsWithin(cell,1)) if (game.board[c]==0) result.add(new ResurrectAction(pidx,p,c));
					break;
				}
			break;
		// Plain-dratp Maseitai, Navias and Gulled get an empty list.
		default:
			break;
		}
		return result;
	}
}
