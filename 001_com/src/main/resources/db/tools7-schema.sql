-- (tools7) Start centers: templates with their presentation XML, the result-set layouts and columns of their portlets, saved queries
create table if not exists sctemplate (sctemplateid bigint not null primary key, name varchar(30), presentation clob, contentuid varchar(50));
create table if not exists layout (layoutid bigint not null primary key, queryapp varchar(30), queryowner varchar(30), queryclausename varchar(50), rowstodisplay integer);
create table if not exists rsconfig (layoutid bigint not null, queryid bigint, querycolumn varchar(50), display smallint default 1, columnorder integer);
create table if not exists query (queryid bigint not null primary key, app varchar(30), clausename varchar(50), owner varchar(30));
create sequence if not exists maxlabelsseq start with 1001;
