-- Stand-in database: the host system's tables, with only the columns the calibration scripts
-- read and write, its metadata, and a small installed base to upgrade. It loads in HSQLDB's
-- Oracle, SQL Server and DB2 syntax modes.
create table organization (orgid varchar(8));
create table worktype (worktype varchar(5), wtypedesc varchar(50), promptfail smallint, promptdown smallint,
  orgid varchar(8), woclass varchar(16), worktypeid integer, type varchar(10));
create table maxvars (varname varchar(18), varvalue varchar(512), orgid varchar(8), siteid varchar(8), maxvarsid integer);
create table autokey (prefix varchar(10), seed integer, orgid varchar(8), siteid varchar(8), autokeyname varchar(40),
  setid varchar(8), langcode varchar(4), autokeyid integer);
create table maxsequence (tbname varchar(30), name varchar(30), sequencename varchar(30), maxreserved integer);
create table sigoption (app varchar(10), optionname varchar(25), description varchar(100), esigenabled smallint,
  visible smallint, alsogrants varchar(254), alsorevokes varchar(254), prerequisite varchar(254), sigoptionid integer,
  langcode varchar(4), hasld smallint);
create table applicationauth (groupname varchar(30), app varchar(10), optionname varchar(25), applicationauthid integer);
create table maxgroup (groupname varchar(30));
create table maxmenu (menutype varchar(10), moduleapp varchar(10), position integer, subposition integer,
  elementtype varchar(10), keyvalue varchar(30), headerdescription varchar(100), url varchar(254), visible smallint,
  image varchar(100), accesskey varchar(1), tabdisplay varchar(20), maxmenuid integer);
create table maxsysindexes (name varchar(30), tbname varchar(30));
create table maxsyskeys (ixname varchar(30), colname varchar(30), colseq integer);
create table maxattributecfg (objectname varchar(30), attributename varchar(50), maxtype varchar(8), length integer,
  scale integer, required smallint, sameasobject varchar(30), sameasattribute varchar(50));
create table maxview (viewname varchar(30), viewselect varchar(1000));

create table item (itemnum varchar(30));
create table wpeditsetting (orgid varchar(8));
create table tooltrans (itemnum varchar(30));
create table workorder (wonum varchar(10));
create table asset (assetnum varchar(12));
create table inventory (itemnum varchar(30), modelnum varchar(30));
create table pluscassetstatus (assetnum varchar(12), changeby varchar(18), memo varchar(50));
create table pluscdsinstr (dsplannum varchar(10), revisionnum integer, assetfunction integer, description varchar(100));
create table pluscspotcheck (description varchar(100));
create table pluscwods (description varchar(100));
create table pluscwodsinstr (description varchar(100));
create table plusdsplan (dsplannum varchar(10), description varchar(100), revcomments varchar(254));
create table pluscdsassetlink (assetdescription varchar(100));
create table pluscdspoint (pointdescription varchar(100));

create view woactivity as select * from workorder;
create view wochange as select * from workorder;
create view worelease as select * from workorder;
create view serviceitems as select * from item;
create view toolitem as select * from item;
create view toolinv as select * from inventory;
create view assetcust as select * from asset;
insert into maxview values ('WOACTIVITY', 'select * from workorder');
insert into maxview values ('WOCHANGE', 'select * from workorder');
insert into maxview values ('WORELEASE', 'select * from workorder');
insert into maxview values ('SERVICEITEMS', 'select * from item');
insert into maxview values ('TOOLITEM', 'select * from item');
insert into maxview values ('TOOLINV', 'select * from inventory');
insert into maxview values ('ASSETCUST', 'select * from asset');

