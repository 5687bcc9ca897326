// Stand-in for the faces DHTML framework: the script files a DHTML component needs in the page.
package ilog.views.faces.dhtml.renderkit;

public abstract class IlvScriptDescriptor {
    protected IlvScriptDescriptor() { }

    public abstract String[] getScripts();
}
