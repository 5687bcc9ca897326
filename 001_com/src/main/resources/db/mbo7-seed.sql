-- (mbo7) a task's comparison rules as related records, and the result options
insert into maxrelationship (parent, name, child, whereclause) values ('RECONTASK', 'RECONTASK_RECONTASKCOMP', 'RECONTASKCOMP', 'taskname=:taskname');
insert into maxrelationship (parent, name, child, whereclause) values ('RECONTASKCOMP', 'RECONTASKCOMP_RECONCOMPRULE', 'RECONCOMPRULE', 'comprulename=:comprulename');
insert into synonymdomain (domainid, maxvalue, value, defaults, description) values ('RECONRSLTOPTION', 'ALL', 'ALL', 1, 'All results');
insert into synonymdomain (domainid, maxvalue, value, defaults, description) values ('RECONRSLTOPTION', 'SUCCESSFUL', 'SUCCESSFUL', 1, 'Successful results');
insert into synonymdomain (domainid, maxvalue, value, defaults, description) values ('RECONRSLTOPTION', 'FAILED', 'FAILED', 1, 'Failed results');
