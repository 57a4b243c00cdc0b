package com.lc.ibps.base.saas.spi;

import com.lc.ibps.api.base.entity.IResult;

import java.io.Serializable;
import java.util.List;

/**
 * Spi租户数据源服务接口
 *
 */
public interface SpiTenantDatasourceService {
	
	/**
	 * 是否默认实现，当存在多个spi实现时，会优先选择默认的实现。
	 * 
	 * @return true-默认实现，false-非默认实现
	 */
	default boolean isDefault() {
		// Because the default returns true, an implementation that does not override this counts
		// as the default, and the first one found by the loader wins.
		return true;
	};

	/**
	 * 获取远程租户数据源
	 * 
	 * @return
	 */
	<D extends Serializable> IResult<List<D>> requestTenantDatasources();
	
	/**
	 * 校验是否可以授权接口
	 * 
	 * @param dsAlias	数据源别名
	 * @return
	 */
	boolean isAuth(String dsAlias);
	
	/**
	 * 校验是否可以授权接口
	 * 
	 * @param result		远程服务返回结果
	 * @param dsAlias		数据源别名
	 * @return
	 */
	<D extends Serializable> boolean isAuth(IResult<List<D>> result, String dsAlias);
}
