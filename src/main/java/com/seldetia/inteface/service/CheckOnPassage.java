/*
 * Checks whether a PutOutNo, or the first unprocessed row of an import batch, still has pending or
 * in-transit work, by running a fixed series of queries against back_bill, third_deduct,
 * import_back_bill and PAY_TOTAL_AMT. Which series runs depends on which of PutOutNo and BatchNo
 * is empty; when both are supplied no query runs and the flag stays "0". A failed check sets
 * errFlag and then throws. The outer catch turns that throw into a normal reply carrying the flag,
 * while an exception thrown before any flag is set is passed on.
 */
package com.seldetia.inteface.service;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 查询出账编号是否存在在途交易
 * 
 *
 */
public class CheckOnPassage implements IJSONExecuteUnit{
	/**
	 * Answers RetCode SUC000 when the checks complete; a failed query or count is thrown to the
	 * caller. The check result is in CheckOnPassage: "0" means nothing
	 * pending, "1" means pending or in-transit records, and "2" means a deduction is not returned
	 * or is frozen.
	 */
	@SuppressWarnings("unused")
	public JSONObject execute(JSONObject jRequest,JSONTransaction conn,Transaction Sqlca) throws Exception
	{
		 ASResultSet rs = null;
		 java.util.List<HashMap> returnFields = new ArrayList<HashMap>();
		
		 ASResultSet rs129=null;
		 ASResultSet rs262=null;
		 ASResultSet rs97=null;
		 ASResultSet rs34=null;
		
		// org.json getString throws when the key is absent, so both PutOutNo and BatchNo must be
		// in the request even when one is meant to be empty; that throw happens outside the try
		// and reaches the caller.
		String putOutNo = DataConvert.toRealString(jRequest.getString("PutOutNo"));
		String batchNo= DataConvert.toRealString(jRequest.getString("BatchNo"));
		// Stays "0" unless a check fails; the outer catch reads it to tell a check failure, which
		// is swallowed, from a query error, which is rethrown.
		String errFlag = "0";
		
		if(putOutNo==null)putOutNo="";
		if(batchNo==null)batchNo="";
		
		try{
		 // An empty PutOutNo selects batch mode; when both values are empty this branch still
		 // runs, with an empty BatchNo.
		 if ("".equals(putOutNo)){
			 // Only the first unprocessed ('0') row of the batch is checked, because rs.next is
			 // read once.
			 String sql2 = "select putoutno from  import_back_bill  where BatchNo = '"+batchNo.replace("'", "''")+"' and billstatus = '0'";
			 rs = Sqlca.getASResultSet(sql2);
				 if (rs.next()){
					 String putOutNoNo = rs.getString("putoutno");
					 String errInfo="";
					 // Starts at 0 here, so any back_bill or PAY_TOTAL_AMT row makes iii > 0;
					 // counts 0 and 1, for example, give iii 1 and flag "1".
					 int iii = 0;
					  try
				      { 
						 String back_ID="select count(bb.putoutno) as num from back_bill bb where bb.billstatus = '0' and bb.putoutno = '"+putOutNoNo.replace("'", "''")+"'";
						 rs129=Sqlca.getResultSet(back_ID);
						 if(rs129.next())
						 {
							 String sBackBillNum = DataConvert.toString(rs129.getString("num"));
							 if(sBackBillNum==null)sBackBillNum ="";
				         	if(Integer.valueOf(sBackBillNum) >0)
							{
								iii = iii + Integer.valueOf(sBackBillNum);
							} 
				     	}
	                    
							// Runs before the other checks can throw, so a deduct in state 2, 3 or
							// 4 reports "2" even when pending records also exist.
							String putOutNoSql57 = "select putoutno from third_deduct where deductflag in ('4','3','2') and putoutno = '"+putOutNoNo.replace("'", "''")+"'";
					          rs262 =Sqlca.getResultSet(putOutNoSql57);
					          if(rs262.next()){
					        	  String putOutNo57=DataConvert.toString(rs262.getString("putoutno"));
					        	  if(putOutNo57==null)putOutNo57="";
				        		  if(putOutNo57 != "" && putOutNo57.length() != 0){
					        		errFlag = "2";
					        		throw new Exception("出账编号:"+putOutNoNo+"代扣未回盘或冻结中");
					        	  }
					          }
							 // The BatchNo <> test excludes the batch being checked, so only the
							 // same PutOutNo pending in another batch fails here, at once, with
							 // "1".
							 String importSql = "select count(*) as num from  import_back_bill  where billstatus = '0' and putoutno = '"+putOutNoNo.replace("'", "''")+"' and BatchNo <> '"+batchNo.replace("'", "''")+"'";
					         rs97=Sqlca.getResultSet(importSql);
				            if(rs97.next())
				            {
						    	 String bb1 = DataConvert.toString(rs97.getString("num"));
						    	 if(bb1==null)bb1 ="";
				                if(Integer.valueOf(bb1) >0)
				                {
				             	   errFlag = "1";
				                   throw new Exception("出账编号:"+putOutNoNo+"存在未处理记录");
				                }
				            }
				            
							 String purSql = "select count(*) as num from PAY_TOTAL_AMT where accflag = '0' and  putoutno = '"+putOutNoNo.replace("'", "''")+"'";
					         rs34=Sqlca.getResultSet(purSql);
				            if(rs34.next())
				            {
						    	String sPayTotalNum = DataConvert.toString(rs34.getString("num"));
						    	if(sPayTotalNum==null)sPayTotalNum ="";
				                if(Integer.valueOf(sPayTotalNum) >0)
				                {
				                	iii = iii + Integer.valueOf(sPayTotalNum);
				                }
				            }
				        	 if(iii > 0 ){
	 			        		errFlag = "1";
				        		 throw new Exception("出账编号:"+putOutNoNo+"存在在途交易！");
	 				        }
				         }catch(Exception e)
				         { 
				        	throw e; 
				         }finally{
				        	 // Each statement is closed whether the checks pass or throw; a null
				        	 // result set means an earlier step threw before it was opened.
				        	 if(rs129!=null)rs129.getStatement().close();
				        	 if(rs262!=null)rs262.getStatement().close();
				             if(rs97!=null)rs97.getStatement().close();
							 if(rs34!=null)rs34.getStatement().close();
				         }
					  
			   	 }
		 }else if("".equals(batchNo)){
				String errInfo="";
				// Starts at 1 as a baseline, hence the > 1 test below: counts 2, 0 and 0 give iii
				// 3 and flag "1", while all zeros leave iii at 1 and flag "0".
				int iii = 1;
				  try
			      { 
					 String back_ID="select count(bb.putoutno) as num from back_bill bb where bb.billstatus = '0' and bb.putoutno = '"+putOutNo.replace("'", "''")+"'";
					 rs129=Sqlca.getResultSet(back_ID);
					 if(rs129.next())
					 {
						 String sBackBillNum = DataConvert.toString(rs129.getString("num"));
						 if(sBackBillNum==null)sBackBillNum ="";
			         	if(Integer.valueOf(sBackBillNum) >0)
						{
							iii = iii + Integer.valueOf(sBackBillNum);
						} 
			     	}
                    
					String putOutNoSql57 = "select putoutno from third_deduct where deductflag in ('4','3','2') and putoutno = '"+putOutNo.replace("'", "''")+"'";
			          rs262 =Sqlca.getResultSet(putOutNoSql57);
			          if(rs262.next()){
			        	  String putOutNo57=DataConvert.toString(rs262.getString("putoutno"));
			        	  if(putOutNo57==null)putOutNo57="";
		        		  if(putOutNo57 != "" && putOutNo57.length() != 0){
			        		errFlag = "2";
			        		throw new Exception("出账编号:"+putOutNo+"代扣未回盘或冻结中");
			        	  }
			          }
					 // Unlike batch mode, this counts pending import rows in every batch and adds
					 // them to iii instead of failing at once.
					 String importSql = "select count(*) as num from  import_back_bill  where billstatus = '0' and putoutno = '"+putOutNo.replace("'", "''")+"'";
			         rs97=Sqlca.getResultSet(importSql);
			         if(rs97.next())
			         {
					    	 String bb1 = DataConvert.toString(rs97.getString("num"));
					    	 if(bb1==null)bb1="";
			            if(Integer.valueOf(bb1) >0)
			            {
			            	iii = iii + Integer.valueOf(bb1);
			            }
			         }
			            
					 String purSql = "select count(*) as num from PAY_TOTAL_AMT where accflag = '0' and  putoutno = '"+putOutNo.replace("'", "''")+"'";
			         rs34=Sqlca.getResultSet(purSql);
			         if(rs34.next())
			           {
					    	String sPayTotalNum = DataConvert.toString(rs34.getString("num"));
					    	if(sPayTotalNum==null)sPayTotalNum="";
			                if(Integer.valueOf(sPayTotalNum) >0)
			                {
			                	iii = iii + Integer.valueOf(sPayTotalNum);
			                }
			            }
			        	if(iii > 1){
	 			        		errFlag = "1";
			        		 	throw new Exception("出账编号:"+putOutNo+"存在在途交易！");
	 				        }
			         }catch(Exception e)
			         { 
			        	throw e; 
			         }finally{
			        	 if(rs129!=null)rs129.getStatement().close();
			        	 if(rs262!=null)rs262.getStatement().close();
		 	             if(rs97!=null)rs97.getStatement().close();
						 if(rs34!=null)rs34.getStatement().close();
			         }
		 }
		}catch(Exception e){
			//校验结果通过errFlag返回
			if("0".equals(errFlag))throw e;
		}finally{
			// rs is opened only in batch mode, so it is null when a PutOutNo was given.
			if(rs!=null)rs.close();
		}

		 // Reached both on success and on a swallowed check failure, so RetCode is SUC000 in both
		 // cases and only CheckOnPassage tells them apart.
		 Map RETPUR = new HashMap();
			RETPUR.put("RetCode","SUC000");
			RETPUR.put("RetMsg","处理成功");
			RETPUR.put("CheckOnPassage",errFlag);
			JSONObject result=new JSONObject(RETPUR);
				
			
			return result;
		 
			
		}
	
}
