package cn.quasario.visitor.invoker;

import cn.quasario.entity.invoker.LocalVariableSignature;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.Label;
import org.objectweb.asm.commons.EmptyVisitor;

public class LocalVariableInfoFetchVisitor extends EmptyVisitor {
	
	/**
	 * Counts labels in visit order, not source lines. The first label gets 0, the next 1, and so
	 * on.
	 */
	protected int lineNumber;
	
	protected Map<Label, Integer> labelLineMap;
	
	List<LocalVariableSignature> varSigns;
	
	public LocalVariableInfoFetchVisitor(List<LocalVariableSignature> varSigns) {
		super();
		
		labelLineMap = new HashMap<Label, Integer>();
		
		this.varSigns = varSigns;
	}
	

	@Override
	public void visitLabel(Label label) {
		// Labels seen again get the next number, replacing their earlier entry.
		labelLineMap.put(label, lineNumber++);
	}



	@Override
	public void visitLocalVariable(String name, String desc, String signature,
			Label start, Label end, int index) {
		
		LocalVariableSignature sign = new LocalVariableSignature();
		sign.setName(name);
		sign.setDesc(desc);
		sign.setSignature(signature);
		// Start and end resolve only for labels already passed to visitLabel. Others are absent
		// from the map.
		sign.setStartLine(labelLineMap.get(start));
		sign.setEndLine(labelLineMap.get(end));
		sign.setIndex(index);
		varSigns.add(sign);
		
	}
}
