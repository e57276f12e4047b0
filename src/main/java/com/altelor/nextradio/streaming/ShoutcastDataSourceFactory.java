/*
 * Creates a ShoutcastDataSource each time ExoPlayer asks for one.
 */
package com.altelor.nextradio.streaming;

import com.google.android.exoplayer2.upstream.DataSource;

import okhttp3.Call;

public class ShoutcastDataSourceFactory implements DataSource.Factory{
	private final Call.Factory callFactory;
	private final String userAgent;

	private final IcyMetaDataListener shoutcastMetadataListener;

	public ShoutcastDataSourceFactory(Call.Factory callFactory, String userAgent, IcyMetaDataListener shoutcastMetadataListener){
		this.callFactory = callFactory;
		this.userAgent = userAgent;
		this.shoutcastMetadataListener = shoutcastMetadataListener;
	}

	/**
	 * Every source gets the same call factory, user agent and metadata listener given to the
	 * constructor.
	 */
	@Override
	public ShoutcastDataSource createDataSource(){
		return new ShoutcastDataSource(callFactory, userAgent, shoutcastMetadataListener);
	}
}
