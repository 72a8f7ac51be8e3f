/*
 * Declares two constants, ADD and REMOVE, with no fields or behaviour attached.
 */
package cz.cylelin.aevi.smartpos.wizard;

public enum ScenarioBlacklist {

    ADD, REMOVE;
}
