/*
 * Publishes IlvDataSetStylePieRenderer's two pie properties, holeSize and strokeOn, to JavaBeans
 * tools after the inherited ones. It also supplies a bundle-backed bean descriptor and
 * size-specific icons. getPropertyDescriptors is the only method that combines data: it reads the
 * superclass bean info's descriptors, builds the local pair, and merges the two arrays.
 */
package ilog.views.css.model.chart.bean;

import ilog.views.util.beans.IlvBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The beanInfo for <code>IlvDataSetStylePieRenderer</code>.
 */
public class IlvDataSetStylePieRendererBeanInfo extends IlvBeanInfo {

    private final static Class beanClass = IlvDataSetStylePieRenderer.class;

    @Override
    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(beanClass, new Object[]{
            "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStylePieRendererBeanInfo"});
    }

    @Override
    public BeanInfo[] getAdditionalBeanInfo() {            
            // Returning null means the introspector gets no extra BeanInfo objects from here.
            return null;
    }
      
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        int i;
        // Only index 0 of the superclass bean infos is consulted.
        PropertyDescriptor[] superBeanDescr =
            getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
        int superBeanDescrNber = superBeanDescr!=null?superBeanDescr.length:0;

        // Sized for exactly the two calls below, so the length and the number of i++ assignments
        // must change together.
        PropertyDescriptor[] propertyDescriptors = new PropertyDescriptor[2];
        i=0;

        // the following properties are added to the properties of the super bean info
        
        propertyDescriptors[i++] = createPropertyDescriptor(beanClass,"holeSize", new Object[]{
            "displayName", "hole size","resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStylePieRendererBeanInfo"});
        
        // The name strokeOn resolves to isStrokeOn and setStrokeOn, the boolean getter form that
        // introspection accepts.
        propertyDescriptors[i++] = createPropertyDescriptor(beanClass,"strokeOn", new Object[]{
            "displayName", "stroke on","resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStylePieRendererBeanInfo"});
        
        
        // merges the properties of the superClass and the current one
        propertyDescriptors = mergePropertyDescriptors(beanClass,superBeanDescr, propertyDescriptors, false);

        // The caller receives the merged array, not the two-slot local one.
        return propertyDescriptors;
    }

    @Override
    public java.awt.Image getIcon(int iconKind)
    {
        java.awt.Image bicon = null;
        switch(iconKind) {
        case BeanInfo.ICON_COLOR_16x16:
            bicon = loadImage("IlvDataSetStylePieRendererColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            bicon = loadImage("IlvDataSetStylePieRendererColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
           bicon = loadImage("IlvDataSetStylePieRendererMono16.gif");
           break;
         case BeanInfo.ICON_MONO_32x32:
           bicon = loadImage("IlvDataSetStylePieRendererMono32.gif");
           break;
        }
        // Any iconKind or GIF that yields no image defers to the inherited getIcon.
        return bicon == null ? super.getIcon(iconKind) : bicon;
    }
}
