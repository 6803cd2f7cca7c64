-- 010_bpm: the business hook BizTraceOperate's trace of each workflow step
create table if not exists BPM_BIZ_TRACE (ObjectType varchar(32), ObjectNo varchar(64), ProcInstId varchar(64), ProcDefKey varchar(64), NodeId varchar(64), NextNodeId varchar(200), Action varchar(20), InputTime varchar(32));
