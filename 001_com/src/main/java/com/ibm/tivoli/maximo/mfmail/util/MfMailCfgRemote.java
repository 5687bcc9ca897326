package com.ibm.tivoli.maximo.mfmail.util;

import psdi.mbo.MboRemote;

/**
 * A workflow e-mail configuration record (MFMAILCFG): the workflow process whose assignments are
 * e-mailed, and the object it runs on.
 */
public interface MfMailCfgRemote extends MboRemote {
}
