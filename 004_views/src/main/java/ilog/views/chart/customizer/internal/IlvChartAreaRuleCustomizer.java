package ilog.views.chart.customizer.internal;

import ilog.views.chart.IlvChart;
import ilog.views.chart.customizer.IlvChartCSSAdapter;
import ilog.views.css.model.IlvRule;
import ilog.views.customizer.IlvCustomizerException;
import ilog.views.customizer.styling.internal.IlvAbstractRuleCustomizer;
import ilog.views.customizer.target.IlvCustomizerPropertyDescriptor;
import ilog.views.util.styling.IlvStylingException;

import java.awt.Insets;

/**
 * A {@link IlvRuleCustomizer} for chart areas. It adds pseudo properties
 * for the automatic margins management, the individual margins and the
 * annotations clipping.
 */
public class IlvChartAreaRuleCustomizer extends
		IlvAbstractRuleCustomizer {

	/**
	 * Creates a rule customizer on a {@link IlvCSS} model
	 * @param adapter the set of adapters describing the handled chart models.
	 */
	public IlvChartAreaRuleCustomizer(IlvChartCSSAdapter adapter) {
		super(adapter);
		addPseudoProperties();
	}

	public boolean match(IlvRule rule, Object modelObject, Class<?> objectClass) {
		// Only the chart area class itself matches; subclasses do not.
		return objectClass == IlvChart.Area.class;
	}
	
	public String getDefaultCustomizerFormFileName() {
		return "IlvChartAreaCustomizerForm.xml";
	}

	/**
	 * Returns the chart area modified by this customizer.
	 */
	public IlvChart.Area getChartArea() {
		return (IlvChart.Area) getTargetObject();
	}
	
	private void addPseudoProperties() {
		// Add automaticmargins pseudo-property.
		// It's the negation of the autoAdjust property
		addPseudoProperty(new MarginsProperty("automaticMargins",
				Boolean.class, 0) {
			public Object getValue(IlvCustomizerPropertyDescriptor cpd)
			throws IlvCustomizerException {
				// The form shows automatic margins as the opposite of autoAdjust; setValue writes
				// the negated value back.
				return !getChartArea().isAutoAdjust();
			}
			public void setValue(IlvCustomizerPropertyDescriptor cpd,
					Object value) throws IlvCustomizerException {
				getCSS().setDeclarationValue
				    (getMainModelRule(), "autoAdjust", String.valueOf(!((Boolean) value).booleanValue()));
			}
				
		});

		// Adds all the margin properties to the customizer
		addPseudoProperty(new MarginsProperty("leftMargin", Integer.class, 2));
		addPseudoProperty(new MarginsProperty("rightMargin", Integer.class, 4));
		addPseudoProperty(new MarginsProperty("topMargin", Integer.class, 1));
		addPseudoProperty(new MarginsProperty("bottomMargin", Integer.class, 3));
		
		addPseudoProperty(new PseudoProperty("clipAnnotations", Boolean.class) {

			public Object getValue(IlvCustomizerPropertyDescriptor cpd)
			throws IlvCustomizerException {
				// Annotations count as clipped when the plot rectangle does not include them.
				return !getChartArea().isPlotRectIncludingAnnotations();
			}

			public void setValue(IlvCustomizerPropertyDescriptor cpd,
					Object value) throws IlvCustomizerException {
				boolean clip = ((Boolean) value).booleanValue();
				IlvRule rule = null;
				try {
					// The rule is looked up with a flag equal to !clip, which is true only when
					// unclipping, the case that writes a declaration.
					rule = getCSS().getRule("chartArea", !clip);
				} catch (IlvStylingException e) {
					// If the rule lookup fails, the stylesheet is left unchanged.
					e.printStackTrace();
					return;
				}
				// Unclipping sets the declaration. Clipping removes it rather than writing
				// "false", so the default applies.
				if (!clip) {
					getCSS().setDeclarationValueAndUpdateUnusedSharpRules
						(rule, "plotRectIncludingAnnotations", "true");
				} else {
					getCSS().removeDeclaration(rule, "plotRectIncludingAnnotations");
				}
			}
			
		});
	}
	
	/**
	 * Pseudo properties that takes the whole set of margins but
	 * applys only on definded margin
	 */
	class MarginsProperty extends PseudoPropertyWithDeclStatus {
		private int side;
		
		MarginsProperty(String name, Class<?> type, int side) {
			// All four margin properties share the "margins" declaration, so its declaration
			// status applies to each of them.
			super(name, type, "margins");
			this.side = side;
		}
		
		public Object getValue(IlvCustomizerPropertyDescriptor cpd)
				throws IlvCustomizerException {
			// With null margins, or a side code outside 1 to 4, the value is reported as 0.
			Insets margins = getChartArea().getMargins();
			if (margins != null) {
				switch (side) {
				case 1: return new Integer(margins.top);
				case 2: return new Integer(margins.left);
				case 3: return new Integer(margins.bottom);
				case 4: return new Integer(margins.right);
				}
			} 
			return new Integer(0);
		}
		public void setValue(IlvCustomizerPropertyDescriptor cpd,
				Object value) throws IlvCustomizerException {
			// The CSS "margins" declaration holds all four sides, so the other three are rewritten
			// with their current values.
			getCSS().setDeclarationValue(getMainModelRule(), "margins",
					buildMargins(false, side, ((Integer) value).intValue()));
		}
	}
	
	/**
	 * Builds a margins string in the CSS syntax
	 * @param omitZero if true, an empty string is returned
	 * @param side the side which must be modified
	 * @param value the new value on the side
	 * @return the margins string for setting the css margins property
	 */
	final String buildMargins(boolean omitZero, int side, int value) {
		if (omitZero) {
			return ""; //$NON-NLS-1$
		}
		// This assumes the area always has margins; getValue instead treats null margins as 0.
		Insets margins = getChartArea().getMargins();
		int left = margins.left;
		int right = margins.right;
		int top = margins.top;
		int bottom = margins.bottom;
		// Side codes follow getValue: 1 top, 2 left, 3 bottom, 4 right. Any other code, such as 0,
		// leaves every side unchanged.
		switch (side) {
		case 1: top = value; break;
		case 2: left = value; break;
		case 3: bottom = value; break;
		case 4: right = value; break;
		}
		// The result lists top, left, bottom and right, matching the java.awt.Insets constructor
		// order. For example, margins top 5, left 10, bottom 15, right 20 with side 2 and value 7
		// give "5,7,15,20".
		StringBuffer sb = new StringBuffer();
		sb.append(top).append(","); //$NON-NLS-1$
		sb.append(left).append(","); //$NON-NLS-1$
		sb.append(bottom).append(","); //$NON-NLS-1$
		sb.append(right);
		return sb.toString();
	}
}
