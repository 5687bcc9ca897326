package com.ibm.tivoli.maximo.dbmanage.connection;

/**
 * A database context of a multitenant installation: the master (system) schema, the landlord,
 * or one tenant named by its code.
 */
public class MTContext
{
    /**
     * MASTER and LANDLORD have tenant ID 0.
     */
    public static final MTContext MASTER = new MTContext("MASTER");
    public static final MTContext LANDLORD = new MTContext("LANDLORD");

    private final String name;
    private final int tenantID;

    /**
     * Gives a context with tenant ID 0, as the MASTER and LANDLORD constants have.
     */
    public MTContext(String name)
    {
        this(name, 0);
    }

    public MTContext(String name, int tenantID)
    {
        this.name = name;
        this.tenantID = tenantID;
    }

    public int getTenantID()
    {
        return tenantID;
    }

    public String getName()
    {
        return name;
    }

    public String getTenantCode()
    {
        return name;
    }

    /**
     * Name, tenant code and string form are the same value. Because equals is not overridden,
     * contexts compare by identity.
     */
    public String toString()
    {
        return name;
    }
}
