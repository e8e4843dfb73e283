package com.meltatec.crm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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

import d.k.a.FragmentTransaction;

import f.a.a.c.AMapLocationClient;
import f.a.a.c.AMapLocationListener;
import f.a.a.e.AMap;
import f.a.a.e.CameraUpdateFactory;
import f.a.a.e.LocationSource;
import f.a.a.e.UiSettings;
import f.a.a.e.g_2;
import f.a.a.e.j.BitmapDescriptorFactory;
import f.a.a.e.j.Marker;

import h.n.c.Intrinsics;

import java.util.HashMap;

/**
 * Map screen that shows the device location with a marker and lets the user zoom, recenter and
 * open a search panel. Back closes the panel before it leaves the screen.
 */
@SuppressLint("Registered")
public final class MapViewActivity extends AppCompatActivity implements LocationSource, AMapLocationListener, View.OnClickListener {
    /**
     * Filled lazily by findCachedViewById and keyed by view id.
     */
    public HashMap viewCache;

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MapView) findCachedViewById(ViewIds.mapView)).a();
        // Expects locationClient to be non-null here. Otherwise the else branch reaches throw
        // null, which raises NullPointerException.
        AMapLocationClient client = this.locationClient;
        if (client != null) {
            client.b();
        } else {
            Intrinsics.b();
            throw null;
        }
    }

    /**
     * Pause, resume, save and destroy are each forwarded to the map view alongside the activity's
     * own step.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((MapView) findCachedViewById(ViewIds.mapView)).b();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MapView) findCachedViewById(ViewIds.mapView)).c();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // outState must be non-null.
        Intrinsics.d(bundle, "outState");
        super.onSaveInstanceState(bundle);
        ((MapView) findCachedViewById(ViewIds.mapView)).b(bundle);
    }

    public AMapLocationClient locationClient;
    public AMapLocationClientOption locationOption;
    public LocationSource.OnLocationChangedListener locationListener;
    public MarkerOptions markerOptions;
    public Marker marker;
    public MyLocationStyle locationStyle;
    public UiSettings uiSettings;
    public AMap aMap;
    /**
     * cityCode, poiName and address stay empty until the first fix handled in onLocationChanged.
     */
    public String cityCode = "";
    public String poiName = "";
    public String address = "";
    public SearchFragment searchFragment;
    /**
     * Holds the transaction begun by the last opening of the search panel. handleBack uses the
     * same object to hide the fragment.
     */
    public FragmentTransaction fragmentTransaction;

    /**
     * Set only by the my-location listener registered in initMap. Until then getLatLng and the
     * recenter button throw.
     */
    public LatLng latLng;

    public final LatLng getLatLng() {
        LatLng latLng2 = this.latLng;
        if (latLng2 != null) {
            return latLng2;
        }
        Intrinsics.f("latLng");
        throw null;
    }

    public final void setLatLng(LatLng latLng2) {
        Intrinsics.d(latLng2, "<set-?>");
        this.latLng = latLng2;
    }

    public final String getCityCode() {
        return this.cityCode;
    }

    /**
     * Shared by system back and the on-screen back button.
     */
    public final void handleBack() {
        FrameLayout frameLayout = (FrameLayout) findCachedViewById(ViewIds.fl_seach);
        Intrinsics.a(frameLayout, "fl_seach");
        // While the search panel is shown, back hides the keyboard and the panel instead of
        // finishing.
        if (frameLayout.isShown()) {
            KeyboardUtils.hideSoftInput(this);
            // If no fragment was ever created, the panel stays visible and nothing else happens.
            if (this.searchFragment != null) {
                FrameLayout frameLayout2 = (FrameLayout) findCachedViewById(ViewIds.fl_seach);
                Intrinsics.a(frameLayout2, "fl_seach");
                // 8 is View.GONE.
                frameLayout2.setVisibility(8);
                FragmentTransaction transaction = this.fragmentTransaction;
                if (transaction != null) {
                    SearchFragment fragment = this.searchFragment;
                    if (fragment != null) {
                        transaction.c(fragment);
                    } else {
                        Intrinsics.b();
                        throw null;
                    }
                } else {
                    Intrinsics.f("fragmentTransaction");
                    throw null;
                }
            }
        } else {
            // With no panel shown, back leaves the screen.
            finish();
        }
    }

    /**
     * Always stores the map's listener. The client is built, configured and started only when none
     * exists, so an existing client keeps its old options.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        this.locationListener = listener;
        if (this.locationClient == null) {
            this.locationClient = new AMapLocationClient(this);
            this.locationOption = new AMapLocationClientOption();
            AMapLocationClientOption aMapLocationClientOption = this.locationOption;
            if (aMapLocationClientOption != null) {
                aMapLocationClientOption.c(true);
                AMapLocationClientOption aMapLocationClientOption2 = this.locationOption;
                if (aMapLocationClientOption2 != null) {
                    aMapLocationClientOption2.d(true);
                    AMapLocationClient client = this.locationClient;
                    if (client != null) {
                        // This activity receives the raw results and relays only the handled ones
                        // to locationListener.
                        client.a((AMapLocationListener) this);
                        AMapLocationClientOption aMapLocationClientOption3 = this.locationOption;
                        if (aMapLocationClientOption3 != null) {
                            aMapLocationClientOption3.a(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                            AMapLocationClient client2 = this.locationClient;
                            if (client2 != null) {
                                // The options are applied after every field is set, and c() is
                                // called last.
                                client2.a(this.locationOption);
                                AMapLocationClient client3 = this.locationClient;
                                if (client3 != null) {
                                    client3.c();
                                } else {
                                    Intrinsics.b();
                                    throw null;
                                }
                            } else {
                                Intrinsics.b();
                                throw null;
                            }
                        } else {
                            Intrinsics.b();
                            throw null;
                        }
                    } else {
                        Intrinsics.b();
                        throw null;
                    }
                } else {
                    Intrinsics.b();
                    throw null;
                }
            } else {
                Intrinsics.b();
                throw null;
            }
        }
    }

    @Override
    public void deactivate() {
        // The listener is dropped first, so later results are ignored by the null check in
        // onLocationChanged. The client is then nulled, so the next activate builds a fresh one.
        this.locationListener = null;
        AMapLocationClient client = this.locationClient;
        if (client != null) {
            client.d();
            AMapLocationClient client2 = this.locationClient;
            if (client2 != null) {
                client2.b();
                this.locationClient = null;
                return;
            }
            Intrinsics.b();
            throw null;
        }
        Intrinsics.b();
        throw null;
    }

    /**
     * markerOptions doubles as the flag that a marker exists. The first call creates the marker at
     * latLng2 with ic_positioning, and later calls only move it.
     */
    public final void updateMarker(LatLng latLng2) {
        Intrinsics.d(latLng2, "latLng");
        if (this.markerOptions == null) {
            MarkerOptions options = new MarkerOptions().a(BitmapDescriptorFactory.a(R.drawable.ic_positioning)).a(latLng2);
            this.markerOptions = options;
            AMap map = this.aMap;
            if (map != null) {
                this.marker = map.a(this.markerOptions);
            } else {
                Intrinsics.b();
                throw null;
            }
        } else {
            Marker currentMarker = this.marker;
            if (currentMarker != null) {
                currentMarker.a(latLng2);
            } else {
                Intrinsics.b();
                throw null;
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Nothing happens before activate has set a listener, or when the location is null.
        if (this.locationListener != null && aMapLocation != null) {
            // Only x() == 0 is treated as a fix. Any other value is logged under tag AmapErr
            // together with x() and y().
            if (aMapLocation.x() == 0) {
                LocationSource.OnLocationChangedListener listener = this.locationListener;
                if (listener != null) {
                    listener.onLocationChanged(aMapLocation);
                    AMap map = this.aMap;
                    if (map != null) {
                        // The camera moves to the fix at zoom 18, the same level the recenter
                        // button uses.
                        map.a(CameraUpdateFactory.a(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 18.0f));
                        // POI name, address and city code are kept so the recenter button can
                        // restore the labels later.
                        String name = aMapLocation.C();
                        Intrinsics.a((Object) name, "amapLocation.poiName");
                        this.poiName = name;
                        String addressText = aMapLocation.o();
                        Intrinsics.a((Object) addressText, "amapLocation.address");
                        this.address = addressText;
                        TextView textView = (TextView) findCachedViewById(ViewIds.tv_adname);
                        Intrinsics.a(textView, "tv_adname");
                        textView.setText(this.poiName);
                        TextView textView2 = (TextView) findCachedViewById(ViewIds.tv_address);
                        Intrinsics.a(textView2, "tv_address");
                        textView2.setText(this.address);
                        String code = aMapLocation.s();
                        Intrinsics.a((Object) code, "amapLocation.cityCode");
                        this.cityCode = code;
                    } else {
                        Intrinsics.b();
                        throw null;
                    }
                } else {
                    Intrinsics.b();
                    throw null;
                }
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("定位失败,");
                sb.append(aMapLocation.x());
                sb.append(": ");
                String errorInfo = aMapLocation.y();
                sb.append(errorInfo);
                Log.e("AmapErr", sb.toString());
            }
        }
    }

    /**
     * The layout must be set before any findCachedViewById. The map view must get the saved state
     * before initMap asks it for the map.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_map_view);
        ((MapView) findCachedViewById(ViewIds.mapView)).a(bundle);
        initMap();
        g_2.a(true);
    }

    /**
     * The map and its UI settings are obtained only once. Listeners and click handlers are
     * attached again on every call.
     */
    public final void initMap() {
        if (this.aMap == null) {
            MapView mapView = (MapView) findCachedViewById(ViewIds.mapView);
            Intrinsics.a((Object) mapView, "mapView");
            this.aMap = mapView.getMap();
            setupUiSettings();
        }
        AMap map = this.aMap;
        if (map == null) {
            Intrinsics.b();
            throw null;
        }
        // Each my-location change stores the position in latLng and creates or moves the marker
        // there.
        map.a(new AMap.OnMyLocationChangeListener() {
            @Override
            public final void onMyLocationChange(Location location) {
                Intrinsics.a((Object) location, "it");
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                MapViewActivity.this.setLatLng(new LatLng(latitude, longitude));
                MapViewActivity mapViewActivity = MapViewActivity.this;
                mapViewActivity.updateMarker(mapViewActivity.getLatLng());
            }
        });
        AMap map2 = this.aMap;
        if (map2 == null) {
            Intrinsics.b();
            throw null;
        }
        // Both registrations use listeners whose callbacks do nothing.
        map2.a(NoOpCallback.INSTANCE);
        AMap map3 = this.aMap;
        if (map3 == null) {
            Intrinsics.b();
            throw null;
        }
        map3.a(new NoOpCameraChangeListener());
        this.locationClient = new AMapLocationClient(this);
        ((FrameLayout) findCachedViewById(ViewIds.fl_location)).setOnClickListener(this);
        ((ImageView) findCachedViewById(ViewIds.iv_zoom_in)).setOnClickListener(this);
        ((ImageView) findCachedViewById(ViewIds.iv_zoom_out)).setOnClickListener(this);
        ((TextView) findCachedViewById(ViewIds.tv_submit)).setOnClickListener(this);
        ((ImageView) findCachedViewById(ViewIds.iv_back)).setOnClickListener(this);
        ((TextView) findCachedViewById(ViewIds.tv_search)).setOnClickListener(this);
        // All of these clicks go to onClick and are told apart by view id.
        findCachedViewById(ViewIds.view4).setOnClickListener(this);
    }

    /**
     * Called from initMap only right after aMap was first obtained. It ends by applying the
     * location style.
     */
    public final void setupUiSettings() {
        AMap map = this.aMap;
        if (map != null) {
            this.uiSettings = map.c();
            UiSettings settings = this.uiSettings;
            if (settings != null) {
                settings.e(false);
                UiSettings settings2 = this.uiSettings;
                if (settings2 != null) {
                    settings2.b(0);
                    UiSettings settings3 = this.uiSettings;
                    if (settings3 != null) {
                        settings3.a(true);
                        UiSettings settings4 = this.uiSettings;
                        if (settings4 != null) {
                            settings4.b(false);
                            UiSettings settings5 = this.uiSettings;
                            if (settings5 != null) {
                                settings5.c(true);
                                AMap map2 = this.aMap;
                                if (map2 != null) {
                                    map2.a(true);
                                    AMap map3 = this.aMap;
                                    if (map3 != null) {
                                        map3.a(this);
                                        AMap map4 = this.aMap;
                                        if (map4 != null) {
                                            map4.a(true);
                                            setupLocationStyle();
                                            return;
                                        }
                                        Intrinsics.b();
                                        throw null;
                                    }
                                    Intrinsics.b();
                                    throw null;
                                }
                                Intrinsics.b();
                                throw null;
                            }
                            Intrinsics.b();
                            throw null;
                        }
                        Intrinsics.b();
                        throw null;
                    }
                    Intrinsics.b();
                    throw null;
                }
                Intrinsics.b();
                throw null;
            }
            Intrinsics.b();
            throw null;
        }
        Intrinsics.b();
        throw null;
    }

    /**
     * Builds a new style on each call and hands it to the map only after every field is set. Both
     * colors come from resources.
     */
    public final void setupLocationStyle() {
        this.locationStyle = new MyLocationStyle();
        MyLocationStyle myLocationStyle = this.locationStyle;
        if (myLocationStyle != null) {
            myLocationStyle.a(true);
            MyLocationStyle myLocationStyle2 = this.locationStyle;
            if (myLocationStyle2 != null) {
                myLocationStyle2.a(6);
                MyLocationStyle myLocationStyle3 = this.locationStyle;
                if (myLocationStyle3 != null) {
                    myLocationStyle3.c(getResources().getColor(R.color.zfad35c));
                    MyLocationStyle myLocationStyle4 = this.locationStyle;
                    if (myLocationStyle4 != null) {
                        myLocationStyle4.b(getResources().getColor(R.color.z33ffc617));
                        MyLocationStyle myLocationStyle5 = this.locationStyle;
                        if (myLocationStyle5 != null) {
                            myLocationStyle5.a(2.0f);
                            MyLocationStyle myLocationStyle6 = this.locationStyle;
                            if (myLocationStyle6 != null) {
                                myLocationStyle6.a(BitmapDescriptorFactory.a(R.drawable.ic_location));
                                AMap map = this.aMap;
                                if (map != null) {
                                    map.a(this.locationStyle);
                                    return;
                                }
                                Intrinsics.b();
                                throw null;
                            }
                            Intrinsics.b();
                            throw null;
                        }
                        Intrinsics.b();
                        throw null;
                    }
                    Intrinsics.b();
                    throw null;
                }
                Intrinsics.b();
                throw null;
            }
            Intrinsics.b();
            throw null;
        }
        Intrinsics.b();
        throw null;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View view) {
        Intrinsics.d(view, "v");
        switch (view.getId()) {
            case R.id.fl_location:
                // Recenter restores the labels from the last fix and moves the marker and camera
                // to latLng at zoom 18. It needs a position to have been received.
                LatLng latLng2 = this.latLng;
                if (latLng2 != null) {
                    if (latLng2 != null) {
                        TextView textView = (TextView) findCachedViewById(ViewIds.tv_adname);
                        Intrinsics.a(textView, "tv_adname");
                        textView.setText(this.poiName);
                        TextView textView2 = (TextView) findCachedViewById(ViewIds.tv_address);
                        Intrinsics.a(textView2, "tv_address");
                        textView2.setText(this.address);
                        LatLng latLng3 = this.latLng;
                        if (latLng3 != null) {
                            updateMarker(latLng3);
                            AMap map = this.aMap;
                            if (map != null) {
                                LatLng latLng4 = this.latLng;
                                if (latLng4 != null) {
                                    map.a(CameraUpdateFactory.a(latLng4, 18.0f));
                                    return;
                                } else {
                                    Intrinsics.f("latLng");
                                    throw null;
                                }
                            } else {
                                Intrinsics.b();
                                throw null;
                            }
                        } else {
                            Intrinsics.f("latLng");
                            throw null;
                        }
                    } else {
                        return;
                    }
                } else {
                    Intrinsics.f("latLng");
                    throw null;
                }
            // Zoom changes by one level around the current target. For example, 18 becomes 19 here
            // and 17 on zoom out.
            case R.id.iv_zoom_in:
                AMap zoomInMap = this.aMap;
                if (zoomInMap != null) {
                    CameraPosition zoomInPosition = zoomInMap.b();
                    Intrinsics.a((Object) zoomInPosition, "aMap!!.cameraPosition");
                    float zoomInLevel = zoomInPosition.c;
                    zoomInMap.a(CameraUpdateFactory.a(zoomInPosition.b, zoomInLevel + 1.0f));
                    return;
                }
                Intrinsics.b();
                throw null;
            case R.id.iv_zoom_out:
                AMap zoomOutMap = this.aMap;
                if (zoomOutMap != null) {
                    CameraPosition zoomOutPosition = zoomOutMap.b();
                    Intrinsics.a((Object) zoomOutPosition, "aMap!!.cameraPosition");
                    float zoomOutLevel = zoomOutPosition.c;
                    zoomOutMap.a(CameraUpdateFactory.a(zoomOutPosition.b, zoomOutLevel - 1.0f));
                    return;
                }
                Intrinsics.b();
                throw null;
            case R.id.iv_back:
                handleBack();
                return;
            // Both the search text and view4 open the search panel.
            case R.id.tv_search:
            case R.id.view4:
                FrameLayout frameLayout = (FrameLayout) findCachedViewById(ViewIds.fl_seach);
                Intrinsics.a(frameLayout, "fl_seach");
                // 0 is View.VISIBLE.
                frameLayout.setVisibility(0);
                // A new transaction is begun on every opening and kept in fragmentTransaction.
                FragmentTransaction transaction = getSupportFragmentManager().a();
                Intrinsics.a((Object) transaction, "supportFragmentManager.beginTransaction()");
                this.fragmentTransaction = transaction;
                // The first opening adds the fragment into fl_seach. Later openings show the
                // existing instance.
                if (this.searchFragment == null) {
                    this.searchFragment = SearchFragment.newInstance((Context) this);
                    FragmentTransaction addTransaction = this.fragmentTransaction;
                    if (addTransaction != null) {
                        int id = R.id.fl_seach;
                        SearchFragment fragment = this.searchFragment;
                        if (fragment != null) {
                            addTransaction.a(id, fragment);
                        } else {
                            Intrinsics.b();
                            throw null;
                        }
                    } else {
                        Intrinsics.f("fragmentTransaction");
                        throw null;
                    }
                } else {
                    FragmentTransaction showTransaction = this.fragmentTransaction;
                    if (showTransaction != null) {
                        SearchFragment fragment2 = this.searchFragment;
                        if (fragment2 != null) {
                            showTransaction.e(fragment2);
                        } else {
                            Intrinsics.b();
                            throw null;
                        }
                    } else {
                        Intrinsics.f("fragmentTransaction");
                        throw null;
                    }
                }
                FragmentTransaction commitTransaction = this.fragmentTransaction;
                if (commitTransaction != null) {
                    commitTransaction.a();
                    return;
                } else {
                    Intrinsics.f("fragmentTransaction");
                    throw null;
                }
        }
    }

    // Looks up views by id once and keeps them in a cache
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // An id with no view is stored as null, so it is looked up again on each call.
        if (view == null) {
            View findViewById = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), findViewById);
            return findViewById;
        }
        return view;
    }
}
