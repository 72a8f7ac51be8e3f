/*
 * Turns a list element and its position into display text.
 */
package cz.cylelin.aevi.smartpos.adapter;

public interface SimpleAdapter$ToString<T> {

    String toText(T object, int position);

}
