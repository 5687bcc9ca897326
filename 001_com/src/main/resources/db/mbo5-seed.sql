insert into maxservice (servicename, classname, active, initorder) values ('WEATHER', 'com.ibm.tivoli.maximo.weather.WeatherAPIService', 1, 40);
insert into maxrelationship (parent, name, child, whereclause) values ('WEATHERORG', 'WEATHERENDPOINT', 'WEATHERENDPOINT', 'org = :org');
insert into maxobject (objectname, classname, entityname, description) values ('PERSON', 'psdi.app.person.PersonSet', 'PERSON', 'Person');
insert into maxobject (objectname, classname, entityname, description) values ('COMMLOG', 'psdi.common.commlog.CommLogSet', 'COMMLOG', 'Communication log');
insert into maxrelationship (parent, name, child, whereclause) values ('WFASSIGNMENT', 'ASSIGNEE', 'PERSON', 'personid = :assigncode');
insert into maxobject (objectname, classname, entityname, description) values ('ACTION', 'psdi.common.action.ActionSet', 'ACTION', 'Action');
insert into action (actionid, action, type, value, parameter, objectname) values (9501, 'MFMAILSEND', 'CUSTOM', 'com.ibm.tivoli.maximo.mfmail.MfMailWFSender', 'A', 'WFASSIGNMENT');
insert into maxobject (objectname, classname, entityname, description) values ('INBOUNDCOMM', 'psdi.common.emailstner.InboundCommSet', 'INBOUNDCOMM', 'Inbound mail');
insert into action (actionid, action, type, value, parameter, objectname) values (9502, 'MFMAILRECV', 'CUSTOM', 'com.ibm.tivoli.maximo.mfmail.MfMailWFHandler', null, 'INBOUNDCOMM');
