/*
 * Builds a CreditDetail tree either from one parsed XML element or from database rows selected by
 * a serial-number filter. The XML path walks child elements by name, ignoring case. It creates one
 * bean per matching element and passes that element's children to SetMethodTool.fillNode,
 * collecting repeating sections into lists that are attached once each loop ends. The SQL path
 * stores the connection in the inherited conn field. Each private create method then counts an
 * item number up from 1 and asks SetMethodTool.iFillSql to fill a fresh bean, stopping at the
 * first false result. Nested sections extend the parent's filter text with an ItemNo2 clause, so
 * children are read per parent item.
 */
package com.velvora.app.crqs2.i.parse.from;

import com.velvora.app.crqs2.i.bean.four.OverdueRecord;
import com.velvora.app.crqs2.i.bean.four.State;
import com.velvora.app.crqs2.i.bean.one.CreditDetail;
import com.velvora.app.crqs2.i.bean.three.AnnounceParent;
import com.velvora.app.crqs2.i.bean.three.AwardCreditInfoParent;
import com.velvora.app.crqs2.i.bean.three.BankIlluminateParent;
import com.velvora.app.crqs2.i.bean.three.ContractInfo;
import com.velvora.app.crqs2.i.bean.three.CurrAccountInfo;
import com.velvora.app.crqs2.i.bean.three.CurrOverdueParent;
import com.velvora.app.crqs2.i.bean.three.Dissent;
import com.velvora.app.crqs2.i.bean.three.Guarantee;
import com.velvora.app.crqs2.i.bean.three.Latest5YearOverdueRecordParent;
import com.velvora.app.crqs2.i.bean.three.PaymentStateParent;
import com.velvora.app.crqs2.i.bean.three.RepayInfoParent;
import com.velvora.app.crqs2.i.bean.three.SpecialTradeParent;
import com.velvora.app.crqs2.i.bean.two.AssetDisposition;
import com.velvora.app.crqs2.i.bean.two.AssurerRepay;
import com.velvora.app.crqs2.i.bean.two.GuaranteeInfo;
import com.velvora.app.crqs2.i.bean.two.Loan;
import com.velvora.app.crqs2.i.bean.two.Loancard;
import com.velvora.app.crqs2.i.bean.two.StandardLoancard;
import com.velvora.app.crqs2.parse.from.DefaultParse;
import com.velvora.app.crqs2.tool.SetMethodTool;

import java.sql.Connection;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Both entry points fill the same six lists on CreditDetail. createObjectFromXML overrides
 * DefaultParse, while createObjectFormSQL depends on the conn field taken from DefaultParse.
 */
public class ParseCreditDetail extends DefaultParse {

