/*
 * Tests InvokerGrepRobot on the Caller fixture. The first test checks which call sites of two
 * Target methods and one Target constructor it records, with the calling function, its kind and
 * the argument types actually passed. The other tests check that construction throws when the
 * class loader cannot find the class file, and that the stream read from the loader's resource URL
 * has been closed once construction returns.
 */
package cn.quasario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.quasario.classloader.ClassLoaderInterfaceDelegate;
import cn.quasario.fixture.Caller;
import cn.quasario.fixture.Target;
import cn.quasario.info.InvokeInfo;
import cn.quasario.info.InvokeInfo.FunctionInfo;
import cn.quasario.info.InvokeInfo.FunctionType;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class InvokerGrepRobotTest {

	@Test
	public void findsCallSitesInOneClass() throws Exception {
		Method call = Target.class.getMethod("call", Object.class, long.class);
		Method never = Target.class.getMethod("never");
		Constructor<?> constructor = Target.class.getConstructor(Object.class);
		// Results are keyed by FunctionInfo built from the reflected member, so each lookup below
		// rebuilds the key with the matching buildCommonFunctionInfo or
		// buildConstructorFunctionInfo factory.
		Map<FunctionInfo, List<InvokeInfo>> map = new InvokerGrepRobot(Caller.class, new Method[] {call, never},
				new Constructor<?>[] {constructor}).getInvokeInfoMap();

		// Calling isEmpty on the lookup also requires an entry for a method with no call sites; a
		// missing key would fail with a NullPointerException instead.
		assertTrue(map.get(InvokeInfo.buildCommonFunctionInfo(never)).isEmpty());
		List<InvokeInfo> calls = map.get(InvokeInfo.buildCommonFunctionInfo(call));
		// The list itself is counted because the byLine map below keeps only one entry per source
		// line.
		assertEquals(calls.toString(), 5, calls.size());
		Map<Integer, InvokeInfo> byLine = new HashMap<Integer, InvokeInfo>();
		for (InvokeInfo info : calls) {
			assertEquals(Caller.class, info.getCallingFunOwner());
			byLine.put(info.getLineNumber(), info);
		}
		// Each key is a source line of Caller, so editing that fixture shifts these keys; the
		// static initializer shows up as <clinit> with type Static and a constructor as <init>.
		assertCall(byLine.get(7), FunctionType.Static, "<clinit>", Object.class, long.class);
		assertCall(byLine.get(17), FunctionType.Constructor, "<init>", String.class, long.class);
		assertCall(byLine.get(22), FunctionType.Method, "make", String.class, long.class);
		assertCall(byLine.get(28), FunctionType.Method, "count", Object.class, long.class);
		// The recorded argument types are those passed at the call site, such as String or
		// RuntimeException, rather than the declared Object parameter.
		assertCall(byLine.get(30), FunctionType.Method, "count", RuntimeException.class, long.class);
		List<InvokeInfo> news = map.get(InvokeInfo.buildConstructorFunctionInfo(constructor));
		assertEquals(1, news.size());
		assertEquals("make", news.get(0).getCallingFun().getName());
		// The constructor declares an Object parameter but is called with an Integer, so the
		// actual type is recorded here too.
		assertArrayEquals(new Class<?>[] {Integer.class}, news.get(0).getCalledFunActuallyArgTypes());
		assertEquals(23, news.get(0).getLineNumber());
	}

	private static void assertCall(InvokeInfo info, FunctionType type, String name, Class<?>... argTypes) {
		assertEquals(type, info.getCallingFun().getType());
		assertEquals(name, info.getCallingFun().getName());
		assertArrayEquals(argTypes, info.getCalledFunActuallyArgTypes());
	}

	@Test(expected = RuntimeException.class)
	public void failsWhenTheClassFileIsNotFound() {
		// A URLClassLoader with no URLs and a null parent reaches only bootstrap classes, so
		// Caller's class file cannot be found.
		new InvokerGrepRobot(Caller.class, null, null, new URLClassLoader(new URL[0], null));
	}

	@Test
	public void closesTheClassFile() throws Exception {
		// A one-element array lets the anonymous stream set a flag that the test method reads
		// afterwards.
		final boolean[] closed = {false};
		final URL classFile = Caller.class.getResource("Caller.class");
		// The URL keeps the real class file's address but uses a handler whose stream wraps the
		// real one and records when it is closed.
		final URL watched = new URL(null, classFile.toString(), new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) {
				return new URLConnection(url) {
					@Override
					public void connect() {
					}

					@Override
					public InputStream getInputStream() throws IOException {
						return new FilterInputStream(classFile.openStream()) {
							@Override
							public void close() throws IOException {
								closed[0] = true;
								super.close();
							}
						};
					}
				};
			}
		});
		// The delegate answers every resource name with the watched URL, so whatever file the
		// robot opens for Caller comes through the recording stream.
		new InvokerGrepRobot(Caller.class, null, null, new ClassLoaderInterfaceDelegate(Caller.class.getClassLoader()) {
			@Override
			public URL getResource(String name) {
				return watched;
			}
		});
		assertTrue(closed[0]);
	}
}
