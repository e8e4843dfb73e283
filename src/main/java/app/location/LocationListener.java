package app.location;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

public class LocationListener implements AMapLocationListener{

	
	public WebBridge.LocationInfo info;
	
	public LocationListener() {
		
	}
	public LocationListener(WebBridge.LocationInfo info) {
		this.info = info;
	}
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		 if (null != amapLocation) {
	            // When getErrorCode() returns 0, the coordinates are stored and success is set. Address and
	            // country are stored only when both are non-blank.
	            if(amapLocation.getErrorCode() == 0){
	            	amapLocation.getLocationType();
	            	amapLocation.getLatitude(); //获取纬度
	            	amapLocation.getLongitude(); //获取经度
	            	info.success = true;
	            	info.latitude = amapLocation.getLatitude();
	            	info.longitude =  amapLocation.getLongitude();
	            	if (WebBridge.isNotBlank(amapLocation.getAddress()) && WebBridge.isNotBlank(amapLocation.getCountry()) ){
						info.address = amapLocation.getAddress();
						info.country = amapLocation.getCountry();
					}
	            }  else {
	            	Log.e("AmapError","location Error, ErrCode:"
	            			+ amapLocation.getErrorCode() + ", errInfo:"
							+ amapLocation.getErrorInfo());
					// Otherwise, getErrorCode(), getErrorInfo() and getLocationDetail() are joined with commas, and success keeps its
					// earlier value.
					info.message = amapLocation.getErrorCode()+","+amapLocation.getErrorInfo()+","+amapLocation.getLocationDetail();

	            }           
				
	        }else{
	        	// A null location clears only this listener's reference, not
	        	// WebBridge.locationInfo.
	        	info = null;
	        }
		
	}
	
}
