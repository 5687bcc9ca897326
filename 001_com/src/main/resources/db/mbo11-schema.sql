-- (mbo11) object configuration (MaxObjectCfg): the table settings a configuration record keeps
alter table maxtablecfg add column if not exists addrowstamp smallint default 1;
alter table maxtablecfg add column if not exists eaudittbname varchar(30);
alter table maxtablecfg add column if not exists isaudittable smallint default 0;
alter table maxtablecfg add column if not exists restoredata smallint default 0;
alter table maxtablecfg add column if not exists storagepartition varchar(30);
alter table maxtablecfg add column if not exists storagetype integer default 0;
alter table maxtablecfg add column if not exists textsearchenabled smallint default 0;
alter table maxtablecfg add column if not exists langtablename varchar(30);
alter table maxtablecfg add column if not exists langcolumnname varchar(30);
alter table maxtablecfg add column if not exists uniquecolumnname varchar(30);
alter table maxtablecfg add column if not exists islangtable smallint default 0;
alter table maxtablecfg add column if not exists trigroot varchar(30);
alter table maxtablecfg add column if not exists contentattribute varchar(50);
-- (mbo11) inbound receipts (MaxRCVProcess): material receipts, and the PO line values a receipt reads
create table if not exists matrectrans (matrectransid bigint not null primary key, ponum varchar(8), polinenum integer, porevisionnum integer, siteid varchar(8), orgid varchar(8), itemnum varchar(30), itemsetid varchar(8), issuetype varchar(20), status varchar(20), statusdate timestamp, transdate timestamp, receiptquantity decimal(15,2), quantity decimal(15,2), acceptedqty decimal(15,2), rejectqty decimal(15,2), conversion decimal(15,4), unitcost decimal(15,2), linecost decimal(15,2), currencyunitcost decimal(15,2), currencylinecost decimal(15,2), externalrefid varchar(10), sourcesysid varchar(10), ownersysid varchar(10), tostoreloc varchar(12), tobin varchar(8), tolot varchar(8), receiptref bigint, belongsto bigint);
alter table poline add column if not exists conversion decimal(15,4) default 1;
alter table poline add column if not exists inspectionrequired smallint default 0;
alter table poline add column if not exists receivedqty decimal(15,2) default 0;
