// Stand-in for the predefined value color schemes, by number: IlvVariousValueColorSchemes.
package ilog.views.chart.renderer.internal;

import ilog.views.chart.renderer.IlvSimpleValueColorScheme;
import java.awt.Color;

public class IlvVariousValueColorSchemes extends IlvSimpleValueColorScheme {
    private static final Color[][] ENDS = {
        {Color.white, Color.blue}, {Color.yellow, Color.red}, {Color.red, Color.magenta}, {Color.cyan, Color.orange},
        {Color.red, Color.green}, {Color.green, Color.red}, {Color.blue, Color.yellow}, {Color.yellow, Color.blue},
        {Color.red, Color.green}, {Color.green, Color.red}, {Color.blue, Color.yellow}, {Color.yellow, Color.blue}};
    public IlvVariousValueColorSchemes(int kind) { super(ENDS[kind][0], ENDS[kind][1]); }
}
