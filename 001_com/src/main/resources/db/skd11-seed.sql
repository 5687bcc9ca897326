-- (skd11) a project's cost forecast through its own sets (SKDPROJECT -> SKDCOST, SKDPMFOCOST); the TIMEPERIOD values the
-- sets give their week, month and year rows; SKDDEMO's (101) task estimates and the transactions booked against its tasks.
insert into maxobject (objectname, classname, entityname, description) values ('SKDCOST', 'com.ibm.tivoli.maximo.skd.app.SKDCostSet', 'SKDCOST', 'Scheduler project cost');
insert into maxobject (objectname, classname, entityname, description) values ('SKDPMFOCOST', 'com.ibm.tivoli.maximo.skd.app.SKDPMFOCostSet', 'SKDPMFOCOST', 'Scheduler project PM forecast cost');
insert into maxrelationship (parent, name, child, whereclause) values ('SKDPROJECT', 'SKDCOST', 'SKDCOST', 'skdprojectid = :skdprojectid');
insert into maxrelationship (parent, name, child, whereclause) values ('SKDPROJECT', 'SKDPMFOCOST', 'SKDPMFOCOST', 'skdprojectid = :skdprojectid');
insert into synonymdomain (domainid, maxvalue, value, defaults) values ('TIMEPERIOD', '1', 'JAN', 1), ('TIMEPERIOD', '2', 'FEB', 1), ('TIMEPERIOD', '3', 'MAR', 1), ('TIMEPERIOD', '4', 'APR', 1), ('TIMEPERIOD', '5', 'MAY', 1), ('TIMEPERIOD', '6', 'JUN', 1), ('TIMEPERIOD', '7', 'JUL', 1), ('TIMEPERIOD', '8', 'AUG', 1), ('TIMEPERIOD', '9', 'SEP', 1), ('TIMEPERIOD', '10', 'OCT', 1), ('TIMEPERIOD', '11', 'NOV', 1), ('TIMEPERIOD', '12', 'DEC', 1), ('TIMEPERIOD', '13', 'WEEK', 1), ('TIMEPERIOD', '14', 'YEAR', 1);
update workorder set estlabcost = 100, estmatcost = 40, estservcost = 0, esttoolcost = 10, estatapprlabcost = 100, estatapprmatcost = 40, estatapprservcost = 0, estatapprtoolcost = 10 where workorderid = 5010;
update workorder set estlabcost = 200, estmatcost = 60, estservcost = 50, esttoolcost = 0, estatapprlabcost = 200, estatapprmatcost = 60, estatapprservcost = 50, estatapprtoolcost = 0 where workorderid = 5020;
insert into labtrans (labtransid, refwo, siteid, startdate, linecost) values (5101, '5000-10', 'BEDFORD', TIMESTAMP '2026-12-14 08:00:00', 90);
insert into labtrans (labtransid, refwo, siteid, startdate, linecost) values (5102, '5000-20', 'BEDFORD', TIMESTAMP '2026-12-14 10:00:00', 180);
insert into matusetrans (matusetransid, refwo, siteid, actualdate, linecost) values (5101, '5000-20', 'BEDFORD', TIMESTAMP '2026-12-14 10:30:00', 55);
insert into servrectrans (servrectransid, refwo, siteid, enterdate, loadedcost) values (5101, '5000-20', 'BEDFORD', TIMESTAMP '2026-12-14 13:00:00', 45);
insert into tooltrans (tooltransid, refwo, siteid, enterdate, linecost) values (5101, '5000-10', 'BEDFORD', TIMESTAMP '2026-12-14 09:00:00', 12);
