/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package cz.cylelin.aevi.smartpos.task;

public class BusListeningTask
{
}
