/*
 * Looks up a SpiTenantDatasourceService through the service loader and forwards tenant datasource
 * requests and authorization checks to it. Every forwarding call runs loadDefault again, so no
 * implementation is cached, and these calls throw IllegalStateException when no default
 * implementation is found.
 */
package com.lc.ibps.base.saas.utils;

import com.lc.ibps.api.base.entity.IResult;
import com.lc.ibps.base.core.util.SpiServiceUtil;
import com.lc.ibps.base.saas.spi.SpiTenantDatasourceService;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

public class SpiTenantDatasourceUtil {

	public static SpiTenantDatasourceService loadDefault() {
		return loadDefault(true);
	}

	public static SpiTenantDatasourceService loadDefault(boolean throwException) {
		ServiceLoader<SpiTenantDatasourceService> services = SpiServiceUtil.loadAll(SpiTenantDatasourceService.class);
		Iterator<SpiTenantDatasourceService> iterator = services.iterator();

		SpiTenantDatasourceService tenantService = null;
		// Iterates in service-loader order and returns the first implementation whose isDefault is
		// true, so with several defaults only the earliest one is used.
		while (iterator.hasNext()) {
			tenantService = iterator.next();
			// 默认实现
			if (tenantService.isDefault()) {
				return tenantService;
			}
		}
		
		// Reached when nothing is registered or no implementation reports isDefault true; with
		// throwException false, callers receive null and must check for it.
		if(throwException) {
			throw new IllegalStateException(String.format("No implementation defined in /META-INF/services/%s, please check whether the file exists and has the right implementation class!", SpiTenantDatasourceService.class.getName()));
		}

		return null;
	}
	
	/**
	 * 获取远程租户数据源
	 * 
	 * @return
	 */
	public static <D extends Serializable> IResult<List<D>> requestTenantDatasources(){
		SpiTenantDatasourceService tenantService = loadDefault();
		return tenantService.requestTenantDatasources();
	}
	
	/**
	 * 校验是否可以授权接口
	 * 
	 * @param dsAlias	数据源别名
	 * @return
	 */
	public static boolean isAuth(String dsAlias) {
		SpiTenantDatasourceService tenantService = loadDefault();
		return tenantService.isAuth(dsAlias);
	}
	
	/**
	 * 校验是否可以授权接口
	 * 
	 * @param result		远程服务返回结果
	 * @param dsAlias		数据源别名
	 * @return
	 */
	public static <D extends Serializable> boolean isAuth(IResult<List<D>> result, String dsAlias) {
		SpiTenantDatasourceService tenantService = loadDefault();
		return tenantService.isAuth(result, dsAlias);
	}
}
