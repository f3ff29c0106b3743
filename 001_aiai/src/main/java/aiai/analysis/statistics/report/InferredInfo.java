/*
 * Gathers facts about a domain that need no game-playing search, and renders them as two HTML
 * report sections. doCalculations fills the shared config map with inferred flags, descriptive
 * strings copied from the domain config, and the relative path of an animated image of one game.
 * paragraph then reads only that map to write the Rules and Miscellaneous sections, so
 * doCalculations must run first. The anchors it writes match the ones written by
 * htmlTableOfContents. It adds no columns to the summary table, because results and headers are
 * both empty.
 */
package aiai.analysis.statistics.report;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainUtils;
import aiai.core.domain.DomainWrapper;
import aiai.core.logging.Fields;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONParserException;
import aiai.core.utility.json.JSONUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import search.WorkerListener;

/**
 * Class for extracting all the facts about a domain which don't depend on having
 * a (sensible) AI engine.
 */
public final class InferredInfo extends BaseGameStat
{
	/** setup for game is random */
	private static final String KEY_RANDOM_SETUP = "random";

	/** heuristic is used? */
	private static final String KEY_HEURISTIC = "heuristic";

	/** supports Zobrist hashing? */
	private static final String KEY_HASHSAFE = "hashSafe";

	/**
	 * Set to true only when the domain config's nodeSelectionMethod is exactly "UCB"; a missing
	 * entry gives false.
	 */
	private static final String KEY_UCB = "UCB";

	/** image of the animated representative game */
	private static final String START = "startPosition";

	/** keys copied from the domain config */
	private static final String[] FROM_MGL = new String[] {"play", "family", "mechanism", "implementation", "components", "skillLevel", "description", "instructions", "implementationDetails", "controls"};
	
	public InferredInfo(final DomainWrapper dw, final GameReport parent) throws IOException, JSONParserException
	{
		super(dw, parent);
	}

	@Override
	protected void doCalculations(final WorkerListener listener)
	{
		// The same domain config map supplies the UCB flag and every descriptive key copied below.
		final Map<String, Object> domConfig = dw.domConfig();
		// One unit of work is announced, and endWork closes it whether or not the image step
		// succeeds.
		listener.startWork(1);
		
		// certain output can be inferred
		config.put(KEY_HASHSAFE, DomainUtils.isHashSafe(dw.initialState().deepCopy()));
		// The hash-safety check is handed a deep copy of the initial state rather than the
		// wrapper's own state.
		config.put(KEY_RANDOM_SETUP, DomainUtils.mayHaveRandomSetup(dw));
		config.put(KEY_HEURISTIC, dw.domain().isHeuristic());
		// The empty-string default means a domain with no nodeSelectionMethod entry is stored as
		// false.
		config.put(KEY_UCB, "UCB".equals(JSONUtilities.findString(domConfig, "nodeSelectionMethod", "")));
		
		// copy descriptive entries from the domain config
		for (final String key : FROM_MGL)
			config.put(key, JSONUtilities.findString(domConfig, key, ""));
		
		// animate a game for the start position
		try
		{
			// The move list and the domain instance that replays it are chosen together, so the
			// image shows a game matching its seed.
			final int[] history;
			final Domain dom;
			
			// no explicit history given, so use the representative game
			if (optionalHistory == null)
			{
				// The parent's representative game supplies both the move list and the seed it was
				// played with.
				final Map<Fields, Object> gameInfo = parent.getRepresentativeGame();
				history = (int[]) gameInfo.get(Fields.Moves);

				// use same seed for consistency.
				dom = dw.newInstance(((Number) gameInfo.get(Fields.Seed)).longValue());
			}
			else
			{
				history = optionalHistory;
				// An explicit history is replayed on a fresh instance built from the explicit
				// seed, not the representative game's seed.
				dom = dw.newInstance(optionalSeed);
			}
			
			final File folder = reportFile.getParentFile();
			// The image is a new, uniquely named temp file in the report's folder, prefixed by the
			// sanitised domain name, so earlier images are not overwritten.
			final File imgFile = File.createTempFile(FileUtils.sanitiseFileName(dw.domain().name()), ".png", folder);
			DomainUtils.animateMoves
			(
				imgFile, dom, history, /* animDelay */ 0, 
				parent.imageWidth, 
				parent.imageHeight
			);
			// The path is stored relative to the report so the img tag in paragraph resolves from
			// the report page.
			config.put(START, relativeFilename(imgFile.toString()));
		}
		catch (final IOException e)
		{
			// On IOException the trace is printed and no START entry is stored.
			e.printStackTrace();
		}
		
		listener.endWork("inferred info complete.");
	}

	@Override
	public Map<String, Object> params() 
	{
		return new HashMap<>();
	}

