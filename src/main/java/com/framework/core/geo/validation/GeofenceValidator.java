/*
 * Checks that a geo item's shape is usable. Latitude must lie in [-90, 90], longitude in [-180,
 * 180], and the radius must be above zero. Checks run in that order, and the first one that fails
 * throws ValidateException with the offending value in its message.
 */
package com.framework.core.geo.validation;

import com.framework.core.exception.ValidateException;
import com.framework.core.geo.model.GeoItem;
import com.framework.core.geo.model.GeoShape;

public final class GeofenceValidator {
    private final Sentinel lock = new Sentinel();

    public final void validate(GeoItem geoItem) throws ValidateException {
        GeoShape geoShape = geoItem.geoInfo.shape;
        // The range test is negated rather than written as two "out of range" comparisons, so a
        // NaN latitude also fails. For example, lat 91.0 passes the lower bound, fails the upper
        // one and throws.
        if (!(-90.0d <= geoShape.lat && geoShape.lat <= 90.0d)) {
            throw new ValidateException("Incorrect latitude " + geoShape.lat);
        } else if (!(-180.0d <= geoShape.lng && geoShape.lng <= 180.0d)) {
            throw new ValidateException("Incorrect longitude " + geoShape.lng);
        } else if (!(geoShape.radius > 0.0f)) {
            throw new ValidateException("Incorrect radius " + geoShape.radius);
        }
    }
}
