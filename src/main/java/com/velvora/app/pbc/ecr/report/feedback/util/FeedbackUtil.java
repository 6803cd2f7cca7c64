/*
 * Builds and holds the per-type state used during feedback processing: the record template, its
 * base-segment key fields and a select statement over them, plus a session-ID handler. setCode (or
 * setInf) must run first, because it fills inf, keys and sqlSelect, which getSelectSql,
 * getBsSgmtKey and initSidHandler all read. initSidHandler then binds a SessionIdHandler to the
 * current sessionID, updateSessionID runs it with positional values, and close releases it. The
 * remaining fields are plain holders read and written only through their accessors.
 */
package com.velvora.app.pbc.ecr.report.feedback.util;

import com.velvora.app.pbc.ecr.report.ECRException;
import com.velvora.app.pbc.ecr.report.feedback.SQLBuilder;
import com.velvora.app.pbc.ecr.report.feedback.SessionIdHandler;
import com.velvora.app.pbc.ecr.report.message.InfFactory;
import com.velvora.app.pbc.ecr.report.message.form.Field;
import com.velvora.app.pbc.ecr.report.message.form.Inf;
import com.velvora.app.pbc.ecr.report.message.form.Sgmt;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Description:反馈处理辅助类，保存信息记录模板、基础段主键及期次号处理器
 * </p>
 */
public class FeedbackUtil
{
	
	// 基础段主键字段
	private List<Field> keys;
	// 基础段查询语句
	private StringBuffer sqlSelect;
	
	// 期次号处理器
	private SessionIdHandler sidHandler;
	
	// 期次号
	private String sessionID = "";
	private String financeCode = "";
	
	private String code;// 信息记录类型代码
	private Inf inf;// 信息记录
	private int flag = 0;// 标志
	private File file; // 上传或生成的报文
	private int errorNum;// 错误条数
	
	
	public FeedbackUtil()
	{
	}
	
	/**
	 * 按基础段主键拼接查询条件
	 */
	public String getSelectSql(List<String> param)
	{
		// Copying sqlSelect needs setCode or setInf to have run, since that is where it is built.
		// param must hold at least one value per key, in the same order as getKeys; with no keys
		// the base select comes back unchanged.
		StringBuffer sql = new StringBuffer(sqlSelect);
		boolean isWhere = true;
		List tmpKeys = getKeys();
		int i = 0;
		
		for (i = 0; i < tmpKeys.size(); ++i)
		{
			// Only the first key gets "where", every later one gets "and". For keys A and B with
			// values x and o'k the result is the base select followed by " where A='x'  and
			// B='o''k' ".
			if (isWhere)
			{
				sql.append(" where ").append(((Field) tmpKeys.get(i)).getDbname()).append("='")
						.append(escapeSql(param.get(i))).append("' ");
				isWhere = false;
			}
			else
			{
				sql.append(" and ").append(((Field) tmpKeys.get(i)).getDbname()).append("='")
						.append(escapeSql(param.get(i))).append("' ");
			}
		}
		
		return sql.toString();
	}
	
	// 转义字符串字面量中的单引号
	private static String escapeSql(String value)
	{
		// Doubles every single quote so the value stays inside its quoted literal, e.g. o'k
		// becomes o''k; null is returned as null and StringBuffer.append then writes the text
		// "null".
		return value == null ? null : value.replace("'", "''");
	}
	
	// sessionID部分
	public String getBsSgmtKey()
	{
		return getInf().getBsSgmt().getKey();
	}
	
	public SessionIdHandler getSidHandler()
	{
		return sidHandler;
	}
	
	public void setSidHandler(SessionIdHandler sidHandler, int flag) throws Exception
	{
		String sessionID = "9999999999999999";
		// flag为0时期次号为16位，否则为14位
		switch(flag)
        {
	        case 0 :
	        	sessionID = "9999999999999999";
	            break;
	        default :
	        	sessionID = "99999999999999";
	            break;
        }
		// createStatement reads the current inf, so the template must be set first. The handler is
		// stored only after this call returns, so a failure here leaves the previous handler in
		// place.
		sidHandler.createStatement(inf, sessionID);
		this.sidHandler = sidHandler;
	}
	
