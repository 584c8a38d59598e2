package cn.quasario.entity.invoker;

/**
 * One entry of a method's local variable table. startLine and endLine are the numbers of the
 * labels that open and close the variable's scope, in the order the labels are visited; null for a
 * label not yet visited.
 */
public class LocalVariableSignature {

	private String name;

	private String desc;

	private String signature;

	private Integer startLine;

	private Integer endLine;

	private int index;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public Integer getStartLine() {
		return startLine;
	}

	public void setStartLine(Integer startLine) {
		this.startLine = startLine;
	}

	public Integer getEndLine() {
		return endLine;
	}

	public void setEndLine(Integer endLine) {
		this.endLine = endLine;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
