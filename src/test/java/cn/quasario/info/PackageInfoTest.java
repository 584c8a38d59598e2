/*
 * Checks that a PackageInfo built from the fixture package records its name and exactly one
 * annotation, Deprecated, by class name.
 */
package cn.quasario.info;

import static org.junit.Assert.assertEquals;

import cn.quasario.fixture.Target;

import org.junit.Test;

public class PackageInfoTest {

	@Test
	public void recordsThePackagesRuntimeAnnotations() {
		PackageInfo info = new PackageInfo(Target.class.getPackage());

		assertEquals("cn.quasario.fixture", info.getName());
		assertEquals(1, info.getAnnotations().size());
		assertEquals(Deprecated.class.getName(), info.getAnnotations().get(0).getName());
	}
}
