/*
 * Maps an action type string to a drawable resource ID for its icon, in a normal and a big size.
 * Each method compares the string case-sensitively against a fixed list in order and returns on
 * the first match. Anything unmatched, including a different case such as Share, gets the text
 * icon. Several types share icons: goto, email and sms use the text icon, and map uses the
 * find-nearby icon.
 */
package com.altelor.utils;

import com.altelor.nextradio.R;

public class ActionToIconTranslator {

	/**
	 * pActionType must be non-null, since equals is called on it. Example: coupon returns the
	 * coupon icon, favoritestation the favorite icon, while Coupon or an empty string returns the
	 * text icon.
	 */
	public static int getResourceByActionType (final String pActionType) {
		if (pActionType.equals("calendar"))
			return 	R.drawable.action_icon_remind;
		else if (pActionType.equals("coupon"))
			return  R.drawable.action_icon_coupon;
		else if (pActionType.equals("thumbsdown"))			
			return  R.drawable.action_icon_dislike_face;
		else if (pActionType.equals("favoritestation"))			
			return  R.drawable.action_icon_favorite;
		else if (pActionType.equals("findnearby"))
			return  R.drawable.action_icon_findnearby;			
		else if (pActionType.equals("thumbsup"))
			return  R.drawable.action_icon_like_face;
		else if (pActionType.equals("mp3search"))			
			return  R.drawable.action_icon_buy;
		else if (pActionType.equals("phone"))			
			return  R.drawable.action_icon_call;
		else if (pActionType.equals("save"))			
			return  R.drawable.action_icon_save;
		else if (pActionType.equals("share")) 
				return  R.drawable.action_icon_share;
		else if (pActionType.equals("sms"))			
			return  R.drawable.action_icon_text;
		else if (pActionType.equals("web"))			
			return  R.drawable.action_icon_website;
		else if (pActionType.equals("goto"))			
			return  R.drawable.action_icon_text;
		else if (pActionType.equals("email"))			
			return  R.drawable.action_icon_text;
		else if (pActionType.equals("map"))			
			return  R.drawable.action_icon_findnearby;
		else 
			return  R.drawable.action_icon_text;
	}
	
	/**
	 * Big variants of the same mapping. coupon, favoritestation and email have no case here. They
	 * fall to the default, which returns the big text icon.
	 */
	public static int getBigResourceByActionType (final String pActionType) {
		// Same order and non-null rule as the normal-size method, returning the big drawables; map
		// gives the big find-nearby icon and goto the big text icon.
		if (pActionType.equals("calendar"))
			return 	R.drawable.action_icon_remind_big;

		else if (pActionType.equals("thumbsdown"))			
			return  R.drawable.action_icon_dislike_face_big;

		else if (pActionType.equals("findnearby"))
			return  R.drawable.action_icon_findnearby_big;			
		else if (pActionType.equals("thumbsup"))
			return  R.drawable.action_icon_like_face_big;
		else if (pActionType.equals("mp3search"))			
			return  R.drawable.action_icon_buy_big;
		else if (pActionType.equals("phone"))			
			return  R.drawable.action_icon_call_big;
		else if (pActionType.equals("save"))			
			return  R.drawable.action_icon_save_big;
		else if (pActionType.equals("share")) 
				return  R.drawable.action_icon_share_big;
		else if (pActionType.equals("sms"))			
			return  R.drawable.action_icon_text_big;
		else if (pActionType.equals("web"))			
			return  R.drawable.action_icon_website_big;
		else if (pActionType.equals("goto"))			
			return  R.drawable.action_icon_text_big;
		else if (pActionType.equals("map"))			
			return  R.drawable.action_icon_findnearby_big;
		else 
			return  R.drawable.action_icon_text_big;
	}
}
