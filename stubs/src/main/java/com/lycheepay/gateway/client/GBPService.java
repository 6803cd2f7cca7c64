/* Stand-in for the KFT payment gateway SDK's treaty service (com.lycheepay.gateway.client.GBPService); transport in GatewayClient. */
package com.lycheepay.gateway.client;

import com.lycheepay.gateway.client.dto.gbp.TreatyRecordDTO;
import com.lycheepay.gateway.client.dto.gbp.TreatyRecordResponseDTO;
import com.lycheepay.gateway.client.security.KeystoreSignProvider;

public class GBPService extends GatewayClient {
	public GBPService(KeystoreSignProvider signProvider, String gatewayUrl, String charset, String unused) {
		super(signProvider, gatewayUrl, charset, unused);
	}

	public TreatyRecordResponseDTO sendTreatyRecord2KFT(TreatyRecordDTO dto) throws GatewayClientException {
		return call(dto, TreatyRecordResponseDTO.class);
	}
}
