/*
 * Sends notifications to users subscribed to object-structure events. The three-argument
 * notifyUser builds an OSEvent for the mbo, looks up the subscriptions for that object and event
 * in OSSubscriptionCache, and hands each one to the per-subscription notifyUser. That method skips
 * snoozed or condition-filtered subscriptions and resolves a message body from a template. It
 * builds a property map and clears the subscription's snooze and user condition, then either
 * stores an OSUSERNOTIFICATION record or writes to the MIC notification queue. The syntheticEvent
 * field is set by the three-argument entry point and never reset, and it makes later steps save
 * and commit on their own.
 */
package com.ibm.tivoli.maximo.notification;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.maximo.oslc.OslcUtils;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import psdi.iface.mic.MicService;
import psdi.iface.mic.MicUtil;
import psdi.iface.mos.ConversionUtil;
import psdi.iface.mos.OSEvent;
import psdi.iface.util.SecurityUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.MXException;

public class NotificationChannel {

	public static final String PERSONTONOTIFY = "persontonotify";
	public static final String PERSONENDPOINT = "personendpoint";
	public static final String EVENTOBJECTID = "eventobjectid";
	public static final String EVENTOSNAME = "eventosname";
	public static final String NOTIFICATION = "notification";
	public static final String NOTIFICATIONTIME = "notificationtime";
	public static final String EVENTNAME = "eventname";
	public static final String USERNOTFOPTION = "usernotfoption";
	public static final String OSUSERSUBSCRIPTIONID = "osusersubscriptionid";
	
	//this variable will be used in case we process our own synthetic event, we will have the queue operation done
	//in different transaction
	private boolean syntheticEvent = false;

	/**
	 * Finds the subscription row through a related set named $mysub on the event mbo, matching
	 * object structure, the mbo's unique id, the user and the event. It nulls snoozetime and
	 * usercondition on the first match. Nothing is saved here.
	 */
	private void updateSnoozeForSubscriptionMbo(MboRemote mbo, String osName, String eventName,String eventForUser) throws RemoteException,MXException {
		SqlFormat sqf = new SqlFormat(mbo.getUserInfo(),
				"intobjectname = :1 and objectid = :2 and eventforuser=:3 and eventname=:4");
		sqf.setObject(1, "OSUSERSUBSCRIPTION", "INTOBJECTNAME", osName);
		sqf.setLong(2, mbo.getUniqueIDValue());
		// Placeholders are bound by index, so binding 4 before 3 makes no difference.
		sqf.setObject(4,"OSUSERSUBSCRIPTION","EVENTNAME",eventName);
		sqf.setObject(3,"OSUSERSUBSCRIPTION","EVENTFORUSER",eventForUser);
		MboSetRemote mbosubset = mbo.getMboSet("$mysub", "OSUSERSUBSCRIPTION",
				sqf.format());
		MboRemote mbosub = mbosubset.moveFirst();
		mbosub.setValueNull("snoozetime");
		mbosub.setValueNull("usercondition");
	}
	
	/**
	 * Adds a "notificationmeta" object to the resolved JSON body so a consumer can build its own
	 * message. It replaces any existing key of that name. The timestamp is the same ts sent as the
	 * notificationtime property.
	 */
	private void appendNotfJO(JSONObject respJson, long ts, String personToNotify,OSEvent event,OSEventInfo eventInfo,OSSubscriptionInfo subscriptionInfo) throws RemoteException,MXException {	
		JSONObject jo = new JSONObject();
		jo.put("timestamp", ConversionUtil.dateToString(new Date(ts)));
		jo.put("eventname", eventInfo.getEventName());
		jo.put("osname", event.getOsName());
		jo.put("memo",getEventDescription(personToNotify,event, eventInfo));
		jo.put("usewith", eventInfo.getUseWith());
		jo.put("persontonotify", personToNotify);
		respJson.put("notificationmeta", jo);
	}

