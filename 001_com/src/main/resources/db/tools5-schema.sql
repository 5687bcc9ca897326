-- (tools5) Translation toolkit (psdi.xlate).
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
