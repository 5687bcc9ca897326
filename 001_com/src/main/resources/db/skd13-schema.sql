-- (skd13) columns and tables the crew (CGRPASSIGN) data managers of the SCHEDULER service read
alter table amcrew add column if not exists description varchar(100);
alter table amcrew add column if not exists rowstamp bigint default 0;
create table if not exists amcrewlabpos (amcrewlabposid bigint not null primary key, amcrew varchar(30), orgid varchar(8), position integer, craft varchar(30), skilllevel varchar(30), vendor varchar(30), contractnum varchar(30), quantity integer default 1, rowstamp bigint default 0);
create table if not exists amcrewlabor (amcrewlaborid bigint not null primary key, amcrew varchar(30), orgid varchar(8), position integer, laborcode varchar(30), craft varchar(30), skilllevel varchar(30), vendor varchar(30), contractnum varchar(30), effectivedate timestamp, enddate timestamp, rowstamp bigint default 0);
create table if not exists amcrewtoolsq (amcrewtoolsqid bigint not null primary key, amcrew varchar(30), orgid varchar(8), toolseq integer, itemnum varchar(30), itemsetid varchar(8), rowstamp bigint default 0);
create table if not exists amcrewtool (amcrewtoolid bigint not null primary key, amcrew varchar(30), orgid varchar(8), toolseq integer, assetnum varchar(25), siteid varchar(8), itemnum varchar(30), effectivedate timestamp, enddate timestamp, rowstamp bigint default 0);
