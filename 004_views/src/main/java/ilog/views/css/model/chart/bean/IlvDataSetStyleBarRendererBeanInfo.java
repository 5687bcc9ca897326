/*
 * Describes IlvDataSetStyleBarRenderer to JavaBeans tools. It supplies a bean descriptor tied to a
 * resource bundle named after this class, and a GIF icon chosen by kind with a fallback to the
 * superclass icon. Its property list joins the superclass BeanInfo's descriptors with one
 * descriptor for each of the six bar settings.
 */
package ilog.views.css.model.chart.bean;

import ilog.views.chart.beans.editor.IlvBarRendererModeEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvDataSetStyleBarRendererBeanInfo extends IlvBeanInfo {

    private static final Class beanClass = IlvDataSetStyleBarRenderer.class;

   /* (non-Javadoc)
    * @see java.beans.BeanInfo#getBeanDescriptor()
    */
    @Override
    public BeanDescriptor getBeanDescriptor() {
        // The array alternates attribute names and values; the resource bundle's base name is this
        // BeanInfo's own class name.
        return createBeanDescriptor(beanClass, new Object[] {
            "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleBarRendererBeanInfo"
        });
    }

    /* (non-Javadoc)
    * @see java.beans.BeanInfo#getIcon(int)
    */
    @Override
    public Image getIcon(int iconKind) {
        // Each of the four standard kinds maps to its own GIF. An unknown kind, or a null result
        // from loadImage, returns super.getIcon(iconKind) instead.
        Image img = null;
        switch (iconKind) {
            case BeanInfo.ICON_COLOR_16x16:
                img = loadImage("IlvDataSetStyleBarRendererColor16.gif");
                break;
            case BeanInfo.ICON_COLOR_32x32:
                img = loadImage("IlvDataSetStyleBarRendererColor32.gif");
                break;
            case BeanInfo.ICON_MONO_16x16:
                img = loadImage("IlvDataSetStyleBarRendererMono16.gif");
                break;
            case BeanInfo.ICON_MONO_32x32:
                img = loadImage("IlvDataSetStyleBarRendererMono32.gif");
                break;
        }
        return (img == null) ? super.getIcon(iconKind) : img;
    }

   /* (non-Javadoc)
    * @see java.beans.BeanInfo#getAdditionalBeanInfo()
    */
    @Override
    public BeanInfo[] getAdditionalBeanInfo() {
        // Returning null means there are no additional BeanInfo objects to merge.
        return null;
    }

    /* (non-Javadoc)
     * @see java.beans.BeanInfo#getPropertyDescriptors()
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Reads the first BeanInfo returned for the superclass, so the array is expected to be
        // non-empty. Its descriptors are the inherited half of the final list.
        final BeanInfo superClassBeanInfo = IlvBeanInfo.getSuperClassBeanInfo(beanClass)[0];
        final PropertyDescriptor[] superClassDescriptors = superClassBeanInfo.getPropertyDescriptors();
        final int nSuperBeanPropertyDescriptors = superClassDescriptors != null ? superClassDescriptors.length : 0;
        // Six entries, one per bar setting. Mode uses IlvBarRendererModeEditor instead of a
        // displayName, overlap supplies only the bundle, and the rest give a readable label.
        final PropertyDescriptor[] selfDescriptors = new PropertyDescriptor[] {
            createPropertyDescriptor(beanClass, "mode",    // No I18N
                                     new Object[] { "propertyEditorClass", IlvBarRendererModeEditor.class,
                                                    "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleBarRendererBeanInfo"
                                            }),
            createPropertyDescriptor(beanClass, "stacked100Percent",    // No I18N
                                     new Object[] { "displayName", "stacked 100%",         // No I18N
                                                    "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleBarRendererBeanInfo"
                                            }),
            createPropertyDescriptor(beanClass, "overlap",         // No I18N
                                     new Object[] { "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleBarRendererBeanInfo"
                                            }),
            createPropertyDescriptor(beanClass, "widthPercent",    // No I18N
                                     new Object[] { "displayName", "width percent",         // No I18N
                                                    "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleBarRendererBeanInfo"
                                            }),
            createPropertyDescriptor(beanClass, "useCategorySpacingAtBorders",    // No I18N
                                     new Object[] { "displayName", "use category spacing at borders",         // No I18N
                                                    "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleBarRendererBeanInfo"
                                            }),
            createPropertyDescriptor(beanClass, "autoTransparency",    // No I18N
                                     new Object[] { "displayName", "auto transparency",         // No I18N
                                                    "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleBarRendererBeanInfo"
                                            }),
        };
        // The inherited descriptors and these six are merged for beanClass into the property list
        // that tools show.
        return mergePropertyDescriptors(beanClass, superClassDescriptors, selfDescriptors, false);
    }
}
