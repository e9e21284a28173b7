/*
 * Checks that TemplateFormatter interleaves five literal pieces with four numbered,
 * printf-formatted fields.
 */
package app.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TemplateFormatterTest {
    @Test
    public void fillsDashSegmentTemplate() {
        // $RepresentationID$/seg-$Number%05d$-$Bandwidth$-$Time$.m4s
        TemplateFormatter template = new TemplateFormatter(new String[] {"", "/seg-", "-", "-", ".m4s"},
                new int[] {1, 2, 3, 4}, new String[] {"%01d", "%05d", "%01d", "%01d"}, 4);
        // %05d pads 42 to 00042; the empty first piece puts the id first.
        assertEquals("video/seg-00042-800000-9000.m4s", template.format("video", 42, 800000, 9000));
    }
}
