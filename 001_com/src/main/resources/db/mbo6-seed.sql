-- (mbo6) object structures and their objects as business objects
insert into maxobject (objectname, classname, entityname, description) values ('MAXINTOBJECT', 'psdi.iface.app.intobject.MaxIntObjectSet', 'MAXINTOBJECT', 'Object structure');
insert into maxobject (objectname, classname, entityname, description) values ('MAXINTOBJDETAIL', 'psdi.iface.app.intobject.MaxIntObjectDetailSet', 'MAXINTOBJDETAIL', 'Object structure object');
insert into maxrelationship (parent, name, child, whereclause) values ('MAXINTOBJECT', 'MAXINTOBJDETAIL', 'MAXINTOBJDETAIL', 'intobjectname=:intobjectname');
insert into maxrelationship (parent, name, child, whereclause) values ('MAXINTOBJECT', 'DISTINCTOBJDETAIL', 'MAXINTOBJDETAIL', 'intobjectname=:intobjectname');
insert into maxrelationship (parent, name, child, whereclause) values ('MAXINTOBJECT', 'MAXINTOBJCOLS', 'MAXINTOBJCOLS', 'intobjectname=:intobjectname');
insert into maxrelationship (parent, name, child, whereclause) values ('MAXINTOBJDETAIL', 'MAXINTOBJALIAS', 'MAXINTOBJALIAS', 'intobjectname=:intobjectname and objectid=:objectid');
insert into maxrelationship (parent, name, child, whereclause) values ('MAXINTOBJDETAIL', 'MAXRELATIONSHIP_ROS', 'MAXRELATIONSHIP', 'parent=:parentobjname and child=:objectname and name=:relation');
update maxintobject set maxintobjectid = 1 where intobjectname = 'MXASSET';
update maxintobject set maxintobjectid = 2 where intobjectname = 'MXPOUSER';
