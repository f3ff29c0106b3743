/*
 * Renders a square pyramid-game board with a wood texture, rounded corners and a square array of
 * holes, and computes the screen positions of every ball on a stacked pyramid. drawBoard builds
 * its layers in padded off-screen images: texture, a dark glow blurred into the edges and holes,
 * and a blurred highlight. It then masks the result to the board shape and draws it over a blurred
 * drop shadow. cellSize gives drawBoard its spacing. createPositions works out its own spacing,
 * and drawGrid and drawLabels draw nothing.
 */
package world.board.skin;

import aiai.core.graphics.Filters;
import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Rectangular Symmetrical pyramidal board, with wooden backplate.
 */
public class SquarePyramidalBoard extends BaseBoardSkin {

    public SquarePyramidalBoard() {
    }

    @Override
    public void drawBoard(Graphics2D g2dBoard, Topology t, int width, int height, Color colLo, Color colHi) {
        // clrOff is fully transparent, clrOffW is white at alpha 1 of 255, clrOn is opaque white
        // marking board pixels in the mask, clrLo is the dark glow and shadow colour, and clrHi is
        // a translucent warm highlight.
        final Color clrOff = new Color(0.0f, 0.0f, 0.0f, 0.0f);
        final Color clrOffW = new Color(255, 255, 255, 1);
        final Color clrOn = new Color(1.0f, 1.0f, 1.0f, 1f);
        final Color clrLo = new Color(25, 25, 0, 255);
        final Color clrHi = new Color(255, 250, 220, 200);

        // For example, with a 400x400 area and cellSize returning 51 for seven rows, boardX =
        // (int)(51*7.5) = 382, off = 6 and x0 = 200+6-191 = 15.
        final int spacing = cellSize(t, width, height);
        final int boardX = (int) (spacing * (rows + 0.5));
        // off pads every working image on each side so blurs can spread past the visible edge. The
        // final draws at -off cancel this padding.
        final int off = (int) (0.125 * spacing);
        final int x0 = width / 2 + off - boardX / 2;
        final int y0 = height / 2 + off - boardX / 2;

        /* Prepare master image to contain all pyramid board components. */
        BufferedImage imgMaster = new BufferedImage(width + 2 * off, height + 2 * off, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2dMaster = (Graphics2D) imgMaster.getGraphics();
        g2dMaster.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2dMaster.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        BufferedImage imgTexture;

        /* Draw wood texture background. */
        imgTexture = new WoodTexture(width, height, colLo, colHi);
        // Drawn at (off, off) so the texture lines up with the visible area once the master is
        // drawn back at -off.
        g2dMaster.drawImage(imgTexture, off, off, null);

        /* Prepare mask for edge, grid holes and whole board */
        final int round = (int) (1.5 * spacing);
        Shape fullArea = new Rectangle2D.Float(0, 0, width + 2 * off, height + 2 * off);
        Shape boardShape = new RoundRectangle2D.Float(x0, y0, boardX, boardX, round, round);
        Area areaMask = new Area(boardShape);

        /* Prepare grid holes. */
        int x, y;
        // hx0 is the x of the leftmost hole column and hy0 the y of the bottom row. Rows advance
        // upward, because y decreases as p/rows grows.
        int hx0 = off + width / 2 - spacing * (rows - 1) / 2;
        int hy0 = off + height / 2 + spacing * (cols - 1) / 2;
        float holeRadius = 0.25f * spacing;

        // Covers rows*rows holes, with p%rows as the column and p/rows as the row.
        for (int p = 0; p < rows * rows; p++) {
            x = hx0 + ((p % rows) * spacing);
            y = hy0 - ((p / rows) * spacing);
            Shape hole = new Ellipse2D.Float(x - holeRadius, y - holeRadius, 2.0f * holeRadius, 2.0f * holeRadius);
            Area areaHole = new Area(hole);
            areaMask.subtract(areaHole);
        }

        /* Prepare borderline glow. */
        BufferedImage imgLo = new BufferedImage(width + 2 * off, height + 2 * off, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2dLo = (Graphics2D) imgLo.getGraphics();
        g2dLo.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2dLo.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2dLo.setPaint(clrLo);
        g2dLo.fillRect(0, 0, width + 2 * off, height + 2 * off);
        // Blur size is kept at least 1. With spacing 51 it is 15, and blurOffLo is 2.
        int blurAmountLo = Math.max(1, (int) (spacing * 0.30));
        int blurOffLo = (int) (spacing * 0.05);
        Composite oldComp = g2dLo.getComposite();
        // CLEAR sets every pixel covered by areaMask to fully transparent. The previous composite
        // is restored so later fills are not also erased.
        g2dLo.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0.0f));
        g2dLo.fill(areaMask);
        g2dLo.setComposite(oldComp);
        imgLo = Filters.gaussianBlurFilter(blurAmountLo, true).filter(imgLo, null);
        imgLo = Filters.gaussianBlurFilter(blurAmountLo, false).filter(imgLo, null);
        {
            final Composite oldCompMaster = g2dMaster.getComposite();
            // The glow is drawn twice at 0.9 alpha, the second copy shifted up and left by
            // blurOffLo, which darkens that side more. The master composite is put back
            // afterwards.
            g2dMaster.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));
            g2dMaster.drawImage(imgLo, 0, 0, null);
            g2dMaster.drawImage(imgLo, -blurOffLo, -blurOffLo, null);
            g2dMaster.setComposite(oldCompMaster);
        }

        /* Prepare backlight glow */
        BufferedImage imgHi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2dHi = (Graphics2D) imgHi.getGraphics();
        g2dHi.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2dHi.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2dHi.setPaint(clrOffW);
        g2dHi.fillRect(0, 0, width, height);
        g2dHi.setPaint(clrHi);
        // Per hole, a 0.25-radius disc is shifted down-right by 0.15. It reaches about 0.21+0.25 =
        // 0.46 from the centre, beyond the 0.4 hole disc, so subtracting areaHoles leaves a thin
        // lit crescent on the lower-right rim.
        float areaHoleRadius = 0.4f * spacing;
        float areaHiRadius = 0.25f * spacing;
        float areaHiOff = 0.15f * spacing;
        Area areaHis = new Area();
        Area areaHoles = new Area();
        int hhx0 = hx0 - off;
        int hhy0 = hy0 - off;
        for (int p = 0; p < rows * rows; p++) {
            x = hhx0 + ((p % rows) * spacing);
            y = hhy0 - ((p / rows) * spacing);
            Shape hole = new Ellipse2D.Float(x - areaHoleRadius, y - areaHoleRadius, 2.0f * areaHoleRadius, 2.0f * areaHoleRadius);
            Area areaHole = new Area(hole);
            areaHoles.add(areaHole);
            Shape hi = new Ellipse2D.Float(x - areaHiRadius + areaHiOff, y - areaHiRadius + areaHiOff, 2.0f * areaHiRadius, 2.0f * areaHiRadius);
            Area areaHi = new Area(hi);
            areaHis.add(areaHi);
        }
        // At the top-left hole, a 0.46-radius disc shifted up-left is added to the highlights. A
        // chord of a 0.57-radius circle, running 225 degrees from 45, is added to the cut-outs, so
        // only the highlight parts outside every cut-out stay lit.
        float areaHoleRadius2 = 0.57f * spacing;
        float areaHiRadius2 = 0.46f * spacing;
        float areaHiOff2 = 0.12f * spacing;
        x = hhx0;
        y = hhy0 - (rows - 1) * spacing;
        Shape hole = new Arc2D.Float(x - areaHoleRadius2, y - areaHoleRadius2, 2.0f * areaHoleRadius2, 2.0f * areaHoleRadius2, 45, 225, Arc2D.CHORD);
        Area areaHole = new Area(hole);
        areaHoles.add(areaHole);
        Shape hi = new Ellipse2D.Float(x - areaHiRadius2 - areaHiOff2, y - areaHiRadius2 - areaHiOff2, 2.0f * areaHiRadius2, 2.0f * areaHiRadius2);
        Area areaHi = new Area(hi);
        areaHis.add(areaHi);
        areaHis.subtract(areaHoles);
        g2dHi.fill(areaHis);
        // Two 1-pixel lines follow the board edge. The vertical one runs 0.57 cells left of the
        // first column, up to 0.2 cells above the top row. The horizontal one runs 0.575 cells
        // above the top row, from 0.2 cells left of the first column to the last column.
        Stroke stroke = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        g2dHi.setStroke(stroke);
        g2dHi.setPaint(clrHi);
        float lx1, ly1, lx2, ly2;
        lx1 = hhx0 - 0.57f * spacing;
        ly1 = hhy0;
        lx2 = lx1;
        ly2 = hhy0 - (rows - 0.80f) * spacing;
        g2dHi.draw(new Line2D.Float(lx1, ly1, lx2, ly2));
        lx1 = hhx0 - 0.20f * spacing;
        ly1 = hhy0 - (rows - 0.425f) * spacing;
        lx2 = hhx0 + (rows - 1.0f) * spacing;
        ly2 = ly1;
        g2dHi.draw(new Line2D.Float(lx1, ly1, lx2, ly2));
        // Blur is kept at least 1. With spacing 51 it is 3.
        int blurAmountHi = Math.max(1, (int) (0.06 * spacing));
        imgHi = Filters.gaussianBlurFilter(blurAmountHi, true).filter(imgHi, null);
        imgHi = Filters.gaussianBlurFilter(blurAmountHi, false).filter(imgHi, null);
        g2dMaster.drawImage(imgHi, off, off, null);

        /* Prepare non-board shading. */
        BufferedImage imgShadow = new BufferedImage(width + 2 * off, height + 2 * off, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2dShadow = (Graphics2D) imgShadow.getGraphics();
        g2dShadow.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2dShadow.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2dShadow.setPaint(clrLo);
        g2dShadow.fillRect(0, 0, width + 2 * off, height + 2 * off);
        int blurAmountShadow = Math.max(1, (int) (spacing * 0.20));
        int blurOffShadow = (int) (spacing * 0.025);
        oldComp = g2dShadow.getComposite();
        g2dShadow.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0.0f));
        Area area = new Area(fullArea);
        area.subtract(areaMask);
        g2dShadow.fill(area);
        g2dShadow.setComposite(oldComp);
        imgShadow = Filters.gaussianBlurFilter(blurAmountShadow, true).filter(imgShadow, null);
        imgShadow = Filters.gaussianBlurFilter(blurAmountShadow, false).filter(imgShadow, null);

        /* Write mask with clear non-board. */
        BufferedImage imgMask = new BufferedImage(width + 2 * off, height + 2 * off, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2dMask = (Graphics2D) imgMask.getGraphics();
        g2dMask.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2dMask.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2dMask.setPaint(clrOff);
        g2dMask.fillRect(0, 0, width + 2 * off, height + 2 * off);
        g2dMask.setPaint(clrOn);
        g2dMask.fill(areaMask);
        g2dMaster.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN, 1.0f));
        g2dMaster.drawImage(imgMask, 0, 0, null);

        /* Draw completed board over its shadow. */
        g2dBoard.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2dBoard.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        oldComp = g2dBoard.getComposite();
        g2dBoard.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
        g2dBoard.drawImage(imgShadow, -off + blurOffShadow, -off + blurOffShadow, null);
        g2dBoard.setComposite(oldComp);
        g2dBoard.drawImage(imgMaster, -off, -off, null);
    }

    @Override
    public int cellSize(Topology t, int width, int height) {
        // Uses the second dimension. For example, min(400, 300) = 300 with rs = 7 gives 300/8+1 =
        // 38.
        int rs = t.dimensions()[1];
        int maxDim = Math.min(width, height);
        return maxDim / (rs + 1) + 1;
    }

    /**
     * The holes are cut in drawBoard, so no separate grid is needed.
     */
    @Override
    public void drawGrid(Graphics2D g2dBoard, Topology t, int width, int height, Color colLo, Color colHi) {
        /* Grid is part of board drawn in drawBoard(). */
    }

    @Override
    public void drawLabels(Graphics2D g2dBoard, Topology t, int width, int height, Color colLo, Color colHi) {
        // NOP
    }

    /**
     * Reads the first dimension and derives spacing without cellSize's +1: a 400 area with dim 7
     * gives 50. The resulting list has dim(dim+1)(2dim+1)/6 entries, which is 140 for dim 7.
     */
    @Override
    public List<XYZ> createPositions(Topology t, int width, int height) {
        List<XYZ> positions = new ArrayList<XYZ>();
        int dim = t.dimensions()[0];
        final int maxDim = Math.min(width, height);
        final int spacing = maxDim / (dim + 1);

        {
            // Centre of the bottom-left base cell. For example, width and height 400 with dim 7
            // give hx0 = 50 and hy0 = 350.
            int hx0 = width / 2 - spacing * (dim - 1) / 2;
            int hy0 = height / 2 + spacing * (dim - 1) / 2;

            int x, y;

            // Level is the outer loop. Level lvl is a (dim-lvl)-square grid shifted half a cell
            // right and up, so each ball sits over four below. Its index is the count of all lower
            // levels plus row*(dim-lvl)+col, and z carries lvl.
            for (int lvl = 0; lvl < dim; lvl++) {
                for (int row = 0; row < dim - lvl; row++) {
                    for (int col = 0; col < dim - lvl; col++) {
                        x = hx0 + col * spacing + lvl * spacing / 2;
                        y = hy0 - row * spacing - lvl * spacing / 2;
                        positions.add(new XYZ(x, y, lvl));
                    }
                }
            }
        }
        return positions;
    }

}
