/*
 * Wraps JSch to open an SFTP channel and list, download, upload and create directories through it.
 * connect keeps the SSH session in a field and returns a channel already moved into _root plus the
 * given path; the other methods take that channel, and disconnect closes both the channel and the
 * stored session. One instance holds one session reference at a time, so a second connect replaces
 * it. The four-argument download and uploadFile disconnect in finally, so the channel cannot be
 * reused after them, while the five-argument download, uploadFolderFile and mkdir leave it open.
 */
package com.velvora.app.datax.gci;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class SftpUtil{

	/** 开启的SSH会话 */
	Session _sshSession;
	/**
	 * connect appends to this and never resets it: path "/Withhold/FromClient" gives
	 * "//Withhold/FromClient", and a second connect on the same instance appends again.
	 */
	String _root = "/";

	/**
	 * 连接开启
	 * @param host
	 * @param port
	 * @param user
	 * @param pwd
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public ChannelSftp connect(String host, int port, String user, String pwd, String path) throws Exception	{
		ChannelSftp res = null;
		
		try	{			
			// 获取sshSession 账号-ip-端口
			JSch jsch = new JSch();
			// With StrictHostKeyChecking set to yes, the server's key must already be in this
			// known_hosts file or session connect throws.
			jsch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts");
			_sshSession = jsch.getSession(user, host, port);
			_sshSession.setPassword(pwd);
			Properties sshConfig = new Properties();
			sshConfig.put("StrictHostKeyChecking", "yes");
			_sshSession.setConfig(sshConfig);
			_sshSession.connect();
			// 开启sftp通道
			Channel channel = _sshSession.openChannel("sftp");
			channel.connect();
			res = (ChannelSftp) channel;
			System.out.println("链接到SFTP成功："+host);
			// 设置默认路径
			_root += path;
			// A missing directory makes cd throw, and the exception reaches the caller unchanged.
			res.cd(_root);
			
		} catch (Exception e)	{
			throw e;
		}
		return res;
	}

	/**
	 * 连接关闭
	 * @param sftp
	 */
	public void disconnect(ChannelSftp sftp)	{
		/* 关闭ssh会话通道，及其保持通道的会话 */
		if (sftp != null)	{
			// Only a connected channel is disconnected; any other channel is left as it is.
			if (sftp.isConnected())	{
				sftp.disconnect();
			} else if (sftp.isClosed())	{
				sftp.isClosed();
			}
		}
		// The session is closed separately, since disconnecting the channel alone leaves the
		// session open.
		if (_sshSession != null)	{
			if (_sshSession.isConnected())	{
				_sshSession.disconnect();
			}
		}
		System.out.println("sftp 已经关闭");
	}
	
	/** 
	 * @Method: _list 
	 * @Description: 列出对应目录下的文件 
	 * @param directory 
	 * @return 
	 */  
	@SuppressWarnings("unchecked")
	private static Vector _list(String directory,ChannelSftp sftp)	{
		try	{
			// Any failure, including a path that does not exist, yields null; the five-argument
			// download treats null as "file not found".
			return sftp.ls(directory);
		} catch (Exception e)	{
			System.out.println(e);
			return null;
		}
	}
	  
	/**  
	 * @Method: list 
	 * @Description: 列出当前目录中的内容  
	 * @return  
	 */
	@SuppressWarnings("unchecked")
	private static Vector _list(ChannelSftp sftp)	{
		try	{
			// Lists the current working directory, which right after connect is _root.
			return sftp.ls(sftp.pwd());
		} catch (Exception e)	{
			return null;
		}
	}
	 
	/** 
	 * @Method: _getDirlist 
	 * @Description: 获取路径下的文件列表 
	 * @return 
	 */  
	public ArrayList getDirlist(ChannelSftp sftp)	{
		try	{
			// A null listing passes through _buildFiles and comes back as null.
			return _buildFiles(_list(sftp));
		} catch (Exception e)	{
			return null;
		}
	}
	
	 /** 
	  * @Method: _buildFiles 
	  * @Description: 从文件vector列表整理成文件名列表 
	  * @param vector 
	  * @return 
	  */
	@SuppressWarnings("unchecked")
	private ArrayList _buildFiles(Vector vector) throws Exception	{
		// A null listing returns null; an empty one returns an empty list.
		if (vector != null && vector.size() >= 0)	{
			ArrayList _res = new ArrayList();
			for (int i = 0; i < vector.size(); i++)	{
				ChannelSftp.LsEntry lsEntry = (ChannelSftp.LsEntry) vector.get(i);
				String name = lsEntry.getFilename();
				// ls includes the self and parent entries, which are dropped here.
				if (name.equals(".") || name.equals(".."))	{
					continue;
				}
				/**  
				 * 具体的属性参数查看SftpATTRS  
				 */  
				SftpATTRS sbs = lsEntry.getAttrs();
				Map _map=new HashMap();
				//是否是文件夹
				if(sbs.isDir()){
					_map.put("dir", new Boolean(true));
				}else{
					_map.put("dir", new Boolean(false));
				}
				_map.put("name", name);
				// The result holds bare names only, with files and directories mixed.
				_res.add(name);
			}
			return _res;
		} else	{
			return null;
		}
	}
	
	/**
	 * 下载文件，完成后关闭连接
	 * @param directory
	 * @param downloadFile
	 * @param saveFile
	 */
	public void download(String directory, String downloadFile, String saveFile, ChannelSftp sftp)	{
		try	{
			sftp.cd(directory);
			SftpATTRS attr;
			// The remote size is handed to the progress monitor as the total to measure against.
			attr = sftp.stat(downloadFile);					//获取远程数据文件的字节长度
			long fileSize = attr.getSize(); 
			//下载或者上传文件的进度监视类
			SftpProgressMonitor monitor = new FileProgressMonitor(fileSize);
			sftp.get(downloadFile, saveFile, monitor);
		} catch (Exception e)	{
			e.printStackTrace();
			// The failure is rethrown wrapped, and finally still disconnects, so the channel ends
			// up closed either way.
			throw new RuntimeException(e);
		}finally{
			try {
				disconnect(sftp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	 /**
	  * 从FTP服务器上下载文件到本地
	  * @param remoteFilePath : ftp文件路径
	  * @param remoteFileName ： 具体的文件名
	  * @param localFilePath ： 本地保存路径
	  * @param localFileName ： 存到本地的文件名
	  * @param sftp : 基本的FTP配置
	 */
	public void download(String remoteFilePath, String remoteFileName, String localFilePath, String localFileName, ChannelSftp sftp) throws Exception	{
		try	{
			// Existence is tested by listing the full remote path; on failure it prints a message
			// and returns without an error.
			Vector resVector = _list(remoteFilePath+remoteFileName,sftp);
			if(resVector==null){
				System.out.println("【"+remoteFilePath+remoteFileName+"】文件在服务器中不存在，请检查或稍后处理！");
				return;
			}
			sftp.cd(remoteFilePath);
			
			File saveFile = new File(localFilePath);
			// mkdirs creates the whole missing local directory chain.
			if (!saveFile.exists())	{
				saveFile.mkdirs();
			}
			
			// Both paths are joined by plain concatenation, so no separator is added between
			// directory and file name.
			sftp.get(remoteFilePath + remoteFileName, localFilePath + localFileName);
		} catch (Exception e)	{
			e.printStackTrace();
			// The original exception is printed, then replaced by a new Exception with no message.
			throw new Exception();
		} 
	}
	
	/**
	 * 传输本地文件到指定目录，完成后关闭连接
	 * @param remoteFilePath 文件上传到FTP上的路径
	 * @param uploadFilePath 需要上传的文件路径包含文件名
	 * @param remoteFileName 文件在FTP上的命名
	 * @param sftp
	 * @throws Exception
	 */
	public void uploadFile(String remoteFilePath,String uploadFilePath, String remoteFileName, String uploadFileName, ChannelSftp sftp) throws Exception{
		try {
			sftp.cd(remoteFilePath);
			// After the cd, a relative remoteFileName is resolved inside remoteFilePath.
			sftp.put(uploadFilePath, remoteFileName);
		} catch (Exception e) {
			// Only the message of the original exception is kept.
			throw new Exception(e.getMessage());
		}finally {
			try {
				disconnect(sftp);
			} catch (Exception e) {
				e.printStackTrace();	
			}
		}
	}
	/**
	 * 传输本地文件到指定目录，目录不存在时逐级创建
	 * @param remoteFilePath 文件上传到FTP上的路径
	 * @param uploadFilePath 需要上传的文件路径包含文件名
	 * @param remoteFileName 文件在FTP上的命名
	 * @param folder 在remoteFilePath下的子目录
	 * @param sftp
	 * @throws Exception
	 */
	public void uploadFolderFile(String remoteFilePath,String uploadFilePath, String remoteFileName, String folder,ChannelSftp sftp) throws Exception{
		String[] folders = null;
		try {
			sftp.cd(remoteFilePath);
			// For example "a/b" walks a, then b, below remoteFilePath, creating each level that is
			// missing.
			folders = folder.split("/");
			for (int i=0;i<folders.length;i++){
				try {
					// ls on a missing name throws, and that exception is the signal to create the
					// folder.
					sftp.ls(folders[i]);
					remoteFilePath=remoteFilePath+"/"+folders[i];
					// The cd target is rebuilt from the base plus each segment, so each level
					// nests under the previous one.
					sftp.cd(remoteFilePath);
				} catch (Exception e) {
					sftp.mkdir(folders[i]);
					remoteFilePath=remoteFilePath+"/"+folders[i];
					sftp.cd(remoteFilePath);
				}
			}
			// The file lands in the deepest folder; the connection stays open.
			sftp.put(uploadFilePath, remoteFileName);
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * 创建文件夹
	 * @param remoteFilePath:到文件创建的路径
	 * @param folder ：创建文件夹的路径
	 * @param sftp
	 */
	public void mkdir(String remoteFilePath,String folder,ChannelSftp sftp){
		String[] folders = null;
		try {
			// Same folder walk as uploadFolderFile without the upload; errors are printed, not
			// thrown.
			sftp.cd(remoteFilePath);
			folders = folder.split("/");
			for (int i=0;i<folders.length;i++){
				try {
					sftp.ls(folders[i]);
					remoteFilePath=remoteFilePath+"/"+folders[i];
					sftp.cd(remoteFilePath);
				} catch (Exception e) {
					sftp.mkdir(folders[i]);
					remoteFilePath=remoteFilePath+"/"+folders[i];
					sftp.cd(remoteFilePath);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}
	
	/**
	 * Opens a connection with fixed values and never disconnects it.
	 */
	public static void main(String [] args) throws Exception {
		new SftpUtil().connect("203.0.113.10", 22, "SFTP_USER", "SFTP_PASSWORD", "/Withhold/FromClient");
	}

}
