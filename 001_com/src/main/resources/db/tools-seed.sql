-- Rows the command-line tools start from.
insert into maxsequence (tbname, name, maxreserved, sequencename) values ('MAXPRESENTATION', 'MAXPRESENTATIONID', 100, 'MAXPRESENTATIONSEQ');
insert into maxsequence (tbname, name, maxreserved, sequencename) values ('MAXMESSAGES', 'MAXMESSAGESID', 10000, 'MAXMESSAGESSEQ');
insert into maxsequence (tbname, name, maxreserved, sequencename) values ('MAXLABELS', 'MAXLABELSID', 1000, 'MAXLABELSSEQ');
-- SetAdminMode: the admin mode settings and the sessions told to reload them
insert into maxpropvalue (servername, propname, propvalue) values ('COMMON', 'mxe.adminmode.numsessions', '2');
insert into maxpropvalue (servername, propname, propvalue) values ('COMMON', 'mxe.adminmode', '0');
insert into maxsession (userid, maxsessionuid, issystem) values ('MAXADMIN', 1, 1);
insert into maxsession (userid, maxsessionuid, issystem) values ('WILSON', 2, 0);
-- SetLangName: the CJK languages whose names it writes
insert into language (maxlangcode, languagename) values ('ZH', 'Chinese');
insert into language (maxlangcode, languagename) values ('JA', 'Japanese');
insert into language (maxlangcode, languagename) values ('KO', 'Korean');
-- TestFixReportWriter: the installed test fixes it lists
insert into maxtestfix (product, version, hflevel, aparnum, filenames, remarks, fixeddate, applydate) values ('Base', '7.6.1.0', 'HF01', 'IJ00001', 'psdi/tools/SetAdminMode.class', 'admin mode sessions', '01-05-2026', timestamp '2026-01-06 09:30:00');
insert into maxtestfix (product, version, hflevel, aparnum, filenames, remarks, fixeddate, applydate) values ('Base', '7.6.1.0', 'HF02', 'IJ00002', 'psdi/util/CloneApp.class', 'clone, with "quotes"', '02-01-2026', timestamp '2026-02-02 08:00:00');
-- Metadata listings (ListMetaDataClasses and the tools reading object metadata): the tools' own objects
insert into maxobject (objectname, classname, entityname, description, persistent) values ('MAXTESTFIX', 'psdi.app.system.MaxTestFixSet', 'MAXTESTFIX', 'Installed test fixes', 1);
insert into maxobject (objectname, classname, entityname, description, persistent) values ('MAXSESSION', 'psdi.app.signature.MaxSessionSet', 'MAXSESSION', 'User sessions', 1);
insert into maxattribute (objectname, attributename, attributeno, columnname, entityname, maxtype, length, persistent, required) values ('MAXTESTFIX', 'PRODUCT', 1, 'PRODUCT', 'MAXTESTFIX', 'ALN', 100, 1, 1);
insert into maxattribute (objectname, attributename, attributeno, columnname, entityname, maxtype, length, persistent, required) values ('MAXTESTFIX', 'APARNUM', 2, 'APARNUM', 'MAXTESTFIX', 'ALN', 30, 1, 0);
insert into maxattribute (objectname, attributename, attributeno, columnname, entityname, maxtype, length, persistent, required) values ('MAXSESSION', 'USERID', 1, 'USERID', 'MAXSESSION', 'UPPER', 30, 1, 1);
-- CloneApp: the application cloned, its module, its signature options and its menus
insert into maxmodules (module, description) values ('ASSETS', 'Assets');
insert into maxapps (app, description, apptype, docenabled, maintbname, keycolumn, isjava) values ('ASSET', 'Assets', 'RUN', 0, 'ASSET', 'ASSETNUM', 1);
insert into sigoption (app, optionname, description, image, esigenabled) values ('ASSET', 'ASSET', 'Access to Assets', null, 0);
insert into sigoption (app, optionname, description, image, esigenabled) values ('ASSET', 'READ', 'Access to Assets read', null, 0);
insert into sigoption (app, optionname, description, image, esigenabled) values ('ASSET', 'SAVE', 'Save an asset', 'save.gif', 0);
insert into maxmenu (menutype, moduleapp, position, subposition, elementtype, key, headerdescription, url, visible, image, accesskey) values ('APPMENU', 'ASSET', 10, 0, 'OPTION', 'SAVE', 'Save', null, 1, null, 'S');
insert into maxmenu (menutype, moduleapp, position, subposition, elementtype, key, headerdescription, url, visible, image, accesskey) values ('APPTOOL', 'ASSET', 20, 0, 'OPTION', 'SAVE', 'Save', null, 1, 'save.gif', null);
-- ScriptRunner (.dbc drop_domain): a domain in use by an attribute
insert into maxdomain (maxdomainid, domainid, domaintype, description) values (9001, 'TOOLSDEMO', 'ALN', 'Domain the demo script drops');
insert into alndomain (alndomainid, domainid, value, description) values (9001, 'TOOLSDEMO', 'A', 'Value A');
insert into alndomain (alndomainid, domainid, value, description) values (9002, 'TOOLSDEMO', 'B', 'Value B');
update maxattribute set domainid = 'TOOLSDEMO' where objectname = 'MAXTESTFIX' and attributename = 'APARNUM';
-- Presentation export/import tools: a stored application presentation and its labels
insert into maxpresentation (maxpresentationid, app, presentation) values (1, 'ASSET', '<?xml version="1.0" encoding="UTF-8"?><presentation id="asset" mboname="ASSET"><page id="mainrec"><tab id="main" label="Asset"><textbox id="t1" dataattribute="assetnum" label="Asset"/></tab></page><mobilemessage id="m1" text="Asset saved"/></presentation>');
insert into maxlabels (maxlabelsid, app, property, id, value) values (1, 'ASSET', 'label', 'main', 'Asset');
insert into maxlabels (maxlabelsid, app, property, id, value) values (2, 'ASSET', 'label', 't1', 'Asset & Location');
-- VarcharMultiplier: the configuration state and the length of the MAXVARTYPE description
insert into maxvars (varname, varvalue) values ('CONFIGURING', '0');
insert into maxattribute (objectname, attributename, attributeno, columnname, entityname, maxtype, length, persistent, required) values ('MAXVARTYPE', 'DESCRIPTION', 3, 'DESCRIPTION', 'MAXVARTYPE', 'ALN', 100, 1, 0);
insert into maxobjectcfg (objectname, entityname, persistent, changed) values ('MAXTESTFIX', 'MAXTESTFIX', 1, 'N');
insert into maxattributecfg (objectname, attributename, attributeno, columnname, maxtype, length) values ('MAXTESTFIX', 'PRODUCT', 1, 'PRODUCT', 'ALN', 100);
insert into maxattributecfg (objectname, attributename, attributeno, columnname, maxtype, length) values ('MAXTESTFIX', 'APARNUM', 2, 'APARNUM', 'ALN', 30);
-- the expression parser service (psdi.common.parse.ParserService), looked up as PARSER
insert into maxservice (servicename, classname, active, initorder) values ('PARSER', 'psdi.common.parse.ParserService', 1, 7);
-- the ADDUSER object of the AddUser tool, its user-name title and the texts the tool shows
insert into maxobject (objectname, classname, description, persistent) values ('ADDUSER', 'psdi.app.signature.AddUserSet', 'Users to add', 0);
insert into maxattribute (objectname, attributename, maxtype, length, persistent, title) values ('ADDUSER', 'USERNAME', 'UPPER', 30, 0, 'User Name');
insert into maxmessages (msgkey, msggroup, value) values ('error', 'configdb', 'Error');
insert into maxmessages (msgkey, msggroup, value) values ('MSG_BTNOK', 'messagebox', 'OK');
insert into maxmessages (msgkey, msggroup, value) values ('null', 'system', 'is required.');
insert into maxmessages (msgkey, msggroup, value) values ('userexists', 'signature', 'User {0} already exists.');
-- the logical relationship object (ERDWithLogicalRelationships stops without it)
insert into maxobject (objectname, classname, entityname, description) values ('LOGICALRELATIONSHIP', null, 'LOGICALRELATIONSHIP', 'Logical relationships between objects');
-- Translation toolkit: the translatable column of MAXMESSAGES (mlsupported, in use for other languages) and its key
-- columns (primarykeycolseq), read by psdi.xlate.TDTDBHandler.getXMLtables. Runs after db/tools-schema.sql (primarykeycolseq).
insert into maxattribute (objectname, attributename, attributeno, columnname, entityname, maxtype, length, persistent, primarykeycolseq) values ('MAXMESSAGES', 'MSGGROUP', 1, 'MSGGROUP', 'MAXMESSAGES', 'UPPER', 40, 1, 1);
insert into maxattribute (objectname, attributename, attributeno, columnname, entityname, maxtype, length, persistent, primarykeycolseq) values ('MAXMESSAGES', 'MSGKEY', 2, 'MSGKEY', 'MAXMESSAGES', 'ALN', 40, 1, 2);
insert into maxattribute (objectname, attributename, attributeno, columnname, entityname, maxtype, length, persistent, localizable, mlsupported, mlinuse) values ('MAXMESSAGES', 'VALUE', 3, 'VALUE', 'MAXMESSAGES', 'ALN', 2000, 1, 1, 1, 1);
-- MAXMESSAGES and its language table: unique columns and the sequence of the language table's id.
insert into maxtable (tablename, uniquecolumnname, langtablename) select 'MAXMESSAGES', 'MAXMESSAGESID', 'L_MAXMESSAGES' from dual where not exists (select 1 from maxtable where tablename = 'MAXMESSAGES');
update maxtable set langtablename = 'L_MAXMESSAGES' where tablename = 'MAXMESSAGES';
insert into maxtable (tablename, uniquecolumnname) values ('L_MAXMESSAGES', 'L_MAXMESSAGESID');
insert into maxsequence (tbname, name, maxreserved, sequencename) values ('L_MAXMESSAGES', 'L_MAXMESSAGESID', 0, 'L_MAXMESSAGESSEQ');
-- The seeded messages get their unique ids (below the 10000 reserved in MAXSEQUENCE); the language rows refer to them.
update maxmessages m set maxmessagesid = (select count(*) from maxmessages x where x.msggroup || '.' || x.msgkey <= m.msggroup || '.' || m.msgkey) where maxmessagesid is null;
-- The MAXTYPE domain: the attribute types, read by psdi.tools.GenerateReferenceApplication
insert into alndomain (alndomainid, domainid, value, description) select 9801, 'MAXTYPE', 'ALN', 'Mixed case character' where not exists (select 1 from alndomain where domainid = 'MAXTYPE' and value = 'ALN');
insert into alndomain (alndomainid, domainid, value, description) select 9802, 'MAXTYPE', 'DATE', 'Date only' where not exists (select 1 from alndomain where domainid = 'MAXTYPE' and value = 'DATE');
insert into alndomain (alndomainid, domainid, value, description) select 9803, 'MAXTYPE', 'INTEGER', 'Integer' where not exists (select 1 from alndomain where domainid = 'MAXTYPE' and value = 'INTEGER');
insert into alndomain (alndomainid, domainid, value, description) select 9804, 'MAXTYPE', 'LONGALN', 'Long character' where not exists (select 1 from alndomain where domainid = 'MAXTYPE' and value = 'LONGALN');
insert into alndomain (alndomainid, domainid, value, description) select 9805, 'MAXTYPE', 'UPPER', 'Upper case character' where not exists (select 1 from alndomain where domainid = 'MAXTYPE' and value = 'UPPER');
insert into alndomain (alndomainid, domainid, value, description) select 9806, 'MAXTYPE', 'YORN', 'Yes or no' where not exists (select 1 from alndomain where domainid = 'MAXTYPE' and value = 'YORN');
-- The database key (MAXVARS DBKEY) that psdi.tools.YornToInt compares with the key of the last integrity check
-- (INTEGRITYDBKEY, with INTEGRITYCHECK=PASS): no check result ships, so on a new database the tool refuses until a check is recorded.
insert into maxvars (varname, varvalue) select 'DBKEY', 'MAXIMO' where not exists (select 1 from maxvars where varname = 'DBKEY');
