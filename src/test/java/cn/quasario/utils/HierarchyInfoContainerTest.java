/*
 * Checks HierarchyInfoContainer with Number and CharSequence as roots: Integer and String are
 * added under the root they derive from, and getExcept returns the root nodes keyed by class.
 */
package cn.quasario.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.quasario.info.HierarchyInfo;

import java.util.Map;

import org.junit.Test;

public class HierarchyInfoContainerTest {

	@Test
	public void linksAddedClassesUnderTheirDirectParents() {
		HierarchyInfoContainer container = new HierarchyInfoContainer(Number.class, CharSequence.class);
		container.analyzeAndAdd(Integer.class);
		container.analyzeAndAdd(String.class);
		// Thread derives from neither root, so it adds no root and no child.
		container.analyzeAndAdd(Thread.class);

		Map<Class<?>, HierarchyInfo> roots = container.getExcept();
		assertEquals(2, roots.size());
		HierarchyInfo number = roots.get(Number.class);
		assertEquals(1, number.getChildren().size());
		assertEquals(Integer.class, number.getChildren().get(0).getType());
		// No subclass of Integer is added, so its own child list stays empty.
		assertTrue(number.getChildren().get(0).getChildren().isEmpty());
		assertEquals(String.class, roots.get(CharSequence.class).getChildren().get(0).getType());
	}
}
