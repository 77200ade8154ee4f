/*
 * Serves one editor page's table, with one row per key of the default properties, sorted by token.
 * Each row holds the token, its default text and its translation. Rows are built once in the
 * constructor, and later edits change only the row objects, not the Properties passed in. The
 * translation file is rebuilt from the rows when it is requested.
 */
package org.pelvalia.tool.translation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

public class TranslationEditorTableModel extends AbstractTableModel
{
    public static final int COL_TOKEN = 0;
    public static final int COL_DEFAULT = 1;
    public static final int COL_LANG = 2;
    /**
     * Doubles as the column count, since the columns are numbered 0 to 2.
     */
    public static final int COL_LAST = 3;
    /**
     * Preferred pixel widths for the token, default and translation columns, in that order.
     */
    public static final int[] COLUMN_SIZE_HINTS = new int[] { 200, 350, 350 };
    private Properties defaultLanguage;
    private Properties translationLanguage;
    private List lines;
    private Locale locale;
    
    public TranslationEditorTableModel(Properties defProps, Properties transProps, Locale locale)
    {
        defaultLanguage = defProps;
        translationLanguage = transProps;
        this.locale = locale;
        sortProperties();
    }
    
    public String getColumnName(int col)
    {
        switch (col)
        {
        case COL_TOKEN:
            return "Token";
        case COL_DEFAULT:
            return "Default";
        case COL_LANG:
            // Header such as "de (German)"; the display name follows the JVM's default locale.
            return locale.getLanguage() + " (" + locale.getDisplayName() + ")";
        }
        return "?";
    }
    
    public Locale getLocale()
    {
        return locale;
    }
    
    /**
     * Returns the Properties object passed in, which editing never changes.
     */
    public Properties getDefaultLanguage()
    {
        return defaultLanguage;
    }
    
    /**
     * Builds a new Properties from the current rows, leaving out empty translations, so clearing a
     * translation removes its key from the saved file.
     */
    public Properties getTranslationLanguage()
    {
        Properties p = new Properties();
        for (Iterator it = lines.iterator(); it.hasNext();)
        {
            LineEntry le = (LineEntry) it.next();
            if (le.languageTranslation != null && le.languageTranslation.length() > 0)
            {
                p.put(le.token, le.languageTranslation);
            }
        }
        return p;
    }
    
    public int getRowCount()
    {
        return lines.size();
    }
    
    public int getColumnCount()
    {
        return COL_LAST;
    }
    
    public Class getColumnClass(int columnIndex)
    {
        return String.class;
    }
    
    public Object getValueAt(int row, int col)
    {
        LineEntry le = ((LineEntry) lines.get(row));
        
        switch (col)
        {
        case COL_TOKEN:
            return le.token;
        case COL_DEFAULT:
            return le.defaultTranslation;
        case COL_LANG:
            return le.languageTranslation;
        }
        return "?";
    }
    
    public String getTranslation(int row)
    {
        return ((LineEntry) lines.get(row)).languageTranslation;
    }
    
    public String getDefault(int row)
    {
        return ((LineEntry) lines.get(row)).defaultTranslation;
    }
    
    public String getTokenAt(int row)
    {
        return ((LineEntry) lines.get(row)).token;
    }
    
    public void setTranslation(int row, String s)
    {
        ((LineEntry) lines.get(row)).languageTranslation = cleanText(s);
        // Notifies the table so the edited row is repainted at once.
        fireTableRowsUpdated(row, row);
    }
    
    private String cleanText(String s)
    {
        // Strips line breaks so a value stays on one line, for example "Save\r\nfile" becomes
        // "Savefile".
        return s.replaceAll("\n", "").replaceAll("\r", "");
    }
    
    private void sortProperties()
    {
        lines = new ArrayList();
        
        // Rows come only from default keys; a translation key with no default entry never appears
        // and is dropped when saving.
        for (Iterator it = defaultLanguage.keySet().iterator(); it.hasNext();)
        {
            String key = (String) it.next();
            String defTransl = (String) defaultLanguage.get(key);
            String langTransl = (String) translationLanguage.get(key);
            if (langTransl != null)
            {
                langTransl = cleanText(langTransl);
            }
            LineEntry le = new LineEntry(key, defTransl, langTransl);
            lines.add(le);
        }
        // Sorts by token with String.compareTo, which is case-sensitive, so "Zoom" sorts before
        // "about".
        Collections.sort(lines);
    }
    
    class LineEntry implements Comparable
    {
        public String token, defaultTranslation, languageTranslation;
        
        public LineEntry(String token, String defaultTranslation, String languageTranslation)
        {
            this.token = token;
            this.defaultTranslation = defaultTranslation;
            this.languageTranslation = languageTranslation;
            // A missing translation becomes an empty string, so getters and checkers never see
            // null here.
            if (languageTranslation == null)
            {
                this.languageTranslation = "";
            }
        }
        
        public int compareTo(Object obj)
        {
            LineEntry le = (LineEntry) obj;
            return token.compareTo(le.token);
        }
    }
}
