/*
 * Edits the options of a choice enrolment item. Position 0 holds the question title, later rows
 * hold option texts, and a tag-100 row acts as an add button that calls the activity's
 * appendChoiceItem. Each edit row owns one MyCustomEditTextInputListener, which writes every typed
 * change into the value of the model at the row's bound position and rejects emoji. Binding mutes
 * that listener while it sets the text, then updates its position, so a recycled row writes into
 * the model it now shows.
 */
package com.privatro.weact.functions.adapter;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.privatro.weact.R;
import com.privatro.weact.functions.bo.EnrollItemDataModel;
import com.privatro.weact.functions.ui.activity.EnrollItemsChoiceDefActivity;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.StringUtils;

import java.util.List;

public class EnrollItemsChoiceDefRecyclerAdapter extends RecyclerView.Adapter {

    private static final String TAG = EnrollItemsChoiceDefRecyclerAdapter.class.getSimpleName();

    private EnrollItemsChoiceDefActivity mContext;
    private List<EnrollItemDataModel> mDataList;

    public EnrollItemsChoiceDefRecyclerAdapter(EnrollItemsChoiceDefActivity context, List<EnrollItemDataModel> datas) {
        mContext = context;
        mDataList = datas;
    }

    /**
     * Per-holder TextWatcher. onChanged gates all writes, and position and itemTag are refreshed
     * on each bind. bResetText marks the change caused by this watcher's own setText when emoji
     * are stripped. bSupportEmoji starts false and is not changed in this class, so input is
     * always checked for emoji.
     */
    private class MyCustomEditTextInputListener implements TextWatcher {
        private boolean onChanged = true;
        private EditText mEditText;
        private int position = 0;
        private String itemTag;
        private boolean bSupportEmoji = false;

        private boolean bResetText = false;
        private String inputAfterText;


        public MyCustomEditTextInputListener() {

        }

        public void updatePosition(int position, String itemTag) {
            this.position = position;
            this.itemTag = itemTag;
        }

