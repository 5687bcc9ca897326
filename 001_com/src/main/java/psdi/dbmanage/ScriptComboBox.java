/*
 * A Swing combo box that holds at most maxItems script paths, newest first; its text can be
 * edited.
 */
package psdi.dbmanage;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

/**
 * The script chooser of ScriptRunnerUI: the last few script paths used, newest first.
 */
public class ScriptComboBox extends JComboBox<String>
{
    private final int maxItems;

    public ScriptComboBox(int maxItems)
    {
        this.maxItems = maxItems;
        setEditable(true);
    }

    public void loadItems(List<String> items)
    {
        // The existing entries are cleared first. Beyond maxItems, list entries are dropped, so
        // only the first maxItems are kept.
        removeAllItems();
        for (String s : items)
            if (getItemCount() < maxItems)
                super.addItem(s);
    }

    public boolean contains(String item)
    {
        for (int i = 0; i < getItemCount(); i++)
            if (getItemAt(i).equals(item))
                return true;
        return false;
    }

    public void addItem(String item)
    {
        // The new entry goes on top, then the oldest are dropped until the count fits. A path
        // already listed is added again; contains is a separate check.
        insertItemAt(item, 0);
        while (getItemCount() > maxItems)
            removeItemAt(getItemCount() - 1);
    }

    public List<String> getItemList()
    {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < getItemCount(); i++)
            list.add(getItemAt(i));
        return list;
    }
}
