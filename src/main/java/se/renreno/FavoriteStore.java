package se.renreno;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import b.b_2;
import b.c_2;
import b.b.a.a_2;

import g.c.e_2;
import g.d_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import common.app.util.TimeUtils;
import se.belralio.ChannelStore;
import se.valreria.app.DeviceInfo;
import se.valreria.core.AppHolder;

public final class FavoriteStore extends AppHolder {
  private final String tag = "FavoriteStore";
  /**
   * The one in-memory set of favorite ids; toggleFavorite mutates it and passes this same instance
   * on to the subject and to preferences.
   */
  private final HashSet<String> favoriteIds = new HashSet<>();

  // Created lazily on first access, seeded with the current favorite ids
  private final b_2 favoriteSubject;

  public FavoriteStore() {
    favoriteSubject = c_2.a((a_2)new a_2() {
      @Override public Object a() {
        return g.i.a_2.d(favoriteIds);
      }
    });
  }

  /**
   * synchronized keeps writes from this store in sequence; apply() writes to disk in the
   * background.
   */
  private final synchronized void saveFavorites(HashSet<String> favorites) {
    try {
      SharedPreferences.Editor editor =
          DeviceInfo.getPreferences("setting_favorites").edit();
      editor.putStringSet("favorites_ids", favorites);
      editor.apply();
    } catch(Exception e) {
      Log.e(tag, "Error saving favorites - " + e.getMessage());
    }
  }

  private final String joinChannelIds() {
    return ((ChannelStore)getApp2().getStore(ChannelStore.class)).
            joinChannelIds(",");
  }

  /**
   * Copies into a new list, so the result does not change with later toggles.
   */
  private final ArrayList<String> favoritesList() {
    ArrayList<String> result = new ArrayList();
    Iterator iterator = ((HashSet)getFavoriteSubject2().i()).iterator();
    while(iterator.hasNext()) {
      result.add((String)iterator.next());
    }
    return result;
  }

  /**
   * The Throwable handler maps any error to false, and success maps to true.
   */
  public final d_2<Boolean> vote(int vote) {
    d_2<Boolean> map = getApp2().getApi().
            vote(DeviceInfo.getDeviceId(), vote).
            b(g.h.a_2.c()).
            a(g.a.b.a_2.a()).
            d((e_2<Void, Boolean>)new e_2<Void, Boolean>() {
              @Override public Boolean a(Void aVoid) {
                return true;
              }
            }).
            e((e_2<Throwable, Boolean>)new e_2<Throwable, Boolean>() {
              @Override public Boolean a(Throwable throwable) {
                return false;
              }
      });
    return map;
  }

  public final g.i.a_2<HashSet<String>> getFavoriteSubject2() {
    return (g.i.a_2<HashSet<String>>)favoriteSubject.a();
  }

  public final boolean isFavorite(String channelId) {
    return favoriteIds.contains(channelId);
  }

  /**
   * Until this runs favoriteIds is empty, so isFavorite returns false for every id.
   */
  @Override
  protected void onAppAttached() {
    super.onAppAttached();
    try {
      Set<String> stringSet = DeviceInfo.getPreferences(
              "setting_favorites").getStringSet("favorites_ids", (Set)(new HashSet()));
      // The default is an empty set, so a missing key adds nothing.
      if(!stringSet.isEmpty()) {
        favoriteIds.addAll((Collection) stringSet);
      }
    } catch(ClassCastException e) {
      Toast.makeText((Context)getApp2(),
              (CharSequence)"Show error could not find favorites, clearing fav data",
              Toast.LENGTH_SHORT).show();
      DeviceInfo.getPreferences(
              "setting_favorites").edit().clear().commit();
    }
  }

  /**
   * Toggles membership, then pushes the same set instance and persists it.
   */
  public final void toggleFavorite(String favorite) {
    if(favoriteIds.contains(favorite)) {
      favoriteIds.remove(favorite);
    } else {
      favoriteIds.add(favorite);
    }

    getFavoriteSubject2().a_(favoriteIds);
    saveFavorites(favoriteIds);
  }

  public final d_2<FavoriteList> fetchFavorites() {
    d_2<FavoriteList> favoritesObservable = getApp2().getApi().
        favorites(TimeUtils.currentDateParam(), joinChannelIds(), favoritesList()).
            b(g.h.a_2.c()).
            a(g.a.b.a_2.a()).
            b(new FavoriteList()).
            e((e_2<Throwable, FavoriteList>)new e_2<Throwable, FavoriteList>() {
              @Override public FavoriteList a(Throwable throwable) {
                return new FavoriteList();
              }
            }).a(1);
    return favoritesObservable;
  }

  /**
   * Reports true on success and false on any error; markDeviceRegistered must be called separately
   * to store the flag.
   */
  public final d_2<Boolean> registerDevice() {
    final d_2<Boolean> map =
        getApp2().getApi().
            register(DeviceInfo.getDeviceId()).
            a(g.h.a_2.c()).
            d((e_2<Void, Boolean>)new e_2<Void, Boolean>() {
              @Override public Boolean a(Void aVoid) {
                return true;
              }
          }).e((e_2<Throwable, Boolean>)new e_2<Throwable, Boolean>() {
              @Override public Boolean a(Throwable throwable) {
                return false;
              }
      });
    return map;
  }

  /**
   * Defaults to false when the flag was never written.
   */
  public final boolean isDeviceRegistered() {
    return DeviceInfo.getPreferences(
            "setting_device").getBoolean("device_registered", false);
  }

  public final synchronized void markDeviceRegistered() {
    try {
      SharedPreferences.Editor editor = DeviceInfo.getPreferences(
              "setting_device").edit();
      editor.putBoolean( "device_registered", true);
      editor.apply();
    } catch(Exception e) {
      Log.e(tag, "Error saving device registration - " + e.getMessage());
    }
  }
}
