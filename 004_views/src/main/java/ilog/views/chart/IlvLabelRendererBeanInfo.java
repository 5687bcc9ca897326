/*
 * Describes the label renderer bean to JavaBeans introspection. It supplies a bean descriptor
 * holding only its resource bundle name, thirteen property descriptors, and GIF icons chosen by
 * size and color. Unlike the grid and legend infos, it looks up no superclass BeanInfo and passes
 * null as the inherited descriptors. Every descriptor is built from alternating attribute names
 * and values that name this class as the resource bundle.
 */
package ilog.views.chart;

import ilog.views.util.beans.IlvBeanInfo;
import ilog.views.util.beans.editor.IlvColorPropertyEditor;
import ilog.views.util.beans.editor.IlvPaintPropertyEditor;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * A BeanInfo for IlvLabelRenderer.
 */
public class IlvLabelRendererBeanInfo extends IlvBeanInfo
{
    private static final Class targetClass = IlvLabelRenderer.class;

    public BeanDescriptor getBeanDescriptor()
    {
        // Only the resource bundle is set here; no short description is given.
        return super.createBeanDescriptor(targetClass,
                                          new Object[] { "resourceBundle",
                                                         "ilog.views.chart.IlvLabelRendererBeanInfo" });
    }

    public BeanInfo[] getAdditionalBeanInfo()
    {
        // Per the java.beans.BeanInfo contract, null means there are no additional BeanInfo
        // objects.
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // No superclass BeanInfo is consulted, so null is what mergePropertyDescriptors receives
        // as the inherited descriptors.
        PropertyDescriptor[] BeanInfoSuperClassPD = null;
        int BeanInfoSuperClassPDLength = BeanInfoSuperClassPD != null ? BeanInfoSuperClassPD.length : 0;

        int beanInfoPDLength = 0;
        // The array is sized for exactly the thirteen properties below. A new property needs a
        // larger array, or its store throws ArrayIndexOutOfBoundsException.
        PropertyDescriptor[] BeanInfoPD = new PropertyDescriptor[13];
        // Properties without a displayName pair, such as font, pass only the bundle attribute.
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "font",
                                           new Object[] { "resourceBundle",
                                                          "ilog.views.chart.IlvLabelRendererBeanInfo" });
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "scalingFont",
                                           new Object[] { "displayName",
                                                          "scaling font",
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvLabelRendererBeanInfo" });
        // color names IlvColorPropertyEditor as its editor class.
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "color",
                                           new Object[] { "propertyEditorClass",
                                                          IlvColorPropertyEditor.class,
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvLabelRendererBeanInfo" });
        // background and backgroundPaint both name IlvPaintPropertyEditor, but only
        // backgroundPaint is given a display name.
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "background",
                                           new Object[] { "propertyEditorClass",
                                                          IlvPaintPropertyEditor.class,
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvLabelRendererBeanInfo" });
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "backgroundPaint",
                                           new Object[] { "propertyEditorClass",
                                                          IlvPaintPropertyEditor.class,
                                                          "displayName",
                                                          "background paint",
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvLabelRendererBeanInfo" });
        // rotation, opaque, outline and alignment pass only the bundle attribute.
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "rotation",
                                           new Object[] { "resourceBundle",
                                                          "ilog.views.chart.IlvLabelRendererBeanInfo" });
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "opaque",
                                           new Object[] { "resourceBundle",
                                                          "ilog.views.chart.IlvLabelRendererBeanInfo" });
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "outline",
                                           new Object[] { "resourceBundle",
                                                          "ilog.views.chart.IlvLabelRendererBeanInfo" });
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "alignment",
                                           new Object[] { "resourceBundle",
                                                          "ilog.views.chart.IlvLabelRendererBeanInfo" });
        // Both wrapping properties are given display names made of lower-case words.
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "autoWrapping",
                                           new Object[] { "displayName",
                                                          "auto wrapping",
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvLabelRendererBeanInfo" });
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "wrappingWidth",
                                           new Object[] { "displayName",
                                                          "wrapping width",
                                                          "resourceBundle",
                                                          "ilog.views.chart.IlvLabelRendererBeanInfo" });
        // border and caching, like the other single-word properties, carry no display name.
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "border",
                                           new Object[] { "resourceBundle",
                                                          "ilog.views.chart.IlvLabelRendererBeanInfo" });
        BeanInfoPD[beanInfoPDLength++] =
            super.createPropertyDescriptor(targetClass,
                                           "caching",
                                           new Object[] { "resourceBundle",
                                                          "ilog.views.chart.IlvLabelRendererBeanInfo" });

        // The null inherited descriptors and the thirteen above are passed to the helper, whose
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
                img = super.loadImage("IlvLabelRendererColor16.gif");
                break;
            case BeanInfo.ICON_COLOR_32x32:
                img = super.loadImage("IlvLabelRendererColor32.gif");
                break;
            case BeanInfo.ICON_MONO_16x16:
                img = super.loadImage("IlvLabelRendererMono16.gif");
                break;
            case BeanInfo.ICON_MONO_32x32:
                img = super.loadImage("IlvLabelRendererMono32.gif");
                break;
        }
        return img != null ? img : super.getIcon(iconKind);
    }
}
