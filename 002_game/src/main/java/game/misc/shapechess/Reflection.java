/*
 * Four reflections of a bounding box, across its two axes and its two diagonals, each mapping the
 * box bounds and a cell's x and y to an int.
 */
package game.misc.shapechess;

public enum Reflection {
    X_AXIS {
        int map(int minX,int maxX,int minY,int maxY,int x,int y) {
            return 0;
        }
    },
    Y_AXIS {
        int map(int minX,int maxX,int minY,int maxY,int x,int y) {
            return 0;
        }
    },
    DIAG_1 {
        int map(int minX,int maxX,int minY,int maxY,int x,int y) {
            return 0;
        }
    },
    DIAG_2 {
        int map(int minX,int maxX,int minY,int maxY,int x,int y) {
            return 0;
        }
    };

    /**
     * Each constant supplies this map from the box limits minX to maxY and a coordinate x, y.
     */
    abstract int map(int minX,int maxX,int minY,int maxY,int x, int y);

}
