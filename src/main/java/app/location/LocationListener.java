package app.location;

import android.util.Log;

import com.amap.api.location.AMapLocation;

public class LocationListener implements f.a.a.c.b{

	
	public WebBridge.LocationInfo info;
	
	public LocationListener() {
		
	}
	public LocationListener(WebBridge.LocationInfo info) {
		this.info = info;
	}
	@Override
	public void a(AMapLocation amapLocation) {
		 if (null != amapLocation) {
	            // When x() returns 0, the coordinates are stored and success is set. Address and
	            // country are stored only when both are non-blank.
	            if(amapLocation.x() == 0){
	            	amapLocation.B();
	            	amapLocation.getLatitude(); //获取纬度
	            	amapLocation.getLongitude(); //获取经度
	            	info.success = true;
	            	info.latitude = amapLocation.getLatitude();
	            	info.longitude =  amapLocation.getLongitude();
	            	if (WebBridge.isNotBlank(amapLocation.o()) && WebBridge.isNotBlank(amapLocation.u()) ){
						info.address = amapLocation.o();
						info.country = amapLocation.u();
					}
	            }  else {
	            	Log.e("AmapError","location Error, ErrCode:"
	            			+ amapLocation.x() + ", errInfo:"
							+ amapLocation.y());
					// Otherwise, x(), y() and A() are joined with commas, and success keeps its
					// earlier value.
					info.message = amapLocation.x()+","+amapLocation.y()+","+amapLocation.A();

	            }           
				
	        }else{
	        	// A null location clears only this listener's reference, not
	        	// WebBridge.locationInfo.
	        	info = null;
	        }
		
	}
	
}
