create table if not exists bimproduct (bimproductid bigint, productid bigint not null, orgid varchar(8), classstructureid varchar(20), description varchar(100));
create table if not exists bimdesignspec (bimdesignspecid bigint, productid bigint not null, orgid varchar(8), classstructureid varchar(20), description varchar(100));
create table if not exists bimproductbasespec (bimproductbasespecid bigint, productid bigint not null, orgid varchar(8), classstructureid varchar(20), assetattrid varchar(20), alnvalue varchar(254), numvalue decimal(15,2));
