/*
 * Implements the tenant datasource service by answering from a static list of aliases.
 * requestTenantDatasources copies that list into a result, and isAuth checks whether an alias is
 * in such a result; subclasses override datasources to supply other lists.
 */
package com.lc.ibps.base.saas.example;

/*
 * 示例用的替身：代替调用方的远程租户数据源服务。
 * 它的数据源就是示例参数 --datasources 给出的别名，由 META-INF/services 注册。
 */

import com.lc.ibps.api.base.entity.IResult;
import com.lc.ibps.base.saas.spi.SpiTenantDatasourceService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExampleTenantDatasourceService implements SpiTenantDatasourceService {
	static final List<String> DATASOURCES = new ArrayList<>();

	protected List<String> datasources() {
		return DATASOURCES;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <D extends Serializable> IResult<List<D>> requestTenantDatasources() {
		// Copying means later changes to the list do not alter a result already returned.
		List<D> data = (List<D>) new ArrayList<>(datasources());
		return () -> data;
	}

	@Override
	public boolean isAuth(String dsAlias) {
		return isAuth(requestTenantDatasources(), dsAlias);
	}

	@Override
	public <D extends Serializable> boolean isAuth(IResult<List<D>> result, String dsAlias) {
		return result.getData().contains(dsAlias);
	}
}
