/*
 * Supplies JavaBeans introspection data for IlvDataSetStyleStairRenderer: a bean descriptor naming
 * a resource bundle, property descriptors built from the superclass bean info with no local
 * additions, and one icon file for each of the four standard icon kinds.
 */
package ilog.views.css.model.chart.bean;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo for the {@link IlvDataSetStyleStairRenderer } class.
 */
public class IlvDataSetStyleStairRendererBeanInfo extends IlvBeanInfo
{

    private static final Class beanClass = IlvDataSetStyleStairRenderer.class;

    // BeanInfo

    @Override
    public BeanDescriptor getBeanDescriptor() {
        // The resource bundle key carries this class's own qualified name.
        return createBeanDescriptor(beanClass, new Object[] {
            "resourceBundle", 
                    "ilog.views.css.model.chart.bean.IlvDataSetStyleStairRendererBeanInfo" 
        });
    }

    @Override
    public BeanInfo[] getAdditionalBeanInfo() {
        // Under the java.beans contract, null means there are no extra BeanInfo objects to
        // consult.
        return null;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        
        // Only the first BeanInfo returned for the superclass is used.
        PropertyDescriptor[] superPdescriptors = getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
        int superLength = superPdescriptors != null ? superPdescriptors.length : 0;
        
        // An empty local array means this class adds no properties of its own.
        PropertyDescriptor[] descriptors = new PropertyDescriptor[0];
        
        return mergePropertyDescriptors(beanClass, superPdescriptors, descriptors, 
                                        false );
    }

    @Override
    public java.awt.Image getIcon(int iconKind) {
        java.awt.Image image = null;

        switch (iconKind) {
        case BeanInfo.ICON_COLOR_16x16:
            image = loadImage("IlvDataSetStyleStairRendererColor16.gif"); // NOI18N
            break;
        case BeanInfo.ICON_COLOR_32x32:
            image = loadImage("IlvDataSetStyleStairRendererColor32.gif"); // NOI18N
            break;
        case BeanInfo.ICON_MONO_16x16:
            image = loadImage("IlvDataSetStyleStairRendererMono16.gif"); // NOI18N
            break;
        case BeanInfo.ICON_MONO_32x32:          
            image = loadImage("IlvDataSetStyleStairRendererMono32.gif"); // NOI18N
            break;
        }

        // Unmatched icon kinds, or images that fail to load, fall back to the superclass icon.
        return image == null ? super.getIcon(iconKind) : image;
    }
}
