/*
 * Copies a credit-check opinion from an earlier Icr_Opinioninfo record (OldSerialNo) into the
 * current one (SerialNo) for the same ObjectNo, but only in phases 0040 and 0050. It first counts
 * the old record, then looks up the current record's IcrResult. If the current record exists with
 * an empty result, it is overwritten column by column from the old one. If the current record is
 * missing, it is created as a copy of the old one with the new serial, phase, user, org and time.
 * Returns "success" only when one of those writes runs; every other path returns "NoReload".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**********************************************************************************************
 * 功 能      ：征信详情录入信息处理重贷
 * 除去主键字段，如果是新的则为空，如果是旧的拿到多少赋值多少
 ******************************************************************************************/
public class InsertIcrOpinioninfo extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 定义变量
		String sSerialNo = (String) this.getAttribute("SerialNo");
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		String sOldSerialNo = (String) this.getAttribute("OldSerialNo");
		String sPhaseNo = (String) this.getAttribute("PhaseNo");
		String sUserId = (String) this.getAttribute("UserId");
		String sOrgId = (String) this.getAttribute("OrgId");
		// Captured once so the inserted copy gets the time of this call rather than the old
		// record's input time; CREATED_DATE and UPDATED_DATE are still copied from the old row.
		String sInputTime = StringFunction.getTodayNow();
		if (sSerialNo == null) {
			sSerialNo = "";
		}
		if (sObjectNo == null) {
			sObjectNo = "";
		}
		if (sOldSerialNo == null) {
			sOldSerialNo = "";
		}
		if (sPhaseNo == null) {
			sPhaseNo = "";
		}
		if (sUserId == null) {
			sUserId = "";
		}
		if (sOrgId == null) {
			sOrgId = "";
		}
		String sReturn = "success";
		int scounts = 0;
		// scounts is nonzero only when the old record exists under this same ObjectNo; both the
		// update and the insert below depend on it, so a missing old serial, or one under another
		// ObjectNo, leads to NoReload.
		scounts = Integer.parseInt(DataConvert.toRealString(Sqlca
				.getString(new SqlObject("select count(1) from Icr_Opinioninfo where objectno =:ObjectNo and SerialNo=:OldSerialNo")
						.setParameter("ObjectNo", sObjectNo)
						.setParameter("OldSerialNo", sOldSerialNo))));

		// 仅在0040、0050阶段才做插入和更新
		if ("0040".equals(sPhaseNo) || "0050".equals(sPhaseNo)) {
			ASResultSet rs = Sqlca
					.getASResultSet(new SqlObject("select IcrResult from Icr_Opinioninfo where objectno=:ObjectNo and SerialNo=:SerialNo")
							.setParameter("ObjectNo", sObjectNo)
							.setParameter("SerialNo", sSerialNo));
			// A row here means the current record already exists, so the choice is between leaving
			// it or overwriting it; no row means it may have to be created.
			if (rs.next()) {
				String sIcrResult = rs.getString("IcrResult");
				// A filled-in IcrResult means the current record already carries its own opinion,
				// which is then left untouched.
				if (sIcrResult != null && !"".equals(sIcrResult)) {
					// 如果新的里面已经有数据就不处理
					// 抛没有重贷
					sReturn = "NoReload";
				} else {
					// The copy subquery picks the old row by serial number alone, while the count
					// above also matched ObjectNo; the outer update changes only the row with the
					// current serial.
					if (scounts != 0) {
						// 查出的有值，就更新
						Sqlca.executeSQL(new SqlObject(
								"update Icr_Opinioninfo set (BankStream,IncomeProve,AllIncome,DrivingLicense,"
										+ "CarValue,OtherProve,PropertyValue,GuarantyValue,MyCommandSum,MyCommandTerm,"
										+ "ApproveSum,ApproveTerm,ApproveRate,PreLoanProportion,LoanProportion,"
										+ "LoanBackInterest,TestCode,WarpCode,Fieldvisits,IsPrepinte,ProProduNotes,notary,"
										+ "NoRiskCheck,NoOtherRightConfirm,IcrResult,INPUTUSERID,Remark)=(select "
										+ "BankStream,IncomeProve,AllIncome,DrivingLicense,CarValue,OtherProve,PropertyValue,"
										+ "GuarantyValue,MyCommandSum,MyCommandTerm,ApproveSum,ApproveTerm,ApproveRate,"
										+ "PreLoanProportion,LoanProportion,LoanBackInterest,TestCode,WarpCode,"
										+ "Fieldvisits,IsPrepinte,ProProduNotes,notary,NoRiskCheck,NoOtherRightConfirm,"
										+ "IcrResult,INPUTUSERID,Remark from Icr_Opinioninfo where serialno=:OldSerialNo"
										+ ") where serialno=:SerialNo")
								.setParameter("OldSerialNo", sOldSerialNo)
								.setParameter("SerialNo", sSerialNo));
					} else {
						// 有登记 查不到，可以直接走无重贷流程
						// 抛没有重贷
						sReturn = "NoReload";
					}

				}
			} else {
				// Without a current serial number there is nothing to insert under, so an empty
				// SerialNo goes straight to NoReload even when the old record exists.
				if (!"".equals(sSerialNo)) {
					// 旧的查出也有值才可以插入

					if (scounts != 0) {
						// 登记有值
						Sqlca.executeSQL(new SqlObject(
								"insert into Icr_Opinioninfo (SERIALNO,PHASENO,OBJECTNO,OBJECTTYPE,MANULEVALUATE,ICRRESULT,REASON,REMARK,INPUTUSERID,"
										+ "INPUTORGID,INPUTTIME,AUTOCOUNT,DEBTSUM,DEBTRATE,COMMANDSUM,COMMANDTERM,ACTION,MYCOMMANDSUM,MYCOMMANDTERM,GUARANTYVALUE,"
										+ "INCOMEDEBTRATE,APPROVESUM,APPROVETERM,APPROVERATE,PRELOANPROPORTION,LOANPROPORTION,LOANBACKINTEREST,VIOLATIONREASON,TESTCODE,"
										+ "WARPCODE,COMMANDSUM2,NOGUARANTYLOANMONTHPAY,CREDITANDCYCLEMINPAY,NOGUARANTYOWESSUM,CREATED_DATE,UPDATED_DATE,OTHERDEBTSUM,"
										+ "FIELDVISITS,ISPREPINTE,PROPRODUNOTES,NOTARY,BANKSTREAM,INCOMEPROVE,DRIVINGLICENSE,OTHERPROVE,ALLINCOME,CARVALUE,PROPERTYVALUE,"
										+ "NOOTHERRIGHTCONFIRM,NORISKCHECK)(select "
										+ ":SerialNo"
										+ ","
										+ ":PhaseNo"
										+ ",OBJECTNO,OBJECTTYPE,MANULEVALUATE,ICRRESULT,REASON,REMARK,"
										+ ":UserId"
										+ ","
										+ ":OrgId"
										+ ","
										+ ":InputTime"
										+ ",AUTOCOUNT,DEBTSUM,DEBTRATE,COMMANDSUM,COMMANDTERM,ACTION,MYCOMMANDSUM,MYCOMMANDTERM,GUARANTYVALUE,"
										+ "INCOMEDEBTRATE,APPROVESUM,APPROVETERM,"
										+ "APPROVERATE,PRELOANPROPORTION,LOANPROPORTION,LOANBACKINTEREST,VIOLATIONREASON,TESTCODE,"
										+ "WARPCODE,COMMANDSUM2,NOGUARANTYLOANMONTHPAY,CREDITANDCYCLEMINPAY,NOGUARANTYOWESSUM,"
										+ "CREATED_DATE,UPDATED_DATE,OTHERDEBTSUM,"
										+ "FIELDVISITS,ISPREPINTE,PROPRODUNOTES,NOTARY,BANKSTREAM,INCOMEPROVE,DRIVINGLICENSE,OTHERPROVE,"
										+ "ALLINCOME,CARVALUE,PROPERTYVALUE,"
										+ "NOOTHERRIGHTCONFIRM,NORISKCHECK from Icr_Opinioninfo where serialno=:OldSerialNo"
										+ ")")
								.setParameter("SerialNo", sSerialNo)
								.setParameter("PhaseNo", sPhaseNo)
								.setParameter("UserId", sUserId)
								.setParameter("OrgId", sOrgId)
								.setParameter("InputTime", sInputTime)
								.setParameter("OldSerialNo", sOldSerialNo));
					} else {
						// 有登记 查不到，可以直接走无重贷流程
						// 抛没有重贷
						sReturn = "NoReload";
					}
				} else {
					// 抛没有重贷
					sReturn = "NoReload";
				}

			}
			// The result set is opened only inside the phase branch, so it is closed here before
			// leaving that branch.
			if (rs != null) {
				rs.close();
			}
		} else {
			// 抛没有重贷
			sReturn = "NoReload";
		}
		return sReturn;
	}

}
