/*
 * Fetches a locality name and the current weather for the device and stores both as strings in the
 * shared ClientConfig, together with the time of the last successful fetch. The constructor calls
 * startWeatherFetch, which decides from the config whether a refresh is due and, if so, runs
 * fetchLocation on a new thread. fetchLocation takes the last known location, reverse-geocodes a
 * place name and calls fetchWeather on every exit path. fetchWeather asks the Awareness snapshot
 * API for weather and writes the formatted result in its asynchronous success callback.
 */
package com.calldorado.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import app.broadcast.ConditionLabelProvider;

import com.calldorado.android.ClientConfig;
import com.calldorado.android.LogUtil;
import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.snapshot.WeatherResponse;
import com.google.android.gms.awareness.state.Weather;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;
import java.util.Locale;

/**
 * The goal of this class is to fetch the temperature and condition of the device
 */

public class WeatherLocator {
    private String TAG = WeatherLocator.class.getSimpleName();
    /**
     * Written in the success callback and read nowhere else.
     */
    private Weather weather;
    /**
     * True when more than the configured interval has passed since the last successful fetch; the
     * constructor and each startWeatherFetch recompute it.
     */
    private boolean stale = true;
    /**
     * Set before geocoding, so it survives a geocoder failure; null until a location is found.
     */
    private Location location;
    private ClientConfig config;
    /**
     * Worker from the most recent startWeatherFetch; each new start replaces it, and fetchWeather
     * and its callbacks interrupt it.
     */
    private Thread weatherThread;

    public WeatherLocator(Context context, ClientConfig config) {
        LogUtil.debug(TAG, "Awareness constructor");
        this.config = config;
        stale = (System.currentTimeMillis() - config.getLastWeatherFetch() > config.getWeatherFetchInterval()) ? true : false;
        startWeatherFetch(context);
    }

    public final Location getLocation() {
        return location;
    }

