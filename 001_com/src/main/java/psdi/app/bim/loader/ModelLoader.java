/*
 * Runs a single model load on top of ModelLoaderBase. run maps the session type to a starting
 * status and checks that the project's owning location exists at the site. It then parses while
 * holding the lock from the static ParserIdFactory.getLock(), with the id factory open, and
 * processes the parsed model only after that lock is released. cleanup always runs at the end of
 * run. The overridden hooks add category and attribute-type association for the TYPE sheet, limit
 * facility count, and can delete copied documents after processing.
 */
package psdi.app.bim.loader;

import java.rmi.RemoteException;

import psdi.app.bim.parser.cobie.AttributeTypeMap;
import psdi.app.bim.parser.cobie.BIMProjectParser;
import psdi.app.bim.parser.cobie.IdFactory;
import psdi.app.bim.parser.cobie.ItemFACILITY;
import psdi.app.bim.parser.cobie.Page;
import psdi.app.bim.project.BIMProjectRemote;
import psdi.app.location.LocationSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class ModelLoader extends ModelLoaderBase {

	private ParserIdFactory     _idFactory;
	private LocationSetRemote   _locationSet;
	private final int           _sessionType;
	
	public ModelLoader( Factory factory, BIMProjectRemote projectMbo, ModelLoaderOptions options, 
			 ProgressLogger<ItemFACILITY> logger, int sessionType ) 
             throws MXException, RemoteException {
		 
		 super( factory, projectMbo, options, logger );
		 
		 _sessionType = sessionType;
 		 getClassificationMgr().setAddMissing( options.isCreateClassifications() );
	}
	
	/**
	 * Each call builds a new factory and replaces _idFactory, which run opens and closes.
	 */
	protected IdFactory getIdFactory() throws RemoteException, MXException {

		_idFactory = new ParserIdFactory( getProjectId(), getUserInfo(), getOptions() );
		return _idFactory;
	}

	public void run() {

		try {
			
			// Unlisted session types keep the default status 3; for example, type 3 starts at 8
			// and type 6 at 9.
			int status = 3;
			
			// Map the session type to the starting status
			switch( _sessionType ) {
			
			    case 2 :
			    	status = 3;
			    	break;
			    	
			    case 3 :
			    	status = 8;
			        break;
			        
			    case 6 :
			    	status = 9;
			    	break;
			    	
			    default :
			    	break;
			}
			getLogger().start( status );
			if( getOptions().isTypesAreSpecs()) {
				getClassificationMgr().fixupProductDefaultUseWith();						
			}			
			SqlFormat sqlParentLoc;
			sqlParentLoc= new SqlFormat(getUserInfo(), "location=:1 and siteid=:2");
			sqlParentLoc.setObject(1, "LOCATIONS", "LOCATION", getProjectLocation());
			sqlParentLoc.setObject(2, "LOCATIONS", "SITEID",   getSiteId());
			_locationSet = (LocationSetRemote)_server.getMboSet("LOCATIONS", getUserInfo());
			_locationSet.setWhere( sqlParentLoc.format() );
			_locationSet.reset();
			// Without the owning location the load stops here, but the finally block still runs
			// cleanup.
			if( _locationSet.isEmpty() ) {
				String[] params = {getProjectLocation(), getSiteId()};
				getLogger().error("invalid-owning-loc", params);
				return;
			}
			_parentLocMbo = _locationSet.getMbo( 0 );
			// Parsing with an open id factory is serialized across loaders that share this lock.
			synchronized( ParserIdFactory.getLock() ) {
				
				_idFactory.open();
				// When parsing fails the id factory is closed before the method returns, and the
				// finally block still runs cleanup.
				if( !parseModel() ) {
					_idFactory.close();
					return;
				}
				
				/**
				 * Don't process the parsed model here. Allow
				 * other tasks that are parsing data to execute.
				 */
				try {
					_idFactory.close();
					_idFactory = null;
				}
				catch (Exception e1) {
					getLogger().exception( e1 );
					return;
				}
				
				// The item count comes from the parsed tree and is given to the logger before
				// processing starts.
				_parser.caculateItemCount();
				getLogger().setItemCount( _parser.getItemCount() ); 
			}
			try {
				processModel( _parser );
			}
			catch (InterruptedException e) {
				// An interruption is only logged, so loadComplete is still reported afterwards.
				getLogger().exception( e );
			}
			getLogger().loadComplete();
		}
		catch( Throwable t )   {
			getLogger().exception( t );
		}
		finally {
			cleanup();
		}
	}

	@Override
	protected boolean parseModel()  {
		
		if( !super.parseModel()) return false;
		// The association step runs only after the base parse has succeeded.
		if( getOptions().isAssocaiteAttributeTypes() ) {
			String[] Sheets = { "TYPE" };
			_parser.associateCategoriesWithAttributeTypes( Sheets );
		}
		return true;
	}
	
	protected void  sheetLoadStart( String sheet ) {

		// Only the start of the TYPE sheet triggers the association of attribute types with
		// classifications.
		if( ! sheet.equals( "TYPE" )) return;
		
		if( getOptions().isAssocaiteAttributeTypes() ) {
			ClassificationMgr    classificationMgr = getClassificationMgr();
			AttributeTypeMap     categoryMap       = _parser.getCategoryMap();
			String[] sheets = { "TYPE" };
			classificationMgr.associateAttributeTypesWithClassifications( categoryMap, getAttributeMapMgr(), sheets );			
		}
	}
	
	/** 
	 * Fails when the model has more than one facility, unless a target
	 * or merge facility is set.
	 */
	protected boolean validatParseTree() {
		Page facilityPage = _parser.getPage("FACILITY");
		if(facilityPage != null) {
			if(facilityPage.getItemCount() > 1) {
				boolean merge = false;
				// The target facility is checked first, and the merge facility only when the
				// target is blank. For example, with 2 facilities, no target and merge facility
				// "F1", the method returns true.
				String mergeFacility = getOptions().getTargetFacility();
				if(mergeFacility != null && mergeFacility.length() > 0) {
					merge = true;
				}
				else {
					mergeFacility = getOptions().getMergeFacility();
					if(mergeFacility != null && mergeFacility.length() > 0) {
						merge = true;
					}
				}
				if( merge ) {
					return true;
				}
				else {
					getLogger().error("facility-too-many");
					return false;					
				}
			}
		}
		return true;
	}
	
	@Override
	protected void processModel( BIMProjectParser parser ) throws InterruptedException {

		super.processModel( parser );
		if( getOptions().isDeleteDocOnCopy() ) {
				getAttachmentMgr().deleteFiles();
		}
	}

	protected int processPage(  Loader loader, Page page ) {
		
		return loader.loadPage( page );
	}
	
	@Override
	protected void cleanup() {

		super.cleanup();
		// A null set, as when run fails before the location query, raises an exception that is
		// ignored here.
		try {
			_locationSet.clear();
			_locationSet.cleanup();
		}
		catch( Exception e ) {
			
		}
		_locationSet = null;
		System.gc();
	}
}
