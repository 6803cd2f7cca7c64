/*
 * Runs a one-object anti-fraud check against a separate report data source. The first constructor
 * reads comma-separated field lists from ANTIFRAUD_MODEL_LIBRARY rules with MODELNO '2000' and
 * makes each distinct field a key of sMatchedColumnHashMap. It then fills those keys from the
 * object's HFTX_CUSTOMER_INFO row. run turns each active MODELNO '1000' rule into a query by
 * replacing #placeholders with those values, and runs each query on sqlcaRPT. Each hit row becomes
 * an ANTIFRAUD_INFO insert linked to a new ANTIFRAUD_TASK row. The map must be filled before run
 * is called; the second constructor takes a ready map and leaves sObjectNo, user and check type at
 * their defaults.
 */
package com.velvora.app.logicCheck;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SingleAntiFraudCheckModel implements IAntiFraudCheckModel{
	private String sUserID = "";
	private String sCheckType = "0"; //检测来源 ，0：批量检测，1：单笔检测
	/**
	 * Holds each rule's complete field string with spaces removed; it is only read back through
	 * its getter.
	 */
	private ArrayList<String> sMatchedColumnArray = new ArrayList<String>();
	/**
	 * Keys are field names. A value stays null until readyIndInfo loads it, and a SQL NULL is
	 * stored as "". readyColumnData skips null values.
	 */
	private HashMap<String,String> sMatchedColumnHashMap = new HashMap<String,String>();
	/**
	 * Fixed object type written into task and result rows and used to scope the cleanup of older
	 * results in run.
	 */
	String sObjectType = "CusFilter";
	String sObjectNo = ""; //检测对象流水号
	
	/**
	 * 单笔检测模型
	 * @param tx
	 * @param sObjectNo 检测对象流水号
	 * @param userID 用户ID
	 * @param checkType 检测来源0：批量检测，1：单笔检测
	 * @throws Exception
	 */
	public SingleAntiFraudCheckModel(Transaction tx,String sObjectNo,String userID,String checkType) throws Exception{
		// 初始化参数值
		this.sObjectNo = sObjectNo;
		// sObjectNo is assigned first because readyIndInfo uses it as the SerialNo filter.
		initMatchedArgs(tx,this.sObjectNo,userID,checkType);
	}
	
	/**
	 * 单笔检测模型
	 * @param tx
	 * @param sMatchedColumnHashMap 信息字段及其值
	 * @throws Exception
	 */
	public SingleAntiFraudCheckModel(Transaction tx,HashMap<String, String> sMatchedColumnHashMap) throws Exception{
		// 初始化参数值
		this.sMatchedColumnHashMap = sMatchedColumnHashMap;
	}
	
	/**
	 * 读取信息字段并准备匹配数据
	 * @param tx
	 * @param objectNo
	 * @param userID
	 * @param sCheckType
	 * @throws Exception
	 */
	private void initMatchedArgs(Transaction tx,String objectNo,String userID,String sCheckType) throws Exception{
		// Only tx and the check type are validated; userID may be null and is kept as is for
		// single checks.
		if(tx==null || sCheckType == null || "".equals(sCheckType))
			throw new Exception("Input valiable is null or blank string.");
		
		this.sUserID = userID;
		this.sCheckType = sCheckType;
		
		if(!"1".equals(this.sCheckType))//若不是单笔检测，用户ID置为：AUTOFRAUDER
			this.sUserID = "AUTOFRAUDER";
		
		ASResultSet rs = null;
		
		String[] sMatchedColumnArr = null;

		
		System.out.println("-----1.从规则配置表中，获取信息字段--------"+System.currentTimeMillis());

		String columnClause = "";    //大表查询条件对应的
		
		String sSql ="";
		// Each matching row's matchedcolumn is a comma list of HFTX_CUSTOMER_INFO column names.
		sSql = "Select matchedcolumn from ANTIFRAUD_MODEL_LIBRARY where MODELNO ='2000' and isused ='1'";
		
		try{
			rs = tx.getASResultSet(sSql);
			
			while(rs.next()){
				String matchedColumn ="";
				
				matchedColumn = DataConvert.toString(rs.getString("matchedcolumn")).replaceAll(" ","");
				sMatchedColumnArray.add(matchedColumn); //完整的匹配串
				
				sMatchedColumnArr = matchedColumn.split(",");
				
				for(int i =0;i< sMatchedColumnArr.length;i++){ //信息字段集合
					
				
					// Empty entries (from ",," or a trailing comma) and names already collected
					// are skipped, so each column is selected once. Example: rows "CERTID,WORKADD"
					// and "WORKADD,WORKTEL" give ",CERTID,WORKADD,WORKTEL".
					if(!"".equals(sMatchedColumnArr[i]) && !(this.sMatchedColumnHashMap.containsKey(sMatchedColumnArr[i]))){
						this.sMatchedColumnHashMap.put(sMatchedColumnArr[i], null);
						
						columnClause += ","+sMatchedColumnArr[i];
					}
				}
			}	
			// Strips the leading comma; ",CERTID,WORKADD" becomes "CERTID,WORKADD". If no field
			// was collected, columnClause stays
			// empty, and readyIndInfo skips its query.
			if(!"".equals(columnClause))
				columnClause = columnClause.substring(1);
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}finally{
			// Closes the statement behind the result set; rs is still null if the query itself
			// threw.
			if(rs != null) rs.getStatement().close();
		}
		
		System.out.println("-----2.准备个人信息数据--------"+System.currentTimeMillis());
		//为匹配准备数据
		readyIndInfo(columnClause,sObjectNo,tx);
		
	}
	
	/**
	 * 为检测准备数据
	 * @param columnClause 所有信息字段
	 * @param serialNo 借款人数据
	 * @throws Exception 
	 */
	private void readyIndInfo(String columnClause, String serialNo,Transaction tx) throws Exception {
		ASResultSet rs = null;
		
		System.out.println("-----------columnclause-------"+columnClause);
		if(!"".equals(columnClause)){
			String sSql = "Select "+columnClause +" from HFTX_CUSTOMER_INFO ii where SerialNo='"+escapeSql(serialNo)+"'";
			
			try{
				rs = tx.getASResultSet(sSql);
				// Only the first matching row is read. With no row, every value stays null, so
				// readyColumnData substitutes nothing and rules with quoted placeholders are
				// dropped.
				if(rs.next()){
					// Iterates a snapshot of the keys while put rewrites values; each key is one
					// of the selected columns, so getString by name finds it.
					for(Object obj:this.sMatchedColumnHashMap.keySet().toArray()){
						String value = rs.getString(obj.toString());
						if(value==null)
							value = "";
						
						this.sMatchedColumnHashMap.put(obj.toString(),value);
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
				// The cause is only printed; callers see a fixed message.
				throw new Exception("获取借款人数据失败");
			}finally{
				if(rs != null) rs.getStatement().close();
			}			
		}
		
	}

	/**
     * 单笔检测
     * @return
	 * @throws Exception 
     */
    @Override
    public Object run(Transaction sqlca,Transaction sqlcaRPT) throws Exception {   
    	
        ASResultSet rs = null;
        ArrayList<String> sqlList = new ArrayList<String>(); //检测大表查询的SQL
        ArrayList<String> itemvalueList = new ArrayList<String>(); //检测大表查询对应的 INFOITEMVALUE
        ArrayList<String> checktypeList = new ArrayList<String>(); //检测大表查询对应的 AFCHECKTYPE
        ArrayList<String> attribute2List = new ArrayList<String>(); //检测大表查询对应的 ATTRIBUTE2
        int estimatedNum = 0;//预估人数
        
        // Hit queries must go to the report source, so run refuses to start without it.
        if(sqlcaRPT==null){
        	throw new Exception("failure:数据源SqlcaRPT为空.");
        }

        Object[] itemvalueArr = null; //检测大表查询对应的 INFOITEMVALUE
        Object[] checktypeArr = null; //检测大表查询对应的 AFCHECKTYPE
        Object[] attribute2Arr = null; //检测大表查询对应的 ATTRIBUTE2
        
        System.out.println("-----3.检测开始--------"+System.currentTimeMillis());
        
        String taskSerialNo = ""; //任务流水号
           
        try { 
        	//初始化检测任务
        	
        	taskSerialNo = DBFunction.getSerialNo("ANTIFRAUD_TASK", "SERIALNO", "yyyyMMdd", "000000", new Date(), "RL",sqlca.conn);

        	// STATUS and CHECKTYPE both receive sCheckType, and TASKENDTIME starts empty. The row
        	// is committed at once, before autocommit is turned off. This lets it survive the
        	// rollback in the catch blocks, so recordErrorInfo has a row to update.
        	String grpString = "INSERT INTO ANTIFRAUD_TASK(SERIALNO,OBJECTNO,OBJECTTYPE,TASKSTARTTIME,TASKENDTIME,UPDATEUSERTD,UPDATETIME,STATUS,CHECKTYPE)"
        	+ "VALUES ('"+taskSerialNo+"','"+escapeSql(this.sObjectNo)+"','"+sObjectType+"','"+StringFunction.getToday()
        	+" "+StringFunction.getNow()+"','','"+escapeSql(this.sUserID)+"','"+StringFunction.getToday()+" "+StringFunction.getNow()
        	+"','"+escapeSql(this.sCheckType)+"','"+escapeSql(this.sCheckType)+"')" ;
			
        	sqlca.executeSQL(grpString); 
			
            sqlca.conn.commit();
			
            // From here every write stays pending until the final commit, so a failure rolls back
            // all result rows together.
            sqlca.conn.setAutoCommit(false);
            
            
        	try{
                //1.从配置规则表中获取查询 sql
          	
        		String sSql1 = "Select DOWHERECLAUSE,DOCOLUMNSCLAUSE,DOFROMCLAUSE,MATCHEDRESULT,ATTRIBUTE1,ATTRIBUTE2 "
        			+ "from ANTIFRAUD_MODEL_LIBRARY where MODELNO ='1000' and isused ='1'";

	         	rs= sqlca.getASResultSet(sSql1);
	         	
	         	while (rs.next()) {
	         		String DOWHERECLAUSE ="";
	         		String DOCOLUMNSCLAUSE ="";
	         		String DOFROMCLAUSE ="";
	         		String _MATCHEDRESULT ="";
	         		String _ATTRIBUTE1 ="";
	         		String _ATTRIBUTE2 ="";
	         		
	         		DOWHERECLAUSE = DataConvert.toString(rs.getString("DOWHERECLAUSE"));
	         		DOCOLUMNSCLAUSE = DataConvert.toString(rs.getString("DOCOLUMNSCLAUSE"));
	         		DOFROMCLAUSE = DataConvert.toString(rs.getString("DOFROMCLAUSE"));
	         		_MATCHEDRESULT = DataConvert.toString(rs.getString("MATCHEDRESULT"));
	         		_ATTRIBUTE1 = DataConvert.toString(rs.getString("ATTRIBUTE1"));
	         		_ATTRIBUTE2 = DataConvert.toString(rs.getString("ATTRIBUTE2"));
	         		
	         		// DOWHERECLAUSE still holds #placeholders at this point. readyColumnData fills
	         		// them and appends to sqlList and the three value lists in the same call. This
	         		// keeps all four lists index-aligned, one entry per kept rule.
	         		String _sSql= "Select " + DOCOLUMNSCLAUSE + " from " + DOFROMCLAUSE +" where " + DOWHERECLAUSE ; 
	          			
	         			//准备sql语句，将对应的 字段值 填入sql
	         		readyColumnData(sqlca,this.sMatchedColumnHashMap,_sSql,_MATCHEDRESULT,sqlList,itemvalueList,checktypeList,_ATTRIBUTE1,attribute2List,_ATTRIBUTE2); 
	         	}   		
	          
	        }catch(SQLException e){
	        	// Both catches wrap the error in a plain Exception, so it reaches the outer
	        	// generic catch, not the SQLException one.
	        	throw new Exception(e);
	          
	        }catch(Exception ex){
	             throw new Exception(ex);
	        }finally{
	        	if( rs != null && rs.getStatement() != null) rs.getStatement().close();
	        }



        	//执行检测
        	ASResultSet rsRPT = null;
        	
        	System.out.println("-----3.2 .检测大表查询交互SQL开始--------"+System.currentTimeMillis());
    		ArrayList<String> anlist = new ArrayList<String>();
    		
    		itemvalueArr =  itemvalueList.toArray();
    		checktypeArr =  checktypeList.toArray();
    		attribute2Arr = attribute2List.toArray();
        	
            int insertNum = 0;
            
            // insertNum is the shared index into the parallel arrays and advances once per query,
            // even for a null entry.
            for(Object _obj : sqlList.toArray()){
            	System.out.println(_obj.toString());
            	
            	if(_obj!=null){
            		
		        	try {
		        		//直接交互大表
		            	rsRPT = sqlcaRPT.getASResultSet(_obj.toString());
		            	ResultSetMetaData  rsmd =rsRPT.getMetaData();
		            	// Substitutions below overwrite the array slot, so the untouched text is
		            	// kept here and restored for each hit row.
		            	Object itemvalueTemplate = itemvalueArr[insertNum];
		            	
		            	while (rsRPT.next()) { //每一笔命中记录
		            		itemvalueArr[insertNum] = itemvalueTemplate;
			            	String _sColNameClause  = "";   //大表查询 字段名串组装
			            	String _sColNameValueClause  = "";   //大表查询 字段值串组装
			            	
			            	//将查询得到的每个字段值，与人员id组装起来，准备插入到Antifraud_info
			            	 for (int i = 1; i <= rsmd.getColumnCount(); i++) {

			            		 // Builds ",COL1,COL2" and ",'v1','v2'" in the same column order
			            		 // so the insert pairs names with values.
			            		 _sColNameClause += ","+rsmd.getColumnName(i);
			            		 _sColNameValueClause+= ","+"'"+escapeSql(rsRPT.getString(rsmd.getColumnName(i)))+"'";
			            		 
			            		 // The literal chinese_name in the matched text is replaced by the
			            		 // quoted value of a column whose name contains it in either case.
			            		 // Example: "NAME@@chinese_name" with value X becomes "NAME@@'X'".
			            		 if(itemvalueArr[insertNum].toString().indexOf("chinese_name")>-1 &&
			            				 (rsmd.getColumnName(i).indexOf("chinese_name")>-1||rsmd.getColumnName(i).indexOf("CHINESE_NAME")>-1)){
			            			 itemvalueArr[insertNum] = itemvalueArr[insertNum].toString().replaceAll("chinese_name", "'"+escapeSql(rsRPT.getString(rsmd.getColumnName(i)))+"'");
			            		 }
			            		 // PHONE_OWNER in the matched text is filled from a CHINESE_NAME
			            		 // or PHONE_OWNER column the same way.
			            		 if(itemvalueArr[insertNum].toString().indexOf("PHONE_OWNER")>-1 &&
			            				 (rsmd.getColumnName(i).indexOf("CHINESE_NAME")>-1||rsmd.getColumnName(i).indexOf("PHONE_OWNER")>-1)){
			            			 itemvalueArr[insertNum] = itemvalueArr[insertNum].toString().replaceAll("PHONE_OWNER", "'"+escapeSql(rsRPT.getString(rsmd.getColumnName(i)))+"'");
			            		 }
			            		 
							}
        
			            	String sReserveField ="";
							String sReservedValue="";
							
							// Text before "@@" goes to AFCHECKVALUE and text after it to
							// INFOITEMVALUE. Example: "A@@B" stores 'A' and 'B'. The rule's
							// ATTRIBUTE1 lands in AFCHECKTYPE, and its ATTRIBUTE2 in the
							// ATTRIBUTE1 column.
							if(itemvalueArr[insertNum].toString().indexOf("@@") > -1 ){
								//取出 在保留字段中的模糊的 名字
								sReserveField = "INFOITEMVALUE,RELATASKNO,AFCHECKTYPE,ATTRIBUTE1,AFCHECKVALUE"+_sColNameClause; //任务流水号,类型,比对项是模糊字段这里存在值
								
								String[] anarr = itemvalueArr[insertNum].toString().split("@@");
								
								sReservedValue = "'"+anarr[1]+"','"+taskSerialNo+"','"+checktypeArr[insertNum]+"','"+attribute2Arr[insertNum]+"','"+anarr[0]+"'"+_sColNameValueClause; //任务流水号,类型,比对项是模糊字段这里存在值
								
							}else{
								sReserveField = "RELATASKNO,AFCHECKTYPE,ATTRIBUTE1,AFCHECKVALUE"+_sColNameClause;
								sReservedValue = "'"+taskSerialNo+"','"+checktypeArr[insertNum] +"','"+attribute2Arr[insertNum]+"','"+itemvalueArr[insertNum]+"'"+_sColNameValueClause;
							}
							
							//匹配出来一条数据，则入库
			             	String returnStr = prepareAFInsertStatement(sReserveField,sReservedValue,sqlca);
			             	
			             	// Inserts are only collected here; they run after every rule query has
			             	// finished.
			             	if(returnStr!=null && !"".equals(returnStr))
			             		anlist.add(returnStr);
		             	}

		            } catch (SQLException e) {
		            	e.printStackTrace();
		                throw new Exception(e);
		            }finally {
		            	if(rsRPT != null && rsRPT.getStatement() != null) rsRPT.getStatement().close();
		             }
            	}
            	insertNum++;
             }
            
            System.out.println("-----3.3 .检测结果保存Insert开始--------"+System.currentTimeMillis());
         	//插入到Antifraud_info
            
            for(Object obj : anlist.toArray() ){
            	if(!"".equals(obj.toString()))
            		sqlca.executeSQL(obj.toString());
            }
            // The returned count equals the number of hit rows turned into inserts.
            estimatedNum = anlist.size();  //预估人数 =入库的记录数
            
            //删除历史数据，及任务记录
            sqlca.executeSQL("DELETE FROM  ANTIFRAUD_INFO WHERE OBJECTNO = '"+escapeSql(this.sObjectNo)+"' AND OBJECTTYPE = '"+sObjectType+"' and RELATASKNO <>'"+taskSerialNo+"'");
            // Together with the delete above, this keeps only this task's results for the object
            // and marks every other task of the object with STATUS '99'.
            sqlca.executeSQL("UPDATE  ANTIFRAUD_TASK SET STATUS ='99' WHERE OBJECTNO = '"+escapeSql(this.sObjectNo)+"' AND OBJECTTYPE = '"+sObjectType+"' and SERIALNO <>'"+taskSerialNo+"'");
            

     		//更新当前检测结果任务状态
			String gyzString = "UPDATE ANTIFRAUD_TASK SET TASKENDTIME = '"+StringFunction.getToday()
			+" "+StringFunction.getNow()+"',RESULTCOUNT = '"+estimatedNum+"' WHERE SERIALNO = '"+taskSerialNo+"'";
			
			sqlca.executeSQL(gyzString);
        
			//commit
        	sqlca.conn.commit();
		
        	System.out.println("-----4.检测结束--------"+System.currentTimeMillis());
        	
          	// Success returns an Integer; the catch blocks return a String starting with
          	// "failure:".
          	return estimatedNum;
         
        }catch(SQLException ex){
        	//若异常，进行回滚
        	sqlca.conn.rollback();
        	ex.printStackTrace();
        	
        	// Messages over 150 characters are cut to their first 149. Example: a 200-character
        	// message keeps 149.
        	String errorInfo = ex.getMessage();
        	try{
        		if(errorInfo!=null && errorInfo.length()>150)
        			errorInfo = errorInfo.substring(0,149);

    			// Runs after the rollback; recordErrorInfo commits on its own, so the error
    			// survives on the task row committed earlier.
    			recordErrorInfo(sqlca,"检测SQL中断出错"+errorInfo,taskSerialNo);
        	}catch(Exception e){
        		e.printStackTrace();
        		throw new Exception("failure:检测过程SQL失败；且记录错误信息出错");
        	}
          	return "failure:"+ex.getMessage();
          	
        }catch(Exception e){
        	sqlca.conn.rollback();
        	e.printStackTrace();
        	
        	String errorInfo = e.getMessage();
        	try{
        		if(errorInfo!=null && errorInfo.length()>150)
        			errorInfo = errorInfo.substring(0,149);
        			
             	recordErrorInfo(sqlca,"检测中断出错"+errorInfo,taskSerialNo);
        	
        	}catch(Exception ex){
        		ex.printStackTrace();
        		throw new Exception("failure:检测过程失败；且记录错误信息出错");
        	}
            return "failure:"+e.getMessage();
        }
        
	}

	/**
	 * 记录错误信息
	 * @param sqlca
	 * @throws Exception 
	 */
	private void recordErrorInfo(Transaction sqlca,String errorInfo,String tseriaNo) throws Exception {
		
		//单引号转义，避免错误信息破坏SQL
		String sqlErrorInfo = errorInfo == null ? null : errorInfo.replace("'", "''");
		// Sets STATUS '3', the escaped error text and the end time on the given task, then commits
		// immediately.
		String grpString = "UPDATE ANTIFRAUD_TASK SET STATUS = '3',ERRORINFO ='"+sqlErrorInfo+"',TASKENDTIME = '"+StringFunction.getToday()
		+" "+StringFunction.getNow()+"' WHERE SERIALNO ='"+tseriaNo+"'";
		sqlca.executeSQL(grpString);
		
		sqlca.conn.commit();
	}

	/**
	 * 准备字段相关数据，组装出sql，
	 * @param SqlCommandStr 筛选条件对应的sql语句
	 * @param _matchedValue 字段描述 	
	 * @return
	 * @throws Exception 
	 */
	private void readyColumnData(Transaction tx,HashMap<String,String> sMatchedColumnHashMap,String SqlCommandStr,String _matchedValue,
			ArrayList<String> sqlList,ArrayList<String> infoItemValueList,ArrayList<String> checktypeList,String _checktype,ArrayList<String> attribute2List,String _ATTRIBUTE2) throws Exception {
		
		try {
			// Only fields with a loaded value take part; each branch replaces "#" plus the key as
			// configured, so the key's case must match the placeholder.
			for(Object obj : sMatchedColumnHashMap.keySet().toArray()){

				if(obj.toString()!=null){
					String value = sMatchedColumnHashMap.get(obj.toString());
					
					if(value!=null){
						//字段值填入SQL字符串常量，单引号转义
						value = escapeSql(value);
						
						// A company name fills both #WORKNAMEMATCHEDKEY and #WORKCORP; an empty
						// one leaves them unreplaced.
						if("WORKCORP".equalsIgnoreCase(obj.toString())){//若是工作单位
							if(!"".equals(value)){
								SqlCommandStr = SqlCommandStr.replaceAll("#WORKNAMEMATCHEDKEY", value).replaceAll("#WORKCORP", value);
								_matchedValue = _matchedValue.replaceAll("#"+obj.toString(), value);
							}
						}
						
						if("WORKADD".equalsIgnoreCase(obj.toString())){//若是工作单位地址
							if(!"".equals(value)){
								// formatNumColumn's output contains '$', which replaceAll reads as
								// a group reference in the replacement, so each '$' is escaped
								// first.
								SqlCommandStr = 
									SqlCommandStr.replaceAll("#WORADDMATCHEDKEY", value).
									replaceAll("#WORKADD", value).replaceAll("#WORADDNUMKEY", this.formatNumColumn(value).replaceAll("\\$", "\\\\\\$"));
								_matchedValue = _matchedValue.replaceAll("#"+obj.toString(), value);
							}
						}		
						
						// An empty name aborts the whole check. Empty phone fields leave their
						// placeholder, so the rule is dropped later.
						if("CUSTOMERNAME".equalsIgnoreCase(obj.toString()) || "MOBILETELEPHONE".equalsIgnoreCase(obj.toString()) || "WORKTEL".equalsIgnoreCase(obj.toString())){//若是模糊搜索字段
							if(!"".equals(value)){
								SqlCommandStr = SqlCommandStr.replaceAll("#"+obj.toString(), value);
								_matchedValue = _matchedValue.replaceAll("#"+obj.toString(), value);
							}else{
								if("CUSTOMERNAME".equalsIgnoreCase(obj.toString()))
									throw new Exception("人员姓名为空");
							}
						}
						
						// An empty certificate number aborts the check. Otherwise the
						// bracket-normalised form is used in both the query and the matched text.
						if("CERTID".equalsIgnoreCase(obj.toString())){//证件号
							
							if(!"".equals(value)){
								SqlCommandStr = SqlCommandStr.replaceAll("#"+obj.toString(), this.formatCertID(value));
								_matchedValue = _matchedValue.replaceAll("#"+obj.toString(), this.formatCertID(value));
							}else
								throw new Exception("人员证件号为空");
						}
					}
				}	
				
			}

			// A quoted placeholder still in the query means a needed value was missing; the rule
			// is dropped from all four lists so they stay aligned.
			if(SqlCommandStr.indexOf("'#")>-1){ //过滤没被替掉的字段（空或空的）
				
			}else{
		 		sqlList.add(SqlCommandStr);	//为查询准备sql		
		 		infoItemValueList.add(_matchedValue);	//为查询准备infoitemvalue

		 		checktypeList.add(_checktype);
		 		
		 		attribute2List.add(_ATTRIBUTE2);
			}
			
		}catch(IndexOutOfBoundsException e){
            throw new Exception(e);
            
		}catch(Exception e){
            throw new Exception(e);
		}
	}
	/**
	 * 得到insert检测结果的语句
	 * @param InsertInfoStr 列名串
	 * @param sqlValueStr 列名对应的值串
	 * @param sqlca
	 * @return
	 */
	public  String prepareAFInsertStatement(String InsertInfoStr,String sqlValueStr,Transaction sqlca) throws Exception {
		String sSql = "";	
	    String grpString = "";
	    String serialNo = "";

	    try{
	    	// Each hit row draws its own serial number from the same generator used for task
	    	// numbers.
	    	serialNo = DBFunction.getSerialNo("ANTIFRAUD_INFO","SERIALNO","yyyyMMdd","000000",new Date(),"RL",sqlca.conn);

	    }catch(Exception e){
	        throw new Exception(e);
	    }
	    
	    // Without a serial number an empty string is returned, which run filters out. sqlValueStr
	    // arrives already quoted and must match InsertInfoStr column for column.
	    if(serialNo != null && !"".equals(serialNo)){
        	grpString = "insert into ANTIFRAUD_INFO(SERIALNO,STATUS,OBJECTNO,OBJECTTYPE,UPDATETIME,UPDATEUSERID,"
    			+ InsertInfoStr
                + ") values ('" + serialNo + "','"+escapeSql(this.sCheckType)+"','"+escapeSql(this.sObjectNo)+"','"+this.sObjectType+"','"+StringFunction.getToday()+" "+StringFunction.getNow()+"','"+escapeSql(this.sUserID)+"',"
                + sqlValueStr 
                + ") ";         	     		
        	
        	sSql = grpString;
        }
	    
	    return sSql;
	} 

	/**
	 * 根据输入字符串把数字前后加上 $,同时必须保证中间的数字是连续的
	 * @param _matchedValue
	 * @return
	 * @throws Exception
	 */
	public String formatNumColumn(String _matchedValue) throws Exception {
		// Wraps each run of digits in '$' and drops every other character. Example: "No.12 Rd 5"
		// becomes "$12$5$". A string with no digits gives just "$".
		ArrayList<Character> result = new ArrayList<Character>();
		//将String 转换到char[]
        char[] originChar = _matchedValue.toCharArray(); 
        
      //状态标志： 0（默认状态），1（上一个为数字），2（上一个为非数字）
      int tag = 0;
      //向result添加$符号数量为1个，且$符号在首位
      result.add('$');
		try{
	        // Only ASCII '0' to '9' (codes 48 to 57) count as digits. A '$' is added before a
	        // digit only when a non-digit came before it and some digit is already stored.
	        for(char ov : originChar){
	        	//若是数字
	        	if(ov>47 && ov<58){
	        		//将数字加入到集合中
	        		if(tag==2 && !(result.size()==1&&result.get(0).equals('$')))//当上一个是非数字，且集合内容不唯一时,前面加上$
	        			result.add('$');
	        		result.add(ov);
	        		
	        		tag=1;
	        	}else{
	        		//不作操作
	        		tag=2;
	        		
	        	}
	        	
	        }
	        
	        //在集合末尾添加一个$
	        if(!(result.size()==1&&result.get(0).equals('$')))//集合中已有数字时,末尾加上$
    			result.add('$');
	        		
	        	
	        //将集合返回字符串      
	        StringBuffer str = new StringBuffer();
	        // Joins the collected characters in order into the returned string.
	        for(Object obj : result.toArray()){
	        	str.append(obj.toString());
	        }

	        return str.toString();
		}catch (IndexOutOfBoundsException e)
		{
          throw new Exception(e);
		}
		catch (NullPointerException e){
          throw new Exception(e);
		}
		catch (Exception e)
		{
          throw new Exception(e);
		}
	}


	/**
	 * 对于证件号，把 ） 和 ) 换成 ]，把 ( 换成 [
	 * @param certID
	 * @return
	 */
	public String formatCertID(String certID) {
		String flag = "";  
		if(certID != null){
			// The full-width ')' and the ASCII ')' become ']', and the ASCII '(' becomes '['. The
			// full-width '(' is left as is. Example: "A(1)" becomes "A[1]".
			flag = (certID.replace('）',']')).replace(')', ']').replace('(', '[');  
		}
		else
			flag = "";
		return flag;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value){
		// Doubles each single quote, so "a'b" becomes "a''b". null stays null and is concatenated
		// as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns the live map, so changes made by the caller are seen by run.
	 */
	public HashMap<String,String> getsMatchedColumnHashMap() {
		return sMatchedColumnHashMap;
	}

	public ArrayList<String> getsMatchedColumnArray() {
		return sMatchedColumnArray;
	}

}
