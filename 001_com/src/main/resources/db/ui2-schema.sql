alter table assignment add column if not exists crewworkgroup varchar(254);
