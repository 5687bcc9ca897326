/*
 * Describes the legend bean to JavaBeans introspection. It supplies a bean descriptor holding its
 * resource bundle name, fourteen property descriptors merged with those of the superclass's
 * BeanInfo, and GIF icons chosen by size and color. Three properties name a dedicated property
 * editor class and several carry display names, all given as alternating attribute names and
 * values. Every descriptor names this class as its resource bundle.
 */
package ilog.views.chart;

import ilog.views.util.beans.IlvBeanInfo;
import ilog.views.util.beans.editor.IlvBaseTextDirectionEditor;
import ilog.views.util.beans.editor.IlvDimensionPropertyEditor;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * A BeanInfo for IlvLegend.
 */
public class IlvLegendBeanInfo extends IlvBeanInfo
{
    /**
     * The bean descriptor, every property descriptor and the superclass lookup are built against
     * this class.
     */
    private static final Class targetClass = IlvLegend.class;

    /**
     * Constructs this BeanInfo.
     */
    public IlvLegendBeanInfo()
    {
        super();
    }

    public BeanDescriptor getBeanDescriptor()
    {
        // Only the resource bundle is set here; no short description is given.
        return super.createBeanDescriptor(targetClass,
                                          new Object[] { "resourceBundle",
                                                         "ilog.views.chart.IlvLegendBeanInfo" });
    }

    public BeanInfo[] getAdditionalBeanInfo()
    {
        // Per the java.beans.BeanInfo contract, null means there are no additional BeanInfo
        // objects.
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // Only the first element returned by getSuperClassBeanInfo is read, so that array must not
        // be empty. The descriptors it yields may be null, which the next line allows for.
        PropertyDescriptor[] BeanInfoSuperClassPD = IlvBeanInfo.getSuperClassBeanInfo(targetClass)[0].getPropertyDescriptors();
        int BeanInfoSuperClassPDLength = BeanInfoSuperClassPD != null ? BeanInfoSuperClassPD.length : 0;

        int beanInfoPDLength = 0;
        // The array is sized for exactly the fourteen descriptors created below. Adding a property
        // needs a larger array, or its store throws ArrayIndexOutOfBoundsException.
        PropertyDescriptor[] BeanInfoPD = new PropertyDescriptor[14];
        // The two anti-aliasing properties use hyphenated display names.
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "antiAliasing",
                                           new Object[] { "displayName",
                                                          "anti-aliasing",
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvLegendBeanInfo" });
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "antiAliasingText",
                                           new Object[] { "displayName",
                                                          "anti-aliasing text",
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvLegendBeanInfo" });
        // baseTextDirection names IlvBaseTextDirectionEditor as its editor class.
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "baseTextDirection",
                                           new Object[] { "propertyEditorClass",
                                                          IlvBaseTextDirectionEditor.class,
                                                          "displayName",
                                                          "base text direction",
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvLegendBeanInfo" });
        // location and title pass only the bundle attribute and have no display name.
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "location",
                                           new Object[] { "resourceBundle",
                                                          "ilog.views.chart.IlvLegendBeanInfo" });
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "title",
                                           new Object[] { "resourceBundle",
                                                          "ilog.views.chart.IlvLegendBeanInfo" });
        // symbolSize names IlvDimensionPropertyEditor as its editor class.
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "symbolSize",
                                           new Object[] { "propertyEditorClass",
                                                          IlvDimensionPropertyEditor.class,
                                                          "displayName",
                                                          "symbol size",
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvLegendBeanInfo" });
        // symbolTextSpacing and paintingBackground get display names made of lower-case words.
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "symbolTextSpacing",
                                           new Object[] { "displayName",
                                                          "symbol text spacing",
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvLegendBeanInfo" });
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "paintingBackground",
                                           new Object[] { "displayName",
                                                          "painting background",
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvLegendBeanInfo" });
        // interactive and movable pass only the bundle attribute.
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "interactive",
                                           new Object[] { "resourceBundle",
                                                          "ilog.views.chart.IlvLegendBeanInfo" });
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "movable",
                                           new Object[] { "resourceBundle",
                                                          "ilog.views.chart.IlvLegendBeanInfo" });
        // followChartResize and floatingLayoutDirection carry spaced display names.
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "followChartResize",
                                           new Object[] { "displayName",
                                                          "follow chart resize",
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvLegendBeanInfo" });
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "floatingLayoutDirection",
                                           new Object[] { "displayName",
                                                          "floating layout direction",
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvLegendBeanInfo" });
        // The two orientation properties close the list and fill the last two array slots.
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "horizontalOrientation",
                                           new Object[] { "displayName",
                                                          "horizontal orientation",
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvLegendBeanInfo" });
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "verticalOrientation",
                                           new Object[] { "displayName",
                                                          "vertical orientation",
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvLegendBeanInfo" });

        // The superclass descriptors and the fourteen above are passed to the helper, whose result
        // is what introspection receives.
        return super.mergePropertyDescriptors(targetClass,
                                              BeanInfoSuperClassPD,
                                              BeanInfoPD,
                                              false);
    }

    /**
     * Each of the four standard icon kinds maps to its own GIF. Any other kind, or a null result
     * from loadImage, falls back to the superclass icon.
     */
    public Image getIcon(int iconKind)
    {
        Image img = null;
        switch (iconKind)
        {
            case BeanInfo.ICON_COLOR_16x16:
                img = super.loadImage("IlvLegendColor16.gif");
                break;
            case BeanInfo.ICON_COLOR_32x32:
                img = super.loadImage("IlvLegendColor32.gif");
                break;
            case BeanInfo.ICON_MONO_16x16:
                img = super.loadImage("IlvLegendMono16.gif");
                break;
            case BeanInfo.ICON_MONO_32x32:
                img = super.loadImage("IlvLegendMono32.gif");
                break;
        }
        return img != null ? img : super.getIcon(iconKind);
    }
}
