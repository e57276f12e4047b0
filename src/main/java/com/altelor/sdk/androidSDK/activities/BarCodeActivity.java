/*
 * Shows a coupon screen built from the launching intent's extras: it formats an optional
 * expiration date, sets header and footer text, renders a barcode bitmap from the "data" and
 * "type" extras, and loads an optional secondary image from a URL. All setup runs inside one try
 * block, so any failure is only printed and the screen keeps whatever views were already filled.
 */
package com.altelor.sdk.androidSDK.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelor.core.objects.DateTransform;
import com.altelor.nextradio.R;
import com.altelor.nextradio.imageloaders.GlideImageLoader;
import com.altelor.sdk.androidSDK.utils.BarcodeImageGenerator;
import com.altelor.utils.NRUtils;

import java.util.Objects;

public class BarCodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.couponcode);

        NRUtils.setUpOrientation(this);


        try {

            Intent i = getIntent();

            // requireNonNull throws when the intent has no extras, which the catch below absorbs;
            // the later getExtras calls rely on this check having passed.
            String barcodeData = Objects.requireNonNull(i.getExtras()).getString("data");
            String barcodeWidth = i.getExtras().getString("type");
            String imageUrl = i.getExtras().getString("imageURL");
            String expiresOn = i.getExtras().getString("expiration");
            String headerMsg = i.getExtras().getString("header");
            String footerMsg = i.getExtras().getString("footer");
            // Get views after calling super.OnCreate
            TextView expiresTV = findViewById(R.id.lblExpires);
            TextView headerMsgTV = findViewById(R.id.lblCodeHeader);
            TextView footerMsgTV = findViewById(R.id.lblCodeLegalText);
            ImageView barcodeIV = findViewById(R.id.imgCode);
            final ImageView secondaryIV = findViewById(R.id.imgSecondaryImage);

            // A missing or empty "expiration" extra hides the label; otherwise DateTransform
            // parses the string and the label reads "Expires" followed by month/day/four-digit
            // year.
            if (expiresOn == null || expiresOn.equals("")) {
                expiresTV.setVisibility(View.GONE);
            } else {
                expiresTV.setText("Expires " + DateFormat.format("MM/dd/yyyy", new DateTransform().read(expiresOn)));
            }

            headerMsgTV.setText(headerMsg);
            footerMsgTV.setText(footerMsg);
            // "data" is th bar code data
            barcodeIV.setImageBitmap(BarcodeImageGenerator.generateBarcodeBitmap(this, barcodeData, barcodeWidth));

            // Likewise, with no "imageURL" extra the secondary image is removed from the layout
            // instead of staying blank.
            if (imageUrl == null || imageUrl.equals("")) {
                secondaryIV.setVisibility(View.GONE);
            } else {
                GlideImageLoader glideImageLoader = new GlideImageLoader(this);
                glideImageLoader.display(secondaryIV, imageUrl, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
