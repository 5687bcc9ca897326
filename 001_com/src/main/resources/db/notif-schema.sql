create table if not exists osusersubscription (osusersubscriptionid bigint not null primary key, intobjectname varchar(30) not null, eventname varchar(50) not null, objectid bigint, eventforuser varchar(62) not null, endpointname varchar(30), pushuritemplate varchar(512), pushtag varchar(100), pushtitle varchar(100), snoozetime timestamp, usercondition varchar(30), msgtemplate varchar(50), usernotftype varchar(30), active smallint default 1 not null);
alter table osusernotification add column if not exists eventname varchar(50);
alter table osusernotification add column if not exists eventforuser varchar(62);
alter table osusernotification add column if not exists endpointname varchar(30);
alter table person add column if not exists language varchar(4);
alter table person add column if not exists usernotftype varchar(30);
create table if not exists notfmsgtemplate (name varchar(50) not null, messagetext varchar(4000), messageprops varchar(4000));
