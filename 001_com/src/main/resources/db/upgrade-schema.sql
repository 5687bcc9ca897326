-- Tables the upgrade scripts, upgrade callouts and validations read and change (shared ones only if missing).
create table if not exists maxvars (varname varchar(18) not null, varvalue varchar(512), orgid varchar(8), siteid varchar(8));
create table if not exists maxvartype (varname varchar(18) not null, vartype varchar(8));
create table if not exists maxpropvalue (servername varchar(100) default 'COMMON', propname varchar(50) not null, propvalue varchar(512), encryptedvalue varbinary(1024));
create table if not exists maxmessages (msgkey varchar(40) not null, msggroup varchar(40) not null, value varchar(2000), msgid varchar(20), maxmessagesid bigint);
create table if not exists maxattribute (objectname varchar(30) not null, attributename varchar(50) not null, attributeno integer, columnname varchar(50), entityname varchar(30), maxtype varchar(8), length integer, scale integer, persistent smallint default 1, required smallint default 0, localizable smallint default 0, esigenabled smallint default 0, remarks varchar(2000), mlsupported smallint default 0, mlinuse smallint default 0, eauditenabled smallint default 0, canautonum smallint default 0, ispositive smallint default 0, searchtype varchar(20), userdefined smallint default 0, restricted smallint default 0, title varchar(80), isldowner smallint default 0, alias varchar(50), defaultvalue varchar(256), mustbe smallint default 0, sameasobject varchar(30), sameasattribute varchar(50), domainid varchar(18), classname varchar(256), maxattributeid bigint);
create table if not exists maxattributecfg (objectname varchar(30) not null, attributename varchar(50) not null, attributeno integer, columnname varchar(50), entityname varchar(30), maxtype varchar(8), length integer, scale integer, persistent smallint default 1, required smallint default 0, localizable smallint default 0, esigenabled smallint default 0, remarks varchar(2000), mlsupported smallint default 0, mlinuse smallint default 0, eauditenabled smallint default 0, canautonum smallint default 0, ispositive smallint default 0, searchtype varchar(20), userdefined smallint default 0, restricted smallint default 0, title varchar(80), isldowner smallint default 0, alias varchar(50), defaultvalue varchar(256), mustbe smallint default 0, sameasobject varchar(30), sameasattribute varchar(50), domainid varchar(18), classname varchar(256), changed varchar(1) default 'N', maxattributeid bigint);
create table if not exists maxobjectcfg (objectname varchar(30) not null, entityname varchar(30), persistent smallint default 1, changed varchar(1) default 'N');
create table if not exists maxtable (tablename varchar(30) not null, uniquecolumnname varchar(30), storagetype integer default 0, textsearchenabled smallint default 0);
create table if not exists maxview (viewname varchar(30) not null, viewselect varchar(4000), viewfrom varchar(4000), viewwhere varchar(4000), joinobject varchar(30));
create table if not exists maxviewcfg (viewname varchar(30) not null, viewselect varchar(4000), viewfrom varchar(4000), viewwhere varchar(4000), joinobject varchar(30));
create table if not exists maxapps (app varchar(10) not null, description varchar(100), apptype varchar(10));
create table if not exists sigoption (app varchar(10) not null, optionname varchar(25) not null, description varchar(100));
create table if not exists applicationauth (groupname varchar(30) not null, app varchar(10) not null, optionname varchar(25) not null, applicationauthid bigint);
create sequence if not exists applicationauthseq start with 1000;
create table if not exists maxmenu (menutype varchar(10) not null, moduleapp varchar(10) not null, position integer not null, subposition integer not null, elementtype varchar(10), keyvalue varchar(25), headerdescription varchar(100), url varchar(256), visible smallint default 1, image varchar(100), accesskey varchar(1), tabdisplay varchar(10), maxmenuid bigint);
create sequence if not exists maxmenuseq start with 1000;
create table if not exists language (maxlangcode varchar(4) not null, languagename varchar(50), enabled smallint default 1);
create table if not exists longdescription (ldownertable varchar(30) not null, ldownercol varchar(50), ldkey bigint not null, ldtext varchar(4000), langcode varchar(4));
-- integration objects and their aliases
create table if not exists maxintobject (intobjectname varchar(20) not null, usewith varchar(20), userdefined smallint default 0, ismerge smallint default 0, description varchar(100), flatsupported smallint, aliasconflict smallint, configurable smallint, queryonly smallint, procclass varchar(256), defclass varchar(256));
create table if not exists maxintobjdetail (intobjectname varchar(20) not null, objectname varchar(30) not null, relation varchar(50), objectorder integer, processorder integer, userdefined smallint default 0, changeby varchar(30), changedate timestamp, maxintobjdetailid bigint, objectid integer, parentobjid integer, parentobjname varchar(30), hierarchypath varchar(250), description varchar(100), altkey varchar(30));
create sequence if not exists maxintobjdetailseq start with 1000;
create table if not exists maxintobjalias (maxintobjaliasid bigint, intobjectname varchar(20) not null, name varchar(50) not null, aliasname varchar(50), objectid integer, hierarchypath varchar(250), objectname varchar(30));
create sequence if not exists maxintobjaliasseq start with 1000;
create table if not exists synonymdomain (domainid varchar(18) not null, maxvalue varchar(50), value varchar(50), defaults smallint default 0, description varchar(100));
-- scheduler resources and their reservations
create table if not exists skdresource (id varchar(100) not null, parentid varchar(100), skdprojectid bigint, objectname varchar(30), refobjname varchar(30));
create table if not exists skdreservation (skdactivityid varchar(100), skdresourceid varchar(100), skdprojectid bigint, objectname varchar(30), refobjname varchar(30));
-- interface controls of the release 6 integration (callouts and validations)
create table if not exists maxifacecontrol (ifacecontrol varchar(18) not null, controltype varchar(10), domainid varchar(18), ifacetype varchar(20), userdefined smallint default 0, description varchar(100));
create table if not exists maxcontrolvalue (ifacecontrol varchar(18), ifacetype varchar(20), value varchar(50));
create table if not exists maxproccols (procname varchar(30), ifacename varchar(30), ifacecontrol varchar(18), ifacetype varchar(20));
create table if not exists maxtransformproc (procname varchar(30), ifacename varchar(30), ifacecontrol varchar(18), ifacetype varchar(20));
create table if not exists maxconddetail (procname varchar(30), ifacename varchar(30), value varchar(50), comparetype varchar(20), ifacetype varchar(20));
create table if not exists maxreplaceproc (procname varchar(30), ifacename varchar(30), value varchar(50), valuetype varchar(20), ifacetype varchar(20));
create table if not exists maxifaceproc (procname varchar(30), ifacename varchar(30), ifacetype varchar(20));
create table if not exists maxifacecond (procname varchar(30), ifacename varchar(30), ifacetype varchar(20));
create table if not exists maxifacein (ifacename varchar(30), intpointname varchar(30), ifacecontrol varchar(18), ifacetype varchar(20));
create table if not exists maxextsystem (extsysname varchar(20) not null, ifacetype varchar(20), endpointname varchar(18));
create table if not exists maxendpoint (endpointname varchar(18) not null, handlername varchar(18));
create table if not exists maxhandler (handlername varchar(18) not null, handlerclass varchar(256));
create table if not exists maxiface (ifacename varchar(30) not null, ifacetype varchar(20), intobjectname varchar(20), messagetype varchar(10), replyifacename varchar(30));
create table if not exists maxifaceout (ifacename varchar(30), intpointname varchar(30), ifacetype varchar(20));
create table if not exists maxintpoint (intpointname varchar(30) not null, intobjectname varchar(20), isinbound smallint default 0, messagetype varchar(10), intpointclass varchar(256));
create table if not exists maxintobjcols (intobjectname varchar(20), objectname varchar(30), name varchar(50), intobjfldtype varchar(10));
create table if not exists maxextboolval (extsysname varchar(20), ifacecontrol varchar(18));
create table if not exists maxextctlval (extsysname varchar(20), ifacecontrol varchar(18));
create table if not exists maxextlistval (extsysname varchar(20), ifacecontrol varchar(18));
create table if not exists maxextover (extsysname varchar(20), ifacecontrol varchar(18));
create table if not exists maxextsyscontrol (extsysname varchar(20), ifacecontrol varchar(18));
create table if not exists maxextxrefval (extsysname varchar(20), ifacecontrol varchar(18));
create table if not exists maxlistoverval (extsysname varchar(20), ifacecontrol varchar(18));
create table if not exists maxxrefoverval (extsysname varchar(20), ifacecontrol varchar(18));
create table if not exists mxin_inter_trans (transid bigint, extsysname varchar(20), ifacename varchar(30));
-- e-mail listener
create table if not exists upgprompts (keyvalue varchar(30) not null, uservalue varchar(100), defaultvalue varchar(100));
create table if not exists inboundcomm (inboundcommid bigint not null, personid varchar(30), subject varchar(100));
-- tables with long descriptions
create table if not exists solution (solutionid bigint not null, solution varchar(8), hasld smallint default 0);
-- roles the e-mail listener callouts add
create table if not exists maxrole (maxrole varchar(10) not null, description varchar(100), type varchar(20), maxroleid bigint);
create sequence if not exists maxroleseq start with 1000;
-- cron task parameters the PM work order generation instances get
alter table crontaskparam add column if not exists crontaskparamid bigint;
create sequence if not exists crontaskparamseq start with 1000;
-- discovered software and the software catalog it is mapped to
create table if not exists dpasoftware (softwareid bigint not null, softwarename varchar(254), version varchar(64), manufacturer varchar(254), description varchar(254), tloamsoftwareid bigint);
create table if not exists dpamswvariant (softwarename varchar(254), softwarevariant varchar(254));
create table if not exists tloamsoftware (tloamsoftwareid bigint not null, catalogsourceid bigint, isipla smallint, ispvu smallint, issubcap smallint, isdeleted smallint, isreviewed smallint, role varchar(30), swname varchar(254), manufacturer varchar(254), version varchar(64), release varchar(64), uniqueid varchar(600), description varchar(254), targetsoftwareid bigint);
create sequence if not exists tloamsoftwareseq start with 1;
create table if not exists maxtablecfg (tablename varchar(30) not null, altixname varchar(30), changed varchar(1) default 'N');
