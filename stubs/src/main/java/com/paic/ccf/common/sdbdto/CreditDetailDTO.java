/* Stand-in for the credit-bureau SDK's report part com.paic.ccf.common.sdbdto.CreditDetailDTO (not publicly available):
 * a serializable bean with the fields the callers read. */
package com.paic.ccf.common.sdbdto;

import java.util.List;

public class CreditDetailDTO implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private List<AnnounceInfoDTO> announceInfoDTOList;
	private AwardCreditInfoDTO awardCreditInfo;
	private List<BankIlluminateDTO> bankIlluminateDTOList;
	private ContractInfoDTO contractInfo;
	private String creditDetailTypeCD;
	private String cue;
	private CurrAccountInfoDTO currAccountInfoDTO;
	private CurrOverdueDTO currOverdueDTO;
	private List<DissentInfoDTO> dissentInfoDTOList;
	private List<OverdueRecordDTO> overdueRecordDTOList;
	private String recordId;
	private RepayInfoDTO repayInfo;
	private Integer seqNo;
	private List<SpecialTradeDTO> specialTradeDTOList;
	private String state;
	private StateDTO stateDTO;

	public List<AnnounceInfoDTO> getAnnounceInfoDTOList() { return announceInfoDTOList; }
	public void setAnnounceInfoDTOList(List<AnnounceInfoDTO> announceInfoDTOList) { this.announceInfoDTOList = announceInfoDTOList; }

	public AwardCreditInfoDTO getAwardCreditInfo() { return awardCreditInfo; }
	public void setAwardCreditInfo(AwardCreditInfoDTO awardCreditInfo) { this.awardCreditInfo = awardCreditInfo; }

	public List<BankIlluminateDTO> getBankIlluminateDTOList() { return bankIlluminateDTOList; }
	public void setBankIlluminateDTOList(List<BankIlluminateDTO> bankIlluminateDTOList) { this.bankIlluminateDTOList = bankIlluminateDTOList; }

	public ContractInfoDTO getContractInfo() { return contractInfo; }
	public void setContractInfo(ContractInfoDTO contractInfo) { this.contractInfo = contractInfo; }

	public String getCreditDetailTypeCD() { return creditDetailTypeCD; }
	public void setCreditDetailTypeCD(String creditDetailTypeCD) { this.creditDetailTypeCD = creditDetailTypeCD; }

	public String getCue() { return cue; }
	public void setCue(String cue) { this.cue = cue; }

	public CurrAccountInfoDTO getCurrAccountInfoDTO() { return currAccountInfoDTO; }
	public void setCurrAccountInfoDTO(CurrAccountInfoDTO currAccountInfoDTO) { this.currAccountInfoDTO = currAccountInfoDTO; }

	public CurrOverdueDTO getCurrOverdueDTO() { return currOverdueDTO; }
	public void setCurrOverdueDTO(CurrOverdueDTO currOverdueDTO) { this.currOverdueDTO = currOverdueDTO; }

	public List<DissentInfoDTO> getDissentInfoDTOList() { return dissentInfoDTOList; }
	public void setDissentInfoDTOList(List<DissentInfoDTO> dissentInfoDTOList) { this.dissentInfoDTOList = dissentInfoDTOList; }

	public List<OverdueRecordDTO> getOverdueRecordDTOList() { return overdueRecordDTOList; }
	public void setOverdueRecordDTOList(List<OverdueRecordDTO> overdueRecordDTOList) { this.overdueRecordDTOList = overdueRecordDTOList; }

	public String getRecordId() { return recordId; }
	public void setRecordId(String recordId) { this.recordId = recordId; }

	public RepayInfoDTO getRepayInfo() { return repayInfo; }
	public void setRepayInfo(RepayInfoDTO repayInfo) { this.repayInfo = repayInfo; }

	public Integer getSeqNo() { return seqNo; }
	public void setSeqNo(Integer seqNo) { this.seqNo = seqNo; }

	public List<SpecialTradeDTO> getSpecialTradeDTOList() { return specialTradeDTOList; }
	public void setSpecialTradeDTOList(List<SpecialTradeDTO> specialTradeDTOList) { this.specialTradeDTOList = specialTradeDTOList; }

	public String getState() { return state; }
	public void setState(String state) { this.state = state; }

	public StateDTO getStateDTO() { return stateDTO; }
	public void setStateDTO(StateDTO stateDTO) { this.stateDTO = stateDTO; }
}
