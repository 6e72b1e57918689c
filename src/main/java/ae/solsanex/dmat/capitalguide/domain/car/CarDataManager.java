/*
 * Reads, creates, updates and deletes the user's cars, combining the local CarDBSession store with
 * the REST API. Reads come from the database through Observable.create, so the query runs again
 * each time a subscriber attaches. Writes go to the API through a new RestClient per call. Only
 * when the server emits a car does doOnNext copy the result locally: the car is saved on add and
 * update and removed on delete. Nothing happens until the returned Observable is subscribed.
 */
package ae.solsanex.dmat.capitalguide.domain.car;

import ae.solsanex.dmat.capitalguide.api.RestClient;
import ae.solsanex.dmat.capitalguide.api.model.car.CarObject;
import ae.solsanex.dmat.capitalguide.data.preferences.PreferencesManager;
import ae.solsanex.dmat.capitalguide.database.Contract;
import ae.solsanex.dmat.capitalguide.database.sessions.CarDBSession;
import ae.solsanex.dmat.capitalguide.domain.ObjectDataManager;
import ae.solsanex.dmat.capitalguide.util.ImagesUtil;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit.mime.TypedFile;

import rx.Observable;
import rx.Subscriber;

public class CarDataManager implements ObjectDataManager<CarObject> {

    @Override
    public Observable<CarObject> get(final Context context, final String itemID) {
        return Observable.create(new Observable.OnSubscribe<CarObject>() {
            @Override
            public void call(Subscriber<? super CarObject> subscriber) {
                subscriber.onNext(CarDBSession.getCarById(context, itemID));
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public Observable getAll(Context context) {
        return null;
    }

    /**
     * Emits one CarObject per row of the location-check cursor for the current user, then
     * completes. It completes without items when no user id is stored, when the cursor is null or
     * when there are no rows. The stored user id must be a numeric string, because it is parsed
     * with Long.parseLong.
     */
    public Observable<CarObject> getAllWithLocationAndNotStatic(final Context context) {
        return Observable.create(new Observable.OnSubscribe<CarObject>() {
            @Override
            public void call(Subscriber<? super CarObject> subscriber) {
                String userId = PreferencesManager.getUserId(context);
                if(userId!=null) {
                    Cursor cursor = CarDBSession.getCarCursorWithLocationNeedCheck(context, Long.parseLong(userId));
                    CarObject carObject;
                    if (cursor != null) {
                        // moveToFirst returns false on an empty cursor, so the do-while body never
                        // runs when there are zero rows.
                        if (cursor.moveToFirst() && cursor.getCount() > 0) {
                            do {
                                carObject = CarDBSession.mapCursorToCarObject(cursor);
                                Log.i("location:","find car:"+carObject.getId()+" name:"+carObject.getName());
                                subscriber.onNext(carObject);
                            } while (cursor.moveToNext());
                        }
                        // The cursor is closed only after every row has been emitted, so
                        // downstream operators that run synchronously still see it open.
                        cursor.close();
                    }
                }
                subscriber.onCompleted();
            }
        });
    }


    @Override
    public Observable<CarObject> add(final Context context, final CarObject object, final File[] carImage) {
        TypedFile photoP = null;
        TypedFile photoL = null;

        final File photoSquare = carImage[0];
        final File photoLandscape = carImage[1];

        // Both photos are attached only when both files exist. Otherwise the car is created with
        // null image parts.
        if (photoLandscape.exists() && photoSquare.exists()) {
            photoP = new TypedFile("multipart/form-data", photoSquare);
            photoL = new TypedFile("multipart/form-data", photoLandscape);
        }

        final RestClient restClient = new RestClient();
        return restClient.getApiService().postCarCreate(buildQueryMapAdd(context, object), photoP, photoL)
                .doOnNext(carObject -> {
                    if (carObject != null) {
                        CarDBSession.saveCar(context, carObject, PreferencesManager.getUserId(context));
                    }
                    Log.i("TAG", "Photo car temp delete status ---> " + new File(ImagesUtil.TEMP_IMAGE_PATH).delete());
                    Log.i("TAG", "Photo car square delete status ---> " + photoSquare.delete());
                    Log.i("TAG", "Photo car landscape delete status ---> " + photoLandscape.delete());
                });
    }

    @Override
    public Observable<CarObject> delete(final Context context, final String itemId) {
        final RestClient restClient = new RestClient();
        return restClient.getApiService().deleteCar(PreferencesManager.getUserToken(context), itemId)
                .doOnNext(carObject -> {
                    // Removes the local row for the car only after the API emits, so a request
                    // that emits no car leaves the local copy in place.
                    context.getContentResolver().delete(Contract.CarTable.contentUri, "car_id = " + itemId, null);
                });
    }

    @Override
    public Observable<CarObject> update(final Context context, final CarObject object, final File[] carImage) {
        TypedFile photoP = null;
        TypedFile photoL = null;

        if (carImage != null) {
            final File photoSquare = carImage[0];
            final File photoLandscape = carImage[1];

            if (photoLandscape.exists() && photoSquare.exists()) {
                photoP = new TypedFile("multipart/form-data", photoSquare);
                photoL = new TypedFile("multipart/form-data", photoLandscape);
            }
        }
        final RestClient restClient = new RestClient();
        Observable<CarObject> carUpdateObjectObservable = restClient.getApiService().putCarUpdate(PreferencesManager.getUserToken(context),
                String.valueOf(object.getId()), buildQueryMap(object), photoP, photoL);
        return carUpdateObjectObservable
                .doOnNext(carObject -> {
                    if (carObject != null) {
                        // When the server response carries no photo URL, the URL from the sent
                        // object is kept, so the saved local copy does not lose it.
                        if (TextUtils.isEmpty(carObject.getPhoto_url())) {
                            carObject.setPhoto_url(object.getPhoto_url());
                        }
                        CarDBSession.saveCar(context, carObject, PreferencesManager.getUserId(context));
                    }
                });
    }

    @NonNull
    private Map<String, Object> buildQueryMap(final CarObject car) {
        final Map<String, Object> queryMap = new HashMap<>();
        queryMap.put("name", car.getName());
        queryMap.put("number", car.getNumber());
        queryMap.put("description", car.getDescription());
        queryMap.put("in_mall", car.getIn_mall());
        queryMap.put("leave_here", car.getLeave_here());
        queryMap.put("gps_latitude", car.getGps_latitude());
        queryMap.put("gps_longitude", car.getGps_longitude());
        queryMap.put("x", car.getX());
        queryMap.put("y", car.getY());
        queryMap.put("z", car.getZ());

        return queryMap;
    }

    @NonNull
    private Map<String, String> buildQueryMapAdd(final Context context, final CarObject car) {
        final Map<String, String> queryMap = new HashMap<>();
        queryMap.put("token", PreferencesManager.getUserToken(context));
        queryMap.put("name", car.getName());
        queryMap.put("number", car.getNumber());
        queryMap.put("description", car.getDescription());

        return queryMap;
    }
}
