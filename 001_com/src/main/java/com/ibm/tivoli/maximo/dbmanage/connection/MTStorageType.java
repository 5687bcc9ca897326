package com.ibm.tivoli.maximo.dbmanage.connection;

/**
 * Where the rows of a table live in a multitenant installation (MAXTABLE.STORAGETYPE, a number
 * described by the STORAGETYPE numeric domain).
 */
public enum MTStorageType
{
    /**
     * Only TEMPLATE, CUSTOM_PROPS and CUSTOM_PROPS_VALUE have the setup flag set.
     */
    SYSTEM(0, false), TENANT(1, false), MASTER(2, false), TEMPLATE(3, true), CUSTOM_PROPS(4, true),
    CUSTOM_PROPS_VALUE(5, true), TENANT_MONITOR(6, false);

    private final int number;
    private final boolean setupFlag;

    MTStorageType(int number, boolean setupFlag)
    {
        this.number = number;
        this.setupFlag = setupFlag;
    }

    public int getNumber()
    {
        return number;
    }

    /** The number stored in MAXTABLE.STORAGETYPE. */
    public int getTbValue()
    {
        return number;
    }

    /**
     * A number that no constant has, such as 7, falls back to SYSTEM instead of failing.
     */
    public static MTStorageType getMTStorageType(int number)
    {
        for (MTStorageType t : values())
            if (t.number == number)
                return t;
        return SYSTEM;
    }

    /**
     * Null counts as 0, so it also gives SYSTEM.
     */
    public static MTStorageType getMTStorageType(Integer number)
    {
        return getMTStorageType(number == null ? 0 : number.intValue());
    }

    public boolean isSystem()
    {
        return this == SYSTEM;
    }

    /**
     * True for every other type, TENANT_MONITOR included.
     */
    public boolean isNotSystem()
    {
        return this != SYSTEM;
    }

    public boolean isMaster()
    {
        return this == MASTER;
    }

    public boolean isTemplate()
    {
        return this == TEMPLATE;
    }

    public boolean hasSetupFlag()
    {
        return setupFlag;
    }
    /** Rows kept per tenant. */
    public boolean isTenant()
    {
        return this == TENANT;
    }
}
