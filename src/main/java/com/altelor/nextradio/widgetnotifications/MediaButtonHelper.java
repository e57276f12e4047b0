/*
 * Turns a media key press into a broadcast: each handled key code picks an intent from
 * RadioAdapterIntentBuilder and sends it through the given context. Play/pause and the headset
 * button toggle, reading two static flags on NextRadioSDKWrapperProvider to choose between play
 * and stop. The class keeps no state of its own.
 */
package com.altelor.nextradio.widgetnotifications;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.altelor.nextradio.NextRadioSDKWrapperProvider;
import com.altelor.nextradio.RadioAdapterIntentBuilder;

public class MediaButtonHelper {

    /**
     * Media button press
     */
    public static void mediaButtonKeyEventIntent(Context context, int keyCode) {

        //Switch for media button key codes
        switch (keyCode) {

            // Stop and pause both send the same stop intent, so whoever receives the broadcast
            // cannot tell a pause from a stop.
            case KeyEvent.KEYCODE_MEDIA_STOP: {
                Intent stopIntent = RadioAdapterIntentBuilder.notificationStopIntent(context);
                context.sendBroadcast(stopIntent);
                break;
            }

            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                Intent prevIntent = RadioAdapterIntentBuilder.notificationPrevIntent(context);
                context.sendBroadcast(prevIntent);
                break;
            }

            case KeyEvent.KEYCODE_MEDIA_NEXT: {
                Intent nextIntent = RadioAdapterIntentBuilder.notificationNextIntent(context);
                context.sendBroadcast(nextIntent);
                break;
            }

            case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                Intent pauseIntent = RadioAdapterIntentBuilder.notificationStopIntent(context);
                context.sendBroadcast(pauseIntent);
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_PLAY: {
                Intent playIntent = RadioAdapterIntentBuilder.notificationPlayIntent(context);
                context.sendBroadcast(playIntent);
                break;
            }
            // Headset hook toggles playback: it sends play only when both the stream flag and the
            // radio flag are false; if either is true, for example stream on and radio off, it
            // sends stop. The flags are read at the moment of the press.
            case KeyEvent.KEYCODE_HEADSETHOOK: {
                if (!NextRadioSDKWrapperProvider.mStreamIsOn && !(NextRadioSDKWrapperProvider.mRadioIsOn)){
                    Intent playIntent = RadioAdapterIntentBuilder.notificationPlayIntent(context);
                    context.sendBroadcast(playIntent);
                }
                else {
                    Intent pauseIntent = RadioAdapterIntentBuilder.notificationStopIntent(context);
                    context.sendBroadcast(pauseIntent);
                }
                break;
            }
            // Same toggle rule as the headset hook, repeated here for the play/pause key.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                if (!NextRadioSDKWrapperProvider.mStreamIsOn && !(NextRadioSDKWrapperProvider.mRadioIsOn)){
                    Intent playIntent = RadioAdapterIntentBuilder.notificationPlayIntent(context);
                    context.sendBroadcast(playIntent);
                }
                else {
                    Intent pauseIntent = RadioAdapterIntentBuilder.notificationStopIntent(context);
                    context.sendBroadcast(pauseIntent);
                }
                break;
            }
            // Any other key code is ignored and no broadcast is sent.
            default:
                break;
        }
    }
}
