/*
 * Answers a fixed-deposit pledge check. It validates the request, then queries the deposit's
 * balance and status over one of two ESB clients, chosen by OCIConfig.getAS400EsbFlag(), and picks
 * the record matching the given card or account and serial number. The balance is converted to RMB
 * when needed and multiplied by a Code_Library ratio to give the maximum pledge amount, and the
 * account status yields a Y/N pledge flag. Every result, including RET_STATUS, RET_CODE and
 * RET_MSG, goes into tran.constantsList, which execute reads only after getWhereClause returns.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;

public class CheckFixedDepositArticle implements IExecuteUnit{

	public CompositeData execute(CompositeData request,ESBTransaction tran,Transaction Sqlca)throws Exception 
	{
		// getWhereClause must run first because it fills tran.constantsList; if it throws, no
		// response is built and the exception reaches the caller.
		getWhereClause(request,tran,Sqlca);
		CompositeData compositeDataout = tran.getResponseCompositeData(null,Sqlca.conn);
		return compositeDataout;
	}


	public void getWhereClause(CompositeData request,ESBTransaction tran,Transaction Sqlca) throws Exception 
	{
		String sCLIENT_NO = (String)ESBInstance.getValue(request,"CLIENT_NO");
		String sGLOBAL_TYPE = (String)ESBInstance.getValue(request,"GLOBAL_TYPE");
		String sGLOBAL_ID = (String)ESBInstance.getValue(request,"GLOBAL_ID");
		String sCARD_NO = (String)ESBInstance.getValue(request,"CARD_NO");//卡号
		String sACCT_NO = (String)ESBInstance.getValue(request,"ACCT_NO");//账号
		String sSERIAL_NO = (String)ESBInstance.getValue(request,"SERIAL_NO");//存单顺序号
		String sCCY = (String)ESBInstance.getValue(request,"CCY");
		String sBUSINESS_KIND = (String)ESBInstance.getValue(request,"BUSINESS_KIND");
		// An absent or empty BUSINESS_KIND becomes "9101"; the FCR path later clears it when only
		// an account number is given.
		if(sBUSINESS_KIND == null || "".equals(sBUSINESS_KIND))
			sBUSINESS_KIND = "9101";
		
		String sBIZ_SEQ_NO = DataConvert.toString((String)ESBInstance.getValue(request,"BIZ_SEQ_NO"));
		
		// A card or account number, plus a currency and a serial number, must all be non-empty;
		// otherwise the final else branch reports which field is missing.
		if(((sCARD_NO != null && sCARD_NO.length() > 0) || (sACCT_NO != null && sACCT_NO.length() > 0)) &&
				(sCCY != null && sCCY.length() > 0) &&
				(sSERIAL_NO != null && sSERIAL_NO.length() > 0))
		{
			CompositeData response = null;
			ResultSet rs = null;
			Statement stmt = null;
			try
			{
				ESBInstance esb = null;
				// Flag "0" sends both numbers through ESBInstance; any other value uses
				// FCRESBInstance with one number, the card when present, else the account.
				if("0".equals(OCIConfig.getAS400EsbFlag()))
				{
					esb = new ESBInstance();
					esb.BIZ_SEQ_NO = sBIZ_SEQ_NO;
					System.out.println("发送交易：根据卡号或账号查询账户余额和状态");
					response = esb.queryAccountBalance("001", "service", sACCT_NO, sCARD_NO,sCCY, sBUSINESS_KIND, sSERIAL_NO);
				}
				else
				{
					System.out.println("发送交易：根据卡号或账号查询账户余额和状态");
					String sAccountNo = "";
					String sBUSINESS_KIND_New = sBUSINESS_KIND;
					if(sCARD_NO == null || "".equals(sCARD_NO)) 
					{	
						sAccountNo = sACCT_NO;
						sBUSINESS_KIND_New = "";
					}
					else sAccountNo = sCARD_NO;
					FCRESBInstance esb2 = new FCRESBInstance();
					esb2.BIZ_SEQ_NO = sBIZ_SEQ_NO;
					response = esb2.queryAccountBalance(sAccountNo, sCCY, sBUSINESS_KIND_New, sSERIAL_NO,"", "", "", "", "1");
				}
				//返回结果中获取
				String sRET_STATUS = (String)ESBInstance.getValue(response,"RET_STATUS");//交易状态
				String sRET_MSG = (String)ESBInstance.getValue(response,"RET_MSG");//交易错误信息
				// These hold the outputs: RET_AMTF the balance (later in RMB), RET_AMT the maximum
				// pledge amount, RET_STATUSF the maturity date sent as MAX_LOAN_TERM, RET_STATUSG
				// the account status, and RET_STATUSK the pledge flag.
				double RET_AMTF = 0.00;//CUST_BALANCE--客户账户余额
				double RET_AMT = 0.00;//MAX_LOAN--可质押额度
				String RET_STATUSF = "";//MAX_LOAN_TERM--可质押期限
				String RET_STATUSL = "";
				String RET_STATUSG = "";
				String RET_STATUSH = "";
				String RET_STATUSK = "N";//PLEDGE_FLAG--可否质押标志
				
				if("S".equals(sRET_STATUS))
				{
					String CCY = "";
					//根据接口成功返回信息获取信息
				    if("0".equals(OCIConfig.getAS400EsbFlag()))
					{
					    tran.constantsList.put("RET_STATUS","S");
    					tran.constantsList.put("RET_CODE","000000");
    					tran.constantsList.put("RET_MSG","交易成功");
    					
    					Array array = (Array)ESBInstance.getValue(response,"TRAN_LIST_ARRAY");
    					CompositeData struct = null;
    					int i = 0;
    					// Takes the first BODY whose card or account number equals the request's
    					// and whose FIXED_SEQ_NO equals the serial numerically, so "3" and "03"
    					// both match 3.0; a non-numeric serial makes parseDouble throw, which ends
    					// in the catch block with code 104.
    					while(array != null && i < array.size())
    					{
    						struct = array.getStruct(i);
    						
    						struct = struct.getStruct("BODY");
    						String sFIXED_CARD_NO = (String)ESBInstance.getValue(struct,"CARD_NO");
    						String sFIXED_ACCT_NO = (String)ESBInstance.getValue(struct,"ACCT_NO");
    						double dFIXED_SEQ_NO = 0;
    						if(ESBInstance.getValue(struct,"FIXED_SEQ_NO")!=null)
    						    dFIXED_SEQ_NO = ((Double)ESBInstance.getValue(struct,"FIXED_SEQ_NO")).doubleValue();
    						
    						//查询结果比对
    						if(((sCARD_NO != null && sCARD_NO.length() > 0 && sCARD_NO.equals(sFIXED_CARD_NO)) || 
    								(sACCT_NO != null && sACCT_NO.length() > 0 && sACCT_NO.equals(sFIXED_ACCT_NO))) &&
    								sSERIAL_NO != null && Double.parseDouble(sSERIAL_NO) == dFIXED_SEQ_NO)
    						{    									
    							//CUST_BALANCE--客户账户余额								
    							if(ESBInstance.getValue(struct,"ACTUAL_BAL")!=null)
    							    RET_AMTF = ((Double)ESBInstance.getValue(struct,"ACTUAL_BAL")).doubleValue();
    							//可质押期限
    							RET_STATUSF=(String)ESBInstance.getValue(struct,"MATURE_DATE");
    							CCY = (String)ESBInstance.getValue(struct,"CCY");
    							//外币转人民币
    							if(!"RMB".equals(CCY))
    							{
    								// A non-RMB balance is converted by the database function
    								// GetERateAmount; if it returns null the unconverted balance
    								// is kept.
    								String Conversion = Sqlca.getString("select GetERateAmount("+RET_AMTF+",'"+CCY+"','RMB') from dual ");
    								if(Conversion != null) RET_AMTF = Double.parseDouble(Conversion);
    							}	
    							RET_STATUSG = (String)ESBInstance.getValue(struct,"ACCT_STATUS");	
    							break;
    						}    							
    						struct = null;
    						i++;
    					}   	 
					}
				    else
				    {
				    	//根据接口成功返回信息获取信息
				    	tran.constantsList.put("RET_STATUS","S");
	    				tran.constantsList.put("RET_CODE","000000");
	    				tran.constantsList.put("RET_MSG","交易成功");
	    				
	    				FCRESBInstance esb2 = new FCRESBInstance();
						esb2.BIZ_SEQ_NO = sBIZ_SEQ_NO;
	    				
	    				Array array = (Array)ESBInstance.getValue(response,"TRAN_LIST_ARRAY");
    					CompositeData struct = null;		
	    				int i = 0;
	    				double dFIXED_SEQ_NO = 0;
	    				String sFIXED_ACCT_NO = "";
	    				CCY = "";
	    				// Matches on serial number alone and needs a CORPUS_BALANCE; the balance
	    				// is corpus minus FREEZE_AMT, so 10000 with 2000 frozen gives 8000. Unless
	    				// status "41" is found the scan goes on, so a later matching element
	    				// overwrites these values.
	    				searchLoop:
	    				while(array != null && i < array.size())
    					{
    						struct = array.getStruct(i);
    						sFIXED_ACCT_NO = (String)ESBInstance.getValue(struct,"ACCT_NO");
    						if(ESBInstance.getValue(struct,"DEPOSIT_SERIAL_NO")!=null)
    						    dFIXED_SEQ_NO = DataConvert.toDouble((String)ESBInstance.getValue(struct,"DEPOSIT_SERIAL_NO"));
    						//查询结果比对
    						if(sSERIAL_NO != null && Double.parseDouble(sSERIAL_NO) == dFIXED_SEQ_NO
    								&& ESBInstance.getValue(struct,"CORPUS_BALANCE")!=null)
    						{    									
    							//CUST_BALANCE--客户账户余额
    							RET_AMTF = ((Double)ESBInstance.getValue(struct,"CORPUS_BALANCE")).doubleValue();							
    							//减去冻结金额
    							if(ESBInstance.getValue(struct,"FREEZE_AMT")!=null)
    							    RET_AMTF -= ((Double)ESBInstance.getValue(struct,"FREEZE_AMT")).doubleValue();
    							//可质押期限
    							RET_STATUSF=(String)ESBInstance.getValue(struct,"EXPIRY_DATE");
    							CCY = (String)ESBInstance.getValue(struct,"CCY");
    							//外币转人民币
    							if(!"RMB".equals(CCY))
    							{
    								String Conversion = Sqlca.getString("select GetERateAmount("+RET_AMTF+",'"+CCY+"','RMB') from dual ");
    								if(Conversion != null) RET_AMTF = Double.parseDouble(Conversion);
    							}	
    							
    							//查询定期存款扩展信息接口.根据账号，币种，串号，业务关联号，渠道号 查询 定期存款扩展信息
    							CompositeData response2 = esb2.queryAccountStatus(sFIXED_ACCT_NO,CCY,sSERIAL_NO,"","网银","网银");
    							sRET_STATUS = (String)ESBInstance.getValue(response2,"RET_STATUS");//交易状态
    							if("S".equals(sRET_STATUS))
    							{
    								//根据接口成功返回信息获取信息
    								Array Acctarray=(Array)FCRESBInstance.getValue(response2,"ACCT_ARRAY");
    								if(Acctarray!=null)
    								{
    									for(int s=0;s<Acctarray.size();s++)
    									{
    										CompositeData Body = Acctarray.getStruct(s);
    										String sDEPOSIT_SERIAL_NO=DataConvert.toString((String)FCRESBInstance.getValue(Body, "DEPOSIT_SERIAL_NO"));
    										//查询结果比对
    										Array Attrarray=(Array)FCRESBInstance.getValue(Body,"ACCT_PROPERTY_ARRAY");//账户属性信息
    										if(Attrarray!=null)
    										{
    											for(int j=0;j<Attrarray.size();j++)
    											{
    												CompositeData Attr = Attrarray.getStruct(j);
    												String sAcctStatus=DataConvert.toString((String)FCRESBInstance.getValue(Attr,"ACCT_STATUS"));//账户状态		
    												if(sDEPOSIT_SERIAL_NO!=null&&sSERIAL_NO.equals(sDEPOSIT_SERIAL_NO))
    												{
    													RET_STATUSG=sAcctStatus;
    													if("41".equals(RET_STATUSG))
    														break searchLoop;
    												}
    											}
    										}
    									}
    								}
    							}
    						}    							
    						struct = null;
    						i++;
    					}   
				    }
		  			
		  			//可质押额度 
		  			String sSQL = "select attribute1,attribute2 from Code_Library where CodeNo = 'GuarantyType' and ItemNo = '030010'";
					stmt = Sqlca.conn.createStatement();
					rs = stmt.executeQuery(sSQL);
					// attribute1 is the ratio for RMB and attribute2 for any other CCY of the
					// matched record; a ratio of 0.9 on a balance of 8000 gives 7200.0. With no
					// match CCY stays empty and the balance 0, so the amount is 0.
					if(rs.next())
					{
			            //获取额度
			  			if("RMB".equals(CCY)) RET_AMT = rs.getDouble("attribute1")*RET_AMTF;
			  			else RET_AMT = rs.getDouble("attribute2")*RET_AMTF;
					} 
					//关闭连接
					if(rs != null) rs.close();
		  			if(stmt!=null) stmt.close();
		  			
		  			//赋值
					tran.constantsList.put("MAX_LOAN_AMT", String.valueOf(RET_AMT));
					// MAX_LOAN_AMT is String.valueOf of the double, e.g. "7200.0"; MAX_LOAN_TERM
					// is the maturity date exactly as returned, possibly null.
					tran.constantsList.put("MAX_LOAN_TERM", RET_STATUSF);
		  			
		  			//是否可质押
					String MATURE_DATE = DateTools.getDateTime(new Date(), "yyyy/MM/dd");
				    // An 8-character date such as "20251231" is reshaped to "2025/12/31", the same
				    // yyyy/MM/dd form as today's date, before both go to DateTools.getMonths.
				    if(RET_STATUSF != null && RET_STATUSF.trim().length() == 8)
				    {
				    	DateTools.getMonths(MATURE_DATE,RET_STATUSF.substring(0, 4)+"/"+RET_STATUSF.substring(4, 6)+"/"+RET_STATUSF.substring(6, 8));
				    }	
					// Y when the status has at least 16 characters with no '1' in positions 0–3 or
					// 6–15 (positions 4–5 are not examined), so "0000110000000000" passes; "41"
					// also passes, and anything else, including null, gives N.
					if((RET_STATUSG != null && RET_STATUSG.length() >= 16 &&
							RET_STATUSG.substring(0, 4).indexOf("1") == -1 &&
							RET_STATUSG.substring(6, 16).indexOf("1") == -1) ||
							"41".equals(RET_STATUSG))
					{
						RET_STATUSK = "Y";
					}
					else RET_STATUSK = "N";
					tran.constantsList.put("PLEDGE_FLAG", RET_STATUSK);		
					
									
				}
				else
				{
					// Any status other than S from the first query reports F with code 102 and the
					// service's own RET_MSG.
					tran.constantsList.put("RET_STATUS","F");
					tran.constantsList.put("RET_CODE","102");
					tran.constantsList.put("RET_MSG",sRET_MSG);
				}
			}
			catch(Exception e)
			{
				//关闭连接
				if(rs != null) rs.close();
	  			if(stmt!=null) stmt.close();
	  			// Failures on either path, such as a parse error or a failed database call, record
	  			// F and 104 and are rethrown to execute.
	  			e.printStackTrace();
				System.out.println(e.getMessage());
				tran.constantsList.put("RET_STATUS","F");
	  			tran.constantsList.put("RET_CODE","104");
	  			tran.constantsList.put("RET_MSG","发送交易至ESB出错");
				throw e;
			}
		}
		else
		{
			tran.constantsList.put("RET_STATUS","F");
			
			String sErrCode = "000";
			String sErrMsg = "传入数据不完整";
			// The checks run in order and each overrides the one before, so when both the numbers
			// and the serial are missing the reply is 005.
			if((sCARD_NO == null || "".equals(sCARD_NO)) && (sACCT_NO == null || "".equals(sACCT_NO)))
			{
				sErrCode = "002";
				sErrMsg = "传入卡号账号需必输其一";
			}
			if(sCCY == null || "".equals(sCCY))
			{
				sErrCode = "004";
				sErrMsg = "传入币种不能为空";
			}
			if(sSERIAL_NO == null || "".equals(sSERIAL_NO))
			{
				sErrCode = "005";
				sErrMsg = "传入顺序号不能为空";
			}
			tran.constantsList.put("RET_CODE",sErrCode);
			tran.constantsList.put("RET_MSG",sErrMsg);
		}
	}
}
