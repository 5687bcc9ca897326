-- (skd12) PM activities of a SCHEDULER project (objservice/pm/PMActivityDataManager): the PM columns it reads, the PM
-- hierarchy (pmancestor), the project's copies of the PM forecasts (skdpmforecast/skdpmforecastjp: skdprojectid plus the
-- columns of pmforecast/pmforecastjp, which the manager copies column by column) and workorder.pmnum (the manager selects
-- pmnum from every queried object); the PM's own columns its activity is loaded from (segments, date/meter) and
-- workorder.pmduedate (read when the activity is saved); jobtool for the PM rotating-tool pair.
alter table pm add column if not exists parent varchar(20);
alter table pm add column if not exists rowstamp bigint default 0;
alter table workorder add column if not exists pmnum varchar(20);
create table if not exists pmancestor (pmnum varchar(20), siteid varchar(8), orgid varchar(8), ancestor varchar(20), hierarchylevels integer);
alter table pmforecast add column if not exists ltdpmcounter integer;
alter table jobplan add column if not exists jpduration decimal(10,2);
alter table pmforecastjp add column if not exists orgid varchar(8);
alter table pmforecastjp add column if not exists jpnum varchar(10);
alter table pmforecastjp add column if not exists route varchar(10);
alter table pmforecastjp add column if not exists ltdpmcounter integer;
create table if not exists skdpmforecast (skdprojectid bigint, pmnum varchar(20), siteid varchar(8), forecastseqno integer, forecastdate timestamp, ltdpmcounter integer);
create table if not exists skdpmforecastjp (skdprojectid bigint, pmforecastjpid bigint, pmnum varchar(20), siteid varchar(8), forecastseqno integer, totallabhrs decimal(15,2), totallabcost decimal(15,2), totalmatcost decimal(15,2), totaltoolcost decimal(15,2), totalservcost decimal(15,2), orgid varchar(8), jpnum varchar(10), route varchar(10), ltdpmcounter integer);
create table if not exists jobtool (jobitemid bigint, jpnum varchar(10), itemnum varchar(30), itemsetid bigint, siteid varchar(8), orgid varchar(8), itemqty decimal(15,2), toolhrs decimal(15,2), rowstamp bigint default 0);
alter table pm add column if not exists lockforecast smallint default 0;
alter table pm add column if not exists targstarttime timestamp;
alter table pm add column if not exists frequency integer;
alter table pm add column if not exists nextdate timestamp;
alter table pm add column if not exists usetargetdate smallint default 0;
alter table pm add column if not exists reforecast smallint default 0;
create table if not exists pmmeter (pmmeterid bigint, pmnum varchar(20), siteid varchar(8), metername varchar(10));
alter table workorder add column if not exists pmduedate timestamp;
