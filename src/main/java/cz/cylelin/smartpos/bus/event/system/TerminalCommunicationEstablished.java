/*
 * Field-less event whose log form is just its simple class name.
 */
package cz.cylelin.smartpos.bus.event.system;

public class TerminalCommunicationEstablished {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
