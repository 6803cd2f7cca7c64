/*
 * Decides whether a loan change needs approval, returning "1" when it does not and "2" when it
 * does. The change serial in attribute ObjectNo selects a loanchange_status row, and that row's
 * PutoutNo selects the current LOAN_BALANCE row. Proposed values (srs prefix) are then compared
 * with current ones (l prefix) under a rule chosen by ChangeType. The flag starts at "2", so it
 * stays "2" when either row is missing, when the type has no rule (such as 0131), or when an
 * exception occurs before a rule sets it.
 */
package com.velvora.impl.bank.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 借据变更是否需要审批检查
 * 返回"1"无需审批，返回"2"需要审批
 */
public class CheckChangeRole extends Bizlet {
    @Override
    public Object run(Transaction Sqlca) throws Exception 
    {
    	String sObjectType	= (String)this.getAttribute("ObjectType");		//存放记录类型
    	String sObjectNo	= (String)this.getAttribute("ObjectNo");		//存放申请记录流水号
    	
    	if(sObjectType == null) sObjectType = "";
    	if(sObjectNo == null) sObjectNo = "";
    	String sSql = "";
    	String sFlag = "2"; //返回默认值
    	String sColumnSelect = ""; //查询的字段
    	ResultSet rs = null;
    	String srsPutoutNo="",srsChangeType="",srsMaturityDate="",srsRateType="",srsRateFloatType="",srsFineRateMode="",srsFineRateType = "",srsFineRateFloatType="";
    	String lMaturityDate="",lOreticalMaturity="",lRateType="",lFloatType="", lFineRateMode="",lFineRateType = "",lFineRateFloatType="";
    	double srsExecuteRate = 0.0,srsFloatRate = 0.0,srsChangeFineRate = 0.0,srsFineRate = 0.0;
    	double lExecuteRate = 0.0,lFloatRate = 0.0,lChangeFineRate = 0.0,lFineRate = 0.0;
    	
    	try{
    		
	    		// Only the first matching row is read, and the IN list limits it to four change
	    		// types.
	    		sSql  =  " select PutoutNo,ChangeType,MaturityDate,RateType,RateFloatType,"+
	    				" ExecuteRate,FloatRate,FineRateMode,FineRateType,"+
	    				" FineRateFloatType,ChangeFineRate,FineRate  " +
	    				" from loanchange_status where ChangeSerialNo = ? " + 
	    				" and ChangeType in ('0110','0130','0131','0550') ";
	    		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
	    		ps.setString(1, sObjectNo);
	    		rs = ps.executeQuery();
	    		
	    		if(rs.next()){
	    			
				    srsChangeType     = rs.getString("ChangeType");
		    		srsPutoutNo       = rs.getString("PutoutNo");
		    		srsMaturityDate   = rs.getString("MaturityDate");
		    		srsRateType       = rs.getString("RateType");
		    		srsRateFloatType  = rs.getString("RateFloatType");
		    		srsExecuteRate    = rs.getDouble("ExecuteRate");
		    		srsFloatRate      = rs.getDouble("FloatRate");
		    		srsFineRateMode = rs.getString("FineRateMode");
		    		srsFineRateType   = rs.getString("FineRateType");
		    		srsFineRateFloatType  = rs.getString("FineRateFloatType");
		    		srsChangeFineRate  = rs.getDouble("ChangeFineRate");
		    		srsFineRate  = rs.getDouble("FineRate");
				     	
				     	
				     		sSql  =  "select SelectLoan,MaturityDate,OreticalMaturity,"+
				     				 "RateType,FloatType,ExecuteRate,"+
				     				 "FloatRate,FineRateMode,FineRateType,FineRateFloatType,"+
				     				 "ChangeFineRate,FineRate,BusinessType  " +
                                     "from LOAN_BALANCE where PutoutNo = ? ";
			    				PreparedStatement ps1 = Sqlca.conn.prepareStatement(sSql);
			    				ps1.setString(1, srsPutoutNo);
			    				ResultSet rs1 = ps1.executeQuery();
				     		if(rs1.next()){
				     			
				     			rs1.getString("SelectLoan");
							    lMaturityDate     = rs1.getString("MaturityDate");
				     			lOreticalMaturity = rs1.getString("OreticalMaturity");
					    		lRateType         = rs1.getString("RateType");
					    		lFloatType        = rs1.getString("FloatType");
					    		lExecuteRate      = rs1.getDouble("ExecuteRate");
					    		lFloatRate        = rs1.getDouble("FloatRate");
					    		lFineRateMode = rs1.getString("FineRateMode");
					    		lFineRateType    = rs1.getString("FineRateType");
					    		lFineRateFloatType   = rs1.getString("FineRateFloatType");
					    		lChangeFineRate   = rs1.getDouble("ChangeFineRate");
					    		lFineRate   = rs1.getDouble("FineRate");
                                String sBusinessType = rs1.getString("BusinessType");
				     			//展期变更：展期至不超过理论到期日且利率不下调时无需审批
					     		if (srsChangeType.equals("0550")){
					     			// Approval is needed when any of three things holds: the new
					     			// maturity sorts after OreticalMaturity; rate type and float
					     			// type both match but the float rate drops; or the rate type
					     			// matches but the float type differs. Dates are compared as
					     			// strings, so they must share one fixed-width format. Example:
					     			// with the same types, a float rate of 10 against a current 15
					     			// gives "2", and 15 against 10 gives "1".
					     			if((srsMaturityDate.compareTo(lOreticalMaturity) > 0) ||					//展期，展期至不能大于理论到期日
								    		((srsFloatRate < lFloatRate) && (srsRateType.equals(lRateType))&&(srsRateFloatType.equals(lFloatType))) || //利率类型、浮动利率类型相同时执行利率只能上浮
								    		((srsRateType.equals(lRateType)) &&(!srsRateFloatType.equals(lFloatType)) )) //利率
							    	{
							    		sFlag = "2";	
					     			}
					     			else
					     				sFlag = "1";	
					     		}
					     		//到期日不延后、利率类型不变且浮动利率不下调时无需审批
					     		else if (srsChangeType.equals("0110")){
					     			// There is no approval only when the new maturity sorts at or
					     			// before MaturityDate (not OreticalMaturity), both types are
					     			// unchanged and the float rate does not drop; otherwise the
					     			// default "2" stays.
					     			if(srsMaturityDate.compareTo(lMaturityDate)<=0 && 
					     					(srsRateType.equals(lRateType)&&srsRateFloatType.equals(lFloatType))&&srsFloatRate>=lFloatRate){
					     				sFlag = "1";
					     			}
					     		}
                                //借据变更调整利率时只可上浮不可下调，指定业务品种除外
					     		else if( srsChangeType.equals("0130")){
					     			// There is no approval when the rate type is unchanged and one
					     			// of these holds: type "01" with the same float type and a
					     			// float rate that does not drop; type "02" with an execute
					     			// rate that does not drop; or one of the six listed business
					     			// types, where either may drop. Any other rate type gives "2".
					     			// Example: type "02" with 4.35 against 4.5 gives "2", but "1"
					     			// for business type 2020010.
					     			if(( srsRateType.equals(lRateType) && srsRateType.equals("01") && (srsRateFloatType.equals(lFloatType)) && srsFloatRate>=lFloatRate )||
                                        ( srsRateType.equals(lRateType) && srsRateType.equals("02") && srsExecuteRate>=lExecuteRate )||
                                        ( srsRateType.equals(lRateType) && srsRateType.equals("01") && (srsRateFloatType.equals(lFloatType)) &&
                                           (sBusinessType.equals("2020010")||sBusinessType.equals("2020020")||sBusinessType.equals("2020060")||sBusinessType.equals("2020070")||sBusinessType.equals("2020080")||sBusinessType.equals("2020090"))) ||
                                        ( srsRateType.equals(lRateType) && srsRateType.equals("02") && 
                                          (sBusinessType.equals("2020010")||sBusinessType.equals("2020020")||sBusinessType.equals("2020060")||sBusinessType.equals("2020070")||sBusinessType.equals("2020080")||sBusinessType.equals("2020090")))
                                        )
					     				sFlag = "1";
					     			else
					     				sFlag = "2";
					     		}
				     		}
				     		// This closes ps1 whether or not a balance row was found.
				     		rs1.getStatement().close();
	    		}
	    		rs.getStatement().close();		
			
    		}catch (Exception e){
    			// Any exception, such as a null column reaching equals or compareTo, is only
    			// printed, and the current flag is returned.
    			System.out.println("是否需要审批检查出错，默认提交！"+e.toString());
    		}
        return sFlag;
    }

    
}