	@Override
	public void setParams(final Map<String, Object> params) 
	{
		// no-op
	}

	@Override
	public void htmlTableOfContents(final StringBuilder sb) 
	{
		// Both anchors are prefixed by the simple class name, and paragraph writes h2 ids with the
		// same prefixes.
		sb.append("<li><a href=\"#"+getClass().getSimpleName()+"_rules\">Rules</a></li>\n");
		sb.append("<li><a href=\"#"+getClass().getSimpleName()+"_misc\">Miscellaneous</a></li>\n");
	}

	@Override
	public void paragraph(final StringBuilder report) 
	{
		report.append("<div class=\"section\">\n");
		report.append("<h2 id=\""+getClass().getSimpleName()+"_rules\">Rules</h2>\n");
		
		final String rules = JSONUtilities.findString(config, "instructions", "");
		final String notes = JSONUtilities.findString(config, "implementationDetails", "");
		final String controls = JSONUtilities.findString(config, "controls", "");
		report.append("<p><img src=\"").append(config.get(START)).append("\"/></p>\n");
		report.append("<p class=\"footnote\">Representative game (in the sense of being of mean length).  Wherever you see the 'representative game' referred to in later sections, this is it!</p>\n");
		if (!rules.isEmpty()) 
		{
			// Text starting with '<' is taken as HTML and appended as it stands; other text is
			// wrapped in p tags, e.g. "Take turns placing stones" becomes "<p>Take turns placing
			// stones</p>".
			report.append(rules.charAt(0) == '<' ? "" : "<p>").append(rules).append(rules.charAt(0) == '<' ? "" : "</p>\n");
		}
		if (!controls.isEmpty()) 
		{
			report.append(controls.charAt(0) == '<' ? "" : "<p>").append(controls).append(controls.charAt(0) == '<' ? "" : "</p>\n");
		}
		if (!notes.isEmpty()) 
		{
			report.append("<p class=\"footnote\">").append(notes).append("</p>\n");
		}
		report.append("</div>\n\n");				
		report.append("<div class=\"section\">\n");
		report.append("<h2 id=\""+getClass().getSimpleName()+"_misc\">Miscellaneous</h2>\n");
		report.append("<p>General comments:</p>\n");
		report.append("<ul>\n");
		// The true default means a missing hashSafe entry prints no Zobrist line.
		final boolean hashSafe = JSONUtilities.findBoolean(config, KEY_HASHSAFE, true);
		if (!hashSafe)
			report.append("<li>Does not support Zobrist hashing.</li>\n");
		if (JSONUtilities.findBoolean(config, KEY_RANDOM_SETUP, false))
		{
			report.append("<li>Has random setup.</li>\n");
		}
		if (JSONUtilities.findBoolean(config, KEY_HEURISTIC, false))
		{
			report.append("<li>Requires αβ search to play well.</li>\n");
		}
		// Unlike the other flags this one defaults to true, so the threat line also appears when
		// the UCB key is absent.
		if (JSONUtilities.findBoolean(config, KEY_UCB, true))
		{
			report.append("<li>Requires accurate responses to threats.</li>\n");
		}
		report.append("</ul>\n");
		// Each descriptive line below is written only when its config string is non-empty.
		final String play = JSONUtilities.findString(config, "play", "");
		final String family = JSONUtilities.findString(config, "family", "");
		final String mechanism = JSONUtilities.findString(config, "mechanism", "");
		final String implementation = JSONUtilities.findString(config, "implementation", "");
		final String components = JSONUtilities.findString(config, "components", "");
		final String level = JSONUtilities.findString(config, "skillLevel", "");
		if (!play.isEmpty())
			report.append("<p>Play: ").append(play).append("</p>\n");
		if (!family.isEmpty())
			report.append("<p>Family: ").append(family).append("</p>\n");
		if (!mechanism.isEmpty())
			report.append("<p>Mechanism(s): ").append(mechanism).append("</p>\n");
		if (!implementation.isEmpty())
			report.append("<p>Implementation: ").append(implementation).append("</p>\n");
		if (!components.isEmpty())
			report.append("<p>Components: ").append(components).append("</p>\n");
		if (!level.isEmpty())
			report.append("<p>Level: ").append(level).append("</p>\n");
		report.append("</div>\n\n");
	}
	
	@Override
	protected boolean updateRequired() 
	{
		// Always true, so the inferred facts and the image are rebuilt on every run.
		return true;
	}

	@Override
	protected List<String> results()
	{
		final List<String> results = new ArrayList<>();
		return results;
	}

	@Override
	protected List<String> headers()
	{
		final List<String> headers = new ArrayList<>();
		return headers;
	}

	@Override
	public boolean isGameConsumer()
	{
		return true;
	}
}
