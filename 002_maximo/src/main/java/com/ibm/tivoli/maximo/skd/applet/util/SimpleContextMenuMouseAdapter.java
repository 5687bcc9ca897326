package com.ibm.tivoli.maximo.skd.applet.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/** Shows the menu getMenu builds where the platform's pop-up trigger was pressed or released. */
public abstract class SimpleContextMenuMouseAdapter extends MouseAdapter
{
	public abstract JPopupMenu getMenu(MouseEvent e);

	/**
	 * Both press and release are checked because isPopupTrigger is true on press on some platforms
	 * and on release on others.
	 */
	@Override
	public void mousePressed(MouseEvent e)
	{
		showMenu(e);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		showMenu(e);
	}

	private void showMenu(MouseEvent e)
	{
		if (!e.isPopupTrigger())
		{
			return;
		}
		// A null menu means nothing is shown for this event.
		JPopupMenu menu = getMenu(e);
		if (menu != null)
		{
			menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}
}
