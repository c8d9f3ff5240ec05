package se.torranor;

import b.b_2;
import b.c_2;
import b.b.a.a_2;

import g.c.e_2;
import g.d_2;

import java.util.ArrayList;

import se.valreria.app.config.ChannelCategory;
import se.valreria.core.AppHolder;

public final class ConfigStore extends AppHolder {
  private final String tag = "ConfigStore";

  // Created lazily on first access
  private final b_2 config;

  public ConfigStore() {
    // getApp2 is called inside this factory, not when the constructor runs.
    config = c_2.a((a_2)new a_2() {
      @Override public Object a() {
        return getApp2().getApi().config().
                b(g.h.a_2.c()).
                a(g.a.b.a_2.a()).
                b(new ConfigData()).
                e((e_2<Throwable, ConfigData>)new e_2<Throwable, ConfigData>() {
                  // Any error becomes an empty ConfigData instead of reaching subscribers.
                  @Override public ConfigData a(Throwable throwable) {
                    return new ConfigData();
                  }
                }).a(1);
      }
    });
  }

  public final d_2<ConfigData> getConfig() {
    return (d_2<ConfigData>)config.a();
  }

  /**
   * The emitted list is the ConfigData's own list, not a copy.
   */
  public final d_2<ArrayList<ChannelCategory>> getCategories() {
    d_2<ArrayList<ChannelCategory>> map =
        getConfig().d((e_2<ConfigData, ArrayList<ChannelCategory>>)new e_2<ConfigData, ArrayList<ChannelCategory>>() {
          @Override public ArrayList<ChannelCategory> a(ConfigData configData) {
            return configData.getCategories();
          }
        });
      return map;
  }
}
