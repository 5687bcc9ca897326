-- (skd10) SCHEDULER data managers beyond the work-order ones: rotating tools (the rows psdi/scheduler/en/V7510_116 adds:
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
