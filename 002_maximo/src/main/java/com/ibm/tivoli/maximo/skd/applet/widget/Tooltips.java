/*
 * Replaces Swing's own tooltips with balloon tips for the scheduler's widgets. initialize turns
 * off the global ToolTipManager. configureTooltip picks a wiring by component type: tabbed pane,
 * table, hierarchy chart, or any JComponent that has tooltip text. Each wiring pairs a
 * TooltipTimerController, which is given ToolTipManager's initial and dismiss delays, with a
 * Supplier that builds the balloon for a mouse event, and mouse listeners call the controller's
 * start and stop. A separate manual path (showTooltip, setTooltipInstance, hideTooltip) keeps a
 * single current tip in curTip. The enabled flag gates the configuration entry points but not the
 * manual path.
 */
package com.ibm.tivoli.maximo.skd.applet.widget;

import com.ibm.tivoli.maximo.skd.applet.util.Log;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvConstraintGraphic;
import ilog.views.gantt.graphic.renderer.IlvActivityCompositeRenderer;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.TablecellBalloonTip;
import net.java.balloontip.styles.BalloonTipStyle;
import net.java.balloontip.styles.EdgedBalloonStyle;

public class Tooltips 
{
	/**
	 * White fill with a gray edge; in this class it is passed only to the table cell balloons.
	 */
	public static BalloonTipStyle DefaultBalloonTipStyle = new EdgedBalloonStyle(Color.WHITE, new Color(171,171,171));
	
	private static Tooltips tooltips = null;
	
	/**
	 * Created and initialized on the first call, with no locking, so the first call should come
	 * from one thread such as the event dispatch thread.
	 */
	public static Tooltips sharedInstance()
	{
		if (tooltips==null)
		{
			tooltips = new Tooltips();
			tooltips.initialize();
		}
		return tooltips;
	}
	
	/**
	 * Passing null makes the next sharedInstance call build and initialize a fresh instance.
	 */
	public static void setSharedInstance(Tooltips tips)
	{
		tooltips = tips;	
	}
	
	/**
	 * The one tip handled by the manual show and hide methods; it is independent of the tips the
	 * timer controllers create.
	 */
	protected BalloonTip curTip = null;
	/**
	 * Opacity that showTooltip applies when it reuses the current tip on the same component.
	 */
	protected float defaultOpacity = 0.80f;
	protected boolean enabled = true;
	
	public void initialize()
	{
		// Disabling the shared manager stops native tooltips app-wide so they don't appear next to
		// the balloons; its delay values are still read when the controllers are built.
		ToolTipManager.sharedInstance().setEnabled(false);
		enabled = true;
	}
	
	/**
	 * Only direct children are visited, not deeper descendants, and children that are not
	 * JComponents are skipped.
	 */
	public void configureTooltipsForChildren(Container container)
	{
		if (!this.enabled)
			return;
		
		for (Component c: container.getComponents())
		{
			if (c instanceof JComponent)
				configureTooltip((JComponent)c);
		}
	}	
	
	public void configureTooltip(Component attach)
	{
		if (!this.enabled)
			return;
		
		// Tabbed panes, tables and charts are tested before the generic case, so they get wired
		// even without tooltip text; any other component is ignored unless its tooltip text was
		// set before this call.
		if (attach instanceof JTabbedPane)
		{
			configureTooltipsForTabbedPane((JTabbedPane)attach);
		}
		else
		if (attach instanceof JTable)
		{
			configureTooltipsForTable((JTable)attach);
		}
		else
		if (attach instanceof IlvHierarchyChart)
		{
			configureTooltipsForGanttSheet((IlvHierarchyChart)attach);
		}
		else
		if (attach instanceof JComponent && ((JComponent)attach).getToolTipText()!=null)
		{
			configureSimpleTooltip((JComponent)attach);
		}
	}

