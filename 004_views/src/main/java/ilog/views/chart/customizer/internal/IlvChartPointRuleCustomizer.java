/*
 * Edits the CSS rules of chart data point styles through two boolean pseudo properties, showMarker
 * and annotation, which write or remove the marker and annotation declarations of the main model
 * rule. When either is switched off, the removed marker or label annotation is kept in a
 * LastValues record for the current selector, and switching it back on writes that value again.
 * The label annotation and its renderer are registered as dependent rules and objects so
 * properties targeted at "labelAnnotation" or "labelRenderer" reach them. When no live object is
 * dispatched, those targets fall back to the remembered annotation.
 */
package ilog.views.chart.customizer.internal;

import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.beans.editor.IlvMarkerEditor;
import ilog.views.chart.customizer.IlvChartCSSAdapter;
import ilog.views.chart.graphic.IlvDataAnnotation;
import ilog.views.chart.graphic.IlvDataLabelAnnotation;
import ilog.views.chart.graphic.IlvMarker;
import ilog.views.chart.graphic.IlvMarkerFactory;
import ilog.views.chart.styling.IlvDataPointStyle;
import ilog.views.css.model.IlvRule;
import ilog.views.customizer.IlvCustomizerException;
import ilog.views.customizer.styling.internal.IlvAbstractRuleCustomizer;
import ilog.views.customizer.styling.internal.converter.IlvGenericValueConverter;
import ilog.views.customizer.target.IlvCustomizerPropertyDescriptor;
import ilog.views.util.convert.IlvConvertException;

import java.beans.PropertyDescriptor;
import java.util.HashMap;

/**
 * A {@link IlvRuleCustomizer} for the data points.
 * It defines the marker visibility and annotation pseudo properties.
 * 
 */
public class IlvChartPointRuleCustomizer extends IlvAbstractRuleCustomizer {
	/**
	 * Keyed by the selector string of the main model rule, so each selector remembers its own
	 * marker and annotation; entries are added lazily and never removed.
	 */
	private HashMap<String, LastValues> lastValuesBySelector =
			new HashMap<String, LastValues>();
	
	/**
	 * Creates a rule customizer on a {@link IlvCSS} model
	 * @param adapter the set of adapters describing the handled chart models.
	 */
	public IlvChartPointRuleCustomizer(IlvChartCSSAdapter adapter) {
		super(adapter);
		addPseudoProperties();
		// The converter registered for IlvDataLabelAnnotation is the one getAnnotationText looks
		// up to turn the remembered annotation into declaration text.
		IlvGenericValueConverter vc = new IlvGenericValueConverter(this, getCSS());
		addValueConverter(IlvDataLabelAnnotation.class, vc);
	}

	public boolean match(IlvRule rule, Object modelObject, Class<?> objectClass) {
		// Only the object class decides the match; the rule and model object are not consulted.
		return objectClass ==	IlvDataPointStyle.class;
	}
	
	public String getDefaultCustomizerFormFileName() {
		return "IlvChartPointCustomizerForm.xml";
	}
	
