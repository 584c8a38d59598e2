/*
 * Walks the values of one recorded annotation to find annotations nested inside it. A nested
 * annotation whose name is in the robot's criterion is added to the outer annotation. The outer
 * annotation is then indexed under the nested name in the annotation grep's map, and the nested
 * one is visited in turn. Other nested annotations are swallowed.
 */
package cn.quasario.visitor.annotated;

import cn.quasario.GrepRobotInternal;
import cn.quasario.grep.annotated.AnnotationGrep;
import cn.quasario.info.AnnotationInfo;

import org.objectweb.asm.AnnotationVisitor;

public class AnnotationDefVisitor extends CommonDef implements AnnotationVisitor{
	private AnnotationInfo info;
	private AnnotationGrep annotationGrep;
    
    public AnnotationDefVisitor(GrepRobotInternal grepClient, AnnotationInfo info) {
    	super(grepClient);
        this.info = info;
        annotationGrep = grepClient.getAnnotationGrep();
    }

    /**
     * Plain and enum values are ignored, because only nested annotations are recorded here.
     */
    @Override
    public void visit(String name, Object value) {

    }

    @Override
    public void visitEnum(String name, String desc, String value) {

    }

    @Override
    public AnnotationVisitor visitAnnotation(String name, String desc) {
        return grepAnnotation(grepClient, desc, info, annotationGrep.getAnnotatedAnnotationMap());
    }

    /**
     * Returning null tells ASM to skip the array's elements, so annotations inside arrays are not
     * found.
     */
    @Override
    public AnnotationVisitor visitArray(String name) {
        return null;
    }

    @Override
    public void visitEnd() {

    }
}
