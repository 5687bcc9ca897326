// Stand-in for the Gantt core: chooses the renderer of each activity.
package ilog.views.gantt.graphic.renderer;

import ilog.views.gantt.IlvActivity;

public interface IlvActivityRendererFactory {
    IlvActivityRenderer createActivityRenderer(IlvActivity activity);
}
