/*
 * Describes IlvDataSetStyleRenderer to JavaBeans tools: a bean descriptor tied to a resource
 * bundle, and its single visibleInLegend property merged onto the descriptors of its superclass's
 * bean info. It also provides one icon per kind. The HiLo, pie, polyline and scatter style beans
 * extend IlvDataSetStyleRenderer, so this property also sits on their classes.
 */
package ilog.views.css.model.chart.bean;

import ilog.views.util.beans.IlvBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The beanInfo for <code>IlvDataSetStyleRenderer</code>.
 */
public class IlvDataSetStyleRendererBeanInfo extends IlvBeanInfo {

    private final static Class beanClass = IlvDataSetStyleRenderer.class;

    @Override
    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(beanClass, new Object[]{
            "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleRendererBeanInfo"});
    }

    @Override
    public BeanInfo[] getAdditionalBeanInfo() {            
            // Null means the introspector receives no additional BeanInfo objects.
            return null;
    }
      
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        int i;
        // The first superclass bean info provides the descriptors that visibleInLegend is merged
        // onto.
        PropertyDescriptor[] superBeanDescr =
            getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
        int superBeanDescrNber = superBeanDescr!=null?superBeanDescr.length:0;

        // One slot for the single descriptor below; a second property needs a longer array.
        PropertyDescriptor[] propertyDescriptors = new PropertyDescriptor[1];
        i=0;

        // the following properties are added to the properties of the super bean info
        
        propertyDescriptors[i++] = createPropertyDescriptor(beanClass,"visibleInLegend", new Object[]{
            "displayName", "visible in legend","resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleRendererBeanInfo"});
        
        // merges the properties of the superClass and the current one
        propertyDescriptors = mergePropertyDescriptors(beanClass,superBeanDescr, propertyDescriptors, false);

        // Returns the merged array.
        return propertyDescriptors;
    }

    @Override
    public java.awt.Image getIcon(int iconKind)
    {
        java.awt.Image bicon = null;
        switch(iconKind) {
        case BeanInfo.ICON_COLOR_16x16:
            bicon = loadImage("IlvDataSetStyleRendererColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            bicon = loadImage("IlvDataSetStyleRendererColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
           bicon = loadImage("IlvDataSetStyleRendererMono16.gif");
           break;
         case BeanInfo.ICON_MONO_32x32:
           bicon = loadImage("IlvDataSetStyleRendererMono32.gif");
           break;
        }
        // Falls back to the inherited getIcon for an unmatched iconKind or a missing GIF.
        return bicon == null ? super.getIcon(iconKind) : bicon;
    }
}
