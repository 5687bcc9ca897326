-- (tools7) The database key (MAXVARS DBKEY) that psdi.tools.YornToInt compares with the key of the last integrity check
-- (INTEGRITYDBKEY, with INTEGRITYCHECK=PASS): no check result ships, so on a new database the tool refuses until a check is recorded.
insert into maxvars (varname, varvalue) select 'DBKEY', 'MAXIMO' where not exists (select 1 from maxvars where varname = 'DBKEY');