	public List<Field> getKeys()
	{
		return keys;
	}
	
	public void setKeys(List<Field> keys)
	{
		this.keys = keys;
	}
	
	public String getFinanceCode()
	{
		return financeCode;
	}
	
	public void setFinanceCode(String FinanceCode)
	{
		this.financeCode = FinanceCode;
	}
	
	public String getCode()
	{
		return code;
	}
	
	public void setCode(String code) throws ECRException
	{
		try
		{
			// code is assigned before the template lookup, so if newInf fails, code keeps the new
			// value while inf and keys stay as they were, and the error is wrapped in
			// ECRException.
			this.code = code;
			this.setInf(InfFactory.newInf(getCode()));
		}
		catch (Exception e)
		{
			throw new ECRException("设置Code时出现异常：", e);
		}
	}
	
	public Inf getInf()
	{
		return inf;
	}
	
	public void setInf()
	{
	}
	
	public void setInf(Inf inf)
	{
		this.inf = inf;
		this.keys = new ArrayList<>();
		Sgmt bs = inf.getBsSgmt();
		this.keys = new ArrayList<>();
		// keys is rebuilt from scratch, keeping only fields whose isKey is true, in
		// column-iteration order; getSelectSql expects its param values in this same order.
		Iterator items = bs.getColumnIter();
		while (items.hasNext())
		{
			String name = (String) items.next();
			Field field = bs.getField(name);
			if (field.isKey())
			{
				this.keys.add(field);
			}
		}
		
		// The base query selects bs.getKey() from bs.getTable(); getSelectSql appends its
		// conditions to a copy, so this buffer itself is never changed.
		this.sqlSelect = new StringBuffer("select " + bs.getKey() + " from " + bs.getTable());
	}
	
	public int getErrorNum()
	{
		return errorNum;
	}
	
	public void setErrorNum(int errorNum)
	{
		this.errorNum = errorNum;
	}
	
	public String getSessionID()
	{
		return sessionID;
	}
	
	public void setSessionID(String sessionID)
	{
		this.sessionID = sessionID;
	}
	
	public int getFlag()
	{
		return flag;
	}
	
	public void setFlag(int flag)
	{
		this.flag = flag;
	}
	
	public File getFile()
	{
		return file;
	}
	
	public void setFile(File file)
	{
		this.file = file;
	}
	
	public String getFileName()
	{
		// Requires setFile to have been called first, since file starts unset.
		return file.getName();
	}
	
	public void updateSessionID(List<String> param) throws Exception
	{
		// The list is turned into an array and passed positionally, so its order must match the
		// placeholders prepared in initSidHandler.
		sidHandler.executeUpdate(param.toArray(new String[]
		{}));
	}
	
	// 关闭期次号处理器
	public void close()
	{
		// sidHandler exists only after initSidHandler or setSidHandler has run, so close is safe
		// to call before either.
		if (sidHandler != null)
		{
			sidHandler.close();
		}
	}
	
	/**
	 * <p>
	 * Description:初始化sessionIdHandler
	 * </p>
	 * 
	 * @param connection
	 * @param TableName
	 * @param flagCode
	 *            0时期次号为16位，否则为14位
	 * @throws ECRException
	 */
	public void initSidHandler(Connection connection, String TableName, int flagCode)
			throws ECRException
	{
		try
		{
			// sessionID handler
			SQLBuilder sqlBuilder = new SQLBuilder();
			StringBuffer filterCondition = new StringBuffer();
			// The filter embeds the current sessionID, so setSessionID must come before this call;
			// quotes in it are doubled.
			filterCondition.append(" SessionID='").append(escapeSql(getSessionID())).append("' ");
			// The builder is tied to the template's base segment and the given table before the
			// handler is created and handed to setSidHandler.
			sqlBuilder.init(inf.getBsSgmt(), TableName, filterCondition.toString(), false);
			SessionIdHandler sessionIdHandler = new SessionIdHandler(connection, sqlBuilder);
			setSidHandler(sessionIdHandler, flagCode);
		}
		catch (Exception e)
		{
			throw new ECRException("初始化SessionIDHandler时出现异常：", e);
		}
	}
}
