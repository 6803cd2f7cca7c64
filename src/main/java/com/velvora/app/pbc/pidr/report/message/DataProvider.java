/*
 * Reads the stored rows of one information record type and hands them out one at a time as a
 * filled record template, for building report messages. init counts the rows to fill the message
 * head, opens the base-segment query and prepares the segment handler. For type "2" it also
 * prepares a modification handler, and for type "4" a delete-flag handler. getNext then fills and
 * returns the same Inf object for each row, so a caller must use it before calling again. Each row
 * also gets a rising row number, starting at 2. initSessionId has to run before updateSessionId,
 * keyValue or keyColumns, and close releases the statements and handlers but not the connection.
 */
package com.velvora.app.pbc.pidr.report.message;

import com.velvora.app.pbc.pidr.report.message.db.DataFillHandler;
import com.velvora.app.pbc.pidr.report.message.db.DelFlagHandler;
import com.velvora.app.pbc.pidr.report.message.db.MdfcSgmtHandler;
import com.velvora.app.pbc.pidr.report.message.db.SQLBuilder;
import com.velvora.app.pbc.pidr.report.message.db.SessionIdHandler;
import com.velvora.app.pbc.pidr.report.message.db.SgmtStatementHandler;
import com.velvora.app.pbc.pidr.report.message.form.Head;
import com.velvora.app.pbc.pidr.report.message.form.Inf;
import com.velvora.app.pbc.pidr.report.message.form.Sgmt;
import com.velvora.app.pbc.pidr.report.message.form.field.DBField;
import com.velvora.app.pbc.pidr.report.tools.DBManager;
import com.velvora.are.ARE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;

public class DataProvider{
	private Connection conn=null;
	private PreparedStatement ps=null;
	private ResultSet rs=null;
	
	/**
	 * getNext overwrites these two parallel arrays with each row's key values, so they always
	 * describe the current record.
	 */
	private String[] keyColumns=null;
	private String[] keyValues=null;	
	
	private Head head=null;
	private Inf inf=null;
	private Sgmt bsSgmt=null;
	private SQLBuilder sqlBuilder=null;
	private SgmtStatementHandler ssHandler=null;
	private SessionIdHandler sidHandler=null;
	private MdfcSgmtHandler mdfcSgmtHandler=null;
	private DelFlagHandler  delHandler=null;
	

	private int dateNum=0;//数据集合记录数
    private String financeCode=null; //金融机构代码
    /**
     * The row number written by the next getNext call; each record raises it by one.
     */
    private int rowNo=2;
    //更新历史基础段rowno字段
    private PreparedStatement   sqlStatement = null;
	/**
	 * Joins the current key values with '@', so keys A and B give "A@B". A null or empty array
	 * gives "".
	 */
	public String errKeyValue(){
		String result="";
		if(this.keyValues!=null&&this.keyValues.length>0){
			result=result+keyValues[0];
			for(int i=1;i<keyValues.length;i++){
				result=result+"@"+keyValues[i];
			}
		}
		return result;
	}
	/**
	 * 初始化数据提供器
	 *
	 */
	
	public void init(String infCode,String condition,boolean flagWx,Connection conn,String financeCode) throws Exception{
		// financeCode is stored before initHead runs, because filling the head reads it.
		this.financeCode=financeCode;
		try{
			this.conn=conn;
			inf=InfFactory.newInf(infCode);			
			bsSgmt=inf.getBsSgmt();
			String infType=inf.getType(); 
			sqlBuilder=new SQLBuilder();
            sqlBuilder.init(infCode,bsSgmt, infType,condition,flagWx,financeCode);	
         
			// initHead reuses the ps and rs fields and closes them, so it runs before ps is
			// reassigned to the base select below.
			this.initHead(sqlBuilder,infCode);
			keyColumns=sqlBuilder.getKeyColumns();//构造主键字段数组
			keyValues=sqlBuilder.getKeyValues();//构造主键值数组	
			
			ps=this.conn.prepareStatement(sqlBuilder.getBsSelectSQL());//基础段SQL语句
			
			ssHandler=new SgmtStatementHandler(this.conn,sqlBuilder);//基础段SQL语句处理主类
			ssHandler.createStatement(inf);
			
            rs=ps.executeQuery();
			if("2".equals(infType)){//修改型信息记录需更新表中数据修改型标识
				this.mdfcSgmtHandler=new MdfcSgmtHandler(conn);
				this.mdfcSgmtHandler.createStatement(infCode, bsSgmt);
			}else if("4".equals(infType)){
				this.delHandler=new DelFlagHandler(conn,sqlBuilder);//更新原始表中数据删除型标识字段
				this.delHandler.createStatement(infCode, infType, bsSgmt);
			}
		}catch(Exception ex){
			ARE.getLog().error("初始化数据提供器出现错误，请查看...",ex);
			throw ex;
		}
	}
	/**
	 * The cycle value is passed to the handler's createStatement, and every method here that uses
	 * sidHandler depends on this call.
	 */
	public void initSessionId(String cycle)throws Exception{
		try{
			sidHandler=new SessionIdHandler(this.conn,sqlBuilder);
			sidHandler.createStatement(inf,cycle);//期次号SQL处理器
		}catch(Exception ex){
			ARE.getLog().error("初始化期次号Statement处理器出现错误，请查看...",ex);
			throw ex;
		}
	}
	public String keyValue() {
		return sidHandler.keyValue();
	}	
	public String[] keyColumns() {
		return sidHandler.keyColumns();
	}
	/**
	 * Runs the count SQL and fills the head with the row count only when the query returns a row.
	 * Both the result set and the statement are closed even on failure.
	 */
	private void initHead(SQLBuilder sqlBuilder,String infCode) throws Exception{
		try{
			head=InfFactory.newHead();
	        ps=conn.prepareStatement(sqlBuilder.getCountSQL());//记录数统计SQL处理器
		    rs=ps.executeQuery();
			if(rs.next()) {
				this.dateNum=rs.getInt(1);
				DataFillHandler.fillHead(head, infCode, dateNum,financeCode);
			}
		}catch(Exception ex){
			ARE.getLog().error("初始化文件头出现错误，请查看...",ex);
			throw ex;
		}finally{
			DBManager.close(rs);
			DBManager.close(ps);			
		}
	}

