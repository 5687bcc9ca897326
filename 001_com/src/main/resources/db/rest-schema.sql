-- Tables of the REST API, its caches, notifications and cron tasks (shared ones only if missing).
create table if not exists apiroute (route varchar(100) not null, httpmethod varchar(10) not null, classname varchar(256) not null, optionname varchar(30), app varchar(30), active smallint default 1 not null, primary key (route, httpmethod));
create table if not exists apirouteprop (route varchar(100) not null, propname varchar(50) not null, propvalue varchar(512));
create table if not exists restsysaction (name varchar(50) not null primary key, implclass varchar(256) not null, optionname varchar(30));
create table if not exists maxuser (userid varchar(30) not null primary key, loginid varchar(50) not null, personid varchar(30), status varchar(20) not null, password varchar(64));
create table if not exists apicsrftoken (csrftoken varchar(100) not null primary key, userid varchar(30), lastaccess timestamp not null);
create table if not exists usernotificationpoint (username varchar(30) not null, endpointname varchar(50) not null, dflt smallint default 0 not null);
create table if not exists userdevice (username varchar(30) not null, deviceid varchar(100) not null, devicetype varchar(20), active smallint default 1 not null);
create table if not exists osrecordtouchlog (osrecordtouchlogid bigint not null primary key, intobjectname varchar(30) not null, objectid bigint not null, touchedby varchar(30) not null);
create table if not exists osaccesslog (osaccesslogid bigint not null primary key, intobjectname varchar(30) not null, accessedby varchar(30) not null, accesstime timestamp default current_timestamp not null);
create table if not exists oslcresourcetypes (resourcetype varchar(50) not null primary key, resourcetypeuri varchar(256), shapedoc clob);
create table if not exists imglib (imglibid bigint not null primary key, refobject varchar(30), refobjectid bigint);
create table if not exists domainmeta (domainvalueid bigint not null, propertyname varchar(50) not null, propertyvalue varchar(512));
create table if not exists apilinkedobject (parent varchar(30) not null, relation varchar(50) not null, matchexpr varchar(512));
create table if not exists maxlabels (maxlabelsid bigint not null primary key, app varchar(30) not null, property varchar(50) not null, id varchar(100) not null, value varchar(512));
create table if not exists l_maxlabels (ownerid bigint not null, langcode varchar(4) not null, value varchar(512));