	/**
	 * Reads the person's language with an exact-match query on personid and closes the PERSON set
	 * in the finally block. It then asks OSEventCache for the event description in that language.
	 */
	private String getEventDescription(String personId, OSEvent event,
			OSEventInfo eventInfo) throws RemoteException, MXException {
		MboSetRemote ps = MXServer.getMXServer().
				getMboSet("PERSON", event.getOsRootMbo().getUserInfo());
		String langCode;
		try {
			ps.setQbeExactMatch(true);
			ps.setQbe("personid",personId );
			langCode = ps.moveFirst().getString("language");
		} finally {
			ps.close();
		}
		return OSEventCache.getInstance().getEventDesc(eventInfo.getOSName(), eventInfo.getEventName(), langCode);
	}

	/**
	 * Entry point for events raised by the server itself. It returns without notifying anyone when
	 * the object has no listeners or none for this event.
	 */
	public void notifyUser(String osName, MboRemote mbo, String eventName)
			throws RemoteException, MXException {
		//this will indicate that this call originate from server itself, so we have to 
		//save the subscription in different transaction
		syntheticEvent = true;
		OSEvent osEvent = new OSEvent(osName, null, null, mbo,null);
		Long objectid = osEvent.getOsRootMbo().getUniqueIDValue();
		// The outer map is keyed by event name, as the lookup below shows. Each inner entry holds
		// one subscription.
		Map<String, Map<String, OSSubscriptionInfo>>map = OSSubscriptionCache.getInstance().getListenersForResource(osName,objectid);
		if(map == null || map.size()==0) {
			return;
		}
		Map<String, OSSubscriptionInfo> userSubMap = map.get(eventName);
		if(userSubMap == null) {
			return;
		}
		OSEventInfo eventInfo = OSEventCache.getInstance().getEventInfo(osName, eventName);
		Set<Map.Entry<String, OSSubscriptionInfo>> userSubSet = userSubMap.entrySet();
		for(Map.Entry<String,OSSubscriptionInfo> userSubEntry : userSubSet) {
			notifyUser(osEvent, eventInfo, userSubEntry.getValue());
		}
	}
	
