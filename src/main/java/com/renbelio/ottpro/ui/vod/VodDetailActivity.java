/*
 * Builds the detail screen purely from Intent extras, with no catalogue lookup. The title is set
 * as given, and a meta line joins kind, year and rating.
 */
package com.renbelio.ottpro.ui.vod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.renbelio.ottpro.R;
import com.renbelio.ottpro.ui.common.StandardViewport;
import com.renbelio.ottpro.ui.highlights.HighlightsIntegration;

/**
 * Shows the title, poster, year, rating and kind that the opener sends as extras.
 */
public final class VodDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_detail);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_detail_title)).setText(intent.getStringExtra("extra_title"));
        String year = intent.getStringExtra("extra_year");
        String rating = intent.getStringExtra("extra_rating");
        // Any extra_kind other than "series", including a missing one, is shown as "Filme".
        String kind = "series".equals(intent.getStringExtra("extra_kind")) ? "Série" : "Filme";
        StringBuilder meta = new StringBuilder(kind);
        // Null or empty year and rating are left out together with their separators;
        // HighlightsTest reads "Filme  ·  2021  ·  ★ 7.4" when both are present.
        if (year != null && !year.isEmpty()) meta.append("  ·  ").append(year);
        if (rating != null && !rating.isEmpty()) meta.append("  ·  ★ ").append(rating);
        ((TextView) findViewById(R.id.tv_detail_meta)).setText(meta);
        // Poster loading is left to HighlightsIntegration.image, with an empty string as its last
        // argument.
        HighlightsIntegration.image(this, findViewById(R.id.iv_detail_poster),
                intent.getStringExtra("extra_image"), "");
        findViewById(R.id.btn_detail_back).setOnClickListener(v -> finish());
        StandardViewport.install(this);
    }
}
