package psdi.dbmanage;

import psdi.dbmanage.taglog.TaggedLogger;

/**
 * Tagged logger of the standalone converters: lines written under a tag go to the streams added for that tag.
 */
public class TextLogger extends TaggedLogger
{
}