create sequence worktypeseq start with 100;
create sequence autokeyseq start with 100;
create sequence maxvarsseq start with 100;
create sequence sigoptionseq start with 100;
create sequence applicationauthseq start with 100;
create sequence maxmenuseq start with 100;
insert into maxsequence values ('WORKTYPE', 'WORKTYPEID', 'WORKTYPESEQ', 2);
insert into maxsequence values ('MAXVARS', 'MAXVARSID', 'MAXVARSSEQ', 2);
insert into maxsequence values ('AUTOKEY', 'AUTOKEYID', 'AUTOKEYSEQ', 2);
insert into maxsequence values ('SIGOPTION', 'SIGOPTIONID', 'SIGOPTIONSEQ', 6);
insert into maxsequence values ('APPLICATIONAUTH', 'APPLICATIONAUTHID', 'APPLICATIONAUTHSEQ', 7);
insert into maxsequence values ('MAXMENU', 'MAXMENUID', 'MAXMENUSEQ', 7);

-- The attribute definitions the scripts name: maxtype, length, scale, required, same-as attribute
insert into maxattributecfg values ('ITEM', 'PLUSCISINHOUSECAL', 'YORN', 1, 0, 0, null, null);
insert into maxattributecfg values ('ITEM', 'PLUSCISMTE', 'YORN', 1, 0, 0, null, null);
insert into maxattributecfg values ('ITEM', 'PLUSCISMTECLASS', 'YORN', 1, 0, 0, null, null);
insert into maxattributecfg values ('WPEDITSETTING', 'PLUSCEDITAFAL', 'YORN', 1, 0, 0, null, null);
insert into maxattributecfg values ('WPEDITSETTING', 'PLUSCEDITDS', 'YORN', 1, 0, 0, null, null);
insert into maxattributecfg values ('WPEDITSETTING', 'PLUSCEDITPOINT', 'YORN', 1, 0, 0, null, null);
insert into maxattributecfg values ('TOOLTRANS', 'PLUSCCOMMENT', 'ALN', 100, 0, 0, null, null);
insert into maxattributecfg values ('TOOLTRANS', 'PLUSCTECHNICIAN', 'UPPER', 30, 0, 0, null, null);
insert into maxattributecfg values ('TOOLTRANS', 'LANGCODE', 'UPPER', 4, 0, 0, null, null);
insert into maxattributecfg values ('TOOLTRANS', 'HASLD', 'YORN', 1, 0, 0, null, null);
insert into maxattributecfg values ('TOOLTRANS', 'PLUSCDUEDATE', 'DATETIME', 10, 0, 0, null, null);
insert into maxattributecfg values ('TOOLTRANS', 'PLUSCTOOLUSEDATE', 'DATE', 4, 0, 0, null, null);
insert into maxattributecfg values ('WORKORDER', 'PLUSCNEXTDATE', 'DATETIME', 10, 0, 0, null, null);
insert into maxattributecfg values ('WORKORDER', 'PLUSCFREQUENCY', 'INTEGER', 12, 0, 0, null, null);
insert into maxattributecfg values ('WORKORDER', 'PLUSCFREQUNIT', 'UPPER', 8, 0, 0, null, null);
insert into maxattributecfg values ('WORKORDER', 'PLUSCISMOBILE', 'YORN', 1, 0, 0, null, null);
insert into maxattributecfg values ('ASSET', 'PLUSCDUEDATE', 'DATETIME', 10, 0, 0, null, null);
insert into maxattributecfg values ('ASSET', 'PLUSCCLASS', 'UPPER', 10, 0, 0, null, null);
insert into maxattributecfg values ('ASSET', 'PLUSCISCONTAM', 'YORN', 1, 0, 0, null, null);
insert into maxattributecfg values ('ASSET', 'PLUSCISCONDESC', 'ALN', 100, 0, 0, null, null);
insert into maxattributecfg values ('ASSET', 'PLUSCISMTE', 'YORN', 1, 0, 0, null, null);
insert into maxattributecfg values ('ASSET', 'PLUSCISINHOUSECAL', 'YORN', 1, 0, 0, null, null);
insert into maxattributecfg values ('ASSET', 'PLUSCISMTECLASS', 'YORN', 1, 0, 0, null, null);
insert into maxattributecfg values ('ASSET', 'PLUSCSUMREAD', 'ALN', 20, 0, 0, null, null);
insert into maxattributecfg values ('ASSET', 'PLUSCSUMSPAN', 'ALN', 20, 0, 0, null, null);
insert into maxattributecfg values ('ASSET', 'PLUSCSUMURV', 'ALN', 20, 0, 0, null, null);
insert into maxattributecfg values ('ASSET', 'PLUSCSUMEU', 'ALN', 20, 0, 0, null, null);
insert into maxattributecfg values ('ASSET', 'PLUSCLOOPNUM', 'UPPER', 20, 0, 0, null, null);
insert into maxattributecfg values ('ASSET', 'PLUSCMODELNUM', 'ALN', 8, 0, 0, null, null);
insert into maxattributecfg values ('ASSET', 'PLUSCOPRGEFROM', 'DECIMAL', 15, 4, 0, null, null);
insert into maxattributecfg values ('ASSET', 'PLUSCOPRGETO', 'DECIMAL', 15, 4, 0, null, null);
insert into maxattributecfg values ('ASSET', 'PLUSCSUMDIR', 'ALN', 20, 0, 0, null, null);
insert into maxattributecfg values ('ASSET', 'PLUSCASSETDEPT', 'ALN', 30, 0, 0, null, null);
insert into maxattributecfg values ('ASSET', 'PLUSCOPRGEEU', 'ALN', 20, 0, 0, null, null);
insert into maxattributecfg values ('INVENTORY', 'MODELNUM', 'ALN', 30, 0, 0, null, null);
insert into maxattributecfg values ('PLUSCASSETSTATUS', 'CHANGEBY', 'UPPER', 30, 0, 0, null, null);
insert into maxattributecfg values ('PLUSCASSETSTATUS', 'MEMO', 'ALN', 50, 0, 0, null, null);
insert into maxattributecfg values ('PLUSCDSINSTR', 'ASSETFUNCTION', 'INTEGER', 12, 0, 1, null, null);
insert into maxattributecfg values ('MAXVARS', 'VARVALUE', 'ALN', 512, 0, 0, null, null);
insert into maxattributecfg values ('LONGDESCRIPTION', 'LDTEXT', 'CLOB', 32000, 0, 0, null, null);
insert into maxattributecfg values ('MAXVARINPUT', 'PLUSCACTIVEVAL', null, null, null, 0, 'MAXVARS', 'VARVALUE');
insert into maxattributecfg values ('MAXVARINPUT', 'PLUSCPASTDUEVAL', null, null, null, 0, 'MAXVARS', 'VARVALUE');
insert into maxattributecfg values ('MAXVARINPUT', 'PLUSCTOLWARN', null, null, null, 0, 'MAXVARS', 'VARVALUE');
insert into maxattributecfg values ('MAXVARINPUT', 'PLUSCAUTOSTATUS', null, null, null, 0, 'MAXVARS', 'VARVALUE');
insert into maxattributecfg values ('MAXVARINPUT', 'PLUSCQUALTECH', null, null, null, 0, 'MAXVARS', 'VARVALUE');
insert into maxattributecfg values ('TOOLTRANS', 'PLUSCCOMMENT_LONGDESCRIPTION', null, null, null, 0, 'LONGDESCRIPTION', 'LDTEXT');
insert into maxattributecfg values ('ASCHANGESTATUS', 'PLUSCMEMO', null, null, null, 0, 'PLUSCASSETSTATUS', 'MEMO');
insert into maxattributecfg values ('JOBPLAN', 'USEMBODATA', null, null, null, 0, 'ITEM', 'PLUSCISMTE');
insert into maxattributecfg values ('WORKORDER', 'USEMBODATA', null, null, null, 0, 'ITEM', 'PLUSCISMTE');
insert into maxattributecfg values ('ASSET', 'PLUSCMEMO', null, null, null, 0, 'PLUSCASSETSTATUS', 'MEMO');
insert into maxattributecfg values ('ASSET', 'FROMDATE2', null, null, null, 0, 'WORKORDER', 'PLUSCNEXTDATE');
insert into maxattributecfg values ('ASSET', 'TODATE2', null, null, null, 0, 'WORKORDER', 'PLUSCNEXTDATE');
insert into maxattributecfg values ('ASSET', 'PLUSCISCONDESC_LONGDESCRIPTION', null, null, null, 0, 'LONGDESCRIPTION', 'LDTEXT');
insert into maxattributecfg values ('ASSETCUST', 'PLUSCISCONDESC_LONGDESCRIPTION', null, null, null, 0, 'LONGDESCRIPTION', 'LDTEXT');

