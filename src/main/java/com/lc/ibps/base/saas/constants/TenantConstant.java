/*
 * Shared string and number constants for tenant handling: the fallback tenant id, the request
 * header and parameter names TenantContext reads, the db.tenant property keys, and the naming and
 * timeout for schema-build tasks.
 */
package com.lc.ibps.base.saas.constants;

public class TenantConstant {

	/**
	 * 空或沒有租戶 Id
	 */
	public static final String DEFAULT_TENANT_ID = "-999";
	/**
	 * 租户id请求头
	 */
	public static final String TENANT_HEADER_KEY = "X-Authorization-tenantid";

	/**
	 * 租户id请求参数名
	 */
	public static final String TENANT_PARAMETER_KEY = "tenantId";

	/**
	 * Format pattern with three %s slots for String.format; the older key below takes only one
	 * argument.
	 */
	public static final String TENANT_TASK_KEY = "build_tenant_schema_%s_%s_%s";
	public static final String TENANT_TASK_KEY_OLD = "build_tenant_schema_%s";
	/**
	 * Evaluates to 3,600,000, which is one hour if read as milliseconds; the int product is small
	 * enough not to overflow before widening to long.
	 */
	public static final long TENANT_TASK_TIMEOUT = 1000 * 60 * 60;

	/**
	 * 是否开启租户插件
	 */
	public static final String TENANT_ENABLED_PROPERTY = "db.tenant.enabled";

	/**
	 * 默认忽略sql中丢失租户字段的表是否开启
	 */
	public static final String TENANT_IGNORE_ENABLED_PROPERTY = "db.tenant.ignore.enabled";

	/**
	 * 默认忽略sql中丢失租户字段的表
	 */
	public static final String TENANT_IGNORE_TABLES_PROPERTY = "db.tenant.ignore.tables";

	/**
	 * 租户schema实现方式
	 */
	public static final String TENANT_SCHEMA_CLASS_PROPERTY = "db.tenant.schema.class";
	/**
	 * 租户数据源服务实现方式
	 */
	public static final String TENANT_DATA_SOURCE_CLASS_PROPERTY = "db.tenant.data.source.class";

	/**
	 * 租户schema数量限制
	 */
	public static final String TENANT_SCHEMA_LIMIT_PROPERTY = "db.tenant.schema.limit";

	/**
	 * Same key TenantCommonConfig binds to schemaType; its values are DB_TENANT_SCHEMA_TYPE_TABLE
	 * or DB_TENANT_SCHEMA_TYPE_DS, and the limit default of 100 above matches that class's default
	 * too.
	 */
	public static final String TENANT_SCHEMA_TYPE_PROPERTY = "db.tenant.schema.type";

	/**
	 * 增加sql租户插件后是否多数据源过滤生效
	 */
	public static final String TENANT_DATASOURCE_SINGLE_PROPERTY = "db.tenant.datasource.single";

	/**
	 * 租户schema数量限制默认值
	 */
	public static final int TENANT_SCHEMA_LIMIT_DEFAULT = 100;

	/**
	 * 租户用户类实现方式
	 */
	public static final String TENANT_USER_CLASS_PROPERTY = "db.tenant.user.class";

	/**
	 * Property key for the tenant prefix; DB_TENANT_PREFIX_DEFAULT is the value to fall back on.
	 */
	public static final String DB_TENANT_PREFIX = "db.tenant.prefix";
	/**
	 * 默认租户前缀
	 */
	public static final String DB_TENANT_PREFIX_DEFAULT = "ibps_saas";

	/**
	 * 模式实现为表
	 */
	public static final String DB_TENANT_SCHEMA_TYPE_TABLE = "table";

	/**
	 * 数据源实现模式
	 */
	public static final String DB_TENANT_SCHEMA_TYPE_DS = "ds";
}
