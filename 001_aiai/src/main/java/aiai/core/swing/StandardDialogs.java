/*
 * Wraps Swing modal dialogs for choosing files, picking one item from a list, choosing a thread
 * count and reading characters, integers or strings. Every file chooser is set up the same way: an
 * 800 by 600 JFileChooser with one extension filter, shown as an open or a save dialog, returning
 * the chosen absolute path or null. Only persistentSelectFile keeps state, storing per key the
 * folder of the last approved file in a static map so the next call with that key starts there.
 */
package aiai.core.swing;

import aiai.core.utility.FileUtils;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import springutils.GuiGlobals;

/**
 * A class to contain some commonly used dialogs.
 */
public final class StandardDialogs
{
    /**
     * Maps a caller-chosen key to the parent folder of the last file approved through
     * persistentSelectFile; it lasts for the life of the process and is concurrent so calls from
     * different threads can share it.
     */
    private static Map<String, String> lastUsedFolder = new ConcurrentHashMap<>();

    public static final String selectFile( final JFrame parent, final boolean isOpen, final String description, final String... extensions )
    {
        final String mglFolder = defaultFolder( extensions );
        return selectFile( parent, isOpen, new File(mglFolder), description, extensions );
    }
    /**
     * Appends the first extension directly to the application location and uses that path only if
     * it exists, otherwise the application location itself; an empty extensions array makes the
     * index throw.
     */
    private static String defaultFolder( final String...extensions )
    {
        String baseFolder = FileUtils.getAppLocation();
        String mglFolder = baseFolder + extensions[0];
        final File testFile = new File( mglFolder );
        if( !testFile.exists() )
            mglFolder = baseFolder;

        return mglFolder;
    }

    /**
     * Returns the absolute path of the approved file, or null when the dialog is cancelled or
     * closed; isOpen chooses the open dialog over the save dialog.
     */
    public static final String selectFile( final JFrame parent, final boolean isOpen, final File path, final String description, final String...extensions )
    {
        final JFileChooser dlg = new JFileChooser( path );
        dlg.setPreferredSize( new Dimension(800,600) );
        final FileFilter filter = new FileNameExtensionFilter( description, extensions );
        dlg.setFileFilter( filter );
        int response;
        if( isOpen )
            response = dlg.showOpenDialog( parent );
        else
            response = dlg.showSaveDialog( parent );

        if( response == JFileChooser.APPROVE_OPTION )
            return dlg.getSelectedFile().getAbsolutePath();
        return null;
    }


    /**
     * Starts in the folder stored for key, or defaultFolder on first use, and uses the shared
     * default dialog parent instead of a caller-supplied frame.
     */
    public static final String persistentSelectFile( String key, final boolean isOpen, final String description, final String... extensions ) {
            String startFolder = lastUsedFolder.get( key );
            if (startFolder == null)
                startFolder = defaultFolder( extensions );

            final JFileChooser dlg = new JFileChooser( startFolder );
            dlg.setPreferredSize( new Dimension( 800, 600 ) );
            final FileFilter filter = new FileNameExtensionFilter( description, extensions );
            dlg.setFileFilter( filter );
            int response;
            Frame parent = GuiGlobals.getDefaultDialogParent();
            if (isOpen)
                response = dlg.showOpenDialog( parent );
            else
                response = dlg.showSaveDialog( parent );

            if (response == JFileChooser.APPROVE_OPTION) {
                // Stores the folder holding the chosen file, not the file itself; a cancelled
                // dialog leaves the stored folder unchanged.
                lastUsedFolder.put(key, dlg.getSelectedFile().getParent());
                return dlg.getSelectedFile().getAbsolutePath();
            }
        return null;
    }

    /**
     * Preselects the first entry, so list must be non-empty; returns the chosen string or null on
     * cancel.
     */
    public static final String selectString( final JFrame parent, final String description, final String...list )
    {
        final String s =  (String)JOptionPane.showInputDialog(
                parent,
                description,
                "Select item",
                JOptionPane.PLAIN_MESSAGE,
                null,
                list,
                list[0] );
        return s;
    }
    /**
     * Returns the chosen thread count, 1 with no dialog on a single-processor machine, or -1 if
     * the dialog is cancelled.
     */
    public static final int getThreads( final JFrame parent )
    {
        final int processors = Runtime.getRuntime().availableProcessors();
        int choice = 1;
        if( processors > 1 )
        {
            // Entry i labels i+1 threads, so with 4 processors the list reads Single threaded, 2
            // threads, 3 threads, Max (4).
            final String[] prompts = new String[processors];
            for( int i=1;i < processors-1;i++ )
                prompts[i] = "" + (i+1) + " threads";
            prompts[0] = "Single threaded";
            prompts[processors-1] = "Max ("+processors+")";
            final String s =  (String)JOptionPane.showInputDialog(
                    parent,
                    "Select a number of threads from the list:",
                    "Select threads",
                    JOptionPane.PLAIN_MESSAGE,
                    null,
                    prompts,
                    prompts[0] );
            if( s == null )
                return -1;
            // Maps the chosen label back to its index and adds one: picking 3 threads gives index
            // 2 and returns 3.
            final int selection = Arrays.asList(prompts).indexOf(s);
            choice = selection+1;
            return choice;
        }
        else
            return choice;
    }
    /**
     * Returns -1 on cancel. Input starting 0x is read as hex, longer input as decimal and a single
     * character as its own code point, so 0x41, 65 and A all give 65, while a lone digit 7 gives
     * 55. Empty input makes codePointAt throw.
     */
    public static final int getUnicode( final JFrame parent )
    {
        final String s = JOptionPane.showInputDialog( parent, "Please enter one unicode character / unicode value (decimal) / hex value prefixed with 0x" );
        if( s == null )
            return -1;
        if( s.startsWith("0x") )
            return Integer.parseInt(s.substring(2),16);

        if( s.length() > 1 )
        {
            final int j = Integer.parseInt(s);
            return j;
        }
        return s.codePointAt(0);
    }

    /**
     * Show a prompt for an integer.
     * @param parent The parent frame for the modal dialog
     * @param base The fall back value
     * @param prompt The prompt
     * @return the parsed integer, or the fall back value if the prompt was cancelled.
     */
    public static final int getInt( final JFrame parent, int base, final String prompt, final String initialValue )
    {
        // Cancel returns base; text starting 0x is parsed as hex and anything else as decimal, and
        // text that does not parse throws NumberFormatException instead of returning base.
        final String s = JOptionPane.showInputDialog( parent, prompt, initialValue );
        if( s == null )
            return base;
        if( s.startsWith("0x") )
            return Integer.parseInt(s.substring(2),16);
        return Integer.parseInt(s);
    }
    /**
     * Same parsing as the overload above, with the input field starting empty.
     */
    public static final int getInt( final JFrame parent, int base, final String prompt )
    {
        final String s = JOptionPane.showInputDialog( parent, prompt );
        if( s == null )
            return base;
        if( s.startsWith("0x") )
            return Integer.parseInt(s.substring(2),16);
        return Integer.parseInt(s);
    }

    /**
     * @return The string entered, or null if the prompt was cancelled.
     */
    public static final String promptForString( final JFrame parent, final String description, final String initialValue )
    {
        return JOptionPane.showInputDialog( parent, description, initialValue );
    }

}
