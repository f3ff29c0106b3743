/*
 * For games whose domain is a ChessEngine, builds an HTML list of the pieces on a background
 * worker, saves it as PieceList.html in the PATH folder below the application location, and opens
 * it in the browser. The same PATH constant is passed to the list builder and also used as the
 * output folder.
 */
package aiai.gui.menus.optionprovider.game;

import aiai.Context;
import aiai.analysis.statistics.ChessEnginePieceList;
import aiai.core.domain.Domain;
import aiai.core.utility.FileUtils;
import aiai.gui.menus.optionprovider.CommonOptionProvider;
import aiai.gui.menus.optionprovider.OptionAccessType;
import aiai.gui.utility.Workers;

import game.chess.ChessEngine;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PieceListOption extends CommonOptionProvider {
	private static final long serialVersionUID = 2730853573715757590L;
	private static final String ACTION_NAME = "List Pieces (Chess family only)";
	private static final String PATH = "analysis/temp/PieceList/";
	public PieceListOption() {
		super(ACTION_NAME, null, ACTION_NAME, -1, null, OptionAccessType.GAME_DEV);
	}
	@Override
	public void actionPerformed(final ActionEvent e) {
		try {
			final Workers.BackgroundWorker worker = Workers.getWorker(ACTION_NAME);
			worker.setBackgroundAction(new Workers.BackgroundAction() {
				public String doAction(PropertyChangeListener listener) {
					try {
						Domain dom = Context.getDomainWrapper().domain();
						// When there is no active domain, or the game is not built on ChessEngine,
						// the task ends with an empty result and writes no file.
						if (dom==null) return "";
						if (!(dom instanceof ChessEngine)) return "";
						List<String> list = new ArrayList<>();
						list.add(ChessEnginePieceList.listPiecesHtml(PATH, (ChessEngine)dom));
						String baseFolder = FileUtils.getAppLocation();
						File base = new File(baseFolder);
						File folder = new File(base, PATH);
						if (!folder.exists()) {
							folder.mkdirs();
						}
						// The file name is fixed, so each run overwrites the previous list.
						File reportFile = new File(folder, "PieceList.html");
						Files.write(reportFile.toPath(), list);
						Desktop.getDesktop().browse(new File(reportFile.toString()).toURI());
					} catch(Exception ex) {
						ex.printStackTrace();
					}
					// The worker's return value is always empty, so the report reaches the user
					// only through the file and the browser.
					return "";
				}
			});
			worker.execute();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
