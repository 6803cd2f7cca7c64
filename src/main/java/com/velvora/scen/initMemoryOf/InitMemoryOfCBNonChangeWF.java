/*
 * Loads everything a business-change workflow task needs into one value pool. From the TaskNo
 * attribute it reads the FLOW_TASK row and lets a FLOW_OPINION row override the phase choice. It
 * then uses the task's flow and phase numbers to read FLOW_MODEL, and the task's object number and
 * type to read FLOW_OBJECT and NONCHANGE_INFO. Each row is copied column by column into its own
 * ScriptObject, and the returned ASValuePool holds them under the keys Task, FlowModel, FlowObject
 * and CBNonChange. The queries must run in this order because the later ones are keyed by values
 * taken from the task row.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.ScriptObject;

//初始化场景[业务变更流程]

public class InitMemoryOfCBNonChangeWF extends Bizlet 
{
    /**
     * Expects the TaskNo and CurUserID attributes to be set on this Bizlet before the call. Throws
     * if TaskNo is absent, or if the flow object or the change record cannot be found; a missing
     * task, opinion or model row only leaves that object partly filled or empty.
     */
    @Override
    public Object run(Transaction Sqlca) throws Exception
    {
    	// The returned pool; each loaded ScriptObject is added to it under a fixed key as soon as
    	// it is complete.
    	ASValuePool AS = new ASValuePool();
        String sSql = "";
        ASResultSet rs;
        
        String sTaskNo,sCurUserID,sFlowNo,sPhaseNo,sObjectNo,sObjectType;
        
    	//定义场景中的人员、机构等
        Object CurUser = null;
        Object CurOrg = null;
        
        // Flow and phase numbers start as empty strings, so if no task row is found the FLOW_MODEL
        // query compares both columns against '' rather than against a null.
        sFlowNo = "";
        sPhaseNo = "";
        // Object number and type stay null when no task row exists; escapeSql passes null through,
        // and string concatenation then puts the text null inside the quotes of the FLOW_OBJECT
        // query.
        sObjectNo = null;
        sObjectType = null;
        //定义场景中的业务对象
        Object Task = null;
        Object FlowObject = null;
        Object CBNonChange = null;
        Object FlowModel = null;
        
        // The cast assumes the attribute was stored as a String; any other type fails here with a
        // ClassCastException.
        sTaskNo = (String)this.getAttribute("TaskNo");
        if(sTaskNo == null)
        	throw new Exception("初始化场景时出错：没有接收到参数TaskNo");
        //获得任务记录
    	Task = new ScriptObject();
    	// Only the first matching row is read, so SerialNo is treated as the task's key. The
    	// sFlowNo, sPhaseNo, sObjectNo and sObjectType values captured in this block drive every
    	// later query.
    	rs = Sqlca.getASResultSet("select * from FLOW_TASK where SerialNo = '"+escapeSql(sTaskNo)+"' ");
    	// With no matching row the Task object stays empty but is still stored in the pool further
    	// down.
    	if(rs.next())
    	{
    		//获得流水号
    		((ScriptObject)Task).setAttribute("SERIALNO",rs.getString("SERIALNO"));
    		//获得流程对象
    		sObjectNo = rs.getString("OBJECTNO");
    		((ScriptObject)Task).setAttribute("OBJECTNO",sObjectNo);
    		//获得流程对象类型
    		sObjectType = rs.getString("OBJECTTYPE");
    		((ScriptObject)Task).setAttribute("OBJECTTYPE",sObjectType);
    		//获得关联流水号
    		((ScriptObject)Task).setAttribute("RELATIVESERIALNO",rs.getString("RELATIVESERIALNO"));
    		//获得流程编号
    		sFlowNo = rs.getString("FLOWNO");
    		((ScriptObject)Task).setAttribute("FLOWNO",sFlowNo);
    		//获得流程名称
    		((ScriptObject)Task).setAttribute("FLOWNAME",rs.getString("FLOWNAME"));
    		//获得阶段编号
    		sPhaseNo = rs.getString("PHASENO");
    		((ScriptObject)Task).setAttribute("PHASENO",sPhaseNo);
    		//获得阶段名称
    		((ScriptObject)Task).setAttribute("PHASENAME",rs.getString("PHASENAME"));
    		//获得阶段类型
    		((ScriptObject)Task).setAttribute("PHASETYPE",rs.getString("PHASETYPE"));
    		//获得审批模式
    		((ScriptObject)Task).setAttribute("APPLYTYPE",rs.getString("APPLYTYPE"));
    		//获得用户编号
    		((ScriptObject)Task).setAttribute("USERID",rs.getString("USERID"));
    		//获得用户名称
    		((ScriptObject)Task).setAttribute("USERNAME",rs.getString("USERNAME"));
    		//获得机构编号
    		((ScriptObject)Task).setAttribute("ORGID",rs.getString("ORGID"));
    		//获得机构名称
    		((ScriptObject)Task).setAttribute("ORGNAME",rs.getString("ORGNAME"));
    		//获得任务开始时间
    		((ScriptObject)Task).setAttribute("BEGINTIME",rs.getString("BEGINTIME"));
    		//获得任务结束时间
    		((ScriptObject)Task).setAttribute("ENDTIME",rs.getString("ENDTIME"));
    		//获得阶段选择
    		((ScriptObject)Task).setAttribute("PHASECHOICE",rs.getString("PHASECHOICE"));
    		//获得阶段动作
    		((ScriptObject)Task).setAttribute("PHASEACTION",rs.getString("PHASEACTION"));
    		//获得阶段意见
    		((ScriptObject)Task).setAttribute("PHASEOPINION",rs.getString("PHASEOPINION"));
    		//获得阶段意见
    		((ScriptObject)Task).setAttribute("PHASEOPINION1",rs.getString("PHASEOPINION1"));
    		//获得阶段意见
    		((ScriptObject)Task).setAttribute("PHASEOPINION2",rs.getString("PHASEOPINION2"));
    		//获得阶段意见
    		((ScriptObject)Task).setAttribute("PHASEOPINION3",rs.getString("PHASEOPINION3"));
    		//获得阶段意见
    		((ScriptObject)Task).setAttribute("PHASEOPINION4",rs.getString("PHASEOPINION4"));
    		//获得检查单结果
    		((ScriptObject)Task).setAttribute("CheckListResult",rs.getString("CheckListResult"));
    		//获得自动决策结果
    		((ScriptObject)Task).setAttribute("AutoDecision",rs.getString("AutoDecision"));
    		//获得风险扫描结果
    		((ScriptObject)Task).setAttribute("RiskScanResult",rs.getString("RiskScanResult"));
    	}
    	// Closes the statement before rs is reassigned to the next query, which releases the
    	// cursor for this row.
    	rs.getStatement().close();

		// The opinion table is looked up by the same task serial number as the task row.
		rs = Sqlca.getASResultSet("select * from FLOW_OPINION where SerialNo = '"+escapeSql(sTaskNo)+"' ");
    	//获得任务操作意见
    	if(rs.next())
    	{
    		((ScriptObject)Task).setAttribute("PHASECHOICE",rs.getString("PHASECHOICE"));
    	}
    	// Closes the opinion cursor before the model query reuses rs.
    	rs.getStatement().close();
    	//获得当前用户
    	sCurUserID = (String)this.getAttribute("CurUserID");
    	((ScriptObject)Task).setAttribute("CURUSERID",sCurUserID);
    	
    	// Task is stored only after the opinion override and the current user have been applied,
    	// so the pooled object holds the final values.
    	AS.setAttribute("Task",Task);

       	//获得对应的流程节点模型
       	FlowModel = new ScriptObject();
       	// Flow and phase numbers both come from the task row, so the model is the configuration of
       	// the phase the task is currently in.
       	rs = Sqlca.getASResultSet("select * from FLOW_MODEL where FlowNo = '"+escapeSql(sFlowNo)+"' and PhaseNo='"+escapeSql(sPhaseNo)+"'");
        // Only the first model row is used. If none matches, FlowModel stays empty but is still
        // stored at the end of this block.
        if(rs.next())
        {    
    		//阶段类型
    		((ScriptObject)FlowModel).setAttribute("PHASETYPE",rs.getString("PHASETYPE"));
    		//阶段名称
    		((ScriptObject)FlowModel).setAttribute("PHASENAME",rs.getString("PHASENAME"));
    		//阶段描述
    		((ScriptObject)FlowModel).setAttribute("PHASEDESCRIBE",rs.getString("PHASEDESCRIBE"));
    		//阶段属性
    		((ScriptObject)FlowModel).setAttribute("PHASEATTRIBUTE",rs.getString("PHASEATTRIBUTE"));
    		//阶段初始化前置处理脚本[Prescript]
    		((ScriptObject)FlowModel).setAttribute("PRESCRIPT",rs.getString("PRESCRIPT"));
    		//阶段初始化脚本[Initscript]
    		((ScriptObject)FlowModel).setAttribute("INITSCRIPT",rs.getString("INITSCRIPT"));
    		//阶段选项描述信息[ChoiceDescribe]
    		((ScriptObject)FlowModel).setAttribute("CHOICEDESCRIBE",rs.getString("CHOICEDESCRIBE"));
    		//阶段选项脚本
    		((ScriptObject)FlowModel).setAttribute("CHOICESCRIPT",rs.getString("CHOICESCRIPT"));
    		//阶段操作描述信息[ActionDescribe]
    		((ScriptObject)FlowModel).setAttribute("ACTIONDESCRIBE",rs.getString("ACTIONDESCRIBE"));
    		//操作脚本
    		((ScriptObject)FlowModel).setAttribute("ACTIONSCRIPT",rs.getString("ACTIONSCRIPT"));
    		//阶段后置脚本
    		((ScriptObject)FlowModel).setAttribute("POSTSCRIPT",rs.getString("POSTSCRIPT"));
    		//阶段参数1
    		((ScriptObject)FlowModel).setAttribute("ATTRIBUTE1",rs.getString("ATTRIBUTE1"));
    		//阶段参数2
    		((ScriptObject)FlowModel).setAttribute("ATTRIBUTE2",rs.getString("ATTRIBUTE2"));
    		//阶段参数3
    		((ScriptObject)FlowModel).setAttribute("ATTRIBUTE3",rs.getString("ATTRIBUTE3"));
    		//阶段参数4
    		((ScriptObject)FlowModel).setAttribute("ATTRIBUTE4",rs.getString("ATTRIBUTE4"));
    		//阶段参数5
    		((ScriptObject)FlowModel).setAttribute("ATTRIBUTE5",rs.getString("ATTRIBUTE5"));
    		//阶段参数6
    		((ScriptObject)FlowModel).setAttribute("ATTRIBUTE6",rs.getString("ATTRIBUTE6"));
    		//阶段参数7
    		((ScriptObject)FlowModel).setAttribute("ATTRIBUTE7",rs.getString("ATTRIBUTE7"));
    		//阶段参数8
    		((ScriptObject)FlowModel).setAttribute("ATTRIBUTE8",rs.getString("ATTRIBUTE8"));
    		//阶段参数9
    		((ScriptObject)FlowModel).setAttribute("ATTRIBUTE9",rs.getString("ATTRIBUTE9"));
    		//阶段参数10
    		((ScriptObject)FlowModel).setAttribute("ATTRIBUTE10",rs.getString("ATTRIBUTE10"));
    		//是否需要发起决策应用
    		((ScriptObject)FlowModel).setAttribute("AAENABLED",rs.getString("AAENABLED"));
    		//发起决策应用时指定的初始化脚本
    		((ScriptObject)FlowModel).setAttribute("AAPOINTINITSCRIPT",rs.getString("AAPOINTINITSCRIPT"));
    		//发起决策应用时指定的组件
    		((ScriptObject)FlowModel).setAttribute("AAPOINTCOMP",rs.getString("AAPOINTCOMP"));
    		//发起决策应用时指定的组件路径
    		((ScriptObject)FlowModel).setAttribute("AAPOINTCOMPURL",rs.getString("AAPOINTCOMPURL"));
    		//处理标准时间1
    		((ScriptObject)FlowModel).setAttribute("STANDARDTIME1",rs.getString("STANDARDTIME1"));
    		//处理标准时间2
    		((ScriptObject)FlowModel).setAttribute("STANDARDTIME2",rs.getString("STANDARDTIME2"));
    		//成本中心
    		((ScriptObject)FlowModel).setAttribute("COSTLOB",rs.getString("COSTLOB"));
    		//阶段关联配置
    		((ScriptObject)FlowModel).setAttribute("STRIPS",rs.getString("STRIPS"));
    		//检查单编号
    		((ScriptObject)FlowModel).setAttribute("CHECKLIST",rs.getString("CHECKLIST"));
    		//决策脚本
    		((ScriptObject)FlowModel).setAttribute("DECISIONSCRIPT",rs.getString("DECISIONSCRIPT"));
    		//风险扫描规则
    		((ScriptObject)FlowModel).setAttribute("RISKSCANRULE",rs.getString("RISKSCANRULE"));    		
    		//录入人
    		((ScriptObject)FlowModel).setAttribute("INPUTUSER",rs.getString("INPUTUSER"));    		
    		//录入时间
    		((ScriptObject)FlowModel).setAttribute("INPUTTIME",rs.getString("INPUTTIME"));
    		//更新人
    		((ScriptObject)FlowModel).setAttribute("UPDATEUSER",rs.getString("UPDATEUSER"));    		
    		//更新时间
    		((ScriptObject)FlowModel).setAttribute("UPDATETIME",rs.getString("UPDATETIME"));
    		//操作按钮
    		((ScriptObject)FlowModel).setAttribute("BUTTONSET",rs.getString("BUTTONSET"));
    		//原因描述类型
    		((ScriptObject)FlowModel).setAttribute("REASONCODE",rs.getString("REASONCODE"));
    		//意见描述类型
    		((ScriptObject)FlowModel).setAttribute("OPINIONCODE",rs.getString("OPINIONCODE"));
        }
        // Closes the model cursor; FlowModel is added to the pool whether or not a row was found.
        rs.getStatement().close();
    	AS.setAttribute("FlowModel",FlowModel);
        	
    	
    	//获得流程对象
    	FlowObject = new ScriptObject();
        // Both the object number and the object type must match the task row; unlike the model
        // lookup, a missing row here aborts the whole initialisation.
        rs = Sqlca.getASResultSet("select * from FLOW_OBJECT where ObjectNo = '"+escapeSql(sObjectNo)+"' and ObjectType='"+escapeSql(sObjectType)+"'");
        if(rs.next())
        {    
        	//对象类型
    		((ScriptObject)FlowObject).setAttribute("OBJECTTYPE",rs.getString("OBJECTTYPE"));
    		//对象编号
    		((ScriptObject)FlowObject).setAttribute("OBJECTNO",rs.getString("OBJECTNO"));
    		//阶段类型
    		((ScriptObject)FlowObject).setAttribute("PHASETYPE",rs.getString("PHASETYPE"));
    		//审批模式
    		((ScriptObject)FlowObject).setAttribute("APPLYTYPE",rs.getString("APPLYTYPE"));
    		//流程编号
    		((ScriptObject)FlowObject).setAttribute("FLOWNO",rs.getString("FLOWNO"));
    		//流程名称
    		((ScriptObject)FlowObject).setAttribute("FLOWNAME",rs.getString("FLOWNAME"));
    		//阶段编号
    		((ScriptObject)FlowObject).setAttribute("PHASENO",rs.getString("PHASENO"));
    		//阶段名称
    		((ScriptObject)FlowObject).setAttribute("PHASENAME",rs.getString("PHASENAME"));
    		//对象描述
    		((ScriptObject)FlowObject).setAttribute("OBJDESCRIBE",rs.getString("OBJDESCRIBE"));
    		//对象属性
    		((ScriptObject)FlowObject).setAttribute("OBJATTRIBUTE1",rs.getString("OBJATTRIBUTE1"));
            //对象属性
    		((ScriptObject)FlowObject).setAttribute("OBJATTRIBUTE2",rs.getString("OBJATTRIBUTE2"));
            //对象属性
    		((ScriptObject)FlowObject).setAttribute("OBJATTRIBUTE3",rs.getString("OBJATTRIBUTE3"));
            //对象属性
    		((ScriptObject)FlowObject).setAttribute("OBJATTRIBUTE4",rs.getString("OBJATTRIBUTE4"));
            //对象属性
    		((ScriptObject)FlowObject).setAttribute("OBJATTRIBUTE5",rs.getString("OBJATTRIBUTE5"));
    		
    		//机构代码
    		((ScriptObject)FlowObject).setAttribute("ORGID",rs.getString("ORGID"));
    		//机构名称
    		((ScriptObject)FlowObject).setAttribute("ORGNAME",rs.getString("ORGNAME"));
    		//发起人代码
    		((ScriptObject)FlowObject).setAttribute("USERID",rs.getString("USERID"));
    		//发起人名称
    		((ScriptObject)FlowObject).setAttribute("USERNAME",rs.getString("USERNAME"));
            //发起日期
    		((ScriptObject)FlowObject).setAttribute("INPUTDATE",rs.getString("INPUTDATE"));
            //归档时间
    		((ScriptObject)FlowObject).setAttribute("ARCHIVETIME",rs.getString("ARCHIVETIME"));
        }else
        	throw new Exception("初始化脚本场景出错：没有找到流程对象["+sObjectNo+"]");
        // Reached only when the flow object was found, since the else branch throws first.
        rs.getStatement().close();
        AS.setAttribute("FlowObject",FlowObject);       
        
       	// The change record is looked up by its own SerialNo using the flow's object number, so a
       	// flow object number of, for example, CB001 loads the NONCHANGE_INFO row whose SerialNo is
       	// CB001.
       	CBNonChange = new ScriptObject();
       	//获得[业务变更信息]
	    sSql = "select * from NONCHANGE_INFO where SerialNo = '"+escapeSql(sObjectNo)+"'";
       	rs = Sqlca.getASResultSet(sSql);
		// Copies the four old/new value pairs as plain strings; which business attribute each pair
		// stands for is not decided here.
		if(rs.next())
		{
			//流水号
			((ScriptObject)CBNonChange).setAttribute("SERIALNO",rs.getString("SERIALNO"));
			//业务变更类别
			((ScriptObject)CBNonChange).setAttribute("CHANGETYPE",rs.getString("CHANGETYPE"));  
			//业务变更申请对象编号
			((ScriptObject)CBNonChange).setAttribute("OBJECTNO",rs.getString("OBJECTNO"));
			//属性1的原值
			((ScriptObject)CBNonChange).setAttribute("OLDVALUE1",rs.getString("OLDVALUE1"));
			//属性1的新值
			((ScriptObject)CBNonChange).setAttribute("NEWVALUE1",rs.getString("NEWVALUE1"));  
			//属性2的原值
			((ScriptObject)CBNonChange).setAttribute("OLDVALUE2",rs.getString("OLDVALUE2"));
			//属性2的新值
			((ScriptObject)CBNonChange).setAttribute("NEWVALUE2",rs.getString("NEWVALUE2"));
			//属性3的原值
			((ScriptObject)CBNonChange).setAttribute("OLDVALUE3",rs.getString("OLDVALUE3"));
			//属性3的新值
			((ScriptObject)CBNonChange).setAttribute("NEWVALUE3",rs.getString("NEWVALUE3")); 
			//属性4的原值
			((ScriptObject)CBNonChange).setAttribute("OLDVALUE4",rs.getString("OLDVALUE4"));
			//属性4的新值
			((ScriptObject)CBNonChange).setAttribute("NEWVALUE4",rs.getString("NEWVALUE4"));  		
			//登记人所属机构
			((ScriptObject)CBNonChange).setAttribute("INPUTORGID",rs.getString("INPUTORGID"));
			//登记人
			((ScriptObject)CBNonChange).setAttribute("INPUTUSERID",rs.getString("INPUTUSERID")); 
			//登记日期
			((ScriptObject)CBNonChange).setAttribute("INPUTDATE",rs.getString("INPUTDATE"));
		
	        // CBNonChange is added to the pool only inside the found branch, so a returned pool
	        // always contains it.
	        AS.setAttribute("CBNonChange",CBNonChange);
		}else
        	throw new Exception("初始化脚本场景出错：没有找到业务变更对象["+sObjectNo+"]");
		// Closes the last cursor; only the successful path reaches this point.
		rs.getStatement().close();

    	// The pool returned here always holds the Task, FlowModel, FlowObject and CBNonChange
    	// entries, because any failure has already thrown.
    	return AS;
    }

    //转义SQL字符串中的单引号，null原样返回
    private static String escapeSql(String value)
    {
        // Doubles each single quote so the value can sit inside a quoted SQL literal; for example
        // O'Neil becomes O''Neil. A null input is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }
}
