/*
 * Lists audio in a RecyclerView in one of two modes fixed at construction: device audio entries
 * with duration, artist and album art, or saved items with a name and formatted size. Both modes
 * go through createItemHolder and bindItem. Rows whose position leaves remainder 1 modulo 7 always
 * get the ad layout, but an ad is bound only in entity mode. updateData replaces whichever list
 * matches its arguments. Clicks go to the ItemListener, except entity rows with no duration, which
 * show a toast instead.
 */
package syrivel.project.com.audioconvert.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bsoft.core.NativeAdManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import syrivel.project.com.audioconvert.model.AudioEntity;
import syrivel.project.com.audioconvert.model.AudioSave;
import syrivel.project.com.audioconvert.utils.MediaUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AudioListAdapter extends RecyclerView.Adapter {
    private static final int TYPE_AUDIO = 0;
    private static final int TYPE_AD = 1;

    private Context context;
    /**
     * Used when savedMode is false; indexed directly by adapter position, ad rows included.
     */
    private List<AudioEntity> audioEntities;
    /**
     * Used when savedMode is true and set only by updateData, because the constructor does not
     * take saved items.
     */
    private List<AudioSave> savedItems;
    private ItemListener listener;
    /**
     * Holds the entity of the row most recently bound; each bind overwrites it.
     */
    private AudioEntity current;
    private List<UnifiedNativeAd> ads;
    /**
     * Formats a millisecond count as minutes and seconds.
     */
    private SimpleDateFormat durationFormat;


    /**
     * Fixed at construction; it decides which list getItemCount, bindItem and the click handler
     * use.
     */
    private boolean savedMode;

    @Override
    public int getItemViewType(int position) {
        // every seventh row, starting at position 1, is an ad row
        if (position % 7 == 1) {
            return TYPE_AD;
        }
        return TYPE_AUDIO;
    }


    @NonNull

    public AudioViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type depends only on position, so in saved mode ad positions still get the ad
        // layout, with no ad bound.
        if (viewType == TYPE_AD) {
            View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_ad, parent, false);
            return new AdViewHolder(adView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio, parent, false);
            return new AudioViewHolder(view);
        }
    }


    public void bindItem(@NonNull AudioViewHolder holder, final int position) {
        if (!savedMode) {

            // The type check protects the cast to AdViewHolder, and the empty check avoids a
            // modulo by zero. Example: with 2 ads, position 15 (15 % 7 = 1) uses ads.get(15 % 2),
            // which is ads.get(1).
            if (getItemViewType(position) == TYPE_AD && !ads.isEmpty()) {
                final UnifiedNativeAd nativeAd = ads.get(position % ads.size());
                bindNativeAd(nativeAd, ((AdViewHolder) holder).adView);
            }
            current = audioEntities.get(position);
            if (current.getDuration() != null) {

                // The duration string must be a decimal integer or parseInt throws.
                // SimpleDateFormat treats the number as milliseconds, so "185000" shows as 03:05.
                // Minutes wrap at one hour: 3725000 shows as 02:05.
                int duration = Integer.parseInt(current.getDuration());
                holder.durationView.setText(durationFormat.format(duration));
            } else {
                holder.durationView.setText("00:00");
            }

            // The row title is the last segment of the file path.
            holder.nameView.setText(new File(current.getPath()).getName());
            holder.artistView.setText(current.getArtist());
            holder.moreButton.setVisibility(View.GONE);
            // The listener swaps the album art and the placeholder icon. Both callbacks return
            // false, so Glide still delivers the image or the failure to the target as usual.
            Glide.with(context).load(audioEntities.get(position).getAlbumArt())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.imageView.setVisibility(View.GONE);
                            holder.placeholderView.setVisibility(View.VISIBLE);
                            return false;
                        }


                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.placeholderView.setVisibility(View.GONE);
                            holder.imageView.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }).into(holder.imageView);
        } else {
            // Saved mode hides the image and duration views; the play icon is set on the hidden
            // image view.
            AudioSave save = savedItems.get(position);
            holder.nameView.setText(save.getName());
            holder.artistView.setText(MediaUtils.formatSize(save.getSize()));
            holder.imageView.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            holder.durationView.setVisibility(View.GONE);
        }
    }

    /**
     * Each call replaces exactly one list: a non-null datas replaces the entity list and items is
     * ignored; otherwise items replaces the saved list. Both are copied into new lists.
     */
    public void updateData(List<AudioEntity> datas, List<AudioSave> items) {
        if (datas != null) {
            audioEntities = new ArrayList<>();
            audioEntities.addAll(datas);
        } else {
            savedItems = new ArrayList<>();
            savedItems.addAll(items);
        }
        notifyDataSetChanged();
    }


    public interface ItemListener {
        void onItemClicked(int position);

        void onMoreClicked(int position);

        void onItemLongClicked(int position);
    }

    /**
     * A saved-mode adapter starts with no saved list, so updateData with a null first argument
     * must run before the RecyclerView asks for a count.
     */
    public AudioListAdapter(Context context, List<AudioEntity> audioEntities, ItemListener listener, boolean saveMode) {
        this.context = context;
        this.audioEntities = audioEntities;
        this.listener = listener;
        this.savedMode = saveMode;
        // Locale.US fixes the digits to ASCII whatever the device locale.
        this.durationFormat = new SimpleDateFormat("mm:ss", Locale.US);
        // The duration is formatted as a time after the epoch, so in UTC or a zone's offset is added.
        this.durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        ads = NativeAdManager.getInstance().getNativeAds();
    }

    /**
     * Each asset view is registered before it is filled, and setNativeAd is called last. When
     * there is no star rating, the advertiser text is shown in its place, or the advertiser view
     * becomes INVISIBLE when that is missing as well.
     */
    private void bindNativeAd(final UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        if (icon != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageBitmap(null);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    public class AudioViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView artistView;
        private TextView durationView;
        private ImageView imageView;
        private ImageView moreButton;
        private ImageView placeholderView;

        /**
         * Listeners are attached once per holder and read the adapter position when an event
         * fires.
         */
        public AudioViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name_song);
            artistView = itemView.findViewById(R.id.name_artist);
            durationView = itemView.findViewById(R.id.duration);
            imageView = itemView.findViewById(R.id.image_audio);
            moreButton = itemView.findViewById(R.id.iv_more);
            placeholderView = itemView.findViewById(R.id.iv_default);
            itemView.setOnClickListener(this::onItemClicked);
            itemView.setOnLongClickListener(this::onItemLongClicked);
            moreButton.setOnClickListener(this::onMoreClicked);
        }

        private void onItemClicked(View view) {
            if (!savedMode) {
                // Entity rows with no duration show the file_fail toast instead of reaching the
                // listener; saved rows always reach it.
                if (audioEntities.get(getAdapterPosition()).getDuration() != null) {
                    listener.onItemClicked(getAdapterPosition());
                } else {
                    Toast.makeText(context, context.getString(R.string.file_fail), Toast.LENGTH_SHORT).show();
                }

            } else {
                listener.onItemClicked(getAdapterPosition());
            }
        }

        private void onMoreClicked(View view) {
            listener.onMoreClicked(getAdapterPosition());
        }

        /**
         * Returning false leaves the long press unconsumed, and the listener's onItemLongClicked
         * is never called from here.
         */
        private boolean onItemLongClicked(View view) {
            return false;
        }
    }

    class AdViewHolder extends AudioViewHolder {
        UnifiedNativeAdView adView;

        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            // The ad container sits inside the ad layout, next to the audio row views that the
            // super constructor finds.
            adView = itemView.findViewById(R.id.ad_view);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter creates is an AudioViewHolder or its subclass, so the cast
        // holds.
        bindItem((AudioViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The count follows the mode, and ad rows take positions inside it.
        if (!savedMode) {
            return audioEntities.size();
        } else {
            return savedItems.size();
        }

    }
}