	protected void configureSimpleTooltip(final JComponent attach) 
	{
		TooltipTimerController.Supplier tooltip = new TooltipTimerController.Supplier()
		{
			public BalloonTip get(MouseEvent e) 
			{
				// The text is read per event with getToolTipText(e), so a tip shows the
				// component's text at hover time.
				SKDBalloonTip tip = new SKDBalloonTip(attach, attach.getToolTipText(e));
				return tip; 
			}
		};
		
		final TooltipTimerController controller = new TooltipTimerController(tooltip, 
				ToolTipManager.sharedInstance().getInitialDelay(),
				ToolTipManager.sharedInstance().getDismissDelay());
		
		attach.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				controller.start(e);
			}
			public void mouseExited(MouseEvent e)
			{
				controller.stop(e);
			}			
		});		
	}

	protected void configureTooltipsForTabbedPane(final JTabbedPane attach) 
	{
		TooltipTimerController.Supplier tooltip = new TooltipTimerController.Supplier()
		{
			public BalloonTip get(MouseEvent e) 
			{
	  			String text = attach.getToolTipText(e);
				SKDBalloonTip tip = new SKDBalloonTip(attach, text);
				// Pinning y to 0 puts the balloon at the pane's top edge and shifts it left by the
				// offset: a pointer at (100, 12) gives an offset of (85, 0).
				Point p = new Point(e.getPoint());
				p.y = 0;
				p.x -= Tooltips.this.getHorizontalOffset();
				tip.setOffsetLocation(p);
				tip.refreshLocation();				
				return tip; 
			}
		};
		
		final TooltipTimerController controller = new TooltipTimerController(tooltip, 
				ToolTipManager.sharedInstance().getInitialDelay(),
				ToolTipManager.sharedInstance().getDismissDelay());
		
		attach.addMouseMotionListener(new MouseMotionAdapter()
		{			
			// Stopping and then starting on every move restarts the controller, so the text and
			// position follow the tab under the pointer.
			public void mouseMoved(MouseEvent e) 
			{
				controller.stop(e);
				controller.start(e);
			}
		});
		
		attach.addMouseListener(new MouseAdapter()
		{
			public void mouseExited(MouseEvent e)
			{
				controller.stop(e);
			}			
		});		
	}	
	
	protected void configureTooltipsForGanttSheet(final IlvHierarchyChart attach) 
	{
		TooltipTimerController.Supplier tooltip = new TooltipTimerController.Supplier()
		{
			public BalloonTip get(MouseEvent e) 
			{
	  			// Only activity bars and constraint links give a tooltip; for any other graphic
	  			// the supplier logs it and returns null.
	  			IlvGraphic g = attach.getGanttSheet().getGraphic(e.getPoint());
	  			if (g instanceof IlvActivityGraphic)
	  			{
	  				IlvTransformer transformer = attach.getGanttSheet().getTransformer(); 
	  					
	  				IlvActivity a = ((IlvActivityGraphic)g).getActivity();
	  				IlvActivityRenderer r = attach.getGanttSheet().getActivityRendererFactory().createActivityRenderer(a);
	  				IlvRect re = r.getBounds(((IlvActivityGraphic)g), transformer);
					// The text is requested at the centre of the renderer's bounds; bounds at
					// x=40, width=100, y=20, height=10 give the point (90, 25).
					IlvPoint p = new IlvPoint(re.x + re.width/2, re.y + re.height/2);
					String text = r.getToolTipText(((IlvActivityGraphic)g), p, transformer);
					
					// With empty renderer text no balloon is built and null is returned.
					if (SKDUtility.isEmpty(text))
					{
		  				if (r instanceof IlvActivityCompositeRenderer)
		  				{
		  					IlvActivityCompositeRenderer renderer = (IlvActivityCompositeRenderer)r;
		  				}
						Log.w("Tooltip is null for Renderer: "+r.getClass().getName());	
						return null;
					}
					
		  			SKDBalloonTip tip = new SKDBalloonTip(attach, text);
		  			// The x follows the pointer less the offset, while the y is the top of the
		  			// activity bar. The point is then converted from the event source's
		  			// coordinates into the chart's coordinates.
		  			Point pt = new Point(e.getPoint().x-Tooltips.this.getHorizontalOffset(),(int)re.y);
		  			pt = SwingUtilities.convertPoint((Component)e.getSource(), pt, attach);
		  			tip.setOffsetLocation(pt);
		  			tip.refreshLocation();
		  			return tip;
	  			}
	  			else
	  			if (g instanceof IlvConstraintGraphic)
	  			{
	  				// The constraint graphic is asked for its text with null arguments, and the
	  				// balloon sits at the pointer itself, shifted left by the offset.
	  				String text = ((IlvConstraintGraphic)g).getToolTipText(null,null); 
	  				SKDBalloonTip tip = new SKDBalloonTip(attach, text);
	  	  			Point pt = new Point(e.getPoint().x-Tooltips.this.getHorizontalOffset(),e.getPoint().y);	  				
	  	  			pt = SwingUtilities.convertPoint((Component)e.getSource(), pt, attach);
	  	  			tip.setOffsetLocation(pt);
	  	  			tip.refreshLocation();
	  	  			return tip;
	  			}
	  			else
	  			{
	  				Log.w("ToolTips: Unhandled Graphic Type: " + g);
	  			}	  				  			
	  			
	  			return null; 
			}
		};
		
		final TooltipTimerController controller = new TooltipTimerController(tooltip, 
				ToolTipManager.sharedInstance().getInitialDelay(),
				ToolTipManager.sharedInstance().getDismissDelay());
		
		ActivityMouseOverController.ActivityListener l = new ActivityMouseOverController.ActivityListener()
		{

			// Leaving an activity stops the controller, entering starts it, and moving within one
			// only passes on the newest event.
			public void onActivityExit(MouseEvent evt) 
			{				
				controller.stop(evt);
				
			}

			public void onActivityMouseMove(MouseEvent evt) 
			{
				controller.updateMouseEvent(evt);	
			}

			public void onActivityEnter(MouseEvent evt) 
			{
				controller.start(evt);
				
			}			
		};		
		
		new ActivityMouseOverController(attach.getGanttSheet(), l);			
	}
	
	/**
	 * Left shift in pixels for the automatic tips; subclasses may override it. showTooltip
	 * subtracts its own literal 15 instead, so an override does not move manual tips.
	 */
	protected int getHorizontalOffset() 
	{
		return 15;
	}
	
	protected void configureTooltipsForTable(final JTable attach) 
	{
		TooltipTimerController.Supplier tooltip = new TooltipTimerController.Supplier()
		{
			public BalloonTip get(MouseEvent e) 
			{
	  			TablecellBalloonTip tableTip = null;
	  			// Row and column are taken from the triggering event, so the balloon is anchored
	  			// to the cell under the pointer at that moment.
	  			int row = attach.rowAtPoint(e.getPoint());
	  			int col = attach.columnAtPoint(e.getPoint());  			
	  			String text = attach.getToolTipText(e);
	  			tableTip = new TablecellBalloonTip(
	  					attach, new JLabel(text), row, col,
	  					DefaultBalloonTipStyle,
	  					BalloonTip.Orientation.LEFT_ABOVE,
	  					BalloonTip.AttachLocation.ALIGNED,
	  					20, 10, false);
	  			return tableTip;
			}
		};
		
		final TooltipTimerController controller = new TooltipTimerController(tooltip, 
				ToolTipManager.sharedInstance().getInitialDelay(),
				ToolTipManager.sharedInstance().getDismissDelay());
		
		TableRowColumnController.RowListener rl = new TableRowColumnController.RowListener() 
		{

			// Crossing either a row or a column boundary stops the controller and then starts it
			// again, so each cell gets its own balloon.
			public void onRowExited(JTable table, int row, MouseEvent evt) 
			{
				controller.stop(evt);
			}

			public void onRowEntered(JTable table, int row, MouseEvent evt) 
			{
				controller.start(evt);
			}
			
	
		};
		
		TableRowColumnController.ColumnListener cl = new TableRowColumnController.ColumnListener()
		{

			public void onColumnExited(JTable table, int col, MouseEvent evt) 
			{
				controller.stop(evt);
			}

			public void onColumnEntered(JTable table, int col, MouseEvent evt) 
			{
				controller.start(evt);
			}						
		};	
		
		new TableRowColumnController(attach, rl, cl);				
	}	
	
	/**
	 * The fixed text is captured once, so the component's own tooltip text is never consulted.
	 */
	public void configureSimpleTooltipWithText(final JComponent attach, final String text) 
	{
		if (!this.enabled)
			return;
		
		TooltipTimerController.Supplier tooltip = new TooltipTimerController.Supplier()
		{
			public BalloonTip get(MouseEvent e) 
			{
				SKDBalloonTip tip = new SKDBalloonTip(attach, text);
				return tip; 
			}
		};
		
		final TooltipTimerController controller = new TooltipTimerController(tooltip, 
				ToolTipManager.sharedInstance().getInitialDelay(),
				ToolTipManager.sharedInstance().getDismissDelay());
		
		attach.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				controller.start(e);
			}
			public void mouseExited(MouseEvent e)
			{
				controller.stop(e);
			}			
		});		
	}
	
	public void configureTooltipForChart(IlvHierarchyChart chart)
	{
		if (!this.enabled)
			return;
		
		// The chart's table and its Gantt sheet are wired separately, each with its own
		// controller.
		configureTooltipsForTable(chart.getTable());
		configureTooltipsForGanttSheet(chart);
	}
	
	public void setTooltipInstance(BalloonTip tip)
	{
		// Hiding first keeps at most one manual tip on screen; passing null just clears it.
		hideTooltip();
		
		
		curTip = tip;
		if (curTip!=null)
		{
			curTip.setVisible(true);
			if(curTip instanceof SKDBalloonTip)
				((SKDBalloonTip)curTip).forceSetVisible(true);
			curTip.revalidate();
		}
	}
	
	public BalloonTip getTooltipInstance()
	{
		return curTip;
	}
	
	public void showTooltip(JComponent attach, int x, int y, String text)
	{
		// A new tip, or one on a different component, is shown fully opaque.
		showTooltip(attach, x, y, text, 1.0f);
	}
	
	public void hideTooltip()
	{
		if (curTip!=null)
		{
			// The reference is dropped as well, so isTooltipVisible reports false afterward.
			curTip.setVisible(false);
			curTip = null;
		}
	}
	public boolean isTooltipVisible()
	{
		return curTip !=null &&  curTip.isVisible();
	}
	public float getDefaultOpactiy()
	{
		return defaultOpacity;
	}
	public void showTooltip(JComponent attach, int x, int y, String text, float defOpactiy)
	{
		// A tip on another component is hidden. On the same component it is reused, and the
		// opacity argument is replaced by the default 0.80.
		if (curTip!=null)
		{
			if (curTip.getAttachedComponent()!=attach)
				hideTooltip();
			else
			{	
				defOpactiy = getDefaultOpactiy();
			}
		}
	
		// The empty-text check comes after the component check, so empty text still hides a tip
		// that belongs to another component.
		if (SKDUtility.isEmpty(text))
		{
			Log.vv("Tooltips.showTooltip() has null tooltip text");
			return;
		}
		
		if (curTip == null)
		{	
  			curTip = new SKDBalloonTip(attach, text);
		}
		// The reused tip must be an SKDBalloonTip for the cast below. Its offset is x minus 15:
		// x=200, y=50 places it at (185, 50).
		curTip.setOpacity(defOpactiy);
		curTip.setToolTipText(text);
  			Point pt = new Point(x-15,y);
  			((SKDBalloonTip)curTip).setOffsetLocation(pt);
  			curTip.refreshLocation();
  	}

	public boolean isEnabled() 
	{
		return enabled;
	}

	public void setEnabled(boolean enabled) 
	{
		this.enabled = enabled;
	}
	

	
	
}
