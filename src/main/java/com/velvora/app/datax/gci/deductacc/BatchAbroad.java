/*
 * Releases bail held against put-outs whose loans have a finishDate equal to deductDate or
 * lastDate. The first pass covers on-balance loans in loan_balance and the second covers
 * off-balance items in loan_balance_off. execute builds one Transaction over the inherited
 * connection and hands it to both passes. Each pass reads the matching bail_info rows and calls
 * SWProcess for each one: SDB-flagged rows are queried, unfrozen through setMarginStatusWord when
 * their status word asks for it, and then released, while other flags go straight to release. A
 * failed step writes a BailInfo error row through errorRecord and the batch carries on, and
 * execute returns 1 on success or skip and 2 when a pass throws.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.BatchErrorRecord;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.SWProcess;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;

/**
 * 国际结算保证金结清解冻
 * 
 */
public class BatchAbroad extends CommonExecuteUnit {

	/**
	 * Runs the two release passes in order on one Transaction. Because destoryBail1 runs first, an
	 * exception escaping it sets unitStatus to 2 and destoryBail2 never runs in that batch.
	 */
	public int execute() {
		try {
			// 初始化返回skip时跳过该任务
			if (super.init().equalsIgnoreCase("skip")) {
				// Returned before any statement is prepared, so a skipped run reads and releases
				// no bail rows.
				return 1;
			}
			
			// Wraps the inherited connection and is only passed on to SWProcess.getMarginRelease,
			// so releases use the same connection as the queries below.
			Transaction Sqlca = new Transaction(connection);
			
			//表内贷款保证金释放
			logger.info("开始进行表内贷款保证金释放.....");
			destoryBail1(Sqlca);
			logger.info("表内贷款保证金释放完成！");
			
			//表外贷款保证金释放
			logger.info("开始进行表外贷款保证金释放.....");
			// Reached only when destoryBail1 returns normally; per-loan failures are caught inside
			// that method and do not stop this pass.
			destoryBail2(Sqlca);
			logger.info("表外贷款保证金释放完成！");

			Sqlca = null;
			// 1 marks success. Both the success and the failure path call clearResource before
			// unitStatus is returned.
			unitStatus = 1;
			this.clearResource(); // 释放资源;

		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			this.clearResource(); // 释放资源;
		}

		return unitStatus;
	}

