/*
 * Shows saved audio entries in a RecyclerView and inflates an ad layout for each row whose
 * position leaves remainder 1 when divided by 7. onCreateViewHolder and onBindViewHolder hand off
 * to createItemHolder and bindItem, which pick the layout by view type and fill in the name,
 * formatted size and selection state. Selection state is shared with the LibraryFragment passed
 * in. Its inActionMode flag switches rows between a checkbox and a more icon, and its allChecked
 * flag is updated as rows are checked, unchecked or tapped. Native ads are fetched once, in the
 * constructor.
 */
package syrivel.project.com.audioconvert.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bsoft.core.NativeAdManager;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.tool.mp3converter.video.mp3.converter.mediaconverter.R;

import syrivel.project.com.audioconvert.model.AudioSave;
import syrivel.project.com.audioconvert.utils.Logger;
import syrivel.project.com.audioconvert.utils.MediaUtils;
import syrivel.project.com.audioconvert.view.convert.LibraryFragment;

import java.util.ArrayList;
import java.util.List;

public class AudioAdapter extends RecyclerView.Adapter {
    private static final int TYPE_AUDIO = 0;
    private static final int TYPE_AD = 1;
    /**
     * Adapter positions index this list directly; ad rows also read the entry at their own
     * position, which is why getItemCount is simply the list size.
     */
    private List<AudioSave> savedAudios;
    private AudioItemListener listener;
    /**
     * Shared with the fragment: the holders read inActionMode from it and write allChecked to it.
     */
    private LibraryFragment selection;
    /**
     * Taken once in the constructor; when it is empty, ad rows get the ad layout but no ad is
     * bound.
     */
    private List<UnifiedNativeAd> ads;

    @Override
    public int getItemViewType(int position) {
        // every seventh row, starting at position 1, is an ad row
        if (position % 7 == 1) {
            return TYPE_AD;
        }
        return TYPE_AUDIO;
    }

