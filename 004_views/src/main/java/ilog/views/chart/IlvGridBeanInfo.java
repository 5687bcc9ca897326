/*
 * Describes the chart grid bean to JavaBeans introspection. It supplies a bean descriptor with a
 * short description, eight property descriptors merged with those of the superclass's BeanInfo,
 * and GIF icons chosen by size and color. Every Object array passed to the IlvBeanInfo helpers is
 * a list of alternating attribute names and values, and each one names this class as its resource
 * bundle.
 */
package ilog.views.chart;

import ilog.views.util.beans.IlvBeanInfo;
import ilog.views.util.beans.editor.IlvPaintPropertyEditor;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * A BeanInfo for IlvGrid.
 */
public class IlvGridBeanInfo extends IlvBeanInfo
{
    /**
     * The bean descriptor, every property descriptor and the superclass lookup are built against
     * this class.
     */
    private static final Class targetClass = IlvGrid.class;

    /**
     * Constructs this BeanInfo.
     */
    public IlvGridBeanInfo() {
        super();
    }

    public BeanDescriptor getBeanDescriptor()
    {
        // The attributes here are a short description and the resource bundle name.
        return super.createBeanDescriptor(targetClass,
                                          new Object[] { "shortDescription",
                                                         "A chart grid.",
                                                         "resourceBundle",
                                                         "ilog.views.chart.IlvGridBeanInfo" });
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
        // be empty or indexing throws.
        PropertyDescriptor[] BeanInfoSuperClassPD = IlvBeanInfo.getSuperClassBeanInfo(targetClass)[0].getPropertyDescriptors();
        int BeanInfoSuperClassPDLength = BeanInfoSuperClassPD != null ? BeanInfoSuperClassPD.length : 0;

        int beanInfoPDLength = 0;
        // The array holds exactly the eight descriptors created below. Adding a property means
        // raising this size, or the extra store throws ArrayIndexOutOfBoundsException.
        PropertyDescriptor[] BeanInfoPD = new PropertyDescriptor[8];
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "drawOrder",
                                           new Object[] { "displayName",
                                                          "draw order",
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvGridBeanInfo" });
        // visible passes only the bundle attribute and has no display name.
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "visible",
                                           new Object[] { "resourceBundle",
                                                          "ilog.views.chart.IlvGridBeanInfo" });
        // Display names are the property names split into lower-case words.
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "majorLineVisible",
                                           new Object[] { "displayName",
                                                          "major line visible",
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvGridBeanInfo" });
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "minorLineVisible",
                                           new Object[] { "displayName",
                                                          "minor line visible",
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvGridBeanInfo" });
        // The stroke properties name no editor class, unlike the two paint properties.
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "majorStroke",
                                           new Object[] { "displayName",
                                                          "major stroke",
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvGridBeanInfo" });
        // The paint properties name IlvPaintPropertyEditor as their property editor class.
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "majorPaint",
                                           new Object[] { "propertyEditorClass",
                                                          IlvPaintPropertyEditor.class,
                                                          "displayName",
                                                          "major paint",
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvGridBeanInfo" });
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "minorStroke",
                                           new Object[] { "displayName",
                                                          "minor stroke",
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvGridBeanInfo" });
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "minorPaint",
                                           new Object[] { "propertyEditorClass",
                                                          IlvPaintPropertyEditor.class,
                                                          "displayName",
                                                          "minor paint",
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvGridBeanInfo" });

        // The superclass descriptors and the eight above are passed together to the helper, whose
        // result is what introspection receives.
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
                img = super.loadImage("IlvGridColor16.gif");
                break;
            case BeanInfo.ICON_COLOR_32x32:
                img = super.loadImage("IlvGridColor32.gif");
                break;
            case BeanInfo.ICON_MONO_16x16:
                img = super.loadImage("IlvGridMono16.gif");
                break;
            case BeanInfo.ICON_MONO_32x32:
                img = super.loadImage("IlvGridMono32.gif");
                break;
        }
        return img != null ? img : super.getIcon(iconKind);
    }

}
