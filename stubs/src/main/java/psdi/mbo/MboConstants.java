// Stand-in for the server framework's business-object flags.
package psdi.mbo;

public interface MboConstants {
	long NOSETVALUE = 1L;
	long READONLY = 7L;
	long NOACCESSCHECK = 2L;
	long NOVALIDATION = 4L;
	long NOACTION = 8L;
	long NOVALIDATION_AND_NOACTION = NOVALIDATION | NOACTION;
	long REQUIRED = 16L;
	long DISCARDABLE = 32L;
	long NOSAVE = 64L;
	long NODELETE = 128L;
	long NOADD = 256L;
	long NOUPDATE = 512L;
	long DELAYVALIDATION = 1024L;
	long CHANGEDBYUSER = 2048L;
	int COUNT_DATABASE = 1;
	int COUNT_ADDITIONS = 2;
	int COUNT_DELETED = 4;
	int COUNT_AFTERSAVE = 8;
}