	/**
	 * Order matters: filter, resolve the body, build the properties, append metadata, clear the
	 * snooze, deliver, then commit only for synthetic events.
	 */
	public void notifyUser(OSEvent event,OSEventInfo eventInfo, OSSubscriptionInfo notifcationInfo) throws RemoteException,MXException {
		
		Date snoozeTill = notifcationInfo.getSnoozeTill();
		String userCondition = notifcationInfo.getUserCondition();
		MboRemote mbo = event.getOsRootMbo();
		String osName = event.getOsName();

		// A subscription stays snoozed while the server date is at or before snoozeTill. For
		// example, with snoozeTill at 10:00, a call at 09:59 or exactly 10:00 is skipped, and one
		// at 10:01 goes on.
		if (snoozeTill != null
				&& MXServer.getMXServer().getDate().compareTo(snoozeTill) <= 0) {
			MicUtil.INTEGRATIONLOGGER.info("skipping notification for event "+ eventInfo.getEventName()
					+ " for os "+ osName
					+ " on mbo with id " + mbo.getUniqueIDValue()	+ " as its snoozed by user");
			return;
		} else {
			// The user condition is checked only once any snooze is over. An empty condition
			// string counts as no condition.
			if (userCondition != null && !userCondition.isEmpty()) {
				boolean userFilterPassed = MicUtil.parseCondition(userCondition, mbo);
				if (!userFilterPassed) {
					MicUtil.INTEGRATIONLOGGER.info("skipping notification for event "
							+ eventInfo.getEventName()+ " for os "+ osName
							+ " on mbo with id " + mbo.getUniqueIDValue()+ " as its filtered by user condition");
					return;
				}
			}
		}
		String msgTemplate = null;
		// The subscription's own template wins over the event's. If both are null, msgTemplate
		// stays null.
		if(notifcationInfo.getMessageTemplate()!=null) {
			msgTemplate = notifcationInfo.getMessageTemplate();
		} else if(eventInfo.getMessageTemplate()!=null){
			msgTemplate = eventInfo.getMessageTemplate();
		}
		
		MessageTemplateInfo mti = MessageTemplateCache.getInstance().getMessageTemplate(msgTemplate);
		String messageText = null;
		JSONObject respJson = null;
		long ts = 0;
		//when notification is silent we don't need to write json body
		if(!notifcationInfo.isSilent()) {
			ts = MXServer.getMXServer().getDate().getTime();
			if(mti!=null) {
				// A text template yields messageText and leaves respJson null, so no notification
				// metadata is appended. A property template, or no template at all, yields JSON.
				if(mti.isTextMessage()) {
					messageText = MessageTemplateCache.getInstance().resolveMessageTextTemplate(msgTemplate, mbo, osName);
				} else {
					respJson = MessageTemplateCache.getInstance().resolveMessagePropTemplate(msgTemplate, mbo, osName);
				}
			} else {
				respJson = MessageTemplateCache.getInstance().resolveMessagePerDefaultTemplate(mbo, osName);
			}
		} else {
			ts = MXServer.getMXServer().getDate().getTime();
		}
		
		MXTransaction mxtran = mbo.getMXTransaction();
		String queueName = getQueueToWrite();
		Map<String,String> properties = new HashMap<String, String>();
		properties.put("destination", "NOTIFICATION");
		properties.put("INTERFACE", "MXNOTIFICATIONInterface");
		properties.put("destjndiname", queueName);
		properties.put("mimetype", "application/json");
		properties.put("MEAMessageID", OslcUtils.generateUniqueID());
		properties.put(PERSONTONOTIFY, getPersonToNotify(mbo,notifcationInfo.getEventForUser()));
		properties.put("endpoint", notifcationInfo.getEpName());
		properties.put(EVENTOBJECTID, mbo.getUniqueIDValue()+"");
		properties.put(EVENTOSNAME, osName);
		properties.put(NOTIFICATION, "1");
		properties.put(NOTIFICATIONTIME, ""+ts);
		properties.put(EVENTNAME, eventInfo.getEventName());
		properties.put(OSUSERSUBSCRIPTIONID, String.valueOf(notifcationInfo.getOsUserSubscriptionId()));
		//Default to the notification type from PERSON
		String userNotfType = notifcationInfo.getUserNotificationType() == null ? getNotfType(properties.get(PERSONTONOTIFY) ) :notifcationInfo.getUserNotificationType();
		properties.put(USERNOTFOPTION,userNotfType );
		
		//enrich notification met data so consumer or channel can use it to create custom notification message
		if(respJson!=null) {
			appendNotfJO(respJson,ts,properties.get(PERSONTONOTIFY),event,eventInfo,notifcationInfo);
		}
		//clear the snooze and user condition of the subscription once a notification goes out
		if(notifcationInfo.getSnoozeTill()!=null || (notifcationInfo.getUserCondition()!=null && !notifcationInfo.getUserCondition().isEmpty())) {
			updateSnoozeForSubscriptionMbo(mbo, event.getOsName(), eventInfo.getEventName(), notifcationInfo.getEventForUser());
		}
		boolean sms = false;
		boolean email = false;
		boolean silent  = false;
		boolean pushNotification = false;
		
		if(userNotfType!=null) {
			String userNotfInternalType = userNotfType;
			try {
				//translate to the internal value; fall back to the value as given
				userNotfInternalType = MXServer.getMXServer().getMaximoDD().getTranslator().
				toInternalString("NOTFTYPE", userNotfType);
			} catch(RemoteException|MXException ex) {
				//ignore this
			}
			if(userNotfInternalType.equals("SMS")) {
				sms = true;
			} else if(userNotfInternalType.equals("EMAIL")) {
				email = true;
			} else if(userNotfInternalType.equals("SILENT")) {
				silent = true;
			} else if(userNotfInternalType.equals("PUSHNOTIFICATION")) {
				pushNotification = true;
			} 
		}
		//if notification options is none of the above its WEBCLIENT so save the notification
		if(!email && !sms && !pushNotification && notifcationInfo.getEpName()==null) {
			saveNotification(properties,mbo);
		} else {
			//queue it for async processing else
			if(respJson!=null) {
				// The JSON body goes as bytes. Otherwise the text body is sent, which is null for
				// silent notifications.
				writeDataToQueue(mxtran, notifcationInfo.getEventForUser(), properties, mbo.getUserInfo(), OslcUtils.jsonToBytes(respJson), null);
			} else {
				writeDataToQueue(mxtran, notifcationInfo.getEventForUser(), properties, mbo.getUserInfo(), null, messageText);
			}
		}
		if(syntheticEvent) {
			//trigger commit so that changes to snooze can be seen immediately and write data to queue commit can happen
			mxtran.save();
			mxtran.commit();
		}
	}

