/*
 * One type in a hierarchy tree, with the types found directly under it.
 */
package cn.quasario.info;

import java.util.ArrayList;
import java.util.List;

public class HierarchyInfo {

	private final Class<?> type;

	private final List<HierarchyInfo> children = new ArrayList<HierarchyInfo>();

	public HierarchyInfo(Class<?> type){
		this.type = type;
	}

	public Class<?> getType(){
		return type;
	}

	public List<HierarchyInfo> getChildren(){
		return children;
	}

}
