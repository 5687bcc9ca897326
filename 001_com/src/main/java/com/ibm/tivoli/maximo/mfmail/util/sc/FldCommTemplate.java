/*
 * Field domain that lets a mail configuration attribute pick a communication template. The lookup
 * lists templates whose object name equals the configuration's MBONAME and whose status has
 * maxvalue ACTIVE in the COMMTMPLTSTATUS synonym domain. Validation looks the typed value up by
 * templateid and object name and raises cfgInvalidCommTmpltError when nothing matches. The chosen
 * row's templateid is copied into the attribute that owns this domain.
 */
package com.ibm.tivoli.maximo.mfmail.util.sc;

import com.ibm.tivoli.maximo.mfmail.MfMailMXApplicationMailException;
import com.ibm.tivoli.maximo.mfmail.util.MfMailCfgUtil;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

public class FldCommTemplate extends MAXTableDomain {
private static final String[] LOOKUP_TARGET = new String[] { "templateid" };

public FldCommTemplate(MboValue mbv) {
  super(mbv);
  setLookupKeyMapInOrder(new String[] { mbv.getAttributeName() },
      LOOKUP_TARGET);
}

public void init() throws MXException, RemoteException {
  super.init();
  // The relationship matches every template row; setListCriteria below narrows the list.
  setRelationship("commtemplate", "1=1");
  SqlFormat sqf = new SqlFormat(
      "objectname=:1 and status in (select value from synonymdomain where domainid='COMMTMPLTSTATUS' and maxvalue='ACTIVE')");
  MboRemote mbo = MfMailCfgUtil.getEmailCfg(getMboValue().getMbo());
  sqf.setObject(1, "commtemplate", "objectname", mbo.getString("MBONAME"));
  setListCriteria(sqf.format());
}

public void validate() throws MXException, RemoteException {
  super.validate();
  // An empty value passes without any lookup.
  if (!getMboValue().isNull()) {
    MboRemote owner = MfMailCfgUtil.getEmailCfg(getMboValue().getMbo());
    MboSetRemote mboSet = MXServer.getMXServer()
        .getMboSet("COMMTEMPLATE", getMboValue().getMbo().getUserInfo());
    mboSet.setFlag(39L, true);
    mboSet.setQbeExactMatch(true);
    mboSet.setQbe("templateid", getMboValue().getString());
    mboSet.setQbe("objectname", owner.getString("MBONAME"));
    mboSet.reset();
    try {
      if (mboSet.count() == 0) {
        throw new MfMailMXApplicationMailException("cfgInvalidCommTmpltError");
      }
    } finally {
      // Closed in finally so the set is released even when the error is thrown.
      mboSet.close();
    }
  }
}
}
