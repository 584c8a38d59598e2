/*
 * Stand-in for a class of the maker's other library, which no registry serves: only what this
 * project calls, written from its callers.
 */
package cn.quasario.asmsupport.clazz;

public class AClassFactory {

	public static AClass getProductClass(Class<?> type) {
		return new AClass(type);
	}

}
