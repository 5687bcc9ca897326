// Stand-in for the views library's base64 decoding stream (standard base64, MIME line breaks allowed).
package ilog.views.util.base64;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Base64;

public class Base64DecodeStream extends FilterInputStream
{
	public Base64DecodeStream(InputStream in)
	{
		super(Base64.getMimeDecoder().wrap(in));
	}
}
