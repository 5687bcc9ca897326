-- Scheduler (skd area): the SCHEDULER service, its objects' metadata, the scheduler data dictionary for work orders,
-- the usage cron task, and a demonstration project SKDDEMO (id 101) over work order 5000 with tasks 5000-10 and
-- 5000-20 (task 20 follows task 10), each task with planned labor.
insert into maxservice (servicename, classname, active, initorder) values ('SCHEDULER', 'com.ibm.tivoli.maximo.skd.service.SKDAppService', 1, 50);
insert into maxobject (objectname, classname, entityname, description) values ('SKDWORKPLANEXTCAP', 'com.ibm.tivoli.maximo.skd.app.SKDWorkPlanExtCapSet', 'SKDWORKPLANEXTCAP', 'Scheduler external capacity');
insert into maxrelationship (parent, name, child, whereclause) values ('SKDPROJECT', 'SKDACTIVITY', 'SKDACTIVITY', 'skdprojectid = :skdprojectid');
insert into maxrelationship (parent, name, child, whereclause) values ('SKDPROJECT', 'SKDRESERVATION', 'SKDRESERVATION', 'skdprojectid = :skdprojectid');
insert into maxrelationship (parent, name, child, whereclause) values ('SKDOBJECT', 'SKDOBJECTMGR', 'SKDOBJECTMGR', 'skdobjectname = :skdobjectname and objectname = :objectname');
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9501, 'PRECRELTYPE', 'FS', 'FS', 1);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9502, 'PRECRELTYPE', 'SS', 'SS', 1);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9503, 'LABORSTATUS', 'ACTIVE', 'ACTIVE', 1);
insert into skddatagroup (skddatagroupid, groupname, description, title, skdobjectname, groupseq, langcode) values (1, 'WORKORDER', 'Work Orders', 'Work Orders', 'SKDACTIVITY', 1, 'EN');
insert into skddatagroup (skddatagroupid, groupname, description, title, skdobjectname, groupseq, langcode) values (2, 'CRAFT', 'Crafts', 'Crafts', 'SKDRESOURCE', 1, 'EN');
insert into skdobject (skdobjectid, skdobjectname, objectname, sameasobject, datagroupname, objectseq) values (1, 'SKDACTIVITY', 'WORKORDER', 'WORKORDER', 'WORKORDER', 1);
insert into skdobject (skdobjectid, skdobjectname, objectname, sameasobject, datagroupname, objectseq) values (2, 'SKDRESOURCE', 'CRAFT', 'CRAFT', 'CRAFT', 1);
insert into skdobject (skdobjectid, skdobjectname, objectname, sameasobject, datagroupname, objectseq) values (3, 'SKDRESERVATION', 'WPLABOR', 'WPLABOR', 'WORKORDER', 1);
insert into skdobject (skdobjectid, skdobjectname, objectname, sameasobject, datagroupname, objectseq) values (4, 'SKDCONSTRAINT', 'WOTASKRELATION', 'WOTASKRELATION', 'WORKORDER', 1);
insert into skdobjectmgr (skdobjectmgrid, skdobjectname, objectname, purpose, classname, invocationseq) values (1, 'SKDRESOURCE', 'CRAFT', 'CRAFT', 'com.ibm.tivoli.maximo.skd.objservice.WOResourceDataManager', 1);
insert into skdobjectmgr (skdobjectmgrid, skdobjectname, objectname, purpose, classname, invocationseq) values (2, 'SKDRESERVATION', 'WPLABOR', 'WPLABOR', 'com.ibm.tivoli.maximo.skd.objservice.WOReservationDataManager', 1);
insert into skdobjectmgr (skdobjectmgrid, skdobjectname, objectname, purpose, classname, invocationseq) values (3, 'SKDCONSTRAINT', 'WOTASKRELATION', 'WOTASKRELATION', 'com.ibm.tivoli.maximo.skd.objservice.WOConstraintDataManager', 1);
insert into crontaskdef (crontaskname, classname, description) values ('SCHEDULERUSAGE', 'com.ibm.tivoli.maximo.skd.cron.SchedulerUsageCronTask', 'Records the work orders of last month''s saved scheduler projects');
insert into crontaskinstance (crontaskname, instancename, schedule, active, runasuserid) values ('SCHEDULERUSAGE', 'USAGE', '1h', 1, 'MAXADMIN');
insert into craft (craftid, craft, description, orgid) values (1, 'ELECT', 'Electrician', 'EAGLENA');
insert into craft (craftid, craft, description, orgid) values (2, 'MECH', 'Mechanic', 'EAGLENA');
insert into labor (laborid, laborcode, personid, orgid, status) values (1, 'WILSON', 'WILSON', 'EAGLENA', 'ACTIVE');
insert into workorder (workorderid, wonum, parent, taskid, istask, description, status, siteid, orgid, schedstart, schedfinish, estdur) values (5000, '5000', null, null, 0, 'Pump overhaul', 'APPR', 'BEDFORD', 'EAGLENA', TIMESTAMP '2026-12-14 08:00:00', TIMESTAMP '2026-12-14 16:00:00', 8);
insert into workorder (workorderid, wonum, parent, taskid, istask, description, status, siteid, orgid, schedstart, schedfinish, estdur) values (5010, '5000-10', '5000', 10, 1, 'Drain and isolate', 'APPR', 'BEDFORD', 'EAGLENA', TIMESTAMP '2026-12-14 08:00:00', TIMESTAMP '2026-12-14 10:00:00', 2);
insert into workorder (workorderid, wonum, parent, taskid, istask, description, status, siteid, orgid, schedstart, schedfinish, estdur) values (5020, '5000-20', '5000', 20, 1, 'Replace seals', 'APPR', 'BEDFORD', 'EAGLENA', TIMESTAMP '2026-12-14 10:00:00', TIMESTAMP '2026-12-14 14:00:00', 4);
insert into wplabor (wplaboruid, wplaborid, wonum, siteid, orgid, craft, quantity, laborhrs) values (1, 1, '5000-10', 'BEDFORD', 'EAGLENA', 'MECH', 1, 2);
insert into wplabor (wplaboruid, wplaborid, wonum, siteid, orgid, craft, quantity, laborhrs) values (2, 2, '5000-20', 'BEDFORD', 'EAGLENA', 'ELECT', 1, 4);
insert into wotaskrelation (wotaskrelationid, wonum, predwonum, predrefwonum, parentwonum, siteid, orgid, reltype) values (1, '5000-20', '5000-10', '5000-10', '5000', 'BEDFORD', 'EAGLENA', 'FS');
insert into skdproject (skdprojectid, name, description, type, usewith, projecttype, scenarioname, dfltscenario, snapshot, orgid, siteid, startdate, enddate) values (101, 'SKDDEMO', 'Pump overhaul schedule', 'LABORMOD', 'SCHEDULER', 'SCHEDULER', 'SKDDEMO', 1, 0, 'EAGLENA', 'BEDFORD', TIMESTAMP '2026-12-14 00:00:00', TIMESTAMP '2026-12-21 00:00:00');
insert into skdquery (skdqueryid, skdprojectid, skdobjectname, objectname, name, whereclause) values (1, 101, 'SKDACTIVITY', 'WORKORDER', 'PUMPWO', 'wonum in (''5000'', ''5000-10'', ''5000-20'') and siteid = ''BEDFORD''');
insert into maxrelationship (parent, name, child, whereclause) values ('SKDPROJECT', 'SKDACTQUERY', 'SKDQUERY', 'skdprojectid = :skdprojectid and skdobjectname = ''SKDACTIVITY''');
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9505, 'PROJECTTYPE', 'SCHEDULER', 'SCHEDULER', 1);
insert into maxrelationship (parent, name, child, whereclause) values ('SKDPROJECT', 'PROJECTSCENARIO', 'PROJECTSCENARIO', 'skdprojectid = :skdprojectid');
insert into maxrelationship (parent, name, child, whereclause) values ('PROJECTSCENARIO', 'LABORMODPARAM', 'LABORMODPARAM', 'projectscenarioid = :projectscenarioid');
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9506, 'VPRIORITYDIR', 'ASCENDING', 'ASCENDING', 1);
insert into craftskill (craftskillid, craft, skilllevel, orgid, rank) values (1, 'MECH', null, 'EAGLENA', 1);
insert into craftskill (craftskillid, craft, skilllevel, orgid, rank) values (2, 'ELECT', null, 'EAGLENA', 1);
insert into maxrelationship (parent, name, child, whereclause) values ('SKDWORKPLANEXTCAP', 'SKDEXTRACAPACITY', 'SKDEXTRACAPACITY', 'skdprojectid = :skdprojectid');
insert into maxobject (objectname, classname, entityname, description) values ('SKDPROJECT', 'com.ibm.tivoli.maximo.skd.app.SKDProjectSet', 'SKDPROJECT', 'Scheduler project');
insert into maxobject (objectname, classname, entityname, description) values ('SKDQUERY', 'com.ibm.tivoli.maximo.skd.app.SKDQuerySet', 'SKDQUERY', 'Scheduler project query');
insert into skdproject (skdprojectid, name, description, type, usewith, projecttype, scenarioname, dfltscenario, snapshot, orgid, siteid, startdate, enddate) values (102, 'SKDROUTE', 'Weekly route project', 'LABORMOD', 'GRPASSIGN', 'GRPASSIGN', 'SKDROUTE', 1, 0, 'EAGLENA', 'BEDFORD', TIMESTAMP '2026-12-14 09:00:00', TIMESTAMP '2026-12-18 17:00:00');
insert into crontaskdef (crontaskname, classname, description) values ('SLRCREATION', 'com.ibm.tivoli.maximo.skd.app.SLRCreation', 'Moves a route project''s dates and creates its routes');
insert into crontaskinstance (crontaskname, instancename, schedule, active, runasuserid) values ('SLRCREATION', 'WEEKLY', '7d', 1, 'MAXADMIN');
insert into crontaskparam (crontaskname, instancename, parameter, value) values ('SLRCREATION', 'WEEKLY', 'skdprojectname', 'SKDROUTE');
-- work order classes, read by the large-schedule activity manager to name each staged activity's object
insert into synonymdomain (domainid, maxvalue, value, defaults, description) values ('WOCLASS', 'WORKORDER', 'WORKORDER', 1, 'Work order');
insert into synonymdomain (domainid, maxvalue, value, defaults, description) values ('WOCLASS', 'CHANGE', 'CHANGE', 1, 'Change');
insert into synonymdomain (domainid, maxvalue, value, defaults, description) values ('WOCLASS', 'RELEASE', 'RELEASE', 1, 'Release');
insert into synonymdomain (domainid, maxvalue, value, defaults, description) values ('WOCLASS', 'ACTIVITY', 'ACTIVITY', 1, 'Activity');
insert into woancestor (wonum, ancestor, hierarchylevels, siteid, orgid) values ('5000', '5000', 0, 'BEDFORD', 'EAGLENA');
insert into woancestor (wonum, ancestor, hierarchylevels, siteid, orgid) values ('5000-10', '5000-10', 0, 'BEDFORD', 'EAGLENA');
insert into woancestor (wonum, ancestor, hierarchylevels, siteid, orgid) values ('5000-10', '5000', 1, 'BEDFORD', 'EAGLENA');
insert into woancestor (wonum, ancestor, hierarchylevels, siteid, orgid) values ('5000-20', '5000-20', 0, 'BEDFORD', 'EAGLENA');
insert into woancestor (wonum, ancestor, hierarchylevels, siteid, orgid) values ('5000-20', '5000', 1, 'BEDFORD', 'EAGLENA');
-- the work order objects of the other classes read the work order table
insert into maxobject (objectname, classname, entityname, description) values ('WOCHANGE', 'psdi.app.workorder.WOSet', 'WORKORDER', 'Change');
insert into maxobject (objectname, classname, entityname, description) values ('WORELEASE', 'psdi.app.workorder.WOSet', 'WORKORDER', 'Release');
insert into maxobject (objectname, classname, entityname, description) values ('WOACTIVITY', 'psdi.app.workorder.WOSet', 'WORKORDER', 'Activity');
-- the optimization application of LABORMOD projects (its input records are LABORMODPARAM rows)
insert into maxrelationship (parent, name, child, whereclause) values ('SKDPROJECT', 'SKDODMAPP', 'SKDODMAPP', 'type = :type');
insert into skdodmapp (skdodmappid, type, inputobj, optscenario) values (1, 'LABORMOD', 'LABORMODPARAM', 'LABORMOD');
insert into maxobject (objectname, classname, entityname, description) values ('PROJECTSCENARIO', 'com.ibm.tivoli.maximo.skd.app.ProjectScenarioSet', 'PROJECTSCENARIO', 'Scheduler project scenario');
insert into maxobject (objectname, classname, entityname, description) values ('LABORMODPARAM', 'com.ibm.tivoli.maximo.skd.app.ProjectScenarioSet', 'LABORMODPARAM', 'Labor optimization input');
-- the work order status list's value the demo work orders carry (the scheduler's loaders translate status through it)
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9504, 'WOSTATUS', 'APPR', 'APPR', 1);
insert into maxservice (servicename, classname, active, initorder) values ('WORKORDER', 'psdi.app.workorder.WOService', 1, 45);
insert into maxservice (servicename, classname, active, initorder) values ('SLROUTE', 'com.ibm.tivoli.maximo.slroute.SLRouteService', 1, 46);
insert into maxobject (objectname, classname, entityname, description) values ('ASSIGNMENT', 'psdi.app.workorder.AssignmentSet', 'ASSIGNMENT', 'Work order assignment');
insert into maxrelationship (parent, name, child, whereclause) values ('ASSIGNMENT', 'WORKORDER', 'WORKORDER', 'wonum = :wonum and siteid = :siteid');
insert into maxrelationship (parent, name, child, whereclause) values ('WORKORDER', 'ASSIGNMENT', 'ASSIGNMENT', 'wonum = :wonum and siteid = :siteid');
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9801, 'ASSTAT', 'ASSIGNED', 'ASSIGNED', 1);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9802, 'ASSTAT', 'WAITASGN', 'WAITASGN', 1);
-- a project's labor hours (SKDLABORHRS, table in skd-schema.sql) through their own set
insert into maxobject (objectname, classname, entityname, description) values ('SKDLABORHRS', 'com.ibm.tivoli.maximo.skd.app.SKDLaborHrsSet', 'SKDLABORHRS', 'Scheduler project labor hours');
insert into maxrelationship (parent, name, child, whereclause) values ('SKDPROJECT', 'SKDLABORHRS', 'SKDLABORHRS', 'skdprojectid = :skdprojectid');
-- the status change dialog's object (in memory, on a work order), and person WILSON in group MECHS
insert into maxobject (objectname, classname, persistent) values ('WOCHANGESTATUS', 'psdi.app.workorder.virtual.WOChangeStatusSet', 0);
insert into maxattribute (objectname, attributename, length, required, persistent) values ('WOCHANGESTATUS', 'STATUS', 20, 1, 0);
insert into maxattribute (objectname, attributename, length, required, persistent) values ('WOCHANGESTATUS', 'ASOFDATE', 20, 0, 0);
insert into maxattribute (objectname, attributename, length, required, persistent) values ('WOCHANGESTATUS', 'MEMO', 50, 0, 0);
insert into maxattribute (objectname, attributename, length, required, persistent) values ('WOCHANGESTATUS', 'PRINTREPORT', 1, 0, 0);
insert into maxrelationship (parent, name, child, whereclause) values ('WORKORDER', 'WOCHANGESTATUS', 'WOCHANGESTATUS', '');
insert into person (personid, displayname, status) values ('WILSON', 'Mike Wilson', 'ACTIVE');
insert into persongroupteam (persongroupteamid, persongroup, resppartygroup) values (1, 'MECHS', 'WILSON');
-- SKDDEMO's (101) calendar: calendar DEFAULT of EAGLENA with the project's shift DAY (08:00-16:00, 8 h, every day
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
-- a project's cost forecast through its own sets (SKDPROJECT -> SKDCOST, SKDPMFOCOST); the TIMEPERIOD values the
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
-- SCHEDULER data managers beyond the work-order ones: rotating tools (the rows psdi/scheduler/en/V7510_116 adds:
-- data group ROTTOOLS, SKDRESOURCE TOOLITEM, SKDRESERVATION WPTOOL and their ROTTOOL managers) and cost types; and
-- demonstration rows on SKDDEMO (101) for them: rotating tool PUMPLIFT planned on task 5000-10; cost types LABOR and OVERTIME (under LABOR).
insert into skddatagroup (skddatagroupid, groupname, description, title, skdobjectname, groupseq, langcode) values (10001, 'ROTTOOLS', 'Rotating Tools', 'Rotating Tools', 'SKDRESOURCE', 2, 'EN');
insert into skddatagroup (skddatagroupid, groupname, description, title, skdobjectname, groupseq, langcode) values (10002, 'COSTTYPE', 'Cost Types', 'Cost Types', 'SKDRESOURCE', 3, 'EN');
insert into skdobject (skdobjectid, skdobjectname, objectname, sameasobject, datagroupname, objectseq) values (10001, 'SKDRESOURCE', 'TOOLITEM', null, 'ROTTOOLS', 2);
insert into skdobject (skdobjectid, skdobjectname, objectname, sameasobject, datagroupname, objectseq) values (10002, 'SKDRESERVATION', 'WPTOOL', null, 'ROTTOOLS', 2);
insert into skdobject (skdobjectid, skdobjectname, objectname, sameasobject, datagroupname, objectseq) values (10003, 'SKDRESOURCE', 'COSTTYPE', null, 'COSTTYPE', 3);
insert into skdobjectmgr (skdobjectmgrid, skdobjectname, objectname, purpose, classname, invocationseq) values (10001, 'SKDRESOURCE', 'TOOLITEM', 'ROTTOOL', 'com.ibm.tivoli.maximo.skd.objservice.rottool.RotatingToolResourceDataManager', 2);
insert into skdobjectmgr (skdobjectmgrid, skdobjectname, objectname, purpose, classname, invocationseq) values (10002, 'SKDRESERVATION', 'WPTOOL', 'ROTTOOL', 'com.ibm.tivoli.maximo.skd.objservice.rottool.RotatingToolReservationDataManager', 2);
insert into skdobjectmgr (skdobjectmgrid, skdobjectname, objectname, purpose, classname, invocationseq) values (10003, 'SKDRESOURCE', 'COSTTYPE', 'COSTTYPE', 'com.ibm.tivoli.maximo.skd.objservice.costtype.CostTypeResourceDataManager', 3);
insert into maxobject (objectname, entityname, description, uniquecolumnname) values ('TOOLITEM', 'TOOLITEM', 'Tool items', 'ITEMID');
insert into maxobject (objectname, entityname, description, uniquecolumnname) values ('WPTOOL', 'WPTOOL', 'Planned tools', 'WPITEMID');
insert into toolitem (itemid, itemnum, itemsetid, description, rotating) values (10001, 'PUMPLIFT', 1, 'Pump lifting jack', 1);
insert into wptool (wpitemid, wonum, siteid, itemnum, itemsetid, itemqty, hours) values (10001, '5000-10', 'BEDFORD', 'PUMPLIFT', 1, 1, 2);
insert into costtype (costtypeid, costtype, description, parentcost, costseqnum) values (10001, 'LABOR', 'Labor', null, 1);
insert into costtype (costtypeid, costtype, description, parentcost, costseqnum) values (10002, 'OVERTIME', 'Overtime labor', 'LABOR', 2);
insert into maxrelationship (parent, name, child, whereclause) values ('SKDPROJECT', 'SKDWPTOOL', 'SKDQUERY', 'skdprojectid = :skdprojectid and skdobjectname = ''SKDRESERVATION'' and objectname = ''WPTOOL''');
-- the PM activity manager of SCHEDULER projects (data group PM, SKDACTIVITY PM) and a demonstration PM on SKDDEMO (101):
-- PM1200 (active, top of its hierarchy) with one forecast on 16 Dec 2026, selected by the project's PM query.
insert into skddatagroup (skddatagroupid, groupname, description, title, skdobjectname, groupseq, langcode) values (12001, 'PM', 'Preventive Maintenance', 'Preventive Maintenance', 'SKDACTIVITY', 2, 'EN');
insert into skdobject (skdobjectid, skdobjectname, objectname, sameasobject, datagroupname, objectseq) values (12001, 'SKDACTIVITY', 'PM', null, 'PM', 2);
insert into skdobjectmgr (skdobjectmgrid, skdobjectname, objectname, purpose, classname, invocationseq) values (12001, 'SKDACTIVITY', 'PM', 'PM', 'com.ibm.tivoli.maximo.skd.objservice.pm.PMActivityDataManager', 2);
insert into synonymdomain (domainid, maxvalue, value, defaults) values ('PMSTATUS', 'ACTIVE', 'ACTIVE', 1), ('PMSTATUS', 'INACTIVE', 'INACTIVE', 1), ('JOBPLANSTATUS', 'ACTIVE', 'ACTIVE', 1);
insert into pm (pmid, pmuid, pmnum, siteid, orgid, description, status, rowstamp, frequency, nextdate) values (12001, 12001, 'PM1200', 'BEDFORD', 'EAGLENA', 'Pump monthly inspection', 'ACTIVE', 1, 1, TIMESTAMP '2026-12-16 00:00:00');
insert into pmancestor (pmnum, siteid, orgid, ancestor, hierarchylevels) values ('PM1200', 'BEDFORD', 'EAGLENA', 'PM1200', 0);
insert into pmforecast (pmnum, siteid, forecastseqno, forecastdate, ltdpmcounter) values ('PM1200', 'BEDFORD', 1, TIMESTAMP '2026-12-16 00:00:00', 0);
insert into skdquery (skdqueryid, skdprojectid, skdobjectname, objectname, name, whereclause) values (12001, 101, 'SKDACTIVITY', 'PM', 'PUMPPM', 'pmnum = ''PM1200''');
-- The PM rotating-tool pair as psdi/scheduler/en/V7510_116 adds it (SKDRESERVATION JOBTOOL in group ROTTOOLS; SKDRESOURCE TOOLITEM
-- PMROTTOOL and SKDRESERVATION JOBTOOL managers); PM1200's forecast uses job plan JP1200, which plans the rotating tool PUMPLIFT.
insert into skdobject (skdobjectid, skdobjectname, objectname, sameasobject, datagroupname, objectseq) values (12002, 'SKDRESERVATION', 'JOBTOOL', null, 'ROTTOOLS', 3);
insert into skdobjectmgr (skdobjectmgrid, skdobjectname, objectname, purpose, classname, invocationseq) values (12002, 'SKDRESOURCE', 'TOOLITEM', 'PMROTTOOL', 'com.ibm.tivoli.maximo.skd.objservice.rottool.RotatingToolPMResourceDataManager', 3);
insert into skdobjectmgr (skdobjectmgrid, skdobjectname, objectname, purpose, classname, invocationseq) values (12003, 'SKDRESERVATION', 'JOBTOOL', 'ROTTOOL', 'com.ibm.tivoli.maximo.skd.objservice.rottool.RotatingToolPMReservationDataManager', 3);
insert into maxobject (objectname, entityname, description, uniquecolumnname) values ('JOBTOOL', 'JOBTOOL', 'Job plan tools', 'JOBITEMID');
insert into maxrelationship (parent, name, child, whereclause) values ('SKDPROJECT', 'SKDJOBTOOL', 'SKDQUERY', 'skdprojectid = :skdprojectid and skdobjectname = ''SKDRESERVATION'' and objectname = ''JOBTOOL''');
insert into pmforecastjp (pmforecastjpid, pmnum, siteid, orgid, forecastseqno, jpnum, ltdpmcounter, totallabhrs, totallabcost, totalmatcost, totaltoolcost, totalservcost) values (12001, 'PM1200', 'BEDFORD', 'EAGLENA', 1, 'JP1200', 0, 0, 0, 0, 0, 0);
insert into jobtool (jobitemid, jpnum, itemnum, itemsetid, orgid, itemqty, toolhrs, rowstamp) values (12001, 'JP1200', 'PUMPLIFT', 1, 'EAGLENA', 1, 1, 1);
insert into maxrelationship (parent, name, child, whereclause) values ('PM', 'PMMETER', 'PMMETER', 'pmnum = :pmnum and siteid = :siteid');
-- crew data managers of the SCHEDULER service (they run only for crew projects: skdproject.usewith = 'CGRPASSIGN').
-- No upgrade script in the tree seeds their SKDDD rows (psdi/scheduler/en only adds the AMCREWLABPOS/AMCREWWORKZONE integration
-- details, V7520_112/114); names follow the managers' own SQL (objectname 'AMCREW', resources 'CRAFT', reservations 'AMCREWLABOR').
-- Crew project SKDCREW (103) selects crew PUMPCREW: one mechanic position (1/MECH) held by WILSON. The crew queries of
-- CrewActivityDataManager.getOrgQuery compare amcrew.calnum/shiftnum with the project's, so both carry DAY.
insert into skddatagroup (skddatagroupid, groupname, description, title, skdobjectname, groupseq, langcode) values (13001, 'AMCREW', 'Crews', 'Crews', 'SKDACTIVITY', 2, 'EN');
insert into skdobject (skdobjectid, skdobjectname, objectname, sameasobject, datagroupname, objectseq) values (13001, 'SKDACTIVITY', 'AMCREW', null, 'AMCREW', 2);
insert into skdobject (skdobjectid, skdobjectname, objectname, sameasobject, datagroupname, objectseq) values (13002, 'SKDRESERVATION', 'AMCREWLABOR', null, 'AMCREW', 2);
insert into skdobjectmgr (skdobjectmgrid, skdobjectname, objectname, purpose, classname, invocationseq) values (13001, 'SKDACTIVITY', 'AMCREW', 'AMCREW', 'com.ibm.tivoli.maximo.skd.objservice.amcrew.CrewActivityDataManager', 2);
insert into skdobjectmgr (skdobjectmgrid, skdobjectname, objectname, purpose, classname, invocationseq) values (13002, 'SKDRESOURCE', 'CRAFT', 'AMCREW', 'com.ibm.tivoli.maximo.skd.objservice.amcrew.CrewResourceDataManager', 2);
insert into skdobjectmgr (skdobjectmgrid, skdobjectname, objectname, purpose, classname, invocationseq) values (13003, 'SKDRESERVATION', 'AMCREWLABOR', 'AMCREW', 'com.ibm.tivoli.maximo.skd.objservice.amcrew.CrewReservationDataManager', 2);
insert into synonymdomain (domainid, maxvalue, value, defaults, description) values ('CREWSTATUS', 'ACTIVE', 'ACTIVE', 1, 'Active');
insert into amcrew (amcrewid, amcrew, description, amcrewtype, orgid, calnum, shiftnum, status, rowstamp) values (13001, 'PUMPCREW', 'Pump crew', 'PUMP', 'EAGLENA', 'DAY', 'DAY', 'ACTIVE', 1);
insert into amcrewlabpos (amcrewlabposid, amcrew, orgid, position, craft, quantity, rowstamp) values (13001, 'PUMPCREW', 'EAGLENA', 1, 'MECH', 1, 1);
insert into amcrewlabor (amcrewlaborid, amcrew, orgid, position, laborcode, craft, effectivedate, rowstamp) values (13001, 'PUMPCREW', 'EAGLENA', 1, 'WILSON', 'MECH', TIMESTAMP '2026-01-01 00:00:00', 1);
insert into skdproject (skdprojectid, name, description, type, usewith, projecttype, scenarioname, dfltscenario, snapshot, orgid, siteid, calnum, shiftnum, startdate, enddate, startassigndate) values (103, 'SKDCREW', 'Pump crew schedule', 'LABORMOD', 'CGRPASSIGN', 'CGRPASSIGN', 'SKDCREW', 1, 0, 'EAGLENA', 'BEDFORD', 'DAY', 'DAY', TIMESTAMP '2026-12-14 00:00:00', TIMESTAMP '2026-12-21 00:00:00', TIMESTAMP '2026-12-14 00:00:00');
insert into skdquery (skdqueryid, skdprojectid, skdobjectname, objectname, name, whereclause) values (13001, 103, 'SKDACTIVITY', 'AMCREW', 'PUMPCREW', 'amcrew = ''PUMPCREW''');
insert into maxrelationship (parent, name, child, whereclause) values ('LABOR', 'PERSON', 'PERSON', 'personid = :personid');
insert into maxrelationship (parent, name, child, whereclause) values ('LABOR', 'PERSONCAL', 'PERSONCAL', 'personid = :personid and orgid = :orgid');
insert into maxrelationship (parent, name, child, whereclause) values ('LABOR', 'LABORCRAFTRATE', 'LABORCRAFTRATE', 'laborcode = :laborcode and orgid = :orgid');
-- one default-scenario SCHEDACM project (UI10DASH, 901) of user PLANNER (not public: other users' lists stay as they were) with the figures the scheduler dashboard sums:
-- its work order activity (WO 5000), labor hours, YEAR costs, PM forecast costs and a labor transaction of 3.5 hours on 5000 (no line cost: SKDDEMO's cost sums stay as they were)
insert into skdproject (skdprojectid, name, description, usewith, projecttype, scenarioname, dfltscenario, snapshot, orgid, siteid, ispublic, createby, projecalcmethod, pctaskcomp, duration, status) values (901, 'UI10DASH', 'Dashboard project', 'SCHEDACM', 'SCHEDACM', 'UI10DASH', 1, 0, 'EAGLENA', 'BEDFORD', 0, 'PLANNER', 'TASK', 37.5, 8, 'ACTIVE');
insert into skdactivity (skdactivityid, skdprojectid, id, name, objectname, refobjname, objectid) values (9010, 901, 'WORKORDER_5000_BEDFORD_EAGLENA', 'Pump overhaul', 'WORKORDER', 'WORKORDER', 5000);
insert into skdlaborhrs (skdlaborhrsid, skdprojectid, year, timeperiod, craft, plandurlaborhrs, planwplaborhrs) values (9011, 901, '2026', 'YEAR', 'MECH', 8, 6);
insert into skdcost (skdprojectid, timeperiod, year, sestmatcost, amatcost, sestservcost, aservcost, sesttoolcost, atoolcost, sesttotalcost, atotalcost) values (901, 'YEAR', '2026', 100, 80, 50, 45, 10, 12, 460, 382);
insert into skdpmfocost (skdprojectid, timeperiod, year, totalmatcost, totalservcost, totaltoolcost, totalcost) values (901, 'YEAR', '2026', 120, 5, 20, 145);
insert into labtrans (labtransid, refwo, siteid, startdate, regularhrs) values (9012, '5000', 'BEDFORD', TIMESTAMP '2026-12-14 08:00:00', 3.5);
-- scheduler services: a work order's task relations (commit of dependencies); the optimization service (unless a row names
-- it already) and the cron task of a project's scheduled optimization or roll; the PM reforecast action
insert into maxrelationship (parent, name, child, whereclause) values ('WORKORDER', 'WOTASKRELATION', 'WOTASKRELATION', 'wonum = :wonum and siteid = :siteid');
insert into maxservice (servicename, classname, active, initorder) select 'OPTIMIZATION', 'com.ibm.tivoli.maximo.optimization.service.OptimizationService', 1, 60 from dual where not exists (select 1 from maxservice where servicename = 'OPTIMIZATION' or classname = 'com.ibm.tivoli.maximo.optimization.service.OptimizationService');
insert into crontaskdef (crontaskname, classname, description) values ('SKDPROJECTRUN', 'com.ibm.tivoli.maximo.skd.cron.SKDProjectRunCronTask', 'Runs a scheduler project''s scheduled optimization or roll');
insert into skdaction (skdactionid, objectname, skdobjectname, actionname, appletactclass, skdactclass, title, multirec, usewith) values (20001, 'PM', 'SKDACTIVITY', 'REFORECAST', 'com.ibm.tivoli.maximo.skd.applet.skdaction.pm.PMReforecastAppletAction', 'com.ibm.tivoli.maximo.skd.skdaction.pm.PMReforecastSkdAction', 'Reforecast PMs', 1, 'SCHEDULER');
-- scheduler views: the percent-complete methods, the appointment book's labels, the organization's base currency, the cost view's categories, the linear grid's feature object
insert into synonymdomain (domainid, maxvalue, value, defaults, description) values ('PROJECALCMETHOD', 'TASK', 'TASK', 1, 'Tasks completed'), ('PROJECALCMETHOD', 'PHYSICAL', 'PHYSICAL', 1, 'Physical percent complete'), ('PROJECALCMETHOD', 'ACTUAL', 'ACTUAL', 1, 'Actual hours'), ('PROJECALCMETHOD', 'NONE', 'NONE', 1, 'None');
insert into maxmessages (msggroup, msgkey, value) values ('apptbook', 'appointments', 'Appointments'), ('apptbook', 'appt_cell_text', '{{description}} ({{status}})');
insert into organization (organizationid, orgid, basecurrency1) values (101, 'EAGLENA', 'USD');
insert into costtype (costtypeid, costtype, description, parentcost, costseqnum) values (10011, 'COMPARE', 'Compare', null, 10), (10012, 'COMPTOTAL', 'Total', 'COMPARE', 11), (10013, 'COMPTOTLAB', 'Labor', 'COMPARE', 12), (10014, 'COMPMAT', 'Materials', 'COMPARE', 13), (10015, 'COMPSERV', 'Services', 'COMPARE', 14), (10016, 'COMPTOOL', 'Tools', 'COMPARE', 15), (10021, 'ESTIMATED', 'Estimated', null, 20), (10022, 'ESTMAT', 'Materials', 'ESTIMATED', 21), (10023, 'ESTSERV', 'Services', 'ESTIMATED', 22), (10024, 'ESTTOOL', 'Tools', 'ESTIMATED', 23), (10031, 'ACTUAL', 'Actual', null, 30), (10032, 'ACTMAT', 'Materials', 'ACTUAL', 31), (10033, 'ACTSERV', 'Services', 'ACTUAL', 32), (10034, 'ACTTOOL', 'Tools', 'ACTUAL', 33);
insert into maxobject (objectname, entityname, description) values ('ASSETFEATURE', 'ASSETFEATURE', 'Features');
