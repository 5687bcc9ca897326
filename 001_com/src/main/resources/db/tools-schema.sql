-- Tables and columns the command-line tools use (shared tables are created by whichever area runs first).
create table if not exists maxsession (userid varchar(30) not null, maxsessionuid bigint, issystem smallint default 0, reloadcache varchar(256));
create table if not exists maxtestfix (product varchar(100) not null, version varchar(30), hflevel varchar(30), aparnum varchar(30), filenames varchar(2000), remarks varchar(2000), fixeddate varchar(10), applydate timestamp);
create table if not exists maxsequence (tbname varchar(30) not null, name varchar(30) not null, maxreserved bigint default 0, maxvalue bigint, sequencename varchar(30) not null);
create table if not exists maxsysindexes (name varchar(30) not null, tbname varchar(30) not null, uniquerule varchar(1), clusterrule smallint default 0, changed varchar(1) default 'N', textsearch smallint default 0);
create table if not exists maxsyskeys (ixname varchar(30) not null, colname varchar(50) not null, colseq integer not null, ordering varchar(1) default 'A', changed varchar(1) default 'N');
create table if not exists maxpresentation (maxpresentationid bigint not null, app varchar(30) not null, presentation clob);
create table if not exists maxmodules (module varchar(10) not null, description varchar(100));
create table if not exists maxapps (app varchar(10) not null, description varchar(100), apptype varchar(10));
create table if not exists sigoption (app varchar(10) not null, optionname varchar(25) not null, description varchar(100));
create table if not exists maxmenu (menutype varchar(10) not null, moduleapp varchar(10) not null, position integer not null, subposition integer not null, elementtype varchar(10), keyvalue varchar(25), headerdescription varchar(100), url varchar(256), visible smallint default 1, image varchar(100), accesskey varchar(1));
alter table maxapps add column if not exists docenabled smallint default 0;
alter table maxapps add column if not exists maintbname varchar(30);
alter table maxapps add column if not exists keycolumn varchar(30);
alter table maxapps add column if not exists isjava smallint default 1;
alter table sigoption add column if not exists image varchar(100);
alter table sigoption add column if not exists esigenabled smallint default 0;
alter table maxmenu add column if not exists key varchar(25);
alter table maxmenu add column if not exists accesskey varchar(1);
alter table maxobject add column if not exists persistent smallint default 1;
alter table maxobject add column if not exists isview smallint default 0;
alter table maxmessages add column if not exists displaymethod varchar(10);
create table if not exists maxdomain (maxdomainid bigint, domainid varchar(18) not null, domaintype varchar(18), description varchar(100));
create table if not exists alndomain (alndomainid bigint, domainid varchar(18) not null, value varchar(254), description varchar(100), siteid varchar(8), orgid varchar(8));
create table if not exists numericdomain (numericdomainid bigint not null primary key, domainid varchar(18) not null, value decimal(15,4), description varchar(100));
create table if not exists synonymdomain (domainid varchar(18) not null, maxvalue varchar(50), value varchar(50), defaults smallint default 0, description varchar(100));
create table if not exists maxtabledomain (domainid varchar(18) not null, objectname varchar(30), validtnwhereclause varchar(4000));
create table if not exists crossoverdomain (domainid varchar(18) not null, sourcefield varchar(50), destfield varchar(50));
-- The Oracle dictionary views the database tools read (CleanDatabase), over this database's own catalog.
create or replace view user_tables as select table_name from information_schema.tables where table_schema = 'PUBLIC' and table_type = 'BASE TABLE';
create or replace view user_views as select table_name as view_name from information_schema.tables where table_schema = 'PUBLIC' and table_type = 'VIEW';
alter table maxvartype add column if not exists defaultvalue varchar(512);
alter table maxvartype add column if not exists description varchar(100);
alter table maxvartype add column if not exists maxvartypeid bigint;
create sequence if not exists maxvartypeseq start with 100;
create or replace view user_tab_columns as select table_name, column_name, case when data_type = 'CHARACTER VARYING' then 'VARCHAR2' else data_type end as data_type, character_maximum_length as char_length, character_maximum_length as data_length from information_schema.columns where table_schema = 'PUBLIC';
alter table maxvars add column if not exists maxvarsid bigint;
create sequence if not exists maxvarsseq start with 1000;
create or replace view nls_database_parameters as select 'NLS_RDBMS_VERSION' as parameter, h2version() as value from dual;
create or replace view user_jobs as select cast(null as integer) as job, cast(null as timestamp) as next_date, cast(null as timestamp) as this_date, cast(null as timestamp) as last_date, cast(null as varchar(4000)) as what from dual where 1 = 0;
create or replace view user_scheduler_jobs as select cast(null as varchar(128)) as job_name, cast(null as varchar(15)) as state from dual where 1 = 0;
create table if not exists maxviewcolumncfg (viewname varchar(30) not null, viewcolumnname varchar(50) not null, tablename varchar(30), tablecolname varchar(50));
alter table maxobjectcfg add column if not exists isview smallint default 0;
create or replace view user_procedures as select routine_name as object_name from information_schema.routines where routine_schema = 'PUBLIC';
alter table maxmessages add column if not exists options integer;
alter table maxmessages add column if not exists explanation varchar(2000);
alter table maxmessages add column if not exists adminresponse varchar(2000);
alter table maxmessages add column if not exists operatorresponse varchar(2000);
alter table maxmessages add column if not exists systemaction varchar(2000);
-- tables and columns the tenant remover (psdi.util.TenantRemover) reads and clears
create table if not exists tenantreg (tenantid integer not null, tenantcode varchar(20) not null, status varchar(20), revokedate timestamp, subscriptionid varchar(50));
create table if not exists tenantroinfo (tenantcode varchar(20) not null, defaultdir varchar(256), docroot varchar(256));
create table if not exists tenantstatus (tenantcode varchar(20) not null, status varchar(20));
create table if not exists maxqueue (queuename varchar(100) not null, tenantid integer, tenantcode varchar(20));
create table if not exists maxusermt (loginid varchar(50) not null, tenantid integer);
alter table maxattribute add column if not exists extended smallint default 0;
alter table maxifacein add column if not exists ifacetbname varchar(30);
alter table maxifaceout add column if not exists ifacetbname varchar(30);
alter table maxendpointdtl add column if not exists password varbinary(512);
alter table maxuser add column if not exists tenantid integer;
alter table mxin_inter_trans add column if not exists tenantid integer;
alter table solution add column if not exists tenantid integer;
-- the property definitions table: the command-line tools read their properties through it (CommonShell.getProperty)
create table if not exists maxprop (propname varchar(50) not null, description varchar(256));
-- logical relationships (psdi.tools.ERDWithLogicalRelationships, the .dbc statement logical_relationship)
create table if not exists logicalrelationship (logicalrelationshipid bigint not null, objectname varchar(30) not null, targetobj varchar(30) not null, status varchar(20), description varchar(256), relnum varchar(20));
create table if not exists lrkeys (lrkeysid bigint generated by default as identity, logicalrelationshipid bigint not null, parentkey varchar(50), targetkey varchar(50));
alter table maxobject add column if not exists persistent smallint default 1;
alter table maxobject add column if not exists maxobjectid bigint;
alter table maxattribute add column if not exists primarykeycolseq integer;
alter table maxattributecfg add column if not exists primarykeycolseq integer;
alter table maxtable add column if not exists islangtable smallint default 0;
alter table maxtable add column if not exists isaudittable smallint default 0;
-- the original application of a cloned one (psdi.tools.upgrade.ui.MXUnloader)
alter table maxapps add column if not exists originalapp varchar(10);
-- view definitions of the .dbc statement define_view (psdi.dbmanage.statement.DefineViewStatement)
create table if not exists maxviewcolumn (viewname varchar(30) not null, viewcolumnname varchar(50) not null, tablename varchar(30), tablecolumnname varchar(50), samestorageas varchar(80));
alter table maxview add column if not exists autoselect smallint default 0;
alter table maxviewcfg add column if not exists autoselect smallint default 0;
alter table maxobject add column if not exists eauditenabled smallint default 0;
alter table maxobject add column if not exists extendsobject varchar(30);
alter table maxobject add column if not exists imported smallint default 0;
alter table maxobject add column if not exists isview smallint default 0;
alter table maxobject add column if not exists servicename varchar(18);
alter table maxobject add column if not exists siteorgtype varchar(20);
alter table maxobject add column if not exists userdefined smallint default 0;
alter table maxobject add column if not exists mainobject smallint default 0;
alter table maxobject add column if not exists internal smallint default 0;
alter table maxobjectcfg add column if not exists classname varchar(256);
alter table maxobjectcfg add column if not exists description varchar(100);
alter table maxobjectcfg add column if not exists eauditenabled smallint default 0;
alter table maxobjectcfg add column if not exists extendsobject varchar(30);
alter table maxobjectcfg add column if not exists imported smallint default 0;
alter table maxobjectcfg add column if not exists isview smallint default 0;
alter table maxobjectcfg add column if not exists servicename varchar(18);
alter table maxobjectcfg add column if not exists siteorgtype varchar(20);
alter table maxobjectcfg add column if not exists userdefined smallint default 0;
alter table maxobjectcfg add column if not exists mainobject smallint default 0;
alter table maxobjectcfg add column if not exists internal smallint default 0;
-- Translation toolkit (psdi.xlate).
-- The import sets the locale domain value by its VALUEID (TDTImport).
alter table synonymdomain add column if not exists valueid varchar(256);
-- Multi-language: a table's language table (TDTAddLanguage counts tables that have one).
alter table maxtable add column if not exists langtablename varchar(30);
-- The language table of MAXMESSAGES and the sequence of its unique id.
create table if not exists l_maxmessages (l_maxmessagesid bigint, ownerid bigint not null, langcode varchar(4) not null, value varchar(2000));
create sequence if not exists l_maxmessagesseq start with 1;
-- Every table maxtable lists carries the tenant id (psdi.util.TenantRemover clears a tenant's rows table by table).
alter table maxmessages add column if not exists tenantid integer;
alter table l_maxmessages add column if not exists tenantid integer;
create table if not exists reportlabel (reportlabelid bigint not null primary key, resourcename varchar(200), labelkey varchar(200), labelvalue varchar(1000), langcode varchar(4));
create table if not exists l_reportlabel (l_reportlabelid bigint not null primary key, ownerid bigint not null, langcode varchar(4) not null, labelvalue varchar(1000));
-- Start centers: templates with their presentation XML, the result-set layouts and columns of their portlets, saved queries
create table if not exists sctemplate (sctemplateid bigint not null primary key, name varchar(30), presentation clob, contentuid varchar(50));
create table if not exists layout (layoutid bigint not null primary key, queryapp varchar(30), queryowner varchar(30), queryclausename varchar(50), rowstodisplay integer);
create table if not exists rsconfig (layoutid bigint not null, queryid bigint, querycolumn varchar(50), display smallint default 1, columnorder integer);
create table if not exists query (queryid bigint not null primary key, app varchar(30), clausename varchar(50), owner varchar(30));
create sequence if not exists maxlabelsseq start with 1001;
alter table maxmodules add column if not exists maxmodulesid bigint;
-- Translation toolkit: stored XLIFF versions, the default do-not-translate list, domain value ids and types (psdi.xlate)
create table if not exists tdtversion (pmp varchar(30) not null, langcode varchar(4) not null, version varchar(30));
create table if not exists tdtdonottranslate (tablename varchar(30) not null, databaseid varchar(256) not null);
alter table alndomain add column if not exists valueid varchar(256);
alter table maxdomain add column if not exists maxtype varchar(8);
-- Command-line tools: the dummy row's CLOB (the locator MXImportPresentationSet and MXPatchMobile write through), the presentation sequence (GenerateReferenceApplication -l)
alter table dummy_table add column if not exists dummy_clob clob;
create sequence if not exists maxpresentationseq start with 1001;
