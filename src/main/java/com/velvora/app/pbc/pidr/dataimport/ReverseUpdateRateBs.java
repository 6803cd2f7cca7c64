/*
 * Propagates the update flag U through the rate tables: rows still flagged R are switched to U,
 * with bizDate as OccurDate, when rows of the same CustomerId were flagged A or U. updateBs first
 * sets PIDR_RATE_BS from six segment tables. It then exchanges flags between PIDR_RATE_REGCAP and
 * PIDR_RATE_MNSHAHODINF, and spreads them to the other rows with EffStatus 1 inside MNSHAHODINF,
 * INVABROINF and NEGINF. Last, it sets PIDR_RATE_BS from the three financial statement tables.
 * Each statement runs on its own, and rateUpdateFailed collects their failures for execute's
 * return code.
 */
package com.velvora.app.pbc.pidr.dataimport;

import com.velvora.app.pbc.pidr.common.DBManager;
import com.velvora.are.ARE;
import com.velvora.task.ExecuteUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 评级信息基础段数据记录标志项单一，标志替换部分问题处理
 *
 */
public class ReverseUpdateRateBs extends ExecuteUnit
{
	/**
	 * The connection is opened per execute and closed in its finally block, so updateBs must only
	 * be called from execute.
	 */
	private Connection conn = null;
	private PreparedStatement bsStatement = null;
	private PreparedStatement regcapStatement = null;
	private PreparedStatement mnshahodStatement = null;
	private PreparedStatement regcapMnshahodStatement = null;
	private PreparedStatement invabroStatement = null;
	private PreparedStatement negStatement = null;
	private PreparedStatement balanceStatement = null;
	/**
	 * Read once when the unit is built, whereas SessionID is read from ARE at every statement.
	 */
	private String bizDate = ARE.getProperty("bizDate");
	private boolean rateUpdateFailed = false;

    /**
     * Each update in updateBs logs its own SQLException and the rest still run; 2 is returned when
     * the connection cannot be obtained or any update failed.
     */
    public int execute() 
    {
    	
        try {
        	conn = DBManager.getConnection();
        	// Reset on each run so that a failure from an earlier execute on the same instance
        	// does not turn this run's result into 2.
        	rateUpdateFailed = false;
        	updateBs();
        }
        catch(SQLException e) {
            ARE.getLog().error("导入评级信息处理数据时创建Connection时发生异常", e);
            return 2;
        }         
        finally {
            DBManager.close(bsStatement);
            DBManager.close(regcapStatement);
            DBManager.close(mnshahodStatement);
            DBManager.close(regcapMnshahodStatement);
            DBManager.close(invabroStatement);
            DBManager.close(negStatement);
            DBManager.close(balanceStatement);
            DBManager.close(conn);
        }
        // 1 means every update ran; 2 means at least one update logged a failure.
        return rateUpdateFailed ? 2 : 1;
    }