    public final void startWeatherFetch(final Context context) {
        // With a last fetch at 1,000 ms, an interval of 3,600,000 ms and now at 3,601,500 ms, the
        // gap of 3,600,500 ms exceeds the interval, so stale is true; a gap exactly equal to the
        // interval is not stale.
        stale = (System.currentTimeMillis() - config.getLastWeatherFetch() > config.getWeatherFetchInterval()) ? true : false;
        // A null locality or info becomes an empty string, which the refresh test below treats as
        // missing.
        if (config.getWeatherLocality() == null) {
            config.setWeatherLocality("");
        }
        if (config.getWeatherInfo() == null) {
            config.setWeatherInfo("");
        }

        // Normalization runs before this check, so the config holds non-null strings even when
        // weather is disabled.
        if (!config.getFeatureSettings().isWeatherEnabled()) {
            return;
        }

        // Refreshes when either stored string is empty or the data is stale; the work runs off the
        // calling thread because geocoding blocks.
        if (config.getWeatherLocality().isEmpty() || config.getWeatherInfo().isEmpty() || stale) {
            weatherThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.debug(TAG, "Starting weather thread");
                    fetchLocation(context);
                }
            });
            weatherThread.start();
        }
    }

    /**
     * Synchronized on the instance, so overlapping workers from repeated starts run one at a time.
     */
    public final synchronized void fetchLocation(final Context context) {
        boolean permissionCoarseLocation;
        boolean permissionFineLocation;
        try {
            // If a permission check throws, weather is still attempted, and fetchWeather makes its
            // own fine-location check.
            permissionCoarseLocation = context.checkCallingOrSelfPermission(
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            permissionFineLocation = context.checkCallingOrSelfPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } catch(Exception e) {
            fetchWeather(context);
            return;
        }

        LogUtil.debug(TAG, "fetchLocation()" + "    permissionCoarseLocation = " + permissionCoarseLocation
                + ",   permissionFineLocation = " + permissionFineLocation);
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        if(locationManager == null){
            LogUtil.debug(TAG, "locationManager is null");
            fetchWeather(context);
            return;
        }

        // Paid providers are excluded; coarse accuracy is tried first when that permission is
        // held, then fine accuracy, and getBestProvider with true considers only enabled
        // providers.
        String provider = null;
        Criteria criteria = new Criteria();
        criteria.setCostAllowed(false);
        try{
            if (permissionCoarseLocation) {
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                provider = locationManager.getBestProvider(criteria, true);
            }
            if (provider == null && permissionFineLocation) {
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                provider = locationManager.getBestProvider(criteria, true);
            }
        }catch(NullPointerException e){
            fetchWeather(context);
            return;
        }


        if (provider == null) {
            LogUtil.debug(TAG, "Unable to fetch a location provider");
            fetchWeather(context);
            return;
        }

        LogUtil.debug(TAG, "weather test 1" + "    provider = " + provider);
        // Only the cached fix is used and no new update is requested, so a device with no cached
        // fix skips geocoding.
        Location oldLocation = locationManager.getLastKnownLocation(provider);

        if (oldLocation == null) {
            LogUtil.debug(TAG, "weather test 4");
            fetchWeather(context);
            return;
        }
        LogUtil.debug(TAG, "weather test 2");
        LogUtil.debug(TAG, "Latitude = " + oldLocation.getLatitude());
        LogUtil.debug(TAG, "Longtitude = " + oldLocation.getLongitude());
        location = oldLocation;
        try {
            String locality = "";

            Geocoder geocoder = new Geocoder(context, Locale.getDefault());

            // Asks for one address; an empty list makes get(0) throw, and the catch below logs it
            // and leaves the stored locality unchanged.
            List<Address> addresses = geocoder.getFromLocation(
                    oldLocation.getLatitude(), oldLocation.getLongitude(), 1);
            Address address = addresses.get(0);

            // Prefers the locality and falls back to the country name; when both are null the
            // stored locality is kept, and a null address stores an empty string.
            if (address != null) {
                if (address.getLocality() == null) {
                    locality = address.getCountryName();
                } else {
                    locality = address.getLocality();
                }
                LogUtil.debug(TAG, "address.getLocality() = " + address.getLocality());
                LogUtil.debug(TAG, "address.getCountryName() = " + address.getCountryName());
            }

            if (locality == null) {
                locality = config.getWeatherLocality();
            }
            LogUtil.debug(TAG, "locality= " + locality);
            config.setWeatherLocality(locality);
            LogUtil.info(TAG, locality);


        } catch (Exception e) {
            LogUtil.debug(TAG, "weather test 3");
            e.printStackTrace();
        } finally {

            // Runs whether geocoding succeeds or fails, so every path through this method ends in
            // a weather attempt.
            fetchWeather(context);
        }
    }

    private void fetchWeather(final Context context) {
        LogUtil.debug(TAG, "fetchWeather()");
        // Only fine location permission lets the request go out, so a device that grants only
        // coarse location never updates the weather string.
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Awareness.getSnapshotClient(context)
                .getWeather()
                .addOnSuccessListener(new OnSuccessListener<WeatherResponse>() {
                    @Override
                    public void onSuccess(WeatherResponse weatherResponse) {
                        try {

                            LogUtil.debug(TAG, "getWeather onSuccess()");
                            weather = weatherResponse.getWeather();

                            // The int cast truncates toward zero, so 21.7 becomes 21 and -3.6
                            // becomes -3.
                            float tempC = weather.getTemperature(Weather.CELSIUS);

                            String tempCs = (int) tempC + "";


                            float tempF = weather.getTemperature(Weather.FAHRENHEIT);


                            String tempFs = (int) tempF + "";


                            int[] conditions = weather.getConditions();
                            String conditionS = "";

                            ConditionLabelProvider.ConditionLabels conditionLabels= ConditionLabelProvider.getLabels(context);
                            // Each recognized condition appends its label and then a comma and
                            // space, so CLEAR then WINDY gives both labels with separators, while
                            // ICY discards everything before it.
                            for(int i = 0; i < conditions.length; i++){
                                switch (conditions[i]){
                                    case Weather.CONDITION_CLEAR:
                                        conditionS = conditionS + conditionLabels.clear;
                                        break;
                                    case Weather.CONDITION_CLOUDY:
                                        conditionS = conditionS + conditionLabels.cloudy;
                                        break;
                                    case Weather.CONDITION_FOGGY:
                                        conditionS = conditionS + conditionLabels.foggy;
                                        break;
                                    case Weather.CONDITION_HAZY:
                                        conditionS = conditionS + conditionLabels.hazy;
                                        break;
                                    case Weather.CONDITION_ICY:
                                        // replaces the conditions collected so far
                                        conditionS = conditionLabels.icy;
                                        break;
                                    case Weather.CONDITION_RAINY:
                                        conditionS = conditionS + conditionLabels.rainy;
                                        break;
                                    case Weather.CONDITION_SNOWY:

                                        conditionS = conditionS + conditionLabels.snowy;
                                        break;
                                    case Weather.CONDITION_STORMY:
                                        conditionS = conditionS + conditionLabels.stormy;
                                        break;
                                    case Weather.CONDITION_WINDY:
                                        conditionS = conditionS + conditionLabels.windy;
                                        break;
                                    default:
                                        conditionS = String.valueOf(conditionS);
                                        break;

                                }

                                LogUtil.debug(TAG,"getWeather  condition = " + conditionS);
                                if(!conditionS.isEmpty()){
                                    conditionS = conditionS + ", ";
                                }

                            }

                            // The temperature follows the condition text directly, so labels Clear
                            // and Windy with 21 give Clear, Windy, 21; Celsius is the default and
                            // Fahrenheit is used when the configured unit equals the compared
                            // value.
                            String weatherStr = "" + conditionS + tempCs;

                            if (config.getTemperatureUnit().equals("")) {
                                weatherStr = "" + conditionS + tempFs;

                            }
                            config.setWeatherInfo(weatherStr);
                            // The timestamp moves only on success, so after a failure the data
                            // stays stale and the next start retries.
                            config.setLastWeatherFetch(System.currentTimeMillis());
                            LogUtil.info(TAG, weatherStr);

                        } catch (Exception e) {
                            LogUtil.debug(TAG, "getWeather catch");
                            e.printStackTrace();
                        }


                        if(weatherThread != null && weatherThread.isAlive()) {
                            LogUtil.debug(TAG, "destroying weather thread after weather fetch");
                            weatherThread.interrupt();
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        LogUtil.error(TAG, "Could not get weather");
                        e.printStackTrace();


                        if(weatherThread != null && weatherThread.isAlive()) {
                            LogUtil.debug(TAG, "destroying weather thread OnFailureListener");
                            weatherThread.interrupt();
                        }

                    }
                });

        // Runs right after the request is queued, without waiting for the result; on the worker
        // itself this only sets that thread's interrupt flag, and the thread ends when
        // fetchLocation returns.
        if(weatherThread.isAlive()) {
            LogUtil.debug(TAG, "destroying weather thread after weather fetch");
            weatherThread.interrupt();
        }

    }
}
