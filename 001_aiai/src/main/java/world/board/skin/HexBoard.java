/*
 * Renders a hexagonal board whose rows step up the screen and shift half a cell to the right, so
 * the playable area is a rhombus. prepare turns the canvas size and the inherited rows and cols
 * into shared fields: the cell spacing, the origin and the frame corners. Every drawing method and
 * createPositions calls prepare first, so they all agree on the geometry. The layers are a wood
 * background cut to the rhombus, a two-pass embossed hex grid, edge labels, player-coloured sides,
 * and the list of cell centres used for placing pieces.
 */
package world.board.skin;

import aiai.core.graphics.FontUtilities;
import aiai.core.graphics.WoodTexture;
import aiai.core.graphics.XYZ;
import aiai.core.world.topology.Topology;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import game.edwards_drew.adere.RoundCounterSkin;
import world.board.skin.components.Labels;

/**
* Hexagonal board skin: rows are offset by half a cell, giving a rhombus-shaped board.
*/
public class HexBoard extends BaseBoardSkin
  {
  /**
   * Board extent in pixels, rounded to a whole number of odd spacings plus half a spacing; after
   * that it only feeds the hexagon size u.
   */
  protected int sz;
  /**
   * Horizontal distance between neighbouring cells in a row, kept even so that the half-cell row
   * shift in pixel() is exact.
   */
  protected int dX;
  /**
   * Vertical distance between row centres, also kept even.
   */
  protected int dY;
  /**
   * Pixel centre of cell (row 0, col 0), the bottom-left cell.
   */
  protected Point origin;
  /**
   * Rhombus corners one cell outside the board, in the order top-left, top-right, bottom-right,
   * bottom-left.
   */
  protected Point[] frame;
  
  /**
   * Each column adds dX to x; each row adds dX/2 to x and subtracts dY from y, because screen y
   * grows downward. Row -1 or rows and col -1 or cols give points just outside the board.
   */
  protected static final Point pixel(int dX,int dY,Point origin,int row,int col)
  {
    final int x = origin.x + (col*dX) + ((row*dX)/2);
    final int y = origin.y - (row*dY);
    return new Point(x,y);
  }
  
  protected void prepare(int width,int height)
  {
    // Example for a 900x600 canvas with an 11x11 board: maxFit 600, marginOuter 50, sz 500,
    // spacing (int)(500/11.5)=43 forced odd to 43, and then sz becomes 43*11+21=494.
    final int maxFit = Math.min(2*width/3,height); 
    final int marginOuter = maxFit/12; 
    sz = maxFit-2*marginOuter;
    final int spacing = (int)(sz/(cols+0.5))/2*2+1;
    sz = spacing*cols+spacing/2;
    
    final Point mid = new Point(width/2,height/2);                                                     // Mid point of 'grid'.
    
    // u is the even hexagon radius, with rows+2 leaving one row of space above and below the
    // board: (int)(0.75*494/13)=28, so dX=(int)(28*sqrt3)=48 and dY=42, the sqrt3 to 3/2 spacing
    // of regular pointy-top hexagons.
    int u = (int)((0.75*sz/(rows+2)))/2*2;
    dX = ((int)(u*Math.sqrt(3)))/2*2;
    dY = ((u*3/2)/2)*2;
    
    // Centres the rhombus, whose width is cols plus (rows-1)/2 columns of row shift; in the
    // example oX=450-16*48/2+24=90 and oY=300+231-21=510.
    int oX = mid.x - ((cols)+((rows-1)/2))*dX/2 + dX/2;
    int oY = mid.y + (rows)*dY/2 - dY/2;
    
    origin = new Point(oX,oY);
    
    frame = new Point[4];
    frame[0] = pixel(dX,dY,origin,rows,-1);
    frame[1] = pixel(dX,dY,origin,rows,cols);
    frame[2] = pixel(dX,dY,origin,-1,cols);
    frame[3] = pixel(dX,dY,origin,-1,-1);
  }
  
  public void drawBoard(final Graphics2D g2dBoard,final Topology t,final int width,final int height,final Color lo,final Color hi)
  {
    prepare(width,height);

    // The wood covers the whole canvas; the mask steps below cut it down to the framed rhombus.
    final BufferedImage imgWood = new WoodTexture(width,height,lo,hi);

    final Graphics2D g2d = (Graphics2D)imgWood.getGraphics();
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setRenderingHint(RenderingHints.KEY_RENDERING,  RenderingHints.VALUE_RENDER_QUALITY);

    final Color clrOff = new Color(0.0f,0.0f,0.0f,0.0f);
    final Color clrOn  = new Color(1.0f,1.0f,1.0f,1.0f);

    final GeneralPath path = new GeneralPath();
    for (int f=0 ; f<4 ; f++)
      {
      if (f==0)
        path.moveTo(frame[0].x,frame[0].y);
      else
        path.lineTo(frame[f].x,frame[f].y);
      }
    path.closePath();

    // Mask image that is opaque only inside the frame path.
    final BufferedImage imgClip = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
    final Graphics2D g2dClip = (Graphics2D)imgClip.getGraphics();
    g2dClip.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
    g2dClip.setRenderingHint(RenderingHints.KEY_RENDERING,   RenderingHints.VALUE_RENDER_QUALITY);

    g2dClip.setPaint(clrOff);
    g2dClip.fillRect(0,0,width,width);
    g2dClip.setPaint(clrOn);
    g2dClip.fill(path);

    // DST_IN keeps wood pixels only where the mask is opaque, so wood outside the rhombus turns
    // transparent before it is copied onto the board.
    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_IN,1.0f));
    g2d.drawImage(imgClip,0,0,null);

    g2dBoard.drawImage(imgWood,0,0,null);

    final Color colorHi = new Color(255,250,125);
    final Color colorLo = new Color( 25, 10,  0);
    final Stroke stroke = new BasicStroke(1.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
    g2dBoard.setStroke(stroke);

    // The top and right frame edges are drawn light and the bottom and left edges dark, giving a
    // bevelled rim.
    g2dBoard.setPaint(colorHi);
    g2dBoard.drawLine(frame[0].x,frame[0].y,frame[1].x,frame[1].y);
    g2dBoard.drawLine(frame[1].x,frame[1].y,frame[2].x,frame[2].y);

    g2dBoard.setPaint(colorLo);
    g2dBoard.drawLine(frame[2].x,frame[2].y,frame[3].x,frame[3].y);
    g2dBoard.drawLine(frame[3].x,frame[3].y,frame[0].x,frame[0].y);
  }
  
  public void drawGrid(final Graphics2D g2dBoard,final Topology t,final int width,final int height,final Color lo,final Color hi)
  {
    prepare(width,height);

    // Hexagon vertex offsets from the cell centre, going clockwise on screen from the top point.
    // cY=2*dY/3 is the radius because rows are 1.5 radii apart; dY 42 gives cY 28 and cX 24.
    final int cX = dX/2;
    final int cY = 2*dY/3;
    final Point cell[] = new Point[6];
    
    cell[0] = new Point(      0,-cY  );
    cell[1] = new Point( cX,-cY/2);
    cell[2] = new Point( cX, cY/2);
    cell[3] = new Point(      0, cY  );
    cell[4] = new Point(-cX, cY/2);
    cell[5] = new Point(-cX,-cY/2);
    
    g2dBoard.setPaint(hi);

    // This light pass is offset one pixel right and one up. The dark pass below sits one pixel
    // left and one up of it, so each grid line shows a light and a dark edge.
    for(int row=0 ; row<rows ; row++) for(int col=0 ; col<cols ; col++) if (t.onBoard(col,row))
      {
      final Point pixel = pixel(dX,dY,origin,row,col);
      int pX = pixel.x+1;
      int pY = pixel.y-1;

      // Each cell draws its two side edges and two top edges. Its two lower edges match the top
      // edges of cells (col+1,row-1) and (col,row-1), which draw them themselves.
      g2dBoard.drawLine(pX+cell[4].x,pY+cell[4].y,pX+cell[5].x,pY+cell[5].y);
      g2dBoard.drawLine(pX+cell[5].x,pY+cell[5].y,pX+cell[0].x,pY+cell[0].y);
      g2dBoard.drawLine(pX+cell[0].x,pY+cell[0].y,pX+cell[1].x,pY+cell[1].y);
      g2dBoard.drawLine(pX+cell[1].x,pY+cell[1].y,pX+cell[2].x,pY+cell[2].y);

      // A lower edge is drawn only when the neighbour below that would cover it is off the board,
      // so bottom-row cells and holes in the topology still get closed outlines.
      if (!t.onBoard(col+1,row-1)) g2dBoard.drawLine(pX+cell[2].x,pY+cell[2].y,pX+cell[3].x,pY+cell[3].y);
      if (!t.onBoard(col  ,row-1)) g2dBoard.drawLine(pX+cell[3].x,pY+cell[3].y,pX+cell[4].x,pY+cell[4].y);
      }
    
    g2dBoard.setPaint(lo);

    for(int row=0 ; row<rows ; row++) for(int col=0 ; col<cols ; col++) if (t.onBoard(col,row))
      {
      final Point pixel = pixel(dX,dY,origin,row,col);
      int pX = pixel.x;
      int pY = pixel.y-2;

      g2dBoard.drawLine(pX+cell[4].x,pY+cell[4].y,pX+cell[5].x,pY+cell[5].y);
      g2dBoard.drawLine(pX+cell[5].x,pY+cell[5].y,pX+cell[0].x,pY+cell[0].y);
      g2dBoard.drawLine(pX+cell[0].x,pY+cell[0].y,pX+cell[1].x,pY+cell[1].y);
      g2dBoard.drawLine(pX+cell[1].x,pY+cell[1].y,pX+cell[2].x,pY+cell[2].y);

      if (!t.onBoard(col+1,row-1)) g2dBoard.drawLine(pX+cell[2].x,pY+cell[2].y,pX+cell[3].x,pY+cell[3].y);
      if (!t.onBoard(col  ,row-1)) g2dBoard.drawLine(pX+cell[3].x,pY+cell[3].y,pX+cell[4].x,pY+cell[4].y);
      }
    }

  public void drawLabels(final Graphics2D g2dBoard,final Topology t,final int width,final int height,final Color colorDk,final Color colorLt)
  {
    prepare(width,height);

    final int cX = dX/2;
    final int cY = 2*dY/3;
    
    // Label anchors one cell outside the board: tl sits above the top row and left of column 0, bl
    // below column 0, and br below the board past the last column.
    final Point tl = pixel(dX,dY,origin,rows,-1);
    final Point br = pixel(dX,dY,origin,-1,cols);
    final Point bl = pixel(dX,dY,origin,-1,0);
    
    String[] labelsX = new String[cols];                                                          // x/col: Letters
    for(int x=0 ; x<cols ; x++) labelsX[x] = Character.toString((char)('a'+x));

    Font font = FontUtilities.findBestFontForLabelList(g2dBoard,"Ariel",Font.PLAIN,2*cX,2*cY,labelsX);
    // Each label list is drawn twice, light and then dark one pixel up-left, as a shadow. Letters
    // go below and above the board with a step of 2*cX=dX, one column in pixel().
    Labels.createLabels(g2dBoard,colorLt,font,2*cX,2*cY,bl.x-cX/2  ,bl.y+cY/2  ,2*cX,0, 4,labelsX);
    Labels.createLabels(g2dBoard,colorDk,font,2*cX,2*cY,bl.x-cX/2-1,bl.y+cY/2-1,2*cX,0, 4,labelsX);
    Labels.createLabels(g2dBoard,colorLt,font,2*cX,2*cY,tl.x+cX/2  ,tl.y+cY/2  ,2*cX,0, 8,labelsX);
    Labels.createLabels(g2dBoard,colorDk,font,2*cX,2*cY,tl.x+cX/2-1,tl.y+cY/2-1,2*cX,0, 8,labelsX);
    
    String[] labelsY = new String[rows];                                                          // y/row: Numbers
    for(int y=0 ; y<rows ; y++) labelsY[y] = Integer.toString(y+1);

    font = FontUtilities.findBestFontForLabelList(g2dBoard,"Ariel",Font.PLAIN,2*cX,2*cY,labelsY);
    // Numbers run up both sides with a step of cX right and dY up, the same shift pixel() applies
    // per row, so each number stays beside its row.
    Labels.createLabels(g2dBoard,colorLt,font,2*cX,2*cY,bl.x-2*cX-2  ,bl.y-cY  ,cX,-dY,2,labelsY);
    Labels.createLabels(g2dBoard,colorDk,font,2*cX,2*cY,bl.x-2*cX-2-1,bl.y-cY-1,cX,-dY,2,labelsY);
    Labels.createLabels(g2dBoard,colorLt,font,2*cX,2*cY,br.x+3  ,br.y-cY  ,cX, -dY,1,labelsY);
    Labels.createLabels(g2dBoard,colorDk,font,2*cX,2*cY,br.x+3-1,br.y-cY-1,cX,-dY,1,labelsY);
    }

  public void drawHandicaps(final Graphics2D g2dBoard,final Topology t,final int width,final int height,final Color lo,final Color hi)
    {
    }
  
  public void drawSides(final Graphics2D g2dBoard,final Topology t,final int width,final int height,final Color lo,final Color hi)
  {
    prepare(width,height);

    // Thick 9-pixel strokes over the frame: the top and bottom edges take player 1's counter
    // colour and the left and right edges take player 2's, so the board sides match the pieces.
    final Stroke stroke = new BasicStroke(9.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
    g2dBoard.setStroke(stroke);

    g2dBoard.setPaint(RoundCounterSkin.COLOURS[1]);
    g2dBoard.drawLine(frame[0].x,frame[0].y,frame[1].x,frame[1].y);
    g2dBoard.drawLine(frame[2].x,frame[2].y,frame[3].x,frame[3].y);

    g2dBoard.setPaint(RoundCounterSkin.COLOURS[2]);
    g2dBoard.drawLine(frame[3].x,frame[3].y,frame[0].x,frame[0].y);
    g2dBoard.drawLine(frame[1].x,frame[1].y,frame[2].x,frame[2].y);
  }
  
  public List<XYZ> createPositions(final Topology t,final int width,final int height)
  {
    prepare(width,height);

    final List<XYZ> positions = new ArrayList<XYZ>();

    // One position per grid cell in row-major order, including cells the topology marks off-board,
    // so index row*cols+col maps to the cell; t is not consulted.
    for(int row=0 ; row<rows ; row++) for(int col=0 ; col<cols ; col++)
      {
      final Point pixel = pixel(dX,dY,origin,row,col);
      positions.add(new XYZ(pixel.x,pixel.y));
      }

  return positions;
  }
  
  public int cellSize(final Topology topology,final int width,final int height)
  {
    // Repeats prepare's u formula with dimensions()[1] as the row count, skipping the odd-spacing
    // step and setting no fields. Example: 900x600 with 11 rows gives u=(int)(0.75*500/13)=28, and
    // the result is (int)(1.65*28)=46.
    final int r=topology.dimensions()[1];
    final int maxFit = Math.min(2*width/3,height); 
    final int marginOuter = maxFit/12; 
    final int u = (int)((0.75*(maxFit-2*marginOuter)/(r+2)))/2*2;
    
    return (int)(1.65*u);
  }
  }
