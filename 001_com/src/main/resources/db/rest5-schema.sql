-- (rest5) package definitions, their configuration groups and objects, staging records and distributions (issue 3 job 15,
-- provider migration: OslcProviderMigrator -> DMPackageDef.extractPkgData -> DMPackage.writeMosToXML / distributePackage)
create table if not exists dmpackagedef (dmpackagedefid bigint not null primary key, pkgdefname varchar(40) not null, source varchar(40), active smallint, xmlaction varchar(20));
create table if not exists dmpkgcfggrpdef (dmpkgcfggrpdefid bigint not null primary key, pkgdefname varchar(40) not null, cfgobjgroup varchar(40) not null);
create table if not exists dmpkgcfgobjdef (dmpkgcfgobjdefid bigint not null primary key, pkgdefname varchar(40), cfgobjgroup varchar(40), cfgobject varchar(40) not null, whereclause varchar(4000));
create table if not exists dmpkgstaging (dmpkgstagingid bigint not null primary key, package varchar(100), type varchar(20), cfgdataorder integer, content blob, cmpsrc blob, cfgobject varchar(40), recordcount integer);
create table if not exists dmpkgdist (dmpkgdistid bigint not null primary key, package varchar(100), targetname varchar(40));
-- the security groups (main object of the DMMAXGROUP structure)
create table if not exists maxgroup (maxgroupid bigint, groupname varchar(30) not null, description varchar(100));
