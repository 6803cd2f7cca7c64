/*
 * Rejects a loan application at an internal blacklist check and then optionally reports the
 * rejection to an external flow system. run finds the current Flow_Task row by object type, object
 * number and task serial number. It moves Flow_Object to phase "3000", closes that task as a
 * blacklist rejection, inserts a follow-up task copied from it and writes the mapped status into
 * Business_Apply. A Code_Library lookup on the mapped status decides whether TelmarketSubmitFlow
 * is called, and its outcome is recorded without failing the run. All writes share the Sqlca
 * connection and are committed or rolled back together in the final block.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.FlowConstant;
import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.app.Financial.UpdateBAStatus;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.proj.itaiping.webservice.client.telmarket.TelmarketSubmitFlow;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 机构内部黑名单反欺诈，将黑名单信息写入到通宝，反馈之后更新(提交到通宝不做判断)
 */
public class UpdatePACBFlow extends Bizlet {

    /**
     * Returns "true" on success, including when no submission is configured; when a database step
     * throws, the exception is rethrown after the finally block rolls back.
     */
    public Object run(Transaction Sqlca) throws Exception{

        //取参数
        String sObjectType = (String)this.getAttribute("ObjectType"); //对象类型
        String sObjectNo = (String)this.getAttribute("ObjectNo"); //申请流水号
        String sSerialNo = (String)this.getAttribute("SerialNo"); //流水号(不是对象编号，这个流水号是流程审批历史流水号)
        // Missing attributes become empty strings, so every value bound in the queries below is
        // non-null.
        if(sObjectType == null) sObjectType = "";
        if(sObjectNo == null) sObjectNo = "";
        if(sSerialNo == null) sSerialNo = "";
        String sReturn = "";
        String sSql = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try{
            /**
             * 节点3000机构内部黑名单反欺诈，将黑名单信息写入到通宝，反馈之后更新
             * 1 更新流程表FLOW_OBJECT，FLOW_TASK；BUSINESS_APPLY
             * 2 提交通宝更新通宝反馈结果
             */
            List<Object> ParamValueList = new ArrayList<Object>();
            ParamValueList.add(sObjectType);
            ParamValueList.add(sObjectNo);
            ParamValueList.add(sSerialNo);
            // Column values are bound in the order of the placeholders: object type, object
            // number, task serial number.
            List<Map<String,Object>> FlowTaskList =FlowPAMethod.getHashMapFromTable("select * from Flow_Task where ObjectType = ? and ObjectNo = ? and SerialNo = ?",ParamValueList,Sqlca.getConnection());
            // The result is read at index 0, so when no task matches, List.get throws
            // IndexOutOfBoundsException and the whole run rolls back.
            Map<String,Object> FlowTaskMap = FlowTaskList.get(0);
            // Each column is read through its upper-cased name, because that is the key form this
            // code uses for the returned maps.
            String sApplyType = (String)FlowTaskMap.get("ApplyType".toUpperCase());
            String sFlowNo = (String)FlowTaskMap.get("FlowNo".toUpperCase());
        	String sFlowName = (String)FlowTaskMap.get("FlowName".toUpperCase());
        	String sPhaseNo = (String)FlowTaskMap.get("PhaseNo".toUpperCase());
        	String sUserId = (String)FlowTaskMap.get("UserId".toUpperCase());
        	String sUserName = (String)FlowTaskMap.get("UserName".toUpperCase());
        	String sOrgId = (String)FlowTaskMap.get("OrgId".toUpperCase());
        	String sOrgName = (String)FlowTaskMap.get("OrgName".toUpperCase());

         // 1 更新流程表FLOW_OBJECT，FLOW_TASK
            //更新FLOW_OBJECT
            sSql = " Update Flow_Object set PhaseType = ?, PhaseNo = ?, PhaseName = ? where ObjectType = ? and ObjectNo = ?";
            // Flow_Object is keyed only by object type and number, so every matching flow object
            // row of the application is moved to phase type and number "3000" with the rejection
            // phase name.
            FlowPAMethod.executeUpdate(sSql,Sqlca.getConnection(),"3000","3000","审批否决",sObjectType,sObjectNo);

            //更新FLOW_TASK相应节点的处理信息及下个节点的生成
            sSql = " Update Flow_Task set EndTime = ?, PhaseAction = ?, PhaseOpinion = ?, PhaseOpinion1 = ? where ObjectType = ? and ObjectNo = ? and SerialNo = ?";
            // Closes the current task: the end time is today's date and the current time joined by
            // a space, the action records a blacklist rejection and both opinion columns are
            // blanked.
            FlowPAMethod.executeUpdate(sSql,Sqlca.getConnection(),StringFunction.getToday()+" "+StringFunction.getNow(),"拒绝：黑名单客户","","",sObjectType,sObjectNo,sSerialNo);

            //生成FLOW_TASK一条新记录
            String sTaskNo = DBKeyHelp.getSerialNo("Flow_Task","SerialNo",Sqlca);
            sSql = " insert into Flow_Task(SerialNo, ObjectType, ObjectNo, RelativeSerialNo, PhaseType, ApplyType, FlowNo, FlowName, PhaseNo, " +
                    "PhaseName, UserID, UserName, OrgID, OrgName, BegInTime) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            FlowPAMethod.executeUpdate(sSql,Sqlca.getConnection(),sTaskNo,sObjectType,sObjectNo,sSerialNo,"3000",sApplyType,sFlowNo,sFlowName,"3000","审批否决",sUserId,sUserName,sOrgId,sOrgName
            ,StringFunction.getToday()+" "+StringFunction.getNow());

            //更新BusinessApply表,包括信贷状态、审批状态、审批日期
            UpdateBAStatus updateBAStatus = new UpdateBAStatus();
            // The status is derived from the flow number, the phase number read from the original
            // task row and the flag "2". The same value then feeds UpdateBAStatus, the
            // Business_Apply update, the Code_Library lookup and the submission.
            String sApplyStatus = updateBAStatus.getStateFromMapping(sFlowNo, sPhaseNo, "2", Sqlca);//状态处理
            updateBAStatus.UpdateBAstatus(Sqlca.getConnection(), sApplyStatus, sObjectType, sObjectNo, sSerialNo);
            sSql = " update Business_Apply set Status = ?, ApproveStatus = ?, ApproveDate = ?, ApproveReason = ? where SerialNo = ?";
            // Business_Apply is keyed by the application number sObjectNo, not the task serial;
            // the approve date is the date only, without the time used in the task columns.
            FlowPAMethod.executeUpdate(sSql,Sqlca.getConnection(),sApplyStatus,"3000",StringFunction.getToday(),"黑名单客户",sObjectNo);


       //提交通宝走流程
            //先查询该审批状态是否设置提交给太平通宝系统
            ParamValueList.removeAll(ParamValueList);
            ParamValueList.add("FlowStatus");
            ParamValueList.add(sApplyStatus);
            ParamValueList.add(FlowConstant.YesNo_1);
            List<Map<String,Object>> CodeLibraryList = FlowPAMethod.getHashMapFromTable("select Attribute2 from Code_Library where CodeNo = ? and ItemNo = ? and IsInuse = ?",ParamValueList,Sqlca.getConnection());
               // As with the task lookup, index 0 throws when the mapped status has no in-use
               // Code_Library row, which rolls back everything written above.
               Map<String,Object> CodeLibraryMap = CodeLibraryList.get(0);
               String sAttribute2 = (String)CodeLibraryMap.get("Attribute2".toUpperCase());
             // An empty Attribute2 means no submission; returning "true" here still passes through
             // the finally block, so the writes above are committed.
             if (sAttribute2==null || "".equals(sAttribute2)){
                 //没有说明不需要提交给通宝系统走流程
                 sReturn = "true";
                 return sReturn;
             }
            //1.提交到通宝走流程2.更新信贷通宝审批反馈结果
            String sTransCode = null;
            String sTransMsg = null;
            boolean bIsSucc = false;
            TelmarketSubmitFlow telmarketSubmitFlow = null;
            try {
                telmarketSubmitFlow = new TelmarketSubmitFlow();
                HashMap<String, Object> parameters = new HashMap<String, Object>();  //传参组
                parameters.put("ApplyNo",sObjectNo); //申请流水号
                parameters.put("ObjectType",sObjectType);
                parameters.put("PhaseNo",sApplyStatus);
                // The submission receives the application number, the object type and the mapped
                // status as PhaseNo, and send then performs the call.
                telmarketSubmitFlow.init(parameters,Sqlca.getConnection());
                telmarketSubmitFlow.send();

                //获得本次发送的调用结果，true为调用成功。输出结果
                bIsSucc = telmarketSubmitFlow.issucess();
                sTransCode = telmarketSubmitFlow.getFeedBackCode();
                sTransMsg = telmarketSubmitFlow.getFeedBackMsg();
            }catch(Exception e){
                // A failed call is only printed and marked unsuccessful; it never reaches the
                // outer catch, so the local writes are still committed.
                e.printStackTrace();
                bIsSucc = false;
            } finally {
                //更新信贷通宝审批反馈结果
                try {
                    // Runs whether the call succeeded or not, storing the success flag, feedback
                    // code and message. When the call threw, the code and message stay null, and
                    // failures of this step are swallowed too.
                    updateBAStatus.initTelTransResult(sObjectType, sObjectNo, sSerialNo, sApplyStatus, bIsSucc, sTransCode, sTransMsg, Sqlca.getConnection());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            sReturn = "true";
        }catch(Exception e){
            sReturn = e.getMessage();
            e.printStackTrace();
            throw e;
        }finally{
            // Commits only when the run reached "true"; after an exception sReturn holds the
            // exception message, so the transaction is rolled back before the exception
            // propagates.
            if("true".equals(sReturn))
                Sqlca.commit();
            else
                Sqlca.rollback();
            if( rs != null )
                rs = null;
            if( pstmt != null )
                pstmt = null;
        }
        return sReturn;
    }

}
