/*
 * Tests the thread-bound tenant state in TenantContext: the order in which getCurrentTenantId
 * picks an id, the header fallback, clear resetting every value, the portal-user rule, and
 * carrying the id into a pool thread. Each test binds a fresh mock request to the current thread.
 * After each test, both the tenant state and the request binding are cleared so cases cannot leak
 * into one another.
 */
package com.lc.ibps.base.saas.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.ttl.threadpool.TtlExecutors;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class TenantContextTest {

	private MockHttpServletRequest request;

	@BeforeEach
	void bindRequest() {
		request = new MockHttpServletRequest();
		// Binding the request through RequestContextHolder lets TenantContext read headers and
		// parameters without being handed the request.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
	}

	@AfterEach
	void clearState() {
		// Clearing here matters because TenantContext state is held per thread, and later tests
		// may run on the same thread.
		TenantContext.clear();
		RequestContextHolder.resetRequestAttributes();
	}

	@Test
	void currentTenantIdFollowsPrecedence() {
		// All sources are set at once, then removed from the top one at a time. Each step asserts
		// that the next source shows through: forced id, the forced object's id field, the
		// X-Authorization-tenantid header, the tenantId parameter, the own id, and finally -999.
		TenantContext.forceTenant("forced");
		TenantContext.forceTenantObject(Map.of("id", "object"));
		request.addHeader("X-Authorization-tenantid", "header");
		request.addParameter("tenantId", "parameter");
		TenantContext.setTenantId("own");
		assertEquals("forced", TenantContext.getCurrentTenantId());

		TenantContext.clearForceTenant();
		assertEquals("object", TenantContext.getCurrentTenantId());

		TenantContext.clearForceTenantObject();
		assertEquals("header", TenantContext.getCurrentTenantId());

		request.removeHeader("X-Authorization-tenantid");
		// A header holding only a space counts as absent, so the parameter wins here.
		request.addHeader("X-Authorization-tenantid", " ");
		assertEquals("parameter", TenantContext.getCurrentTenantId());

		request.removeParameter("tenantId");
		assertEquals("own", TenantContext.getCurrentTenantId());

		TenantContext.clearTenantId();
		assertEquals("-999", TenantContext.getCurrentTenantId());

		// With no request bound, the own id is still returned, so the request sources are
		// optional.
		RequestContextHolder.resetRequestAttributes();
		TenantContext.setTenantId("own");
		assertEquals("own", TenantContext.getCurrentTenantId());
	}

	@Test
	void headerFallsBackToDefaultWhenMissingOrBlank() {
		// getHeader returns the default both when the header is missing and when it is blank.
		assertEquals("default", TenantContext.getHeader("X-Test", "default"));
		request.addHeader("X-Test", "  ");
		assertEquals("default", TenantContext.getHeader("X-Test", "default"));
		request.removeHeader("X-Test");
		request.addHeader("X-Test", "value");
		assertEquals("value", TenantContext.getHeader("X-Test", "default"));
	}

	@Test
	void clearRemovesEveryTenantValue() {
		TenantContext.setTenantId("own");
		TenantContext.setTenant("tenant");
		TenantContext.forceTenant("forced");
		TenantContext.forceTenantObject(Map.of("id", "object"));
		TenantContext.setTenantAdmin(true);
		TenantContext.setStopPropagation(true);
		TenantContext.setTenantRelation(true);
		TenantContext.ignore();
		TenantContext.ignoreOne(true);
		TenantContext.setTenantDsAlias("ds");
		TenantContext.setForceTenantDsAlias("forcedDs");
		TenantContext.setTenantToken("token");
		TenantContext.setTenants(List.of("t1"));
		TenantContext.setMainTenant("main");
		TenantContext.setTenantDatasource(true);

		// After clear, string values read back as empty strings while objects and lists read back
		// as null, so callers must expect both forms.
		TenantContext.clear();

		assertEquals("-999", TenantContext.getCurrentTenantId());
		assertNull(TenantContext.forceTenant());
		assertNull(TenantContext.getTenant());
		assertFalse(TenantContext.isTenantAdmin());
		assertFalse(TenantContext.isStopPropagation());
		assertFalse(TenantContext.isTenantRelation());
		assertFalse(TenantContext.isIgnoreAll());
		assertFalse(TenantContext.isIgnoreOne());
		assertEquals("", TenantContext.getTenantDsAlias());
		assertEquals("", TenantContext.getForceTenantDsAlias());
		assertEquals("", TenantContext.getTenantToken());
		assertNull(TenantContext.getTenants());
		assertNull(TenantContext.getMainTenant());
		assertFalse(TenantContext.isTenantDatasource());
	}

	@Test
	void portalUserHasNoTenantsAndIsNotAdmin() {
		// A fresh thread counts as a portal user; either a tenant list or the admin flag turns
		// that off.
		assertTrue(TenantContext.isPortalUser());
		TenantContext.setTenants(List.of("t1"));
		assertFalse(TenantContext.isPortalUser());
		TenantContext.clearTenants();
		TenantContext.setTenantAdmin(true);
		assertFalse(TenantContext.isPortalUser());
	}

	@Test
	void tenantFollowsTaskIntoStartedPoolThread() throws Exception {
		ExecutorService pool = Executors.newSingleThreadExecutor();
		try {
			// The empty task starts the pool's only thread before any tenant is set, so the id
			// cannot be inherited at thread creation and can only arrive through the TTL wrapper.
			pool.submit(() -> { }).get();
			ExecutorService ttlPool = TtlExecutors.getTtlExecutorService(pool);
			TenantContext.setTenantId("t1");
			assertEquals("t1", ttlPool.submit(TenantContext::getTenantId).get());
			// Getting t2 back after t1 shows the value is captured at each submit, not once per
			// thread.
			TenantContext.setTenantId("t2");
			assertEquals("t2", ttlPool.submit(TenantContext::getTenantId).get());
		} finally {
			pool.shutdownNow();
		}
	}
}
