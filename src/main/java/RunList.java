import java.io.Serializable;
import java.util.Vector;

class RunList extends Vector implements Serializable {
    void setLength(int newLength, int fillValue) {
	int oldLength = length;
        length = newLength;

        // Length contracting.  Delete unused runs.
        if (length == 0) {
            removeAllElements();
        }
        else if (length < oldLength) {
            int firstDeadRun = runAt(length - 1) + 1;
	    C45 run = (C45) elementAt(firstDeadRun - 1);
            run.a = length - (run.c + 1) + 1;
            if (firstDeadRun < size()) {
	        for (int i = size() - 1; i > firstDeadRun - 1; i--) {
		    removeElementAt(i);
		}
            }
	}
        // Length expanding.  Extend the last run or add one.
        else if (length > oldLength) {
	    if (oldLength == 0) {
                addElement(new C45(0, newLength, fillValue));
	    }
	    else {
                C45 run = (C45) elementAt(size() - 1);
                if (run.b == fillValue) {
                    run.a += length - oldLength;
                }
                else {
		    addElement(new C45(oldLength, 
		        length - oldLength, fillValue));
		}
	    }
        }
    }

    int runAt(int index) {
        return findRun(index, 0);
    }

    int findRun(int index, int startIndex) {
        for (int i = startIndex; i < size(); i++) {
	    C45 run = (C45) elementAt(i);
	    if (index >= run.c && index < run.c + run.a) {
                return i;
	    }
	}
	return 0;
    }

    int lastIndexOfValue(int anObject) {
        for (int i = size() - 1; i >= 0; i--) {
	    C45 run = (C45) elementAt(i);
	    if (run.b == anObject) {
	        return run.c + run.a - 1;
	    }
	}
	return -1;
    }

    int indexForCount(int c) {
        int i = 0;
        int count = 0;
        int index = 0;

	while (i < size()) {
	    C45 run = (C45) elementAt(i);
	    if (c <= count + run.a * run.b) {
	        index = run.c + (c - count + run.b) / run.b;
		break;
	    }
	    count += run.a * run.b;
	    i++;
	}
        return Math.min(index, getLength());
    }

    int countUpTo(int index) {
        int runIndex = runAt(index);
        C45 run = (C45) elementAt(runIndex);
        int count = (index - run.c + 1) * run.b;
        if (runIndex > 0) {
            for (int i = 0; i < runIndex; i++) {
                C45 otherRun = (C45) elementAt(i);
                count += otherRun.b * otherRun.a;
            }
            return count;
        }
	else {
            return count;
        }
    }

    void setUniformValue(int value) {
        if (size() > 0) {
            if (size() == 1) {
	        C45 run = (C45) elementAt(0);
                run.b = value;
	    }
	    else {
                removeAllElements();
                addElement(new C45(0, length, value));
	    }
	}
    }

    public RunList(int length, int fillValue) {
        super(0, 10);
        this.length = length;
        if (length > 0) {
            addElement(new C45(0, length, fillValue));
        }
    }

    public RunList() {
    }

    int valueAt(int index) {
        return ((C45) elementAt(runAt(index))).b;
    }

    private void setInRun(int runIndex, int index, int value) {
        C45 run = (C45) elementAt(runIndex);
        if (run.b == value) {
            return;
        }

        if (run.a > 1) {
            if (index == run.c) {
                C45 prevRun = null;
                if (runIndex > 0) {
                    prevRun = (C45) elementAt(runIndex - 1);
                }
                if (prevRun != null && prevRun.b == value) {
                    prevRun.a++;
                    run.c++;
                    run.a--;
                } else {
                    insertElementAt(new C45(index, 1, value), runIndex);
                    run.c++;
                    run.a--;
                }
            }
            else if (index == run.c + run.a - 1) {
                C45 nextRun = null;
                if (runIndex + 1 < size()) {
                    nextRun = (C45) elementAt(runIndex + 1);
                }
                if (nextRun != null && nextRun.b == value) {
                    run.a--;
                    nextRun.c--;
                    nextRun.a++;
                } else {
                    run.a--;
                    insertElementAt(new C45(index, 1, value), runIndex + 1);
                }
            } else {
                removeElement(run);
                insertElementAt(
                    new C45(run.c, index - run.c, run.b), runIndex);
                insertElementAt(
                    new C45(index, 1, value), runIndex + 1);
                insertElementAt(new C45(index + 1,
                    run.a - (index - run.c) - 1, run.b), runIndex + 2);
            }
        } else {
            C45 prevRun = null;
            if (runIndex > 0) {
                prevRun = (C45) elementAt(runIndex - 1);
	    } 
            C45 nextRun = null;
            if (runIndex + 1 < size()) {
                nextRun = (C45) elementAt(runIndex + 1);
	    } 
            if (prevRun != null && prevRun.b == value) {
                prevRun.a++;
                removeElement(run);
                if (nextRun != null && nextRun.b == value) {
                    prevRun.a += nextRun.a;
                    removeElement(nextRun);
                }
            } else if (nextRun != null && nextRun.b == value) {
                nextRun.c--;
                nextRun.a++;
                removeElement(run);
            } else {
                run.b = value;
            }
        }
    }

    void setValueAt(int index, int value) {
        setInRun(runAt(index), index, value);
    }

    void fill(int index, int stride, int count, int value) {
        int i = index;
        int run = runAt(i);
        for (int j = 0; j < count; j++) {
            setInRun(run, i, value);
            if (j < count - 1) {
                i += stride;
                // setInRun may have merged the run into the one before it
                run = findRun(i, run > 0 ? run - 1 : 0);
	    }
	}
    }

    int firstIndexOfValue(int anObject) {
	for (int i = 0; i < size(); i++) {
	    C45 run = (C45) elementAt(i);
	    if (run.b == anObject) {
                return run.c;
	    }
	}
	return -1;
    }

    int sumOfValues() {
	int v = 0;
	for (int i = 0; i < size(); i++) {
	    C45 run = (C45) elementAt(i);
	    v += run.b * run.a;
	}
	return v;
    }

    int getLength() {
	return length;
    }

    int length = 0;
    static final long serialVersionUID = -8958135030183630938L;
}
