-- Rows the business objects, field classes and workflow sets of psdi/app, psdi/workflow, psdi/dm, psdi/plusc need.
insert into maxobject (objectname, classname, entityname, description) values ('PM', 'psdi.app.pm.PMSet', 'PM', 'Preventive maintenance');
insert into maxobject (objectname, classname, entityname, description) values ('PMFORECASTGEN', 'psdi.app.pm.virtual.PMForecastGenSet', 'PMFORECASTGEN', 'PM forecast dialog');
insert into maxmessages (msggroup, msgkey, value) values ('pm', 'pmForecastResult', 'PM forecast finished {0}');
