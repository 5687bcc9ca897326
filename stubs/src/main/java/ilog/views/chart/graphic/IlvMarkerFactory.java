// Stand-in for the named markers: IlvMarkerFactory.
package ilog.views.chart.graphic;

public final class IlvMarkerFactory {
    private IlvMarkerFactory() {}
    /**
     * These markers are only names with no drawing code, unlike the library's factory markers,
     * which draw their shapes.
     */
    private static final class Named implements IlvMarker, java.io.Serializable {
        private final String name;
        Named(String name) { this.name = name; }
        public String toString() { return name; }
    }
    private static final IlvMarker NONE = new Named("NONE"), SQUARE = new Named("SQUARE"), CROSS = new Named("CROSS"),
        CIRCLE = new Named("CIRCLE"), PLUS = new Named("PLUS"), DIAMOND = new Named("DIAMOND"), TRIANGLE = new Named("TRIANGLE");
    public static IlvMarker getNoneMarker() { return NONE; }
    public static IlvMarker getSquareMarker() { return SQUARE; }
    public static IlvMarker getCrossMarker() { return CROSS; }
    public static IlvMarker getCircleMarker() { return CIRCLE; }
    public static IlvMarker getPlusMarker() { return PLUS; }
    public static IlvMarker getDiamondMarker() { return DIAMOND; }
    public static IlvMarker getTriangleMarker() { return TRIANGLE; }
}
