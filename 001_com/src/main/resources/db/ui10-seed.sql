-- (ui10) one default-scenario SCHEDACM project (UI10DASH, 901) of user PLANNER (not public: other users' lists stay as they were) with the figures the scheduler dashboard sums:
-- its work order activity (WO 5000), labor hours, YEAR costs, PM forecast costs and a labor transaction of 3.5 hours on 5000 (no line cost: SKDDEMO's cost sums stay as they were)
insert into skdproject (skdprojectid, name, description, usewith, projecttype, scenarioname, dfltscenario, snapshot, orgid, siteid, ispublic, createby, projecalcmethod, pctaskcomp, duration, status) values (901, 'UI10DASH', 'Dashboard project', 'SCHEDACM', 'SCHEDACM', 'UI10DASH', 1, 0, 'EAGLENA', 'BEDFORD', 0, 'PLANNER', 'TASK', 37.5, 8, 'ACTIVE');
insert into skdactivity (skdactivityid, skdprojectid, id, name, objectname, refobjname, objectid) values (9010, 901, 'WORKORDER_5000_BEDFORD_EAGLENA', 'Pump overhaul', 'WORKORDER', 'WORKORDER', 5000);
insert into skdlaborhrs (skdlaborhrsid, skdprojectid, year, timeperiod, craft, plandurlaborhrs, planwplaborhrs) values (9011, 901, '2026', 'YEAR', 'MECH', 8, 6);
insert into skdcost (skdprojectid, timeperiod, year, sestmatcost, amatcost, sestservcost, aservcost, sesttoolcost, atoolcost, sesttotalcost, atotalcost) values (901, 'YEAR', '2026', 100, 80, 50, 45, 10, 12, 460, 382);
insert into skdpmfocost (skdprojectid, timeperiod, year, totalmatcost, totalservcost, totaltoolcost, totalcost) values (901, 'YEAR', '2026', 120, 5, 20, 145);
insert into labtrans (labtransid, refwo, siteid, startdate, regularhrs) values (9012, '5000', 'BEDFORD', TIMESTAMP '2026-12-14 08:00:00', 3.5);
