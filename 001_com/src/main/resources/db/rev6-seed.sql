-- The workflow notification dialog's template field class and the template's recipients by kind.
update maxattribute set classname = 'psdi.workflow.virtual.FldTempTemplateID' where objectname = 'NOTIFICATIONWF' and attributename = 'TEMPLATEID';
insert into maxrelationship (parent, name, child, whereclause) values ('COMMTEMPLATE', 'COMMTMPLT_SENDTOROLE', 'COMMTMPLTSENDTO', 'templateid = :templateid and type = ''ROLE''');
insert into maxrelationship (parent, name, child, whereclause) values ('COMMTEMPLATE', 'COMMTMPLT_SENDTOPERSON', 'COMMTMPLTSENDTO', 'templateid = :templateid and type = ''PERSON''');
insert into maxrelationship (parent, name, child, whereclause) values ('COMMTEMPLATE', 'COMMTMPLT_SENDTOGROUP', 'COMMTMPLTSENDTO', 'templateid = :templateid and type = ''GROUP''');
insert into maxrelationship (parent, name, child, whereclause) values ('COMMTEMPLATE', 'COMMTMPLT_SENDTOEMAIL', 'COMMTMPLTSENDTO', 'templateid = :templateid and type = ''EMAIL''');
-- A BIM session's target facility (field class FldExportFacilityId), the project's sessions; session type 2 is a merge (as the field class reads it).
insert into maxattribute (objectname, attributename, columnname, maxtype, length, classname) values ('BIMSESSION', 'TARGETFACILITY', 'TARGETFACILITY', 'UPPER', 12, 'psdi.app.bim.project.FldExportFacilityId');
insert into maxrelationship (parent, name, child, whereclause) values ('BIMPROJECT', 'BIMSESSION', 'BIMSESSION', 'bimprojectid = :bimprojectid');
insert into synonymdomain (domainid, maxvalue, value, defaults, description) values ('BIMSESSIONTYPE', 'MERGE', '2', 1, 'Merge');
