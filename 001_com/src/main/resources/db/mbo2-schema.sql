-- Tables of the business objects, field classes and workflow sets (psdi/app, psdi/workflow, psdi/dm, psdi/plusc).
create table if not exists asyncjobmsg (jobname varchar(30), jobqueuenum varchar(30), msgtype varchar(10), message varchar(4000), emailto varchar(100), userid varchar(30));
create table if not exists pm (pmid bigint not null primary key, pmnum varchar(20) not null, siteid varchar(8), orgid varchar(8), description varchar(100), status varchar(20));
