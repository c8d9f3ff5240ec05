/*
 * Exposes the supplier and category configuration fetched from the API as a lazily built
 * Observable. That Observable falls back to an empty ConfigData on an empty or failed response and
 * delivers on the main thread. Callers of getConfig and getCategories get the same Observable
 * instance.
 */
package se.torranor;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;

import se.valreria.app.config.ChannelCategory;
import se.valreria.core.AppHolder;

public final class ConfigStore extends AppHolder {
  private final String tag = "ConfigStore";

  // Created lazily on first access
  private final Lazy config;

  public ConfigStore() {
    // getApp is called inside this factory, not when the constructor runs.
    config = LazyKt.lazy(new Function0() {
      @Override public Object invoke() {
        return getApp().getApi().getSuppliers().
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                defaultIfEmpty(new ConfigData()).
                onErrorReturn(new Func1<Throwable, ConfigData>() {
                  @Override public ConfigData call(Throwable throwable) {
                    return new ConfigData();
                  }
                }).take(1);
      }
    });
  }

  /**
   * The first call triggers the factory; later calls return the same Observable instance.
   */
  public final Observable<ConfigData> getConfig() {
    return (Observable<ConfigData>)config.getValue();
  }

  /**
   * Emits the categories list owned by ConfigData itself, so changes to it affect that ConfigData.
   */
  public final Observable<ArrayList<ChannelCategory>> getCategories() {
    return getConfig().map(new Func1<ConfigData, ArrayList<ChannelCategory>>() {
          @Override public ArrayList<ChannelCategory> call(ConfigData configData) {
            return configData.getCategories();
          }
        });
  }
}
