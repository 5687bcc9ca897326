-- skd6: columns the scheduler project beans read (the dashboard lists public projects)
alter table skdproject add column if not exists ispublic smallint default 0;
