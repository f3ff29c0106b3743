package search.book.endings;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;

import java.io.File;
import java.util.Map;

import search.book.Book;
import search.book.openings.OpeningTable;

/**
 * The endgame book of a game: positions and results in the opening-book file format, read from
 * analysis/endings beside the game's openings file (same name, extension .endings).
 */
public class EndGameTable implements Book {

	private final OpeningTable table;

	public EndGameTable(final DomainWrapper dw) {
		// Endings are read by OpeningTable, so the file uses the same format as openings.
		table = new OpeningTable(dw, endingsFile(dw).getPath());
	}

	public static File endingsFile(final DomainWrapper dw) {
		final File openings = dw.getOpeningsFile();
		// Goes two folders up from the openings file. For example, analysis/openings/Go.txt gives
		// analysis/endings/Go.endings.
		final File folder = new File(openings.getParentFile().getParentFile(), "endings");
		final String name = openings.getName();
		// Only the last extension is replaced, so a.b.txt gives a.b.endings. A name without a dot
		// just gets .endings added.
		final int dot = name.lastIndexOf('.');
		return new File(folder, (dot < 0 ? name : name.substring(0, dot)) + ".endings");
	}

	@Override
	public int getBestMoveFromPosition(final Domain domain) {
		return table.getBestMoveFromPosition(domain);
	}

	@Override
	public Map<String, Object> stats(final Domain dom, final int oIdx) {
		return table.stats(dom, oIdx);
	}

	@Override
	public int getVisits(final long hash) {
		return table.getVisits(hash);
	}

	@Override
	public int getScore(final long hash, final int player) {
		return table.getScore(hash, player);
	}
}
