/*
 * Binds each StickerPack in the supplied list to a row showing its title, sticker count, a badge
 * chosen by whether the pack is animated, a price label picked by publisher, and up to five
 * sticker thumbnails that Glide loads from the provider's asset URIs. Tapping a row either opens
 * StickerPackDetailsActivity directly or, when the shared click counter in StickerPackListActivity
 * hits certain values and an ad is loaded, shows an interstitial ad with a progress dialog and
 * stores the pack and context in fields. launchPendingDetails must then be called after the ad to
 * dismiss that dialog and start the details screen with the stored pack. updateGridSize supplies
 * the item width that spreads the thumbnails across a row.
 */
package com.quadazo.entendenciasdos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * RecyclerView adapter that lists the sticker packs.
 */
public class StickerPackListAdapter extends RecyclerView.Adapter<StickerPackListItemViewHolder> {

    /**
     * Context of the clicked view, saved in the ad branch so that launchPendingDetails can start
     * the activity later.
     */
    Context context;
    Context activityContext;
    /**
     * Created in openStickerPack only when an ad is shown, and dismissed by launchPendingDetails,
     * so that method needs the ad branch to have run first.
     */
    ProgressDialog progressDialog;
    Intent detailsIntent;
    /**
     * Pack that was tapped while an ad was shown, read back by launchPendingDetails.
     */
    StickerPack pendingPack;
    private int spanCount = 6;
    /**
     * Target width of one thumbnail slot; onBindViewHolder adds whatever is left after a
     * thumbnail's margins to its right margin.
     */
    private int itemSize = 6;
    @NonNull
    private List<StickerPack> stickerPacks;
    @NonNull
    private final OnAddButtonClickedListener addButtonListener;
    /**
     * Fetched from StickerApplication in every onCreateViewHolder, so it is set before any row
     * exists that could be clicked.
     */
    private InterstitialAdManager interstitialAdManager;

