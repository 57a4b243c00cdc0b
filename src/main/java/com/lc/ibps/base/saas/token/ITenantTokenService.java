package com.lc.ibps.base.saas.token;

/**
 * Two overloads: one with no arguments, and one that takes explicit client credentials and a
 * tenant.
 */
public interface ITenantTokenService {
	/**
	 * 获取token
	 * @return
	 */
	public String getAccessToken();

	/**
	 * 根据客户端凭证和租户获取Token
	 *
	 * @param clientId
	 *            客户端标识
	 * @param clientSecret
	 *            客户端密钥
	 * @param tenantId
	 *            租户标识
	 * @return
	 */
	public String getAccessToken(String clientId, String clientSecret, String tenantId);
}
