package psdi.dm.util;

import org.apache.log4j.RollingFileAppender;

/** File appender of a package preview log. */
public class MXMMPreviewAppender extends RollingFileAppender {
}
