/*
 * Records a view's name and, in insertion order, its tables and columns through package-only
 * adders. Reads go through iterators whose remove throws UnsupportedOperationException, with
 * message text taken from the server's message cache when it can be read, else a fixed default.
 */
package psdi.mbo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import psdi.server.MXServer;

/**
 * The tables and columns a view is built from. Its iterators reject removal, so callers cannot
 * change the view's table or column information through them.
 */
public class ViewInfo implements Serializable
{
    private final String viewName;
    /**
     * Duplicates are not checked; the same table can be added twice.
     */
    private final List<String> tables = new ArrayList<String>();
    private final List<String> columns = new ArrayList<String>();

    public ViewInfo(String viewName)
    {
        this.viewName = viewName;
    }

    public String getViewName()
    {
        return viewName;
    }

    void addTable(String table)
    {
        tables.add(table);
    }

    void addColumn(String column)
    {
        columns.add(column);
    }

    public Iterator getTables()
    {
        // The wrapper routes a caller's remove to TableIterator.remove instead of the list's own
        // iterator.
        return new TableIterator(tables.iterator());
    }

    public Iterator getColumns()
    {
        return new ColumnIterator(columns.iterator());
    }

	static class TableIterator extends InternalIterator
	{

		public TableIterator(Iterator iterator)
	    {
	        super(iterator);
	    }

	    public void remove()
	    {
	       String msg_from_maxmessages = null;
       
	    // Any failure while reading the message cache, including a missing tag, is swallowed so
	    // that the unsupported-operation exception below is still raised.
	    try {
	         if ( MXServer.getMXServer().getMaxMessageCache() != null ) {
	              msg_from_maxmessages = ( MXServer.getMXServer().getMaxMessageCache()).getTaggedMessage( "system", "tableinfo01").getMessage();
	             }                   
	    }
	    catch ( Exception e ) {      
	    }
	    finally {

	    // Used when the cache is absent, the lookup threw, or the message came back null.
	    if ( msg_from_maxmessages == null )
	         {
	          msg_from_maxmessages = "BMXAA6731E - The table information cannot be removed.";
	         }
	    }
	        // Thrown on every call, so the table list can never shrink through this iterator.
	        throw new UnsupportedOperationException(msg_from_maxmessages);    
	    }

	    static final long serialVersionUID = -127812037017704391L;
	}

	static class ColumnIterator extends InternalIterator
	{

		public ColumnIterator(Iterator iterator)
	    {
	        super(iterator);
	    }

	    public void remove()
	    {
	       // Same lookup as TableIterator.remove, but with tag tableinfo02 and its own default
	       // text.
	       String msg_from_maxmessages = null;
       
	    try {
	         if ( MXServer.getMXServer().getMaxMessageCache() != null ) {
	              msg_from_maxmessages = ( MXServer.getMXServer().getMaxMessageCache()).getTaggedMessage( "system", "tableinfo02").getMessage();
	             }                   
	    }
	    catch ( Exception e ) {      
	    }
	    finally {

	    if ( msg_from_maxmessages == null )
	         {
	          msg_from_maxmessages = "BMXAA6732E - The column information cannot be removed.";
	         }
	    }
	        throw new UnsupportedOperationException(msg_from_maxmessages);    
	    }

	    static final long serialVersionUID = 2387072291527281504L;
	}
}
