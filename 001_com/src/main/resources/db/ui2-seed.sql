insert into maxservice (servicename, classname, active, initorder) values ('WORKORDER', 'psdi.app.workorder.WOService', 1, 45);
insert into maxservice (servicename, classname, active, initorder) values ('SLROUTE', 'com.ibm.tivoli.maximo.slroute.SLRouteService', 1, 46);
insert into maxobject (objectname, classname, entityname, description) values ('ASSIGNMENT', 'psdi.app.workorder.AssignmentSet', 'ASSIGNMENT', 'Work order assignment');
insert into maxrelationship (parent, name, child, whereclause) values ('ASSIGNMENT', 'WORKORDER', 'WORKORDER', 'wonum = :wonum and siteid = :siteid');
insert into maxrelationship (parent, name, child, whereclause) values ('WORKORDER', 'ASSIGNMENT', 'ASSIGNMENT', 'wonum = :wonum and siteid = :siteid');
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9801, 'ASSTAT', 'ASSIGNED', 'ASSIGNED', 1);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9802, 'ASSTAT', 'WAITASGN', 'WAITASGN', 1);
