/*
 * open sends one GET, picks the body stream and works out how many bytes the source will return.
 * read hands out bytes from that stream up to that count, and close releases the response; open
 * must come before read. The response, the stream and the byte counters are the state these
 * methods share, and each open resets them. Transfer events reach the listeners through
 * BaseDataSource: initializing, started, one per successful read, and ended on close.
 */
package com.altelor.nextradio.streaming;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An ExoPlayer data source that reads a Shoutcast/Icecast stream over OkHttp. It asks the server for
 * in-stream metadata ("Icy-MetaData: 1"); when the server announces an "icy-metaint" interval, the body is
 * read through an IcyInputStream, which strips the metadata blocks from the audio and hands each stream
 * title to the listener.
 */
public class ShoutcastDataSource extends BaseDataSource{
	private final Call.Factory callFactory;
	private final String userAgent;
	private final IcyMetaDataListener metadataListener;

	private Response response;
	private InputStream responseStream;
	private boolean opened;
	/**
	 * C.LENGTH_UNSET means unbounded, so a live stream is read until the server ends it.
	 */
	private long bytesToRead;
	private long bytesRead;

	public ShoutcastDataSource(Call.Factory callFactory, String userAgent, IcyMetaDataListener metadataListener){
		// true marks this as a network source for the transfer listeners.
		super(true);
		this.callFactory = callFactory;
		this.userAgent = userAgent;
		this.metadataListener = metadataListener;
	}

	@Override
	public long open(DataSpec dataSpec) throws IOException{
		transferInitializing(dataSpec);
		Request.Builder request = new Request.Builder()
				.url(dataSpec.uri.toString())
				.header("User-Agent", userAgent)
				.header("Icy-MetaData", "1");
		if(dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET){
			// For position 1000 and length 500 the header is bytes=1000-1499; with no length it is
			// bytes=1000-.
			String range = "bytes=" + dataSpec.position + "-";
			if(dataSpec.length != C.LENGTH_UNSET)
				range += dataSpec.position + dataSpec.length - 1;
			request.header("Range", range);
		}
		response = callFactory.newCall(request.build()).execute();
		if(!response.isSuccessful()){
			int code = response.code();
			String message = response.message();
			HttpDataSource.InvalidResponseCodeException exception = new HttpDataSource.InvalidResponseCodeException(
					code, message, response.headers().toMultimap(), dataSpec);
			// The exception is built first because it copies the headers from the response that is
			// about to be closed.
			closeResponse();
			throw exception;
		}

		InputStream body = response.body().byteStream();
		int metaint = parseMetaint(response.header("icy-metaint"));
		// A missing, zero or malformed header gives 0, so the raw body is read with no metadata
		// stripping.
		responseStream = metaint > 0 ? new IcyInputStream(body, metaint, metadataListener) : body;

		// A server that ignored the range sends the stream from its start.
		if(response.code() == 200 && dataSpec.position != 0)
			skipFully(dataSpec.position);

		// The body's length counts the metadata blocks too, so it is only used without them.
		long contentLength = response.body().contentLength();
		// Example without metadata, with contentLength 5000 and position 1000: a 200 reply, whose
		// body starts at byte 0, gives 4000. A 206 reply gives 5000, because its body already
		// starts at the position.
		if(dataSpec.length != C.LENGTH_UNSET)
			bytesToRead = dataSpec.length;
		else if(metaint <= 0 && contentLength != -1)
			bytesToRead = response.code() == 200 ? contentLength - dataSpec.position : contentLength;
		else
			bytesToRead = C.LENGTH_UNSET;
		bytesRead = 0;

		// Set only once the response is usable, so close reports transferEnded only after an open
		// that succeeded.
		opened = true;
		transferStarted(dataSpec);
		return bytesToRead;
	}

	@Override
	public int read(byte[] buffer, int offset, int readLength) throws IOException{
		// A zero-length request returns 0 rather than end of input.
		if(readLength == 0)
			return 0;
		if(bytesToRead != C.LENGTH_UNSET){
			long left = bytesToRead - bytesRead;
			if(left == 0)
				return C.RESULT_END_OF_INPUT;
			// The cast is sound because the result is no larger than readLength.
			readLength = (int) Math.min(readLength, left);
		}
		int read = responseStream.read(buffer, offset, readLength);
		if(read == -1)
			return C.RESULT_END_OF_INPUT;
		bytesRead += read;
		// Counts only bytes handed to the caller. With metadata on, these are audio bytes alone.
		bytesTransferred(read);
		return read;
	}

	@Override
	public Uri getUri(){
		// The URL of the request behind the response, which OkHttp updates to the final one after
		// redirects.
		return response == null ? null : Uri.parse(response.request().url().toString());
	}

	@Override
	public void close(){
		closeResponse();
		if(opened){
			opened = false;
			transferEnded();
		}
	}

	private void closeResponse(){
		if(response != null){
			response.close();
			response = null;
		}
		responseStream = null;
	}

	private void skipFully(long count) throws IOException{
		byte[] skipBuffer = new byte[4096];
		while(count > 0){
			// Reads up to 4096 bytes at a time. A stream that ends before count bytes raises
			// EOFException, which makes open fail.
			int read = responseStream.read(skipBuffer, 0, (int) Math.min(skipBuffer.length, count));
			if(read == -1)
				throw new java.io.EOFException();
			count -= read;
		}
	}

	private static int parseMetaint(String header){
		if(header == null)
			return 0;
		try{
			// For example, the header "16000" gives 16000.
			return Integer.parseInt(header.trim());
		}
		catch(NumberFormatException e){
			return 0;
		}
	}
}
