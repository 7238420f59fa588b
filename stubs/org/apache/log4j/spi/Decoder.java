/*
 * Stand-in for log4j 1.3's org.apache.log4j.spi.Decoder: the four methods the log viewer's
 * decoder implements.
 */
package org.apache.log4j.spi;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Vector;

public interface Decoder
{
    Vector decodeEvents(String document);

    LoggingEvent decode(String event);

    Vector decode(URL url) throws IOException;

    void setAdditionalProperties(Map properties);
}
