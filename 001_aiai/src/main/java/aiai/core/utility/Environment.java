package aiai.core.utility;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Toolkit;

import javax.swing.JComponent;

public class Environment
{
        public static final int MIN_JAVA_VERSION = 21;
        private static final long MIN_HEAP_MB = 850;
        private static final long PREF_HEAP_MB = 1024;

       //Returns the screen width
        public static int screenWidth(){
            return Toolkit.getDefaultToolkit().getScreenSize().width;
        }

        //Returns the screen height
        public static int viewHeight(){
            return Toolkit.getDefaultToolkit().getScreenSize().height;
        }

        public static long getHeapspace() {
            final long hs = Runtime.getRuntime().maxMemory();
            return hs;
        }

        public static long getPreferredHeapspace() { return PREF_HEAP_MB; }

        public static boolean isLowMemory() {
            // Shifting right by 20 converts bytes to MiB.
            long memory = getHeapspace()>>20;
            if( memory < MIN_HEAP_MB)
                return true;
            return false;
        }

    /*
        Returns the true screen resolution from the display mode of the component's device,
        unaffected by any screen "scaling".
    */
    public static Dimension getTrueScreenResolution(JComponent component) {
        // The display mode gives device pixels, unaffected by desktop scaling.
        DisplayMode dm = component.getGraphicsConfiguration().getDevice().getDisplayMode();
        int width = dm.getWidth();
        int height = dm.getHeight();
        System.out.println("getTrueScreenResolution - obtained screen size: "+width+","+height);
        return new Dimension(width, height);
    }

    /*
        Similar to getTrueScreenResolution but returns the screen size reported by the toolkit,
        which may be scaled.
     */
    public static Dimension getScaledScreenResolution() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        System.out.println("getScaledScreenResolution - obtained screen size: "+screenSize.width+","+screenSize.height);
        return new Dimension(screenSize.width, screenSize.height);
    }

    /*
        Computes an x and y scale for the current screen.
        Returns [ xScale, yScale ]
    */
    public static double[] getScaleJava9Plus(JComponent component) {
        Dimension trueSize   = getTrueScreenResolution( component );
        Dimension scaledSize = getScaledScreenResolution(  );
        // Example: a 3840-pixel display reported as 1920 gives a scale of 2.0.
        double xScale = trueSize.getWidth()   / scaledSize.getWidth();
        double yScale = trueSize.getHeight() / scaledSize.getHeight();

        System.out.println("getScaleJava9Plus - obtained screen scales are: "+xScale+","+yScale);
        return new double[] { xScale, yScale };
    }


}
