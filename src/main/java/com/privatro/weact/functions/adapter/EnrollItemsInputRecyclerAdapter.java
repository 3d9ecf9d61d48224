/*
 * Runs an editable enrollment form in a RecyclerView, where the user fills text fields, picks one
 * radio option or ticks several checkboxes for each entry. getItemViewType maps each model's type
 * code to a row kind, and onCreateViewHolder builds the holder. Each text row gets its own
 * TextWatcher, which writes typed text straight into the model, rejects emoji and asks the
 * activity to refresh its options menu. Choice rows instead record answers in the activity's input
 * result list, read and written at the same adapter position as the data list. A radio row stores
 * one zero-based option index, and a checkbox row stores its set of checked indices as formatted
 * by StringUtils, so the result list needs an entry at the position of every choice row.
 */
package com.privatro.weact.functions.adapter;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.privatro.weact.R;
import com.privatro.weact.functions.bo.EnrollItemDataModel;
import com.privatro.weact.functions.ui.activity.EnrollItemsInputActivity;
import com.privatro.weact.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EnrollItemsInputRecyclerAdapter extends RecyclerView.Adapter {
    private static final String TAG = EnrollItemsInputRecyclerAdapter.class.getSimpleName();

    /**
     * Shared with the caller rather than copied; text rows write their values into these models.
     */
    private List<EnrollItemDataModel> mDataList;
    /**
     * Typed as the concrete activity because binding reads and writes its input result list and
     * the watcher calls refreshOptionsMenu; it also serves as the Context for the buttons built
     * here.
     */
    private EnrollItemsInputActivity mContext;

    public EnrollItemsInputRecyclerAdapter(EnrollItemsInputActivity context, List<EnrollItemDataModel> datas) {
        mContext = context;
        mDataList = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: viewType:" + viewType);
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 2: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.enroll_item_input_item_rlyt, parent, false);
                viewHolder = new VHNormalEditItem(v, new MyCustomEditTextInputListener());
                break;
            }
            case 3: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.enroll_items_choice_input_radio_grp_row, parent, false);
                viewHolder = new VHRadioGroupItem(v);
                break;
            }
            case 4: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.enroll_items_choice_input_checkboxes_row, parent, false);
                viewHolder = new VHCheckBoxGroupItem(v);
                break;
            }
            case 5: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmn_list_section_divider, parent, false);
                viewHolder = new VHSectionDivider(v);
                break;
            }
            case 6: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.enroll_item_section_header_item, parent, false);
                viewHolder = new VHSectionHeaderTVItem(v);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: pos:" + position);

        if (holder instanceof VHSectionHeaderTVItem) {
            EnrollItemDataModel item = getItem(position);
            if (item != null) {
                VHSectionHeaderTVItem vhItem = (VHSectionHeaderTVItem) holder;
                vhItem.titleTV.setText(item.getName());
            }
        }else if (holder instanceof VHNormalEditItem) {
            EnrollItemDataModel item = getItem(position);
            if (item != null) {
                VHNormalEditItem vhItem = (VHNormalEditItem) holder;
                vhItem.titleTV.setText(item.getName());
                // Mutes the watcher while the row is set up, so the setText call below neither
                // overwrites the model nor triggers a menu refresh.
                vhItem.myCustomETInputListener.setOnChanged(false);
                int maxLines = 1;
                int maxTextLen = 60;
                // Tag 2 gives a one-line phone field capped at 20 characters. Otherwise a positive
                // type gives a five-line field of 300 characters and anything else gives one line
                // of 60. For example, type 1 gives 5 lines and 300 characters, and type 0 gives 1
                // line and 60.
                if(item.getTag() == 2){
                    vhItem.contentET.setInputType(InputType.TYPE_CLASS_PHONE);
                    maxLines = 1;
                    vhItem.contentET.setLines(maxLines);
                    maxTextLen = 20;
                }else {
                    maxLines = item.getType() > 0 ? 5 : 1;
                    if (maxLines == 1) {
                        maxTextLen = 60;
                    } else {
                        maxTextLen = 300;
                    }
                    vhItem.contentET.setMaxLines(maxLines);
                    vhItem.contentET.setLines(maxLines);
                    vhItem.contentET.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                if(maxLines == 1){
                    vhItem.contentET.setGravity(Gravity.CENTER_VERTICAL);
                }else{
                    // Multi-line rows add the multi-line flag to plain text input so typed line
                    // breaks are allowed, and their text starts at the left instead of being
                    // centred vertically.
                    vhItem.contentET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    vhItem.contentET.setGravity(Gravity.LEFT);
                }

                // The length filter is installed before setText, so a stored value longer than the
                // limit is shown cut to the limit.
                InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(maxTextLen)};
                vhItem.contentET.setFilters(filters);
                vhItem.contentET.setText(item.getValue());
                // The watcher is unmuted only after setText, then pointed at this position so
                // later edits land in the right model; the name is used only in its log line.
                vhItem.myCustomETInputListener.setOnChanged(true);
                vhItem.myCustomETInputListener.updatePosition(position, item.getName());
            }
        } else if (holder instanceof VHRadioGroupItem) {
            EnrollItemDataModel item = getItem(position);
            if (item != null) {
                VHRadioGroupItem vhItem = (VHRadioGroupItem) holder;

                vhItem.titleTV.setText(item.getName());

                vhItem.radioGrp.removeAllViews();

                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);

                ArrayList<EnrollItemDataModel> items = item.getSubItems();
                if (items != null) {
                    int count = items.size();
                    // The stored answer is a zero-based option index. When StringUtils.isNotNull
                    // rejects the stored string, index 0 is used and written back below, and a
                    // string that is not a whole number makes Integer.valueOf throw
                    // NumberFormatException.
                    String tagSelectedStr = mContext.getInputResultList().get(position);
                    int tagSelected = 0;
                    if(StringUtils.isNotNull(tagSelectedStr)){
                        tagSelected = Integer.valueOf(tagSelectedStr);
                    }
                    for (int i = 0; i < count; i++) {
                        final EnrollItemDataModel model = items.get(i);
                        // A final copy of the row position for the click listener; it holds the
                        // same value as position.
                        final int mPosition = position;
                        String name = model.getValue();
                        RadioButton rb = new RadioButton(mContext);
                        lp.setMargins(15, 0, 0, 0);
                        rb.setPadding(80, 0, 0 , 0);
                        rb.setText(name);
                        rb.setTag(i + 1);
                        // Only the sub-item whose index matches gets the selected flag, and every
                        // other sub-item is reset to 0, so after each bind the models mirror the
                        // stored index.
                        if(tagSelected == i){
                            rb.setChecked(true);
                            model.setSelected(1);
                            mContext.getInputResultList().set(position, i+"");
                        }else{
                            rb.setChecked(false);
                            model.setSelected(0);
                        }
                        if(Build.VERSION.SDK_INT<23) {
                            rb.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
                        } else {
                            rb.setTextAppearance(android.R.style.TextAppearance_Medium);
                        }
                        rb.setTextColor(ContextCompat.getColor(mContext,R.color.main_text_color));

                        // Tags are one-based, so each is decremented to the zero-based index the
                        // result list uses. For example, tapping the third button gives tag 3 and
                        // stores "2"; notifyItemChanged then rebinds the row, so the loop above
                        // checks that button and clears the other models' flags.
                        rb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String temp = v.getTag().toString();
                                int tag = Integer.valueOf(temp);
                                if(tag > 0) tag--;
                                model.setSelected(1);
                                mContext.getInputResultList().set(mPosition, tag+"");
                                notifyItemChanged(position);
                            }
                        });

                        vhItem.radioGrp.addView(rb, lp);

                    }
                }
            }
        } else if (holder instanceof VHCheckBoxGroupItem) {
            EnrollItemDataModel item = getItem(position);
            if (item != null) {
                VHCheckBoxGroupItem vhItem = (VHCheckBoxGroupItem) holder;

                vhItem.titleTV.setText(item.getName());

                vhItem.cbxGrp.removeAllViews();

                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);


                ArrayList<EnrollItemDataModel> items = item.getSubItems();
                if (items != null) {
                    int count = items.size();
                    for (int i = 0; i < count; i++) {
                        final EnrollItemDataModel model = items.get(i);
                        String name = model.getValue();
                        // Unlike radio rows, checkbox state comes from the model flag, and only
                        // the value 1 counts as checked.
                        boolean isChecked = (model.getSelected() == 1);
                        CheckBox cb = new CheckBox(mContext);

                        cb.setPadding(80, 0, 0 , 0);
                        cb.setText(name);
                        cb.setTag(i + 1);
                        cb.setChecked(isChecked);
                        if(Build.VERSION.SDK_INT<23) {
                            cb.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
                        } else {
                            cb.setTextAppearance(android.R.style.TextAppearance_Medium);
                        }
                        cb.setTextColor(ContextCompat.getColor(mContext,R.color.main_text_color));

                        // The listener is attached after setChecked, so setting the initial state
                        // does not run it; only later changes update the model and the result
                        // list.
                        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                model.setSelected(isChecked? 1: 0);
                                String temp = buttonView.getTag().toString();
                                int tag = Integer.valueOf(temp);
                                if(tag > 0) tag--;
                                String tagStr = tag+"";

                                // An empty stored answer is seeded with this checkbox's own index.
                                // On check the add is then a no-op, and on uncheck the index is
                                // removed, leaving an empty set. For example, with nothing stored,
                                // ticking the second box gives tag 2, hence "1", and the stored
                                // answer becomes the formatted form of {"1"}.
                                String selectedStr = mContext.getInputResultList().get(position);
                                if(TextUtils.isEmpty(selectedStr)) selectedStr = tagStr;

                                Set<String> selectedSet = StringUtils.listStringToSet(selectedStr);

                                // When StringUtils returns no set, the stored answer is left
                                // unchanged.
                                if(selectedSet != null){
                                    if(isChecked){
                                        if(!selectedSet.contains(tagStr)) {
                                            selectedSet.add(tagStr);
                                        }
                                    }else{
                                        if(selectedSet.contains(tagStr)) {
                                            selectedSet.remove(tagStr);
                                        }
                                    }

                                    selectedStr = StringUtils.outFormatStringFromSet(selectedSet);
                                    // A null result from formatting is stored as an empty string,
                                    // so later reads find an empty answer rather than null.
                                    if(selectedStr == null) selectedStr = "";
                                    mContext.getInputResultList().set(position, selectedStr);
                                }
                            }
                        });
                        vhItem.cbxGrp.addView(cb);
                    }
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Returns the stored entry, which may be null; the watcher also calls it with the position
     * from the last bind.
     */
    public EnrollItemDataModel getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;
        EnrollItemDataModel model = mDataList.get(position);
        if (model != null) {
            // Types 2 and 3 become radio and checkbox rows, 110 a divider, 111 a section header,
            // and types not listed an edit row; the type stays -1 when the model is null.
            switch (model.getType()) {
                case 2: {
                    type = 3;
                    break;
                }
                case 3: {
                    type = 4;
                    break;
                }
                case 100: {
                    type = 1;
                    break;
                }
                case 110: {
                    type = 5;
                    break;
                }
                case 111: {
                    type = 6;
                    break;
                }
                default: {
                    type = 2;
                    break;
                }
            }
        }
        return type;
    }

    /**
     * Attaches its watcher to this row's EditText once, at creation; later binds only change the
     * watcher's position and mute state.
     */
    class VHNormalEditItem extends RecyclerView.ViewHolder {

        TextView titleTV;
        EditText contentET;
        Switch switchBtn;
        MyCustomEditTextInputListener myCustomETInputListener;

        public VHNormalEditItem(View itemView, MyCustomEditTextInputListener etListener) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.enroll_item_input_item_title_tv);
            contentET = (EditText) itemView.findViewById(R.id.enroll_item_input_item_detail_et);
            myCustomETInputListener = etListener;
            myCustomETInputListener.mEditText = contentET;
            switchBtn = (Switch)itemView.findViewById(R.id.enroll_item_input_item_switch_btn);

            contentET.addTextChangedListener(myCustomETInputListener);
        }
    }

    /**
     * Watches one row's EditText, which the holder stores in mEditText. onBindViewHolder sets
     * position and onChanged on each bind, and bResetText marks the text restore that follows a
     * rejected emoji.
     */
    private class MyCustomEditTextInputListener implements TextWatcher {
        private int position;
        private String itemTag;
        /**
         * When false, onTextChanged and afterTextChanged ignore the event.
         */
        private boolean onChanged = true;
        private EditText mEditText;
        /**
         * Set just before restoring the text, so the nested callbacks from that setText neither
         * take a new snapshot nor check the text again.
         */
        private boolean bResetText;

        /**是否接受emoji输入*/
        private boolean bSupportEmoji = false;
        /**输入前字符*/
        private String inputAfterText;
        public void updatePosition(int position, String tag) {
            this.position = position;
            this.itemTag = tag;
        }

        public void setOnChanged(boolean onChanged) {
            this.onChanged = onChanged;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            // The snapshot is skipped during a restore so that the text from before the rejected
            // edit survives.
            if(!bResetText) {
                //保存修改前的字符串
                inputAfterText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(TAG, "onTextChanged: pos:"+position+" onchanged:"+onChanged+" tag:"+itemTag);
            if (onChanged) {
                String inputValue = s.toString();
                // The emoji check looks only at the inserted range, from start to start plus
                // count.
                if(!bSupportEmoji && !bResetText ) {
                    if (mEditText!=null) {
                        if (count >= 2) {//表情符号的字符长度最小为2
                            CharSequence input = s.subSequence(start, start + count);
                            if (StringUtils.containsEmoji(input.toString())) {
                                Toast.makeText(mContext, "不支持输入表情符号", Toast.LENGTH_SHORT).show();

                                //是表情符号就将文本还原为输入前的字符串
                                bResetText = true;
                                // setText re-enters this watcher. The nested beforeTextChanged
                                // skips the snapshot, and the nested onTextChanged takes the else
                                // branch, which clears bResetText and stores the restored text;
                                // this call then stores the same text again.
                                mEditText.setText(inputAfterText);
                                CharSequence text = mEditText.getText();
                                // Places the cursor after the restored text when the content is
                                // spannable, as an EditText's text is.
                                if (text instanceof Spannable) {
                                    Spannable spanText = (Spannable) text;
                                    Selection.setSelection(spanText, text.length());
                                }
                                inputValue = mEditText.getText().toString();
                            }
                        }
                    }
                }else{
                    // Reached when the restore flag is set, which ends the restore cycle; it is
                    // also reached on every change when emoji support is enabled.
                    bResetText = false;
                }
                // Each accepted change is written into the model at the watcher's current
                // position; text answers do not go into the activity's result list.
                EnrollItemDataModel item = getItem(position);
                item.setValue(inputValue);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only non-empty text asks the activity to refresh its options menu, so emptying a
            // field does not trigger the refresh.
            if(onChanged && s != null && !TextUtils.isEmpty(s.toString()))
            mContext.refreshOptionsMenu(true);
        }
    }


    class VHSectionHeaderTVItem extends RecyclerView.ViewHolder {

        TextView titleTV;

        public VHSectionHeaderTVItem(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.enroll_item_section_header_title_tv);
        }
    }

    class VHRadioGroupItem extends RecyclerView.ViewHolder {

        TextView titleTV;
        RadioGroup radioGrp;

        public VHRadioGroupItem(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.enroll_item_input_choice_title_tv);
            radioGrp = (RadioGroup) itemView.findViewById(R.id.enroll_items_input_radio_grp);
        }
    }

    class VHCheckBoxGroupItem extends RecyclerView.ViewHolder {

        TextView titleTV;
        LinearLayout cbxGrp;

        public VHCheckBoxGroupItem(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.enroll_item_input_choice_title_tv);
            cbxGrp = (LinearLayout) itemView.findViewById(R.id.enroll_items_input_cb_grp_llyt);
        }
    }

    /**
     * Divider rows have no views to bind.
     */
    class VHSectionDivider extends RecyclerView.ViewHolder {

        public VHSectionDivider(View itemView) {
            super(itemView);
        }
    }
}
