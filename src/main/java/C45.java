import java.io.Serializable;

/** One run of a RunList: a values equal to b, from index c on. */
class C45 implements Serializable {
    static final long serialVersionUID = 1L;

    int a;
    int b;
    int c;

    C45(int start, int length, int value) {
        c = start;
        a = length;
        b = value;
    }
}
