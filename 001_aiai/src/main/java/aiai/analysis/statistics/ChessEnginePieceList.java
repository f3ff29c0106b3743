/*
 * Builds an HTML page listing each active piece of a chess engine game, sorted by name. Each row
 * shows thumbnails, notation, the generator and evaluator class names, rounded base values, linked
 * footnotes, a move description and promotion targets. Before writing, it checks whether any
 * notation is shared and, if so, adds a warning naming every piece involved. Thumbnails are saved
 * as PNG files under reportPath in the app folder and referred to by bare file name, so they
 * resolve only if the page sits in that folder. The page is returned as a string.
 */
package aiai.analysis.statistics;

import aiai.analysis.utility.Formatting;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FileUtils;

import game.chess.BasePieceValues;
import game.chess.ChessEngine;
import game.chess.piece.Piece;
import game.chess.piece.PieceSet;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

public final class ChessEnginePieceList {

    public static String listPiecesHtml(String reportPath, ChessEngine game) throws FactoryException, IOException {
        int count = 0;
        Set<String> notation = new HashSet<>();
        Set<String> errors = new HashSet<>();
        // The array is filled in iteration order and sorted afterwards, so the game's own
        // collection is not reordered.
        final Piece[] pieces = new Piece[game.data.activePieces.size()];
        for (Piece p : game.data.activePieces) {
            pieces[count++] = p;
            // Set.add returns false for a notation already seen, so errors holds each duplicated
            // notation once, however many pieces share it.
            if (!notation.add(p.notation())) {
                errors.add(p.notation());
            }
        }

        String sanityCheck = "";
        if (!errors.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // The first pass flags only the second and later holders of a notation, so this second
            // pass lists every piece with that notation, including the first.
            for (Piece p : game.data.activePieces) {
                if (errors.contains(p.notation())) {
                    if (sb.length() != 0) {
                        sb.append(", ");
                    }
                    sb.append(p.name() + "(" + p.notation() + ")");
                }
            }
            sanityCheck = "The following pieces have conflicting notation: " + sb.toString();
        }

        // Arrays.sort on objects is stable, so pieces with equal names keep their iteration order.
        Arrays.sort(pieces, (a, b) -> a.name().compareTo(b.name()));

        final StringBuilder sb = new StringBuilder();
        
        //Write HTML
        sb.append("<!DOCTYPE html lang=\"en\">");
        sb.append("<html>");
        sb.append("<header>");
        sb.append("<meta charset=\"UTF-8\">");
        sb.append("<title>List of pieces for " + game.name() + "</title>");
        sb.append(Formatting.styleSheet());
        sb.append("</header>");

        sb.append("<body>");

        //HEADER
        sb.append("<h2>Notes</h2>");
        sb.append("<p>The following is a subset of the variant chess pieces currently supported by the Ai Ai chess engine.</p>");
        sb.append("<p>A few general terms you might come across are:</p>");
        sb.append("<dl>");
        sb.append("<dt>Slider</dt><dd>Moves in a straight line, like a Western Rook.</dd>");
        sb.append("<dt>Jumper</dt><dd>jumps from point to point like a Western Knight.</dd>");
        sb.append("<dt>Rider</dt><dd>makes a series of jumps in the same direction.</dd>");
        sb.append("<dt>Compound</dt><dd>Combines the moves of two or more other pieces.</dd>");
        sb.append("<dt>Half-</dt><dd>A half- piece is a slider which is limited in distance to half the board size.</dd>");
        sb.append("<dt>Royal-</dt><dd>If your opponent has no royal pieces, they lose.</dd>");
        sb.append("</dl>");
        sb.append("<p>The list may have several implementations of  different piece; this is usally because the name, appearance, or handling is different. Examples include western/traditional pieces for games like Shogi; but also to track what a piece has promoted from for games where the piece reverts to its original form when captured.</p>");

        if (!sanityCheck.isBlank()) {
            sb.append("<p class=\"warning\">").append(sanityCheck).append("</p>");
        }

        sb.append("<h2>List of pieces for " + game.name() + " (").append(pieces.length).append(" distinct pieces)</h2>");
        sb.append("<table class = \"wide_report\">");
        sb.append("<tr><th>Image</th><th>Piece</th><th>Notation</th><th>Type</th><th>Evaluation</th><th>Estimated value<br/>Midgame/Endgame</th><th>Notes</th></tr>");

        for (Piece p : pieces) {
            sb.append("<tr>");
            {//Images
                sb.append("<td>");
                // Up to three skin thumbnails per piece, indices 0 to 2. An index with no image or
                // a failed write is left out of the cell.
                for (int idx = 0; idx < 3; ++idx) {
                    final String path = createPiece(reportPath, p, idx);
                    if (path != null) {
                        sb.append("<img src=\"").append(path).append("\">");
                    }
                }
                sb.append("</td>");
            }
            sb.append("<td>").append(p.name()).append("</td>");
            sb.append("<td>").append(p.notation()).append("</td>");
            sb.append("<td>").append(p.generator().getClass().getSimpleName()).append("</td>");
            sb.append("<td>").append(p.pieceEvaluationGenerator().getClass().getSimpleName()).append("</td>");
            sb.append("<td>").append(calculateBaseValue(game, p)).append("</td>");
            sb.append("<td>").append(hyperlink(p.footnotes())).append("<hr/>");
            // describeMoves appends directly into sb, inside the Notes cell after the footnotes.
            p.generator().describeMoves(game, p, 1, sb);
            sb.append("<br/>");
            // Promotions are looked up for the player currently to move.
            final PieceSet promotions = game.data.promotionRule.promotionsForPiece(game, game.getOwner(), p);
            if (promotions.size() > 0) {
                sb.append("Promotes to: ");
                boolean first = true;
                for (Piece promo : promotions) {
                    if (!first) {
                        sb.append(",");
                    }
                    first = false;
                    sb.append(promo);
                }
            }
            sb.append("</td>");
            sb.append("</tr>");
        }
        sb.append("</table>");
        sb.append("</body></html>");

        return sb.toString();
    }

