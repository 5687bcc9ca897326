// Stand-in for the framework's workflow director inputs (what the user asks the director to do).
package psdi.workflow;

public class DirectorInput {
	public static final DirectorInput initiate = new DirectorInput("initiate");

	private final String name;

	private DirectorInput(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
