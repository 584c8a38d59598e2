package cn.quasario.entity.invoker;

/**
 * One entry of a method's local variable table. startLabelIndex and endLabelIndex are the numbers
 * of the labels that open and close the variable's scope, in the order the labels are visited; null
 * for a label not yet visited.
 */
public class LocalVariableSignature {

	private String name;

	private String desc;

	private String signature;

	private Integer startLabelIndex;

	private Integer endLabelIndex;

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

	public Integer getStartLabelIndex() {
		return startLabelIndex;
	}

	public void setStartLabelIndex(Integer startLabelIndex) {
		this.startLabelIndex = startLabelIndex;
	}

	public Integer getEndLabelIndex() {
		return endLabelIndex;
	}

	public void setEndLabelIndex(Integer endLabelIndex) {
		this.endLabelIndex = endLabelIndex;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
