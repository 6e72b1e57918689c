/*
 * Declares the REST endpoints the app calls as a Retrofit 1 interface, which RestClient turns into
 * a working proxy with RestAdapter.create. Each method maps to one HTTP request: @Path values fill
 * the {id} placeholder, @Query values go into the URL, @Field values go into a form body (which
 * needs @FormUrlEncoded), and @Part and @PartMap values go into a multipart body (which needs
 * @Multipart). Methods that return an Observable send their request only once something
 * subscribes. Void methods take a MainRetrofitCallback as their last argument and deliver the
 * result to it asynchronously. Most calls carry the session token as a token query parameter, and
 * every path is joined to the endpoint the RestClient was built with.
 */
package ae.solsanex.dmat.capitalguide.api;

import ae.solsanex.dmat.capitalguide.api.model.BaseResponse;
import ae.solsanex.dmat.capitalguide.api.model.InviteResponseModel;
import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;
import ae.solsanex.dmat.capitalguide.api.model.child.ChildObject;
import ae.solsanex.dmat.capitalguide.api.model.friends.AddFriendResponse;
import ae.solsanex.dmat.capitalguide.api.model.friends.FriendCountResponse;
import ae.solsanex.dmat.capitalguide.api.model.friends.FriendRequestObject;
import ae.solsanex.dmat.capitalguide.api.model.friends.FriendsRequestsList;
import ae.solsanex.dmat.capitalguide.api.model.googleApi.GeocodeResponse;
import ae.solsanex.dmat.capitalguide.api.model.routes.RouteObject;
import ae.solsanex.dmat.capitalguide.api.model.sign.GuestRegisterModel;
import ae.solsanex.dmat.capitalguide.api.model.sign.SignResponse;
import ae.solsanex.dmat.capitalguide.api.model.user.UserResponse;
import ae.solsanex.dmat.capitalguide.api.model.user.UsersListResponse;
import ae.solsanex.dmat.capitalguide.api.model.venues.NearestVenueModel;
import ae.solsanex.dmat.capitalguide.api.model.venues.VenueObject;
import ae.solsanex.dmat.capitalguide.api.model.venues.navigation.RoutesResponse;
import ae.solsanex.dmat.capitalguide.api.model.venues.products.GlobalSearchProductModel;
import ae.solsanex.dmat.capitalguide.api.model.venues.shops.ShopObject;
import ae.solsanex.dmat.capitalguide.api.model.venues.sync.TypesCategoriesSync;
import ae.solsanex.dmat.capitalguide.api.model.version.VersionResponse;

import java.util.List;
import java.util.Map;

import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

import rx.Observable;

/**
 * Requests through this interface get the Accept: application/json header, Gson conversion of the
 * response body and CustomErrorHandler's treatment of failures, all set up by RestClient.
 */
public interface ApiService {

    /**
     * Fetches the newest Android version record; the request takes no arguments and sends no
     * token.
     */
    @GET("/version/android")
    Observable<VersionResponse> getLastAppVersion();

    /**
     * Logs the session out through a GET that passes the token as a query parameter, and the reply
     * is the generic BaseResponse.
     */
    @GET("/auth/logout")
    Observable<BaseResponse> postLogout(@Query("token") String token);

    /**
     * Reverse-geocoding request: latlng is one string of latitude and longitude joined by a comma
     * (for example "24.45,54.37"), and the key is sent in the URL. The path is relative, so it
     * reaches the Google Geocoding API only when the RestClient behind the proxy was built with
     * that host as its endpoint.
     */
    @GET("/maps/api/geocode/json")
    Observable<GeocodeResponse> getGeocode(@Query("latlng") String latlng,
                                           @Query("key") String googleApiKey);

