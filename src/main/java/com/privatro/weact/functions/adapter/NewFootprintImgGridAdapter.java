/*
 * Backs a grid of image thumbnails followed by one trailing add cell, so the grid has one more
 * cell than the list has items. getView inflates a square cell sized from the screen width and
 * keeps a ViewHolder in the view's tag. It rebinds the holder's position on every call, so the
 * click listeners attached once at inflation report whatever item the cell now shows. Thumbnail
 * cells load their image from the app's storage image directory through the shared simple image
 * loader, or show a default picture when the file is absent. Clicks on the image or its close
 * button go to the constructor's listener, with a flag telling which one was pressed.
 */
package com.privatro.weact.functions.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.ui.NetworkImageView;
import com.privatro.weact.R;
import com.privatro.weact.common.network.volley.WEASimpleImageLoader;
import com.privatro.weact.functions.bo.ActBaseImg;
import com.privatro.weact.utils.AsyncOriginalImageLoaderByPath;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.File;
import java.util.List;

public class NewFootprintImgGridAdapter extends BaseAdapter {

    private static final String TAG = NewFootprintImgGridAdapter.class.getSimpleName();

    private LayoutInflater mInflater;

    Context mContext;
    /**
     * The caller's list is stored as is, not copied, so changes made to it appear in the grid
     * after notifyDataSetChanged.
     */
    public List<ActBaseImg> mThumbNames;

    AsyncOriginalImageLoaderByPath mImgLoader;
    WEASimpleImageLoader mSimpleImgLoader;

    private OnAdapterClickListener adapterClickListener;

    /**
     * Built on the first bind of the add cell and reused for every later bind.
     */
    IconicsDrawable mAddTagIcon;

    public NewFootprintImgGridAdapter(Context context, List<ActBaseImg> items, OnAdapterClickListener clickListener) {

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mThumbNames = items;

        mImgLoader = new AsyncOriginalImageLoaderByPath(mContext);

        if (mSimpleImgLoader == null) {
            // getSimpleImgLoader hands out this same instance.
            mSimpleImgLoader = WEASimpleImageLoader.getInstance();
        }

        adapterClickListener = clickListener;
    }

    public int getCount() {

        int count = 0;

        // A null list still gives one cell, the add cell; with three images the count is 4, with
        // positions 0 to 2 as thumbnails and 3 as the add cell.
        if (mThumbNames == null) {
            count = 1; //1 is add img icon
        } else {
            count = mThumbNames.size() + 1;
        }

        return count;
    }

    public String getItem(int position) {

        String path = null;

        // Only thumbnail positions yield a file name; the add cell's position, equal to the list
        // size, returns null.
        if (position < mThumbNames.size())
        path = mThumbNames.get(position).getFileName();

        return path;
    }

