-- Rows the server's start needs.
insert into maxservice (servicename, classname, active, initorder) values ('SECURITY', 'psdi.security.SecurityService', 1, 1);
insert into oslcspdefn (providerobjname, titleattr, descriptionattr, idattr) values ('WORKORDER', 'wonum', 'description', 'workorderid');
