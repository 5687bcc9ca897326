package com.ibm.tivoli.maximo.oslc.provider;

/**
 * A store of attached documents named by the setting mxe.attachmentstorage (none is set here:
 * documents are read from their files).
 */
public interface AttachmentStorage
{
}
