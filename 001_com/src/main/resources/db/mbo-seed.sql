-- Rows the business objects and formulas need: the meter types, the domain types and the relationships of assets.
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9001, 'METERTYPE', 'CONTINUOUS', 'CONTINUOUS', 1);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9002, 'METERTYPE', 'GAUGE', 'GAUGE', 1);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9003, 'METERTYPE', 'CHARACTERISTIC', 'CHARACTERISTIC', 1);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9004, 'DOMTYPE', 'NUMERIC', 'NUMERIC', 1);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9005, 'DOMTYPE', 'SYNONYM', 'SYNONYM', 1);
insert into synonymdomain (synonymdomainid, domainid, maxvalue, value, defaults) values (9006, 'DOMTYPE', 'NUMRANGE', 'NUMRANGE', 1);
insert into maxrelationship (parent, name, child, whereclause) values ('ASSET', 'ASSETMETER', 'ASSETMETER', 'assetnum = :assetnum and siteid = :siteid');
insert into maxrelationship (parent, name, child, whereclause) values ('ASSET', 'METERREADINGS', 'METERREADING', 'assetnum = :assetnum and siteid = :siteid');
