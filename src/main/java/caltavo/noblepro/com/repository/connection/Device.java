/*
 * A device's name, address and last connection state, which starts DISCONNECTED; setState is
 * package-private, so only the connection package, here ConnectionRepository, changes it.
 */
package caltavo.noblepro.com.repository.connection;

import com.qualcomm.qti.gaiaclient.core.bluetooth.data.ConnectionState;

public class Device {
    private final String name;
    private final String address;
    private ConnectionState state = ConnectionState.DISCONNECTED;

    public Device(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public ConnectionState getState() {
        return state;
    }

    void setState(ConnectionState state) {
        this.state = state;
    }
}
