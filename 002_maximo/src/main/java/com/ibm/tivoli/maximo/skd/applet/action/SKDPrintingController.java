/*
 * Keeps a print document, which the subclass creates, together with preview mode and orientation
 * settings. Printing always fails, while setup and preview open new dialogs built by factory
 * methods that can be overridden.
 */
package com.ibm.tivoli.maximo.skd.applet.action;

import java.awt.ComponentOrientation;
import java.awt.Frame;
import java.awt.Window;
import java.awt.print.PrinterException;

import javax.swing.JDialog;

import ilog.views.util.print.IlvDocumentSetupDialog;

/**
 * What the resource views' printing controllers share. There is no printer on this host: print, set-up
 * and preview only keep the document and open plain dialogs.
 */
public abstract class SKDPrintingController<D>
{
	protected D document;

	private int previewMode;

	private ComponentOrientation orientation = ComponentOrientation.UNKNOWN;

	/** The title of the preview window. */
	protected abstract String getDocumentName();

	public Object getDocument()
	{
		return document;
	}

	public void setDocument(D document)
	{
		this.document = document;
	}

	public void setPreviewMode(int mode)
	{
		this.previewMode = mode;
	}

	public int getPreviewMode()
	{
		return previewMode;
	}

	public void setComponentOrientation(ComponentOrientation orientation)
	{
		this.orientation = orientation;
	}

	public ComponentOrientation getComponentOrientation()
	{
		return orientation;
	}

	/**
	 * Throws whatever showDialog is, so every caller has to handle PrinterException.
	 */
	public void print(boolean showDialog) throws PrinterException
	{
		throw new PrinterException("No printer is available");
	}

	public IlvDocumentSetupDialog createSetupDialog(Frame owner, boolean modal, boolean pageSetup)
	{
		return new IlvDocumentSetupDialog(owner, modal);
	}

	public void setupDialog(Frame owner, boolean modal, boolean pageSetup)
	{
		// A new dialog is built on each call. Overriding createSetupDialog changes what this
		// shows.
		createSetupDialog(owner, modal, pageSetup).setVisible(true);
	}

	public Window createPrintPreviewWindow(Frame owner)
	{
		// An empty dialog titled by getDocumentName. In both subclasses that name is read from
		// document, so document must be set first.
		return new JDialog(owner, getDocumentName());
	}

	public void printPreview(Frame owner)
	{
		createPrintPreviewWindow(owner).setVisible(true);
	}
}
