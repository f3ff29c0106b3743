/*
 * Wraps one search as a Callable, so it runs on its own thread and hands back its chosen move text
 * through a Future.
 */
package search.hybrid;

import aiai.core.domain.Domain;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import search.Search;
import search.WorkerListener;
import search.book.Book;

/**
 * One search of a Hybrid, run in its own thread; counts the latch down however it ends.
 */
public class SearchTask implements Callable<String> {

	private final Search search;
	private final WorkerListener listener;
	private final CountDownLatch latch;
	private final Domain domain;
	private final Book endings;

	public SearchTask(final Search search, final WorkerListener listener, final CountDownLatch latch, final Domain domain,
			final Book endings) {
		this.search = search;
		this.listener = listener;
		this.latch = latch;
		this.domain = domain;
		this.endings = endings;
	}

	@Override
	public String call() throws Exception {
		try {
			return search.search(listener, domain, endings);
		} finally {
			// Counted down in finally, so whether the search returns or throws, anything waiting
			// on the latch is released.
			latch.countDown();
		}
	}
}
