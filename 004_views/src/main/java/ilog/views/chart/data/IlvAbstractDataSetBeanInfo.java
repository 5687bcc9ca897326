/*
 * Describes the IlvAbstractDataSet class to JavaBeans tools through a bean descriptor tied to a
 * resource bundle, five property descriptors and four icons. Each IlvBeanInfo helper call gets the
 * bean class and an array of alternating keys and values, so every entry must keep that key, value
 * order. No superclass descriptors are gathered here, so only the five declared properties reach
 * the merge.
 */
package ilog.views.chart.data;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The bean info class for IlvAbstractDataSet.
 * @see IlvAbstractDataSet
 */
public class IlvAbstractDataSetBeanInfo extends IlvBeanInfo {
  /**
   * Shared by the bean descriptor, every property descriptor and the merge below.
   */
  static private final Class beanClass =
    ilog.views.chart.data.IlvAbstractDataSet.class;

  @Override
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd =
      createBeanDescriptor(beanClass,
                           new Object[] {
                             "resourceBundle",
                             "ilog.views.chart.data.IlvAbstractDataSetBeanInfo"
                           });
    return bd;
  }
  
  /**
   * Per the BeanInfo contract, returning null means no additional BeanInfo objects apply to this
   * class.
   */
  @Override
  public BeanInfo[] getAdditionalBeanInfo() {
    return null;
  }
  
  @Override
  public PropertyDescriptor[] getPropertyDescriptors() {
    // supers stays null, so the merge gets no inherited descriptors and works only from the props
    // array.
    PropertyDescriptor[] supers = null;
    int begin =  supers != null ? supers .length : 0;
    // Names follow the JavaBeans capitalization rule: XRangeIncludingUndefinedPoints and
    // XValuesSorted begin with two capitals, so they keep the capital X and match accessors such
    // as getXValuesSorted, while editable, undefValue and name start lower-case. Only entries
    // given a displayName get a spaced label; editable and name carry just the bundle key.
    PropertyDescriptor[] props =
    {
      createPropertyDescriptor(beanClass,
                               "XRangeIncludingUndefinedPoints",
                               new Object[]{
                                 "displayName", "x range including undefined points",
                                 "resourceBundle",
                                 "ilog.views.chart.data.IlvAbstractDataSetBeanInfo"
                               }),
      
      createPropertyDescriptor(beanClass,
                               "XValuesSorted",
                               new Object[]{
                                 "displayName", "x values sorted",
                                 "resourceBundle",
                                 "ilog.views.chart.data.IlvAbstractDataSetBeanInfo"
                               }),
      
      createPropertyDescriptor(beanClass,
                               "editable",
                               new Object[]{
                                 "resourceBundle",
                                 "ilog.views.chart.data.IlvAbstractDataSetBeanInfo"
                               }),
      
      createPropertyDescriptor(beanClass,
                               "undefValue",
                               new Object[]{
                                 "displayName", "undef value",
                                 "resourceBundle",
                                 "ilog.views.chart.data.IlvAbstractDataSetBeanInfo"
                               }),
      
      createPropertyDescriptor(beanClass,
                               "name",
                               new Object[]{
                                 "resourceBundle",
                                 "ilog.views.chart.data.IlvAbstractDataSetBeanInfo"
                               }),
      
    };
    return IlvBeanInfo.mergePropertyDescriptors(beanClass,
                                                supers,
                                                props,
                                                false);
  }
  
  @Override
  public Image getIcon(int iconType) {
    Image img = null;
    // Each of the four standard BeanInfo icon kinds maps to a gif named after the class plus Color
    // or Mono and 16 or 32; any other iconType leaves img null.
    switch(iconType) {
      case BeanInfo.ICON_COLOR_16x16 : 
        img = loadImage("IlvAbstractDataSetColor16.gif");
        break;
      case BeanInfo.ICON_COLOR_32x32 : 
        img = loadImage("IlvAbstractDataSetColor32.gif");
        break;
      case BeanInfo.ICON_MONO_16x16 : 
        img = loadImage("IlvAbstractDataSetMono16.gif");
        break;
      case BeanInfo.ICON_MONO_32x32 : 
        img = loadImage("IlvAbstractDataSetMono32.gif");
    }
    // Falls back to the inherited icon for an unknown kind and whenever loadImage yields null.
    return img != null ? img : super.getIcon(iconType);
  }
}