    private void updateBs()
    {
    	// For each of these tables, a CustomerId that has rows flagged A or U gets its R rows in
    	// PIDR_RATE_BS switched to U.
    	String[] tableNames = new String[] {"PIDR_RATE_FSINF",
									    	"PIDR_RATE_LEGREPINF",
									    	"PIDR_RATE_REGCAP",
									    	"PIDR_RATE_MNSHAHODINF",
									    	"PIDR_RATE_INVABROINF",
									    	"PIDR_RATE_NEGINF"};
    	//主要出资人信息的CRUD 除了更新主要出资人信息外，还需要更新其他有效股东关联基础段记录标志记录状态。
    	
	    StringBuffer sb = new StringBuffer(); 
	    //只需要更新 RecordFlag = 'R' 的数据条目
	    for(int i = 0; i < tableNames.length; i++) {
	    	// Example: customer C has a PIDR_RATE_BS row flagged R and a PIDR_RATE_NEGINF row
	    	// flagged A, so the NEGINF pass sets the BS row to U with RptDate and OccurDate set to
	    	// bizDate. BS rows already flagged A or U are left as they are, since only R is
	    	// matched.
	    	sb.append("update PIDR_RATE_BS set RecordFlag = ?, RptDate = ?,OccurDate=?,SessionID=? " +
	    			  " where RecordFlag = ?" +
	    			  " and CustomerId in (select CustomerId from "+tableNames[i]+" " +
	    			  "where RecordFlag  in (?,?) )");//仅对标注为A和U对象进行处理
	    	try {
				bsStatement = conn.prepareStatement(sb.toString());
				// Parameter indexes follow the order of the placeholders in the SQL above, so any
				// edit to the SQL must renumber them.
				bsStatement.setString(1, "U");//最新的状态设置为U更新
				bsStatement.setString(2, bizDate);
				bsStatement.setString(3, bizDate);
				bsStatement.setString(4, ARE.getProperty("SessionID"));
				bsStatement.setString(5, "R");//仅对标注为R的对象进行处理
				//新增与更新的状态
				bsStatement.setString(6, "A");
				bsStatement.setString(7, "U");
				int count = bsStatement.executeUpdate();
				if( count > 0)
					ARE.getLog().info("评级信息"+tableNames[i]+"反向更新基础段记录标志成功数量:"+count+"条");
			} catch (SQLException e) {
				ARE.getLog().error("评级信息"+tableNames[i]+"反向更新基础段记录标志异常!",e);
				rateUpdateFailed = true;
			}
	    	// Clears the buffer so the next table's statement is not appended to this one.
	    	sb.setLength(0);
	    }
	    
	    // Unlike the BS step, only RecordFlag and OccurDate change here, and SessionID keeps its
	    // stored value. No EffStatus filter applies, so every R row of the customer is switched.
	    String regcapSql = "update PIDR_RATE_MNSHAHODINF set RecordFlag = ?, OccurDate=?  where RecordFlag = ?"+
		  			   " and CustomerId in (select CustomerId from  PIDR_RATE_REGCAP "+
		  			   "where RecordFlag  in (?,?) )";//仅对标注为A和U对象进行处理
	    try {
			regcapStatement = conn.prepareStatement(regcapSql);
			regcapStatement.setString(1, "U");//最新的状态设置为U更新
			regcapStatement.setString(2, bizDate);
			regcapStatement.setString(3, "R");//仅对标注为R的对象进行处理
			//新增与更新的状态
			regcapStatement.setString(4, "A");
			regcapStatement.setString(5, "U");
			int count = regcapStatement.executeUpdate();
			if( count > 0)
				ARE.getLog().info("评级信息注册资本反向更新主要出资人表记录标志成功数量:"+count+"条");
		} catch (SQLException e) {
			ARE.getLog().error("评级信息注册资本反向更新主要出资人表记录标志发生异常!",e);
			rateUpdateFailed = true;
		}
	    
	    
	    // Runs after the REGCAP step, so rows that step has just flagged U count as sources too,
	    // and the other R rows of the same customer with EffStatus 1 become U. MySQL, among other
	    // databases, refuses a subquery that reads the table being updated directly; reading it
	    // through the derived table A avoids that.
	    String mnshahodSql = "update PIDR_RATE_MNSHAHODINF set RecordFlag = ?,OccurDate=? " +
				 " where RecordFlag = ? " +//反向更新R
				 " and EffStatus = ?" +//当前有效
				 " and CustomerId in ( select CustomerId from "+
				 "   (select CustomerId from PIDR_RATE_MNSHAHODINF where RecordFlag  in (?,?) ) A)";//只对与本次新增或更新记录CustomerId相同的其他有效记录进行更新
		try {
			mnshahodStatement = conn.prepareStatement(mnshahodSql);
			
			mnshahodStatement.setString(1, "U");
			mnshahodStatement.setString(2, bizDate);
			mnshahodStatement.setString(3, "R");//反向更新R
			mnshahodStatement.setString(4, "1");//当前有效
			
			mnshahodStatement.setString(5, "A");
			mnshahodStatement.setString(6, "U");
			
			int count = mnshahodStatement.executeUpdate();
			if( count > 0)
				ARE.getLog().info("评级信息注册资本及主要出资人段发生更新时,更新关联的其他有效的出资人信息的成功数量为:"+count+"条");
		} catch (SQLException e) {
			ARE.getLog().error("评级信息注册资本及主要出资人段发生更新时，更新关联的其他有效的出资人信息时发生异常!",e);
			rateUpdateFailed = true;
		}
		
		// Runs after both MNSHAHODINF steps, so REGCAP R rows follow any shareholder change,
		// including ones that the REGCAP step itself produced.
		String regcapMnshahodSql = "update PIDR_RATE_REGCAP set RecordFlag = ?, OccurDate=?  where RecordFlag = ?"+
	  			   " and CustomerId in (select CustomerId from  PIDR_RATE_MNSHAHODINF "+
	  			   "where RecordFlag  in (?,?) )";//仅对标注为A和U对象进行处理
		try {
			regcapMnshahodStatement = conn.prepareStatement(regcapMnshahodSql);
			regcapMnshahodStatement.setString(1, "U");//最新的状态设置为U更新
			regcapMnshahodStatement.setString(2, bizDate);
			regcapMnshahodStatement.setString(3, "R");//仅对标注为R的对象进行处理
			//新增与更新的状态
			regcapMnshahodStatement.setString(4, "A");
			regcapMnshahodStatement.setString(5, "U");
			int count = regcapMnshahodStatement.executeUpdate();
			if( count > 0)
				ARE.getLog().info("评级信息主要出资人段反向更新注册资本表记录标志成功数量:"+count+"条");
		} catch (SQLException e) {
			ARE.getLog().error("评级信息主要出资人段反向更新注册资本表记录标志发生异常!",e);
			rateUpdateFailed = true;
		}
	    
	    
	    
	    // Same pattern as the MNSHAHODINF step, and it also stamps the current SessionID.
	    String invabroSql = "update PIDR_RATE_INVABROINF set RecordFlag = ?,OccurDate=?,SessionID=?  " +
				" where RecordFlag = ?" +//反向更新R
				" and EffStatus = ?" +//当前有效
				" and CustomerId in ( select CustomerId from "+
				"   (select CustomerId from PIDR_RATE_INVABROINF where RecordFlag  in (?,?) ) A)";//只对与本次新增或更新记录CustomerId相同的其他有效记录进行更新
		try {
			invabroStatement = conn.prepareStatement(invabroSql);
			
			invabroStatement.setString(1, "U");
			invabroStatement.setString(2, bizDate);
			invabroStatement.setString(3, ARE.getProperty("SessionID"));
			invabroStatement.setString(4, "R");//反向更新R
			invabroStatement.setString(5, "1");//当前有效
			
			invabroStatement.setString(6, "A");
			invabroStatement.setString(7, "U");
			
			int count = invabroStatement.executeUpdate();
			if( count > 0)
				ARE.getLog().info("评级信息对外投资人段发生更新时,更新关联的其他有效的对外投资信息的成功数量为:"+count+"条");
		} catch (SQLException e) {
			ARE.getLog().error("评级信息注册资本及主要出资人段发生更新时，更新关联的其他有效的对外投资信息时发生异常!");
			rateUpdateFailed = true;
		}
		
		
		
	    
	    
	    
	    
	    // Only rows with EffStatus 1 are switched; rows of the same customer with any other status
	    // keep R.
	    String negSql = "update PIDR_RATE_NEGINF set RecordFlag = ?,OccurDate=?,SessionID=? " +
				" where RecordFlag = ?" +//反向更新R
				" and EffStatus = ?" +//当前有效
				" and CustomerId in ( select CustomerId from "+
				"   (select CustomerId from PIDR_RATE_NEGINF where RecordFlag  in (?,?) ) A )";//只对与本次新增或更新记录CustomerId相同的其他有效记录进行更新
		try {
			negStatement = conn.prepareStatement(negSql);
			negStatement.setString(1, "U");
			negStatement.setString(2, bizDate);
			negStatement.setString(3, ARE.getProperty("SessionID"));
			negStatement.setString(4, "R");//反向更新R
			negStatement.setString(5, "1");
			
			negStatement.setString(6, "A");
			negStatement.setString(7, "U");
			
			int count = negStatement.executeUpdate();
			if( count > 0)
				ARE.getLog().info("评级信息负面信息段发生更新时,更新关联的其他有效的负面信息的成功数量为:"+count+"条");
		} catch (SQLException e) {
			ARE.getLog().error("评级信息负面信息段发生更新时，更新关联的其他有效的负面信息时发生异常!",e);
			rateUpdateFailed = true;
		}
		
		
		//财务报表信息变更，需要反向更新基础表状态至U，三张表逐一更新
		String[] balanceTableNames = new String[] {"PIDR_RATE_BALANCESSHEET",
										    		"PIDR_RATE_INCOME",
										    		"PIDR_RATE_CASHFLOW"};
		// The join ties a sheet row to a BS row by CustomerId, FinStaYear, SheetType and
		// SheetTypeDivide, but the outer filter is on CustomerId alone. For example, if customer C
		// has BS rows for two years flagged R and only the later year's income row is flagged A,
		// both BS rows become U.
		StringBuffer sbb = new StringBuffer();
		for(int i = 0; i < balanceTableNames.length; i++) {
			sbb.append("update PIDR_RATE_BS set RecordFlag = ?, RptDate = ?,OccurDate=?,SessionID=? " +
	  			  " where RecordFlag = ?  and CustomerId  in(select CustomerId  from "+
	  			  " (select B.CustomerId  as CustomerId "+
	  			  		"from PIDR_RATE_BS bs,"+balanceTableNames[i]+"  B "+
	  			  		"where bs.CustomerId = B.CustomerID "+
	  			  		"and bs.FinStaYear  = B.FinStaYear "+
	  			  		"and bs.SheetType  = B.SheetType "+
	  			  		"and bs.SheetTypeDivide  = B.SheetTypeDivide "+
	  			  		"and B.RecordFlag  in (?,?) ) A)");//仅对标注为A和U对象进行处理
	    	try {
				balanceStatement = conn.prepareStatement(sbb.toString());
				balanceStatement.setString(1, "U");//最新的状态设置为U更新
				balanceStatement.setString(2, bizDate);
				balanceStatement.setString(3, bizDate);
				balanceStatement.setString(4, ARE.getProperty("SessionID"));
				balanceStatement.setString(5, "R");//仅对标注为R的对象进行处理
				//新增与更新的状态
				balanceStatement.setString(6, "A");
				balanceStatement.setString(7, "U");
				int count = balanceStatement.executeUpdate();
				if( count > 0)
					ARE.getLog().info("评级信息"+balanceTableNames[i]+"反向更新基础段记录标志成功数量:"+count+"条");
			} catch (SQLException e) {
				ARE.getLog().error("评级信息"+balanceTableNames[i]+"反向更新基础段记录标志发生异常!",e);
				rateUpdateFailed = true;
			}
			sbb.setLength(0);
		}
		
    }
    
}