	/**
	 * 表内贷款结清后释放保证金
	 * @throws Exception
	 */
	private void destoryBail1(Transaction Sqlca) throws Exception {
		// Selects active bail for one put-out: bail_info rows with objectType SWPutOutApply and
		// Status 20 whose objectno is the bound put-out number. It is prepared once and re-bound
		// for each put-out.
		String sqlBail1 = "select SerialNo,BailCurrency,BailAccount,DepositNo,SubSerialNo,ChangeSum,BankFlag from bail_info where objectno = ? and objectType = 'SWPutOutApply' and Status = '20' ";

		PreparedStatement psBail1 = connection
				.prepareStatement(sqlBail1);
		
		// Counts loan_balance rows with loanStatus 0, 1, 4 or 5 across every contract that shares
		// the bound contract's RelativeSerialNo. A count above zero keeps the whole group's bail
		// in place.
		String sqlPutOut3Num = "select count(1) as sum from loan_balance where contractserialno in (select serialno from business_contract where RelativeSerialNo =(select RelativeSerialNo from Business_Contract where SerialNo = ?)) and loanStatus in ('0','1','4','5') ";
		
		PreparedStatement psPutOut3Num = connection.prepareStatement(sqlPutOut3Num);

		// Lists every loan_balance put-out under contracts that share the bound contract's
		// RelativeSerialNo. A cleared group therefore releases the bail of all its put-outs
		// together, not just the bail of the loan that finished.
		String sqlMarginLines = "select lb.putoutno from business_contract bc,loan_balance lb where bc.serialno=lb.contractserialno and RelativeSerialNo in(select RelativeSerialNo from Business_Contract where SerialNo = ?)";
				
		PreparedStatement psMarginLines = connection.prepareStatement(sqlMarginLines);
		
		// Drives the pass with loans whose loanStatus is outside 0, 1, 4 and 5 and whose
		// finishDate equals deductDate or lastDate. The two dates are concatenated into the SQL
		// text, so they must be in the same string form as the stored finishDate.
		String sqlPutOut1 = "select PutOutNo,BankFlag,OrgID,UserID,ContractSerialNo,BusinessType from loan_Balance where loanStatus not in ('0','1','4','5') and finishDate is not null and finishDate in('"
				+ deductDate + "','" + lastDate + "')";

		// 获取数据
		PreparedStatement prepare1 = connection.prepareStatement(sqlPutOut1);
		ResultSet resultSet1 = prepare1.executeQuery();
		String serialNo1 = "";
		// 出账编号
		String putOutNo = "";

		// 业务品种
		String businessType = "";
		
		String objectNo2 = "";
		String tempFeeType = "";

		String tempSerialNo = "";

		// One SWProcess instance serves every loan and bail row in this pass.
		SWProcess sw = new SWProcess();

		// Overwritten by every ESB reply in turn. Each later "S" check reads whichever reply was
		// stored last.
		String retStatus = "";

		// Each loan has its own try. An exception records an error against the put-out number
		// being processed and the remaining loans are still handled.
		// 逐笔处理结清日期为当日或上日的贷款
		while (resultSet1.next()) {
			// putOutNo is declared outside the loop, so the catch below uses it. If reading
			// PutOutNo itself throws, the error row carries the previous loan's number.
			try {
				putOutNo = DataConvert.toString(resultSet1.getString("PutOutNo"));// 出账编号
				String orgID= DataConvert.toString(resultSet1.getString("OrgID"));
				String userID= DataConvert.toString(resultSet1.getString("UserID"));
				businessType = DataConvert.toString(resultSet1.getString("BusinessType"));
				
				String contractsNo= DataConvert.toString(resultSet1.getString("ContractSerialNo"));
				// Business type 2120200010 is judged across its related contract group; every
				// other type releases only this put-out's own bail in the else branch.
				if("2120200010".equals(businessType)){//该业务品种按关联合同整体判断是否结清
				    //统计同一关联合同下未结清的借据数
	                psPutOut3Num.setString(1,contractsNo);
	                ResultSet psPutOut3Num1 = psPutOut3Num.executeQuery();
	                //存在未结清的借据则不释放
	                if(psPutOut3Num1.next()){
	                    if(psPutOut3Num1.getInt("sum")>0){
	                        // Skips this loan, so no bail in the group is released while any
	                        // contract in it still has a loan in a counted status. When several
	                        // loans of one group are picked up in the same run, the group's bail
	                        // rows are queried again for each of them.
	                        continue;
	                    }else{
	                        //关联合同下的所有出账
	                        psMarginLines.setString(1,contractsNo);
	                        ResultSet psMarginLines1 = psMarginLines.executeQuery();
	                        while(psMarginLines1.next()){
	                            // Binds each group put-out in turn. Re-executing psBail1 replaces
	                            // its previous result set, so each put-out's bail rows are read to
	                            // the end before the next put-out is bound.
	                            psBail1.setString(1, psMarginLines1.getString("putoutno"));
	                            
	                            // 保证金信息
	                            ResultSet resultSet33 = psBail1.executeQuery();
	                            while (resultSet33.next()) {
	                                // 保证金流水号
	                                String bailSerialNo = DataConvert.toString(resultSet33.getString("SerialNo"));
	                                // 保证金账号
	                                String bailAccount = DataConvert.toString(resultSet33.getString("BailAccount"));
	                                // 保证金编号
	                                String depositNo = DataConvert.toString(resultSet33.getString("DepositNo"));
	                                // 保证金子序号
	                                String subSerialNo = DataConvert.toString(resultSet33.getString("SubSerialNo"));
	                                String bankFlag= DataConvert.toString(resultSet33.getString("BankFlag"));
	                                double money = resultSet33.getDouble("ChangeSum");
	                                // SDB rows have their deposit status checked and possibly
	                                // unfrozen before release; every other bank flag is released
	                                // directly in the else branch.
	                                if("SDB".equals(bankFlag)){//深发展
	                                      //查询保证金状态
	                                    CompositeData cd1 = sw.selectMargin(bailAccount, subSerialNo, depositNo);
	                                    // "S" in RET_STATUS means the query succeeded. On success,
	                                    // the fifth character of STATUS_DESC decides whether
	                                    // setMarginStatusWord is sent with C and 05 first. A
	                                    // STATUS_DESC shorter than five characters throws, and the
	                                    // per-loan catch records that against putOutNo.
	                                    retStatus = DataConvert.toString((String) ESBInstance.getValue(cd1, "RET_STATUS"));
	                                    String retMsg = DataConvert.toString((String) ESBInstance.getValue(cd1, "RET_MSG"));
	                                    //查询成功后按状态字判断是否需要解冻
	                                    if("S".equals(retStatus)){
	                                        //状态描述
	                                        String STATUS_DESC = DataConvert.toString((String) ESBInstance.getValue(cd1, "STATUS_DESC"));
	                                        //是否解冻
	                                        if("1".equals(STATUS_DESC.substring(4,5))){
	                                            //解冻保证金
	                                            cd1 = sw.setMarginStatusWord(bailAccount, subSerialNo, depositNo, "C", "05");
	                                            // The unfreeze reply overwrites retStatus. A failed
	                                            // unfreeze therefore records its own error and is
	                                            // then blocked at the release gate with a second
	                                            // error row for the same bail.
	                                            retStatus = DataConvert.toString((String) ESBInstance.getValue(cd1, "RET_STATUS"));
	                                            retMsg = DataConvert.toString((String) ESBInstance.getValue(cd1, "RET_MSG"));
	                                            if("S".equals(retStatus)){
	                                                logger.info("保证金解冻交易成功！");
	                                            }else{
	                                                logger.info("保证金解冻失败，请手工解冻");
	                                                this.errorRecord(bailSerialNo, "保证金解冻失败");
	                                            }
	                                        }else{
	                                            // The status word does not call for unfreezing, and
	                                            // retStatus still holds the successful query's "S",
	                                            // so the release goes ahead.
	                                            logger.info("保证金解冻交易成功！");
	                                        }
	                                    }else{
                                            logger.info("保证金查询失败，请确认");
	                                        // A failed query leaves retStatus other than "S", so
	                                        // this bail also gets the pre-release error below. The
	                                        // result is two error rows and no release call.
	                                        this.errorRecord(bailSerialNo, "保证金查询失败");
	                                    }
	                                    // This is the single release gate on the SDB path. "S"
	                                    // here means either the query succeeded with no unfreeze
	                                    // needed, or the unfreeze succeeded.
	                                    if("S".equals(retStatus)){
	                                          //解冻保证金释放
	                                          CompositeData cd = sw.getMarginRelease(Sqlca, bankFlag, money, bailSerialNo, userID, orgID);
	                                          // A null reply from getMarginRelease is only logged,
	                                          // with no error row, and processing moves to the
	                                          // next bail row.
	                                          if (cd == null) {
	                                              logger.info("没有数据返回请检查通讯连接!");
	                                              continue;
	                                          }
	                                          //成功状态
	                                          retStatus = DataConvert.toString((String) ESBInstance.getValue(cd, "RET_STATUS"));
	                                          retMsg = DataConvert.toString((String) ESBInstance.getValue(cd, "RET_MSG"));
	                                          if ("S".equals(retStatus)) {
	                                              logger.info("保证金释放交易成功！");
	                                          }else {
	                                              logger.info("保证金释放交易失败");
	                                              this.errorRecord(bailSerialNo, "保证金释放交易失败");
	                                              continue;
	                                          }
	                                    }else{
	                                      //解冻失败，请手工解冻
	                                        logger.info("保证金释放前解冻交易失败");
	                                        this.errorRecord(bailSerialNo, "保证金释放前解冻交易失败");
	                                        continue;
	                                    }
	                                }
	                                else{//其他银行，不需要解冻
	                                      //保证金释放
	                                      CompositeData cd = sw.getMarginRelease(Sqlca, bankFlag, money, bailSerialNo, userID, orgID);
	                                      // Non-SDB rows have no query or unfreeze step, so this
	                                      // release reply is the only ESB result that decides
	                                      // their outcome.
	                                      if (cd == null) {
	                                          logger.info("没有数据返回请检查通讯连接!");
	                                          continue;
	                                      }
	                                      retStatus = DataConvert.toString((String) ESBInstance.getValue(cd, "RET_STATUS"));
	                                      String retMsg = DataConvert.toString((String) ESBInstance.getValue(cd, "RET_MSG"));
	                                      if ("S".equals(retStatus)) {
	                                          logger.info("保证金释放交易成功！");
	                                      } else {
	                                          logger.info("保证金释放交易失败");
	                                          this.errorRecord(bailSerialNo, "保证金释放交易失败");
	                                          continue;
	                                      }
	                                }
	                            }
	                          resultSet33.close();
	                        }
	                      psMarginLines1.close();
	                    }
	                }
	                psPutOut3Num1.close();
				}else{
    				// Other business types release only the bail bound to this put-out number,
    				// using the same SDB and non-SDB steps as the group branch.
    				psBail1.setString(1, putOutNo);
    				// 保证金信息
    				ResultSet resultSet2 = psBail1.executeQuery();
    				while(resultSet2.next()){
    					// 保证金流水号
    					String bailSerialNo = DataConvert.toString(resultSet2.getString("SerialNo"));
    					// 保证金账号
    					String bailAccount = DataConvert.toString(resultSet2.getString("BailAccount"));
    					// 保证金编号
    					String depositNo = DataConvert.toString(resultSet2.getString("DepositNo"));
    					// 保证金子序号
    					String subSerialNo = DataConvert.toString(resultSet2.getString("SubSerialNo"));
    					String bankFlag= DataConvert.toString(resultSet2.getString("BankFlag"));
    					double money = resultSet2.getDouble("ChangeSum");
    					if("SDB".equals(bankFlag)){//深发展
    						  //查询保证金状态
    						CompositeData cd1 = sw.selectMargin(bailAccount, subSerialNo, depositNo);
    						// Same query-then-unfreeze sequence as the group branch. A short
    						// STATUS_DESC throws here as well and is recorded against putOutNo.
    						retStatus = DataConvert.toString((String) ESBInstance.getValue(cd1, "RET_STATUS"));
    						String retMsg = DataConvert.toString((String) ESBInstance.getValue(cd1, "RET_MSG"));
    						//查询成功后按状态字判断是否需要解冻
    						if("S".equals(retStatus)){
        						//状态描述
                                String STATUS_DESC = DataConvert.toString((String) ESBInstance.getValue(cd1, "STATUS_DESC"));
        						//是否解冻
        						if("1".equals(STATUS_DESC.substring(4,5))){
        							//解冻保证金
        							cd1 = sw.setMarginStatusWord(bailAccount, subSerialNo, depositNo, "C", "05");
                                    retStatus = DataConvert.toString((String) ESBInstance.getValue(cd1, "RET_STATUS"));
                                    retMsg = DataConvert.toString((String) ESBInstance.getValue(cd1, "RET_MSG"));
                                    if("S".equals(retStatus)){
                                    	logger.info("保证金解冻交易成功！");
                                    }else{
                                    	logger.info("保证金解冻失败，请手工解冻");
                                    	this.errorRecord(bailSerialNo, "保证金解冻失败");
                                    }
        						}else{
        							logger.info("保证金解冻交易成功！");
        						}	
    						}else{
    							logger.info("保证金查询失败，请确认");
    							this.errorRecord(bailSerialNo, "保证金查询失败");
    						}
    						// Same release gate as the group branch. For example, if the query
    						// returns anything other than "S", this bail gets both the query error
    						// and the pre-release error, and getMarginRelease is not called.
    						if("S".equals(retStatus)){
    								//解冻保证金释放
    								CompositeData cd = sw.getMarginRelease(Sqlca, bankFlag, money, bailSerialNo, userID, orgID);
    								if (cd == null) {
    									logger.info("没有数据返回请检查通讯连接!");
    									continue;
    								}
    								//成功状态
    								retStatus = DataConvert.toString((String) ESBInstance.getValue(cd, "RET_STATUS"));
    								retMsg = DataConvert.toString((String) ESBInstance.getValue(cd, "RET_MSG"));
    								if ("S".equals(retStatus)) {
    									logger.info("保证金释放交易成功！");
    								}else {
    									logger.info("保证金释放交易失败");
    									this.errorRecord(bailSerialNo, "保证金释放交易失败");
    								}
    						}else{
    							//解冻失败，请手工解冻
    							logger.info("保证金释放前解冻交易失败");
    							this.errorRecord(bailSerialNo, "保证金释放前解冻交易失败");
    						}
    					}else{//其他银行，不需要解冻
    						//保证金释放
    						CompositeData cd = sw.getMarginRelease(Sqlca, bankFlag, money, bailSerialNo, userID, orgID);
        					if (cd == null) {
        						logger.info("没有数据返回请检查通讯连接!");
        						continue;
        					}
        					retStatus = DataConvert.toString((String) ESBInstance.getValue(cd, "RET_STATUS"));
        					String retMsg = DataConvert.toString((String) ESBInstance.getValue(cd, "RET_MSG"));
        					if ("S".equals(retStatus)) {
        						logger.info("保证金释放交易成功！");
        					} else {
        						logger.info("保证金释放交易失败");
        						this.errorRecord(bailSerialNo, "保证金释放交易失败");
        					}
    					}
    					}
    					// Closed after all bail rows for this single put-out have been handled.
    					resultSet2.close();
    				}
			} catch (Exception e1) {
				logger.error(e1);
				e1.printStackTrace();
				// Writes one error row for the whole put-out, however many of its bail rows were
				// already released before the exception.
				this.errorRecord(putOutNo, "保证金释放失败");
			}
		}
		// Statements are closed only after the driving result set is exhausted. An exception from
		// the outer query propagates to execute, which marks the unit as failed.
		psPutOut3Num.close();
		psBail1.close();
        psMarginLines.close();
		prepare1.close();
		resultSet1.close();
	}
	
