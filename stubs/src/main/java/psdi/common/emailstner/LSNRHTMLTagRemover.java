// Stand-in for the e-mail listener's HTML remover : line breaks and paragraphs become new lines, other tags go,
// the common entities are decoded.
package psdi.common.emailstner;

public class LSNRHTMLTagRemover {
	public String removeTag(String html) {
		String s = html.replaceAll("(?i)<br\\s*/?>|</p>|</div>", "\n").replaceAll("<[^>]*>", "");
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ").replace("&amp;", "&");
	}
}
