package psdi.mbo;

import java.util.Iterator;

import psdi.server.MXServer;

/**
 * Iterator that rejects removal, so callers cannot change column information through it.
 */
class ColumnIterator extends InternalIterator
{

	public ColumnIterator(Iterator iterator)
    {
        super(iterator);
    }

    public void remove()
    {
       // Takes the text from the message cache when it is available. Any failure there falls back
       // to the fixed English text, so remove always throws.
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