	/**
	 * 表外贷款结清后释放保证金
	 * @throws Exception
	 */
	private void destoryBail2(Transaction Sqlca) throws Exception {
		// Same active-bail query as the on-balance pass, bound here to each off-balance put-out
		// number.
		String sqlBail2 = "select SerialNo,BailCurrency,BailAccount,DepositNo,SubSerialNo,ChangeSum,BankFlag from bail_info where objectno = ? and objectType = 'SWPutOutApply' and Status = '20' ";

		PreparedStatement psBail2 = connection
				.prepareStatement(sqlBail2);
		
		PreparedStatement psPutOut3Num2= null;
		
		// Counts loan_balance_off rows with loanStatus 0, 1, 4 or 5 under contracts that share the
		// bound contract's RelativeSerialNo. Unlike the on-balance pass, this group check applies
		// to every row, not to one business type.
		String sqlPutOut3Num2 = "select count(1) as sum from loan_balance_off where contractserialno in (select serialno from business_contract where RelativeSerialNo =(select RelativeSerialNo from Business_Contract where SerialNo = ?)) and loanStatus in ('0','1','4','5') ";
		
		psPutOut3Num2 = connection.prepareStatement(sqlPutOut3Num2);

		// Picks off-balance rows with loanStatus 10 and a finishDate on deductDate or lastDate.
		// Only the finished put-out's own bail is released, not the bail of the other put-outs in
		// its group.
		String sqlPutOut2 = "select PutOutNo,BankFlag,OrgID,UserID,ContractSerialNo from loan_Balance_Off where loanStatus ='10' and finishDate is not null and finishDate in('"
				+ deductDate + "','" + lastDate + "')";

		// 获取数据
		PreparedStatement prepare2 = connection.prepareStatement(sqlPutOut2);
		ResultSet resultSet22 = prepare2.executeQuery();
		String serialNo2 = "";
		// 出账编号
		String putOutNo = "";

		// 经办人
		String userID = "";
		String objectNo2 = "";
		String tempFeeType = "";

		String tempSerialNo = "";

		SWProcess sw = new SWProcess();

		String retStatus = "";

		// 逐笔处理结清日期为当日或上日的表外业务
		while (resultSet22.next()) {
			try {
				putOutNo = DataConvert.toString(resultSet22.getString("PutOutNo"));// 出账编号
				String orgID= DataConvert.toString(resultSet22.getString("OrgID"));
				// userID is held at method level here and passed with orgID to getMarginRelease
				// for every bail row of this put-out.
				userID= DataConvert.toString(resultSet22.getString("UserID"));
				String contracNo= DataConvert.toString(resultSet22.getString("ContractSerialNo"));
				
				
				psPutOut3Num2.setString(1,contracNo);
                ResultSet resultSet44 = psPutOut3Num2.executeQuery();
                if(resultSet44.next()){
                    // A count above zero skips this put-out and leaves its bail untouched.
                    // Example: two contracts share one RelativeSerialNo, one finished at status 10
                    // and one still at status 1. The count is 1, so nothing is released.
                    if(resultSet44.getInt("sum")>0){
                        continue;
                    }
                }
                resultSet44.close();
				
				// Reached only when the group count is zero or the count query returned no row.
				psBail2.setString(1, putOutNo);
				// 保证金信息
				ResultSet resultSet223 = psBail2.executeQuery();
				while(resultSet223.next()){
					// 保证金流水号
					String bailSerialNo = DataConvert.toString(resultSet223.getString("SerialNo"));
					// 保证金账号
					String bailAccount = DataConvert.toString(resultSet223.getString("BailAccount"));
					// 保证金编号
					String depositNo = DataConvert.toString(resultSet223.getString("DepositNo"));
					// 保证金子序号
					String subSerialNo = DataConvert.toString(resultSet223.getString("SubSerialNo"));
					String bankFlag= DataConvert.toString(resultSet223.getString("BankFlag"));
					double money = resultSet223.getDouble("ChangeSum");
					if("SDB".equals(bankFlag)){//深发展
						  //查询保证金状态
							CompositeData cd1 = sw.selectMargin(bailAccount, subSerialNo, depositNo);
							retStatus = DataConvert.toString((String) ESBInstance.getValue(cd1, "RET_STATUS"));
							String retMsg = DataConvert.toString((String) ESBInstance.getValue(cd1, "RET_MSG"));
							//查询成功后按状态字判断是否需要解冻
							if("S".equals(retStatus)){
								//状态描述
					            String STATUS_DESC = DataConvert.toString((String) ESBInstance.getValue(cd1, "STATUS_DESC"));
								//是否解冻
								if("1".equals(STATUS_DESC.substring(4,5))){
									//解冻保证金
									cd1 = sw.setMarginStatusWord(bailAccount, subSerialNo, depositNo, "C", "05");
						            retStatus = DataConvert.toString((String) ESBInstance.getValue(cd1, "RET_STATUS"));
						            retMsg = DataConvert.toString((String) ESBInstance.getValue(cd1, "RET_MSG"));
						            // Unlike the on-balance pass, a failed unfreeze writes no
						            // error row of its own. The failure is recorded once, by the
						            // pre-release branch below.
						            if("S".equals(retStatus)){
						            	logger.info("保证金解冻交易成功！");
						            }else{
						            	logger.info("保证金解冻失败，请手工解冻");
						            }
								}else{
									logger.info("保证金解冻交易成功！");
								}
							}else{
								logger.info("保证金查询失败，请确认");
								this.errorRecord(bailSerialNo, "保证金查询失败");
							}
							// "S" here means the query succeeded and either no unfreeze was needed
							// or the unfreeze succeeded; any other value takes the pre-release
							// error path.
							if("S".equals(retStatus)){
									//解冻保证金释放
									CompositeData cd = sw.getMarginRelease(Sqlca, bankFlag, money, bailSerialNo, userID, orgID);
									if (cd == null) {
										logger.info("没有数据返回请检查通讯连接!");
										continue;
									}
									//成功状态
									retStatus = DataConvert.toString((String) ESBInstance.getValue(cd, "RET_STATUS"));
									retMsg = DataConvert.toString((String) ESBInstance.getValue(cd, "RET_MSG"));
									if ("S".equals(retStatus)) {
										logger.info("保证金释放交易成功！");
									}else {
										logger.info("保证金释放交易失败，");
										this.errorRecord(bailSerialNo, "保证金释放交易失败");
									}
							}else{
								logger.info("保证金释放前解冻交易失败");
								this.errorRecord(bailSerialNo, "保证金释放前解冻交易失败");
							}
					}else{//其他银行，不需要解冻
						//保证金释放
						CompositeData cd = sw.getMarginRelease(Sqlca, bankFlag, money, bailSerialNo, userID, orgID);
    					// A null release reply is logged without an error row, and processing
    					// moves to the next bail row.
    					if (cd == null) {
    						logger.info("没有数据返回请检查通讯连接!");
    						continue;
    					}
    					retStatus = DataConvert.toString((String) ESBInstance.getValue(cd, "RET_STATUS"));
    					String retMsg = DataConvert.toString((String) ESBInstance.getValue(cd, "RET_MSG"));
    					if ("S".equals(retStatus)) {
    						logger.info("保证金释放交易成功！");
    					} else {
    						logger.info("保证金释放交易失败");
    						this.errorRecord(bailSerialNo, "保证金释放交易失败");
    					}
					}
				}
				resultSet223.close();
			} catch (Exception e1) {
				logger.error(e1);
				e1.printStackTrace();
				// The catch covers one put-out, so the remaining off-balance rows are still
				// processed after a failure.
				this.errorRecord(putOutNo, "保证金释放失败");
			}
		}

		// Closed only after every off-balance row has been read; an exception from the outer query
		// skips these and reaches execute.
		psPutOut3Num2.close();
		psBail2.close();
		prepare2.close();
		resultSet22.close();
		
	}

	/**
	 * Writes one batch error row of type BailInfo, dated deductDate. objectNo is a bail serial
	 * number, or a put-out number when processing of that put-out fails.
	 */
	public void errorRecord(String objectNo, String errorDescribe) throws SQLException, ParseException {
		// Each call builds and writes one separate record, so one bail serial can receive several
		// rows in a run, one per failed step.
		BatchErrorRecord record = new BatchErrorRecord();
		record.setObjectNo(objectNo);
		record.setObjectType("BailInfo");
		// Target and task names come from the running unit, tying each row to this batch step.
		record.setTargetName(this.getTarget().getName());
		record.setTargetDescribe(this.getTarget().getDescribe());
		record.setTaskName(this.getName());
		record.setTaskDescribe(this.getDescribe());
		record.setInputDate(this.deductDate);
		record.setErrorDescribe(errorDescribe);
		// Written on the unit's own connection. A SQLException thrown here inside a per-loan try
		// is caught there, and the catch calls errorRecord again; if that second call also throws,
		// the exception leaves the pass and execute returns 2.
		record.errorRecord(this.connection);
	}

}
