/*
 * Inflates the rte_toolbar layout into itself and carries traffic in two directions. Taps on the
 * sixteen buttons and picks in the four spinners become calls on the RTToolbarListener set with
 * setToolbarListener. The public setters let the host mirror the selection's formatting by
 * checking toggles and selecting spinner entries. Every spinner has a placeholder at position 0
 * meaning "no value", so entry p stands for element p - 1 of its backing array or list.
 * SpinnerListener stops the setters from echoing back, so an entry chosen by code is not reported
 * to the listener.
 */
package com.privatro.weact.othershelper.richtext.toolbar;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.ToggleButton;

import com.privatro.weact.R;
import com.privatro.weact.othershelper.richtext.effects.Effects;
import com.privatro.weact.othershelper.richtext.toolbar.spinner.BGColorSpinnerItem;
import com.privatro.weact.othershelper.richtext.toolbar.spinner.ColorSpinnerAdapter;
import com.privatro.weact.othershelper.richtext.toolbar.spinner.ColorSpinnerItem;
import com.privatro.weact.othershelper.richtext.utils.RTHelper;
import com.privatro.weact.othershelper.richtext.utils.RTTypeface;

import java.util.ArrayList;
import java.util.List;

/**
 * The formatting bar above the rich-text editor. Its buttons and lists ask the RTToolbarListener
 * for effects and actions; the setters show the formatting of the selection.
 */
public class RTInputToolBar extends LinearLayout implements View.OnClickListener {

    /**
     * Sizes in sp for the size spinner, in list order; spinner position p (p >= 1) stands for
     * FONT_SIZES[p - 1].
     */
    private static final int[] FONT_SIZES = {12, 14, 16, 18, 20, 24, 28, 32}; // sp
    /**
     * Palette for both color spinners. COLOR_NAMES runs parallel to it, so the two arrays must
     * keep the same length and order, and position p (p >= 1) in either spinner stands for
     * COLORS[p - 1].
     */
    private static final int[] COLORS = {0xFF000000, 0xFF808080, 0xFFE53935, 0xFFFB8C00,
            0xFFFDD835, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA};
    private static final String[] COLOR_NAMES = {"黑色", "灰色", "红色", "橙色", "黄色", "绿色", "蓝色", "紫色"};

    /**
     * Null until setToolbarListener is called; until then taps and picks are dropped.
     */
    private RTToolbarListener mListener;

    private ToggleButton mBold, mItalic, mUnderline, mStrikethrough, mSuperscript, mSubscript;
    private ToggleButton mBullet, mNumber, mAlignLeft, mAlignCenter, mAlignRight;
    private SpinnerListener mFont, mFontSize, mFontColor, mBGColor;

    public RTInputToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before the findViewById calls below, which look for views that only exist once
        // the layout is inflated into this bar.
        inflate(context, R.layout.rte_toolbar, this);

