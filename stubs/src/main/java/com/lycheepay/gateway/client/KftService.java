/* Stand-in for the KFT payment gateway SDK's collection service (com.lycheepay.gateway.client.KftService); transport in GatewayClient. */
package com.lycheepay.gateway.client;

import com.lycheepay.gateway.client.dto.CollectFromBankAccountDTO;
import com.lycheepay.gateway.client.dto.QueryTradeRecordDTO;
import com.lycheepay.gateway.client.dto.QueryTradeRecordResultDTO;
import com.lycheepay.gateway.client.dto.TradeResultDTO;
import com.lycheepay.gateway.client.security.KeystoreSignProvider;

public class KftService extends GatewayClient {
	public KftService(KeystoreSignProvider signProvider, String gatewayUrl, String charset, String unused) {
		super(signProvider, gatewayUrl, charset, unused);
	}

	public TradeResultDTO collectFromBankAccount(CollectFromBankAccountDTO dto) throws GatewayClientException {
		return call(dto, TradeResultDTO.class);
	}

	public QueryTradeRecordResultDTO queryTradeRecord(QueryTradeRecordDTO dto) throws GatewayClientException {
		return call(dto, QueryTradeRecordResultDTO.class);
	}
}
