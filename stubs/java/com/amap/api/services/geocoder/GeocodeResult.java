// Stand-in for GeocodeResult (com.amap.api.services.geocoder): the app asks for no forward
// geocoding (address to point), so nothing makes one; OnGeocodeSearchListener's second method
// names the type.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