    @NonNull
    public SavedAudioViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_ad, parent, false);
            return new SavedAdViewHolder(adView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio, parent, false);
            return new SavedAudioViewHolder(view);
        }
    }

    public void bindItem(@NonNull SavedAudioViewHolder holder, final int position) {
        // The type check protects the cast to SavedAdViewHolder, and the empty check keeps
        // position % ads.size() from dividing by zero. Example: with 3 ads, position 8 uses
        // ads.get(8 % 3), which is ads.get(2).
        if (getItemViewType(position) == TYPE_AD && !ads.isEmpty()) {
            final UnifiedNativeAd nativeAd = ads.get(position % ads.size());
            bindNativeAd(nativeAd, ((SavedAdViewHolder) holder).adView);
        }
        // This runs for ad rows too, so the ad layout must contain the same name, size, checkbox
        // and icon views as an audio row.
        AudioSave save = savedAudios.get(position);
        holder.nameView.setText(save.getName());
        // The second text line shows the file size, not an artist.
        holder.artistView.setText(MediaUtils.formatSize(save.getSize()));
        holder.durationView.setVisibility(View.GONE);
        // Set on every bind because a recycled holder may still show another row's checkbox state.
        // setChecked fires the holder's change listener, which in action mode writes the same
        // value back and notifies the fragment.
        holder.selectBox.setChecked(savedAudios.get(holder.getAdapterPosition()).isChecked());
        // Action mode swaps the more icon for the checkbox. Outside action mode the checkbox is
        // hidden but keeps the checked state set above.
        if (selection.inActionMode) {
            Logger.log("xxxx onChecked: " + holder.getAdapterPosition() + "___" + savedAudios.get(holder.getAdapterPosition()).isChecked());
            if (selection.allChecked) {
                holder.selectBox.setChecked(savedAudios.get(holder.getAdapterPosition()).isChecked());
            }
            holder.selectBox.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.selectBox.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
        }
    }

    public void updateData(List<AudioSave> items) {
        // Copies into a new list so later changes to the caller's list do not change what is
        // shown; notifyDataSetChanged then rebinds every row.
        savedAudios = new ArrayList<>();
        savedAudios.addAll(items);
        notifyDataSetChanged();
    }

    public interface AudioItemListener {
        void onItemClicked(int position);

        void onMoreClicked(int position);
    }

    public AudioAdapter(LibraryFragment selection, List<AudioSave> savedAudios, AudioItemListener listener) {
        this.savedAudios = savedAudios;
        this.listener = listener;
        this.selection = selection;
        ads = NativeAdManager.getInstance().getNativeAds();
    }

    /**
     * Each asset view is registered with the ad view before it is filled, and setNativeAd is
     * called last. When there is no star rating, the rating view is hidden and the advertiser text
     * is shown instead; when the advertiser is also missing, its view becomes INVISIBLE and keeps
     * its space. When a rating exists, the advertiser view is left unchanged.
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
        // A missing icon clears the image but leaves the icon view's visibility as it was.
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

    public class SavedAudioViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView artistView;
        private TextView durationView;
        private ImageView imageView;
        private CheckBox selectBox;

        public SavedAudioViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name_song);
            artistView = itemView.findViewById(R.id.name_artist);
            durationView = itemView.findViewById(R.id.duration);
            imageView = itemView.findViewById(R.id.iv_more);
            selectBox = itemView.findViewById(R.id.checkbox);
            // Listeners are attached once per holder and read getAdapterPosition when an event
            // fires, so a recycled holder acts on the row it currently shows.
            selectBox.setOnCheckedChangeListener(this::onCheckChanged);
            itemView.setOnClickListener(this::onRowClicked);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMoreClicked(getAdapterPosition());
                }
            });
        }

        /**
         * Does nothing outside action mode. Checking a row rescans the whole list and sets
         * allChecked only if every entry, including those at ad positions, is checked; with 4
         * entries and 3 already checked, checking the fourth sets it to true. Unchecking always
         * clears allChecked. The fragment is told about the change in both cases.
         */
        private void onCheckChanged(CompoundButton compoundButton, boolean b) {
            if (selection.inActionMode) {
                if (b) {

                    savedAudios.get(getAdapterPosition()).setChecked(true);
                    boolean isCheckedAll = true;
                    for (AudioSave item : savedAudios) {
                        if (!item.isChecked()) {
                            isCheckedAll = false;
                        }
                    }
                    if (isCheckedAll) selection.allChecked = true;

                } else {
                    selection.allChecked = false;
                    savedAudios.get(getAdapterPosition()).setChecked(false);
                }
                selection.onItemCheckChanged(selectBox, getAdapterPosition());
            }

        }

        /**
         * In action mode, a tap flips the entry's checked state and shows the new state on the
         * checkbox. That setChecked also fires onCheckChanged, which notifies the fragment before
         * the call below notifies it again. Outside action mode the tap goes to the listener.
         * allChecked is cleared on both paths.
         */
        private void onRowClicked(View view) {
            if (selection.inActionMode) {
                AudioSave save = savedAudios.get(getAdapterPosition());
                selection.allChecked = false;
                if (save.isChecked()) {
                    save.setChecked(false);
                    selectBox.setChecked(save.isChecked());
                } else {
                    save.setChecked(true);
                    selectBox.setChecked(save.isChecked());
                }
                selection.onItemCheckChanged(selectBox, getAdapterPosition());
            } else {
                listener.onItemClicked(getAdapterPosition());
            }
            selection.allChecked = false;
        }
    }

    /**
     * Adds the ad container to the audio row views, which the super constructor still looks up
     * inside the ad layout.
     */
    class SavedAdViewHolder extends SavedAudioViewHolder {
        UnifiedNativeAdView adView;

        SavedAdViewHolder(@NonNull View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter creates is a SavedAudioViewHolder or its subclass, so the cast
        // holds.
        bindItem((SavedAudioViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Ad rows take positions inside this count rather than being added to it.
        return savedAudios.size();
    }
}
