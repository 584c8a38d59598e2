/*
 * Builds type trees under a set of root types. Classes passed to analyzeAndAdd are kept only when
 * they are assignable to some root. Before returning the roots, getExcept links every kept type to
 * its direct subtypes.
 */
package cn.quasario.utils;

import cn.quasario.info.HierarchyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class HierarchyInfoContainer {
	private Map<Class<?>, HierarchyInfo> except;
	
	private Map<Class<?>, HierarchyInfo> all;
	
	
	public HierarchyInfoContainer(List<Class<?>> exceptFind){
		this(exceptFind == null ? new Class[0] : exceptFind.toArray(new Class[exceptFind.size()]));
	}
	
	public HierarchyInfoContainer(Class<?>...exceptFind){
		if(exceptFind == null) exceptFind = new Class[]{};
		except = new HashMap<Class<?>, HierarchyInfo>();
		for(Class<?> e : exceptFind){
			except.put(e, new HierarchyInfo(e));
		}
		// The map copy shares the root HierarchyInfo objects, so children linked in linkChildren
		// are visible through except.
		all = new HashMap<Class<?>, HierarchyInfo>(except);
	}
	
	/**
	 * A class is added once even when several roots match it; classes unrelated to every root are
	 * ignored.
	 */
	public void analyzeAndAdd(Class<?> clazz){
		for(Class<?> e : except.keySet()){
			if(!all.containsKey(clazz) && e.isAssignableFrom(clazz)){
				all.put(clazz, new HierarchyInfo(clazz));
			}
		}
	}

	public Map<Class<?>, HierarchyInfo> getExcept(){
		linkChildren();
		return except;
	}
	
	/**
	 * Each unordered pair is compared once and the direct subtype is attached to its supertype, so
	 * Integer goes under Number; a type whose intermediate supertype was never kept gets no
	 * parent.
	 */
	private void linkChildren(){
		List<HierarchyInfo> allHierarchyInfoList = new ArrayList<HierarchyInfo>(all.values());

		for(int i = 0; i < allHierarchyInfoList.size(); i++){
			final HierarchyInfo c1 = allHierarchyInfoList.get(i);
			for(int j = i + 1; j < allHierarchyInfoList.size(); j++){
				final HierarchyInfo c2 = allHierarchyInfoList.get(j);
				if(isDirectChildOfClass(c2.getType(), c1.getType())){
					c1.getChildren().add(c2);
				}else if(isDirectChildOfClass(c1.getType(), c2.getType())){
					c2.getChildren().add(c1);
				}
			}
		}
	}
	
	/**
	 * Direct means listed in getInterfaces for an interface parent, or equal to getSuperclass for
	 * a class parent; an interface never counts as a direct child of a class.
	 */
	private boolean isDirectChildOfClass(Class<?> child, Class<?> parent){
		if(parent.isInterface()){
			Class<?>[] interfaces = child.getInterfaces();
			if(ArrayUtils.isNotEmpty(interfaces)){
				for(Class<?> cInters : interfaces){
					if(cInters.equals(parent)){
						return true;
					}
				}
			}
		}else{
			if(child.isInterface()){
				return false;
			}
			final Class<?> sup = child.getSuperclass();
			if(parent.equals(sup)){
				return true;
			}
		}
		return false;
	}
}
