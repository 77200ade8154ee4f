/*
 * Provides the main window of a translation editor that opens, edits, checks and saves a ZIP of
 * paired property files. Opening a ZIP finds the language from its "Locale_" entry and gives the
 * tab book one page per base name that has a matching translation file. Saving writes that locale
 * entry first and then asks the tab book to write every page. Check collects token-to-hint
 * problems from all pages into one map and shows them in a reusable window, where double-clicking
 * a row jumps to that token. The File menu items all route through actionPerformed, and closing
 * the window goes through the same save prompt as Exit.
 */
package org.pelvalia.tool.translation;

import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * Translation editor main window.
 */
public class TranslationEditor extends JFrame implements ActionListener
{
    /**
     * Holds one editor page per loaded property file and does all reading, writing and checking of
     * their contents.
     */
    private TranslationEditorTabbook tabbook;
    /**
     * Language of the loaded translation, set by load() from the "Locale_" entry and used by
     * save() to name the locale entry.
     */
    private Locale locale;
    private JMenuItem exit, load, save, check;
    /**
     * Folder the file choosers open in; it starts at the working directory and follows the last
     * file chosen in load() or save().
     */
    private File currentDir;
    /**
     * Last file saved, preselected in the next save dialog.
     */
    private File saveFile;
    /**
     * Problem window, built on the first check that finds problems and reused by later checks.
     */
    private JFrame problemDialog;
    /**
     * Left package-visible because the double-click listener in check() reads its selected row and
     * model.
     */
    JTable problemTable;

    public TranslationEditor()
    {
        super("Translation Editor");
        currentDir = new File(System.getProperty("user.dir"));

        setMenuBar();
        tabbook = new TranslationEditorTabbook();
        setContentPane(tabbook);
    }


