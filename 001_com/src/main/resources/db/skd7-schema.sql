-- (skd7) scheduler dialogs: a work order's owner and status date; person groups and their persons (PERSONGROUPVIEW)
alter table workorder add column if not exists owner varchar(30);
alter table workorder add column if not exists ownergroup varchar(8);
alter table workorder add column if not exists statusdate timestamp;
alter table person add column if not exists status varchar(20);
create table if not exists persongroupteam (persongroupteamid bigint not null primary key, persongroup varchar(8) not null, resppartygroup varchar(30) not null);
create view if not exists persongroupview as select t.persongroupteamid as persongroupviewid, t.persongroup, p.personid, p.displayname, p.status from persongroupteam t join person p on p.personid = t.resppartygroup;
create table if not exists skdlaborhrs (skdlaborhrsid bigint not null primary key, skdprojectid bigint, year varchar(4), daily timestamp, startweekdate timestamp, timeperiod varchar(10), craft varchar(30), plandurlaborhrs decimal(15,2), planwplaborhrs decimal(15,2), availlaborhrs decimal(15,2), contentuid varchar(40));
alter table skdproject add column if not exists startweekday varchar(2) default '02';
create table if not exists skdoverrideavail (skdoverrideavailid bigint not null primary key, projectname varchar(30) not null, orgid varchar(8), shiftnum varchar(8), craft varchar(30), skilllevel varchar(30), amcrewtype varchar(30), itemnum varchar(30), quantity decimal(15,2), startdate timestamp, enddate timestamp);
