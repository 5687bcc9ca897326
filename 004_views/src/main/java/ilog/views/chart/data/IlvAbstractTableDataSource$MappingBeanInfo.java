/*
 * Supplies JavaBeans metadata for the nested IlvAbstractTableDataSource.Mapping class: a bean
 * descriptor, three column property descriptors and four icons, built through IlvBeanInfo helpers
 * that take the bean class and arrays of alternating keys and values. No inherited descriptors are
 * collected, so the merge sees only these three properties.
 */
package ilog.views.chart.data;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The bean info class for IlvAbstractTableDataSource.Mapping.
 * @see IlvAbstractTableDataSource.Mapping
 */
public class IlvAbstractTableDataSource$MappingBeanInfo extends
  IlvBeanInfo {
  /**
   * The nested class is referenced with a dot here, while this bean info class uses the
   * dollar-sign binary name, which is how the introspector finds it by appending BeanInfo to
   * Mapping's binary name.
   */
  static private final Class beanClass =
    IlvAbstractTableDataSource.Mapping.class;

  @Override
  public BeanDescriptor getBeanDescriptor() {
    // The bundle name uses a dot before MappingBeanInfo rather than the dollar sign in the class
    // name, and every property descriptor below repeats this same string.
    BeanDescriptor bd =
      createBeanDescriptor(beanClass,
                           new Object[] {
                             "resourceBundle",
                             "ilog.views.chart.data.IlvAbstractTableDataSource.MappingBeanInfo"
                           });
    return bd;
  }
  
  @Override
  public BeanInfo[] getAdditionalBeanInfo() {
    // Per the BeanInfo contract, null means no additional BeanInfo objects apply.
    return null;
  }
  
  @Override
  public PropertyDescriptor[] getPropertyDescriptors() {
    PropertyDescriptor[] supers = null;
    int begin =  supers != null ? supers .length : 0;
    // XColumn and YColumns keep their leading capital under the JavaBeans two-capitals rule, so
    // getXColumn maps to XColumn, not xColumn, while labelsColumn starts lower-case as usual; all
    // three carry a spaced displayName.
    PropertyDescriptor[] props =
    {
      createPropertyDescriptor(beanClass,
                                  "XColumn",
                                  new Object[]{
                                    "displayName", "x column",
                                    "resourceBundle",
                                    "ilog.views.chart.data.IlvAbstractTableDataSource.MappingBeanInfo"
                                  }),
      
      createPropertyDescriptor(beanClass,
                              "labelsColumn",
                               new Object[]{
                                 "displayName", "labels column",
                                 "resourceBundle",
                                 "ilog.views.chart.data.IlvAbstractTableDataSource.MappingBeanInfo"
                               }),
      
      createPropertyDescriptor(beanClass,
                              "YColumns",
                               new Object[]{
                                 "displayName", "y columns",
                                 "resourceBundle",
                                 "ilog.views.chart.data.IlvAbstractTableDataSource.MappingBeanInfo"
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
    // Icon file names use the same dotted Mapping form, with Color or Mono and 16 or 32; any other
    // iconType leaves img null.
    switch(iconType) {
      case BeanInfo.ICON_COLOR_16x16 : 
        img = loadImage("IlvAbstractTableDataSource.MappingColor16.gif");
        break;
      case BeanInfo.ICON_COLOR_32x32 : 
        img = loadImage("IlvAbstractTableDataSource.MappingColor32.gif");
        break;
      case BeanInfo.ICON_MONO_16x16 : 
        img = loadImage("IlvAbstractTableDataSource.MappingMono16.gif");
        break;
      case BeanInfo.ICON_MONO_32x32 : 
        img = loadImage("IlvAbstractTableDataSource.MappingMono32.gif");
    }
    // An unknown kind or a null result from loadImage falls back to the inherited icon.
    return img != null ? img : super.getIcon(iconType);
  }
}
