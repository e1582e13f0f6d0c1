/*
 * Holds a request's fixed type code together with a packet that callers may set or replace after
 * construction.
 */
package caltavo.noblepro.com.kisslib;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class KissRequest {
    public final int type;
    public KissPacket packet;

    public KissRequest(@Type int type) {
        this.type = type;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        int SINGLE_REQUEST = 0x01;
        int ACKNOWLEDGEMENT = 0x02;
    }
}
