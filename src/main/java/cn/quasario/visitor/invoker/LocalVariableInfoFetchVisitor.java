/*
 * Records each entry of one method's local variable table as a LocalVariableSignature and appends
 * it to the list passed in. Start and end labels are stored as their position in label visit
 * order. visitLabel fills the label map and visitLocalVariable reads it, so labels must be seen
 * first; ASM's reader reports the local variable table after the code, which keeps that order.
 */
package cn.quasario.visitor.invoker;

import cn.quasario.entity.invoker.LocalVariableSignature;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.Label;
import org.objectweb.asm.commons.EmptyVisitor;

public class LocalVariableInfoFetchVisitor extends EmptyVisitor {
	
	/**
	 * Counts labels in visit order. The first label gets 0, the next 1, and so on.
	 */
	protected int labelIndex;
	
	protected Map<Label, Integer> labelIndexMap;
	
	List<LocalVariableSignature> varSigns;
	
	public LocalVariableInfoFetchVisitor(List<LocalVariableSignature> varSigns) {
		super();
		
		labelIndexMap = new HashMap<Label, Integer>();
		
		this.varSigns = varSigns;
	}
	

	@Override
	public void visitLabel(Label label) {
		labelIndexMap.put(label, labelIndex++);
	}



	@Override
	public void visitLocalVariable(String name, String desc, String signature,
			Label start, Label end, int index) {
		
		LocalVariableSignature sign = new LocalVariableSignature();
		sign.setName(name);
		sign.setDesc(desc);
		sign.setSignature(signature);
		// A label that never went through visitLabel yields null here.
		sign.setStartLabelIndex(labelIndexMap.get(start));
		sign.setEndLabelIndex(labelIndexMap.get(end));
		sign.setIndex(index);
		varSigns.add(sign);
		
	}
}
