/*
 * Helpers shared by the presentation tools. handleSpecialChars escapes &, <, > and the double
 * quote. getFormattedElement writes a DOM element back out as text, recursing one tab deeper for
 * each child element, with attribute values escaped and the direct text merged and trimmed.
 * Subclasses reach the "comment" log4j logger through comment().
 */
package psdi.webclient.upgrade;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Shared helpers of the presentation export and import tools: XML text escaping, an element
 * written back as indented XML, and the comment logger the tools report progress to.
 */
public class MXUpgradeUtility
{
    private static final Logger commentLogger = Logger.getLogger("comment");

    /** Escapes the XML special characters of an attribute or text value. */
    public static String handleSpecialChars(String value)
    {
        // null becomes "", so an absent value is written as an empty attribute. Single quotes pass
        // unchanged: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
        if (value == null)
            return "";
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    protected Logger comment()
    {
        return commentLogger;
    }

    /** Appends the element, its attributes and its child elements, one tab per level of indent. */
    public void getFormattedElement(StringBuffer sb, int indent, Element e)
    {
        if (e == null)
            return;
        // Every element starts on a new line, so the output begins with a newline, which lands
        // right after the declaration line that MXApplyTransactions prepends.
        sb.append('\n');
        for (int i = 0; i < indent; i++)
            sb.append('\t');
        sb.append('<').append(e.getTagName());
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
        {
            Node a = attrs.item(i);
            sb.append(' ').append(a.getNodeName()).append("=\"").append(handleSpecialChars(a.getNodeValue())).append('"');
        }
        NodeList children = e.getChildNodes();
        boolean hasElements = false;
        StringBuilder text = new StringBuilder();
        // The first pass only checks whether any child elements exist and gathers all direct text
        // and CDATA into one string; comments and processing instructions are dropped.
        for (int i = 0; i < children.getLength(); i++)
        {
            Node n = children.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE)
                hasElements = true;
            else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
                text.append(n.getNodeValue());
        }
        String t = text.toString().trim();
        // An element with no child elements and only whitespace text collapses to a self-closing
        // tag.
        if (!hasElements && t.length() == 0)
        {
            sb.append("/>");
            return;
        }
        // All direct text is written once, before the child elements, so text between children
        // moves ahead of them: <a>x<b/>y</a> becomes <a>xy followed by <b/>.
        sb.append('>').append(handleSpecialChars(t));
        for (int i = 0; i < children.getLength(); i++)
        {
            Node n = children.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE)
                getFormattedElement(sb, indent + 1, (Element) n);
        }
        // The closing tag goes on its own line at this element's indent only when there are child
        // elements; text-only elements close on the same line.
        if (hasElements)
        {
            sb.append('\n');
            for (int i = 0; i < indent; i++)
                sb.append('\t');
        }
        sb.append("</").append(e.getTagName()).append('>');
    }
}
