/*
 * Reduces a batch of location samples to one representative fix plus a spread value, all computed
 * once in the constructor. When samples span several floors, the undefined floor -9999 is dropped
 * and only the floor with the most recent sample is kept. The kept samples are averaged, and for
 * INDOOR_ATLAS the average is replaced by the nearest real sample.
 */
package ae.solsanex.dmat.capitalguide.navigation;

import ae.solsanex.dmat.capitalguide.navigation.indoor.IndoorManager;
import ae.solsanex.dmat.capitalguide.util.MathUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;

public class AverageLocationObject {

    public static final float LOCATION_DETECT_ERROR = 5f;

    private LocationObject locationObjectAverage;
    /**
     * Holds the caller's list itself, not a copy, so later edits show through getList but never
     * recompute the result.
     */
    private List<LocationObject> list;
    private double mLocationDetectError = 0;
    private IndoorManager.ProviderIndoor providerIndoor;


    public AverageLocationObject(List<LocationObject> list, IndoorManager.ProviderIndoor providerIndoor) {
        this.providerIndoor = providerIndoor;
        this.list = list;
        // An empty list skips all work, leaving the average null and the detect error 0.
        if (list.size() > 0) {
            // Groups samples by floor; toBlocking().single() waits for the one map that is
            // emitted.
            Map<Long, Collection<LocationObject>> mapFlor = Observable.from(list)
                    .toMultimap(LocationObject::getFloor)
                    .toBlocking().single();
            //If all the same floor then just use the list as is
            if(mapFlor.size()==1) {
                setLocationObject(list);
            } else {

                Collection<LocationObject> floorLocationObject = new ArrayList<LocationObject>();
                Long lastTime = Long.valueOf(0);
                for (Long key : mapFlor.keySet()) {
                    //If there are multiple floors then just ignore when we don't get a floor
                    if (key.intValue() == -9999 && mapFlor.size() > 1) {
                        continue;
                    }
                    Collection<LocationObject> floorLocationList = mapFlor.get(key);
                    Long newLastTime = getLastTimeForList(floorLocationList);
                    // Strict greater-than means that on a tie, the group seen first in key
                    // iteration keeps its place.
                    if (newLastTime > lastTime) {
                        lastTime = newLastTime;
                        floorLocationObject = floorLocationList;
                    }
                }
                setLocationObject(floorLocationObject);
            }
        }
    }

    /**
     * Returns the newest timestamp by sorting ascending and blocking for the last value. Multimap
     * groups are never empty, which matters because last() throws on an empty stream.
     */
    private Long getLastTimeForList(Collection<LocationObject> floorLocationObject) {
         return  Observable.from(floorLocationObject)
                .map(LocationObject::getTimeStamp)
                .toSortedList()
                .flatMap(longs -> Observable.from(longs).subscribeOn(Schedulers.io()))
                .toBlocking()
                .last();
    }

    private void setLocationObject(Collection<LocationObject> list) {
        long x = 0, y = 0, z = 0, venue=0;
        for (LocationObject locationObject : list) {
            x += locationObject.getPxX();
            y += locationObject.getPxY();
            z += locationObject.getFloor();
            venue+=locationObject.getVenueID();
        }
        int size = list.size();

        // Integer division truncates each mean, e.g. x values 0, 10 and 21 sum to 31 and give 10.
        // The floor comes out exact because every kept sample shares one floor.
        locationObjectAverage = new LocationObject(x / size, y / size, z / size, venue/size);
        // Snaps the result to the kept sample nearest the mean, so the result keeps that sample's
        // own timestamp.
        if(providerIndoor == IndoorManager.ProviderIndoor.INDOOR_ATLAS){
            double minDistance = Double.MAX_VALUE;
            LocationObject closestLocationToAverage= null;
            for(LocationObject locationObject: list){
                double distance = MathUtil.getDistanceBeatenPoints((double)locationObject.getPxX(),(double)locationObject.getPxY(),(double)locationObjectAverage.getPxX(),(double)locationObjectAverage.getPxY());
                if(minDistance > distance){
                    minDistance = distance;
                    closestLocationToAverage = locationObject;
                }
            }
            locationObjectAverage = closestLocationToAverage;

        }
        // The spread is measured against the final result, so for INDOOR_ATLAS it is taken from
        // the snapped sample, not from the mean.
        mLocationDetectError = 0;
        for (LocationObject locationObject : list) {
            double distance = MathUtil.getDistanceBeatenPoints((double)locationObject.getPxX(),(double)locationObject.getPxY(),(double)locationObjectAverage.getPxX(),(double)locationObjectAverage.getPxY());
            if (mLocationDetectError <distance) {
                mLocationDetectError = distance;
            }
        }
    }


    public List<LocationObject> getList() {
        return list;
    }

    public LocationObject getLocationObjectAverage() {
        return locationObjectAverage;

    }

    public double getLocationDetectError() {
        return mLocationDetectError;
    }
}
