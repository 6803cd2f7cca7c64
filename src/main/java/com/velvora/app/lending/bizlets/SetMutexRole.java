package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/*
	Describe: 设置互斥角色
	Input Param:
			SelectedRoleID:  已选择角色ID
*/
public class SetMutexRole extends Bizlet 
{
	@Override
	public Object run(Transaction Sqlca) throws Exception 
	{
		//获得组件参数	已选择角色
		String sSelectedRoleID = (String)this.getAttribute("SelectedRoleID");
		if(sSelectedRoleID == null) sSelectedRoleID = "";
		
		// The message starts with "@" and every warning is appended followed by "@".
		String sMessage = "@";// 提示信息	
		
		if(!"".equals(sSelectedRoleID))
		{
			// Selected roles are separated by "@", while MUTEXROLE lists mutex roles separated by
			// ",".
			String sSelectRoleID[] = sSelectedRoleID.split("@");
			
			for(int i=0;i<sSelectRoleID.length;i++)
			{
				String sMutexRole = queryString(Sqlca, "select MUTEXROLE from ROLE_INFO where RoleID = ?", sSelectRoleID[i]);
				if(sMutexRole == null) sMutexRole = "";
				
				//互斥角色提示信息
				String sTempMessage = getMutexRole(sSelectedRoleID,sMutexRole,sSelectRoleID[i]);
				String sUnionTips[] = (String[]) null;
				if(!"".equals(sTempMessage))
				{
					sUnionTips = sTempMessage.split("@");		
				}
				// The second part of each pair is the reversed wording. If it is already in the message, the pair was
				// reported from the other side, so each pair appears once. For example, "A 与 B互斥"
				// is added, and later B's "A 与 B互斥" match skips it.
				for(int j=0; sUnionTips != null && j+1<sUnionTips.length; j+=2)
				{
					if(sMessage.indexOf(sUnionTips[j+1]) == -1)
					{
						sMessage += sUnionTips[j]+"@";
					}
				}
			}			
		}
		return sMessage;
	}
	private static String queryString(Transaction Sqlca, String sql, String... params) throws Exception
	{
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try
		{
			for(int i=0;i<params.length;i++)
			{
				ps.setString(i+1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
		finally
		{
			ps.close();
		}
	}
	//获得互斥角色
	public String getMutexRole(String sSelectedRoleID, String sMutexRoleIDs, String sRoleID)
	{
		String MessageStr = "";
		if ("".equals(sMutexRoleIDs)||"".equals(sSelectedRoleID))
		{
			return MessageStr;
		}
		else
		{
			String sMutexRoleID[] = sMutexRoleIDs.split(",");
			for (int i=0; i<sMutexRoleID.length; i++)
			{
				// This is a plain substring test on the raw "@"-joined selection, not a comparison
				// of whole IDs.
				if (sSelectedRoleID.indexOf(sMutexRoleID[i])>-1)
				{
					MessageStr +=("".equals(MessageStr)?"":"@")+sRoleID+" 与 "+sMutexRoleID[i]+"互斥@"+sMutexRoleID[i]+" 与 "+sRoleID+"互斥";
				}
			}
			return MessageStr;
		}
	}
	//获得互斥角色结束
}
