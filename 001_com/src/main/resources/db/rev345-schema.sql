create table if not exists reportlabel (reportlabelid bigint not null primary key, resourcename varchar(200), labelkey varchar(200), labelvalue varchar(1000), langcode varchar(4));
create table if not exists l_reportlabel (l_reportlabelid bigint not null primary key, ownerid bigint not null, langcode varchar(4) not null, labelvalue varchar(1000));
