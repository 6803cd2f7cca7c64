/*
 * Builds a contract's printed name for one contract serial number. Two lookups run first, one
 * after the other, sharing a single result-set variable: the short name of the contract's managing
 * organisation, and the substr of its input date, business type and guarantee type. Flag then
 * picks the output form: "general" gives the full reference plus the bracketed contract title,
 * "especially" gives only the title, and "fullname" gives only the reference. For example, with
 * serial S1, organisation name N, date part D and business type 1110070, "general" yields
 * 平银（N）个抵字（D）第（S1）号《个人抵押贷款合同》.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectMainContractFullName extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception{
		String sSerialNo = (String) this.getAttribute("SerialNo");
		String sFlag = (String) this.getAttribute("Flag");
		// Null attributes become empty strings so the quote escaping below cannot throw and every
		// equals test below simply fails to match.
		if (sSerialNo == null) sSerialNo = "";
		if (sFlag == null) sFlag = "";
		ASResultSet ars = null;
		
		String sReturn = "";
		
		String SaleTeamID="";
		String sInputDate ="";
		String sBusinessType = "";
		String sVouchType ="";
		
		// Walks three tables through nested scalar subqueries: contract to SaleTeamID, sale
		// channel to managing org, org to short name. Single quotes in the serial are doubled so
		// they stay inside the SQL literal.
		String sisns="select NameForshort from Org_Info where OrgID = "+
					"(select ContractManageOrg from sale_channel where ChannelCode = "+
					"(select SaleTeamID from Business_Contract where SerialNo = '"+sSerialNo.replace("'", "''")+"'))";	
		
		ars = Sqlca.getResultSet(sisns);
		// Only the first row is read; if no row comes back, the name stays empty and the reference
		// prints empty brackets.
		if(ars.next()){
			SaleTeamID = ars.getString("NameForshort");
		}
		// A row can still carry a null column, which is replaced so that concatenation does not
		// print the word null.
		if (SaleTeamID == null) SaleTeamID = "";
		// The statement is closed here because ars is reassigned to the next query.
		ars.getStatement().close();
		
		// Reads the contract row a second time to get its date part and its two codes, which drive
		// the branch choice below.
		String sql = "select substr(InputDate,0,4) as InputDate,BusinessType,VouchType from Business_Contract where SerialNo = '"+sSerialNo.replace("'", "''")+"'";
		ars = Sqlca.getResultSet(sql);
		if(ars.next()){
			sInputDate = ars.getString("InputDate");
			sBusinessType = ars.getString("BusinessType");
			sVouchType = ars.getString("VouchType");
		}
		// Missing or null values fall back to empty, which matches no business type and leaves the
		// result empty.
		if (sInputDate == null) sInputDate = "";
		if (sBusinessType == null) sBusinessType = "";
		if (sVouchType == null) sVouchType = "";
		ars.getStatement().close();
		
		// The three branches repeat the same type groups but differ in places: the 1150 group
		// title differs. A change to one branch
		// must be checked against the others.
		if("general".equals(sFlag)){
		    // Each business type code appears in only one group, so at most one title is chosen;
		    // order matters only within the 1160050 case below.
		    if ("1110070".equals(sBusinessType))
		    {
		        sReturn = "平银（"+SaleTeamID+"）个抵字（"+sInputDate+"）第（"+sSerialNo+"）号《个人抵押贷款合同》";
		    } else if ("1110010".equals(sBusinessType) || "1110020".equals(sBusinessType) || "1110030".equals(sBusinessType) || "1110060".equals(sBusinessType))
		    {
		        sReturn = "平银（"+SaleTeamID+"）房贷字（"+sInputDate+"）第（"+sSerialNo+"）号《房地产买卖抵押贷款合同》";
		    } else if ("1120010".equals(sBusinessType))
		    {
		        sReturn = "平银（"+SaleTeamID+"）汽按字（"+sInputDate+"）第（"+sSerialNo+"）号《汽车按揭抵押借款合同》";
		    } else if ("1130010".equals(sBusinessType) || "1130020".equals(sBusinessType) || "1130040".equals(sBusinessType))
		    {
		        sReturn = "平银（"+SaleTeamID+"）个质字（"+sInputDate+"）第（"+sSerialNo+"）号《个人质押借款合同》";
		    } else if ("1140010".equals(sBusinessType) || "1140020".equals(sBusinessType) || "1140030".equals(sBusinessType) ||
		            "1140040".equals(sBusinessType) || "1140050".equals(sBusinessType) || "1140070".equals(sBusinessType) ||
		            "1140080".equals(sBusinessType) || "1140090".equals(sBusinessType) || "1140100".equals(sBusinessType))
		    {
		        sReturn = "平银（"+SaleTeamID+"）个信贷字（"+sInputDate+"）第（"+sSerialNo+"）号《个人信用贷款合同》";
		    } else if ("1150010".equals(sBusinessType) || "1150040".equals(sBusinessType) || "1150050".equals(sBusinessType) || "1150070".equals(sBusinessType))
		    {
			    sReturn = "平银（"+SaleTeamID+"）个贷字（"+sInputDate+"）第（"+sSerialNo+"）号《个人贷款合同》";
			} else if ("1110080".equals(sBusinessType))
		    {
		        sReturn = "平银（"+SaleTeamID+"）个抵授字（"+sInputDate+"）第（"+sSerialNo+"）号《个人抵押借款额度合同》";
		    } else if ("1190010".equals(sBusinessType) || "1190030".equals(sBusinessType))
		    {
		        sReturn = "平银（"+SaleTeamID+"）个委贷字（"+sInputDate+"）第（"+sSerialNo+"）号《个人委托贷款合同》";
		    }  else if ("1160050".equals(sBusinessType))
		    {
		        // For 1160050 the title depends on VouchType: 010 and 020 give different titles,
		        // and any other value leaves the result empty.
		        if("010".equals(sVouchType))
		        {
		            sReturn = "平银（"+SaleTeamID+"）个授字（"+sInputDate+"）第（"+sSerialNo+"）号《个人借款额度合同》";
		        }else if("020".equals(sVouchType))
		        {
		            sReturn = "平银（"+SaleTeamID+"）个抵授字（"+sInputDate+"）第（"+sSerialNo+"）号《个人抵押借款额度合同》";
		        }
		    }
	    }else if("especially".equals(sFlag)){
	    	// Returns only the bracketed title, with no organisation, date or serial, so neither
	    	// lookup result is used in this branch.
	    	if ("1110070".equals(sBusinessType))
		    {
		        sReturn = "《个人抵押贷款合同》";
		    } else if ("1110010".equals(sBusinessType) || "1110020".equals(sBusinessType) || "1110030".equals(sBusinessType) || "1110060".equals(sBusinessType))
		    {
		        sReturn = "《房地产买卖抵押贷款合同》";
		    } else if ("1120010".equals(sBusinessType))
		    {
		        sReturn = "《汽车按揭抵押借款合同》";
		    } else if ("1130010".equals(sBusinessType) || "1130020".equals(sBusinessType) || "1130040".equals(sBusinessType))
		    {
		        sReturn = "《个人质押借款合同》";
		    } else if ("1140010".equals(sBusinessType) || "1140020".equals(sBusinessType) || "1140030".equals(sBusinessType) ||
		           "1140040".equals(sBusinessType) || "1140050".equals(sBusinessType) || "1140070".equals(sBusinessType) ||
		           "1140080".equals(sBusinessType) || "1140090".equals(sBusinessType) || "1140100".equals(sBusinessType))
		    {
		        sReturn = "《个人信用贷款合同》";
		    } else if ("1150010".equals(sBusinessType) || "1150040".equals(sBusinessType) || "1150050".equals(sBusinessType) || "1150070".equals(sBusinessType))
		    {
		        sReturn = "《个人借款合同》";
		    } else if ("1110080".equals(sBusinessType))
		    {
		        sReturn = "《个人抵押借款额度合同》";
		    } else if ("1190010".equals(sBusinessType) || "1190030".equals(sBusinessType))
		    {
		        sReturn = "《个人委托贷款合同》";
		    } else if ("1160050".equals(sBusinessType))
		    {
		        // Same VouchType split as in the general branch; an unmatched guarantee type again
		        // yields an empty string.
		        if("010".equals(sVouchType))
		        {
		            sReturn = "《个人借款额度合同》";
		        }else if("020".equals(sVouchType))
		        {
		            sReturn = "《个人抵押借款额度合同》";
		        }
		    }
	    }else if("fullname".equals(sFlag)){
	    	 // Returns the reference without the title, built the same way as the first half of
	    	 // the general branch.
	    	 if ("1110070".equals(sBusinessType))
			    {
			        sReturn = "平银（"+SaleTeamID+"）个抵字（"+sInputDate+"）第（"+sSerialNo+"）号";
			    } else if ("1110010".equals(sBusinessType) || "1110020".equals(sBusinessType) || "1110030".equals(sBusinessType) || "1110060".equals(sBusinessType))
			    {
			        sReturn = "平银（"+SaleTeamID+"）房贷字（"+sInputDate+"）第（"+sSerialNo+"）号";
			    } else if ("1120010".equals(sBusinessType))
			    {
			        sReturn = "平银（"+SaleTeamID+"）汽按字（"+sInputDate+"）第（"+sSerialNo+"）号";
			    } else if ("1130010".equals(sBusinessType) || "1130020".equals(sBusinessType) || "1130040".equals(sBusinessType))
			    {
			        sReturn = "平银（"+SaleTeamID+"）个质字（"+sInputDate+"）第（"+sSerialNo+"）号";
			    } else if ("1140010".equals(sBusinessType) || "1140020".equals(sBusinessType) || "1140030".equals(sBusinessType) ||
			            "1140040".equals(sBusinessType) || "1140050".equals(sBusinessType) || "1140070".equals(sBusinessType) ||
			            "1140080".equals(sBusinessType) || "1140090".equals(sBusinessType) || "1140100".equals(sBusinessType))
			    {
			        sReturn = "平银（"+SaleTeamID+"）个信贷字（"+sInputDate+"）第（"+sSerialNo+"）号";
			    } else if ("1150010".equals(sBusinessType) || "1150040".equals(sBusinessType) || "1150050".equals(sBusinessType) || "1150070".equals(sBusinessType))
			    {
				    sReturn = "平银（"+SaleTeamID+"）个贷字（"+sInputDate+"）第（"+sSerialNo+"）号";
				} else if ("1110080".equals(sBusinessType))
			    {
			        sReturn = "平银（"+SaleTeamID+"）个抵授字（"+sInputDate+"）第（"+sSerialNo+"）号";
			    } else if ("1190010".equals(sBusinessType) || "1190030".equals(sBusinessType))
			    {
			        sReturn = "平银（"+SaleTeamID+"）个委贷字（"+sInputDate+"）第（"+sSerialNo+"）号";
			    } else if ("1160050".equals(sBusinessType))
			    {
			        if("010".equals(sVouchType))
			        {
			            sReturn = "平银（"+SaleTeamID+"）个授字（"+sInputDate+"）第（"+sSerialNo+"）号";
			        }else if("020".equals(sVouchType))
			        {
			        	sReturn = "平银（"+SaleTeamID+"）个抵授字（"+sInputDate+"）第（"+sSerialNo+"）号";
			        }
			    }
	    }
	    // An unknown flag, an unmatched business type, or a missing contract all return the empty
	    // string rather than null.
	    return sReturn;
	}
}
