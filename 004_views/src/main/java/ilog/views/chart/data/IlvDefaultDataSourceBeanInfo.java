/*
 * Describes IlvDefaultDataSource to JavaBeans tools: it keeps the property descriptors of its
 * superclass bean info and adds one indexed dataSet property, alongside a bean descriptor and four
 * icons.
 */
package ilog.views.chart.data;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The bean info class for IlvDefaultDataSource.
 * @see IlvDefaultDataSource
 */
public class IlvDefaultDataSourceBeanInfo extends IlvBeanInfo {
  static private final Class beanClass =
  ilog.views.chart.data.IlvDefaultDataSource.class;
  
  @Override
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd =
    createBeanDescriptor(beanClass,
                         new Object[] {
                           "resourceBundle",
                           "ilog.views.chart.data.IlvDefaultDataSourceBeanInfo"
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
    // As in the data set bean info, element 0 of the superclass bean info array supplies the
    // inherited descriptors passed to the merge, so that array must not be empty.
    PropertyDescriptor[] supers =
    IlvBeanInfo.getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
    int begin =  supers != null ? supers .length : 0;
    // dataSet is indexed: getDataSets and setDataSets handle the whole array, getDataSetAtPosition
    // and setDataSetAtPosition a single position, and displayName gives the spaced label data set.
    PropertyDescriptor[] props =
    {
      createIndexedPropertyDescriptor(beanClass,
                                      "dataSet",
                                      new Object[]{
                                        "propertyName", "dataSet",
                                        "getterName", "getDataSets",
                                        "setterName", "setDataSets",
                                        "indexedGetterName", "getDataSetAtPosition",
                                        "indexedSetterName", "setDataSetAtPosition",
                                        "displayName", "data set",
                                        "resourceBundle",
                                        "ilog.views.chart.data.IlvDefaultDataSourceBeanInfo"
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
    // The four standard icon kinds map to gifs named after the class plus Color or Mono and 16 or
    // 32; any other iconType leaves img null.
    switch(iconType) {
      case BeanInfo.ICON_COLOR_16x16 : 
        img = loadImage("IlvDefaultDataSourceColor16.gif");
        break;
      case BeanInfo.ICON_COLOR_32x32 : 
        img = loadImage("IlvDefaultDataSourceColor32.gif");
        break;
      case BeanInfo.ICON_MONO_16x16 : 
        img = loadImage("IlvDefaultDataSourceMono16.gif");
        break;
      case BeanInfo.ICON_MONO_32x32 : 
        img = loadImage("IlvDefaultDataSourceMono32.gif");
    }
    // An unknown kind or a null result from loadImage falls back to the inherited icon.
    return img != null ? img : super.getIcon(iconType);
  }
}
