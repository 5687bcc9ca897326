-- (tools4) the expression parser service (psdi.common.parse.ParserService), looked up as PARSER
insert into maxservice (servicename, classname, active, initorder) values ('PARSER', 'psdi.common.parse.ParserService', 1, 7);
-- (tools4) the ADDUSER object of the AddUser tool, its user-name title and the texts the tool shows
insert into maxobject (objectname, classname, description) values ('ADDUSER', 'psdi.app.signature.AddUserSet', 'Users to add');
insert into maxattribute (objectname, attributename, maxtype, length, persistent, title) values ('ADDUSER', 'USERNAME', 'UPPER', 30, 0, 'User Name');
insert into maxmessages (msgkey, msggroup, value) values ('error', 'configdb', 'Error');
insert into maxmessages (msgkey, msggroup, value) values ('MSG_BTNOK', 'messagebox', 'OK');
insert into maxmessages (msgkey, msggroup, value) values ('null', 'system', 'is required.');
insert into maxmessages (msgkey, msggroup, value) values ('userexists', 'signature', 'User {0} already exists.');
-- (tools4) the logical relationship object (ERDWithLogicalRelationships stops without it)
insert into maxobject (objectname, classname, entityname, description) values ('LOGICALRELATIONSHIP', null, 'LOGICALRELATIONSHIP', 'Logical relationships between objects');
