-- Rows the command-line tools start from.
insert into maxsequence (tbname, name, maxreserved, sequencename) values ('MAXPRESENTATION', 'MAXPRESENTATIONID', 100, 'MAXPRESENTATIONSEQ');
insert into maxsequence (tbname, name, maxreserved, sequencename) values ('MAXMESSAGES', 'MAXMESSAGESID', 10000, 'MAXMESSAGESSEQ');
insert into maxsequence (tbname, name, maxreserved, sequencename) values ('MAXLABELS', 'MAXLABELSID', 1000, 'MAXLABELSSEQ');
-- SetAdminMode: the admin mode settings and the sessions told to reload them
insert into maxpropvalue (servername, propname, propvalue) values ('COMMON', 'mxe.adminmode.numsessions', '2');
insert into maxpropvalue (servername, propname, propvalue) values ('COMMON', 'mxe.adminmode', '0');
insert into maxsession (userid, maxsessionuid, issystem) values ('MAXADMIN', 1, 1);
insert into maxsession (userid, maxsessionuid, issystem) values ('WILSON', 2, 0);
-- SetLangName: the CJK languages whose names it writes
insert into language (maxlangcode, languagename) values ('ZH', 'Chinese');
insert into language (maxlangcode, languagename) values ('JA', 'Japanese');
insert into language (maxlangcode, languagename) values ('KO', 'Korean');
-- TestFixReportWriter: the installed test fixes it lists
insert into maxtestfix (product, version, hflevel, aparnum, filenames, remarks, fixeddate, applydate) values ('Base', '7.6.1.0', 'HF01', 'IJ00001', 'psdi/tools/SetAdminMode.class', 'admin mode sessions', timestamp '2026-01-05 10:00:00', timestamp '2026-01-06 09:30:00');
insert into maxtestfix (product, version, hflevel, aparnum, filenames, remarks, fixeddate, applydate) values ('Base', '7.6.1.0', 'HF02', 'IJ00002', 'psdi/util/CloneApp.class', 'clone, with "quotes"', timestamp '2026-02-01 08:00:00', timestamp '2026-02-02 08:00:00');
