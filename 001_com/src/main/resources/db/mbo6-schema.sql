-- (mbo6) object structures: the columns MaxIntObject reads and writes
alter table maxintobject add column if not exists maxintobjectid bigint;
alter table maxintobject add column if not exists selfreferencing smallint default 0;
alter table maxintobject add column if not exists app varchar(10);
alter table maxintobject add column if not exists changeby varchar(30);
alter table maxintobject add column if not exists changedate timestamp;
