/*
 * Provides one editor page: a table of tokens with default and translated text above a text area
 * for the selected row's translation. Selecting a row copies its translation into the text area,
 * and each edit in the text area is written back to that row of the table model. The inEdit flag
 * keeps these two paths from setting off each other. The page also saves its two property files
 * into a ZIP stream and runs the translation checkers over every default token.
 */
package org.pelvalia.tool.translation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.pelvalia.tool.translation.checks.AcceleratorChecker;
import org.pelvalia.tool.translation.checks.EmptyChecker;
import org.pelvalia.tool.translation.checks.HtmlChecker;
import org.pelvalia.tool.translation.checks.MnemonicChecker;
import org.pelvalia.tool.translation.checks.TranslationChecker;

/**
 * Translation editor text panel.
 */
public class TranslationEditorPanel extends JPanel
{
    /**
     * Lowest preferred height in pixels for the text area, so the split pane leaves it room to
     * type in.
     */
    private static final int MIN_HEIGHT = 100;
    private JTable table;
    private JTextArea textField;
    private TranslationEditorTableModel tableModel;
    /**
     * True while a text edit is being written back to the model; selection events are ignored
     * during that time.
     */
    private boolean inEdit;
    
    public TranslationEditorPanel()
    {
        initComponents();
    }
    
    public TranslationEditorPanel(Properties defProps, Properties transProps, Locale locale) throws IOException
    {
        this();
        setProperties(defProps, transProps, locale);
    }
    
    /**
     * Writes two entries, name.properties and name_<locale>.properties; a locale built from "de"
     * gives "menu_de.properties" for the page "menu", the name that load() expects.
     */
    public void save(String name, ZipOutputStream outStream) throws IOException
    {
        outStream.putNextEntry(new ZipEntry(name + ".properties"));
        // The default file is written from the Properties object that was loaded, while the
        // translation is rebuilt from the edited rows.
        tableModel.getDefaultLanguage().store(outStream, null);
        outStream.putNextEntry(new ZipEntry(name + "_" +
            tableModel.getLocale() + ".properties"));
        tableModel.getTranslationLanguage().store(outStream, null);
    }
    
    private void initComponents()
    {
        setLayout(new BorderLayout());
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        add("Center", splitPane);
        
        table = new JTable();
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Every column has the String class, so this renderer is used for all cells.
        table.setDefaultRenderer(String.class, new TranslationCellRenderer(this));
        splitPane.setTopComponent(new JScrollPane(table));
        
        textField = new JTextArea();
        textField.setLineWrap(true);
        
        // enforce a minimum height for the text panel:
        Dimension d = textField.getPreferredSize();
        if(d.height < MIN_HEIGHT)
            d.height = MIN_HEIGHT;
        textField.setPreferredSize(d);
        
        splitPane.setBottomComponent(textField);
        
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Skips reloading the text area while its own document notification is writing to
                // the model, so the area is not reset from inside that notification.
                if(!inEdit)
                    selectionChanged();
            }
        });
        
        table.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // A double click replaces the translation with the default text.
                if(e.getClickCount() > 1)
                    adoptDefault();
            }
        });
        
        // Any change to the text, whether insert, remove or attribute change, is written to the
        // selected row at once, so the model always holds what the text area shows.
        textField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void changedUpdate(DocumentEvent e)
            {
                inEdit = true;
                saveEditedText();
                inEdit = false;
            }
            
            public void insertUpdate(DocumentEvent e)
            {
                inEdit = true;
                saveEditedText();
                inEdit = false;
            }
            
            public void removeUpdate(DocumentEvent e)
            {
                inEdit = true;
                saveEditedText();
                inEdit = false;
            }
        });
    }
    
    /**
     * Does nothing when no row is selected, so typing before choosing a row changes no entry.
     */
    private void saveEditedText()
    {
        int row = table.getSelectedRow();
        if(row < 0)
            return;
        String text = textField.getText();
        tableModel.setTranslation(row, text);
    }
    
    private void setProperties(Properties defProps, Properties transProps, Locale locale)
    {
        tableModel = new TranslationEditorTableModel(defProps, transProps, locale);
        table.setModel(tableModel);
        // Applies the width hints by column index, from token to translation.
        for(int i = 0; i < TranslationEditorTableModel.COLUMN_SIZE_HINTS.length; i++)
        {
            table.getColumnModel().getColumn(i).setPreferredWidth(TranslationEditorTableModel.COLUMN_SIZE_HINTS[i]);
        }
    }
    
    /**
     * Copies the default into the text area; the document listener then stores it as the
     * translation, so no direct model call is needed.
     */
    final void adoptDefault()
    {
        int row = table.getSelectedRow();
        String def = tableModel.getDefault(row);
        // Setting the same text again is skipped, which avoids remove and insert events that would
        // only write back an unchanged value.
        if(!def.equals(textField.getText()))
            textField.setText(def);
    }
    
    private void selectionChanged()
    {
        int row = table.getSelectedRow();
        if(row < 0)
            return;
        
        String str = tableModel.getTranslation(row);
        // Comparing first avoids the document events that setText would trigger when the text is
        // already the same.
        if(!str.equals(textField.getText()))
            textField.setText(str);
        textField.requestFocus();
    }
    
    /**
     * Tests each key of the default file with four checkers and adds a hint to the shared map for
     * each failing key. A key keeps the first hint put in the map, whether it came from this page
     * or an earlier one.
     */
    public void check(Map problems)
    {
        // check for problems in language file:
        List checkers = new ArrayList();
        checkers.add(new EmptyChecker());
        checkers.add(new MnemonicChecker());
        checkers.add(new AcceleratorChecker());
        checkers.add(new HtmlChecker());
        
        Properties transProp = tableModel.getTranslationLanguage();
        Properties defProp = tableModel.getDefaultLanguage();
        // Only keys found in the default file are checked; keys that exist only in the translation
        // are never reported.
        List list = new ArrayList(defProp.keySet());
        for(Iterator it = list.iterator(); it.hasNext();)
        {
            String key = (String)it.next();
            String transStr = (String)transProp.get(key);
            String defStr = (String)defProp.get(key);
            // A missing translation is checked as an empty string.
            if(transStr == null)
                transStr = "";
            
            for(Iterator cit = checkers.iterator(); cit.hasNext();)
            {
                TranslationChecker checker = (TranslationChecker)cit.next();
                if(!checker.accept(key, defStr, transStr))
                {
                    if(problems.get(key) == null)
                        problems.put(key, checker.getHint());
                }
            }
        }
    }
    
    /**
     * Selects and scrolls to the row for the token, or throws NoSuchElementException when this
     * page lacks it, which the tab book uses to try the next page.
     */
    public void jumpToProblem(String token)
    {
        final int size = tableModel.getRowCount();
        for(int i = 0; i < size; i++)
        {
            if(tableModel.getTokenAt(i).equals(token))
            {
                table.getSelectionModel().setSelectionInterval(i, i);
                Rectangle rc = table.getCellRect(i, 0, true);
                table.scrollRectToVisible(rc);
                return;
            }
        }
        throw new NoSuchElementException();
    }
    
    static class TranslationCellRenderer extends DefaultTableCellRenderer
    {
        private final TranslationEditorPanel panel;
        
        TranslationCellRenderer(TranslationEditorPanel panel)
        {
            this.panel = panel;
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column)
        {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The tooltip shows the cell's full text, which helps when a long value is cut off in
            // the narrow column.
            setToolTipText((String)value);
            return this;
        }
    }
}
