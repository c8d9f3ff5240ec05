/*
 * Keeps the device's set of favorite ids in memory, saves it to shared preferences and publishes
 * it through a BehaviorSubject, and wraps the API calls for fetching favorite programs, voting and
 * registering the device. onAppAttached loads saved ids into favoriteIds, toggleFavorite mutates
 * that same set, pushes it to the subject and saves it, and fetchFavorites sends the subject's
 * current value along with the user's channel ids. Network results are mapped to true or false, or
 * to an empty FavoriteList, instead of errors.
 */
package se.renreno;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import java.util.ArrayList;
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
   * The subject is seeded with this set, and toggleFavorite only ever emits and saves it; it is
   * changed in place and never replaced.
   */
  private final HashSet<String> favoriteIds = new HashSet<>();

  // Created lazily on first access, seeded with the current favorite ids
  private final Lazy favoriteSubject;

  public FavoriteStore() {
    favoriteSubject = LazyKt.lazy(new Function0() {
      @Override public Object invoke() {
        // The initial value is the favoriteIds reference itself, so ids added later by
        // onAppAttached show through getValue even though no onNext is emitted for them.
        return BehaviorSubject.create(favoriteIds);
      }
    });
  }

  /**
   * The write is asynchronous through apply, and a failure is only logged, so the stored set can
   * lag behind the in-memory one.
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
    return ((ChannelStore)getApp().getService(ChannelStore.class)).
            joinMyChannelIds(",");
  }

  /**
   * Copies the subject's current set into a list for the API query; the order follows HashSet
   * iteration and is not guaranteed.
   */
  private final ArrayList<String> favoritesList() {
    ArrayList<String> result = new ArrayList();
    Iterator iterator = ((HashSet)getFavoriteSubject().getValue()).iterator();
    while(iterator.hasNext()) {
      result.add((String)iterator.next());
    }
    return result;
  }

  /**
   * Each response emitted maps to true and any error maps to false, delivered on the Android main
   * thread.
   */
  public final Observable<Boolean> vote(int vote) {
    return getApp().getApi().
            addVote(DeviceInfo.getDeviceId(), vote).
            subscribeOn(Schedulers.io()).
            observeOn(AndroidSchedulers.mainThread()).
            map(new Func1<Void, Boolean>() {
              @Override public Boolean call(Void aVoid) {
                return true;
              }
            }).
            onErrorReturn(new Func1<Throwable, Boolean>() {
              @Override public Boolean call(Throwable throwable) {
                return false;
              }
      });
  }

  public final BehaviorSubject<HashSet<String>> getFavoriteSubject() {
    return (BehaviorSubject<HashSet<String>>)favoriteSubject.getValue();
  }

  public final boolean isFavorite(String favorite) {
    return favoriteIds.contains(favorite);
  }

  @Override
  protected void onAppAttached() {
    super.onAppAttached();
    try {
      Set<String> stringSet = DeviceInfo.getPreferences(
              "setting_favorites").getStringSet("favorites_ids", new HashSet());
      if(!stringSet.isEmpty()) {
        favoriteIds.addAll(stringSet);
      }
    } catch(ClassCastException e) {
      // A ClassCastException means the value stored under favorites_ids is not a string set. The
      // whole setting_favorites file is cleared synchronously with commit, and nothing is loaded.
      Toast.makeText(getApp(),
              "Show error could not find favorites, clearing fav data",
              Toast.LENGTH_SHORT).show();
      DeviceInfo.getPreferences(
              "setting_favorites").edit().clear().commit();
    }
  }

  /**
   * Adds the id if absent and removes it if present, then re-emits the same mutated set and saves
   * it, so subscribers receive the identical instance each time.
   */
  public final void toggleFavorite(String favorite) {
    if(favoriteIds.contains(favorite)) {
      favoriteIds.remove(favorite);
    } else {
      favoriteIds.add(favorite);
    }

    getFavoriteSubject().onNext(favoriteIds);
    saveFavorites(favoriteIds);
  }

  /**
   * Requests programs for the date from TimeUtils.currentDateParam, the user's channel ids joined
   * with commas and the current favorite ids. An empty response or any error yields an empty
   * FavoriteList, and take(1) keeps only the first result.
   */
  public final Observable<FavoriteList> fetchFavorites() {
    return getApp().getApi().
        getFavoriteEpgList(TimeUtils.currentDateParam(), joinChannelIds(), favoritesList()).
            subscribeOn(Schedulers.io()).
            observeOn(AndroidSchedulers.mainThread()).
            defaultIfEmpty(new FavoriteList()).
            onErrorReturn(new Func1<Throwable, FavoriteList>() {
              @Override public FavoriteList call(Throwable throwable) {
                return new FavoriteList();
              }
            }).take(1);
  }

  /**
   * Registration is not recorded here; markDeviceRegistered must be called separately for
   * isDeviceRegistered to return true. The Boolean is not moved to the main thread, unlike in
   * vote.
   */
  public final Observable<Boolean> registerDevice() {
    return getApp().getApi().
            registerDevice(DeviceInfo.getDeviceId()).
            subscribeOn(Schedulers.io()).
            map(new Func1<Void, Boolean>() {
              @Override public Boolean call(Void aVoid) {
                return true;
              }
          }).onErrorReturn(new Func1<Throwable, Boolean>() {
              @Override public Boolean call(Throwable throwable) {
                return false;
              }
      });
  }

  /**
   * Returns false when the flag has never been written.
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
