-- (tools8) The MAXTYPE domain: the attribute types, read by psdi.tools.GenerateReferenceApplication
insert into alndomain (alndomainid, domainid, value, description) select 9801, 'MAXTYPE', 'ALN', 'Mixed case character' where not exists (select 1 from alndomain where domainid = 'MAXTYPE' and value = 'ALN');
insert into alndomain (alndomainid, domainid, value, description) select 9802, 'MAXTYPE', 'DATE', 'Date only' where not exists (select 1 from alndomain where domainid = 'MAXTYPE' and value = 'DATE');
insert into alndomain (alndomainid, domainid, value, description) select 9803, 'MAXTYPE', 'INTEGER', 'Integer' where not exists (select 1 from alndomain where domainid = 'MAXTYPE' and value = 'INTEGER');
insert into alndomain (alndomainid, domainid, value, description) select 9804, 'MAXTYPE', 'LONGALN', 'Long character' where not exists (select 1 from alndomain where domainid = 'MAXTYPE' and value = 'LONGALN');
insert into alndomain (alndomainid, domainid, value, description) select 9805, 'MAXTYPE', 'UPPER', 'Upper case character' where not exists (select 1 from alndomain where domainid = 'MAXTYPE' and value = 'UPPER');
insert into alndomain (alndomainid, domainid, value, description) select 9806, 'MAXTYPE', 'YORN', 'Yes or no' where not exists (select 1 from alndomain where domainid = 'MAXTYPE' and value = 'YORN');
