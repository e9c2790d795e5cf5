package site.cytelin.coco2d.extensions.location;

import android.content.Context;
import android.location.Location;

import lib.json.core.CommandParams;

import site.cytelin.coco2d.extensions.CocoUtils;
import site.cytelin.coco2d.extensions.SolnevikCocoSDK;

/**
 * Hands the device's latest known location to a JS callback.
 */
public class LocationManager {
    private static final LocationManager INSTANCE = new LocationManager();

    public static LocationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Calls callbackId with status 1, latitude and longitude of the newest last-known location of
     * the enabled providers. Throws when there is none, no permission or no activity.
     */
    public void location(String callbackId) {
        Context context = SolnevikCocoSDK.sContextInstance;
        android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best == null) {
            throw new IllegalStateException("no location");
        }
        CommandParams respData = new CommandParams();
        respData.put("status", 1);
        respData.put("latitude", best.getLatitude());
        respData.put("longitude", best.getLongitude());
        CocoUtils.invokeJsMethod(context, callbackId, respData);
    }
}
