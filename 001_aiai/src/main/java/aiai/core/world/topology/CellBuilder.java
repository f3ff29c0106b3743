/*
 * Collects cell fields through chained setters that each return this, and toCell turns them into a
 * Cell. The getters read back the id, label and grid position while the cell is being built.
 */
package aiai.core.world.topology;

public class CellBuilder
{
    /**
     * Unset fields keep Java defaults, so a Cell built without any setters has id 0, a null label,
     * null arrays and isDead false.
     */
    private int cellId;
    private String label;
    private int[] nbors;
    private Region[] regions;
    private int[] gridPos;
    private double[] worldPos;
    private boolean isDead;
    private int[] maxLineLengths;

    public int getCellId() { return this.cellId; }

    public String getLabel() { return this.label; }

    public int[] getGridPos() { return this.gridPos; }

    /**
     * Each call makes a new Cell from the current values. Arrays go in by reference, so one array
     * set here is shared by the builder and every Cell built from it.
     */
    public Cell toCell()
    {
        return new Cell(this.cellId, this.label, this.nbors, this.regions, this.gridPos, this.worldPos, this.isDead, this.maxLineLengths);
    }

    public CellBuilder setCellId(int cellId)
    {
        this.cellId = cellId;
        return this;
    }

    public CellBuilder setLabel(String label)
    {
        this.label = label;
        return this;
    }

    public CellBuilder setNbors(int[] nbors)
    {
        this.nbors = nbors;
        return this;
    }

    public CellBuilder setRegions(Region[] regions)
    {
        this.regions = regions;
        return this;
    }

    public CellBuilder setGridPos(int[] gridPos)
    {
        this.gridPos = gridPos;
        return this;
    }

    public CellBuilder setWorldPos(double[] worldPos)
    {
        this.worldPos = worldPos;
        return this;
    }

    public CellBuilder setDead(boolean isDead)
    {
        this.isDead = isDead;
        return this;
    }

    public CellBuilder setMaxLineLengths(int[] maxLineLengths)
    {
        this.maxLineLengths = maxLineLengths;
        return this;
    }
}
