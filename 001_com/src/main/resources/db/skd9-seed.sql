-- (skd9) SKDDEMO's (101) calendar: calendar DEFAULT of EAGLENA with the project's shift DAY (08:00-16:00, 8 h, every day
-- from 2026-11-30 to 90 days after the database is made); its labor by default craft on that shift (WILSON and SMITH
-- mechanics, JONES electrician); and the scheduler properties read from the work records: a craft resource's code (CRAFT),
-- a planned labor row's hours (loadLaborHrs) and quantity (loadDataValue).
update skdproject set calnum = 'DEFAULT', shiftnum = 'DAY' where skdprojectid = 101;
insert into calendar (calnum, enddate) values ('DEFAULT', null);
insert into skdprojectshifts (name, orgid, shiftnum) values ('SKDDEMO', 'EAGLENA', 'DAY');
insert into workperiod (calnum, orgid, shiftnum, workdate, starttime, endtime, workhours) select 'DEFAULT', 'EAGLENA', 'DAY', dateadd('DAY', x, date '2026-11-30'), timestamp '1970-01-01 08:00:00', timestamp '1970-01-01 16:00:00', 8 from system_range(0, datediff('DAY', date '2026-11-30', current_date) + 90);
insert into labor (laborid, laborcode, personid, orgid, status) values (2, 'SMITH', 'SMITH', 'EAGLENA', 'ACTIVE');
insert into labor (laborid, laborcode, personid, orgid, status) values (3, 'JONES', 'JONES', 'EAGLENA', 'ACTIVE');
insert into personcal (calnum, personid, shiftnum, orgid) values ('DEFAULT', 'WILSON', 'DAY', 'EAGLENA');
insert into personcal (calnum, personid, shiftnum, orgid) values ('DEFAULT', 'SMITH', 'DAY', 'EAGLENA');
insert into personcal (calnum, personid, shiftnum, orgid) values ('DEFAULT', 'JONES', 'DAY', 'EAGLENA');
insert into laborcraftrate (laborcode, craft, defaultcraft, orgid) values ('WILSON', 'MECH', '1', 'EAGLENA');
insert into laborcraftrate (laborcode, craft, defaultcraft, orgid) values ('SMITH', 'MECH', '1', 'EAGLENA');
insert into laborcraftrate (laborcode, craft, defaultcraft, orgid) values ('JONES', 'ELECT', '1', 'EAGLENA');
insert into skdproperty (skdpropertyid, skdobjectname, propertyname, internal) values (9101, 'SKDRESOURCE', 'CRAFT', 1);
insert into skdproperty (skdpropertyid, skdobjectname, propertyname, internal) values (9102, 'SKDRESERVATION', 'loadLaborHrs', 1);
insert into skdproperty (skdpropertyid, skdobjectname, propertyname, internal) values (9103, 'SKDRESERVATION', 'loadDataValue', 1);
insert into skdpropertymap (skdpropertymapid, skdobjectname, objectname, propertyname, attributename) values (9101, 'SKDRESOURCE', 'CRAFT', 'CRAFT', 'CRAFT');
insert into skdpropertymap (skdpropertymapid, skdobjectname, objectname, propertyname, attributename) values (9102, 'SKDRESERVATION', 'WPLABOR', 'loadLaborHrs', 'LABORHRS');
insert into skdpropertymap (skdpropertymapid, skdobjectname, objectname, propertyname, attributename) values (9103, 'SKDRESERVATION', 'WPLABOR', 'loadDataValue', 'QUANTITY');
