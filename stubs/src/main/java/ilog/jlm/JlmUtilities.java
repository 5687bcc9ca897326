// Stand-in for the chart library core: JlmUtilities (plain body).
package ilog.jlm;

public class JlmUtilities {
}
