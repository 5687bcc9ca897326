-- Rows the upgrade scripts, callouts and validations work on.
insert into maxvars (varname, varvalue) values ('MAXUPG', 'V7600-38');
insert into maxmessages (msgkey, msggroup, value, msgid) values ('VALIDATEINTTABLEDATA', 'configdb', 'MXIN_INTER_TRANS still holds integration transactions; process or delete them before the upgrade.', 'VALIDATEINTTABLEDATA');
insert into maxmessages (msgkey, msggroup, value, msgid) values ('MissingLongDesc', 'configdb', 'Table {0} row {1} is marked as having a long description, but has none.', 'MissingLongDesc');
-- scheduler: the MXASSET integration object, labor resources and their reservations, the SETUP menu
insert into maxintobject (intobjectname, usewith, userdefined, ismerge) values ('MXASSET', 'INTEGRATION', 0, 0);
insert into maxintobjdetail (intobjectname, objectname, relation, objectorder, processorder, userdefined, changeby, maxintobjdetailid, objectid, parentobjid, hierarchypath, description) values ('MXASSET', 'ASSET', null, 1, 1, 0, 'MAXIMO', 1, 1, 0, 'ASSET', 'Asset');
insert into skdresource (id, parentid, skdprojectid, objectname, refobjname) values ('LABOR_ELECT_WILSON', null, 1, 'CRAFT', 'LABOR');
insert into skdresource (id, parentid, skdprojectid, objectname, refobjname) values ('LABOR_MECH_SMITH', 'CREW1', 1, 'CRAFT', 'LABOR');
insert into skdreservation (skdactivityid, skdresourceid, skdprojectid, objectname, refobjname) values ('WO1001', 'LABOR_ELECT_WILSON', 1, 'ASSIGNMENT', 'ASSIGNMENT');
insert into skdreservation (skdactivityid, skdresourceid, skdprojectid, objectname, refobjname) values ('WO1002', 'LABOR_MECH_SMITH', 1, 'ASSIGNMENT', 'ASSIGNMENT');
insert into maxapps (app, description) values ('CGRPASSIGN', 'Crew Group Assignment');
insert into maxmenu (menutype, moduleapp, position, subposition, elementtype, keyvalue, visible, maxmenuid) values ('MODULE', 'SETUP', 10044, 0, 'APP', 'SRVAD', 1, 1);
-- script: languages and the language name attribute
insert into language (maxlangcode, languagename) values ('EN', 'English');
insert into language (maxlangcode, languagename) values ('FR', 'French');
insert into language (maxlangcode, languagename) values ('DE', 'German');
insert into maxattribute (objectname, attributename, attributeno, columnname, maxtype, length, localizable) values ('LANGUAGE', 'LANGUAGENAME', 2, 'LANGUAGENAME', 'ALN', 50, 1);
insert into maxattributecfg (objectname, attributename, attributeno, columnname, maxtype, length, localizable) values ('LANGUAGE', 'LANGUAGENAME', 2, 'LANGUAGENAME', 'ALN', 50, 1);
-- tamitbase: deployed asset views
insert into maxview (viewname, viewselect) values ('COMPUTERSYSTEM', 'deployedasset.deployedassetid');
insert into maxviewcfg (viewname, viewselect) values ('COMPUTERSYSTEM', 'deployedasset.deployedassetid');
insert into maxview (viewname, viewselect) values ('DPACCPU', 'dpacpu.dpacpuid');
insert into maxviewcfg (viewname, viewselect) values ('DPACCPU', 'dpacpu.dpacpuid');
insert into maxobjectcfg (objectname, changed) values ('COMPUTERSYSTEM', 'N');
insert into maxobjectcfg (objectname, changed) values ('DPACCPU', 'N');
-- V600 integration: an MX5X adapter control and one control defined twice with different types
insert into maxifacecontrol (ifacecontrol, controltype, domainid, ifacetype, userdefined) values ('MX5XCTRL', 'VALUE', null, 'MX5X', 0);
insert into maxcontrolvalue (ifacecontrol, ifacetype, value) values ('MX5XCTRL', 'MX5X', 'A');
insert into maxextsystem (extsysname, ifacetype) values ('EXT5X', 'MX5X');
insert into maxextsyscontrol (extsysname, ifacecontrol) values ('EXT5X', 'MX5XCTRL');
insert into maxifacecontrol (ifacecontrol, controltype, domainid, ifacetype, userdefined) values ('ORGCTRL', 'VALUE', null, 'MAXIMO', 0);
insert into maxifacecontrol (ifacecontrol, controltype, domainid, ifacetype, userdefined) values ('ORGCTRL', 'LIST', null, 'SAP47', 1);
insert into maxcontrolvalue (ifacecontrol, ifacetype, value) values ('ORGCTRL', 'SAP47', 'EAGLENA');
-- V600 e-mail listener
insert into upgprompts (keyvalue, uservalue, defaultvalue) values ('LSNRPERSONID', null, 'MAXADMIN');
insert into inboundcomm (inboundcommid, personid, subject) values (1, null, 'Pump failure');
insert into applicationauth (groupname, app, optionname, applicationauthid) values ('MAXADMIN', 'EMAILSTNER', 'READ', 1);
-- validations: integration transactions left in MXIN_INTER_TRANS, a solution marked with a long description it lacks
insert into maxtable (tablename, uniquecolumnname) values ('MXIN_INTER_TRANS', 'TRANSID');
insert into mxin_inter_trans (transid, extsysname, ifacename) values (1, 'EXTSYS1', 'MXPOInterface');
insert into maxtable (tablename, uniquecolumnname) values ('SOLUTION', 'SOLUTIONID');
insert into maxattribute (objectname, attributename, attributeno, columnname, maxtype, length, persistent) values ('SOLUTION', 'HASLD', 3, 'HASLD', 'YORN', 1, 1);
insert into solution (solutionid, solution, hasld) values (1, 'S1', 1);
insert into solution (solutionid, solution, hasld) values (2, 'S2', 1);
insert into longdescription (ldownertable, ldownercol, ldkey, ldtext) values ('SOLUTION', 'DESCRIPTION', 1, 'Reset the breaker, then restart the pump.');
insert into maxhandler (handlername, handlerclass) values ('XMLFILE', 'psdi.iface.router.XMLFileHandler');
insert into maxendpoint (endpointname, handlername) values ('MXXMLFILE', 'XMLFILE');
insert into maxrole (maxrole, description, type, maxroleid) values ('LSNRSENDTO', 'E-mail listener send-to person', 'PERSON', 1);
insert into maxattribute (objectname, attributename, attributeno, columnname, maxtype, length) values ('MAXROLE', 'MAXROLEID', 4, 'MAXROLEID', 'INTEGER', 12);
-- tamitbase: deployed asset lengths the asset tag and serial number take over
insert into maxattributecfg (objectname, attributename, attributeno, columnname, maxtype, length) values ('DEPLOYEDASSET', 'ASSETTAG', 5, 'ASSETTAG', 'UPPER', 64);
insert into maxattributecfg (objectname, attributename, attributeno, columnname, maxtype, length) values ('DEPLOYEDASSET', 'SERIALNUMBER', 6, 'SERIALNUMBER', 'ALN', 64);
insert into maxattribute (objectname, attributename, attributeno, columnname, entityname, maxtype, length) values ('ASSET', 'ASSETTAG', 20, 'ASSETTAG', 'ASSET', 'UPPER', 20);
insert into maxattributecfg (objectname, attributename, attributeno, columnname, entityname, maxtype, length) values ('ASSET', 'ASSETTAG', 20, 'ASSETTAG', 'ASSET', 'UPPER', 20);
insert into maxattribute (objectname, attributename, attributeno, columnname, entityname, maxtype, length) values ('ASSET', 'SERIALNUM', 21, 'SERIALNUM', 'ASSET', 'ALN', 20);
insert into maxattributecfg (objectname, attributename, attributeno, columnname, entityname, maxtype, length) values ('ASSET', 'SERIALNUM', 21, 'SERIALNUM', 'ASSET', 'ALN', 20);
-- script: an inactive PM work order generation instance that has its site parameter only
insert into crontaskinstance (crontaskname, instancename, schedule, active) values ('PMWoGenCronTask', 'PMWOGEN1', '1d', 0);
insert into crontaskparam (crontaskname, instancename, parameter, value, crontaskparamid) values ('PMWoGenCronTask', 'PMWOGEN1', 'siteid', 'BEDFORD', 1);
-- tamitbase: discovered software without catalog entry
insert into synonymdomain (domainid, maxvalue, value, defaults) values ('TLOAMPRODROLE', 'SOFTWAREPRODUCT', 'SOFTWAREPRODUCT', 1);
insert into dpasoftware (softwareid, softwarename, version, manufacturer, description) values (11, 'Acrobat Reader', '9,1', 'Adobe', null);
insert into dpasoftware (softwareid, softwarename, version, manufacturer, description) values (12, 'Acrobat Reader', '9.1', 'Adobe', 'Reader');
insert into dpamswvariant (softwarename, softwarevariant) values ('Acrobat Reader', 'Adobe Reader');
-- V600 integration: a user-defined integration object whose detail rows have no ids and paths yet
insert into synonymdomain (domainid, maxvalue, value, defaults) values ('INTUSEWITH', 'INTEGRATION', 'INTEGRATION', 1);
insert into maxintobject (intobjectname, usewith, userdefined) values ('MXPOUSER', 'INTEGRATION', 1);
insert into maxintobjdetail (intobjectname, objectname, objectorder, processorder, userdefined, objectid, parentobjid, parentobjname, hierarchypath) values ('MXPOUSER', 'PO', 1, 1, 1, 0, 0, null, null);
insert into maxintobjdetail (intobjectname, objectname, objectorder, processorder, userdefined, objectid, parentobjid, parentobjname, hierarchypath) values ('MXPOUSER', 'POLINE', 2, 2, 1, 0, 0, 'PO', null);
-- versioned scripts, release 6 callouts, validation and metadata builders: columns of tables the later schema files make, the rows they work on, the data dictionary of MAXAPPS, views of the objects kept in WORKORDER
alter table skdproperty add column if not exists langcode varchar(4);
alter table maxsysindexes add column if not exists required smallint default 0;
alter table maxsysindexes add column if not exists storagepartition varchar(30);
alter table maxsysindexes add column if not exists maxsysindexesid bigint;
alter table maxsyskeys add column if not exists maxsyskeysid bigint;
alter table maxviewcolumn add column if not exists maxviewcolumnid bigint;
alter table maxviewcolumncfg add column if not exists tablecolumnname varchar(50);
alter table maxviewcolumncfg add column if not exists changed varchar(1) default 'N';
alter table maxviewcolumncfg add column if not exists maxviewcolumnid bigint;
insert into maxlogger (maxloggerid, logger, logkey) values (1, 'sql', 'log4j.logger.maximo.sql');
insert into maxlogger (maxloggerid, logger, logkey) values (2, 'crontaskmgr', 'log4j.logger.maximo.sql.crontaskmgr');
insert into glauth (glauthid, groupname, glaccountfield, orgid) values (1, 'MAXADMIN', 'GLDEBITACCT', 'X');
insert into ahblthresholdrange (ahblthresholdrangeid, title, rangename, lower, upper, color, symbol) values (1, 'Low', 'LOW', 0, 50, 'GREEN', 'CIRCLE');
insert into ahblthresholdrange (ahblthresholdrangeid, title, rangename, lower, upper, color, symbol) values (2, 'High', 'HIGH', 60, 100, 'RED', 'SQUARE');
insert into maxendpoint (endpointname, handlername) values ('JMSOUT', 'JMS');
insert into maxendpointdtl (endpointname, property, value) values ('JMSOUT', 'DESTJNDINAME', 'jms/queue/out');
insert into recontaskfltrval (recontaskfltrvalid) values (1);
insert into recontaskfltrval (recontaskfltrvalid) values (2);
insert into maxmessages (msgkey, msggroup, value, msgid) values ('BadCustomApp', 'configdb', 'Applications that are not product applications:', 'BadCustomApp');
alter table wfaction add column if not exists actionid integer;
insert into maxattribute (objectname, attributename, columnname, maxtype, length) values ('WFPROCESS', 'WFPROCESSID', 'WFPROCESSID', 'INTEGER', 12);
insert into maxattribute (objectname, attributename, columnname, maxtype, length) values ('WFNODE', 'WFNODEID', 'WFNODEID', 'INTEGER', 12);
insert into maxattribute (objectname, attributename, columnname, maxtype, length) values ('WFACTION', 'WFACTIONID', 'WFACTIONID', 'INTEGER', 12);
insert into maxattribute (objectname, attributename, columnname, maxtype, length) values ('WFSTART', 'WFSTARTID', 'WFSTARTID', 'INTEGER', 12);
insert into maxattribute (objectname, attributename, columnname, maxtype, length) values ('WFSTOP', 'WFSTOPID', 'WFSTOPID', 'INTEGER', 12);
insert into logintracking (logintrackingid, userid, attemptresult) values (1, 'MAXADMIN', 1);
insert into maxintpoint (intpointname, intobjectname, isinbound, messagetype) values ('MXPOUSERIP', 'MXPOUSER', 0, 'Publish');
insert into maxiface (ifacename, ifacetype, intobjectname, messagetype, langcode, description, maxifaceid) values ('MXPOUSERInterface', 'EXTSYS', 'MXPOUSER', 'Publish', 'EN', 'Purchase orders to the external system', 1);
insert into maxifaceout (ifacename, intpointname, ifacetype, userdefined, maxifaceoutid) values ('MXPOUSERInterface', 'MXPOUSERIP', 'EXTSYS', 1, 1);
insert into maxifacein (ifacename, intpointname, ifacetype, userdefined, maxifaceinid, ifacemaporder) values ('MXPOUSERInterface', 'MXPOUSERIP', 'EXTSYS', 1, 1, 1);
create view if not exists woactivity as select * from workorder;
create view if not exists wochange as select * from workorder;
create view if not exists worelease as select * from workorder;
insert into maxobject (objectname, entityname, description, persistent) values ('MAXAPPS', 'MAXAPPS', 'Applications', 1);
insert into maxattribute (objectname, attributename, attributeno, columnname, maxtype, length, required, primarykeycolseq) values ('MAXAPPS', 'APP', 1, 'APP', 'UPPER', 10, 1, 1);
insert into maxattribute (objectname, attributename, attributeno, columnname, maxtype, length) values ('MAXAPPS', 'DESCRIPTION', 2, 'DESCRIPTION', 'ALN', 100);
