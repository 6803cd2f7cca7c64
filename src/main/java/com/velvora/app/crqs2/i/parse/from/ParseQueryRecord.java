/*
 * Builds a QueryRecord in one of two ways: from a DOM node or from database rows. The XML path
 * walks the node's children once. Each RecordSummary child becomes three lists of
 * SumDetailByQueryReason, and each RecordInfo child becomes a RecordInfo with its RecordDetail
 * list; SetMethodTool.fillNode populates every leaf bean. The SQL path first stores the connection
 * in the inherited conn field. It then probes tables by increasing item number through
 * SetMethodTool.iFillSql until a probe returns false.
 */
package com.velvora.app.crqs2.i.parse.from;

import com.velvora.app.crqs2.i.bean.one.QueryRecord;
import com.velvora.app.crqs2.i.bean.three.RecordDetail;
import com.velvora.app.crqs2.i.bean.three.SumDetailByQueryReason;
import com.velvora.app.crqs2.i.bean.two.RecordInfo;
import com.velvora.app.crqs2.i.bean.two.RecordSummary;
import com.velvora.app.crqs2.parse.from.DefaultParse;
import com.velvora.app.crqs2.tool.SetMethodTool;

import java.sql.Connection;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

	/**
	 * 解析一代查询记录
	 */
	public class ParseQueryRecord extends DefaultParse {
		
		@Override
		public QueryRecord createObjectFromXML(Node node) {
			QueryRecord queryRecord=new QueryRecord();
			// Stays null unless a RecordSummary child is met; when several appear, each one
			// replaces the summary set before, so the last one wins.
			RecordSummary recordSummary=null;
			// Gets one RecordInfo per RecordInfo child, in document order; it is set on the result
			// even when empty.
			LinkedList<RecordInfo> RecordInfoList =new LinkedList<RecordInfo>();
			NodeList nodes2=node.getChildNodes();
			for(int j=0;j<nodes2.getLength();j++){
				// Names are compared ignoring case, so 'recordsummary' also matches; children with
				// other names, such as whitespace text nodes, fall through both checks.
				if (nodes2.item(j).getNodeName().equalsIgnoreCase("RecordSummary")) {
					
					recordSummary=new RecordSummary();
					// Fresh lists per RecordSummary element, so entries from separate summary
					// elements never mix.
					LinkedList<SumDetailByQueryReason> latestMonthQueryorgSumList=new LinkedList<SumDetailByQueryReason>();
					LinkedList<SumDetailByQueryReason> latestMonthQueryrecordSumList=new LinkedList<SumDetailByQueryReason>();
					LinkedList<SumDetailByQueryReason> twoyearQueryrecordSumList=new LinkedList<SumDetailByQueryReason>();
					
					NodeList nodes3 = nodes2.item(j).getChildNodes();	
					for(int k=0;k<nodes3.getLength();k++) {
					// The three tags are tested independently, but a node has one name, so at most
					// one branch runs per child.
					if (nodes3.item(k).getNodeName().equalsIgnoreCase("LatestMonthQueryorgSum")){
						SumDetailByQueryReason latestMonthQueryorgSum=new SumDetailByQueryReason();
						
						NodeList nodes4 = nodes3.item(k).getChildNodes();				
						// fillNode receives the element's children; the bean is added to the list
						// whatever fillNode does with them.
						new SetMethodTool().fillNode(latestMonthQueryorgSum, nodes4);
						latestMonthQueryorgSumList.add(latestMonthQueryorgSum);
					}
					if (nodes3.item(k).getNodeName().equalsIgnoreCase("LatestMonthQueryrecordSum")){
						SumDetailByQueryReason latestMonthQueryrecordSum=new SumDetailByQueryReason();
						NodeList nodes4 = nodes3.item(k).getChildNodes();				
						new SetMethodTool().fillNode(latestMonthQueryrecordSum, nodes4);
						latestMonthQueryrecordSumList.add(latestMonthQueryrecordSum);
					}
					if (nodes3.item(k).getNodeName().equalsIgnoreCase("TwoyearQueryrecordSum")){
						SumDetailByQueryReason twoyearQueryrecordSum=new SumDetailByQueryReason();
						
						NodeList nodes4 = nodes3.item(k).getChildNodes();				
						new SetMethodTool().fillNode(twoyearQueryrecordSum, nodes4);
						twoyearQueryrecordSumList.add(twoyearQueryrecordSum);
					}}
					// Lists are attached only after all children are read; an element with none of
					// the three tags yields three empty lists.
					recordSummary.setLatestMonthQueryorgSum(latestMonthQueryorgSumList);
					recordSummary.setLatestMonthQueryrecordSum(latestMonthQueryrecordSumList);
					recordSummary.setTwoyearQueryrecordSum(twoyearQueryrecordSumList);
					queryRecord.setRecordSummary(recordSummary);
				}
				if (nodes2.item(j).getNodeName().equalsIgnoreCase("RecordInfo")){
					RecordInfo recordInfo=new RecordInfo();
					
					LinkedList<RecordDetail> recordDetailList =new LinkedList<RecordDetail>();
					
					NodeList nodes3 = nodes2.item(j).getChildNodes();	
					for(int k=0;k<nodes3.getLength();k++) {
						if (nodes3.item(k).getNodeName().equalsIgnoreCase("QueryReqFormat")){
							// If QueryReqFormat occurs more than once, the later text overwrites
							// the earlier.
							recordInfo.setQueryReqFormat(nodes3.item(k).getTextContent());
						}
						if (nodes3.item(k).getNodeName().equalsIgnoreCase("RecordDetail")){
							RecordDetail recordDetail=new RecordDetail();
							NodeList nodes4 = nodes3.item(k).getChildNodes();				
							new SetMethodTool().fillNode(recordDetail, nodes4);
							recordDetailList.add(recordDetail);
						}
					}
					
					recordInfo.setRecordDetail(recordDetailList);
					RecordInfoList.add(recordInfo);
				}
			}
			queryRecord.setRecordInfo(RecordInfoList);
			
			return queryRecord;
		}
		/**
		 * 通过SQL读取一代查询记录
		 * @param no 查询条件
		 * @param connection 数据库连接
		 */
		public QueryRecord createObjectFormSQL(String no,Connection connection) {
			// conn must be set first: every private create helper below reads this field rather
			// than taking the connection as a parameter.
			conn=connection;
			QueryRecord queryRecord=new QueryRecord();
			// The summary is loaded before the records, and both receive the same condition
			// fragment no.
			queryRecord.setRecordSummary(createRecordSummary(no));
			queryRecord.setRecordInfo(createRecordInfo(no));	
			return queryRecord;
		}

		/**
		 * 三、查询记录概要信息
		 * @param no
		 */
		private RecordSummary createRecordSummary(String no) {
			RecordSummary recordSummary=new RecordSummary();
			recordSummary.setLatestMonthQueryorgSum(createLatestMonthQueryorgSum(no));
			recordSummary.setLatestMonthQueryrecordSum(createLatestMonthQueryrecordSum(no));
			recordSummary.setTwoyearQueryrecordSum(createTwoyearQueryrecordSum(no));
			return recordSummary;
		}
		/**
		 * 最近1个月内的查询机构数(依据查询原因统计)
		 * @param no
		 */
		private List<SumDetailByQueryReason> createLatestMonthQueryorgSum(String no) {
			List<SumDetailByQueryReason> latestMonthQueryorgSums=new LinkedList<SumDetailByQueryReason>();
			boolean flag=true;
			// The loop has no upper bound; it stops at the first index for which iFillSql returns
			// false. If indexes 1 and 2 return true and 3 returns false, the list holds two beans
			// and the third bean is dropped.
			for(int i=1;flag;i++){
				SumDetailByQueryReason latestMonthQueryorgSum=new SumDetailByQueryReason();
				// no is used as the leading part of a SQL condition, and the item number is
				// appended as a quoted literal, e.g. no + " and ItemNo='1'" on the first pass.
				String condition = no + " and ItemNo='" + i + "'";
				flag= new SetMethodTool().iFillSql(latestMonthQueryorgSum, "ICRP_SumDetail_LMO", condition, conn);
				if(flag){
					latestMonthQueryorgSums.add(latestMonthQueryorgSum);
				}
			}
			return latestMonthQueryorgSums;
		}
		/**
		 * 2.	最近1个月内的查询记录数(依据查询原因统计)
		 * @param no
		 */
		private List<SumDetailByQueryReason> createLatestMonthQueryrecordSum(String no) {
			List<SumDetailByQueryReason> latestMonthQueryrecordSums=new LinkedList<SumDetailByQueryReason>();
			boolean flag=true;
			for(int i=1;flag;i++){
				SumDetailByQueryReason latestMonthQueryrecordSum=new SumDetailByQueryReason();
				String condition = no + " and ItemNo='" + i + "'";
				// Same probing as the method above, against ICRP_SumDetail_LMR; indexes must run
				// without gaps, since if item 2 fails, item 3 is never read.
				flag= new SetMethodTool().iFillSql(latestMonthQueryrecordSum, "ICRP_SumDetail_LMR", condition, conn);
				if(flag){
					latestMonthQueryrecordSums.add(latestMonthQueryrecordSum);
				}
			}
			return latestMonthQueryrecordSums;
		}
		/**
		 * 3.	最近两年内的查询记录数（依据查询原因统计）
		 * @param no
		 */
		private List<SumDetailByQueryReason> createTwoyearQueryrecordSum(String no) {
			List<SumDetailByQueryReason> twoyearQueryrecordSums=new LinkedList<SumDetailByQueryReason>();
			boolean flag=true;
			for(int i=1;flag;i++){
				SumDetailByQueryReason twoyearQueryrecordSum=new SumDetailByQueryReason();
				String condition = no + " and ItemNo='" + i + "'";
				// Third summary table, under the same rule that indexes must run without gaps.
				flag= new SetMethodTool().iFillSql(twoyearQueryrecordSum, "ICRP_SumDetail_TYR", condition, conn);
				if(flag){
					twoyearQueryrecordSums.add(twoyearQueryrecordSum);
				}
			}
			return twoyearQueryrecordSums;
		}
		
		/**
		 * 四、查询记录
		 * @param no
		 */
		private List<RecordInfo> createRecordInfo(String no) {
			List<RecordInfo> recordInfos=new LinkedList<RecordInfo>();
			boolean flag=true;
			for(int i=1;flag;i++){
				RecordInfo recordInfo=new RecordInfo();
				// This condition, carrying the record's ItemNo, is also handed to
				// createRecordDetail, so the details are narrowed to this record.
				String condition = no + " and ItemNo='" + i + "'";
				flag= new SetMethodTool().iFillSql(recordInfo, "ICRP_RecordInfo", condition, conn);
				// The detail lookup runs before the flag is checked, so it also runs for the index
				// that ends the loop; only records whose flag is true are kept.
				recordInfo.setRecordDetail(createRecordDetail(condition));
				if(flag){
					recordInfos.add(recordInfo);
				}
			}
			
			return recordInfos;
		}
		/**
		 * 查询记录明细
		 * @param recordCondition
		 */
		private List<RecordDetail> createRecordDetail(String recordCondition) {
			List<RecordDetail> recordDetails=new LinkedList<RecordDetail>();
			boolean flag=true;
			for(int i=1;flag;i++){
				RecordDetail recordDetail=new RecordDetail();
				// Second-level index: for record 2, detail 1 the condition becomes no + " and
				// ItemNo='2' and ItemNo2='1'".
				String condition = recordCondition + " and ItemNo2='" + i + "'";
				flag= new SetMethodTool().iFillSql(recordDetail, "ICRP_RecordDetail", condition, conn);
				if(flag){
					recordDetails.add(recordDetail);
				}
			}
			return recordDetails;
		}
		}
