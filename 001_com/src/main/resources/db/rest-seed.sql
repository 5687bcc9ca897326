-- Rows the REST API's start needs: its routes, its system actions and the user that calls it locally.
insert into apiroute (route, httpmethod, classname, active) values ('os', 'GET', 'com.ibm.tivoli.maximo.oslc.provider.OSGETRouteHandler', 1);
insert into apiroute (route, httpmethod, classname, active) values ('messages', 'GET', 'com.ibm.tivoli.maximo.oslc.provider.MaxMessagesRouteHandler', 1);
insert into apiroute (route, httpmethod, classname, active) values ('bamessages', 'GET', 'com.ibm.tivoli.maximo.oslc.provider.MaxMessagesRouteHandler', 1);
insert into apiroute (route, httpmethod, classname, active) values ('insights', 'GET', 'com.ibm.tivoli.maximo.oslc.provider.InsightsRouteHandler', 1);
insert into apiroute (route, httpmethod, classname, active) values ('apidoc', 'GET', 'com.ibm.tivoli.maximo.oslc.provider.OslcApiDocRouteHandler', 1);
insert into apiroute (route, httpmethod, classname, active) values ('os', 'POST', 'com.ibm.tivoli.maximo.oslc.provider.OSGETRouteHandler', 1);
insert into apirouteprop (route, propname, propvalue) values ('messages', 'cachemaxage', '172800');
insert into restsysaction (name, implclass) values ('addimage', 'com.ibm.tivoli.maximo.oslc.provider.action.AddImageActionHandler');
insert into restsysaction (name, implclass) values ('updateimage', 'com.ibm.tivoli.maximo.oslc.provider.action.UpdateImageActionHandler');
insert into restsysaction (name, implclass) values ('deleteimage', 'com.ibm.tivoli.maximo.oslc.provider.action.DeleteImageActionHandler');
insert into restsysaction (name, implclass) values ('removebookmark', 'com.ibm.tivoli.maximo.oslc.provider.action.RemoveBookmarkActionHandler');
insert into restsysaction (name, implclass) values ('virtualset', 'com.ibm.tivoli.maximo.oslc.provider.action.VirtualMboActionHandler');
insert into restsysaction (name, implclass) values ('wsmethod', 'com.ibm.tivoli.maximo.oslc.provider.action.WebMethodActionHandler');
insert into restsysaction (name, implclass) values ('importfile', 'com.ibm.tivoli.maximo.oslc.provider.action.ImportFileActionHandler');
-- the asset structure takes flat (CSV) files
update maxintobject set flatsupported = 1 where intobjectname = 'MXASSET';
-- the local caller of the API (password maxadmin, kept as its SHA-256)
insert into maxuser (userid, loginid, personid, status, password) values ('MAXADMIN', 'maxadmin', 'MAXADMIN', 'ACTIVE', 'a11bf1f3c7c86c71f1b756db5d660aa162636bec4bbd9225e7d47dcf8929d7f7');
insert into crontaskdef (crontaskname, classname, description) values ('APICSRFTOKENCLEANUP', 'com.ibm.tivoli.maximo.oslc.provider.ApiCSRFTokenCleanupTask', 'Deletes expired API CSRF tokens');
insert into crontaskinstance (crontaskname, instancename, schedule, active, runasuserid) values ('APICSRFTOKENCLEANUP', 'CLEANUP', '1h', 1, 'MAXADMIN');
insert into dummy_table (dummy) values ('X');
-- the resources below a bus member (members/thisserver/<rescontext>)
insert into oslcbusres (rescontext, propertyname, classname, iscollection) values ('pingdb', 'spi:pingdb', 'com.ibm.tivoli.maximo.oslc.provider.bus.PingDBRouteHandler', 0);
insert into oslcbusres (rescontext, propertyname, classname, iscollection) values ('dbmetadata', 'spi:dbmetadata', 'com.ibm.tivoli.maximo.oslc.provider.bus.DBMetadataResourceHandler', 0);
insert into oslcbusres (rescontext, propertyname, classname, iscollection) values ('escalations', 'spi:escalations', 'com.ibm.tivoli.maximo.oslc.provider.bus.EscalationResourceHandler', 1);
insert into oslcbusres (rescontext, propertyname, classname, iscollection) values ('cron', 'spi:cron', 'com.ibm.tivoli.maximo.oslc.provider.bus.CronResourceHandler', 1);
insert into oslcbusres (rescontext, propertyname, classname, iscollection) values ('ldapsearch', 'spi:ldapsearch', 'com.ibm.tivoli.maximo.oslc.provider.bus.LDAPSearchHandler', 0);
insert into oslcbusres (rescontext, propertyname, classname, iscollection) values ('oscacheanalyzer', 'spi:oscacheanalyzer', 'com.ibm.tivoli.maximo.oslc.provider.bus.OSCacheAnalyzerHandler', 0);
-- escalation statuses (the escalation resource reads the ERROR status)
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9301, 'ESCSTATUS', 'ERROR', 'ERROR', 1);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9302, 'ESCSTATUS', 'OK', 'OK', 1);
insert into maxobject (objectname, classname, entityname) values ('IMGLIB', 'psdi.app.system.ImgLibSet', 'IMGLIB');
insert into maxobject (objectname, classname, entityname) values ('BOOKMARK', 'psdi.app.signature.BookmarkSet', 'BOOKMARK');
insert into maxservice (servicename, classname, active, initorder) values ('BUSMEMBER', 'com.ibm.tivoli.maximo.oslc.provider.bus.BusMemberService', 1, 30);
insert into maxvars (varname, varvalue) values ('BASELANGUAGE', 'EN');
insert into crontaskdef (crontaskname, classname, description) values ('NOTFCLEANUP', 'com.ibm.tivoli.maximo.notification.NotfCleanupCronTask', 'Deletes old user notifications');
insert into crontaskinstance (crontaskname, instancename, schedule, active, runasuserid) values ('NOTFCLEANUP', 'CLEANUP', '1h', 1, 'MAXADMIN');
insert into crontaskparam (crontaskname, instancename, parameter, value) values ('NOTFCLEANUP', 'CLEANUP', 'PURGETIME', '30D');
-- interaction records and group applications (consumer/app/interaction)
insert into maxobject (objectname, classname) values ('OSLCINTERACTION', 'com.ibm.tivoli.maximo.oslc.consumer.app.interaction.OslcInteractionSet');
insert into maxobject (objectname, classname) values ('OSLCINTGRPAPPS', 'com.ibm.tivoli.maximo.oslc.consumer.app.interaction.OslcInteractionGroupAppsSet');
insert into maxrelationship (parent, name, child, whereclause) values ('OSLCINTGROUP', 'OSLCINTGRPAPPS', 'OSLCINTGRPAPPS', 'intgroupname = :intgroupname');
insert into maxrelationship (parent, name, child, whereclause) values ('OSLCINTGROUP', 'OSLCINTGRPMEMBERS', 'OSLCINTGRPMEMBERS', 'intgroupname = :intgroupname');
insert into maxrelationship (parent, name, child, whereclause) values ('OSLCINTGRPAPPS', 'OSLCINTGRPAPPMENU', 'OSLCINTGRPAPPMENU', 'intgroupname = :intgroupname and appname = :appname');
-- the provider migration's package definition OSLCPROVIDER: one configuration group OSLCPROVIDER whose
-- objects are the structures OslcProviderMigrator gives where clauses; the package objects and relationships the migration uses
insert into maxobject (objectname, classname) values ('DMPACKAGEDEF', 'psdi.dm.DMPackageDefSet');
insert into maxobject (objectname, classname) values ('DMPKGSTAGING', 'psdi.dm.pkg.DMPkgStagingSet');
insert into maxrelationship (parent, name, child, whereclause) values ('DMPACKAGEDEF', 'DMPKGCFGGRPDEF', 'DMPKGCFGGRPDEF', 'pkgdefname = :pkgdefname');
insert into maxrelationship (parent, name, child, whereclause) values ('DMPKGCFGGRPDEF', 'DMPKGCFGOBJDEF', 'DMPKGCFGOBJDEF', 'pkgdefname = :pkgdefname and cfgobjgroup = :cfgobjgroup');
insert into maxrelationship (parent, name, child, whereclause) values ('DMPACKAGEDEF', 'DMPACKAGE', 'DMPACKAGE', 'pkgdefname = :pkgdefname');
insert into maxrelationship (parent, name, child, whereclause) values ('DMPACKAGE', 'DMPKGSTAGING', 'DMPKGSTAGING', 'package = :package');
insert into maxrelationship (parent, name, child, whereclause) values ('DMPACKAGE', 'DMPKGDIST', 'DMPKGDIST', 'package = :package');
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (99201, 'DMPACKAGESTATUS', 'CREATED', 'CREATED', 1);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (99202, 'DMPKGPRGSTATUS', 'CREATED', 'CREATED', 1);
insert into dmpackagedef (dmpackagedefid, pkgdefname, source, active) values (1, 'OSLCPROVIDER', 'MXServer', 1);
insert into dmpkgcfggrpdef (dmpkgcfggrpdefid, pkgdefname, cfgobjgroup) values (1, 'OSLCPROVIDER', 'OSLCPROVIDER');
insert into dmpkgcfgobjdef (dmpkgcfgobjdefid, pkgdefname, cfgobjgroup, cfgobject) values (1, 'OSLCPROVIDER', 'OSLCPROVIDER', 'DMMAXENDPOINT');
insert into dmpkgcfgobjdef (dmpkgcfgobjdefid, pkgdefname, cfgobjgroup, cfgobject) values (2, 'OSLCPROVIDER', 'OSLCPROVIDER', 'DMOSLCPROVIDER');
insert into dmpkgcfgobjdef (dmpkgcfgobjdefid, pkgdefname, cfgobjgroup, cfgobject) values (3, 'OSLCPROVIDER', 'OSLCPROVIDER', 'DMOSLCINTERACTION');
insert into dmpkgcfgobjdef (dmpkgcfgobjdefid, pkgdefname, cfgobjgroup, cfgobject) values (4, 'OSLCPROVIDER', 'OSLCPROVIDER', 'DMMAXRELATIONSHIP');
insert into dmpkgcfgobjdef (dmpkgcfgobjdefid, pkgdefname, cfgobjgroup, cfgobject) values (5, 'OSLCPROVIDER', 'OSLCPROVIDER', 'DMMAXAPPS');
insert into dmpkgcfgobjdef (dmpkgcfgobjdefid, pkgdefname, cfgobjgroup, cfgobject) values (6, 'OSLCPROVIDER', 'OSLCPROVIDER', 'DMMAXGROUP');
insert into synonymdomain (domainid, maxvalue, value, defaults) values ('INTUSEWITH', 'MIGRATIONMGR', 'MIGRATIONMGR', 1);
insert into maxintobject (intobjectname, usewith, userdefined) values ('DMMAXENDPOINT', 'MIGRATIONMGR', 0);
insert into maxintobject (intobjectname, usewith, userdefined) values ('DMOSLCPROVIDER', 'MIGRATIONMGR', 0);
insert into maxintobject (intobjectname, usewith, userdefined) values ('DMOSLCINTERACTION', 'MIGRATIONMGR', 0);
insert into maxintobject (intobjectname, usewith, userdefined) values ('DMMAXRELATIONSHIP', 'MIGRATIONMGR', 0);
insert into maxintobject (intobjectname, usewith, userdefined) values ('DMMAXAPPS', 'MIGRATIONMGR', 0);
insert into maxintobject (intobjectname, usewith, userdefined) values ('DMMAXGROUP', 'MIGRATIONMGR', 0);
insert into maxintobjdetail (intobjectname, objectname, objectorder, processorder, userdefined, hierarchypath) values ('DMMAXENDPOINT', 'MAXENDPOINT', 1, 1, 0, 'MAXENDPOINT');
insert into maxintobjdetail (intobjectname, objectname, objectorder, processorder, userdefined, hierarchypath) values ('DMOSLCPROVIDER', 'OSLCPROVIDER', 1, 1, 0, 'OSLCPROVIDER');
insert into maxintobjdetail (intobjectname, objectname, objectorder, processorder, userdefined, hierarchypath) values ('DMOSLCINTERACTION', 'OSLCINTERACTION', 1, 1, 0, 'OSLCINTERACTION');
insert into maxintobjdetail (intobjectname, objectname, objectorder, processorder, userdefined, hierarchypath) values ('DMMAXRELATIONSHIP', 'MAXRELATIONSHIP', 1, 1, 0, 'MAXRELATIONSHIP');
insert into maxintobjdetail (intobjectname, objectname, objectorder, processorder, userdefined, hierarchypath) values ('DMMAXAPPS', 'MAXAPPS', 1, 1, 0, 'MAXAPPS');
insert into maxintobjdetail (intobjectname, objectname, objectorder, processorder, userdefined, hierarchypath) values ('DMMAXGROUP', 'MAXGROUP', 1, 1, 0, 'MAXGROUP');
-- the definition of the PM work order generation cron task (its instance comes with the upgrade seed)
insert into crontaskdef (crontaskname, classname, description) values ('PMWoGenCronTask', 'psdi.app.pm.PMWoGenCronTask', 'Generates work orders from PMs');
