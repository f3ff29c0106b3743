package aiai.analysis.statistics.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aiai.analysis.PlayTest;
import aiai.analysis.statistics.IndexReports;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.ReflectionHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import search.WorkerListener;

public class GameStatsTest {

	public static final WorkerListener QUIET = new WorkerListener() {
		public void startWork(int endPoint) {}
		public void reportProgress(int stage) {}
		public void reportProgress(String msg) {}
		public void reportProgress(String msg, int[] path, int len) {}
		public boolean isStopRequested() { return false; }
		public void endWork(String msg) {}
		public void stop() {}
	};

	@AfterAll
	static void removeTestBoardFiles() throws Exception {
		PlayTest.removeTestBoardFiles();
	}

	static GameReport report(DomainWrapper dw, Object... keyValues) throws Exception {
		GameReport report = new GameReport(dw);
		Map<String, Object> params = report.params();
		// no games are played to fill the log
		params.put("minAcceptableGames", 0);
		for (int i = 0; i < keyValues.length; i += 2)
			params.put((String) keyValues[i], keyValues[i + 1]);
		report.setParams(params);
		return report;
	}

	@Test
	void sectionTableCsvAndHtmlComeFromItsSavedResults() throws Exception {
		DomainWrapper dw = PlayTest.smallHex(3);
		GameReport report = report(dw);
		report.calculateSingle(QUIET, "KolmogorovComplexityInfo", false);
		String size = Long.toString(ReflectionHelper.getFullSize(dw.domain().getClass()));

		// a new section reads back the results the first one saved
		GameStat stat = new KolmogorovComplexityInfo(dw, report);
		StringBuilder headers = new StringBuilder(), cells = new StringBuilder(), csv = new StringBuilder();
		stat.tableHeaders(headers);
		stat.tableCells(cells);
		stat.csvCells(csv);
		assertEquals("<th>Implementation Size (bytes)</th><th>Kolmogorov Complexity</th>", headers.toString());
		assertTrue(cells.toString().startsWith("<td>" + size + "</td><td>"));
		assertTrue(csv.toString().startsWith("," + size + ","));
		String html = Files.readString(report.reportSingle("KolmogorovComplexityInfo").toPath());
		assertTrue(html.contains("<h2 id=\"KolmogorovComplexityInfo\">"));
		assertTrue(html.contains("<td>" + size + "</td>"));
	}

	@Test
	void actionsPerTurnOfTheCurrentGame() throws Exception {
		DomainWrapper dw = PlayTest.smallHex(3);
		dw.applyAction(0);
		dw.applyAction(0);
		dw.applyAction(0);
		GameReport report = report(dw);
		report.calculateSingle(QUIET, "ActionsPerTurnInfo", true);

		StringBuilder cells = new StringBuilder();
		new ActionsPerTurnInfo(dw, report).tableCells(cells);
		// 9, 8 then 7 empty cells: a mean of 8 actions per move, one move per turn
		assertEquals("<td>8.00</td><td>1.00</td>", cells.toString());
		String html = Files.readString(report.reportSingle("ActionsPerTurnInfo").toPath());
		assertTrue(html.contains("<tr><th>Max actions/move</th><td>9</td>"));
		assertTrue(html.contains("<tr><th>Mean game length</th><td>3.00</td>"));
	}

	@Test
	void indexRowKeepsTheCalculatedSectionsBesideOnesThatCannotGiveResults() throws Exception {
		DomainWrapper dw = PlayTest.smallHex(3);
		GameReport report = report(dw);
		report.calculateSingle(QUIET, "KolmogorovComplexityInfo", false);
		String size = Long.toString(ReflectionHelper.getFullSize(dw.domain().getClass()));
		// the state space section, never calculated, gives blank cells instead of losing the row
		assertTrue(report.tableRow().contains("<td>" + size + "</td>"));
		assertTrue(report.csvRow().contains("," + size + ","));
		// so does a section that was never measured, rather than zeros
		Files.deleteIfExists(new File(report.reportFile.getParentFile(), "ActionsPerTurnInfo.json").toPath());
		StringBuilder cells = new StringBuilder();
		new ActionsPerTurnInfo(dw, report).tableCells(cells);
		assertEquals("<td></td><td></td>", cells.toString());
	}

