/*
 * Runs three static checks on a loan application, identified by its serial number, against the
 * caller's Transaction. The two veto checks run every query in turn, and each hit clears a shared
 * boolean that starts as true. A veto found in the flow phases is kept apart in its own flag. That
 * flag can be overridden when the phase that follows the latest 0050 task appears in the
 * phaseNoConfig code item. The third check only asks whether the application ever had a 0030 task.
 * Each method prints its verdict before returning it.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

/**
 * 是否可以进入下一环节的校验
 * 
 */
public class CheckPrevState {
    
    /**
     * 校验放款前环节申请是否已被否决<br>
     * @param applyserialno 申请流水号
     * @param transaction   事务
     * @return 未被否决返回true
     */
    public static boolean checkApplyVetoStateBeforeLoan(String applyserialno,Transaction transaction) throws Exception {
        // The parameter is overwritten with its escaped form, so every later query uses it and the
        // printed messages show doubled quotes.
        applyserialno = escapeSql(applyserialno);
        boolean returnresult = true;//返回结果，默认为true
        boolean phaseresult = true;//流程环节校验结果，可被配置项覆盖
        int num = 0;//中间变量
        
        StringBuilder sb=new StringBuilder();
        
        //已实报的风险预警信息
        sb.delete(0, sb.length());
        sb.append(" select count(1) ");
        sb.append(" from aheadwill_info ai ");
        sb.append(" where ai.serialno ='").append(applyserialno).append("' ");  
        sb.append(" and ai.reportstatus = '1' ");//是否实报
        sb.append(" and ai.flag in ('06', '07', '09', '10', '11', '12', '14', '15') ");
        // The count is converted with DataConvert, and any count above zero marks the application
        // as vetoed. The remaining queries still run afterwards; the method never stops early.
        num = DataConvert.toInt(transaction.getString(sb.toString()));
        if(num>0){
            returnresult = false;
        }
        
        //0050环节最新一笔任务的意见为否决
        sb.delete(0, sb.length());
        sb.append("  select count(1) from flow_task ft, flow_opinion fo  ");
        sb.append("  where ft.serialno = fo.serialno ");
        sb.append(" and ft.objectno='").append(applyserialno).append("' ");  
        sb.append(" and ft.objecttype = 'CBCreditApply' ");
        sb.append(" and ft.phaseno = '0050' ");
        sb.append(" and fo.phasechoice = '020' "); //否决
        // The task with the largest serial number at phase 0050 is taken as the latest one. Only a
        // veto opinion on that task counts, so a veto on an earlier 0050 task is ignored.
        sb.append(" and ft.serialno = (select max(f.serialno)  from flow_task f where f.objectno = '" + applyserialno + "' and f.objecttype = 'CBCreditApply' and f.phaseno='0050') ");//0050阶段最新的
        // A veto whose reasoncode2 contains the code 9810 is not counted here.
        sb.append(" and not exists (select 1 from  flow_opinion fo where reasoncode2  like '%@9810@%' and fo.serialno = ft.serialno ) ");//否决原因不包括9810
        if(DataConvert.toInt(transaction.getString(sb.toString()))>0){
            phaseresult = false;
        }
        
        //0050之后的环节在配置项中时，不视为流程否决
        sb.delete(0, sb.length());
        sb.append(" select f.phaseno from flow_task f ");
        sb.append(" where f.relativeserialno= ");
        // Finds the task whose relativeserialno points at the latest 0050 task, which is the phase
        // the flow moved to from there.
        sb.append(" (select max(ft.serialno) from flow_task ft where  ft.objectno='"+applyserialno+"' and  ft.objecttype = 'CBCreditApply' and ft.phaseno='0050') ");//0050阶段最新的
        String phaseno = DataConvert.toString(transaction.getString(sb.toString()));
        
        String itemno = DataConvert.toString(transaction.getString("select itemno from code_library  where codeno='phaseNoConfig' and isinuse='1'"));//配置项内容
        
        // contains is a substring test against the whole configuration value. A phaseno found
        // anywhere in it clears the process veto, but an empty phaseno never does. Example:
        // configuration "0060,0070" with phaseno "0070" gives true.
        if(phaseno.length()>0 && itemno.contains(phaseno)){
            phaseresult = true;
        }
        // The flow result is folded into the overall result only after the configuration override,
        // so an override never undoes a veto from the warning or system queries.
        if(!phaseresult){
            returnresult = false;
        }
        
        //系统否决记录
        sb.delete(0, sb.length());
        sb.append(" select count(1) ");
        sb.append(" from decisionresponse d ");
        sb.append(" where d.applyserialno = '"+applyserialno+"' ");  
        sb.append(" and d.isrecent = '1' ");//最新的一笔
        sb.append(" and d.issysveto = '1' ");//系统否决
        // Only the most recent decision response is checked, and only one flagged as a system
        // veto.
        if(DataConvert.toInt(transaction.getString(sb.toString()))>0){
            returnresult = false;
        }
        if(returnresult){
            System.out.println("申请编号为"+applyserialno+"在放款之前没有被否决");
        }else{
            System.out.println("申请编号为"+applyserialno+"在放款之前已经被否决");
        }
        return returnresult;
    }
    
