/*
 * Runs the tenant code as a command-line caller, loading a Spring context with the --name=value
 * arguments as properties. It prints the tenant settings, then the current tenant id as each
 * tenant source is layered on. It also prints the portal-user check, the id seen in a pool thread,
 * and the answers of the registered datasource service.
 */
package com.lc.ibps.base.saas.example;

import com.alibaba.ttl.threadpool.TtlExecutors;
import com.lc.ibps.base.saas.config.TenantCommonConfig;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.saas.utils.SpiTenantDatasourceUtil;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.core.env.SimpleCommandLinePropertySource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 示例：扮演调用方，参数均为 --name=value，
 * 如 --db.tenant.enabled=true --header=t1 --tenantId=t2 --tenant=t3 --force-object=t4 --force=t5
 * --tenants=a,b --admin=false --datasources=ds1,ds2 --ask=ds1,ds9
 */
public class TenantExample {

	public static void main(String[] args) throws Exception {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			// addFirst makes the arguments outrank other property sources, so --db.tenant.* values
			// reach the config.
			context.getEnvironment().getPropertySources().addFirst(new SimpleCommandLinePropertySource(args));
			context.scan("com.lc.ibps");
			context.refresh();
			Environment env = context.getEnvironment();
			TenantCommonConfig config = context.getBean(TenantCommonConfig.class);
			System.out.println("isTenantEnabled=" + TenantContext.isTenantEnabled());
			System.out.println("isTenantDatasourceSingle=" + TenantContext.isTenantDatasourceSingle());
			System.out.println("isNoTenantIgnore=" + TenantContext.isNoTenantIgnore());
			System.out.println("schemaType=" + config.getSchemaType() + ", schemaLimit=" + config.getSchemaLimit());

			// 请求中的租户
			MockHttpServletRequest request = new MockHttpServletRequest();
			// The header and parameter are added only when given, so a missing argument leaves
			// that source unset.
			if (env.containsProperty("header")) {
				request.addHeader("X-Authorization-tenantid", env.getProperty("header"));
			}
			if (env.containsProperty("tenantId")) {
				request.addParameter("tenantId", env.getProperty("tenantId"));
			}
			RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
			System.out.println("currentTenantId(request)=" + TenantContext.getCurrentTenantId());
			// Spring's getProperty gives null for a missing --tenant, and that null is passed on
			// as is.
			TenantContext.setTenantId(env.getProperty("tenant"));
			System.out.println("currentTenantId(setTenantId)=" + TenantContext.getCurrentTenantId());
			// With the sample arguments, the prints before clear read t1 (header beats parameter),
			// t1 (own id ranks below the request), t4, then t5, following the precedence the tests
			// assert.
			if (env.containsProperty("force-object")) {
				TenantContext.forceTenantObject(Collections.singletonMap("id", env.getProperty("force-object")));
			}
			System.out.println("currentTenantId(forceTenantObject)=" + TenantContext.getCurrentTenantId());
			TenantContext.forceTenant(env.getProperty("force"));
			System.out.println("currentTenantId(forceTenant)=" + TenantContext.getCurrentTenantId());
			TenantContext.clear();
			System.out.println("currentTenantId(clear)=" + TenantContext.getCurrentTenantId());
			// Asking Spring for String[] splits a comma list such as a,b into two entries; a
			// missing --tenants gives null.
			TenantContext.setTenants(env.getProperty("tenants", String[].class));
			TenantContext.setTenantAdmin(env.getProperty("admin", Boolean.class, false));
			System.out.println("isPortalUser=" + TenantContext.isPortalUser());
			// Unbinding the request keeps the earlier header and parameter out of the lookups that
			// follow.
			RequestContextHolder.resetRequestAttributes();

			// 线程池中的租户
			ExecutorService pool = Executors.newSingleThreadExecutor();
			try {
				// The empty task starts the pool thread before the tenant is set, so the id can
				// reach the task only through the TTL wrapper and not through thread creation.
				pool.submit(() -> { }).get();
				TenantContext.setTenantId(env.getProperty("tenant"));
				ExecutorService ttlPool = TtlExecutors.getTtlExecutorService(pool);
				System.out.println("taskTenantId=" + ttlPool.submit(TenantContext::getCurrentTenantId).get());
			} finally {
				pool.shutdown();
				// Clearing in finally removes the tenant id from the main thread even if the task
				// fails.
				TenantContext.clear();
			}

			// 调用方注册的租户数据源服务
			Collections.addAll(ExampleTenantDatasourceService.DATASOURCES, env.getProperty("datasources", String[].class, new String[0]));
			System.out.println("requestTenantDatasources=" + SpiTenantDatasourceUtil.requestTenantDatasources().getData());
			// Each --ask alias is checked by the provider the util loads; if that is the example
			// service, the sample arguments give ds1 authorised and ds9 not.
			for (String alias : env.getProperty("ask", String[].class, new String[0])) {
				System.out.println("isAuth(" + alias + ")=" + SpiTenantDatasourceUtil.isAuth(alias));
			}
		}
	}
}
