-- Tables written or read by the 006_com com.velvora.app bizlets.
-- Platform class methods run by AmarInterpreter.explain("!ClassName.MethodName(args)") (MethodType Bizlet: MethodCode is the bizlet class; MethodArgs names the attributes the arguments are set under).
-- Script scenarios: the bizlet that initialises the interpreter's memory (AmarInterpreter.initMemory).
merge into CLASS_METHOD (ClassName, MethodName, MethodType, ReturnType, MethodArgs, MethodCode) key (ClassName, MethodName) values
 ('规则组', '执行', 'Bizlet', 'String', 'String RSID', 'com.velvora.scen.run.RunRuleSet'),
 ('规则组', '参数执行', 'Bizlet', 'String', 'String RSID,String Params', 'com.velvora.scen.run.RunRuleParamter'),
 ('CBBusinessManage', 'InsertRiskAlarm', 'Bizlet', 'String', 'String ObjectNo,String ObjectType,String ApplyType,String UserID', 'com.velvora.app.lending.bizlets.InsertRiskAlarm'),
 ('CBBusinessManage', 'InitializeSWFXCheckFlow', 'Bizlet', 'String', 'String ObjectNo,String ObjectType,String ApplyType,String UserID,String Flag', 'com.velvora.app.lending.bizlets.InitializeSWFXCheckFlow'),
 ('CBBusinessManage', 'SendMailAction', 'Bizlet', 'String', 'String ObjectType,String ObjectNo,String PhaseNo', 'com.velvora.app.lending.bizlets.SendMailAction'),
 ('CBBusinessManage', 'CalcNormalBalance', 'Bizlet', 'String', 'String ContractSerialNo', 'com.velvora.app.lending.bizlets.CalcNormalBalance'),
 ('CBBusinessManage', 'KeyMsgChangeSaving', 'Bizlet', 'String', 'String objectNo,String objecttype,String templateNo,String flowno,String phaseno,String modifyuserid', 'com.velvora.app.lending.bizlets.KeyMsgChangeSaving');
-- Flows (workflow bizlets), credit lines, law cases.
-- Tables other parts also name: created if missing, then the columns the 006 app bizlets name added if missing.
-- Field mappings of the copy bizlets (CopyUnit): DataTo column <- DataFrom expression, by ObjectType.
-- Contract documents and seals (EDocument, BuildEDocument, stamper bizlets).
-- Credit reports parsed from HTML (crq) and read back for upload (IcrReportData2DSPS).
-- Business-rule checks (LogicCheck): object type -> main table and key.
-- Archives, batch imports, rates.