    /**
     * Directions request: origin and destination go out as query strings, mode selects the travel
     * mode (such as walking or driving), and the reply is mapped onto RouteObject. Like
     * getGeocode, it depends on the endpoint of the RestClient that created the proxy.
     */
    @GET("/maps/api/directions/json")
    Observable<RouteObject> getRoute(@Query("origin") String origin,
                                     @Query("destination") String destination,
                                     @Query("key") String googleApiKey,
                                     @Query("mode") String mode);

    /**
     * Searches shops in an area; the token rides in the URL while area and search travel in the
     * form body, and the reply is decoded straight into a list of ShopObject.
     */
    @FormUrlEncoded
    @POST("/shops/search-access")
    Observable<List<ShopObject>> getSearchFacility(@Query("token") String token,
                                                   @Field("area") String area,
                                                   @Field("search") String search);

    /**
     * Same request shape as getSearchFacility against the products search, but the reply is a
     * single GlobalSearchProductModel rather than a list.
     */
    @FormUrlEncoded
    @POST("/products/search-access")
    Observable<GlobalSearchProductModel> getSearchProducts(@Query("token") String token,
                                                           @Field("area") String area,
                                                           @Field("search") String search);

    /**
     * Returns the raw Retrofit Response, so the body is not converted; callers can decode it with
     * RestClient.getBodyAs into whatever type they need. The since and area values are passed
     * through as form fields unchanged.
     */
    @FormUrlEncoded
    @POST("/beacons/sync")
    Observable<Response> postBeaconsSync(@Query("token") String token,
                                         @Field("since") String since,
                                         @Field("area")  String area);

    /**
     * Route from the nearest exit to a point: to_x and to_y are coordinates and to_z is a floor
     * level. Only the destination is sent, and no start position is part of the request.
     */
    @GET("/path/from-nearest-exit")
    Observable<RoutesResponse> routeFromNearestExit(@Query("token") String token,
                                                    @Query("mall_id") String mallId,
                                                    @Query("to_x") double destinationX,
                                                    @Query("to_y") double destinationY,
                                                    @Query("to_z") long destinationFloorLevel);

    /**
     * Route from the current position (from_x, from_y, floor from_z) to the entry point given by
     * entry_id. Numbers are written into the URL in Java's default string form, so 12.5 becomes
     * from_x=12.5.
     */
    @GET("/path/to-entry")
    Observable<RoutesResponse> routeToEntryPoint(@Query("token") String token,
                                                 @Query("mall_id") String mallId,
                                                 @Query("from_x") double positionX,
                                                 @Query("from_y") double positionY,
                                                 @Query("from_z") long positionFloorLevel,
                                                 @Query("entry_id") int entryPointId);

    /**
     * Counterpart of routeToEntryPoint that sends only the start position and no target.
     */
    @GET("/path/nearest-exit")
    Observable<RoutesResponse> routeToNearestExit(@Query("token") String token,
                                                  @Query("mall_id") String mallId,
                                                  @Query("from_x") double positionX,
                                                  @Query("from_y") double positionY,
                                                  @Query("from_z") long positionFloorLevel);

    /**
     * Point-to-point route between two positions, each given as x, y and floor level. The
     * destination floor is an int and the start floor a long, and both appear in the URL as plain
     * integers.
     */
    @GET("/path/search-pixels")
    Observable<RoutesResponse> routeToProduct(@Query("token") String token,
                                              @Query("mall_id") String mallId,
                                              @Query("from_x") double positionX,
                                              @Query("from_y") double positionY,
                                              @Query("from_z") long positionFloorLevel,
                                              @Query("to_x") double destinationX,
                                              @Query("to_y") double destinationY,
                                              @Query("to_z") int destinationFloorLevel);

    /**
     * Sends the same request as routeToEntryPoint, but delivers the result to the callback instead
     * of through an Observable. After cancel() has been called on a MainRetrofitCallback, its base
     * success and failure return early.
     */
    @GET("/path/to-entry")
    void getRouteToEntryPoint(@Query("token") String token,
                              @Query("mall_id") String mallId,
                              @Query("from_x") double positionX,
                              @Query("from_y") double positionY,
                              @Query("from_z") long positionFloorLevel,
                              @Query("entry_id") int entryPointId,
                              MainRetrofitCallback<RoutesResponse> callback);