    private static String hyperlink(String footnotes) {
        int urlStart = footnotes.indexOf("http:");
        if (urlStart < 0) {
            urlStart = footnotes.indexOf("https:");
        }
        int urlEnd = footnotes.indexOf(".html") + 5;
        // indexOf returns -1 when the suffix is absent, giving 4 or 3 here. Any result below 5 is
        // treated as not found.
        if (urlEnd < 5) {
            urlEnd = footnotes.indexOf(".htm") + 4;
        }
        if (urlEnd < 5) {
            urlEnd = footnotes.length();
        }

        if (urlStart >= 0 && urlEnd > urlStart) {
            String url = footnotes.substring(urlStart, urlEnd);
            return footnotes.substring(0, urlStart) + "<a href=\"" + url + "\">" + url + "</a>" + footnotes.substring(urlEnd);
        }

        // Text without a usable address is printed and returned unchanged.
        System.out.println("No URL: " + footnotes + ":" + urlStart + ":" + urlEnd);
        return footnotes;
    }

    private static String createPiece(String reportPath, Piece p, int idx) {
        // A null thumbnail skips this index, and no file is written or folder created.
        final BufferedImage bi = p.skin().thumbnail(idx, 50);
        if (bi == null) {
            return null;
        }

        final String baseFolder = FileUtils.getAppLocation();
        final File base = new File(baseFolder);
        final File folder = new File(base, reportPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // The piece name and index form the file name; only the bare name is returned, for use as
        // a relative image source.
        final File imgFile = new File(folder, p.name() + "_" + idx + ".png");
        try {
            ImageIO.write(bi, "png", imgFile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return imgFile.getName();
    }

    private static final String calculateBaseValue(ChessEngine game, Piece pieceType) {
        // Uses the entry at key 1 of basePieceValues. The cell shows midgame and endgame values
        // rounded to whole numbers, so 3.2 and 3.6 give "3/4".
        final BasePieceValues bpv = game.data.basePieceValues.get(1).get(pieceType);
        return Math.round(bpv.baseMidValue) + "/" + Math.round(bpv.baseEndValue);
    }
}
