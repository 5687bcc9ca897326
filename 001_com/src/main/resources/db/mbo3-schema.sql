create table if not exists mapmanager (mapmanagerid bigint not null primary key, mapname varchar(30) not null, description varchar(100), active smallint default 0 not null, ismobile smallint default 0 not null, spatialdistancematrix varchar(512), spatialusername varchar(100), spatialpassword varchar(100), rowstamp bigint);
create table if not exists mapsites (mapsitesid bigint not null primary key, mapname varchar(30) not null, siteid varchar(8) not null, rowstamp bigint);
alter table amcrew add column if not exists calnum varchar(254);
alter table amcrew add column if not exists crewworkgroup varchar(254);
alter table amcrew add column if not exists vendor varchar(254);
alter table workperiod add column if not exists orgid varchar(254);
alter table assignment add column if not exists workdate timestamp;
alter table assignment add column if not exists crewworkgroup varchar(254);