	/**
	 * Caps InfCount at the infLimitNum property and keeps the rest in the total for the next
	 * message. With a total of 12000 and a limit of 10000, InfCount becomes "0010000" and the
	 * total 2000; the next call then gives "0002000". Each call over the limit changes the head.
	 */
	public Head getHead() {
		int num=head.getTotal();
		if(num<=Integer.valueOf(ARE.getProperty("infLimitNum"))){
			head.setValue("InfCount", new DecimalFormat("0000000").format(num));
		}else{
			//设置本报文XML数目
			head.setValue("InfCount", new DecimalFormat("0000000").format(Integer.valueOf(ARE.getProperty("infLimitNum"))));
			//设置下一份报文记录总数
			head.setTotal(num-Integer.valueOf(ARE.getProperty("infLimitNum")));
		}
		return head;
	}
	
	/**
	 * Returns null once the base query is exhausted. Otherwise it refills the shared Inf from the
	 * current row.
	 */
	public Inf getNext() throws Exception{
		try {
			if(rs.next()==false) return null;
			bsSgmt.clearBusiIDSerialNo();
			DataFillHandler.fillSgmt(bsSgmt, rs);	
			//取key值
			for (int i = 0; i < this.keyColumns.length; i++) {
				this.keyValues[i] = rs.getString(this.keyColumns[i]);
			}
			// The key values must be read before this segment query and the delete-flag update
			// run.
			ssHandler.executeQuery();//设置数据段数据
			if(this.delHandler!=null){//是否需做逻辑删除
				this.delHandler.executeUpdate();
			}
			//更新原始表中行号
			updateBSRowNo(bsSgmt.getTable(), keyColumns, keyValues, rowNo);
			// The row number goes up only after the update succeeds, because an exception leaves
			// this line unreached.
			rowNo=rowNo+1;
        }catch(Exception ex) {
        	ARE.getLog().error("读取下一个信息记录出现错误，请查看...", ex);
        	throw ex;
        }
		return inf;
	}
	
	/**
	 * Does nothing unless init saw type "2".
	 */
	public void getMdfc(String system)throws Exception{
		if(mdfcSgmtHandler!=null){
			mdfcSgmtHandler.executeUpdate(system);
		}
	}
	
	public void updateSessionId() throws Exception{
		try{
			this.sidHandler.executeUpdate();
		}catch(Exception ex){
			ARE.getLog().error("更新期次号出现错误，请查看...", ex);
			throw ex;
		}
	}
	/**
	 * Builds a separate SessionIdHandler on the shared SQLBuilder for the given session ID and
	 * condition, then runs it at once.
	 */
	public void updateBSessionId(String sessionId,String condition) throws Exception{
		try{
	     	SQLBuilder sqlWebSave=this.sqlBuilder;
	     	SessionIdHandler webSaveSessionIdHandler=new SessionIdHandler(conn,sqlWebSave);//期次号SQL处理器
		    webSaveSessionIdHandler.createStatementB(inf,sessionId,condition);
			webSaveSessionIdHandler.executeUpdate();
		}catch(Exception ex){
			ARE.getLog().error("更新期次号出现错误，请查看...", ex);
			throw ex;
		}
	}
	/**
	 * Prepares a new statement for each call and closes it in finally. Parameter 1 is rowNo,
	 * parameters 2 through n+1 are the key values, and n+2 is the sessionId.
	 */
	public void updateBSRowNo(String table,String[] keyColumns, String[] keyValues,int  rowNo)throws Exception{
		try{
			String sql = "update " + table+" set rowNo = ? where ";
			for(int j=0;j<keyColumns.length;j++){
				sql=sql+keyColumns[j]+" = ? and ";
			}
			sql=sql+" sessionId = ? ";
			ARE.getLog().info("更新行号语句" +sql);
			sqlStatement=conn.prepareStatement(sql);
			sqlStatement.setInt(1, rowNo);
			for(int j=0;j<keyColumns.length;j++){
				sqlStatement.setString(j+2, keyValues[j]);
			}
			// The width of the zero-filled sessionId follows InfRecType: 16 characters when it
			// ends in "0", and 14 otherwise.
			String infType = ((DBField)bsSgmt.getField("InfRecType")).getValue();
			if(infType!=null&&infType.endsWith("0")){//注册信息记录sessionid为16位
				sqlStatement.setString(keyColumns.length+2, "0000000000000000");
			}else{
				sqlStatement.setString(keyColumns.length+2, "00000000000000");
			}
			sqlStatement.executeUpdate();			
		}catch(Exception ex){
			ARE.getLog().error("更新历史基础段行号字段出现错误，请查看...", ex);
			throw ex;
		}finally{
			DBManager.close(sqlStatement);			
		}
	}
	
	/**
	 * Each handler is closed only if it was created. The connection is left open for the caller to
	 * close.
	 */
	public void close(){
		if(this.ssHandler!=null)
			this.ssHandler.close();
		if(this.mdfcSgmtHandler!=null)
			this.mdfcSgmtHandler.close();
		if(this.sidHandler!=null)
			this.sidHandler.close();
		
		DBManager.close(this.rs);
		DBManager.close(this.ps);
	}		
}
