/*
 * Base for the definition visitors, holding the shared robot they read criteria from and report
 * into.
 */
package cn.quasario.visitor.annotated;

import cn.quasario.GrepRobotInternal;
import cn.quasario.info.Annotatable;
import cn.quasario.info.AnnotationInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.commons.EmptyVisitor;

public class CommonDef{
	protected GrepRobotInternal grepClient;
	
	public CommonDef(GrepRobotInternal grepClient) {
		this.grepClient = grepClient;
	}

	/**
	 * An annotation whose name is in the robot's criterion is attached to the info, and the info
	 * is listed under that name in the given map; the annotation is then walked for nested
	 * annotations. Non-matching annotations get a visitor that ignores everything.
	 */
	static <T extends Annotatable> AnnotationVisitor grepAnnotation(GrepRobotInternal grepClient, String desc, T info, Map<String, List<T>> annotated) {
		AnnotationInfo annotationInfo = new AnnotationInfo(desc);
		if(grepClient.getAnnotationCriterion().contains(annotationInfo.getName())){
			info.getAnnotations().add(annotationInfo);
			
			// The list for an annotation name is created on first use and then shared by every
			// element that carries that annotation.
			List<T> infos = annotated.get(annotationInfo.getName());
			if(infos == null){
				infos = new ArrayList<T>();
				annotated.put(annotationInfo.getName(), infos);
			}
			
			infos.add(info);
			
			return new AnnotationDefVisitor(grepClient, annotationInfo);
		}else{
			return new EmptyVisitor();
		}
	}
}
