// Stand-in for the views framework: the graphic drawn over a selected graphic (its handles).
package ilog.views;

public abstract class IlvSelection extends IlvGraphic {
    private final IlvGraphic object;

    protected IlvSelection(IlvGraphic object) { this.object = object; }

    public IlvGraphic getObject() { return object; }

    @Override public IlvRect boundingBox(IlvTransformer t) { return object.boundingBox(t); }
}
