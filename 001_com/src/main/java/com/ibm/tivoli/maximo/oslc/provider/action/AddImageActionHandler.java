/*
 * Handles a REST action that attaches one image to the current record (mbo) in the imglib table,
 * matched by the record's object name and unique ID. action refuses if such an image already
 * exists, adds a row, fills it through saveImage and saves it, rolling back on any failure.
 * saveImage decides by the custom-encoding header and the body. A base64 body is decoded into
 * image bytes, a JSON body supplies only the imguri, endpointname and mimetype values, and any
 * other body is stored as raw bytes. setImageData writes the bytes either into the image column
 * or, when mxe.imglibcosstore is "1", to a COS bucket through COSApi, recording the bucket path on
 * the row.
 */
package com.ibm.tivoli.maximo.oslc.provider.action;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.cos.COSApi;
import com.ibm.tivoli.maximo.cos.COSApiFactory;
import com.ibm.tivoli.maximo.oslc.OslcUtils;
import com.ibm.tivoli.maximo.oslc.provider.OslcRequest;
import com.ibm.tivoli.maximo.oslc.provider.OslcResourceResponse;
import com.ibm.tivoli.maximo.oslc.provider.RESTActionHandler;
import com.ibm.tivoli.maximo.oslc.provider.RESTParamInfo;
import com.ibm.tivoli.oslc.JSONProperty;
import com.ibm.tivoli.oslc.JSONSchema;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;

