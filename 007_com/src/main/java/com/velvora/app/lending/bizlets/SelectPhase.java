/*
 * Works out a status code and a date for a business serial number by trying four lookups in turn:
 * the loan balance, the put-out flow task, the approved contract, and then the credit-apply flow
 * task. Each stage runs only while sFlag is still true. The first three stages clear it once their
 * query returns a row, so the earliest stage that has data decides the result. The map holds
 * STATUS and DATE, plus BARCODE and CHECKMSG when the credit task is in phase 0020. It stays empty
 * when no stage finds a row.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;

public class SelectPhase extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception{
		HashMap map = new HashMap();
		ASResultSet rs = null;
		String PhaseNo = "";
		String DelDate = "";
		String BarCodeNo = "";
		boolean sFlag = true;
		String SerialNo = (String)this.getAttribute("SerialNo");//业务流水号
		String sSqlSerialNo = SerialNo == null ? null : SerialNo.replace("'", "''");//SQL中转义单引号
		String sql = "select LB.PutOutDate,LB.PutOutNo,LB.LoanStatus from loan_balance LB ,Business_Contract BC  "+
					 "where BC.Serialno = LB.Contractserialno  and BC.RELATIVESERIALNO = '"+sSqlSerialNo+"'";
		rs = Sqlca.getASResultSet(sql);
		// Only the first joined row is read, so any further loan balances under contracts of this
		// apply are ignored.
		if(rs.next()){
			String PutOutDate = DataConvert.toString(rs.getString("PutOutDate"));
			DataConvert.toString(rs.getString("PutOutNo"));
			String LoanStatus = DataConvert.toString(rs.getString("LoanStatus"));
			
			// Status 50 maps to 8, statuses 0, 1, 4 and 5 map to 6, and anything else maps to 7,
			// including an empty status; for example, LoanStatus 4 gives STATUS 6 with the put-out
			// date.
			if("50".equals(LoanStatus)){
				map.put("STATUS", "8");
				map.put("DATE", PutOutDate);		
				sFlag = false;
			}else if("0".equals(LoanStatus) || "1".equals(LoanStatus) 
					|| "4".equals(LoanStatus) || "5".equals(LoanStatus)){
				map.put("STATUS", "6");
				map.put("DATE", PutOutDate);	
				sFlag = false;
			}else {
				map.put("STATUS", "7");
				map.put("DATE", PutOutDate);	
				sFlag = false;
			}
		}
		rs.getStatement().close();
		
		
	if(sFlag) {
		String PutOutNo = DataConvert.toString(Sqlca.getString("select BP.Serialno from business_contract BC ,business_putout BP where BP.Contractserialno = BC.Serialno and BC.Relativeserialno = '"+sSqlSerialNo+"'"));
		// An empty put-out number skips the put-out flow lookup and leaves sFlag true for the
		// contract stage.
		if(!"".equals(PutOutNo)){
			// Descending SerialNo order puts the flow task with the highest serial first, and
			// DelDate is the leading ten characters of its BeginTime.
			sql = "select PhaseNo,substr(BeginTime,0,10) as DelDate from flow_task where ObjectType = 'CBPutOutApply' "+
						 "and ObjectNo = '"+PutOutNo.replace("'", "''")+"' Order by SerialNo DESC";
			rs = Sqlca.getASResultSet(sql);
			if(rs.next()){
				PhaseNo = DataConvert.toString(rs.getString("PhaseNo"));
				DelDate = DataConvert.toString(rs.getString("DelDate"));
				if("0010".equals(PhaseNo) || "0930".equals(PhaseNo) || "0940".equals(PhaseNo) || "1000".equals(PhaseNo) || "3000".equals(PhaseNo)){
					map.put("STATUS", "1");
				}	
				
				if("8000".equals(PhaseNo)){
					map.put("STATUS", "5");
				}
				// DATE is set and sFlag is cleared even when PhaseNo matches neither list, which
				// leaves STATUS absent.
				map.put("DATE", DelDate);	
				sFlag = false;	
				
			}
			rs.getStatement().close();
		}
	}
		

		if(sFlag) {
			sql = "select BC.InputDate,BC.Approveresult from business_contract BC ,Business_Apply BA where BA.Serialno = BC.RELATIVESERIALNO and "+
											"BA.serialno = '"+sSqlSerialNo+"'";
			rs = Sqlca.getASResultSet(sql);
			if(rs.next()){
				String InputDate = DataConvert.toString(rs.getString("InputDate"));
				String Approveresult = DataConvert.toString(rs.getString("Approveresult"));
				// Approveresult 010 gives 4 and 020 gives 3, while any other result sets only
				// DATE.
				if("010".equals(Approveresult)){
					map.put("STATUS", "4");
				}
				if("020".equals(Approveresult)){
					map.put("STATUS", "3");
				}
				map.put("DATE", InputDate);	
				sFlag = false;
			}
			rs.getStatement().close();
		}
		
		if(sFlag) {
			sql = "select Serialno,PhaseNo,substr(BeginTime,0,10) as DelDate,UserID from flow_task where ObjectType = 'CBCreditApply' "+
						 "and ObjectNo = '"+sSqlSerialNo+"' Order by SerialNo DESC";
			rs = Sqlca.getASResultSet(sql);
			String sCheckTitleMsg = "";
			if(rs.next()){
				String sPhaseNo = DataConvert.toString(rs.getString("PhaseNo"));
				String sDelDate = DataConvert.toString(rs.getString("DelDate"));
				String UserID = DataConvert.toString(rs.getString("UserID"));
				String FTSerialNo = DataConvert.toString(rs.getString("Serialno"));
				if("0025".equals(sPhaseNo) || "0050".equals(sPhaseNo) || "0040".equals(sPhaseNo)){
					map.put("STATUS", "1");
				}	
				//0040阶段且处理人为“OPS”时状态为9
				if("0040".equals(sPhaseNo) && "OPS".equals(UserID)){
					// This runs after the 0025/0050/0040 check, so a phase 0040 task whose handler
					// is OPS has its earlier 1 overwritten.
					map.put("STATUS", "9");
				}	
				
				if("2000".equals(sPhaseNo)){
					map.put("STATUS", "5");
				}	
				if("0020".equals(sPhaseNo)){
					map.put("STATUS", "2");
					sql = "select BarCode from barcode_relative where ObjectType = 'CBFlowApply' "+
								 "and ObjectNo  ='"+FTSerialNo.replace("'", "''")+"'";
					BarCodeNo = DataConvert.toString(Sqlca.getString(sql));
					map.put("BARCODE", BarCodeNo);	
					
					sql = "Select getItemName('CDCheck',CheckTitle) as CheckTitle from CHECK_DATA where ObjectNo = '"+sSqlSerialNo+"'"+
									" and ObjectType = 'CBCreditApply' and FROMTYPE = '1'";
					rs = Sqlca.getASResultSet(sql);
					while(rs.next()){
						// Each title is followed by \n\r, so titles A and B give "A\n\rB\n\r", and
						// no rows leaves CHECKMSG empty.
						sCheckTitleMsg = sCheckTitleMsg + DataConvert.toString(rs.getString("CheckTitle")) + "\n\r";
					}
					map.put("CHECKMSG", sCheckTitleMsg);
				}	
				map.put("DATE", sDelDate);	
		
			}
			rs.getStatement().close();
		}
		
		return map;
	
	}
}
