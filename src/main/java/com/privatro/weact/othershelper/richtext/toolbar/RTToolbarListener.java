package com.privatro.weact.othershelper.richtext.toolbar;

import com.privatro.weact.othershelper.richtext.effects.Effect;
import com.privatro.weact.othershelper.richtext.spans.RTSpan;

/**
 * What the RTInputToolBar asks its host to do.
 */
public interface RTToolbarListener {

    /** Apply effect with value to the selection (false or null removes it). */
    <V, C extends RTSpan<V>> void onEffectSelected(Effect<V, C> effect, V value);

    void onUndo();

    void onRedo();

    void onClearFormatting();

    void onCreateLink();

    void onPickOrCaptureImage();

    void onCaptureImage();

    void onHideKeyboard();
}
