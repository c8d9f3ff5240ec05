/*
 * Marker interface for everything App.getService can return.
 */
package se.valreria.core;

public interface AppService {

}
