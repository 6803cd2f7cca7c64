/*
 * Wraps JSch to open one password-authenticated SSH session and SFTP channel, then list, download,
 * upload and create directories over it. connect must run first: it stores the session in a field
 * and returns the channel that every other method takes, and disconnect closes both. The
 * directory-walking methods change the channel's working directory as they go, so afterwards the
 * channel sits in the last directory reached. Most failures are rethrown, while the listing
 * helpers return null instead.
 */
package com.velvora.app.client.uti;

import com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class SftpUtil {

	/**
	 * Kept per instance so disconnect can close the session that connect opened; a second connect
	 * call overwrites it.
	 */
	Session _sshSession; // 一个sftp服务器对应于一个session

	/**
	 * connect appends its root argument here, so a root of "data" gives "/data" and one starting
	 * with "/" gives "//data"; each further connect on the same instance appends again.
	 */
	String _root = "/";

	/**
	 * 连接sftp服务器
	 * 
	 * */


	public ChannelSftp connect(String host, int port, String username,
			String password, String root) throws Exception {
		ChannelSftp sftp = null;
		try {
			JSch jsch = new JSch();
			// known_hosts is loaded only if the file exists; because StrictHostKeyChecking is
			// "yes", a host not listed there makes the session connect throw.
			File knownHosts = new File(System.getProperty("user.home"),
					".ssh" + File.separator + "known_hosts");
			if (knownHosts.isFile()) {
				jsch.setKnownHosts(knownHosts.getAbsolutePath());
			}
			System.out.println("host=" + host + ";port=" + port + ";username="
					+ username + ";root=" + root);
			_sshSession = jsch.getSession(username, host, port);
			_sshSession.setPassword(password);
			Properties sshConfig = new Properties();
			sshConfig.put("StrictHostKeyChecking", "yes");
			_sshSession.setConfig(sshConfig);
			_sshSession.connect();
			Channel channel = _sshSession.openChannel("sftp");
			channel.connect();
			sftp = (ChannelSftp) channel;
			System.out.println("链接到SFTP成功：" + host);
			_root = _root + root;
			// Later relative paths on this channel resolve from _root.
			sftp.cd(_root);
		} catch (Exception e) {
			throw e;
		}
		return sftp;
	}

	/**
	 * 关闭sftp连接
	 * 
	 * */


	public void disconnect(ChannelSftp sftp) {
		if (sftp != null) {
			if (sftp.isConnected()) {
				sftp.disconnect();
			} else {
				sftp.isClosed();
			}
		}
		// The session is closed even when the channel is null, so this also tears down after a
		// failed channel open.
		if (_sshSession != null && _sshSession.isConnected()) {
			_sshSession.disconnect();
		}
		System.out.println("sftp 已经关闭");
	}

	/**
	 * 显示指定目录下文件列表
	 * 
	 * */


	@SuppressWarnings("unchecked")
	private static java.util.Vector _list(String filepath, ChannelSftp sftp) {
		// Returns the raw Vector of ChannelSftp.LsEntry items, or null when ls throws, as for a
		// missing path; the five-argument download uses that null as its does-not-exist test.
		try {
			return sftp.ls(filepath);
		} catch (Exception e) {
			System.out.println(e);
		}
		return null;
	}

	/**
	 * 显示当前目录文件列表
	 * 
	 * */


	@SuppressWarnings("unchecked")
	private static java.util.Vector _list(ChannelSftp sftp) {
		String filepath = "";
		try {
			// Lists the current working directory, which connect and the directory-walking methods
			// move.
			filepath = sftp.pwd();
			return sftp.ls(filepath);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 获得当前目录文件列表
	 * 
	 * */


	public ArrayList getDirlist(ChannelSftp sftp) {
		// Returns null when the listing failed.
		try {
			java.util.Vector list = _list(sftp);
			ArrayList tlist = _buildFiles(list);
			return tlist;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 构建文件名列表
	 * 
	 * */


	@SuppressWarnings("unchecked")
	private ArrayList _buildFiles(java.util.Vector list) throws Exception {
		if (list == null || list.size() < 0)
			return null;
		ArrayList tlist = new ArrayList();

		for (int i = 0; i < list.size(); i++) {
			// The result holds bare name strings for files and directories alike; a listing of
			// ".", "..", "a.txt" gives ["a.txt"].
			ChannelSftp.LsEntry f = (ChannelSftp.LsEntry) list.get(i);
			String filename = f.getFilename();
			if (filename.equals(".") || filename.equals(".."))
				continue;
			SftpATTRS attr = f.getAttrs();
			HashMap hash_map = new HashMap();
			if (attr.isDir()) {
				hash_map.put("dir", new Boolean(true));
			} else {
				hash_map.put("dir", new Boolean(false));
			}
			hash_map.put("name", filename);
			tlist.add(filename);
		}
		return tlist;
	}
	
	/**
	 * Download file from remote server.
	 * @param directory 文件路径
	 * @param downloadFile 文件名
	 * @param saveFile 保存文件全路径
	 * @param sftp
	 */
	public void download(String directory, String downloadFile,
			String saveFile, ChannelSftp sftp) {
		FileWriter os = null;
		InputStream is = null;
		try {
			System.out.println("directory=" + directory + ";downloadFile="
					+ downloadFile);
			sftp.cd(directory);
			os = new FileWriter(saveFile);
			is = sftp.get(downloadFile);
			// The file is read as text in the platform default charset and every line is rewritten
			// ending in "\r\n", so "a\nb" is saved as "a\r\nb\r\n".
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String info = null;
			while ((info = in.readLine()) != null) {
				sb.append(info + "\r\n");
			}
			os.write(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			try {
				is.close();
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 下载word文件
	 * @param directory
	 * @param downloadFile
	 * @param saveFile
	 * @param sftp
	 */
	public void downloadWord(String directory, String downloadFile,
			String saveFile, ChannelSftp sftp){
		FileWriter os = null;
		InputStream is = null;
		OutputStream out = null;
		try {
			 // Bytes are copied unchanged in 1024-byte chunks.
			 out = new FileOutputStream(saveFile);  
			sftp.cd(directory);
			os = new FileWriter(saveFile);
			System.out.println("directory=" + directory + ";downloadFile="
					+ downloadFile);
			is = sftp.get(downloadFile);  
			  
			byte[] buff = new byte[1024];  
			int read;  
			  
			while ((read = is.read(buff)) != -1) {  
				// Only the first read bytes of each chunk are written, which matters for the
				// final, shorter chunk.
				out.write(buff, 0, read);  
			}  
			  
			if (out != null) {  
				out.close();  
			}  
			  
			if (is != null) {  
				is.close();  
			}  
		} catch (Exception e) {
			e.printStackTrace();
			if (out != null) {
				try {
					out.close();
					if (os != null) {
						os.close();
					}
				} catch (Exception ce) {
				}
				// Removes the partial local file before the failure is rethrown.
				new File(saveFile).delete();
			}
			throw new RuntimeException(e);
		} finally {
			try {
				is.close();
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 下载服务器文件
	 * 
	 * */


	 public void download(String remote, String   filename, String local, String   saveFile, ChannelSftp sftp) throws   Exception {   
		try{
			// Paths are joined without a separator, so remote must end with "/" or filename must
			// start with one, as main does with "/111.jpg"; a missing file only prints a message
			// and returns normally.
			if(_list(remote+filename, sftp)==null){
				System.out.println("【"+remote+filename+"】文件在服务器中不存在，请检查或稍后处理！");
				return;
			}
			sftp.cd(remote);   
			File   localPathFile   =   new   File(local);   
			if   (!localPathFile.exists())   {   
				// Creates the local directory tree first so get can write into it.
				localPathFile.mkdirs();   
			}   
			// The local target is local+saveFile, joined the same way as the remote path.
			sftp.get(remote+filename,local+saveFile);   
	      }
		 catch (Exception e){
			 e.printStackTrace();
		     // The new exception carries no cause or message; the printed trace above is the only
		     // detail.
		     throw new Exception();
		 }   

	 } 
	 
	
	
	/**
	 * 上传文件
	 * 
	 * */


	public void uploadFile(String remote, String local,String newFileName,String newRemotePath, ChannelSftp sftp) throws Exception
	{   
        String newremote=null;  
        String[] tempdir = null;  
        try {
        	sftp.cd(remote);
        	  // For newRemotePath "a/b" under "/up", it tries cd "/up/a" and creates "a" if that
        	  // fails, then does the same for "/up/a/b"; put then stores the file there as
        	  // newFileName.
        	  tempdir=newRemotePath.split("/");  
             for(int i=0;i<tempdir.length;i++){  
                 try{  
                 	//解决文件中文目录不对的问题       
                 	byte[] a=tempdir[i].getBytes("GBK");
                 	// The bytes are decoded with GBK as well, so the name matches the original
                 	// segment on any platform.
                 	String b=new String(a,"GBK");       
                     newremote=remote+"/"+b;  
                     sftp.cd(newremote);  
                 }catch(Exception e){   
                	 // A failed cd leaves the channel in the previous level, so this relative
                	 // mkdir creates the segment in the right place before entering it.
                	 sftp.mkdir(tempdir[i]);  
                	 sftp.cd(newremote);  
                 }  
                 remote=newremote;  
             }  
             System.out.println("---------------" + local);
             sftp.put(local, newFileName);
        } catch (Exception e) {
        	// Only the message is kept; the original stack trace is dropped.
        	throw new Exception(e.getMessage());
        }
	} 
	
	
	public void mkdir(String remote, String newRemotePath, ChannelSftp sftp)
	{   
         String newremote=null;  
         String[] tempdir = null;  
         try {  
        	 sftp.cd(remote);
             tempdir=newRemotePath.split("/");  
             for(int i=0;i<tempdir.length;i++){  
                 try{           
                 	// ls throws when the segment is absent, which sends control to the create
                 	// branch.
                 	sftp.ls(tempdir[i]);  
                     newremote=remote+"/"+tempdir[i];  
                     sftp.cd(newremote);  
                 }catch(Exception e){   
                 	sftp.mkdir(tempdir[i]);  
                     newremote=remote+"/"+tempdir[i];  
                     sftp.cd(newremote);  
                 }  
                 remote=newremote;  
             }  
         } catch (Exception e) {   
             e.printStackTrace();   
             throw new RuntimeException(e);
         } 
	} 
	

    //通过fileid上传文件，返回远程文件路径
    public String uploadFilebyFileId(String remote, String newFileName,String fileId,ChannelSftp sftp) throws Exception {
        // The file store supplies the content and extension for fileId; the stream is closed in
        // finally even when put fails.
        InputStream local = CommonFileStoreDAOStaticImpl.loadFileAsInputStream(fileId);
        try {
            String ext = CommonFileStoreDAOStaticImpl.getFileExtensionName(fileId);
            // remote is expected to begin with "/", which substring(1) drops, so "/docs/a" becomes
            // the walk "docs", "a" from the root; the channel then sits in that directory, the
            // bare name uploads there, and the result is "/docs/a/name.ext".
            mkdir("/",remote.substring(1),sftp);
            sftp.put(local,newFileName+"."+ext);
            return remote + "/" + newFileName+"."+ext;
        } finally {
            if (local != null) {
                local.close();
            }
        }
    }


	/**
	 * Sample run: connects under remotePath, copies 111.jpg from it into D:/ReasonCodeDown and
	 * closes the connection.
	 */
	public static void main(String[] args) throws Exception {
		SftpUtil s=new SftpUtil();
		final String remotePath="/wls/filesave/document/ReasonCodePathZip/20161229/RL20161026000043";
		ChannelSftp sg=s.connect("203.0.113.41", 22, "sftpuser", "<password>",remotePath);
		s.download(remotePath,"/111.jpg", "D:/ReasonCodeDown", "/111.jpg", sg);
		s.disconnect(sg);
	}


}
