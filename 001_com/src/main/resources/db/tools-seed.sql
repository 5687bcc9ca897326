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
-- Translation toolkit: the demo-database marker (MAXVARS ISDEMO, a full database here), report labels translatable, the toolkit messages (psdi.xlate)
insert into maxvars (varname, varvalue) select 'ISDEMO', '0' from dual where not exists (select 1 from maxvars where varname = 'ISDEMO');
insert into maxattribute (objectname, attributename, attributeno, columnname, entityname, maxtype, length, persistent, primarykeycolseq) values ('REPORTLABEL', 'REPORTLABELID', 1, 'REPORTLABELID', 'REPORTLABEL', 'BIGINT', 19, 1, 1);
insert into maxattribute (objectname, attributename, attributeno, columnname, entityname, maxtype, length, persistent, mlsupported) values ('REPORTLABEL', 'LABELVALUE', 4, 'LABELVALUE', 'REPORTLABEL', 'ALN', 1000, 1, 1);
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9601, 'TDT0001E', 'tdtoolkit', 'tdtoolkit3', 'The version given with -VERSION is not of the form V<number>-<number>.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9602, 'TDT0002I', 'tdtoolkit', 'tdtoolkit5', 'Database: full database, core product.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9603, 'TDT0003I', 'tdtoolkit', 'tdtoolkit6', 'Database: demo database or a package (PMP) product.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9604, 'TDT0004W', 'tdtoolkit', 'tdtoolkit7', 'Fewer than 100 records per XLIFF file given with -MAXRECORDS: 100 are used.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9605, 'TDT0005I', 'tdtoolkit', 'tdtoolkit8', 'Exporting the database to XLIFF files.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9606, 'TDT0006I', 'tdtoolkit', 'tdtoolkit9', 'Importing the XLIFF files into the database.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9607, 'TDT0007I', 'tdtoolkit', 'tdtoolkit10', 'Writing the XLIFF files of the update or exclude export.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9608, 'TDT0008I', 'tdtoolkit', 'tdtoolkit11', 'Adding the language to the database.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9609, 'TDT0009I', 'tdtoolkit', 'tdtoolkit12', 'Updating the translations of the package (PMP).');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9610, 'TDT0010I', 'tdtoolkit', 'tdtoolkit13', 'Comparing the full database with the files of the demo database.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9611, 'TDT0011I', 'tdtoolkit', 'tdtoolkit14', 'Comparing the demo database with the files of the full database (demo do-not-translate list).');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9612, 'TDT0012I', 'tdtoolkit', 'tdtoolkit15', 'Checking the XLIFF files for duplicates.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9613, 'TDT0013I', 'tdtoolkit', 'tdtoolkit16', 'Adding the missing resource names to the report label XLIFF files.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9614, 'TDT0014I', 'tdtoolkit', 'tdtoolkit17', 'Adding the data of the full database to the demo XLIFF files.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9615, 'TDT0015I', 'tdtoolkit', 'tdtoolkit18', 'Checking the database translation against the XLIFF files.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9616, 'TDT0016I', 'tdtoolkit', 'tdtoolkit19', 'Checking the domain integrity.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9617, 'TDT0017I', 'tdtoolkit', 'tdtoolkit20', 'Resetting the start centers.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9618, 'TDT0018I', 'tdtoolkit', 'tdtoolkit21', 'Updating the stored XLIFF versions (TDTVERSION).');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9619, 'TDT0019W', 'tdtoolkit', 'tdtoolkit22', 'The row stamp option (-USEMAXROWSTAMP, -USEMRS) is ignored.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9620, 'TDT0020I', 'tdtoolkit', 'tdtoolkit23', 'Product: {0}');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9621, 'TDT0021I', 'tdtoolkit', 'tdtoolkit24', 'Base language: {0}');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9622, 'TDT0022I', 'tdtoolkit', 'tdtoolkit25', 'Enabled languages: {0}');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9623, 'TDT0023I', 'tdtoolkit', 'tdtoolkit26', 'Stored XLIFF versions: {0}');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9624, 'TDT0024I', 'tdtoolkit', 'export1', '{0} written: {1} units.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9625, 'TDT0025E', 'tdtoolkit', 'import1', 'The target language is not a language of the database.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9626, 'TDT0026I', 'tdtoolkit', 'import2', 'No XLIFF version is stored for the language: each unit with a valid version is imported.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9627, 'TDT0027I', 'tdtoolkit', 'import3', 'Stored XLIFF version: {0}. Only later units are imported.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9628, 'TDT0028I', 'tdtoolkit', 'import4', 'Version given: {0}. Only later units are imported.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9629, 'TDT0029W', 'tdtoolkit', 'import5', 'The target language is English and the base language of the database.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9630, 'TDT0030W', 'tdtoolkit', 'import6', 'Use -OVERRIDEEN to import English XLIFF files: nothing imported.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9631, 'TDT0031W', 'tdtoolkit', 'import7', 'Duplicate values in the domain XLIFF files:');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9632, 'TDT0032E', 'tdtoolkit', 'import8', 'The import stops (-EXITONDOMAINERROR).');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9633, 'TDT0033W', 'tdtoolkit', 'import9', 'The import goes on with the duplicate domain values.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9634, 'TDT0034W', 'tdtoolkit', 'import10', 'Correct the duplicates in the domain XLIFF files');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9635, 'TDT0035W', 'tdtoolkit', 'import11', 'and import the files again,');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9636, 'TDT0036W', 'tdtoolkit', 'import12', 'or use -EXITONDOMAINERROR to stop at duplicate domain values.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9637, 'TDT0037I', 'tdtoolkit', 'import13', 'Reading the do-not-translate lists again after the domain tables.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9638, 'TDT0038I', 'tdtoolkit', 'import14', 'Table {0}');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9639, 'TDT0039I', 'tdtoolkit', 'import15', 'The table has records on the do-not-translate list.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9640, 'TDT0040I', 'tdtoolkit', 'import16', 'The table has records on the demo do-not-translate list.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9641, 'TDT0041I', 'tdtoolkit', 'import17', 'Table {0} is not translated.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9642, 'TDT0042I', 'tdtoolkit', 'import18', 'Reading {0}');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9643, 'TDT0043I', 'tdtoolkit', 'import19', 'Matching the upgrade ids of the records.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9644, 'TDT0044I', 'tdtoolkit', 'import20', 'Preparing the records.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9645, 'TDT0045I', 'tdtoolkit', 'import21', 'Setting the case of the domain values.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9646, 'TDT0046I', 'tdtoolkit', 'import22', 'Start center labels imported: run -RESETSTARTCENTERS to show them.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9647, 'TDT0047E', 'tdtoolkit', 'import23', 'The file of table {0} does not have the key columns of the table: not imported.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9648, 'TDT0048W', 'tdtoolkit', 'import24', 'Unit {0}: version {1} is not valid, the unit is skipped.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9649, 'TDT0049W', 'tdtoolkit', 'import26', 'The text of message {0} is cut to the column length.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9650, 'TDT0050I', 'tdtoolkit', 'import27', 'No XLIFF file for table {0}.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9651, 'TDT0051I', 'tdtoolkit', 'import28', 'Updating the domain values in the columns that use them.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9652, 'TDT0052I', 'tdtoolkit', 'import29', 'Updating the user mapping types of the directory cron tasks.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9653, 'TDT0053I', 'tdtoolkit', 'import30', 'Reading the phone and email types from ALNDOMAIN.xliff.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9654, 'TDT0054I', 'tdtoolkit', 'import31', 'Writing the user mapping updates.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9655, 'TDT0055I', 'tdtoolkit', 'import32', 'Updating the language columns.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9656, 'TDT0056I', 'tdtoolkit', 'import33', 'Setting the base language to the target language.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9657, 'TDT0057I', 'tdtoolkit', 'import34', 'Import done.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9658, 'TDT0058I', 'tdtoolkit', 'import35', '{0} of {1} records updated.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9659, 'TDT0059W', 'tdtoolkit', 'import36', 'Domain values whose translation swaps with another value (not translated):');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9660, 'TDT0060E', 'tdtoolkit', 'addlang1', '{0} is not a language of the database.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9661, 'TDT0061E', 'tdtoolkit', 'addlang2', 'The language is the base language of the database: it is not added.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9662, 'TDT0062I', 'tdtoolkit', 'addlang3', 'No XLIFF version is stored for the language: each unit with a valid version is used.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9663, 'TDT0063I', 'tdtoolkit', 'addlang4', 'Stored XLIFF version: {0}.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9664, 'TDT0064I', 'tdtoolkit', 'addlang5', 'Version given: {0}.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9665, 'TDT0065I', 'tdtoolkit', 'addlang6', 'Adding language {0}.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9666, 'TDT0066I', 'tdtoolkit', 'addlang7', 'Table {0}');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9667, 'TDT0067I', 'tdtoolkit', 'addlang8', 'The table has records on the do-not-translate list.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9668, 'TDT0068I', 'tdtoolkit', 'addlang9', 'The table has records on the demo do-not-translate list.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9669, 'TDT0069I', 'tdtoolkit', 'addlang10', 'Adding the records of {0}.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9670, 'TDT0070W', 'tdtoolkit', 'addlang11', 'Unit {0}: version {1} is not valid, the unit is skipped.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9671, 'TDT0071I', 'tdtoolkit', 'addlang12', 'The records come from the XLIFF file.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9672, 'TDT0072I', 'tdtoolkit', 'addlang13', 'Reading the records already in the language table.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9673, 'TDT0073W', 'tdtoolkit', 'addlang14', 'The text of message {0} is cut to the column length.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9674, 'TDT0074I', 'tdtoolkit', 'addlang15', 'No XLIFF file for table {0}.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9675, 'TDT0075I', 'tdtoolkit', 'addlang16', 'Done.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9676, 'TDT0076E', 'tdtoolkit', 'addlang17', 'The configuration utility could not be started: no language added.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9677, 'TDT0077E', 'tdtoolkit', 'addlang18', 'The configuration could not be set up: no language added.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9678, 'TDT0078W', 'tdtoolkit', 'addlang20', 'The text search jobs could not be stopped.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9679, 'TDT0079W', 'tdtoolkit', 'addlang21', 'The statistics of the language table could not be dropped.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9680, 'TDT0080W', 'tdtoolkit', 'addlang22', 'An index of the language table could not be dropped.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9681, 'TDT0081W', 'tdtoolkit', 'addlang23', 'The indexes could not be read for rebuilding.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9682, 'TDT0082W', 'tdtoolkit', 'addlang24', 'The text search jobs could not be restarted.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9683, 'TDT0083I', 'tdtoolkit', 'expander1', 'The language is the base language: the base tables are analysed.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9684, 'TDT0084I', 'tdtoolkit', 'expander2', 'The language is a secondary language: the language tables are analysed.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9685, 'TDT0085W', 'tdtoolkit', 'expander3', 'The lengths still change after 10 passes: the analysis stops.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9686, 'TDT0086I', 'tdtoolkit', 'expander4', '{0}: length {1} to {2}');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9687, 'TDT0087I', 'tdtoolkit', 'expander5', 'The script is written, not run (-NOCONFIGURATION).');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9688, 'TDT0088I', 'tdtoolkit', 'expander7', 'No column needs a greater length.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9689, 'TDT0089I', 'tdtoolkit', 'expander8', 'Analysing the domains of {0}.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9690, 'TDT0090I', 'tdtoolkit', 'expander9', 'Analysing {0}.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9691, 'TDT0091E', 'tdtoolkit', 'expander10', 'The folder of the expander script cannot be created.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9692, 'TDT0092E', 'tdtoolkit', 'expander11', 'The expander script cannot be opened.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9693, 'TDT0093E', 'tdtoolkit', 'expander12', 'The expander script cannot be closed.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9694, 'TDT0094E', 'tdtoolkit', 'expander13', 'The expander script could not be run.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9695, 'TDT0095W', 'tdtoolkit', 'prepared1', 'Column {0} of record {1} is given twice: the last value is used.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9696, 'TDT0096E', 'tdtoolkit', 'prepared2', 'Record {0}: a key value is not a valid {1}.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9697, 'TDT0097E', 'tdtoolkit', 'sqlerror', 'SQL error code {0}');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9698, 'TDT0098E', 'tdtoolkit', 'sqlerrormessage', 'SQL error: {0}');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9699, 'TDT0099E', 'tdtoolkit', 'sqlerrorstatement', 'Statement: {0}');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9700, 'TDT0100E', 'tdtoolkit', 'xliff1', '{0} cannot be read: skipped.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9701, 'TDT0101E', 'tdtoolkit', 'xliff2', '{0} is not the file of table {1} with the key columns {2}: skipped.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9702, 'TDT0102I', 'tdtoolkit', 'update1', '{0} written: {1} units kept, {2} new or changed, {3} deleted.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9703, 'TDT0103I', 'tdtoolkit', 'compare1', 'Table {0}: {1} records differ from the reference files, {2} are only there; written to {3}.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9704, 'TDT0104W', 'tdtoolkit', 'compare2', 'No reference file {0}: the table is skipped.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9705, 'TDT0105E', 'tdtoolkit', 'maxdemo1', 'The database is not marked as a demo database (MAXVARS ISDEMO): no list written.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9706, 'TDT0106I', 'tdtoolkit', 'maxdemo2', '{0} written: {1} demo records.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9707, 'TDT0107I', 'tdtoolkit', 'addmaximo1', '{0} written: {1} records of the full database added.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9708, 'TDT0108E', 'tdtoolkit', 'dup1', '{0}: unit {1} repeats the record {2}.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9709, 'TDT0109E', 'tdtoolkit', 'dup2', '{0}: duplicate domain value {1}.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9710, 'TDT0110I', 'tdtoolkit', 'dup3', '{0} files checked, {1} duplicates found.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9711, 'TDT0111I', 'tdtoolkit', 'label1', '{0}: {1} resource names added.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9712, 'TDT0112W', 'tdtoolkit', 'label2', '{0}: unit {1}, record {2} is not in the database: no resource name.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9713, 'TDT0113I', 'tdtoolkit', 'check1', '{0} {1}: {2} as in the files, {3} different, {4} not in the database.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9714, 'TDT0114W', 'tdtoolkit', 'check2', '{0} {1} {2} {3}: not in the database.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9715, 'TDT0115W', 'tdtoolkit', 'check3', '{0} {1} {2} {3}: database "{4}", file "{5}".');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9716, 'TDT0116I', 'tdtoolkit', 'domaincheck1', '{0}: {1} domains not in MAXDOMAIN.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9717, 'TDT0117I', 'tdtoolkit', 'domaincheck2', '{0}: {1} values twice in a domain.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9718, 'TDT0118I', 'tdtoolkit', 'domaincheck3', '{0}: {1} internal values without exactly one default.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9719, 'TDT0119I', 'tdtoolkit', 'domaincheck4', '{0} domain errors found.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9720, 'TDT0120I', 'tdtoolkit', 'fixversion1', 'TDTVERSION {0} {1}: {2} to {3}.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9721, 'TDT0121W', 'tdtoolkit', 'fixversion2', '{0} holds no valid version ({1}): skipped.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9722, 'TDT0122I', 'tdtoolkit', 'fixversion3', '{0} versions updated.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9723, 'TDT0123I', 'tdtoolkit', 'pmpupdate1', 'Package {0}, language {1}: no folder {2}.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9724, 'TDT0124I', 'tdtoolkit', 'pmpupdate2', 'Package {0}, language {1}.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9725, 'TDT0125I', 'tdtoolkit', 'domain1', 'Domain {0}: value {1} is now {2}, {3} rows updated.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9726, 'TDT0126I', 'tdtoolkit', 'upgrade1', '{0}: record {1} is now record {2}.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9727, 'TDT0127I', 'tdtoolkit', 'startcenter1', '{0} start centers reset.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9728, 'TDT0128E', 'tdtoolkit', 'startcenter2', 'Start center template {0} cannot be read or written: skipped.');
insert into maxmessages (maxmessagesid, msgid, msggroup, msgkey, value) values (9729, 'TDT0129I', 'tdtoolkit', 'startcenter3', 'No start centers to reset.');
-- Command-line tools: TENANTREG in MAXTABLE (CleanDatabase drops it last); the dummy row's CLOB empty, not null (Oracle's empty_clob())
insert into maxtable (tablename, uniquecolumnname) values ('TENANTREG', 'TENANTID');
update dummy_table set dummy_clob = cast(X'' as clob);
-- Command-line tools: the refusal of a tool while the server runs
insert into maxmessages (msgkey, msggroup, value) values ('MXServerUpError', 'configdb', 'MXServer is running.  It must be down to run {0}.');
