package se.belralio.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Body;

import rx.Observable;

import java.util.ArrayList;

import se.belralio.ChannelList;
import se.belralio.api.schedule.FullProgramList;
import se.renreno.FavoriteList;
import se.belralio.api.json.CategoryList;
import se.belralio.api.timetable.ChannelProgramList;
import se.torranor.ConfigData;

public interface ChannelApi
{

    // region Channels
    /**
     * Get all channels
     */
    @GET("config/getChannels")
    Observable<ChannelList> getChannels();

    /**
     * Get channels of the given packages
     */
    @GET("config/getChannelsByPackage/{packageIds}")
    Observable<ChannelList> getChannelsByPackage(@Path("packageIds") String packageIds);

    // endregion

    // region Epg

    /**
     * Get epg of a channel for a specific date
     */
    @GET("epg/getList/{date}/{id}")
    Observable<FullProgramList> getEpgList(@Path("date") String date, @Path("id") int channelId);

    /**
     * Возвращает EPG для заданных каналов
     */
    @GET("epg/getShortList/{date}/{myChannelIds}")
    Observable<ChannelProgramList> getShortEpgList(@Path("date") String date,
                            @Path("myChannelIds") String channelIds, @Query("count") int count);

    /**
     * Get the epg list of category 0 for a certain day
     * */
    @GET("epg/getCategoryList/{date}/{myChannelIds}/0")
    Observable<FullProgramList> getCategoryEpgList
        (@Path("date") String date, @Path("myChannelIds") String channelIds, @Query("rnd") String unique );


    /**
     * If you need to retrieve a set of programs for a certain day and category
     * */
    @GET("epg/getCategoryList/{date}/{myChannelIds}/{id}")
    Observable<FullProgramList> getCategoryEpgById(@Path("date") String date,
                                                   @Path("myChannelIds") String myChannels, @Path("id") int categoryId);



    /** Возвращает EPG для заданных телепередач */
    @POST("epg/getFavoriteList/{date}/{myChannelIds}")
    Observable<FavoriteList> getFavoriteEpgList(@Path("date") String date,
                                                @Path("myChannelIds") String channelIds, @Body ArrayList<String> ids);

    // endregion

    // region Vote
    @FormUrlEncoded
    @POST("vote/add")
    Observable<Void> addVote(@Field("token") String token, @Field("id") Integer id);
    // endregion

    // region Config
    /**
     * List all package suppliers
     */
    @GET("config/getSuppliers")
    Observable<ConfigData> getSuppliers();

    /**
     * List all categories
     */
    @GET("config/getCategories")
    Observable<CategoryList> getCategories();

    // endregion

    // region Device
    /**
     * Register device
     */
    @GET("device/register/{deviceId}?type=android")
    Observable<Void> registerDevice(@Path("deviceId") String deviceId);
    // endregion
}
