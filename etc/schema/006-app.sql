-- Tables written or read by the 006_com com.velvora.app bizlets.
create table if not exists CHECKUP_INFO (SerialNo varchar(32) primary key, ObjectType varchar(32), ObjectNo varchar(32), RelativeSerialNo varchar(32), TaskStatus varchar(10), EventType varchar(10), EventType1 varchar(10), EventDescribe varchar(800), RoleID varchar(32), InputOrgID varchar(32), InputUserID varchar(32), InputDate varchar(10));
-- Platform class methods run by AmarInterpreter.explain("!ClassName.MethodName(args)") (MethodType Bizlet: MethodCode is the bizlet class; MethodArgs names the attributes the arguments are set under).
create table if not exists CLASS_METHOD (ClassName varchar(80), MethodName varchar(80), MethodType varchar(20), ReturnType varchar(20), MethodArgs varchar(800), MethodCode varchar(4000), MethodDescribe varchar(400), primary key (ClassName, MethodName));
-- Script scenarios: the bizlet that initialises the interpreter's memory (AmarInterpreter.initMemory).
create table if not exists SCRIPT_SCENARIO (ScenarioID varchar(80) primary key, ScenarioName varchar(200), InitClass varchar(200));
merge into CLASS_METHOD (ClassName, MethodName, MethodType, ReturnType, MethodArgs, MethodCode) key (ClassName, MethodName) values
 ('规则组', '执行', 'Bizlet', 'String', 'String RSID', 'com.velvora.scen.run.RunRuleSet'),
 ('规则组', '参数执行', 'Bizlet', 'String', 'String RSID,String Params', 'com.velvora.scen.run.RunRuleParamter'),
 ('CBBusinessManage', 'InsertRiskAlarm', 'Bizlet', 'String', 'String ObjectNo,String ObjectType,String ApplyType,String UserID', 'com.velvora.app.lending.bizlets.InsertRiskAlarm'),
 ('CBBusinessManage', 'InitializeSWFXCheckFlow', 'Bizlet', 'String', 'String ObjectNo,String ObjectType,String ApplyType,String UserID,String Flag', 'com.velvora.app.lending.bizlets.InitializeSWFXCheckFlow'),
 ('CBBusinessManage', 'SendMailAction', 'Bizlet', 'String', 'String ObjectType,String ObjectNo,String PhaseNo', 'com.velvora.app.lending.bizlets.SendMailAction'),
 ('CBBusinessManage', 'CalcNormalBalance', 'Bizlet', 'String', 'String ContractSerialNo', 'com.velvora.app.lending.bizlets.CalcNormalBalance'),
 ('CBBusinessManage', 'KeyMsgChangeSaving', 'Bizlet', 'String', 'String objectNo,String objecttype,String templateNo,String flowno,String phaseno,String modifyuserid', 'com.velvora.app.lending.bizlets.KeyMsgChangeSaving');
