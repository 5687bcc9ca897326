/*
 * Removes the image attached to the current record. It finds the imglib row by the record's object
 * name and unique ID and returns null when there is none; otherwise it deletes the row and saves.
 * When mxe.imglibcosstore is "1", it then deletes the stored file from a bucket named the same way
 * AddImageActionHandler names it. The file is removed only after the save succeeds, and the set is
 * cleaned up in finally.
 */
package com.ibm.tivoli.maximo.oslc.provider.action;

import com.ibm.tivoli.maximo.cos.COSApi;
import com.ibm.tivoli.maximo.cos.COSApiFactory;
import com.ibm.tivoli.maximo.oslc.provider.OslcRequest;
import com.ibm.tivoli.maximo.oslc.provider.OslcResourceResponse;
import com.ibm.tivoli.maximo.oslc.provider.RESTActionHandler;

import java.rmi.RemoteException;

import psdi.app.system.ImgLibSet;
import psdi.iface.mic.MicUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

public class DeleteImageActionHandler extends RESTActionHandler {

	
	/**
	 * Must build the same name as AddImageActionHandler.getFileName, or the delete would target a
	 * different file.
	 */
	private String getFileName(MboRemote img) throws RemoteException, MXException {
		return img.getString("refobject") + "-" + img.getLong("refobjectid");
	}
	
	public OslcResourceResponse action(OslcRequest request, byte[] actionData)
			throws MXException, RemoteException {
		
		ImgLibSet imgSet = null;
		
		try {
			SqlFormat sqlf1 = new SqlFormat(mbo.getUserInfo(),"refobject=:1 and refobjectid=:2");
			sqlf1.setObject(1, "ALN",mbo.getName() );
			sqlf1.setObject(2, mbo.getName(),mbo.getUniqueIDName(),+mbo.getUniqueIDValue()+"");
			
			 imgSet = (ImgLibSet) mbo.getMboSet("$image","imglib",sqlf1.format());
			 // Only the first matching row is deleted.
			 MboRemote img = imgSet.getMbo(0);
			 if (img == null) {
				 return null;
			 }
			 
			 img.delete();
			 
			 imgSet.save();
			 
				String propVal = MicUtil.getProperty("mxe.imglibcosstore");
				 
				 if (propVal != null && propVal.equals("1")) {
					 
					 COSApi cosAPI = COSApiFactory.getCOSApi();
					 String bucketName = MicUtil.getProperty("mxe.cosimgbucketname");
					 if (bucketName == null) {
						 bucketName = "maximg";
					 }

					 // The tenant suffix matches the one used when uploading, so the delete goes
					 // to the same bucket.
					 if (MXServer.isMTEnabled()) { 			
						 bucketName = bucketName + "-" + MXServer.getTenantContext();
					 }

					 cosAPI.deleteFile(bucketName, getFileName(img));
				 }
			 
		} finally {
			if (imgSet != null) {
				imgSet.cleanup();
			}
		}
		return null;
	}

}