    @NonNull
    @Override
    public StickerPackListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        interstitialAdManager = StickerApplication.getInterstitialAdManager();
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = layoutInflater.inflate(R.layout.sticker_pack_list_item, parent, false);
        return new StickerPackListItemViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull StickerPackListItemViewHolder holder, final int position) {
        // A null entry returns before any view is touched, so a recycled holder keeps the contents
        // of its previous binding.
        final StickerPack stickerPack = stickerPacks.get(position);
        Context context = holder.titleText.getContext();
        if (stickerPack == null) {
            return;
        }
        Activity activity = (Activity) context;
        if (stickerPack.name != null) {
            // The name is parsed as HTML, so markup inside it is rendered instead of shown as
            // literal text.
            holder.titleText.setText(Html.fromHtml(stickerPack.name));
        }

        // Example: a pack with 30 stickers shows "S/30", and a null or empty sticker list hides
        // the count view.
        if ((stickerPack.getStickers() != null) && (!stickerPack.getStickers().isEmpty())) {
            String noOfStickers = String.valueOf(stickerPack.getStickers().size());
            holder.stickerCountText.setText("S/" + noOfStickers);
            holder.stickerCountText.setVisibility(View.VISIBLE);
        } else {
            holder.stickerCountText.setVisibility(View.GONE);
        }
        // Static packs show secondaryBadge and animated packs show primaryBadge; the last line of
        // this method sets primaryBadge again from the same flag.
        if (!stickerPack.animatedStickerPack) {
            holder.secondaryBadge.setVisibility(View.VISIBLE);
            holder.primaryBadge.setVisibility(View.GONE);
        } else {
            holder.primaryBadge.setVisibility(View.VISIBLE);
            holder.secondaryBadge.setVisibility(View.GONE);
        }

        holder.hiddenIcon.setVisibility(View.GONE);
        holder.visibleIcon.setVisibility(View.VISIBLE);

        // Only a publisher exactly equal to this string gets the VIP label and its colour; any
        // other value, null included, gets the free label and colour.
        if ((stickerPack.publisher != null) && stickerPack.publisher.equals("QuadaZo_Vip")) {
            holder.priceText.setVisibility(View.VISIBLE);
            holder.priceText.setText(context.getResources().getString(R.string.paquetes_vip));
            holder.priceText.setTextColor(Color.parseColor("#FFEC781F"));
        } else {
            holder.priceText.setVisibility(View.VISIBLE);
            holder.priceText.setText(context.getResources().getString(R.string.paquetes_gratuitos));
            holder.priceText.setTextColor(Color.parseColor("#FF089A1B"));

        }


        // Thumbnails are rebuilt on every bind, so the views left from a recycled row must be
        // removed first.
        holder.stickerPreviewContainer.removeAllViews();
        int maxNumberOfStickersInARow = 5;

        // Shows min(5, sticker count) previews: a pack with 3 stickers shows 3, and one with 12
        // shows 5.
        for (int i = 0; i < Math.min(maxNumberOfStickersInARow, stickerPack.getStickers().size()); i++) {
            View stickerPreview;
            // Animated and static packs inflate different preview layouts, and the root of each
            // must be a SimpleDraweeView for the cast below.
            if (stickerPack.animatedStickerPack) {


                stickerPreview = LayoutInflater.from(context).inflate(R.layout.sticker_preview1, holder.stickerPreviewContainer, false);

            } else {

                stickerPreview = LayoutInflater.from(context).inflate(R.layout.sticker_preview, holder.stickerPreviewContainer, false);
            }
            SimpleDraweeView stickerPreviewView = (SimpleDraweeView) stickerPreview;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stickerPreviewView.getLayoutParams();
            int leftMargin = layoutParams.leftMargin;
            int rightMargin = layoutParams.rightMargin;
            int totalWidth = leftMargin + rightMargin;
            // Example: itemSize 60 with margins 4 and 4 gives pad 52, which goes onto the right
            // margin of every thumbnail except the last; a pad of zero or less leaves the margins
            // as inflated.
            int pad = itemSize - totalWidth;
            if (i != Math.min(maxNumberOfStickersInARow, stickerPack.getStickers().size()) - 1 && pad > 0) {
                layoutParams.setMargins(leftMargin, layoutParams.topMargin, rightMargin + pad, layoutParams.bottomMargin);
                stickerPreviewView.setLayoutParams(layoutParams);
            }
            // The same CenterInside is applied to plain images and, through
            // WebpDrawableTransformation, to animated WebP drawables, so both fit inside the view
            // without cropping.
            CenterInside centerInside = new CenterInside();
            Glide.with(context)
                    .asDrawable()
                    .load(StickerPackLoader.buildStickerAssetUri(stickerPack.identifier, stickerPack.getStickers().get(i).imageFileName))
                    .optionalTransform(centerInside)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerInside))
                    .into(stickerPreviewView);
            holder.stickerPreviewContainer.addView(stickerPreview);
        }

        // The listener captures context, activity and stickerPack from this bind, so a tap opens
        // the pack that was shown at bind time.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStickerPack(context, activity, stickerPack, v);
            }
        });

        holder.primaryBadge.setVisibility(stickerPack.animatedStickerPack ? View.VISIBLE : View.GONE);
    }

    /**
     * Walks down the chain of ContextWrapper base contexts until it reaches an Activity, and
     * returns null if the chain ends without one.
     */
    private Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * The counter is read before it is incremented, so the ad branch runs on the tap where it
     * reads 4, 8, 13 or 19; both branches add one, so each of those values comes up once as the
     * counter climbs.
     */
    private void openStickerPack(Context context, Activity activity, StickerPack stickerPack, View v) {

        // An interstitial ad is shown on these click counts, when ads may be requested
        if ((StickerPackListActivity.frecuenciaAds.getCount() == 4 || StickerPackListActivity.frecuenciaAds.getCount() == 8 || StickerPackListActivity.frecuenciaAds.getCount() == 13 || StickerPackListActivity.frecuenciaAds.getCount() == 19)
                && StickerApplication.canRequestAds((Activity) context)) {
            StickerPackListActivity.frecuenciaAds.setCount(StickerPackListActivity.frecuenciaAds.getCount() + 1);

            // Stored for launchPendingDetails, which runs after this method has returned.
            this.context = v.getContext();
            activityContext = context;

            // With no ad loaded yet, the pack opens at once, and the tap still counts toward the
            // schedule.
            if (interstitialAdManager.isAdLoaded()) {

                Activity hostActivity = findActivity(context);
                if (activity != null) {
                    // The non-cancelable dialog stays over the screen while the ad runs, until
                    // launchPendingDetails dismisses it.
                    interstitialAdManager.showAd(hostActivity);

                    progressDialog = new ProgressDialog(context);
                    progressDialog.show();
                    progressDialog.setCancelable(false);

                    progressDialog.setContentView(R.layout.custom_progress_dialog);
                    progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    // The custom layout's message view is hidden, so the dialog shows no text.
                    TextView mensaje = progressDialog.findViewById(R.id.message);
                    mensaje.setVisibility(View.GONE);

                    // The intent built here carries no extras; launchPendingDetails replaces it
                    // with one that carries the extras for pendingPack.
                    pendingPack = stickerPack;
                    detailsIntent = new Intent(v.getContext(), StickerPackDetailsActivity.class);
                }

            } else {
                detailsIntent = new Intent(v.getContext(), StickerPackDetailsActivity.class);
                // Every path that starts the details screen sets these same two extras.
                detailsIntent.putExtra("show_up_button", true);
                detailsIntent.putExtra("sticker_pack", stickerPack);
                v.getContext().startActivity(detailsIntent);
            }
        } else {
            StickerPackListActivity.frecuenciaAds.setCount(StickerPackListActivity.frecuenciaAds.getCount() + 1);

            Intent i = new Intent(v.getContext(), StickerPackDetailsActivity.class);
            i.putExtra("show_up_button", true);
            i.putExtra("sticker_pack", stickerPack);
            v.getContext().startActivity(i);
        }
    }

    /**
     * Relies on context, pendingPack and progressDialog having been set by the ad branch of
     * openStickerPack, and rebuilds detailsIntent around the pending pack.
     */
    public void launchPendingDetails() {
        detailsIntent = new Intent(context, StickerPackDetailsActivity.class);
        detailsIntent.putExtra("show_up_button", true);
        detailsIntent.putExtra("sticker_pack", pendingPack);
        progressDialog.dismiss();
        context.startActivity(detailsIntent);
    }

    /**
     * itemSize always updates, but only a change of spanCount triggers a full rebind, so a new
     * itemSize on its own reaches only rows bound after this call.
     */
    void updateGridSize(int spanCount, int itemSize) {
        this.itemSize = itemSize;
        if (this.spanCount != spanCount) {
            this.spanCount = spanCount;

            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }

    public interface OnAddButtonClickedListener {
    }

    public interface InterstitialAdCallback {
    }

    /**
     * The list is kept by reference, not copied, so changes made to it appear after a notify call.
     */
    StickerPackListAdapter(@NonNull List<StickerPack> stickerPacks, @NonNull OnAddButtonClickedListener onAddButtonClickedListener) {
        this.stickerPacks = stickerPacks;

        this.addButtonListener = onAddButtonClickedListener;
    }
}
