/*
 * Replaces the current record's image, or creates one when none exists, without the "already
 * exists" check that AddImageActionHandler makes. An existing row is deleted and a new row is
 * added in the same set, filled by the inherited saveImage, and saved once, so the delete and the
 * insert commit together. With COS storage the old file name is kept and deleted after the save,
 * unless the new upload took the same path. The response holds an _imagelibref URL for the new
 * row; any failure rolls back the set and rethrows.
 */
package com.ibm.tivoli.maximo.oslc.provider.action;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.cos.COSApi;
import com.ibm.tivoli.maximo.cos.COSApiFactory;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.maximo.oslc.provider.OslcRequest;
import com.ibm.tivoli.maximo.oslc.provider.OslcResourceResponse;

import java.rmi.RemoteException;

import psdi.app.system.ImgLibSet;
import psdi.iface.mic.MicUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

public class UpdateImageActionHandler extends AddImageActionHandler {

	/**
	 * Same naming as AddImageActionHandler, whose method is private and so not reachable from
	 * here.
	 */
	private String getFileName(MboRemote img) throws RemoteException, MXException {
		return img.getString("refobject") + "-" + img.getLong("refobjectid");
	}
	
	@Override
	public OslcResourceResponse action(OslcRequest request, byte[] actionData)
			throws MXException, RemoteException {
		
		ImgLibSet imgSet = null;
		
		try {
			
			 // check if image exists. If it does delete it and add new image
			SqlFormat sqlf1 = new SqlFormat(mbo.getUserInfo(),"refobject=:1 and refobjectid=:2");

			sqlf1.setObject(1, "ALN", mbo.getName() );
			sqlf1.setObject(2, mbo.getName(),mbo.getUniqueIDName(),+mbo.getUniqueIDValue()+"");

			imgSet = (ImgLibSet) mbo.getMboSet("$image","imglib",sqlf1.format());
			
			MboRemote img = null;
			COSApi cosAPI = null;
			String bucketName = null;
			String oldFile = null;
			
			if (imgSet.isEmpty()) {
				img = imgSet.add();
			} else {
				// Only the first existing row is replaced.
				img = imgSet.getMbo(0);
				img.delete();
				
				String propVal = MicUtil.getProperty("mxe.imglibcosstore");
				 
				 if (propVal != null && propVal.equals("1")) {
					 
					 cosAPI = COSApiFactory.getCOSApi();
					 bucketName = MicUtil.getProperty("mxe.cosimgbucketname");
					 if (bucketName == null) {
						 bucketName = "maximg";
					 }
		
					 if (MXServer.isMTEnabled()) { 			
						 bucketName = bucketName + "-" + MXServer.getTenantContext();
					 }
		
					 // The storage file is removed only after the save below, so if the save fails
					 // the rollback restores the row with its file.
					 oldFile = getFileName(img);
				 }
				
				// The new row lives in the same set as the deleted one, so the single save below
				// applies both.
				img = imgSet.add();
			}
			
			saveImage(img, request, actionData);
			
			imgSet.save();
			
			// The old file goes now, unless the new image was uploaded to storage over it.
			if (oldFile != null && !(bucketName + "/" + oldFile).equals(img.getString("imguri"))) {
				// For example, old file "ASSET-123" in "maximg" with a new COS upload gives imguri
				// "maximg/ASSET-123", so nothing is deleted; if the new image is stored in the row
				// instead, the old file is removed.
				cosAPI.deleteFile(bucketName, oldFile);
			}
			
			JSONObject jo = new JSONObject();
			// The link is the OSLC web app URL plus "images/" and the new row's unique ID, for
			// example ending in "images/57" for ID 57.
			jo.put("_imagelibref",OslcUtils.getOslcWebAppURL()+"images/" + img.getUniqueIDValue());
			
			return new OslcResourceResponse(jo);
			
		} catch ( Exception e) {
			if (imgSet != null) {
				imgSet.rollback();
			}
			throw e;
		} finally {
			if (imgSet != null) {
				imgSet.cleanup();
			}
		}

	}

}
