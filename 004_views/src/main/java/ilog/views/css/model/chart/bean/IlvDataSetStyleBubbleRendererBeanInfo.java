/*
 * Describes IlvDataSetStyleBubbleRenderer to JavaBeans tools. It supplies a bean descriptor tied
 * to a resource bundle named after this class, and a GIF icon chosen by kind with a fallback to
 * the superclass icon. Its property list joins the superclass BeanInfo's descriptors with two of
 * its own, minSize and maxSize, which the bubble styler adds on top of the scatter styler.
 */
package ilog.views.css.model.chart.bean;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvDataSetStyleBubbleRendererBeanInfo extends IlvBeanInfo {

    private static final Class beanClass = IlvDataSetStyleBubbleRenderer.class;

   /* (non-Javadoc)
    * @see java.beans.BeanInfo#getBeanDescriptor()
    */
    @Override
    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(beanClass, new Object[] {
            "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleBubbleRendererBeanInfo"
        });
    }

    /* (non-Javadoc)
    * @see java.beans.BeanInfo#getIcon(int)
    */
    @Override
    public Image getIcon(int iconKind) {
        // Only the four standard icon kinds pick a file. Other kinds, or a null result from
        // loadImage, return the superclass icon.
        Image img = null;
        switch (iconKind) {
            case BeanInfo.ICON_COLOR_16x16:
                img = loadImage("IlvDataSetStyleBubbleRendererColor16.gif");
                break;
            case BeanInfo.ICON_COLOR_32x32:
                img = loadImage("IlvDataSetStyleBubbleRendererColor32.gif");
                break;
            case BeanInfo.ICON_MONO_16x16:
                img = loadImage("IlvDataSetStyleBubbleRendererMono16.gif");
                break;
            case BeanInfo.ICON_MONO_32x32:
                img = loadImage("IlvDataSetStyleBubbleRendererMono32.gif");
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
        final BeanInfo superClassBeanInfo = IlvBeanInfo.getSuperClassBeanInfo(beanClass)[0];
        final PropertyDescriptor[] superClassDescriptors = superClassBeanInfo.getPropertyDescriptors();
        final int nSuperBeanPropertyDescriptors = superClassDescriptors != null ? superClassDescriptors.length : 0;
        // Only minSize and maxSize are listed, each with a readable label, because those are the
        // only accessors IlvDataSetStyleBubbleRenderer declares itself.
        final PropertyDescriptor[] selfDescriptors = new PropertyDescriptor[] {
            createPropertyDescriptor(beanClass, "minSize",    // No I18N
                                     new Object[] { "displayName", "min size",         // No I18N
                                                    "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleBubbleRendererBeanInfo"
                                            }),
            createPropertyDescriptor(beanClass, "maxSize",    // No I18N
                                     new Object[] { "displayName", "max size",         // No I18N
                                                    "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleBubbleRendererBeanInfo"
                                            }),
        };
        // The superclass descriptors and these two are merged for beanClass into the property list
        // seen by tools.
        return mergePropertyDescriptors(beanClass, superClassDescriptors, selfDescriptors, false);
    }
}
