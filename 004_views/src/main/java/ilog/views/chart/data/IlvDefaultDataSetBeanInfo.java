/*
 * Describes IlvDefaultDataSet to JavaBeans tools, adding one simple and three indexed properties
 * to the descriptors inherited from its superclass. getPropertyDescriptors first pulls the
 * inherited descriptors from the superclass bean info, then hands them with its own four to
 * IlvBeanInfo.mergePropertyDescriptors. The x, y and label properties each name both a whole-array
 * accessor pair and a per-index accessor pair, so a tool can read or replace the full array or a
 * single element.
 */
package ilog.views.chart.data;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The bean info class for IlvDefaultDataSet.
 * @see IlvDefaultDataSet
 */
public class IlvDefaultDataSetBeanInfo extends IlvBeanInfo {
  static private final Class beanClass =
  ilog.views.chart.data.IlvDefaultDataSet.class;
  
  @Override
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor bd =
    createBeanDescriptor(beanClass,
                         new Object[] {
                           "resourceBundle",
                           "ilog.views.chart.data.IlvDefaultDataSetBeanInfo"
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
    // Element 0 of the superclass bean info array supplies the inherited descriptors; an empty
    // array here would raise ArrayIndexOutOfBoundsException before any merge takes place.
    PropertyDescriptor[] supers =
      IlvBeanInfo.getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
    int begin =  supers != null ? supers .length : 0;
    // usingXValues names its reader isUsingXValues explicitly instead of leaving it to be derived.
    // In each indexed entry, getterName and setterName give the whole-array accessors and the
    // indexed names the single-element ones, for x getXValues and setXValues versus getXData and
    // setXData; for label the pair is getDataLabels versus getDataLabel. propertyName repeats the
    // second argument, and only usingXValues gets a displayName.
    PropertyDescriptor[] props =
    {
      createPropertyDescriptor(beanClass,
                               "usingXValues",
                               new Object[]{
                                 "getterName", "isUsingXValues",
                                 "displayName", "using x values",
                                 "resourceBundle",
                                 "ilog.views.chart.data.IlvDefaultDataSetBeanInfo"
                               }),
      
      createIndexedPropertyDescriptor(beanClass,
                                      "x",
                                      new Object[]{
                                        "propertyName", "x",
                                        "getterName", "getXValues",
                                        "setterName", "setXValues",
                                        "indexedGetterName", "getXData",
                                        "indexedSetterName", "setXData",
                                        "resourceBundle",
                                        "ilog.views.chart.data.IlvDefaultDataSetBeanInfo"
                                      }),
      
      createIndexedPropertyDescriptor(beanClass,
                                      "y",
                                      new Object[]{
                                        "propertyName", "y",
                                        "getterName", "getYValues",
                                        "setterName", "setYValues",
                                        "indexedGetterName", "getYData",
                                        "indexedSetterName", "setYData",
                                        "resourceBundle",
                                        "ilog.views.chart.data.IlvDefaultDataSetBeanInfo"
                                      }),
      
      createIndexedPropertyDescriptor(beanClass,
                                      "label",
                                      new Object[]{
                                        "propertyName", "label",
                                        "getterName", "getDataLabels",
                                        "setterName", "setDataLabels",
                                        "indexedGetterName", "getDataLabel",
                                        "indexedSetterName", "setDataLabel",
                                        "resourceBundle",
                                        "ilog.views.chart.data.IlvDefaultDataSetBeanInfo"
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
        img = loadImage("IlvDefaultDataSetColor16.gif");
        break;
      case BeanInfo.ICON_COLOR_32x32 : 
        img = loadImage("IlvDefaultDataSetColor32.gif");
        break;
      case BeanInfo.ICON_MONO_16x16 : 
        img = loadImage("IlvDefaultDataSetMono16.gif");
        break;
      case BeanInfo.ICON_MONO_32x32 : 
        img = loadImage("IlvDefaultDataSetMono32.gif");
    }
    // An unknown kind or a null result from loadImage falls back to the inherited icon.
    return img != null ? img : super.getIcon(iconType);
  }
}
