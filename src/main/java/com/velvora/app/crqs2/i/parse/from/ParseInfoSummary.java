/*
 * Builds an InfoSummary with three branches: credit cues, overdue and fellback figures, and share
 * and debt totals. It can build them either by walking an XML node tree or by querying database
 * tables. The XML path descends up to three levels of child elements, matching names without
 * regard to case and filling each leaf bean through SetMethodTool.fillNode. The SQL path first
 * stores the connection in the inherited conn field, and each create helper then fills one bean
 * from one table using the same conditions string. Lists are read by appending ItemNo values from
 * 1 until a lookup fails, while single beans are set even when their lookup returns false.
 */
package com.velvora.app.crqs2.i.parse.from;

import com.velvora.app.crqs2.i.bean.four.FellbackSum;
import com.velvora.app.crqs2.i.bean.four.OverdueSum;
import com.velvora.app.crqs2.i.bean.four.ScoreElements;
import com.velvora.app.crqs2.i.bean.one.InfoSummary;
import com.velvora.app.crqs2.i.bean.three.CreditScore;
import com.velvora.app.crqs2.i.bean.three.CreditSummaryCue;
import com.velvora.app.crqs2.i.bean.three.FellbackSummary;
import com.velvora.app.crqs2.i.bean.three.GuaranteeSum;
import com.velvora.app.crqs2.i.bean.three.OverdueSummary;
import com.velvora.app.crqs2.i.bean.three.ShareAndDebtSum;
import com.velvora.app.crqs2.i.bean.two.CreditCue;
import com.velvora.app.crqs2.i.bean.two.OverdueAndFellback;
import com.velvora.app.crqs2.i.bean.two.ShareAndDebt;
import com.velvora.app.crqs2.parse.from.DefaultParse;
import com.velvora.app.crqs2.tool.SetMethodTool;

