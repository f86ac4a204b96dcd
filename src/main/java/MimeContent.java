/*
 * Base for content that can be written out; subclasses supply the name, MIME type and bytes, and
 * the size defaults to -1.
 */
import java.io.DataOutputStream;

abstract class MimeContent {
    long created = System.currentTimeMillis();
    abstract void writeContent(DataOutputStream dos);    
    abstract String getName();
    abstract String getMIMEType();
    int getSize() {
        return -1;
    }
};