import psdi.app.system.ImgLibSet;
import psdi.iface.mic.MicUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class AddImageActionHandler extends RESTActionHandler {

	/**
	 * Set as a side effect of isJSON so that saveImage can reuse the parsed body instead of
	 * parsing it twice; it is instance state.
	 */
	private JSONObject postJSONBody;

	/**
	 * Static and filled once in the static block; shared by every handler instance.
	 */
	private static JSONSchema requestSchema = new JSONSchema();

	private static Map<String, RESTParamInfo> headerMap = new HashMap<>();

	static {
		headerMap.put("custom-encoding", new RESTParamInfo("custom-encoding","string",null));
		headerMap.put("content-type", new RESTParamInfo("content-type","string",null));
		headerMap.put("slug", new RESTParamInfo("slug","string",null));
		requestSchema.type("object").descripton("Request Schema if content-type = application/json");
		requestSchema.addProperty(new JSONProperty("imguri",false).setType("string"));
		requestSchema.addProperty(new JSONProperty("endpointname",false).setType("string"));
		requestSchema.addProperty(new JSONProperty("mimetype",false).setType("string"));
	}

	public OslcResourceResponse action(OslcRequest request, byte[] actionData)
			throws MXException, RemoteException {

		ImgLibSet imgSet = null;

		try {

			// check if image exists
			SqlFormat sqlf1 = new SqlFormat(mbo.getUserInfo(),"refobject=:1 and refobjectid=:2");

			sqlf1.setObject(1, "ALN",mbo.getName() );
			// The record's unique ID is bound with the type of its unique ID attribute, passed as
			// its string form.
			sqlf1.setObject(2, mbo.getName(),mbo.getUniqueIDName(),+mbo.getUniqueIDValue()+"");

			imgSet = (ImgLibSet) mbo.getMboSet("$image","imglib",sqlf1.format());

			// Any existing row for this record stops the add with oslc/imageexists.
			if (imgSet.moveFirst() != null) {
				throw new MXApplicationException("oslc", "imageexists");		
			}

			MboRemote img = imgSet.add();
			saveImage(img, request, actionData);

			imgSet.save();
		} catch ( Exception e) {
			if (imgSet != null) {
				imgSet.rollback();
			}
			// The original exception is rethrown after the rollback; cleanup still runs in
			// finally.
			throw e;
		} finally {
			if (imgSet != null) {
				imgSet.cleanup();
			}
		}
		return null;
	}

	public void saveImage(MboRemote img, OslcRequest request, byte[] actionData) throws RemoteException, MXException {
		String customEnc = request.getHeader("custom-encoding");
		String imguri = "";
		String endpointname = "";
		String imgName = request.getHeader("slug");
		String mimeType = request.getHeader("content-type");

		if (imgName != null) {
			// The slug header names the image, and its extension is later used to work out the
			// mime type when a JSON body has none.
			img.setValue("imagename", imgName);
		}

		if (mimeType != null) {
			img.setValue("mimetype", mimeType);
		}

		// The match is case-insensitive; the body is read as UTF-8 text before decoding.
		if ("base64".equalsIgnoreCase(customEnc)) {
			try {
				actionData = DatatypeConverter.parseBase64Binary(new String(actionData,"utf-8"));
			} catch (UnsupportedEncodingException e) {
				throw new MXApplicationException("system", "utf8");
			}

			if (actionData != null) {
				setImageData(img, actionData);
			}

		} else {

			// A request format of "json" skips isJSON by short-circuit, so in that case the body
			// is parsed on the next lines unless postJSONBody already holds one. On this path no
			// image bytes are stored, only the metadata.
			if (request.getRequestFormat().equals("json") || isJSON(actionData) ) {
				JSONObject body = postJSONBody;
				if (body == null) {
					body = OslcUtils.bytesToJSONObject(actionData);
				}

				if (body != null && body.containsKey("imguri")) {
					imguri = body.get("imguri").toString();
				}

				if (body != null && body.containsKey("endpointname")) {
					endpointname = body.get("endpointname").toString();
				}

				if (body != null) {

					if (body.containsKey("mimetype")) {
						mimeType = body.get("mimetype").toString();
						img.setValue("mimetype", mimeType);
					} else if (imgName != null) {
						// The mime type comes from the slug's last extension. For example,
						// "pump.png" splits into ["pump", "png"] and gives "image/png", while
						// "pump" has one part and raises oslc/imagenotvalid.
						String[] strs = imgName.split("\\.");
						if (strs.length < 2) {
							throw new MXApplicationException("oslc", "imagenotvalid");
						}

						mimeType = "image/" + strs[strs.length-1];
						img.setValue("mimetype", mimeType);
					}
				}
			} else {
				if (actionData != null) {
					setImageData(img, actionData);
				}
			}
		}
	
		// imguri and endpointname start as non-null strings, so these write only where the column
		// is still null. Values set by a COS upload in setImageData are therefore kept.
		if (imguri != null && img.isNull("imguri")) {
			img.setValue("imguri", imguri);		
		}
		
		if (endpointname != null && img.isNull("endpointname")) {
			img.setValue("endpointname", endpointname);		
		}
	}

	public boolean isJSON(byte[] data) {
		try {
			// Returns true only when parsing succeeds, and keeps the parsed object for saveImage.
			postJSONBody = OslcUtils.bytesToJSONObject(data);
			return true;
		} catch ( Exception e ){
			return false;
		}
	}

	protected void setImageData(MboRemote img, byte[] actionData) throws RemoteException, MXException {

		String propVal = MicUtil.getProperty("mxe.imglibcosstore");

		// Only the exact value "1" turns on COS storage; any other value or no value stores the
		// bytes in the row.
		if (propVal != null && propVal.equals("1")) {

			COSApi cosAPI = COSApiFactory.getCOSApi();
			String bucketName = MicUtil.getProperty("mxe.cosimgbucketname");
			if (bucketName == null) {
				bucketName = "maximg";
			}

			if (MXServer.isMTEnabled()) { 			
				// Under multi-tenancy the bucket name gets the tenant as a suffix. For example,
				// "maximg" for tenant t1 becomes "maximg-t1".
				bucketName = bucketName + "-" + MXServer.getTenantContext();
			}

			if (!cosAPI.doesBucketExist(bucketName)) {
				cosAPI.createBucket(bucketName);
			}  

			// The upload uses the row's mimetype, so saveImage must have set it first; the file
			// name depends on refobject and refobjectid being set on the new row.
			cosAPI.uploadFile(bucketName, getFileName(img), img.getString("mimetype"), actionData);
			// The stored path has the form bucket/file, for example "maximg/ASSET-123".
			img.setValue("imguri", bucketName + "/" + getFileName(img));
			img.setValue("endpointname", "COS");

		} else {
			img.setValue("image", actionData);
		}	

	}

	/**
	 * File naming format for COS
	 */
	private String getFileName(MboRemote img) throws RemoteException, MXException {
		// One file name per record: refobject ASSET with refobjectid 123 gives "ASSET-123", so a
		// new upload for the same record reuses the same name.
		return img.getString("refobject") + "-" + img.getLong("refobjectid");
	}

	public JSONObject getRequestSchema() {
		return requestSchema.toJSON();
	}

	public Map<String, RESTParamInfo> getRequestHeaders() {
		return headerMap;
	}

}
