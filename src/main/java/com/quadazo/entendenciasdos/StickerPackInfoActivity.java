/*
 * Fills the pack info screen from string extras: it loads the tray icon URI with Glide and turns
 * each non-empty publisher link into a tappable text view. Website, privacy policy and license
 * links open with ACTION_VIEW on the text as given. The email gets a mailto: prefix and opens with
 * ACTION_SENDTO, and empty or absent extras hide their row.
 */
package com.quadazo.entendenciasdos;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Shows a pack's tray icon and the publisher links that the details screen puts in the intent.
 */
public class StickerPackInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_info);
        Intent intent = getIntent();
        ImageView trayIcon = findViewById(R.id.info_tray_icon);
        Glide.with(this).load(Uri.parse(intent.getStringExtra("sticker_pack_tray_icon"))).into(trayIcon);
        showLink(R.id.info_website, intent.getStringExtra("sticker_pack_website"), Intent.ACTION_VIEW, "");
        showLink(R.id.info_email, intent.getStringExtra("sticker_pack_email"), Intent.ACTION_SENDTO, "mailto:");
        showLink(R.id.info_privacy_policy, intent.getStringExtra("sticker_pack_privacy_policy"), Intent.ACTION_VIEW, "");
        showLink(R.id.info_license_agreement, intent.getStringExtra("sticker_pack_license_agreement"), Intent.ACTION_VIEW, "");
    }

    private void showLink(int viewId, String link, String action, String scheme) {
        TextView view = findViewById(viewId);
        if (TextUtils.isEmpty(link)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(link);
        view.setOnClickListener(v -> startActivity(new Intent(action, Uri.parse(scheme + link))));
    }
}
