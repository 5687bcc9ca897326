-- Tables of the REST API, its caches, notifications and cron tasks (shared ones only if missing).
create table if not exists apiroute (route varchar(100) not null, httpmethod varchar(10) not null, classname varchar(256) not null, optionname varchar(30), app varchar(30), active smallint default 1 not null, primary key (route, httpmethod));
create table if not exists apirouteprop (route varchar(100) not null, propname varchar(50) not null, propvalue varchar(512));
create table if not exists restsysaction (name varchar(50) not null primary key, implclass varchar(256) not null, optionname varchar(30));
create table if not exists maxuser (userid varchar(30) not null primary key, loginid varchar(50) not null, personid varchar(30), status varchar(20) not null, password varchar(64));
create table if not exists apicsrftoken (csrftoken varchar(100) not null primary key, userid varchar(30), lastaccess timestamp not null);
create table if not exists usernotificationpoint (username varchar(30) not null, endpointname varchar(50) not null, dflt smallint default 0 not null);
create table if not exists userdevice (username varchar(30) not null, deviceid varchar(100) not null, devicetype varchar(20), active smallint default 1 not null);
create table if not exists osrecordtouchlog (osrecordtouchlogid bigint not null primary key, intobjectname varchar(30) not null, objectid bigint not null, touchedby varchar(30) not null);
create table if not exists osaccesslog (osaccesslogid bigint not null primary key, intobjectname varchar(30) not null, accessedby varchar(30) not null, accesstime timestamp default current_timestamp not null);
create table if not exists oslcresourcetypes (resourcetype varchar(50) not null primary key, resourcetypeuri varchar(256), shapedoc clob);
create table if not exists imglib (imglibid bigint not null primary key, refobject varchar(30), refobjectid bigint);
create table if not exists domainmeta (domainvalueid bigint not null, propertyname varchar(50) not null, propertyvalue varchar(512));
create table if not exists apilinkedobject (parent varchar(30) not null, relation varchar(50) not null, matchexpr varchar(512));
create table if not exists maxlabels (maxlabelsid bigint not null primary key, app varchar(30) not null, property varchar(50) not null, id varchar(100) not null, value varchar(512));
create table if not exists l_maxlabels (ownerid bigint not null, langcode varchar(4) not null, value varchar(512));
create table if not exists querytemplateattr (querytemplateattrid bigint not null primary key, intobjectname varchar(30) not null, templatename varchar(30) not null, selectattrname varchar(256) not null, title varchar(100));
create table if not exists l_querytemplateattr (ownerid bigint not null, langcode varchar(4) not null, title varchar(100));
create table if not exists groupuser (userid varchar(30) not null, groupname varchar(30) not null);
create table if not exists osevent (oseventid bigint not null primary key, intobjectname varchar(30) not null, eventname varchar(50) not null, description varchar(256), eventfilter varchar(4000), eventcondand smallint default 1 not null, applyto varchar(30), onadd smallint default 0 not null, onupdate smallint default 0 not null, ondelete smallint default 0 not null, msgtemplate varchar(50), usewith varchar(30), enfosrelations smallint default 0 not null);
create table if not exists oseventcondition (intobjectname varchar(30) not null, eventname varchar(50) not null, attributename varchar(50) not null, relationpath varchar(256), operator varchar(10), value varchar(512), valuetype varchar(20));
create table if not exists l_osevent (ownerid bigint not null, langcode varchar(4) not null, description varchar(256));
create table if not exists ostemplate (intobjectname varchar(30) not null, templatename varchar(50) not null, userid varchar(30), islist smallint default 0 not null, pagesize integer, queryclausename varchar(50), queryapp varchar(30));
create table if not exists ostemplatecols (intobjectname varchar(30) not null, templatename varchar(50) not null, attribute varchar(256) not null, attrnum integer);
create table if not exists reportosauth (intobjectname varchar(30) not null, groupname varchar(30) not null);
create table if not exists gbtemplate (osname varchar(30) not null, templatename varchar(50) not null, savedqueryname varchar(50), havingclause varchar(512), relprop varchar(100), description varchar(256), active smallint default 1 not null);
create table if not exists gbtemplatecfg (osname varchar(30) not null, templatename varchar(50) not null, attributename varchar(100) not null, groupbyon smallint default 0, aggregatefunction varchar(20), groupbyorder varchar(10), sortbyorder varchar(10), ascending smallint default 1);
create table if not exists gbtemplatecond (osname varchar(30) not null, templatename varchar(50) not null, conditionname varchar(50) not null, condition varchar(512), color varchar(20));
create table if not exists autoscript (autoscript varchar(100) not null primary key, scriptlanguage varchar(20) default 'javascript' not null, source clob, loglevel varchar(10) default 'ERROR', active smallint default 1 not null);
create table if not exists scriptlaunchpoint (launchpointname varchar(100) not null primary key, autoscript varchar(100) not null, launchpointtype varchar(20) not null, objectname varchar(30), attributename varchar(50), event varchar(20), attrlptype varchar(10), active smallint default 1 not null);
create table if not exists oslcbusres (rescontext varchar(50) not null primary key, parentcontext varchar(50), propertyname varchar(50), classname varchar(256) not null, iscollection smallint default 0 not null, optionname varchar(30));
create table if not exists dummy_table (dummy varchar(1));
create table if not exists taskscheduler (taskname varchar(100) not null, lastrun timestamp, lastend timestamp);
create table if not exists escstatus (escalation varchar(30) not null, objectname varchar(30), status varchar(20), statusmemo varchar(512), statusdate timestamp);
create table if not exists bookmark (bookmarkid bigint not null primary key, app varchar(30), keyvalue varchar(100), userid varchar(30), description varchar(100), enterdate timestamp);
alter table maxifacein add column if not exists intobjectname varchar(20);
alter table maxifaceout add column if not exists intobjectname varchar(20);
create table if not exists maxextifacein (extsysname varchar(30) not null, ifacename varchar(30) not null);
create table if not exists maxextifaceout (extsysname varchar(30) not null, ifacename varchar(30) not null);
-- resources over object structures (OslcResourceCacheImpl): none defined; integration structures serve as resources (mxe.oslc.isosasresource)
create table if not exists oslcresource (intobjectname varchar(20) not null, oslcname varchar(50), oslcnsuri varchar(256), domainname varchar(50), oslcusageuri varchar(256), defaultusage smallint, oslcspattr varchar(50), dfltpagesize integer, cache smallint, dfltnsuri varchar(256), etagupdatecol varchar(50), oslcsearchattrs varchar(256), idasuri smallint);
create table if not exists oslcresourcedetail (intobjectname varchar(20) not null, hierarchypath varchar(250), linkedosname varchar(20), oslcpropname varchar(50), oslcpropns varchar(256), oslcpropvaluename varchar(50), oslcpropvalns varchar(256), cardinality varchar(20), link smallint, association smallint, keymap varchar(256), targetrelation varchar(50), usekeymapforuri smallint);
create table if not exists ososlcmap (intobjectname varchar(20) not null, hierarchypath varchar(250), attributename varchar(50), oslcpropname varchar(50), oslcpropns varchar(256), required smallint, resourceref smallint, linkosname varchar(20), linkrelation varchar(50), keymap varchar(256), usekeymapforuri smallint);
create table if not exists oslcquery (oslcqueryid bigint, intobjectname varchar(20) not null, app varchar(20), clausename varchar(50), scriptname varchar(50), usage varchar(50), method varchar(50), clause varchar(4000), ispublic smallint, owner varchar(30), role varchar(30));
-- servers of the bus (RMIBus members): none other than this one is recorded
create table if not exists serversession (serverhost varchar(100), servername varchar(100), registryport integer, tenantid integer);
-- notifications of users (NotfCleanupCronTask deletes those older than its PURGETIME)
create table if not exists osusernotification (osusernotificationid bigint not null primary key, notificationtime timestamp, personid varchar(30), intobjectname varchar(30), objectid bigint);
alter table maxobject add column if not exists servicename varchar(18);
-- interactions with OSLC providers (consumer/app/interaction) and their groups
create table if not exists oslcinteraction (oslcinteractionid bigint not null primary key, interactionname varchar(40) not null, description varchar(100), interactiontype varchar(30), providername varchar(40), resourcetype varchar(50), resourcetypeuri varchar(256), usage varchar(256), appname varchar(10), appobject varchar(30), mapoption varchar(25), buttonlabel varchar(100), tabname varchar(100), buttonid varchar(100), linkrelation varchar(30), linktype varchar(256), linkpropname varchar(256), linkproplabel varchar(100), updatepropname varchar(256), updatepropns varchar(256), intgroupname varchar(40), intgrpdesc varchar(100), conditionnum varchar(25), genapp smallint, genbutton smallint, allproviders smallint, serviceprovider varchar(256), selectclause varchar(4000), changedate timestamp, changeby varchar(30));
create table if not exists oslcintgroup (oslcintgroupid bigint not null primary key, intgroupname varchar(40) not null, description varchar(100), objectname varchar(30));
create table if not exists oslcintgrpmembers (oslcintgrpmembersid bigint not null primary key, intgroupname varchar(40) not null, interactionname varchar(40), providername varchar(40), conditionnum varchar(25));
create table if not exists oslcintgrpapps (oslcintgrpappsid bigint not null primary key, intgroupname varchar(40) not null, appname varchar(10), appobject varchar(30), relationship varchar(30), buttonid varchar(100), tabname varchar(100), buttonlabel varchar(100), menulabel varchar(100), sigoption varchar(25), changedate timestamp, changeby varchar(30));
create table if not exists oslcintgrpappmenu (oslcintgrpappmenuid bigint not null primary key, intgroupname varchar(40) not null, appname varchar(10), menuid varchar(100), origmenuid varchar(100), attributeid varchar(100), attributename varchar(50));
alter table applicationauth add column if not exists conditionnum varchar(25);
-- package definitions, their configuration groups and objects, staging records and distributions (provider
-- migration: OslcProviderMigrator -> DMPackageDef.extractPkgData -> DMPackage.writeMosToXML / distributePackage)
create table if not exists dmpackagedef (dmpackagedefid bigint not null primary key, pkgdefname varchar(40) not null, source varchar(40), active smallint, xmlaction varchar(20));
create table if not exists dmpkgcfggrpdef (dmpkgcfggrpdefid bigint not null primary key, pkgdefname varchar(40) not null, cfgobjgroup varchar(40) not null);
create table if not exists dmpkgcfgobjdef (dmpkgcfgobjdefid bigint not null primary key, pkgdefname varchar(40), cfgobjgroup varchar(40), cfgobject varchar(40) not null, whereclause varchar(4000));
create table if not exists dmpkgstaging (dmpkgstagingid bigint not null primary key, package varchar(100), type varchar(20), cfgdataorder integer, content blob, cmpsrc blob, cfgobject varchar(40), recordcount integer);
create table if not exists dmpkgdist (dmpkgdistid bigint not null primary key, package varchar(100), targetname varchar(40));
-- the security groups (main object of the DMMAXGROUP structure)
create table if not exists maxgroup (maxgroupid bigint, groupname varchar(30) not null, description varchar(100));
alter table imglib add column if not exists imagename varchar(256);
alter table imglib add column if not exists mimetype varchar(100);
alter table imglib add column if not exists image blob;
alter table imglib add column if not exists imguri varchar(1000);
alter table imglib add column if not exists endpointname varchar(40);
-- user sessions of the bus member, queued notifications, reports of the viewer, the structures' own REST actions
create table if not exists maxsession (userid varchar(30) not null, maxsessionuid bigint, issystem smallint default 0, reloadcache varchar(256));
alter table maxsession add column if not exists servername varchar(100);
alter table maxsession add column if not exists serverhost varchar(100);
alter table maxsession add column if not exists logindatetime timestamp;
alter table maxsession add column if not exists clienthost varchar(100);
create table if not exists notfqueue (notfqueueid bigint not null primary key, queuename varchar(100), eventforuser varchar(62), properties clob, data blob, textdata clob, queuetime timestamp);
create table if not exists report (reportname varchar(100) not null primary key, description varchar(254));
create table if not exists oslcaction (intobjectname varchar(30) not null, actionname varchar(50) not null, optionname varchar(30), implclass varchar(256) not null);
