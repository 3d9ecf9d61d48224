/*
 * Exercises the rich text editor under Robolectric in two ways. First, each text change is
 * recorded through a listener into an RTOperationManager, so undo and redo can be checked. Second,
 * bold and bullet effects are applied, written with exportJSON into a temporary folder, then
 * loaded into a fresh editor and checked by span position. Both tests use the one Activity built
 * in setUp. Loading reports back through a callback, so the second test polls the main looper
 * until that callback has fired.
 */
package com.privatro.weact.othershelper.richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.view.ViewGroup;

import com.android.volley.error.VolleyError;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.othershelper.richtext.effects.Effects;
import com.privatro.weact.othershelper.richtext.richeditor.RTEditText;
import com.privatro.weact.othershelper.richtext.richeditor.RichTextEditor;
import com.privatro.weact.othershelper.richtext.spans.BoldSpan;
import com.privatro.weact.othershelper.richtext.spans.BulletSpan;
import com.privatro.weact.othershelper.richtext.spans.LinkSpan;
import com.privatro.weact.othershelper.richtext.toolbar.RTEditTextListener;
import com.privatro.weact.othershelper.richtext.utils.RTOperationManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RichTextEditorTest {

    /**
     * Gives each test its own folder that JUnit deletes afterwards, so a JSON file exported in one
     * run never feeds another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so editors built against it
        // live in a running activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Undo, wired as NewActDetailFragment wires it, takes back the last effect and only that. */
    @Test
    public void undoTakesBackTheLastEffect() {
        RichTextEditor editor = new RichTextEditor(activity);
        // Only this test attaches the editor to the activity and requests focus; the save-and-load
        // test works on an unattached editor.
        activity.setContentView(editor);
        editor.setRTEditTextListener(new UndoRecorder(new RTOperationManager()));
        // The recorder is read back through the editor's getter, so undo and redo act on the same
        // manager the editor reports changes to.
        RTOperationManager ops = ((UndoRecorder) editor.getRTEditTextListener()).ops;
        RTEditText edit = editor.getLastFocusEdit();
        edit.requestFocus();
        edit.setText("hello world");
        // Selects offsets 0 to 5, the word hello, so BOLD covers just that range; one BoldSpan is
        // then expected anywhere in the 11-character text.
        edit.setSelection(0, 5);
        edit.applyEffect(Effects.BOLD, true);
        assertEquals(1, edit.getText().getSpans(0, 11, BoldSpan.class).length);

        // Taking back the single recorded change must leave every character in place and remove
        // the span.
        ops.undo(edit);
        assertEquals(0, edit.getText().getSpans(0, 11, BoldSpan.class).length);
        assertEquals("hello world", edit.getText().toString());

        // redo is expected to bring back exactly one BoldSpan, so the operation is still held
        // after undo.
        ops.redo(edit);
        assertEquals(1, edit.getText().getSpans(0, 11, BoldSpan.class).length);
    }

    /** Bold and a bullet survive exportJSON and loading the file again. */
    @Test
    public void boldAndBulletSurviveSaveAndLoad() throws Exception {
        RichTextEditor editor = new RichTextEditor(activity);
        RTEditText edit = editor.getLastFocusEdit();
        edit.setText("Title\nfirst item");
        edit.setSelection(0, 5);
        edit.applyEffect(Effects.BOLD, true);
        // A collapsed cursor at offset 8 lies inside the second line, offsets 6 to 16; the
        // assertions below expect the bullet to cover that whole line.
        edit.setSelection(8);
        edit.applyEffect(Effects.BULLET, true);
        // The directory goes to exportJSON and loadRTJsonString with a trailing separator, and the
        // file name is passed separately.
        String dir = tmp.getRoot().getAbsolutePath() + File.separator;
        assertNotNull(editor.exportJSON(dir, "142_01.json", true));

        RichTextEditor loaded = new RichTextEditor(activity);
        // A one-element array lets the anonymous callback hand its result to the test method. A
        // null from onFinish is stored as an empty string, so the wait loop still sees a value and
        // ends.
        final Object[] result = new Object[1];
        loaded.loadRTJsonString(dir, "142_01.json", new WEACallbackListener() {
            @Override
            public void onFinish(Object object) {
                result[0] = (object == null) ? "" : object;
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
        // Polls at most 300 rounds of 10 ms, about three seconds, running queued main-looper work
        // each round. onError records nothing, so an error or a missing callback just ends the
        // loop and the assertions below fail.
        for (int i = 0; i < 300 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reaches the loaded RTEditText as the first child of the editor's first child view group.
        RTEditText text = (RTEditText) ((ViewGroup) loaded.getChildAt(0)).getChildAt(0);
        Editable str = text.getText();
        assertEquals("Title\nfirst item", str.toString());
        BoldSpan[] bold = str.getSpans(0, str.length(), BoldSpan.class);
        assertEquals(1, bold.length);
        // Bold must cover offsets 0 to 5, exactly Title, and not reach the newline at offset 5.
        assertEquals(0, str.getSpanStart(bold[0]));
        assertEquals(5, str.getSpanEnd(bold[0]));
        BulletSpan[] bullet = str.getSpans(0, str.length(), BulletSpan.class);
        assertEquals(1, bullet.length);
        // 6 is just past the newline and 16 is the full text length, so the bullet keeps the whole
        // second line after reloading.
        assertEquals(6, str.getSpanStart(bullet[0]));
        assertEquals(16, str.getSpanEnd(bullet[0]));
    }

    /** Records every change as NewActDetailFragment.onTextChanged does. */
    private static class UndoRecorder implements RTEditTextListener {
        /**
         * The manager the test reads back to call undo and redo.
         */
        final RTOperationManager ops;

        UndoRecorder(RTOperationManager ops) {
            this.ops = ops;
        }

        @Override
        public void onTextChanged(RTEditText editor, Spannable before, Spannable after,
                                  int selStart, int selEnd, int afterChangeSelStart, int afterChangeSelEnd) {
            // Each change becomes one TextChangeOperation holding the text before and after the
            // change and the selection on both sides. The other listener callbacks record nothing.
            ops.executed(editor, new RTOperationManager.TextChangeOperation(before, after,
                    selStart, selEnd, afterChangeSelStart, afterChangeSelEnd));
        }

        @Override
        public void onClick(RTEditText editor, LinkSpan span) {
        }

        @Override
        public void onRestoredInstanceState(RTEditText editor) {
        }

        @Override
        public void onFocusChanged(RTEditText editor, boolean focused) {
        }

        @Override
        public void onSelectionChanged(RTEditText editor, int selStart, int selEnd) {
        }

        @Override
        public void onRichTextEditingChanged(RTEditText editor, boolean enabled) {
        }
    }
}
