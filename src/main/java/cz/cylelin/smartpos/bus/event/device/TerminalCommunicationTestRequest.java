/*
 * Immutable request event; unlike the other requests it keeps its one field private behind a
 * getter, and toString quotes the address for logs.
 */
package cz.cylelin.smartpos.bus.event.device;

/**
 * Asks the terminal service to test only the link to the terminal, sending the given address as
 * the caller's id.
 */
public class TerminalCommunicationTestRequest {

    private final String address;

    public TerminalCommunicationTestRequest(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "TerminalCommunicationTestRequest{address='" + address + "'}";
    }
}
