/*
 * Turns credit reports into SQL parameter objects for loading into the database. In single mode
 * each input is a report file; in batch mode each input is an XML string, and all of them share
 * one file. The constructor picks the mode from the first list element. execute then parses each
 * item, runs buildSQL on it and appends the parameter to the shared parList, whether the build
 * failed or not.
 */
package com.velvora.app.crqs2.thread.i;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.i.parse.from.IParseReportMessage;
import com.velvora.app.crqs2.thread.BuildSQLParameter;
import com.velvora.app.crqs2.thread.BuildSQLThread;
import com.velvora.are.ARE;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class IBuildSQLThread extends BuildSQLThread{
	
	public IBuildSQLThread(List objList, List<BuildSQLParameter> parList, File file) {
		// 根据列表元素类型区分单笔(File)与批量(String报文)
		Object obj = objList.get(0);
		if (obj.getClass().getName().equals("java.io.File")) {
			this.fileList = objList;
			this.isBatch = false;// 单笔
		}

		if (obj.getClass().getName().equals("java.lang.String")) {
			this.msgList = objList;
			this.bFile = file;
			this.isBatch = true;// 批量
		}
		this.parList = parList;
	}
	
	@Override
	public void execute() {
		if (isBatch) {
			
			Iterator<String> iter = msgList.iterator();
			while (iter.hasNext()) {
				// Each message gets its own parameter object, but all of them point at the same
				// bFile passed to the constructor.
				IBuildSQLParameter ibsPara = new IBuildSQLParameter();
				ibsPara.setFile(bFile);
				String content = iter.next();
				// 解析报文成原型对象
				IReportMessage message = new IParseReportMessage().createObjectFromXML(content, "batch");
				// 给原型对象赋值,生成sql
				buildSQL(message, ibsPara);
				// 将封装好的参数对象放进集合,用于入库处理
				parList.add(ibsPara);
			}

		} else {
			
			Iterator<File> iter = fileList.iterator();
			while (iter.hasNext()) {
				// In single mode each file is both the parameter's file and the source that is
				// parsed.
				IBuildSQLParameter ibsPara = new IBuildSQLParameter();
				ibsPara.setFile(iter.next());
				// 解析成原型对象
				IReportMessage message = new IParseReportMessage().createObjectFromXML(ibsPara.getFile(), "single");
				// 给原型对象赋值,生成sql
				buildSQL(message, ibsPara);
				// 将封装好的参数对象放进集合,用于入库处理
				parList.add(ibsPara);
			}

		}
	}
	
	/**
	 * 生成ICRP入库SQL
	 * @param message -报告对应的原型POJO
	 * @param ibsPara -入库参数
	 */
	public void buildSQL(IReportMessage message,IBuildSQLParameter ibsPara){
		// queryType follows the mode chosen in the constructor and is passed to each SQL step
		// below.
		String queryType = null;
		if (isBatch) {
			queryType = "batch";
		} else {
			queryType = "single";
		}
		try {
			if (!ibsPara.setReportSN(message)) {
				ARE.getLog().warn("获取信用报告编号失败，该报文不会入库，程序返回...");
				ibsPara.setErr(true);
				return;
			}
			// A false result means a duplicate report. err stays false, so no error SQL is built,
			// but finally still adds the statistics SQL.
			if (!ibsPara.startProcess(message)) {
				//不做错误处理，只是给出提示作用
				ARE.getLog().warn("该信用报告重复入库，不会入库，程序返回...");
				return;
			}
			ibsPara.buildReportSQL(message);
			// An empty result from buildReportSQL counts as a failure.
			if (ibsPara.getSize() == 0) {
				ARE.getLog().error("信用报告生成批量sql失败，程序即将终止......");
				ibsPara.setErr(true);
				return;
			}
			ibsPara.getBusinessSQL(queryType);
		} catch (Exception e) {
			e.printStackTrace();
			ARE.getLog().error("信用报告入库流程失败，程序返回..." + e);
			ibsPara.setErr(true);
			return;
		}finally{
			// finally runs after each early return and after the catch. So every outcome ends with
			// buildStaSQL, and error outcomes get buildErrSQL first.
			if (ibsPara.isErr()) {
				// 生成错误SQL，message为空时交由buildErrSQL处理null
				if (message == null) {
					ibsPara.buildErrSQL(null, queryType);
				} else {
					ibsPara.buildErrSQL(message.getResultCode(), queryType);
				}
			}
			ibsPara.buildStaSQL(queryType);
		}
	}

}
