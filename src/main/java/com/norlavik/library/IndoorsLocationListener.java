package com.norlavik.library;

import com.norlavik.library.callbacks.LoadingBuildingStatus;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Zone;
import com.norlavik.shared.Coordinate;

import java.util.List;

/**
 * Receives the positioning events of a registered listener (see
 * {@link Indoors#registerLocationListener}). The listener given to
 * {@link IndoorsFactory.Builder#setUserInteractionListener} also receives the building download
 * progress (loadingBuilding, buildingLoadingCanceled). All calls arrive on the main thread.
 */
public interface IndoorsLocationListener {

    void loadingBuilding(LoadingBuildingStatus loadingBuildingStatus);

    void buildingLoaded(Building building);

    /**
     * The service has no position in the building (yet or any more).
     */
    void leftBuilding(Building building);

    /**
     * The service dropped this building for another one.
     */
    void buildingReleased(Building building);

    /**
     * @param coordinate position in millimetres, z is the floor level
     * @param accuracy   estimated error in millimetres
     */
    void positionUpdated(Coordinate coordinate, int accuracy);

    /**
     * @param orientation heading in degrees
     */
    void orientationUpdated(float orientation);

    void changedFloor(int floorLevel, String name);

    void enteredZones(List<Zone> zones);

    void buildingLoadingCanceled();
}