    /**
     * 校验申请是否已被否决<br>
     * @param applyserialno 申请流水号
     * @param transaction   事务
     * @return 未被否决返回true
     */
    public static boolean checkApplyVetoState(String applyserialno,Transaction transaction) throws Exception{
        applyserialno = escapeSql(applyserialno);
        boolean returnresult = true;//返回结果，默认为true
        boolean phaseresult = true;//流程环节校验结果，可被配置项覆盖
        int num = 0;//中间变量
        
        StringBuilder sb=new StringBuilder();
        
        //已实报的风险预警信息
        sb.delete(0, sb.length());
        sb.append(" select count(1) ");
        sb.append(" from aheadwill_info ai ");
        sb.append(" where ai.serialno ='").append(applyserialno).append("' ");  
        sb.append(" and ai.reportstatus = '1' ");//是否实报
        sb.append(" and ai.flag in ('06', '07', '09', '10', '11', '12', '14', '15') ");
        num = DataConvert.toInt(transaction.getString(sb.toString()));
        if(num>0){
            returnresult = false;
        }
        
        //0050阶段最新任务处于2000环节
        sb.delete(0, sb.length());
        sb.append(" select count(1) ");
        // The join with aheadwill_info means that without a warning row for this serial number the
        // count is zero, and the flow veto is not set.
        sb.append("  from aheadwill_info ai, flow_task ft  ");
        sb.append(" where ft.objectno = ai.serialno ");
        sb.append(" and ai.serialno='").append(applyserialno).append("' ");  
        sb.append(" and ft.objecttype = 'CBCreditApply' ");
        sb.append(" and ft.phaseno = '2000' ");
        sb.append(" and ft.relativeserialno = (select max(f.serialno)  from flow_task f where f.objectno = '" + applyserialno + "' and f.objecttype = 'CBCreditApply' and f.phaseno='0050') ");//0050阶段最新的
        if(DataConvert.toInt(transaction.getString(sb.toString()))>0){
            phaseresult = false;
        }
        
        //0050之后的环节在配置项中时，不视为流程否决
        sb.delete(0, sb.length());
        sb.append(" select f.phaseno from flow_task f ");
        sb.append(" where f.relativeserialno= ");
        sb.append(" (select max(ft.serialno) from flow_task ft where  ft.objectno='"+applyserialno+"' and  ft.objecttype = 'CBCreditApply' and ft.phaseno='0050') ");//0050阶段最新的
        String phaseno = DataConvert.toString(transaction.getString(sb.toString()));
        
        String itemno = DataConvert.toString(transaction.getString("select itemno from code_library  where codeno='phaseNoConfig' and isinuse='1'"));//配置项内容
        
        // Same substring match as in the pre-loan check; an empty phaseno never matches.
        if(phaseno.length()>0 && itemno.contains(phaseno)){
            phaseresult = true;
        }
        if(!phaseresult){
            returnresult = false;
        }
        
        //一个额度生成多笔合同时,只要有一笔合同生成放款则不允许实报否决
        sb.delete(0, sb.length());
        sb.append(" select count(1) ");
        // Follows the chain from the warning record to the applies signed under it, then to their
        // contracts and put-outs. Any put-out still open with status 2 blocks the result.
        sb.append(" from aheadwill_info ai, Business_PutOut BP, Business_Contract BC, Business_Apply BA ");
        sb.append(" where BC.SerialNo = BP.ContractSerialNo ");
        sb.append(" and ai.serialno ='").append(applyserialno).append("' ");  
        sb.append(" and BC.Relativeserialno = BA.Serialno ");
        sb.append(" and BA.Signserialno = ai.serialno ");
        sb.append(" and BP.DcStatus is null " );//未放款关闭
        sb.append(" and bp.putoutstatus = '2' " );//已操作放款
        if(DataConvert.toInt(transaction.getString(sb.toString()))>0){ //放款已生成，不允许实报退回
            returnresult = false;
        }
        
        //系统否决记录
        sb.delete(0, sb.length());
        sb.append(" select count(1) ");
        sb.append(" from decisionresponse d ");
        sb.append(" where d.applyserialno = '"+applyserialno+"' ");  
        sb.append(" and d.isrecent = '1' ");//最新的一笔
        sb.append(" and d.issysveto = '1' ");//系统否决
        if(DataConvert.toInt(transaction.getString(sb.toString()))>0){
            returnresult = false;
        }
        if(returnresult){
            System.out.println("申请编号为"+applyserialno+"没有被否决");
        }else{
            System.out.println("申请编号为"+applyserialno+"已经被否决");
        }
        return returnresult;
    }
    /**
     * 校验贷款申请是否已经流经贷款审核节点
     * @param applyserialno
     * @param transaction
     * @return
     * @throws Exception
     */
    public static boolean checkApplyReachedLoanReview(String applyserialno,Transaction transaction) throws Exception {
    	// Starts as false and turns true only if some 0030 task exists for the application,
    	// whatever that task's state or how many there are.
    	boolean returnresult = false;
    	StringBuilder sb = new StringBuilder(" select count(1) from flow_task ft ");
    	sb.append(" where ft.objectno='"+escapeSql(applyserialno)+"' ");
    	sb.append(" and ft.objecttype='CBCreditApply' ");
    	sb.append(" and ft.phaseno = '0030' ");
		if (DataConvert.toInt(transaction.getString(sb.toString())) > 0) {
			returnresult = true;
			// Unlike the veto checks, this message prints the unescaped serial number.
			System.out.println("申请编号为"+applyserialno+"已经到达贷款审核节点");
		}else{
			System.out.println("申请编号为"+applyserialno+"还没有到达贷款审核节点");
		}

		return returnresult;
	}

    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal, so A'B
        // becomes A''B. A null input stays null and is concatenated into the SQL as the text null.
        return value == null ? null : value.replace("'", "''");
    }
}
