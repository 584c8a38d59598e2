package cn.quasario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.quasario.fixture.Caller;
import cn.quasario.fixture.Target;
import cn.quasario.info.InvokeInfo;
import cn.quasario.info.InvokeInfo.FunctionInfo;
import cn.quasario.info.InvokeInfo.FunctionType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class InvokerGrepRobotTest {

	@Test
	public void findsCallSitesInOneClass() throws Exception {
		Method call = Target.class.getMethod("call", Object.class, long.class);
		Method never = Target.class.getMethod("never");
		Constructor<?> constructor = Target.class.getConstructor(Object.class);
		Map<FunctionInfo, List<InvokeInfo>> map = new InvokerGrepRobot(Caller.class, new Method[] {call, never},
				new Constructor<?>[] {constructor}).getInvokeInfoMap();

		assertTrue(map.get(InvokeInfo.buildCommonFunctionInfo(never)).isEmpty());
		List<InvokeInfo> calls = map.get(InvokeInfo.buildCommonFunctionInfo(call));
		assertEquals(calls.toString(), 3, calls.size());
		Set<FunctionType> callingTypes = EnumSet.noneOf(FunctionType.class);
		for (InvokeInfo info : calls) {
			assertEquals(Caller.class, info.getCallingFunOwner());
			FunctionInfo callingFun = info.getCallingFun();
			callingTypes.add(callingFun.getType());
			if (callingFun.getType() == FunctionType.Static) {
				assertEquals("<clinit>", callingFun.getName());
				assertArrayEquals(new Class<?>[] {Object.class, long.class}, info.getCalledFunActuallyArgTypes());
				assertEquals(7, info.getLineNumber());
			} else if (callingFun.getType() == FunctionType.Constructor) {
				assertEquals(Caller.class.getConstructor(), callingFun.getOriginal());
				assertArrayEquals(new Class<?>[] {String.class, long.class}, info.getCalledFunActuallyArgTypes());
				assertEquals(15, info.getLineNumber());
			} else {
				assertEquals("make", callingFun.getName());
				assertArrayEquals(new Class<?>[] {String.class, long.class}, info.getCalledFunActuallyArgTypes());
				assertEquals(20, info.getLineNumber());
			}
		}
		assertEquals(3, callingTypes.size());
		List<InvokeInfo> news = map.get(InvokeInfo.buildConstructorFunctionInfo(constructor));
		assertEquals(1, news.size());
		assertEquals("make", news.get(0).getCallingFun().getName());
		assertArrayEquals(new Class<?>[] {Integer.class}, news.get(0).getCalledFunActuallyArgTypes());
		assertEquals(21, news.get(0).getLineNumber());
	}

	@Test(expected = RuntimeException.class)
	public void failsWhenTheClassFileIsNotFound() {
		new InvokerGrepRobot(Caller.class, null, null, new URLClassLoader(new URL[0], null));
	}
}
