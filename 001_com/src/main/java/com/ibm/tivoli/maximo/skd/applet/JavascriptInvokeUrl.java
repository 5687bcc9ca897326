package com.ibm.tivoli.maximo.skd.applet;

import com.ibm.tivoli.maximo.skd.applet.event.SimpleMessageBus;
import com.ibm.tivoli.maximo.skd.applet.util.Log;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;

import ilog.views.util.base64.Base64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Performs URL requests through a page-side JavaScript function, blocking until the reply arrives
 * on the applet event bus under a unique reply id.
 */
public class JavascriptInvokeUrl<Response>
{
  /**
   * This is 600,000 ms. What happens on expiry depends on ValueHolderMessageHander.get.
   */
  protected static final long timeout = 1000 * 60 * 10; // ten minutes

  private String url;

  /** Source of unique reply ids */
  protected static final AtomicInteger counter = new AtomicInteger();

  /**
   * Creates an invoker for the given URL. Data passed to post must be
   * java.io.Serializable.
   */
  public JavascriptInvokeUrl(String url) {
    this.url = url;
  }

  /**
   * Sends a request for the URL given at construction through the javascript
   * send function and waits for the reply.
   */
  public Response get() throws IOException{
    // The id is unique within this JVM, so concurrent requests cannot receive each other's
    // replies.
    String replyId = "url_reply_" + String.valueOf(counter.getAndIncrement());
    ValueHolderMessageHander holder = new ValueHolderMessageHander();
    try {
      // The listener is registered before the JavaScript call, so a fast reply is not lost. It is
      // always removed in finally, even on timeout or an exception.
      getAppletEventBus().registerListener(replyId, holder, false);

      // The URL and id are inserted inside single quotes without escaping, so a quote in either
      // would break the generated script.
      String cmdString = String.format(getJSSendFunction() + "('%s', '%s')", url,
          replyId);

      log("Sending: " + cmdString);

      callJavascriptEval(cmdString);

      String value = holder.get(timeout);
      // The reply is a String, so any Response type other than String fails with a
      // ClassCastException at the caller.
      return (Response)value;
    } finally {
      getAppletEventBus().removeListener(replyId, holder);
    }
  }

  /** The name of the javascript function to call to send the request */
  protected String getJSSendFunction(){
    return "SKDInvokeUrl";
  }

  /** This function will get called to perform the actual javascript eval */
  protected void callJavascriptEval(String cmdString){
    SKDUtility.getSKDUtility().callJavascriptEval(cmdString);
  }

  /** Log a message */
  protected void log(String message){
    Log.d(message);
  }

  /** the message bus where events are received and published */
  protected SimpleMessageBus getAppletEventBus(){
    return SKDUtility.getSKDUtility().getApplet().getAppletEventBus();
  }

  /**
   * Sends <code>data</code>, serialized, base64 encoded and URL encoded, for
   * the URL given at construction through the javascript send function and
   * waits for the reply.
   */
  public Response post(Object data) throws IOException{
    String replyId = "url_reply_" + String.valueOf(counter.getAndIncrement());
    ValueHolderMessageHander holder = new ValueHolderMessageHander();
    try {
      getAppletEventBus().registerListener(replyId, holder, false);

      String cmdString = String.format(getJSSendFunction() + "('%s', '%s', '%s')", url,
          replyId, encodeObject(data));

      log("Posting: " + cmdString);

      callJavascriptEval(cmdString);

      String value = holder.get(timeout);
      return (Response)value;
    } finally {
      getAppletEventBus().removeListener(replyId, holder);
    }
  }

  /**
   * Java-serializes the data, base64-encodes it, then URL-encodes it as UTF-8, so "+", "/", "="
   * and any line breaks survive transport inside the URL.
   */
  private String encodeObject(Object data) throws IOException{
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream os = new ObjectOutputStream(baos);
    os.writeObject(data);
    Base64Encoder enc = new Base64Encoder();
    String encoded = enc.encodeBuffer(baos.toByteArray());
    String reallyEncoded = URLEncoder.encode(encoded, "UTF-8");
    return reallyEncoded;
  }
}
