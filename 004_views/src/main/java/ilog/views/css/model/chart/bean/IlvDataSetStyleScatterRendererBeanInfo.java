/*
 * Describes IlvDataSetStyleScatterRenderer to JavaBeans tools. Its only local property,
 * markerSize, is merged onto the descriptors read from the superclass bean info. A bundle-backed
 * bean descriptor and four size- and colour-specific icons complete the description. getIcon
 * returns the inherited icon whenever no GIF is found.
 */
package ilog.views.css.model.chart.bean;

import ilog.views.util.beans.IlvBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The beanInfo for <code>IlvDataSetStyleScatterRenderer</code>.
 */
public class IlvDataSetStyleScatterRendererBeanInfo extends IlvBeanInfo {

    /**
     * The name markerSize must match getMarkerSize and setMarkerSize on this class.
     */
    private final static Class beanClass = IlvDataSetStyleScatterRenderer.class;

    @Override
    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(beanClass, new Object[]{
            "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleScatterRendererBeanInfo"});
    }

    @Override
    public BeanInfo[] getAdditionalBeanInfo() {            
            // Null tells the introspector there are no additional BeanInfo objects.
            return null;
    }
      
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        int i;
        // Reads only the first superclass bean info.
        PropertyDescriptor[] superBeanDescr =
            getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
        int superBeanDescrNber = superBeanDescr!=null?superBeanDescr.length:0;

        // Holds exactly one descriptor; adding a property means growing this array.
        PropertyDescriptor[] propertyDescriptors = new PropertyDescriptor[1];
        i=0;

        // the following properties are added to the properties of the super bean info
        
        propertyDescriptors[i++] = createPropertyDescriptor(beanClass,"markerSize", new Object[]{
            "displayName", "marker size","resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleScatterRendererBeanInfo"});
        
        // merges the properties of the superClass and the current one
        propertyDescriptors = mergePropertyDescriptors(beanClass,superBeanDescr, propertyDescriptors, false);

        // Returns the inherited descriptors merged with markerSize.
        return propertyDescriptors;
    }

    @Override
    public java.awt.Image getIcon(int iconKind)
    {
        java.awt.Image bicon = null;
        switch(iconKind) {
        case BeanInfo.ICON_COLOR_16x16:
            bicon = loadImage("IlvDataSetStyleScatterRendererColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            bicon = loadImage("IlvDataSetStyleScatterRendererColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
           bicon = loadImage("IlvDataSetStyleScatterRendererMono16.gif");
           break;
         case BeanInfo.ICON_MONO_32x32:
           bicon = loadImage("IlvDataSetStyleScatterRendererMono32.gif");
           break;
        }
        // Defers to the inherited getIcon when bicon is still null.
        return bicon == null ? super.getIcon(iconKind) : bicon;
    }
}
