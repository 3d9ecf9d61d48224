/*
 * Paragraph effect that adds bullets to the selected paragraphs when the value is true; false or
 * null creates no span, so applying either removes the bullets there.
 */
package com.privatro.weact.othershelper.richtext.effects;

import com.privatro.weact.othershelper.richtext.spans.BulletSpan;
import com.privatro.weact.othershelper.richtext.utils.RTHelper;

public class BulletEffect extends ParagraphEffect<Boolean, BulletSpan> {

    BulletEffect() {
        super(BulletSpan.class);
    }

    @Override
    protected BulletSpan newSpan(Boolean value) {
        // the same span RTHelper.populateAdditionalStyles loads
        return Boolean.TRUE.equals(value) ? new BulletSpan(RTHelper.getLeadingMarging(), false, true, true) : null;
    }
}
