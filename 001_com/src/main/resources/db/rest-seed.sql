-- Rows the REST API's start needs: its routes, its system actions and the user that calls it locally.
insert into apiroute (route, httpmethod, classname, active) values ('os', 'GET', 'com.ibm.tivoli.maximo.oslc.provider.OSGETRouteHandler', 1);
insert into apiroute (route, httpmethod, classname, active) values ('messages', 'GET', 'com.ibm.tivoli.maximo.oslc.provider.MaxMessagesRouteHandler', 1);
insert into apiroute (route, httpmethod, classname, active) values ('bamessages', 'GET', 'com.ibm.tivoli.maximo.oslc.provider.MaxMessagesRouteHandler', 1);
insert into apiroute (route, httpmethod, classname, active) values ('insights', 'GET', 'com.ibm.tivoli.maximo.oslc.provider.InsightsRouteHandler', 1);
insert into apiroute (route, httpmethod, classname, active) values ('members', 'GET', 'com.ibm.tivoli.maximo.oslc.provider.bus.RMIBus', 1);
insert into apiroute (route, httpmethod, classname, active) values ('license', 'GET', 'com.ibm.tivoli.maximo.oslc.provider.bus.RMIBus', 1);
insert into apiroute (route, httpmethod, classname, active) values ('products', 'GET', 'com.ibm.tivoli.maximo.oslc.provider.bus.RMIBus', 1);
insert into apiroute (route, httpmethod, classname, active) values ('version', 'GET', 'com.ibm.tivoli.maximo.oslc.provider.bus.RMIBus', 1);
insert into apiroute (route, httpmethod, classname, active) values ('systeminfo', 'GET', 'com.ibm.tivoli.maximo.oslc.provider.bus.RMIBus', 1);
insert into apirouteprop (route, propname, propvalue) values ('messages', 'cachemaxage', '172800');
insert into restsysaction (name, implclass) values ('addimage', 'com.ibm.tivoli.maximo.oslc.provider.action.AddImageActionHandler');
insert into restsysaction (name, implclass) values ('updateimage', 'com.ibm.tivoli.maximo.oslc.provider.action.UpdateImageActionHandler');
insert into restsysaction (name, implclass) values ('deleteimage', 'com.ibm.tivoli.maximo.oslc.provider.action.DeleteImageActionHandler');
insert into restsysaction (name, implclass) values ('removebookmark', 'com.ibm.tivoli.maximo.oslc.provider.action.RemoveBookmarkActionHandler');
insert into restsysaction (name, implclass) values ('virtualset', 'com.ibm.tivoli.maximo.oslc.provider.action.VirtualMboActionHandler');
insert into restsysaction (name, implclass) values ('wsmethod', 'com.ibm.tivoli.maximo.oslc.provider.action.WebMethodActionHandler');
-- the local caller of the API (password maxadmin, kept as its SHA-256)
insert into maxuser (userid, loginid, personid, status, password) values ('MAXADMIN', 'maxadmin', 'MAXADMIN', 'ACTIVE', 'a11bf1f3c7c86c71f1b756db5d660aa162636bec4bbd9225e7d47dcf8929d7f7');
insert into crontaskdef (crontaskname, classname, description) values ('APICSRFTOKENCLEANUP', 'com.ibm.tivoli.maximo.oslc.provider.ApiCSRFTokenCleanupTask', 'Deletes expired API CSRF tokens');
insert into crontaskinstance (crontaskname, instancename, schedule, active, runasuserid) values ('APICSRFTOKENCLEANUP', 'CLEANUP', '1h', 1, 'MAXADMIN');
