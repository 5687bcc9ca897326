// Stand-in for the declarations that apply to an object (none in the stand-in): IlvApplicableDeclarationCollection.
package ilog.views.util.css;

public class IlvApplicableDeclarationCollection {
    public void reset() {}
    public boolean next() { return false; }
}
