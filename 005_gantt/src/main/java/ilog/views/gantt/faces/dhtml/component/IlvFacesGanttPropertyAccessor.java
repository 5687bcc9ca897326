package ilog.views.gantt.faces.dhtml.component;

import com.ibm.icu.util.ULocale;

import ilog.views.faces.dhtml.component.IlvFacesPropertyAccessorError;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.beans.editor.IlvConstraintTypeEditor;
import ilog.views.gantt.beans.editor.IlvDurationEditor;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvConstraintGraphic;
import ilog.views.gantt.graphic.IlvReservationGraphic;
import ilog.views.gantt.property.IlvUserPropertyHolder;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.beans.editor.IlvDatePropertyEditor;
import ilog.views.util.convert.IlvConvert;
import ilog.views.util.convert.IlvConvertException;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * An IlvFacesGanttPropertyAccessor allows you to get and set the
 * properties of the Gantt model objects contained into a {@link
 * IlvHierarchyChart}.
 * <p>This class provides default implementations for allowing to
 * read or write properties of {@link IlvActivity}, {@link IlvResource},
 * {@link IlvConstraint}, and {@link IlvReservation} objects.
 * <p>The value of an object property is converted to a string by calling
 * the method {@link #getStringFromValue} and to an object by calling the
 * method {@link #getValueFromString}. The default implementation
 * performs these conversions by using the {@link IlvConvert} mecanism.
 * <ul>
 *   <li> If the value is an {@link IlvActivity}, it returns its identifier.
 *   <li> If the value is an {@link IlvResource}, it returns its identifier.
 *   <li> Otherwise, it converts the value to a string by calling {@link IlvConvert#convert}.
 *   <li> If a type has been registered by the method
 * {@link #registerType}, it converts the value by calling {@link IlvConvert#convert}.
 *   <li> Otherwise, it returns the value without modification. It happens
 * for instance for the {@link IlvResource#setID} property.
 * </ul>
 */
public class IlvFacesGanttPropertyAccessor
    implements Serializable
{
    private static final Logger logger = Logger.getLogger("ilog.views.gantt.faces.dhtml.component");

    static {
        // Registered once per class load, so these converters are available to every accessor;
        // dates are converted with the US locale editor.
        IlvConvert.addConverter(new IlvDatePropertyEditor(ULocale.US), Date.class);
        IlvConvert.addConverter(new IlvDurationEditor(), IlvDuration.class);
        IlvConvert.addConverter(new IlvConstraintTypeEditor(), IlvConstraintType.class);
    }

    // all class based cache are done here in order to be shared
    // between all instances of FacesGanttPropertyAccessor
    private static synchronized List<String> getActivityPropertyNames() {
        // Lazy creation under the class lock; the list is unmodifiable because it is shared by
        // every instance and stored in the name cache.
        if (activityPropertyNames == null) {
            activityPropertyNames=
                Collections.unmodifiableList(Arrays.asList(new String[]{"endTime",
                                                                        "id",
                                                                        "name",
                                                                        "startTime"}));
        }
        return activityPropertyNames;
    }
    private static synchronized List<String> getActivityRestrictedNames() {
        if (activityRestrictedNames == null) {
            // An empty restricted list means every standard activity property is writable.
            activityRestrictedNames = Collections.emptyList();
        }
        return activityRestrictedNames;
    }
    private static synchronized List<String> getResourcePropertyNames() {
        if (resourcePropertyNames == null) {
            resourcePropertyNames = Collections.unmodifiableList(Arrays.asList(new String[]{"id",
                                                                                             "name",
                                                                                             "quantity"}));
        }
        return resourcePropertyNames;
    }
    private static synchronized List<String> getResourceRestrictedNames() {
        if (resourceRestrictedNames == null) {
            resourceRestrictedNames = Collections.emptyList();
        }
        return resourceRestrictedNames;
    }
    private static synchronized List<String> getConstraintPropertyNames() {
        if (constraintPropertyNames == null) {
            constraintPropertyNames = Collections.unmodifiableList(Arrays.asList(new String[]{"constraintType",
                                                                                                 "fromActivity",
                                                                                                 "toActivity"}));
        }
        return constraintPropertyNames;
    }
    private static synchronized List<String> getConstraintRestrictedNames() {
        // Constraint endpoints are listed in getConstraintPropertyNames but are refused by
        // acceptSetProperty.
        if (constraintRestrictedNames == null) {
            constraintRestrictedNames = Collections.unmodifiableList(Arrays.asList(new String[]{"fromActivity",
                                                                                                  "toActivity"}));
        }
        return constraintRestrictedNames;
    }
    private static synchronized List<String> getReservationPropertyNames() {
        if (reservationPropertyNames == null) {
            reservationPropertyNames = Collections.unmodifiableList(Arrays.asList(new String[]{"activity",
                                                                                                  "resource"}));
        }
        return reservationPropertyNames;
    }
    private static synchronized List<String> getReservationRestrictedNames() {
        if (reservationRestrictedNames == null) {
            // The reservation activity can be read but is refused by acceptSetProperty; its
            // resource stays writable.
            reservationRestrictedNames = Collections.unmodifiableList(Arrays.asList(new String[]{"activity"}));
        }
        return reservationRestrictedNames;
    }

    /**
     * Maps a concrete model class to its standard property names; it is shared by all instances
     * and filled in getPropertyNames.
     */
    private static synchronized Map<Class, List<String>> getPropertyNameCache() {
        if (propertyNameCache == null) {
            propertyNameCache = new HashMap(8);
        }
        return propertyNameCache;
    }
    /**
     * Maps a concrete model class to its restricted, non-writable names; it is filled in
     * acceptSetProperty.
     */
    private static synchronized Map<Class, List<String>> getWritablePropertyCache() {
        if (writablePropertyCache == null) {
            writablePropertyCache = new HashMap(8);
        }
        return writablePropertyCache;
    }

    private static List<String> activityPropertyNames;
    private static List<String> activityRestrictedNames;
    private static List<String> resourcePropertyNames;
    private static List<String> resourceRestrictedNames;
    private static List<String> constraintPropertyNames;
    private static List<String> constraintRestrictedNames;
    private static List<String> reservationPropertyNames;
    private static List<String> reservationRestrictedNames;

    private static Map<Class, List<String>> propertyNameCache;
    private static Map<Class, List<String>> writablePropertyCache;
    
    /**
     * Keys have the form "className+propertyName", for example
     * "ilog.views.gantt.IlvActivity+endTime"; values are the target type used for string
     * conversion.
     */
    private Map<String, Class> propertyTypes;

    /**
     * Creates a default FacesGanttPropertyAccessor.
     */
    public IlvFacesGanttPropertyAccessor() {
        // Typed properties are converted with IlvConvert; properties with no registered type are
        // kept as strings.
        registerType(IlvActivity.class, "endTime", Date.class);
        registerType(IlvActivity.class, "startTime", Date.class);
        registerType(IlvResource.class, "quantity", Float.class);
        registerType(IlvConstraint.class, "constraintType", IlvConstraintType.class);
    }

    /**
     * Gets all the properties of the specified object.
     * <p> The default implementation uses the following values for name:
     * <ul>
     *   <li><tt>endTime</tt>, <tt>id</tt>, <tt>name</tt> and <tt>startTime</tt> for the {@link
     * IlvActivity} class.
     *   <li><tt>id</tt>, <tt>name</tt>, <tt>quantity</tt> for the {@link
     * IlvResource} class.
     * </ul>
     * It uses the method {@link #getPropertyValue} to get values from
     * of objects and the method {@link #getStringFromValue} to convert
     * values to strings.
     * @param chart the IlvHierarchyChart containing the object.
     * @param object the object.
     * @return a Map including all properties that are accepted.
     * @see #getPropertyNames
     */
    public Map<String, String> getProperties(IlvHierarchyChart chart, Object object) {
        Map<String, String> map = new HashMap();
        // A graphic is first replaced by its reservation, activity or constraint, so names and
        // values come from the model object.
        Object obj = getModelObject(object);
        List<String> properties = getPropertyNames(chart, obj);
        for (String property : properties) {
            if (acceptGetProperty(chart, obj, property)) {
                Object value = getPropertyValue(obj, property);
                String strValue = getStringFromValue(chart, obj, property, value);
                map.put(property, strValue);
            }
        }
        return map;
    }

    /**
     * Sets all the properties of the specified object.
     * <p> Each string value is converted by {@link #getValueFromString}
     * and filtered by {@link #acceptSetProperty} before being set.
     * @param chart the IlvHierarchyChart containing the object.
     * @param object the object to update.
     * @param properties the new values for the properties.
     * @return a Map including all properties that could not be set, each
     * associated with an {@link IlvFacesPropertyAccessorError}, otherwise
     * <code>null</code> if every property has been set.
     * @see #getPropertyNames
     */
    public Map setProperties(IlvHierarchyChart chart, Object object, Map properties)
    {
        // if properties is null or if there is no properties to update,
        // no property has been modified, return null.
        if (properties == null) {
            // A null map is treated as nothing to update, so it reports no errors.
            return null;
        }
        Object obj = getModelObject(object);
        // Stays null unless an error occurs, so a null return means every property was set.
        Map returnDiff = null; // defers creation in case there are no errors
        
        for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
            Map.Entry pair = (Map.Entry) it.next();
            String name = (String) pair.getKey();
            String strValue = (String) pair.getValue();
            try {
                // An IlvConvertException here reaches the outer catch and is recorded with error
                // type 2.
                Object value = getValueFromString(chart, obj, name, strValue);
                if (acceptSetProperty(chart, obj, name, value)) {
                    try {
                        // Failures inside the setter, such as a ClassCastException or an unknown
                        // name, are recorded with error type 3.
                        setPropertyValue(obj, name, value);
                    } catch (Exception ex) {
                        // internal error,
                        String msg1 = IlvResourceUtil.getServerLocaleString(IlvFacesGanttPropertyAccessor.class,
                                                                            "notSetProperty");
                        logger.log(Level.INFO, msg1, new Object[] {name, value, obj, obj.getClass().getName()});
                        String msg2 = IlvResourceUtil.getServerLocaleString(IlvFacesGanttPropertyAccessor.class,
                                                                            "setPropertyException");
                        logger.log(Level.INFO, msg2, ex);
                        returnDiff = addPropertyError(chart, obj, returnDiff,
                                                      name, strValue,
                                                      3);
                    }
                } else { // if ! acceptSetProperty(chart, obj, name, value)
                    String msg = IlvResourceUtil.getServerLocaleString(IlvFacesGanttPropertyAccessor.class,
                                                                       "notAcceptProperty");
                    logger.log(Level.FINEST, msg, new Object[] {name, strValue, obj, obj.getClass().getName()});
                    // A property refused by acceptSetProperty is recorded with error type 1 and
                    // logged at FINEST only.
                    returnDiff = addPropertyError(chart, obj, returnDiff,
                                                  name, strValue,
                                                  1);
                }
            } catch (IlvConvertException ex) {
                String msg1 = IlvResourceUtil.getServerLocaleString(IlvFacesGanttPropertyAccessor.class,
                                                                    "notConvertValue");
                logger.log(Level.INFO, msg1, new Object[] {name, obj, obj.getClass().getName()});
                String msg2 = IlvResourceUtil.getServerLocaleString(IlvFacesGanttPropertyAccessor.class,
                                                                    "convertPropertyException");
                logger.log(Level.INFO, msg2, ex);
                returnDiff = addPropertyError(chart, obj, returnDiff,
                                              name, strValue, 
                                              2);
            }
        }
        return returnDiff;
    }

    /**
     * Lazily creates the error map and stores the rejected string together with the current value,
     * converted the same way getProperties does.
     */
    private Map addPropertyError(IlvHierarchyChart chart, Object object,
                                 Map returnDiff,
                                 String name, String strValue,
                                 int errorType)
    {
        if (returnDiff == null) {
            returnDiff = new HashMap();
        }
        // Reads the current value again; an unknown property name makes getPropertyValue throw
        // IllegalArgumentException, and then no current value is stored.
        String oldStrValue;
        try {
            oldStrValue = getStringFromValue(chart, object, name,
                                             getPropertyValue(object, name));
        } catch (IllegalArgumentException ex) {
            oldStrValue = null;
        }
        IlvFacesPropertyAccessorError error =
            new IlvFacesPropertyAccessorError(strValue, oldStrValue, errorType);
        returnDiff.put(name, error);
        return returnDiff;
    }

    private Object getModelObject(Object object) {
        // Reservation graphics are checked before activity graphics; objects that match none of
        // the three are returned unchanged.
        if (object instanceof IlvReservationGraphic) {
            return ((IlvReservationGraphic) object).getReservation();
        } else if (object instanceof IlvActivityGraphic) {
            return ((IlvActivityGraphic) object).getActivity();
        } else if (object instanceof IlvConstraintGraphic) {
            return ((IlvConstraintGraphic) object).getConstraint();
        }
        return object;
    }

    /**
     * Gets the list of properties of an object, from which the application
     * is allowed to get and set values.
     * <p> The default implementation uses the following values for name:
     * <ul>
     *   <li><tt>activity</tt>, <tt>resource</tt> for the {@link
     * IlvReservation} class.
     *   <li><tt>endTime</tt>, <tt>id</tt>, <tt>name</tt> and <tt>startTime</tt> for the {@link
     * IlvActivity} class.
     *   <li><tt>id</tt>, <tt>name</tt>, <tt>quantity</tt> for the {@link
     * IlvResource} class.
     *   <li><tt>constraintType</tt>, <tt>fromActivity</tt>, <tt>toActivity</tt> for the {@link
     * IlvConstraint} class.
     * </ul>
     * @param chart the IlvHierarchyChart containing the object.
     * @param obj the object.
     * @return the list of properties.
     */
    protected List<String> getPropertyNames(IlvHierarchyChart chart,
                                            Object obj)
    {
        // A null object has no properties; getProperties then returns an empty map.
        if (obj == null) {
            return Collections.emptyList();            
        }
        // A fresh list is returned so callers never modify the shared cached lists.
        List<String> result = new ArrayList();
        
        // User properties come first and are added on every call, because they are per instance
        // and not cached.
        if (obj instanceof IlvUserPropertyHolder) {
            IlvUserPropertyHolder uph = (IlvUserPropertyHolder)obj;
            
            for (Iterator it = uph.propertyNameIterator(); it.hasNext();) {
                String name = (String)it.next();
                if (uph.isUserProperty(name)) {
                    result.add(name);
                }
            }
        }
        
        Class type = obj.getClass();
        
        Map<Class, List<String>> cache = getPropertyNameCache();
        
        // The cache key is the concrete class, so each subclass of a model type is resolved and
        // cached once.
        if (cache.containsKey(type)) {
            result.addAll(cache.get(type));
        } else {
            List<String> standardPropertyNames = Collections.emptyList(); 
            Class ganttType = null;
            
            ganttType = getGanttType(obj);
            if (ganttType == IlvActivity.class) {
                standardPropertyNames = getActivityPropertyNames();
            } else if (ganttType == IlvResource.class) {
                standardPropertyNames = getResourcePropertyNames();
            } else if (ganttType == IlvConstraint.class) {
                standardPropertyNames = getConstraintPropertyNames();
            } else if (ganttType == IlvReservation.class) {
                standardPropertyNames = getReservationPropertyNames();
            } else {
                String msg = IlvResourceUtil.getCurrentLocaleString(IlvFacesGanttPropertyAccessor.class,
                                                                    "objectNotGanttModelObj");
                // A non-Gantt object fails before anything is cached, so the same class raises the
                // error again on the next call.
                throw new IllegalArgumentException(MessageFormat.format(msg, obj, type));                
            }
            cache.put(type, standardPropertyNames);
            result.addAll(standardPropertyNames);
        }
        return result;
    }


    /**
     * Determines whether the specified property can be read from of written to.
     * <p>The default implementation always returns true.
     * @param chart the IlvHierarchyChart containing the object.
     * @param obj the object.
     * @param name the name of the property.
     * @return true if the property can be read or written.
     * @see #acceptGetProperty
     */
    protected boolean acceptProperty(IlvHierarchyChart chart, Object obj,
                                     String name) {
        return true;
    }


    /**
     * Determines whether the specified property can be read from.
     * The default implementation calls {@link #acceptProperty} with the same
     * parameters.
     * <p>This method is called by {@link #getProperties} to filter
     * properties.
     * @param chart the IlvHierarchyChart containing the object.
     * @param obj the object.
     * @param name the name of the property.
     * @return true if the property can be read.
     * @see #getProperties
     * @see #acceptProperty
     */
    protected boolean acceptGetProperty(IlvHierarchyChart chart, Object obj,
                                        String name) {
        return acceptProperty(chart, obj, name);
    }


    /**
     * Determines whether the specified property can be written to.
     * <p>The default implementation returns false for a <code>null</code>
     * object and true for a user property of an {@link IlvUserPropertyHolder}.
     * <p>It uses the following rules for the {@link IlvReservation} class:
     * <ul>
     *   <li>If the property is not the activity, returns true.
     *   <li>Otherwise, returns false.
     * </ul>
     * <p> It uses the following rules for the {@link
     * IlvConstraint} class:
     * <ul>
     *   <li>If the property is neither <tt>fromActivity</tt> nor
     * <tt>toActivity</tt>, returns true.
     *   <li>Otherwise, returns false.
     * </ul>
     * <p>This method is called by {@link #setProperties} to filter
     * properties.
     * @param chart the IlvHierarchyChart containing the object.
     * @param obj the object.
     * @param name the name of the property.
     * @param newValue the new value ot the property.
     * @return true if the property can be written to.
     * @see #setProperties
     */
    protected boolean acceptSetProperty(IlvHierarchyChart chart, Object obj,
                                        String name, Object newValue) {
        if (obj == null) {
            return false;
        }
        // A user property is always writable, even if its name appears in a restricted list.
        if ((obj instanceof IlvUserPropertyHolder) &&
            ((IlvUserPropertyHolder) obj).isUserProperty(name)) {
            return true;
        }
        List<String> restrictedNames = Collections.emptyList();
        Class type = obj.getClass();
        Map<Class, List<String>> cache = getWritablePropertyCache();
        // The containsKey and get calls are not atomic with put; concurrent callers may compute
        // the same list twice, which gives the same result.
        if (cache.containsKey(type)) {
            restrictedNames = cache.get(type);            
        } else {
            Class ganttType = getGanttType(obj);
            if (ganttType == IlvActivity.class) {
                restrictedNames = getActivityRestrictedNames();
            } else if (ganttType == IlvResource.class) {
                restrictedNames = getResourceRestrictedNames();
            } else if (ganttType == IlvConstraint.class) {
                restrictedNames = getConstraintRestrictedNames();
            } else if (ganttType == IlvReservation.class) {
                restrictedNames = getReservationRestrictedNames();
            }
            // Non-Gantt types cache an empty list, so they accept every name here;
            // setPropertyValue then rejects them.
            cache.put(type, restrictedNames);
        }
        return !restrictedNames.contains(name);
    }
    

    /**
     * Converts a string value to an object value.
     * @param chart the IlvHierarchyChart containing the object.
     * @param gantObj the object containing the property represented
     * by <code>propName</code>.
     * @param propName the name of the property to set
     * @param strValue the value in string form
     * @return the object corresponding to the value.
     * @throws IlvConvertException if the value cannot be converted.
     * @see #registerType
     */
    protected Object getValueFromString(IlvHierarchyChart chart,
                                        Object gantObj,
                                        String propName, 
                                        String strValue)
        throws IlvConvertException
    {
        if (strValue == null) {
            return null;
        }
        // With no registered types, every value stays a string.
        if (propertyTypes == null) {
            return strValue;
        }
        // The lookup first uses the Gantt base type and then the concrete class, so a type
        // registered for IlvActivity covers its subclasses.
        Class type = getPropertyType(getGanttType(gantObj), propName);
        if (type == null) {
            type = getPropertyType(gantObj.getClass(), propName);
        }
        if (type != null) {
            Object result = null;
            ULocale locale = IlvLocaleUtil.getCurrentULocale();
            // Parsing uses the current locale, while the Date converter itself was registered with
            // the US locale.
            result = IlvConvert.convert(strValue, type, locale);
            return result;
        } else {
            return strValue;
        }
    }


    /**
     * Converts an object value into a String.
     * @param chart the IlvHierarchyChart containing the object.
     * @param object the object from which the property is get.
     * @param name the property name.
     * @param value the object.
     * @return the value of the property in string form.
     */
    protected String getStringFromValue(IlvHierarchyChart chart,
                                        Object object,
                                        String name, 
                                        Object value)
    {
        if (value == null) {
            return null;
        }
        Class clazz = value.getClass();
        // Activities and resources are written as their identifiers instead of being converted.
        if (IlvActivity.class.isAssignableFrom(clazz)) {
            return ((IlvActivity) value).getID();
        }
        if (IlvResource.class.isAssignableFrom(clazz)) {
            return ((IlvResource) value).getID();
        }
        try {
            ULocale locale = IlvLocaleUtil.getCurrentULocale();
            return (String) IlvConvert.convert(value, String.class, locale);
        } catch (IlvConvertException ex) {
            String msg = IlvResourceUtil.getServerLocaleString(IlvFacesGanttPropertyAccessor.class,
                                                               "notConvertValueForProperty");
            logger.log(Level.INFO,
                       msg,
                       new Object[] {value, name});
            // If conversion fails, the value falls back to toString and the failure is only
            // logged.
            return value.toString();
        }
    }

    /**
     * Registers a class property to be associated to a Java type.
     * @param clazz the class containing the property.
     * @param name the property name.
     * @param type the associated Java type
     */
    public final void registerType(Class clazz, String name, Class type) {
        // Final so the key format stays the same as the one getPropertyType reads.
        if (propertyTypes == null) {
            propertyTypes = new HashMap();
        }
        propertyTypes.put(clazz.getName() + "+" + name, type);
    }

    private Class getPropertyType(Class gantObj, String propName) {
        if (propertyTypes == null) {
            return null;
        }
        return propertyTypes.get(gantObj.getName() + "+"+propName);
    }

    // throws an IllegalArgumentException
    private Object getPropertyValue(Object object, String name) {
        // For a user property holder, every name is read through getProperty, including standard
        // names.
        if (object instanceof IlvUserPropertyHolder) {
            return ((IlvUserPropertyHolder) object).getProperty(name);
        }
        Class ganttType = getGanttType(object);
        if (ganttType == IlvActivity.class) {
            IlvActivity activity = (IlvActivity) object;
            if ("endTime".equals(name)) {
                return activity.getEndTime();
            }
            if ("id".equals(name)) {
                return activity.getID();
            }
            if ("name".equals(name)) {
                return activity.getName();
            }
            if ("startTime".equals(name)) {
                return activity.getStartTime();
            }
        } else if (ganttType == IlvResource.class) {
            IlvResource resource = (IlvResource) object;
            if ("id".equals(name)) {
                return resource.getID();
            }
            if ("name".equals(name)) {
                return resource.getName();
            }
            if ("quantity".equals(name)) {
                // The quantity is returned as a primitive and boxed, which matches the Float type
                // registered for conversion.
                return resource.getQuantity();
            }
        } else if (ganttType == IlvConstraint.class) {
            IlvConstraint constraint = (IlvConstraint) object;
            if ("constraintType".equals(name)) {
                return constraint.getType();
            }
            if ("fromActivity".equals(name)) {
                return constraint.getFromActivity();
            }
            if ("toActivity".equals(name)) {
                return constraint.getToActivity();
            }
        } else if (ganttType == IlvReservation.class) {
            IlvReservation reservation = (IlvReservation) object;
            if ("activity".equals(name)) {
                return reservation.getActivity();
            }
            if ("resource".equals(name)) {
                return reservation.getResource();
            }
        } else {
            String msg = IlvResourceUtil.getCurrentLocaleString(IlvFacesGanttPropertyAccessor.class,
                                                                "objectNotGanttModelObj");
            throw new IllegalArgumentException(MessageFormat.format(msg, object, object.getClass()));
        }
        // This is reached when the type is a known Gantt type but the name matches none of its
        // properties.
        String msg = IlvResourceUtil.getCurrentLocaleString(IlvFacesGanttPropertyAccessor.class,
                                                            "propertyNotGanttModelObj");
        throw new IllegalArgumentException(MessageFormat.format(msg, name, object.getClass()));
    }

    // throws an IllegalArgumentException
    private void setPropertyValue(Object object, String name, Object value) {
        // Unlike getPropertyValue, only declared user properties take this path; standard names
        // fall through to the typed setters.
        if ((object instanceof IlvUserPropertyHolder) &&
            ((IlvUserPropertyHolder) object).isUserProperty(name)) {
           ((IlvUserPropertyHolder) object).setProperty(name, value);
            return;
        }
        boolean founded = true;
        Class ganttType = getGanttType(object);
        if (ganttType == IlvActivity.class) {
            IlvActivity activity = (IlvActivity) object;
            if ("endTime".equals(name)) {
                // The casts rely on getValueFromString having produced the registered type; a
                // wrong type throws ClassCastException, which is reported as error type 3.
                activity.setEndTime((Date)value);
            } else if ("id".equals(name)) {
                activity.setID((String)value);
            } else if ("name".equals(name)) {
                activity.setName((String)value);
            } else if ("startTime".equals(name)) {
                activity.setStartTime((Date)value);
            } else {
                founded = false;
            }
        } else if (ganttType == IlvResource.class) {
            IlvResource resource = (IlvResource) object;
            if ("id".equals(name)) {
                resource.setID((String)value);
            } else if ("name".equals(name)) {
                resource.setName((String)value);
            } else if ("quantity".equals(name)) {
                resource.setQuantity((Float)value);
            } else {
                founded = false;
            }
        } else if (ganttType == IlvConstraint.class) {
            IlvConstraint constraint = (IlvConstraint) object;
            if ("constraintType".equals(name)) {
                // Only constraintType is settable; the endpoints reach this branch and throw
                // because they are not handled.
                constraint.setType((IlvConstraintType)value);
            } else {
                founded = false;
            }
        } else if (ganttType == IlvReservation.class) {
            IlvReservation reservation = (IlvReservation) object;
            if ("resource".equals(name)) {
                reservation.setResource((IlvResource)value);
            } else {
                founded = false;
            }
        } else {
            String msg = IlvResourceUtil.getCurrentLocaleString(IlvFacesGanttPropertyAccessor.class,
                                                                "objectNotGanttModelObj");
            throw new IllegalArgumentException(MessageFormat.format(msg, object, object.getClass()));
        }
        if (! founded) {
            String msg = IlvResourceUtil.getCurrentLocaleString(IlvFacesGanttPropertyAccessor.class,
                                                                "propertyNotGanttModelObj");
            throw new IllegalArgumentException(MessageFormat.format(msg, name, object.getClass()));
        }
    }

    /**
     * Returns the first matching base type in this order, or null for objects that are not Gantt
     * model objects; a null object throws NullPointerException.
     */
    private Class getGanttType(Object object) {
        Class clazz = object.getClass();
        if (IlvActivity.class.isAssignableFrom(clazz))
            return IlvActivity.class;
        if (IlvResource.class.isAssignableFrom(clazz))
            return IlvResource.class;
        if (IlvConstraint.class.isAssignableFrom(clazz))
            return IlvConstraint.class;
        if (IlvReservation.class.isAssignableFrom(clazz))
            return IlvReservation.class;
        return null;
    }
}