    public static void main(String[] args)
    {
        try
        {
            // If the system look and feel cannot be set, the exception is ignored and the default
            // Swing look stays.
            UIManager.setLookAndFeel(
                UIManager.getSystemLookAndFeelClassName() );

        }
        catch (Exception e)
        {
        }

        TranslationEditor te = new TranslationEditor();
        // The window does not close by itself, so a close click reaches exit() and its save
        // prompt.
        te.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        te.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                te.exit();
            }
        });
        te.setSize(900, 700);
        te.setLocation(100,100);
        // Lays components out right to left when the default locale's language is written that
        // way.
        te.applyComponentOrientation(
            ComponentOrientation.getOrientation(Locale.getDefault()));
        te.setVisible(true);
    }

    private void setMenuBar()
    {
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        exit = new JMenuItem("Exit");
        load = new JMenuItem("Open...");
        save = new JMenuItem("Save as...");
        check = new JMenuItem("Check");
        // Check stays disabled until a ZIP has been loaded without error.
        check.setEnabled(false);

        fileMenu.add(load);
        fileMenu.add(save);
        fileMenu.addSeparator();
        fileMenu.add(check);
        fileMenu.addSeparator();
        fileMenu.add(exit);

        exit.addActionListener(this);
        load.addActionListener(this);
        save.addActionListener(this);
        check.addActionListener(this);

        menuBar.add(fileMenu);
        setJMenuBar(menuBar);
    }


    public void actionPerformed(ActionEvent e)
    {
        // Every menu item shares this listener, so the source of the event decides which action
        // runs.
        if(e.getSource() == exit)
            exit();
        else if(e.getSource() == load)
            load();
        else if(e.getSource() == save)
            save();
        else if(e.getSource() == check)
            check();
    }

    /**
     * Asks whether to save before quitting: No quits at once, Yes quits only if save() reports an
     * approved and successful save, and Cancel or closing the prompt leaves the editor open.
     */
    final void exit()
    {
        int choice = JOptionPane.showConfirmDialog(this,
            "Save before exit?", "Exit",
            JOptionPane.YES_NO_CANCEL_OPTION);
        if(choice == JOptionPane.NO_OPTION)
            System.exit(0);
        if(choice == JOptionPane.YES_OPTION)
        {
            if(save() == JFileChooser.APPROVE_OPTION)
                System.exit(0);
        }
    }

    private void load()
    {
        JFileChooser jfc = new JFileChooser(currentDir);
        if(jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            // Remembers the folder so the next file chooser opens there.
            currentDir = jfc.getSelectedFile().getParentFile();

            // Resets the locale and removes all pages before reading, so nothing from the previous
            // file remains.
            locale = null;
            tabbook.clear();
            try (ZipFile file = new ZipFile(jfc.getSelectedFile()))
            {
                // get locale:
                List pageNames = new ArrayList();
                // First pass: the locale comes from an entry such as "Locale_de.properties", where
                // characters 7 to 9 give "de"; if several such entries exist, the last one listed
                // wins.
                for (Enumeration entries = file.entries(); entries.hasMoreElements(); )
                {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    String name = entry.getName();
                    if (name.startsWith("Locale_"))
                    {
                        // A "Locale_" name shorter than nine characters makes substring throw, and
                        // the catch below reports it as a load error.
                        String lang = name.substring(7, 9);
                        locale = new Locale(lang);
                    }
                }
                if (locale == null)
                {
                    throw new IllegalArgumentException("No locale found");
                }

                // For the locale "de" the suffix is "_de.properties".
                String suffix = "_" + locale.getLanguage() + ".properties";

                // Second pass: collects the base name of every translation file, for example
                // "menu" from "menu_de.properties".
                for (Enumeration entries = file.entries(); entries.hasMoreElements(); )
                {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    String name = entry.getName();
                    // The locale entry also ends with the suffix, so it is skipped here to keep it
                    // from becoming a page named "Locale".
                    if (name.startsWith("Locale_"))
                    {
                        continue;
                    }
                    if (name.endsWith(suffix))
                    {
                        name = name.substring(0, name.length() - suffix.length());
                        pageNames.add(name);
                    }
                }

                // Each page pairs the default file name.properties with its translation
                // name_<lang>.properties.
                for (Iterator iterator = pageNames.iterator(); iterator.hasNext(); )
                {
                    String name = (String) iterator.next();
                    Properties defProps = new Properties();
                    Properties transProps = new Properties();

                    defProps.load(file.getInputStream(file.getEntry(name + ".properties")));
                    transProps.load(file.getInputStream(file.getEntry(name + "_" + locale.getLanguage() +
                        ".properties")));

                    tabbook.addPage(name, defProps, transProps, locale);
                }

                // Check is enabled only after every page has loaded.
                check.setEnabled(true);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(this, "Error loading file", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }


    /**
     * Writes all pages into a new ZIP and returns the file chooser result, or ERROR_OPTION if
     * writing failed, so exit() knows whether it may quit.
     */
    private int save()
    {
        JFileChooser jfc = new JFileChooser(currentDir);
        if(saveFile != null)
            jfc.setSelectedFile(saveFile);

        int rc = jfc.showSaveDialog(this);
        if(rc == JFileChooser.APPROVE_OPTION)
        {
            currentDir = jfc.getSelectedFile().getParentFile();

            try (FileOutputStream outstream = new FileOutputStream(jfc.getSelectedFile()))
            {
                ZipOutputStream zoutstream = new ZipOutputStream(outstream);
                
                // first, write the locale entry into the ZIP:
                zoutstream.putNextEntry(new ZipEntry("Locale_" +
				                                      locale.getLanguage() + ".properties"));
                Properties props = new Properties();
				// Stores the language's name in its own language, for example "Deutsch" for "de".
				props.put("LOCALE", locale.getDisplayLanguage(locale));
                props.store(zoutstream, null);

                tabbook.save(zoutstream);

                // close:
                zoutstream.close();
                outstream.close();
                // Recorded only after a successful write, so the next save dialog offers this
                // file.
                saveFile = jfc.getSelectedFile();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(this, "Error saving file", "Error", JOptionPane.ERROR_MESSAGE);
                // Reporting an error here keeps exit() from quitting after a failed save.
                rc = JFileChooser.ERROR_OPTION;
            }
        }
        return rc;
    }

    private void check()
    {
        // Filled by the pages with token keys and hint texts; a token keeps the first hint
        // reported for it.
        Map problems = new HashMap();
        tabbook.check(problems);

        if(problems.size() == 0)
        {
            // With nothing to report, an open problem window from an earlier check is hidden.
            if(problemDialog != null)
                problemDialog.setVisible(false);

            JOptionPane.showMessageDialog(this, "Looks good. No problems found.");
            return;
        }

        // create table:
        if(problemDialog == null)
        {
            problemDialog = new JFrame("Problems");
            problemTable = new JTable();
            // Columns keep their set widths and the table scrolls sideways instead of squeezing
            // them.
            problemTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            JScrollPane scroller = new JScrollPane(problemTable);
            // Paints the empty part of the viewport like the table so that short lists do not show
            // a gray area.
            scroller.getViewport().setBackground(problemTable.getBackground());
            problemDialog.setContentPane(scroller);
            problemDialog.setSize(500,600);
            problemDialog.setLocation(200,200);

            problemTable.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    // A double click jumps to the token in the selected row.
                    if(e.getClickCount() > 1)
                    {
                        int row = problemTable.getSelectedRow();
                        String token = ((TranslationProblemTableModel)problemTable.getModel()).getTokenAt(row);
                        jumpToProblem(token);
                    }
                }
            });
        }

        TranslationProblemTableModel model = new TranslationProblemTableModel(problems);
        // Setting a new model rebuilds the table columns, so the widths below must be set again
        // after each check.
        problemTable.setModel(model);
        problemTable.getColumnModel().getColumn(0).setPreferredWidth(200);
        problemTable.getColumnModel().getColumn(1).setPreferredWidth(250);

        // Hiding and then showing the window brings an already open problem window back to the
        // front.
        problemDialog.setVisible(false);
        problemDialog.setVisible(true);
    }

    /**
     * Delegates to the tab book, which selects the page and row that hold the token.
     */
    final void jumpToProblem(String token)
    {
        tabbook.jumpToProblem(token);
    }
}
