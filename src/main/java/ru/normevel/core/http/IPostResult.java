/*
 * Exposes a response body as a String, optionally decoded with a given Charset.
 */
package ru.normevel.core.http;

import java.io.IOException;
import java.nio.charset.Charset;

public interface IPostResult {

    String getResponse() throws IOException;

    String getResponse(Charset charset) throws IOException;
}
