package cn.quasario.visitor.invoker;

import cn.quasario.entity.invoker.LocalVariableSignature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Follows the operand stack through a method body, one entry a value (long and double too), top
 * last, so that a subclass sees the types on the stack and the source line at each instruction.
 * Labels are numbered as the first pass numbered them, so the local variable table that pass
 * gathered tells the declared type of a slot at each point.
 */
public class StackLocalMethodVisitor extends LocalVariableInfoFetchVisitor implements Opcodes {

	private static final Type OBJECT = Type.getObjectType("java/lang/Object");

	private static final Type[] KINDS = {Type.INT_TYPE, Type.LONG_TYPE, Type.FLOAT_TYPE, Type.DOUBLE_TYPE};

	/**
	 * What IALOAD to SALOAD push when the array's own type is not known.
	 */
	private static final Type[] ARRAY_ELEMENTS = {Type.INT_TYPE, Type.LONG_TYPE, Type.FLOAT_TYPE,
			Type.DOUBLE_TYPE, OBJECT, Type.BYTE_TYPE, Type.CHAR_TYPE, Type.SHORT_TYPE};

	/**
	 * What I2L to I2S push.
	 */
	private static final Type[] CONVERSIONS = {Type.LONG_TYPE, Type.FLOAT_TYPE, Type.DOUBLE_TYPE,
			Type.INT_TYPE, Type.FLOAT_TYPE, Type.DOUBLE_TYPE, Type.INT_TYPE, Type.LONG_TYPE, Type.DOUBLE_TYPE,
			Type.INT_TYPE, Type.LONG_TYPE, Type.FLOAT_TYPE, Type.BYTE_TYPE, Type.CHAR_TYPE, Type.SHORT_TYPE};

	protected List<Type> stack = new ArrayList<Type>();

	protected int currentLineNumber;

	private List<LocalVariableSignature> localVariables;

	/**
	 * The type last stored in each slot, starting with this and the arguments.
	 */
	private Map<Integer, Type> locals = new HashMap<Integer, Type>();

	/**
	 * The stack at each jump target and exception handler.
	 */
	private Map<Label, List<Type>> labelStacks = new HashMap<Label, List<Type>>();

	public StackLocalMethodVisitor(String desc, int access, Type owner, List<LocalVariableSignature> localVariables) {
		super(new ArrayList<LocalVariableSignature>());
		this.localVariables = localVariables;
		int slot = 0;
		if ((access & ACC_STATIC) == 0) {
			locals.put(slot++, owner);
		}
		for (Type arg : Type.getArgumentTypes(desc)) {
			locals.put(slot, arg);
			slot += arg.getSize();
		}
	}

	private void push(Type type) {
		stack.add(type);
	}

	/**
	 * Pops count values and returns the deepest of them.
	 */
	private Type pop(int count) {
		Type type = null;
		for (int i = 0; i < count; i++) {
			type = stack.remove(stack.size() - 1);
		}
		return type;
	}

	/**
	 * How many values, from the skip-th below the top down, fill the given number of words.
	 */
	private int values(int words, int skip) {
		int count = 0;
		for (int i = stack.size() - 1 - skip; words > 0; i--, count++) {
			words -= stack.get(i).getSize();
		}
		return count;
	}

	/**
	 * Copies the values that fill the top words under the values that fill the next under words.
	 */
	private void dup(int words, int under) {
		int top = values(words, 0);
		int below = values(under, top);
		stack.addAll(stack.size() - top - below, new ArrayList<Type>(stack.subList(stack.size() - top, stack.size())));
	}

	private Type localType(int var) {
		int position = labelIndex - 1;
		if (localVariables != null) {
			for (LocalVariableSignature sign : localVariables) {
				if (sign.getIndex() == var && sign.getStartLabelIndex() != null && sign.getEndLabelIndex() != null
						&& sign.getStartLabelIndex() <= position && position < sign.getEndLabelIndex()) {
					return Type.getType(sign.getDesc());
				}
			}
		}
		return locals.get(var);
	}

	@Override
	public void visitInsn(int opcode) {
		if (opcode == ACONST_NULL) {
			push(OBJECT);
		} else if (opcode >= ICONST_M1 && opcode <= ICONST_5) {
			push(Type.INT_TYPE);
		} else if (opcode == LCONST_0 || opcode == LCONST_1) {
			push(Type.LONG_TYPE);
		} else if (opcode >= FCONST_0 && opcode <= FCONST_2) {
			push(Type.FLOAT_TYPE);
		} else if (opcode == DCONST_0 || opcode == DCONST_1) {
			push(Type.DOUBLE_TYPE);
		} else if (opcode >= IALOAD && opcode <= SALOAD) {
			pop(1);
			Type array = pop(1);
			push(array.getSort() == Type.ARRAY ? Type.getType(array.getDescriptor().substring(1)) : ARRAY_ELEMENTS[opcode - IALOAD]);
		} else if (opcode >= IASTORE && opcode <= SASTORE) {
			pop(3);
		} else if (opcode == POP || opcode == POP2) {
			pop(values(opcode == POP ? 1 : 2, 0));
		} else if (opcode >= DUP && opcode <= DUP_X2) {
			dup(1, opcode - DUP);
		} else if (opcode >= DUP2 && opcode <= DUP2_X2) {
			dup(2, opcode - DUP2);
		} else if (opcode == SWAP) {
			stack.add(stack.size() - 2, pop(1));
		} else if (opcode >= IADD && opcode <= DREM) {
			pop(2);
			push(KINDS[(opcode - IADD) % 4]);
		} else if (opcode >= INEG && opcode <= DNEG) {
			pop(1);
			push(KINDS[opcode - INEG]);
		} else if (opcode >= ISHL && opcode <= LXOR) {
			pop(2);
			push(KINDS[(opcode - ISHL) % 2]);
		} else if (opcode >= I2L && opcode <= I2S) {
			pop(1);
			push(CONVERSIONS[opcode - I2L]);
		} else if (opcode >= LCMP && opcode <= DCMPG) {
			pop(2);
			push(Type.INT_TYPE);
		} else if (opcode == ARRAYLENGTH) {
			pop(1);
			push(Type.INT_TYPE);
		} else if ((opcode >= IRETURN && opcode <= ARETURN) || opcode == ATHROW || opcode == MONITORENTER
				|| opcode == MONITOREXIT) {
			pop(1);
		}
	}

