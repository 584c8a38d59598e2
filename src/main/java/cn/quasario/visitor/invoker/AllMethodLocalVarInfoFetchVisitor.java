/*
 * Builds, for each method a class reader reports, an empty list stored in the shared map under the
 * method's name and descriptor. It then hands that list to a LocalVariableInfoFetchVisitor, which
 * fills it with the method's local variables.
 */
package cn.quasario.visitor.invoker;

import cn.quasario.entity.invoker.LocalVariableSignature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.commons.EmptyVisitor;

public class AllMethodLocalVarInfoFetchVisitor extends EmptyVisitor {

	private Map<String, List<LocalVariableSignature>> allVarSigns;

	public AllMethodLocalVarInfoFetchVisitor(
			Map<String, List<LocalVariableSignature>> allVarSigns) {
		super();
		this.allVarSigns = allVarSigns;
	}

	/**
	 * Name "foo" with descriptor "(I)V" gives the key "foo_(I)V".
	 */
	public static String getKey(String name, String desc){
		return name + "_" + desc;
	}
	

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature,
			String[] exceptions) {
		
		List<LocalVariableSignature> varSign = new ArrayList<LocalVariableSignature>();
		// A later method with the same key replaces the earlier list in the map.
		allVarSigns.put(getKey(name, desc), varSign);

		return new LocalVariableInfoFetchVisitor(varSign);

	}


}
