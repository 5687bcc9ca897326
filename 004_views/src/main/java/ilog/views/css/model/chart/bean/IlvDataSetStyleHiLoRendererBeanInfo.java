/*
 * Describes IlvDataSetStyleHiLoRenderer to JavaBeans tools: a bean descriptor tied to a resource
 * bundle, six HiLo properties merged onto the descriptors of the superclass bean info, and one
 * icon per size and colour kind. getPropertyDescriptors first reads the inherited descriptors,
 * then fills a fixed array with the local ones, then passes both to mergePropertyDescriptors.
 * getIcon loads a GIF named after the bean and falls back to the inherited getIcon.
 */
package ilog.views.css.model.chart.bean;

import ilog.views.chart.beans.editor.IlvHiLoRendererModeEditor;
import ilog.views.chart.beans.editor.IlvHiLoRendererTypeEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The beanInfo for <code>IlvDataSetStyleHiLoRenderer</code>.
 */
public class IlvDataSetStyleHiLoRendererBeanInfo extends IlvBeanInfo {

    /**
     * Every descriptor here is built against this class, so each property name must match an
     * accessor pair on it; for example, "riseStyle" maps to getRiseStyle and setRiseStyle.
     */
    private final static Class beanClass = IlvDataSetStyleHiLoRenderer.class;

    @Override
    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(beanClass, new Object[]{
            "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleHiLoRendererBeanInfo"});
    }

    @Override
    public BeanInfo[] getAdditionalBeanInfo() {            
            // Null tells the java.beans introspector that there are no additional BeanInfo
            // objects; inherited properties reach the result only through the explicit merge in
            // getPropertyDescriptors.
            return null;
    }
      
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        int i;
        // Only the first BeanInfo returned for the superclass is read, and its descriptors are the
        // base that the six HiLo properties are merged onto.
        PropertyDescriptor[] superBeanDescr =
            getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
        int superBeanDescrNber = superBeanDescr!=null?superBeanDescr.length:0;

        // The length 6 must equal the number of createPropertyDescriptor calls below, because they
        // fill the array through a running index. A seventh call without a longer array throws
        // ArrayIndexOutOfBoundsException, and fewer calls leave null slots.
        PropertyDescriptor[] propertyDescriptors = new PropertyDescriptor[6];
        i=0;

        // the following properties are added to the properties of the super bean info
        
        propertyDescriptors[i++] = createPropertyDescriptor(beanClass,"type", new Object[]{
            "propertyEditorClass",IlvHiLoRendererTypeEditor.class,"resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleHiLoRendererBeanInfo"});
        
        // Like type, mode names its own propertyEditorClass instead of relying on a default editor
        // for its int value.
        propertyDescriptors[i++] = createPropertyDescriptor(beanClass,"mode", new Object[]{
            "propertyEditorClass",IlvHiLoRendererModeEditor.class,"resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleHiLoRendererBeanInfo"});
        
        propertyDescriptors[i++] = createPropertyDescriptor(beanClass,"overlap", new Object[]{
            "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleHiLoRendererBeanInfo"});
        
        propertyDescriptors[i++] = createPropertyDescriptor(beanClass,"widthPercent", new Object[]{
            "displayName", "width percent","resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleHiLoRendererBeanInfo"});
        
        propertyDescriptors[i++] = createPropertyDescriptor(beanClass,"riseStyle", new Object[]{
            "displayName", "rise style","resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleHiLoRendererBeanInfo"});
        
        propertyDescriptors[i++] = createPropertyDescriptor(beanClass,"fallStyle", new Object[]{
            "displayName", "fall style","resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStyleHiLoRendererBeanInfo"});
        
        // merges the properties of the superClass and the current one
        propertyDescriptors = mergePropertyDescriptors(beanClass,superBeanDescr, propertyDescriptors, false);

        return propertyDescriptors;
    }

    @Override
    public java.awt.Image getIcon(int iconKind)
    {
        java.awt.Image bicon = null;
        switch(iconKind) {
        case BeanInfo.ICON_COLOR_16x16:
            bicon = loadImage("IlvDataSetStyleHiLoRendererColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            bicon = loadImage("IlvDataSetStyleHiLoRendererColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
           bicon = loadImage("IlvDataSetStyleHiLoRendererMono16.gif");
           break;
         case BeanInfo.ICON_MONO_32x32:
           bicon = loadImage("IlvDataSetStyleHiLoRendererMono32.gif");
           break;
        }
        // A null bicon covers both an iconKind that matches no case and a GIF that loadImage did
        // not return; in either case the inherited getIcon decides.
        return bicon == null ? super.getIcon(iconKind) : bicon;
    }
}
