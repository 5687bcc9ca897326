-- Rows the business objects, field classes and workflow sets of psdi/app, psdi/workflow, psdi/dm, psdi/plusc need.
insert into maxobject (objectname, classname, entityname, description) values ('PM', 'psdi.app.pm.PMSet', 'PM', 'Preventive maintenance');
insert into maxobject (objectname, classname, entityname, description) values ('PMFORECASTGEN', 'psdi.app.pm.virtual.PMForecastGenSet', 'PMFORECASTGEN', 'PM forecast dialog');
insert into maxmessages (msggroup, msgkey, value) values ('pm', 'pmForecastResult', 'PM forecast finished {0}');
insert into maxobject (objectname, entityname, description) values ('BIMPROJECT', 'BIMPROJECT', 'BIM project');
insert into maxattribute (objectname, attributename, columnname, maxtype, length, classname) values ('BIMPROJECT', 'BARCODEATTRIB', 'BARCODEATTRIB', 'ALN', 50, 'psdi.app.bim.project.FldBarCodeAttrib');
insert into maxobject (objectname, classname, entityname, description) values ('WFPROCESS', 'psdi.workflow.WFProcessSet', 'WFPROCESS', 'Workflow process');
insert into maxobject (objectname, classname, description) values ('APPSUPPORT', 'psdi.workflow.virtual.AppSupportSet', 'Workflow support of the applications');
insert into maxrelationship (parent, name, child, whereclause) values ('WFPROCESS', 'APPSUPPORT', 'APPSUPPORT', '');
insert into maxattribute (objectname, attributename, maxtype, length, persistent) values ('APPSUPPORT', 'APP', 'UPPER', 10, 0);
insert into maxattribute (objectname, attributename, maxtype, length, persistent) values ('APPSUPPORT', 'CURRENTSUPPORT', 'ALN', 20, 0);
insert into maxattribute (objectname, attributename, maxtype, length, persistent) values ('APPSUPPORT', 'ADDSUPPORT', 'YORN', 1, 0);
insert into maxmessages (msggroup, msgkey, value) values ('workflow', 'SupportFull', 'Full workflow support');
insert into maxmessages (msggroup, msgkey, value) values ('workflow', 'SupportNone', 'No workflow support');
insert into maxmessages (msggroup, msgkey, value) values ('workflow', 'SupportPartial', 'Partial workflow support');
insert into maxmessages (msggroup, msgkey, value) values ('workflow', 'RemarkWFAsgn', 'Active assignments of {0}: {1}');
insert into maxmessages (msggroup, msgkey, value) values ('workflow', 'RemarkWFTrans', 'Workflow transactions of {0}: {1}');
insert into maxmessages (msggroup, msgkey, value) values ('workflow', 'RemarkWFMap', 'Workflow map of {0}');
insert into maxmessages (msggroup, msgkey, value) values ('workflow', 'RemarkWFToolBar', 'Workflow toolbar of {0}');