        mBold = (ToggleButton) findViewById(R.id.toolbar_bold);
        mItalic = (ToggleButton) findViewById(R.id.toolbar_italic);
        mUnderline = (ToggleButton) findViewById(R.id.toolbar_underline);
        mStrikethrough = (ToggleButton) findViewById(R.id.toolbar_strikethrough);
        mSuperscript = (ToggleButton) findViewById(R.id.toolbar_superscript);
        mSubscript = (ToggleButton) findViewById(R.id.toolbar_subscript);
        mBullet = (ToggleButton) findViewById(R.id.toolbar_bullet);
        mNumber = (ToggleButton) findViewById(R.id.toolbar_number);
        mAlignLeft = (ToggleButton) findViewById(R.id.toolbar_align_left);
        mAlignCenter = (ToggleButton) findViewById(R.id.toolbar_align_center);
        mAlignRight = (ToggleButton) findViewById(R.id.toolbar_align_right);
        // Each id must exist in rte_toolbar; all of them route to onClick, which tells them apart
        // by id.
        int[] buttons = {R.id.toolbar_bold, R.id.toolbar_italic, R.id.toolbar_underline, R.id.toolbar_strikethrough,
                R.id.toolbar_superscript, R.id.toolbar_subscript, R.id.toolbar_bullet, R.id.toolbar_number,
                R.id.toolbar_align_left, R.id.toolbar_align_center, R.id.toolbar_align_right, R.id.toolbar_undo,
                R.id.toolbar_redo, R.id.toolbar_clear, R.id.toolbar_image, R.id.toolbar_keyboard};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }

        List<String> fonts = new ArrayList<String>();
        // Placeholder at index 0, so each typeface name sits one place after its index in
        // SYSTEM_FONTS.
        fonts.add("字体");
        for (RTTypeface typeface : RTTypeface.SYSTEM_FONTS) {
            fonts.add(typeface.getName());
        }
        mFont = new SpinnerListener(R.id.toolbar_font, textAdapter(fonts)) {
            @Override
            void onSelected(int position) {
                // Example: position 2 sends SYSTEM_FONTS.get(1); position 0 sends null, which
                // removes the typeface under the listener's contract.
                mListener.onEffectSelected(Effects.TYPEFACE, position == 0 ? null : RTTypeface.SYSTEM_FONTS.get(position - 1));
            }
        };

        List<String> sizes = new ArrayList<String>();
        sizes.add("字号");
        for (int size : FONT_SIZES) {
            sizes.add(String.valueOf(size));
        }
        mFontSize = new SpinnerListener(R.id.toolbar_fontsize, textAdapter(sizes)) {
            @Override
            void onSelected(int position) {
                // Example: position 3 is FONT_SIZES[2] = 16 sp, sent converted to pixels, so the
                // effect value is in px, the same unit setFontSize takes back.
                mListener.onEffectSelected(Effects.FONTSIZE, position == 0 ? null : RTHelper.convertSpToPx(FONT_SIZES[position - 1]));
            }
        };

        List<ColorSpinnerItem> fontColors = new ArrayList<ColorSpinnerItem>();
        List<ColorSpinnerItem> bgColors = new ArrayList<ColorSpinnerItem>();
        // The empty items sit at index 0 of both lists, and the loop appends the palette in COLORS
        // order, which colorPosition's i + 1 mapping depends on.
        fontColors.add(new ColorSpinnerItem(0, "字色", true, false));
        bgColors.add(new BGColorSpinnerItem(0, "底色", true, false));
        for (int i = 0; i < COLORS.length; i++) {
            fontColors.add(new ColorSpinnerItem(COLORS[i], COLOR_NAMES[i], false, false));
            bgColors.add(new BGColorSpinnerItem(COLORS[i], COLOR_NAMES[i], false, false));
        }
        mFontColor = new SpinnerListener(R.id.toolbar_fontcolor, new ColorSpinnerAdapter(context, fontColors)) {
            @Override
            void onSelected(int position) {
                mListener.onEffectSelected(Effects.FONTCOLOR, position == 0 ? null : COLORS[position - 1]);
            }
        };
        mBGColor = new SpinnerListener(R.id.toolbar_bgcolor, new ColorSpinnerAdapter(context, bgColors)) {
            @Override
            void onSelected(int position) {
                mListener.onEffectSelected(Effects.BGCOLOR, position == 0 ? null : COLORS[position - 1]);
            }
        };
    }

    private ArrayAdapter<String> textAdapter(List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public void setToolbarListener(RTToolbarListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped until a listener is set.
        if (mListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.toolbar_bold) {
            // The toggle has already switched its own checked state when onClick runs, so
            // isChecked() is the new value: true applies the effect, false removes it.
            mListener.onEffectSelected(Effects.BOLD, mBold.isChecked());
        } else if (id == R.id.toolbar_italic) {
            mListener.onEffectSelected(Effects.ITALIC, mItalic.isChecked());
        } else if (id == R.id.toolbar_underline) {
            mListener.onEffectSelected(Effects.UNDERLINE, mUnderline.isChecked());
        } else if (id == R.id.toolbar_strikethrough) {
            mListener.onEffectSelected(Effects.STRIKETHROUGH, mStrikethrough.isChecked());
        } else if (id == R.id.toolbar_superscript) {
            mListener.onEffectSelected(Effects.SUPERSCRIPT, mSuperscript.isChecked());
        } else if (id == R.id.toolbar_subscript) {
            mListener.onEffectSelected(Effects.SUBSCRIPT, mSubscript.isChecked());
        } else if (id == R.id.toolbar_bullet) {
            mListener.onEffectSelected(Effects.BULLET, mBullet.isChecked());
        } else if (id == R.id.toolbar_number) {
            mListener.onEffectSelected(Effects.NUMBER, mNumber.isChecked());
        } else if (id == R.id.toolbar_align_left) {
            // Layout.Alignment follows text direction, so NORMAL serves the left button and
            // OPPOSITE the right one.
            selectAlignment(Layout.Alignment.ALIGN_NORMAL);
        } else if (id == R.id.toolbar_align_center) {
            selectAlignment(Layout.Alignment.ALIGN_CENTER);
        } else if (id == R.id.toolbar_align_right) {
            selectAlignment(Layout.Alignment.ALIGN_OPPOSITE);
        } else if (id == R.id.toolbar_undo) {
            mListener.onUndo();
        } else if (id == R.id.toolbar_redo) {
            mListener.onRedo();
        } else if (id == R.id.toolbar_clear) {
            mListener.onClearFormatting();
        } else if (id == R.id.toolbar_image) {
            mListener.onPickOrCaptureImage();
        } else if (id == R.id.toolbar_keyboard) {
            mListener.onHideKeyboard();
        }
    }

    private void selectAlignment(Layout.Alignment alignment) {
        // Checks the tapped button and unchecks the other two before reporting; a ToggleButton tap
        // alone would leave another one checked, or turn the tapped one off on a second tap.
        setAlignment(alignment);
        mListener.onEffectSelected(Effects.ALIGNMENT, alignment);
    }

    public void setBold(boolean checked) {
        mBold.setChecked(checked);
    }

    public void setItalic(boolean checked) {
        mItalic.setChecked(checked);
    }

    public void setUnderline(boolean checked) {
        mUnderline.setChecked(checked);
    }

    public void setStrikethrough(boolean checked) {
        mStrikethrough.setChecked(checked);
    }

    public void setSuperscript(boolean checked) {
        mSuperscript.setChecked(checked);
    }

    public void setSubscript(boolean checked) {
        mSubscript.setChecked(checked);
    }

    public void setBullet(boolean checked) {
        mBullet.setChecked(checked);
    }

    public void setNumber(boolean checked) {
        mNumber.setChecked(checked);
    }

    public void setAlignment(Layout.Alignment alignment) {
        // For a known alignment exactly one button ends up checked; null or any other value
        // unchecks all three.
        mAlignLeft.setChecked(alignment == Layout.Alignment.ALIGN_NORMAL);
        mAlignCenter.setChecked(alignment == Layout.Alignment.ALIGN_CENTER);
        mAlignRight.setChecked(alignment == Layout.Alignment.ALIGN_OPPOSITE);
    }

    /** null shows no typeface. */
    public void setFont(RTTypeface typeface) {
        // indexOf relies on RTTypeface.equals, which compares names; a typeface not in
        // SYSTEM_FONTS gives -1 + 1 = 0, the placeholder.
        mFont.select(typeface == null ? 0 : RTTypeface.SYSTEM_FONTS.indexOf(typeface) + 1);
    }

    /** The size in pixels; a size the list doesn't hold, like -1 for mixed sizes, shows none. */
    public void setFontSize(int size) {
        // Example: if the conversion yields 20 sp, the loop matches FONT_SIZES[4] and selects
        // position 5; any value not in FONT_SIZES leaves position 0.
        int sp = RTHelper.convertPxToSp(size);
        int position = 0;
        for (int i = 0; i < FONT_SIZES.length; i++) {
            if (FONT_SIZES[i] == sp) {
                position = i + 1;
            }
        }
        mFontSize.select(position);
    }

    public void setFontColor(int color) {
        mFontColor.select(colorPosition(color));
    }

    public void removeFontColor() {
        mFontColor.select(0);
    }

    public void setBGColor(int color) {
        mBGColor.select(colorPosition(color));
    }

    public void removeBGColor() {
        mBGColor.select(0);
    }

    /**
     * Example: COLORS[2] returns 3; a color outside the palette returns 0, the placeholder.
     */
    private static int colorPosition(int color) {
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Reports the entries the user picks; an entry shown by select() is not reported.
     */
    private abstract class SpinnerListener implements AdapterView.OnItemSelectedListener {
        private final Spinner mSpinner;
        /**
         * Last position either set by select or picked by the user. It starts at 0, so the
         * spinner's initial selection of the placeholder is not reported.
         */
        private int mPosition;

        SpinnerListener(int spinnerId, SpinnerAdapter adapter) {
            mSpinner = (Spinner) findViewById(spinnerId);
            mSpinner.setAdapter(adapter);
            mSpinner.setOnItemSelectedListener(this);
        }

        void select(int position) {
            // Stored before setSelection so that the onItemSelected call this triggers sees the
            // same position and stays silent.
            mPosition = position;
            mSpinner.setSelection(position);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Only a move away from mPosition counts. mPosition is updated even without a
            // listener, so that pick is not reported later either.
            if (position != mPosition) {
                mPosition = position;
                if (mListener != null) {
                    onSelected(position);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        /**
         * Called only when a listener is set; subclasses turn the position into the effect value,
         * with 0 meaning none.
         */
        abstract void onSelected(int position);
    }
}
