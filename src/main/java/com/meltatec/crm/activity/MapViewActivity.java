/*
 * Shows the device's position on a 2D map with a marker, the place name and address of the latest
 * fix, its own zoom and recenter buttons, and a search panel. onCreate inflates the layout, starts
 * the MapView and runs initMap, whose setupUiSettings registers the activity as the map's
 * LocationSource; activate then builds and starts an AMapLocationClient. Each result enters
 * onLocationChanged, which moves the camera and stores poiName, address and cityCode, while the
 * map's own my-location callback stores latLng and moves the marker. Lifecycle overrides forward
 * to the MapView, and views are fetched through findCachedViewById.
 */
package com.meltatec.crm.activity;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.meltatec.crm.R;
import com.meltatec.crm.utlis.KeyboardUtils;

import app.ViewIds;
import app.message.SearchFragment;

import androidx.fragment.app.FragmentTransaction;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;

import java.util.HashMap;

/**
 * Suppresses lint's check that the activity is declared in the manifest.
 */
@SuppressLint("Registered")
public final class MapViewActivity extends AppCompatActivity implements LocationSource, AMapLocationListener, View.OnClickListener {
    /**
     * Maps Integer view ids to View objects; stays null until the first findCachedViewById call
     * creates it.
     */
    public HashMap viewCache;

    /**
     * Releases the MapView first, then the location client if one is still held.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MapView) findCachedViewById(ViewIds.mapView)).onDestroy();
        // locationClient is null when activate never ran or deactivate already released it.
        AMapLocationClient client = this.locationClient;
        if (client != null) {
            client.onDestroy();
        }
    }

    /**
     * Each lifecycle override calls super and then passes the same call to the MapView, which
     * keeps the map in step with the activity's pause, resume and saved state.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((MapView) findCachedViewById(ViewIds.mapView)).onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MapView) findCachedViewById(ViewIds.mapView)).onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        ((MapView) findCachedViewById(ViewIds.mapView)).onSaveInstanceState(bundle);
    }

    /**
     * Created by activate and set back to null by deactivate, so being non-null means a client
     * exists and has been started.
     */
    public AMapLocationClient locationClient;
    /**
     * Options built once in activate and applied to locationClient before startLocation.
     */
    public AMapLocationClientOption locationOption;
    /**
     * Callback handed over by the map in activate and cleared in deactivate; onLocationChanged
     * ignores results while it is null.
     */
    public LocationSource.OnLocationChangedListener locationListener;
    /**
     * Doubles as a flag in updateMarker: null means no marker has been added yet. It keeps the
     * first position only, and later moves go through marker.
     */
    public MarkerOptions markerOptions;
    /**
     * The single marker on the map, added on the first updateMarker call and moved on later ones.
     */
    public Marker marker;
    public MyLocationStyle locationStyle;
    public UiSettings uiSettings;
    public AMap aMap;
    /**
     * These three start empty and are overwritten on each successful fix in onLocationChanged; the
     * fl_location click puts poiName and address back into the labels.
     */
    public String cityCode = "";
    public String poiName = "";
    public String address = "";
    /**
     * Created on the first search-panel open and reused afterwards; handleBack hides it rather
     * than removing it, so the same instance is shown again later.
     */
    public SearchFragment searchFragment;
    /**
     * Most recent transaction begun in onClick for the search panel; handleBack only requires it
     * to be non-null before hiding the fragment.
     */
    public FragmentTransaction fragmentTransaction;

    /**
     * Last position from the map's my-location callback in initMap; null until the first one
     * arrives.
     */
    public LatLng latLng;

    /**
     * Throws NullPointerException if called before any position has been stored.
     */
    public final LatLng getLatLng() {
        LatLng latLng2 = this.latLng;
        if (latLng2 != null) {
            return latLng2;
        }
        throw null;
    }

    public final void setLatLng(LatLng latLng2) {
        this.latLng = latLng2;
    }

    /**
     * Empty string until the first successful fix, then the city code of the latest one.
     */
    public final String getCityCode() {
        return this.cityCode;
    }