    /**
     * Sends exactly the same query as routeToProduct: both hit /path/search-pixels with identical
     * parameters and the same reply type.
     */
    @GET("/path/search-pixels")
    Observable<RoutesResponse> getRoutesPixels(@Query("token") String token,
                                               @Query("mall_id") String mallId,
                                               @Query("from_x") double positionX,
                                               @Query("from_y") double positionY,
                                               @Query("from_z") long positionFloorLevel,
                                               @Query("to_x") double destinationX,
                                               @Query("to_y") double destinationY,
                                               @Query("to_z") int destinationFloorLevel);

    //******************************************************************************************************//
    //***   REGISTRATION  **********************************************************************************//
    @FormUrlEncoded
    @POST("/auth/recover-code")
    void postRecoverCode(@FieldMap Map<String, String> fields,
                         MainRetrofitCallback<SignResponse> callback);

    /**
     * Password recovery whose form body is built entirely from the map, one form entry per map
     * entry; the SignResponse arrives on the callback.
     */
    @FormUrlEncoded
    @POST("/auth/password-recover")
    void postPasswordRecover(@FieldMap Map<String, String> fields,
                             MainRetrofitCallback<SignResponse> callback);

    /**
     * Registers a guest under the given numeric id. The Long is sent as its decimal string, and a
     * null id leaves the id field out of the body.
     */
    @FormUrlEncoded
    @POST("/auth/guest")
    Observable<GuestRegisterModel> postRegisterGuest(@Field("id") Long personalCode);

    /**
     * Login whose form body comes wholly from the map, so the caller decides which credential
     * fields are sent; no token is attached.
     */
    @FormUrlEncoded
    @POST("/auth/login")
    Observable<SignResponse> postSignRequest(@FieldMap Map<String, String> fields);

    /**
     * Multipart sign-up: each map entry becomes a text part, and the two TypedFile arguments
     * become the photo and photo_landscape file parts. A null file leaves its part out.
     */
    @Multipart
    @POST("/auth/register")
    Observable<SignResponse> postSignUpRequest(@PartMap Map<String, String> fields,
                                           @Part("photo") TypedFile file,
                                           @Part("photo_landscape") TypedFile photoLandscape);

    //***   REGISTRATION  **********************************************************************************//
    //******************************************************************************************************//

    //******************************************************************************************************//
    //***   USER  **********************************************************************************//
    @POST("/users/{id}")
    @Multipart
    void putUserData(@Path("id") String userId,
                     @PartMap Map<String, String> fields,
                     @Part("photo") TypedFile file,
                     @Part("photo_landscape") TypedFile photoLandscape,
                     MainRetrofitCallback<UserResponse> callback);

    /**
     * Fetches a user by id and delivers the result on the callback; getUserProfile below sends the
     * identical request but returns an Observable.
     */
    @GET("/users/{id}")
    void getUserData(@Query("token") String token, @Path("id") String userId,
                     MainRetrofitCallback<UserResponse> callback);

    /**
     * Observable twin of getUserData; the request goes out only on subscription.
     */
    @GET("/users/{id}")
    Observable<UserResponse> getUserProfile(@Query("token") String token, @Path("id") String userId);

    /**
     * User search: sort goes in the URL, while search and friends go in the form body. Because
     * friends is a double, a value of 1 is sent as friends=1.0.
     */
    @FormUrlEncoded
    @POST("/users/user-search")
    void getUsersSearchList(@Query("token") String token, @Query("sort") String sort,
                            @Field("search") String search, @Field("friends") double friends,
                            MainRetrofitCallback<UsersListResponse> callback);

