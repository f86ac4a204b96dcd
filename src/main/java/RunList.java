/*
 * Stores a sequence of length integers in run-length form, as Run objects with start, length and
 * value, kept in order and end to end. Reads find the run that holds an index by a linear scan.
 * Writes go through setInRun, which splits a run or merges the position into a neighbour of equal
 * value. The values can also be used as weights: countUpTo sums them through an index, and
 * indexForCount maps a running total back to a position.
 */
import java.io.Serializable;
import java.util.Vector;

class RunList extends Vector implements Serializable {
    /**
     * Example of shrinking: runs [0..2]=1 and [3..6]=2 with setLength(2, x) cut the first run to
     * length 2 and remove the second.
     */
    void setLength(int newLength, int fillValue) {
	int oldLength = length;
        length = newLength;

        // Length contracting.  Delete unused runs.
        if (length == 0) {
            removeAllElements();
        }
        else if (length < oldLength) {
            int firstDeadRun = runAt(length - 1) + 1;
	    Run run = (Run) elementAt(firstDeadRun - 1);
            run.length = length - (run.start + 1) + 1;
            if (firstDeadRun < size()) {
	        for (int i = size() - 1; i > firstDeadRun - 1; i--) {
		    removeElementAt(i);
		}
            }
	}
        // Length expanding.  Extend the last run or add one.
        else if (length > oldLength) {
	    // Growing from empty adds one fill run. Otherwise the last run grows if its value equals
	    // fillValue, or a new run starts at oldLength.
	    if (oldLength == 0) {
                addElement(new Run(0, newLength, fillValue));
	    }
	    else {
                Run run = (Run) elementAt(size() - 1);
                if (run.value == fillValue) {
                    run.length += length - oldLength;
                }
                else {
		    addElement(new Run(oldLength, 
		        length - oldLength, fillValue));
		}
	    }
        }
    }

    int runAt(int index) {
        return findRun(index, 0);
    }

    /**
     * Scans forward from startIndex; an index no run covers gives 0, the first run, rather than an
     * error.
     */
    int findRun(int index, int startIndex) {
        for (int i = startIndex; i < size(); i++) {
	    Run run = (Run) elementAt(i);
	    if (index >= run.start && index < run.start + run.length) {
                return i;
	    }
	}
	return 0;
    }

    int lastIndexOfValue(int anObject) {
        for (int i = size() - 1; i >= 0; i--) {
	    Run run = (Run) elementAt(i);
	    if (run.value == anObject) {
	        return run.start + run.length - 1;
	    }
	}
	return -1;
    }

    /**
     * Example: runs [0..2]=2 and [3..4]=5 with c = 11. The first run totals 6, which is less than
     * 11, so count becomes 6. Then 11 <= 16, so index = 3 + (11 - 6 + 5) / 5 = 5, and min keeps it
     * within getLength().
     */
    int indexForCount(int c) {
        int i = 0;
        int count = 0;
        int index = 0;

	while (i < size()) {
	    Run run = (Run) elementAt(i);
	    if (c <= count + run.length * run.value) {
	        index = run.start + (c - count + run.value) / run.value;
		break;
	    }
	    count += run.length * run.value;
	    i++;
	}
        return Math.min(index, getLength());
    }

    /**
     * Sums the values from position 0 through index inclusive; with the runs above, countUpTo(3) =
     * 1 * 5 + 3 * 2 = 11.
     */
    int countUpTo(int index) {
        int runIndex = runAt(index);
        Run run = (Run) elementAt(runIndex);
        int count = (index - run.start + 1) * run.value;
        if (runIndex > 0) {
            for (int i = 0; i < runIndex; i++) {
                Run otherRun = (Run) elementAt(i);
                count += otherRun.value * otherRun.length;
            }
            return count;
        }
	else {
            return count;
        }
    }

    /**
     * Collapses all runs into one that covers length; an empty list is left as it is.
     */
    void setUniformValue(int value) {
        if (size() > 0) {
            if (size() == 1) {
	        Run run = (Run) elementAt(0);
                run.value = value;
	    }
	    else {
                removeAllElements();
                addElement(new Run(0, length, value));
	    }
	}
    }

