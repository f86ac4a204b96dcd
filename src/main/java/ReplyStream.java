import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** The reply stream of a DataRequest: it ends as soon as the request is terminated. */
class ReplyStream extends FilterInputStream {
    private final DataRequest request;

    ReplyStream(DataRequest request, InputStream in) {
        super(in);
        this.request = request;
    }

    public int read() throws IOException {
        // Once the request is terminated, reads report end of stream without touching the
        // underlying stream. read(byte[]) goes through the overload below.
        return request.status == DataRequest.TERMINATED ? -1 : super.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return request.status == DataRequest.TERMINATED ? -1 : super.read(b, off, len);
    }
}
