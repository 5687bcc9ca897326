// Stand-in for the web UI framework's tab control (psdi.webclient.controls).
package psdi.webclient.controls;

import psdi.webclient.system.controller.ControlInstance;

public class Tab extends ControlInstance
{
}
