-- Tables of the business objects, field classes and workflow sets (psdi/app, psdi/workflow, psdi/dm, psdi/plusc).
create table if not exists asyncjobmsg (jobname varchar(30), jobqueuenum varchar(30), msgtype varchar(10), message varchar(4000), emailto varchar(100), userid varchar(30));
create table if not exists pm (pmid bigint not null primary key, pmnum varchar(20) not null, siteid varchar(8), orgid varchar(8), description varchar(100), status varchar(20));
create table if not exists bimproject (bimprojectid bigint not null primary key, projectname varchar(50), siteid varchar(8), parentloc varchar(30), barcodeattrib varchar(50), targetfacility varchar(30), mergefacility varchar(30));
create table if not exists wfprocess (wfprocessid bigint not null primary key, processname varchar(20) not null, objectname varchar(30), active smallint default 0);
alter table maxrelationship add column if not exists remarks varchar(4000);
alter table maxapps add column if not exists maintbname varchar(30);