    /**
     * Back handling in two steps: with the search container fl_seach showing, it hides the
     * keyboard, the container and the fragment and keeps the activity open; otherwise it finishes.
     * isShown is false when the container or any ancestor is not visible.
     */
    public final void handleBack() {
        FrameLayout frameLayout = (FrameLayout) findCachedViewById(ViewIds.fl_seach);
        if (frameLayout.isShown()) {
            KeyboardUtils.hideSoftInput(this);
            // If the container shows but no fragment exists, only the keyboard is hidden and the
            // container stays visible.
            if (this.searchFragment != null) {
                FrameLayout frameLayout2 = (FrameLayout) findCachedViewById(ViewIds.fl_seach);
                frameLayout2.setVisibility(View.GONE);
                FragmentTransaction transaction = this.fragmentTransaction;
                if (transaction != null) {
                    SearchFragment fragment = this.searchFragment;
                    if (fragment != null) {
                        // the kept transaction is already committed, so hiding takes a new one
                        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
                    } else {
                        throw null;
                    }
                } else {
                    throw null;
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Called through the LocationSource registered in setupUiSettings. The listener is replaced on
     * every call, but a client is built and started only when none is held, so a repeated call
     * does not start a second client.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        this.locationListener = listener;
        if (this.locationClient == null) {
            this.locationClient = new AMapLocationClient(this);
            this.locationOption = new AMapLocationClientOption();
            AMapLocationClientOption aMapLocationClientOption = this.locationOption;
            if (aMapLocationClientOption != null) {
                aMapLocationClientOption.setOnceLocationLatest(true);
                AMapLocationClientOption aMapLocationClientOption2 = this.locationOption;
                if (aMapLocationClientOption2 != null) {
                    // Asks for address data with each result; onLocationChanged reads the POI
                    // name, address and city code from it.
                    aMapLocationClientOption2.setNeedAddress(true);
                    AMapLocationClient client = this.locationClient;
                    if (client != null) {
                        // Registered before startLocation so the first result already reaches
                        // onLocationChanged.
                        client.setLocationListener(this);
                        AMapLocationClientOption aMapLocationClientOption3 = this.locationOption;
                        if (aMapLocationClientOption3 != null) {
                            aMapLocationClientOption3.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                            AMapLocationClient client2 = this.locationClient;
                            if (client2 != null) {
                                // The options are applied after every field is set, and startLocation() is
                                // called last.
                                client2.setLocationOption(this.locationOption);
                                AMapLocationClient client3 = this.locationClient;
                                if (client3 != null) {
                                    client3.startLocation();
                                } else {
                                    throw null;
                                }
                            } else {
                                throw null;
                            }
                        } else {
                            throw null;
                        }
                    } else {
                        throw null;
                    }
                } else {
                    throw null;
                }
            } else {
                throw null;
            }
        }
    }

    /**
     * Clearing the listener first makes onLocationChanged drop any result that still arrives. The
     * client is stopped, destroyed and set to null, so onDestroy skips it and the next activate
     * builds a fresh one.
     */
    @Override
    public void deactivate() {
        this.locationListener = null;
        AMapLocationClient client = this.locationClient;
        if (client != null) {
            client.stopLocation();
            AMapLocationClient client2 = this.locationClient;
            if (client2 != null) {
                client2.onDestroy();
                this.locationClient = null;
                return;
            }
            throw null;
        }
    }

    /**
     * Adds a marker with icon ic_positioning on the first call and only moves it afterwards. Needs
     * aMap, so it must run after initMap; for example the first position adds the marker, and a
     * second at another point calls setPosition on the same Marker.
     */
    public final void updateMarker(LatLng latLng2) {
        if (this.markerOptions == null) {
            MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_positioning)).position(latLng2);
            this.markerOptions = options;
            AMap map = this.aMap;
            if (map != null) {
                this.marker = map.addMarker(this.markerOptions);
            } else {
                throw null;
            }
        } else {
            Marker currentMarker = this.marker;
            if (currentMarker != null) {
                currentMarker.setPosition(latLng2);
            } else {
                throw null;
            }
        }
    }

    /**
     * Results are dropped while deactivated or when null. A successful fix goes to the map's
     * listener for the my-location display, then the camera moves and the stored text and labels
     * refresh. latLng and the marker are not touched here; they follow the map's own my-location
     * callback set in initMap.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (this.locationListener != null && aMapLocation != null) {
            // Only getErrorCode() == 0 is treated as a fix. Any other value is logged under tag AmapErr
            // together with getErrorCode() and getErrorInfo().
            if (aMapLocation.getErrorCode() == 0) {
                LocationSource.OnLocationChangedListener listener = this.locationListener;
                if (listener != null) {
                    listener.onLocationChanged(aMapLocation);
                    AMap map = this.aMap;
                    if (map != null) {
                        // Zoom 18 matches the fl_location recenter in onClick.
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 18.0f));
                        String name = aMapLocation.getPoiName();
                        this.poiName = name;
                        String addressText = aMapLocation.getAddress();
                        this.address = addressText;
                        // tv_adname shows the POI name and tv_address the full address.
                        TextView textView = (TextView) findCachedViewById(ViewIds.tv_adname);
                        textView.setText(this.poiName);
                        TextView textView2 = (TextView) findCachedViewById(ViewIds.tv_address);
                        textView2.setText(this.address);
                        // Read through getCityCode; a failed result leaves the previous value in
                        // place.
                        String code = aMapLocation.getCityCode();
                        this.cityCode = code;
                    } else {
                        throw null;
                    }
                } else {
                    throw null;
                }
            } else {
                // The message joins the fixed prefix, the code, ": " and the info text; for
                // example code 5 with info "abc" gives the prefix followed by "5: abc".
                StringBuilder sb = new StringBuilder();
                sb.append("定位失败,");
                sb.append(aMapLocation.getErrorCode());
                sb.append(": ");
                String errorInfo = aMapLocation.getErrorInfo();
                sb.append(errorInfo);
                Log.e("AmapErr", sb.toString());
            }
        }
    }

    /**
     * Order matters: the layout must be set before any view lookup, and MapView.onCreate must
     * receive the saved bundle before initMap asks it for the AMap.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_map_view);
        ((MapView) findCachedViewById(ViewIds.mapView)).onCreate(bundle);
        initMap();
        MapsInitializer.loadWorldGridMap(true);
    }

    /**
     * Fetches the AMap and applies UI settings only while aMap is still null, but registers the
     * map listeners and click handlers on every call.
     */
    public final void initMap() {
        if (this.aMap == null) {
            MapView mapView = (MapView) findCachedViewById(ViewIds.mapView);
            this.aMap = mapView.getMap();
            setupUiSettings();
        }
        AMap map = this.aMap;
        if (map == null) {
            throw null;
        }
        // Within this class the only caller of setLatLng; each position change stores the point
        // and moves the marker to it.
        map.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public final void onMyLocationChange(Location location) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                MapViewActivity.this.setLatLng(new LatLng(latitude, longitude));
                MapViewActivity mapViewActivity = MapViewActivity.this;
                // getLatLng cannot throw here because latLng was set just above.
                mapViewActivity.updateMarker(mapViewActivity.getLatLng());
            }
        });
        AMap map2 = this.aMap;
        if (map2 == null) {
            throw null;
        }
        // Map-loaded and camera-change events are accepted but ignored, since both listeners have
        // empty bodies.
        map2.setOnMapLoadedListener(NoOpCallback.INSTANCE);
        AMap map3 = this.aMap;
        if (map3 == null) {
            throw null;
        }
        map3.setOnCameraChangeListener(new NoOpCameraChangeListener());
        ((FrameLayout) findCachedViewById(ViewIds.fl_location)).setOnClickListener(this);
        ((ImageView) findCachedViewById(ViewIds.iv_zoom_in)).setOnClickListener(this);
        ((ImageView) findCachedViewById(ViewIds.iv_zoom_out)).setOnClickListener(this);
        ((TextView) findCachedViewById(ViewIds.tv_submit)).setOnClickListener(this);
        ((ImageView) findCachedViewById(ViewIds.iv_back)).setOnClickListener(this);
        ((TextView) findCachedViewById(ViewIds.tv_search)).setOnClickListener(this);
        findCachedViewById(ViewIds.view4).setOnClickListener(this);
    }

    /**
     * Turns off the built-in zoom and my-location buttons, since iv_zoom_in, iv_zoom_out and
     * fl_location handle zoom and recentering, and turns on compass and scale with the logo at
     * bottom left. It then makes the activity the map's LocationSource and applies the location
     * style; throws NullPointerException if aMap is not yet set.
     */
    public final void setupUiSettings() {
        AMap map = this.aMap;
        if (map != null) {
            this.uiSettings = map.getUiSettings();
            UiSettings settings = this.uiSettings;
            if (settings != null) {
                settings.setZoomControlsEnabled(false);
                UiSettings settings2 = this.uiSettings;
                if (settings2 != null) {
                    settings2.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
                    UiSettings settings3 = this.uiSettings;
                    if (settings3 != null) {
                        settings3.setCompassEnabled(true);
                        UiSettings settings4 = this.uiSettings;
                        if (settings4 != null) {
                            settings4.setMyLocationButtonEnabled(false);
                            UiSettings settings5 = this.uiSettings;
                            if (settings5 != null) {
                                settings5.setScaleControlsEnabled(true);
                                AMap map2 = this.aMap;
                                if (map2 != null) {
                                    map2.setMyLocationEnabled(true);
                                    AMap map3 = this.aMap;
                                    if (map3 != null) {
                                        // From here on the map calls activate and deactivate on
                                        // this activity.
                                        map3.setLocationSource(this);
                                        AMap map4 = this.aMap;
                                        if (map4 != null) {
                                            map4.setMyLocationEnabled(true);
                                            setupLocationStyle();
                                            return;
                                        }
                                        throw null;
                                    }
                                    throw null;
                                }
                                throw null;
                            }
                            throw null;
                        }
                        throw null;
                    }
                    throw null;
                }
                throw null;
            }
            throw null;
        }
        throw null;
    }

    /**
     * Builds a new MyLocationStyle on each call, with colors from resources, a stroke width of 2
     * and the ic_location icon, then hands it to the map; aMap must already be set.
     */
    public final void setupLocationStyle() {
        this.locationStyle = new MyLocationStyle();
        MyLocationStyle myLocationStyle = this.locationStyle;
        if (myLocationStyle != null) {
            myLocationStyle.showMyLocation(true);
            MyLocationStyle myLocationStyle2 = this.locationStyle;
            if (myLocationStyle2 != null) {
                myLocationStyle2.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER);
                MyLocationStyle myLocationStyle3 = this.locationStyle;
                if (myLocationStyle3 != null) {
                    myLocationStyle3.strokeColor(getResources().getColor(R.color.zfad35c));
                    MyLocationStyle myLocationStyle4 = this.locationStyle;
                    if (myLocationStyle4 != null) {
                        myLocationStyle4.radiusFillColor(getResources().getColor(R.color.z33ffc617));
                        MyLocationStyle myLocationStyle5 = this.locationStyle;
                        if (myLocationStyle5 != null) {
                            myLocationStyle5.strokeWidth(2.0f);
                            MyLocationStyle myLocationStyle6 = this.locationStyle;
                            if (myLocationStyle6 != null) {
                                myLocationStyle6.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location));
                                AMap map = this.aMap;
                                if (map != null) {
                                    map.setMyLocationStyle(this.locationStyle);
                                    return;
                                }
                                throw null;
                            }
                            throw null;
                        }
                        throw null;
                    }
                    throw null;
                }
                throw null;
            }
            throw null;
        }
        throw null;
    }

    /**
     * Same path as iv_back: the first press closes an open search panel, the next leaves the
     * activity.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_location:
                // Recenter restores the labels from the last fix and moves the marker and camera
                // to latLng at zoom 18. Before any position has been received it does nothing.
                LatLng latLng2 = this.latLng;
                if (latLng2 != null) {
                    if (latLng2 != null) {
                        TextView textView = (TextView) findCachedViewById(ViewIds.tv_adname);
                        textView.setText(this.poiName);
                        TextView textView2 = (TextView) findCachedViewById(ViewIds.tv_address);
                        textView2.setText(this.address);
                        LatLng latLng3 = this.latLng;
                        if (latLng3 != null) {
                            updateMarker(latLng3);
                            AMap map = this.aMap;
                            if (map != null) {
                                LatLng latLng4 = this.latLng;
                                if (latLng4 != null) {
                                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng4, 18.0f));
                                    return;
                                } else {
                                    throw null;
                                }
                            } else {
                                throw null;
                            }
                        } else {
                            throw null;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            // Keeps the current camera target and jumps one zoom level in without animation, for
            // example from 18 to 19.
            case R.id.iv_zoom_in:
                AMap zoomInMap = this.aMap;
                if (zoomInMap != null) {
                    CameraPosition zoomInPosition = zoomInMap.getCameraPosition();
                    float zoomInLevel = zoomInPosition.zoom;
                    zoomInMap.moveCamera(CameraUpdateFactory.newLatLngZoom(zoomInPosition.target, zoomInLevel + 1.0f));
                    return;
                }
                throw null;
            // Same as zoom in but one level out, for example from 18 to 17.
            case R.id.iv_zoom_out:
                AMap zoomOutMap = this.aMap;
                if (zoomOutMap != null) {
                    CameraPosition zoomOutPosition = zoomOutMap.getCameraPosition();
                    float zoomOutLevel = zoomOutPosition.zoom;
                    zoomOutMap.moveCamera(CameraUpdateFactory.newLatLngZoom(zoomOutPosition.target, zoomOutLevel - 1.0f));
                    return;
                }
                throw null;
            case R.id.iv_back:
                handleBack();
                return;
            // Both views open the search panel. A new transaction is begun each time and kept in
            // fragmentTransaction; the fragment is created and added to fl_seach only the first
            // time, later opens show the hidden instance, and the transaction is committed at the
            // end. Ids not listed here match no case and do nothing.
            case R.id.tv_search:
            case R.id.view4:
                FrameLayout frameLayout = (FrameLayout) findCachedViewById(ViewIds.fl_seach);
                frameLayout.setVisibility(View.VISIBLE);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                this.fragmentTransaction = transaction;
                if (this.searchFragment == null) {
                    this.searchFragment = SearchFragment.newInstance(this);
                    FragmentTransaction addTransaction = this.fragmentTransaction;
                    if (addTransaction != null) {
                        int id = R.id.fl_seach;
                        SearchFragment fragment = this.searchFragment;
                        if (fragment != null) {
                            addTransaction.add(id, fragment);
                        } else {
                            throw null;
                        }
                    } else {
                        throw null;
                    }
                } else {
                    FragmentTransaction showTransaction = this.fragmentTransaction;
                    if (showTransaction != null) {
                        SearchFragment fragment2 = this.searchFragment;
                        if (fragment2 != null) {
                            showTransaction.show(fragment2);
                        } else {
                            throw null;
                        }
                    } else {
                        throw null;
                    }
                }
                FragmentTransaction commitTransaction = this.fragmentTransaction;
                if (commitTransaction != null) {
                    commitTransaction.commit();
                    return;
                } else {
                    throw null;
                }
        }
    }

    // Looks up views by id once and keeps them in a cache
    public View findCachedViewById(int id) {
        // The map is created lazily on first use.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A null lookup result is also stored, but it reads back as null, so an id missing from
        // the layout is searched again on every call.
        if (view == null) {
            View findViewById = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), findViewById);
            return findViewById;
        }
        return view;
    }
}
