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
