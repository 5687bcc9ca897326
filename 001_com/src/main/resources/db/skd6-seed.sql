-- skd6: a project's labor hours (SKDLABORHRS, table in skd7-schema.sql) through their own set
insert into maxobject (objectname, classname, entityname, description) values ('SKDLABORHRS', 'com.ibm.tivoli.maximo.skd.app.SKDLaborHrsSet', 'SKDLABORHRS', 'Scheduler project labor hours');
insert into maxrelationship (parent, name, child, whereclause) values ('SKDPROJECT', 'SKDLABORHRS', 'SKDLABORHRS', 'skdprojectid = :skdprojectid');
