-- (tools4) tables and columns the tenant remover (psdi.util.TenantRemover) reads and clears
create table if not exists tenantreg (tenantid integer not null, tenantcode varchar(20) not null, status varchar(20), revokedate timestamp, subscriptionid varchar(50));
create table if not exists tenantroinfo (tenantcode varchar(20) not null, defaultdir varchar(256), docroot varchar(256));
create table if not exists tenantstatus (tenantcode varchar(20) not null, status varchar(20));
create table if not exists maxqueue (queuename varchar(100) not null, tenantid integer, tenantcode varchar(20));
create table if not exists maxusermt (loginid varchar(50) not null, tenantid integer);
alter table maxattribute add column if not exists extended smallint default 0;
alter table maxifacein add column if not exists ifacetbname varchar(30);
alter table maxifaceout add column if not exists ifacetbname varchar(30);
alter table maxendpointdtl add column if not exists password varbinary(512);
alter table person add column if not exists tenantid integer;
alter table maxuser add column if not exists tenantid integer;
alter table mxin_inter_trans add column if not exists tenantid integer;
alter table solution add column if not exists tenantid integer;