    /**
     * Uploads the two profile photos as multipart file parts for the user id in the path, and the
     * reply is parsed as a SignResponse.
     */
    @Multipart
    @POST("/users/{id}/photo")
    void postUserPhoto(@Query("token") String token, @Path("id") String userId,
                       @Part("photo") TypedFile file,
                       @Part("photo_landscape") TypedFile photoLandscape,
                       MainRetrofitCallback<SignResponse> callback);

    /**
     * Registers a push device token for the user in the path; device_token and device_service are
     * sent as form fields exactly as given.
     */
    @FormUrlEncoded
    @POST("/users/{id}/device")
    Observable<BaseResponse> subscrubeUserDeviceToPush(@Path("id") String userId,
                                                       @Query("token") String token,
                                                       @Field("device_token") String mDeviceToken,
                                                       @Field("device_service") String deviceServiceGCM);

    /**
     * Profile sync that returns the raw Response like the other sync calls, so the caller must
     * decode its body, for instance with RestClient.getBodyAs.
     */
    @FormUrlEncoded
    @POST("/users/profile")
    Observable<Response> postProfileDataSync(@Query("token") String token,
                                             @Field("since") String since);
    //***   USER  **********************************************************************************//
    //******************************************************************************************************//

    @Multipart
    @POST("/child/create-child")
    void postChildCreate(@PartMap Map<String, String> fields,
                         @Part("photo") TypedFile file,
                         @Part("photo_landscape") TypedFile landscapePhoto,
                         MainRetrofitCallback<ChildObject> callback);

    /**
     * Updates a child record with no token query, so the only text data sent is what the part map
     * holds, next to the two optional photo parts.
     */
    @POST("/child/update-child")
    @Multipart
    void postChildUpdate(@PartMap Map<String, String> fields,
                         @Part("photo") TypedFile file,
                         @Part("photo_landscape") TypedFile landscapePhoto,
                         MainRetrofitCallback<ChildObject> callback);

    /**
     * Deletes the child with the given id through HTTP DELETE and decodes the reply as a
     * ChildObject.
     */
    @DELETE("/children/{id}")
    Observable<ChildObject> deleteChild(@Query("token") String token, @Path("id") String id);

    //******************************************************************************************************//
    //***   CARS  **********************************************************************************//
    @Multipart
    @POST("/cars")
    Observable<CarObject> postCarCreate(@PartMap Map<String, String> fields,
                                        @Part("photo") TypedFile file,
                                        @Part("photo_landscape") TypedFile
                                                photoLandscape);

    /**
     * Deletes a car by id through HTTP DELETE, with the token as a query parameter.
     */
    @DELETE("/cars/{id}")
    Observable<CarObject> deleteCar(@Query("token") String token, @Path("id") String id);

    /**
     * Car update as a multipart POST. Because the map holds Objects, String values become text
     * parts, while other values are serialized through the Gson converter before sending.
     */
    @Multipart
    @POST("/cars/{id}/update")
    Observable<CarObject> putCarUpdate(@Query("token") String token, @Path("id") String id,
                                       @PartMap Map<String, Object> fields,
                                       @Part("photo") TypedFile file,
                                       @Part("photo_landscape") TypedFile
                                               photoLandscape);

    //***   CARS  **********************************************************************************//
    //******************************************************************************************************//


    @GET("/malls/{id}")
    Observable<VenueObject> getVenueData(@Path("id") String venueId,
                                         @Query("token") String token,
                                         @Query("expand") String expand);

    /**
     * Nearest malls to a coordinate: latitude and longitude go in the form body as doubles, and
     * the list of NearestVenueModel arrives on the callback.
     */
    @FormUrlEncoded
    @POST("/malls/nearest")
    void getVenuesNearestList(@Query("token") String token,
                              @Field("latitude") double latitude,
                              @Field("longitude") double longitude,
                              MainRetrofitCallback<List<NearestVenueModel>> callback);

    /**
     * Sync for one mall: the id fills {id}, and the raw Response is returned undecoded.
     */
    @FormUrlEncoded
    @POST("/malls/{id}/sync")
    Observable<Response> getVenueSync(@Query("token") String token, @Path("id") String id,
                                      @Field("since") String since);