	/**
	 * Reads person.usernotftype with plain JDBC on a connection taken under a new UserInfo's key.
	 * Any exception, or no matching row, gives null. The finally block closes the statement and
	 * frees the connection by the same key.
	 */
	private String getNotfType(String personid) throws MXException,RemoteException {
		UserInfo userInfo = SecurityUtil.getNewUserInfo(); 
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = MXServer.getMXServer().getDBManager().getConnection(userInfo.getConnectionKey());
			stmt = conn.prepareStatement("select usernotftype from person where personid=?");
			stmt.setString(1, personid);
			ResultSet rs = stmt.executeQuery();
			if(rs.next()) {
				return rs.getString(1);
			} else {
				return null;
			}
		} catch(Exception ex) {
			return null;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				MXServer.getMXServer().getDBManager().freeConnection(userInfo.getConnectionKey());
			}
		}
		
	}

	/**
	 * A value starting with "attr:" or ":" names an attribute of the event mbo that holds the
	 * person id. For example, "attr:OWNER" and ":OWNER" both return mbo.getString("OWNER"). Any
	 * other value is returned as the person id itself.
	 */
	private String getPersonToNotify(MboRemote mbo, String personId) throws RemoteException,MXException {
		if(personId.startsWith("attr:")||personId.startsWith(":")) {
			int colonIndex = personId.indexOf(':');
			String attrName = personId.substring(colonIndex+1);
			return mbo.getString(attrName);
		}
		return personId;
	}

	/**
	 * Adds the record through a related set on the event mbo. For synthetic events it saves and
	 * closes that set at once. Otherwise the record waits for the caller's transaction.
	 */
	private void saveNotification(Map<String, String> map,MboRemote eventMbo) throws RemoteException, MXException {
		if (map != null) {
			MboSetRemote mboSet = eventMbo.getMboSet("$OSUSERNOTIFICATION", "OSUSERNOTIFICATION");
			MboRemote mbo = mboSet.add(2L);
			mbo.setValue("EVENTNAME", map.get(EVENTNAME));
			mbo.setValue("INTOBJECTNAME", map.get(EVENTOSNAME));
			String objectId = map.get(EVENTOBJECTID);
			if(objectId!=null) {
				mbo.setValue("OBJECTID", Long.parseLong(objectId));
			}
			mbo.setValue("EVENTFORUSER", map.get(PERSONTONOTIFY));
			mbo.setValue("ENDPOINTNAME", map.get(PERSONENDPOINT));
			mbo.setValue("NOTIFICATIONTIME",MXServer.getMXServer().getDate());
			if(syntheticEvent) {
				mboSet.save();
				mboSet.close();
			}
		}
	}
	
	/**
	 * The queue name from the MIC service becomes the destjndiname property.
	 */
	private String getQueueToWrite() throws MXException, RemoteException {
		MicService srv = (MicService) MXServer.getMXServer().
					lookup("MIC");
		return srv.getQueueToWrite();
		
	}

	public void writeDataToQueue(MXTransaction mxtran, String eventForUser,Map<String,String> properties, UserInfo userInfo,
			byte[] queueData, String textData) throws MXException,RemoteException {
		MicService srv = (MicService) MXServer.getMXServer().
				lookup("MIC");
		// syntheticEvent is passed on so the MIC service knows this write comes from a
		// server-raised event.
		srv.writeDataToNotificationQueue(mxtran, eventForUser, properties, userInfo, queueData, textData,syntheticEvent);
	}

}
