/*
 * Field-less signal event; its toString prints only the class name for logs.
 */
package cz.cylelin.smartpos.bus.event.device;

/**
 * Posted after the last event of one exchange with the terminal.
 */
public class CommunicationFinished {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
