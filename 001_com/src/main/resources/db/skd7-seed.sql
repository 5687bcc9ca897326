-- (skd7) the status change dialog's object (in memory, on a work order), and person WILSON in group MECHS
insert into maxobject (objectname, classname) values ('WOCHANGESTATUS', 'psdi.app.workorder.virtual.WOChangeStatusSet');
insert into maxattribute (objectname, attributename, length, required, persistent) values ('WOCHANGESTATUS', 'STATUS', 20, 1, 0);
insert into maxattribute (objectname, attributename, length, required, persistent) values ('WOCHANGESTATUS', 'ASOFDATE', 20, 0, 0);
insert into maxattribute (objectname, attributename, length, required, persistent) values ('WOCHANGESTATUS', 'MEMO', 50, 0, 0);
insert into maxattribute (objectname, attributename, length, required, persistent) values ('WOCHANGESTATUS', 'PRINTREPORT', 1, 0, 0);
insert into maxrelationship (parent, name, child, whereclause) values ('WORKORDER', 'WOCHANGESTATUS', 'WOCHANGESTATUS', '');
insert into person (personid, displayname, status) values ('WILSON', 'Mike Wilson', 'ACTIVE');
insert into persongroupteam (persongroupteamid, persongroup, resppartygroup) values (1, 'MECHS', 'WILSON');
