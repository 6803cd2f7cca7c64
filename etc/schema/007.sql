-- 007_com tables. Shared tables: created with their key if missing, then each column the 007 SQL names is added
-- if missing (other parts may have made the table first).

-- Quartz 2.1 job store (etc/quartz.properties, JobStoreTX through com.velvora.quartz.AmarConnectionProvider)
create table if not exists QRTZ_JOB_DETAILS (SCHED_NAME varchar(120) not null, JOB_NAME varchar(200) not null,
  JOB_GROUP varchar(200) not null, DESCRIPTION varchar(250), JOB_CLASS_NAME varchar(250) not null,
  IS_DURABLE boolean not null, IS_NONCONCURRENT boolean not null, IS_UPDATE_DATA boolean not null,
  REQUESTS_RECOVERY boolean not null, JOB_DATA blob, primary key (SCHED_NAME, JOB_NAME, JOB_GROUP));
create table if not exists QRTZ_TRIGGERS (SCHED_NAME varchar(120) not null, TRIGGER_NAME varchar(200) not null,
  TRIGGER_GROUP varchar(200) not null, JOB_NAME varchar(200) not null, JOB_GROUP varchar(200) not null,
  DESCRIPTION varchar(250), NEXT_FIRE_TIME bigint, PREV_FIRE_TIME bigint, PRIORITY integer,
  TRIGGER_STATE varchar(16) not null, TRIGGER_TYPE varchar(8) not null, START_TIME bigint not null, END_TIME bigint,
  CALENDAR_NAME varchar(200), MISFIRE_INSTR smallint, JOB_DATA blob,
  primary key (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP));
create table if not exists QRTZ_SIMPLE_TRIGGERS (SCHED_NAME varchar(120) not null, TRIGGER_NAME varchar(200) not null,
  TRIGGER_GROUP varchar(200) not null, REPEAT_COUNT bigint not null, REPEAT_INTERVAL bigint not null,
  TIMES_TRIGGERED bigint not null, primary key (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP));
create table if not exists QRTZ_CRON_TRIGGERS (SCHED_NAME varchar(120) not null, TRIGGER_NAME varchar(200) not null,
  TRIGGER_GROUP varchar(200) not null, CRON_EXPRESSION varchar(120) not null, TIME_ZONE_ID varchar(80),
  primary key (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP));
create table if not exists QRTZ_SIMPROP_TRIGGERS (SCHED_NAME varchar(120) not null, TRIGGER_NAME varchar(200) not null,
  TRIGGER_GROUP varchar(200) not null, STR_PROP_1 varchar(512), STR_PROP_2 varchar(512), STR_PROP_3 varchar(512),
  INT_PROP_1 int, INT_PROP_2 int, LONG_PROP_1 bigint, LONG_PROP_2 bigint, DEC_PROP_1 numeric(13,4),
  DEC_PROP_2 numeric(13,4), BOOL_PROP_1 boolean, BOOL_PROP_2 boolean,
  primary key (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP));
create table if not exists QRTZ_BLOB_TRIGGERS (SCHED_NAME varchar(120) not null, TRIGGER_NAME varchar(200) not null,
  TRIGGER_GROUP varchar(200) not null, BLOB_DATA blob, primary key (SCHED_NAME, TRIGGER_NAME, TRIGGER_GROUP));
create table if not exists QRTZ_CALENDARS (SCHED_NAME varchar(120) not null, CALENDAR_NAME varchar(200) not null,
  CALENDAR blob not null, primary key (SCHED_NAME, CALENDAR_NAME));
create table if not exists QRTZ_PAUSED_TRIGGER_GRPS (SCHED_NAME varchar(120) not null,
  TRIGGER_GROUP varchar(200) not null, primary key (SCHED_NAME, TRIGGER_GROUP));
create table if not exists QRTZ_FIRED_TRIGGERS (SCHED_NAME varchar(120) not null, ENTRY_ID varchar(95) not null,
  TRIGGER_NAME varchar(200) not null, TRIGGER_GROUP varchar(200) not null, INSTANCE_NAME varchar(200) not null,
  FIRED_TIME bigint not null, PRIORITY integer not null, STATE varchar(16) not null, JOB_NAME varchar(200),
  JOB_GROUP varchar(200), IS_NONCONCURRENT boolean, REQUESTS_RECOVERY boolean,
  primary key (SCHED_NAME, ENTRY_ID));
create table if not exists QRTZ_SCHEDULER_STATE (SCHED_NAME varchar(120) not null, INSTANCE_NAME varchar(200) not null,
  LAST_CHECKIN_TIME bigint not null, CHECKIN_INTERVAL bigint not null, primary key (SCHED_NAME, INSTANCE_NAME));
create table if not exists QRTZ_LOCKS (SCHED_NAME varchar(120) not null, LOCK_NAME varchar(40) not null,
  primary key (SCHED_NAME, LOCK_NAME));