	//对从xml文件解析报文进行处理
	@Override
	public CreditDetail createObjectFromXML(Node Node) {
		// All six section lists are created before the scan and set on cd at the end, so a section
		// with no matching elements still ends up as an empty list rather than never being set.
		CreditDetail cd=new CreditDetail();
		// Each list keeps elements in the order they appear in the document; for example, three
		// AssetDisposition children give a three-item list in that order.
		LinkedList<AssetDisposition> ad=new LinkedList<AssetDisposition>();
		LinkedList<AssurerRepay> ar=new LinkedList<AssurerRepay>();
		LinkedList<Loan> lo=new LinkedList<Loan>();
		LinkedList<Loancard> lc=new LinkedList<Loancard>();
		LinkedList<StandardLoancard> slc=new LinkedList<StandardLoancard>();
		LinkedList<GuaranteeInfo> gi=new LinkedList<GuaranteeInfo>();
		
		// Only the direct children of the passed element are scanned. Text, whitespace and comment
		// nodes have names such as #text that match none of the branches below, so they are passed
		// over without effect.
		NodeList nodes2 = Node.getChildNodes();
		// The branches are separate if statements rather than else-if, but the six section names
		// differ, so any node takes at most one branch. The match ignores case, so loan or LOAN is
		// treated the same as Loan.
		for(int j = 0; j < nodes2.getLength(); j++){
			//1.资产处置信息   AssetDisposition
			if(nodes2.item(j).getNodeName().equalsIgnoreCase("AssetDisposition")){
				// A fresh bean is made for every AssetDisposition element, and fillNode receives
				// that element's own child list, not the whole section.
				AssetDisposition assetDisposition = new AssetDisposition();
				NodeList nodes3 = nodes2.item(j).getChildNodes();
				
				//在引用方法类中对AssetDisposition类中的属性进行赋值
				SetMethodTool tool=new SetMethodTool();
				// A new SetMethodTool is created for each element here and in every branch below,
				// so nothing held by one tool instance carries over between elements.
				tool.fillNode(assetDisposition, nodes3);
				ad.add(assetDisposition);
			}
			//2.保证人代偿信息- AssurerRepay
			if(nodes2.item(j).getNodeName().equalsIgnoreCase("AssurerRepay")){
				// Assurer repayment elements are handled like asset disposition: one bean per
				// element, filled from its children and appended to ar.
				AssurerRepay assurerRepay=new AssurerRepay();
				NodeList nodes3 = nodes2.item(j).getChildNodes();
				
				//在引用方法类中对assurerRepay类中的属性进行赋值
				SetMethodTool tool=new SetMethodTool();
				tool.fillNode(assurerRepay, nodes3);
				ar.add(assurerRepay);
			}
			//3.贷款详细信息-loan,可能会有多个{Loan}
			if(nodes2.item(j).getNodeName().equalsIgnoreCase("Loan")){
				// The four repeating child lists are created inside this branch, so each Loan
				// element gets its own lists and entries never spill from one loan into the next.
				Loan loan=new Loan();
				LinkedList<SpecialTradeParent> st=new LinkedList<SpecialTradeParent>();
				LinkedList<BankIlluminateParent> bi=new LinkedList<BankIlluminateParent>();
				LinkedList<Dissent> d=new LinkedList<Dissent>();
				LinkedList<AnnounceParent> a=new LinkedList<AnnounceParent>();
				
				NodeList nodes3 = nodes2.item(j).getChildNodes();
				// Single-valued children (Cue, ContractInfo, State, CurrAccountInfo, CurrOverdue
				// and the two history blocks) go through setters. If one appears twice, the later
				// occurrence replaces the earlier.
				for(int k=0;k<nodes3.getLength();k++){
					//3.1Cue
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("Cue")){
						// getTextContent joins the text of the element and all its descendants, so
						// Cue is stored as a plain string even if it contains nested markup.
						loan.setCue(nodes3.item(k).getTextContent());
					}
					//3.2ContractInfo
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("ContractInfo")){
						// ContractInfo becomes a bean filled from its own child elements, unlike
						// Cue and State, which are kept as raw text.
						ContractInfo contractInfo=new ContractInfo();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对contractInfo类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(contractInfo, nodes4);
						loan.setContractInfo(contractInfo);
						
					}
					//3.3State
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("State")){
						// State at this level is plain text on the loan. The State elements nested
						// under Latest24MonthPaymentState are handled differently, as beans, and
						// depth alone decides which way a State element is read.
						loan.setState(nodes3.item(k).getTextContent());
					}
					//3.4CurrAccountInfo
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("CurrAccountInfo")){
						// The current account block is a single bean per loan, filled from its
						// children by fillNode.
						CurrAccountInfo currAccountInfo=new CurrAccountInfo();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对currAccountInfo类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(currAccountInfo, nodes4);
						loan.setCurrAccountInfo(currAccountInfo);
					}
					//3.5CurrOverdue
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("CurrOverdue")){
						// The current overdue block is also a single bean per loan, built the same
						// way.
						CurrOverdueParent currOverdue=new CurrOverdueParent();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对currOverdue类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(currOverdue, nodes4);
						loan.setCurrOverdue(currOverdue);
					}
					//3.6Latest24MonthPaymentState
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("Latest24MonthPaymentState")){
						// The State beans for the 24-month block are collected in a local list,
						// which is attached only after the inner loop has seen every child.
						PaymentStateParent latest24MonthPaymentState=new PaymentStateParent();
						LinkedList<State> state=new LinkedList<State>();
						
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						// The inner loop reads BeginMonth, EndMonth and Latest24State as text and
						// builds a bean for each State child. Text-valued children that repeat
						// keep their last value.
						for(int l=0;l<nodes4.getLength();l++){
							if(nodes4.item(l).getNodeName().equalsIgnoreCase("BeginMonth")){
								latest24MonthPaymentState.setBeginMonth(nodes4.item(l).getTextContent());
							}
							if(nodes4.item(l).getNodeName().equalsIgnoreCase("EndMonth")){
								latest24MonthPaymentState.setEndMonth(nodes4.item(l).getTextContent());
							}
							if(nodes4.item(l).getNodeName().equalsIgnoreCase("Latest24State")){
								latest24MonthPaymentState.setLatest24State(nodes4.item(l).getTextContent());
							}
							//3.6.1State，可以多个{State}
							if(nodes4.item(l).getNodeName().equalsIgnoreCase("State")){
								// Each nested State element becomes one bean, so a block with 24
								// State children produces a 24-item list in document order.
								State s=new State();
								NodeList nodes5 = nodes4.item(l).getChildNodes();
								
								//在引用方法类中对State类中的属性进行赋值
								SetMethodTool tool=new SetMethodTool();
								tool.fillNode(s, nodes5);
								state.add(s);
							}
						}
						// The list is set after the loop so it is complete. A block with no State
						// children still gets an empty list.
						latest24MonthPaymentState.setState(state);
						loan.setLatest24MonthPaymentState(latest24MonthPaymentState);
					}
					//3.7Latest5YearOverdueRecord
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("Latest5YearOverdueRecord")){
						// The five-year block has the same shape as the 24-month block, but reads
						// only BeginMonth and EndMonth as text plus a list of overdue records.
						Latest5YearOverdueRecordParent latest5YearOverdueRecord=new Latest5YearOverdueRecordParent();
						LinkedList<OverdueRecord> overdueRecord=new LinkedList<OverdueRecord>();
						
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						for(int l=0;l<nodes4.getLength();l++){
							if(nodes4.item(l).getNodeName().equalsIgnoreCase("BeginMonth")){
								latest5YearOverdueRecord.setBeginMonth(nodes4.item(l).getTextContent());
							}
							if(nodes4.item(l).getNodeName().equalsIgnoreCase("EndMonth")){
								latest5YearOverdueRecord.setEndMonth(nodes4.item(l).getTextContent());
							}
							
							//3.7.1overdueRecord，可以有多个{OverdueRecord}
							if(nodes4.item(l).getNodeName().equalsIgnoreCase("overdueRecord")){
								// Because the name test ignores case, an element written as
								// OverdueRecord matches the lower-case name in the condition.
								OverdueRecord or=new OverdueRecord();
								NodeList nodes5 = nodes4.item(l).getChildNodes();
								
								//在引用方法类中对OverdueRecord类中的属性进行赋值
								SetMethodTool tool=new SetMethodTool();
								tool.fillNode(or, nodes5);
								overdueRecord.add(or);
							}
						}
						// The record list is attached whole after the scan; with no record
						// children it is empty.
						latest5YearOverdueRecord.setOverdueRecord(overdueRecord);
						loan.setLatest5YearOverdueRecord(latest5YearOverdueRecord);
					}
					
					
					
					//3.8SpecialTrade ----专项交易
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("SpecialTrade")){
						// SpecialTrade may repeat within a loan, so each occurrence is appended to
						// st instead of replacing a field.
						SpecialTradeParent specialTrade=new SpecialTradeParent();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对SpecialTrade类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(specialTrade, nodes4);
						st.add(specialTrade);
					}
					
					
					
					//3.9BankIlluminate-----银行声明
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("BankIlluminate")){
						// BankIlluminate also repeats; every occurrence is kept in bi.
						BankIlluminateParent bankIlluminate=new BankIlluminateParent();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对BankIlluminate类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(bankIlluminate, nodes4);
						bi.add(bankIlluminate);
					}
					
				
					
					
					//3.10DissentInfo-----异议信息
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("DissentInfo")){
						// DissentInfo elements are read into Dissent beans and gathered in d.
						Dissent dissentInfo=new Dissent();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对DissentInfo类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(dissentInfo, nodes4);
						d.add(dissentInfo);
					}
					
					
					
					//3.11AnnounceInfo-----公告信息
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("AnnounceInfo")){
						// AnnounceInfo elements are read into AnnounceParent beans and gathered in
						// a.
						AnnounceParent announceInfo=new AnnounceParent();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对AnnounceInfo类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(announceInfo, nodes4);
						a.add(announceInfo);
					}
				
				
				}
				// The four repeating lists are attached only after all children are scanned, and
				// they are set even when empty.
				loan.setSpecialTrade(st);
				loan.setBankIlluminate(bi);
				loan.setDissentInfo(d);
				loan.setAnnounceInfo(a);
				// A loan is added to lo only once it is fully built, in the order its element
				// appears.
				lo.add(loan);
				
			}
			
			//4.贷款卡贷款详细信息
			if(nodes2.item(j).getNodeName().equalsIgnoreCase("Loancard")){
				// The Loancard branch follows the Loan branch, but AwardCreditInfo and RepayInfo
				// take the place of ContractInfo and CurrAccountInfo. Its four repeating lists are
				// fresh for each Loancard element.
				Loancard loancard=new Loancard();
				LinkedList<SpecialTradeParent> st=new LinkedList<SpecialTradeParent>();
				LinkedList<BankIlluminateParent> bi=new LinkedList<BankIlluminateParent>();
				LinkedList<Dissent> d=new LinkedList<Dissent>();
				LinkedList<AnnounceParent> a=new LinkedList<AnnounceParent>();
				
				NodeList nodes3 = nodes2.item(j).getChildNodes();
				for(int k=0;k<nodes3.getLength();k++){
					//4.1Cue
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("Cue")){
						// Cue is copied as joined text, as for loans.
						loancard.setCue(nodes3.item(k).getTextContent());
					}
					//4.2AwardCreditInfo
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("AwardCreditInfo")){
						// AwardCreditInfo is a single bean per loan card; a second occurrence
						// replaces the first.
						AwardCreditInfoParent awardCreditInfo=new AwardCreditInfoParent();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对awardCreditInfo类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(awardCreditInfo, nodes4);
						loancard.setAwardCreditInfo(awardCreditInfo);
						
					}
					//4.3State
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("State")){
						// Loan-card State is plain text, separate from the State beans inside the
						// 24-month block.
						loancard.setState(nodes3.item(k).getTextContent());
					}
					//4.4RepayInfo-----还款信息
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("RepayInfo")){
						// RepayInfo is filled from its child elements into one bean per card.
						RepayInfoParent repayInfo=new RepayInfoParent();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对repayInfo类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(repayInfo, nodes4);
						loancard.setRepayInfo(repayInfo);
					}
					//4.5CurrOverdue
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("CurrOverdue")){
						// The current overdue block is read the same way as for loans.
						CurrOverdueParent currOverdue=new CurrOverdueParent();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对currOverdue类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(currOverdue, nodes4);
						loancard.setCurrOverdue(currOverdue);
					}
					//4.6Latest24MonthPaymentState
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("Latest24MonthPaymentState")){
						// The 24-month block is read exactly as in the Loan branch: text for the
						// month bounds and Latest24State, and a bean list for State children.
						PaymentStateParent latest24MonthPaymentState=new PaymentStateParent();
						LinkedList<State> state=new LinkedList<State>();
						
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						for(int l=0;l<nodes4.getLength();l++){
							if(nodes4.item(l).getNodeName().equalsIgnoreCase("BeginMonth")){
								latest24MonthPaymentState.setBeginMonth(nodes4.item(l).getTextContent());
							}
							if(nodes4.item(l).getNodeName().equalsIgnoreCase("EndMonth")){
								latest24MonthPaymentState.setEndMonth(nodes4.item(l).getTextContent());
							}
							if(nodes4.item(l).getNodeName().equalsIgnoreCase("Latest24State")){
								latest24MonthPaymentState.setLatest24State(nodes4.item(l).getTextContent());
							}
							//4.6.1State，可以多个{State}
							if(nodes4.item(l).getNodeName().equalsIgnoreCase("State")){
								// One State bean is made per nested State element, kept in
								// document order.
								State s=new State();
								NodeList nodes5 = nodes4.item(l).getChildNodes();
								
								//在引用方法类中对State类中的属性进行赋值
								SetMethodTool tool=new SetMethodTool();
								tool.fillNode(s, nodes5);
								state.add(s);
							}
						}
						latest24MonthPaymentState.setState(state);
						loancard.setLatest24MonthPaymentState(latest24MonthPaymentState);
					}
					//4.7Latest5YearOverdueRecord
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("Latest5YearOverdueRecord")){
						// The five-year block collects OverdueRecord beans, matched by name
						// without regard to case.
						Latest5YearOverdueRecordParent latest5YearOverdueRecord=new Latest5YearOverdueRecordParent();
						LinkedList<OverdueRecord> overdueRecord=new LinkedList<OverdueRecord>();
						
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						for(int l=0;l<nodes4.getLength();l++){
							if(nodes4.item(l).getNodeName().equalsIgnoreCase("BeginMonth")){
								latest5YearOverdueRecord.setBeginMonth(nodes4.item(l).getTextContent());
							}
							if(nodes4.item(l).getNodeName().equalsIgnoreCase("EndMonth")){
								latest5YearOverdueRecord.setEndMonth(nodes4.item(l).getTextContent());
							}
							
							//4.7.1overdueRecord，可以有多个{OverdueRecord}
							if(nodes4.item(l).getNodeName().equalsIgnoreCase("overdueRecord")){
								// Each overdue record element produces one bean, filled from its
								// children.
								OverdueRecord or=new OverdueRecord();
								NodeList nodes5 = nodes4.item(l).getChildNodes();
								
								//在引用方法类中对OverdueRecord类中的属性进行赋值
								SetMethodTool tool=new SetMethodTool();
								tool.fillNode(or, nodes5);
								overdueRecord.add(or);
							}
						}
						latest5YearOverdueRecord.setOverdueRecord(overdueRecord);
						loancard.setLatest5YearOverdueRecord(latest5YearOverdueRecord);
					}
					
					
					
					//4.8SpecialTrade ----专项交易
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("SpecialTrade")){
						// Repeating special trade elements are appended to this card's st list.
						SpecialTradeParent specialTrade=new SpecialTradeParent();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对SpecialTrade类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(specialTrade, nodes4);
						st.add(specialTrade);
					}
					
					
					
					//4.9BankIlluminate-----银行声明
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("BankIlluminate")){
						// Repeating bank statements are appended to bi.
						BankIlluminateParent bankIlluminate=new BankIlluminateParent();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对BankIlluminate类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(bankIlluminate, nodes4);
						bi.add(bankIlluminate);
					}
					
				
					
					
					//4.10DissentInfo-----异议信息
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("DissentInfo")){
						// Repeating dissent entries are appended to d.
						Dissent dissentInfo=new Dissent();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对DissentInfo类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(dissentInfo, nodes4);
						d.add(dissentInfo);
					}
					
					
					
					//4.11AnnounceInfo-----公告信息
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("AnnounceInfo")){
						// Repeating announcement entries are appended to a.
						AnnounceParent announceInfo=new AnnounceParent();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对AnnounceInfo类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(announceInfo, nodes4);
						a.add(announceInfo);
					}
				
				
				}
				// The card's four lists are attached after the scan, empty if no such children
				// were found.
				loancard.setSpecialTrade(st);
				loancard.setBankIlluminate(bi);
				loancard.setDissentInfo(d);
				loancard.setAnnounceInfo(a);
				// Finished cards are added to lc in document order.
				lc.add(loancard);
				
			}
			
			
			//5.标准化贷款卡
			if(nodes2.item(j).getNodeName().equalsIgnoreCase("StandardLoancard")){
				// StandardLoancard is read with the same child rules as Loancard, differing only
				// in the top-level bean type and the list it ends up in.
				StandardLoancard standardLoancard=new StandardLoancard();
				LinkedList<SpecialTradeParent> st=new LinkedList<SpecialTradeParent>();
				LinkedList<BankIlluminateParent> bi=new LinkedList<BankIlluminateParent>();
				LinkedList<Dissent> d=new LinkedList<Dissent>();
				LinkedList<AnnounceParent> a=new LinkedList<AnnounceParent>();
				
				NodeList nodes3 = nodes2.item(j).getChildNodes();
				for(int k=0;k<nodes3.getLength();k++){
					//5.1Cue
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("Cue")){
						// Cue is stored as text.
						standardLoancard.setCue(nodes3.item(k).getTextContent());
					}
					//5.2AwardCreditInfo
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("AwardCreditInfo")){
						// The credit award block is read into one bean per standardised card.
						AwardCreditInfoParent awardCreditInfo=new AwardCreditInfoParent();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对awardCreditInfo类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(awardCreditInfo, nodes4);
						standardLoancard.setAwardCreditInfo(awardCreditInfo);
						
					}
					//5.3State
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("State")){
						// The card-level State is kept as text.
						standardLoancard.setState(nodes3.item(k).getTextContent());
					}
					//5.4RepayInfo-----还款信息
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("RepayInfo")){
						// The repayment block becomes one bean.
						RepayInfoParent repayInfo=new RepayInfoParent();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对repayInfo类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(repayInfo, nodes4);
						standardLoancard.setRepayInfo(repayInfo);
					}
					//5.5CurrOverdue
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("CurrOverdue")){
						// The current overdue block becomes one bean.
						CurrOverdueParent currOverdue=new CurrOverdueParent();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对currOverdue类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(currOverdue, nodes4);
						standardLoancard.setCurrOverdue(currOverdue);
					}
					//5.6Latest24MonthPaymentState
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("Latest24MonthPaymentState")){
						// The 24-month block gets its month bounds and Latest24State as text, and
						// its State children as beans.
						PaymentStateParent latest24MonthPaymentState=new PaymentStateParent();
						LinkedList<State> state=new LinkedList<State>();
						
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						for(int l=0;l<nodes4.getLength();l++){
							if(nodes4.item(l).getNodeName().equalsIgnoreCase("BeginMonth")){
								latest24MonthPaymentState.setBeginMonth(nodes4.item(l).getTextContent());
							}
							if(nodes4.item(l).getNodeName().equalsIgnoreCase("EndMonth")){
								latest24MonthPaymentState.setEndMonth(nodes4.item(l).getTextContent());
							}
							if(nodes4.item(l).getNodeName().equalsIgnoreCase("Latest24State")){
								latest24MonthPaymentState.setLatest24State(nodes4.item(l).getTextContent());
							}
							//5.6.1State，可以多个{State}
							if(nodes4.item(l).getNodeName().equalsIgnoreCase("State")){
								// Each nested State element adds one bean to the list.
								State s=new State();
								NodeList nodes5 = nodes4.item(l).getChildNodes();
								
								//在引用方法类中对State类中的属性进行赋值
								SetMethodTool tool=new SetMethodTool();
								tool.fillNode(s, nodes5);
								state.add(s);
							}
						}
						latest24MonthPaymentState.setState(state);
						standardLoancard.setLatest24MonthPaymentState(latest24MonthPaymentState);
					}
					//5.7Latest5YearOverdueRecord
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("Latest5YearOverdueRecord")){
						// The five-year block collects its overdue records into a list.
						Latest5YearOverdueRecordParent latest5YearOverdueRecord=new Latest5YearOverdueRecordParent();
						LinkedList<OverdueRecord> overdueRecord=new LinkedList<OverdueRecord>();
						
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						for(int l=0;l<nodes4.getLength();l++){
							if(nodes4.item(l).getNodeName().equalsIgnoreCase("BeginMonth")){
								latest5YearOverdueRecord.setBeginMonth(nodes4.item(l).getTextContent());
							}
							if(nodes4.item(l).getNodeName().equalsIgnoreCase("EndMonth")){
								latest5YearOverdueRecord.setEndMonth(nodes4.item(l).getTextContent());
							}
							
							//5.7.1overdueRecord，可以有多个{OverdueRecord}
							if(nodes4.item(l).getNodeName().equalsIgnoreCase("overdueRecord")){
								// One OverdueRecord bean is made per matching child.
								OverdueRecord or=new OverdueRecord();
								NodeList nodes5 = nodes4.item(l).getChildNodes();
								
								//在引用方法类中对OverdueRecord类中的属性进行赋值
								SetMethodTool tool=new SetMethodTool();
								tool.fillNode(or, nodes5);
								overdueRecord.add(or);
							}
						}
						latest5YearOverdueRecord.setOverdueRecord(overdueRecord);
						standardLoancard.setLatest5YearOverdueRecord(latest5YearOverdueRecord);
					}
					
					
					
					//5.8SpecialTrade ----专项交易
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("SpecialTrade")){
						// Special trade entries repeat, so they are appended.
						SpecialTradeParent specialTrade=new SpecialTradeParent();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对SpecialTrade类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(specialTrade, nodes4);
						st.add(specialTrade);
					}
					
					
					
					//5.9BankIlluminate-----银行声明
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("BankIlluminate")){
						// Bank statement entries repeat, so they are appended.
						BankIlluminateParent bankIlluminate=new BankIlluminateParent();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对BankIlluminate类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(bankIlluminate, nodes4);
						bi.add(bankIlluminate);
					}
					
				
					
					
					//5.10DissentInfo-----异议信息
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("DissentInfo")){
						// Dissent entries repeat, so they are appended.
						Dissent dissentInfo=new Dissent();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对DissentInfo类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(dissentInfo, nodes4);
						d.add(dissentInfo);
					}
					
					
					
					//5.11AnnounceInfo-----公告信息
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("AnnounceInfo")){
						// Announcement entries repeat, so they are appended.
						AnnounceParent announceInfo=new AnnounceParent();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对AnnounceInfo类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(announceInfo, nodes4);
						a.add(announceInfo);
					}
				
				
				}
				// The lists are attached once the card's children have all been scanned.
				standardLoancard.setSpecialTrade(st);
				standardLoancard.setBankIlluminate(bi);
				standardLoancard.setDissentInfo(d);
				standardLoancard.setAnnounceInfo(a);
				// The finished card is added to slc.
				slc.add(standardLoancard);
				
			}
			//6.担保信息
			if(nodes2.item(j).getNodeName().equalsIgnoreCase("GuaranteeInfo")){
				// Each GuaranteeInfo element yields one bean, made of a text GuaranteeFormat and a
				// list of Guarantee beans. Both are scoped to this element.
				GuaranteeInfo guaranteeInfo=new GuaranteeInfo();
				LinkedList<Guarantee> guarantee=new LinkedList<Guarantee>();
				
				NodeList nodes3 = nodes2.item(j).getChildNodes();
				for(int k=0;k<nodes3.getLength();k++){
					//6.1.GuaranteeFormat 担保方式
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("GuaranteeFormat")){
						// GuaranteeFormat is text, and a repeated occurrence keeps its last value.
						guaranteeInfo.setGuaranteeFormat(nodes3.item(k).getTextContent());
					}
					//6.2.Guarantee 担保
					if(nodes3.item(k).getNodeName().equalsIgnoreCase("Guarantee")){
						// Every Guarantee child becomes a bean filled from its own children.
						Guarantee g=new Guarantee();
						NodeList nodes4 = nodes3.item(k).getChildNodes();
						
						//在引用方法类中对Guarantee类中的属性进行赋值
						SetMethodTool tool=new SetMethodTool();
						tool.fillNode(g, nodes4);
						guarantee.add(g);
					}
				}
				// The guarantee list is set after the loop, so an element with no Guarantee
				// children carries an empty list.
				guaranteeInfo.setGuarantee(guarantee);
				gi.add(guaranteeInfo);				
			}
			
				
		}
		// All six section lists are attached here, each possibly empty, so callers can iterate
		// them without a null check on sections the XML lacked.
		cd.setAssetDisposition(ad);
		cd.setAssurerRepay(ar);
		cd.setLoan(lo);
		cd.setLoancard(lc);
		cd.setStandardLoancard(slc);
		cd.setGuaranteeInfo(gi);
		
		return cd;
	}
	
	
	//对从数据库解析报文进行处理
	public CreditDetail createObjectFormSQL(String serialno, Connection conn) {
		
		// The database path fills the same six sections. Each one is read by a private method that
		// counts item numbers from 1.
		CreditDetail cd=new CreditDetail();
		// This assignment must come before the create calls, because every one of them reads
		// this.conn rather than taking the connection as an argument.
		this.conn=conn;
		// The sections are read one after another in this fixed order, each with its own run of
		// lookups over the same serialno prefix.
		cd.setAssetDisposition(createAssetDisposition(serialno));
		cd.setAssurerRepay(createAssurerRepay(serialno));
		cd.setLoan(createLoan(serialno));
		cd.setLoancard(createLoancard(serialno));
		cd.setStandardLoancard(createStandardLoancard(serialno));
		cd.setGuaranteeInfo(createGuaranteeInfo(serialno));
		
		return cd;
	}

	//1.资产处置信息
	private List<AssetDisposition> createAssetDisposition(String serialno) {
		// Rows are gathered as long as lookups succeed.
		List<AssetDisposition> list=new LinkedList<AssetDisposition>();
		
		boolean results=true;
		String ssql=null;
		// Item numbers must be contiguous from 1. For example, with rows numbered 1, 2 and 4, item
		// 3 fails, the loop ends, and item 4 is never read.
		int i=1;
		while(results){
			AssetDisposition ad=new AssetDisposition();
			// For i = 2 the filter is serialno followed by " and ItemNo='2'", so serialno must be
			// condition text that can take an appended and-clause.
			ssql=serialno+" and ItemNo='"+i+"'";
			// The boolean from iFillSql decides both whether this bean is kept and whether the
			// loop goes on. The bean from the failing pass is dropped.
			results=new SetMethodTool().iFillSql(ad, "ICRP_ADPT", ssql, conn);
			if(results)
				list.add(ad);
			// i rises only after the check, so the loop stops after the first number that returns
			// false.
			i++;
		}
		return list;
	}
	
	//2.保证人代偿信息- AssurerRepay
	private List<AssurerRepay> createAssurerRepay(String serialno) {
		// Assurer repayment rows follow the same counting scheme against the ICRP_AssurerRepay
		// table.
		List<AssurerRepay> list=new LinkedList<AssurerRepay>();
		
		boolean results=true;
		String ssql=null;
		int i=1;
		while(results){
			AssurerRepay ad=new AssurerRepay();
			ssql=serialno+" and ItemNo='"+i+"'";
			// A false return here ends the loop and discards that pass's bean.
			results=new SetMethodTool().iFillSql(ad, "ICRP_AssurerRepay", ssql, conn);
			if(results)
				list.add(ad);
			i++;
		}
		return list;
	}

	//3.贷款详细信息
	private List<Loan> createLoan(String serialno) {
		// Loans are counted the same way, but each one also pulls in its nested sections using the
		// loan's own filter.
		List<Loan> list=new LinkedList<Loan>();
		
		boolean results=true;
		String ssql=null;
		int i=1;
		while(results){
			Loan ld=new Loan();
			ssql=serialno+" and ItemNo='"+i+"'";
			// The result from the ICRP_Loan table alone decides whether this loan is kept. The
			// child lookups that follow do not affect the loop.
			results=new SetMethodTool().iFillSql(ld, "ICRP_Loan", ssql, conn);
			//3.1	ContractInfo
			ld.setContractInfo(createLoan_ContractInfo(ssql));
			//3.2	CurrAccountInfo
			ld.setCurrAccountInfo(createLoan_CurrAccountInfo(ssql));
			//3.3	CurrOverdue
			ld.setCurrOverdue(createLoan_CurrOverdue(ssql));
			
			//3.4	Latest24MonthPaymentState
			ld.setLatest24MonthPaymentState(createLoan_Latest24MonthPaymentState(ssql));
			
			//3.5	Latest5YearOverdueRecord
			//3.5.1	OverdueRecord
			ld.setLatest5YearOverdueRecord(createLoan_Latest5YearOverdueRecord(ssql));
			
			//3.6	SpecialTrade
			ld.setSpecialTrade(createLoan_SpecialTrade(ssql));
			
			//3.7	BankIlluminate
			ld.setBankIlluminate(createLoan_BankIlluminate(ssql));
			//3.8	DissentInfo
			ld.setDissentInfo(createLoan_DissentInfo(ssql));
			//3.9	AnnounceInfo
			ld.setAnnounceInfo(createLoan_AnnounceInfo(ssql));
			
			// The child lookups above run before this test, so on the final pass they are still
			// issued for the item number that had no ICRP_Loan row. That loan and its children are
			// then discarded.
			if(results)
				list.add(ld);
			i++;
		}
		return list;
	}
	
	/**
	 * Single-row sections ignore the return value of iFillSql and always return the bean, whether
	 * or not a row was found.
	 */
	private ContractInfo createLoan_ContractInfo(String ssql){
		ContractInfo contractinfo=new ContractInfo();
		SetMethodTool smt=new SetMethodTool();
		smt.iFillSql(contractinfo, "ICRP_loan_CI", ssql, conn);
		return contractinfo;
	}
	/**
	 * The loan's current account bean is read from ICRP_loan_CAI using the loan's filter, with the
	 * result unchecked.
	 */
	private CurrAccountInfo createLoan_CurrAccountInfo(String ssql){
		CurrAccountInfo currAccountInfo=new CurrAccountInfo();
		SetMethodTool smt=new SetMethodTool();
		smt.iFillSql(currAccountInfo, "ICRP_loan_CAI", ssql, conn);
		return currAccountInfo;
	}
	/**
	 * The current overdue bean is read from ICRP_loan_COD in the same unchecked way.
	 */
	private CurrOverdueParent createLoan_CurrOverdue(String ssql){
		CurrOverdueParent currOverdueParent=new CurrOverdueParent();
		SetMethodTool smt=new SetMethodTool();
		smt.iFillSql(currOverdueParent, "ICRP_loan_COD", ssql, conn);
		return currOverdueParent;
	}
	/**
	 * Only the block's own row is read here from ICRP_loan_L24MPS; this method sets no State list.
	 */
	private PaymentStateParent createLoan_Latest24MonthPaymentState(String ssql){
		PaymentStateParent paymentStateParent=new PaymentStateParent();
		SetMethodTool smt=new SetMethodTool();
		smt.iFillSql(paymentStateParent, "ICRP_loan_L24MPS", ssql, conn);
		
		
		return paymentStateParent;
	}
	/**
	 * The five-year block reads its own row and then its repeating overdue records, both limited
	 * by the same loan filter.
	 */
	private Latest5YearOverdueRecordParent createLoan_Latest5YearOverdueRecord(String ssql){
		Latest5YearOverdueRecordParent latest5YearOverdueRecordParent=new Latest5YearOverdueRecordParent();
		SetMethodTool smt=new SetMethodTool();
		smt.iFillSql(latest5YearOverdueRecordParent, "ICRP_loan_L5YOR", ssql, conn);
		//3.5.1	OverdueRecord
		latest5YearOverdueRecordParent.setOverdueRecord(createLoan_OverdueRecord(ssql));
		return latest5YearOverdueRecordParent;
	}

	/**
	 * Records are numbered by ItemNo2 within one loan. For example, the filter becomes serialno
	 * plus " and ItemNo='2' and ItemNo2='1'", so counting starts again at 1 for each loan.
	 */
	private List<OverdueRecord> createLoan_OverdueRecord(String ssql) {
		List<OverdueRecord> list=new LinkedList<OverdueRecord>();
		
		boolean results=true;
		String newSsql=null;
		int i=1;
		while(results){
			OverdueRecord overduerecord=new OverdueRecord();
			// ItemNo2 values must be contiguous from 1; the first missing number ends the list.
			newSsql=ssql+" and ItemNo2='"+i+"'";
			results=new SetMethodTool().iFillSql(overduerecord, "ICRP_loan_ODR", newSsql, conn);
			if(results)
				list.add(overduerecord);
			i++;
		}
		return list;
	}

	/**
	 * Special trade rows for the loan come from ICRP_loan_SCT, counted by ItemNo2.
	 */
	private List<SpecialTradeParent> createLoan_SpecialTrade(String ssql) {
		List<SpecialTradeParent> list=new LinkedList<SpecialTradeParent>();
		
		boolean results=true;
		String newSsql=null;
		int i=1;
		while(results){
			SpecialTradeParent stp=new SpecialTradeParent();
			newSsql=ssql+" and ItemNo2='"+i+"'";
			// A false result stops the count, and only the successful beans are kept.
			results=new SetMethodTool().iFillSql(stp, "ICRP_loan_SCT", newSsql, conn);
			if(results)
				list.add(stp);
			i++;
		}
		return list;
	}
	
	/**
	 * Bank statement rows for the loan come from ICRP_loan_BIU, counted by ItemNo2.
	 */
	private List<BankIlluminateParent> createLoan_BankIlluminate(String ssql){
		List<BankIlluminateParent> list=new LinkedList<BankIlluminateParent>();
		
		boolean results=true;
		String newSsql=null;
		int i=1;
		while(results){
			BankIlluminateParent bip=new BankIlluminateParent();
			newSsql=ssql+" and ItemNo2='"+i+"'";
			results=new SetMethodTool().iFillSql(bip, "ICRP_loan_BIU", newSsql, conn);
			if(results)
				list.add(bip);
			i++;
		}
		return list;
	}

	/**
	 * Dissent rows for the loan come from ICRP_loan_DSI, counted by ItemNo2.
	 */
	private List<Dissent> createLoan_DissentInfo(String ssql){
		List<Dissent> list=new LinkedList<Dissent>();
		
		boolean results=true;
		String newSsql=null;
		int i=1;
		while(results){
			Dissent d=new Dissent();
			newSsql=ssql+" and ItemNo2='"+i+"'";
			results=new SetMethodTool().iFillSql(d, "ICRP_loan_DSI", newSsql, conn);
			if(results)
				list.add(d);
			i++;
		}
		return list;
	}
	/**
	 * Announcement rows for the loan come from ICRP_loan_ACI, counted by ItemNo2.
	 */
	private List<AnnounceParent> createLoan_AnnounceInfo(String ssql){
		List<AnnounceParent> list=new LinkedList<AnnounceParent>();
		
		boolean results=true;
		String newSsql=null;
		int i=1;
		while(results){
			AnnounceParent ap=new AnnounceParent();
			newSsql=ssql+" and ItemNo2='"+i+"'";
			results=new SetMethodTool().iFillSql(ap, "ICRP_loan_ACI", newSsql, conn);
			if(results)
				list.add(ap);
			i++;
		}
		return list;
	}
	
	//4.贷款卡贷款详细信息
	private List<Loancard> createLoancard(String serialno) {
		// Loan cards are counted by ItemNo against ICRP_loancard, and their nested sections are
		// read with each card's filter.
		List<Loancard> list=new LinkedList<Loancard>();
		boolean results=true;
		String ssql=null;
		int i=1;
		while(results){
			Loancard loancard=new Loancard();
		
			ssql=serialno+" and ItemNo='"+i+"'";
			// Only this header result controls whether the card is kept and whether the loop goes
			// on.
			results=new SetMethodTool().iFillSql(loancard, "ICRP_loancard", ssql, conn);
			
			//4.1	AwardCreditInfo
			loancard.setAwardCreditInfo(createLoancard_AwardCreditInfo(ssql));
			//4.2	RepayInfo
			loancard.setRepayInfo(createLoancard_RepayInfo(ssql));
			//4.3	CurrOverdue
			loancard.setCurrOverdue(createLoancard_CurrOverdue(ssql));
			
			//4.4	Latest24MonthPaymentState
			loancard.setLatest24MonthPaymentState(createLoancard_Latest24MonthPaymentState(ssql));
			
			//4.5	Latest5YearOverdueRecord
			//4.5.1	OverdueRecord
			loancard.setLatest5YearOverdueRecord(createLoancard_Latest5YearOverdueRecord(ssql));
			
			//4.6	SpecialTrade
			loancard.setSpecialTrade(createLoancard_SpecialTrade(ssql));
			
			//4.7	BankIlluminate
			loancard.setBankIlluminate(createLoancard_BankIlluminate(ssql));
			//4.8	DissentInfo
			loancard.setDissentInfo(createLoancard_DissentInfo(ssql));
			//4.9	AnnounceInfo
			loancard.setAnnounceInfo(createLoancard_AnnounceInfo(ssql));
			
			// As with loans, the child lookups have already run for the failing number before this
			// test drops that card.
			if(results)
				list.add(loancard);
			i++;
		}
		return list;
	}
	
	/**
	 * The credit award row comes from ICRP_lcard_ACI. Its result is ignored and the bean is
	 * returned either way.
	 */
	private AwardCreditInfoParent createLoancard_AwardCreditInfo(String ssql){
		AwardCreditInfoParent awardCreditInfoParent=new AwardCreditInfoParent();
		SetMethodTool smt=new SetMethodTool();
		smt.iFillSql(awardCreditInfoParent, "ICRP_lcard_ACI", ssql, conn);
		
		return awardCreditInfoParent;
	}
	
	/**
	 * The repayment row comes from ICRP_lcard_RAI, with the result unchecked.
	 */
	private RepayInfoParent createLoancard_RepayInfo(String ssql){
		RepayInfoParent repayInfoParent=new RepayInfoParent();
		SetMethodTool smt=new SetMethodTool();
		smt.iFillSql(repayInfoParent, "ICRP_lcard_RAI", ssql, conn);
		
		return repayInfoParent;
	}
	/**
	 * The current overdue row comes from ICRP_lcard_COD, with the result unchecked.
	 */
	private CurrOverdueParent createLoancard_CurrOverdue(String ssql){
		CurrOverdueParent currOverdueParent=new CurrOverdueParent();
		SetMethodTool smt=new SetMethodTool();
		smt.iFillSql(currOverdueParent, "ICRP_lcard_COD", ssql, conn);
		return currOverdueParent;
	}
	/**
	 * The 24-month row comes from ICRP_lcard_L24MPS; no State list is attached on this path.
	 */
	private PaymentStateParent createLoancard_Latest24MonthPaymentState(String ssql){
		PaymentStateParent psp=new PaymentStateParent();
		SetMethodTool smt=new SetMethodTool();
		smt.iFillSql(psp, "ICRP_lcard_L24MPS", ssql, conn);
		return psp;
	}
	
	/**
	 * The header row is read first, then the overdue records under the same card filter.
	 */
	private Latest5YearOverdueRecordParent createLoancard_Latest5YearOverdueRecord(String ssql){
		Latest5YearOverdueRecordParent loyr=new Latest5YearOverdueRecordParent();
		SetMethodTool smt=new SetMethodTool();
		smt.iFillSql(loyr, "ICRP_lcard_L5YOR", ssql, conn);
		loyr.setOverdueRecord(createLoancard_OverdueRecord(ssql));
		return loyr;
	}
	
	/**
	 * Overdue records are counted by ItemNo2 within one card, starting again at 1 for each card.
	 */
	private List<OverdueRecord> createLoancard_OverdueRecord(String ssql){
		List<OverdueRecord> list=new LinkedList<OverdueRecord>();
		
		boolean results=true;
		String newSsql=null;
		int i=1;
		while(results){
			OverdueRecord o=new OverdueRecord();
			// For card 1, record 3, the filter is serialno plus " and ItemNo='1' and ItemNo2='3'".
			newSsql=ssql+" and ItemNo2='"+i+"'";
			results=new SetMethodTool().iFillSql(o, "ICRP_lcard_ODR", newSsql, conn);
			if(results)
				list.add(o);
			i++;
		}
		return list;
	}
	
	/**
	 * Special trade rows for cards come from ICRP_lcard_SLT, a different table suffix from the
	 * loan version.
	 */
	private List<SpecialTradeParent> createLoancard_SpecialTrade(String ssql){
		List<SpecialTradeParent> list=new LinkedList<SpecialTradeParent>();
		
		boolean results=true;
		String newSsql=null;
		int i=1;
		while(results){
			SpecialTradeParent sp=new SpecialTradeParent();
			newSsql=ssql+" and ItemNo2='"+i+"'";
			results=new SetMethodTool().iFillSql(sp, "ICRP_lcard_SLT", newSsql, conn);
			if(results)
				list.add(sp);
			i++;
		}
		return list;
	}
	/**
	 * Bank statement rows for cards are counted by ItemNo2 until the first miss.
	 */
	private List<BankIlluminateParent> createLoancard_BankIlluminate(String ssql){
		List<BankIlluminateParent> list=new LinkedList<BankIlluminateParent>();
		
		boolean results=true;
		String newSsql=null;
		int i=1;
		while(results){
			BankIlluminateParent bi=new BankIlluminateParent();
			newSsql=ssql+" and ItemNo2='"+i+"'";
			results=new SetMethodTool().iFillSql(bi, "ICRP_lcard_BIU", newSsql, conn);
			if(results)
				list.add(bi);
			i++;
		}
		return list;
	}
	
	/**
	 * Dissent rows for cards are counted by ItemNo2 until the first miss.
	 */
	private List<Dissent> createLoancard_DissentInfo(String ssql){
		List<Dissent> list=new LinkedList<Dissent>();
		
		boolean results=true;
		String newSsql=null;
		int i=1;
		while(results){
			Dissent d=new Dissent();
			newSsql=ssql+" and ItemNo2='"+i+"'";
			results=new SetMethodTool().iFillSql(d, "ICRP_lcard_DSI", newSsql, conn);
			if(results)
				list.add(d);
			i++;
		}
		return list;
	}
	
	/**
	 * Announcement rows for cards come from ICRP_lcard_AUI.
	 */
	private List<AnnounceParent> createLoancard_AnnounceInfo(String ssql){
		List<AnnounceParent> list=new LinkedList<AnnounceParent>();
		
		boolean results=true;
		String newSsql=null;
		int i=1;
		while(results){
			AnnounceParent a=new AnnounceParent();
			newSsql=ssql+" and ItemNo2='"+i+"'";
			results=new SetMethodTool().iFillSql(a, "ICRP_lcard_AUI", newSsql, conn);
			if(results)
				list.add(a);
			i++;
		}
		return list;
	}

	//5.标准化贷款卡
	private List<StandardLoancard> createStandardLoancard(String serialno) {
		// Standardised cards follow the loan-card scheme, using ICRP_slcard tables.
		List<StandardLoancard> list=new LinkedList<StandardLoancard>();
		boolean results=true;
		String ssql=null;
		int i=1;
		while(results){
			StandardLoancard standardLoancard=new StandardLoancard();
		
			ssql=serialno+" and ItemNo='"+i+"'";
			// The header row result decides whether the card is kept and whether counting
			// continues.
			results=new SetMethodTool().iFillSql(standardLoancard, "ICRP_slcard", ssql, conn);
			
			//5.1	AwardCreditInfo
			standardLoancard.setAwardCreditInfo(createStandardLoancard_AwardCreditInfo(ssql));
			//5.2	RepayInfo
			standardLoancard.setRepayInfo(createStandardLoancard_RepayInfo(ssql));
			//5.3	CurrOverdue
			standardLoancard.setCurrOverdue(createStandardLoancard_CurrOverdue(ssql));
			
			//5.4	Latest24MonthPaymentState
			standardLoancard.setLatest24MonthPaymentState(createStandardLoancard_Latest24MonthPaymentState(ssql));
			
			//5.5	Latest5YearOverdueRecord
			//5.5.1	OverdueRecord
			standardLoancard.setLatest5YearOverdueRecord(createStandardLoancard_Latest5YearOverdueRecord(ssql));
			
			//5.6	SpecialTrade
			standardLoancard.setSpecialTrade(createStandardLoancard_SpecialTrade(ssql));
			
			//5.7	BankIlluminate
			standardLoancard.setBankIlluminate(createStandardLoancard_BankIlluminate(ssql));
			//5.8	DissentInfo
			standardLoancard.setDissentInfo(createStandardLoancard_DissentInfo(ssql));
			//5.9	AnnounceInfo
			standardLoancard.setAnnounceInfo(createStandardLoancard_AnnounceInfo(ssql));
			
			// Children fetched on the final, failing pass are discarded along with their card.
			if(results)
				list.add(standardLoancard);
			i++;
		}
		return list;
	}
	
	/**
	 * The credit award row is read unchecked from ICRP_slcard_ACI.
	 */
	private AwardCreditInfoParent createStandardLoancard_AwardCreditInfo(String ssql){
		AwardCreditInfoParent awardCreditInfoParent=new AwardCreditInfoParent();
		SetMethodTool smt=new SetMethodTool();
		smt.iFillSql(awardCreditInfoParent, "ICRP_slcard_ACI", ssql, conn);
		
		return awardCreditInfoParent;
	}
	
	/**
	 * The repayment row is read unchecked from ICRP_slcard_RAI.
	 */
	private RepayInfoParent createStandardLoancard_RepayInfo(String ssql){
		RepayInfoParent repayInfoParent=new RepayInfoParent();
		SetMethodTool smt=new SetMethodTool();
		smt.iFillSql(repayInfoParent, "ICRP_slcard_RAI", ssql, conn);
		
		return repayInfoParent;
	}
	/**
	 * The current overdue row is read unchecked from ICRP_slcard_COD.
	 */
	private CurrOverdueParent createStandardLoancard_CurrOverdue(String ssql){
		CurrOverdueParent currOverdueParent=new CurrOverdueParent();
		SetMethodTool smt=new SetMethodTool();
		smt.iFillSql(currOverdueParent, "ICRP_slcard_COD", ssql, conn);
		return currOverdueParent;
	}
	/**
	 * Only the 24-month header row is read here.
	 */
	private PaymentStateParent createStandardLoancard_Latest24MonthPaymentState(String ssql){
		PaymentStateParent psp=new PaymentStateParent();
		SetMethodTool smt=new SetMethodTool();
		smt.iFillSql(psp, "ICRP_slcard_L24MPS", ssql, conn);
		return psp;
	}
	
	/**
	 * The five-year header row comes first, then its overdue records under the same filter.
	 */
	private Latest5YearOverdueRecordParent createStandardLoancard_Latest5YearOverdueRecord(String ssql){
		Latest5YearOverdueRecordParent loyr=new Latest5YearOverdueRecordParent();
		SetMethodTool smt=new SetMethodTool();
		smt.iFillSql(loyr, "ICRP_slcard_L5YOR", ssql, conn);
		loyr.setOverdueRecord(createStandardLoancard_OverdueRecord(ssql));
		return loyr;
	}
	
	/**
	 * Records are counted by ItemNo2 per standardised card.
	 */
	private List<OverdueRecord> createStandardLoancard_OverdueRecord(String ssql){
		List<OverdueRecord> list=new LinkedList<OverdueRecord>();
		
		boolean results=true;
		String newSsql=null;
		int i=1;
		while(results){
			OverdueRecord o=new OverdueRecord();
			newSsql=ssql+" and ItemNo2='"+i+"'";
			results=new SetMethodTool().iFillSql(o, "ICRP_slcard_ODR", newSsql, conn);
			if(results)
				list.add(o);
			i++;
		}
		return list;
	}
	
	/**
	 * Special trade rows come from ICRP_slcard_SLT until the first missing ItemNo2.
	 */
	private List<SpecialTradeParent> createStandardLoancard_SpecialTrade(String ssql){
		List<SpecialTradeParent> list=new LinkedList<SpecialTradeParent>();
		
		boolean results=true;
		String newSsql=null;
		int i=1;
		while(results){
			SpecialTradeParent sp=new SpecialTradeParent();
			newSsql=ssql+" and ItemNo2='"+i+"'";
			results=new SetMethodTool().iFillSql(sp, "ICRP_slcard_SLT", newSsql, conn);
			if(results)
				list.add(sp);
			i++;
		}
		return list;
	}
	/**
	 * Bank statement rows are collected until the first missing ItemNo2.
	 */
	private List<BankIlluminateParent> createStandardLoancard_BankIlluminate(String ssql){
		List<BankIlluminateParent> list=new LinkedList<BankIlluminateParent>();
		
		boolean results=true;
		String newSsql=null;
		int i=1;
		while(results){
			BankIlluminateParent bi=new BankIlluminateParent();
			newSsql=ssql+" and ItemNo2='"+i+"'";
			results=new SetMethodTool().iFillSql(bi, "ICRP_slcard_BIU", newSsql, conn);
			if(results)
				list.add(bi);
			i++;
		}
		return list;
	}
	
	/**
	 * Dissent rows are collected until the first missing ItemNo2.
	 */
	private List<Dissent> createStandardLoancard_DissentInfo(String ssql){
		List<Dissent> list=new LinkedList<Dissent>();
		
		boolean results=true;
		String newSsql=null;
		int i=1;
		while(results){
			Dissent d=new Dissent();
			newSsql=ssql+" and ItemNo2='"+i+"'";
			results=new SetMethodTool().iFillSql(d, "ICRP_slcard_DSI", newSsql, conn);
			if(results)
				list.add(d);
			i++;
		}
		return list;
	}
	
	/**
	 * Announcement rows are collected until the first missing ItemNo2.
	 */
	private List<AnnounceParent> createStandardLoancard_AnnounceInfo(String ssql){
		List<AnnounceParent> list=new LinkedList<AnnounceParent>();
		
		boolean results=true;
		String newSsql=null;
		int i=1;
		while(results){
			AnnounceParent a=new AnnounceParent();
			newSsql=ssql+" and ItemNo2='"+i+"'";
			results=new SetMethodTool().iFillSql(a, "ICRP_slcard_AUI", newSsql, conn);
			if(results)
				list.add(a);
			i++;
		}
		return list;
	}

	//6.担保信息
	private List<GuaranteeInfo> createGuaranteeInfo(String serialno) {
		// Guarantee groups are counted by ItemNo, and each reads its own Guarantee rows.
		List<GuaranteeInfo> list=new LinkedList<GuaranteeInfo>();
		boolean results=true;
		String ssql=null;
		int i=1;
		while(results){
			GuaranteeInfo gi=new GuaranteeInfo();
			ssql=serialno+" and ItemNo='"+i+"'";
			// Only the ICRP_GuaranteeInfo result controls the loop. The guarantee lookup below
			// still runs on the failing pass, and that group is dropped.
			results=new SetMethodTool().iFillSql(gi, "ICRP_GuaranteeInfo", ssql, conn);
			//6.2	Guarantee（担保）
			gi.setGuarantee(createGuarantee(ssql));
			
			if(results)
				list.add(gi);
			i++;
		}
		return list;
	}

	/**
	 * Guarantees are numbered by ItemNo2 inside one group, so each group's numbering starts at 1.
	 */
	private List<Guarantee> createGuarantee(String ssql) {
		List<Guarantee> list=new LinkedList<Guarantee>();
		
		boolean results=true;
		String newSsql=null;
		int i=1;
		while(results){
			Guarantee g=new Guarantee();
			// For group 2, guarantee 1, the filter is serialno plus " and ItemNo='2' and
			// ItemNo2='1'".
			newSsql=ssql+" and ItemNo2='"+i+"'";
			results=new SetMethodTool().iFillSql(g, "ICRP_Guarantee", newSsql, conn);
			if(results)
				list.add(g);
			i++;
		}
		return list;
	}

}
