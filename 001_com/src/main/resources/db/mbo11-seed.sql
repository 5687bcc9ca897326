-- (mbo11) object configuration records and their service
merge into maxservice (servicename, classname, active, initorder) key (servicename) values ('CONFIGURE', 'psdi.app.configure.ConfigureService', 1, 8);
merge into maxobject (objectname, classname, entityname, description, servicename) key (objectname) values ('MAXOBJECTCFG', 'psdi.app.configure.MaxObjectCfgSet', 'MAXOBJECTCFG', 'Object configuration', 'CONFIGURE');
merge into maxobject (objectname, classname, entityname, description, servicename) key (objectname) values ('MAXATTRIBUTECFG', 'psdi.app.configure.MaxAttributeCfgSet', 'MAXATTRIBUTECFG', 'Attribute configuration', 'CONFIGURE');
merge into maxobject (objectname, classname, entityname, description, servicename) key (objectname) values ('MAXVIEWCOLUMNCFG', 'psdi.app.configure.MaxViewColumnCfgSet', 'MAXVIEWCOLUMNCFG', 'View column configuration', 'CONFIGURE');
merge into maxrelationship (parent, name, child, whereclause) key (parent, name) values ('MAXOBJECTCFG', 'MAXATTRIBUTECFG', 'MAXATTRIBUTECFG', 'objectname = :objectname');
merge into maxrelationship (parent, name, child, whereclause) key (parent, name) values ('MAXOBJECTCFG', 'MAXTABLECFG', 'MAXTABLECFG', 'tablename = :entityname');
merge into maxrelationship (parent, name, child, whereclause) key (parent, name) values ('MAXOBJECTCFG', 'MAXTABLE', 'MAXTABLE', 'tablename = :entityname');
merge into maxrelationship (parent, name, child, whereclause) key (parent, name) values ('MAXOBJECTCFG', 'MAXVIEWCFG', 'MAXVIEWCFG', 'viewname = :entityname');
merge into maxrelationship (parent, name, child, whereclause) key (parent, name) values ('MAXOBJECTCFG', 'MAXVIEW', 'MAXVIEW', 'viewname = :entityname');
merge into maxrelationship (parent, name, child, whereclause) key (parent, name) values ('MAXOBJECTCFG', 'MAXVIEWCOLUMNCFG', 'MAXVIEWCOLUMNCFG', 'viewname = :entityname');
merge into maxrelationship (parent, name, child, whereclause) key (parent, name) values ('MAXOBJECTCFG', 'MAXSYSINDEXES', 'MAXSYSINDEXES', 'tbname = :entityname');
insert into numericdomain (numericdomainid, domainid, value, description) values (9101, 'STORAGETYPE', 0, 'System');
insert into synonymdomain (domainid, maxvalue, value, defaults, description, synonymdomainid) values ('SITEORGTYPE', 'SYSTEM', 'SYSTEM', 1, 'System level', 9101);
merge into maxrelationship (parent, name, child, whereclause) key (parent, name) values ('MAXOBJECTCFG', 'VIEWOBJECTS', 'MAXOBJECTCFG', 'extendsobject = :objectname and isview = 1');
-- (mbo11) inbound receipts: the PO service, the receipt object and the receipt object structure with its processing class
merge into maxservice (servicename, classname, active, initorder) key (servicename) values ('PO', 'psdi.app.po.POService', 1, 36);
merge into maxobject (objectname, classname, entityname, description) key (objectname) values ('MATRECTRANS', 'psdi.app.inventory.MatRecTransSet', 'MATRECTRANS', 'Material receipt');
merge into maxrelationship (parent, name, child, whereclause) key (parent, name) values ('MATRECTRANS', 'POLINE', 'POLINE', 'ponum = :ponum and polinenum = :polinenum and revisionnum = :porevisionnum and siteid = :siteid');
merge into maxrelationship (parent, name, child, whereclause) key (parent, name) values ('MATRECTRANS', 'INVUSELINE', 'INVUSELINE', '1 = 0');
merge into maxintobject (intobjectname, usewith, userdefined, description, procclass) key (intobjectname) values ('MXRECEIPT', 'INTEGRATION', 0, 'Receipts', 'psdi.iface.app.rcv.MaxRCVProcess');
insert into maxintobjdetail (intobjectname, objectname, objectorder, processorder, maxintobjdetailid) values ('MXRECEIPT', 'MATRECTRANS', 1, 1, 9101);
insert into synonymdomain (domainid, maxvalue, value, defaults, description, synonymdomainid) values ('ISSUETYP', 'RECEIPT', 'RECEIPT', 1, 'Receipt', 9111);
insert into synonymdomain (domainid, maxvalue, value, defaults, description, synonymdomainid) values ('ISSUETYP', 'RETURN', 'RETURN', 1, 'Return', 9112);
insert into synonymdomain (domainid, maxvalue, value, defaults, description, synonymdomainid) values ('RECEIPTSTATUS', 'COMP', 'COMP', 1, 'Complete', 9113);
insert into synonymdomain (domainid, maxvalue, value, defaults, description, synonymdomainid) values ('RECEIPTSTATUS', 'WINSP', 'WINSP', 1, 'Waiting for inspection', 9114);
