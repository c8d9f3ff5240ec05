/*
 * Sets up the app's shared infrastructure once per process in onCreate. It starts Fabric with
 * Crashlytics and Beta and opens a disk HTTP cache. One OkHttpClient and one Gson with custom
 * deserializers back two Retrofit clients, and each store is then registered in a ServiceRegistry.
 * Components fetch stores through getService, which also hands the App to any AppHolder it
 * returns. They reach the HTTP interfaces through getApi and getWebApi, which return null until
 * onCreate has run.
 */
package se.valreria.core;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.beta.Beta;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;

import lib.base.services.ServiceProvider;
import lib.base.services.ServiceRegistry;
import se.belralio.api.ChannelApi;
import se.belralio.api.FeedApi;
import se.belralio.api.article.ArticleList;
import se.belralio.api.article.BlogStore;
import se.belralio.api.json.ArticleListDeserializer;
import se.belralio.api.json.CategoryList;
import se.belralio.api.json.CategoryListDeserializer;
import se.belralio.api.json.CategoryStore;
import se.belralio.ChannelList;
import se.belralio.ChannelListDeserializer;
import se.belralio.ChannelStore;
import se.torranor.ConfigData;
import se.torranor.ConfigDeserializer;
import se.torranor.ConfigStore;
import se.renreno.FavoriteList;
import se.renreno.FavoriteStore;
import se.renreno.FavoritesDeserializer;
import se.belralio.api.reminder.ReminderStore;
import se.belralio.api.schedule.FullProgramList;
import se.belralio.api.schedule.ProgramListDeserializer;
import se.belralio.api.schedule.ScheduleStore;
import se.belralio.api.timetable.ChannelProgramList;
import se.belralio.api.timetable.ChannelProgramListDeserializer;
import se.belralio.api.timetable.TimeTableStore;
import se.valreria.app.DeviceInfo;
import se.valreria.v2.store.Registry;

public class App extends Application implements ServiceProvider<AppService>, AppComponent {

    private static final String TAG = App.class.getSimpleName();

    /**
     * Maps lookup classes to service instances and is filled by registerService during onCreate.
     */
    private final ServiceRegistry<AppService> services = new ServiceRegistry<>();
    private final Registry store = new Registry();

    private ChannelApi api;
    private FeedApi webApi;

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public <I extends AppService> I getService(Class<?> clazz) {
        I instance = (I) services.get(clazz);

        // Every lookup of an AppHolder passes this App, but setApp keeps only the first one, so
        // repeated lookups change nothing.
        if (instance != null && instance instanceof AppHolder) {
            ((AppHolder) instance).setApp(this);
        }

        return instance;
    }

    /**
     * Registers the implementation under each given lookup class; onCreate passes the same class
     * for both.
     */
    public <I extends AppService> void registerService(Class<I> implementation, Class<?>... classes) {
        try {
            services.register(implementation, classes);
        } catch (Exception e) {

        }
    }

    public ChannelApi getApi() {
        return api;
    }

    public FeedApi getWebApi() {
        return webApi;
    }

    @Override
    public void onCreate() {
        Fabric.with(getApplicationContext(),
                new Crashlytics(),
                new Beta());

        DeviceInfo.setApp(this);

        // 2621440 bytes is 2.5 MiB (2.5 × 1024 × 1024) of response cache in the app's cache
        // directory.
        File file = new File(getCacheDir(), "httpCache");
        Cache cache = new Cache(file, 2621440);
        // This one client, and so one cache and connection pool, is shared by both Retrofit
        // instances below.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().cache(cache).build();

        // Each registered type is parsed by its own deserializer instead of Gson's reflection
        // default. The same Gson serves both APIs.
        Gson gson = new GsonBuilder()
            .registerTypeAdapter(ChannelList.class, new ChannelListDeserializer())
            .registerTypeAdapter(CategoryList.class, new CategoryListDeserializer())
            .registerTypeAdapter(ChannelProgramList.class, new ChannelProgramListDeserializer())
            .registerTypeAdapter(ConfigData.class, new ConfigDeserializer())
            .registerTypeAdapter(FavoriteList.class, new FavoritesDeserializer())
            .registerTypeAdapter(ArticleList.class, new ArticleListDeserializer())
            .registerTypeAdapter(FullProgramList.class, new ProgramListDeserializer())
            .create();

        // The system properties listings.api and listings.web point both clients at another server.
        api = new Retrofit.Builder()
            .baseUrl(System.getProperty("listings.api", "http://api2.listings.example/v1/api/"))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .client(okHttpClient)
            .build()
            .create(ChannelApi.class);

        // Built the same way as api, but with another base URL and the FeedApi interface.
        webApi = new Retrofit.Builder()
            .baseUrl(System.getProperty("listings.web", "http://listings.example/"))
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .client(okHttpClient)
            .build()
            .create(FeedApi.class);

        // Each store is registered under its own class, so getService(ChannelStore.class) finds it
        // once onCreate has returned.
        registerService(ChannelStore.class, ChannelStore.class);
        registerService(CategoryStore.class, CategoryStore.class);
        registerService(TimeTableStore.class, TimeTableStore.class);
        registerService(ConfigStore.class, ConfigStore.class);
        registerService(FavoriteStore.class, FavoriteStore.class);
        registerService(BlogStore.class, BlogStore.class);
        registerService(ReminderStore.class, ReminderStore.class);
        registerService(ScheduleStore.class, ScheduleStore.class);

        super.onCreate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        switch (level) {
            case TRIM_MEMORY_COMPLETE:
                break;
        }
    }
}