    public RunList(int length, int fillValue) {
        // Initial capacity of 0, growing by 10 runs at a time.
        super(0, 10);
        this.length = length;
        if (length > 0) {
            addElement(new Run(0, length, fillValue));
        }
    }

    public RunList() {
    }

    int valueAt(int index) {
        return ((Run) elementAt(runAt(index))).value;
    }

    /**
     * An equal value changes nothing. Otherwise the position moves into a neighbour with the same
     * value where possible, or the run is split, so runs stay end to end.
     */
    private void setInRun(int runIndex, int index, int value) {
        Run run = (Run) elementAt(runIndex);
        if (run.value == value) {
            return;
        }

        if (run.length > 1) {
            if (index == run.start) {
                Run prevRun = null;
                if (runIndex > 0) {
                    prevRun = (Run) elementAt(runIndex - 1);
                }
                if (prevRun != null && prevRun.value == value) {
                    prevRun.length++;
                    run.start++;
                    run.length--;
                } else {
                    insertElementAt(new Run(index, 1, value), runIndex);
                    run.start++;
                    run.length--;
                }
            }
            else if (index == run.start + run.length - 1) {
                Run nextRun = null;
                if (runIndex + 1 < size()) {
                    nextRun = (Run) elementAt(runIndex + 1);
                }
                if (nextRun != null && nextRun.value == value) {
                    run.length--;
                    nextRun.start--;
                    nextRun.length++;
                } else {
                    run.length--;
                    insertElementAt(new Run(index, 1, value), runIndex + 1);
                }
            } else {
                // A position in the middle becomes three runs. Example: a run at start 2 with
                // length 5 and value 1, setting index 4 to 7, gives [2..3]=1, [4]=7 and [5..6]=1.
                removeElement(run);
                insertElementAt(
                    new Run(run.start, index - run.start, run.value), runIndex);
                insertElementAt(
                    new Run(index, 1, value), runIndex + 1);
                insertElementAt(new Run(index + 1,
                    run.length - (index - run.start) - 1, run.value), runIndex + 2);
            }
        } else {
            // A one-position run joins a matching neighbour, merging both neighbours when both
            // match; otherwise it just takes the new value.
            Run prevRun = null;
            if (runIndex > 0) {
                prevRun = (Run) elementAt(runIndex - 1);
	    } 
            Run nextRun = null;
            if (runIndex + 1 < size()) {
                nextRun = (Run) elementAt(runIndex + 1);
	    } 
            if (prevRun != null && prevRun.value == value) {
                prevRun.length++;
                removeElement(run);
                if (nextRun != null && nextRun.value == value) {
                    prevRun.length += nextRun.length;
                    removeElement(nextRun);
                }
            } else if (nextRun != null && nextRun.value == value) {
                nextRun.start--;
                nextRun.length++;
                removeElement(run);
            } else {
                run.value = value;
            }
        }
    }

    void setValueAt(int index, int value) {
        setInRun(runAt(index), index, value);
    }

    /**
     * Sets count positions, starting at index and stepping by stride.
     */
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

    /**
     * Returns the first position of the first run with the value, or -1.
     */
    int firstIndexOfValue(int anObject) {
	for (int i = 0; i < size(); i++) {
	    Run run = (Run) elementAt(i);
	    if (run.value == anObject) {
                return run.start;
	    }
	}
	return -1;
    }

    /**
     * Total weight of all positions, equal to countUpTo of the last index.
     */
    int sumOfValues() {
	int v = 0;
	for (int i = 0; i < size(); i++) {
	    Run run = (Run) elementAt(i);
	    v += run.value * run.length;
	}
	return v;
    }

    int getLength() {
	return length;
    }

    /**
     * Number of positions, not runs; the run lengths add up to it, while size() is the run count.
     */
    int length = 0;
    static final long serialVersionUID = -8958135030183630938L;
}
