-- (ui10) columns the scheduler dashboard (SchedulerDashboardView) reads: the project's percent method, percents, duration, status; labor hours
alter table skdproject add column if not exists projecalcmethod varchar(20);
alter table skdproject add column if not exists pcacthrs decimal(10,2);
alter table skdproject add column if not exists pcphys decimal(10,2);
alter table skdproject add column if not exists pctaskcomp decimal(10,2);
alter table skdproject add column if not exists duration decimal(15,4);
alter table skdproject add column if not exists status varchar(20);
alter table labtrans add column if not exists regularhrs decimal(15,2);
