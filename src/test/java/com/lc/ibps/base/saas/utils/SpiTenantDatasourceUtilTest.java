/*
 * Tests how SpiTenantDatasourceUtil picks a provider from those listed for ServiceLoader. A
 * default provider wins even when a non-default one comes first, and a missing default either
 * throws IllegalStateException or yields null. The static helpers then answer through the chosen
 * provider. Each test writes its own services file and installs a context class loader that
 * returns only that file, and the previous loader is restored afterwards.
 */
package com.lc.ibps.base.saas.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.entity.IResult;
import com.lc.ibps.base.saas.example.ExampleTenantDatasourceService;
import com.lc.ibps.base.saas.spi.SpiTenantDatasourceService;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpiTenantDatasourceUtilTest {

	private static final String SERVICES = "META-INF/services/" + SpiTenantDatasourceService.class.getName();

	@TempDir
	Path dir;

	/**
	 * Captured when the test instance is built, before any test swaps in its own loader.
	 */
	private final ClassLoader original = Thread.currentThread().getContextClassLoader();

	@AfterEach
	void restoreLoader() {
		Thread.currentThread().setContextClassLoader(original);
	}

	/**
	 * 让 ServiceLoader 只看到本用例列出的实现
	 */
	private void providers(Class<?>... classes) throws IOException {
		List<String> names = new ArrayList<>();
		for (Class<?> clazz : classes) {
			names.add(clazz.getName());
		}
		// The file lists one class name per line, the format ServiceLoader reads.
		URL file = Files.write(dir.resolve("services"), names).toUri().toURL();
		// Only the services resource is redirected; every other lookup goes to the original
		// loader, which still loads the provider classes themselves.
		Thread.currentThread().setContextClassLoader(new ClassLoader(original) {
			@Override
			public Enumeration<URL> getResources(String name) throws IOException {
				return SERVICES.equals(name) ? Collections.enumeration(List.of(file)) : super.getResources(name);
			}
		});
	}

	@Test
	void defaultProviderIsChosenOverEarlierNonDefault() throws IOException {
		// The non-default provider is listed first, so the result shows selection by the default
		// flag rather than by list order.
		providers(NonDefaultProvider.class, DefaultProvider.class);
		assertInstanceOf(DefaultProvider.class, SpiTenantDatasourceUtil.loadDefault());
	}

	@Test
	void noDefaultProviderThrowsOrReturnsNull() throws IOException {
		// An empty list and a list without a default fail the same way: loadDefault() throws and
		// loadDefault(false) returns null.
		providers();
		assertThrows(IllegalStateException.class, SpiTenantDatasourceUtil::loadDefault);
		assertNull(SpiTenantDatasourceUtil.loadDefault(false));

		providers(NonDefaultProvider.class);
		assertThrows(IllegalStateException.class, SpiTenantDatasourceUtil::loadDefault);
		assertNull(SpiTenantDatasourceUtil.loadDefault(false));
	}

	@Test
	void staticHelpersAnswerThroughChosenProvider() throws IOException {
		providers(NonDefaultProvider.class, DefaultProvider.class);
		IResult<List<String>> result = SpiTenantDatasourceUtil.requestTenantDatasources();
		assertEquals(List.of("ds1", "ds2"), result.getData());
		assertTrue(SpiTenantDatasourceUtil.isAuth("ds2"));
		assertFalse(SpiTenantDatasourceUtil.isAuth("other"));
		// isAuth with a given result checks only that result's data, so other passes here although
		// the chosen provider's own list rejected it above.
		IResult<List<String>> given = () -> List.of("other");
		assertTrue(SpiTenantDatasourceUtil.isAuth(given, "other"));
		assertFalse(SpiTenantDatasourceUtil.isAuth(given, "ds1"));
	}

	/**
	 * Counts as default through the inherited isDefault, which the first test relies on, and
	 * returns fixed aliases.
	 */
	public static class DefaultProvider extends ExampleTenantDatasourceService {
		@Override
		protected List<String> datasources() {
			return List.of("ds1", "ds2");
		}
	}

	/**
	 * Returns false from isDefault and a different list, so the tests can tell which provider
	 * answered.
	 */
	public static class NonDefaultProvider extends DefaultProvider {
		@Override
		public boolean isDefault() {
			return false;
		}

		@Override
		protected List<String> datasources() {
			return List.of("other");
		}
	}
}
