/*
 * Walks the map screen in one test: a refused fix, a good fix, the zoom buttons, recentering, the
 * search panel and back navigation. Fixes are built by hand and passed straight to
 * onLocationChanged, and the screen's aMap, locationClient and marker fields are read directly.
 * The order of steps matters. The good fix stores the position and zoom that the locate button
 * later restores. The search panel has to be open again before the final back presses.
 */
package com.meltatec.crm.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.meltatec.crm.R;
import com.meltatec.crm.activity.MapViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.message.SearchFragment;

/**
 * The map screen with the real AMap 2D MapView and location client. Under Robolectric the client's
 * APSService binding gets no working binder, so no answer comes from AMap: fixes are handed to the
 * screen's location listener as the client hands them.
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewActivityTest {

    @Test
    public void fixZoomRecenterSearchAndBack() {
        MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class).setup().get();
        assertNotNull(map.aMap);
        // The location client is already running when setup returns.
        assertTrue(map.locationClient.isStarted());

        // a refused fix (AMap's error 12, no location permission) is only logged: the panel stays empty
        AMapLocation refused = new AMapLocation("");
        refused.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        map.onLocationChanged(refused);
        assertTrue(Misc.logged("AmapErr", "定位失败,12"));
        assertEquals("", ((TextView) map.findViewById(R.id.tv_adname)).getText().toString());
        // The locate button is pressed while no fix is stored; the test only requires that this
        // does not fail.
        map.findViewById(R.id.fl_location).performClick();

        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setPoiName("People's Square");
        fix.setAddress("Huangpu, Shanghai");
        fix.setCityCode("021");
        map.onLocationChanged(fix);
        TextView name = map.findViewById(R.id.tv_adname);
        TextView address = map.findViewById(R.id.tv_address);
        assertEquals("People's Square", name.getText().toString());
        assertEquals("Huangpu, Shanghai", address.getText().toString());
        assertEquals("021", map.getCityCode());
        // The first good fix moves the camera to zoom 18 and stores its coordinates for
        // recentering.
        assertEquals(18f, map.aMap.getCameraPosition().zoom, 0.01);
        assertEquals(31.23, map.getLatLng().latitude, 0.001);
        assertNotNull(map.marker);

        map.findViewById(R.id.iv_zoom_out).performClick();
        map.findViewById(R.id.iv_zoom_out).performClick();
        // Each zoom-out click lowers the zoom by one, giving 18 → 17 → 16; the zoom-in click below
        // brings it back to 17.
        assertEquals(16f, map.aMap.getCameraPosition().zoom, 0.01);
        map.findViewById(R.id.iv_zoom_in).performClick();
        assertEquals(17f, map.aMap.getCameraPosition().zoom, 0.01);
        // The name is cleared, so the assertion below proves the locate button rewrites it from
        // the stored fix while resetting zoom to 18.
        name.setText("");
        map.findViewById(R.id.fl_location).performClick();
        assertEquals("People's Square", name.getText().toString());
        assertEquals(18f, map.aMap.getCameraPosition().zoom, 0.01);

        map.findViewById(R.id.tv_search).performClick();
        // The supplier never becomes true, so this just runs the looper for 100 ms, letting the
        // fragment transaction commit.
        Misc.await(100, () -> false);
        View panel = map.findViewById(R.id.fl_seach);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.fl_seach) instanceof SearchFragment);
        map.findViewById(R.id.iv_back).performClick();
        // The back icon hides the panel at once, but the fragment shows as hidden only after the
        // looper runs again.
        assertEquals(View.GONE, panel.getVisibility());
        Misc.await(100, () -> false);
        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.fl_seach).isHidden());
        assertFalse(map.isFinishing());
        map.findViewById(R.id.view4).performClick();
        Misc.await(100, () -> false);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // After view4 reopens the panel, two back presses leave the activity finishing.
        map.onBackPressed();
        map.onBackPressed();
        assertTrue(map.isFinishing());
    }
}
