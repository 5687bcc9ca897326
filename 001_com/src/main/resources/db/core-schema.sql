-- Tables the server's start reads: services, cron tasks, object and relationship metadata.
create table maxservice (servicename varchar(18) not null primary key, classname varchar(256) not null, active smallint default 1 not null, initorder integer default 0 not null, singleton smallint default 1 not null, description varchar(100));
create table maxobject (objectname varchar(30) not null primary key, classname varchar(256), entityname varchar(30), description varchar(100));
create table maxrelationship (parent varchar(30) not null, name varchar(30) not null, child varchar(30) not null, whereclause varchar(4000), primary key (parent, name));
create table crontaskdef (crontaskname varchar(30) not null primary key, classname varchar(256) not null, description varchar(100));
create table crontaskinstance (crontaskname varchar(30) not null, instancename varchar(30) not null, schedule varchar(30), active smallint default 0 not null, runasuserid varchar(30), primary key (crontaskname, instancename));
create table crontaskparam (crontaskname varchar(30) not null, instancename varchar(30) not null, parameter varchar(30) not null, value varchar(512), primary key (crontaskname, instancename, parameter));
create table oslcspdefn (providerobjname varchar(30) not null primary key, titleattr varchar(30), descriptionattr varchar(30), idattr varchar(30));
