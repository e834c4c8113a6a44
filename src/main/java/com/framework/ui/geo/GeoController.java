package com.framework.ui.geo;

import com.framework.core.geo.GeoPermissions;

import io.reactivex.subjects.BehaviorSubject;

/**
 * The geo dialog flow as GeofenceViewModel drives it: the current step, the checks that let a step
 * be skipped, and whether a geo dialog may show now. GeoManager is its one implementation.
 */
abstract class GeoController {

    /** Location setting, permission and Play Services checks; set by GeoManager. */
    GeoPermissions geoStatus;

    /** True while a geo dialog may show. */
    abstract BehaviorSubject<Boolean> busySubject();

    /** The current step. */
    abstract BehaviorSubject<GeoState2> stateSubject();

    abstract void setState(GeoState2 state);

    abstract GeoState2 resolveState(GeoState2 current);

    abstract GeoState2 nextState(GeoState2 current);

    abstract GeoState2 firstState();

    public abstract void updateState();

    /** A step held as LocationSettingsFlowState is always a GeoState2. */
    final void setState(LocationSettingsFlowState state) {
        setState((GeoState2) state);
    }

    final GeoState2 resolveState(LocationSettingsFlowState current) {
        return resolveState((GeoState2) current);
    }
}
