/*
 * Describes IlvDataSetStyleAllRenderers to JavaBeans tools. It ties the bean descriptor to a
 * resource bundle named after this class, picks one of four GIF icons by kind, and builds a
 * property list. That list joins the superclass BeanInfo's descriptors with fifteen descriptors
 * for the combined styler's own settings. Every descriptor is created from a flat array that
 * alternates attribute names and values.
 */
package ilog.views.css.model.chart.bean;

import ilog.views.chart.beans.editor.IlvHiLoRendererTypeEditor;
import ilog.views.util.beans.IlvBeanInfo;
import ilog.views.util.beans.editor.IlvPaintPropertyEditor;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvDataSetStyleAllRenderersBeanInfo extends IlvBeanInfo {

    /**
     * Every descriptor below is created against this class, so each property name must have a
     * getter and setter on IlvDataSetStyleAllRenderers.
     */
    private static final Class beanClass = IlvDataSetStyleAllRenderers.class;

   /* (non-Javadoc)
    * @see java.beans.BeanInfo#getBeanDescriptor()
    */
    @Override
    public BeanDescriptor getBeanDescriptor() {
        // The array alternates attribute names and values. Here the resource bundle's base name is
        // this BeanInfo's own class name, so localized bean texts are looked up in a bundle with
        // that name.
        return createBeanDescriptor(beanClass, new Object[] {
            "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleAllRenderersBeanInfo"
        });
    }

    /* (non-Javadoc)
    * @see java.beans.BeanInfo#getIcon(int)
    */
    @Override
    public Image getIcon(int iconKind) {
        // Only the four standard BeanInfo icon kinds select a file. Any other kind leaves img
        // null, and so does a loadImage call that yields null. In both cases the superclass icon
        // is returned instead. For example, ICON_MONO_32x32 asks for
        // IlvDataSetStyleAllRenderersMono32.gif first.
        Image img = null;
        switch (iconKind) {
            case BeanInfo.ICON_COLOR_16x16:
                img = loadImage("IlvDataSetStyleAllRenderersColor16.gif");
                break;
            case BeanInfo.ICON_COLOR_32x32:
                img = loadImage("IlvDataSetStyleAllRenderersColor32.gif");
                break;
            case BeanInfo.ICON_MONO_16x16:
                img = loadImage("IlvDataSetStyleAllRenderersMono16.gif");
                break;
            case BeanInfo.ICON_MONO_32x32:
                img = loadImage("IlvDataSetStyleAllRenderersMono32.gif");
                break;
        }
        return (img == null) ? super.getIcon(iconKind) : img;
    }

   /* (non-Javadoc)
    * @see java.beans.BeanInfo#getAdditionalBeanInfo()
    */
    @Override
    public BeanInfo[] getAdditionalBeanInfo() {
        // Under the JavaBeans contract, returning null means there are no additional BeanInfo
        // objects for the introspector to merge.
        return null;
    }

    /* (non-Javadoc)
     * @see java.beans.BeanInfo#getPropertyDescriptors()
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Uses the first element of the array returned for the superclass, so that array is
        // expected to hold at least one BeanInfo. Its descriptors are then combined with this
        // class's own.
        final BeanInfo superClassBeanInfo = IlvBeanInfo.getSuperClassBeanInfo(beanClass)[0];
        final PropertyDescriptor[] superClassDescriptors = superClassBeanInfo.getPropertyDescriptors();
        final int nSuperBeanPropertyDescriptors = superClassDescriptors != null ? superClassDescriptors.length : 0;
        // There is one entry per stored property of the combined styler. Most entries supply a
        // displayName label. Overlap and type supply none. Type and 3DOutlinePaint also name an
        // editor class. Mode has no entry here.
        final PropertyDescriptor[] selfDescriptors = new PropertyDescriptor[] {
            createPropertyDescriptor(beanClass, "overlap",         // No I18N
                                     new Object[] { "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleAllRenderersBeanInfo"
                                            }),
            createPropertyDescriptor(beanClass, "widthPercent",    // No I18N
                                     new Object[] { "displayName", "width percent",         // No I18N
                                                    "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleAllRenderersBeanInfo"
                                            }),
            createPropertyDescriptor(beanClass, "stacked100Percent",    // No I18N
                                     new Object[] { "displayName", "stacked 100%",         // No I18N
                                                    "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleAllRenderersBeanInfo"
                                            }),
            createPropertyDescriptor(beanClass, "autoTransparency",    // No I18N
                                     new Object[] { "displayName", "auto transparency",         // No I18N
                                                    "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleAllRenderersBeanInfo"
                                            }),
            createPropertyDescriptor(beanClass, "markerSize",      // No I18N
                                     new Object[] { "displayName", "marker size",         // No I18N
                                                    "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleAllRenderersBeanInfo"
                                            }),
            createPropertyDescriptor(beanClass, "useCategorySpacingAtBorders",    // No I18N
                                     new Object[] { "displayName", "use category spacing at borders",         // No I18N
                                                    "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleAllRenderersBeanInfo"
                                            }),
            createPropertyDescriptor(beanClass, "type",    // No I18N
                                     new Object[] { "propertyEditorClass", IlvHiLoRendererTypeEditor.class,
                                                    "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleAllRenderersBeanInfo"
                                            }),
            createPropertyDescriptor(beanClass, "riseStyle",    // No I18N
                                     new Object[] { "displayName", "rise style",         // No I18N
                                                    "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleAllRenderersBeanInfo"
                                            }),
            createPropertyDescriptor(beanClass, "fallStyle",    // No I18N
                                     new Object[] { "displayName", "fall style",         // No I18N
                                                    "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleAllRenderersBeanInfo"
                                            }),
            createPropertyDescriptor(beanClass, "holeSize",    // No I18N
                                     new Object[] { "displayName", "hole size",         // No I18N
                                                    "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleAllRenderersBeanInfo"
                                            }),
            createPropertyDescriptor(beanClass, "strokeOn",    // No I18N
                                     new Object[] { "displayName", "stroke on",         // No I18N
                                                    "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleAllRenderersBeanInfo"
                                            }),
            createPropertyDescriptor(beanClass, "markerStyle",    // No I18N
                                     new Object[] { "displayName", "marker style",         // No I18N
                                                    "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleAllRenderersBeanInfo"
                                            }),
            createPropertyDescriptor(beanClass, "3DOutlinePaint",    // No I18N
                                     new Object[] { "displayName", "3D outline paint",         // No I18N
                                                    "propertyEditorClass", IlvPaintPropertyEditor.class,
                                                    "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleAllRenderersBeanInfo"
                                            }),
            createPropertyDescriptor(beanClass, "minSize",    // No I18N
                                     new Object[] { "displayName", "min size",         // No I18N
                                                    "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleAllRenderersBeanInfo"
                                            }),
            createPropertyDescriptor(beanClass, "maxSize",    // No I18N
                                     new Object[] { "displayName", "max size",         // No I18N
                                                    "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleAllRenderersBeanInfo"
                                            }),
        };
        // The superclass descriptors and this class's fifteen are combined by
        // mergePropertyDescriptors for beanClass, and the result is the property list that tools
        // see.
        return mergePropertyDescriptors(beanClass, superClassDescriptors, selfDescriptors, false);
    }
}
