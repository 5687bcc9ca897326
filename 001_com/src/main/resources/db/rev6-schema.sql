-- The recipient value of a communication template's recipient rows (read by psdi.workflow.virtual.FldTempTemplateID).
alter table commtmpltsendto add column if not exists sendtovalue varchar(50);
-- The facility and project fields an export session copies from the facility's latest merge session (FldExportFacilityId).
alter table bimsession add column if not exists targetfacility varchar(12);
alter table bimsession add column if not exists mergefacility varchar(12);
alter table bimsession add column if not exists areameasurment varchar(20);
alter table bimsession add column if not exists facilityname varchar(100);
alter table bimsession add column if not exists projectname varchar(100);
alter table bimsession add column if not exists projectdesc varchar(256);
alter table bimsession add column if not exists phase varchar(50);
alter table bimsession add column if not exists sitedesc varchar(100);
alter table bimsession add column if not exists sitename varchar(100);
alter table bimsession add column if not exists uploadtime timestamp;
