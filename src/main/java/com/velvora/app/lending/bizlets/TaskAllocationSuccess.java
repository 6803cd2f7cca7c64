/*
 * Moves a batch of to-do tasks to one chosen user inside one manual transaction and writes a
 * history row for each task. The inputs are "@"-separated lists that correspond by position: task
 * serials, object numbers, and the original user IDs and names. sReturn holds the chosen user's ID
 * and name. Info-confirm tasks in phases 0020 to 0040 start a new info-confirm submission through
 * DoSubmitAction, while every other task simply changes holder. The result is "1" after commit,
 * and "0" when validation fails or the batch rolls back.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import org.apache.commons.lang.StringEscapeUtils;

import java.sql.PreparedStatement;
import java.util.ArrayList;

public class TaskAllocationSuccess extends Bizlet {
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sReturnString = "0";
		// 传入参数
		//全部待办条线的流水号
		String SerialNos = (String) this.getAttribute("SerialNos");
		//全部待办条线的流程申请编号
		String objectnos = (String) this.getAttribute("objectnos");
		//原始用户的UM编号
		String UserIds = (String) this.getAttribute("UserIds");
		//选择用户的UM编号和名字
		String sReturn = (String) this.getAttribute("sReturn");
		//原始用户的用户名
		String usernames = (String) this.getAttribute("usernames");
		//操作人员编号
		String updateuser = (String) this.getAttribute("updateuser");;
		//由于是全选的分件，所以这些数组也要传递到这里来，要写新表，需要信息
		if(!"".equals(SerialNos) && !"".equals(UserIds) && !"".equals(sReturn) && !"".equals(objectnos) && !"".equals(usernames)){
			// 将接口的参数 ,格式化
			ArrayList<String> SerialNosArr = getsplitString( SerialNos,"@" );
			ArrayList<String> UserIdArr = getsplitString( UserIds,"@" );
			ArrayList<String> sReturnArr = getsplitString( sReturn,"@" );
			//分解 objectnos usernames
			ArrayList<String> objectnosArr = getsplitString( objectnos,"@" );
			ArrayList<String> usernamesArr = getsplitString( usernames,"@" );
			
			// The lists are read with the same index, so their sizes must match, and sReturn must
			// split into exactly two parts. For example, "U001@NameA" gives the ID U001 and the
			// name NameA.
			if (SerialNosArr.size() == UserIdArr.size() && SerialNosArr.size() == objectnosArr.size() && 
					SerialNosArr.size() == usernamesArr.size() && sReturnArr.size() == 2) {
				
				String UserId = sReturnArr.get(0);
				String UserName = sReturnArr.get(1);
				
				//关闭自动提交，手工控制事务
				Sqlca.conn.setAutoCommit(false);
				try{
					String sManageUser = "";
					for (int ii = 0; ii < SerialNosArr.size(); ii++) {
						Object o = null;
						// When the serial is not found, the object type stays empty and the task
						// takes the plain-update branch.
						ASResultSet rs = Sqlca.getASResultSet("select ft.objectno,ft.objecttype,ft.phaseno from flow_task ft where ft.serialno ='"+StringEscapeUtils.escapeSql(SerialNosArr.get(ii))+"'");
						String objectno = "";
						String objecttype = "";
						String phaseno = "";
						if(rs.next()){
							objectno = DataConvert.toString(rs.getString("objectno"));
							objecttype = DataConvert.toString(rs.getString("objecttype"));
							phaseno = DataConvert.toString(rs.getString("phaseno"));
						}
						if(rs != null) rs.close();
						
						//如果是信用信息确认流程 则另开一个流程的信息确认流程，并更新阶段状态 信息确认结果置为0
						if("CBInfoConfirmFlow".equals(objecttype) && ("0020".equals(phaseno) || "0030".equals(phaseno) || "0040".equals(phaseno))){
							
							// 执行信用报告信息结果处理
							String sObjectNo = objectno;//申请流水号
							
							//重新一条流程  并且提交
							DoSubmitAction ds = new DoSubmitAction();
							ds.setAttribute("ObjectType", "CBInfoConfirmFlow");
							ds.setAttribute("sSerialNo", sObjectNo);
							ds.setAttribute("UserID", UserId);
							ds.setAttribute("UserName", UserName);
							ds.setAttribute("PhaseNo", "0010");
							// The submission is given the highest CBInfoConfirmFlow task serial
							// for this object, compared as strings.
							ds.setAttribute("SerialNo",DataConvert.toString(Sqlca.getString(" select max(ft.serialno) from FLOW_TASK ft where ft.objectno = '"+sObjectNo+"' and flowno = 'CBInfoConfirmFlow'  ")));
							ds.setAttribute("PhaseAction", "信息确认核查");
							ds.run(Sqlca);
							
							// Updates the tasks whose relativeserialno points at the original
							// task, not the original task itself.
							Sqlca.executeSQL("update flow_task set userid='" + StringEscapeUtils.escapeSql(UserId) + "',username='"+StringEscapeUtils.escapeSql(UserName)+"' where relativeserialno = '"+StringEscapeUtils.escapeSql(SerialNosArr.get(ii))+"'");
							
							//将申请表的信息确认结果置为0
							Sqlca.executeSQL("update apply_loan_info  set confirmresult ='0' where serialno ='"+sObjectNo+"'");
						}else{
							
							//其他流程直接更新任务处理人
							Sqlca.executeSQL("update flow_task set userid='" + StringEscapeUtils.escapeSql(UserId) + "',username='"+StringEscapeUtils.escapeSql(UserName)+"' where serialno='"+StringEscapeUtils.escapeSql(SerialNosArr.get(ii))+"'");
						}
						// USERID/USERNAME record the original holder from the input lists, and
						// USERID1/USERNAME1 record the new holder; UPDATETIME comes from getNow.
						Sqlca.executeSQL(" insert into TaskAllocationChangeHis (SERIALNO, OBJECTNO, USERID, USERNAME, USERID1, USERNAME1, UPDATEUSER, UPDATETIME) " +
								" values ('"+StringEscapeUtils.escapeSql(SerialNosArr.get(ii))+"','"+StringEscapeUtils.escapeSql(objectnosArr.get(ii))+"','"+StringEscapeUtils.escapeSql(UserIdArr.get(ii))+"','"+StringEscapeUtils.escapeSql(usernamesArr.get(ii))+"','"+StringEscapeUtils.escapeSql(UserId)+"','"+StringEscapeUtils.escapeSql(UserName)+"','"+StringEscapeUtils.escapeSql(updateuser)+"','"+StringFunction.getNow()+"')");
					}
					//恢复自动提交并提交事务
					Sqlca.conn.commit();
					Sqlca.conn.setAutoCommit(true);
					sReturnString = "1";
				}catch (Exception e) {
					sReturnString = "0";
					
					// One failure anywhere in the batch undoes every task, and auto-commit is
					// restored before "0" is returned.
					Sqlca.conn.rollback();//回滚
					Sqlca.conn.setAutoCommit(true);
					
					e.printStackTrace();
				}
			}else {
				sReturnString = "0";
			}
		}else {
			sReturnString = "0";
		}
		return sReturnString;
	}
	// 解析接口的字符串.split
	public ArrayList<String> getsplitString(String sItemString,String splitsign) {
		ArrayList<String> sReturn = new ArrayList<String>();
		String sItemsArray[] = sItemString.split(splitsign);
		for (int i = 0; i < sItemsArray.length; i++) {
			if(!"".equals(sItemsArray[i])){
				sReturn.add(sItemsArray[i]);
			}
		}
		return sReturn;
	}
	
	/**
	 * Builds a new CBInfoConfirmFlow task at phase 0010 for the given object, with empty org
	 * fields and relativeserialno linking it to the given task serial.
	 */
	private void insertFlowTaskInfo(String sObjectNo,String serialno,String UserId,String UserName,Transaction Sqlca) throws Exception{
		String sSerialNo = DBFunction.getSerialNo("FLOW_TASK", "SERIALNO",Sqlca);
		String isSql =  " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime,relativeserialno) "
					  + " values ('"+sSerialNo+"','CBInfoConfirmFlow','"+sObjectNo+"','0010','CBInfoConfirmFlow','CBInfoConfirmFlow','信息确认流程','0010','信息确认核查','','"+UserId+"','"+UserName+"','','"+DateTools.getCurrentTime(Sqlca)+"','"+serialno+"' )";
		
		PreparedStatement ps = null;        
		ps = Sqlca.conn.prepareStatement(isSql);
		ps.execute();
		ps.close();
	}
}
