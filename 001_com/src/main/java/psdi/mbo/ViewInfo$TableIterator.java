package psdi.mbo;

import java.util.Iterator;

import psdi.server.MXServer;

/**
 * Iterator that rejects removal, so callers cannot change table information through it.
 */
class TableIterator extends InternalIterator
{

	public TableIterator(Iterator iterator)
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
              msg_from_maxmessages = ( MXServer.getMXServer().getMaxMessageCache()).getTaggedMessage( "system", "tableinfo01").getMessage();
             }                   
    }
    catch ( Exception e ) {      
    }
    finally {

    if ( msg_from_maxmessages == null )
         {
          msg_from_maxmessages = "BMXAA6731E - The table information cannot be removed.";
         }
    }
        throw new UnsupportedOperationException(msg_from_maxmessages);    
    }

    static final long serialVersionUID = -127812037017704391L;
}