    /**
     * This method is used to check if is the last item of array
     * @param position
     * @return int - 0 = img, 1 = add img
     */
    @Override
    public int getItemViewType(int position) {
        // The add cell is the position equal to the list size, which is always the last position
        // under getCount.
        return position == mThumbNames.size() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The main getting view method
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        Log.d(TAG, "getView: pos:" + position + " type:" + getItemViewType(position) + " view null:" + (convertView == null));

        ViewHolder holder;
        View view = convertView;
        // A recycled view is reused only for thumbnail positions; the add cell always gets a
        // freshly inflated view with a new holder and new listeners.
        if (view == null || position == mThumbNames.size()) {


            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.footprint_new_album_grd_item, parent, false);

            holder = new ViewHolder();
            final ViewHolder clickHolder = holder;
            holder.imageView = (NetworkImageView) view.findViewById(R.id.new_footprint_album_grd_item_imgv);
            holder.closeBtn = (ImageView) view.findViewById(R.id.image_close);

            int displayW = mContext.getResources().getDisplayMetrics().widthPixels;
            // For example, a 1080 px wide display gives 1080 / 3 = 360, minus 24 = 342 px for both
            // width and height.
            int imgW = (displayW / 3) - 24;

            // Inflating against the parent without attaching gives the view layout params
            // generated by the grid, which the cast expects to be AbsListView.LayoutParams.
            AbsListView.LayoutParams glp = (AbsListView.LayoutParams) view.getLayoutParams();
            //设置子View的宽高，
            glp.width = imgW;
            glp.height = imgW;

            view.setLayoutParams(glp);

            // The else branch reads the holder back from this tag when a view is recycled.
            view.setTag(holder);

            /*
            Adding listeners
             */
            holder.closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position currently bound to this view is reported with
                    // closeBtnClicked = true.
                    adapterClickListener.onAdapterItemClick(clickHolder.position, true);
                }
            });

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not when the listener is
                    // created, so it matches the item currently bound to this cell.
                    adapterClickListener.onAdapterItemClick(clickHolder.position, false);
                }
            });


        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Set on every bind, for both branches, so the listeners above see the current position.
        holder.position = position;

        if (getItemViewType(position) == 1) {

            if (mAddTagIcon == null) {
                mAddTagIcon = new IconicsDrawable(mContext).icon(FontAwesome.Icon.faw_plus).color(Color.LTGRAY).sizeDp(32);
            }

            holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
            holder.imageView.setImageDrawable(mAddTagIcon);
            // Hidden on the add cell; the thumbnail branch makes it visible again when the view is
            // bound to an image.
            holder.closeBtn.setVisibility(View.GONE);


        } else {
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            setCatImage(mThumbNames.get(position).getFileName(), holder.imageView, null);

            if (holder.closeBtn.getVisibility() != View.VISIBLE) {
                holder.closeBtn.setVisibility(View.VISIBLE);
            }

        }

        return view;
    }

    /**
     * Loads the image of the given file from the local image directory,
     * or shows the default picture if the file doesn't exist
     * @param fileName
     * @param imageView
     * @param title
     */
    private void setCatImage(String fileName, ImageView imageView, String title) {

        Log.d(TAG, "setCatImage: fileName:" + fileName);

        // The existence check runs on the MD5-derived path, but the loader is given the plain
        // directory path.
        String imgUriPath =  FrameworkUtil.getAppInfoStorageImgDir() + File.separator + fileName;
        String imgUriPathMd5 = StringUtils.genMD5FilePath(imgUriPath);

        if (!FrameworkUtil.fileIsExists(imgUriPathMd5)) {
            imageView.setImageResource(R.drawable.act_pt_default_pic_01);
        } else {
            // If the loader returns a bitmap right away, it is set below; otherwise the callback
            // sets it when loading finishes.
            Bitmap imgBitMap = mSimpleImgLoader.loadBitmapByPath(imgUriPath, imageView, new WEASimpleImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imagePath) {
                    Log.d(TAG, "imageLoaded: path:" + imagePath);
                    // A null bitmap is only logged, and the view keeps whatever drawable it
                    // already shows.
                    if (imageBitmap != null) {
                        imageView.setImageBitmap(imageBitmap);
                    } else {
                        Log.d(TAG, "imageLoaded: bitmap is null");
                    }
                }
            });

            if (imgBitMap != null)  {
                imageView.setImageBitmap(imgBitMap);
            }

        }

    }

    public class ViewHolder {
        /**
         * Cell views found once at inflation, plus the position the cell is currently bound to.
         */
        NetworkImageView imageView;
        ImageView closeBtn;
        int position;
    }

    public interface OnAdapterClickListener {
        /**
         * pos is the holder's current position; closeBtnClicked is true from the close button and
         * false from the image itself.
         */
        public void onAdapterItemClick(int pos, boolean closeBtnClicked);
    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to the base class, which tells the grid to rebind its cells from
        // mThumbNames.
        super.notifyDataSetChanged();
    }

    public WEASimpleImageLoader getSimpleImgLoader() {
        // Lets callers share the singleton loader this adapter uses.
        return this.mSimpleImgLoader;
    }

}
