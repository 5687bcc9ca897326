// Stand-in for the chart library core: IlvContrastingColor (plain body).
package ilog.views.util.java2d;

public class IlvContrastingColor {
}
