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
-- (skd3) work order classes, read by the large-schedule activity manager to name each staged activity's object
insert into synonymdomain (domainid, maxvalue, value, defaults, description) values ('WOCLASS', 'WORKORDER', 'WORKORDER', 1, 'Work order');
insert into synonymdomain (domainid, maxvalue, value, defaults, description) values ('WOCLASS', 'CHANGE', 'CHANGE', 1, 'Change');
insert into synonymdomain (domainid, maxvalue, value, defaults, description) values ('WOCLASS', 'RELEASE', 'RELEASE', 1, 'Release');
insert into synonymdomain (domainid, maxvalue, value, defaults, description) values ('WOCLASS', 'ACTIVITY', 'ACTIVITY', 1, 'Activity');
insert into woancestor (wonum, ancestor, hierarchylevels, siteid, orgid) values ('5000', '5000', 0, 'BEDFORD', 'EAGLENA');
insert into woancestor (wonum, ancestor, hierarchylevels, siteid, orgid) values ('5000-10', '5000-10', 0, 'BEDFORD', 'EAGLENA');
insert into woancestor (wonum, ancestor, hierarchylevels, siteid, orgid) values ('5000-10', '5000', 1, 'BEDFORD', 'EAGLENA');
insert into woancestor (wonum, ancestor, hierarchylevels, siteid, orgid) values ('5000-20', '5000-20', 0, 'BEDFORD', 'EAGLENA');
insert into woancestor (wonum, ancestor, hierarchylevels, siteid, orgid) values ('5000-20', '5000', 1, 'BEDFORD', 'EAGLENA');
-- (skd3) the work order objects of the other classes read the work order table
insert into maxobject (objectname, classname, entityname, description) values ('WOCHANGE', 'psdi.app.workorder.WOSet', 'WORKORDER', 'Change');
insert into maxobject (objectname, classname, entityname, description) values ('WORELEASE', 'psdi.app.workorder.WOSet', 'WORKORDER', 'Release');
insert into maxobject (objectname, classname, entityname, description) values ('WOACTIVITY', 'psdi.app.workorder.WOSet', 'WORKORDER', 'Activity');
-- (skd4) the optimization application of LABORMOD projects (its input records are LABORMODPARAM rows)
insert into maxrelationship (parent, name, child, whereclause) values ('SKDPROJECT', 'SKDODMAPP', 'SKDODMAPP', 'type = :type');
insert into skdodmapp (skdodmappid, type, inputobj, optscenario) values (1, 'LABORMOD', 'LABORMODPARAM', 'LABORMOD');
insert into maxobject (objectname, classname, entityname, description) values ('PROJECTSCENARIO', 'com.ibm.tivoli.maximo.skd.app.ProjectScenarioSet', 'PROJECTSCENARIO', 'Scheduler project scenario');
insert into maxobject (objectname, classname, entityname, description) values ('LABORMODPARAM', 'com.ibm.tivoli.maximo.skd.app.ProjectScenarioSet', 'LABORMODPARAM', 'Labor optimization input');
-- (rev7) the work order status list's value the demo work orders carry (the scheduler's loaders translate status through it)
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9504, 'WOSTATUS', 'APPR', 'APPR', 1);
