package com.allemex.core.media.format.index;

import java.util.Arrays;

/**
 * Represents the key frame index of a media track.
 * 
 * <p>
 * This index represents the key frames of a media track. This is used by the seek algorithm
 * to determine where to seek to in the file based on a position in the playback.
 * 
 * <p>
 * Key frames only make up a small percentage of the actual frame count so we only pay a small
 * price in memory usage when loading the media. However the reward is large - without previous byte data we cannot accurately determine
 * where to seek to in the file.
 * 
 * <p>
 * Additionally we also calculate a position in the file that we can seek to. This is more usable than the above list which is more indicative
 * of where in the file the frame is located proportionately.
 * 
 */
public class MediaIndex
{
    // The key frame position in the file, number of bytes from the start of the file.
    private int[] keyFramePosition;

    // Per-frame flags, where 1 marks a key frame.
    private byte[] frameData;

    // A calculated list of seek positions based on the key frame position we have calculated.
    private int[] keyFrameSeekPositions;

    // The size of the header we haven't indexed.
    private int headerSize;

    // The overall size of the file.
    private long fileSize;

    // Determines if this media list is seekable. If not we will not try to seek and will just
    // playback from where ever the client is in the stream - useful for live streams.
    private boolean isSeekable;

    /**
     * Package-private, so only code in this package builds and fills an index.
     */
    MediaIndex()
    {
    }

    /**
     * Returns the position in the file where this specified key frame is located.
     * 
     * @param position the position of the key frame in the list
     * @return the offset in the file where this key frame is located
     */
    public final int getFileOffsetForFrame(int position)
    {
        return keyFramePosition[position];
    }

    /**
     * Returns false if the specified frame position in the list is not a key frame.
     * 
     * @param position the position in our list to parse
     * @return true if this frame is a key frame, false if is not
     */
    public final boolean isKeyFrame(int position)
    {
        // Only the flag value 1 counts as a key frame. frameData has one entry per frame, whereas
        // keyFramePosition and keyFrameSeekPositions have one entry per key frame, in matching
        // order.
        return frameData[position] == 1;
    }

    /**
     * Returns the number of frames that where found in this file.
     * 
     * @return the number of frames in this file
     */
    public final int getFrameCount()
    {
        // An index with no frame data reports zero frames instead of throwing.
        if (frameData != null)
        {
            return frameData.length;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Returns the number of keyframes that where found in this file.
     * 
     * @return the number of keyframes in this file
     */
    public final int getKeyFrameCount()
    {
        if (keyFramePosition != null)
        {
            return keyFramePosition.length;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Returns the offset of the header in the file.
     * 
     * @return the number of bytes we have skipped for the header
     */
    public final int getHeaderSize()
    {
        return headerSize;
    }

    /**
     * Returns the future size of the file after the seek is performed. Normally this size is smaller than the
     * original file because we need to append the old header to make it valid on the flash player.
     * 
     * @param value the millisecond value to match up to the file position for seeking (ie, the file
     *            position if proportional to the value specified)
     * @return the size of the file for this value
     */
    public final long getFileSizeAfterSeek(int value)
    {
        long offset = 0;

        int pos = getIndexPositionForSeek (value);

        // The data before the chosen key frame is dropped and the unindexed header is added back.
        // For example, fileSize 10000, key frame offset 4000 and headerSize 500 give 6500.
        offset = fileSize - keyFramePosition[pos] + headerSize;

        return offset;
    }

    /**
     * Returns the raw file size.
     * 
     * @return the size of the file in bytes.
     */
    public final long getFileSize()
    {
        return fileSize;
    }

    /**
     * Returns true if this media list can be seeked.
     * 
     * @return true if the data can be seeked on. false if this is a live stream
     */
    public final boolean isSeekable()
    {
        return isSeekable;
    }

    /**
     * Returns the seek position of this key frame in milliseconds. This is used as the proportional
     * seek position in the file, but may not exactly match up to the offset of this file position
     * because we simply index offsets in our index, not milliseconds.
     * 
     * @param position the position in our list to parse
     * @return the millisecond offset of this key frame.
     */
    public final int getMillisOffsetForFrame(int position)
    {
        return keyFrameSeekPositions[position];
    }

    /**
     * Returns the index in our list that matches the seek position specified by the given parameter.
     * 
     * @param value the millisecond value to match up to the file position for seeking (ie, the file
     *            position if proportional to the value specified)
     * @return the position in the list that this value matches
     */
    public final int getIndexPositionForSeek(int value)
    {
        // Arrays.binarySearch needs keyFrameSeekPositions sorted in ascending order. Without seek
        // positions, every value maps to the first key frame.
        if (keyFrameSeekPositions != null)
        {
            // calculate our seek offset. our list has the same times of the keyFramePosition but if
            // we perform a seek and calculate the key frame position chances are we started seeking
            // in the middle of a frame. by binary searching our list we are more accurate since we
            // added the header offset to the calculated position.
            int pos = Arrays.binarySearch (keyFrameSeekPositions, value);

            // if we get a negative result it means that specified value was not an exact match to
            // an existing frame. we therefore play this frame (ie, the following frame in our list
            // since the result is negative) rather than the previous as the flash player does this
            // approximation.
            if (pos < 0)
            {
                // A miss returns -(insertion point) - 1, and this converts it back to the
                // insertion point. For example, with positions {0, 2000, 4000} and a value of
                // 3000, the search returns -3 and pos becomes 2, which is the later key frame.
                pos = Math.min((-pos) - 1, Math.max(keyFrameSeekPositions.length - 1, 0));
            }

            return pos;
        }
        else
        {
            return 0;
        }
    }

}
