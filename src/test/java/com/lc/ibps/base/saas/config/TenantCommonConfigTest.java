/*
 * Starts a Spring context over the com.lc.ibps package with chosen db.tenant.* properties. It
 * checks that TenantCommonConfig and the static TenantContext flags reflect those properties, with
 * one case for explicit values and one for defaults.
 */
package com.lc.ibps.base.saas.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.saas.context.TenantContext;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

class TenantCommonConfigTest {

	private static AnnotationConfigApplicationContext start(Map<String, Object> properties) {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		// addFirst puts the test properties ahead of every other property source, so they win over
		// any same-named property found elsewhere in the environment.
		context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", properties));
		context.scan("com.lc.ibps");
		context.refresh();
		return context;
	}

	@Test
	void settingsAreReadFromProperties() {
		// try-with-resources closes each context at the end of its case, so no context outlives
		// the test that built it.
		try (AnnotationConfigApplicationContext context = start(Map.of(
				"db.tenant.enabled", "true",
				"db.tenant.datasource.single", "true",
				"db.tenant.ignore.enabled", "true",
				"db.tenant.datasource.jdbctemplate", "true",
				"db.tenant.schema.type", "table",
				"db.tenant.schema.limit", "7"))) {
			TenantCommonConfig config = context.getBean(TenantCommonConfig.class);
			// These flags are read through static TenantContext methods rather than the config
			// bean, so the asserts rely on starting the context to set them from the properties.
			assertTrue(TenantContext.isTenantEnabled());
			assertTrue(TenantContext.isTenantDatasourceSingle());
			assertTrue(TenantContext.isNoTenantIgnore());
			assertTrue(config.isDatasourceJdbctemplateEnabled());
			assertEquals("table", config.getSchemaType());
			// The limit is given as the string 7 and asserted as the int 7, so the config must
			// convert it.
			assertEquals(7, config.getSchemaLimit());
		}
	}

	@Test
	void defaultsApplyWhenNothingIsSet() {
		try (AnnotationConfigApplicationContext context = start(Map.of())) {
			TenantCommonConfig config = context.getBean(TenantCommonConfig.class);
			assertFalse(TenantContext.isTenantEnabled());
			assertFalse(TenantContext.isTenantDatasourceSingle());
			assertFalse(TenantContext.isNoTenantIgnore());
			assertFalse(config.isDatasourceJdbctemplateEnabled());
			// With no properties set, the schema type falls back to ds and the limit falls back to
			// 100.
			assertEquals("ds", config.getSchemaType());
			assertEquals(100, config.getSchemaLimit());
		}
	}
}
