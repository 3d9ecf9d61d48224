/*
 * Feeds an address book screen's RecyclerView from a flat list of Row objects. Each row's class,
 * and for users whether it is new, picks one of five card layouts through getItemViewType and
 * onCreateViewHolder, and a null row stands for a loading spinner. onBindViewHolder fills those
 * cards, loads avatars through the shared Volley image loader and clears stale avatar caches when
 * a user's head picture has changed. A scroll listener set up in the constructor asks an
 * OnLoadMoreListener for more rows near the end of the list, then stays quiet until setLoaded is
 * called. Clicks on group and existing-user cards go to the OnRecyclerAdapterClickListener given
 * at construction.
 */
package com.privatro.weact.user.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.privatro.weact.R;
import com.privatro.weact.common.base.recycler.BaseRecyclerAdapter;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.functions.ui.activity.AddressBookMgmtActivity;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.readystatesoftware.viewbadger.BadgeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView Adapter class for binding address book items and view holders
 */
public class AddressBookRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 1. declaration
    private static final String TAG = AddressBookRecyclerAdapter.class.getSimpleName();

    /**
     * Stays null unless the constructor's context is an AddressBookMgmtActivity; binding reads
     * strings, drawables and the current user id through it.
     */
    private AddressBookMgmtActivity mContext = null;
    /**
     * Used only when a changed head picture is handled, to record in the database that the new
     * picture has been seen.
     */
    private UserMgrIntf mUserMgr = null;

    /**
     * Backing list, which may hold null entries that render as the progress row; it is created on
     * the first setRows call.
     */
    private List<Row> rows;
    /**
     * Read only at bind time, so a change made through its setter shows once the group card is
     * bound again.
     */
    private boolean mbNewFriendsBadged; // 新好友申请徽章

    // for images updating
    private SimpleImageLoader mImageLoader;
    /**
     * Its cache is invalidated for a user's avatar URL when that user's head picture has changed.
     */
    private RequestQueue mVolleyQueue;

    // For load more control
    private boolean loading;
    /**
     * Load more fires once the last visible position is within this many rows of the end.
     */
    private int visibleThreshold = 3;
    /**
     * Refreshed on each downward scroll by the listener that configureRecyclerViewScrollListener
     * installs.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Optional; when it is null the loading flag is still set, so nothing triggers again until
     * setLoaded.
     */
    private OnLoadMoreListener onLoadMoreListener;

    // For recyclerview item listener (e.g. to click a item and its viewholder)
    private OnRecyclerAdapterClickListener mAdapterClickLister = null;
    /**
     * The adapter keeps only a weak reference to its RecyclerView; the constructor dereferences it
     * once, to attach the scroll listener.
     */
    private WeakReference<RecyclerView> mRclvWeakRef;


    // Constructor
    public AddressBookRecyclerAdapter(Context context, WeakReference<RecyclerView> rclvWeakRef, OnRecyclerAdapterClickListener adapterClickListener) {

        // Any other context type leaves mContext null.
        if (context instanceof AddressBookMgmtActivity) {
            mContext = (AddressBookMgmtActivity) context;
        }

        // Runs before any binding, so the image loader used by the user cards is already in place.
        initNetworkQueue();

        // Get the RecyclerView reference
        mRclvWeakRef = rclvWeakRef;
        // If the reference has already been cleared, get returns null and only an error is logged,
        // so load more never fires.
        configureRecyclerViewScrollListener(mRclvWeakRef.get());

        // Adapter's clicklistener
        mAdapterClickLister = adapterClickListener;

        if (mUserMgr == null) {
            mUserMgr = new UserMgrImpl();
        }
    }

    /**
     * Copies the given rows into the adapter's own list, so later changes to the caller's list do
     * not leak in. Nothing is notified here, so the RecyclerView must be told of the change
     * separately.
     */
    public void setRows(List<Row> rows) {
        if (this.rows == null) {
            this.rows = new ArrayList<Row>(rows);

        } else {
            // Clears and refills the existing list instead of replacing it, so the adapter keeps
            // the same list instance.
            this.rows.clear();
            for (Row r : rows) {
                this.rows.add(r);
            }
        }
    }

    /**
     * @param mbNewFriendsBadged 新好友申请徽章
     */
    public void setMbNewFriendsBadged(boolean mbNewFriendsBadged) {
        this.mbNewFriendsBadged = mbNewFriendsBadged;
    }

    /**
     * Fetches the request queue and image loader from the WEAVolleyHelper singleton only when
     * either one is still missing, so repeat calls do no work.
     */
    public void initNetworkQueue() {
        // Get the network connections
        if (mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    // Need last visible item position from recyclerview
    private void configureRecyclerViewScrollListener(RecyclerView rclv) {

        // Only a LinearLayoutManager offers findLastVisibleItemPosition, so other layout managers
        // get no load more listener.
        if (rclv == null) {
            Log.e(TAG, "recycler view should not be null");
        } else if (rclv.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)rclv.getLayoutManager();

            rclv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    Log.d(TAG, "onScrolled: dy:" + dy);

                    // Upward scrolls and purely horizontal scrolls (dy of zero or less) never
                    // trigger loading.
                    if (dy > 0) { //check for scroll down

                        totalItemCount = linearLayoutManager.getItemCount();
                        if (totalItemCount > 0) {
                            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                            // Example: with 20 items, a last visible position of 17 and a
                            // threshold of 3, 20 <= 17 + 3 holds and more rows are requested; at
                            // position 16 it does not.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                                // End has been reached, do something
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // Set after the callback so that repeated scroll events do not
                                // request the same page again; setLoaded clears it.
                                loading = true;
                            }
                        }
                    }
                }
            });
        }
    }

    // ======== abstract ========
    @Override
    public int getItemCount() {
        // Null progress rows are counted as items too.
        return rows.size();
    }

    // Create a method to return the element, a bit like a normal list
    public Row getItem(int position){
        return rows.get(position);
    }

    // inflate the proper layout according to the viewType
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vwGrp, final int viewType) {

        Log.d(TAG, "onCreateViewHolder: viewType:" + viewType);

        RecyclerView.ViewHolder holder = null;
        View inflatedView = null;
        // The codes match those returned by getItemViewType; any other code, such as -1 for an
        // unrecognised Row subclass, falls through and returns a null holder.
        switch (viewType){
            case 1: // section
                inflatedView = LayoutInflater.from(vwGrp.getContext()).inflate(R.layout.cmn_list_row_section, vwGrp, false);
                holder = new VHSection(inflatedView);
                break;

            case 2: // group
                inflatedView = LayoutInflater.from(vwGrp.getContext()).inflate(R.layout.address_book_star_cardview, vwGrp, false);
                holder = new VHGroupItem(inflatedView);
                break;

            case 3: // new user
                inflatedView = LayoutInflater.from(vwGrp.getContext()).inflate(R.layout.contact_new_user_cardview_row, vwGrp, false);
                holder = new VHNewUserItem(inflatedView);
                break;

            case 4: // existing user
                inflatedView = LayoutInflater.from(vwGrp.getContext()).inflate(R.layout.group_friend_cardview_row, vwGrp, false);
                holder = new VHUserItem(inflatedView);
                break;

            case 10: // progress bar
                inflatedView = LayoutInflater.from(vwGrp.getContext()).inflate(R.layout.wea_progress_item, vwGrp, false);
                holder = new ProgressViewHolder(inflatedView);
                break;
        }
        return holder;
    }

    // Display every item, do operations through SimpleImageLoader
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        Log.d(TAG, "onBindViewHolder: pos:" + position);

        // Dispatches on the holder class, which getItemViewType fixed from the row at this
        // position, so each branch can cast the row to the matching type.
        if (viewHolder instanceof ProgressViewHolder) {
            ((ProgressViewHolder)viewHolder).progressBar.setIndeterminate(true);
        }
        else if (viewHolder instanceof VHHeader) {
            // nothing to bind for the header

        } else if (viewHolder instanceof VHSection) {
            Section item = (Section)getItem(position);
            VHSection headerHolder = (VHSection)viewHolder;

            // A section whose text is an asterisk shows as an empty title bar.
            if (item.text.equals("*")) {
                headerHolder.txtTitleTV.setText("");
            } else {
                headerHolder.txtTitleTV.setText(item.text);
            }

        } else if (viewHolder instanceof VHGroupItem) {
            final GroupItem item = (GroupItem)getItem(position);
            VHGroupItem vhItem = (VHGroupItem)viewHolder;

            // A resource id of zero or less keeps whatever drawable the recycled view already had.
            if (item.getDrawableResId() > 0) {
                vhItem.imageV.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), item.getDrawableResId(), null));
            }

            // 新好友申请徽章 handle here
            boolean bNewFriendGrp = item.getGroupId().equals("newfriends");
            // Only the group whose id is "newfriends" can show the badge, and only while the
            // adapter's flag is set. Every other group hides it, so a recycled card does not keep
            // a stale badge.
            if (bNewFriendGrp && mbNewFriendsBadged) {
                vhItem.badgedTV.setVisibility(View.VISIBLE);
            } else {
                vhItem.badgedTV.setVisibility(View.GONE);
            }

            vhItem.titleTV.setText(item.text);

            // the group id is passed to the click listener through the tag
            viewHolder.itemView.setTag(item.getGroupId());

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: group clicked, pos:" + position);

                    if (mAdapterClickLister != null) {
                        // The group id read back from the tag is passed as the contact id, with no
                        // name.
                        mAdapterClickLister.onRecyclerItemClick(v.getTag().toString(), null);
                    }
                }
            });

        } else if (viewHolder instanceof VHNewUserItem) {
            final UserItem item = (UserItem)getItem(position);
            VHNewUserItem vhItem = (VHNewUserItem)viewHolder;

            vhItem.titleTV.setText(item.nickName);
            vhItem.detailTV.setText(mContext.getString(R.string.general_user_id_hint) + ":" + item.linkId);

            // Handle images
            String urlNail = item.pvImgUrl;
            // When no image loader is available, the avatar, status hints and click listener are
            // all left as the recycled view had them.
            if (mImageLoader != null) {
                vhItem.imageV.setTag(TAG);
                // A recycled holder may still have a request running for the row it showed before;
                // cancelling it keeps a late response from putting that old avatar on this card.
                if (vhItem.imageRequest != null) {
                    vhItem.imageRequest.cancelRequest();
                }

                // The two drawables are the placeholder while loading and the image shown on
                // error, as Volley's getImageListener takes them.
                vhItem.imageRequest = mImageLoader.get(urlNail, ImageLoader.getImageListener(vhItem.imageV, R.drawable.act_pt_default_pic_03, R.drawable.act_pt_default_pic_01));

                Log.d(TAG, "onBindViewHolder: status:" + item.status);

                // 通知、等待验证
                if (item.status == 2) {
                    // Status 2 shows the waiting hint and hides the agree/refuse buttons; status 3
                    // does the opposite; any other status hides both.
                    showOrHideAgreementHint(true, vhItem);
                }
                else if (item.status == 3) {
                    showOrHideAgreementHint(false, vhItem);
                } else {
                    vhItem.waitingHintTV.setVisibility(View.GONE);
                    vhItem.agreementLlyt.setVisibility(View.GONE);
                }

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "onClick: itemView clicked pos:" + position);
                    }
                });
            }

        } else if (viewHolder instanceof VHUserItem) {

            Log.d(TAG, "onBindViewHolder: oldUserItem, pos:" + position + " dataSize:" + rows.size());

            final UserItem item = (UserItem)getItem(position);
            Log.d(TAG, "onBindViewHolder: item:" + item.nickName);

            VHUserItem vhItem = (VHUserItem)viewHolder;

            vhItem.titleTV.setText(item.nickName);
            vhItem.detailTV.setText(mContext.getString(R.string.general_user_id_hint) + ":" + item.linkId);

            // Handle images
            String urlNail = item.pvImgUrl;
            if (mImageLoader != null) {
                vhItem.imageV.setTag(TAG);

                // head picture changed: drop the cached images
                if (item.isHeadPicChanged) {
                    // Drops the old avatar from the Volley cache and from the loader's memory
                    // before the new request below, so the fresh picture is fetched from the
                    // network.
                    mVolleyQueue.getCache().invalidate(urlNail, true);
                    mImageLoader.invalidate(urlNail, vhItem.imageV);

                    // clear the universal image loader caches as well
                    String url = urlNail.replace("_thumbnail.png", ".JPG");

                    // The full-size image URL comes from the thumbnail URL by replacing
                    // "_thumbnail.png" with ".JPG", for example ".../a_thumbnail.png" becomes
                    // ".../a.JPG". That URL is removed from the Universal Image Loader disk and
                    // memory caches, so copies held by that loader are reloaded too.
                    DiscCacheUtil.removeFromCache(url, com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiscCache());
                    MemoryCacheUtil.removeFromCache(url, com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache());

                    // Update flag
                    item.isHeadPicChanged = false;

                    // update database
                    if (mUserMgr != null && item.linkId != null) {
                        // The in-memory flag is already cleared, so later binds of this item skip
                        // the invalidation; this call records the same thing in the database for
                        // the current user and this friend. Long.valueOf throws
                        // NumberFormatException if linkId is not a decimal number.
                        long userId = mContext.gCurrUserId;
                        long friendId = Long.valueOf(item.linkId);
                        mUserMgr.updateFriendHeadPicVer(userId, friendId, false);
                    }
                }

                if (vhItem.imageRequest != null) {
                    vhItem.imageRequest.cancelRequest();
                }
                vhItem.imageRequest = mImageLoader.get(urlNail, ImageLoader.getImageListener(vhItem.imageV, R.drawable.act_pt_default_pic_03, R.drawable.act_pt_default_pic_01));

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "onClick: itemView clicked pos:" + position + " linkId:" + item.linkId);

                        if (mAdapterClickLister != null) {
                            // Existing users report their link id and nickname; new-user cards log
                            // their clicks without calling the listener.
                            mAdapterClickLister.onRecyclerItemClick(item.linkId, item.nickName);
                        }

                    }
                });
            }
        }

    }

    /**
     * Switches the waiting hint and the agree/refuse layout in opposite directions, reading their
     * current visibility so that each view is changed only when its state differs.
     */
    private void showOrHideAgreementHint(boolean show, final VHNewUserItem vhItem) {
        boolean visible = false;
        if (vhItem.waitingHintTV.getVisibility() == View.VISIBLE) {
            visible = true;
        }

        if (show) {
            if (! visible) {
                vhItem.waitingHintTV.setVisibility(View.VISIBLE);
            }
            if (vhItem.agreementLlyt.getVisibility() == View.VISIBLE) {
                vhItem.agreementLlyt.setVisibility(View.GONE);
            }
        } else {
            if (visible) {
                vhItem.waitingHintTV.setVisibility(View.GONE);
            }
            if (vhItem.agreementLlyt.getVisibility() != View.VISIBLE) {
                vhItem.agreementLlyt.setVisibility(View.VISIBLE);
            }
        }
    }

    // This view set to load completed
    public void setLoaded() {
        // Must be called after the requested rows arrive, otherwise the scroll listener never
        // requests another page.
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public long getItemId(int position) {
        // Keeps the Adapter default, so rows have no stable ids.
        return super.getItemId(position);
    }


    @Override
    public int getItemViewType(int position) {

        // A type of -1 remains for any Row subclass not checked below.
        int type = -1;
        // A null entry is the placeholder for the loading spinner and maps to type 10.
        if (rows.get(position) == null) {
            type = 10;

        } else if (rows.get(position) instanceof Section) {
            type = 1;

        } else if (rows.get(position) instanceof GroupItem) {
            type = 2;

        } else if (rows.get(position) instanceof UserItem) {
            UserItem item = (UserItem)rows.get(position);
            // New users get the card with waiting and agreement controls (type 3); others get the
            // plain friend card (type 4).
            if (item.bNewUser)
                type = 3;
            else
                type = 4;
        }

        return type;
    }



    /**
     * row definition, no need to consider what RecyclerView of Card View it belongs to
     */
    public static abstract class Row {
    }

    /**
     * Section header; its text "*" is shown as an empty title.
     */
    public static final class Section extends Row {
        public final String text;
        public Section(String text) {
            this.text = text;
        }
    }

    /**
     * Group entry; groupId identifies the group to the click listener, and drawableResId is a
     * drawable resource that is shown only when positive.
     */
    public static final class GroupItem extends Row {
        public final String text;

        private final String groupId;
        private int drawableResId;

        public GroupItem(String text, String groupId, int resId) {
            this.text = text;
            this.groupId = groupId;
            this.drawableResId = resId;
        }

        public String getGroupId() {
            return groupId;
        }

        public int getDrawableResId() {
            return drawableResId;
        }
    }

    /**
     * Contact entry; bNewUser chooses between the new-user card and the friend card, and status
     * drives the hint shown on new-user cards.
     */
    public static final class UserItem extends Row {
        public final String linkId;
        public final String nickName;
        public final String pvImgUrl;

        private boolean bNewUser;
        private int status;

        // 头像图片
        public boolean isHeadPicChanged;

        /**
         * The argument order puts the nickname first, before linkId.
         */
        public UserItem(String nick, String linkId, String pvImgUrl, boolean bNewUser, int status, boolean bHeadPicChanged) {
            this.linkId = linkId;
            this.nickName = nick;
            this.pvImgUrl = pvImgUrl;
            this.bNewUser = bNewUser;
            this.status = status;

            this.isHeadPicChanged = bHeadPicChanged;
        }
    }


    // Header/Group view holder class.
    class VHHeader extends RecyclerView.ViewHolder {
        protected VHHeader() {
            super(null);
        }
    }

    // configure view holder methods
    class VHSection extends RecyclerView.ViewHolder {
        TextView txtTitleTV;
        public VHSection(View itemView) {
            super(itemView);
            txtTitleTV = (TextView)itemView.findViewById(R.id.item_value_tv);
        }
    }

    // configure view holder methods
    class VHGroupItem extends RecyclerView.ViewHolder {
        /**
         * The badge view sits in the group card layout and is shown or hidden on each bind.
         */
        ImageView imageV;
        TextView titleTV;
        // 新好友申请徽章
        BadgeView badgedTV;
        public VHGroupItem(View itemView) {
            super(itemView);
            imageV = (ImageView)itemView.findViewById(R.id.adbook_star_imgv);
            titleTV = (TextView)itemView.findViewById(R.id.adbook_star_title_tv);

            badgedTV = (BadgeView)itemView.findViewById(R.id.address_book_star_badgeview);
        }
    }

    // configure view holder methods
    class VHUserItem extends RecyclerView.ViewHolder {
        NetworkImageView imageV;
        /**
         * Handle of the avatar request last started for this holder, kept so that a rebind can
         * cancel it.
         */
        ImageLoader.ImageContainer imageRequest;
        TextView titleTV, detailTV;
        public VHUserItem(View itemView) {
            super(itemView);
            imageV = (NetworkImageView)itemView.findViewById(R.id.item_image);
            titleTV = (TextView)itemView.findViewById(R.id.item_title);
            detailTV = (TextView)itemView.findViewById(R.id.item_detail);
        }
    }

    // configure view holder methods
    class VHNewUserItem extends RecyclerView.ViewHolder {
        NetworkImageView imageV;
        ImageLoader.ImageContainer imageRequest;
        TextView titleTV, detailTV;
        // 通知添加好友动作
        TextView waitingHintTV;
        /**
         * Holds the agree and refuse buttons shown for status 3; the buttons get no listeners in
         * this adapter.
         */
        LinearLayout agreementLlyt;
        Button agreeTV, refuseTV;
        public VHNewUserItem(View itemView) {
            super(itemView);
            imageV = (NetworkImageView)itemView.findViewById(R.id.item_image);
            titleTV = (TextView)itemView.findViewById(R.id.item_title);
            detailTV = (TextView)itemView.findViewById(R.id.item_detail);
            waitingHintTV = (TextView)itemView.findViewById(R.id.new_user_waiting_hint_tv);
            agreementLlyt = (LinearLayout)itemView.findViewById(R.id.new_user_agreement_llyt);
            agreeTV = (Button)itemView.findViewById(R.id.new_user_agree_btn);
            refuseTV = (Button)itemView.findViewById(R.id.new_user_refuse_btn);
        }
    }


    /**
     * Holder for the type 10 row, whose spinner is set to indeterminate on every bind.
     */
    static class ProgressViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * listener interface for address book recyclerview item
     * */
    public interface OnRecyclerAdapterClickListener {
        /**
         * contactId carries a group id with a null name for group cards, or a user's link id and
         * nickname for friend cards.
         */
        public void onRecyclerItemClick(String contactId, String name);
    }

}
