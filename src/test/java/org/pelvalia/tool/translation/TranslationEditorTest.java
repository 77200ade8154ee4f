/*
 * Exercises the translation editor end to end by starting it through main and driving its File
 * menu, file chooser, option panes, tables and Problems window from the test thread. Menu items
 * are pressed with invokeLater so that a modal dialog they open does not block the test, which
 * then polls for the showing dialog and answers it. Each step that must finish before an assertion
 * goes through invokeAndWait, and an empty task on the event thread flushes the work queued before
 * it. Zip packs are built in a temporary folder from name/text pairs and read back with
 * Properties.
 */
package org.pelvalia.tool.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Drives the editor through its menus and dialogs as a user does (run under Xvfb when there is no display).
 */
public class TranslationEditorTest
{
    /**
     * Alternating zip entry names and their contents. The Check test expects four problems here:
     * ABOUT has no German entry, FILE loses its "{" mnemonic mark, OPEN_ACC differs from the
     * default accelerator, and HELP drops the leading <html>.
     */
    private static final String[] PACK = {
        "Locale_de.properties", "LOCALE=Deutsch",
        "menu.properties", "QUIT=Quit\nOPEN_ACC=CTRL-O\nFILE={File\nABOUT=<html>About",
        "menu_de.properties", "QUIT=Beenden\nOPEN_ACC=STRG-O\nFILE=Datei",
        "dialog.properties", "OK=OK\nHELP=<html>Help",
        "dialog_de.properties", "OK=OK\nHELP=Hilfe" };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Bounds every test to 60 seconds, so a test whose expected dialog never appears ends instead
     * of polling in dialog() forever.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);

    private TranslationEditor editor;

    @After
    public void disposeWindows() throws Exception
    {
        // Disposal runs on the event thread. A disposed frame no longer shows, so start() cannot
        // pick up an editor from an earlier test.
        onEdt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    @Test
    public void startShowsWindowWithFileMenu()
    {
        start();
        assertTrue(editor.isShowing());
        assertEquals("Translation Editor", editor.getTitle());
        assertEquals("File", editor.getJMenuBar().getMenu(0).getText());
        // Null marks an index where getItem finds a separator rather than a menu item.
        String[] items = { "Open...", "Save as...", null, "Check", null, "Exit" };
        for (int i = 0; i < items.length; i++)
        {
            JMenuItem item = editor.getJMenuBar().getMenu(0).getItem(i);
            assertEquals(items[i], item == null ? null : item.getText());
        }
        // Check is expected to stay disabled until a pack is open.
        assertFalse(item("Check").isEnabled());
    }

    @Test
    public void openShowsPageTabsWithSortedRows() throws Exception
    {
        start();
        open(zip(PACK));
        JTabbedPane tabs = tabs();
        assertEquals(2, tabs.getTabCount());
        assertEquals("menu", tabs.getTitleAt(0));
        assertEquals("dialog", tabs.getTitleAt(1));
        JTable table = table(0);
        assertEquals("Token", table.getColumnName(0));
        assertEquals("Default", table.getColumnName(1));
        assertEquals("de (German)", table.getColumnName(2));
        // Each row is token, default and German text joined by "|", sorted by token. ABOUT's
        // German cell is empty because menu_de has no ABOUT.
        assertEquals("ABOUT|<html>About|\nFILE|{File|Datei\nOPEN_ACC|CTRL-O|STRG-O\nQUIT|Quit|Beenden\n", rows(table));
        assertTrue(item("Check").isEnabled());
    }

    @Test
    public void openWithoutLocaleEntryShowsError() throws Exception
    {
        start();
        menu("Open...");
        // The pack has pages but no Locale_ entry, so loading is expected to fail with an error
        // dialog and leave no tabs.
        choose(zip("menu.properties", "QUIT=Quit", "menu_de.properties", "QUIT=Beenden"));
        answer("Error loading file", "OK");
        // Flushes the event queue so the OK click and its handler have finished before the tab
        // count is read.
        onEdt(() -> {});
        assertEquals(0, tabs().getTabCount());
        assertFalse(item("Check").isEnabled());
    }

    @Test
    public void editingChangesTheSelectedTranslation() throws Exception
    {
        start();
        open(zip(PACK));
        JTable table = table(0);
        JTextArea text = find(tabs().getComponentAt(0), JTextArea.class);
        // Row 1 is FILE; selecting it loads its German text into the text area.
        onEdt(() -> table.setRowSelectionInterval(1, 1));
        assertEquals("Datei", text.getText());
        // The line break typed into the text area is expected to be dropped when the cell is
        // updated.
        onEdt(() -> text.setText("{Da\ntei"));
        assertEquals("{Datei", table.getValueAt(1, 2));

        // Row 3 is QUIT, which the double click is expected to fill with its default text.
        doubleClick(table, 3);
        assertEquals("Quit", text.getText());
        assertEquals("Quit", table.getValueAt(3, 2));
    }

    @Test
    public void saveAsWritesLocaleAndPagesWithEdits() throws Exception
    {
        start();
        open(zip(PACK));
        onEdt(() -> {
            table(0).setRowSelectionInterval(1, 1);
            find(tabs().getComponentAt(0), JTextArea.class).setText("{Datei");
        });
        // Rows captured before saving are compared with the rows after reopening the saved file.
        String before = rows(table(0)) + rows(table(1));
        File saved = new File(folder.getRoot(), "saved.zip");
        menu("Save as...");
        choose(saved);
        onEdt(() -> {});

        try (ZipFile zip = new ZipFile(saved))
        {
            assertEquals("Deutsch", load(zip, "Locale_de.properties").getProperty("LOCALE"));
            assertEquals("<html>About", load(zip, "menu.properties").getProperty("ABOUT"));
            Properties menuDe = load(zip, "menu_de.properties");
            assertEquals("{Datei", menuDe.getProperty("FILE"));
            // An empty translation is expected not to be written to the page's locale file.
            assertNull(menuDe.getProperty("ABOUT"));
            assertEquals("Hilfe", load(zip, "dialog_de.properties").getProperty("HELP"));
            assertEquals("<html>Help", load(zip, "dialog.properties").getProperty("HELP"));
        }
        open(saved);
        JTabbedPane tabs = tabs();
        assertEquals(before, rows(table(tabs.indexOfTab("menu"))) + rows(table(tabs.indexOfTab("dialog"))));
    }

    @Test
    public void checkListsProblemsOrReportsNone() throws Exception
    {
        start();
        open(zip(PACK));
        menu("Check");
        JTable problems = problemTable();
        assertEquals("ABOUT|Missing translation\nFILE|Missing mnemonic\nHELP|Missing HTML\n"
            + "OPEN_ACC|Invalid accelerator\n", rows(problems));

        // A pack whose single page matches its default is expected to pass Check.
        open(zip("Locale_de.properties", "", "dialog.properties", "OK=OK", "dialog_de.properties", "OK=OK"));
        menu("Check");
        answer("Looks good. No problems found.", "OK");
    }

    @Test
    public void doubleClickOnProblemSelectsItsPageAndRow() throws Exception
    {
        start();
        open(zip(PACK));
        menu("Check");
        JTable problems = problemTable();
        // Problems are listed sorted by token, so HELP sits in row 2; it belongs to the dialog
        // page, tab 1.
        assertEquals("HELP", problems.getValueAt(2, 0));
        doubleClick(problems, 2);
        assertEquals(1, tabs().getSelectedIndex());
        assertEquals(0, table(1).getSelectedRow());
        assertEquals("HELP", table(1).getValueAt(0, 0));
    }

    @Test
    public void exitAsksToSaveAndCancelKeepsWindowOpen() throws Exception
    {
        start();
        menu("Exit");
        answer("Save before exit?", "Cancel");
        onEdt(() -> {});
        assertTrue(editor.isShowing());

        // Closing the window is expected to ask the same question as the Exit item. Sending the
        // event later keeps the modal prompt from blocking this thread.
        SwingUtilities.invokeLater(() -> editor.dispatchEvent(new WindowEvent(editor, WindowEvent.WINDOW_CLOSING)));
        answer("Save before exit?", "Yes");
        // Cancelling the chooser is expected to abandon the exit.
        choose(null);
        onEdt(() -> {});
        assertTrue(editor.isShowing());

        // nothing is open, so writing fails: the program must stay open, not exit
        menu("Exit");
        answer("Save before exit?", "Yes");
        choose(new File(folder.getRoot(), "unsaved.zip"));
        answer("Error saving file", "OK");
        onEdt(() -> {});
        assertTrue(editor.isShowing());
    }

    private void start()
    {
        // Earlier editors are disposed and so not showing; only the frame opened by this call
        // matches.
        TranslationEditor.main(new String[0]);
        for (Frame f : Frame.getFrames())
            if (f instanceof TranslationEditor && f.isShowing())
                editor = (TranslationEditor) f;
    }

    private File zip(String... namesAndTexts) throws Exception
    {
        // The file lives in the rule's folder, which the rule deletes after the test.
        File file = File.createTempFile("pack", ".zip", folder.getRoot());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file)))
        {
            // Entries come in name/text pairs, so the array must have an even length.
            for (int i = 0; i < namesAndTexts.length; i += 2)
            {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                // ISO-8859-1 is the encoding Properties.load uses for a byte stream, so the texts
                // survive the round trip.
                out.write(namesAndTexts[i + 1].getBytes("ISO-8859-1"));
            }
        }
        return file;
    }

    private static Properties load(ZipFile zip, String name) throws Exception
    {
        Properties props = new Properties();
        props.load(zip.getInputStream(zip.getEntry(name)));
        return props;
    }

    private JMenuItem item(String text)
    {
        // Searches the File menu's popup for the first button whose text equals the argument.
        return (JMenuItem) button(editor.getJMenuBar().getMenu(0).getPopupMenu(), text);
    }

    /** Presses a menu item later on the event thread, so that a modal dialog it opens can be answered here. */
    private void menu(String text)
    {
        JMenuItem item = item(text);
        SwingUtilities.invokeLater(item::doClick);
    }

    private void open(File file) throws Exception
    {
        menu("Open...");
        choose(file);
        // Flushes events so the file is loaded and the tabs are rebuilt before the caller inspects
        // them.
        onEdt(() -> {});
    }

    /** Approves the showing file chooser with the given file, or cancels it when the file is null. */
    private void choose(File file) throws Exception
    {
        // Waits for the chooser's dialog, then finds the chooser inside it.
        JFileChooser chooser = find(dialog(), JFileChooser.class);
        onEdt(() -> {
            if (file == null)
                chooser.cancelSelection();
            else
            {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
    }

    private void answer(String message, String button) throws Exception
    {
        JDialog dialog = dialog();
        // Fails the test if the showing option pane is not the expected one, before any button is
        // pressed.
        assertEquals(message, find(dialog, JOptionPane.class).getMessage());
        AbstractButton pressed = button(dialog, button);
        // The click runs on the event thread and returns once handled, closing the dialog.
        onEdt(pressed::doClick);
    }

    private static JDialog dialog() throws InterruptedException
    {
        // Polls every 20 ms and returns the first showing dialog; only the Timeout rule ends the
        // wait if none appears.
        while (true)
        {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    return (JDialog) w;
            Thread.sleep(20);
        }
    }

    private static JTable problemTable() throws Exception
    {
        // Flushes the Check action so its Problems window is showing before the frames are
        // searched.
        onEdt(() -> {});
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && f.getTitle().equals("Problems"))
                return find(f, JTable.class);
        throw new AssertionError("no Problems window");
    }

    private static void doubleClick(JTable table, int row) throws Exception
    {
        onEdt(() -> {
            table.setRowSelectionInterval(row, row);
            // The click lands 5 pixels inside the row's cell rectangle with a click count of 2, so
            // the table sees a double click on that row. The row is selected first, as a real
            // click would do.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0,
                5, table.getCellRect(row, 0, true).y + 5, 2, false));
        });
    }

    private JTabbedPane tabs()
    {
        // The tabs are the editor's content pane itself, not nested in another panel.
        return (JTabbedPane) editor.getContentPane();
    }

    private JTable table(int tab)
    {
        return find(tabs().getComponentAt(tab), JTable.class);
    }

    private static String rows(JTable table)
    {
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < table.getRowCount(); r++)
        {
            for (int c = 0; c < table.getColumnCount(); c++)
                sb.append(c == 0 ? "" : "|").append(table.getValueAt(r, c));
            sb.append('\n');
        }
        return sb.toString();
    }

    private static AbstractButton button(Component in, String text)
    {
        // Returns null when no button has that text.
        return (AbstractButton) find(in, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()));
    }

    private static <T> T find(Component c, Class<T> type)
    {
        return type.cast(find(c, type::isInstance));
    }

    private static Component find(Component c, Predicate<Component> wanted)
    {
        // Pre-order depth-first search: the component itself is tested before its children, and
        // the first match wins.
        if (wanted.test(c))
            return c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
            {
                Component found = find(child, wanted);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static void onEdt(Runnable r) throws Exception
    {
        // Blocks the test thread until r has run, so an empty r waits for all events queued before
        // it. It must not be called from the event thread.
        SwingUtilities.invokeAndWait(r);
    }
}