	@Override
	public void visitIntInsn(int opcode, int operand) {
		if (opcode == NEWARRAY) {
			pop(1);
			push(Type.getType("[" + "ZCFDBSIJ".charAt(operand - T_BOOLEAN)));
		} else {
			push(Type.INT_TYPE);
		}
	}

	@Override
	public void visitVarInsn(int opcode, int var) {
		if (opcode >= ILOAD && opcode <= ALOAD) {
			Type type = localType(var);
			push(type != null ? type : ARRAY_ELEMENTS[opcode - ILOAD]);
		} else if (opcode >= ISTORE && opcode <= ASTORE) {
			locals.put(var, pop(1));
		}
	}

	@Override
	public void visitTypeInsn(int opcode, String type) {
		Type objectType = Type.getObjectType(type);
		if (opcode == NEW) {
			push(objectType);
		} else if (opcode == ANEWARRAY) {
			pop(1);
			push(Type.getType("[" + objectType.getDescriptor()));
		} else {
			pop(1);
			push(opcode == CHECKCAST ? objectType : Type.INT_TYPE);
		}
	}

	@Override
	public void visitFieldInsn(int opcode, String owner, String name, String desc) {
		if (opcode == PUTSTATIC) {
			pop(1);
		} else if (opcode == PUTFIELD) {
			pop(2);
		} else {
			if (opcode == GETFIELD) {
				pop(1);
			}
			push(Type.getType(desc));
		}
	}

	@Override
	public void visitMethodInsn(int opcode, String owner, String name, String desc) {
		pop(Type.getArgumentTypes(desc).length + (opcode == INVOKESTATIC ? 0 : 1));
		Type returnType = Type.getReturnType(desc);
		if (returnType.getSort() != Type.VOID) {
			push(returnType);
		}
	}

	@Override
	public void visitJumpInsn(int opcode, Label label) {
		if (opcode >= IFEQ && opcode <= IFLE || opcode == IFNULL || opcode == IFNONNULL) {
			pop(1);
		} else if (opcode >= IF_ICMPEQ && opcode <= IF_ACMPNE) {
			pop(2);
		}
		labelStacks.put(label, new ArrayList<Type>(stack));
	}

	@Override
	public void visitLdcInsn(Object cst) {
		if (cst instanceof Integer) {
			push(Type.INT_TYPE);
		} else if (cst instanceof Long) {
			push(Type.LONG_TYPE);
		} else if (cst instanceof Float) {
			push(Type.FLOAT_TYPE);
		} else if (cst instanceof Double) {
			push(Type.DOUBLE_TYPE);
		} else if (cst instanceof String) {
			push(Type.getObjectType("java/lang/String"));
		} else {
			push(Type.getObjectType("java/lang/Class"));
		}
	}

	@Override
	public void visitTableSwitchInsn(int min, int max, Label dflt, Label[] labels) {
		visitLookupSwitchInsn(dflt, null, labels);
	}

	@Override
	public void visitLookupSwitchInsn(Label dflt, int[] keys, Label[] labels) {
		pop(1);
		labelStacks.put(dflt, new ArrayList<Type>(stack));
		for (Label label : labels) {
			labelStacks.put(label, new ArrayList<Type>(stack));
		}
	}

	@Override
	public void visitMultiANewArrayInsn(String desc, int dims) {
		pop(dims);
		push(Type.getType(desc));
	}

	/**
	 * A handler starts with the caught type alone on the stack, Throwable for finally.
	 */
	@Override
	public void visitTryCatchBlock(Label start, Label end, Label handler, String type) {
		List<Type> handlerStack = new ArrayList<Type>();
		handlerStack.add(Type.getObjectType(type == null ? "java/lang/Throwable" : type));
		labelStacks.put(handler, handlerStack);
	}

	/**
	 * At a jump target the stack is the one the jump came with, so code after GOTO, a return or a
	 * throw starts from the right stack.
	 */
	@Override
	public void visitLabel(Label label) {
		super.visitLabel(label);
		List<Type> labelStack = labelStacks.get(label);
		if (labelStack != null) {
			stack = new ArrayList<Type>(labelStack);
		}
	}

	@Override
	public void visitLineNumber(int line, Label start) {
		currentLineNumber = line;
	}

	/**
	 * The table was gathered by the first pass.
	 */
	@Override
	public void visitLocalVariable(String name, String desc, String signature, Label start, Label end, int index) {
	}

}
