/*
 * Feeds a RecyclerView with a grid of GIF stickers, optionally preceded by one promotional banner
 * row. Callers fill the list with add and clear and set the promotion and listener; the
 * RecyclerView then asks for counts, view types, holders and bindings. getItemViewType and
 * onBindViewHolder both use isPromotionBanner, so counting and indexing agree. Each sticker cell
 * loads a still thumbnail first and then swaps to the animated thumbnail or the original, keeping
 * the still as a placeholder. Taps and long presses go to an OnStickerSelectListener, and its
 * answers, together with an IStickerChecker, decide the selected background.
 */
package lab.prada.collage.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.ImageViewBitmapInfo;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

import lab.prada.collage.R;
import lab.prada.collage.consts.LogEventUtils;
import lab.prada.collage.model.GifhyImage;
import lab.prada.collage.model.PromotionData;
import lab.prada.collage.view.PhotoViewHolder;

/**
 * Recycler adapter for the sticker grid; when a promotion is set, position 0 becomes a banner row,
 * and the GIF rows follow it.
 */
public class ImageAdapter
        extends RecyclerView.Adapter<PhotoViewHolder> {
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; any code
     * other than TYPE_HEADER gets the grid cell layout.
     */
    private static final int TYPE_HEADER = 10;
    private static final int TYPE_GIF = 20;
    /**
     * Sticker entries in display order; entry i appears at adapter position i, or at i + 1 while a
     * promotion is set.
     */
    private final List<GifhyImage> data = new ArrayList<>();
    private OnStickerSelectListener listener;
    /**
     * Null means no banner row; setting it changes getItemCount and shifts every sticker position
     * by one.
     */
    private PromotionData mPromotion;

    /**
     * The context inflates layouts, builds drawables and starts the banner's link activity; the
     * checker restores each cell's selected state when the cell is bound.
     */
    public ImageAdapter(Context ctx,
                        IStickerChecker checker) {
        context = ctx;
        mChecker = checker;
    }

    private final Context context;
    private final IStickerChecker mChecker;

    public void setOnStickerSelectListener(OnStickerSelectListener listener) {
        this.listener = listener;
    }

    public void setPromotion(PromotionData promo) {
        mPromotion = promo;
    }

    @Override
    public int getItemCount() {
        // The banner adds one row on top of the list: 5 stickers with a promotion give 6 items.
        return mPromotion != null ? data.size() + 1 : data.size();
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id belongs to the slot rather than the sticker, and every
        // sticker's id moves by one when a banner is added.
        return position;
    }

    /**
     * Empties the sticker list only; the promotion and listener stay, and no change notification
     * is sent from here.
     */
    public void dispose() {
        data.clear();
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(final ViewGroup viewGroup,
                                              int type) {
        PhotoViewHolder holder;
        // Banner rows inflate the banner layout; every other type, including TYPE_GIF, gets the
        // grid image cell.
        switch (type) {
            case TYPE_HEADER: {
                holder = new PhotoViewHolder(LayoutInflater.from(context)
                                                      .inflate(R.layout.item_banner,
                                                               viewGroup,
                                                               false));
                break;
            }
            default:
                holder = new PhotoViewHolder(LayoutInflater.from(context)
                                                      .inflate(R.layout.item_grid_image,
                                                               viewGroup,
                                                               false));
                break;
        }

        return holder;
    }

    /**
     * The banner occupies position 0 only while a promotion is set; getItemCount counts it beside
     * the list entries, which follow it one position later.
     */
    public boolean isPromotionBanner(int position) {
        return mPromotion != null && position == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isPromotionBanner(position) ? TYPE_HEADER : TYPE_GIF;
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, final int pos) {
        if (isPromotionBanner(pos)) {
            // The banner layout's root view is cast to ImageView, so item_banner's root must be
            // one.
            Ion.with((ImageView) holder.itemView).load(mPromotion.getBannerUrl());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty click URL makes the banner inert; any failure while starting the
                    // view intent, such as no app handling the URI, is swallowed.
                    if (!TextUtils.isEmpty(mPromotion.getClickUrl())) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mPromotion.getClickUrl())));
                        }catch (Throwable t) {} //ignore
                    }
                }
            });
        } else {
            final ImageView imgView = (ImageView) holder.itemView.findViewById(R.id.image);
            // With a banner showing, list entries sit one position after their index.
            final GifhyImage gifData = data.get(mPromotion != null ? pos - 1 : pos);
            // The first stage loads the still thumbnail; its callback then starts a second load
            // into the same view.
            Ion.with(imgView)
                    .load(gifData.getStillThumbImage())
                    .withBitmapInfo()
                    .setCallback(new FutureCallback<ImageViewBitmapInfo>() {
                        @Override
                        public void onCompleted(Exception e,
                                                ImageViewBitmapInfo result) {
                            String src;
                            // The animated thumbnail is preferred; the original is the fallback
                            // when no thumbnail URL exists.
                            if (TextUtils.isEmpty(gifData.getThumbnailImage())) {
                                src = gifData.getOriginalImage();
                            } else {
                                src = gifData.getThumbnailImage();
                            }

                            // On success the still bitmap becomes the placeholder, so the cell is
                            // not blank while the second image arrives; on failure the error is
                            // reported and the second image loads with no placeholder.
                            if (e == null && result != null && result.getBitmapInfo() != null) {
                                Ion.with(imgView)
                                        .placeholder(new BitmapDrawable(context.getResources(),
                                                                        result.getBitmapInfo().bitmap))
                                        .load(src);
                            } else {
                                LogEventUtils.sendException(e);
                                Ion.with(imgView)
                                        .load(src);
                            }

                        }
                    });
            // A new detector is built on each bind and captures this holder and gifData, so
            // gestures always refer to the sticker currently bound.
            final GestureDetectorCompat gd = new GestureDetectorCompat(context,
                                                                       new GestureDetector.SimpleOnGestureListener() {
                                                                           public boolean onSingleTapConfirmed(MotionEvent e) {
                                                                               // The listener's return value is drawn directly, so
                                                                               // a tap can either mark or unmark the cell.
                                                                               if (listener != null) {
                                                                                   boolean isSelected = listener.OnStickerSelected(gifData);
                                                                                   setSelectedState(holder, isSelected);
                                                                               }
                                                                               return true;
                                                                           }

                                                                           public void onLongPress(MotionEvent e) {
                                                                               if (listener != null) {
                                                                                   boolean isMarked = listener.OnStickerLongPressed(gifData);
                                                                                   // A long press can only mark the cell; a false
                                                                                   // answer leaves the background as it was.
                                                                                   if (isMarked) {
                                                                                       setSelectedState(holder, true);
                                                                                   }
                                                                               }
                                                                           }
                                                                       });

            // Returning true claims every touch, so the detector sees the whole down-to-up
            // sequence it needs to recognise taps and long presses.
            imgView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    gd.onTouchEvent(motionEvent);
                    return true;
                }
            });

            // Recycled holders keep the previous sticker's background, so the state is reset from
            // the checker on every bind.
            setSelectedState(holder,
                             mChecker.isSelected(gifData));
        }
    }

    /**
     * Selected cells get the highlight drawable and others a transparent background; invalidate
     * forces a redraw.
     */
    private void setSelectedState(PhotoViewHolder holder, boolean isSelected) {
        if (isSelected) {
            holder.itemView.setBackgroundResource(R.drawable.gif_item_selected);
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        holder.itemView.invalidate();
    }

    /**
     * Appends without notifying the RecyclerView.
     */
    public void add(GifhyImage image) {
        data.add(image);
    }

    public void clear() {
        data.clear();
    }

    /**
     * Answers whether a sticker is currently selected; it is queried on each sticker bind.
     */
    public interface IStickerChecker {
        boolean isSelected(GifhyImage gifData);
    }
}
