/** Stand-in for the Google Mobile Ads SDK's banner, which no registry here serves: a plain view that takes a request and shows no ad. **/
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Loads and shows nothing here; the SDK's banner fetches an ad.
	 */
	public void loadAd(AdRequest adRequest)
	{
	}
}
