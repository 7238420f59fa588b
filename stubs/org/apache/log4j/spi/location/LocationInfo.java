/*
 * Stand-in for log4j 1.3's org.apache.log4j.spi.location.LocationInfo: only the constant for an
 * event whose source location is not available.
 */
package org.apache.log4j.spi.location;

public class LocationInfo
{
    public static final LocationInfo NA_LOCATION_INFO = new LocationInfo();

    private LocationInfo()
    {
    }
}