        public void setOnChanged(boolean onChanged) {
            this.onChanged = onChanged;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshots the text before each edit so an emoji insertion can be undone. The
            // snapshot is skipped during the restoring setText, whose before-text would still
            // contain the emoji.
            if (!bResetText) {
                inputAfterText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            Log.d(TAG,"onTextChanged: pos:"+position+" onchanged:"+onChanged+" tag:"+itemTag);
            if (onChanged) {
                String inputValue = s.toString();

                // Trace of an emoji paste: the restoring setText re-enters this method with
                // bResetText true. The nested call takes the else branch, clears the flag and
                // stores the restored text. The outer call then stores the same restored text
                // again.
                if (!bSupportEmoji && !bResetText) {
                    if(null != mEditText) {
                        if(count >= 2) {//表情符号的字符长度最小为2
                            CharSequence input = s.subSequence(start, start + count);
                            if(StringUtils.containsEmoji(input.toString())) {
                                Toast.makeText(mContext, "不支持输入表情符号", Toast.LENGTH_SHORT).show();
                                //截断表情符号
                                bResetText = true;
                                mEditText.setText(inputAfterText);

                                Editable etext = mEditText.getText();
                                // Moves the cursor to the end of the restored text.
                                Selection.setSelection(etext, etext.length());
                                inputValue = etext.toString();
                            }
                        }
                    }
                }
                else {
                    bResetText = false;
                }

                // Every accepted change, including restored text, is written to the model at the
                // bound position.
                EnrollItemDataModel item = getItem(position);
                    item.setValue(inputValue);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    class VHNormalEditItem extends RecyclerView.ViewHolder {

        TextView titleTV;
        EditText contentET;
        ImageButton removeImgBtn;
        MyCustomEditTextInputListener myCustomETInputListener;

        public VHNormalEditItem(View itemView, MyCustomEditTextInputListener etListener) {
            super(itemView);

            titleTV =(TextView) itemView.findViewById(R.id.enroll_item_choice_title_tv);
            contentET = (EditText)itemView.findViewById(R.id.enroll_item_choice_name_et);
            removeImgBtn = (ImageButton)itemView.findViewById(R.id.enroll_item_choice_img_btn);

            myCustomETInputListener = etListener;
            // The listener keeps the EditText so it can restore text after rejecting emoji. It is
            // added once here and reused across binds.
            myCustomETInputListener.mEditText = contentET;
            contentET.addTextChangedListener(myCustomETInputListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: viewType:" + viewType);
        RecyclerView.ViewHolder viewHolder = null;
        View v = null;
        // Only view type 2 is built. Type 1, which getItemViewType gives for tag 200, and -1 for a
        // null model, both leave null.
        switch (viewType) {
            case 2:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.enroll_items_choice_def_row, parent, false);
                viewHolder = new VHNormalEditItem(v,new MyCustomEditTextInputListener());
                break;

            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: pos:" + position);

        if (holder instanceof VHNormalEditItem) {
            final EnrollItemDataModel item = getItem(position);

            if (item != null) {
                final VHNormalEditItem vhItem = (VHNormalEditItem)holder;
                vhItem.titleTV.setText(item.getName());

                // Mutes the watcher for the whole bind, so text set below does not write into the
                // model of the row this holder showed before.
                vhItem.myCustomETInputListener.setOnChanged(false);

                if (item.getTag() == 100) {
                    vhItem.removeImgBtn.setVisibility(View.GONE);
                    vhItem.removeImgBtn.setOnClickListener(null);
                    vhItem.contentET.setVisibility(View.GONE);
                    // The add row is enabled and blue only while it sits at position 10 or
                    // earlier. Once it reaches position 11, with eleven rows above it, it is
                    // greyed out and disabled.
                    if(position < 11) {
                        vhItem.titleTV.setEnabled(true);
                        vhItem.titleTV.setTextColor(ContextCompat.getColor(mContext, R.color.btn_blue));
                    }
                    else {
                        vhItem.titleTV.setEnabled(false);
                        vhItem.titleTV.setTextColor(ContextCompat.getColor(mContext, R.color.main_text_color_grey));
                    }

                    vhItem.titleTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EnrollItemsChoiceDefRecyclerAdapter.this.mContext.appendChoiceItem();
                        }
                    });
                }
                else {
                    //主标题
                    if(position == 0) {
                        // The title row takes a hint chosen by isSingleChoice and allows two lines
                        // and 40 characters; option rows allow one line and 30 characters.
                        // setFilters replaces the whole filter array, so a recycled holder does
                        // not keep the other row kind's limit.
                        vhItem.titleTV.setText("");
                        if(mContext.isSingleChoice()){
                            vhItem.contentET.setHint(R.string.new_enroll_item_choice_name_et_hint1);
                        }else{
                            vhItem.contentET.setHint(R.string.new_enroll_item_choice_name_et_hint2);
                        }
                        vhItem.contentET.setMaxLines(2);
                        vhItem.contentET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
                    }
                    else {
                        vhItem.contentET.setHint(R.string.new_enroll_item_choice_item_et_hint);
                        vhItem.contentET.setMaxLines(1);
                        vhItem.contentET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                    }

                    vhItem.titleTV.setTextColor(ContextCompat.getColor(mContext, R.color.text_grey));
                    vhItem.titleTV.setOnClickListener(null);

                    vhItem.contentET.setVisibility(View.VISIBLE);

                    vhItem.myCustomETInputListener.setOnChanged(false);
                    // A null value shows as empty text.
                    if(item.getValue() == null) {
                        vhItem.contentET.setText("");
                    }
                    else {
                        vhItem.contentET.setText(item.getValue());
                    }
                    vhItem.myCustomETInputListener.setOnChanged(true);

                    vhItem.myCustomETInputListener.updatePosition(position, item.getName());

                    // Positions 0 to 2, the title and the first two options, cannot be removed.
                    // INVISIBLE keeps the button's space so rows stay aligned.
                    if(position <= 2){
                        vhItem.removeImgBtn.setEnabled(false);
                        vhItem.removeImgBtn.setVisibility(View.INVISIBLE);
                    }else{
                        vhItem.removeImgBtn.setEnabled(true);
                        vhItem.removeImgBtn.setVisibility(View.VISIBLE);
                    }

                    vhItem.removeImgBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FrameworkUtil.showMessageOKCancel(EnrollItemsChoiceDefRecyclerAdapter.this.mContext, "确定要删除吗?", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // After removal, notifyDataSetChanged rebinds all rows,
                                        // giving each watcher and click handler its new position.
                                        if(mDataList != null && position < mDataList.size()) {
                                            mDataList.remove(position);
                                            EnrollItemsChoiceDefRecyclerAdapter.this.notifyDataSetChanged();
                                        }
                                    }
                                }
                            });
                        }
                    });
                }

                // Re-enabled and repositioned after either branch, so the watcher ends every bind
                // live and pointing at the current position, whichever row kind was bound.
                vhItem.myCustomETInputListener.setOnChanged(true);
                vhItem.myCustomETInputListener.updatePosition(position, item.getName());
            }
        }
    }


    @Override
    public int getItemCount() {
        int count = mDataList.size();

        return count;
    }

    public EnrollItemDataModel getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes when rows are removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;

        EnrollItemDataModel model = mDataList.get(position);
        if (model != null) {

            // Tag 200 maps to type 1, every other non-null model to 2, and a null model keeps -1.
            if(model.getTag() == 200) {
                type = 1;
            }
            else {
                type = 2;
            }

        }

        return type;
    }


}
