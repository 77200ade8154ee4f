/*
 * Holds the editor pages as tabs and keeps a map from each page name to its panel. Save, check and
 * jump all go through that map, so they visit pages in HashMap order rather than tab order.
 * clear() empties both the tabs and the map together so they stay in step.
 */
package org.pelvalia.tool.translation;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import javax.swing.JTabbedPane;

/**
 * Translation editor tabbed book.
 */
public class TranslationEditorTabbook extends JTabbedPane
{
    /**
     * Maps each page name, which is also the tab title and the ZIP base name, to its panel.
     */
    private Map pages = new HashMap();

    public void clear()
    {
        removeAll();
        pages.clear();
    }

    /**
     * Adding a name that is already present replaces its map entry but still adds a second tab.
     */
    public void addPage(String name, Properties defProps, Properties transProps, Locale locale)
        throws IOException
    {
        TranslationEditorPanel page = new TranslationEditorPanel(defProps, transProps, locale);
        pages.put(name, page);
        add(name, page);
    }

    public void save(ZipOutputStream outstream) throws IOException
    {
        Set keys = pages.keySet();
        for (Iterator it = keys.iterator(); it.hasNext();)
        {
            String name = (String) it.next();
            TranslationEditorPanel page = (TranslationEditorPanel) pages.get(name);
            page.save(name, outstream);
        }
    }

    public void check(Map problems)
    {
        Set keys = pages.keySet();
        for (Iterator it = keys.iterator(); it.hasNext();)
        {
            String name = (String) it.next();
            TranslationEditorPanel page = (TranslationEditorPanel) pages.get(name);
            page.check(problems);
        }
    }

    /**
     * Selects the first page, in map order, that contains the token; pages without it throw, the
     * exception is caught and the search goes on.
     */
    public void jumpToProblem(String token)
    {
        Set keys = pages.keySet();
        for (Iterator it = keys.iterator(); it.hasNext();)
        {
            String name = (String) it.next();
            TranslationEditorPanel page = (TranslationEditorPanel) pages.get(name);
            try
            {
                page.jumpToProblem(token);
                setSelectedComponent(page);
                return;
            }
            catch (Exception nsee)
            {
            }
        }
        // on error do nothing
    }
}
