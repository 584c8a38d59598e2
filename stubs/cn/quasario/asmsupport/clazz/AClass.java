/*
 * Stand-in for a class of the maker's other library, which no registry serves: only what this
 * project calls, written from its callers.
 */
package cn.quasario.asmsupport.clazz;

public class AClass {

	private final Class<?> type;

	AClass(Class<?> type) {
		this.type = type;
	}

	/**
	 * True when this class is the other's class, or extends or implements it.
	 */
	public boolean isChildOrEqual(AClass other) {
		return other.type.isAssignableFrom(type);
	}

}
