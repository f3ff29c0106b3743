/*
 * Wraps one AlphaBeta and forwards every Search call to it unchanged; only init and defaults
 * differ, clamping the hashTableSize parameter before it reaches the wrapped search, so the cap
 * applies only through init.
 */
package search;

import aiai.core.domain.Domain;
import aiai.core.utility.json.JSONUtilities;

import java.util.EnumSet;
import java.util.Map;

import search.book.Book;
import search.node.Node;

/**
 * Alpha-beta for devices with little memory: an AlphaBeta whose position table is held to
 * 2^MAX_TABLE_BITS entries.
 */
public class MobileAlphaBeta implements Search {

	private static final int MAX_TABLE_BITS = 16;

	private final AlphaBeta search = new AlphaBeta();

	@Override
	public void init(final Map<String, Object> params) {
		// Starting from defaults gives every key a value even when the caller omits it; null
		// params yields the defaults alone.
		final Map<String, Object> p = defaults();
		if (params != null) {
			p.putAll(params);
		}
		// The caller's value has already replaced the default, so it is only clamped: 20 becomes
		// 16, while 12 stays 12.
		p.put("hashTableSize", Math.min(MAX_TABLE_BITS, JSONUtilities.findInt(p, "hashTableSize", MAX_TABLE_BITS)));
		search.init(p);
	}

	@Override
	public Map<String, Object> defaults() {
		final Map<String, Object> defaults = search.defaults();
		// Reported defaults show the capped size rather than the wrapped search's own.
		defaults.put("hashTableSize", MAX_TABLE_BITS);
		return defaults;
	}

	@Override
	public String search(final WorkerListener listener, final Domain domain, final Book endings) throws Exception {
		return search.search(listener, domain, endings);
	}

	@Override
	public void ponder(final WorkerListener listener, final Domain domain, final Book endings, final Node lastRoot,
			final String lastMove) throws Exception {
		search.ponder(listener, domain, endings, lastRoot, lastMove);
	}

	@Override
	public Map<String, Object> stats() {
		return search.stats();
	}

	@Override
	public Node rootNode() {
		return search.rootNode();
	}

	@Override
	public EnumSet<SearchTypes> searchTypes() {
		return search.searchTypes();
	}

	@Override
	public boolean isSearchValid() {
		return search.isSearchValid();
	}

	@Override
	public boolean isCompatible(final Domain game) {
		return search.isCompatible(game);
	}

	@Override
	public String toString() {
		return "Mobile " + search;
	}
}
