/*
 * Describes IlvDataSetStylePolylineRenderer for JavaBeans tools. Six polyline properties are
 * declared with display names, and two of them also name dedicated editors: mode and the outline
 * paint. They are then merged onto the descriptors of the superclass bean info. The bean
 * descriptor and each property descriptor point to a resource bundle named after this class.
 * getIcon picks one of four GIFs by icon kind before deferring to the inherited getIcon.
 */
package ilog.views.css.model.chart.bean;

import ilog.views.chart.beans.editor.IlvPolylineRendererModeEditor;
import ilog.views.util.beans.IlvBeanInfo;
import ilog.views.util.beans.editor.IlvPaintPropertyEditor;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The beanInfo for <code>IlvDataSetStylePolylineRenderer</code>.
 */
public class IlvDataSetStylePolylineRendererBeanInfo extends IlvBeanInfo {

    /**
     * The class whose accessors the six property names must match.
     */
    private final static Class beanClass = IlvDataSetStylePolylineRenderer.class;

    @Override
    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(beanClass, new Object[]{
            "resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStylePolylineRendererBeanInfo"});
    }

    @Override
    public BeanInfo[] getAdditionalBeanInfo() {            
            // Null means there are no additional BeanInfo objects beyond this one.
            return null;
    }
      
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        int i;
        PropertyDescriptor[] superBeanDescr =
            getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
        int superBeanDescrNber = superBeanDescr!=null?superBeanDescr.length:0;

        // Six slots, one for each createPropertyDescriptor call below. The array is filled through
        // a running index, so its length and the calls must stay in step.
        PropertyDescriptor[] propertyDescriptors = new PropertyDescriptor[6];
        i=0;

        // the following properties are added to the properties of the super bean info
        
        propertyDescriptors[i++] = createPropertyDescriptor(beanClass,"mode", new Object[]{
            "propertyEditorClass",IlvPolylineRendererModeEditor.class,"resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStylePolylineRendererBeanInfo"});
        
        propertyDescriptors[i++] = createPropertyDescriptor(beanClass,"markerSize", new Object[]{
            "displayName", "marker size","resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStylePolylineRendererBeanInfo"});
        
        // The label "stacked 100%" stands in for the name stacked100Percent, whose accessors are
        // isStacked100Percent and setStacked100Percent.
        propertyDescriptors[i++] = createPropertyDescriptor(beanClass,"stacked100Percent", new Object[]{
            "displayName", "stacked 100%","resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStylePolylineRendererBeanInfo"});
        
        propertyDescriptors[i++] = createPropertyDescriptor(beanClass,"autoTransparency", new Object[]{
            "displayName", "auto transparency","resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStylePolylineRendererBeanInfo"});
        
        propertyDescriptors[i++] = createPropertyDescriptor(beanClass,"markerStyle", new Object[]{
            "displayName", "marker style","resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStylePolylineRendererBeanInfo"});
        
        // The property name starts with "3D" because the accessors are get3DOutlinePaint and
        // set3DOutlinePaint. The value is a Paint, Color.black by default in the bean, so
        // IlvPaintPropertyEditor is named as its editor.
        propertyDescriptors[i++] = createPropertyDescriptor(beanClass,"3DOutlinePaint", new Object[]{
            "displayName", "3D outline paint","propertyEditorClass",IlvPaintPropertyEditor.class,"resourceBundle", "ilog.views.css.model.chart.bean.IlvDataSetStylePolylineRendererBeanInfo"});
        
        // merges the properties of the superClass and the current one
        propertyDescriptors = mergePropertyDescriptors(beanClass,superBeanDescr, propertyDescriptors, false);

        // The result is the merged array, inherited descriptors included, not the six local ones
        // alone.
        return propertyDescriptors;
    }

    @Override
    public java.awt.Image getIcon(int iconKind)
    {
        java.awt.Image bicon = null;
        switch(iconKind) {
        case BeanInfo.ICON_COLOR_16x16:
            bicon = loadImage("IlvDataSetStylePolylineRendererColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            bicon = loadImage("IlvDataSetStylePolylineRendererColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
           bicon = loadImage("IlvDataSetStylePolylineRendererMono16.gif");
           break;
         case BeanInfo.ICON_MONO_32x32:
           bicon = loadImage("IlvDataSetStylePolylineRendererMono32.gif");
           break;
        }
        // When no GIF was loaded for iconKind, the inherited getIcon supplies the image.
        return bicon == null ? super.getIcon(iconKind) : bicon;
    }
}
