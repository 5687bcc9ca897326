// Stand-in for the validation of chart servlet request parameters: IlvChartServletParameterValidationListener.
package ilog.views.chart.servlet;

import ilog.views.util.servlet.IlvParameterValidationListener;
import javax.servlet.ServletContext;

public class IlvChartServletParameterValidationListener extends IlvParameterValidationListener {
    public IlvChartServletParameterValidationListener(ServletContext context) { super(context); }
}
