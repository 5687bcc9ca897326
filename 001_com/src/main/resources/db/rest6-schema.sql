alter table imglib add column if not exists imagename varchar(256);
alter table imglib add column if not exists mimetype varchar(100);
alter table imglib add column if not exists image blob;
alter table imglib add column if not exists imguri varchar(1000);
alter table imglib add column if not exists endpointname varchar(40);
