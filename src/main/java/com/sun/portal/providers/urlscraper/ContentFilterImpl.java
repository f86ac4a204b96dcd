package com.sun.portal.providers.urlscraper;

/**
 * The content filters by content type: of an HTML page a channel shows what is inside its body;
 * content of other types passes unchanged.
 */
public class ContentFilterImpl implements ContentFilter {

    private boolean html;

    private ContentFilterImpl(boolean html) {
        this.html = html;
    }

    public static ContentFilter getInstance(String contentType) {
        // Only a bare "text/html", in any case, selects the HTML filter, so a type still carrying
        // parameters or a null type passes content unchanged.
        return new ContentFilterImpl("text/html".equalsIgnoreCase(contentType));
    }

    /**
     * For HTML, the text between the body tag and the closing body tag; a page without a body
     * tag passes unchanged, and one without a closing tag keeps the rest.
     */
    public StringBuffer filter(StringBuffer content) {
        if (!html) {
            return content;
        }
        String lower = content.toString().toLowerCase();
        int body = lower.indexOf("<body");
        // start is the '>' that ends the body tag, so the attributes of the tag are cut off too.
        int start = body == -1 ? -1 : lower.indexOf('>', body);
        if (start == -1) {
            return content;
        }
        int end = lower.lastIndexOf("</body");
        // A missing closing tag gives -1, and one before the body tag is ignored; both keep
        // everything after the body tag.
        if (end < start) {
            end = content.length();
        }
        return new StringBuffer(content.substring(start + 1, end));
    }
}
