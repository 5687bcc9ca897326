package com.ibm.tivoli.maximo.notification;

import java.util.ArrayList;
import java.util.List;

/**
 * One event of an object structure (osevent): its filter, what it applies to, the operations
 * that fire it, its message template, what it is used with, and its conditions
 * (oseventcondition), which all must hold when they are anded, else any.
 */
public class OSEventInfo
{
	private final String osName;
	private final String eventName;
	private final String eventFilter;
	private final boolean conditionsAnded;
	private final String applyTo;
	private final boolean onAdd;
	private final boolean onUpdate;
	private final boolean onDelete;
	private final String messageTemplate;
	private final String useWith;
	private final boolean enforceOSRelations;
	/**
	 * Filled after construction through addCondition. The list keeps the conditions in the order
	 * they were added.
	 */
	private final List<OSEventConditionInfo> conditions = new ArrayList<OSEventConditionInfo>();

	/**
	 * There is one flag per operation that fires the event. OSNotificationListener reads only the
	 * onAdd and onUpdate flags.
	 */
	public OSEventInfo(String osName, String eventName, String eventFilter, boolean conditionsAnded, String applyTo, boolean onAdd,
			boolean onUpdate, boolean onDelete, String messageTemplate, String useWith, boolean enforceOSRelations)
	{
		this.osName = osName;
		this.eventName = eventName;
		this.eventFilter = eventFilter;
		this.conditionsAnded = conditionsAnded;
		this.applyTo = applyTo;
		this.onAdd = onAdd;
		this.onUpdate = onUpdate;
		this.onDelete = onDelete;
		this.messageTemplate = messageTemplate;
		this.useWith = useWith;
		this.enforceOSRelations = enforceOSRelations;
	}

	/**
	 * Duplicates are not checked: adding the same condition twice keeps it twice.
	 */
	public void addCondition(OSEventConditionInfo condition)
	{
		conditions.add(condition);
	}

	public List<OSEventConditionInfo> getConditions()
	{
		// Returns the list itself, not a copy, so changes made through it change this event's
		// conditions.
		return conditions;
	}

	public String getOSName()
	{
		return osName;
	}

	public String getEventName()
	{
		return eventName;
	}

	public String getEventFilter()
	{
		return eventFilter;
	}

	public boolean isConditionsAnded()
	{
		return conditionsAnded;
	}

	public String getApplyTo()
	{
		return applyTo;
	}

	public boolean isOnAdd()
	{
		return onAdd;
	}

	public boolean isOnUpdate()
	{
		return onUpdate;
	}

	public boolean isOnDelete()
	{
		return onDelete;
	}

	public String getMessageTemplate()
	{
		return messageTemplate;
	}

	public String getUseWith()
	{
		return useWith;
	}

	/**
	 * Only carried here; nothing in this class acts on it.
	 */
	public boolean isEnforceOSRelations()
	{
		return enforceOSRelations;
	}
}
