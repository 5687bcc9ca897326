insert into maxobject (objectname, classname, entityname, description) values ('MAPMANAGER', 'com.ibm.tivoli.maximo.map.mapman.app.MapManagerSet', 'MAPMANAGER', 'Map configurations');
insert into maxobject (objectname, classname, entityname, description, persistent) values ('ASSIGNCREW', 'com.ibm.tivoli.maximo.amcrew.app.workorder.virtual.AssignCrewSet', 'ASSIGNCREW', 'Assign crew dialog', 0);
insert into maxattribute (objectname, attributename, length, required) values ('ASSIGNCREW', 'CREWWORKGROUP', 254, 0);
insert into maxattribute (objectname, attributename, length, required) values ('ASSIGNCREW', 'AMCREWTYPE', 254, 0);
insert into maxattribute (objectname, attributename, length, required) values ('ASSIGNCREW', 'VENDOR', 254, 0);
insert into maxattribute (objectname, attributename, length, required) values ('ASSIGNCREW', 'FROMDATE', 20, 0);
insert into maxattribute (objectname, attributename, length, required) values ('ASSIGNCREW', 'TODATE', 20, 0);
insert into maxattribute (objectname, attributename, length, required) values ('ASSIGNCREW', 'ASSIGNED', 1, 0);
