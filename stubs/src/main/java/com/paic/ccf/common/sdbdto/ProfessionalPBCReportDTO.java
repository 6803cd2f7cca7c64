/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.ProfessionalPBCReportDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

import java.util.List;

public class ProfessionalPBCReportDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private AccFundDTO accFundDTO;
	private List<AdminAwardDTO> adminAwardDTOList;
	private List<AdminPunishmentDTO> adminPunishmentDTOList;
	private List<AssetDispositionDTO> assetDispositionDTOList;
	private List<AssurerRepayDTO> assurerRepayDTOList;
	private List<CivilJudgementDTO> civilJudgementDTOList;
	private List<CompetenceDTO> competenceDTOList;
	private List creditDetaiDTOlList;
	private CreditScoreDTO creditScoreDTO;
	private CreditSummaryCueDTO creditSummaryCueDTO;
	private List<EndowmentInsuranceDeliverDTO> endowmentInsuranceDeliverDTOList;
	private EndowmentInsuranceDepositDTO endowmentInsuranceDepositDTO;
	private List<FellbackSumDTO> fellbackSumDTOList;
	private List<ForceExecutionDTO> forceExecutionDTOList;
	private List<GuaranteeDTO> guaranteeDTOList;
	private GuaranteeSumDTO guaranteeSumDTO;
	private IdentityDTO identityDTO;
	private List<OverdueSumDTO> overdueSumDTOList;
	private List<ProfessionalDTO> professionalDTOList;
	private QueryReqDTO queryReqDTO;
	private List<RecordDetailDTO> recordDetailDTOList;
	private ReportHeaderDTO reportHeaderDTO;
	private List<ResidenceDTO> residenceDTOList;
	private List<SalvationDTO> salvationDTOList;
	private List<ShareAndDebtSumDTO> shareAndDebtSumDTOList;
	private SpouseDTO spouseDTO;
	private List<SumDetailByQueryReasonDTO> sumDetailByQueryReasonDTOList;
	private List<TaxArrearDTO> taxArrearDTOList;
	private List<TelPaymentDTO> telPaymentDTOList;
	private List<VehicleDTO> vehicleDTOList;

	public AccFundDTO getAccFundDTO() { return accFundDTO; }
	public void setAccFundDTO(AccFundDTO accFundDTO) { this.accFundDTO = accFundDTO; }

	public List<AdminAwardDTO> getAdminAwardDTOList() { return adminAwardDTOList; }
	public void setAdminAwardDTOList(List<AdminAwardDTO> adminAwardDTOList) { this.adminAwardDTOList = adminAwardDTOList; }

	public List<AdminPunishmentDTO> getAdminPunishmentDTOList() { return adminPunishmentDTOList; }
	public void setAdminPunishmentDTOList(List<AdminPunishmentDTO> adminPunishmentDTOList) { this.adminPunishmentDTOList = adminPunishmentDTOList; }

	public List<AssetDispositionDTO> getAssetDispositionDTOList() { return assetDispositionDTOList; }
	public void setAssetDispositionDTOList(List<AssetDispositionDTO> assetDispositionDTOList) { this.assetDispositionDTOList = assetDispositionDTOList; }

	public List<AssurerRepayDTO> getAssurerRepayDTOList() { return assurerRepayDTOList; }
	public void setAssurerRepayDTOList(List<AssurerRepayDTO> assurerRepayDTOList) { this.assurerRepayDTOList = assurerRepayDTOList; }

	public List<CivilJudgementDTO> getCivilJudgementDTOList() { return civilJudgementDTOList; }
	public void setCivilJudgementDTOList(List<CivilJudgementDTO> civilJudgementDTOList) { this.civilJudgementDTOList = civilJudgementDTOList; }

	public List<CompetenceDTO> getCompetenceDTOList() { return competenceDTOList; }
	public void setCompetenceDTOList(List<CompetenceDTO> competenceDTOList) { this.competenceDTOList = competenceDTOList; }

	public List getCreditDetaiDTOlList() { return creditDetaiDTOlList; }
	public void setCreditDetaiDTOlList(List creditDetaiDTOlList) { this.creditDetaiDTOlList = creditDetaiDTOlList; }

	public CreditScoreDTO getCreditScoreDTO() { return creditScoreDTO; }
	public void setCreditScoreDTO(CreditScoreDTO creditScoreDTO) { this.creditScoreDTO = creditScoreDTO; }

	public CreditSummaryCueDTO getCreditSummaryCueDTO() { return creditSummaryCueDTO; }
	public void setCreditSummaryCueDTO(CreditSummaryCueDTO creditSummaryCueDTO) { this.creditSummaryCueDTO = creditSummaryCueDTO; }

	public List<EndowmentInsuranceDeliverDTO> getEndowmentInsuranceDeliverDTOList() { return endowmentInsuranceDeliverDTOList; }
	public void setEndowmentInsuranceDeliverDTOList(List<EndowmentInsuranceDeliverDTO> endowmentInsuranceDeliverDTOList) { this.endowmentInsuranceDeliverDTOList = endowmentInsuranceDeliverDTOList; }

	public EndowmentInsuranceDepositDTO getEndowmentInsuranceDepositDTO() { return endowmentInsuranceDepositDTO; }
	public void setEndowmentInsuranceDepositDTO(EndowmentInsuranceDepositDTO endowmentInsuranceDepositDTO) { this.endowmentInsuranceDepositDTO = endowmentInsuranceDepositDTO; }

	public List<FellbackSumDTO> getFellbackSumDTOList() { return fellbackSumDTOList; }
	public void setFellbackSumDTOList(List<FellbackSumDTO> fellbackSumDTOList) { this.fellbackSumDTOList = fellbackSumDTOList; }

	public List<ForceExecutionDTO> getForceExecutionDTOList() { return forceExecutionDTOList; }
	public void setForceExecutionDTOList(List<ForceExecutionDTO> forceExecutionDTOList) { this.forceExecutionDTOList = forceExecutionDTOList; }

	public List<GuaranteeDTO> getGuaranteeDTOList() { return guaranteeDTOList; }
	public void setGuaranteeDTOList(List<GuaranteeDTO> guaranteeDTOList) { this.guaranteeDTOList = guaranteeDTOList; }

	public GuaranteeSumDTO getGuaranteeSumDTO() { return guaranteeSumDTO; }
	public void setGuaranteeSumDTO(GuaranteeSumDTO guaranteeSumDTO) { this.guaranteeSumDTO = guaranteeSumDTO; }

	public IdentityDTO getIdentityDTO() { return identityDTO; }
	public void setIdentityDTO(IdentityDTO identityDTO) { this.identityDTO = identityDTO; }

	public List<OverdueSumDTO> getOverdueSumDTOList() { return overdueSumDTOList; }
	public void setOverdueSumDTOList(List<OverdueSumDTO> overdueSumDTOList) { this.overdueSumDTOList = overdueSumDTOList; }

	public List<ProfessionalDTO> getProfessionalDTOList() { return professionalDTOList; }
	public void setProfessionalDTOList(List<ProfessionalDTO> professionalDTOList) { this.professionalDTOList = professionalDTOList; }

	public QueryReqDTO getQueryReqDTO() { return queryReqDTO; }
	public void setQueryReqDTO(QueryReqDTO queryReqDTO) { this.queryReqDTO = queryReqDTO; }

	public List<RecordDetailDTO> getRecordDetailDTOList() { return recordDetailDTOList; }
	public void setRecordDetailDTOList(List<RecordDetailDTO> recordDetailDTOList) { this.recordDetailDTOList = recordDetailDTOList; }

	public ReportHeaderDTO getReportHeaderDTO() { return reportHeaderDTO; }
	public void setReportHeaderDTO(ReportHeaderDTO reportHeaderDTO) { this.reportHeaderDTO = reportHeaderDTO; }

	public List<ResidenceDTO> getResidenceDTOList() { return residenceDTOList; }
	public void setResidenceDTOList(List<ResidenceDTO> residenceDTOList) { this.residenceDTOList = residenceDTOList; }

	public List<SalvationDTO> getSalvationDTOList() { return salvationDTOList; }
	public void setSalvationDTOList(List<SalvationDTO> salvationDTOList) { this.salvationDTOList = salvationDTOList; }

	public List<ShareAndDebtSumDTO> getShareAndDebtSumDTOList() { return shareAndDebtSumDTOList; }
	public void setShareAndDebtSumDTOList(List<ShareAndDebtSumDTO> shareAndDebtSumDTOList) { this.shareAndDebtSumDTOList = shareAndDebtSumDTOList; }

	public SpouseDTO getSpouseDTO() { return spouseDTO; }
	public void setSpouseDTO(SpouseDTO spouseDTO) { this.spouseDTO = spouseDTO; }

	public List<SumDetailByQueryReasonDTO> getSumDetailByQueryReasonDTOList() { return sumDetailByQueryReasonDTOList; }
	public void setSumDetailByQueryReasonDTOList(List<SumDetailByQueryReasonDTO> sumDetailByQueryReasonDTOList) { this.sumDetailByQueryReasonDTOList = sumDetailByQueryReasonDTOList; }

	public List<TaxArrearDTO> getTaxArrearDTOList() { return taxArrearDTOList; }
	public void setTaxArrearDTOList(List<TaxArrearDTO> taxArrearDTOList) { this.taxArrearDTOList = taxArrearDTOList; }

	public List<TelPaymentDTO> getTelPaymentDTOList() { return telPaymentDTOList; }
	public void setTelPaymentDTOList(List<TelPaymentDTO> telPaymentDTOList) { this.telPaymentDTOList = telPaymentDTOList; }

	public List<VehicleDTO> getVehicleDTOList() { return vehicleDTOList; }
	public void setVehicleDTOList(List<VehicleDTO> vehicleDTOList) { this.vehicleDTOList = vehicleDTOList; }
}
