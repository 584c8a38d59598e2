/*
 * Runs one scan of the fixture package in @BeforeClass, with two annotations, one method, one
 * constructor, one parent class and a name filter, and then checks each query against that shared
 * result. Two tests build their own robot over a temp folder loader with excludeParent set, to
 * check root exclusion and unreadable classes. The expected counts depend on the fixture classes.
 */
package cn.quasario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.quasario.fixture.Caller;
import cn.quasario.fixture.Marker;
import cn.quasario.fixture.Tag;
import cn.quasario.fixture.Target;
import cn.quasario.info.AnnotationInfo;
import cn.quasario.info.ClassInfo;
import cn.quasario.info.FieldInfo;
import cn.quasario.info.HierarchyInfo;
import cn.quasario.info.InvokeInfo;
import cn.quasario.info.MethodInfo;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GrepRobotTest {

	/**
	 * Used by the filter, so the shared scan reads only fixture classes and its counts do not
	 * depend on the rest of the classpath.
	 */
	private static final String FIXTURE = "cn.quasario.fixture.";

	private static Method call;

	private static Constructor<?> constructor;

	/**
	 * Static so that one startup serves every test; the tests only read from it.
	 */
	private static GrepRobot robot;

	/**
	 * A new folder for each test, removed afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void scanFixtures() throws Exception {
		// Both the method and the constructor must be registered before startup, because their
		// call-site lists are created at registration.
		call = Target.class.getMethod("call", Object.class, long.class);
		constructor = Target.class.getConstructor(Object.class);
		robot = new GrepRobot();
		robot.addAnnotation(Marker.class);
		robot.addAnnotation(Tag.class);
		robot.addCalledMethod(call);
		robot.addCalledConstructor(constructor);
		robot.addParentClass(Target.class);
		// The qualified name keeps the robot's Test apart from the imported JUnit annotation.
		robot.setClassNameFilter(new cn.quasario.Test<String>() {
			public boolean test(String name) {
				return name.startsWith(FIXTURE);
			}
		});
		robot.startup();
	}

	@Test
	public void findsAnnotatedClasses() {
		List<ClassInfo> classes = robot.findAnnotatedClasses(Marker.class);
		assertEquals(1, classes.size());
		assertEquals(Target.class.getName(), classes.get(0).getName());
		// Tag's classes are read from the raw map, which is keyed by annotation class name.
		assertEquals(Caller.class.getName(), robot.getAnnotatedClassMap().get(Tag.class.getName()).get(0).getName());
	}

	@Test
	public void findsAnnotatedMethods() {
		List<MethodInfo> methods = robot.findAnnotatedMethods(Marker.class);
		assertEquals(1, methods.size());
		assertEquals("make", methods.get(0).getName());
		// The descriptor of make(boolean, String, String), which returns a Target.
		assertEquals("(ZLjava/lang/String;Ljava/lang/String;)Lcn/quasario/fixture/Target;", methods.get(0).getDesc());
		assertEquals(Caller.class.getName(), methods.get(0).getDeclaringClass().getName());
		assertEquals(methods, robot.getAnnotatedMethodInfoMap().get(Marker.class.getName()));
	}

	@Test
	public void findsAnnotatedFields() {
		List<FieldInfo> fields = robot.findAnnotatedFields(Marker.class);
		assertEquals(1, fields.size());
		assertEquals("field", fields.get(0).getName());
		assertEquals(Caller.class.getName(), fields.get(0).getDeclaringClass().getName());
		assertEquals(fields, robot.getAnnotatedFieldMap().get(Marker.class.getName()));
	}

	@Test
	public void findsAnnotationsInsideAnnotations() {
		List<AnnotationInfo> annotations = robot.findAnnotatedAnnotations(Marker.class);
		assertEquals(1, annotations.size());
		assertEquals(Tag.class.getName(), annotations.get(0).getName());
		// The Tag entry carries Marker as its first nested annotation.
		assertEquals(Marker.class.getName(), annotations.get(0).getAnnotations().get(0).getName());
		assertEquals(annotations, robot.getAnnotatedAnnotationMap().get(Marker.class.getName()));
	}

	@Test
	public void readsOnlyTheClassesTheFilterTakes() {
		assertNotNull(robot.getClassGrep().getCacheClassInfo(Caller.class.getName()));
		// The test class is outside the filter prefix, so it is never read or cached.
		assertNull(robot.getClassGrep().getCacheClassInfo(GrepRobotTest.class.getName()));
	}

	@Test
	public void excludesWhatTheParentLoaderReaches() throws Exception {
		GrepRobot own = new GrepRobot();
		// The child loader reaches only a folder holding Target's class. Its parent is the test
		// loader, so excludeParent removes every other root: Target is read and Caller is not.
		own.setClassLoader(loaderOver(copyOf(Target.class)));
		own.setExcludeParent(true);
		own.addAnnotation(Tag.class);
		own.startup();

		assertTrue(own.isExcludeParent());
		assertNotNull(own.getClassGrep().getCacheClassInfo(Target.class.getName()));
		assertNull(own.getClassGrep().getCacheClassInfo(Caller.class.getName()));
		// Caller, the Tag-annotated class, was not read, and the query returns null rather than an
		// empty list.
		assertNull(own.findAnnotatedClasses(Tag.class));
	}

	@Test
	public void listsClassesThatCannotBeReadAndGoesOn() throws Exception {
		File dir = copyOf(Target.class);
		// An empty file with a .class name cannot be parsed, so it should end up in the not-loaded
		// list while Target is still scanned.
		assertTrue(new File(dir, "cn/quasario/fixture/Broken.class").createNewFile());
		GrepRobot own = new GrepRobot();
		own.setClassLoader(loaderOver(dir));
		own.setExcludeParent(true);
		own.addAnnotation(Marker.class);
		own.startup();

		assertEquals(Arrays.asList(FIXTURE + "Broken"), own.getNotLoadedClass());
		assertEquals(Target.class.getName(), own.findAnnotatedClasses(Marker.class).get(0).getName());
	}

	@Test
	public void findsMethodCallSites() {
		assertEquals(Arrays.asList(call), robot.getCalledMethods());
		List<InvokeInfo> calls = robot.getInvokeInfos(call);
		// Five calls in Caller, each with long as the actual type of its second argument.
		assertEquals(5, calls.size());
		for (InvokeInfo info : calls) {
			assertEquals(Caller.class, info.getCallingFunOwner());
			assertEquals(long.class, info.getCalledFunActuallyArgTypes()[1]);
		}
	}

	@Test
	public void findsConstructorCallSites() {
		assertEquals(Arrays.asList(constructor), robot.getCalledConstructor());
		List<InvokeInfo> calls = robot.getInvokeInfos(constructor);
		assertEquals(2, calls.size());
		// Compared as a set, so the check does not depend on the order in which the two classes
		// are read.
		assertEquals(new HashSet<Class<?>>(Arrays.asList(Caller.class, Target.Special.class)),
				new HashSet<Class<?>>(Arrays.asList(calls.get(0).getCallingFunOwner(), calls.get(1).getCallingFunOwner())));
	}

	@Test
	public void buildsTheSubclassHierarchy() {
		assertEquals(Arrays.asList(Target.class), robot.getAllParentClasses());
		HierarchyInfo target = robot.getHierarchyChild(Target.class);
		// Target has one direct child, Special, with Deeper under Special.
		assertEquals(1, target.getChildren().size());
		HierarchyInfo special = target.getChildren().get(0);
		assertEquals(Target.Special.class, special.getType());
		assertEquals(Target.Deeper.class, special.getChildren().get(0).getType());
	}

	/**
	 * A folder holding a copy of the class file, under its package path.
	 */
	private File copyOf(Class<?> type) throws Exception {
		String path = type.getName().replace('.', '/') + ".class";
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		// The copy keeps the package path under the folder root, so a loader over that root finds
		// the class by its name.
		InputStream in = type.getClassLoader().getResourceAsStream(path);
		try {
			Files.copy(in, file.toPath());
		} finally {
			in.close();
		}
		return folder.getRoot();
	}

	private URLClassLoader loaderOver(File dir) throws Exception {
		// The test loader is the parent, so the fixture annotations still resolve and
		// excludeParent has a parent to subtract.
		return new URLClassLoader(new URL[] {dir.toURI().toURL()}, getClass().getClassLoader());
	}
}
