/*
 * Holds per-thread tenant state for the current request or task in TransmittableThreadLocal slots,
 * so that later SQL or data-source logic on the same thread can read what an earlier step set.
 * Each slot has set, get and clear methods, and the getters supply a fallback when nothing is set:
 * false, an empty string, or the -999 default id. Forced values override the normal ones:
 * getTenant prefers the forced object, and getCurrentTenantId resolves the id from the forced id,
 * then the request header, then the request parameter, then the stored id. The configuration flags
 * are read from the TenantCommonConfig bean on each call. Callers must call clear() when the work
 * ends, because otherwise a pooled thread keeps the previous tenant.
 */
package com.lc.ibps.base.saas.context;

import static com.lc.ibps.base.saas.constants.TenantConstant.DEFAULT_TENANT_ID;
import static com.lc.ibps.base.saas.constants.TenantConstant.TENANT_HEADER_KEY;
import static com.lc.ibps.base.saas.constants.TenantConstant.TENANT_PARAMETER_KEY;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.saas.config.TenantCommonConfig;

import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class TenantContext {
	/**
	 * TransmittableThreadLocal copies the parent's value into child threads and, with TTL-wrapped
	 * executors, into pooled tasks at submit time; each field here is one independent slot.
	 */
	private static final ThreadLocal<String> TENANT_ID = new TransmittableThreadLocal<String>();
	private static final ThreadLocal<Object> TENANT = new TransmittableThreadLocal<Object>();
	private static final ThreadLocal<Object> MAIN_TENANT = new TransmittableThreadLocal<Object>();
	private static final ThreadLocal<Object> TENANTS = new TransmittableThreadLocal<Object>();
	private static final ThreadLocal<String> FORCE_TENANT_ID = new TransmittableThreadLocal<>();
	private static final ThreadLocal<Object> FORCE_TENANT = new TransmittableThreadLocal<Object>();
	private static final ThreadLocal<String> TENANT_DS_ALIAS = new TransmittableThreadLocal<String>();
	private static final ThreadLocal<String> FORCE_TENANT_DS_ALIAS = new TransmittableThreadLocal<>();
	private static final ThreadLocal<Boolean> IGNORE_ALL = new TransmittableThreadLocal<>();
	private static final ThreadLocal<Boolean> IGNORE_ONE = new TransmittableThreadLocal<>();
	private static final ThreadLocal<Boolean> TENANT_RELATION = new TransmittableThreadLocal<Boolean>();
	private static final ThreadLocal<Boolean> STOP_PROPAGATION = new TransmittableThreadLocal<Boolean>();
	private static final ThreadLocal<Boolean> TENANT_ADMIN = new TransmittableThreadLocal<Boolean>();
	private static final ThreadLocal<String> TENANT_TOKEN = new TransmittableThreadLocal<String>();
	private static final ThreadLocal<Boolean> TENANT_DATA_SOURCE = new TransmittableThreadLocal<Boolean>();

	/**
	 * 判断租户是否开启
	 *
	 * @return
	 */
	public static boolean isTenantEnabled() {
		// The bean is looked up on every call; nothing is cached in this class.
		TenantCommonConfig config = EnvUtil.getBean(TenantCommonConfig.class);
		return config.isEnabled();
	}

	/**
	 * 判断租户是否开启多数据源
	 *
	 * @return
	 */
	public static boolean isTenantDatasourceSingle() {
		TenantCommonConfig config = EnvUtil.getBean(TenantCommonConfig.class);
		return config.isDatasourceSingleEnabled();
	}

	/**
	 * 判断是否默认忽略丢失租户字段表的开启
	 *
	 * @return
	 */
	public static boolean isNoTenantIgnore() {
		TenantCommonConfig config = EnvUtil.getBean(TenantCommonConfig.class);
		return config.isIgnoreEnabled();
	}

	/**
	 * 清除当前所有的租户相关的 ThreadLocal变量，防止内存泄漏
	 */
	public static void clear() {
		// Removes all fifteen slots; call it in a finally block when a request or task ends, so
		// that a reused thread starts with no tenant, forced tenant, ignore flag or alias left
		// over.
		clearTenantAdmin();
		clearStopPropagation();
		clearTenantRelation();
		clearTenantId();
		clearTenant();
		clearForceTenant();
		clearForceTenantObject();
		clearTenantDsAlias();
		clearForceTenantDsAlias();
		clearIgnore();
		clearIgnoreOne();
		clearMainTenant();
		clearTenants();
		clearTenantToken();
		clearTenantDatasource();
	}

	/**
	 * 清除 租户管理的 token 的租户json
	 */
	public static void clearTenantToken() {
		TENANT_TOKEN.remove();
	}

	/**
	 * 设置 租户管理的 token 的租户json
	 *
	 * @param tenantToken
	 */
	public static void setTenantToken(String tenantToken) {
		TENANT_TOKEN.set(tenantToken);
	}

	/**
	 * 获取 租户管理的 token 的租户json
	 */
	public static String getTenantToken() {
		// An unset token reads as an empty string, never null.
		return Optional.ofNullable(TENANT_TOKEN.get()).orElse("");
	}

	/**
	 * 清除 租户管理员（正式环境） 是否使用租户管理 token 的租户json
	 */
	public static void clearTenantAdmin() {
		TENANT_ADMIN.remove();
	}

	/**
	 * 设置 租户管理员（正式环境） 是否使用租户管理 token 的租户json
	 *
	 * @param isTenantAdmin
	 */
	public static void setTenantAdmin(Boolean isTenantAdmin) {
		TENANT_ADMIN.set(isTenantAdmin);
	}

	/**
	 * 返回 租户管理员（正式环境） 是否使用租户管理 token 的租户json
	 */
	public static Boolean isTenantAdmin() {
		// Setters accept null; this and the other Boolean getters turn a null or unset value into
		// false.
		return Optional.ofNullable(TENANT_ADMIN.get()).orElse(false);
	}


	/**
	 * 清除 是否使用租户数据源
	 */
	public static void clearTenantDatasource() {
		TENANT_DATA_SOURCE.remove();
	}

	/**
	 * 设置 是否使用租户数据源
	 *
	 * @param isTenantDatasource
	 */
	public static void setTenantDatasource(Boolean isTenantDatasource) {
		TENANT_DATA_SOURCE.set(isTenantDatasource);
	}

	/**
	 * 返回 是否使用租户数据源
	 */
	public static Boolean isTenantDatasource() {
		return Optional.ofNullable(TENANT_DATA_SOURCE.get()).orElse(false);
	}

	/**
	 * 清除影响参数是否停止传播
	 */
	public static void clearStopPropagation() {
		STOP_PROPAGATION.remove();
	}

	/**
	 * 设置影响参数是否停止传播
	 *
	 * @param isStopPropagation
	 */
	public static void setStopPropagation(Boolean isStopPropagation) {
		STOP_PROPAGATION.set(isStopPropagation);
	}

	/**
	 * 返回影响参数是否停止传播
	 */
	public static Boolean isStopPropagation() {
		return Optional.ofNullable(STOP_PROPAGATION.get()).orElse(false);
	}

	/**
	 * 清除影响参数是否优先从租户关系表获取租户数据
	 */
	public static void clearTenantRelation() {
		TENANT_RELATION.remove();
	}

	/**
	 * 设置影响参数是否优先从租户关系表获取租户数据
	 *
	 * @param isTenantRelation
	 */
	public static void setTenantRelation(Boolean isTenantRelation) {
		TENANT_RELATION.set(isTenantRelation);
	}

	/**
	 * 返回影响参数是否优先从租户关系表获取租户数据
	 */
	public static Boolean isTenantRelation() {
		return Optional.ofNullable(TENANT_RELATION.get()).orElse(false);
	}

	/**
	 * 清除 租户数据
	 */
	public static void clearTenant() {
		TENANT.remove();
	}

	/**
	 * 设置前端用户当前所属租户
	 *
	 * @param tenant
	 */
	public static void setTenant(Object tenant) {
		TENANT.set(tenant);
	}

	/**
	 * 返回 租户数据
	 */
	public static Object getTenant() {
		// A forced tenant object, when set, hides the one from setTenant; both slots are read, but
		// TENANT only matters when there is no forced object.
		return Optional.ofNullable(forceTenantObject())
				.orElse(TENANT.get());
	}
	/**
	 * 清除 租户id
	 */
	public static void clearTenantId() {
		TENANT_ID.remove();
	}

	/**
	 * 设置前端用户当前所属租户ID
	 *
	 * @param tenantId
	 */
	public static void setTenantId(String tenantId) {
		TENANT_ID.set(tenantId);
	}

	/**
	 * 返回租户ID
	 */
	public static String getTenantId() {
		// Never returns null: an unset or null id reads as -999.
		return Optional.ofNullable(TENANT_ID.get())
				.orElse(DEFAULT_TENANT_ID);
	}

	/**
	 * 返回当前租户ID
	 * 优先返回 强制指定租户，请求头中租户，如果上述两个为空，返回用户当前租户
	 */
	public static String getCurrentTenantId() {
		// Because orElse takes a value that is already computed, the request header and parameter
		// are read even when a forced id wins. Example: with no forced tenant, header
		// X-Authorization-tenantid=t1 and stored id t9, this gives t1; with no header and no
		// tenantId parameter it gives t9; with nothing stored it gives -999.
		return Optional.ofNullable(forceTenant())
				.orElse(getTenantHeaderValue(Optional.ofNullable(getTenantId())
						.orElse(DEFAULT_TENANT_ID)));
	}

	/**
	 * 是否前台登录用户
	 *
	 * @return
	 */
	public static Boolean isPortalUser() {
		// True when the admin flag is unset or false and BeanUtils.isEmpty reports the tenant list
		// as empty, so an admin is never a portal user.
		return !isTenantAdmin() && BeanUtils.isEmpty(getTenants());
	}

	/**
	 * 清除主租户信息
	 */
	public static void clearMainTenant() {
		MAIN_TENANT.remove();
	}

	/**
	 * 设置主租户信息
	 *
	 * @param mainTenant
	 */
	public static void setMainTenant(Object mainTenant) {
		MAIN_TENANT.set(mainTenant);
	}

	/**
	 * 返回主租户
	 */
	public static Object getMainTenant() {
		return MAIN_TENANT.get();
	}


	/**
	 * 清除用户所屬租戶列表
	 */
	public static void clearTenants() {
		TENANTS.remove();
	}

	/**
	 * 設置用戶所屬租戶列表
	 *
	 * @param tenants
	 */
	public static void setTenants(Object tenants) {
		TENANTS.set(tenants);
	}

	/**
	 * 獲取用戶所屬租戶列表
	 */
	public static Object getTenants() {
		return TENANTS.get();
	}


	/**
	 * 设置默认租戶ID
	 */
	public static void setDefaultTenantId() {
		TenantContext.setTenantId(DEFAULT_TENANT_ID);
	}

	/**
	 * 忽略租戶设置
	 *
	 */
	public static void ignore() {
		// Sets the flag that isIgnoreAll reports; it stays on this thread until clearIgnore or
		// clear is called.
		IGNORE_ALL.set(true);
	}

	/**
	 * 清除租戶忽略设置
	 */
	public static void clearIgnore() {
		IGNORE_ALL.remove();
	}

	/**
	 * 设置强制指定租户的信息
	 *
	 * @param forceTenant
	 */
	public static void forceTenantObject(Object forceTenant) {
		FORCE_TENANT.set(forceTenant);
	}

	/**
	 * 指定租户的信息
	 *
	 */
	public static Object forceTenantObject() {
		return FORCE_TENANT.get();
	}

	/**
	 * 清除强制租户信息
	 */
	public static void clearForceTenantObject(){
		FORCE_TENANT.remove();
	}
	/**
	 * 清除租户数据源别名
	 */
	public static void clearTenantDsAlias() {
		TENANT_DS_ALIAS.remove();
	}

	/**
	 * 设置租户数据源别名
	 *
	 * @param dsAlias
	 */
	public static void setTenantDsAlias(String dsAlias) {
		TENANT_DS_ALIAS.set(dsAlias);
	}

	/**
	 * 返回租户数据源别名
	 */
	public static String getTenantDsAlias() {
		return Optional.ofNullable(TENANT_DS_ALIAS.get())
				.orElse("");
	}
	/**
	 * 清除强制租户数据源别名
	 */
	public static void clearForceTenantDsAlias() {
		FORCE_TENANT_DS_ALIAS.remove();
	}

	/**
	 * 设置强制租户数据源别名
	 *
	 * @param dsAlias
	 */
	public static void setForceTenantDsAlias(String dsAlias) {
		FORCE_TENANT_DS_ALIAS.set(dsAlias);
	}

	/**
	 * 返回强制租户数据源别名
	 */
	public static String getForceTenantDsAlias() {
		return Optional.ofNullable(FORCE_TENANT_DS_ALIAS.get())
				.orElse("");
	}

	/**
	 * 设置强制指定租户ID
	 *
	 * @param tenantId
	 */
	public static void forceTenant(String tenantId) {
		FORCE_TENANT_ID.set(tenantId);
	}

	/**
	 * 清除强制指定租户ID
	 */
	public static void clearForceTenant() {
		FORCE_TENANT_ID.remove();
	}

	/**
	 * 返回指定租户ID
	 *
	 */
	public static String forceTenant() {
		// Resolves the forced id: a non-empty FORCE_TENANT_ID wins outright; otherwise the forced
		// tenant object, if present, supplies its id.
		String forceTenantId = FORCE_TENANT_ID.get();
		if (StringUtil.isNotEmpty(forceTenantId)) {
			return forceTenantId;
		}
		Object tenantObject = forceTenantObject();
		if (BeanUtils.isNotEmpty(tenantObject)) {
			// Round-trips the object through JSON into a Map so the id can be read whatever the
			// object's class, as long as its serialized form has an id property.
			Map<String,Object> objectMap = JacksonUtil.getDTO(JacksonUtil.toJsonString(tenantObject), Map.class);
			forceTenantId = String.valueOf(objectMap.get("id"));
		}
		// With no forced object, this returns the FORCE_TENANT_ID value exactly as it was, whether
		// null or empty.
		return forceTenantId;
	}

	/**
	 * 判斷是否忽略租戶
	 *
	 */
	public static Boolean isIgnoreAll() {
		return Optional.ofNullable(IGNORE_ALL.get())
				.orElse(false);
	}

	/**
	 * 清除单个查询忽略设置
	 */
	public static void clearIgnoreOne() {
		IGNORE_ONE.remove();
	}

	/**
	 * 设置单个查询忽略租戶设置
	 *
	 * @param value
	 */
	public static void ignoreOne(boolean value) {
		// Kept apart from IGNORE_ALL; isIgnoreOne reports only this flag.
		IGNORE_ONE.set(value);
	}

	/**
	 * 判断单个查询是否忽略租戶
	 *
	 */
	public static Boolean isIgnoreOne() {
		return Optional.ofNullable(IGNORE_ONE.get()).orElse(false);
	}

	/**
	 * 返回ServletRequestAttributes
	 *
	 */
	private static ServletRequestAttributes getRequestContextHolder() {
		// RequestContextHolder returns null on a thread with no bound request, and the callers
		// below check for that.
		return (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
	}

	/**
	 * 返回HttpServletRequest
	 *
	 */
	private static HttpServletRequest getRequest() {
		ServletRequestAttributes attributes = getRequestContextHolder();
		if (attributes == null) return null;
		return attributes.getRequest();
	}

	/**
	 * 根據request key獲取value
	 *
	 * @param name request key
	 */
	private static String getHeader(String name) {
		HttpServletRequest request = getRequest();
		if (request == null) return null;
		String val = request.getHeader(name);
		// A blank header value counts as absent, so callers fall back to their defaults.
		return StringUtil.isBlank(val) ? null : val;
	}

	/**
	 * 根據request key獲取value
	 *
	 * @param name request key
	 */
	public static String getHeader(String name, String defaultValue) {
		String requestValue = getHeader(name);
		// Example: with the header missing or only spaces and a default of x, this returns x.
		return Optional.ofNullable(requestValue).orElse(defaultValue);
	}

	/**
	 * 從請求的頭部 X-Authorization-tenantid 或參數中獲取租户ID
	 */
	public static String getTenantHeaderValue(String defaultValue) {
		//優先從請求頭中獲取租戶，其次從參數中獲取
		String parameter_tenantId = getRequestParameterValueByName(TENANT_PARAMETER_KEY);
		// Both sources are read up front and the header wins over the parameter. The parameter is
		// not blank-checked, so a tenantId parameter that is present but empty is returned as an
		// empty string.
		String tenantId = getHeader(TENANT_HEADER_KEY);
		return Optional.ofNullable(Optional.ofNullable(tenantId).orElse(parameter_tenantId))
				.orElse(defaultValue);
	}

	protected static String getRequestParameterValueByName(String name) {
		HttpServletRequest request = getRequest();
		if (request == null) return null;
		// Null when no request is bound or when the parameter is absent.
		return request.getParameter(name);
	}

}
