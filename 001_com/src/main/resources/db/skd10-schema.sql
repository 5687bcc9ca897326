-- (skd10) columns the rotating-tool and cost-type data managers of the SCHEDULER service read
alter table toolitem add column if not exists description varchar(100);
alter table toolitem add column if not exists rotating smallint default 0;
alter table toolitem add column if not exists rowstamp bigint default 0;
alter table wptool add column if not exists wonum varchar(25);
alter table wptool add column if not exists siteid varchar(8);
alter table wptool add column if not exists itemnum varchar(254);
alter table wptool add column if not exists itemsetid bigint;
alter table wptool add column if not exists rowstamp bigint default 0;
create table if not exists costtype (costtypeid bigint not null primary key, costtype varchar(20), description varchar(100), parentcost varchar(20), costseqnum integer, rowstamp bigint default 0);
alter table maxobject add column if not exists uniquecolumnname varchar(30);
