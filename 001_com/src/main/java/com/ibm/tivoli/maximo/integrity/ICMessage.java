package com.ibm.tivoli.maximo.integrity;

import com.ibm.tivoli.maximo.dbmanage.connection.MTContext;

import java.util.LinkedList;
import java.util.List;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The message of a report: the problem, the objects it was found on, and the tenant checked.
 */
public class ICMessage
{
    private final MXException problem;
    /**
     * Items print in the order added, each on its own tab-indented line.
     */
    private final List<String> list = new LinkedList<String>();
    private MTContext context;

    public ICMessage(MXException problem)
    {
        this.problem = problem;
    }

    /** Problems of the application group are warnings; the others are errors. */
    public boolean isWarning()
    {
        // Any MXApplicationException, subclasses included, is a warning; every other MXException
        // is an error.
        return problem instanceof MXApplicationException;
    }

    public void addToList(String item)
    {
        list.add(item);
    }

    public void addToList(MXException item)
    {
        // Only the exception's message text is kept.
        list.add(item.getMessage());
    }

    public void addToList(List<String> items)
    {
        list.addAll(items);
    }

    public void setContext(MTContext context)
    {
        this.context = context;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Output looks like "[context] problem" then "\n\titem" per item; without a context the
        // prefix is left out.
        if (context != null)
            sb.append('[').append(context).append("] ");
        sb.append(problem.getMessage());
        for (String item : list)
            sb.append("\n\t").append(item);
        return sb.toString();
    }
}
