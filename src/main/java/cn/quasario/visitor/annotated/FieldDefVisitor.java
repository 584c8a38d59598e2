/*
 * Collects the annotations on one field during an ASM class scan. An annotation whose name is in
 * the robot's criterion is attached to the FieldInfo, and the field is listed under that name in
 * the field grep's map. The annotation is then walked for nested annotations. Non-matching
 * annotations get a visitor that ignores everything.
 */
package cn.quasario.visitor.annotated;

import cn.quasario.GrepRobotInternal;
import cn.quasario.grep.annotated.FieldGrep;
import cn.quasario.info.AnnotationInfo;
import cn.quasario.info.FieldInfo;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Attribute;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.commons.EmptyVisitor;

public class FieldDefVisitor extends CommonDef implements FieldVisitor{
    
    private FieldInfo info;
    
    private FieldGrep fieldGrep;
    
    public FieldDefVisitor(GrepRobotInternal grepClient, FieldInfo info){
        super(grepClient);
        this.info = info;
        this.fieldGrep = grepClient.getFieldGrep();
    }
    

    @Override
    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
    	AnnotationInfo annotationInfo = new AnnotationInfo(desc);
		if(grepClient.getAnnotationCriterion().contains(annotationInfo.getName())){
			info.getAnnotations().add(annotationInfo);
			
			// The list for an annotation name is created on first use and then shared by every
			// field that carries that annotation.
			List<FieldInfo> infos = fieldGrep.getAnnotatedFieldMap().get(annotationInfo.getName());
			if(infos == null){
				infos = new ArrayList<FieldInfo>();
				fieldGrep.getAnnotatedFieldMap().put(annotationInfo.getName(), infos);
			}
			
			infos.add(info);
			
			return new AnnotationDefVisitor(grepClient, annotationInfo);
		}else{
			return new EmptyVisitor();
		}
    }

    @Override
    public void visitAttribute(Attribute attr) {

    }

    @Override
    public void visitEnd() {

    }
}
