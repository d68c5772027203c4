package us.monoid.web;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;

public abstract  class AbstractResource extends Resty {

  protected InputStream inputStream;
  protected URLConnection urlConnection;

  abstract String getAcceptedTypes();

  public AbstractResource(Option... options) {
    super(options);
  }

  /**
   * If getInputStream throws, urlConnection is already set but inputStream stays unset.
   */
  void fill(URLConnection anUrlConnection) throws IOException {
    urlConnection = anUrlConnection;
    inputStream = anUrlConnection.getInputStream();
  }

  /**
   * Response stream as a {@link java.net.URLConnection}.
   *
   * @return the UrlConnection to the response stream or null
   */
  public URLConnection getUrlConnection() {
    return urlConnection;
  }

  /**
   * Response stream as a {@link java.net.HttpURLConnection}.
   *
   * @return the HttpUrlConnection to the response stream or null
   */
  public HttpURLConnection http() {
    // Null before fill; throws ClassCastException for a non-HTTP connection.
    return (HttpURLConnection) urlConnection;
  }

  /**
   * Response stream as an {@link java.io.InputStream}, which allow the
   * remote data to be <b>streamed</b> to your client rather than load in
   * memory.
   *
   * @return an InputStream for consuming the remote content or null
   */
  public InputStream stream() {
    return inputStream;
  }

  /**
   * False for a non-HTTP or unset connection, or when the code cannot be read.
   */
  public boolean status(int responseCode) {
    if (urlConnection instanceof HttpURLConnection) {
      try {
        return ((HttpURLConnection) urlConnection).getResponseCode() == responseCode;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return false;
  }


  /**
   * Location of the remote <code>HTTP Header</code> as an {@link URI} instance.
   *
   * @return a new URI or null if no Location header exists.
   */
  public URI location() {
    // Goes through http(), so this fails for non-HTTP connections.
    String loc = http().getHeaderField("Location");
    // URI.create throws IllegalArgumentException on a malformed header value.
    return loc != null ? URI.create(loc) : null;
  }

}
