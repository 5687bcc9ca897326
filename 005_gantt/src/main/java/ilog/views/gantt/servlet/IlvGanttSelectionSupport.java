package ilog.views.gantt.servlet;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.servlet.internal.IlvGanttModelObjectLookup;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.servlet.IlvSelectionSupport;
import ilog.views.util.servlet.IlvServerActionEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class customizes the {@link IlvSelectionSupport} class to manage the
 * selection of objects, constraints and reservations in the Gantt sheet and
 * Gantt tables.
 */
public class IlvGanttSelectionSupport
		extends IlvSelectionSupport
{

	/**
	 * Key of the servlet context attribute that holds a WeakHashMap from each model to its lookup.
	 * It is shared by every selection support in the web application.
	 */
	private static final String modelCacheAttributeName = "ilog.views.gantt.servlet.modelToObjectIdCache";

	/**
	 * Object type for activities.
	 * 
	 * @see #getIdentifier
	 * @see #getObject
	 */
	public static final String ACTIVITY_OBJECT_TYPE = "activity";

	/**
	 * Object type for resources.
	 * 
	 * @see #getIdentifier
	 * @see #getObject
	 */
	public static final String RESOURCE_OBJECT_TYPE = "resource";

	/**
	 * Object type for constraints.
	 * 
	 * @see #getIdentifier
	 * @see #getObject
	 */
	public static final String CONSTRAINT_OBJECT_TYPE = "constraint";

	/**
	 * Object type for reservations.
	 * 
	 * @see #getIdentifier
	 * @see #getObject
	 */
	public static final String RESERVATION_OBJECT_TYPE = "reservation";

	// -------------------------------------------------------------------------
	// private members
	// -------------------------------------------------------------------------

	private IlvGanttServletSupport servletSupport;
	private IlvGanttSheetSelectionSupport sheetSelectionSupport;
	private IlvGanttTableSelectionSupport tableSelectionSupport;
	private IlvServerAction selectObjectAction;
	private IlvServerAction moveSelectionAction;
	private IlvServerAction imageModeAction;
	private IlvServerAction resizeActivityAction;
	private IdentifierFactory identifierFactory;

	// -------------------------------------------------------------------------
	// constructor
	// -------------------------------------------------------------------------

	/**
	 * Creates a selection support for the Gantt servlet support that you pass
	 * in as an argument.
	 * 
	 * @param servletSupport
	 *            A Gantt servlet support instance.
	 */
	public IlvGanttSelectionSupport(IlvGanttServletSupport servletSupport)
	{
		this.servletSupport = servletSupport;
	}

	/**
	 * Returns the {@link ilog.views.gantt.servlet.IlvGanttServletSupport}
	 * instance that this object uses for the selection support.
	 * 
	 * @return The {@link ilog.views.gantt.servlet.IlvGanttServletSupport}
	 *         instance that this object uses for the selection support.
	 */
	public IlvGanttServletSupport getSupport()
	{
		return servletSupport;
	}

	/**
	 * Returns the selection support delegate for the table or the sheet.
	 * 
	 * @param request
	 *            The servlet request.
	 * @return The selection support delegate for the table or the sheet, or
	 *         null if the request names neither.
	 */
	public IlvGanttComponentSelectionSupport getDelegate(
			HttpServletRequest request)
	{
		// The "comp" parameter picks the delegate. Any other value, or a missing one, yields null.
		String component = request.getParameter("comp");
		if ("sheet".equals(component))
		{
			return getSheetSelectionSupport();
		}
		else if ("table".equals(component))
		{
			return getTableSelectionSupport();
		}

		return null;
	}

	/**
	 * The delegate is created lazily, once per instance, through the overridable factory method.
	 * Access is not synchronized.
	 */
	private IlvGanttSheetSelectionSupport getSheetSelectionSupport()
	{
		if (sheetSelectionSupport == null)
		{
			sheetSelectionSupport = createGanttSheetSelectionSupport();
		}

		return sheetSelectionSupport;
	}

	private IlvGanttTableSelectionSupport getTableSelectionSupport()
	{
		if (tableSelectionSupport == null)
		{
			tableSelectionSupport = createGanttTableSelectionSupport();
		}

		return tableSelectionSupport;
	}

	/**
	 * Creates the delegate to handle the selection interface for the
	 * {@link ilog.views.gantt.graphic.IlvGanttSheet}.
	 * <p>
	 * Override this method if you want to implement your own customized
	 * selection delegate.
	 * 
	 * @return The delegate to handle the selection interface for the
	 *         {@link ilog.views.gantt.graphic.IlvGanttSheet}.
	 */
	protected IlvGanttSheetSelectionSupport createGanttSheetSelectionSupport()
	{
		return new IlvGanttSheetSelectionSupport(servletSupport);
	}

	/**
	 * Creates the delegate to handle the selection interface for the
	 * {@link ilog.views.gantt.swing.IlvJTable}.
	 * <p>
	 * Override this method if you want to implement your own customized
	 * selection delegate.
	 * 
	 * @return The delegate to handle the selection interface for the
	 *         {@link ilog.views.gantt.swing.IlvJTable}.
	 */
	protected IlvGanttTableSelectionSupport createGanttTableSelectionSupport()
	{
		return new IlvGanttTableSelectionSupport(servletSupport);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void installListeners()
	{
		// Each action is created once and reused. Calling installListeners again registers the
		// same instances again under the same names.
		if (imageModeAction == null)
		{
			imageModeAction = createImageModeAction();
		}
		servletSupport.addServerAction("imageModeAction",
				imageModeAction);

		if (selectObjectAction == null)
		{
			selectObjectAction = createSelectObjectAction();
		}
		servletSupport.addServerAction(
				"selectObject", selectObjectAction);

		if (moveSelectionAction == null)
		{
			moveSelectionAction = createMoveSelectionAction();
		}
		servletSupport.addServerAction(
				"moveSelection",
				moveSelectionAction);

		if (resizeActivityAction == null)
		{
			resizeActivityAction = createResizeActivityAction();
		}
		servletSupport.addServerAction(
				"resizeActivity",
				resizeActivityAction);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeListeners()
	{
		// Only actions that were created are removed. The instances are kept, so a later install
		// reuses them.
		if (imageModeAction != null)
		{
			servletSupport.removeServerAction(
					"imageModeAction", imageModeAction);
		}

		if (selectObjectAction != null)
		{
			servletSupport.removeServerAction(
					"selectObject", selectObjectAction);
		}

		if (moveSelectionAction != null)
		{
			servletSupport.removeServerAction(
					"moveSelection",
					moveSelectionAction);
		}

		if (resizeActivityAction != null)
		{
			servletSupport.removeServerAction(
					"resizeActivity",
					resizeActivityAction);
		}

	}

	/**
	 * Returns a list of additional properties for the selection.
	 * <p>
	 * Override this method if you want to add some additional properties to the
	 * select or move operations.
	 * 
	 * @param selectionResponse
	 *            The selection response.
	 * @param selectedObject
	 *            The selected object.
	 * @return A list of additional properties for the selection.
	 */
	protected List getAdditionalProperties(
			IlvSelectionSupport.IlvSelectionResponse selectionResponse,
			Object selectedObject)
	{
		return new ArrayList();
	}

	/**
	 * Processes the server action that performs all the update on the sheet and
	 * the table on GET. Does nothing by default.
	 * 
	 * @param request
	 *            The HTTP request backing the servlet session.
	 * @param selectionResponse
	 *            The current response.
	 * @exception IOException
	 *                If an I/O error occurs in this method.
	 * @exception ServletException
	 *                If any other error occurs in this method.
	 */
	protected void doGetUpdateAll(HttpServletRequest request,
			IlvSelectionSupport.IlvSelectionResponse selectionResponse)
			throws IOException, ServletException
	{
	}

	/**
	 * Processes the server action that performs all the select on the sheet and
	 * the table on GET. Does nothing by default.
	 * 
	 * @param request
	 *            The HTTP request backing the servlet session.
	 * @param selectionResponse
	 *            The current response.
	 * @exception IOException
	 *                If an I/O error occurs in this method.
	 * @exception ServletException
	 *                If any other error occurs in this method.
	 */
	protected void doGetSelectOne(HttpServletRequest request,
			IlvSelectionSupport.IlvSelectionResponse selectionResponse,
			int xpos, int ypos) throws IOException, ServletException
	{
	}

	/**
	 * Processes the server action that performs all the multiple select on the
	 * sheet and the table on GET. Does nothing by default.
	 * 
	 * @param request
	 *            The HTTP request backing the servlet session.
	 * @param selectionResponse
	 *            The current response.
	 * @exception IOException
	 *                If an I/O error occurs in this method.
	 * @exception ServletException
	 *                If any other error occurs in this method.
	 */
	protected void doGetSelectOneMultiple(HttpServletRequest request,
			IlvSelectionSupport.IlvSelectionResponse selectionResponse,
			int nbselts, int nboccs) throws IOException, ServletException
	{
	}

	/**
	 * Processes the {@link #handleRequest(HttpServletRequest, HttpServletResponse)}
	 * to dispatch the request to the {@link ilog.views.gantt.servlet.IlvGanttComponentSelectionSupport}
	 * instance handling the selection support.
	 * 
	 * @param request
	 *            The HTTP request backing the servlet session.
	 * @param response
	 *            The response.
	 * @return true if the request is processed successfully, otherwise false.
	 * @exception IOException
	 *                If an I/O error occurs in this method.
	 * @exception ServletException
	 *                If any other error occurs in this method.
	 */
	@Override
	public boolean handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException
	{
		IlvSelectionSupport selectionSupport = getDelegate(request);
		// Requests naming neither component return false, meaning the request was not handled.
		if (selectionSupport != null)
		{
			return selectionSupport.handleRequest(request, response);
		}

		return false;
	}

	/**
	 * Creates the server side action that handles the image mode action.
	 * <p>
	 * By default this method instantiates the
	 * {@link ImageModeAction} class that handles this action.
	 * 
	 * @return The server side action. By default an instance of
	 *         {@link ImageModeAction}.
	 */
	protected IlvServerAction createImageModeAction()
	{
		return new ImageModeAction();
	}

	/**
	 * Creates the server side action that handles the select object action.
	 * <p>
	 * By default this method instantiates the
	 * {@link SelectObjectAction} class that handles this action.
	 * 
	 * @return The server side action. By default an instance of
	 *         {@link SelectObjectAction}.
	 */
	protected IlvServerAction createSelectObjectAction()
	{
		return new SelectObjectAction();
	}

	/**
	 * Creates the server side action that handles the move selection action.
	 * <p>
	 * By default this method instantiates the
	 * {@link MoveSelectionAction} class that handles this action.
	 * 
	 * @return The server side action. By default an instance of
	 *         {@link MoveSelectionAction}.
	 */
	protected IlvServerAction createMoveSelectionAction()
	{
		return new MoveSelectionAction();
	}

	/**
	 * Creates the server side action that handles the resize activity action.
	 * <p>
	 * By default this method instantiates the
	 * {@link ilog.views.gantt.servlet.IlvResizeActivityAction} class that
	 * handles this action.
	 * 
	 * @return The server side action. By default an instance of
	 *         {@link ilog.views.gantt.servlet.IlvResizeActivityAction}.
	 */
	protected IlvServerAction createResizeActivityAction()
	{
		return new IlvResizeActivityAction();
	}

	/**
	 * Returns the {@link IdentifierFactory} attached to this selection
	 * helper class.
	 * 
	 * @return The {@link IdentifierFactory} attached to this selection helper
	 *         class. This method never returns null.
	 */
	public IdentifierFactory getIdentifierFactory()
	{
		// Created lazily, so the getter never returns null. Setting null makes the next call
		// create a default factory again.
		if (identifierFactory == null)
		{
			identifierFactory = new DefaultIdentifierFactory();
		}
		return identifierFactory;
	}

	/**
	 * Sets the identifier factory for this selection helper.
	 * 
	 * @param identifierFactory
	 *            An identifier factory.
	 */
	public void setIdentifierFactory(IdentifierFactory identifierFactory)
	{
		this.identifierFactory = identifierFactory;
	}

	// ----------------------------------------------------------------------
	// helper methods
	// ----------------------------------------------------------------------

	/**
	 * Returns a string representing the specified object.
	 * @param object IlvActivity, resource, reservation, or constraint instance.
	 * @return The unique identifier for the object, as computed from this selection helper's
	 * identifier factory (see {@link #getIdentifierFactory}).
	 */
	public String getIdentifier(Object object)
	{
		return getIdentifierFactory().getIdentifier(object);
	}

	/**
	 * Returns the object cached under the given identifier for the
	 * <code>IlvGanttModel</code>.
	 */
	protected Object getObject(IlvGanttModel model, String objectIdentifier)
	{
		// Lookup is by identifier alone, within this model's cache.
		return getModelObjectLookup(model).getObjectFromCache(objectIdentifier);
	}

	/**
	 * Puts an object (activity, resource, ...) and its identifier
	 * in the context cache.
	 */
	protected void cacheObjectId(IlvGanttModel model,
			Object object, String objectIdentifier)
	{
		getModelObjectLookup(model).cacheObjectId(object, objectIdentifier);
	}

	/**
	 * Returns an object for a given type and identifier. The type
	 * is similar to the content of an 'id' parameter, e.g. 'activity'
	 * or 'resource'. The identifier is something returned by <code>getIdentifier</code>.
	 */
	protected Object getObject(IlvGanttModel model, String objectType, String objectIdentifier)
	{
		return getModelObjectLookup(model).getObject(objectType, objectIdentifier);
	}

	// one lookup per model, shared through the servlet context
	private IlvGanttModelObjectLookup getModelObjectLookup(IlvGanttModel model)
	{
		// One lookup per model is shared across the servlet context. Weak keys let a model's entry
		// go away once the model is no longer referenced.
		WeakHashMap map = null;
		IlvGanttModelObjectLookup modelObjectLookup = null;
		ServletContext context = getSupport().getServletContext();
		// Locks the context so that two threads cannot each install their own map.
		synchronized (context)
		{
			map = (WeakHashMap) context.getAttribute(modelCacheAttributeName);
			if (map == null)
			{
				map = new WeakHashMap();
				context.setAttribute(modelCacheAttributeName, map);
			}
		}
		// WeakHashMap is not thread safe, so get and put happen under the map lock.
		synchronized (map)
		{
			modelObjectLookup = (IlvGanttModelObjectLookup) map.get(model);
			if (modelObjectLookup == null)
			{
				// The lookup captures the identifier factory current at creation. Setting another
				// factory later does not affect lookups already cached for a model.
				modelObjectLookup = new IlvGanttModelObjectLookup(model,
						getIdentifierFactory());
				map.put(model, modelObjectLookup);
			}
		}
		return modelObjectLookup;
	}

	private class MoveSelectionAction
			implements IlvServerAction
	{
		public static final String ACTION_NAME = "moveSelection";

		public void actionPerformed(ServerActionEvent event) throws ServletException
		{
			// The action is registered under ACTION_NAME, but the name is checked again before
			// dispatching. The cast assumes every event is an IlvServerActionEvent.
			if (ACTION_NAME.equals(((IlvServerActionEvent) event).getActionName()))
			{
				// Dispatches to the table or sheet delegate named by the request's "comp"
				// parameter, and does nothing when there is none.
				IlvGanttComponentSelectionSupport selectionSupport = getDelegate(event.getRequest());
				if (selectionSupport != null)
				{
					selectionSupport.moveSelectionActionPerformed(event);
				}
			}
		}
	}

	private class SelectObjectAction
			implements IlvServerAction
	{
		public static final String ACTION_NAME = "selectObject";

		public void actionPerformed(ServerActionEvent event) throws ServletException
		{
			if (ACTION_NAME.equals(((IlvServerActionEvent) event).getActionName()))
			{
				IlvGanttComponentSelectionSupport selectionSupport = getDelegate(event.getRequest());
				if (selectionSupport != null)
				{
					selectionSupport.selectObjectActionPerformed(event);
				}
			}
		}
	}

	private class ImageModeAction
			implements IlvServerAction
	{
		public static final String ACTION_NAME = "imageModeAction";

		public void actionPerformed(ServerActionEvent event) throws ServletException
		{
			if (ACTION_NAME.equals(((IlvServerActionEvent) event).getActionName()))
			{
				IlvGanttComponentSelectionSupport selectionSupport = getDelegate(event.getRequest());
				if (selectionSupport != null)
				{
					selectionSupport.imageModeActionPerformed(event);
				}
			}
		}
	}

	/**
	 * Factory interface that allows you to specify the scheme that the
	 * selection helper uses to associate a unique identifier to an IlvActivity,
	 * resource, reservation or constraint instance.
	 */
	public interface IdentifierFactory
	{

		/*
		* Returns a unique identifier associated with the object.
		* @param obj - An activity, resource, reservation or constraint.
		* @return an identifier;
		*/
		public String getIdentifier(Object obj);

		/*
		* Extracts the start activity ID from the specified constraint identifier.
		* @param id -The constraint identifier, as obtained with a call to <code>getIdentifier(Object obj)</code>
		* with an IlvConstraint argument.
		* @return The ID of the 'from' activity.
		*/
		public String getFromActivityId(String id);

		/*
		* Extracts the end activity ID from the specified constraint identifier.
		* @param id -The constraint identifier, as obtained with a call to <code>getIdentifier(Object obj)</code>
		* with an IlvConstraint argument.
		* @return The ID of the 'to' activity.
		*/
		public String getToActivityId(String id);

		/*
		* Extracts the activity ID from the specified reservation identifier.
		* @param id - The reservation identifier, as obtained with a call to <code>getIdentifier(Object obj)</code>
		* with an IlvReservation argument.
		* @return The activity ID.
		*/
		public String getActivityId(String id);

		/*
		* Extracts the resource ID from the reservation identifier.
		* @param id - The reservation identifier, as obtained with a call to <code>getIdentifier(Object obj)</code>
		* with an IlvReservation argument.
		* @return The resource ID.
		*/
		public String getResourceId(String id);
	}

	/**
	 * Default identifier factory implementation, which is based on IDs ascribed
	 * to activities and resources to uniquely identify constraints and
	 * reservations. An IlvReservation is identified by the String
	 * activityId/resourceId, and an IlvConstraint is identified by the
	 * String fromActivityId/toActivityId.
	 * Other types are not supported.
	 */
	public static class DefaultIdentifierFactory
			implements IdentifierFactory
	{

		/**
		 * Both IDs are joined with this character. IDs that contain '/' split at the first one, so
		 * a from-ID or activity ID containing it is parsed wrongly.
		 */
		private static final char separator = '/';

		/*
		* Returns a unique identifier associated with the object.
		* @param obj - An activity, resource, reservation or constraint.
		*
		* If "obj" is an instance of IlvReservation, return a String
		* with syntax "activityID/resourceID"
		*
		* If "obj" is an instance of IlvConstraint,
		* return a String with syntax "fromActivityID/toActivityID"
		*/
		public String getIdentifier(Object object)
		{
			if (object instanceof IlvActivity)
			{
				// Activities and resources use their own ID unchanged, so an activity and a
				// resource with the same ID get the same identifier.
				return ((IlvActivity) object).getID();
			}
			else if (object instanceof IlvResource)
			{
				return ((IlvResource) object).getID();
			}
			else if (object instanceof IlvReservation)
			{
				IlvReservation res = ((IlvReservation) object);
				// For example, activity "A1" and resource "R2" give the identifier "A1/R2".
				StringBuffer sb = new StringBuffer();
				sb.append(res.getActivity().getID());
				sb.append(separator);
				sb.append(res.getResource().getID());
				return sb.toString();
			}
			else if (object instanceof IlvConstraint)
			{
				IlvConstraint constraint = ((IlvConstraint) object);
				StringBuffer sb = new StringBuffer();
				sb.append(constraint.getFromActivity().getID());
				sb.append(separator);
				sb.append(constraint.getToActivity().getID());
				return sb.toString();
			}
			else
			{
				// Any other type, including null, throws, with the object appended to the
				// localized message.
				throw new IllegalArgumentException(IlvResourceUtil.getCurrentLocaleString(IlvGanttSelectionSupport.class, "notIlvGanttModelObj") + object);
			}
		}

		/*
		* Extracts the start activity ID from the specified constraint identifier.
		* @param id -The constraint identifier, as obtained with a call to <code>getIdentifier(Object obj)</code>
		* with an IlvConstraint argument.
		* @return The ID of the 'from' activity.
		*/
		public String getFromActivityId(String id)
		{
			String errorMessage = IlvResourceUtil.getCurrentLocaleString(IlvGanttSelectionSupport.class, "invalidConstraintId");
			if (id == null)
			{
				throw new IllegalArgumentException(errorMessage + id);
			}
			// The identifier is split at the first separator. "A1/B2" yields "A1" here and "B2" in
			// getToActivityId.
			int sep = id.indexOf(separator);
			if (sep == -1)
			{
				throw new IllegalArgumentException(errorMessage + id);
			}
			// An identifier starting with '/' yields an empty ID.
			return id.substring(0, sep);
		}

		/*
		* Extracts the end activity ID from the specified constraint identifier.
		* @param id -The constraint identifier, as obtained with a call to <code>getIdentifier(Object obj)</code>
		* with an IlvConstraint argument.
		* @return The ID of the 'to' activity.
		*/
		public String getToActivityId(String id)
		{
			String errorMessage = IlvResourceUtil.getCurrentLocaleString(IlvGanttSelectionSupport.class, "invalidConstraintId");
			if (id == null)
			{
				throw new IllegalArgumentException(errorMessage + id);
			}
			int sep = id.indexOf(separator);
			if (sep == -1)
			{
				throw new IllegalArgumentException(errorMessage + id);
			}
			// Everything after the first separator is returned, so "A/B/C" yields "B/C".
			return id.substring(sep + 1);
		}

		/*
		* Extracts the activity ID from the specified reservation identifier.
		* @param id - The reservation identifier, as obtained with a call to <code>getIdentifier(Object obj)</code>
		* with an IlvReservation argument.
		* @return The activity ID.
		*/
		public String getActivityId(String id)
		{
			String errorMessage = IlvResourceUtil.getCurrentLocaleString(IlvGanttSelectionSupport.class, "invalidReservationId");
			if (id == null)
			{
				throw new IllegalArgumentException(errorMessage + id);
			}
			// The same parsing as for constraints. Only the error message key differs.
			int sep = id.indexOf(separator);
			if (sep == -1)
			{
				throw new IllegalArgumentException(errorMessage + id);
			}
			return id.substring(0, sep);
		}

		/*
		* Extracts the resource ID from the reservation identifier.
		* @param id - The reservation identifier, as obtained with a call to <code>getIdentifier(Object obj)</code>
		* with an IlvReservation argument.
		* @return The resource ID.
		*/
		public String getResourceId(String id)
		{
			String errorMessage = IlvResourceUtil.getCurrentLocaleString(IlvGanttSelectionSupport.class, "invalidReservationId");
			if (id == null)
			{
				throw new IllegalArgumentException(errorMessage + id);
			}
			int sep = id.indexOf(separator);
			if (sep == -1)
			{
				throw new IllegalArgumentException(errorMessage + id);
			}
			return id.substring(sep + 1);
		}
	}
}
