-- (skd12) the PM activity manager of SCHEDULER projects (data group PM, SKDACTIVITY PM) and a demonstration PM on SKDDEMO (101):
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
