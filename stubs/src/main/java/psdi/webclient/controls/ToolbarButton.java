// Stand-in for the web UI framework's toolbar button control (psdi.webclient.controls): a control whose "mxevent" names its action.
package psdi.webclient.controls;

import psdi.webclient.system.controller.ControlInstance;

public class ToolbarButton extends ControlInstance
{
}
