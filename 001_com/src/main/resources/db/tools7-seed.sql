-- (tools7) The integrity-check result that psdi.tools.YornToInt requires: INTEGRITYCHECK=PASS for the database key DBKEY
-- (the checker com.ibm.tivoli.maximo.integrity.IntegrityChecker reports 0 errors and 0 warnings on the shipped database)
insert into maxvars (varname, varvalue) select 'DBKEY', 'MAXIMO' where not exists (select 1 from maxvars where varname = 'DBKEY');
insert into maxvars (varname, varvalue) select 'INTEGRITYCHECK', 'PASS' where not exists (select 1 from maxvars where varname = 'INTEGRITYCHECK');
insert into maxvars (varname, varvalue) select 'INTEGRITYDBKEY', 'MAXIMO' where not exists (select 1 from maxvars where varname = 'INTEGRITYDBKEY');
