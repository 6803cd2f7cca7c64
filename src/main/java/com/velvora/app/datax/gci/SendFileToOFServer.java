/*
 * Copies local files to a remote host by building an scp command line and running it through
 * AppTools.ExecCommand. Exit value 0 counts as success; any other value logs the error output and
 * returns false. Every overload ends in the four-string scpsend: the scpFileInfo form records the
 * result in sendResult, the list and array forms loop over many files and choose what to return by
 * errorHandle, and sendDirectory walks a directory tree. CheckConnecion returns true
 * unconditionally, so it never blocks a send.
 */
package com.velvora.app.datax.gci;

import com.velvora.AppTools;
import com.velvora.Exec.RunTimeInfo;
import com.velvora.are.ARE;

import java.io.File;
import java.util.ArrayList;

public class SendFileToOFServer {
	/*
	 * 检查连接
	 * 参数：无
	 * */
	
	public boolean CheckConnecion()
	{
		
		return true;
	}
	
	/*
	 * 发送文件
	 * 参数：LocalFileName 本地文件名  ，最好带全部路径
	 * 	RemoteUser 远程linux用户名
	 * RemoteServer 远程linux服务器名称（IP）
	 * RemoteFileName  远程文件名，最好带全部路径
	 * 返回值：成功：true；失败：false
	 * */
	public boolean scpsend(String LocalFileName,String RemoteUser,String RemoteServer,String RemoteFileName)
	{
		/*
		 *scp  本地文件file1.txt远程机器root用户file1.txt   scp  /tmp/file1.txt root@host:/tmp/
		 */
		
		if(!CheckConnecion()) return false;		
		// A missing local file returns false without running scp or logging anything.
		if(!new File(LocalFileName).exists()) return false;
		
		// The command takes the form scp <local> <user>@<server>:<remote>, with each part inserted
		// exactly as given.
		StringBuffer command=new StringBuffer();
		command.append("scp ");
		command.append(" "+LocalFileName);
		command.append(" "+RemoteUser+"@"+RemoteServer);
		command.append(":"+RemoteFileName);
		RunTimeInfo rt = AppTools.ExecCommand(command.toString());
		if(rt.getExitValue()==0)
		{
			return true;
		}
		else
		{
			ARE.getLog().error("发生错误,错误信息");
			ARE.getLog().error(rt.getErrorInfo());
			return false;
		}
	}
	
	/*
	 * 发送目录
	 * 参数：LocalDirName 本地目录名  ，最好带全部路径,如果子目录中有文件，也会一并进行发送
	 * 	RemoteUser 远程linux用户名
	 * RemoteServer 远程linux服务器名称（IP）
	 * RemoteFileName  远程文件名，最好带全部路径
	 * 返回值：成功：true；失败：false
	 * */
	public boolean sendDirectory(File LocalDirName,String RemoteUser,String RemoteServer,String RemoteFileName)
	{
		// LocalDirName must be an existing directory, because listFiles returns null otherwise and
		// the loop then throws NullPointerException.
		File fTmp[]=LocalDirName.listFiles();
		boolean bRet = true;
		for(int i=0;i<fTmp.length;i++)
		{
			boolean bTmp = true;
			File f0 = fTmp[i];
			if(f0.isDirectory())
			{
				// The same RemoteFileName target is passed at every depth of the walk.
				bTmp = sendDirectory(f0,RemoteUser,RemoteServer,RemoteFileName);
			}
			else
			{
				bTmp = scpsend(f0.getPath(),RemoteUser,RemoteServer,RemoteFileName);
			}
			
			// The first failure stops the walk and returns false, so later files in the listing
			// are not sent.
			if(!bTmp)
			{
				bRet=false;
				break;
			}
		}
		
		return bRet;
	}
	
	

	/*
	 * 发送文件
	 * 参数：scpFileInfo 文件信息
	 * 	在发送成功后，scpFileInfo的sendResult为true，否则为false
	 * 返回值：成功：true；失败：false
	 * */
	public boolean scpsend(scpFileInfo fileInfo)
	{
		// The result is stored on the object as well as returned, so callers of the list forms can
		// read it from the returned entries.
		fileInfo.sendResult = this.scpsend(fileInfo.LocalFile, fileInfo.RemoteUserName, fileInfo.RemoteServerName, fileInfo.RemoteFile);
		
		return fileInfo.sendResult;
	}
	
	/*
	 * 发送文件
	 * 参数：scpFileInfo 文件信息数组列表
	 * 参数：errorHandle-1：返回发送失败的文件列表
	 * 参数：errorHandle-2：返回全部文件列表
	 * 	
	 * */
	public ArrayList<scpFileInfo> scpsend(ArrayList<scpFileInfo> fileInfoList,String errorHandle)
	{
		ArrayList<scpFileInfo> errorFiles = new ArrayList<scpFileInfo>();
		for(int i=0;i<fileInfoList.size();i++)
		{
			scpFileInfo fileInfo = fileInfoList.get(i);
			this.scpsend(fileInfo);
			boolean bTmp = this.scpsend(fileInfo);
			// errorHandle "2" returns every entry and "1" only the failed ones; any other value
			// returns an empty list even when sends fail.
			if(errorHandle.equals("2"))
			{
				errorFiles.add(fileInfo);
			}
			else if(errorHandle.equals("1"))
			{
				if(!bTmp)
				{
					errorFiles.add(fileInfo);
				}
			}
		}
			
		return errorFiles;
	}
	/*
	 * 发送文件
	 * 参数：LocalFile 文件数组，每项为{本地文件名, 远程文件名}，最好带全部路径
	 * 	RemoteUserName 远程linux用户名
	 * RemoteServerName 远程linux服务器名称（IP）
	 * 参数：errorHandle-1：返回发送失败的文件列表
	 * 参数：errorHandle-2：返回全部文件列表
	 * 	*/
	public ArrayList<scpFileInfo> scpsend(String LocalFile[][],String RemoteUserName,String RemoteServerName,String errorHandle)
	{
		ArrayList<scpFileInfo> errorFiles = new ArrayList<scpFileInfo>();
		for(int i=0;i<LocalFile.length;i++)
		{
			// Each {local, remote} pair becomes a new scpFileInfo, and the same errorHandle rule
			// as in the list overload applies.
			scpFileInfo fileInfo = new scpFileInfo();
			fileInfo.LocalFile = LocalFile[i][0];
			fileInfo.RemoteFile = LocalFile[i][1];
			fileInfo.RemoteUserName = RemoteUserName;
			fileInfo.RemoteServerName = RemoteServerName;			
			boolean bTmp = this.scpsend(fileInfo);
			if(errorHandle.equals("2"))
			{
				errorFiles.add(fileInfo);
			}
			else if(errorHandle.equals("1"))
			{
				if(!bTmp)
				{
					errorFiles.add(fileInfo);
				}
			}
		}
			
		return errorFiles;

	}

	public static void main(String[] args) {

		SendFileToOFServer sf = new SendFileToOFServer();
		try {
			String[][] LocalFile = new String[1][2];
			LocalFile[0] = new String[]{"/home/localuser/sshtest","/home/remoteuser/"}; 
			
			// With errorHandle "1" the list holds only failures, so an empty list prints ok.
			ArrayList<scpFileInfo> errorFiles = sf.scpsend(LocalFile, "remoteuser", "10.13.42.54", "1");
			if(errorFiles.size()>0)
			{
				System.out.println("error");
			}
			else
			{
				System.out.println("ok");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
