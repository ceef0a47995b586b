/*
 * Binds a list of VideoEntity items to RecyclerView rows and puts native ad layouts at fixed
 * positions. getItemViewType marks every position p with p % 7 == 1 as an ad slot.
 * createItemViewHolder inflates a large layout when mode is 1 and a small one otherwise, each with
 * its own ad variant. bindItem fills an ad slot from the ad list taken in the constructor and then
 * binds the video at the same index, so ads share slots with videos rather than adding rows. Row
 * clicks pass the adapter position to VideoActionListener.
 */
package syrivel.project.com.audioconvert.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bsoft.core.NativeAdManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import syrivel.project.com.audioconvert.model.VideoEntity;
import syrivel.project.com.audioconvert.utils.MediaUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoAdapter extends RecyclerView.Adapter {
    private static final int typeNormal = 0, typeAd = 1;
    /**
     * Ad slots are positions 1, 8, 15, 22 and so on.
     */
    private static final int adInterval = 7;
    private Context context;
    private List<VideoEntity> videos;
    private VideoActionListener listener;
    /**
     * 1 picks the large layouts, with resolution plus separate size and duration; any other value
     * picks the small layouts.
     */
    private int mode;
    /**
     * Overwritten by every bind, so it holds only the item bound most recently.
     */
    private VideoEntity currentVideo;
    private SimpleDateFormat durationFormat = new SimpleDateFormat("mm:ss", Locale.US);
    private List<UnifiedNativeAd> ads;
    private RequestOptions requestOptions;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder created here is a VideoViewHolder or its AdViewHolder subclass, so the cast
        // holds.
        bindItem((VideoViewHolder) holder, position);
    }

    public VideoAdapter(Context context, List<VideoEntity> videos, VideoActionListener listener, int mode) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
        this.mode = mode;
        // The ad list is taken once, when the adapter is built.
        ads = NativeAdManager.getInstance().getNativeAds();
        // Glide shows ic_music_note when loading fails and scales thumbnails to fit within
        // 240x160.
        requestOptions = new RequestOptions()
                .error(R.drawable.ic_music_note)
                .override(240, 160)
                .fitCenter();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: position 8 gives 8 % 7 = 1, an ad slot; position 7 gives 0, a normal row.
        if (position % adInterval == 1) {
            return typeAd;
        } else {
            return typeNormal;
        }
    }

    @NonNull
    public VideoViewHolder createItemViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (mode == 1) {
            if (viewType == typeAd) {
                View v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_video_ad, viewGroup, false);
                return new AdViewHolder(v);
            } else {
                View v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_video, viewGroup, false);
                return new VideoViewHolder(v);
            }
        } else {
            if (viewType == typeAd) {
                View v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_video_small_ad, viewGroup, false);
                return new AdViewHolder(v);
            } else {
                View v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_video_small, viewGroup, false);
                return new VideoViewHolder(v);
            }
        }
    }

    public void bindItem(VideoViewHolder holder, final int position) {

        // An ad slot with no ads available keeps its ad layout unfilled. Ads cycle by position:
        // with 3 ads, position 8 uses index 8 % 3 = 2 and position 15 uses index 0.
        if (getItemViewType(position) == typeAd && !ads.isEmpty()) {
            UnifiedNativeAd nativeAd = ads.get(position % ads.size());
            populateAdView(nativeAd, ((AdViewHolder) holder).adView);
        }

        // Runs for ad slots too, since AdViewHolder inherits the video fields.
        currentVideo = videos.get(position);
        holder.nameText.setText(new File(currentVideo.getPath()).getName());

        Glide.with(context).load(Uri.fromFile(new File(currentVideo.getPath())))
                .apply(requestOptions)
                .into(holder.thumbnailView);

        if (mode == 1) {
            holder.resolutionText.setText(currentVideo.getResolution());
            // In mode 1, durationText shows the file size and timeText shows the duration.
            // A missing duration shows as 00:00; parseLong throws if it is not a plain number.
            holder.durationText.setText(
                    MediaUtils.formatSize(new File(currentVideo.getPath()).length()));
            holder.timeText.setText(MediaUtils.formatDuration(Long.parseLong(currentVideo.getDuration() == null ? "0" : currentVideo.getDuration())));
        } else {
            // A missing resolution shows as empty; size and resolution share one line, separated
            // by four spaces.
            String resolution = currentVideo.getResolution() == null ? "" : currentVideo.getResolution();
            holder.artistText.setText(MediaUtils.formatSize(new File(currentVideo.getPath()).length())+"    "+resolution);
            holder.durationText.setText(MediaUtils.formatDuration(Long.parseLong(currentVideo.getDuration() == null ? "0" : currentVideo.getDuration())));
        }
    }

    public void updateVideos(List<VideoEntity> videos) {
        // Copies into a new list, so later additions or removals on the caller's list do not
        // change the rows until the next update.
        this.videos = new ArrayList<>();
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    private void populateAdView(UnifiedNativeAd nativeAd,
                                UnifiedNativeAdView adView) {
        // Asset views are registered on the ad view before their content is set, and setNativeAd
        // comes last, after every asset is filled.
        adView.setVisibility(View.VISIBLE);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // Show the app icon if the ad has one.
        NativeAd.Image icon = nativeAd.getIcon();

        // Without an icon the image is cleared, but its visibility stays as the layout or an
        // earlier bind left it.
        if (icon != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageBitmap(null);
        }

        // If there's a star rating, show it.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);

            // If there's an advertiser, show it.
            if (nativeAd.getAdvertiser() == null) {
                // The advertiser is considered only when there is no star rating, and it is hidden
                // as INVISIBLE so that it keeps its space.
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public int getItemCount() {
        // Counts videos only; ad slots do not add rows.
        return videos.size();
    }

    /**
     * Inherits the video fields so that bindItem can treat every holder alike, and adds the ad
     * view found by R.id.ad_view.
     */
    class AdViewHolder extends VideoViewHolder {
        UnifiedNativeAdView adView;
        AdViewHolder(@NonNull View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);
        }
    }


    public class VideoViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView durationText;
        private TextView resolutionText;
        private TextView timeText;
        private ImageView thumbnailView;
        private TextView artistText;

        /**
         * Fields missing from the inflated layout stay null; mode 1 uses resolutionText and
         * timeText, and the other mode uses artistText.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name_song);
            durationText = itemView.findViewById(R.id.duration);
            thumbnailView = itemView.findViewById(R.id.thumpnail_video);
            artistText = itemView.findViewById(R.id.name_artist);
            resolutionText = itemView.findViewById(R.id.tv_resolution);
            timeText = itemView.findViewById(R.id.tv_time);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a data change is
            // pending, and that value reaches the listener unchanged.
            listener.onItemClick(getAdapterPosition());
        }
    }

    public interface VideoActionListener {
        void onItemClick(int position);
        void onItemAction(int position);
    }

}
