/*
 * Describes IlvDataSetStyleAreaRenderer to JavaBeans tools. It supplies a bean descriptor tied to
 * a resource bundle named after this class, and an icon chosen by kind with a fallback to the
 * superclass icon. The property list is the superclass BeanInfo's descriptors passed through
 * mergePropertyDescriptors with an empty list of its own, so the area styler publishes only
 * inherited properties.
 */
package ilog.views.css.model.chart.bean;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvDataSetStyleAreaRendererBeanInfo extends IlvBeanInfo {

    private static final Class beanClass = IlvDataSetStyleAreaRenderer.class;

   /* (non-Javadoc)
    * @see java.beans.BeanInfo#getBeanDescriptor()
    */
    @Override
    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(beanClass, new Object[] {
            "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleAreaRendererBeanInfo"
        });
    }

    /* (non-Javadoc)
    * @see java.beans.BeanInfo#getIcon(int)
    */
    @Override
    public Image getIcon(int iconKind) {
        // Only the four standard icon kinds load a file. Any other kind, or a null result from
        // loadImage, falls back to super.getIcon.
        Image img = null;
        switch (iconKind) {
            case BeanInfo.ICON_COLOR_16x16:
                img = loadImage("IlvDataSetStyleAreaRendererColor16.gif");
                break;
            case BeanInfo.ICON_COLOR_32x32:
                img = loadImage("IlvDataSetStyleAreaRendererColor32.gif");
                break;
            case BeanInfo.ICON_MONO_16x16:
                img = loadImage("IlvDataSetStyleAreaRendererMono16.gif");
                break;
            case BeanInfo.ICON_MONO_32x32:
                img = loadImage("IlvDataSetStyleAreaRendererMono32.gif");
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
        // Left empty because IlvDataSetStyleAreaRenderer declares only a constructor and adds no
        // accessors of its own.
        final PropertyDescriptor[] selfDescriptors = new PropertyDescriptor[] {
        };
        return mergePropertyDescriptors(beanClass, superClassDescriptors, selfDescriptors, false);
    }
}
