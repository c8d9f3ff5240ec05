/*
 * Names the service-provider contract that App fulfils for AppService lookups.
 */
package se.valreria.core;

import lib.base.services.ServiceProvider;

public interface AppComponent extends ServiceProvider<AppService> {

}
