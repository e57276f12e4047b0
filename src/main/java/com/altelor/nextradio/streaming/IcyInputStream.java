/*
 * Passes audio bytes through from a stream in which a metadata block follows every `interval`
 * audio bytes, counting them down in `remaining`. When the count runs out, getMetadata resets it,
 * reads the block and decodes it as UTF-8. parseMetadata then pulls the StreamTitle value, splits
 * it into artist and title and hands both to the listener.
 */
package com.altelor.nextradio.streaming;

import android.support.annotation.NonNull;
import android.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 *
 *         This class extracts Shoutcast meta data from the stream itself.
 *
 */
class IcyInputStream extends FilterInputStream{
	private static final String TAG = IcyInputStream.class.getName();


	private final int interval;


	private final IcyMetaDataListener metadataListener;


	/**
	 * Audio bytes left before the next metadata block; it starts at, and is reset to, the
	 * interval.
	 */
	private int remaining;

	IcyInputStream(InputStream in, int icyMetaint, IcyMetaDataListener listener){
		super(in);
		interval = icyMetaint;
		metadataListener = listener;
		remaining = icyMetaint;
	}

	@Override
	public int read() throws IOException{
		int read = super.read();
		remaining--;
		if(remaining == 0){
			getMetadata();
		}
		return read;
	}

	@Override
	public int read(@NonNull byte[] buffer, int byteOffset, int byteCount) throws IOException{

		// Capping the request at `remaining` keeps one read from running into the metadata block;
		// with remaining 100 and byteCount 4096, at most 100 bytes are read.
		int read = in.read(buffer, byteOffset, remaining < byteCount ? remaining : byteCount);

		// A read that uses up exactly the remaining audio bytes means the metadata block comes
		// next.
		if(remaining == read)
			getMetadata();
		else
			remaining -= read;

		return read;
	}

	/**
	 * Attempts to read 'totalBytes' of data from the input stream into 'buffer' starting at 'offset'.
	 * @return the number of bytes actually read
	 */
	private int readFully(byte[] buffer, int offset, int totalBytes) throws IOException{

		int bytesReadTotal = 0;

		// Loops because in.read may return fewer bytes than asked for, and stops at end of stream,
		// so the count returned can be short.
		while(totalBytes > 0){
			int bytesReadBlock = in.read(buffer, offset + bytesReadTotal, totalBytes);
			if(bytesReadBlock == -1)
				break;

			bytesReadTotal += bytesReadBlock;
			totalBytes -= bytesReadBlock;
		}
		return bytesReadTotal;
	}

	private void getMetadata() throws IOException{

		remaining = interval;

		int length = in.read();

		// A length byte of 0 means no block follows in this interval; -1 at end of stream also
		// returns.
		if(length < 1)
			return;

		// is always a multiple of 16 bytes.
		length *= 16;

		byte[] metadataBytes = new byte[length];
		int bytesRead = readFully(metadataBytes, 0, length);

		// The block is padded with zero bytes, so the text ends at the first zero byte.
		for(int i = 0; i < bytesRead; ++i)
			if(metadataBytes[i] == 0)
			{
				bytesRead = i;
				break;
			}

		String metadata;

		try{
			metadata = new String(metadataBytes, 0, bytesRead, "UTF-8");
		}
		catch(Exception e){
			Log.e(TAG, "Cannot convert bytes to String");
			return;
		}

		Log.d(TAG, "Metadata string: " + metadata);

		parseMetadata(metadata);
	}

	private void parseMetadata(String metadataString){
		Pattern pattern = Pattern.compile("StreamTitle='([^;]*)'");
		Matcher matcher = pattern.matcher(metadataString.trim());

		if(matcher.find()){
			String streamName = matcher.group(1);

			String[] fields = streamName.split(" - ");

			// "A - B" gives artist A and title B; "X - A - B" drops X; any other count sends empty
			// strings.
			switch(fields.length){
				case 2:
					metadataReceived(fields[0], fields[1]);
					break;
				case 3:
					metadataReceived(fields[1], fields[2]);
					break;
				default:
					metadataReceived("", "");
					break;
			}
		}
	}

	private void metadataReceived(String artist, String title){
		if(metadataListener != null){
			metadataListener.onMetaDataReceived(artist, title);
		}
	}
}
