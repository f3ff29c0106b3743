package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.FileUtils;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import search.book.Book;
import search.node.ExternalNode;
import search.node.Node;
import search.util.NodeHelper;

/**
 * <p>Implementation of versioned external search.</p>
 * <p>Load and initialise an agent reading the search file.</p>
 * <p>We need to generate a fake node tree to stay compatible with the other search types.</p>
 *
 */
@ClassDescription(desc = "Wrapper to enable use of external search functions.")
public class ExternalSearchWrapperV1 implements Search{

	//Node for root of search tree
	protected ExternalNode rootNode;
	
	//Listener - for communicating feedback
	protected WorkerListener listener;

	//External search interface
	private ExternalSearchV1 externalSearch;
	//Parameters object to be passed to external search
	private Map<String, Object> parameters;
	
	//Search stats
	private Map<String, Object> stats;
	
	@Override
	public Map<String, Object> defaults(){
	
		final Map<String, Object> defaults = new HashMap<>();
		defaults.put("fileLocation", "D:\\Files\\Ai Ai\\release\\ai ai\\dev\\bin");
		defaults.put("classPath", "solvaza.MCTTS");
		defaults.put("searchDuration(s)", 0.5);
		return defaults;
	}

	/**
	 * The new class loader's parent is this class's loader, so the external class resolves
	 * ExternalSearchV1 against the same interface type.
	 */
	private void loadExternalSearch(String externalFilePath, String externalClass) throws Throwable{
		try {
			File fixed = FileUtils.fixFileName(externalFilePath);
			URL url = fixed.toURI().toURL();
			URL[] urls = {url};
			ClassLoader cl = new URLClassLoader(urls, this.getClass().getClassLoader());	
			
			Class<?> cls = cl.loadClass(externalClass);
			externalSearch = (ExternalSearchV1) cls.getConstructor().newInstance();
		} catch (Throwable t) {
			System.out.println("Error loading " + externalClass + 
					" from path " + externalFilePath + ": " + t.getMessage());
			t.printStackTrace();
			// The failure is logged and then rethrown so init can see it.
			throw(t);
		}
		
	}

	@Override
	public String search(WorkerListener searchListener, Domain newDomain, Book endings) {
		// Initial setup
		Domain domain = newDomain.deepCopy();
		listener = searchListener;
		int n = domain.numActions();

        rootNode = new ExternalNode(0.0, domain.getOwner(), null, 0, n);

		/*
		 * Call the search
		 */
		long start = System.currentTimeMillis();
        // The external search gets its own copy, so it cannot change the domain used to build
        // children.
        int best = externalSearch == null ? -1 : externalSearch.search(searchListener, parameters, domain.deepCopy());
        long duration = System.currentTimeMillis() - start;
        
        if (best < 0){
        	System.out.println("Search "  + externalSearch +  "failed. Returning random move.");
        	// Falls back to a uniform random move; n must be positive or nextInt throws.
        	best = ThreadLocalRandom.current().nextInt(n);
        }
        
        // Create a child node for each move, valued positively only for the best move
		for (int mv = 0; mv < rootNode.numActions(); mv++){
			Domain domState = domain.deepCopy();
			final int childOwner = domState.getOwner();
			domState.applyNthAction(mv);
			// With values of .5 and -.5, any root sort ranks the chosen move first.
			ExternalNode leaf = new ExternalNode(mv == best ? .5 : -.5, childOwner, rootNode, mv, domState.numActions());
			rootNode.addChild(leaf);
		}
		
		// Consistent with rest of search, center the root mean value
		rootNode.setMeanValue(0.5);
					
		// Add fake stats and utilities to be consistent with other search types
		stats = new HashMap<>();
		stats.put("Iterations", 1);
		stats.put("Seconds", (double)duration/ 1000.0);
		// Only one "iteration" runs, so a rate of Integer.MAX_VALUE is recorded in place of
		// dividing by a duration that may be zero.
		stats.put("Its/sec", (int)Integer.MAX_VALUE);
		stats.put("NodeStats", NodeHelper.moveValues(domain, rootNode, stats));
		

		final String actionDescription = domain.actionDescription(best);
		if (listener != null) listener.endWork("Selected " +  actionDescription);

		return actionDescription;
	}

	@Override
	public void init(Map<String, Object> params) {
		parameters = params;
		// The class is loaded only once; later init calls just replace the parameters.
		if (externalSearch == null){
			try {
				final String classFolder =  params.get("fileLocation").toString();
				final String className =  params.get("classPath").toString();
				loadExternalSearch(classFolder, className);
			} catch (Throwable t) {
				// Load errors are swallowed here, so externalSearch can remain null and later
				// calls fall back to a random move and report incompatibility.
				t.printStackTrace();
			}
		}
		
	}
	
	@Override
	public ExternalNode rootNode() {
		return rootNode;
	}
	
	@Override
	public String toString(){
		return "External " + externalSearch;
	}

	@Override
	public Map<String, Object> stats(){
		return stats;
	}

	@Override
	public EnumSet<SearchTypes> searchTypes() {
		return EnumSet.of(SearchTypes.EXPERIMENTAL);
	}
	
	@Override
	public void ponder(WorkerListener ponderListener, Domain domain, Book endings, Node lastRoot, String lastMove) {}

	@Override
	public boolean isSearchValid() {
		return true;
	}
	


	@Override
	public boolean isCompatible(Domain game) {
		return externalSearch != null && externalSearch.isCompatible(game);
	}

}
