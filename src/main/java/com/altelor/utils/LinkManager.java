/*
 * Builds the outbound web links the app opens: contest, unsupported-device, FAQ, privacy, EULA and
 * support-request URLs. The contest link fills a format template. The support link is built with
 * Uri.Builder from device details. The other four start from getBuilderWithBaseParams, which adds
 * country, language, source and app-version parameters. getFAQUrl first passes its base through
 * addCountrySuffix. Every method reads locale, country and package info fresh on each call, and
 * the class keeps no mutable state.
 */
package com.altelor.utils;

import android.content.pm.PackageManager;
import android.net.Uri;

import com.altelor.nextradio.NextRadioApplication;
import com.altelor.nextradio.NextRadioSDKWrapperProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class LinkManager {
	private static final String URL_EULA 				= "http://app-vendor.com.example/eula/";
	private static final String URL_PRIVACY 			= "http://app-vendor.com.example/privacy/";
	private static final String URL_FAQ 				= "http://app-vendor.com.example/faq/";
	private static final String URL_UNSUPPORTED_DEVICE 	= "http://app-vendor.com.example/whynotme";
    private static final String CONTEST_URL = "http://live.app-vendor.com.example/%s/?device_id=%s&is_your_device_compatible_with_nextradio_app_=%s&language=%s";
	
	private static final String KEY_MEDIUM 			= "utm_medium";
	private static final String KEY_CAMPAIGN 		= "utm_campaign";
	private static final String KEY_SOURCE 			= "utm_source";
    private static final String KEY_APP_VERSION     = "NRbuild";
	private static final String KEY_LANGUAGE 		= "language";
	private static final String KEY_COUNTRY 		= "country";
	private static final String PARAM_MEDIUM_BUTTON = "button";
	private static final String PARAM_CAMPAIGN_UNSUPPORTED_DEVICE = "whynotme";
	private static final String PARAM_SOURCE 		= "nextradio";
	
	public  static final String supportUrl = "http://support.app-vendor.example";
	
	private static final int NO_FLAGS = 0;
    
    /**
     * The template takes pid, encoded device id, Yes/No and language, in that order. For example,
     * a compatible device in the US with language "es" gets the pid from the "es" branch and
     * "Yes". Outside the US, or for any other language, pid stays empty, so the first path segment
     * is blank.
     */
    public String getContestUrl(String did){
    	
        String lang = Locale.getDefault().getLanguage();
        String countryCode = CountryManager.getInstance().getDeviceCountryCode();
        String pid = "";
        String compatible = "";
        if(AppPreferences.getInstance().isDeviceCompatible()){
        	compatible = "Yes";
        	// in the US
        	if (countryCode.equalsIgnoreCase("US")) {
        		// in English or Spanish; other languages get no pid
            	if (lang.equals("en")){
                    pid = "28677124850";
                }else if(lang.equals("es")) {
                	pid = "28677124852";
                }
        	}
        }else{
        	compatible = "No";
        	// in the US
        	if (countryCode.equalsIgnoreCase("US")) {
        		// in English or Spanish; other languages get no pid
            	if (lang.equals("en")){
            		pid = "28677124851";
            	}else if(lang.equals("es")) {
            		pid = "28677124853";
            	}
        	}
        }
        // Encoding stops characters such as '&' or spaces in the id from breaking the query. UTF-8
        // is a charset every Java platform must support, so the catch only satisfies the checked
        // exception.
        try {
			did = URLEncoder.encode(did,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        String url = String.format(CONTEST_URL,pid,did,compatible,lang);
        return url;
    }
	
	public String getUnsupportedUrl(){
		// The query order is country, language, source, optional build version, then medium and
		// campaign.
		return getBuilderWithBaseParams(URL_UNSUPPORTED_DEVICE)
				.appendQueryParameter(KEY_MEDIUM, PARAM_MEDIUM_BUTTON)
				.appendQueryParameter(KEY_CAMPAIGN, PARAM_CAMPAIGN_UNSUPPORTED_DEVICE)
				.build().toString();

	}
	
	public String getFAQUrl(){
		// The domain swap runs on the bare base URL before any query parameters exist.
		return getBuilderWithBaseParams(addCountrySuffix(URL_FAQ))
				.build().toString();
	}
	
	public String getPrivacyUrl(){
		return getBuilderWithBaseParams(URL_PRIVACY)
                .build().toString();
	}
	
	public String getEULAUrl(){
		return getBuilderWithBaseParams(URL_EULA)
                .build().toString();
	}
	
	/**
	 * Version dots become underscores, so "3.1.2" becomes "version_3_1_2". If the package lookup
	 * fails, the value is just "version_". Carrier hyphens also become underscores, and country is
	 * lowercased with a prefix, unlike the uppercase country in the base params.
	 */
	public String getZenDeskURL() {
		String zenDeskURL = "https://support.app-vendor.example/hc/en-us/requests/new";
		String countryCode = CountryManager.getInstance().getDeviceCountryCode();
		
		NextRadioApplication app = NextRadioApplication.getInstance();
		
		String version = "";
		try {
			version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		Uri builder = new Uri.Builder().encodedPath(zenDeskURL)
                .appendQueryParameter("ticket_form_id", "136286")
				.appendQueryParameter("version", "version_" + version.replace(".", "_"))
				.appendQueryParameter("manufacturer", "mfr_" + NextRadioSDKWrapperProvider.getInstance().getDeviceState().manufacturer.toLowerCase())
				.appendQueryParameter("model", NextRadioSDKWrapperProvider.getInstance().getDeviceState().model)
				.appendQueryParameter("carrier", "carrier_" + NextRadioSDKWrapperProvider.getInstance().getDeviceState().carrier.toLowerCase().replace("-","_"))
				.appendQueryParameter(KEY_COUNTRY, "country_" + countryCode.toLowerCase()).build();
		
		return builder.toString();
	}
	
	/**
	 * Returns the unbuilt builder so callers can append more parameters before build(). Country
	 * and language are uppercased, so "us"/"en" become "US"/"EN". If the package lookup fails, the
	 * build-version parameter is left out.
	 */
	private Uri.Builder getBuilderWithBaseParams(String baseUrl){
		
		NextRadioApplication app = NextRadioApplication.getInstance();
		String language = Locale.getDefault().getLanguage();
		String countryCode = CountryManager.getInstance().getDeviceCountryCode();

		// encodedPath takes the whole base URL as-is. appendQueryParameter encodes each value, and
		// toString joins them after a '?'.
		Uri.Builder builder = new Uri.Builder().encodedPath(baseUrl)
				.appendQueryParameter(KEY_COUNTRY, countryCode.toUpperCase())
				.appendQueryParameter(KEY_LANGUAGE, language.toUpperCase())
				.appendQueryParameter(KEY_SOURCE, PARAM_SOURCE);
		
		try{
			String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
			builder.appendQueryParameter(KEY_APP_VERSION, version);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}

		return builder;
	}
	
	// Swaps the ".com" domain for the country's own domain where one exists
	private String addCountrySuffix(String baseUrl){
		
		String countryCode = CountryManager.getInstance().getDeviceCountryCode();
		String url = baseUrl;
		
		// A null country code leaves the URL unchanged. replace swaps every ".com" occurrence, so
		// for "CA" the host "app-vendor.com.example" becomes "app-vendor.ca.example".
		if(countryCode != null){
			
			// Uppercasing lets "mx" match case "MX". Codes not listed fall to default and keep
			// ".com".
			switch(countryCode.toUpperCase()){
			case "MX":
				url = url.replace(".com", ".mx");
				break;
			case "CA":
				url = url.replace(".com", ".ca");
				break;
			case "PE":
				url = url.replace(".com", ".pe");
				break;
			default:
				break;
			}
		}
		
		return url;
	}
}