    /**
     * Sync for the mall list; the since value is sent as given, and the raw Response is left for
     * the caller to decode.
     */
    @FormUrlEncoded
    @POST("/malls/sync")
    Observable<Response> getVenuesSyncList(@Query("token") String token, @Field("since") String since);

    /**
     * Types-and-categories sync for one mall, decoded directly into TypesCategoriesSync rather
     * than returned raw like the other sync calls.
     */
    @FormUrlEncoded
    @POST("/malls/{id}/types-categories")
    Observable<TypesCategoriesSync> syncTypesCategoriesForVenue(
            @Query("token") String token,
            @Path("id") String id,
            @Field("since") String since);

    /**
     * Theme sync that sends an expand query parameter alongside the since form field and returns
     * the raw Response.
     */
    @FormUrlEncoded
    @POST("/themes/sync")
    Observable<Response> getThemeSyncList(@Query("token") String token,
                                          @Query("expand") String expand,
                                          @Field("since") String since);

    /**
     * Subscriptions sync; the since value is sent as given, and the raw Response is returned.
     */
    @FormUrlEncoded
    @POST("/subscriptions/sync")
    Observable<Response> postSubscriptionsSync(@Query("token") String token,
                                               @Field("since") String since);






    //******************************************************************************************************//
    //***   FRIENDS  **********************************************************************************//

    @FormUrlEncoded
    @POST("/friend-requests")
    void postFriendRequestToUser(@Query("token") String token,
                                 @Field("to_user_id") String userId,
                                 MainRetrofitCallback<AddFriendResponse> callback);

    /**
     * Friend-request count, with the target user id sent in the form body; a null toUserId omits
     * that field.
     */
    @FormUrlEncoded
    @POST("/friend-requests/count")
    Observable<FriendCountResponse> getFriendsRequestToMeCount(@Query("token") String token,
                                                               @Field("to_user_id") String toUserId);

    /**
     * Page of friend requests the current user sent; page and sort are URL query parameters, and
     * the list arrives on the callback.
     */
    @GET("/friend-requests/from-me")
    void getFriendsRequestFromCurrentUser(@Query("token") String token, @Query("page") int page,
                                          @Query("sort") String sort,
                                          MainRetrofitCallback<FriendsRequestsList> callback);

    /**
     * Mirror of getFriendsRequestFromCurrentUser for requests addressed to the current user.
     */
    @GET("/friend-requests/to-me")
    void getFriendsRequestToCurrentUser(@Query("token") String token,  @Query("page") int page,
                                        @Query("sort") String sort,
                                        MainRetrofitCallback<FriendsRequestsList> callback);

    /**
     * Approves the friend request whose id is sent in the form body.
     */
    @FormUrlEncoded
    @POST("/friend-requests/approve")
    Observable<FriendRequestObject> approveFriendRequest(@Query("token") String token,
                                                         @Field("id") String id);

    /**
     * Deletes a friend request through HTTP DELETE, with its id in the path.
     */
    @DELETE("/friend-requests/{id}")
    Observable<FriendRequestObject> deleteFriendRequest(@Query("token") String token,
                                                        @Path("id") String id);

    /**
     * Removes a friend through a form POST rather than DELETE, with the id in the body.
     */
    @FormUrlEncoded
    @POST("/friends/user-delete")
    Observable<FriendRequestObject> postDeleteFriend(@Query("token") String token,
                                                     @Field("id") String id);

    //***   FRIENDS  **********************************************************************************//

    //******************************************************************************************************//
    //***   INVITES  **********************************************************************************//

    @POST("/invite/approve")
    @FormUrlEncoded
    Observable<InviteResponseModel> getInviteApprove(@Query("token") String token,
                                                   @Field("inviteToken")String inviteToken);

    //***   INVITES  **********************************************************************************//
    //******************************************************************************************************//
}
