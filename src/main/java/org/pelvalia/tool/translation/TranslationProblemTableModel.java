/*
 * Shows the problem map as a two-column table of token and hint, sorted by token. The map is kept
 * by reference and the token order is fixed when the model is built, so each check gives the table
 * a new model.
 */
package org.pelvalia.tool.translation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class TranslationProblemTableModel extends AbstractTableModel
{
    private Map problems;
    private List tokens;
    
    public TranslationProblemTableModel(Map _problems)
    {
        problems = _problems;
        tokens = new ArrayList(problems.keySet());
        // Sorting once here keeps row indexes stable for getTokenAt when a row is double-clicked.
        Collections.sort(tokens);
    }
    
    public int getRowCount()
    {
        return tokens.size();
    }
    
    public int getColumnCount()
    {
        return 2;
    }
    
    public Class getColumnClass(int columnIndex)
    {
        return String.class;
    }
    
    public String getColumnName(int col)
    {
        if (col == 0)
            return "Token";
        return "Problem";
    }
    
    public String getTokenAt(int row)
    {
        return (String) tokens.get(row);
    }
    
    public Object getValueAt(int row, int col)
    {
        String token = (String) tokens.get(row);
        if (col == 0)
            return token;
        // Column 1 shows the hint that the map stores for the token.
        return problems.get(token);
    }
}
