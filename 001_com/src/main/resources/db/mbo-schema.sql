-- Tables of the business objects, formulas and domains (mbo area). Tables other areas may create first are
-- created if missing and given the columns used here.
create table if not exists maxvars (varname varchar(18) not null, varvalue varchar(512), orgid varchar(8), siteid varchar(8));
create table if not exists synonymdomain (domainid varchar(18) not null, maxvalue varchar(50), value varchar(50), defaults smallint default 0, description varchar(100));
alter table synonymdomain add column if not exists synonymdomainid bigint;
alter table synonymdomain add column if not exists siteid varchar(8);
alter table synonymdomain add column if not exists orgid varchar(8);
create table if not exists alndomain (alndomainid bigint, domainid varchar(18) not null, value varchar(254), description varchar(100), siteid varchar(8), orgid varchar(8));
create table if not exists maxdomain (maxdomainid bigint, domainid varchar(18) not null, domaintype varchar(18), description varchar(100));
create table if not exists numericdomain (numericdomainid bigint not null primary key, domainid varchar(18) not null, value decimal(15,4), description varchar(100), siteid varchar(8), orgid varchar(8));
create table if not exists l_numericdomain (l_numericdomainid bigint, ownerid bigint not null, langcode varchar(4), description varchar(100));
create table if not exists numrangedomain (numrangedomainid bigint not null, domainid varchar(18) not null, rangesegment integer, rangeminimum varchar(20), rangemaximum varchar(20), rangeinterval varchar(20), siteid varchar(8), orgid varchar(8));
create table if not exists maxdomvalcond (domainid varchar(18) not null, value varchar(50), conditionnum varchar(25), objectname varchar(30));
create table if not exists maxcondition (conditionnum varchar(25) not null primary key, expression varchar(4000), description varchar(100));
create table if not exists objectformula (objectname varchar(30) not null, formulaname varchar(30) not null, formula varchar(4000), classname varchar(256), primary key (objectname, formulaname));
create table if not exists objectformulacond (objectname varchar(30) not null, formulaname varchar(30) not null, condition varchar(25) not null, formula varchar(4000), evalorder integer default 0);
create table if not exists attrformula (objectname varchar(30) not null, attributename varchar(30) not null, formula varchar(4000), async smallint default 0 not null, primary key (objectname, attributename));
create table if not exists attrformulacond (objectname varchar(30) not null, attributename varchar(30) not null, condition varchar(25) not null, formula varchar(4000), evalorder integer default 0);
create table if not exists meter (meterid bigint not null primary key, metername varchar(18) not null, metertype varchar(16), description varchar(100));
create table if not exists asset (assetid bigint not null primary key, assetnum varchar(25) not null, siteid varchar(8), orgid varchar(8), description varchar(100), status varchar(20), purchaseprice decimal(10,2), replacecost decimal(10,2), totalcost decimal(10,2), nextfaildate timestamp);
create table if not exists assetmeter (assetmeterid bigint not null primary key, assetnum varchar(25) not null, siteid varchar(8), metername varchar(18) not null, lastreading varchar(30), lastreadingdate timestamp);
create table if not exists meterreading (meterreadingid bigint not null primary key, assetnum varchar(25) not null, siteid varchar(8), metername varchar(18) not null, reading decimal(15,2), enterdate timestamp);
create table if not exists maxendpoint (endpointname varchar(18) not null, handlername varchar(18));
create table if not exists maxhandler (handlername varchar(18) not null, handlerclass varchar(256));
create table if not exists maxendpointdtl (endpointname varchar(18) not null, property varchar(50) not null, value varchar(512));