	/** The fields of a CSV line, where a quoted field may hold commas and doubled quotes */
	static List<String> csvFields(String line) {
		List<String> fields = new ArrayList<>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"')
				field.append(line.charAt(++i));
			else if (c == '"')
				quoted = !quoted;
			else if (c == ',' && !quoted) {
				fields.add(field.toString());
				field.setLength(0);
			} else
				field.append(c);
		}
		fields.add(field.toString());
		return fields;
	}

	@Test
	@SuppressWarnings("unchecked")
	void indexRowsHaveACellForEachHeaderWhereASectionGivesOnlySomeGamesColumns() throws Exception {
		// the temperature section gives the measured board its hot-position column and the other board none
		DomainWrapper unmeasured = PlayTest.smallHex(2), measured = PlayTest.smallHex(3);
		Files.deleteIfExists(new File(report(unmeasured).reportFile.getParentFile(), "TemperatureInfo.json").toPath());
		measured.applyAction(0);
		report(measured, "temperatureSearchTime", 0.01).calculateSingle(QUIET, "TemperatureInfo", true);
		// and a board whose name holds a comma and a quote, which stays one field of the CSV
		String name = "Test Hex 2, \"named\"";
		Map<String, Object> def = PlayTest.smallHex(2).domConfig();
		((Map<String, Object>) def.get("detail")).put("name", name);
		List<String> csv = new ArrayList<>();
		String[] rows = IndexReports.table(List.of(unmeasured, measured, new DomainWrapper(def, false)), csv).split("\n");
		assertTrue(rows[0].contains("<th>Hot position %</th>"));
		for (String row : rows)
			assertEquals(rows[0].split("<th>").length, row.split("<t[hd]>").length);
		for (String line : csv)
			assertEquals(csvFields(csv.get(0)).size(), csvFields(line).size());
		assertEquals(name, csvFields(csv.get(3)).get(0));
	}

	@Test
	void shortestGameSearchStopsWhereTheGameEnds() throws Exception {
		// Hex on a 2x2 board: its whole tree is a few dozen positions, searched in far less than the time given
		DomainWrapper dw = PlayTest.smallHex(2);
		GameReport report = report(dw, "shortestGameSearchTime", 0.6, "maximumShortestGames", 0);
		report.calculateSingle(QUIET, "ShortestGameInfo", false);
		String html = Files.readString(report.reportSingle("ShortestGameInfo").toPath());
		// 6 of the 2-against-1 positions are won, so only 3 of the 6 full boards follow: 28 + 3, never 28 + 6
		assertTrue(html.contains("<td>1</td><td>4</td><td>16</td><td>28</td><td>31</td><td>31</td>"));
		assertTrue(html.contains("6 solutions found at depth 3."));
	}

	@Test
	void temperatureOfThePositionAveragesOverThePositionsScored() throws Exception {
		DomainWrapper dw = PlayTest.smallHex(3);
		dw.applyAction(0);
		// scores lie in -1..1, so every move is within 2 of the best and counts as effective
		GameReport report = report(dw, "temperatureSearchTime", 0.01, "effectiveComplexityMovesWithin", 2.0);
		report.calculateSingle(QUIET, "TemperatureInfo", true);
		String html = Files.readString(report.reportSingle("TemperatureInfo").toPath());
		// the start (9 moves) and the position after one move (8 moves) are scored
		assertTrue(html.contains("<tr><td>Mean % of effective moves</td><td>100.00</td>"));
		assertTrue(html.contains("<tr><td>Mean no. of effective moves</td><td>8.50</td>"));
		// each player has moved once, so the lead has never changed: 0%, not a negative share
		assertTrue(html.contains("<tr><td>Last lead change</td><td>0.00%</td>"));
	}

	@Test
	void playedHistoryWithNoGamesLoggedStillGivesItsSection() throws Exception {
		// no game of this board is in the log
		GameReport report = report(PlayTest.smallHex(4));
		report.calculateSingle(QUIET, "HistoricGamesAnalysis", false);
		String html = Files.readString(report.reportSingle("HistoricGamesAnalysis").toPath());
		assertTrue(html.contains("<h2 id=\"HistoricGamesAnalysis_complexity\">"));
	}
}
