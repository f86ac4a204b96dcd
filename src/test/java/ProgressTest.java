/*
 * Checks that the bar keeps its position inside the minimum and maximum given to its constructor,
 * and that painting at its own preferred size onto an off-screen image completes.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ProgressTest {

    @Test
    public void thePositionIsClampedToTheRange() {
        Progress bar = new Progress(10, 60);
        // With the range 10 to 60, 5 is raised to 10 and 61 lowered to 60, while 35 inside the
        // range is kept.
        bar.setPosition(5);
        assertEquals(10, bar.getPosition());
        bar.setPosition(61);
        assertEquals(60, bar.getPosition());
        bar.setPosition(35);
        assertEquals(35, bar.getPosition());
    }

    @Test
    public void aBarAtItsOwnPreferredWidthPaints() {
        Progress bar = new Progress(0, 100);
        java.awt.Dimension size = bar.getPreferredSize();
        bar.setBounds(0, 0, size.width, size.height);
        bar.setPosition(50);
        bar.paint(new java.awt.image.BufferedImage(size.width, size.height, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
    }
}
