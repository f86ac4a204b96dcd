import java.io.Serializable;

/** One run of a RunList: length values equal to value, from index start on. */
class Run implements Serializable {
    static final long serialVersionUID = 1L;

    /**
     * Covers indexes start through start + length - 1.
     */
    int length;
    int value;
    int start;

    Run(int start, int length, int value) {
        this.start = start;
        this.length = length;
        this.value = value;
    }
}