-- The installed base
insert into organization values ('EAGLENA');
insert into organization values ('EAGLEUK');
insert into worktype values ('PM', 'Preventive Maintenance', 0, 0, 'EAGLENA', 'WORKORDER', 1, 'NONE');
insert into maxvars values ('DEFLANG', 'EN', null, null, 1);
insert into autokey values (null, 1000, 'EAGLENA', null, 'WORKORDERNUM', null, 'EN', 1);
insert into maxgroup values ('MAXADMIN');
insert into maxgroup values ('PLANNERS');
insert into maxgroup values ('TECHS');
insert into sigoption values ('ASSET', 'READ', 'Access Asset Application', 0, 1, null, null, null, 1, 'EN', 0);
insert into sigoption values ('ASSET', 'SAVE', 'Save Asset', 0, 1, null, null, 'READ', 2, 'EN', 0);
insert into sigoption values ('ASSET', 'MOVE', 'Move Asset''s Location', 1, 1, 'READ', null, 'READ', 3, 'EN', 0);
insert into sigoption values ('TOOL', 'READ', 'Access Tools Application', 0, 1, null, null, null, 4, 'EN', 0);
insert into sigoption values ('TOOL', 'SAVE', 'Save Tool', 0, 1, null, null, 'READ', 5, 'EN', 0);
insert into applicationauth values ('MAXADMIN', 'ASSET', 'READ', 1);
insert into applicationauth values ('MAXADMIN', 'ASSET', 'SAVE', 2);
insert into applicationauth values ('PLANNERS', 'ASSET', 'READ', 3);
insert into applicationauth values ('MAXADMIN', 'TOOL', 'READ', 4);
insert into applicationauth values ('TECHS', 'TOOL', 'READ', 5);
insert into applicationauth values ('TECHS', 'TOOL', 'SAVE', 6);
insert into maxmenu values ('MODULE', 'ASSET', 380, 0, 'APP', 'ASSET', null, null, 1, null, null, null, 1);
insert into maxmenu values ('APPMENU', 'ASSET', 10, 0, 'OPTION', 'SAVE', null, null, 1, null, null, 'ALL', 2);
insert into maxmenu values ('APPMENU', 'ASSET', 20, 0, 'OPTION', 'MOVE', 'Move Asset''s Location', null, 1, 'move.gif', 'M', 'MAIN', 3);
insert into maxmenu values ('MODULE', 'TOOL', 10, 0, 'APP', 'TOOL', null, null, 1, null, null, null, 4);
insert into maxmenu values ('APPMENU', 'TOOL', 10, 0, 'OPTION', 'SAVE', null, null, 1, null, null, 'ALL', 5);
insert into maxmenu values ('TOOLBAR', 'TOOL', 20, 0, 'OPTION', 'SAVE', null, null, 1, 'save.gif', 'S', 'ALL', 6);
insert into pluscassetstatus values ('11430', 'WILSON', null);
insert into pluscdsinstr values ('DS100', 0, 1, 'Pressure gauge');
insert into pluscdsinstr values ('DS100', 1, null, 'Thermometer');
insert into plusdsplan values ('DS100', 'Pressure loop', null);