	/**
	 * Supports the declaration status whenever the superclass does.
	 */
	public boolean supportsDeclarationStatus(IlvCustomizerPropertyDescriptor cpd)
			throws IlvCustomizerException {
		if (super.supportsDeclarationStatus(cpd)) {
			cpd.getPropertyName();
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the data point modified by this customizer.
	 */
	public IlvDataPointStyle getDataPointStyle() {
		return (IlvDataPointStyle) getTargetObject();
	}
	
	/**
	 * The first call for a selector creates a record holding a square marker and a new default
	 * label annotation, so callers never get null here.
	 */
	LastValues getLastValues() {
		String selectorString = getMainModelRule().getSelectorString();
		Object o = lastValuesBySelector.get(selectorString);
		if (o != null) {
			return (LastValues) o;
		}
		LastValues lastValues = new LastValues();
		lastValuesBySelector.put(selectorString, lastValues);
		return lastValues;
	}

	private void addPseudoProperties() {
		addPseudoProperty(new PseudoPropertyWithDeclStatus("showMarker", Boolean.class, "marker") {
			public Object getValue(IlvCustomizerPropertyDescriptor cpd) throws IlvCustomizerException {
				// A null marker or the factory's none marker both read as false.
				boolean noneMarker = isNoneMarker(getDataPointStyle().getMarker());
				return new Boolean(!noneMarker);
			}

			public void setValue(IlvCustomizerPropertyDescriptor cpd, Object value) throws IlvCustomizerException {
				IlvMarker oldMarker = getDataPointStyle().getMarker();
				String v = getMarkerText(((Boolean) value).booleanValue());
				// The old marker is remembered only when going from a real marker to NONE, so
				// hiding an already hidden marker keeps the earlier remembered one.
				if (v.equals("NONE") && !isNoneMarker(oldMarker)) {
					getLastValues().marker = oldMarker;
				}
				getCSS().setDeclarationValue(getMainModelRule(), "marker", v);
			}
		});
		// pseudo property to manage point annotations
		// This pseudo-property looks like to a boolean
		// However it modifies the annotation property of the data point
		addPseudoProperty(new PseudoProperty("annotation", Boolean.class) {
			public Object getValue(IlvCustomizerPropertyDescriptor cpd)
			throws IlvCustomizerException {
				// Any non-null annotation counts as true, whatever its type.
				boolean hasAnnotation = getDataPointStyle().getAnnotation() != null;
				return new Boolean(hasAnnotation);
			}
			public void setValue(IlvCustomizerPropertyDescriptor cpd, Object value)
			throws IlvCustomizerException {
				boolean hasAnnotation = ((Boolean) value).booleanValue();
				if (hasAnnotation) {
					// The write runs inside setAdjusting(true); the finally block resets the flag
					// even if the write throws.
					getCSS().setAdjusting(true);
					try {
						// The text is built from the remembered label annotation (a fresh default
						// one if none was ever removed), not from the current style.
						String v = getAnnotationText(cpd);
						getCSS().setDeclarationValueAndUpdateUnusedSharpRules(getMainModelRule(), "annotation", v);
					} finally {
						getCSS().setAdjusting(false);
					}
				} else {
					IlvDataAnnotation a = getDataPointStyle().getAnnotation();
					// Only IlvDataLabelAnnotation instances are remembered; other annotation types
					// are dropped when the declaration is removed.
					if (a != null && a instanceof IlvDataLabelAnnotation) {
						getLastValues().labelAnnotation = (IlvDataLabelAnnotation) a;
					}
					getCSS().removeDeclarationAndUpdateUnusedSharpRules(getMainModelRule(), "annotation");
				}
			}
		});
	}
	
	private boolean isNoneMarker(IlvMarker marker) {
		if (marker == null) {
			return true;
		}
		if (marker.equals(IlvMarkerFactory.getNoneMarker())) {
			return true;
		}
		return false;
	}
	
	private String getMarkerText(boolean showMarker) {
		if (showMarker) {
			IlvMarker marker = getDataPointStyle().getMarker();
			// A hidden marker is replaced by the remembered one, which starts as the square
			// marker, so re-enabling a never-set marker writes a square.
			if (isNoneMarker(marker)) {
				marker = getLastValues().marker;
			}
			if (marker == null) {
				return "NONE";
			}
			// The marker property editor's getAsText gives the declaration text for the marker.
			IlvMarkerEditor editor = new IlvMarkerEditor();
			editor.setValue(marker);
			return editor.getAsText();
		}
		return "NONE";
	}
	
	private String getAnnotationText(IlvCustomizerPropertyDescriptor cpd) {
		getCSS().setAdjusting(true);
		try {
			ValueConverter vc = getValueConverter(IlvDataLabelAnnotation.class);
			// Without a converter the annotation declaration is set to an empty string.
			if (vc == null) {
				return "";
			}
			return vc.toString(getLastValues().labelAnnotation, cpd);
		} catch (IlvConvertException e) {
			IlvDataLabelAnnotation a = getLastValues().labelAnnotation;
			System.err.println("Converter failed for " +
					(a == null ? "null" : a.getClass().getName()));
			e.printStackTrace();
		} finally {
			getCSS().setAdjusting(false);
		}
		return "";
	}
	
	/**
	 * Builds the chain main rule, then annotation rule, then labelRenderer rule; the renderer rule
	 * is looked up only when an annotation rule exists.
	 */
	protected void updateDependentRules() {
		super.updateDependentRules();
		IlvRule annotationRule =
			getDependentRule(getMainModelRule(), "annotation");
		if (annotationRule != null) {
			addDependentRule("labelAnnotation", annotationRule);
			IlvRule rule2 =
					getDependentRule(annotationRule, "labelRenderer");
			if (rule2 != null) {
				addDependentRule("labelRenderer", rule2);
			}
		}
	}
	
	/**
	 * Mirrors updateDependentRules for live objects; only IlvDataLabelAnnotation annotations
	 * register themselves and their non-null renderer.
	 */
	protected void updateDependentObjects() {
		super.updateDependentObjects();
		IlvDataAnnotation a = getDataPointStyle().getAnnotation();
		if (a != null && a instanceof IlvDataLabelAnnotation) {
			IlvDataLabelAnnotation da = (IlvDataLabelAnnotation) a;
			addDependentObject("labelAnnotation", da);
			IlvLabelRenderer lr = da.getLabelRenderer();
			if (lr != null) {
				addDependentObject("labelRenderer", lr);
			}
		}
	}
	
	protected Object dispatchToObject(IlvCustomizerPropertyDescriptor cpd)
			throws IlvCustomizerException {
		// The superclass result wins; only when it is null are the remembered annotation and its
		// renderer used, so edits while the annotation is off change what re-enabling will write.
		Object res = super.dispatchToObject(cpd);
		if (res != null) return res;
		String tid = cpd.getPropertyTargetId();
		if ("labelAnnotation".equals(tid)) {
			return getLastValues().labelAnnotation;
		} else if ("labelRenderer".equals(tid)) {
			return getLastValues().labelAnnotation.getLabelRenderer();
		}
		return null;
	}
	
	public PropertyDescriptor getPropertyDescriptor(IlvCustomizerPropertyDescriptor cpd) throws IlvCustomizerException {
		String tid = cpd.getPropertyTargetId();
		if ("labelAnnotation".equals(tid)) {
			// The same fallback as dispatchToObject, applied to the property descriptor lookup.
			return getPropertyDescriptor(getLastValues().labelAnnotation, cpd);
		}
		else if ("labelRenderer".equals(tid)) {
			return getPropertyDescriptor(getLastValues().labelAnnotation.getLabelRenderer(), cpd);
		}
		return super.getPropertyDescriptor(cpd);
	}
	
	/**
	 * Sets the value, then removes the "background" declaration of the
	 * dispatched rule when the background paint of the label renderer is set.
	 */
	public void setValue(IlvCustomizerPropertyDescriptor cpd, Object value) throws IlvCustomizerException {
		super.setValue(cpd, value);
		String pname = cpd.getPropertyName();
		String tid = cpd.getPropertyTargetId();
		// The rule is dispatched after super.setValue; setting backgroundPaint on the renderer
		// then removes the rule's "background" declaration.
		IlvRule rule = dispatchToRule(cpd);
		if (rule != null && "labelRenderer".equals(tid)) {
			if ("backgroundPaint".equals(pname)) {
				getCSS().removeDeclaration(rule, "background");
			}
		}
	}
	
	/**
	 * Defaults used for a selector until a marker or annotation has been switched off.
	 */
	static class LastValues {
		IlvMarker marker = IlvMarkerFactory.getSquareMarker();
		IlvDataLabelAnnotation labelAnnotation = new IlvDataLabelAnnotation();
	}
}
