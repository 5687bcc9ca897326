-- (tools5) Translation toolkit: the translatable column of MAXMESSAGES (mlsupported, in use for other languages) and its key
-- columns (primarykeycolseq), read by psdi.xlate.TDTDBHandler.getXMLtables. Runs after db/tools4-schema.sql (primarykeycolseq).
insert into maxattribute (objectname, attributename, attributeno, columnname, entityname, maxtype, length, persistent, primarykeycolseq) values ('MAXMESSAGES', 'MSGGROUP', 1, 'MSGGROUP', 'MAXMESSAGES', 'UPPER', 40, 1, 1);
insert into maxattribute (objectname, attributename, attributeno, columnname, entityname, maxtype, length, persistent, primarykeycolseq) values ('MAXMESSAGES', 'MSGKEY', 2, 'MSGKEY', 'MAXMESSAGES', 'ALN', 40, 1, 2);
insert into maxattribute (objectname, attributename, attributeno, columnname, entityname, maxtype, length, persistent, localizable, mlsupported, mlinuse) values ('MAXMESSAGES', 'VALUE', 3, 'VALUE', 'MAXMESSAGES', 'ALN', 2000, 1, 1, 1, 1);
-- MAXMESSAGES and its language table: unique columns and the sequence of the language table's id.
insert into maxtable (tablename, uniquecolumnname, langtablename) select 'MAXMESSAGES', 'MAXMESSAGESID', 'L_MAXMESSAGES' from dual where not exists (select 1 from maxtable where tablename = 'MAXMESSAGES');
update maxtable set langtablename = 'L_MAXMESSAGES' where tablename = 'MAXMESSAGES';
insert into maxtable (tablename, uniquecolumnname) values ('L_MAXMESSAGES', 'L_MAXMESSAGESID');
insert into maxsequence (tbname, name, maxreserved, sequencename) values ('L_MAXMESSAGES', 'L_MAXMESSAGESID', 0, 'L_MAXMESSAGESSEQ');
-- The seeded messages get their unique ids (below the 10000 reserved in MAXSEQUENCE); the language rows refer to them.
update maxmessages m set maxmessagesid = (select count(*) from maxmessages x where x.msggroup || '.' || x.msgkey <= m.msggroup || '.' || m.msgkey) where maxmessagesid is null;
