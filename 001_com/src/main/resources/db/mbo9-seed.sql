-- (mbo9) deployment package object and its status domains (job 12, DMPackage)
insert into maxobject (objectname, classname) values ('DMPACKAGE', 'psdi.dm.pkg.DMPackageSet');
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (99101, 'DMPACKAGESTATUS', 'CREATE_NEW', 'CREATE_NEW', 1);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (99102, 'DMPACKAGESTATUS', 'DEPLOY_INPROGRESS', 'DEPLOY_INPROGRESS', 1);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (99103, 'DMPKGPRGSTATUS', 'CREATE_NEW', 'CREATE_NEW', 1);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (99104, 'DMPKGDIRECTION', 'OUTBOUND', 'OUTBOUND', 1);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (99105, 'DMPKGDIRECTION', 'INBOUND', 'INBOUND', 1);