import java.sql.Connection;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParseInfoSummary extends DefaultParse
{
	public InfoSummary createObjectFromXML(Node node)
	{
		InfoSummary i = new InfoSummary();
		NodeList nl = node.getChildNodes();
		// Only direct children named CreditCue, OverdueAndFellback or ShareAndDebt are handled,
		// and others, including text nodes, are skipped. A branch whose element is missing never
		// has its setter called, and a repeated element replaces the earlier one.
		for(int j=0; j<nl.getLength(); j++)
		{
			if(nl.item(j).getNodeName().equalsIgnoreCase("CreditCue"))
			{
				CreditCue cc = new CreditCue();
				NodeList nd1 = nl.item(j).getChildNodes();
				// CreditSummaryCue is filled directly. CreditScore needs its own loop because it
				// mixes plain text fields with a repeated child list.
				for(int k=0; k<nd1.getLength(); k++)
				{
					if(nd1.item(k).getNodeName().equalsIgnoreCase("CreditSummaryCue"))
					{
						CreditSummaryCue csc = new CreditSummaryCue();
						NodeList nd2 = nd1.item(k).getChildNodes();
						//填充字段
						SetMethodTool smt = new SetMethodTool();
						smt.fillNode(csc, nd2);
						cc.setCreditSummaryCue(csc);
					}
					// Score and ScoreLevel take the element's text content rather than going
					// through fillNode. Each ScoreElements child adds one bean to the list, which
					// is set even when empty.
					if(nd1.item(k).getNodeName().equalsIgnoreCase("CreditScore"))
					{
						CreditScore cs = new CreditScore();
						LinkedList<ScoreElements> l = new LinkedList<ScoreElements>();
						NodeList nd2 = nd1.item(k).getChildNodes();
						for(int n=0; n<nd2.getLength(); n++)
						{
							if(nd2.item(n).getNodeName().equalsIgnoreCase("Score"))
								cs.setScore(nd2.item(n).getTextContent());

							if(nd2.item(n).getNodeName().equalsIgnoreCase("ScoreLevel"))
								cs.setScoreLevel(nd2.item(n).getTextContent());

							if(nd2.item(n).getNodeName().equalsIgnoreCase("ScoreElements"))
							{
								ScoreElements e = new ScoreElements();
								NodeList nd3 = nd2.item(n).getChildNodes();
								//填充字段
								SetMethodTool smt = new SetMethodTool();
								smt.fillNode(e, nd3);
								//存入List
								l.add(e);
							}
						}
						cs.setScoreElements(l);
						cc.setCreditScore(cs);
					}
				}
				i.setCreditCue(cc);
			}
			if(nl.item(j).getNodeName().equalsIgnoreCase("OverdueAndFellback"))
			{
				OverdueAndFellback ofb = new OverdueAndFellback();
				// One list is built per OverdueAndFellback element. Every FellbackSummary child
				// becomes one entry even if some of its three sums are missing, in which case
				// those setters are simply not called.
				LinkedList<FellbackSummary> l = new LinkedList<FellbackSummary>();
				NodeList nd1 = nl.item(j).getChildNodes();
				for(int k=0; k<nd1.getLength(); k++)
				{
					if(nd1.item(k).getNodeName().equalsIgnoreCase("FellbackSummary"))
					{
						FellbackSummary fs = new FellbackSummary();
						NodeList nd2 = nd1.item(k).getChildNodes();
						// Each of the three sums is a FellbackSum bean, and the element name alone
						// decides whether it becomes the debt, asset disposition or assureer repay
						// sum.
						for(int n=0; n<nd2.getLength(); n++)
						{
							if(nd2.item(n).getNodeName().equalsIgnoreCase("FellbackDebtSum"))
							{
								FellbackSum fbd = new FellbackSum();
								NodeList nd3 = nd2.item(n).getChildNodes();
								//填充字段
								SetMethodTool smt = new SetMethodTool();
								smt.fillNode(fbd, nd3);
								fs.setFellbackDebtSum(fbd);
							}
							if(nd2.item(n).getNodeName().equalsIgnoreCase("AssetDispositionSum"))
							{
								FellbackSum ads = new FellbackSum();
								NodeList nd3 = nd2.item(n).getChildNodes();
								//填充字段
								SetMethodTool smt = new SetMethodTool();
								smt.fillNode(ads, nd3);
								fs.setAssetDispositionSum(ads);
							}
							if(nd2.item(n).getNodeName().equalsIgnoreCase("AssureerRepaySum"))
							{
								FellbackSum ars = new FellbackSum();
								NodeList nd3 = nd2.item(n).getChildNodes();
								//填充字段
								SetMethodTool smt = new SetMethodTool();
								smt.fillNode(ars, nd3);
								fs.setAssureerRepaySum(ars);
							}
						}
						//存入List
						l.add(fs);
					}
					// Unlike FellbackSummary, only one OverdueSummary is kept, and a second
					// element replaces the first.
					if(nd1.item(k).getNodeName().equalsIgnoreCase("OverdueSummary"))
					{
						OverdueSummary os = new OverdueSummary();
						NodeList nd2 = nd1.item(k).getChildNodes();
						for(int n=0; n<nd2.getLength(); n++)
						{
							if(nd2.item(n).getNodeName().equalsIgnoreCase("LoanSum"))
							{
								OverdueSum lns = new OverdueSum();
								NodeList nd3 = nd2.item(n).getChildNodes();
								//填充字段
								SetMethodTool smt = new SetMethodTool();
								smt.fillNode(lns, nd3);
								os.setLoanSum(lns);
							}
							if(nd2.item(n).getNodeName().equalsIgnoreCase("LoancardSum"))
							{
								OverdueSum lcs = new OverdueSum();
								NodeList nd3 = nd2.item(n).getChildNodes();
								//填充字段
								SetMethodTool smt = new SetMethodTool();
								smt.fillNode(lcs, nd3);
								os.setLoancardSum(lcs);
							}
							if(nd2.item(n).getNodeName().equalsIgnoreCase("StandardLoancardSum"))
							{
								OverdueSum slcs = new OverdueSum();
								NodeList nd3 = nd2.item(n).getChildNodes();
								//填充字段
								SetMethodTool smt = new SetMethodTool();
								smt.fillNode(slcs, nd3);
								os.setStandardLoancardSum(slcs);
							}
						}
						ofb.setOverdueSummary(os);
					}
				}
				ofb.setFellbackSummary(l);
				i.setOverdueAndFellback(ofb);
			}
			if(nl.item(j).getNodeName().equalsIgnoreCase("ShareAndDebt"))
			{
				ShareAndDebt sd = new ShareAndDebt();
				NodeList nd1 = nl.item(j).getChildNodes();
				for(int k=0; k<nd1.getLength(); k++)
				{
					// The three ShareAndDebtSum elements share one bean type but go to distinct
					// setters, so the element name decides where each lands.
					if(nd1.item(k).getNodeName().equalsIgnoreCase("UnpaidLoan"))
					{
						ShareAndDebtSum up = new ShareAndDebtSum();
						NodeList nd2 = nd1.item(k).getChildNodes();
						//填充字段
						SetMethodTool smt = new SetMethodTool();
						smt.fillNode(up, nd2);
						sd.setUnpaidLoan(up);
					}
					if(nd1.item(k).getNodeName().equalsIgnoreCase("UndestoryLoancard"))
					{
						ShareAndDebtSum ul = new ShareAndDebtSum();
						NodeList nd2 = nd1.item(k).getChildNodes();
						//填充字段
						SetMethodTool smt = new SetMethodTool();
						smt.fillNode(ul, nd2);
						sd.setUndestoryLoancard(ul);
					}
					if(nd1.item(k).getNodeName().equalsIgnoreCase("UndestoryStandardLoancard"))
					{
						ShareAndDebtSum us = new ShareAndDebtSum();
						NodeList nd2 = nd1.item(k).getChildNodes();
						//填充字段
						SetMethodTool smt = new SetMethodTool();
						smt.fillNode(us, nd2);
						sd.setUndestoryStandardLoancard(us);
					}
					if(nd1.item(k).getNodeName().equalsIgnoreCase("GuaranteeSummary"))
					{
						GuaranteeSum gs = new GuaranteeSum();
						NodeList nd2 = nd1.item(k).getChildNodes();
						//填充字段
						SetMethodTool smt = new SetMethodTool();
						smt.fillNode(gs, nd2);
						sd.setGuaranteeSummary(gs);
					}
				}
				i.setShareAndDebt(sd);
			}
		}
		return i;
	}
	
	public InfoSummary createObjectFormSQL(String conditions, Connection con)
	{
		// conn must be set before any helper runs, because every helper passes the field, not a
		// parameter, to iFillSql.
		conn = con;
		InfoSummary i = new InfoSummary();
		// Each branch is built unconditionally, so every setter receives a freshly built bean.
		// This differs from the XML path, where a missing element leaves its setter uncalled.
		i.setCreditCue(createCreditCue(conditions));
		i.setOverdueAndFellback(createOverdueAndFellback(conditions));
		i.setShareAndDebt(createShareAndDebt(conditions));
		return i;
	}
	
	//CreditCue
	private CreditCue createCreditCue(String conditions)
	{
		CreditCue c = new CreditCue();
		c.setCreditSummaryCue(createCreditSummaryCue(conditions));
		c.setCreditScore(createCreditScore(conditions));
		return c;
	}
	
	//CreditSummaryCue
	private CreditSummaryCue createCreditSummaryCue(String conditions)
	{
		CreditSummaryCue cc = new CreditSummaryCue();
		(new SetMethodTool()).iFillSql(cc, "ICRP_CreditSC", conditions, conn);
		return cc;
	}
		
	//CreditScore
	private CreditScore createCreditScore(String conditions)
	{
		CreditScore cs = new CreditScore();
		(new SetMethodTool()).iFillSql(cs, "ICRP_CreditScore", conditions, conn);
		cs.setScoreElements(createScoreElements(conditions));
		return cs;
	}
	
	//ScoreElements
	private List<ScoreElements> createScoreElements(String conditions)
	{
		List<ScoreElements> es = new LinkedList<ScoreElements>();
		int i = 1;
		boolean flag = true;
		while(flag)
		{
			ScoreElements e = new ScoreElements();
			// ItemNo is compared as a quoted value. The loop tries '1', '2' and so on, stops at
			// the first number whose lookup returns false and discards that bean.
			String cons = conditions+" and ItemNo='"+i+"'";
			flag = (new SetMethodTool()).iFillSql(e, "ICRP_ScoreElements", cons, conn);
			if(flag) es.add(e);
			i++;
		}
		return es;
	}
	
	//OverdueAndFellback
	private OverdueAndFellback createOverdueAndFellback(String conditions)
	{
		// Fellback summaries are read before the overdue summary. The two do not depend on each
		// other, so the order only affects the sequence of lookups.
		OverdueAndFellback of = new OverdueAndFellback();
		of.setFellbackSummary(createFellbackSummary(conditions));
		of.setOverdueSummary(createOverdueSummary(conditions));
		return of;
	}

	//FellbackSummary
	private List<FellbackSummary> createFellbackSummary(String conditions)
	{
		List<FellbackSummary> ls = new LinkedList<FellbackSummary>();
		boolean flag1 = true;
		boolean flag2 = true;
		boolean flag3 = true;
		int i = 1;
		// An entry is kept only when all three lookups for its ItemNo succeed, and all three run
		// even if the first fails. Suppose item 2 fills FellbackDebtSum and AssetDispositionSum
		// but iFillSql returns false for AssureerRepaySum. The break then fires, the partly filled
		// bean is dropped, and the list holds only item 1.
		while(flag1 && flag2 && flag3)
		{
			FellbackSummary fs = new FellbackSummary();
			String cons = conditions+" and ItemNo='"+i+"'";
			flag1 = createFellbackDebtSum(cons, fs);
			flag2 = createAssetDispositionSum(cons, fs);
			flag3 = createAssureerRepaySum(cons, fs);
			if((!flag1) || (!flag2) || (!flag3)) break;
			ls.add(fs);
			i++;
		}
		return ls;
	}
	
	//FellbackDebtSum
	private boolean createFellbackDebtSum(String conditions, FellbackSummary fs)
	{
		FellbackSum fb = new FellbackSum();
		boolean flag = (new SetMethodTool()).iFillSql(fb, "ICRP_FellbackDS", conditions, conn);
		// The field is set only on success, so a failed lookup leaves that field of fs unset. The
		// caller then discards fs anyway.
		if(flag) fs.setFellbackDebtSum(fb);
		return flag;
	}
	
	//AssetDispositionSum
	private boolean createAssetDispositionSum(String conditions, FellbackSummary fs)
	{
		FellbackSum ad = new FellbackSum();
		boolean flag = (new SetMethodTool()).iFillSql(ad, "ICRP_AssetDS", conditions, conn);
		if(flag) fs.setAssetDispositionSum(ad);
		return flag;
	}
	
	//AssureerRepaySum
	private boolean createAssureerRepaySum(String conditions, FellbackSummary fs)
	{
		FellbackSum ar = new FellbackSum();
		boolean flag = (new SetMethodTool()).iFillSql(ar, "ICRP_AssureerRS", conditions, conn);
		if(flag) fs.setAssureerRepaySum(ar);
		return flag;
	}
	
	//OverdueSummary
	private OverdueSummary createOverdueSummary(String conditions)
	{
		OverdueSummary os = new OverdueSummary();
		// The three overdue sums read different tables with identical conditions, and none of them
		// adds an ItemNo clause.
		os.setLoanSum(createLoanSum(conditions));
		os.setLoancardSum(createLoancardSum(conditions));
		os.setStandardLoancardSum(createStandardLoancardSum(conditions));
		return os;
	}
	
	//LoanSum
	private OverdueSum createLoanSum(String conditions)
	{
		OverdueSum ls = new OverdueSum();
		(new SetMethodTool()).iFillSql(ls, "ICRP_LoanSum", conditions, conn);
		return ls;
	}

	//LoancardSum
	private OverdueSum createLoancardSum(String conditions)
	{
		OverdueSum ls = new OverdueSum();
		(new SetMethodTool()).iFillSql(ls, "ICRP_LoancardSum", conditions, conn);
		return ls;
	}

	//StandardLoancardSum
	private OverdueSum createStandardLoancardSum(String conditions)
	{
		OverdueSum ss = new OverdueSum();
		(new SetMethodTool()).iFillSql(ss, "ICRP_SLCS", conditions, conn);
		return ss;
	}
	
	//ShareAndDebt
	private ShareAndDebt createShareAndDebt(String conditions)
	{
		ShareAndDebt sh = new ShareAndDebt();
		// These are four single-row lookups, each from its own table. As with the overdue sums,
		// their iFillSql results are discarded.
		sh.setUnpaidLoan(createUnpaidLoan(conditions));
		sh.setUndestoryLoancard(createUndestoryLoancard(conditions));
		sh.setUndestoryStandardLoancard(createUndestoryStandardLoancard(conditions));
		sh.setGuaranteeSummary(createGuaranteeSummary(conditions));
		return sh;
	}
	
	//UnpaidLoan
	private ShareAndDebtSum createUnpaidLoan(String conditions)
	{
		ShareAndDebtSum us = new ShareAndDebtSum();
		(new SetMethodTool()).iFillSql(us, "ICRP_UnpaidLoan", conditions, conn);
		return us;
	}

	//UndestoryLoancard
	private ShareAndDebtSum createUndestoryLoancard(String conditions)
	{
		ShareAndDebtSum ul = new ShareAndDebtSum();
		(new SetMethodTool()).iFillSql(ul, "ICRP_UDLC", conditions, conn);
		return ul;
	}

	//UndestoryStandardLoancard
	private ShareAndDebtSum createUndestoryStandardLoancard(String conditions)
	{
		ShareAndDebtSum su = new ShareAndDebtSum();
		(new SetMethodTool()).iFillSql(su, "ICRP_UDSLC", conditions, conn);
		return su;
	}

	//GuaranteeSummary
	private GuaranteeSum createGuaranteeSummary(String conditions)
	{
		GuaranteeSum gs = new GuaranteeSum();
		(new SetMethodTool()).iFillSql(gs, "ICRP_GTS", conditions, conn);
		return gs;
	}
}
