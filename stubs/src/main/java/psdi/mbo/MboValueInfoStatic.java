// Stand-in for the framework's fixed part of an attribute description.
package psdi.mbo;

public interface MboValueInfoStatic {
	int getTypeAsInt();
	// the attribute's title and remarks
	String getTitle();

	String getRemarks();

	// the attribute's length and whether it holds a number
	int getLength();

	boolean isNumeric();
}
