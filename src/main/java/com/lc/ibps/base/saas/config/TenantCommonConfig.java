/*
 * Spring configuration bean that binds the db.tenant properties to fields, each with a default
 * used when the property is absent, and exposes them through read-only getters. TenantContext
 * looks this bean up to read the enabled, ignore and single-datasource flags.
 */
package com.lc.ibps.base.saas.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TenantCommonConfig {

	//开启数据库租户插件
	@Value("${db.tenant.enabled:false}")
	private boolean enabled;

	//默认忽略丢失租户字段的表
	@Value("${db.tenant.ignore.enabled:false}")
	private boolean ignoreEnabled;

	//增加sql租户插件后是否多数据源过滤生效
	@Value("${db.tenant.datasource.single:false}")
	private boolean datasourceSingleEnabled;

	//JdbcTemplate不过滤租户
	@Value("${db.tenant.datasource.jdbctemplate:false}")
	private boolean datasourceJdbctemplateEnabled;

	//租户schema实现方式，定义ds或者table
	@Value("${db.tenant.schema.type:ds}")
	private String schemaType;

	//租户schema数量限制
	@Value("${db.tenant.schema.limit:100}")
	private int schemaLimit;

    public boolean isEnabled() {
		return enabled;
	}

	public boolean isDatasourceSingleEnabled() {
		return datasourceSingleEnabled;
	}

	public boolean isIgnoreEnabled() {
		return ignoreEnabled;
	}

	public boolean isDatasourceJdbctemplateEnabled() {
		return datasourceJdbctemplateEnabled;
	}

	/**
	 * 获取租户库模式 ds=数据源模式， table=表模式
	 * @return
	 */
	public String getSchemaType() {
		// Returned as configured, with no check; the default ds equals
		// TenantConstant.DB_TENANT_SCHEMA_TYPE_DS, and table is the other value named there.
		return schemaType;
	}

	/**
	 *获取创建租户schema时，支持的最大数量
	 * @return
	 */
	public int getSchemaLimit() {
		return schemaLimit;
	}
}
