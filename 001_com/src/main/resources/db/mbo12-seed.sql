-- A BIM session's merge facility (field class FldMergeFacilityId: choosing it clears the export fields FldExportFacilityId fills).
insert into maxattribute (objectname, attributename, columnname, maxtype, length, classname) values ('BIMSESSION', 'MERGEFACILITY', 'MERGEFACILITY', 'UPPER', 12, 'psdi.app.bim.project.FldMergeFacilityId');
