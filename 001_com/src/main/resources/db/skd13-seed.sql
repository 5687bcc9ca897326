-- (skd13) crew data managers of the SCHEDULER service (they run only for crew projects: skdproject.usewith = 'CGRPASSIGN').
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
