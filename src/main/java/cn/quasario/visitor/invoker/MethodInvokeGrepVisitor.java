/*
 * Scans one calling method's call instructions for calls to a given list of target functions,
 * using the operand stack types and line number kept by StackLocalMethodVisitor. A call matches
 * when its name and descriptor equal a target's and its owner class is that target's declaring
 * class or a subclass of it. For each match, the types on the stack are turned into the argument
 * classes actually passed. These are stored, with the caller and the line, as an InvokeInfo in the
 * shared map under that target.
 */
package cn.quasario.visitor.invoker;

import cn.quasario.asmsupport.clazz.AClass;
import cn.quasario.asmsupport.clazz.AClassFactory;
import cn.quasario.entity.invoker.LocalVariableSignature;
import cn.quasario.info.InvokeInfo;
import cn.quasario.info.InvokeInfo.FunctionInfo;
import cn.quasario.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.objectweb.asm.Type;

public class MethodInvokeGrepVisitor extends StackLocalMethodVisitor {
	
	private static final Log LOG = LogFactory.getLog(MethodInvokeGrepVisitor.class);

	private List<FunctionInfo> calledFuns;
	
	/**
	 * Hold the name, descriptor and declaring class of calledFuns at the same index, so
	 * visitMethodInsn compares them by position.
	 */
	private String[] calledFunNames;
	
	private String[] calledFunDescs;
	
	private Class<?>[] calledFunOwners;
	
	private Type callingFunOwner;
	
	/**
	 * Stays null if the constructor cannot resolve the caller by reflection; records are still
	 * built with it.
	 */
	private FunctionInfo callingFun;

	// key => called method , value => invoke information.
	private Map<FunctionInfo, List<InvokeInfo>> invokeInfos;
	
	private ClassLoader classLoader;
	
	public MethodInvokeGrepVisitor(int callingFunModifier, String callingFunName, 
			String callingFunDesc, Type callingFunOwner, List<LocalVariableSignature> callingFunLocVarSigns,
			
			List<FunctionInfo> calledFuns,  Map<FunctionInfo, List<InvokeInfo>> invokeInfoMap, 
			ClassLoader classLoader) {

		super(callingFunDesc, callingFunModifier, callingFunOwner, callingFunLocVarSigns);

		this.calledFuns = calledFuns;

		this.classLoader = classLoader;
		
		this.calledFunNames = new String[calledFuns.size()];
		this.calledFunDescs = new String[calledFuns.size()];
		this.calledFunOwners = new Class[calledFuns.size()];
		int len = calledFuns.size();
		for (int i = 0; i < len ; i++) {
			FunctionInfo calledFun = calledFuns.get(i);
			calledFunNames[i] =  calledFun.getName();
			calledFunDescs[i] = calledFun.getDescription();
			calledFunOwners[i] = calledFun.getDeclaringClass();
		}

		this.callingFunOwner = callingFunOwner;

		this.invokeInfos = invokeInfoMap;
		
		try{
			try{
			    // A static initializer has no reflective member, so it is described from its class
			    // alone; constructors and plain methods are looked up by descriptor.
			    if(callingFunName.equals("<init>")){
				callingFun = InvokeInfo.buildConstructorFunctionInfo(CommonUtils.reflect2Constructor(callingFunOwner.getDescriptor(), callingFunDesc, classLoader));
			    }else if(callingFunName.equals("<clinit>")){
			    	Class<?> callingFunOwnerCls = CommonUtils.forName(callingFunOwner.getDescriptor(), true, classLoader);
			    	callingFun = InvokeInfo.buildStaticFunctionInfo(callingFunOwnerCls);
			    }else{	
			    	callingFun = InvokeInfo.buildCommonFunctionInfo(CommonUtils.reflect2Method(callingFunOwner.getDescriptor(), callingFunName, callingFunDesc, classLoader));
			    }
			}catch(Exception e){
			    LOG.error("cannot get method : " + callingFunName + " cause by : " + e.getMessage());			
			}
		}catch(Exception e){
		    LOG.error("cannot load class : " + callingFunOwner + " cause by : " + e.getMessage());
		}
		
	}

	@Override
	public void visitMethodInsn(int opcode, String owner, String name,
			String desc) {

		int len = calledFuns.size();
		for(int idx=0; idx < len; idx++){
			
			String calledFunDesc = calledFunDescs[idx];
			String calledFunName = calledFunNames[idx];
			Class<?> calledFunOwner = calledFunOwners[idx];
			FunctionInfo calledFun = calledFuns.get(idx);
			// Name and descriptor alone could match unrelated classes, so the owner check below
			// narrows the match.
			if (desc.equals(calledFunDesc) && name.equals(calledFunName)) {
				
				try{
					AClass ownerClass = AClassFactory.getProductClass(CommonUtils.forName(
							owner.replace("/", "."), true, classLoader));
					AClass calledFunOwnerClass = AClassFactory.getProductClass(calledFunOwner);
				
					if(ownerClass.isChildOrEqual(calledFunOwnerClass)){//owner is the declaring class or a subclass of it
						
						int argumentsSize = calledFun.getParameterTypes().length;
						List<Type> allTypeInStack = new ArrayList<Type>();
					
						// Reads one stack entry per parameter from the top down, so index 0 holds
						// the last argument.
						for(int i=0; i<argumentsSize; i++){
							allTypeInStack.add(stack.get(stack.size() - 1 -i));
						}
						Class<?>[] argumentActuallyTypes = new Class[argumentsSize];
						
						// Restores declaration order. For (int, String), allTypeInStack is
						// [String, int]: i=2 puts int at slot 0 and i=1 puts String at slot 1.
						for(int i = argumentsSize; i > 0 ; i--){
							
							Type typeInStack = allTypeInStack.get(i -1);
							Class<?> argCls = null;
							
							// Primitives map straight to their classes, arrays load by descriptor
							// and other references by class name.
							switch(typeInStack.getSort()){
							case Type.ARRAY:
								argCls = CommonUtils.forName(typeInStack.getDescriptor(), true, classLoader);
								break;
							case Type.BOOLEAN:
								argCls = boolean.class;
								break;
							case Type.BYTE:
								argCls = byte.class;
								break;
							case Type.CHAR:
								argCls = char.class;
								break;
							case Type.DOUBLE:
								argCls = double.class;
								break;
							case Type.FLOAT:
								argCls = float.class;
								break;
							case Type.INT:
								argCls = int.class;
								break;
							case Type.LONG:
								argCls = long.class;
								break;
							case Type.SHORT:
								argCls = short.class;
								break;
							default:
								argCls = CommonUtils.forName(typeInStack.getClassName(), true, classLoader);
								break;
							}
							
							argumentActuallyTypes[argumentsSize - i] = argCls;
						}
						
						InvokeInfo invokeInfo = 
								new InvokeInfo(
										CommonUtils.forName(callingFunOwner.getClassName(),true, classLoader), 
										callingFun, calledFun, argumentActuallyTypes, 
										currentLineNumber);
						// invokeInfoMap must already hold a list for each target, or this add
						// fails and is logged below.
						invokeInfos.get(calledFun).add(invokeInfo);
						
					}
				}catch(Throwable e){
					LOG.warn("error when extart method invoke information : " + calledFun + " cause by : " + e.getMessage(), e);
				}
			}
			
		}

		// The superclass gets the instruction only after the scan, so the reads above see the
		// stack as it was before the call.
		super.visitMethodInsn(opcode, owner, name, desc);

	}

	
}
